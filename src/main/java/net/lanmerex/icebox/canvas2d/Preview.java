/*
 * Declares a preview that can compute itself and be destroyed.
 */
package net.lanmerex.icebox.canvas2d;

public interface Preview {
	public void destroy();
	public void calculatePreview();
}
