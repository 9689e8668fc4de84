/*
 * Declares the two callbacks used when the inheritance mode changes or a new catalog name is
 * chosen.
 */
package net.lanmerex.icelib.ui.attribute.explorer.ui.category;

import net.lanmerex.icelib.ui.attribute.explorer.utility.InheritanceTypes;

public interface InheritanceStateListener {

    public void inheritanceStateChanged(InheritanceTypes.INHERITANCE inheritance);

    public void catalogNameChanged(String newCatalogName);
}
