// Stand-in for Xith3D (org.xith3d.render.config): a display mode.
package org.xith3d.render.config;

public class DisplayMode
{
}
