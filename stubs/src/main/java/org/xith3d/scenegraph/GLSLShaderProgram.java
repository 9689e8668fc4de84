// Stand-in for Xith3D (org.xith3d.scenegraph): a GLSL program (keeps its shaders; nothing is linked).
package org.xith3d.scenegraph;

import java.util.ArrayList;
import java.util.List;

public class GLSLShaderProgram extends NodeComponent
{
	private final List<GLSLVertexShader> vertexShaders = new ArrayList<GLSLVertexShader>();
	private final List<GLSLFragmentShader> fragmentShaders = new ArrayList<GLSLFragmentShader>();

	public GLSLShaderProgram( GLSLVertexShader vertexShader, GLSLFragmentShader fragmentShader )
	{
		if ( vertexShader != null )
			vertexShaders.add( vertexShader );
		if ( fragmentShader != null )
			fragmentShaders.add( fragmentShader );
	}

	public int getNumVertexShaders()
	{
		return vertexShaders.size();
	}

	public int getNumFragmentShaders()
	{
		return fragmentShaders.size();
	}

	public GLSLVertexShader getVertexShader( int index )
	{
		return vertexShaders.get( index );
	}

	public GLSLFragmentShader getFragmentShader( int index )
	{
		return fragmentShaders.get( index );
	}

	/** false: nothing is linked, so nothing fails */
	public boolean hasLinkingError()
	{
		// Always false in this stub; in Xith3D it reports whether linking the program with OpenGL
		// failed.
		return false;
	}
}
