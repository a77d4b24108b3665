package alneto.socks5.handler;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import alneto.socks5.Socks5;

public class ConnectionHandler {
    public static void handle(Socks5 socks5) throws IOException {
        if(socks5.getIn().read() == 5) {
            socks5.getIn().read();
            if(socks5.getIn().read() != 0) return;
            int addr = socks5.getIn().read();
            byte[] port = null;
            switch (addr) {
                case 1:
                    port = new byte[4];
                    socks5.getIn().read(port);
                    socks5.setTargetAddress(InetAddress.getByAddress(port));
                    break;
                case 3:
                    port = new byte[socks5.getIn().read()];
                    socks5.getIn().read(port);
                    socks5.setTargetAddress(InetAddress.getByName(new String(port)));
                    break;
                case 4:
                    response(socks5, (byte) 0x01, (byte)addr, new byte[16], new byte[2]);
                    return;
            }
            byte[] addrPort = new byte[2];
            socks5.getIn().read(addrPort);
            socks5.setTargetSocket(new Socket(socks5.getTargetAddress(), ((addrPort[0] & 0xFF) << 8) | (addrPort[1] & 0xFF)));
            response(socks5, (byte) 0x00, (byte)addr, port, addrPort);
        }
    }

    public static void response(Socks5 socks5, byte status, byte addr, byte[] port, byte[] addrPort) throws IOException {
        socks5.getOut().write(new byte[]{(byte)0x05, status, (byte)0x00, addr});
        if (addr == 3) socks5.getOut().write(port.length);
        socks5.getOut().write(port);
        socks5.getOut().write(addrPort);
    }
}
