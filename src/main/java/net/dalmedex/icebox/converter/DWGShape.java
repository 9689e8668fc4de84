package net.dalmedex.icebox.converter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;

/**
 * A polyline of a DWG drawing: its layer, its colour and its points in drawing order. The points
 * are live, so the owner may move them.
 */
public class DWGShape
{
	private final String layerName;
	private final Color color;
	private final Point2D[] points;

	public DWGShape(String layerName, Color color, Point2D[] points)
	{
		this.layerName = layerName;
		this.color = color;
		this.points = points == null ? new Point2D[0] : points;
	}

	public Point2D[] getPoints()
	{
		return points;
	}

	/**
	 * Draws the polyline in its colour (the current colour when it has none). The graphics'
	 * colour is restored afterwards.
	 */
	public void drawShape(Graphics2D g)
	{
		if (points.length < 2)
		{
			return;
		}
		GeneralPath path = new GeneralPath();
		path.moveTo((float) points[0].getX(), (float) points[0].getY());
		for (int i = 1; i < points.length; i++)
		{
			path.lineTo((float) points[i].getX(), (float) points[i].getY());
		}
		Color previous = g.getColor();
		if (color != null)
		{
			g.setColor(color);
		}
		g.draw(path);
		g.setColor(previous);
	}

	@Override
	public String toString()
	{
		return "DWGShape[" + layerName + ", " + points.length + " points]";
	}
}
