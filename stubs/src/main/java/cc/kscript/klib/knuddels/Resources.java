// Stand-in for the chat protocol's compression library (not served by any registry): builds a Huffman tree.
package cc.kscript.klib.knuddels;

import java.util.Comparator;
import java.util.PriorityQueue;

public class Resources {
    static final int END = 256;
    private static final String COMMON = "\0 etaoinsrhldcumfpgwybvkxjqz";

    public static class Node {
        final int symbol;
        final int weight;
        final Node zero;
        final Node one;

        Node(int symbol, int weight, Node zero, Node one) {
            this.symbol = symbol;
            this.weight = weight;
            this.zero = zero;
            this.one = one;
        }
    }

    public static Node getHuffmanTree() {
        PriorityQueue<Node> queue = new PriorityQueue<>(Comparator.comparingInt(node -> node.weight));
        for (int symbol = 0; symbol <= END; symbol++) {
            queue.add(new Node(symbol, weight(symbol), null, null));
        }
        while (queue.size() > 1) {
            Node zero = queue.poll();
            Node one = queue.poll();
            queue.add(new Node(-1, zero.weight + one.weight, zero, one));
        }
        return queue.poll();
    }

    // Bytes 0-255 of the UTF-8 text and the end symbol, weighted by how often chat text uses them
    private static int weight(int symbol) {
        int common = COMMON.indexOf(symbol);
        if (common >= 0) return 1000 - common * 30;
        if (symbol >= 32 && symbol < 127) return 40;
        return 1;
    }
}
