// Stand-in for the chat client, a host program: talks to knuddels.net:2710 through the SOCKS5 proxy at localhost:1337.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;

public class ChatClient {
    public static void main(String[] args) throws IOException {
        Proxy proxy = new Proxy(Proxy.Type.SOCKS, new InetSocketAddress("localhost", 1337));
        try (Socket socket = new Socket(proxy)) {
            socket.connect(InetSocketAddress.createUnresolved("knuddels.net", 2710));
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            out.write(0);
            print(ChatServer.read(in));
            for (String message : args) {
                ChatServer.send(out, message, new byte[0]);
                print(ChatServer.read(in));
            }
        }
    }

    private static void print(String s) {
        System.out.println(s.replace("\0", "\\0").replace("\n", "\\n"));
    }
}
