// Stand-in for Xith3D (org.xith3d.render): the OpenGL driver information (none: no OpenGL context is made).
package org.xith3d.render;

public class OpenGLInfo
{
	/** the graphics vendors told apart */
	public static enum KnownVendor
	{
		ATI,
		UNKNOWN;
	}

	/** the vendor (unknown: there is no driver) */
	public KnownVendor getKnwonVendor()
	{
		return KnownVendor.UNKNOWN;
	}

	/** the renderer name (empty: there is no driver) */
	public String getRenderer()
	{
		return "";
	}

	/** the version text (empty: there is no driver) */
	public String getVersion()
	{
		return "";
	}

	public int getVersionMajor()
	{
		return 0;
	}

	public int getVersionMinor()
	{
		return 0;
	}

	public boolean hasExtension( String extension )
	{
		return false;
	}
}
