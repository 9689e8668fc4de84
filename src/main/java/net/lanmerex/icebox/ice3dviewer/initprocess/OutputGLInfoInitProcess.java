/*
 * Logs the GL context's limits and feature support once at GL initialization, as diagnostics only.
 * Some values come from the canvas peer's capability and info objects. Others come from extension
 * and function checks on the GL object. The rest come from direct glGetIntegerv and glGetBooleanv
 * queries. Nothing is stored or returned, so the process has no effect on rendering beyond the log
 * output.
 */
package net.lanmerex.icebox.ice3dviewer.initprocess;

import javax.media.opengl.GL;

import org.apache.log4j.Logger;
import org.xith3d.render.CanvasPeer;
import org.xith3d.render.InitProcess;
import org.xith3d.render.OpenGLCapabilities;
import org.xith3d.render.OpenGLInfo;

public class OutputGLInfoInitProcess implements org.xith3d.render.InitProcess {

	private static Logger logger = Logger.getLogger(OutputGLInfoInitProcess.class);

	@Override
	public void applyInitProcess( GL gl, CanvasPeer canvasPeer )
	{
		OpenGLCapabilities glCaps = canvasPeer.getOpenGLCapabilities();

		logger.info("GL_MAX_TEXTURE_SIZE = " + glCaps.getMaxTextureSize());
		logger.info("GL_MAX_TEXTURE_UNITS = " + glCaps.getMaxTextureUnits());
		logger.info("GL_MAX_TEXTURE_IMAGE_UNITS = " + glCaps.getMaxTextures());
		logger.info("GL_MAX_TEXTURE_COORDS = " + glCaps.getMaxTextureCoords());


            OpenGLInfo glInfo = canvasPeer.getOpenGLInfo();

            boolean supportsVBO = gl.isExtensionAvailable( "GL_ARB_vertex_buffer_object" );
            // VBO support needs both the extension string and the glGenBuffers entry point; a
            // missing function overrides a present extension.
            if ( !gl.isFunctionAvailable( "glGenBuffers" ) )
            {
                supportsVBO = false;
                logger.info("glGenBuffers is not available.");
            }

            boolean supportsShaders = gl.isExtensionAvailable( "GL_ARB_shader_objects" );
            // As with VBOs, the shader extension counts only if the glAttachShader entry point
            // also resolves.
            if ( !gl.isFunctionAvailable( "glAttachShader" ) )
            {
                supportsShaders = false;
            }
            logger.info("Supports Shaders:" + supportsShaders);

            boolean supportsMultisampling = gl.isExtensionAvailable( "GL_ARB_multisample" );

            // Derived only from the reported version numbers, for example version 1.5 gives major
            // 1 and minor 5, so true.
            boolean supportsVertexArrays = ( ( glInfo.getVersionMajor() >= 1 ) && ( glInfo.getVersionMinor() > 1 ) );

            logger.info("Supports VERTEX_BUFFERS VBO:" + supportsVBO);
            logger.info("Supports MULTISAMPLING:" + supportsMultisampling);
            logger.info("Supports VERTEX_ARRAYS:" + supportsVertexArrays);
            logger.info("GL_ARB_multitexture:"+ gl.isExtensionAvailable("GL_ARB_multitexture"));


		// One single-slot buffer is reused for every integer query; each call overwrites ints[0],
		// so each value must be logged before the next query.
		int[] ints = new int[1];
		gl.glGetIntegerv( GL.GL_MAX_VERTEX_TEXTURE_IMAGE_UNITS, ints, 0 );
		logger.info( "GL_MAX_VERTEX_TEXTURE_IMAGE_UNITS = " + ints[0] );
		gl.glGetIntegerv( GL.GL_MAX_COMBINED_TEXTURE_IMAGE_UNITS, ints, 0 );
		logger.info( "GL_MAX_COMBINED_TEXTURE_IMAGE_UNITS = " + ints[0] );
		gl.glGetIntegerv( GL.GL_NUM_COMPRESSED_TEXTURE_FORMATS, ints, 0 );
		logger.info( "GL_NUM_COMPRESSED_TEXTURE_FORMATS = " + ints[0] );

		gl.glGetIntegerv( GL.GL_MAX_FRAGMENT_UNIFORM_COMPONENTS_ARB, ints, 0 );
		logger.info( "GL_MAX_FRAGMENT_UNIFORM_COMPONENTS = " + ints[0] );
		gl.glGetIntegerv( GL.GL_MAX_VERTEX_UNIFORM_COMPONENTS_ARB, ints, 0 );
		logger.info( "GL_MAX_VERTEX_UNIFORM_COMPONENTS = " + ints[0] );
		gl.glGetIntegerv( GL.GL_MAX_VARYING_FLOATS_ARB, ints, 0 );
		logger.info( "GL_MAX_VARYING_FLOATS = " + ints[0] );
		gl.glGetIntegerv( GL.GL_MAX_DRAW_BUFFERS_ARB, ints, 0 );
		logger.info( "GL_MAX_DRAW_BUFFERS = " + ints[0] + " (the maximum number of simultaneous output colors allowed from a fragment shader using the gl_FragData built-in array)." );
		gl.glGetIntegerv( GL.GL_AUX_BUFFERS, ints, 0 );
		logger.info( "GL_AUX_BUFFERS = " + ints[0] + " (the available number of aux render buffers to render to)." );

		gl.glGetIntegerv( GL.GL_MAX_TEXTURE_STACK_DEPTH, ints, 0 );
		logger.info( "GL_MAX_TEXTURE_STACK_DEPTH = " + ints[0] );
		gl.glGetIntegerv( GL.GL_MAX_CUBE_MAP_TEXTURE_SIZE, ints, 0 );
		logger.info( "GL_MAX_CUBE_MAP_TEXTURE_SIZE = " + ints[0] );
		gl.glGetIntegerv( GL.GL_MAX_3D_TEXTURE_SIZE, ints, 0 );
		logger.info( "GL_MAX_3D_TEXTURE_SIZE = " + ints[0] );

		// glGetBooleanv writes a byte, so any nonzero value is read as true.
		byte[] bytes = new byte[1];
		gl.glGetBooleanv( GL.GL_STEREO, bytes, 0 );
		logger.info( "GL_STEREO = " + ( bytes[0] != 0 ) + " (supports left and right buffers)" );
	}

	@Override
	public boolean isEnabled()
	{
		return true;
	}

	@Override
	public int getSortingWeight()
	{
		return 0;
	}

}
