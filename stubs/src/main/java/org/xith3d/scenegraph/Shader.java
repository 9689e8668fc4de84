// Stand-in for Xith3D (org.xith3d.scenegraph): a shader.
package org.xith3d.scenegraph;

public abstract class Shader extends NodeComponent
{
}
