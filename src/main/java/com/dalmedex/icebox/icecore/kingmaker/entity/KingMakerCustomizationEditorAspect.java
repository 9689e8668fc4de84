/*
 * Declares what an editor can ask of a customizable item: apply an attribute map, optionally to
 * the selection, under an owner window, and check, enable, remove, reset or fully set
 * customization.
 */
package com.dalmedex.icebox.icecore.kingmaker.entity;

import java.awt.Window;
import java.util.Map;

public interface KingMakerCustomizationEditorAspect
{
    public abstract boolean updateItem(Map<String, String> attribs, final boolean updateSelected, final Window owner);

    public abstract boolean canBeCustomized();

    public abstract void enableCustomization();

    public abstract void removeCustomization();

    public abstract void resetCustomization();

    /** Sets an item to be completely custom. */
    public abstract void setCustom();

    public abstract boolean isCustomized();
}
