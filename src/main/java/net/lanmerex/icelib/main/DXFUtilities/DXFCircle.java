package net.lanmerex.icelib.main.DXFUtilities;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.util.ArrayList;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.canvas2d.Ice2DDXFNode;
import net.lanmerex.icebox.canvas2d.Render2D;
import net.lanmerex.icecad.cadtree.ICadBlockNode;
import net.lanmerex.icecad.cadtree.ICadCircleNode;
import net.lanmerex.icecad.cadtree.ICadLayerTreeNode;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.utilities.Geometry2DUtils;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.Ray;
import net.dalmedex.icecore.icecad.ice.tree.IceCadCircleNode;
import net.dalmedex.icecore.icecad.ice.tree.IceCadNodeContainer;
import net.dalmedex.icecore.icecad.ice.tree.IceCadSymbolTableRecord;

import org.apache.log4j.Logger;

/**
 * A DXF circle kept as its center and radius, plus a polyline that approximates it and is used for
 * painting, picking and bounds.
 */
public class DXFCircle extends DXFObject<ICadCircleNode, IceCadCircleNode>
{   
    /**
     * The amount of degrees between each vertex that approximates the circle
     */
    public static final float CIRCLE_STEP_DEGREES = 10;
	
    /**
     * Stores the vertices that approximate the circle
     * Alternates vertices - ie. point1X, point1Y, point2X, point2Y, point3X, ...
     */
    private float[] circleCoords = null;
    
    /**
     * Stores the center point and radius of the circle
     * ie. centerX, centerY, radius
     */
    private float[] circleInfo = null;
    
    /**
     * The bounds of the DXF circle in a float [] which represent the minimum bounding coordinate x, y
     * and maximum bounding coordinate x, y (in world space)
     */
    private float[] bounds = null;
    
    /**
     * CAD tree node for the circle
     */
    private ICadCircleNode circleCadNode = null;
    
    /**
     * The default DXF circle text to display in the tooltip
     */
    public final static String DXF_CIRCLE_TOOL_TIP_STRING = "DXF_Circle";

    private IceCadCircleNode iceCadCircle;

	private static final Logger log = Logger.getLogger(DXFCircle.class);

    public DXFCircle(Point3f center, float radius)
    {
    	// Layout is centerX, centerY, radius. Every other member reads these fixed indexes.
    	circleInfo = new float[]{center.x, center.y, radius};

        // Now take the circle and convert it to line segments
    	circleCoords = circleToLineSegs(0, 360, circleInfo);
    	
    	// Must run after circleCoords is set, because the bounds are taken from those vertices.
    	calcBounds();
    }
    
    /**
     * Returns the vertices that approximate the circle as line segments
     * Alternates vertices - ie. point1X, point1Y, point2X, point2Y, point3X, ...
     * @param startAngle
     * @param endAngle
     * @param circleInfo float[] centerX, centerY, radius
     */
    public static float[] circleToLineSegs(float startAngle, float endAngle, float[] circleInfo)
    {
    	// The start point below reads circleInfo[2] directly. It is the same radius used for the
    	// later points.
    	float radius = circleInfo[2]; 

        // Convert the circle to a polyline, with a fixed angular step
        // between vertexes
    	ArrayList<Point3f> points = new ArrayList<Point3f>();

        Point3f point = DXFArc.getPointAtAngle(startAngle, circleInfo[2]);
        point.x += circleInfo[0];
        point.y += circleInfo[1];
        points.add(point);

        // The step count is always 360 / 10 = 36, whatever startAngle and endAngle are. For 0 to
        // 360 that gives 38 points (76 floats), and the last two both sit at 360 degrees.
        int steps = (int) Math.abs(360 / CIRCLE_STEP_DEGREES);
        
        // Add the intermediate points
        float angle = startAngle;
        for (int i = 0; i < steps; i++)
        {
            angle += CIRCLE_STEP_DEGREES;
            point = DXFArc.getPointAtAngle(angle, radius);
            point.x += circleInfo[0];
            point.y += circleInfo[1];
            points.add(point);
        }

        // Add the end point
        point = DXFArc.getPointAtAngle(endAngle, radius);
        point.x += circleInfo[0];
        point.y += circleInfo[1];
        points.add(point);

        // Now we need to convert to some float arrays
        float[] coords = new float[points.size() * 2];

        int currentCoordIndex = 0;
        // Flattens the points into x, y pairs, so coords.length is always twice the point count.
        for (int coordIndex = 0; coordIndex < points.size(); coordIndex++)
        {
        	Point3f pt = points.get(coordIndex);
        	coords[currentCoordIndex++] = pt.x;
        	coords[currentCoordIndex++] = pt.y;
        }
        
        return coords;
    }
    
    /**
     * @return the vertices that approximate the circle
     */
	public float[] getFloats()
    {
    	return circleCoords;
    }

    /**
     * @return the vertices that approximate the circle as points
     */
	public ArrayList<Point3f> getVertices()
	{
		ArrayList<Point3f> vertices = new ArrayList<Point3f>();
        // The polyline is 2D, so every vertex gets z = 0.
        for (int coordIndex = 0; coordIndex < circleCoords.length / 2; coordIndex++)
        {        	
        	vertices.add(new Point3f(circleCoords[coordIndex * 2], circleCoords[coordIndex * 2 + 1], 0));
		}
		
		return vertices;
	}
    
    /**
     * @return the bounds of the DXFCircle
     */
    @Override
    public float[] getBounds()
    {
        return bounds;
    }
    
	/**
	 * {@inheritDoc}
	 */
    @Override
    public void paint(Graphics2D g, Transform3D vpc2d, ArrayList<DXFObject> selectedEntities)
    {
        // Cleared first so painted ends up true only if at least one segment is actually drawn.
        setPainted(false);
        
        // bounds check first, only paint if we're going to see it eventually, and if it is above the width limit
        float[] bounds = getBounds();
        Point3f lower = new Point3f(bounds[0], bounds[1], 0);
        Point3f upper = new Point3f(bounds[2], bounds[3], 0);
                        
        // Off-screen circles return here and stay unpainted.
        if (!Render2D.boundsInView(bounds))
            return;
                
        // check zoom - lower zoom means larger coordinates
        vpc2d.transform(lower);
        vpc2d.transform(upper);
        // The circle is skipped when its bounds diagonal is 3 device units or less after the view
        // transform. An external paint context always draws.
        if (Ice2DDXFNode.paintToExternalContext || lower.distance(upper) > 3.0f)
        {
        	float[] coords = getFloats(); 

        	int coordsLength = coords.length / 2;

    		// n points give n - 1 segments between neighbours. The circle closes because the end
    		// point matches the start.
    		for (int i = 0; i < coordsLength - 1; i++)
    		{
    			Point3f start = new Point3f(coords[i * 2], coords[i * 2 + 1], 0);
    			Point3f end = new Point3f(coords[i * 2 + 2], coords[i * 2 + 3], 0);
    			
    			// The rotation is applied before the translation, and only to the painted copy;
    			// the stored coords stay unchanged.
    			if (pseudoRotateMatrix != null)
    			{
    				pseudoRotateMatrix.transform(start);
    				pseudoRotateMatrix.transform(end);
    			}
    			if (pseudoTranslateMatrix != null)
    			{
	    			pseudoTranslateMatrix.transform(start);
	    			pseudoTranslateMatrix.transform(end);
    			}
    			
    			vpc2d.transform(start);
    			vpc2d.transform(end);
    			g.drawLine((int)start.x, (int)start.y, (int)end.x, (int)end.y);
		    	setPainted(true);
    		}
    	}
    }
    
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void destroy(Ice2DDXFNode mynode)
	{
		super.destroy(mynode);
	}
			
    /**
     * Returns the min distanced away from the cursor ray it is
     * @param ray the ray representing the mouse cursor's position
     * @param worldCoords the world coordinates the cursor is pointing at
     * @return the min distanced away from the cursor ray it is,
     * or Float.MAX_VALUE if some error occurs in determining this distance
     */
    @Override
	public float pick(Ray ray, Point3f worldCoords)
    {
    	// Stays Float.MAX_VALUE when the polyline has fewer than two points.
    	float minDist = Float.MAX_VALUE;
    	int coordsLength = circleCoords.length / 2;

    	// Determine minimum distance from line segment to world coordinates
		for (int i = 0; i < coordsLength - 1; i++)
		{
			float lineSegDistance = DXFLine.linePtDist(new Point3f(circleCoords[i * 2], circleCoords[i * 2 + 1], 0),
					new Point3f(circleCoords[i * 2 + 2], circleCoords[i * 2 + 3], 0), worldCoords);
			if (lineSegDistance < minDist)
			{
				minDist = lineSegDistance;
			}
		}
		
		return minDist;
    }

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void pickInCube(Shape pickShape, ArrayList<DXFObject> selectedEntities)
	{
		// Returning early keeps an already selected circle from being added to the list twice.
		if (isSelected())
			return;
    	int coordsLength = circleCoords.length / 2;

    	// Select the circle if any of its line segments intersects the pick shape
		for (int i = 0; i < coordsLength - 1; i++)
		{
			Point3f start = new Point3f(circleCoords[i * 2], circleCoords[i * 2 + 1], 0);
			Point3f end = new Point3f(circleCoords[i * 2 + 2], circleCoords[i * 2 + 3], 0);
			// Stops at the first segment that hits, so the circle is added once.
			if (Geometry2DUtils.shapeIntersectsLine(pickShape, start.x, start.y, end.x, end.y))
			{
				selectedEntities.add(this);
				setSelected(true);
				return;
			}
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
    public void translate(float x, float y)
    {
		// Translate the circle info
		circleInfo[0] += x;
		circleInfo[1] += y;

		// Translate the coords
		for (int coordIndex = 0; coordIndex < circleCoords.length - 1; coordIndex += 2)
		{
			circleCoords[coordIndex] += x;
			circleCoords[coordIndex + 1] += y;
		}
		// Bounds must be rebuilt after any change to circleCoords, or painting and culling use
		// stale extents.
		calcBounds();
    }
    
    /**
     * Calculates the bounds of the DXFCircle and sets it in the field
     */
    public void calcBounds()
    {
    	Point3f[] rectBounds = MathUtilities.calcAxisAlignedBoundingRectXY(getVertices());

    	// Pads each side by 0.2. Center (0,0) with radius 1 gives about -1.2, -1.2, 1.2, 1.2.
    	bounds = new float[]{rectBounds[0].x - 0.2f, rectBounds[0].y - 0.2f, rectBounds[1].x + 0.2f, rectBounds[1].y + 0.2f};
    }
    
    /**
     * Gets the tooltip text for the entity
     * @return the tooltip text for the entity
     */
    @Override
	public String getDefaultTooltipText()
    {
        return DXF_CIRCLE_TOOL_TIP_STRING;
    }
    
    /**
     * Returns a string that can be used for the DXF when saved as an xml file
     * Circle information - ie. "3:" + centerX + ":" + centerY + ":" + radius + ":" + layerId
     * @return
     */
    @Override
	public String getXMLWriterString()
    {
    	String rv = "3:";

    	// Written as the literal text "null" when the circle has no layer node.
    	String layerId = "null";
    	if(layer2DNode != null)
    	{
    		layerId = layer2DNode.getLayerId();
    	}
    	
    	// Example: center (1,2), radius 3 on layer "L" writes "3:1.0:2.0:3.0:L".
    	rv += circleInfo[0] + ":" + circleInfo[1] + ":" + circleInfo[2] + ":" + layerId;
    	return rv;
    }
    
    /**
	 * Creates a circle from an xml string
	 * @param objectValues String[] - { circle info }
	 * @return a DXFCircle created using the objectValues
	 */
	public static DXFCircle parseCircle(String[] objectValues)
	{
		// Index 0 holds the "3" type tag and index 4 the layer id; only 1 to 3 are read here. Bad
		// numbers throw NumberFormatException, and fewer than four values throw
		// ArrayIndexOutOfBoundsException.
		float createX = Float.parseFloat(objectValues[1]);
		float createY = Float.parseFloat(objectValues[2]);
		float createRadius = Float.parseFloat(objectValues[3]);
		
		return new DXFCircle(new Point3f(createX, createY, 0), createRadius);
	}

    /**
     * {@inheritDoc}
     */
    @Override
	public void get3DGeometry(ArrayList<Point3f> vertices)
    {
    	float[] coords = getFloats(); 

    	int coordsLength = coords.length / 2;

    	// Hidden or deleted circles add nothing. Each segment adds its two endpoints, so shared
    	// vertices appear twice.
    	if( this.isLayerVisible() && ! this.isDeleted() )
    	{
    		for (int i = 0; i < coordsLength - 1; i++)
    		{
    			vertices.add(new Point3f(coords[i * 2], coords[i * 2 + 1], 0));
    			vertices.add(new Point3f(coords[i * 2 + 2], coords[i * 2 + 3], 0));
    		}
    	}
    }

	
    @Override
	public boolean canBeRotated()
	{
		return true;
	}
  
    /**
     * Rotates the item about the specified angle around the specified point
     * @param position the position to rotate around
     * @param angle the angle (in degrees) to rotate by
     */
    @Override
	public void rotate(Point3f position, float angle)
    {
		// Rotate the circle info
		Point3f center = new Point3f(circleInfo[0], circleInfo[1], 0);
		// Rotates center in place. The radius is unaffected by rotation.
		MathUtilities.rotatePointRelativeOriginPoint(position, angle, center);
		circleInfo[0] = center.x;
		circleInfo[1] = center.y;

		// Rotate the coords
		for (int coordIndex = 0; coordIndex < circleCoords.length - 1; coordIndex += 2)
		{
			Point3f coord = new Point3f(circleCoords[coordIndex], circleCoords[coordIndex + 1], 0);
			// Vertices turn about the same point as the center, so they stay on the moved circle.
			MathUtilities.rotatePointRelativeOriginPoint(position, angle, coord);
			circleCoords[coordIndex] = coord.x;
			circleCoords[coordIndex + 1] = coord.y;

		}
    	calcBounds();
    }

	@Override
	public Vector3d getWorldScaleVector()
	{
		return null;
	}

	@Override
	public Point3f getBasePointWorldSpace()
	{
		return null;
	}

	@Override
	public Point3f getInsertionPoint()
	{
		return null;
	}

	@Override
	public Point3f getBlockRotation()
	{
		return null;
	}

	@Override
	public Point3f getBlockScale()
	{
		return null;
	}

	@Override
	public float getCadWorldRotation()
	{
		return 0;
	}

	@Override
	public TransformableEntity getSnapParent()
	{
		return null;
	}

	@Override
	public Point3f getNamedPointLocal(String propertyName) {
		return null;
	}

	@Override
	public Vector3f getNamedRotationLocal(String propertyName) {
		return null;
	}

	@Override
	public Vector3f getNamedScaleLocal(String propertyName) {
		return null;
	}
	
    @Override
	public void drawCad(ICadLayerTreeNode parent)
    {
    	// The first call creates and attaches the node. Later calls reuse it and only reschedule
    	// it.
    	if(circleCadNode == null)
    	{
    		circleCadNode = constructCadNode();
    		
    		// Schedule as 'create'
    		circleCadNode.setScheduledAction(0);
    		
    		parent.addChild(circleCadNode);
    	}
    	else
    	{
    		// Schedule as 'move'
    		circleCadNode.setCenter(getCentrePoint());
    		circleCadNode.setScheduledAction(2);
    	}
    }

	@Override
	public void buildCadBlock(ICadBlockNode blockCadNode) {
		ICadCircleNode icadCircleNode = constructCadNode();
		
		// Schedule as 'create'
		icadCircleNode.setScheduledAction(0);
		
		blockCadNode.addChild(icadCircleNode);
	}

	@Override
	public ICadCircleNode constructCadNode() {
		return new ICadCircleNode(this,getCentrePoint(),getRadius());
	}
	
	@Override
    public void doDrawIceCadDotNet(IceCadNodeContainer iceCadNodeParent,
    		IceCadSymbolTableRecord syTableRecord)
    {
		// Built once and then updated in place with the current center and radius.
		if( iceCadCircle == null )
		{
			iceCadCircle = constructCadNodeDotNet(iceCadNodeParent, syTableRecord);
		}
		else
		{
			// on Modify
			iceCadCircle.setStartPoint(getCentrePoint());
			iceCadCircle.setRadius  (getRadius());
		}
    }
    
    @Override
	protected boolean isDxfDataValidForIceCad() {
    	boolean dataIsValid = IceCadCircleNode.isValidRadius( getRadius() );

    	if( !dataIsValid ) {
    		log.warn( "DXF circle data is not valid for ICEcad (radius=" + getRadius() + "), it will not show in ICEcad" );
    	}
    	
		return dataIsValid;
	}

	@Override
    public IceCadCircleNode constructCadNodeDotNet( IceCadNodeContainer iceCadNodeParent,
    		IceCadSymbolTableRecord syTableRecord) {

		return new IceCadCircleNode(iceCadNodeParent,syTableRecord,getCentrePoint(),getRadius());
	}
	
    @Override
	public void destroyCad()
    {
		if (circleCadNode != null)
		{
			// Schedule as 'destroy'
			circleCadNode.setScheduledAction(1);
			// Cleared so a later drawCad builds and attaches a new node.
			circleCadNode = null;
		}
    	
		if( iceCadCircle != null )
		{
			// Erase keeps the reference; only finalDestroyCad destroys it and clears the field.
			iceCadCircle.erase();			
		}		
    }	
    
    @Override
	public void finalDestroyCad() 
    { 
		if( iceCadCircle != null )
		{
			iceCadCircle.destroy();
			iceCadCircle = null;
		}
	}
    
    /**
     * Returns a new point on each call, so callers cannot change circleInfo through it.
     */
    private Point3f getCentrePoint()
    {
    	return new Point3f(circleInfo[0], circleInfo[1], 0);
    }
    
    private float getRadius()
    {
    	return circleInfo[2];
    }

    @Override
	public OptionObject getCurrentOption()
    {
    	return null;
    }
    


	@Override
	public boolean normalizeSVGPositionToMatchCAD() {
		return false;
	}


	@Override
	public DXFObject clone()
	{
		// Rebuilt from center and radius, so the polyline is regenerated. Only layer id and
		// selection are copied.
		DXFCircle newCircle = new DXFCircle(new Point3f(circleInfo[0], circleInfo[1], 0), circleInfo[2]);
		newCircle.setLayerId(layerId);
		newCircle.setSelected(selected);
		return newCircle;
	}
	
	

	@Override
	public DXFObject getTransformedClone(Matrix4f transform)
	{
		// We don't have a true clone for circles
		// So we'll just do a DXFLWPolyLine for now
		DXFLWPolyLine polyLine = new DXFLWPolyLine(circleCoords);
		polyLine.setLayerId(layerId);
		return polyLine.getTransformedClone(transform);
	}

	@Override
	public void handleUnSelect(Solution solution){
		setSelected(false, solution);
	}
}
