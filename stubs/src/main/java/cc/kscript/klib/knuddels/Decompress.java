// Stand-in for the chat protocol's compression library (not served by any registry): Huffman decoder.
package cc.kscript.klib.knuddels;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public class Decompress {
    private final Resources.Node tree;

    public Decompress(Resources.Node tree) {
        this.tree = tree;
    }

    // Reads the bits up to the end symbol back into the text
    public String a(byte[] data) {
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        Resources.Node node = tree;
        for (int i = 0; i < data.length * 8; i++) {
            node = (data[i / 8] & (0x80 >>> (i % 8))) == 0 ? node.zero : node.one;
            if (node.zero == null) {
                if (node.symbol == Resources.END) break;
                text.write(node.symbol);
                node = tree;
            }
        }
        return new String(text.toByteArray(), StandardCharsets.UTF_8);
    }
}
