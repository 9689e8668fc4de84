package net.dalmedex.finalrender;

import java.util.Locale;

import net.dalmedex.IceRender;

import org.apache.log4j.Logger;

/**
 * One final render: the options it uses, the folder textures are written to for the renderer,
 * and sending the scene.
 */
public class FinalRenderTest
{
	private static Logger logger = Logger.getLogger(FinalRenderTest.class);

	/** The options of the render in progress. */
	public static FinalRenderOptions frOptions = new FinalRenderOptions();

	/** Folder the scene's textures are written to for the renderer. */
	public static String texturePath = System.getProperty("java.io.tmpdir");

	/**
	 * Sends the scene to the renderer with the current options. The renderer process is not
	 * available, so this only takes the options.
	 */
	public void translateScene()
	{
		if (IceRender.getOptionsToRenderWith() != null)
		{
			frOptions = IceRender.getOptionsToRenderWith();
		}
		logger.info("Final renderer not available; the scene is not sent");
	}

	/**
	 * Seconds as text: "1h 02m 03s", "2m 05s" or "4.25s".
	 */
	public static String getTimeStr(double seconds)
	{
		if (seconds < 60.0)
		{
			return String.format(Locale.ROOT, "%.2fs", seconds);
		}
		long total = Math.round(seconds);
		long hours = total / 3600;
		long minutes = (total % 3600) / 60;
		long secs = total % 60;
		if (hours > 0)
		{
			return String.format(Locale.ROOT, "%dh %02dm %02ds", hours, minutes, secs);
		}
		return String.format(Locale.ROOT, "%dm %02ds", minutes, secs);
	}
}
