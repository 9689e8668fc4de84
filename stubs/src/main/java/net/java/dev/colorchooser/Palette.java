// Stand-in for the colour chooser component's palette (net.java.dev.colorchooser.Palette).
// A continuous palette: hue across its width and brightness down its height, at the given saturation.
package net.java.dev.colorchooser;

import java.awt.Color;
import java.awt.Dimension;

public class Palette
{
	private final String name;
	private final Dimension size;
	private final float saturation;

	private Palette(String name, Dimension size, float saturation)
	{
		this.name = name;
		this.size = new Dimension(size);
		this.saturation = saturation;
	}

	public static Palette createContinuousPalette(String name, Dimension size, float saturation)
	{
		return new Palette(name, size, saturation);
	}

	String getName()
	{
		return name;
	}

	Dimension getSize()
	{
		return new Dimension(size);
	}

	/** The colour at a point of the palette. */
	Color getColorAt(int x, int y)
	{
		float hue = size.width <= 1 ? 0f : (float)x / (size.width - 1);
		float brightness = size.height <= 1 ? 1f : 1f - (float)y / (size.height - 1);
		return Color.getHSBColor(hue, saturation, Math.max(0f, Math.min(1f, brightness)));
	}
}
