// Stand-in for Xith3D (org.xith3d.scenegraph): a GLSL vertex shader.
package org.xith3d.scenegraph;

public class GLSLVertexShader extends GLSLShader
{
	public GLSLVertexShader( String shaderCode )
	{
		super( ShaderType.VERTEX, shaderCode );
	}
}
