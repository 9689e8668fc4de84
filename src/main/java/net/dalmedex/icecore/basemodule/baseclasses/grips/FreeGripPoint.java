package net.dalmedex.icecore.basemodule.baseclasses.grips;

import java.awt.Color;

import javax.vecmath.Point3f;

/**
 * This represents a point that is free to move.
 */
public class FreeGripPoint extends AbsoluteGripPoint
{
	public static final Color FREE_COLOR = Color.pink;
	/**
	 * When this is set, it replaces FREE_COLOR as the valid color. Setting it back to null
	 * restores FREE_COLOR.
	 */
	private Color overrideColor;

	{
		overrideColor = null;
	}

	/**
	 * This creates the free grip point. <br>
	 */
	public FreeGripPoint()
	{
		super(new Point3f());
	}

	/**
	 * This creates the free grip point. <br>
	 */
	public FreeGripPoint(Point3f point)
	{
		super(point);
	}

	@Override
	public Color getValidColor()
	{
		if (overrideColor != null)
		{
			return overrideColor;
		}
		else
		{
			return FREE_COLOR;
		}
	}

	@Override
	public String getDisplayValue()
	{
		// A free point has no value to show beside it.
		return "";
	}

	public void setOverrideColor(Color overrideColor)
	{
		this.overrideColor = overrideColor;
	}
}
