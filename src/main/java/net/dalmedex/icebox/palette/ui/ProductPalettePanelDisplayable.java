/*
 * Lets palette nodes supply the color and icon for panel view.
 */
package net.dalmedex.icebox.palette.ui;

import java.awt.Color;

import javax.swing.ImageIcon;

public interface ProductPalettePanelDisplayable {
    Color getPanelViewColor();
    
    ImageIcon getPanelViewIcon();
}
