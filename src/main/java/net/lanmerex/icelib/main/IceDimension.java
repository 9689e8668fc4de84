/*
 * Builds and draws a linear dimension for an entity from three points: two anchors, each the foot
 * of one extension line, and a clicked point whose y sets the height of a horizontal dimension
 * line. calculateSpace is the central step. It derives local geometry, applies any pending CAD
 * edit to the entity's persistence aspect, adds the stored offset in screen space, rebuilds the
 * final geometry and picks the text location. draw2D and the four-argument drawIceCadDotNet call
 * calculateSpace first and then push the result into a 2D canvas node or an IceCad node; drawCad
 * feeds an ICadDimAlignedNode instead. Equality and hashing use only the two anchors.
 */
package net.lanmerex.icelib.main;

import com.dalmedex.icebox.icecore.aspects.IceAutoDimensionPersistenceAspect;
import com.dalmedex.icebox.icecore.dimensions.PersistentDimensionHost;

import java.awt.geom.Line2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DDimensionNode;
import net.lanmerex.icecad.cadtree.ICadDimAlignedNode;
import net.lanmerex.icecad.cadtree.ICadTreeNode;
import net.lanmerex.icelib.filehandling.UserConfigurationProperties;
import net.lanmerex.icelib.ui.userpreferences.IceOptionProperty;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.MeasurementUtility;
import net.lanmerex.utilities.Ray;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.icecad.ice.tree.CadDimensionStyle;
import net.dalmedex.icecore.icecad.ice.tree.IceCadAlignedDimensionNode;
import net.dalmedex.icecore.icecad.ice.tree.IceCadLayer;
import net.dalmedex.icecore.icecad.ice.tree.IceCadNodeContainer;
import net.dalmedex.icecore.icecad.ice.tree.listener.IceAlignedDimensionCadListener;

import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Holder class for dimensions.
 */
public class IceDimension implements IceDimensionInterface
{
	/**
	 * Text-state codes. The value given to setPendingCADActions is written to the aspect as the
	 * text state, read back into currentTextState by applyWorldOffsets, and handed to the IceCad
	 * node as its text-move mode; handlePendingCADActions treats 0 differently from 1 and 2.
	 */
	public static final int UNDEFINED_TEXT_STATE   = -1;
	public static final int KEEP_DIM_LINE_WITH_TEXT = 0;
	public static final int MOVE_TEXT_ADD_LEADER   = 1;
	public static final int MOVE_TEXT_NO_LEADER    = 2;

	/**
	 * Local-space defining points, stored by reference: the constructor and setters keep the
	 * caller's objects, and transformPoints changes them in place. Only the anchors' x and y and
	 * the clicked point's y shape the geometry.
	 */
	private Point3f extLine1Point;
	private Point3f extLine2Point;
	private Point3f clickedPoint;
	/**
	 * Always the same instance, overwritten by calculateSpace with the midpoint of the local
	 * dimension line before any offset, so holders of getTextPoint see each update.
	 */
	private Point3f textPoint = new Point3f();

	/**
	 * Local-space geometry pairs, refilled with new points by every calculateSpace;
	 * handlePendingCADActions takes the midpoint of dimensionLine as the reference for a dragged
	 * dimension point.
	 */
	private Point3f[] dimensionLine = new Point3f[2];
	private Point3f[] extensionLine1 = new Point3f[2];
	private Point3f[] extensionLine2 = new Point3f[2];
	private Point3f[] tickLine1 = new Point3f[2];
	private Point3f[] tickLine2 = new Point3f[2];

	//_FINAL represents a point, extended line, etc. with all transformations applied
	private Point3f finalExtLine1Point;
	private Point3f finalExtLine2Point;
	private Point3f finalClickedPoint;

	/**
	 * Built from points that go to screen space, get the stored dimension-point offset and come
	 * back, so they sit in local space and differ from the plain geometry only by that offset.
	 */
	private Point3f[] finalDimensionLine = new Point3f[2];
	private Point3f[] finalXLine1 = new Point3f[2];
	private Point3f[] finalXLine2 = new Point3f[2];
	private Point3f[] finalTickLine1 = new Point3f[2];
	private Point3f[] finalTickLine2 = new Point3f[2];

	/**
	 * Replaced by a new object on each calculateTextLocation; draw2D uses it as the 2D text
	 * anchor.
	 */
	private Point3f   calculatedTextLocationLocalSpace = new Point3f(); //always in local space
	/**
	 * Only assigned when the aspect holds a stored text location; the default-midpoint branch
	 * leaves whatever it held, and drawIceCadDotNet passes it unchanged to the IceCad node.
	 */
	private Point3f   calculatedTextLocationWorldSpace = null;
	/**
	 * Null until the aspect or a pending CAD action supplies a value; passed as-is to the IceCad
	 * node.
	 */
	private Boolean   useDefaultTextLocation = null;

	/**
	 * Starts undefined and changes only when applyWorldOffsets finds a persistence aspect.
	 */
	private int currentTextState = UNDEFINED_TEXT_STATE;

	private float dimension;

	private String layerName = "Dimensions";

	/**
	 * Created lazily by draw2D and nulled by destroy2D; shapeContains dereferences it, so it needs
	 * a draw2D first.
	 */
	private Ice2DDimensionNode dimensionRootNode;
	/**
	 * the measurement type
	 */
	private int                measurementType;

	private float             offset            = 0f;

	private TransformableEntity entity;

	/**
	 * Defaults to a quarter turn; drawCad rotates the points by it for ElevationEntity owners and
	 * hands it to the CAD tree node.
	 */
	private float             rotationOffset    = (float) Math.PI / 2f;

	private boolean           modifyDimPoints   = true;

	private boolean           fixTextRotation   = false;

	/**
	 * Created on the first addIceNodeListener, so getIceNodesListeners returns null until then.
	 * Both lists are copied onto dimNode only when that node is created, so listeners added later
	 * do not reach an existing node.
	 */
	private List<IceNodeListener> listeners;
	private final List<IceNodeDeleteListener> DELETE_LISTENERS = new ArrayList<IceNodeDeleteListener>();
	private boolean enableMetric = false;
	/**
	 * CAD tree node driven by drawCad through scheduled actions.
	 */
	private ICadDimAlignedNode dimNode = null;
	/**
	 * IceCad node created and updated by drawIceCadDotNet; destroyCad only erases it,
	 * finalDestroyCad destroys and drops it.
	 */
	private IceCadAlignedDimensionNode iceCadDimNode = null;

	private boolean isNodeSelectable = true;

	private String desiredCADLayer = null;

	/**
	 * Cached by getCadLayer on first lookup and cleared by destroyCad, so the next draw looks the
	 * layer up again.
	 */
	private IceCadLayer cadLayer = null;

	/**
	 * Pending CAD edit, written together by setPendingCADActions and consumed once by
	 * handlePendingCADActions when all three points are non-null.
	 */
	private Point3f              dimPointWorld = null;
	private Point3f              dimPointDelta = null;

	private Point3f              textPointWorld = null;

	/**
	 * Not reset after consumption; it is only read again once a new set of points arrives.
	 */
	private int                  newDimTMove    = -1;

	private Boolean              incomingDefaultTextLocation = null;

	/**
	 * Constructor
	 *
	 * @param entity the entity
	 * @param p0     the start of the line
	 * @param p1     the end of the line
	 * @param p2     the clicked point
	 * @param dim    the dim
	 */
	public IceDimension(TransformableEntity entity, Point3f p0, Point3f p1, Point3f p2, float dim)
	{
		// A measurement type of -1 makes draw2D use the overload that formats the value without an
		// explicit type.
		this(entity, p0, p1, p2, dim, -1);
	}

	public IceDimension(TransformableEntity entity, Point3f p0, Point3f p1, Point3f p2, float dim, int measurementType)
	{
		extLine1Point = p0;
		extLine2Point = p1;
		clickedPoint = p2;
		this.entity = entity;
		dimension = dim;
		this.measurementType = measurementType;
	}

	private String parseUnitToString(int extraState, float value)
	{
		return "";
	}

	@Override
	public void draw2D(int index, Ice2DContainer container, SolutionSetting setting, Matrix4f matrix4f)
	{

		// Must run first: it fills the final arrays and the text point read below, which hold null
		// entries before the first call.
		calculateSpace(matrix4f);

		// Get the proper dim text size..
		Solution solution = entity.getSolution();
		// Fallback font size when the entity has no solution.
		float dimTextSize = 4.0f;
		if (solution != null)
		{
			dimTextSize = solution.getTagFontSize();
		}

		String dimStr;
		if (measurementType == -1)
		{
			dimStr = MeasurementUtility.parseUnitToString(dimension);
		}
		else
		{
			dimStr = MeasurementUtility.parseUnitToString(measurementType, dimension);
		}

		// Copies of the final geometry; only x and y reach the Line2D shapes, so z is dropped.
		Point3f d0 = new Point3f(getFinalDimensionLine()[0]);
		Point3f d1 = new Point3f(getFinalDimensionLine()[1]);
		Point3f e0 = new Point3f(getFinalXLine1()[0]);
		Point3f e1 = new Point3f(getFinalXLine1()[1]);
		Point3f f0 = new Point3f(getFinalXLine2()[0]);
		Point3f f1 = new Point3f(getFinalXLine2()[1]);
		Point3f g0 = new Point3f(getFinalTickLine1()[0]);
		Point3f g1 = new Point3f(getFinalTickLine1()[1]);
		Point3f h0 = new Point3f(getFinalTickLine2()[0]);
		Point3f h1 = new Point3f(getFinalTickLine2()[1]);
		Point3f i0 = new Point3f(getCalculatedTextPoint());

		Line2D.Float dimLine = new Line2D.Float(d0.x,    d0.y,    d1.x,    d1.y);
		Line2D.Float xLine   = new Line2D.Float(e0.x,    e0.y,    e1.x,    e1.y);
		Line2D.Float xLine2  = new Line2D.Float(f0.x,    f0.y,    f1.x,    f1.y);
		Line2D.Float tick    = new Line2D.Float(g0.x,    g0.y,    g1.x,    g1.y);
		Line2D.Float tick2   = new Line2D.Float(h0.x,    h0.y,    h1.x,    h1.y);

		// The node is built once; the setters below run on every call, the first included, so
		// later calls update the same node instead of creating a new one.
		if (dimensionRootNode == null)
		{
			dimensionRootNode = new Ice2DDimensionNode(layerName, this, matrix4f, xLine, xLine2, dimLine, tick, tick2, i0, dimStr, dimTextSize);
			dimensionRootNode.setSelectable(isNodeSelectable);
		}

		dimensionRootNode.setMatrix(matrix4f);
		dimensionRootNode.setExtensionLine1(xLine);
		dimensionRootNode.setExtensionLine2(xLine2);
		dimensionRootNode.setDimensionLine(dimLine);
		dimensionRootNode.setTickLine1(tick);
		dimensionRootNode.setTickLine2(tick2);
		dimensionRootNode.setTextPoint(i0);
		dimensionRootNode.setDimText(dimStr);
		dimensionRootNode.setFontSize(dimTextSize);
		dimensionRootNode.setBounds(entity.getLocalBoundingRect());

		// The containment check keeps repeated draws from adding the node twice, and re-adds it if
		// it was removed from the container.
		boolean contains = container.containsNode(dimensionRootNode);

		if (!contains)
		{
			container.add(dimensionRootNode);
		}
	}

	public void calculateDimensionShapes()
	{
	}

	public void transformPoints(TransformableEntity entity, float elevationZ)
	{
		// Cloned so invert() works on a copy and not on the object the given entity returned.
		Matrix4f inverseEntityMatrix = (Matrix4f) entity.getEntWorldSpaceMatrix().clone();
		inverseEntityMatrix.invert();

		// Result is scale(elevationZ) × inverse(argument entity world) × (this entity world). A
		// point goes from this entity's local space to world, into the argument entity's local
		// space, then is scaled uniformly. When both entities share the same world matrix, the
		// middle factors cancel and points are simply scaled by elevationZ.
		Matrix4f transform = new Matrix4f();
		transform.setIdentity();
		transform.setScale(elevationZ);

		// The three stored point objects are changed in place, so any caller sharing those
		// references sees the new values.
		transform.mul(inverseEntityMatrix);
		transform.mul(this.entity.getEntWorldSpaceMatrix());
		transform.transform(extLine1Point);
		transform.transform(extLine2Point);
		transform.transform(clickedPoint);
	}


	/**
	 * Allows the ray to test if it intersects the shape's bounds.
	 *
	 * @param intoRoom          the intersection ray in room space
	 * @return true if they intersect, otherwise false
	 */
	public boolean shapeContains(Ray intoRoom)
	{
		// Requires a live 2D node: dimensionRootNode is null before draw2D and after destroy2D.
		return dimensionRootNode.shapeContains(intoRoom);
	}

	@Override
	public void destroy()
	{
		// Tears down the 2D node first, then schedules the CAD tree delete and erases the IceCad
		// node.
		destroy2D();
		destroyCad();
	}

	@Override
	public void destroy2D()
	{
		if (dimensionRootNode != null)
		{
			// Nulling the field lets the next draw2D build a fresh node.
			dimensionRootNode.removeFromParent();
		}
		dimensionRootNode = null;
	}

	/**
	 * Gets the clicked point
	 *
	 * @return
	 */
	public Point3f getClickedPoint()
	{
		return clickedPoint;
	}

	public Point3f getTextPoint()
	{
		return textPoint;
	}

	public void setClickedPoint(Point3f pt)
	{
		clickedPoint = pt;
	}

	/**
	 * Gets the exten line1 UserPoint
	 *
	 * @return
	 */
	public Point3f getExtLine1Point()
	{
		return extLine1Point;
	}

	/**
	 * Sets the exten line1 UserPoint
	 *
	 * @param pt extension line 1 point
	 */
	public void setExtLine1Point(Point3f pt)
	{
		extLine1Point = pt;
	}

	/**
	 * Gets the exten line2 UserPoint
	 *
	 * @return extLine2Point
	 */
	public Point3f getExtLine2Point()
	{
		return extLine2Point;
	}

	/**
	 * Sets the exten line2 UserPoint
	 *
	 * @param pt extension line 2 point
	 */
	public void setExtLine2Point(Point3f pt)
	{
		extLine2Point = pt;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public float getDimension()
	{
		return dimension;
	}

	/**
	 * Sets the dimension.
	 *
	 * @param d the dimension
	 */
	public void setDimension(float d)
	{
		dimension = d;
	}

	@Override
	public Ice2DDimensionNode getDimensionRootNode()
	{
		return dimensionRootNode;
	}

	public void setDimensionRootNode(Ice2DDimensionNode front2DRootNode)
	{
		this.dimensionRootNode = front2DRootNode;
	}

	/**
	 * Gets the entity that owns this dimension
	 *
	 * @return the entity
	 */
	@Override
	public TransformableEntity getEntity()
	{
		return entity;
	}

	/**
	 * Sets the entity that owns this dimension
	 */
	public void setEntity(TransformableEntity entity)
	{
		this.entity = entity;
	}

	@Override
	public int compareTo(IceDimensionInterface dim)
	{
		// The argument must be an IceDimension, otherwise the cast throws.
		IceDimension dimIce = (IceDimension) dim;
		// Values within 0.01 fall through to point comparison. Both anchors matching within 0.01
		// give 0; otherwise the anchors are ordered exactly by x, y, z. Example: values 10.000 and
		// 10.005 with first anchors (1,0,0) and (2,0,0) give -1.
		if (MathUtilities.isSameFloat(getDimension(), dimIce.getDimension(), 0.01f))
		{
			boolean extLine1PointsSame = MathUtilities.isSamePoint(extLine1Point, dimIce.extLine1Point, 0.01f);
			boolean extLine2PointsSame = MathUtilities.isSamePoint(extLine2Point, dimIce.extLine2Point, 0.01f);
			if(extLine1PointsSame && extLine2PointsSame)
			{
				return 0;
			}
			else
			{
				int c = subCompare(extLine1Point, dimIce.extLine1Point);
				if(c == 0)
				{
					c = subCompare(extLine2Point, dimIce.extLine2Point);
				}
				return c;
			}
		}
		else
		{
			// Reached only when the values differ by more than the tolerance, so the larger value
			// sorts after.
			if (getDimension() > dimIce.getDimension())
			{
				return 1;
			}
			else
			{
				return -1;
			}
		}
	}

	private int subCompare(Point3f p1, Point3f p2)
	{
		// Exact lexicographic comparison with Float.compare, which orders -0.0 below 0.0 and NaN
		// above every number.
		int c = Float.compare(p1.x, p2.x);
		if(c == 0)
		{
			c = Float.compare(p1.y, p2.y);
			if(c == 0)
			{
				c = Float.compare(p1.z, p2.z);
			}
		}
		return c;
	}

	@Override
	public boolean equals(Object ice)
	{
		// Ignores the measured value and the clicked point: two dimensions with the same anchors
		// (within 0.01) are equal even if they measure differently.
		if (ice != null && ice instanceof IceDimension)
		{
			IceDimension iceDim = (IceDimension) ice;
			boolean extLine1PointsSame = MathUtilities.isSamePoint(extLine1Point, iceDim.extLine1Point, 0.01f);
			boolean extLine2PointsSame = MathUtilities.isSamePoint(extLine2Point, iceDim.extLine2Point, 0.01f);
			if(extLine1PointsSame && extLine2PointsSame)
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		else
		{
			return false;
		}
	}

	@Override
	public int hashCode()
	{
		// HashCodeBuilder requires odd seeds. Only the six anchor coordinates, each passed through
		// MathUtilities.round with 2, feed the hash, the same fields equals compares.
		HashCodeBuilder b = new HashCodeBuilder(73, 53);
		double rounded1 = MathUtilities.round(extLine1Point.x, 2);
		b.append(rounded1);
		double rounded1y = MathUtilities.round(extLine1Point.y, 2);
		b.append(rounded1y);
		double rounded1z = MathUtilities.round(extLine1Point.z, 2);
		b.append(rounded1z);
		double rounded2 = MathUtilities.round(extLine2Point.x, 2);
		b.append(rounded2);
		double rounded2y = MathUtilities.round(extLine2Point.y, 2);
		b.append(rounded2y);
		double rounded2z = MathUtilities.round(extLine2Point.z, 2);
		b.append(rounded2z);
		int result = b.toHashCode();
		return result;
	}

	@Override
	public String toString()
	{
		return "IceDimension: " + " dimension: " + dimension + " ExtLine1Point: " + extLine1Point + " ExtLine2Point: " + extLine2Point + " clickedPoint: " + clickedPoint;
	}

	@Override
	public void setNodeSelectable(boolean isSelectable)
	{
		// The flag is stored as well, so a node created later by draw2D starts with the same
		// selectability.
		if(dimensionRootNode != null)
		{
			dimensionRootNode.setSelectable(isSelectable);
		}
		isNodeSelectable = isSelectable;
	}

	public void transformPointsToThisSpace(Matrix4f matrix)
	{
		// The matrix is cloned before use, and the three fields are reassigned to what
		// convertSpaces returns.
		Matrix4f tempMatrix = (Matrix4f)matrix.clone();
		extLine1Point = MathUtilities.convertSpaces(extLine1Point, tempMatrix);
		extLine2Point = MathUtilities.convertSpaces(extLine2Point, tempMatrix);
		clickedPoint = MathUtilities.convertSpaces(clickedPoint, tempMatrix);
	}

	@Override
	public void setLayerName(String layerName)
	{
		this.layerName = layerName;
	}

	@Override
	public float getRotationOffset()
	{
		return rotationOffset;
	}

	public void setRotationOffset(float rotationOffset)
	{
		this.rotationOffset = rotationOffset;
	}

	@Override
	public boolean isModifyDimPoints()
	{
		return modifyDimPoints;
	}

	public void setModifyDimPoints(boolean modifyDimPoints)
	{
		this.modifyDimPoints = modifyDimPoints;
	}

	@Override
	public boolean isFixTextRotation()
	{
		return fixTextRotation;
	}

	public void setFixTextRotation(boolean fixTextRotation)
	{
		this.fixTextRotation = fixTextRotation;
	}

	@Override
	public void set2DVisible(boolean isVisible)
	{
		if(dimensionRootNode != null)
		{
			dimensionRootNode.setVisible(isVisible);
		}
	}

	@Override
	public void setPaintSelected(boolean selected)
	{
		if(dimensionRootNode != null)
		{
			dimensionRootNode.setPaintSelected(selected);
		}
	}

	@Override
	public void drawCad(ICadTreeNode parentNode, int index, EntityObject entity)
	{
		Point3f xLinePoint1_Cad;
		Point3f xLinePoint2_Cad;
		Point3f dimLinePoint_Cad;

		// The world matrix comes from the entity argument, but a new tree node receives the field
		// this.entity. Elevation owners get each point passed through MathUtilities.rotatePoint
		// with a new zero point and rotationOffset; other owners get plain copies, so the stored
		// local points are never transformed.
		if(entity instanceof ElevationEntity)
		{
			xLinePoint1_Cad = MathUtilities.rotatePoint(new Point3f(), getExtLine1Point(), getRotationOffset());
			xLinePoint2_Cad = MathUtilities.rotatePoint(new Point3f(), getExtLine2Point(), getRotationOffset());
			dimLinePoint_Cad = MathUtilities.rotatePoint(new Point3f(), getClickedPoint(), getRotationOffset());
		}
		else
		{
			xLinePoint1_Cad = new Point3f(getExtLine1Point());
			xLinePoint2_Cad = new Point3f(getExtLine2Point());
			dimLinePoint_Cad = new Point3f(getClickedPoint());
		}
		Matrix4f worldSpaceMatrix = entity.getEntWorldSpaceMatrix();
		worldSpaceMatrix.transform(xLinePoint1_Cad);
		worldSpaceMatrix.transform(xLinePoint2_Cad);
		worldSpaceMatrix.transform(dimLinePoint_Cad);

		// Action codes follow the inline notes: 0 draws, 2 modifies, and destroyCad uses 1 to
		// delete.
		if(dimNode == null)
		{
			dimNode = new ICadDimAlignedNode(this.entity,
															 this,
															 xLinePoint1_Cad,
															 xLinePoint2_Cad,
															 dimLinePoint_Cad,
															 rotationOffset);
			// Listeners are attached before the node joins the tree.
			addListeners();
			parentNode.addChild(dimNode);
			// 0: draw
			dimNode.setScheduledAction(0);
			dimNode.enableMetricMode(enableMetric);
		}
		else
		{
			dimNode.setVisible(true);
			dimNode.setIceDim(this);
			dimNode.setExt1Point(xLinePoint1_Cad);
			dimNode.setExt2Point(xLinePoint2_Cad);
			dimNode.setClickedPoint(dimLinePoint_Cad);
			dimNode.setRotation(rotationOffset);
			dimNode.enableMetricMode(enableMetric);

			// 2: modify
			dimNode.setScheduledAction(2);
		}
	}

	/**
	 * Runs only when dimNode is first created; it copies the current contents of both listener
	 * lists.
	 */
	private void addListeners()
	{
		if(listeners != null)
		{
			for(IceNodeListener listener : listeners)
			{
				dimNode.addNodeListener(listener);
			}
		}
		for(IceNodeDeleteListener listener: DELETE_LISTENERS)
		{
			dimNode.addDeleteListener(listener);
		}
	}

	public void setCadLayer(IceCadLayer cadLayer)
	{
		this.cadLayer = cadLayer;
	}

	/**
	 * Returns the layer to use for dimensions in the cad canvas.  If the cadLayer hasn't been set, then return
	 * the dimension layer.
	 *
	 * @param nodeContainer the main node container
	 * @return the layer
	 */
	protected IceCadLayer getCadLayer(IceCadNodeContainer nodeContainer)
	{
		// Looked up by name once and cached; destroyCad clears the cache.
		if (cadLayer == null)
		{
			cadLayer = nodeContainer.getLayer("ICE Dimensions");
		}
		return cadLayer;
	}

	public void drawIceCadDotNet(IceCadNodeContainer nodeContainer, Matrix4f solutionToScreenMatrix)
	{
		// Each overload funnels into the four-argument form. A null iCAD means a newly created
		// IceCad node gets no CAD listener, and the trailing boolean of the deprecated forms is
		// ignored.
		drawIceCadDotNet(null, nodeContainer, getCadLayer(nodeContainer), solutionToScreenMatrix);
	}

	public void drawIceCadDotNet(IceCadNodeContainer nodeContainer, IceCadLayer layer, Matrix4f solutionToScreenMatrix)
	{
		drawIceCadDotNet(null, nodeContainer, layer, solutionToScreenMatrix);
	}

	public void drawIceCadDotNet(IceCadIceApp iCAD, IceCadNodeContainer nodeContainer, Matrix4f solutionToScreenMatrix)
	{
		drawIceCadDotNet(iCAD, nodeContainer, getCadLayer(nodeContainer), solutionToScreenMatrix);
	}

	@Deprecated
	public void drawIceCadDotNet(IceCadNodeContainer nodeContainer, Matrix4f solutionToScreenMatrix, boolean canvasReadForRendering)
	{
		//canvasReadyForRendering is ignored
		drawIceCadDotNet(null, nodeContainer, getCadLayer(nodeContainer), solutionToScreenMatrix);
	}

	@Deprecated
	public void drawIceCadDotNet(IceCadNodeContainer nodeContainer, IceCadLayer layer, Matrix4f solutionToScreenMatrix, boolean canvasReadyForRendering)
	{
		//canvasReadyForRendering is ignored
		drawIceCadDotNet(null, nodeContainer, layer, solutionToScreenMatrix);
	}

	@Deprecated
	public void drawIceCadDotNet(IceCadIceApp iCAD, IceCadNodeContainer nodeContainer, Matrix4f solutionToScreenMatrix, boolean canvasReadyForRendering)
	{
		//canvasReadyForRendering is ignored
		drawIceCadDotNet(iCAD, nodeContainer, getCadLayer(nodeContainer), solutionToScreenMatrix);
	}

	public void drawIceCadDotNet(IceCadIceApp iCAD, IceCadNodeContainer nodeContainer, IceCadLayer layer, Matrix4f solutionToScreenMatrix)
	{
		// Refreshes the final points, which are in local space with the stored offset included.
		calculateSpace(solutionToScreenMatrix);

		Point3f xLinePoint1_Cad = new Point3f(finalExtLine1Point);
		Point3f xLinePoint2_Cad = new Point3f(finalExtLine2Point);
		Point3f dimLinePoint_Cad = new Point3f(finalClickedPoint);


		Point3f xLinePoint1_Local = new Point3f(getExtLine1Point());
		Point3f xLinePoint2_Local = new Point3f(getExtLine2Point());
		Point3f dimLinePoint_Local = new Point3f(getClickedPoint());


		// Moves the offset final points into screen space for the IceCad node.
		solutionToScreenMatrix.transform(xLinePoint1_Cad);
		solutionToScreenMatrix.transform(xLinePoint2_Cad);
		solutionToScreenMatrix.transform(dimLinePoint_Cad);
		solutionToScreenMatrix.transform(xLinePoint1_Local);
		solutionToScreenMatrix.transform(xLinePoint2_Local);
		solutionToScreenMatrix.transform(dimLinePoint_Local);

		IceCadAlignedDimensionNode afterCheck = getIceCadDimNode();
		boolean create = false;
		// Recreate when there is no node or the last one was erased, as destroyCad does without
		// dropping the reference.
		if(afterCheck == null || afterCheck.isErased())
		{
			create = true;
		}
		if(create)
		{
			// The style name comes from getICEDimStyleDefault, which also pins that name into the
			// aspect on first use.
			afterCheck = new IceCadAlignedDimensionNode(nodeContainer, layer, xLinePoint1_Cad, xLinePoint2_Cad, dimLinePoint_Cad, calculatedTextLocationWorldSpace, currentTextState, getICEDimStyleDefault(iCAD, nodeContainer), useDefaultTextLocation);
			setIceCadDimNode(afterCheck);
			// A CAD listener is attached only with an iCAD app and an owner that is a
			// PersistentDimensionHost; otherwise the node has none and the update below is
			// skipped.
			if (iCAD != null)
			{
				TransformableEntity entity = getEntity();
				if (entity != null && entity instanceof PersistentDimensionHost)
				{
					PersistentDimensionHost persistentEntity = (PersistentDimensionHost) getEntity();
					afterCheck.setCadListener(new IceAlignedDimensionCadListener(iCAD.getCommandWrapperContainer(), persistentEntity, afterCheck, this));
				}
			}
		}

		// Runs for new and reused nodes alike, so each call pushes current points, text location,
		// text state and default flag.
		afterCheck.setXLine1Point(xLinePoint1_Cad);
		afterCheck.setXLine2Point(xLinePoint2_Cad);
		afterCheck.setDimLinePoint(dimLinePoint_Cad);

		//Set the new calculatedTextLocationWorldSpace...will be null if we want to keep location with line
		afterCheck.setTextLocationPoint(calculatedTextLocationWorldSpace);
		afterCheck.setDimTMove(currentTextState);
		afterCheck.setUseDefaultTextPosition(useDefaultTextLocation);

		// Assumes any listener on the node is an IceAlignedDimensionCadListener; the cast throws
		// otherwise.
		IceAlignedDimensionCadListener listener = (IceAlignedDimensionCadListener) afterCheck.getCadListener();
		if(listener != null)
		{
			listener.update();
		}
	}

	public void destroyCad()
	{
		// Clearing the layer forces getCadLayer to look it up again on the next draw.
		setCadLayer(null);
		if(dimNode != null)
		{
			// 1: delete
			dimNode.setScheduledAction(1);
			dimNode = null;
		}
		if(iceCadDimNode != null)
		{
			// The IceCad node is erased but kept, so finalDestroyCad can destroy it and a later
			// draw can see isErased and build a new one.
			iceCadDimNode.erase();
		}
	}

	public void finalDestroyCad()
	{
		if(iceCadDimNode != null)
		{
			iceCadDimNode.destroy();
			iceCadDimNode = null;
		}
	}


	public ICadDimAlignedNode findAvailableDimNode(ICadTreeNode parentNode)
	{
		// Returns the first ICadDimAlignedNode child with no owning dimension, or null if none;
		// other child types are skipped.
		ArrayList children = parentNode.getChildren();
		for(int i = 0; i < children.size(); i++)
		{
			ICadTreeNode child = (ICadTreeNode) children.get(i);
			if(child instanceof ICadDimAlignedNode)
			{
				ICadDimAlignedNode dimNode = (ICadDimAlignedNode)child;
				if(dimNode.getIceDim() == null)
				{
					return dimNode;
				}
			}
		}
		return null;
	}

	public ICadDimAlignedNode getCadNode()
	{
		return dimNode;
	}

	public float getOffset()
	{
		return offset;
	}

	public void setOffset(float offset)
	{
		this.offset = offset;
	}

	@Override
	public void doModifyDimPointsForElevation(float etmXOff, float etmYOff)
	{
	}

	public Collection<IceNodeListener> getIceNodesListeners()
	{
		// Returns the live list, or null before the first listener is added.
		return listeners;
	}

	public void addIceNodeListener(IceNodeListener listener)
	{
		if(listeners == null)
		{
			listeners = new ArrayList<IceNodeListener>();
		}
		listeners.add(listener);
	}


	public void enableMetricMode(boolean enableMetric)
	{
		this.enableMetric = enableMetric;
	}

	public void addDeleteListener(IceNodeDeleteListener deleteListener)
	{
		// Kept for the life of this object and copied onto each newly created CAD tree node.
		DELETE_LISTENERS.add(deleteListener);
	}

	public void setDesiredCADLayer(String desiredLayer)
	{
		this.desiredCADLayer = desiredLayer;
	}

	public String getDesiredCADLayer()
	{
		return desiredCADLayer;
	}

	protected void calculateSpace(Matrix4f solutionToScreenMatrix)
	{
		// The local pass must come first because handlePendingCADActions reads the local
		// dimension-line midpoint.
		calculateDimensionLineData(extLine1Point, extLine2Point, clickedPoint, dimensionLine, extensionLine1, extensionLine2, tickLine1, tickLine2);

		//calculate midpoint of dimensionLine
		textPoint.set(MathUtilities.calculateMidpoint(dimensionLine[0], dimensionLine[1]));

		// Pending edits go before applyWorldOffsets so the offset and text state they write are
		// read back in this same pass.
		handlePendingCADActions(solutionToScreenMatrix);
		applyWorldOffsets(solutionToScreenMatrix);
		// Rebuilds the geometry from the offset points; calculateTextLocation then uses its
		// midpoint as the default text spot.
		calculateDimensionLineData(finalExtLine1Point, finalExtLine2Point, finalClickedPoint, finalDimensionLine, finalXLine1, finalXLine2, finalTickLine1, finalTickLine2);
		// Runs last because the default text position depends on the final dimension line.
		calculateTextLocation(solutionToScreenMatrix);
	}

	public void calculateDimensionLineData(Point3f extLine1Point, Point3f extLine2Point, Point3f clickedPoint,
	                                       Point3f[] dimLine,  Point3f[] XLine1,  Point3f[] XLine2, Point3f[] tickLine1, Point3f[] tickLine2)
	{
		// Geometry is axis-aligned with z forced to 0: a horizontal dimension line at
		// clickedPoint.y and vertical extension lines at each anchor's x. New points are written
		// into the caller's arrays, which need at least two slots.
		float _4inches = 4;

		float offsetFactor = _4inches;
		// The sign of the 4-unit overshoot depends only on which side of extLine1Point the
		// extLine2Point x lies.
		if (extLine1Point.x > extLine2Point.x)
		{
			// Flipping the sign keeps the overshoot outward. With anchor x 0 and 20, ends are 24
			// and -4; with 20 and 0, ends are -4 and 24.
			offsetFactor = -_4inches;
		}

		// Ticks span 2 units each way from the line, giving a 45-degree slash.
		float tickSize = _4inches / 2f;

		// Works out to span + 8 > 15, so the clearance case needs anchors more than 7 apart in x.
		// Example: x 0 and 20 give |24 - (-4)| = 28, which clears; x 0 and 5 give |9 - (-4)| = 13,
		// which does not.
		boolean hasClearance = Math.abs((extLine2Point.x + offsetFactor) - (extLine1Point.x - offsetFactor)) > 15;

		// The line overshoots each anchor by 4, so its midpoint x stays at the mean of the
		// anchors' x.
		dimLine[0] = new Point3f(extLine2Point.x + offsetFactor, clickedPoint.y, 0);
		dimLine[1] = new Point3f(extLine1Point.x - offsetFactor, clickedPoint.y, 0);

		//with enough room, the extension lines run past the dimension line and the ticks cross it
		if (hasClearance)
		{
			// The extension lines run 4 past the dimension line, away from the first anchor; that
			// anchor's side decides the direction for both lines.
			float jogOffset = _4inches;
			// Example: anchor y 0 and clicked y 10 give jog +4, so the first extension line runs
			// from (0,14) down to (0,0).
			if (extLine1Point.y > clickedPoint.y)
			{
				jogOffset = -_4inches;
			}


			XLine1[0] = new Point3f(extLine1Point.x, clickedPoint.y + jogOffset, 0);
			XLine1[1] = new Point3f(extLine1Point.x, extLine1Point.y, 0);
			XLine2[0] = new Point3f(extLine2Point.x, clickedPoint.y + jogOffset, 0);
			XLine2[1] = new Point3f(extLine2Point.x, extLine2Point.y, 0);

			// Full slash through each crossing point: with anchor x 0 and line y 10, from (2,8) to
			// (-2,12).
			tickLine1[0] = new Point3f(extLine1Point.x + tickSize, clickedPoint.y - tickSize, 0);
			tickLine1[1] = new Point3f(extLine1Point.x - tickSize, clickedPoint.y + tickSize, 0);
			tickLine2[0] = new Point3f(extLine2Point.x + tickSize, clickedPoint.y - tickSize, 0);
			tickLine2[1] = new Point3f(extLine2Point.x - tickSize, clickedPoint.y + tickSize, 0);
		}
		else
		{
			// Short spans: extension lines stop at the dimension line and each tick is only the
			// half from (x+2, y-2) to the crossing point.
			XLine1[0] = new Point3f(extLine1Point.x, clickedPoint.y, 0);
			XLine1[1] = new Point3f(extLine1Point.x, extLine1Point.y, 0);
			XLine2[0] = new Point3f(extLine2Point.x, clickedPoint.y, 0);
			XLine2[1] = new Point3f(extLine2Point.x, extLine2Point.y, 0);

			tickLine1[0] = new Point3f(extLine1Point.x + tickSize, clickedPoint.y - tickSize, 0);
			tickLine1[1] = new Point3f(extLine1Point.x, clickedPoint.y, 0);
			tickLine2[0] = new Point3f(extLine2Point.x + tickSize, clickedPoint.y - tickSize, 0);
			tickLine2[1] = new Point3f(extLine2Point.x, clickedPoint.y, 0);
		}
	}

	public Point3f getFinalExtLine1Point()
	{
		return finalExtLine1Point;
	}

	public Point3f getFinalExtLine2Point()
	{
		return finalExtLine2Point;
	}

	public Point3f getFinalClickedPoint()
	{
		return finalClickedPoint;
	}

	public Point3f getCalculatedTextPoint()
	{
		return calculatedTextLocationLocalSpace;
	}

	public int getCurrentTextState()
	{
		return currentTextState;
	}

	public Point3f[] getDimensionLine()
	{
		return dimensionLine;
	}

	public Point3f[] getFinalDimensionLine()
	{
		return finalDimensionLine;
	}

	public Point3f[] getFinalXLine1()
	{
		return finalXLine1;
	}

	public Point3f[] getFinalXLine2()
	{
		return finalXLine2;
	}

	public Point3f[] getFinalTickLine1()
	{
		return finalTickLine1;
	}

	public Point3f[] getFinalTickLine2()
	{
		return finalTickLine2;
	}

	public IceCadAlignedDimensionNode getIceCadDimNode()
	{
		return iceCadDimNode;
	}

	public void setIceCadDimNode(IceCadAlignedDimensionNode iceCadDimNode)
	{
		this.iceCadDimNode = iceCadDimNode;
	}

	public String getICEDimStyleDefault(IceCadIceApp iCAD, IceCadNodeContainer nodeContainer)
	{
		String result = null;
		// Requires an owning entity. A style name already stored in the aspect wins; otherwise one
		// is chosen below and stored back, so later calls keep returning it.
		IceAutoDimensionPersistenceAspect aspect = getEntity().findAspect(IceAutoDimensionPersistenceAspect.class);
		if(aspect != null)
		{
			// getDimensionStyleName may return null, which sends the lookup on to the user
			// configuration.
			result = aspect.getDimensionStyleName(this);
		}
		if(result == null)
		{
			UserConfigurationProperties configProperties = UserConfigurationProperties.getInstance();

			// Only that exact option value forces the default style; any other value, or no
			// property, defers to the container's current style.
			IceOptionProperty dimensionStyleDefaultProp = (IceOptionProperty)configProperties.getIceProperty("ICEcadDimensionStyleDefault");
			if(dimensionStyleDefaultProp != null && "Use default ICE_DIM_STYLE".equals(dimensionStyleDefaultProp.getValue()))
			{
				//It is the default; use it always.
				result = CadDimensionStyle.ICE_DEFAULT.getDimStyleName();
			}
			else
			{
				// The container's current style is used, falling back to the default style when it
				// has none.
				result = nodeContainer.getCurrentDimStyleName();
				if(result == null)
				{
					result = CadDimensionStyle.ICE_DEFAULT.getDimStyleName();
				}
			}
			if(aspect != null)
			{
				// Without an aspect nothing is stored, so each call repeats the lookup.
				aspect.setDimensionStyleName(this, result);
			}
		}
		return result;
	}

	public void setPendingCADActions(Point3f dimPointWorld, Point3f dimPointDelta, Point3f textPointWorld, int newDimTMove, Boolean incomingDefaultTextLocation)
	{
		// Takes effect on the next calculateSpace. All three points must be non-null for it to
		// apply, and they are held by reference until then.
		this.dimPointWorld = dimPointWorld;
		this.dimPointDelta = dimPointDelta;
		this.textPointWorld = textPointWorld;
		this.newDimTMove = newDimTMove;
		this.incomingDefaultTextLocation = incomingDefaultTextLocation;
	}

	private void handlePendingCADActions(Matrix4f solutionToScreenMatrix)
	{
		// When any of the three points is missing, the whole pending edit waits.
		if(dimPointWorld != null && dimPointDelta != null && textPointWorld != null)
		{
			//Set the dimPointOffset
			IceAutoDimensionPersistenceAspect aspect = getEntity().findAspect(IceAutoDimensionPersistenceAspect.class);
			// Without an aspect the edit is discarded by the reset below. With one, text state 0
			// replaces the stored offset, 1 or 2 add the delta to it, and any other value leaves
			// the offset; the text location, state and default flag are then stored.
			if(aspect != null)
			{
				//Handle any dimPointOffset Change
				if(newDimTMove == 0)
				{
					//Offset of the world dim point from the dimension line midpoint in world space
					Point3f dimMidPoint = MathUtilities.calculateMidpoint(getDimensionLine()[0],getDimensionLine()[1]);
					// Example with an identity matrix: anchors at x 0 and 20 and clicked y 10 give
					// midpoint (10,10,0); a dropped world point (10,16,0) stores offset (0,6,0).
					solutionToScreenMatrix.transform(dimMidPoint);

					// Offset is in screen units, matching how applyWorldOffsets adds it after
					// moving points into that space.
					Point3f dimPointOffset = new Point3f(dimPointWorld);
					dimPointOffset.sub(dimMidPoint);
					aspect.setDimPointOffset(this, dimPointOffset);
				}
				else if(newDimTMove == 2 || newDimTMove == 1)
				{
					//Add the same delta to the dim Point Offset.
					aspect.appendDimPointOffset(this, new Point3f(dimPointDelta));
				}

				//Make sure to set the correct text location, converted to local space.
				Matrix4f localToRoot = new Matrix4f();
				// Inverse of solutionToScreenMatrix, used to bring the text point back to local
				// space; the matrix must be invertible.
				localToRoot.setIdentity();
				localToRoot.mul(solutionToScreenMatrix);
				localToRoot.invert();

				// Copied so the caller's world point is not changed.
				Point3f textPointLS = new Point3f(textPointWorld);
				localToRoot.transform(textPointLS);

				// Stored text location in local space; calculateTextLocation reads it back on this
				// same pass.
				aspect.setDimTextLocation(this, textPointLS);
				aspect.setDimensionTextState(this, newDimTMove);

				//And the useDefaultTextLocation
				this.useDefaultTextLocation = incomingDefaultTextLocation;
				aspect.setUseDefaultTextLocation(this, useDefaultTextLocation);


			}

			//Reset everything
			dimPointWorld = null;
			// Cleared whether or not an aspect existed, so each pending edit is applied at most
			// once.
			dimPointDelta = null;
			textPointWorld = null;
			incomingDefaultTextLocation = null;
		}
	}

	private void applyWorldOffsets(Matrix4f solutionToScreenMatrix)
	{
		// Copies keep the stored local points untouched.
		finalClickedPoint = new Point3f(getClickedPoint());
		finalExtLine1Point = new Point3f(getExtLine1Point());
		finalExtLine2Point = new Point3f(getExtLine2Point());

		// The offset is added in screen space and then undone by the inverse matrix. Example with
		// an identity matrix: local clicked (10,10,0) plus offset (0,6,0) ends at (10,16,0),
		// moving the final dimension line to y 16.
		solutionToScreenMatrix.transform(finalClickedPoint);
		solutionToScreenMatrix.transform(finalExtLine1Point);
		solutionToScreenMatrix.transform(finalExtLine2Point);



		//Get the point offset and text state
		IceAutoDimensionPersistenceAspect dimPersistenceAspect = getEntity().findAspect(IceAutoDimensionPersistenceAspect.class);
		// Without an aspect there is no offset and currentTextState keeps its previous value.
		if(dimPersistenceAspect != null)
		{
			Point3f dimPointOffset = dimPersistenceAspect.getDimPointOffset(this);
			if(dimPointOffset != null)
			{
				// Only the clicked point moves; the anchors, and so the extension-line positions,
				// are not offset.
				finalClickedPoint.add(dimPointOffset);
			}
			// Read every pass, so the last pending text state written to the aspect shows up here.
			currentTextState = dimPersistenceAspect.getDimensionTextState(this);
		}


		//Now convert back to point to local space, in case we need to calculate the text in local space.
		Matrix4f localToRoot = new Matrix4f();
		// Same inversion as for pending edits; a singular matrix cannot be inverted.
		localToRoot.setIdentity();
		localToRoot.mul(solutionToScreenMatrix);
		localToRoot.invert();

		// All three final points end in local space, which the final geometry and the 2D node
		// expect.
		localToRoot.transform(finalClickedPoint);
		localToRoot.transform(finalExtLine1Point);
		localToRoot.transform(finalExtLine2Point);


	}

	private void calculateTextLocation(Matrix4f solutionToScreenMatrix )
	{
		//TextLocation is relative to the local space.
		IceAutoDimensionPersistenceAspect dimPersistenceAspect = getEntity().findAspect(IceAutoDimensionPersistenceAspect.class);
		// useDefaultTextLocation is refreshed from the aspect on every pass when one exists.
		Point3f textLocation = null;
		if(dimPersistenceAspect != null)
		{
			// A stored text location is in local space and takes priority over the default
			// midpoint.
			textLocation = dimPersistenceAspect.getDimTextLocation(this);
			useDefaultTextLocation = dimPersistenceAspect.isUseDefaultTextLocation(this);
		}
		// Without a stored location the text sits at the midpoint of the final dimension line.
		if(textLocation == null)
		{
			//calculate midpoint of dimensionLine in local space
			calculatedTextLocationLocalSpace = MathUtilities.calculateMidpoint(finalDimensionLine[0], finalDimensionLine[1]);
		}
		else
		{
			// Separate copies so the local and screen-space values never share an object.
			calculatedTextLocationLocalSpace = new Point3f(textLocation);
			calculatedTextLocationWorldSpace = new Point3f(textLocation); //Clone next transform so we don't change.
			// The screen-space copy is what drawIceCadDotNet hands to the IceCad node.
			solutionToScreenMatrix.transform(calculatedTextLocationWorldSpace);


		}
	}

}
