/*
 * Static helpers for 2D alignment aids. They find the nearest candidate point to the cursor, build
 * lists of snap angles, generate reference points from a transformable entity's box, and draw
 * dots, lines, arrows, arcs and outlined labels on a Graphics2D. Most drawing methods copy the
 * world point they are given, map the copy through the canvas Transform3D and cast the result to
 * int pixels, so the caller's points are left unchanged. Most of them also save the Graphics2D
 * color and stroke they change and set them back on exit. drawAidLine calls findEdgeOfScreenPoint,
 * which uses addPointToArray, to clip an endless line to the render panel size it reads from
 * IceBoxApp.
 */
package com.dalmedex.icebox.icecore.dimensions;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.util.ArrayList;
import java.util.List;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.MeasurementUtility;

public class AlignmentUtilities
{
    /**
     * Miter limit and base width shared by both aid strokes; the thicker stroke doubles the width
     * to 3 px.
     */
    private static final float miterLimit = 10.0f, strokeThickness = 1.5f;
    /**
     * A dash array with one entry makes dashes and gaps equal, here 4 units each.
     */
    private static final float[] dashPattern =
    { 4.0f };
    /**
     * Dashed stroke with butt caps, 1.5 px wide. The dash phase of 5 starts the pattern 5 units
     * into its 8-unit cycle, so each line begins partway through a gap.
     */
    public static final BasicStroke AID_STROKE = new BasicStroke(strokeThickness, BasicStroke.CAP_BUTT,
            BasicStroke.JOIN_MITER, miterLimit, dashPattern, 5.0f);
    public static final BasicStroke AID_STROKE_THICKER = new BasicStroke(strokeThickness * 2f, BasicStroke.CAP_BUTT,
            BasicStroke.JOIN_MITER, miterLimit, dashPattern, 5.0f);

    /**
     * Compares only x and y, so candidates and pointOnScreen must already share one 2D space.
     * Returns the nearest point within dist (inclusive), or null when the list is empty or nothing
     * is in range. Points equal to ignore are skipped; the comparison uses Point3d.equals, which
     * compares x, y and z but not the rotation. Example: cursor (1,1), dist 5, candidates (0,0)
     * and (3,4) give distances 1.41 and 3.61, so (0,0) is returned.
     */
    protected static AlignmentPoint findClosestPoint(Point3d pointOnScreen, Point3d ignore,
            List<AlignmentPoint> points, double dist)
    {
        double closestDist = Double.MAX_VALUE;
        AlignmentPoint closest = null;

        for (AlignmentPoint p : points)
        {
            // skip points that aren't valid
            if (ignore != null && p.equals(ignore))
                continue;

            // z is zeroed on both sides so depth never affects the distance.
            Point3d p1 = new Point3d(p.x, p.y, 0);
            Point3d p2 = new Point3d(pointOnScreen.x, pointOnScreen.y, 0);
            double checkDist = p1.distance(p2);

            if (checkDist <= dist)
            {
                // Strict less-than keeps the earlier point when two distances tie.
                if (checkDist < closestDist)
                {
                    closestDist = checkDist;
                    closest = p;
                }
            }
        }

        return closest;
    }

    /**
     * Draws pt as canvas coordinates with no transform.
     */
    public static void drawPrettyText(Graphics2D g, Point3d pt, String text, Font font, Color mainColor,
            Color borderColor)
    {
        drawPrettyText(g,null,pt,text,font, mainColor,borderColor);
    }
    
    /**
     * Uses a bold 15 pt Courier font, and builds a new Font object on every call.
     */
    public static void drawPrettyText(Graphics2D g, Point3d pt, String text, Color mainColor, Color borderColor)
    {
        drawPrettyText(g,null,pt,text, new Font("Courier", Font.BOLD, 15), mainColor, borderColor);
    }
    
    /**
     * Draws the text four times in borderColor, each copy offset one pixel diagonally, then once
     * in mainColor on top, which gives an outlined label. The point is copied before transforming;
     * with a null transform it is used as canvas coordinates. Only the font is set back
     * afterwards.
     */
    public static void drawPrettyText(Graphics2D g, Transform3D canvasTransform, Point3d pt, String text, Font font,
            Color mainColor, Color borderColor)
    {
        // store old font
        Font oldFont = g.getFont();
        g.setFont(font);
        
        g.setColor(borderColor);
        
        Point3d tempPt = new Point3d(pt);
        
        if (canvasTransform != null)
        {
            canvasTransform.transform(tempPt);
        }

        // Example: pt (100.7, 50.2) casts to (100, 50). The border copies land at (99,51),
        // (101,51), (101,49) and (99,49).
        g.drawString(text, (int) tempPt.x - 1, (int) tempPt.y + 1);
        g.drawString(text, (int) tempPt.x + 1, (int) tempPt.y + 1);
        g.drawString(text, (int) tempPt.x + 1, (int) tempPt.y - 1);
        g.drawString(text, (int) tempPt.x - 1, (int) tempPt.y - 1);

        g.setColor(mainColor);
        g.drawString(text, (int) tempPt.x, (int) tempPt.y);

        // restore font
        g.setFont(oldFont);
    }

    /**
     * val is passed to inchToMM in metric mode, so it is taken as inches. In metric mode the text
     * gets an "mm" suffix; in any other mode it keeps the inch value and ends with an inch mark.
     * The number is joined with Double's string form, so a whole value prints with a trailing
     * ".0", as in 3.0".
     */
    public static String getRoundedDoubleMeasurement(double val)
    {
        String units = "";
        double numberToRound = val;
        
        if (MeasurementUtility.getCurrentUnitType() == MeasurementUtility.DECIMAL_METRIC_MM_UNIT_TYPE)
        {
            units = "mm";
            numberToRound = MeasurementUtility.inchToMM(val);
        }
        
        double roundedAngle = MathUtilities.roundDouble(numberToRound, 2);

        String text = roundedAngle + units;
        
        if (MeasurementUtility.getCurrentUnitType() != MeasurementUtility.DECIMAL_METRIC_MM_UNIT_TYPE)
        {
            text += "\"";
        }
        
        return text;
    }

    /**
     * Draws an arc of radius 100 px around cross in canvas space, starting at startAngle and
     * spanning angle degrees. On screen, Graphics2D arcs run counterclockwise from three o'clock.
     * The label is not drawn here: slot 0 returns the canvas point for it and slot 1 the text with
     * a degree sign. canvasTransform must not be null.
     */
    protected static Object[] drawAngleDecorations(Graphics2D g2d, Transform3D canvasTransform, Point3d cross,
            double angle, double startAngle, Color color, Stroke s)
    {
        Object[] returnValues = new Object[2];
        
        // save current color
        Color oldColor = g2d.getColor();
        Stroke oldStroke = g2d.getStroke();
        g2d.setColor(color);
        g2d.setStroke(s);
        
        Point3d tempPt = new Point3d(cross);
        canvasTransform.transform(tempPt);
        
        // create rotMat from origin
        Matrix4d rotMat = new Matrix4d();
        
        rotMat.rotZ(Math.toRadians(-angle));
        Vector3d v1 = new Vector3d(1, 0, 0);
        rotMat.transform(v1);
        
        Point3d p1 = new Point3d(tempPt);
        p1.add(v1);

        // draw the angle arc
        g2d.drawArc((int) tempPt.x - 100, (int) tempPt.y - 100, 200, 200, (int) startAngle, (int) angle);

        // rotate the origin one half of the angle to get where to draw the string
        double halfAngle = angle / 2.0f;

        Vector3d v3 = new Vector3d(50, 0, 0);
        // Negating the angle makes the label point land visually counterclockwise like the arc,
        // because canvas y grows downward. Example: angle 90 gives a half-angle of 45, and (50,0)
        // becomes (35.36, -35.36), up and to the right of the center. The label direction is
        // measured from 0 degrees.
        rotMat.rotZ(Math.toRadians(-halfAngle));
        rotMat.transform(v3);

        // restore color
        g2d.setColor(oldColor);
        g2d.setStroke(oldStroke);

        // The angle is normalized in radians by MathUtilities, then turned back into degrees.
        double snapToDegrees = MathUtilities.normalizeRotation(Math.toRadians(angle), true);
        
        // Multiplying by 100, rounding and dividing back keeps two decimals, so 45.678 becomes
        // 45.68.
        double degreeAngle = (Math.round(Math.toDegrees(snapToDegrees) * 100.0)) / 100.0;
        String degreeText = degreeAngle + "";
        
        returnValues[0] = new Point3d(tempPt.x + v3.x, tempPt.y + v3.y,0);
        returnValues[1] = degreeText + "\u00B0";
        
        return returnValues;
    }

    /**
     * Both degreeAngle and givenAngle go through toDegrees, so both are read as radians.
     * snapDeviance and angleIncrement are in degrees. Returns null when no candidate is within
     * snapDeviance of givenAngle. Example: base 0, increment 45, given 0.8 rad (45.84 degrees) and
     * deviance 2: 45 is off by 0.84, so toRadians(45) is passed on to normalization.
     */
    public static Double snapAngle(double degreeAngle, double givenAngle, double angleIncrement, double snapDeviance)
    {
        Double snapAngle = null;
        
        // determine if the given angle is within grid snap range for a specific degree increment.
        List<Double> snapAngles = buildSnapAngles(degreeAngle, angleIncrement);
        
        for(double snapTo : snapAngles)
        {
            // The difference is plain subtraction in degrees, with no wrap-around between 360 and
            // 0.
            double snapDev = Math.abs(snapTo - Math.toDegrees(givenAngle));
            
            // Break if the angle is within the snap deviance.
            if (snapDev <= snapDeviance)
            {
                snapAngle = Math.toRadians(snapTo);

                // Candidates are scanned in list order, upward from the base and then downward.
                // The first one in range wins even if a later one is closer.
                break;
            }
        }

        // If it snapped, normalize it.
        if (snapAngle != null)
            snapAngle = MathUtilities.normalizeDegrees(snapAngle);
        
        return snapAngle;
    }
    

    /**
     * baseAngle is in radians and the increment in degrees. The list climbs from the base to just
     * below 360, then falls from the base to just above -360, so the base appears twice. Example:
     * base 0 and increment 90 give [0, 90, 180, 270, 0, -90, -180, -270]. The increment must be
     * positive, or the first loop never ends.
     */
    public static List<Double> buildSnapAngles(double baseAngle, double snapToAngleIncrementInDegrees)
    {
        List<Double> snapAngles = new ArrayList<Double>();

        double initAngleInDegrees = Math.toDegrees(baseAngle);
        for (double angle = initAngleInDegrees; angle < 360; angle += snapToAngleIncrementInDegrees)
        {
            snapAngles.add(angle);
        }

        initAngleInDegrees = Math.toDegrees(baseAngle);
        for (double angle = initAngleInDegrees; angle > -360; angle -= snapToAngleIncrementInDegrees)
        {
            snapAngles.add(angle);
        }

        return snapAngles;
    }

    /**
     * Draws the point with its black outline.
     */
    public static void drawWorldPoint(Graphics2D g2d, Transform3D canvasTransform, Point3d worldPoint, Color color,
            int diameter)
    {
        drawWorldPoint(g2d, canvasTransform, worldPoint, color, diameter, true);
    }

    /**
     * The fill is always drawn, the black outline only when border is true. The outline offset
     * uses (diameter + 1) / 2, so for an odd diameter such as 5 the outline sits one pixel up and
     * left of the fill (offset 3 against 2).
     */
    public static void drawWorldPoint(Graphics2D g2d, Transform3D canvasTransform, Point3d worldPoint, Color color,
            int diameter, boolean border)
    {
        // Copied so the transform does not move the caller's world point.
        Point3d canvasPoint = new Point3d(worldPoint);

        canvasTransform.transform(canvasPoint);

        // store old color
        Color colorTemp = g2d.getColor();

        g2d.setColor(color);
        // Integer halving centers the fill: a diameter of 6 puts the top-left corner 3 px up and
        // left of the point.
        g2d.fillOval((int) canvasPoint.x - diameter / 2, (int) canvasPoint.y - diameter / 2, diameter, diameter);
        if (border)
        {
            g2d.setColor(Color.BLACK);
            g2d.drawOval((int) canvasPoint.x - (diameter + 1) / 2, (int) canvasPoint.y - (diameter + 1) / 2, diameter,
                    diameter);
        }

        // reset to old color
        g2d.setColor(colorTemp);
    }

    /**
     * Uses the dashed AID_STROKE.
     */
    public static void drawAidLine(Graphics2D g2d, Transform3D canvasTransform, Color color, Point3d location,
            Vector3d rotation)
    {
        drawAidLine(g2d, canvasTransform, color, location, rotation, AID_STROKE);
    }
    
    /**
     * Draws a line through location along rotation in both directions, cut at the edges of the
     * render panel. It reads the panel size from IceBoxApp, so the main panel and its 2D renderer
     * must exist when this is called.
     */
    public static void drawAidLine(Graphics2D g2d, Transform3D canvasTransform, Color color, Point3d location,
            Vector3d rotation, Stroke stroke)
    {
        Stroke oldStroke = g2d.getStroke();
        Color oldColor = g2d.getColor();

        // set new
        g2d.setColor(color);
        g2d.setStroke(stroke);

        float screenWidth = IceBoxApp.getMainPanel().getRender2D().getWidth();
        float screenHeight = IceBoxApp.getMainPanel().getRender2D().getHeight();

        Vector3d rotVec = new Vector3d(rotation.x, rotation.y, 0);
        Vector3d rotVecFlip = new Vector3d(rotVec);
        rotVecFlip.negate();

        Point3d canvasPt = new Point3d(location);
        canvasTransform.transform(canvasPt);

        // Flips y so canvas coordinates match the y-up box in findEdgeOfScreenPoint, whose bottom
        // edge sits at -screenHeight. The crossings found are flipped back before drawing.
        canvasPt.y *= -1;

        // Each direction is followed 10000 units from the canvas point. A panel edge farther away
        // than that is not found.
        Point3d farPt = MathUtilities.getPointAlongVector(10000, canvasPt, rotation);
        Point3d farPtFlip = MathUtilities.getPointAlongVector(10000, canvasPt, rotVecFlip);

        Point3d[] intersectionPts = findEdgeOfScreenPoint(screenWidth, screenHeight, canvasPt, farPt, farPtFlip);

        // If either point is null then the ray doesn't ever cross the screen box,
        // or it's just a one pixel line. Don't draw it.
        if (intersectionPts[0] != null && intersectionPts[1] != null)
        {
            intersectionPts[0].y *= -1;
            intersectionPts[1].y *= -1;

            // Draw a line at the base angle.
            g2d.drawLine((int) intersectionPts[0].x, (int) intersectionPts[0].y, (int) intersectionPts[1].x,
                    (int) intersectionPts[1].y);
        }

        // restore old colors and strokes
        g2d.setColor(oldColor);
        g2d.setStroke(oldStroke);
    }

    /**
     * Collects at most two crossings of the aid line with the panel outline. The corners run from
     * (0,0) to (width, -height) in a y-up frame. The forward segment is tested against the top,
     * right, bottom and left edges, then the reverse segment against the same four, and the search
     * returns as soon as two points are held. A point inside the panel normally yields one
     * crossing per direction. A point outside can yield both crossings from the forward segment
     * alone.
     */
    private static Point3d[] findEdgeOfScreenPoint(float screenWidth, float screenHeight, Point3d canvasPt,
            Point3d farPt, Point3d farPtFlip)
    {
        // Build 'box' around the screen to intersect 2D aiding line with.
        Point3d topLeft = new Point3d(0, 0, 0);
        Point3d topRight = new Point3d(screenWidth, 0, 0);
        Point3d botRight = new Point3d(screenWidth, -screenHeight, 0);
        Point3d botLeft = new Point3d(0, -screenHeight, 0);

        Point3d[] returnPoint = new Point3d[2];

        // Find intersections of aiding line with the 'box' outlining the screen.
        Point3d p;

        // The first result is not checked, because a single point cannot fill both slots.
        p = MathUtilities.getIntersectionPoint(canvasPt, farPt, topLeft, topRight, false, .01);
        addPointToArray(returnPoint, p);

        p = MathUtilities.getIntersectionPoint(canvasPt, farPt, topRight, botRight, false, .01);
        if (addPointToArray(returnPoint, p))
            return returnPoint;

        p = MathUtilities.getIntersectionPoint(canvasPt, farPt, botRight, botLeft, false, .01);
        if (addPointToArray(returnPoint, p))
            return returnPoint;

        p = MathUtilities.getIntersectionPoint(canvasPt, farPt, botLeft, topLeft, false, .01);
        if (addPointToArray(returnPoint, p))
            return returnPoint;

        p = MathUtilities.getIntersectionPoint(canvasPt, farPtFlip, topLeft, topRight, false, .01);
        if (addPointToArray(returnPoint, p))
            return returnPoint;

        p = MathUtilities.getIntersectionPoint(canvasPt, farPtFlip, topRight, botRight, false, .01);
        if (addPointToArray(returnPoint, p))
            return returnPoint;

        p = MathUtilities.getIntersectionPoint(canvasPt, farPtFlip, botRight, botLeft, false, .01);
        if (addPointToArray(returnPoint, p))
            return returnPoint;

        p = MathUtilities.getIntersectionPoint(canvasPt, farPtFlip, botLeft, topLeft, false, .01);
        addPointToArray(returnPoint, p);

        return returnPoint;
    }

    /**
     * Stores the point in the first free slot and reports whether both slots are filled.
     */
    private static boolean addPointToArray(Point3d[] returnPoint, Point3d copy)
    {
        if (copy != null)
        {
            // Every caller returns as soon as this reports true, so slot 1 is never overwritten
            // once it is set.
            if (returnPoint[0] == null)
                returnPoint[0] = copy;
            else
                returnPoint[1] = copy;
        }

        return returnPoint[0] != null && returnPoint[1] != null;
    }

    /**
     * Draws dashed circle outlines, always with AID_STROKE, for the given world points. When
     * limitSearch is set, only points within radius of it (inclusive, 3D world distance) are
     * drawn; when it is null, every point is drawn.
     */
    public static void drawRefPoints(Graphics2D g2d, Transform3D canvasTransform, List<? extends Point3d> pointsInWorld,
            Color color, Point3d limitSearch, double radius, int diameter)
    {
        // Store old color and stroke.
        Color oldColor = g2d.getColor();
        Stroke oldStroke = g2d.getStroke();

        g2d.setStroke(AID_STROKE);
        g2d.setColor(color);

        for (Point3d worldPt : pointsInWorld)
        {
            if (limitSearch == null || (limitSearch != null && limitSearch.distance(worldPt) <= radius))
            {
                Point3d canvasPt = new Point3d(worldPt);

                canvasTransform.transform(canvasPt);

                // draw the current aid point selected
                g2d.drawOval((int) canvasPt.x - (diameter / 2), (int) canvasPt.y - (diameter / 2), diameter, diameter);
            }
        }

        g2d.setStroke(oldStroke);
        g2d.setColor(oldColor);
    }

    /**
     * Both endpoints are mapped to canvas space before being truncated to ints.
     */
    public static void drawLine(Graphics2D g2d, Transform3D canvasTransform, Point3d point1InWorld,
            Point3d point2InWorld, Color color, Stroke stroke)
    {
        Stroke oldStroke = g2d.getStroke();
        Color oldColor = g2d.getColor();

        // set new
        g2d.setColor(color);
        g2d.setStroke(stroke);

        Point3d canvasPt = new Point3d(point1InWorld);
        Point3d canvasPt2 = new Point3d(point2InWorld);

        canvasTransform.transform(canvasPt);
        canvasTransform.transform(canvasPt2);

        g2d.drawLine((int) canvasPt.x, (int) canvasPt.y, (int) canvasPt2.x, (int) canvasPt2.y);

        // restore old
        g2d.setColor(oldColor);
        g2d.setStroke(oldStroke);
    }

    /**
     * Returns eight points, or nine when the entity has a "geometricCenterPoint": the center
     * first, then the left, right, top and bottom edge midpoints, then the corners TL, TR, BR and
     * BL. The box is xDimension by yDimension, centered on the entity's local origin. Every point
     * is mapped to world space with z dropped and tagged with the entity's world rotation.
     * Example: dimensions 10 by 4 give local corners (±5, ±2) and midpoints (±5, 0) and (0, ±2).
     */
    public static List<AlignmentPoint> generateAlignmentPointsFromTransformable(TransformableEntity transformable)
    {
        List<AlignmentPoint> alignPoints = new ArrayList<AlignmentPoint>();

        double worldRot = transformable.getRotationWorldSpace();
        float xHalf = transformable.getXDimension() / 2f;
        float yHalf = transformable.getYDimension() / 2f;

        Point3f center = transformable.getNamedPointWorld("geometricCenterPoint");

        if (center != null)
            alignPoints.add(new AlignmentPoint(new Point3d(center.x, center.y, 0), worldRot));

        // Left line.
        Point3f pt1 = transformable.convertPointToWorldSpace(new Point3f(-xHalf, 0, 0));
        // Right line.
        Point3f pt2 = transformable.convertPointToWorldSpace(new Point3f(xHalf, 0, 0));
        // middle top.
        Point3f pt3 = transformable.convertPointToWorldSpace(new Point3f(0, yHalf, 0));
        // middle bottom.
        Point3f pt4 = transformable.convertPointToWorldSpace(new Point3f(0, -yHalf, 0));

        // corners.
        Point3f tl = transformable.convertPointToWorldSpace(new Point3f(-xHalf, yHalf, 0));
        Point3f tr = transformable.convertPointToWorldSpace(new Point3f(xHalf, yHalf, 0));
        Point3f br = transformable.convertPointToWorldSpace(new Point3f(xHalf, -yHalf, 0));
        Point3f bl = transformable.convertPointToWorldSpace(new Point3f(-xHalf, -yHalf, 0));

        alignPoints.add(new AlignmentPoint(new Point3d(pt1.x, pt1.y, 0), worldRot));
        alignPoints.add(new AlignmentPoint(new Point3d(pt2.x, pt2.y, 0), worldRot));
        alignPoints.add(new AlignmentPoint(new Point3d(pt3.x, pt3.y, 0), worldRot));
        alignPoints.add(new AlignmentPoint(new Point3d(pt4.x, pt4.y, 0), worldRot));

        alignPoints.add(new AlignmentPoint(new Point3d(tl.x, tl.y, 0), worldRot));
        alignPoints.add(new AlignmentPoint(new Point3d(tr.x, tr.y, 0), worldRot));
        alignPoints.add(new AlignmentPoint(new Point3d(br.x, br.y, 0), worldRot));
        alignPoints.add(new AlignmentPoint(new Point3d(bl.x, bl.y, 0), worldRot));

        return alignPoints;
    }

    /**
     * Builds the arrow in world space, then transforms all four points, so the head shape follows
     * the canvas transform. The shaft runs length along rotWorldSpace. Each head line runs
     * length/3 back from the tip, along the direction turned by +135 and -135 degrees about Z. For
     * a direction of (1,0,0), the left head direction is (-0.707, 0.707, 0).
     */
    public static void paintArrow(Graphics2D g2d, Transform3D canvasTransform, Point3d worldPoint,
            Vector3d rotWorldSpace, Color color, Stroke stroke, double length)
    {
        Stroke oldStroke = g2d.getStroke();
        Color oldColor = g2d.getColor();

        // set new
        g2d.setColor(color);
        g2d.setStroke(stroke);

        Point3d origin = new Point3d(worldPoint);
        Point3d endPoint = MathUtilities.getPointAlongVector(length, origin, rotWorldSpace);

        Matrix4d rotationMapper = new Matrix4d();

        // Get line for arrow head pointing 45 degrees (135) to the left.
        rotationMapper.setIdentity();
        rotationMapper.rotZ(Math.toRadians(135));
        Vector3d arrowLineLeft = new Vector3d(rotWorldSpace);
        rotationMapper.transform(arrowLineLeft);
        Point3d point2 = MathUtilities.getPointAlongVector(length / 3, endPoint, arrowLineLeft);

        // Get line for arrow head pointing 45 degrees (-135) to the right.
        rotationMapper.setIdentity();
        rotationMapper.rotZ(Math.toRadians(-135));
        Vector3d arrowLineRight = new Vector3d(rotWorldSpace);
        rotationMapper.transform(arrowLineRight);
        Point3d point3 = MathUtilities.getPointAlongVector(length / 3, endPoint, arrowLineRight);

        // Transform all points from world to canvas.
        Point3d canvasPoint1 = new Point3d(origin);
        Point3d canvasPoint2 = new Point3d(endPoint);
        Point3d canvasPoint3 = new Point3d(point2);
        Point3d canvasPoint4 = new Point3d(point3);

        canvasTransform.transform(canvasPoint1);
        canvasTransform.transform(canvasPoint2);
        canvasTransform.transform(canvasPoint3);
        canvasTransform.transform(canvasPoint4);

        g2d.drawLine((int) canvasPoint1.x, (int) canvasPoint1.y, (int) canvasPoint2.x, (int) canvasPoint2.y);
        g2d.drawLine((int) canvasPoint2.x, (int) canvasPoint2.y, (int) canvasPoint3.x, (int) canvasPoint3.y);
        g2d.drawLine((int) canvasPoint2.x, (int) canvasPoint2.y, (int) canvasPoint4.x, (int) canvasPoint4.y);

        // restore old
        g2d.setColor(oldColor);
        g2d.setStroke(oldStroke);
    }

    /**
     * Draws a quarter arc of radius 30 px around origin. The counterclockwise case draws only the
     * arc. The clockwise case adds two head strokes.
     */
    public static void drawRotationNotation(Graphics2D g2d, Transform3D canvasXform, Point3d origin,
            boolean showRotCounterClockWise, Color color, BasicStroke stroke)
    {
        Stroke oldStroke = g2d.getStroke();
        Color oldColor = g2d.getColor();

        // set new
        g2d.setColor(color);
        g2d.setStroke(stroke);

        Point3d canvasPt = new Point3d(origin);
        canvasXform.transform(canvasPt);

        if(showRotCounterClockWise)
        {
            // rotation is counter clockwise so arc goes from 180 back to 90
            g2d.drawArc((int)canvasPt.x - 30, (int)canvasPt.y - 30, 60, 60, 180, -90);           
        }
        else
        {
            // rotation is clockwise so arc goes from 0 to 90
            g2d.drawArc((int)canvasPt.x - 30, (int)canvasPt.y - 30, 60, 60, 0, 90);
            
            // draw arrow
            g2d.drawLine((int)canvasPt.x,(int)canvasPt.y-30,(int)canvasPt.x + 8,(int)canvasPt.y-10);
            // Both head strokes start at the top of the circle, (x, y-30). One ends 8 px right and
            // 20 px lower; the other ends 10 px right and 10 px higher.
            g2d.drawLine((int)canvasPt.x,(int)canvasPt.y-30,(int)canvasPt.x + 10,(int)canvasPt.y-40);
        }
        
        // restore old
        g2d.setColor(oldColor);
        g2d.setStroke(oldStroke);
    }

}
