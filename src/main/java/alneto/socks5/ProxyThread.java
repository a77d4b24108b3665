/*
 * Copies bytes in one direction, from the incoming socket to the outgoing one, until the incoming
 * stream ends or an error occurs, then closes both sockets.
 */
package alneto.socks5;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

class ProxyThread extends Thread {
    private Socket incoming;
    private Socket outgoing;

    public ProxyThread(Socket incoming, Socket outgoing) {
        this.incoming = incoming;
        this.outgoing = outgoing;
    }

    @Override
    public void run() {
        // Each read is capped at 50 bytes, so the 60-byte buffer is never filled past index 49.
        byte[] buffer = new byte[60];
        int read = 0;

        try {
            OutputStream out = outgoing.getOutputStream();
            InputStream in = incoming.getInputStream();

            while (true) {
                read = in.read(buffer, 0, 50);
                // End of stream on the incoming side stops the copy and shuts both sockets, which
                // also ends any read blocked on them.
                if (read == -1) {
                    incoming.close();
                    outgoing.close();
                    break;
                }
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            try {
                incoming.close();
                outgoing.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            try {
                incoming.close();
                outgoing.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        } finally {
            // Runs on every exit path, so the sockets are closed here even after the earlier close
            // calls; closing an already closed Socket has no effect.
            try {
                incoming.close();
                outgoing.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }
}
