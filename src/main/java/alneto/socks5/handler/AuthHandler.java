/*
 * Performs SOCKS5 method negotiation, accepting only the no-authentication method and rejecting
 * every other offer.
 */
package alneto.socks5.handler;

import java.io.IOException;

import alneto.socks5.Socks5;

public class AuthHandler {

    public static void handle(Socks5 socks5) throws IOException {
        // Any first byte other than 5 makes the handler return silently, with no reply.
        if(socks5.getIn().read() == 5) {
            byte[] methods = new byte[socks5.getIn().read()];
            socks5.getIn().read(methods);

            for(byte b : methods) {
                if (b == 0x00) {
                    response(socks5, (byte) 0x00);
                    return;
                }
            }
            // None of the offered methods was 0x00, so 0xFF tells the client that nothing is
            // acceptable, and the connection is closed.
            response(socks5, (byte) 0xFF);
            socks5.getSocket().close();

        }
    }

    public static void response(Socks5 socks5, byte method) throws IOException {
        byte[] data = {5, method};
        socks5.getOut().write(data);
    }


}
