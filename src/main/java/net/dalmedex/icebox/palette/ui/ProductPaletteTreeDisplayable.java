package net.dalmedex.icebox.palette.ui;

import java.awt.Color;

import javax.swing.Icon;

/**
 * Supplies the colour and icons used to show an object in the palette tree view.
 */
public interface ProductPaletteTreeDisplayable {
    /**
     * Text colour for the node's row while it is not selected.
     */
    public Color getTreeViewColor();

    /**
     * Icon for expanded nodes; leaves use the leaf icon instead.
     */
    public Icon getTreeViewIcon();

    public Icon getTreeViewClosedIcon();

    public Icon getTreeViewLeafIcon();
}
