/*
 * Captures each rendered frame to an image file while the client is in video-recorder mode. It
 * resolves a multisampled video FBO into a non-multisampled one before reading pixels, then
 * rebinds the main FBO. When recorder mode is off, it unbinds the main video FBO if it is still
 * active, restores the on-screen viewport and resets the frame counter. Its weight of 2000 places
 * it after the composite filter's 1000, and it reports itself as always enabled.
 */
package net.lanmerex.icebox.ice3dviewer.postprocess;

import com.sun.opengl.util.Screenshot;

import java.io.File;
import java.io.IOException;

import javax.media.opengl.GL;

import net.lanmerex.icebox.ice3dviewer.ControlView3D;
import net.lanmerex.icebox.ice3dviewer.video.IVVideoOverseer;
import net.dalmedex.icescenegraph.Ice3d;
import net.dalmedex.icescenegraph.cameras.Camera;
import net.dalmedex.icescenegraph.cameras.video.VidConstants;
import net.dalmedex.render.FBO;

import org.apache.log4j.Logger;
import org.xith3d.render.CanvasPeer;
import org.xith3d.render.OpenGLProcess;
import org.xith3d.render.OpenGLStatesCache;
import org.xith3d.scenegraph.View;

public class VideoPostProcess implements OpenGLProcess
{
    private static Logger logger = Logger.getLogger(VideoPostProcess.class);
	/**
	 * Counts capture attempts since recording started; it is reset when the main FBO is unbound
	 * after recording ends.
	 */
	private int videoSnapshotCount = 0;

    @Override 
    public void applyPostProcess(GL gl, OpenGLStatesCache states, CanvasPeer canvasPeer, View view)
    {
        // must happen after we see what actually got drawn to the screen
        tickSaveSnapshot(gl, canvasPeer);
    }

    @Override
    public int getSortingWeight()
    {
        return 2000;
    }

    @Override
    public boolean isEnabled()
    {
        return true;
    }
	
	/**
	 * Returns the int counter widened to float.
	 */
	public float getVideoSnapshotCount()
	{
		return videoSnapshotCount;
	}


    private void tickSaveSnapshot(GL gl, CanvasPeer canvasPeer)
    {
		if (Ice3d.ice3dClient
				.isVideoRecorderModeActive())
		{
			final IVVideoOverseer oversee = IVVideoOverseer.getInstance();

            if (oversee.getVideoPreProcess().isInitialized())
            {
                try
                {
                    // The Camera flag allows one capture; once it is set here, later calls skip
                    // capturing until the flag reads false again.
                    if (!Camera.isScreenShotAcquired())
                    {
						final File outputfile = new File(IVVideoOverseer
								.getInstance().getNextImageName());

                        // Makes sure all drawing has finished before the blit and the pixel read.
                        gl.glFlush();
                        gl.glFinish();

                        // blit FBO #1 (if present) to FBO #2:
                        if (VidConstants.useFBO && (oversee.getVideoPreProcess().getVideoFBOFinalNoMultiSample() != null)
                                && oversee.getVideoPreProcess().getVideoFBOMain().isMultiSample())
                            FBO.setupBlit(gl, oversee.getVideoPreProcess().getVideoFBOMain(),
                                    oversee.getVideoPreProcess().getVideoFBOFinalNoMultiSample());

                        // Waits for the blit to finish so Screenshot reads the resolved pixels.
                        gl.glFlush();
                        gl.glFinish();

						// The first capture of each recording is counted but not written. For
						// example, count 0 writes no file and becomes 1, and count 1 writes the
						// file. Each file is a fixed 1280x720 region read from the origin.
						if (videoSnapshotCount > 0)
                            Screenshot.writeToFile(outputfile, 1280, 720);
						videoSnapshotCount++;

                        // Set only after a successful write; if writeToFile throws, this line and
                        // the increment are skipped, so the next frame tries again.
                        Camera.setScreenShotAcquired(true);

                        // need to set this after glReadPixels, etc.
                        if (VidConstants.useFBO && (oversee.getVideoPreProcess().getVideoFBOFinalNoMultiSample() != null)
                                && oversee.getVideoPreProcess().getVideoFBOMain().isMultiSample()) // if
                                                                                            // secondary
                                                                                            // FBO
                                                                                            // (non-multisample)
                                                                                            // exists,
                                                                                            // then
                                                                                            // we
                                                                                            // must
                                                                                            // be
                                                                                            // in
                                                                                            // multisample
                                                                                            // mode.
                            oversee.getVideoPreProcess().getVideoFBOMain().bind(gl);

                    }
                } catch (final IOException e)
                {
                    // The error is logged and the frame continues; recording is not stopped.
                    logger.error(e.getMessage(), e);
                }

                gl.glFinish();

            }
		}
        else
        {
			final IVVideoOverseer oversee = IVVideoOverseer.getInstance();
			// Returns rendering to the on-screen framebuffer once recorder mode ends.
			if (VidConstants.useFBO) // bindFBO
                                                        // should have been
                                                        // called, return
                                                        // back to onscreen fbo.
            {
                // Because the FBO is inactive after this unbind, later frames skip this block.
                if (oversee.getVideoPreProcess().getVideoFBOMain().isActive())
                {
                    oversee.getVideoPreProcess().getVideoFBOMain().unbind(gl);
                    // Clears the peer's viewport, then sets the GL viewport to the full control
                    // size for on-screen drawing.
                    canvasPeer.setViewport(null);
					gl.glViewport(0, 0, ControlView3D.getAnInstance().getWidth(),
							ControlView3D.getAnInstance().getHeight());
                    // Resetting here means the next recording again skips its first frame.
                    videoSnapshotCount = 0;
                }
            }
        }
    }

}
