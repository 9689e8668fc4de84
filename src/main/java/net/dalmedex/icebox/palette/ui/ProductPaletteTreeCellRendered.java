/*
 * Renders palette tree rows by letting the standard Swing renderer build the label first and then,
 * when the node's user object is a ProductPaletteTreeDisplayable, replacing the label's colour and
 * icon with the ones that object supplies.
 */
package net.dalmedex.icebox.palette.ui;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

public class ProductPaletteTreeCellRendered extends DefaultTreeCellRenderer {
    public ProductPaletteTreeCellRendered() {
    }

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf,
                                                  int row, boolean hasFocus) {

        Component component = super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);

        // let the user object supply its own colour and icons
        if (value instanceof DefaultMutableTreeNode
                && ((DefaultMutableTreeNode) value).getUserObject() instanceof ProductPaletteTreeDisplayable) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
            ProductPaletteTreeDisplayable pValue = (ProductPaletteTreeDisplayable) node.getUserObject();
            // DefaultTreeCellRenderer is itself a JLabel and returns itself from the super call,
            // so this cast holds.
            JLabel jLabel = (JLabel) component;
            // The object's colour is applied only to unselected rows, so the selection foreground
            // set by the super call is kept.
            if (!sel) {
                jLabel.setForeground(pValue.getTreeViewColor());
            }

            // Later checks override earlier ones, so leaf beats expanded and expanded beats
            // closed; an expanded leaf gets the leaf icon.
            Icon icon = pValue.getTreeViewClosedIcon();
            if (expanded) {
                icon = pValue.getTreeViewIcon();
            }
            if (leaf) {
                icon = pValue.getTreeViewLeafIcon();
            }
            jLabel.setIcon(icon);
        }
        return component;
    }
}
