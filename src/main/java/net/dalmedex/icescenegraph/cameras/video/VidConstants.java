package net.dalmedex.icescenegraph.cameras.video;

/**
 * Settings of the bookmark video export.
 */
public class VidConstants
{
	/** Frames are captured through a frame buffer object when the graphics card offers one. */
	public static boolean useFBO = true;

	/** Extension of each captured frame image. */
	public static final String imageExt = ".png";

	/** Extension of the finished video. */
	public static final String defaultExt = ".mp4";

	/** Extension of a video made for upload to YouTube. */
	public static final String youtubeExt = ".mp4";

	private static final int FRAME_RATE = 30;

	/**
	 * Frames per second of the video.
	 */
	public static int getFrameRate()
	{
		return FRAME_RATE;
	}
}
