package net.lanmerex.icebox.ice3dviewer.postprocess;

import java.nio.ByteBuffer;

import javax.media.opengl.GL;

import net.dalmedex.render.FBO;
import net.dalmedex.render.effects.Effect;

import org.apache.log4j.Logger;
import org.xith3d.render.CanvasPeer;
import org.xith3d.render.OpenGLProcess;
import org.xith3d.render.OpenGLStatesCache;
import org.xith3d.render.TextureUnitStateUnitPeerShared;
import org.xith3d.render.jsr231.GLSLShaderProgramStateUnitPeer;
import org.xith3d.scenegraph.View;

/**
 * A View Filter that manipulates the existing View buffers in OpenGL.
 * 
 */
public abstract class ViewFilter extends Effect implements
	OpenGLProcess {
	/**
	 * Subclasses render in passes, either with GLSL over a texture copy of the framebuffer or
	 * through a software fallback.
	 */
	private static Logger logger = Logger.getLogger(ViewFilter.class);

	protected boolean enabled = false;

	/** If true, this filter will not attempt to use GLSL */
	protected boolean enableViewFilterSlowDebug = false;

	/**
	 * If width or height is above this, the software path is used.
	 */
	protected final static int maxTextureDimension = 4096;

	protected java.nio.ByteBuffer screenBufferHardware = null;

	/**
	 * Single-element arrays serve as the out parameter for glGenTextures; -1 means no texture.
	 * Being static, they are shared by every filter, so deleting them in one filter affects all of
	 * them.
	 */
	protected static int[] screenTexture = { -1 };
	protected static int[] screenTexture2 = { -1 }; // used when an
													// FBO is
													// remembered

	protected int screenBufferCapacity = 0;

    protected FBO fbo = null;
	protected int rememberedFBO = 0; // if this is used, we remember
										// the fbo pre-filter passes, and
										// re-bind it post-filter. //
										// 0=no remembered fbo.
	protected int rememberedFBOWidth = -1;
	protected int rememberedFBOHeight = -1;

	// used for Software only operations:
	protected static java.nio.ByteBuffer screenBufferSoftware = null;
	/**
	 * Static, so all filters share these buffers and they are resized whenever the effect size
	 * changes.
	 */
	protected static byte[] screenBytesSoftware = null;

	public void setEnabled (boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled () {
		return this.enabled;
	}

	public int getSortingWeight () {
		return 100;
	}

	/**
	 * Call with the parameter enabled= true to force hardware based
	 * filters to fall back to the slow software path.
	 * 
	 * @param enableViewFilterSlowDebug
	 */
	public void setSlow (boolean enableViewFilterSlowDebug) {
		this.enableViewFilterSlowDebug = enableViewFilterSlowDebug;
	}

	public boolean isSlow () {
		return this.enableViewFilterSlowDebug;
	}

	/**
	 * Apply a pass of hardware based (GLSL) filters to the
	 * final frame buffer
	 * 
	 * @param pass
	 * @param gl
	 * @param states
	 * @param peer
	 * @param width
	 *            full width of the screen
	 * @param height
	 *            full height of the screen
	 */
	public abstract void applyHardwarePostProcessFilter (int pass,
			GL gl, OpenGLStatesCache states, CanvasPeer peer, int width,
			int height);

	/**
	 * Apply a pass of software based filters to the final
	 * frame buffer
	 * 
	 * @param pass
	 * @param gl
	 * @param states
	 * @param peer
	 * @param width
	 *            full width of the screen
	 * @param height
	 *            full height of the screen
	 */
	public void applySoftwarePostProcessFilter (int pass, GL gl,
			OpenGLStatesCache states, CanvasPeer peer, int width,
			int height) {
		// override me
	}

	public abstract int getNumPasses ();

	protected abstract void initRememberedValues ();

	/**
	 * Only creates the FBO if none exists yet.
	 */
	protected void initFBOs (GL gl, int width, int height) {
		if (fbo == null)
			fbo = new FBO(gl, width, height, 0, false, true, false, false,
					true, false);
	}

	/**
	 * Expects fbo to be non-null. The old attachments are freed before they are replaced.
	 */
	protected void reinitializeFBOs (GL gl, int width, int height) {
		fbo.deleteAttachments(gl);
		fbo = new FBO(gl, width, height, 0, false, true, false, false,
				true, false);
	}

	/**
	 * Resetting to -1 lets createTexture generate the textures again on its next call.
	 */
	protected void deleteTextures (GL gl) {
		if (screenTexture[0] != -1) {
            gl.glDeleteTextures(1, screenTexture, 0);
            screenTexture[0] = -1;
		}
		if (screenTexture2[0] != -1) {
            gl.glDeleteTextures(1, screenTexture2, 0);
            screenTexture2[0] = -1;
		}
	}

	public void applyPostProcess (final GL gl, final OpenGLStatesCache states,
			final CanvasPeer peer, final View view) {

		boolean useHW = GLSLShaderProgramStateUnitPeer
				.areARBShaderObjectsSupported(gl);
		if (this.isSlow()) // slow override
			useHW = false;

		final int width = this.getEffectWidth(peer);
		final int height = this.getEffectHeight(peer);

		// For example, 5120x1440 exceeds the limit in width and falls back to software.
		if ((width > maxTextureDimension) || (height > maxTextureDimension))
			useHW = false;

		// The filter's own FBO is needed only when a remembered FBO is set. A size change also
		// deletes the textures so they are recreated at the new size.
		if (useHW && (rememberedFBO != 0)) {
			if (fbo == null) // lazy FBO initialization
			{
				logger.info("Initializing framebuffer object for View Filter."
						+ width + "x" + height);
				this.initFBOs(gl, width, height);
			} else if ((fbo != null)
					&& ((fbo.getWidth() != width) || (fbo
							.getHeight() != height))) {
				logger.info("Re-initializing framebuffer object for View Filter. "
						+ width + "x" + height);
				this.reinitializeFBOs(gl, width, height);
				this.deleteTextures(gl);
			}
		}

		// shutdown texture 1, if its in use by a previous (and perhaps
		// a current mode):
		clearUnusedTextureUnits(gl, states);

		// On the software path, unit 0 is left with no texture targets enabled.
		if (!useHW)
		{
			gl.glActiveTexture(GL.GL_TEXTURE0);
			states.currentServerTextureUnit = 0;
			TextureUnitStateUnitPeerShared.glBindOnlyOneTextureToUnit(
					gl, states.currentServerTextureUnit, null, states,
					0, GL.GL_TEXTURE_1D);
			gl.glDisable(GL.GL_TEXTURE_2D);
			states.texture2DEnabled[states.currentServerTextureUnit] = false;
			gl.glDisable(GL.GL_TEXTURE_3D);
			states.texture3DEnabled[states.currentServerTextureUnit] = false;
			gl.glDisable(GL.GL_TEXTURE_CUBE_MAP);
			states.textureCMEnabled[states.currentServerTextureUnit] = false;
		}

		this.allocateByteBuffers(gl, states, useHW, width, height);

		// An FBO kept from an earlier frame is freed once no FBO is remembered.
		if (useHW && (rememberedFBO == 0) && (fbo != null)) // if (rogue fbo)
		{
			fbo.deleteAttachments(gl);
			fbo = null;
		}

		// Rows have no padding, so RGB data whose row length is not a multiple of 4 bytes
		// transfers correctly, e.g. 1366 * 3 = 4098 bytes.
		gl.glPixelStorei(GL.GL_PACK_ALIGNMENT, 1);
		gl.glPixelStorei(GL.GL_UNPACK_ALIGNMENT, 1);

		for (int pass = 0; pass < this.getNumPasses(); ++pass) {
			// If the state cache is not enabled, the test is disabled whatever the cached flag
			// says.
			if (!states.enabled || states.alphaTestEnabled) {
				gl.glDisable(GL.GL_ALPHA_TEST);
				states.alphaTestEnabled = false;
			}
			if (!states.enabled || states.depthTestEnabled) {
				gl.glDisable(GL.GL_DEPTH_TEST);
				states.depthTestEnabled = false;
			}

			// Order matters: setRenderStates pushes the matrices that cleanupRenderStates pops,
			// and the texture must be filled before the shader samples it.
			if (useHW) {
				// push frame buffer texture:
				this.copyFrameBufferToTexture(pass, gl, states, width,
						height);

				// set render to texture using GLSL
				this.setRenderStates(pass, gl, width, height);

				// apply Hardware shader
				this.applyHardwarePostProcessFilter(pass, gl, states,
						peer, width, height);

				// pull frame buffer texture
				this.cleanupRenderStates(pass, gl, states);
			} else // SLOWWW...
				this.applySoftwarePostProcessFilter(pass, gl, states,
						peer, width, height);

		} // end: each pass

		// The filtered result is blitted into the remembered FBO, which is then bound again for
		// later drawing.
		if (useHW && (rememberedFBO != 0))
		{
			// blit the filtered result into the remembered FBO and re-bind it
			FBO.setupBlit(gl, fbo.getFrameBuffer(), fbo.getWidth(),
					fbo.getHeight(), rememberedFBO,
					rememberedFBOWidth, rememberedFBOHeight, false,
					false);

			FBO.glBindFramebufferEXT(gl, GL.GL_FRAMEBUFFER_EXT,
					rememberedFBO, rememberedFBOWidth,
					rememberedFBOHeight);
		}
	}

	protected void allocateByteBuffers (GL gl,
			OpenGLStatesCache states, boolean useHW, int width, int height) {
		// 4 bytes per RGBA pixel, e.g. 1920x1080 gives 8,294,400 bytes.
		this.screenBufferCapacity = width * height * 4;
		if (useHW) {
			if ((screenBufferHardware == null)
					|| (screenBufferHardware
							.capacity() != screenBufferCapacity)) {
				// A new capacity invalidates both textures. Resetting them to -1 makes the
				// createTexture calls below regenerate them at the new size.
				screenBufferHardware = java.nio.ByteBuffer
						.allocate(this.screenBufferCapacity);
				if (screenTexture[0] != -1)
                    gl.glDeleteTextures(1, screenTexture, 0);
				screenTexture[0] = -1;

				if (screenTexture2[0] != -1)
                    gl.glDeleteTextures(1, screenTexture2, 0);
				screenTexture2[0] = -1;
			}

			// Does nothing while the texture id is not -1, so this is cheap on frames with no size
			// change.
			createTexture(screenTexture, GL.GL_TEXTURE0,
					screenBufferHardware, gl, states, width, height);
			
			if( rememberedFBO != 0 )
				createTexture(screenTexture2, GL.GL_TEXTURE0,
						java.nio.ByteBuffer
						.allocate(this.screenBufferCapacity), gl, states, width, height);

		} else { // use software
			if ((screenBytesSoftware == null)
					|| (screenBytesSoftware
							.length != screenBufferCapacity))
				screenBytesSoftware = new byte[this.screenBufferCapacity];

			if ((screenBufferSoftware == null)
					|| (screenBufferSoftware
							.capacity() != screenBufferCapacity))
				screenBufferSoftware = java.nio.ByteBuffer
						.allocate(this.screenBufferCapacity);

		}
	}

	protected void clearUnusedTextureUnits (GL gl,
			OpenGLStatesCache states) {
		gl.glActiveTexture(GL.GL_TEXTURE1);
		states.currentServerTextureUnit = 1;
		TextureUnitStateUnitPeerShared.glBindOnlyOneTextureToUnit(gl,
				states.currentServerTextureUnit, null, states, 0,
				GL.GL_TEXTURE_2D);
		gl.glDisable(GL.GL_TEXTURE_2D);
		states.texture2DEnabled[states.currentServerTextureUnit] = false;
		gl.glDisable(GL.GL_TEXTURE_3D);
		states.texture3DEnabled[states.currentServerTextureUnit] = false;
		gl.glDisable(GL.GL_TEXTURE_CUBE_MAP);
		states.textureCMEnabled[states.currentServerTextureUnit] = false;
	}

	/**
	 * Creates the initial empty texture from which we will copy FBO data
	 * into. You are responsible for deleting it at some point in the
	 * future. Nothing is created unless the parameters are met.
	 * 
	 * @param glTextureId
	 *            out parameter with the gl tex2d id, must hold -1
	 * @param textureUnit
	 *            the texture unit to use
	 * @param initialData
	 *            must not be null, and its capacity must match the
	 *            current screen buffer capacity, 4 bytes per pixel
	 * @param gl
	 * @param states
	 * @param width
	 *            the width of the initial data
	 * @param height
	 *            the height of the initial data
	 */
	protected void createTexture (int[] glTextureId, int textureUnit,
			java.nio.ByteBuffer initialData, GL gl,
			OpenGLStatesCache states, int width, int height) {
		// Creates a texture only when the id slot is -1 and the data capacity equals
		// screenBufferCapacity; otherwise it does nothing.
		if (((glTextureId != null) && (glTextureId
				.length == 1))
				&& ((glTextureId[0] == -1)
						&& ((initialData != null)
								&& (initialData
										.capacity() == screenBufferCapacity)))) {
            gl.glGenTextures(1, glTextureId, 0);
			gl.glActiveTexture(textureUnit);
			// The state cache stores units as indexes starting at 0.
			states.currentServerTextureUnit = textureUnit
					- GL.GL_TEXTURE0;
            gl.glBindTexture(GL.GL_TEXTURE_2D, glTextureId[0]);
			gl.glTexParameteri(GL.GL_TEXTURE_2D,
					GL.GL_TEXTURE_MAG_FILTER, GL.GL_NEAREST);
			gl.glTexParameteri(GL.GL_TEXTURE_2D,
					GL.GL_TEXTURE_MIN_FILTER, GL.GL_NEAREST);
            gl.glTexImage2D(GL.GL_TEXTURE_2D, 0, GL.GL_RGBA, width, height, 0, GL.GL_RGBA,
					GL.GL_UNSIGNED_BYTE, initialData);
			// Leaves the unit with no texture bound after the upload.
			TextureUnitStateUnitPeerShared.glBindOnlyOneTextureToUnit(
					gl, states.currentServerTextureUnit, null, states, 0,
					GL.GL_TEXTURE_2D);
		}
	}

	/**
	 * The orthographic projection maps one unit to one pixel, so a quad from 0 to width by 0 to
	 * height fills the viewport.
	 */
	protected void setRenderStates (int pass, GL gl, int width, int height) {
		gl.glMatrixMode(GL.GL_PROJECTION);
		gl.glPushMatrix();
		gl.glLoadIdentity();

		gl.glOrtho(0.0, width, // left, right
				0.0, height, // bottom, top
				-1.0, 1.0); // zNear, zFar

		gl.glMatrixMode(GL.GL_MODELVIEW);
		gl.glPushMatrix();
		gl.glLoadIdentity();

		gl.glCullFace(GL.GL_BACK);
		gl.glPolygonMode(GL.GL_FRONT_AND_BACK, GL.GL_FILL);
	}

	protected void copyFrameBufferToTexture (int pass, GL gl,
			OpenGLStatesCache states, int width, int height) {
		// need to copy framebuffer to a texture, if
		// not updated yet.
		this.copyFrameBufferToTexture(gl, states, width, height,
				GL.GL_TEXTURE0, screenTexture[0]);
	}

	/**
	 * Copies the lower-left width x height of the read buffer into a texture that already exists
	 * and is at least that large. Nothing is copied while an FBO is remembered.
	 */
	protected final void copyFrameBufferToTexture (GL gl,
			OpenGLStatesCache states, int width, int height,
			int textureUnit, int screenTex) {
		if (0 == rememberedFBO) // if no fbo is active, save the
		// frame buffer for post-processing
		{
			gl.glActiveTexture(textureUnit);
			states.currentServerTextureUnit = textureUnit
					- GL.GL_TEXTURE0;
			gl.glEnable(GL.GL_TEXTURE_2D);
			states.texture2DEnabled[states.currentServerTextureUnit] = true;
			gl.glBindTexture(GL.GL_TEXTURE_2D, screenTex);

            gl.glCopyTexSubImage2D(GL.GL_TEXTURE_2D, 0, // level,
					0, 0, // xyoffset
					0, 0,
					width,
					height);// xywh
		}
	}

	/**
	 * The texture coordinates come out as 0 or 1. If width or height is 0, the divisions are 0/0
	 * and give NaN.
	 */
	protected final void renderFullScreenQuad (GL gl, int width,
			int height) {
		gl.glBegin(GL.GL_QUADS); // render mode

		gl.glTexCoord2f(0.0f, // left texture coords
				0.0f);
		gl.glVertex2f(0.0f, // left vertice, bottom left corner
				0.0f);

		gl.glTexCoord2f((float) width / (float) width, // right
				// texture
				// coords
				0.0f);
		gl.glVertex2f(width, // right vertice, bottom right
				// corner
				0.0f);

		gl.glTexCoord2f((float) width / (float) width, // right
				// texture
				// coords
				(float) height / (float) height);
		gl.glVertex2f(width, // right vertice, top right corner
				height);

		gl.glTexCoord2f(0.0f, // left texture coords
				(float) height / (float) height);
		gl.glVertex2f(0.0f, // left vertice, top left corner
				height);
		gl.glEnd();
	}

	/**
	 * Undoes setRenderStates, unbinds textures from units 1 and 0 leaving unit 0 active, and turns
	 * off the shader program.
	 */
	protected void cleanupRenderStates (int pass, GL gl,
			OpenGLStatesCache states) {
		gl.glMatrixMode(GL.GL_PROJECTION);
		gl.glPopMatrix();
		gl.glMatrixMode(GL.GL_MODELVIEW);
		gl.glPopMatrix();

		gl.glActiveTexture(GL.GL_TEXTURE1);
		states.currentServerTextureUnit = 1;
		TextureUnitStateUnitPeerShared.glBindOnlyOneTextureToUnit(gl,
				states.currentServerTextureUnit, null, states, 0,
				GL.GL_TEXTURE_2D);
		gl.glActiveTexture(GL.GL_TEXTURE0);
		states.currentServerTextureUnit = 0;
		TextureUnitStateUnitPeerShared.glBindOnlyOneTextureToUnit(gl,
				states.currentServerTextureUnit, null, states, 0,
				GL.GL_TEXTURE_2D);

		gl.glUseProgram(0);
		states.currentGLSLShaderProgram = 0;

	}

	/**
	 * Get the screen height, if remembered fbo is active (not 0), then
	 * the remembered fbo height value will be used instead. If 0, then
	 * the height is queried from the canvasPeer, which is less reliable
	 * when the screen changes res dynamically.
	 * 
	 * @param peer
	 * @return
	 */
	public int getEffectHeight (CanvasPeer peer) {
		// While an FBO is remembered, its stored size is used instead of the canvas size.
		return this.rememberedFBO != 0 ? rememberedFBOHeight : peer
				.getHeight();
	}

	/**
	 * Get the screen width, if remembered fbo is active (not 0), then the
	 * remembered fbo width value will be used instead. If 0, then the
	 * width is queried from the canvasPeer, which is less reliable when
	 * the screen changes res dynamically.
	 * 
	 * @param peer
	 * @return
	 */
	public int getEffectWidth (CanvasPeer peer) {
		return this.rememberedFBO != 0 ? rememberedFBOWidth : peer
				.getWidth();
	}

}
