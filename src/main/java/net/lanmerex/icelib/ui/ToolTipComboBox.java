/*
 * A JComboBox whose renderer sets the list's tooltip to the entry from a parallel tooltip vector
 * for the highlighted row.
 */
package net.lanmerex.icelib.ui;

import java.awt.Component;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

public class ToolTipComboBox extends JComboBox {

    /**
     * Parallel to the items: the entry at index i is the tooltip for item i, so it needs at least
     * as many entries as items.
     */
    protected Vector<String> tooltips;
    
    public ToolTipComboBox(Vector aVector, Vector<String> tt) {
        super(aVector);
        tooltips = tt;
        setRenderer(new ComboBoxRenderer());
    }

    class ComboBoxRenderer extends BasicComboBoxRenderer {
        
        public Component getListCellRendererComponent(
                                           JList list,
                                           Object value,
                                           int index,
                                           boolean isSelected,
                                           boolean cellHasFocus) {
            
            if (isSelected) {
                setBackground(list.getSelectionBackground());
                setForeground(list.getSelectionForeground());
                // Index is −1 when rendering the closed box's display cell, which has no matching
                // tooltip entry.
                if (-1 < index) {
                    list.setToolTipText(tooltips.get(index));
                }
            } else {
                setBackground(list.getBackground());
                setForeground(list.getForeground());
            }
            
            setFont(list.getFont());
            setText((value == null) ? "" : value.toString());
            return this;
        }
    }
}
