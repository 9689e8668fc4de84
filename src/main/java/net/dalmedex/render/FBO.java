package net.dalmedex.render;

import javax.media.opengl.GL;

/**
 * A frame buffer object: an off-screen target of a size, optionally multisampled, that the view
 * can be rendered into and copied (blitted) from. Creating the GL objects is the renderer's part,
 * and the renderer here is the stand-in: no GL objects are made, so an FBO is never complete, and
 * binding only keeps track of which FBO is bound.
 */
public class FBO
{
	private static int currentBoundFrameBuffer = 0;
	private static int currentFrameBufferWidth = -1;
	private static int currentFrameBufferHeight = -1;
	private static int nextId = 1;

	private final int frameBuffer;
	private final int width;
	private final int height;
	private final int samples;
	private boolean active = false;

	/**
	 * @param samples multisamples (0 none)
	 */
	public FBO(GL gl, int width, int height, int samples, boolean depthTexture, boolean colorTexture, boolean floatColor, boolean stencil, boolean depthBuffer, boolean mipmaps)
	{
		synchronized (FBO.class)
		{
			this.frameBuffer = nextId++;
		}
		this.width = width;
		this.height = height;
		this.samples = samples;
	}

	public FBO(GL gl, int width, int height, boolean multiSample)
	{
		this(gl, width, height, multiSample ? 4 : 0, false, true, false, false, true, false);
	}

	public int getFrameBuffer()
	{
		return frameBuffer;
	}

	public int getWidth()
	{
		return width;
	}

	public int getHeight()
	{
		return height;
	}

	public boolean isMultiSample()
	{
		return samples > 0;
	}

	/**
	 * Whether the GL frame buffer is usable; never, without a renderer.
	 */
	public boolean isComplete()
	{
		return false;
	}

	public boolean isActive()
	{
		return active;
	}

	public void bind(GL gl)
	{
		glBindFramebufferEXT(gl, 0, frameBuffer, width, height);
		active = true;
	}

	public void unbind(GL gl)
	{
		glBindFramebufferEXT(gl, 0, 0, -1, -1);
		active = false;
	}

	public void deleteAttachments(GL gl)
	{
		active = false;
	}

	/**
	 * Records the frame buffer (0 the window) as bound, with its size.
	 */
	public static synchronized void glBindFramebufferEXT(GL gl, int target, int frameBuffer, int width, int height)
	{
		currentBoundFrameBuffer = frameBuffer;
		currentFrameBufferWidth = width;
		currentFrameBufferHeight = height;
	}

	public static synchronized int getCurrentBoundFrameBuffer()
	{
		return currentBoundFrameBuffer;
	}

	public static synchronized int getCurrentFrameBufferWidth()
	{
		return currentFrameBufferWidth;
	}

	public static synchronized int getCurrentFrameBufferHeight()
	{
		return currentFrameBufferHeight;
	}

	/**
	 * Prepares copying from one FBO to another (the renderer's part).
	 */
	public static void setupBlit(GL gl, FBO from, FBO to)
	{
	}

	/**
	 * Prepares copying frame buffer from (of its size) into frame buffer to (of its size), with
	 * or without the depth and colour (the renderer's part).
	 */
	public static void setupBlit(GL gl, int from, int fromWidth, int fromHeight, int to, int toWidth, int toHeight, boolean depth, boolean color)
	{
	}
}
