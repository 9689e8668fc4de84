package net.lanmerex.icelib.dataimport;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;

/**
 * Colours tree entries whose id is a key in the world options: magenta when the option has a
 * report sub-heading, blue otherwise. All other entries keep the default colour.
 */
public class ColouredTreeCellRenderer extends DefaultTreeCellRenderer {

    @Override
    public Component getTreeCellRendererComponent(JTree paramJTree,
                                                  Object paramObject, boolean paramBoolean1, boolean paramBoolean2,
                                                  boolean paramBoolean3, int paramInt, boolean paramBoolean4)
    {
        // The parameters follow the superclass order: value, selected, expanded, leaf, row,
        // hasFocus.
        Component c = super.getTreeCellRendererComponent(paramJTree, paramObject, paramBoolean1,
                                                            paramBoolean2, paramBoolean3, paramInt, paramBoolean4);
        
        if (c == null) {
            return c;
        }
        
        OptionObject optObj = null;
        
        // An entry can arrive as a TOCItem directly or as a DefaultMutableTreeNode wrapping a
        // TreeItem. Any other user object is left uncoloured.
        if (paramObject instanceof TOCItem) {
            String id = ((TOCItem) paramObject).getId();            
            optObj = (OptionObject) Solution.getWorldOptions().get(id);
        } else if (paramObject instanceof DefaultMutableTreeNode) {
            Object obj = ((DefaultMutableTreeNode) paramObject).getUserObject();
            if (obj instanceof TreeItem) {
                String id = ((TreeItem) obj).getId();
                optObj = (OptionObject) Solution.getWorldOptions().get(id);
            }
        }
        
        // This must come after the super call, which resets the foreground on every call. Because
        // of that reset, reused components do not carry the colour over to other rows.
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
