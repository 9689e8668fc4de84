/*
 * Redirects rendering into a fixed 1280x720 frame buffer object while video recorder mode is
 * active. On the first pass in that mode it creates the main FBO. When the init process uses
 * multisampling buffers, it also creates a second, non-multisampled FBO. It then checks that the
 * main FBO is complete and sets VidConstants.useFBO to record whether FBO capture is in use. On
 * each pass in that mode it binds the main FBO if it is not active and sets the canvas viewport to
 * 1280x720.
 */
package net.lanmerex.icebox.ice3dviewer.preprocess;

import javax.media.opengl.GL;
import javax.media.opengl.GLException;

import net.lanmerex.icebox.ice3dviewer.video.IVVideoOverseer;
import net.dalmedex.icescenegraph.Ice3d;
import net.dalmedex.icescenegraph.cameras.video.VidConstants;
import net.dalmedex.render.FBO;

import org.apache.log4j.Logger;
import org.openmali.types.twodee.Rect2i;
import org.xith3d.render.CanvasPeer;
import org.xith3d.render.OpenGLProcess;
import org.xith3d.render.OpenGLStatesCache;
import org.xith3d.scenegraph.View;

public class VideoPreProcess implements OpenGLProcess {
	private static Logger logger = Logger.getLogger(VideoPreProcess.class);
	FBO videoFBOMain;
	FBO videoFBOFinalNoMultiSample;
	private boolean isInitialized = false;
	
	
	
	public FBO getVideoFBOMain() {
		return videoFBOMain;
	}

	
	public FBO getVideoFBOFinalNoMultiSample() {
		return videoFBOFinalNoMultiSample;
	}
	
	public boolean isInitialized() {
		return isInitialized;
	}

	public void applyPostProcess(GL gl, OpenGLStatesCache substitutions, CanvasPeer canvas, View view) {
		IVVideoOverseer overseer = IVVideoOverseer.getInstance();
		if (Ice3d.ice3dClient.isVideoRecorderModeActive()) {
			// Creation is tried only once, because isInitialized becomes true at the end of the
			// first pass in recorder mode. A failed or unavailable FBO is therefore not retried,
			// and later passes skip binding because useFBO is false.
			if (videoFBOMain == null && isInitialized == false) {
				if(overseer.getVideoInitProcess().isFBOAvailableForVideo()){
					logger.info("VIDEO: initializing FBOs first time...");
					try {
						videoFBOMain = new FBO(gl, 1280, 720, overseer.getVideoInitProcess().usesMultiSamplingBuffers());
						gl.glFinish();
						if(overseer.getVideoInitProcess().usesMultiSamplingBuffers()){
							videoFBOFinalNoMultiSample = new FBO(gl, 1280, 720,false);
							gl.glFinish();
							logger.info("VIDEO: uses multisampling. "+(videoFBOFinalNoMultiSample!=null?(videoFBOFinalNoMultiSample.getWidth()+"x"+videoFBOFinalNoMultiSample.getHeight()):""));
						}else{
							logger.info("VIDEO: does not use multisampling.");
						}
					
						getVideoFBOMain().bind(gl);
						if (getVideoFBOMain().isComplete() == false) {
							getVideoFBOMain().unbind(gl);
							throw new GLException("The FBOs aren't ready");
						}
						getVideoFBOMain().unbind(gl);
						VidConstants.useFBO = true;
						logger.info("VIDEO: FBOs initialized!... "+(videoFBOMain!=null?(videoFBOMain.getWidth()+"x"+videoFBOMain.getHeight()):""));
					}catch (GLException e) {
						VidConstants.useFBO = false;
						logger.error("VIDEO: FBOs failed to initialize!...Using Alternative VidCap Method", e);
						// Restores the default framebuffer binding in case the failure left an FBO
						// bound. It then drops both FBOs, so the getters return null.
						FBO.glBindFramebufferEXT(gl, GL.GL_FRAMEBUFFER_EXT, 0, -1, -1);
						videoFBOMain = null;
						videoFBOFinalNoMultiSample = null;
					}
					
				}else{
					VidConstants.useFBO = false;
					logger.info("VIDEO: FBOs not available!...Using Alternative VidCap Method");
				}
			}
			if (VidConstants.useFBO && getVideoFBOMain().isActive() == false) {
				getVideoFBOMain().bind(gl);
			}
			
			final Rect2i newViewport = new Rect2i(0, 0, 1280, 720);
			canvas.setViewport(newViewport);
			gl.glFinish();
			
			isInitialized = true;
		}
	}

	public int getSortingWeight() {
		return 100;
	}

	public boolean isEnabled() {
		return true;
	}

}
