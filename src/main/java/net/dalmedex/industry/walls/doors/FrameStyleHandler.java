/*
 * Declares what a frame style handler exposes: the current and last-cloned style names, attribute
 * lookup by name, a child count with first-child access, a growth check and a setter for the
 * style-changed flag.
 */
package net.dalmedex.industry.walls.doors;

import net.lanmerex.icelib.ui.CoreFrameStructureInterface;

public interface FrameStyleHandler {

    String getFrameStyleNameLastClone();
    String getStyleNameAttributeName();
    void setStyleNameChanged(boolean isChanged);
    String getAttributeValueAsString(String attributeName);
    int getChildCount();
    CoreFrameStructureInterface getFirstFrameStructureChild();
    boolean isGettingBigger();
    String getCurrentFrameStyleName();
    
}
