/*
 * Probes framebuffer-object support when the GL context is initialized and records two flags for
 * later callers. It records whether FBOs with blit are available and whether multisampled FBOs can
 * be used. When multisampling is usable, it also writes the shared
 * Ice3dBaseClass.NUM_MULTISAMPLES. Both getters report false until applyInitProcess has run.
 */
package net.lanmerex.icebox.ice3dviewer.initprocess;

import javax.media.opengl.GL;

import net.dalmedex.icescenegraph.Ice3d;
import net.dalmedex.icescenegraph.Ice3dBaseClass;

import org.apache.log4j.Logger;
import org.xith3d.render.CanvasPeer;
import org.xith3d.render.InitProcess;

public class VideoInitProcess implements org.xith3d.render.InitProcess {

	private static Logger logger = Logger.getLogger(VideoInitProcess.class);

	private boolean multi = false;
	private boolean fboAvailable = false;

	public boolean usesMultiSamplingBuffers()
	{
		return multi;
	}
	public boolean isFBOAvailableForVideo()
	{
		return fboAvailable;
	}

	@Override
	public void applyInitProcess( GL gl, CanvasPeer canvasPeer )
	{
		boolean fbo = gl.isExtensionAvailable( "GL_EXT_framebuffer_object" );
		// Short-circuits, so the blit extension is only queried when basic FBO support exists.
		boolean fboBlit = fbo && gl.isExtensionAvailable( "GL_EXT_framebuffer_blit" );

		fboAvailable = fbo && fboBlit;

		//if fbo is available, check for multi sampling
		if ( fboAvailable )
		{
			if ( gl.isExtensionAvailable( "GL_EXT_framebuffer_multisample" ) )
			{
				int[] ints = new int[1];
				gl.glGetIntegerv( GL.GL_MAX_SAMPLES_EXT, ints, 0 );

				if ( ints[0] > 0 )
				{
					logger.info("VIDEO: FBO multisampling, max samples: " + ints[0]);
					// Caps the sample count at 8: a reported maximum of 16 becomes 8, and a
					// maximum of 4 stays 4.
					Ice3dBaseClass.NUM_MULTISAMPLES = Math.min(8, ints[0]);
					logger.info("VIDEO: FBO multisampling, going to use number of samples: " + Ice3dBaseClass.NUM_MULTISAMPLES);
					multi = true;
				}
				else
				{
					logger.info("VIDEO: FBO multisampling, number of samples: 0");
				}
			}
			else
			{
				logger.info("VIDEO: FBO multisampling not supported");
			}
		}

	}

	@Override
	public boolean isEnabled()
	{
		return true;
	}

	@Override
	public int getSortingWeight()
	{
		return 100;
	}

}
