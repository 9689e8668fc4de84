/*
 * Callback a GVTObject fires when rendering completes, fails, or is rescaled.
 */
package net.lanmerex.icelib.utils;

@Deprecated
public interface GVTObjectListener
{
	public void gvtObjectRenderingFinished(GVTObject gvt);
}
