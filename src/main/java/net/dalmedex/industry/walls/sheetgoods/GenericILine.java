package net.dalmedex.industry.walls.sheetgoods;

import net.lanmerex.icelib.main.attributes.Attribute;

/**
 * Lets callers read an i-line's slide track offset and push one attribute to its panels.
 */
public interface GenericILine {
    float getSlideTrackOffset();

    void setAttributeForPanels(Attribute attr);

}
