package net.lanmerex.icelib.main;

import acad.IAcadLine;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;

import javax.media.j3d.Transform3D;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DILineNode;
import net.lanmerex.icebox.canvas2d.Render2D;
import net.lanmerex.icecad.cadtree.ICadCircleNode;
import net.lanmerex.icecad.cadtree.ICadLayerTreeNode;
import net.lanmerex.icecad.cadtree.ICadRootNode;
import net.lanmerex.icecad.cadtree.ICadTreeNode;
import net.lanmerex.icelib.undo.iceobjects.Point3fWithUndo;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.PersistentFileManager;
import net.lanmerex.utilities.Ray;
import net.lanmerex.xmlFiles.XMLWriter;
import net.lanmerex.xmlFiles.XmlFileUtilities;
import net.dalmedex.icebox.utilities.Node;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.icecad.ice.tree.IceCadCircleNode;
import net.dalmedex.icecore.icecad.ice.tree.IceCadLayer;
import net.dalmedex.icecore.icecad.ice.tree.IceCadNodeContainer;
import net.dalmedex.icecore.icecad.ice.tree.listener.CadSelectionListener;
import net.dalmedex.icecore.icecad.ice.tree.listener.ICircleCadListener;
import net.dalmedex.vecmath.MathLibraryConversions;

/**
 * A circle stored as a centre (startPoint) and a rim point (endPoint). The radius comes from the
 * distance between them until setRadius fixes it (dxfRead). The ILinePaintable ends map to these
 * two points.
 */
public class CircleEntity extends GeometricEntity implements ILinePaintable
{
	/**
	 * The radius of the circle.
	 */
	private float radius;
	
	/**
	 * The diameter of the circle.
	 */
	private float diameter;
	
	/**
	 * The centre point of the circle.
	 */
	private Point3fWithUndo startPoint;
	
	/**
	 * A point on the circle at the radius distance from the centre point.
	 */
	private Point3fWithUndo endPoint;
	
	/**
	 * Start point of the pseudo line.
	 */
	private Point3f pseudoILineStartPoint;
	
	/**
	 * End point of the pseudo line.
	 */
	private Point3f pseudoILineEndPoint;
	
	/**
	 * Tracks whether either start point of the pseudo line is selected.
	 */
	private boolean startSelected;
	
	/**
	 * Tracks whether either end point of the pseudo line is selected.
	 */
	private boolean endSelected;

	/**
	 * Indicates whether the radius has been set explicitly, so it is no longer derived from the points.
	 */
	private boolean dxfRead;
	
	/**
	 * The AutoCAD line associated with this CircleEntity.
	 */
	private IAcadLine acadILine;
	
	private IceCadCircleNode circleNode = null;
	
	protected ICadCircleNode circleCadNode = null;
	
	/**
	 * Creates a CircleEntity.
	 */
    public CircleEntity(TypeObject typeObj)
	{
		this("Circle Entity", typeObj);
	}
	
	/**
	 * Creates a CircleEntity.
	 * @param name The name of the CircleEntity.
	 */	
	public CircleEntity(String name, TypeObject typeObj)
	{
		this(name, typeObj, typeObj.getDefaultOption());
	}
	
	/**
	 * Creates a CircleEntity.
	 * @param name The name of the CircleEntity.
	 * @param option The Option Object for the CircleEntity
	 */	
	public CircleEntity(String name, TypeObject typeObj, OptionObject option)
	{
		super(name, typeObj, option);
		startPoint = new Point3fWithUndo();
		endPoint = new Point3fWithUndo();
		radius = 0;
		diameter = 0;
		dxfRead = false;
		pseudoILineStartPoint = new Point3f(0,0,0);
		pseudoILineEndPoint = new Point3f(0,0,0);
		startSelected = false;
		endSelected = false;
		iLine = new ILine();
		
		calculate();
	}
	
	public CircleEntity buildClone(CircleEntity clone)
	{
		super.buildClone(clone);
		
		// dxfRead is not copied, so the clone treats its radius as derived from the points.
		clone.radius = radius;
		clone.diameter = diameter;
		clone.setStartPoint(startPoint);
		clone.setEndPoint(endPoint);
		
		// Recalculates only after both points have been copied.
		clone.calculate();
		
		clone.setSnapping(this.isSnapping());
		
		return clone;
	}
	
	/**
	 * Returns a clone of this object.
	 * @return a clone of this CircleEntity.
	 */
	@Override
    public Object clone()
	{
		CircleEntity clone = new CircleEntity(this.getId(), this.currentType, this.currentOption);
		return buildClone(clone);
	}
	
	/**
	 * If the entity has been modified, recalculates it and marks it dirty before solving.
	 * @see GeometricEntity#solve()
	 */
    @Override
    public void solve()
	{
		if (isModified())
		{
			calculate();
			setDirty();
		}
		
		super.solve();
	}
	
    @Override
    public void draw2D(int canvasId, Ice2DContainer container, SolutionSetting setting)
    {
		// Circles left on the "None" layer are moved to "Circle" before drawing.
		if (getLayerName().equalsIgnoreCase("None"))
			setLayerName("Circle");
		
		super.draw2D(canvasId, container, setting);
    }
    
	@Override
    public void translateBasePoint(float x, float y, float z, boolean horizontal)
	{
		// Both points shift by the same offset, keeping the radius. The z and horizontal arguments
		// are not used.
		setStartPoint(getStartPoint3f().x+x, getStartPoint3f().y+y, getStartPoint3f().z);
		setEndPoint(getEndPoint3f().x+x, getEndPoint3f().y+y, getEndPoint3f().z);
	}
	
	/**
	 * Calculates the world shape of the circle from its radius and the entity's world matrix,
	 * and uses its bounds as the selection shape.
	 * @see GeometricEntity#calculateShape()
	 */
    @Override
	public void calculateShape()
	{
		super.calculateShape();
		AffineTransform transform = new AffineTransform();
		MathUtilities.setAffineTransform(transform, getEntWorldSpaceMatrix());

		// The ellipse is built around the local origin, for r=5 at (-5,-5,10,10). This relies on
		// diameter being 2*radius, which setDiameter alone does not keep.
		Shape shape = new Ellipse2D.Float(-radius,-radius,diameter,diameter);
		worldShape = MathUtilities.getTransformedShape(transform, shape);
		
		// Selection uses the bounding rectangle, so clicks in its corners outside the circle still
		// count.
		selectionShape = worldShape.getBounds2D();
	}
	
	/**
	 * Calculates the dimensions and centerpoint of the circle.
	 * @see GeometricEntity#calculateDimensionsCenterPoint()
	 */
	@Override
    public void calculateDimensionsCenterPoint()
	{
		super.calculateDimensionsCenterPoint();
		// Once dxfRead is set, moving the points no longer changes the radius. For start (0,0,0)
		// and end (3,4,0) the radius is 5, the diameter 10 and both dimensions 10.75.
		if (!dxfRead)
			radius = MathUtilities.calculateLength(getStartPoint3f(), getEndPoint3f());
		diameter = radius*2;
		// The dimensions are padded by 0.75 beyond the diameter.
		setXDimension(diameter+0.75f);
		setYDimension(diameter+0.75f);
		// The base point is the centre, so the local frame is centred on the circle.
		setBasePoint(startPoint);
	}
	
	/**
	 * Calculates the Geometric Center Point.
	 * @see GeometricEntity#calculateGeometricCenter()
	 */
	@Override
    public void calculateGeometricCenter()
	{
		setGeometricCenterPointLocal(new Point3f(0,0,0));
	}

	/**
	 * Writes the information unique to Circle Entity to an XML file.
	 * @see GeometricEntity#writeXMLFields(XMLWriter, PersistentFileManager.FileWriter)
	 */
	@Override
    protected void writeXMLFields(XMLWriter xmlWriter, PersistentFileManager.FileWriter fileWriter) throws IOException
	{
		super.writeXMLFields(xmlWriter, fileWriter);
		xmlWriter.writeTextElement("radius", getRadius()+"");
		xmlWriter.writeTextElement("diameter", getDiameter()+"");
		xmlWriter.writeTextElement("startPoint", getStartPoint3f()+"");
		xmlWriter.writeTextElement("endPoint", getEndPoint3f()+"");
	}
	
	/**
	 * Sets information unique to Circle Entity based on an XML file.
	 * @see GeometricEntity#setFieldInfoFromXML(Node, DefaultMutableTreeNode, PersistentFileManager.FileReader)
	 */
	@Override
    protected void setFieldInfoFromXML(Node element, DefaultMutableTreeNode mutTreeNode, PersistentFileManager.FileReader fileReader)
	{
		super.setFieldInfoFromXML(element, mutTreeNode, fileReader);
		// setRadius only takes effect and sets dxfRead when the stored value differs from the
		// current one by more than 0.002. A stored 0 on a fresh entity leaves the radius derived.
		setRadius(XmlFileUtilities.getFloatValueFromXML("radius", element, 0.0f));
		// Stored after setRadius so the saved diameter overrides the one setRadius derived.
		setDiameter(XmlFileUtilities.getFloatValueFromXML("diameter", element, 0.0f));
		// The Point3f overload ignores moves of 0.002 or less, while setEndPoint always applies.
		setStartPoint(getPoint3fValueFromXML("startPoint", element, new Point3f(0,0,0)));
		setEndPoint(getPoint3fValueFromXML("endPoint", element, new Point3f(0,0,0)));
	}
	
	/**
	* @see ILinePaintable#getStartPoint3f()
	*/
    @Override
	public Point3f getStartPoint3f()
	{
		// Returns a copy, whereas getStartPoint returns the live undo-tracked point.
		return startPoint.getCopyPoint();
	}
	
	/**
	* @see ILinePaintable#getEndPoint3f()
	*/
    @Override
	public Point3f getEndPoint3f()
	{
		return endPoint.getCopyPoint();
	}
	
	public Point3fWithUndo getStartPoint()
	{
		return startPoint;
	}
	
	public Point3fWithUndo getEndPoint()
	{
		return endPoint;
	}
	
	public void setStartPoint(Point3fWithUndo point)
	{
		setStartPoint(point.getX(),point.getY(),point.getZ());
	}
	
	/**
	 * Sets the start point, which is also the base point of the Entity, based on a Point3f.
	 * @param point The base point of the Entity.
	 */
    @Override
	public void setStartPoint(Point3f point)
	{
        // Null and moves of 0.002 or less are ignored. Only this overload marks the entity
        // modified; the float and Point3fWithUndo overloads do not.
        if (point!=null && getStartPoint3f().distance(point)>0.002f)
        {
			setStartPoint(point.x, point.y, point.z);
        	this.setModified(true);
        }
	}
	
	/**
	 * @see ILinePaintable#setStartPoint(float, float, float)
	 */
    @Override
	public void setStartPoint(float x, float y, float z)
	{
		// The start point is the centre, so the base point moves with it.
		setBasePoint(x, y, z);
		iLine.setStartPoint(x,y,z);
		startPoint.set(x, y, z);
	}
	
	/**
	 * @see ILinePaintable#setEndPoint(Point3f)
	 */
    @Override
	public void setEndPoint(Point3f point)
	{
		setEndPoint(point.x, point.y, point.z);
	}
	
	public void setEndPoint(Point3fWithUndo point)
	{
		setEndPoint(point.getX(),point.getY(),point.getZ());
	}
	
	/**
	 * @see ILinePaintable#setEndPoint(float, float, float)
	 */
    @Override
	public void setEndPoint(float x, float y, float z)
	{
		// The end point only sets the rim point and leaves the base point and modified flag alone.
		iLine.setEndPoint(x,y,z);
		endPoint.set(x, y, z);
	}
	
	/**
	 * @see ILinePaintable#getILine()
	 */
    @Override
	public ILine getILine()
	{
		// Re-attaches this entity as the line's paintable on every call.
		iLine.setILinePaintable(this);
		return iLine;
	}
	
	/**
	 * Sets the start and end points from the ILine.
	 * @see ILinePaintable#setFromILine()
	 */
    @Override
	public void setFromILine()
	{
		setStartPoint(iLine.getStartPoint());
		setEndPoint(iLine.getEndPoint());
	}
	
	/**
	 * @see ILinePaintable#setDragPoint(Point3f)
	 */
    @Override
	public void setDragPoint(Point3f point)
	{
		// Sets only the radius. The diameter catches up in the next
		// calculateDimensionsCenterPoint, which also re-derives the radius from the points while
		// dxfRead is false.
		radius = MathUtilities.calculateLength(getBasePoint3f(), point);
	}

	/**
	 * Gets the radius of the circle.
	 * @return The radius of the circle.
	 */
	public float getRadius()
	{
		return radius;
	}
	
	/**
	 * Sets the radius of the circle. This also sets the diameter for the circle.
	 * This value is used in the calculation methods, so modifying this will affect the circle.
	 * @param radius The new radius of the circle.
	 */
	public void setRadius(float radius)
	{
		// Changes of 0.002 or less are ignored. A real change also fixes the radius against later
		// point moves.
		if (Math.abs(this.radius-radius)>0.002f)
		{
			this.radius = radius;
			diameter = radius*2;
			dxfRead = true;
			
			this.setModified(true);
		}
	}
	
	/**
	 * Gets the diameter of the circle.
	 * @return The diameter of the circle.
	 */
	public float getDiameter()
	{
		return diameter;
	}
	
	/**
	 * Sets the diameter of the circle.
	 * @param diameter The diameter of the circle.
	 */
	public void setDiameter( float diameter)
	{
		// Does not update the radius or dxfRead. calculateDimensionsCenterPoint later resets it to
		// radius*2.
		this.diameter = diameter;
	}

	/**
	 * True if the end of the pseudo iline is selected.
	 * @return True if the end of the pseudo iline is selected.
	 */
	public boolean isEndSelected() {
		return endSelected;
	}

	/**
	 * Sets the <em>endSelected</em> value.
	 * @param endSelected The <em>endSelected</em> value.
	 */
	public void setEndSelected(boolean endSelected) {
		this.endSelected = endSelected;
	}

	/**
	 * Gets the end point of the pseudo iline.
	 * @return The end point of the pseudo iline.
	 */
	public Point3f getPseudoILineEndPoint() {
		return pseudoILineEndPoint;
	}

	/**
	 * Sets the end point of the pseudo iline.
	 * @param pseudoILineEndPoint The end point of the pseudo iline.
	 */
	public void setPseudoILineEndPoint(Point3f pseudoILineEndPoint) {
		this.pseudoILineEndPoint = pseudoILineEndPoint;
	}

	/**
	 * Get the start point of the pseudo iline.
	 * @return The start point of the pseudo iline.
	 */
	public Point3f getPseudoILineStartPoint() {
		return pseudoILineStartPoint;
	}

	/**
	 * Sets the start point of the pseudo iline.
	 * @param pseudoILineStartPoint The start point of the pseudo iline.
	 */
	public void setPseudoILineStartPoint(Point3f pseudoILineStartPoint) {
		this.pseudoILineStartPoint = pseudoILineStartPoint;
	}

	/**
	 * True if the start point is selected.
	 * @return True if the start point is selected.
	 */
	public boolean isStartSelected() {
		return startSelected;
	}

	/**
	 * Sets the <em>startSelected</em> value.
	 * @param startSelected The <em>startSelected</em> value.
	 */
	public void setStartSelected(boolean startSelected) {
		this.startSelected = startSelected;
	}

	@Override
    public void setILine(ILine i)
	{
		iLine = i;
	}
	
	public void setCADILine(net.lanmerex.acad.acax.IAcadLine i)
	{
		
	}
	
	public net.lanmerex.acad.acax.IAcadLine getCADILine()
	{
		return null;
	}
	
	public IAcadLine getAcadILine()
	{
		return acadILine;
	}
	
	public void setAcadILine(IAcadLine i)
	{
		acadILine = i;
	}
	
	/**
	 * Changes the rotation of the entity.
	 * @param theta The rotated amount.
	 * @param rotationPoint The axis of the rotation.
	 */
	@Override
    public void changeRotation(float theta, Point3f rotationPoint)
	{
		// Both points turn by theta about rotationPoint, so their distance and the derived radius
		// are unchanged.
		setRotation(getRotation()+theta);
		
		Point3f startPointCopy = new Point3f( getStartPoint3f());
        Point3f endPointCopy = new Point3f( getEndPoint3f());
        
        float startTheta = MathUtilities.calculateRotation(rotationPoint, startPointCopy);
		startTheta += theta;
		
		float endTheta = MathUtilities.calculateRotation(rotationPoint, endPointCopy);
		endTheta += theta;
		
		float startRadius = MathUtilities.calculateLength(rotationPoint, startPointCopy);
		float endRadius = MathUtilities.calculateLength(rotationPoint, endPointCopy);
		
		Point3f newStart = MathUtilities.calculateNextPoint(startTheta, startRadius, rotationPoint);
		Point3f newEnd = MathUtilities.calculateNextPoint(endTheta, endRadius, rotationPoint);
		
		setStartPoint(newStart.x, newStart.y, newStart.z);
		setEndPoint(newEnd.x, newEnd.y, newEnd.z);
	}
	
	/**
	 * Determines if a ray hits close enough to the curve of the circle to be considered a part.
	 * @see Entity#shapeContains(Ray)
	 */
    @Override
    protected boolean shapeContains(Ray ray)
	{
		// The matrix is cloned before inverting so the entity's own world matrix is left
		// unchanged.
		Matrix4f m0 = (Matrix4f) getEntWorldSpaceMatrix().clone();
		m0.invert();

		org.openmali.vecmath2.Point3f ray2 = new org.openmali.vecmath2.Point3f();
		// Brings the ray into the circle's local frame, where the centre is the origin. ray2 then
		// holds the XY-plane hit in local coordinates.
		Ray r = ray.transform(m0);
    	         
        Render2D.worldXYPlane.rayIntersectionParametric(MathLibraryConversions.toXithPoint3f(r.getBasePoint()), MathLibraryConversions.toXithVector3f(r.getDirection()), ray2);
        
        // The value is the distance from the rim, so a hit counts within 5 of it on either side
        // whatever the radius. For r=10, a hit at (6,7) gives ≈0.78 and counts.
        float dist2 = Math.abs(radius-(float)Math.sqrt(ray2.getX()*ray2.getX()+ray2.getY()*ray2.getY()));
        return dist2 <= 5;
	}

	/**
	 * Determines whether bounding cube selection should occur or not.
     * The following condition must hold true:  The entire circle cannot be fully contained in the 
     * bounding cube and part of the circle must intersect the cube.
	 * @see Entity#shapeContains(BoundingCube)
	 */
	@Override
    protected boolean shapeContains(BoundingCube boundingCube)
	{
		org.openmali.vecmath2.Point3f lower = boundingCube.getLower();
		org.openmali.vecmath2.Point3f upper = boundingCube.getUpper();
		Rectangle2D.Float zoom = new Rectangle2D.Float();
		zoom.setFrameFromDiagonal(lower.getX(), lower.getY(), upper.getX(), upper.getY());
        
        //Calculate the center and radius of the circle using the entity rotation.
        Point3f centerPoint = new Point3f(0,0,0);
        // The world centre is the local origin run through the entity's world matrix.
        getEntWorldSpaceMatrix().transform(centerPoint);

        Point3f radiusPoint = new Point3f(centerPoint);
        // setFrameFromCenter takes a corner, so offsetting both axes by the radius gives a 2r
        // square. For centre (2,3) and r=4 the frame is (-2,-1) to (6,7).
        radiusPoint.x += radius;
        radiusPoint.y += radius;
        
        //Create the circle shape.
        Ellipse2D.Float circle = new Ellipse2D.Float();
        circle.setFrameFromCenter(centerPoint.x,centerPoint.y, radiusPoint.x, radiusPoint.y);
        
		// True when the box touches the circle's disc but does not lie wholly inside it. A box
		// that encloses the whole circle also selects it.
		return !circle.contains(zoom) && circle.intersects(zoom);
	}
	
	/**
	 * Indicates that real time solving should not occur on CircleEntity.
	 * @see Entity#isRealTimeSolve()
	 */
	@Override
    public boolean isRealTimeSolve()
	{
		return false;
	}
	
	/**
	 * Gets a description for CircleEntity.
	 * @see Entity#getDescription()
	 */
    @Override
	public String getDescription()
	{
		return "Circle";
	}
	
	/**
	 * Determines if a circle is in view.
	 * @see Entity#isInView(Rectangle2D.Float)
	 */
    @Override
	public boolean isInView(Rectangle2D.Float zoomWindow)
	{
		// Uses the transformed ellipse, not the bounding rectangle used for selection.
		return worldShape.intersects(zoomWindow);
	}
	
	/**
	 * Determines if a circle is too small to be drawn at the given scale.
	 * @see Entity#isTooSmall(Transform3D)
	 */
    @Override
	public boolean isTooSmall(Transform3D transform)
	{
		// Compares area times scale with 20. At scale 1, r=2 gives about 12.57, too small, while
		// r=3 gives about 28.27.
		return (float)(Math.PI*radius*radius*transform.getScale()) < 20f;
	}
	
	@Override
	public boolean isSelectedOnMouseDrag()
	{
		return true;
	}
	
	/**
	 * CircleEntitys should not be solved in real time
	 */
	@Override
    public void realTimeSolveLength(boolean stretch)
	{
		
	}

    @Override
    public void drawCad(ICadTreeNode rootNode, int index)
    {
        if (isDirty(index))
        {
            setNotDirty(index);
            // The cast requires rootNode to be an ICadRootNode with at least three layers.
            ICadLayerTreeNode iCadLayerTreeNode = ((ICadRootNode)rootNode).getLayers().get(2);

            if (circleCadNode==null)
            {
                // The action code is 0 when the node is first created, 2 when an existing node is
                // updated, and 1 in destroyCad.
                circleCadNode = new ICadCircleNode(this, getStartPoint3f(), getRadius());
                circleCadNode.setScheduledAction(0);
                iCadLayerTreeNode.addChild(circleCadNode);
            }
            else
            {
                circleCadNode.setCenter(getStartPoint3f());
                circleCadNode.setRadius(getRadius());
                circleCadNode.setScheduledAction(2);
            }
        }
    }

    @Override
	public void destroyCad()
	{
		if (circleCadNode!=null)
		{
			circleCadNode.setScheduledAction(1);
			// Cleared so the next drawCad builds a new node.
			circleCadNode = null;
		}
		
		if (circleNode!=null)
		{
			// Only erased here; the node is kept and reused until finalDestroyCad destroys it.
			circleNode.erase();
		}
		
		super.destroyCad();
	}
	
	@Override
	public void finalDestroyCad()
	{
		if (circleNode!=null)
		{
			circleNode.destroy();
			circleNode = null;
		}
		
		super.finalDestroyCad();
	}
	
    @Override
    public ILinePaintable getStampableILine()
    {
        return this;
    }

    @Override
    public BoundingCube getStartSelectionCube()
    {
        return null;
    }

    @Override
    public BoundingCube getEndSelectionCube()
    {
        return null;
    }

    @Override
    public void modifyIntersections()
    {

    }

    @Override
    public Ice2DILineNode get2DILineNode()
    {
        return null;
    }

    @Override
    public ILinePaintable getILineToResize(Point3f drag)
    {
        return this;
    }

    @Override
    public float getPreviewLength(float currentLength)
    {
        return currentLength;
    }
    
    @Override
    public void drawIceCadDotNet(int canvasIndex, IceCadNodeContainer iceCadNodeContainer, IceCadIceApp icedgeAccess)
    {
        if (isDirty(canvasIndex))
        {
            setNotDirty(canvasIndex);
            
            if (circleNode==null)
            {
                // Listeners are attached once, on creation; later redraws only update the centre
                // and radius.
                circleNode = new IceCadCircleNode(iceCadNodeContainer, getCadLayer(iceCadNodeContainer, true), getStartPoint3f(), getRadius());
                circleNode.setCadListener(new ICircleCadListener(icedgeAccess.getCommandWrapperContainer(), this, circleNode));
                circleNode.setSelectListener(new CadSelectionListener(icedgeAccess.getSelectionContainer(), this, circleNode));
            }
            else
            {
                circleNode.setStartPoint(getStartPoint3f());
                circleNode.setRadius(getRadius());
            }
        }
        
        // Children are drawn even when this circle is not dirty.
        drawChildrenIceCadDotNet( canvasIndex, iceCadNodeContainer, icedgeAccess);
    }

    @Override
    protected IceCadLayer getCadLayer(IceCadNodeContainer cadTree)
    {
        return cadTree.getLayer("ICE Geometry");
    }
}
