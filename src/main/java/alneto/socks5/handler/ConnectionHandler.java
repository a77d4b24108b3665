/*
 * Parses a SOCKS5 request, opens a socket to the requested address and port, stores both on the
 * Socks5 object, and replies with success, echoing the request's address and port.
 */
package alneto.socks5.handler;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import alneto.socks5.Socks5;

public class ConnectionHandler {
    public static void handle(Socks5 socks5) throws IOException {
        if(socks5.getIn().read() == 5) {
            // The command byte is read and ignored, so every request is treated as a connect.
            socks5.getIn().read();
            // The reserved byte must be 0; otherwise the handler returns without replying.
            if(socks5.getIn().read() != 0) return;
            int addressType = socks5.getIn().read();
            byte[] address = null;
            switch (addressType) {
                case 1:
                    address = new byte[4];
                    socks5.getIn().read(address);
                    socks5.setTargetAddress(InetAddress.getByAddress(address));
                    break;
                case 3:
                    // Domain form: one length byte, then that many name bytes, resolved through
                    // InetAddress.getByName.
                    address = new byte[socks5.getIn().read()];
                    socks5.getIn().read(address);
                    socks5.setTargetAddress(InetAddress.getByName(new String(address)));
                    break;
                case 4:
                    // IPv6 is refused with status 0x01 and a zeroed 16-byte address and port, and
                    // no socket is opened.
                    response(socks5, (byte) 0x01, (byte)addressType, new byte[16], new byte[2]);
                    return;
            }
            byte[] port = new byte[2];
            socks5.getIn().read(port);
            // The port arrives big-endian; bytes 0x0A and 0x96 give 10*256+150 = 2710.
            socks5.setTargetSocket(new Socket(socks5.getTargetAddress(), ((port[0] & 0xFF) << 8) | (port[1] & 0xFF)));
            response(socks5, (byte) 0x00, (byte)addressType, address, port);
        }
    }

    public static void response(Socks5 socks5, byte status, byte addressType, byte[] address, byte[] port) throws IOException {
        socks5.getOut().write(new byte[]{0x05, status, 0x00, addressType});
        // A domain reply needs its length byte in front, as in the request.
        if (addressType == 3) socks5.getOut().write(address.length);
        socks5.getOut().write(address);
        socks5.getOut().write(port);
    }
}
