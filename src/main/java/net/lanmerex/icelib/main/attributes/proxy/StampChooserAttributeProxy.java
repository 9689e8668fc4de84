/*
 * Turns the selector's chooser action into a palette stamp picker: each execute call asks the
 * subclass for a filter for the owner, opens the stamp chooser over the product palette tree's
 * root node, and returns the chosen node's name.
 */
package net.lanmerex.icelib.main.attributes.proxy;

import net.lanmerex.icelib.main.EntityObject;
import net.dalmedex.icebox.palette.PaletteNode;
import net.dalmedex.icebox.palette.stampChooser.PaletteStampChooser;
import net.dalmedex.icebox.palette.ui.PaletteTreeFilter;
import net.dalmedex.icebox.palette.utilities.ProductPaletteUtilities;

public abstract class StampChooserAttributeProxy extends SelectorAttributeProxy {

    public StampChooserAttributeProxy(String name, String description) {
        super(name, description);
    }

    public abstract PaletteTreeFilter getPaletteTreeFilter(EntityObject owner);

    public CustomChooserAttributeAction getCustomChooserEditorAction(final EntityObject owner) {

        return new CustomChooserAttributeAction() {
            public String execute() {
                // The filter is requested on every execute call, not once when the action is
                // created.
                PaletteTreeFilter paletteTreeFilter = getPaletteTreeFilter(owner);

                PaletteNode n = PaletteStampChooser.selectStamp("Modifying " + getPrompt(),
                                          ProductPaletteUtilities.getPaletteTree().getRootNode(), paletteTreeFilter);
                // When selectStamp returns null, execute returns null instead of a name.
                return n != null ? n.getName() : null;
            }

        };
    }
}
