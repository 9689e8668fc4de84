/*
 * A category button for the product palette that is never deletable, never a stamp button and
 * never ISF, and that draws in ICE_BLUE when selected and FOREVER_BLUE otherwise.
 */
package net.dalmedex.icebox.palette.ui;

import java.awt.Color;

import javax.swing.Icon;

import net.lanmerex.icebox.IceBoxConstants;

public class CategoryImageToolButton extends ProductPaletteImageToolButton {

    public CategoryImageToolButton(String name, String rawName, Icon icon) {
        super(name, rawName, icon);
    }

    @Override
    protected Color getPaletteColor() {
        return isSelected() ? IceBoxConstants.ICE_BLUE : IceBoxConstants.FOREVER_BLUE;
    }

    @Override
    public boolean isDeleteable() {
        return false;
    }

    @Override
    public boolean isStampButton() {
        return false;
    }

    @Override
    public boolean isISF() {
        return false;
    }

    /**
     * Equality depends only on raw text, and a button whose raw text is null equals no button, not
     * even itself.
     */
    public boolean equals(Object obj) {
        if (obj instanceof CategoryImageToolButton) {
            return getRawText() != null && getRawText().equals(((CategoryImageToolButton) obj).getRawText());
        } else {
            return false;
        }
    }

}
