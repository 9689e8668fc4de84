// Stand-in for Xith3D (org.xith3d.scenegraph): a GLSL program with its parameters.
package org.xith3d.scenegraph;

public class GLSLContext extends NodeComponent
{
}
