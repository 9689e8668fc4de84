// Stand-in for Xith3D (org.xith3d.scenegraph): a leaf node.
package org.xith3d.scenegraph;

public abstract class Leaf extends Node
{
}
