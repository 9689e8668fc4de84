package net.lanmerex.icelib.ui.attribute.explorer.ui.entity;

import net.lanmerex.icelib.main.attributes.Attribute;

/**
 * Panels implementing this publicly expose their details (current attribute and conflict flags).
 */
public interface AttributeDetailable {

    /**
     * May return null; EntityDetailContainer does so when it holds no detail panel.
     */
    public Attribute getAttribute();

    public boolean isConflictingCurrentValues();

    public boolean isShowConflictingDetails();
}
