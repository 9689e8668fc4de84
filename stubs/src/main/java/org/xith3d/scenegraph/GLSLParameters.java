// Stand-in for Xith3D (org.xith3d.scenegraph): uniform values of a GLSL program.
package org.xith3d.scenegraph;

public class GLSLParameters
{
}
