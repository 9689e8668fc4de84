/*
 * Declares 2D drawing of an object and, separately, of its children, given pov, owner and
 * settings.
 */
package net.lanmerex.icebox.canvas2d;

import net.lanmerex.icelib.main.SolutionSetting;

public interface Ice2DDrawable {
	void draw2D(int pov, Ice2DContainer owner, SolutionSetting settings);
	void drawChildren2D(int pov, Ice2DContainer owner, SolutionSetting settings);
}
