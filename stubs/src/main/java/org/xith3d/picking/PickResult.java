// Stand-in for Xith3D (org.xith3d.picking): a picking result.
package org.xith3d.picking;

public class PickResult
{
}
