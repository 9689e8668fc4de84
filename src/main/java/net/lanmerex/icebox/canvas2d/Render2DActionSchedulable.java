/*
 * A single no-argument callback, performAction, for implementers to supply an action.
 */
package net.lanmerex.icebox.canvas2d;

public interface Render2DActionSchedulable {
	public void performAction();
}
