// Stand-in for Xith3D (org.xith3d.scenegraph): the view (camera) of a scene.
package org.xith3d.scenegraph;

public class View
{
}
