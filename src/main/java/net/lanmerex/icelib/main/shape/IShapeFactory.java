/*
 * Collects shape parameters and validated polygons on a transformable entity. addPolygon passes
 * each polygon to isValidPolygon, which builds the polygon's closed edge loop and rejects it if it
 * has fewer than three points or if two edges cross away from the other edge's endpoints. Accepted
 * polygons are stored as IShape, which reorders them counter-clockwise; rejected ones are only
 * reported on standard error. Cloning copies base-class state through buildClone.
 */
package net.lanmerex.icelib.main.shape;

import java.util.ArrayList;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.interactive.InteractiveIntentClient;
import net.lanmerex.icelib.main.shape.gridmaker.GridLine;
import net.lanmerex.utilities.MathUtilities;

public class IShapeFactory extends TransformableEntity
{
	/**
	 * Public and mutable, so changing it affects every later validation; a crossing within this
	 * distance of an endpoint of the other edge counts as meeting at a vertex.
	 */
	public static float SHAPE_INTERSECTION_TOLERANCE = 0.02f;

	protected ArrayList<IShapeParameter>		allParameters		= new ArrayList<IShapeParameter>();
	protected ArrayList<IShape>					allShapes			= new ArrayList<IShape>();

	public IShapeFactory(String id, TypeObject type, OptionObject option)
	{
		super(id, type, option);
	}
	
	/**
	 * Clones this factory.
	 * 
	 * @return A clone of this object
	 */
	@Override
	public Object clone()
	{
		IShapeFactory newFactory = new IShapeFactory(getId(), currentType, currentOption);
		newFactory = buildClone(newFactory);
		return newFactory;

	}
	
	/**
	 * Copies this factory's state into the given factory.
	 */
	public IShapeFactory buildClone(IShapeFactory newFactory)
	{
		super.buildClone(newFactory);
		return newFactory;
	}
	
	public void addParameter(IShapeParameter parameter)
	{
		allParameters.add(parameter);
	}
	
	/**
	 * Adds a closed polygon as a shape
	 * @param wsPolygon
	 * @param interactiveIntentClient 
	 */
	public void addPolygon(ArrayList<Point3f> wsPolygon, InteractiveIntentClient interactiveIntentClient)
	{
		if (isValidPolygon(wsPolygon))
		{
			allShapes.add(new IShape(wsPolygon));
		}
		else
		{
			System.err.println(" IShapeFactory polygon is invalid");
		}
	}
	
	
	public static boolean isValidPolygon(ArrayList<Point3f> wsPolygon)
	{
		boolean isValid = true;
       
		
		// Fewer than three points cannot enclose an area, so no edges are built.
		if (wsPolygon.size() < 3)
		{
			isValid = false;
		}
		else
		{
			ArrayList<GridLine> shapeEdges = new ArrayList<GridLine>();
    		
    		Point3f pt1 = wsPolygon.get(0);
    		Point3f pt2 = null;
    				
    		for (int p = 1; p < wsPolygon.size(); p++)
    		{
    			pt2 = wsPolygon.get(p);
    			
    			shapeEdges.add(new GridLine(pt1, pt2));
    			
    			pt1 = pt2;
    		}
    		// closing edge back to the first point
    		shapeEdges.add(new GridLine(pt1, wsPolygon.get(0)));
    		
    		
    		for (GridLine edge1 : shapeEdges)
    		{
    			for (GridLine edge2 : shapeEdges)
        		{
        			if (edge2 != edge1)
        			{
					    Point3f is = MathUtilities.getIntersectionPoint(edge1.getStartPoint(), edge1.getEndPoint(), edge2.getStartPoint(), edge2.getEndPoint(), false);
					    
					    if (is != null)
					    {
				    		//otherwise, a vertex connection is valid
				    		if ( is.distance(edge2.getStartPoint()) > SHAPE_INTERSECTION_TOLERANCE && is.distance(edge2.getEndPoint()) > SHAPE_INTERSECTION_TOLERANCE)
				    		{
				    			isValid = false;
				    			break;
				    		}
					    }
					}
    			}

    			// The break above leaves only the inner loop, so the outer one stops here.
    			if (!isValid)
    			{
    				break;
    			}
    		}
		}
		
		return isValid;
	}
}
