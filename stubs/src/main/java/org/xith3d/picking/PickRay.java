// Stand-in for Xith3D (org.xith3d.picking): a picking ray.
package org.xith3d.picking;

public class PickRay
{
}
