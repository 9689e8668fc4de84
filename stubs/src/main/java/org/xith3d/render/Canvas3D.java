// Stand-in for Xith3D (org.xith3d.render): a 3D canvas (draws nothing).
package org.xith3d.render;

public class Canvas3D
{
}
