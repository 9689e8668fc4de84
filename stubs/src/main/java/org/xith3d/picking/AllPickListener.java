// Stand-in for Xith3D (org.xith3d.picking): a listener for all picks.
package org.xith3d.picking;

public interface AllPickListener
{
}
