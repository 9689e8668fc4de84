// Stand-in for Xith3D (org.xith3d.picking): the picking functions.
package org.xith3d.picking;

public class PickingLibrary
{
}
