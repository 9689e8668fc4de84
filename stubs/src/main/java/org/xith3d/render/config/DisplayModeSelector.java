// Stand-in for Xith3D (org.xith3d.render.config): picks display modes.
package org.xith3d.render.config;

public class DisplayModeSelector
{
}
