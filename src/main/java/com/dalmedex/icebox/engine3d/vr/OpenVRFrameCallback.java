/*
 * Collects both eyes' texture names and, when a frame finishes rendering, submits both to the
 * OpenVR compositor. Both ids start at -1 until EyeRenderTarget sets them.
 */
package com.dalmedex.icebox.engine3d.vr;

import javax.media.opengl.GL;

import org.xith3d.render.RenderPeer;

import com.dalmedex.icebox.engine3d.vr.EyeRenderTarget.OpenVREyeEnum;

/*
 * The FrameCallback submits the frame textures to the OpenVR compositor
 */
public class OpenVRFrameCallback extends RenderPeer.RenderPeerCallback
{
	int leftTextureId = -1;
	int rightTextureId = -1;
	
	@Override
	public void renderStart(GL arg0)
	{
	}
	
	@Override
	public void renderDone(GL gl)
	{
		// Uses the enum ordinal as the eye index: 0 for left, 1 for right.
		OpenVRLibrary.submitTextureToCompositor(OpenVREyeEnum.LeftEye.ordinal(), leftTextureId);
		OpenVRLibrary.submitTextureToCompositor(OpenVREyeEnum.RightEye.ordinal(), rightTextureId);
		// glFinish blocks until all GL work has completed.
		gl.glFlush();
		gl.glFinish();
	}
	

	public void setTextureId(OpenVREyeEnum eye, int id)
	{
		if(eye == OpenVREyeEnum.LeftEye){
			leftTextureId = id;
		}
		else
		{
			rightTextureId = id;
		}
	}
}
