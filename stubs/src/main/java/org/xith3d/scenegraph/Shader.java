// Stand-in for Xith3D (org.xith3d.scenegraph): a shader.
package org.xith3d.scenegraph;

public abstract class Shader extends NodeComponent
{
	/** the stage a shader runs in */
	public static enum ShaderType
	{
		VERTEX,
		FRAGMENT;
	}

	private final ShaderType type;

	protected Shader( ShaderType type )
	{
		this.type = type;
	}

	public final ShaderType getType()
	{
		return type;
	}
}
