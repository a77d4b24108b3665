package alneto;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.ChatServer;

class AlneToTest {
    @BeforeAll
    static void startProxy() throws Exception {
        AlneTo.get();
        waitFor(1337);
    }

    @Test
    void relaysBytesToTargetAndBack() throws Exception {
        try (ServerSocket echo = new ServerSocket(0); Socket socket = connectToProxy()) {
            new Thread(() -> echoOnce(echo)).start();
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            out.write(new byte[]{5, 1, 0});
            assertArrayEquals(new byte[]{5, 0}, in.readNBytes(2));
            int port = echo.getLocalPort();
            out.write(new byte[]{5, 1, 0, 1, 127, 0, 0, 1, (byte) (port >> 8), (byte) port});
            assertArrayEquals(new byte[]{5, 0, 0, 1, 127, 0, 0, 1, (byte) (port >> 8), (byte) port}, in.readNBytes(10));
            byte[] data = new byte[200];
            for (int i = 0; i < data.length; i++) data[i] = (byte) i;
            out.write(data);
            assertArrayEquals(data, in.readNBytes(data.length));
        }
    }

    @Test
    void refusesGreetingWithoutNoAuthentication() throws Exception {
        try (Socket socket = connectToProxy()) {
            socket.getOutputStream().write(new byte[]{5, 1, 2});
            assertArrayEquals(new byte[]{5, (byte) 0xFF}, socket.getInputStream().readNBytes(2));
            assertEquals(-1, socket.getInputStream().read());
        }
    }

    @Test
    void answersIpv6RequestWithStatusOne() throws Exception {
        try (Socket socket = connectToProxy()) {
            socket.getOutputStream().write(new byte[]{5, 1, 0});
            socket.getInputStream().readNBytes(2);
            socket.getOutputStream().write(new byte[]{5, 1, 0, 4});
            byte[] answer = socket.getInputStream().readNBytes(4);
            assertArrayEquals(new byte[]{5, 1, 0, 4}, answer);
        }
    }

    @Test
    void decodesAndReencodesChatPackets() throws Exception {
        Thread server = new Thread(() -> {
            try {
                ChatServer.main(new String[0]);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        });
        server.setDaemon(true);
        server.start();
        waitFor(2710);
        // The long message compresses to far more than 128 bytes, so it takes the longer header both ways
        String longMessage = "Grüße\0aus\nder Mitte: " + "abcdefghijklmnopqrstuvwxyz".repeat(20);
        try (Socket socket = new Socket(new Proxy(Proxy.Type.SOCKS, new InetSocketAddress("localhost", 1337)))) {
            socket.setSoTimeout(5000);
            socket.connect(InetSocketAddress.createUnresolved("knuddels.net", 2710));
            socket.getOutputStream().write(0);
            assertTrue(ChatServer.read(socket.getInputStream()).startsWith("(\0"));
            for (String message : new String[]{"hello", longMessage}) {
                ChatServer.send(socket.getOutputStream(), message, new byte[0]);
                assertEquals(message, ChatServer.read(socket.getInputStream()));
            }
        }
    }

    // Reads fail after 5 seconds rather than wait for an answer that never comes
    private static Socket connectToProxy() throws IOException {
        Socket socket = new Socket("localhost", 1337);
        socket.setSoTimeout(5000);
        return socket;
    }

    private static void echoOnce(ServerSocket echo) {
        try (Socket socket = echo.accept()) {
            socket.getInputStream().transferTo(socket.getOutputStream());
        } catch (IOException e) {
            // the test fails on its side
        }
    }

    private static void waitFor(int port) throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            try (Socket socket = new Socket("localhost", port)) {
                return;
            } catch (IOException e) {
                Thread.sleep(100);
            }
        }
    }
}
