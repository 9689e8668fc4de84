package net.dalmedex.icecore.basemodule.baseclasses.worksurfaces.parametric;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.util.ArrayList;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DNode;
import net.lanmerex.icebox.canvas2d.Ice2DShapeNode;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.attributes.FloatAttribute;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.basemodule.interfaces.NotchableWorksurface;

/**
 * A basic notch class. Used to notch out parametric work surfaces.
 */
public class Notch extends TransformableEntity
{
	/**
	 * Used as the z dimension whatever the attributes say, so the bounding cube always spans 250
	 * above and 250 below the centre.
	 */
	public static final float DEFAULT_NOTCH_Z_DIM = 500f;

	//2d drawing
	protected Ice2DShapeNode shapeNode = null;

	/**
	 * One shared list. updateNotchEdges and getNotchEdgesLS clear and refill it, and both getters
	 * return this same instance, so each call overwrites the edges a caller got from an earlier
	 * call.
	 */
	protected ArrayList<NotchEdge> notchEdges = new ArrayList<NotchEdge>();

	/**
	 * Constructor for the Notch class.
	 * @param id The unique ID of the part.
	 * @param name A friendly name for the part.
	 * @param type A TypeObject containing more specific type information
	 * about the part. (e.g. specific model, variant, etc.)
	 * @param option A "layout". The way how the furniture item is rendered.
	 */
	public Notch(String id, String name, TypeObject type, OptionObject option)
	{
		super(id, name, type, option);
	}

	/**
	 * Constructor for a Notch.
	 * @param id The unique ID of the notch.
	 * @param type A TypeObject containing more specific type information
	 * about the part. (e.g. specific model, variant, etc.)
	 * @param option A "layout". The way how the furniture item is rendered.
	 */
	public Notch(String id, TypeObject type, OptionObject option)
	{
		super(id, id, type, option);
	} //constructor

	/**
	 * Clones a Notch.
	 * @return The resulting clone.
	 */
	public Object clone()
	{
		// The three-argument constructor is used, so the clone's name is its id.
		return buildClone(new net.dalmedex.icecore.basemodule.baseclasses.worksurfaces.parametric.Notch(getId(), currentType,
																													  currentOption));
	} //Notch.clone

	/**
	 * Builds a clone of a Notch.
	 * @param clone The notch that this notch should be cloned into.
	 * @return The cloned notch.
	 */
	public net.dalmedex.icecore.basemodule.baseclasses.worksurfaces.parametric.Notch buildClone(net.dalmedex.icecore.basemodule.baseclasses.worksurfaces.parametric.Notch clone)
	{
		super.buildClone(clone);
		return clone;
	} //Notch.buildClone

	/**
	 * De-allocates this notch's 2D canvas nodes.
	 */
	public void destroy2D()
	{
		//destroy 2D
		if(shapeNode != null)
		{ shapeNode.removeFromParent(); }
		super.destroy2D();
	} //Notch.destroy2D

	/**
	 * Draw the 2D canvas nodes for this notch.
	 * @param viewKey The view key of this draw.
	 * @param root A Ice2DContainer to draw the components in.
	 * @param settings The current solution setting.
	 */
	public void draw2D(int viewKey, Ice2DContainer root, SolutionSetting settings)
	{
		// Children are drawn on every pass, even when this notch is not dirty.
		drawChildren2D(viewKey, root, settings);
		if(isDirty(viewKey))
		{
			getShape2D();
			if(shapeNode == null)
			{
				shapeNode = new Ice2DShapeNode(getLayerName(), this, getEntWorldSpaceMatrix(), getShape2D());
				shapeNode.setColor(java.awt.Color.GREEN);
				shapeNode.setStroke(1.f);
				shapeNode.setFillOpacity(0.75f);
				shapeNode.setSelectedStroke(2.f);
				shapeNode.setPseudoMoveable(true);
			}
			else
			{
				shapeNode.setShape(getShape2D());
				shapeNode.setMatrix(getEntWorldSpaceMatrix());
				shapeNode.setPseudoMoveable(true);
			}
			// Re-adds the node only if it is detached, for example after destroy2D removed it.
			if(shapeNode.getParent() == null)
			{ root.add(shapeNode); }
			drawBoundingCubeNode(root);
			drawNamedPointsDebug(root);
			drawWarning(root);
			// Cleared last, so later passes for this view skip the rebuild until the notch is
			// dirtied again.
			setNotDirty(viewKey);
		}
	} //Notch.draw2D

	/**
	 * Retrieves/generates the shape appropriate for the 2D draw pass (in local coordinates).
	 * @return The shape to draw in 2D.
	 */
	public Shape getShape2D()
	{
		Shape shape;
		GeneralPath trapezoidShape = new GeneralPath();
		// Define rectangle path centred on the origin
		float width = (getAttributeValueAsFloat("ICD_Notch_Width"))/2;
		float depth = (getAttributeValueAsFloat("ICD_Notch_Depth"))/2;
		Point3f a = new Point3f(-width, -depth, 0.0f);
		Point3f b = new Point3f(width, -depth, 0.0f);
		Point3f c = new Point3f(width, depth, 0.0f);
		Point3f d = new Point3f(-width, depth, 0.0f);

		// The corners go a, b, c, d, which is counter-clockwise when y points up. The other corner
		// builders in this class use the same order.
		trapezoidShape.append(new Line2D.Float(a.x, a.y, b.x, b.y), false);
		trapezoidShape.append(new Line2D.Float(b.x, b.y, c.x, c.y), false);
		trapezoidShape.append(new Line2D.Float(c.x, c.y, d.x, d.y), false);
		trapezoidShape.append(new Line2D.Float(d.x, d.y, a.x, a.y), false);

		shape = trapezoidShape;

		return shape;
	} //Notch.getShape2D
	
	/**
	 * Retrieves the shape appropriate for the 2D draw pass (in world coordinates).
	 * @return The shape to draw in 2D.
	 */
	public ArrayList<Point3d> getShapeWS()
	{
		// Define rectangle path centred on the origin
		float width = (getAttributeValueAsFloat("ICD_Notch_Width"))/2;
		float depth = (getAttributeValueAsFloat("ICD_Notch_Depth"))/2;
		ArrayList<Point3d> shapePts = new ArrayList<Point3d>();
		Point3d a = new Point3d(-width, -depth, 0.0f);
		Point3d b = new Point3d(width, -depth, 0.0f);
		Point3d c = new Point3d(width, depth, 0.0f);
		Point3d d = new Point3d(-width, depth, 0.0f);
		// The copy constructor makes a separate matrix to transform the points with.
		Matrix4f ml = new Matrix4f(this.getEntWorldSpaceMatrix());
		MathUtilities.transformPoint3d(ml, a);
		MathUtilities.transformPoint3d(ml, b);
		MathUtilities.transformPoint3d(ml, c);
		MathUtilities.transformPoint3d(ml, d);
		shapePts.add(a);
		shapePts.add(b);
		shapePts.add(c);
		shapePts.add(d);

		return shapePts;
	}//getShapeWS()
	
	/**
	 * Retrieves the shape appropriate for the 2D draw pass (in world coordinates).
	 * @return The shape to draw in 2D of Point3f type.
	 */
	public ArrayList<Point3f> getShapeWSFloats()
	{
		// Define rectangle path centred on the origin
		float width = (getAttributeValueAsFloat("ICD_Notch_Width"))/2;
		float depth = (getAttributeValueAsFloat("ICD_Notch_Depth"))/2;
		ArrayList<Point3f> shapePts = new ArrayList<Point3f>();
		Point3f a = new Point3f(-width, -depth, 0.0f);
		Point3f b = new Point3f(width, -depth, 0.0f);
		Point3f c = new Point3f(width, depth, 0.0f);
		Point3f d = new Point3f(-width, depth, 0.0f);
		Matrix4f ml = this.getEntWorldSpaceMatrix();
		// Matrix4f.transform(Point3f) applies the translation as well and changes only the point.
		ml.transform(a);
		ml.transform(b);
		ml.transform(c);
		ml.transform(d);
		shapePts.add(a);
		shapePts.add(b);
		shapePts.add(c);
		shapePts.add(d);

		return shapePts;
	}//getShapeWSFloats

	/**
	 * Return the canvas node for this part.
	 * @return This notch's canvas node.
	 */
	public Ice2DNode getIce2DNode()
	{
		return shapeNode;
	} //Notch.getIce2DNode

	/**
	 * Calculates a dimensions and center point for this notch.
	 */
	protected void calculateDimensionsCenterPoint()
	{
		//cp
		setGeometricCenterPointLocal(new Point3f(0f, 0f, 0f));

		//dimensions
		float xDim = getAttributeValueAsFloat("ICD_Notch_Width");
		float yDim = getAttributeValueAsFloat("ICD_Notch_Depth");
		// The z size is fixed at DEFAULT_NOTCH_Z_DIM and is not taken from an attribute.
		float zDim = DEFAULT_NOTCH_Z_DIM;
		setXDimension(xDim);
		setYDimension(yDim);
		setZDimension(zDim);
		// Each mirror attribute is written only if it exists. Without it, only the internal
		// dimension is set.
		if(getAttributeObject("XDimension") != null)
		{
			((FloatAttribute)getAttributeObject("XDimension")).setCurrentValue(xDim);
		} //if
		if(getAttributeObject("YDimension") != null)
		{
			((FloatAttribute)getAttributeObject("YDimension")).setCurrentValue(yDim);
		} //if
		if(getAttributeObject("ZDimension") != null)
		{
			((FloatAttribute)getAttributeObject("ZDimension")).setCurrentValue(zDim);
		} //if
	} //Notch.calculateDimensionsCenterPoint

	/**
	 * Calculates the bounding cube for this notch.
	 */
	public void calculateBoundingCube()
	{
		//note: x and y dimensions are padded by .5 before halving
		Point3f cp = getGeometricCenterPointLocal();
		// A missing centre falls back to the origin.
		if(cp == null)
		{ cp = new Point3f(); } //if
		// X and y get 0.5 added before halving. A width of 600 gives ±300.25, so the box is 0.5
		// wider overall than the notch. Z is not padded.
		boundingCube.setLower(cp.x - ((getXDimension() + .5f) * .5f),
							  cp.y - ((getYDimension() + .5f) * .5f),
							  cp.z - getZDimension() * .5f);
		boundingCube.setUpper(cp.x + ((getXDimension() + .5f) * .5f),
							  cp.y + ((getYDimension() + .5f) * .5f),
							  cp.z + getZDimension() * .5f);
	} //Notch.calculateBoundingCube

	/**
	 * Builds/updates notch edges.
	 */
	protected void updateNotchEdges()
	{
		// Cleared first so the edges are replaced, not appended.
		notchEdges.clear();
		float width = (getAttributeValueAsFloat("ICD_Notch_Width")) / 2;
		float depth = (getAttributeValueAsFloat("ICD_Notch_Depth")) / 2;
		Point3d a = new Point3d(-width, -depth, 0.0f);
		Point3d b = new Point3d(width, -depth, 0.0f);
		Point3d c = new Point3d(width, depth, 0.0f);
		Point3d d = new Point3d(-width, depth, 0.0f);
		Matrix4f ml = new Matrix4f(this.getEntWorldSpaceMatrix());
		MathUtilities.transformPoint3d(ml, a);
		MathUtilities.transformPoint3d(ml, b);
		MathUtilities.transformPoint3d(ml, c);
		MathUtilities.transformPoint3d(ml, d);
		// Neighbouring edges share the same Point3d objects (b ends one edge and starts the next).
		// Moving one edge's end point in place also moves the next edge's start.
		notchEdges.add(new NotchEdge( a, b ));
		notchEdges.add(new NotchEdge( b, c ));
		notchEdges.add(new NotchEdge( c, d ));
		notchEdges.add(new NotchEdge( d, a ));
	}//updateNotchEdges
	
	/**
	 * Gets notch edges in a local space of choice.
	 * @param inputNotchLS The matrix of the target local space.
	 * @param inputClockwise Whether the edges are ordered in the reverse winding.
	 * @return The notch edges in the given local space, with z flattened to 0.
	 */
	public ArrayList<NotchEdge> getNotchEdgesLS(Matrix4f inputNotchLS, boolean inputClockwise)
	{
		// This clears the same list getNotchEdgesWS returns.
		notchEdges.clear();
		float width = (getAttributeValueAsFloat("ICD_Notch_Width")) / 2;
		float depth = (getAttributeValueAsFloat("ICD_Notch_Depth")) / 2;
		Point3d a = new Point3d(-width, -depth, 0.0D);
		Point3d b = new Point3d(width, -depth, 0.0D);
		Point3d c = new Point3d(width, depth, 0.0D);
		Point3d d = new Point3d(-width, depth, 0.0D);
		
		// Each corner is converted as a Point3f, so the result has only float precision even
		// though it is stored as Point3d.
		Point3f pt1f = new Point3f((float)a.x, (float)a.y, (float)a.z);
		pt1f = MathUtilities.convertSpaces(pt1f, this.getEntWorldSpaceMatrix(), inputNotchLS);
		Point3d localA = new Point3d(pt1f.x, pt1f.y, pt1f.z);
		
		Point3f pt2f = new Point3f((float)b.x, (float)b.y, (float)b.z);
		pt2f = MathUtilities.convertSpaces(pt2f, this.getEntWorldSpaceMatrix(), inputNotchLS);
		Point3d localB = new Point3d(pt2f.x, pt2f.y, pt2f.z);
		
		Point3f pt3f = new Point3f((float)c.x, (float)c.y, (float)c.z);
		pt3f = MathUtilities.convertSpaces(pt3f, this.getEntWorldSpaceMatrix(), inputNotchLS);
		Point3d localC = new Point3d(pt3f.x, pt3f.y, pt3f.z);
		
		Point3f pt4f = new Point3f((float)d.x, (float)d.y, (float)d.z);
		pt4f = MathUtilities.convertSpaces(pt4f, this.getEntWorldSpaceMatrix(), inputNotchLS);
		Point3d localD = new Point3d(pt4f.x, pt4f.y, pt4f.z);

		//safety
		localA.z = 0.0D;
		localB.z = 0.0D;
		localC.z = 0.0D;
		localD.z = 0.0D;
		
		// Clockwise order walks a, d, c, b and back to a, the reverse of the a, b, c, d order used
		// otherwise.
		if(inputClockwise)
		{
			notchEdges.add(new NotchEdge(localA, localD));
			notchEdges.add(new NotchEdge(localD, localC));
			notchEdges.add(new NotchEdge(localC, localB));
			notchEdges.add(new NotchEdge(localB, localA));
		}//if
		else
		{
			notchEdges.add(new NotchEdge(localA, localB));
			notchEdges.add(new NotchEdge(localB, localC));
			notchEdges.add(new NotchEdge(localC, localD));
			notchEdges.add(new NotchEdge(localD, localA));
		}//else
		return notchEdges;
	}//getNotchEdgesLS
	
	/**
	 * Gets notch base point in a local space of choice.
	 * @param inputNotchLS The matrix of the target local space.
	 * @return The notch origin converted into the given local space.
	 */
	public Point3f getNotchBasePtLS(Matrix4f inputNotchLS)
	{
		// The local origin is the notch centre, because the shape is built around it.
		Point3f zeroPt = new Point3f();
		Point3f retVal = MathUtilities.convertSpaces(zeroPt, this.getEntWorldSpaceMatrix(), inputNotchLS);
		return retVal;
	}//getNotchBasePtLS()

	/**
	 * Calculates the notch edges (in world coordinates)
	 * @return 2D line segments representing the notch edges.
	 */
	public ArrayList<NotchEdge> getNotchEdgesWS()
	{
		// Recomputed from the current attributes and matrix on every call.
		updateNotchEdges();
		return notchEdges;
	}//getNotchEdgesWS
	

	/**
	 * Add a notch to the model
	 */
	public void addToSolution(Solution solution)
	{
		super.addToSolution(solution);
		// Only the main solution marks work surfaces for rebuild.
		if(solution.isMainSolution())
		{ updateAffectedWorksurfaces(); }
	} //Notch.addToSolution

	/**
	 * Remove a notch from the model.
	 */
	public void cutFromTree()
	{
		Solution solution = getSolution();
		// Runs before the notch is detached, while it can still look up its solution and surfaces.
		if(solution != null && solution.isMainSolution())
		{ updateAffectedWorksurfaces(); }
		super.cutFromTree();
	} //Notch.cutFromTree

	/**
	 * Marks all notchable work surfaces whose bounding boxes intersect this
	 * notch's bounding box.
	 */
	public void updateAffectedWorksurfaces()
	{
		Solution solution = getSolution();
		if(solution != null && solution.isMainSolution())
		{
			for(NotchableWorksurface worksurface : solution.getChildrenByClass(NotchableWorksurface.class, true, true))
			{
				// The padded bounding cube is used, so a surface that only touches the notch can
				// still be marked.
				if(worksurface.getWorldBoundingCube().intersect(getWorldBoundingCube()))
				{ worksurface.setModified(true); } //if
			} //for
		} //if
	} //Notch.updateAffectedWorksurfaces

	/**
	 * Process a solve
	 */
	public void solve()
	{
		// Read before super.solve(), so the update depends on the state on entry.
		boolean modified = isModified();
		super.solve();
		if(modified)
		{ updateAffectedWorksurfaces(); } //if
	} //Notch.solve

	/**
	 * Category shown in the attribute explorer.
	 */
	public String getAttributeExplorerCategory()
	{ return "Parametric Worksurface Notch"; }

}
