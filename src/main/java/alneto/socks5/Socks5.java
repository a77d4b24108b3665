package alneto.socks5;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;

import alneto.AlneTo;
import alneto.socks5.handler.AuthHandler;
import alneto.socks5.handler.ConnectionHandler;

public class Socks5 extends Thread {
    private Socket socket;
    private InputStream in;
    private OutputStream out;

    private InetAddress targetAddress;
    private Socket targetSocket;

    public Socks5(Socket socket) {
        this.socket = socket;
    }

    @Override
    public void run() {
        try {
            in = socket.getInputStream();
            out = socket.getOutputStream();
            AuthHandler.handle(this);
            ConnectionHandler.handle(this);
            if (targetSocket == null) {
                close();
            } else if (!AlneTo.get().isKnuddels(this)) {
                new ProxyThread(socket, targetSocket).start();
                new ProxyThread(targetSocket, socket).start();
            }
        } catch (Exception e) {
            close();
        }
    }

    private void close() {
        try {
            socket.close();
            if (targetSocket != null) targetSocket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public Socket getSocket() {
        return socket;
    }

    public InputStream getIn() {
        return in;
    }

    public OutputStream getOut() {
        return out;
    }

    public InetAddress getTargetAddress() {
        return targetAddress;
    }

    public void setTargetAddress(InetAddress targetAddress) {
        this.targetAddress = targetAddress;
    }

    public Socket getTargetSocket() {
        return targetSocket;
    }

    public void setTargetSocket(Socket targetSocket) {
        this.targetSocket = targetSocket;
    }
}
