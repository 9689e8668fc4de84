/*
 * Reduces a vertex cloud to eight key vertices, the vertices nearest the four bottom and four top
 * corners of its bounding box, and uses them to fit one model onto another. getTranslation tries
 * the compared model's key vertices in four quarter-turn orientations. Each orientation is aligned
 * either by bounding-box centres or by the first lower corner, and the orientation and offset with
 * the smallest summed key-vertex distance are kept. compareSizes counts how many copies of the
 * compared model fit in this model's box, and split carves this model's vertices into groups of
 * the compared model's size. Key vertices are computed once in the constructor, so later changes
 * to the vertex collection are not reflected in them; an optional debug object receives
 * intermediate results.
 */
package net.dalmedex.icecore.basemodule.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.vecmath.Point3f;

import net.lanmerex.utilities.BoundingCubeCalculator;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.Pair;

public class Model3DCompare
{
    /**
     * Held by reference, not copied; the key vertices are this collection's own Point3f objects,
     * so any step that moves points must work on copies.
     */
    private Collection<Point3f> vertices;
    /**
     * Supplies the box corners, centre and per-axis extents used by the key-vertex, sizing and
     * splitting steps.
     */
    private BoundingCubeCalculator boundsCalculator;
    /**
     * Four entries, set once by calculateLowerPoints; they are null when the collection is empty.
     */
    private Point3f[] lowerPoints;
    private Point3f[] upperPoints;
    
    /**
     * Optional; while it is null, no intermediate results are reported.
     */
    private Model3DCompareDebug debug;
    
    /**
     * Created lazily by addToCache, so it stays null until the first add.
     */
    private ArrayList<Pair<Float, Point3f>> cache;

    /**
     * Both key-vertex sets are filled here; with an empty collection all eight entries come out
     * null, which is why getTranslation checks sizes before using them.
     */
    public Model3DCompare(Collection<Point3f> vertices)
    {
        this.vertices = vertices;
        this.boundsCalculator = new BoundingCubeCalculator(vertices);

        calculateLowerPoints();
        calculateUpperPoints();
    }
  
    ////////////////////////////////////////////////////////////////////////////
    //                            Debug Methods                               //
    ////////////////////////////////////////////////////////////////////////////

    public void setModel3DCompareDebug(Model3DCompareDebug debug)
    {
        this.debug = debug;
        // Key vertices are pushed only when the debug object is attached, because they do not
        // change after construction; passing null just detaches.
        if (debug != null)
        {
            debug.setLowerPoints(lowerPoints);
            debug.setUpperPoints(upperPoints);
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    //                        Bounding Box Methods                            //
    ////////////////////////////////////////////////////////////////////////////

    private static Pair<Point3f, Point3f> calculateBoundingCube(Collection<Point3f> vertices)
    {
        // Corners start at opposite infinities, so the first vertex sets both of them; an empty
        // collection returns the infinite corners unchanged.
        Point3f lowCorner = new Point3f(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY);
        Point3f highCorner = new Point3f(Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY);
        // Each axis is tracked on its own, so a corner need not be a vertex: vertices (0,5,1) and
        // (3,2,4) give low (0,2,1) and high (3,5,4).
        for (Point3f vertex: vertices)
        {
            if (vertex.x < lowCorner.x)
            {
                lowCorner.x = vertex.x;
            }
            if (vertex.x > highCorner.x)
            {
                highCorner.x = vertex.x;
            }
            if (vertex.y < lowCorner.y)
            {
                lowCorner.y = vertex.y;
            }
            if (vertex.y > highCorner.y)
            {
                highCorner.y = vertex.y;
            }
            if (vertex.z < lowCorner.z)
            {
                lowCorner.z = vertex.z;
            }
            if (vertex.z > highCorner.z)
            {
                highCorner.z = vertex.z;
            }
        }
        return new Pair<Point3f, Point3f>(lowCorner, highCorner);
    }

    ////////////////////////////////////////////////////////////////////////////
    //                           Key Vertex Methods                           //
    ////////////////////////////////////////////////////////////////////////////

    private void calculateLowerPoints()
    {
        Point3f lowCorner = boundsCalculator.getLowCorner();
        Point3f highCorner = boundsCalculator.getHighCorner();
        // Target corners lie on the low-z face and are listed in a cycle around it: (low x, high
        // y), (high x, high y), (high x, low y), (low x, low y). This cycle, repeated in
        // calculateUpperPoints, is what lets copyPoints' cyclic index shift pair each compared
        // corner with the neighbouring corner under a quarter turn.
        lowerPoints = new Point3f[4];
        lowerPoints[0] = findClosestVertexToPoint(new Point3f(lowCorner.x, highCorner.y, lowCorner.z));
        lowerPoints[1] = findClosestVertexToPoint(new Point3f(highCorner.x, highCorner.y, lowCorner.z));
        lowerPoints[2] = findClosestVertexToPoint(new Point3f(highCorner.x, lowCorner.y, lowCorner.z));
        lowerPoints[3] = findClosestVertexToPoint(new Point3f(lowCorner.x, lowCorner.y, lowCorner.z));
    }

    private void calculateUpperPoints()
    {
        Point3f lowCorner = boundsCalculator.getLowCorner();
        Point3f highCorner = boundsCalculator.getHighCorner();
        upperPoints = new Point3f[4];
        // Same x/y corner cycle on the high-z face, so index i in both arrays sits over the same
        // corner.
        upperPoints[0] = findClosestVertexToPoint(new Point3f(lowCorner.x, highCorner.y, highCorner.z));
        upperPoints[1] = findClosestVertexToPoint(new Point3f(highCorner.x, highCorner.y, highCorner.z));
        upperPoints[2] = findClosestVertexToPoint(new Point3f(highCorner.x, lowCorner.y, highCorner.z));
        upperPoints[3] = findClosestVertexToPoint(new Point3f(lowCorner.x, lowCorner.y, highCorner.z));
    }

    /**
     * Linear scan by Euclidean distance; strict < keeps the first of equally near vertices, and an
     * empty collection yields null. The result is the collection's own object, not a copy.
     */
    private Point3f findClosestVertexToPoint(Point3f point)
    {
        Point3f closestVertex = null;
        float closestDistance = Float.MAX_VALUE;
        for (Point3f vertex: vertices)
        {
            float distance = vertex.distance(point);
            if (distance < closestDistance)
            {
                closestVertex = vertex;
                closestDistance = distance;
            }
        }
        return closestVertex;
    }

    ////////////////////////////////////////////////////////////////////////////
    //                          Relative Position                             //
    ////////////////////////////////////////////////////////////////////////////

    public Pair<Float, Point3f> getTranslation(Model3DCompare thisObject)
    {
        /*
            Get the best translation (rotation and translation) that moves the key points of thisObject
            as close as possible to the key points of this model.
        */

        Pair<Float, Point3f> translation = new Pair<Float, Point3f>();
        // Both models need vertices, otherwise their key-vertex arrays hold nulls; when this guard
        // fails, the pair is returned as constructed and never filled.
        if (vertices.size() > 0 && thisObject.vertices.size() > 0)
        {
            // Null means no candidate yet, so the first call always records its result; each call
            // returns the running best, which is passed into the next.
            Float bestWeight = null;

            if (debug != null)
                debug.setOriginalPoints(thisObject.lowerPoints, thisObject.upperPoints);

            // Index shifts 0 to 3 try the compared model unrotated and then turned by 90, 180 and
            // 270 degrees. The shared pair is overwritten in place whenever a shift scores lower,
            // so at the end first holds the winning rotation (null for shift 0) and second the
            // offset.
            bestWeight = calculateBestTranslation(bestWeight, 0, 
                    thisObject.lowerPoints, thisObject.upperPoints, 
                    thisObject.boundsCalculator.getCenterPoint(), translation);
            bestWeight = calculateBestTranslation(bestWeight, 1,
                    thisObject.lowerPoints, thisObject.upperPoints,
                    thisObject.boundsCalculator.getCenterPoint(), translation);
            bestWeight = calculateBestTranslation(bestWeight, 2, 
                    thisObject.lowerPoints, thisObject.upperPoints, 
                    thisObject.boundsCalculator.getCenterPoint(), translation);
            bestWeight = calculateBestTranslation(bestWeight, 3, 
                    thisObject.lowerPoints, thisObject.upperPoints, 
                    thisObject.boundsCalculator.getCenterPoint(), translation);
        }
        return translation;
    }

    /**
     * Scores one orientation of the compared model and updates bestTranslation in place if it
     * beats bestWeight. The weight is the summed distance between paired lower key vertices plus
     * that between paired upper ones, so lower is better and zero is an exact match.
     */
    private Float calculateBestTranslation(
            Float bestWeight, 
            int indexShift, 
            Point3f[] keypointsInput, 
            Point3f[] keypointsOutput, 
            Point3f fromCenterInput,
            Pair<Float, Point3f> bestTranslation)
    {
        // Create an array of the points that were passed in.
        Point3f[] keypointsInputClone = copyPoints(indexShift, keypointsInput);
        // copyPoints builds new Point3f objects, so the rotations and translations below never
        // move the compared model's stored key vertices.
        Point3f[] keypointsOutputClone = copyPoints(indexShift, keypointsOutput);
        // The centre is copied for the same reason, because rotatePoints writes its result back
        // into its argument.
        Point3f fromCenterInputClone = new Point3f(fromCenterInput);

        // Rotate the points about the origin to try to compensate for the input being incorrectly rotated.
        Float rotation = null;
        if (indexShift > 0)
        {
            // For example, indexShift 2 gives 180 degrees, converted to radians. Shift 0 leaves
            // rotation null, which skips the rotation here and the penalty below.
            rotation = (float) Math.toRadians(90 * indexShift);
            rotatePoints(rotation, keypointsInputClone);
            rotatePoints(rotation, keypointsOutputClone);
            rotatePoints(rotation, fromCenterInputClone);
        }
        
        // Keep the rotated points as a separate collection, because they may be used later.
        Point3f[] keypoints = copyPoints(0, keypointsInputClone);
        // A second rotated set lets the centre-aligned and corner-aligned candidates be shifted
        // independently and compared afterwards.
        Point3f[] keypointsOutputCloneAndRotate = copyPoints(0, keypointsOutputClone);

        // Shift the entire shape to be centered with the boundary box.
        Point3f centerTranslation = new Point3f(this.boundsCalculator.getCenterPoint());
        // Offset from the rotated compared centre to this model's centre; for example, centres
        // (5,5,0) and rotated (2,1,0) give (3,4,0).
        centerTranslation.sub(fromCenterInputClone);
        translatePoints(centerTranslation, keypoints);
        translatePoints(centerTranslation, keypointsOutputCloneAndRotate);

        // Determine the weight for centered translation.
        float centerWeight = calculateWeight(lowerPoints, keypoints) + calculateWeight(upperPoints, keypointsOutputCloneAndRotate);

        // Set the translation to move the corner of the shape to the corner of the boundary box.
        Point3f translation = new Point3f(lowerPoints[0]);
        // Here lowerPoints[0] is (0,10,0) and the rotated, shifted first lower key vertex is
        // (2,7,0), giving (-2,3,0). After translation that pair coincides exactly and contributes
        // zero distance.
        translation.sub(keypointsInputClone[0]);

        // Translate the shape by moving the corner to the corner of the boundary box.
        translatePoints(translation, keypointsInputClone);
        translatePoints(translation, keypointsOutputClone);

        // Determine the weight for corner translation.
        float cornerWeight = calculateWeight(lowerPoints, keypointsInputClone) + calculateWeight(upperPoints, keypointsOutputClone);
        float weight = cornerWeight;

        // Determine whether the center or corner translation is better.
        boolean translateCenter = centerWeight < cornerWeight;
        // Strict < means a tie keeps the corner alignment; choosing the centre also swaps in its
        // point arrays so the debug record shows the layout actually chosen.
        if (translateCenter)
        {
            keypointsInputClone = keypoints;
            keypointsOutputClone = keypointsOutputCloneAndRotate;
            weight = centerWeight;
            translation = centerTranslation;
        }

        // If compared object is rotated, make it less likely to keep the rotation.
        if (rotation != null)
            weight *= 1.1f;

        // The 1.1 factor above lets a rotated fit win only when clearly better: a rotated weight
        // of 10 scores 11 and loses to an unrotated 10.5. Strict < keeps the earlier, lower shift
        // on ties.
        if (bestWeight == null || weight < bestWeight)
        {
            bestWeight = weight;
            // first stays null when the unrotated orientation wins; second was computed on rotated
            // points, so it assumes the rotation is applied first.
            bestTranslation.first = rotation;
            bestTranslation.second = translation;
            if (debug != null)
                debug.setBestTranslation(indexShift);
        }
        if (debug != null)
        {
            // Recorded after the update, so the record's bestTranslation is the running best,
            // which is this candidate when it has just won.
            debug.calculateBestTranslation(
                    bestWeight, 
                    weight, 
                    indexShift, 
                    rotation, 
                    keypointsInputClone, 
                    keypointsOutputClone, 
                    bestTranslation, 
                    translateCenter);
        }
        return bestWeight;
    }

    /**
     * Moves each point in place; callers pass only copies made by copyPoints.
     */
    private static void translatePoints(Point3f translation, Point3f[] points)
    {
        for (int i = 0; i < points.length; i++)
        {
            points[i].add(translation);
        }
    }

    /**
     * Varargs lets the single centre point use the same method; set writes each rotated value back
     * into the same object, so callers must pass copies.
     */
    private static void rotatePoints(float rotationRadians, Point3f...points)
    {
        for (int i = 0; i < points.length; i++)
        {
            points[i].set(MathUtilities.rotatePoint(new Point3f(), points[i], rotationRadians));
        }
    }

    /**
     * Cyclic left-shift deep copy, where temp[i] equals points[(i + indexShift) mod length]:
     * [a,b,c,d] with shift 1 becomes [b,c,d,a], and shift 0 is a plain copy. indexShift must lie
     * between 0 and length.
     */
    private static Point3f[] copyPoints(int indexShift, Point3f[] points)
    {
        Point3f[] temp = new Point3f[points.length];
        for (int i = 0; i < points.length - indexShift; i++)
        {
            temp[i] = new Point3f(points[i + indexShift]);
        }
        // Fills the tail: i - length + indexShift folds the indexes past the end back to the
        // front.
        for (int i = points.length - indexShift; i < points.length; i++)
        {
            temp[i] = new Point3f(points[i - points.length + indexShift]);
        }
        return temp;
    }

    /**
     * Sum of Euclidean distances between same-index points; keypointsOutput must be at least as
     * long as keypointsInput, and neither may hold nulls.
     */
    private static float calculateWeight(Point3f[] keypointsInput, Point3f[] keypointsOutput)
    {
        float weight = 0;
        for (int i = 0; i < keypointsInput.length; i++)
        {
            weight += keypointsInput[i].distance(keypointsOutput[i]);
        }
        return weight;
    }

    ////////////////////////////////////////////////////////////////////////////
    //                             Set Size                                   //
    ////////////////////////////////////////////////////////////////////////////
    
    public int compareSizes(Model3DCompare thisObject, boolean swapXY)
    {
        // Determine the number of times the thisObject would repeat in
        // the x, y, and z axis and return the total number of repetitions.

        int xPasses = countPasses(boundsCalculator.getXDim(), (swapXY ? thisObject.boundsCalculator.getYDim() : thisObject.boundsCalculator.getXDim()));
        // With swapXY, the other model's y extent is compared with this x extent, and its x extent
        // with this y extent.
        int yPasses = countPasses(boundsCalculator.getYDim(), (swapXY ? thisObject.boundsCalculator.getXDim() : thisObject.boundsCalculator.getYDim()));
        int zPasses = countPasses(boundsCalculator.getZDim(), thisObject.boundsCalculator.getZDim());

        // A zero count means the compared model is larger along that axis; raising it to 1 keeps
        // the product at least 1. For example, extents 10, 2, 4 against 3, 5, 4 give 3, 0 (raised
        // to 1) and 1, so the result is 3.
        if (xPasses == 0)
            xPasses = 1;
        if (yPasses == 0)
            yPasses = 1;
        if (zPasses == 0)
            zPasses = 1;

        return xPasses * yPasses * zPasses;   
    }

    /**
     * Truncated ratio of the two extents. A flat compared extent gives an infinite ratio, which
     * counts as a single pass.
     */
    private static int countPasses(float extent, float otherExtent)
    {
        float ratio = extent / otherExtent;
        if (Float.isInfinite(ratio))
            return 1;
        // The cast truncates toward zero, so 7.9 gives 7; 0/0 is NaN, which casts to 0, and
        // compareSizes then raises it to 1.
        return (int) ratio;
    }

    /**
     * Each pass groups only the vertices left over from the previous pass, and points still left
     * after the last pass are not returned. Once the points run out, the remaining slots hold
     * thisObject itself. A negative numberOfSplits throws when the array is created.
     */
    public Model3DCompare[] split(Model3DCompare thisObject, int numberOfSplits, boolean swapXY)
    {
        Model3DCompare[] objects = new Model3DCompare[numberOfSplits];
        Iterator<Point3f> iterator = vertices.iterator();
        for (int split = 0; split < numberOfSplits; split++)
        {
            ArrayList<Point3f> remainingPoints = new ArrayList<Point3f>();
            objects[split] = splitOnce(iterator, thisObject, remainingPoints, swapXY);
            // The next pass sees only the points this pass rejected.
            iterator = remainingPoints.iterator();
        }
        return objects;
    }

    private Model3DCompare splitOnce(
            Iterator<Point3f> iterator, 
            Model3DCompare thisObject, 
            Collection<Point3f> remainingPoints, 
            boolean swapXY)
    {
        // Group the points lying close to the first point's group; the others go to remainingPoints.

        if (!iterator.hasNext())
        {
            // With no points left, the compared model itself is returned as the group.
            return thisObject;
        }

        // Loop through all points.
        ArrayList<Point3f> pointsToAddToCurrentGroup = new ArrayList<Point3f>();
        // Seeded with the first point, the group grows in one pass in iteration order. A point
        // rejected early is not reconsidered even if a later member would have been within range;
        // it goes to remainingPoints for the next split.
        pointsToAddToCurrentGroup.add(iterator.next());
        while (iterator.hasNext())
        {
            boolean addToCurrentGroup = false;
            Point3f pointToTest = iterator.next();
            for (Point3f pointInthisObject : pointsToAddToCurrentGroup)
            {
                // A point joins if, on each axis, it lies strictly closer than the limit to some
                // current member. The x and y limits come from the compared model (swapped when
                // swapXY), and the z limit from this model. With an x limit of 2, a gap of 1.5
                // qualifies and a gap of exactly 2 does not.
                if (Math.abs(pointToTest.x - pointInthisObject.x) < (swapXY ? thisObject.boundsCalculator.getYDim() : thisObject.boundsCalculator.getXDim())
                        && Math.abs(pointToTest.y - pointInthisObject.y) < (swapXY ? thisObject.boundsCalculator.getXDim() : thisObject.boundsCalculator.getYDim())
                        && Math.abs(pointToTest.z - pointInthisObject.z) < boundsCalculator.getZDim())
                {
                    addToCurrentGroup = true;
                    break;
                }
            }

            if (addToCurrentGroup)
            {
                pointsToAddToCurrentGroup.add(pointToTest);
            }
            else
            {
                remainingPoints.add(pointToTest);
            }
        }
        // A fresh model is built, so its key vertices come from the group alone.
        return new Model3DCompare(pointsToAddToCurrentGroup);
    }

    ////////////////////////////////////////////////////////////////////////////
    //                                Cache                                   //
    ////////////////////////////////////////////////////////////////////////////
    
    public void addToCache(Pair<Float, Point3f> translation)
    {
        // Lazy creation, so models that never cache anything keep no list.
        if (this.cache == null)
            this.cache = new ArrayList<Pair<Float, Point3f>>();
        this.cache.add(translation);
    }
    
    public ArrayList<Pair<Float, Point3f>> getCache()
    {
        // Returns the live list, or null when nothing has been added.
        return this.cache;
    }
}
