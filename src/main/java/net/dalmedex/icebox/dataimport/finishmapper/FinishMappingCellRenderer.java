package net.dalmedex.icebox.dataimport.finishmapper;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.TreeCellRenderer;

import net.dalmedex.icebox.audit.catalog.FinishAuditor;

/**
 * This is the cell renderer used for all JTree objects in finish auditing.  It
 * colors completed finish items blue and non-completed finish items orange.
 */
public class FinishMappingCellRenderer implements TreeCellRenderer
{
    private FinishMappingCellRenderer()
    {
    }

    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row,
                                                  boolean hasFocus)
    {
        // A new label is built for every cell. The value must not be null, since its text comes
        // from toString.
        final JLabel l = new JLabel(value.toString());

        l.setBackground(selected ? new Color(222, 222, 254) : Color.white);
        // A JLabel is transparent by default, so the background set above only shows once it is
        // opaque.
        l.setOpaque(true);
        if (FinishAuditor.isCompleteness(value)) {
            l.setForeground(Color.BLUE);
        }
        else {
            l.setForeground(Color.ORANGE);
        }

        return l;
    }

    // singleton functionality below this line

    private static FinishMappingCellRenderer instance = null;

    /**
     * The instance is created on the first call and reused for every later call.
     */
    public static FinishMappingCellRenderer getInstance()
    {
        if (instance == null) {
            instance = new FinishMappingCellRenderer();
        }
        return instance;
    }
}
