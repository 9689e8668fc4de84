/*
 * Accumulates an axis-aligned bounding box over vertices passed to handleVertex, either from a
 * point collection at construction or from a caller using the VertexHandler callback, and can
 * first transform each vertex by a copied matrix. The corners start at opposite infinities so the
 * first vertex sets both. getBoundingCube returns an empty cube until a vertex arrives. Dimensions
 * and center are computed on the first request and cached, so later vertices are not reflected
 * unless calculateDimensionsAndCenter is called again.
 */
package net.lanmerex.utilities;

import java.util.Collection;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.BoundingCube;

public class BoundingCubeCalculator implements VertexHandler
{
    private boolean hasGeometry = false;
    /**
     * With no vertices the corners stay infinite: getXDim gives negative infinity (-inf minus
     * +inf) and the center is NaN.
     */
    private Point3f lowCorner = new Point3f(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY);
    private Point3f highCorner = new Point3f(Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY);
    private Point3f center;
    private Float xDim, yDim, zDim;
    
    private Matrix4f transform;
    
    public BoundingCubeCalculator(Collection<Point3f> formedData)
    {
        calculateBoundingCube(formedData);
    }
    
    public BoundingCubeCalculator()
    {
        
    }
    
    public BoundingCubeCalculator(Matrix4f transform)
    {
    	// The matrix is copied, so later changes to the caller's matrix do not affect this
    	// calculator.
    	this.transform = new Matrix4f(transform);
    }

    public Point3f getLowCorner()
    {
        // Returns the field itself, so a caller that changes the point changes the box.
        return lowCorner;
    }

    public Point3f getHighCorner()
    {
        return highCorner;
    }

	@Override
	public void handleVertex(final float vertexX, final float vertexY, final float vertexZ)
	{
        hasGeometry = true;
        
        float x = vertexX;
        float y = vertexY;
        float z = vertexZ;
        if (transform != null)
        {
        	Point3f point = new Point3f(x, y, z);
        	// Transformed as a point, so the matrix translation applies as well as rotation and
        	// scale.
        	transform.transform(point);

        	x = point.x;
        	y = point.y;
        	z = point.z;
        }
        
        // Each axis is compared with both corners separately, so the first vertex sets low and
        // high at once.
        if (x < lowCorner.x)
        {
            lowCorner.x = x;
        }
        if (x > highCorner.x)
        {
            highCorner.x = x;
        }
        if (y < lowCorner.y)
        {
            lowCorner.y = y;
        }
        if (y > highCorner.y)
        {
            highCorner.y = y;
        }
        if (z < lowCorner.z)
        {
            lowCorner.z = z;
        }
        if (z > highCorner.z)
        {
            highCorner.z = z;
        }
    }
	
	public BoundingCube getBoundingCube()
	{
		// A default BoundingCube stands in for the infinite corners left when no vertex was
		// handled.
		return hasGeometry ? new BoundingCube(lowCorner, highCorner) : new BoundingCube();
	}

	
    /**
     * @param formedData
     */
    private void calculateBoundingCube(Collection<Point3f> formedData)
    {
        for (Point3f vertex : formedData)
        {
            handleVertex(vertex.x, vertex.y, vertex.z);
        }
    }
    
    public Point3f getCenterPoint()
    {
        if(center == null)
        {
            calculateDimensionsAndCenter();
        }
        return center;
    }
    
    public void calculateDimensionsAndCenter()
    {
        xDim = highCorner.x - lowCorner.x;
        yDim = highCorner.y - lowCorner.y;
        zDim = highCorner.z - lowCorner.z;
        // Example: low (0,0,0) and high (4,2,6) give dims 4, 2, 6 and center (2,1,3).
        center = new Point3f(lowCorner.x + xDim/2, lowCorner.y + yDim/2, lowCorner.z + zDim/2);
    }
    
    public float getXDim()
    {
        // Float rather than float, so null means not computed yet.
        if(xDim == null)
        {
            calculateDimensionsAndCenter();
        }
        return xDim;
    }
    
    public float getYDim()
    {
        if(yDim == null)
        {
            calculateDimensionsAndCenter();
        }
        return yDim;
    }
    
    public float getZDim()
    {
        if(zDim == null)
        {
            calculateDimensionsAndCenter();
        }
        return zDim;
    }

}
