package net.lanmerex.utilities;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.HashSet;
import java.util.Set;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;

/**
 * Helpers for 2D shape tests and transforms on java.awt.geom shapes.
 */
public final class Geometry2DUtils
{
    private Geometry2DUtils()
    {
        // Static methods only
    }

    public static boolean shapeIntersectsLine(Shape shape, float x1, float y1,
        float x2, float y2)
    {
        // Rectangles use their own line test and skip building an Area.
        if (shape instanceof Rectangle2D)
        {
            return ((Rectangle2D) shape).intersectsLine(x1, y1, x2, y2);
        }

        Area shapeArea = new Area(shape);
        return areaIntersectsLine(shapeArea, x1, y1, x2, y2);
    }

    public static boolean areaIntersectsLine(Area area, float x1, float y1,
        float x2, float y2)
    {
        // Work on a copy of the area
        area = new Area(area);

        // An Area built from a bare line is empty, so the line is widened into a thin strip before
        // intersecting.
        Shape boundingShape = createBoundingShapeForLine(x1, y1, x2, y2);

        // Compute the intersection
        area.intersect(new Area(boundingShape));

        // Any overlap counts as a hit, including shapes within about 0.5 units of the line.
        return area.isEmpty() == false;
    }

    public static Shape createBoundingShapeForLine(Point2D.Float pt1,
        Point2D.Float pt2)
    {
        return createBoundingShapeForLine(pt1.x, pt1.y, pt2.x, pt2.y);
    }

    /**
     * Creates a thin closed path around the line between the two points.
     * 
     * @param x1
     *            the first point (X)
     * @param y1
     *            the first point (Y)
     * @param x2
     *            the second point (X)
     * @param y2
     *            the second point (Y)
     * 
     * @return the bounding shape
     */
    public static Shape createBoundingShapeForLine(float x1, float y1,
        float x2, float y2)
    {
        // Coincident points give length 0. The offsets are then 0/0, so every corner is NaN.
        final double length = Math.sqrt(
            ((x1 - x2) * (x1 - x2)) + ((y1 - y2) * (y1 - y2)));
        // Half the strip width. The strip is 1 unit across in total.
        final float width = 0.5f;
        final Point2D.Float pt01 = new Point2D.Float();

        // First inside edge
        pt01.x = (float) (x1 + (width * (y2 - y1) / length));
        // (y2-y1, x1-x2)/length is the unit normal. For (0,0)-(10,0) it is (0,-1), so pt01 is
        // (0,-0.5) and pt03 is (0,0.5).
        pt01.y = (float) (y1 + (width * (x1 - x2) / length));

        // Second inside edge
        final Point2D.Float pt02 = new Point2D.Float();
        pt02.x = (float) (x2 + (width * (y2 - y1) / length));
        pt02.y = (float) (y2 + (width * (x1 - x2) / length));

        // First outside edge
        final Point2D.Float pt03 = new Point2D.Float();
        pt03.x = (float) (x1 - (width * (y2 - y1) / length));
        pt03.y = (float) (y1 - (width * (x1 - x2) / length));

        // Second outside edge
        final Point2D.Float pt04 = new Point2D.Float();
        pt04.x = (float) (x2 - (width * (y2 - y1) / length));
        pt04.y = (float) (y2 - (width * (x1 - x2) / length));

        final Path2D boundingPath = new Path2D.Float();

        // The order 01, 02, 04, 03 walks the rectangle's perimeter. 01, 02, 03, 04 would cross
        // itself.
        boundingPath.moveTo(pt01.x, pt01.y);
        boundingPath.lineTo(pt02.x, pt02.y);
        boundingPath.lineTo(pt04.x, pt04.y);
        boundingPath.lineTo(pt03.x, pt03.y);
        boundingPath.closePath();

        return boundingPath;
    }

    /**
     * Reads only the first coordinate pair of each segment. For straight-line paths that pair is
     * the segment end point.
     */
    public static Set<Point2D.Float> getDisctinctPathPoints(Shape shape)
    {
        // Point2D compares by coordinates, so a repeated start point is stored once.
        Set<Point2D.Float> points = new HashSet<Point2D.Float>();

        // A null transform yields the untransformed coordinates.
        PathIterator pathIterator = shape.getPathIterator(null);

        float[] pointCoords = new float[6];

        while (pathIterator.isDone() == false)
        {
            int segmentType = pathIterator.currentSegment(pointCoords);
            // SEG_CLOSE carries no coordinates.
            if (segmentType != PathIterator.SEG_CLOSE)
            {
                final float x = pointCoords[0];
                final float y = pointCoords[1];

                Point2D.Float pt = new Point2D.Float(x, y);
                points.add(pt);
            }
            pathIterator.next();
        }

        return points;
    }

    /**
     * Transforms the supplied shape by the affine transform represented by the
     * supplied matrix
     * 
     * @param shape
     *            the shape to be transformed
     * @param matrix
     *            the matrix from which to retrieve the affine transform data
     * @return the transformed shape
     */
    public static Shape createTransformedShape(Shape shape,
        Matrix4f matrix)
    {
        // Only two diagonal corners are transformed. setFrameFromDiagonal reorders them, so a
        // mirroring transform still gives a positive width. This holds only while the matrix
        // keeps the rectangle axis-aligned.
        if (shape instanceof Rectangle2D
            && ((matrix.m01 == 0 && matrix.m10 == 0)
                || (matrix.m00 == 0 && matrix.m11 == 0)))
        {
            Rectangle2D rectangle = (Rectangle2D) shape;

            Point3f min = new Point3f((float) rectangle.getX(),
                (float) rectangle.getY(), 0);
            Point3f max = new Point3f(
                (float) rectangle.getX() + (float) rectangle.getWidth(),
                (float) rectangle.getY() + (float) rectangle.getHeight(), 0);

            // transform(Point3f) updates the point in place and applies the translation in
            // m03/m13.
            matrix.transform(min);
            matrix.transform(max);

            Rectangle2D newRectangle = new Rectangle2D.Float();
            newRectangle.setFrameFromDiagonal(max.x, max.y, min.x, min.y);

            return newRectangle;
        }

        Area newArea = new Area(shape);
        // AffineTransform takes scaleX, shearY, shearX, scaleY, then the translation. The Z row
        // and column of the matrix are dropped.
        AffineTransform affineTransform = new AffineTransform(
            matrix.m00, matrix.m10, matrix.m01, matrix.m11, matrix.m03,
            matrix.m13);
        // This modifies only the new Area. The caller's shape is left unchanged.
        newArea.transform(affineTransform);
        
        return newArea;
    }
    
    public static Shape createPolygon(float[] points)
    {
        // The array holds x,y pairs, so its length must also be even. A length of 7 reads index 7
        // and throws.
        if( points.length < 3 * 2 )
        {
        	throw new IllegalArgumentException("The pointCoordinates array should contain at least 3 points (6 elements/coordinates)");
        }
 
        Path2D polygon = new Path2D.Float();
        polygon.moveTo(points[0], points[1]);
        for(int i = 2; i < points.length; i+=2)
        {
        	polygon.lineTo(points[i], points[i+1]);
        }
        // Adds the closing edge back to the first point.
        polygon.closePath();
        
        return polygon;        
    }
}
