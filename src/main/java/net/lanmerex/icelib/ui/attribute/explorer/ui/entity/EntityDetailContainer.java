/*
 * A panel that answers the AttributeDetailable queries by delegating to the first
 * EntityDetailsPanel among its direct children. It falls back to null or false when it holds none.
 */
package net.lanmerex.icelib.ui.attribute.explorer.ui.entity;

import java.awt.Component;

import javax.swing.JPanel;

import net.lanmerex.icelib.main.attributes.Attribute;

/**
 * Container holding entity detail panel(s); the details are taken from the first one it contains.
 */
public class EntityDetailContainer extends JPanel implements AttributeDetailable {

    public EntityDetailContainer() {
    }

    @Override
    public Attribute getAttribute() {
        // Null when no EntityDetailsPanel child exists yet.
        Attribute result = null;
        EntityDetailsPanel panel = getFirstDetailPanel();
        if (panel != null) {
            result = panel.getAttribute();
        }
        return result;
    }

    @Override
    public boolean isConflictingCurrentValues() {
        // False when no EntityDetailsPanel child exists.
        boolean result = false;
        EntityDetailsPanel panel = getFirstDetailPanel();
        if (panel != null) {
            result = panel.isConflictingCurrentValues();
        }
        return result;
    }

    @Override
    public boolean isShowConflictingDetails() {
        boolean result = false;
        EntityDetailsPanel panel = getFirstDetailPanel();
        if (panel != null) {
            result = panel.isShowConflictingDetails();
        }
        return result;
    }

    /**
     * Scans only direct children, in add order, and stops at the first match. A detail panel
     * nested inside another child is not found, and the result is null.
     */
    private EntityDetailsPanel getFirstDetailPanel() {
        EntityDetailsPanel result = null;
        for (Component comp : getComponents()) {
            if (comp instanceof EntityDetailsPanel) {
                result = (EntityDetailsPanel) comp;
                break;
            }
        }
        return result;
    }
}
