// Stand-in for the chat server knuddels.net:2710, a host that can't be had here: sends a "(" packet with a key, then echoes each packet.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Random;

import cc.kscript.klib.knuddels.Compress;
import cc.kscript.klib.knuddels.Decompress;
import cc.kscript.klib.knuddels.Resources;

public class ChatServer {
    private static final Compress COMPRESS = new Compress(Resources.getHuffmanTree());
    private static final Decompress DECOMPRESS = new Decompress(Resources.getHuffmanTree());
    private static final Random RANDOM = new Random();

    public static void main(String[] args) throws IOException {
        try (ServerSocket server = new ServerSocket(2710)) {
            while (true) {
                Socket socket = server.accept();
                new Thread(() -> serve(socket)).start();
            }
        }
    }

    private static void serve(Socket socket) {
        try (socket) {
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            in.read();
            String key = Long.toString(RANDOM.nextLong() >>> 1, 36);
            send(out, "(\0stand-in\0chat\0" + key + "\0", new byte[0]);
            while (true) {
                send(out, read(in), key.getBytes());
            }
        } catch (IOException e) {
            // the connection has ended
        }
    }

    // Length header (data length - 1, long form from 128 on), then the compressed text XORed with the key
    public static void send(OutputStream out, String s, byte[] key) throws IOException {
        byte[] data = COMPRESS.a(s, 0);
        int length = data.length - 1;
        ByteArrayOutputStream packet = new ByteArrayOutputStream();
        if (length < 128) {
            packet.write(length);
        } else {
            int extra = 1;
            while (length >>> (5 + 8 * extra) != 0) extra++;
            packet.write(0x80 | extra << 5 | length & 31);
            for (int i = 0; i < extra; i++) packet.write(length >>> (5 + 8 * i));
        }
        for (int i = 0; i < data.length; i++) {
            packet.write(data[i] ^ (i < key.length ? key[i] : 0));
        }
        out.write(packet.toByteArray());
    }

    public static String read(InputStream in) throws IOException {
        int b = in.read();
        if (b == -1) throw new EOFException();
        int length = b + 1;
        if (b >= 128) {
            length = (b & 31) + 1;
            for (int i = 0; i < (b >> 5 & 3); i++) length += in.read() << (5 + 8 * i);
        }
        return DECOMPRESS.a(in.readNBytes(length));
    }
}
