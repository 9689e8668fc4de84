// Stand-in for Xith3D (org.xith3d.scenegraph): a GLSL program with its uniform values.
package org.xith3d.scenegraph;

public class GLSLContext extends NodeComponent
{
	private static boolean debuggingEnabled = false;

	private final GLSLShaderProgram program;
	private final GLSLParameters uniformParameters = new GLSLParameters();
	private GLSLParameters globalUniformParameters = null;

	public GLSLContext( GLSLShaderProgram program )
	{
		this.program = program;
	}

	/** whether GLSL programs report their problems (kept only) */
	public static void setDebuggingEnabled( boolean enabled )
	{
		debuggingEnabled = enabled;
	}

	public GLSLShaderProgram getProgram()
	{
		return program;
	}

	/** the uniform values of this context */
	public GLSLParameters getUniformParameters()
	{
		return uniformParameters;
	}

	/** uniform values shared with other contexts */
	public GLSLParameters getGlobalUniformParameters()
	{
		return globalUniformParameters;
	}

	public void setGlobalUniformParameters( GLSLParameters parameters )
	{
		this.globalUniformParameters = parameters;
	}
}
