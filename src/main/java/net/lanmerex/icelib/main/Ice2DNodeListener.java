/*
 * Callback that receives an Ice2DPaintableNode through pickInCube.
 */
package net.lanmerex.icelib.main;

import net.lanmerex.icebox.canvas2d.Ice2DPaintableNode;

public interface Ice2DNodeListener {
	
	public void pickInCube(Ice2DPaintableNode toBePickedIn);

}
