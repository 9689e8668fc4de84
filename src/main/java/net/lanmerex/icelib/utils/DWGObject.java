/*
 * Holds a set of DWG shapes along with their overall width and height. setShapes finds the lowest
 * X and Y over every point of every shape, moves each point so those minimums sit at zero, then
 * measures the spread of the moved points to set width and height before keeping the array. Until
 * setShapes runs, width and height stay at 1, and setWidth or setHeight overwrite the measured
 * values directly.
 */
package net.lanmerex.icelib.utils;

import java.awt.geom.Point2D;

import net.dalmedex.icebox.converter.DWGShape;

public class DWGObject
{
    private DWGShape[] shapes;
    private float width = 1.0f;
    private float height = 1.0f;

    public DWGShape[] getShapes()
    {
        return shapes;
    }

    public void setShapes(DWGShape[] shapes)
    {
        // Double.MIN_VALUE marks a bound as not yet set, so the first point seen fills each bound
        // and later points only widen it.
        double heightHigh = Double.MIN_VALUE;
        double heightLow = Double.MIN_VALUE;
        double widthLow = Double.MIN_VALUE;
        double widthHigh = Double.MIN_VALUE;

        for (DWGShape shape : shapes)
        {
            for (Point2D point : shape.getPoints())
            {
                if (heightHigh == Double.MIN_VALUE)
                {
                    heightHigh = point.getY();
                } else if (point.getY() > heightHigh)
                {
                    heightHigh = point.getY();
                }
                if (heightLow == Double.MIN_VALUE)
                {
                    heightLow = point.getY();
                } else if (point.getY() < heightLow)
                {
                    heightLow = point.getY();
                }

                if (widthHigh == Double.MIN_VALUE)
                {
                    widthHigh = point.getX();
                } else if (point.getX() > widthHigh)
                {
                    widthHigh = point.getX();
                }
                if (widthLow == Double.MIN_VALUE)
                {
                    widthLow = point.getX();
                } else if (point.getX() < widthLow)
                {
                    widthLow = point.getX();
                }
            }
        }

        // The offsets bring the lowest point to zero on each axis; for example, X values from 3 to
        // 7 become 0 to 4.
        double heightOffset = 0 - heightLow;
        double widthOffset = 0 - widthLow;

        for (DWGShape shape : shapes)
        {
            for (Point2D point : shape.getPoints())
            {
                // Points are moved in place through setLocation on the objects that getPoints
                // hands back.
                point.setLocation(point.getX() + widthOffset, point.getY() + heightOffset);
            }
        }

        // The bounds are measured again on the moved points, and the spread (4 in the example
        // above) becomes the width.
        heightHigh = Double.MIN_VALUE;
        heightLow = Double.MIN_VALUE;
        widthLow = Double.MIN_VALUE;
        widthHigh = Double.MIN_VALUE;

        for (DWGShape shape : shapes)
        {
            for (Point2D point : shape.getPoints())
            {
                if (point.getY() > heightHigh)
                {
                    heightHigh = point.getY();
                } else if (point.getY() < heightLow)
                {
                    heightLow = point.getY();
                }
                if (point.getX() > widthHigh)
                {
                    widthHigh = point.getX();
                } else if (point.getX() < widthLow)
                {
                    widthLow = point.getX();
                }
            }
        }
        height = (float) (heightHigh - heightLow);
        width = (float) (widthHigh - widthLow);
        // The array itself is stored, not a copy, after its points have been moved.
        this.shapes = shapes;
    }

    public float getWidth()
    {
        return width;
    }

    public void setWidth(float width)
    {
        this.width = width;
    }

    public float getHeight()
    {
        return height;
    }

    public void setHeight(float height)
    {
        this.height = height;
    }
}
