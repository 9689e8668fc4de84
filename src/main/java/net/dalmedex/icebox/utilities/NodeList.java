package net.dalmedex.icebox.utilities;

import java.util.List;

/**
 * The children of a {@link Node}, read by index like a DOM node list.
 */
public class NodeList {
    private final List<Node> nodes;

    public NodeList(List<Node> nodes) {
        this.nodes = nodes;
    }

    public int getLength() {
        return nodes.size();
    }

    /**
     * The node at the index, or null when the index is outside the list.
     */
    public Node item(int index) {
        if (index < 0 || index >= nodes.size())
            return null;
        return nodes.get(index);
    }
}
