// Stand-in for the chat protocol's compression library (not served by any registry): Huffman encoder.
package cc.kscript.klib.knuddels;

import java.nio.charset.StandardCharsets;

public class Compress {
    private final String[] codes = new String[Resources.END + 1];

    public Compress(Resources.Node tree) {
        collect(tree, "");
    }

    private void collect(Resources.Node node, String code) {
        if (node.zero == null) {
            codes[node.symbol] = code;
        } else {
            collect(node.zero, code + '0');
            collect(node.one, code + '1');
        }
    }

    // The Huffman code of s (UTF-8, then the end symbol), with n bytes left free in front
    public byte[] a(String s, int n) {
        StringBuilder bits = new StringBuilder();
        for (byte b : s.getBytes(StandardCharsets.UTF_8)) {
            bits.append(codes[b & 0xFF]);
        }
        bits.append(codes[Resources.END]);
        byte[] data = new byte[n + (bits.length() + 7) / 8];
        for (int i = 0; i < bits.length(); i++) {
            if (bits.charAt(i) == '1') data[n + i / 8] |= 0x80 >>> (i % 8);
        }
        return data;
    }
}
