/*
 * Builds the palette button for a tree node. A stamp gets the button it creates itself, or a
 * StampImageToolButton built from its flags when it creates none, and any other node gets a
 * category button.
 */
package net.dalmedex.icebox.palette.utilities;

import java.util.LinkedList;

import javax.swing.tree.DefaultMutableTreeNode;

import net.dalmedex.icebox.palette.PaletteNode;
import net.dalmedex.icebox.palette.Stamp;
import net.dalmedex.icebox.palette.ui.CategoryImageToolButton;
import net.dalmedex.icebox.palette.ui.ProductPaletteImageToolButton;
import net.dalmedex.icebox.palette.ui.ProductPalettePanelDisplayable;
import net.dalmedex.icebox.palette.ui.StampImageToolButton;

public class ProductPaletteViewUtilities {

    public static ProductPaletteImageToolButton createButton(DefaultMutableTreeNode node, PaletteNode paletteProductPredicate) {
        // The node's user object must be both a PaletteNode and a ProductPalettePanelDisplayable,
        // or one of these casts fails.
        final PaletteNode obj = (PaletteNode) node.getUserObject();
        ProductPalettePanelDisplayable displayable = (ProductPalettePanelDisplayable) obj;
        ProductPaletteImageToolButton button;
        if (obj.isStamp()) {
            Stamp s = (Stamp) obj;

            // Collects the names from the root to this node and then drops the root, so [root,
            // Doors, Door A] becomes [Doors, Door A]; the stamp button later uses this path to
            // find the node again.
            Object[] objArray = node.getUserObjectPath();
            LinkedList<String> queue = new LinkedList<String>();
            for (int i = 0; i < objArray.length; i++) {
                queue.addLast(((PaletteNode) objArray[i]).getName());
            }

            queue.poll();
            boolean isISF = s.isISF();
            boolean isITe = s.isITE();
            // A stamp counts as a catalog part when neither isISF nor isITE is set, which turns on
            // the part badge and description in the fallback button.
            boolean isCatalogPart = !isISF && !isITe;
            boolean editable = s.isEditable();
            // Styles are never deletable, whatever the node reports.
            boolean deleteable = (isISF) ? false : obj.isDeleteable();
            String descriptionString = s.getDescription();
            button = s.createToolButton(queue);
            // The fallback button is built only when the stamp's own createToolButton returns
            // null.
            if (button == null) {
                button = new StampImageToolButton(obj.getPaletteText(), obj.getPaletteText(), descriptionString,
                        displayable.getPanelViewIcon(), displayable.getPanelViewColor(),
                        deleteable, isISF, editable, isCatalogPart, queue);
            }
        } else {
            button = new CategoryImageToolButton(obj.getPaletteText(), obj.getPaletteText(),
                    displayable.getPanelViewIcon());
        }
        return button;
    }
}
