package net.dalmedex.industry.walls.sheetgoods;

import net.lanmerex.icelib.main.attributes.Attribute;

/**
 * Lets callers read an i-line's slide track offset, push one attribute to its panels and mark its
 * children modified.
 */
public interface GenericILine {
    float getSlideTrackOffset();

    void setAttributeForPanels(Attribute attr);

    void setChildrenModified(boolean modified);

}
