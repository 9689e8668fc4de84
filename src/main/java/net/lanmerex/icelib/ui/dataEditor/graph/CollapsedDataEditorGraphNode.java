/*
 * A Swing tree node that also keeps a lazily created rectangle and a visibility flag, and paints
 * itself as a filled square with a black label. Callers position it with calcPosition before
 * calling draw, because draw reads the rectangle that calcPosition sets.
 */
package net.lanmerex.icelib.ui.dataEditor.graph;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

import javax.swing.tree.DefaultMutableTreeNode;

public class CollapsedDataEditorGraphNode extends DefaultMutableTreeNode {
    
    protected Rectangle nodeRect;
    protected boolean visible = false;

    public CollapsedDataEditorGraphNode() {
    }

    /**
     * @param userObject
     */
    public CollapsedDataEditorGraphNode(Object userObject) {
        super(userObject);
    }

    /**
     * @param userObject
     * @param allowsChildren
     */
    public CollapsedDataEditorGraphNode(Object userObject, boolean allowsChildren) {
        super(userObject, allowsChildren);
    }
    
    public void draw(Graphics2D g2, Color colour, String nodeName) {
        
        g2.setColor(colour);
        // The rectangle is created empty on first access, so drawing before calcPosition paints
        // nothing visible.
        g2.fillRect(getNodeRect().x, getNodeRect().y, getNodeRect().width, getNodeRect().height);
        
        g2.setColor(Color.BLACK);
        Rectangle2D stringRect = g2.getFont().getStringBounds(nodeName, g2.getFontRenderContext());
        // The label's x is the rectangle's left edge plus half the text width, and its baseline is
        // fixed at y 18 in the current graphics coordinates.
        g2.drawString(nodeName, (int)(getNodeRect().x + stringRect.getWidth() * 0.5), 18);
    }
    
    public void calcPosition(Point coord) {
        // The square is 15 by 15 and ends at the given point, so coord (100, 50) gives the
        // rectangle (85, 35, 15, 15).
        getNodeRect().setBounds(coord.x - 15, coord.y - 15, 15, 15);
    }
    

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visibleCut) {
        visible = visibleCut;
    }

    public Rectangle getNodeRect() {
        if(nodeRect == null) {
            nodeRect = new Rectangle();
        }
        return nodeRect;
    }
}
