/*
 * Relays packets from the local side to the remote end: run copies the first byte unchanged, then
 * repeatedly reads a length-prefixed compressed packet from the local socket, logs it and hands
 * the decoded string to the AlneToClient's send. Unlike the remote direction, payloads here are
 * not XORed. send writes with the same header format the reader expects, but it depends on out,
 * which is only assigned once run starts. A read failure closes the remote side's output stream.
 */
package alneto;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class AlneToServer extends Thread {
    private Socket socket;
    private InputStream in;
    private OutputStream out;


    public AlneToServer(Socket socket) {
        this.socket = socket;
    }

    @Override
    public void run() {
        try {
            in = socket.getInputStream();
            out = socket.getOutputStream();
            // The leading byte goes to the remote socket raw, before any packet framing, so the
            // length parser starts at the first real header.
            int b = in.read();
            AlneTo.get().getKndsClient().getOut().write(b);
            while(true) {
                String s = readPacket();
                System.out.println("[>] " + s.replace("\0", "\\0").replace("\n", "\\n"));
                AlneTo.get().getKndsClient().send(s);
            }
        } catch (IOException e) {
            System.out.println(e);
            try {
                AlneTo.get().getKndsClient().getOut().close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
    }

    private String readPacket() throws IOException {
        // Length header: one byte for short packets, otherwise extra length bytes follow
        int read = in.read();
        if (read == -1) throw new IOException("End of stream");
        byte b = (byte) read;
        int length;
        if (b >= 0) {
            length = b + 1;
        } else {
            // The header layout is the same as the remote reader's: if the top bit is clear, the
            // length is the value plus one (0x05 means 6 bytes). Otherwise it is the low five bits
            // plus one, with bits five and six counting the following bytes, which are shifted in
            // at 5, 13 or 21 bits.
            length = (b & 0x1F) + 1;
            int bytes = ((b & 0x60) >>> 5);
            for (int i = 0; i < bytes; i++) {
                length += in.read() << ((i << 3) + 5);
            }
        }
        byte[] buffer = new byte[length];
        int bytesRead = 0;
        // Loops because a single read may return fewer bytes than requested; at end of stream the
        // rest of the buffer stays zero.
        while (bytesRead < length) {
            int n = in.read(buffer, bytesRead, length - bytesRead);
            if (n == -1) break;
            bytesRead += n;
        }

        return AlneTo.get().decompress(buffer);
    }

    public void send(String s) throws IOException {
        byte[] data = AlneTo.get().compress(s);

        byte[] extended;

        // Stored as the size minus one; for example, 10 compressed bytes give header byte 9, which
        // readPacket turns back into 10.
        int length = data.length - 1;

        // Build the length header in front of the compressed data
        if(length < 128) {
            extended = new byte[]{(byte)length};
        } else {
            int len = 0;
            while (32 << ((len + 1) << 3) <= length) {
                len++;
            }
            len++;

            extended = new byte[len+1];

            extended[0] = (byte) ((len << 5) | 128 | (length & 31));
            for (int i = 1; i < extended.length; i++) {
                extended[i] = (byte) (length >>> ((i - 1 << 3) + 5));
            }
        }

        byte[] result = new byte[extended.length + data.length];
        System.arraycopy(extended, 0, result, 0, extended.length);
        System.arraycopy(data, 0, result, extended.length, data.length);

        out.write(result);
    }

    public OutputStream getOut() {
        return out;
    }
    public InputStream getIn() {
        return in;
    }
}
