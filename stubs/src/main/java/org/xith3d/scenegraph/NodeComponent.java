// Stand-in for Xith3D (org.xith3d.scenegraph): a component shared by nodes.
package org.xith3d.scenegraph;

public abstract class NodeComponent extends SceneGraphObject
{
}
