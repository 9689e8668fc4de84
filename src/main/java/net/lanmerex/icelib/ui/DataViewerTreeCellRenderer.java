/*
 * Renders tree cells for a data viewer so that each node shows an icon taken from its user object,
 * with text drawn red when any entity behind that object is selected in the current solution. The
 * solution is supplied through a setter and may stay null, in which case no red highlighting is
 * done. The selection test asks each entity for its selection aspect and stops at the first
 * selected one.
 */
package net.lanmerex.icelib.ui;

import com.dalmedex.icebox.icecore.aspects.IceSelectionProvisoryAspect;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.awt.Color;
import java.awt.Component;
import java.util.Collection;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

import net.lanmerex.icelib.main.LightWeightTypeObject;
import net.lanmerex.icelib.main.RequiredChildTypeContainer;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.ui.dataEditor.DataEditorViewable;

public class DataViewerTreeCellRenderer extends DefaultTreeCellRenderer implements TreeCellRenderer {
    private Solution solution;

    public void setSolution(Solution solution) {
        this.solution = solution;
    }

    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf,
            int row, boolean hasFocus) {
        Component comp = super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
        if ((value instanceof DefaultMutableTreeNode) && (comp instanceof JLabel)) {
            Object data = ((DefaultMutableTreeNode) value).getUserObject();

            JLabel label = (JLabel) comp;
            // The renderer hands back the same label for every cell, so the colour is reset to
            // black first; otherwise a red cell would leave its colour on the cells drawn after
            // it.
            label.setForeground(Color.black);
            if (data instanceof DataEditorViewable) {
                DataEditorViewable container = (DataEditorViewable) data;
                label.setIcon(container.getIcon());

                // Highlighting needs the solution to look up the implementing entities, so it is
                // skipped until the setter has been called.
                if (solution != null) {
                    Collection<IceEntity> entities = container.getAllImplementingEntities(solution);
                    if (areAnyEntitiesSelected(entities)) {
                        label.setForeground(Color.red);
                    }
                }
            } else if (data instanceof RequiredChildTypeContainer) {
                label.setIcon(LightWeightTypeObject.lwTypeIcon);
            }
        }

        return comp;
    }

    /**
     * Returns true as soon as one entity's selection aspect reports it is selected, and false for
     * an empty collection.
     */
    private static boolean areAnyEntitiesSelected(Collection<IceEntity> entities) {
        for (IceEntity entity : entities) {
            IceSelectionProvisoryAspect select = entity.findAspect(IceSelectionProvisoryAspect.class);
            if (select.isSelected()) {
                return true;
            }
        }

        return false;
    }
}
