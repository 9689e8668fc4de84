// Stand-in for Xith3D (org.xith3d.render): the OpenGL driver information. No OpenGL context is made; the
// stand-in tells the version of the OpenGL it stands for (2.1, no extensions), so that the 3D view runs
// its loop and draws nothing.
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

	/** the version text (the stand-in's) */
	public String getVersion()
	{
		return "2.1";
	}

	public int getVersionMajor()
	{
		return 2;
	}

	public int getVersionMinor()
	{
		return 1;
	}

	public boolean hasExtension( String extension )
	{
		return false;
	}
}
