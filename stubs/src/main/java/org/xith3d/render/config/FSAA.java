// Stand-in for Xith3D (org.xith3d.render.config): full-screen anti-aliasing levels.
package org.xith3d.render.config;

public enum FSAA
{
	;
}
