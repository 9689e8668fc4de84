// Stand-in for Xith3D (org.xith3d.scenegraph): a GLSL fragment shader.
package org.xith3d.scenegraph;

public class GLSLFragmentShader extends GLSLShader
{
	public GLSLFragmentShader( String shaderCode )
	{
		super( ShaderType.FRAGMENT, shaderCode );
	}
}
