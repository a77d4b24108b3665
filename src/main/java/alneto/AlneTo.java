/*
 * Holds one shared instance that, when built, constructs and starts the SOCKS5 Server with the
 * value 1337, and keeps a Huffman-tree compressor and decompressor for packet bodies. When a
 * proxied connection targets one fixed host on port 2710, isKnuddels pairs an AlneToClient on the
 * remote socket with an AlneToServer on the local socket and starts both threads. Each thread
 * reaches the other through the getters here, so both fields must be set before either one
 * forwards.
 */
package alneto;

import java.io.IOException;

import cc.kscript.klib.knuddels.Compress;
import cc.kscript.klib.knuddels.Decompress;
import cc.kscript.klib.knuddels.Resources;

import alneto.socks5.Server;
import alneto.socks5.Socks5;

public class AlneTo {
    /**
     * Created eagerly when the class loads, so the Server starts as soon as AlneTo is first used.
     */
    private static AlneTo instance = new AlneTo();
    private AlneToClient kndsclient;
    private AlneToServer kndsserver;

    private Compress compress = new Compress(Resources.getHuffmanTree());
    private Decompress decompress = new Decompress(Resources.getHuffmanTree());

    public static AlneTo get() {
        return instance;
    }

    public AlneTo() {
        new Server(1337).start();
    }

    public boolean isKnuddels(Socks5 socks) throws IOException {
        if (socks.getTargetSocket().getInetAddress().getHostName().equals("knuddels.net") && socks.getTargetSocket().getPort() == 2710) {
            System.out.println("Knuddels Connection");
            kndsclient = new AlneToClient(socks.getTargetSocket());
            kndsclient.start();
            kndsserver = new AlneToServer(socks.getSocket());
            kndsserver.start();
            return true;
        }
        return false;
    }


    public AlneToServer getKndsServer() {
        return kndsserver;
    }

    public AlneToClient getKndsClient() {
        return kndsclient;
    }

    public String decompress(byte[] data) {
        return decompress.a(data);
    }
    public byte[] compress(String s) {
        return compress.a(s, 0);
    }
    public static void main(String[] args) {

    }

}
