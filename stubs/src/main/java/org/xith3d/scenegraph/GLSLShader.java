// Stand-in for Xith3D (org.xith3d.scenegraph): a GLSL shader.
package org.xith3d.scenegraph;

public class GLSLShader extends Shader
{
}
