/*
 * Describes a wall that can tell whether a given line is mounted on it and can draw itself and its
 * children in 2D elevation views. It also reports two heights and world-space points looked up by
 * name, so callers can place or measure things against it.
 */
package net.dalmedex.icecore.basemodule.baseclasses.architecture.interfaces;

import javax.vecmath.Point3f;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icelib.main.SolutionSetting;
import net.dalmedex.icecore.basemodule.baseclasses.BasicILine;

public interface FixedArchWallInterface {

	boolean isMountedBy(BasicILine line);

	void drawChildren2DElevation(int viewID, Ice2DContainer c2d,
			boolean use_color, SolutionSetting view_settings);

	void draw2DElevation(int viewID, Ice2DContainer c2d, boolean use_color,
			SolutionSetting view_settings, boolean force);

	float getWallHeight();

	float getHeight();

	Point3f getNamedPointWorld(String string);

}
