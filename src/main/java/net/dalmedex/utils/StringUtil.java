package net.dalmedex.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Text helpers of the 3D tools.
 */
public final class StringUtil
{
	private static final Pattern FRAME = Pattern.compile("frame=\\s*(\\d+(?:\\.\\d+)?)");

	private StringUtil()
	{
	}

	/**
	 * The frame count of an encoder progress line such as "frame=  150 fps= 25 ... time=...",
	 * or 0 when the line has none.
	 */
	public static float extractFrameCount(String line)
	{
		if (line == null)
		{
			return 0f;
		}
		Matcher matcher = FRAME.matcher(line);
		return matcher.find() ? Float.parseFloat(matcher.group(1)) : 0f;
	}
}
