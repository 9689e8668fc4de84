// Stand-in for Xith3D (org.xith3d.render): the rendering options of a canvas (kept only).
package org.xith3d.render;

/**
 * Flags are only stored, unlike Xith3D, whose renderer applies them.
 */
public class RenderOptions
{
	private boolean vbosEnabled = false;
	private boolean lightingEnabled = true;
	private boolean glErrorChecksEnabled = false;
	private boolean glTracingEnabled = false;

	public void setVBOsEnabled( boolean enabled )
	{
		this.vbosEnabled = enabled;
	}

	public void setLightingEnabled( boolean enabled )
	{
		this.lightingEnabled = enabled;
	}

	public void setGLErrorChecksEnabled( boolean enabled )
	{
		this.glErrorChecksEnabled = enabled;
	}

	public void setGLTracingEnabled( boolean enabled )
	{
		this.glTracingEnabled = enabled;
	}
}
