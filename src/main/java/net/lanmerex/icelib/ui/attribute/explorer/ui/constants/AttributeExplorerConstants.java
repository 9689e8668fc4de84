/*
 * Integer size constants that implementing classes, such as CategoryDetailsPanel, inherit
 * unqualified.
 */
package net.lanmerex.icelib.ui.attribute.explorer.ui.constants;

public interface AttributeExplorerConstants {

    public int     TOTAL_WIDTH   = 675;
    public int     TOTAL_HEIGHT  = 500;
    public int     CATEGORY_PANEL_HEIGHT = 300;

}
