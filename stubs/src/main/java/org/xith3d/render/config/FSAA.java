// Stand-in for Xith3D (org.xith3d.render.config): full-screen anti-aliasing levels.
package org.xith3d.render.config;

public enum FSAA
{
	OFF,
	ON_2X,
	ON_4X,
	ON_8X,
	ON_16X;
}
