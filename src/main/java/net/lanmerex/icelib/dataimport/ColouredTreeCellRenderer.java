/*
 * Renders tree cells the way the default Swing renderer does, then recolours the text of any node
 * whose id is found in Solution.getWorldOptions(). The colour is magenta when that option has a
 * report sub-heading object and blue otherwise. The id comes either from a TOCItem value directly
 * or from a TreeItem held as the user object of a DefaultMutableTreeNode.
 */
package net.lanmerex.icelib.dataimport;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;

public class ColouredTreeCellRenderer extends DefaultTreeCellRenderer {

    @Override
    public Component getTreeCellRendererComponent(JTree tree,
                                                  Object value, boolean sel, boolean expanded,
                                                  boolean leaf, int row, boolean hasFocus)
    {
        Component c = super.getTreeCellRendererComponent(tree, value, sel,
                                                            expanded, leaf, row, hasFocus);
        
        if (c == null) {
            return c;
        }
        
        OptionObject optObj = null;
        
        if (value instanceof TOCItem) {
            String id = ((TOCItem) value).getId();            
            optObj = Solution.getWorldOptions().get(id);
        } else if (value instanceof DefaultMutableTreeNode) {
            Object obj = ((DefaultMutableTreeNode) value).getUserObject();
            if (obj instanceof TreeItem) {
                String id = ((TreeItem) obj).getId();
                optObj = Solution.getWorldOptions().get(id);
            }
        }
        
        // Nodes without a matching option keep the foreground the superclass just chose, including
        // its selection colour.
        if (optObj != null) {
            if (optObj.getReportSubHeadingObject() != null) {
                c.setForeground(Color.MAGENTA);
            } else {
                c.setForeground(Color.BLUE);
            }
        }
        
        return c;
    }
    
}
