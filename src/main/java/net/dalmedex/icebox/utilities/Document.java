/*
 * Holds one root Element given at construction and returns it unchanged, possibly null.
 */
package net.dalmedex.icebox.utilities;

public class Document {
    private Element rootNode = null;
    
    public Document(Element rootNode) {
        this.rootNode = rootNode;
    }
    
    public Element getDocumentElement() {
        return this.rootNode;
    }
}
