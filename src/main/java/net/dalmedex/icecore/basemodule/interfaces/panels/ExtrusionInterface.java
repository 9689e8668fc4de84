/*
 * Shared contract for every extrusion kind: its orientation, start and end points as
 * ExtrusionPoint, and a solved flag with a setter and a getter.
 */
package net.dalmedex.icecore.basemodule.interfaces.panels;

import net.dalmedex.icecore.basemodule.baseclasses.panels.ExtrusionPoint;
import net.dalmedex.icecore.basemodule.interfaces.TransformableInterface;

public interface ExtrusionInterface extends TransformableInterface {
	/**
	 * Implicitly public static final, so every implementing type sees it.
	 */
	public static final float EXTRUSION_TOLERANCE = 0.01f;

	public boolean isVertical();

    public ExtrusionPoint getStartPoint();

    public ExtrusionPoint getEndPoint();

    public void setSolved(boolean b);

    public boolean isSolved();
}
