// Stand-in for Xith3D (org.xith3d.render.jsr231): the GLSL program peer (draws nothing).
package org.xith3d.render.jsr231;

public class GLSLShaderProgramStateUnitPeer
{
}
