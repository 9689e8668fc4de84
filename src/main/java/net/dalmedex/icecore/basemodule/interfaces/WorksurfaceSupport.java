/*
 * Declares what a worksurface support reports beyond TransformableInterface: named adjustment
 * values, modesty-panel pull-backs for a chosen option, and its width from the base point.
 */
package net.dalmedex.icecore.basemodule.interfaces;

import net.lanmerex.icelib.main.AdjustmentValue;
import net.lanmerex.icelib.main.OptionObject;

public interface WorksurfaceSupport extends TransformableInterface {

	AdjustmentValue getAdjustmentValue(String name);

	float getModestyPanelInsetPullBack(OptionObject selectedOption);

	Float getModestyPanelFlushPullBack(OptionObject selectedOption);

	float getWidthFromBasePoint();

}
