// Stand-in for the gvSIG CAD utilities' AutoCAD colours (com.iver.cit.javacad.util.AcadColor).
// It does the work: an AutoCAD Color Index (ACI) is turned into an RGB colour. 1-9 are the standard
// colours; 10-249 run through 24 hues, 15 degrees apart, each in five brightness steps, the odd index
// of each pair half saturated; 250-255 are greys. BYBLOCK (0) and BYLAYER (256) and anything out of
// range give white, as the default layer's colour 7 does.
package com.iver.cit.javacad.util;

import java.awt.Color;

public class AcadColor
{
	private static final Color[] STANDARD = { Color.WHITE, Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA,
			Color.WHITE, new Color(128, 128, 128), new Color(192, 192, 192) };
	private static final float[] BRIGHTNESS = { 1.0f, 0.8f, 0.6f, 0.5f, 0.3f };

	public static Color getColor(int index)
	{
		if (index >= 1 && index <= 9)
		{
			return STANDARD[index];
		}
		if (index >= 10 && index <= 249)
		{
			float hue = ((index / 10) - 1) * 15f / 360f;
			int shade = index % 10;
			float saturation = (shade % 2 == 0) ? 1.0f : 0.5f;
			return Color.getHSBColor(hue, saturation, BRIGHTNESS[shade / 2]);
		}
		if (index >= 250 && index <= 255)
		{
			int grey = 51 + (index - 250) * 204 / 5;
			return new Color(grey, grey, grey);
		}
		return Color.WHITE;
	}
}
