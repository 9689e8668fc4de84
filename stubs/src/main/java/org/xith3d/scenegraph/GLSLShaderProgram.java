// Stand-in for Xith3D (org.xith3d.scenegraph): a GLSL shader program.
package org.xith3d.scenegraph;

public class GLSLShaderProgram extends NodeComponent
{
}
