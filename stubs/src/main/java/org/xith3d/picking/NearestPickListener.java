// Stand-in for Xith3D (org.xith3d.picking): a listener for the nearest pick.
package org.xith3d.picking;

public interface NearestPickListener
{
}
