/*
 * Wraps a name-to-value map and answers lookups with new Node objects. A missing name yields a
 * Node with a null value, unless allowNulls asks for null instead.
 */
package net.dalmedex.icebox.utilities;

import java.util.HashMap;
import java.util.Map;

public class NamedNodeMap {
    Map<String, String> nodeMap = new HashMap<String, String>();
    public NamedNodeMap(Map<String, String> nodeMap) {
        this.nodeMap = nodeMap;
    }

    public Node getNamedItem(String name) {
        return new Node(name, nodeMap.get(name));
    }

    public Node getNamedItem(String name, boolean allowNulls) {
        if (nodeMap.get(name) == null && allowNulls) {
            return null;
        }
        return getNamedItem(name);
     }
}
