/*
 * Callbacks for the three option flags, each receiving the new value.
 */
package net.lanmerex.icebox.ice3dviewer;

public interface LightingOptionsListener {
	public void lightingEnabledChange(boolean newValue);
	public void frostedGlassEnabledChange(boolean newValue);
	public void lightingErrorChange(boolean newValue);
}
