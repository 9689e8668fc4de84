package net.lanmerex.icebox.ice3dviewer.vision;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Turns the remembered ICEvision password into the text kept in the settings and back, so that
 * it does not stand there as typed.
 */
public class CipherUtil
{
	public static String encode(String text)
	{
		return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}

	public static String decode(String text)
	{
		try
		{
			return new String(Base64.getDecoder().decode(text), StandardCharsets.UTF_8);
		}
		catch (IllegalArgumentException e)
		{
			// not a value this class wrote: no password is remembered
			return null;
		}
	}
}
