// Stand-in for Xith3D (org.xith3d.scenegraph): a GLSL shader (keeps its code; nothing is compiled).
package org.xith3d.scenegraph;

public abstract class GLSLShader extends Shader
{
	private final String shaderCode;

	protected GLSLShader( ShaderType type, String shaderCode )
	{
		super( type );
		this.shaderCode = shaderCode;
	}

	public final String getShaderCode()
	{
		return shaderCode;
	}

	/** false: no shader is compiled, so none fails */
	public final boolean hasCompilationError()
	{
		return false;
	}
}
