/*
 * Models a linear dimension from three points kept in a PolyILine: the start and end of the
 * measured span, and a clicked point that sets where the dimension line sits. calculateLocalSpace
 * copies those points into local-space and reader copies, picks a category and a rotation, and
 * moves the base point to the start point. The other calculate methods then read those local
 * copies to build sizes, named corners, the bounding cube, the shape lines and the IceDimension.
 * draw2D, contains(Ray), getIce2DNode and both CAD exporters use that IceDimension. realTimeDraw
 * draws a preview straight from the raw points while they are still being placed. Dragging an end
 * needs beginDragStartEndPoint before handleDragStartEndPoint.
 */
package net.lanmerex.icelib.main;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Stroke;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;

import javax.media.j3d.Transform3D;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DNode;
import net.lanmerex.icebox.canvas2d.Ice2DRootNode;
import net.lanmerex.icecad.cadtree.ICadDimRotatedNode;
import net.lanmerex.icecad.cadtree.ICadLayerTreeNode;
import net.lanmerex.icecad.cadtree.ICadTreeNode;
import net.lanmerex.icelib.undo.iceobjects.Point3fWithUndo;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.MeasurementUtility;
import net.lanmerex.utilities.PersistentFileManager;
import net.lanmerex.utilities.Ray;
import net.lanmerex.utilities.Strokes;
import net.lanmerex.xmlFiles.XMLWriter;
import net.dalmedex.icebox.utilities.Node;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.icecad.ice.tree.IceCadDimRotatedNode;
import net.dalmedex.icecore.icecad.ice.tree.IceCadLayer;
import net.dalmedex.icecore.icecad.ice.tree.IceCadNodeContainer;

import org.apache.log4j.Logger;

/**
 * Provide dimension space information for fast access and display. Contain snap points for fast calculation, and provide direct drawing method to Ice2DRootNode.
 * 
 * <h5>Common Uses:</h5>
 * <ul>
 * <li>Provide dimension space information for fast access and display.</li>
 * <li>Contain snap points for fast calculation.</li>
 * <li>Provide direct drawing method to Ice2DRootNode.</li>
 * </ul>
 * 
 */
public class DimensionEntity extends TransformableEntity implements PolyILinePaintable, SpecialCadDrawable
{
	private static final long serialVersionUID = 1L;
	private static Logger logger = Logger.getLogger(DimensionEntity.class);
	/**
	 * Holds the raw points in the order start, end, clicked. Most methods only act once exactly
	 * three points are present.
	 */
	private PolyILine pLine = new PolyILine();
	/**
	 * Partly transparent source-over blend, used for the snap circle drawn in the two-point
	 * preview.
	 */
	protected static Composite snappingComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.6f);
	public static Color extendTrimColor = Color.ORANGE;
	private Stroke oldStroke;
	private Line2D.Float dimensionLine = new Line2D.Float();
	public Line2D.Float extensionLine1 = new Line2D.Float();
	public Line2D.Float extensionLine2 = new Line2D.Float();
	private Line2D.Float tickLine1 = new Line2D.Float();
	private Line2D.Float tickLine2 = new Line2D.Float();
	private Line2D.Float line = new Line2D.Float();
	/**
	 * Local-space copies of the raw points, filled by calculateLocalSpace and translateBasePoint.
	 * The shape, size and named-point code reads these.
	 */
	private Point3fWithUndo lineStartPoint = new Point3fWithUndo();
	private Point3fWithUndo lineEndPoint = new Point3fWithUndo();
	private Point3fWithUndo dimDistPoint = new Point3fWithUndo();
	private IceDimension iceDimension;
	public static final int HORIZONTAL = 0;
	public static final int VERTICAL = 1;
	public static final int ANGLE = 2;
	// squared distance within which a start, end or corner point is picked
	public static final float SELECTION_TOLERANCE = 25f;
	private float dimension;
	private Point3f orgStart = null;
	private Point3f orgEnd = null;
	private Point3f orgDim = null;
	/**
	 * Stays -1 until setDimensionCategory first runs; after that it is HORIZONTAL, VERTICAL or
	 * ANGLE.
	 */
	private int dimensionCategory = -1;
	/**
	 * Snapshot of the points and of the first drag position, taken at the start of an end-point
	 * drag so that every drag step starts from the same values.
	 */
	private Point3f orgDrag = null;
	/**
	 * Unchanged copies of the raw points. rebuildMyFields writes them back into pLine.
	 */
	private Point3fWithUndo start = new Point3fWithUndo();
	private Point3fWithUndo end = new Point3fWithUndo();
	private Point3fWithUndo dist = new Point3fWithUndo();
	/**
	 * CAD output nodes, created lazily on the first dirty drawCad or drawIceCadDotNet call and
	 * released by destroyCad and finalDestroyCad.
	 */
	ICadDimRotatedNode dim = null;
	IceCadDimRotatedNode dimNode = null;

	public DimensionEntity(String String, TypeObject ScriptType)
	{
		this(String, ScriptType, ScriptType.getDefaultOption());
	}

	public DimensionEntity(String id, TypeObject type, OptionObject fsO)
	{
		super(id, type, fsO);
		lineStartPoint.setDebugName("F-SP: ");
		lineEndPoint.setDebugName("F-EP: ");
		dimDistPoint.setDebugName("F-DstP: ");
		// The four named points are added at the origin here, so calculateNamedPoints can always
		// look them up by name before any real geometry exists.
		setupNamedPoints();
	}

	public void setupNamedPoints()
	{
		addNamedPoint("P1", new Point3f(0, 0, 0));
		addNamedPoint("P2", new Point3f(0, 0, 0));
		addNamedPoint("P3", new Point3f(0, 0, 0));
		addNamedPoint("P4", new Point3f(0, 0, 0));
	}

	@Override
	public void calculateLocalSpace()
	{
		super.calculateLocalSpace();
		// With fewer than three points the old local copies are kept, and the category, rotation
		// and base point below are worked out from them.
		if (pLine.getPointCount() > 2)
		{
			Point3f lStartPoint = pLine.getPoint(0);// lineStartPoint is the starting point for the the starting leg dimension
			Point3f lEndPoint = pLine.getPoint(1);// lineEndPoint is the ending point for the the end leg dimension
			Point3f dDistPoint = pLine.getPoint(2);// DimDistPoint is the point for the clicked point
			lineStartPoint.set(lStartPoint.x, lStartPoint.y, lStartPoint.z);
			lineEndPoint.set(lEndPoint.x, lEndPoint.y, lEndPoint.z);
			dimDistPoint.set(dDistPoint.x, dDistPoint.y, dDistPoint.z);

			// these are for the readers
			start.set(lStartPoint.x, lStartPoint.y, lStartPoint.z);
			end.set(lEndPoint.x, lEndPoint.y, lEndPoint.z);
			dist.set(dDistPoint.x, dDistPoint.y, dDistPoint.z);
		}
		// The category has to be set before the rotation, because calcDimensionAngleRotation
		// branches on it.
		setDimensionCategory();
		float newRotation = calcDimensionAngleRotation();
		setRotation(newRotation);
		// The base point is set to the start point after the rotation is set and before the world
		// matrix is read, so the inverse below maps into a frame based on the start point.
		setBasePoint(lineStartPoint.getX(), lineStartPoint.getY(), lineStartPoint.getZ());
		Matrix4f tempMatrix = new Matrix4f(getEntWorldSpaceMatrix());

		tempMatrix.invert();
		tempMatrix.transform(lineStartPoint.getCopyPoint());
		lineStartPoint.set(lineStartPoint.getCopyPoint().x, lineStartPoint.getCopyPoint().y, lineStartPoint.getCopyPoint().z);

		tempMatrix.transform(lineEndPoint.getCopyPoint());
		lineEndPoint.set(lineEndPoint.getCopyPoint().x, lineEndPoint.getCopyPoint().y, lineEndPoint.getCopyPoint().z);

		tempMatrix.transform(dimDistPoint.getCopyPoint());
		dimDistPoint.set(dimDistPoint.getCopyPoint().x, dimDistPoint.getCopyPoint().y, dimDistPoint.getCopyPoint().z);

	}

	public void calculateDimensions()
	{
		super.calculateDimensions();
		// The X size is the horizontal span of the two measured points. The Y size is the larger
		// vertical gap from the dimension line to either point. Example: start y 0, end y 5,
		// clicked y 20 gives gaps 20 and 15, so the Y size is 20.
		setXDimension(Math.abs(lineStartPoint.getX() - lineEndPoint.getX()));
		float distMaxY = Math.abs(lineStartPoint.getY() - dimDistPoint.getY());
		float distMinY = Math.abs(lineEndPoint.getY() - dimDistPoint.getY());
		if (distMaxY > distMinY)
		{
			setYDimension(distMaxY);
		}
		else
		{
			setYDimension(distMinY);
		}
	}

	protected void calculateGeometricCenter()
	{
		setGeometricCenterPointLocal(new Point3f(getXDimension() * 0.5f, getYDimension() * 0.5f, 0f));
	}

	public void calculateNamedPoints()
	{
		this.getNamedPointLocal("P1").set(lineStartPoint.getCopyPoint());
		this.getNamedPointLocal("P2").set(lineEndPoint.getCopyPoint());
		// P3 and P4 are where the extension lines from start and end meet the dimension line,
		// which sits at the clicked point's y.
		this.getNamedPointLocal("P3").set(new Point3f(lineStartPoint.getX(), dimDistPoint.getY(), 0f));
		this.getNamedPointLocal("P4").set(new Point3f(lineEndPoint.getX(), dimDistPoint.getY(), 0f));
	}

	public void calculateBoundingCube()
	{
		// Create bounding cube from bounding rectangle
		Rectangle2D.Float boundingRect = getBoundingRect(getNamedPointsIterator());
		// Pads the cube by 0.375 on each side. The top gets an extra 15 beyond the Y size.
		float offset = 0.75f / 2.0f;
		boundingCube.setLower(boundingRect.x - offset, boundingRect.y - offset, 0);
		boundingCube.setUpper(boundingRect.x + getXDimension() + offset, boundingRect.y + offset + getYDimension() + 15f, 1.0f);

		// Set local bounding rect
		setLocalBoundingRect(boundingRect);
	}

	public void calculateShape()
	{
		super.calculateShape();
		float tickmarkLength = 2f;
		float unitNormalY = -4f;
		float unitNormalX = -4f;
		// The signs of the overshoot values depend on which side of the clicked point the start
		// lies. They set how far the dimension line reaches past the extension lines and where the
		// extension lines begin.
		if (lineStartPoint.getX() > dimDistPoint.getX())
			unitNormalX = -4f;
		else
			unitNormalX = 4f;
		if (lineStartPoint.getY() > dimDistPoint.getY())
			unitNormalY = -4f;
		else
			unitNormalY = 4f;
		dimensionLine.setLine(lineStartPoint.getX() - unitNormalX, dimDistPoint.getY(), lineEndPoint.getX() + unitNormalX, dimDistPoint.getY());
		extensionLine1.setLine(lineStartPoint.getX(), dimDistPoint.getY() + unitNormalY, lineStartPoint.getX(), lineStartPoint.getY());
		extensionLine2.setLine(lineEndPoint.getX(), dimDistPoint.getY() + unitNormalY, lineEndPoint.getX(), lineEndPoint.getY());
		// The tick marks are 45-degree slashes with half-length 2, centred where each extension
		// line meets the dimension line.
		tickLine1.setLine(lineStartPoint.getX() + tickmarkLength, dimDistPoint.getY() - tickmarkLength, lineStartPoint.getX() - tickmarkLength, dimDistPoint.getY() + tickmarkLength);
		tickLine2.setLine(lineEndPoint.getX() + tickmarkLength, dimDistPoint.getY() - tickmarkLength, lineEndPoint.getX() - tickmarkLength, dimDistPoint.getY() + tickmarkLength);
		// Both points share the clicked point's y, so this is just the horizontal span. Example:
		// start x 0, end x 10 gives 10.
		dimension = (float) Point2D.distance(lineStartPoint.getX(), dimDistPoint.getY(), lineEndPoint.getX(), dimDistPoint.getY());

		// The IceDimension gets the raw points mapped into local space. It is created on the first
		// three-point pass and updated and recalculated after that.
		if (getPointCount() == 3)
		{
			Matrix4f worldToLocal = (Matrix4f) getEntWorldSpaceMatrix().clone();
			worldToLocal.invert();
			Point3f extensionLineOnePoint = new Point3f();
			Point3f extensionLineTwoPoint = new Point3f();
			Point3f clickedPointPoint = new Point3f();
			worldToLocal.transform(getPoint(0), extensionLineOnePoint);
			worldToLocal.transform(getPoint(1), extensionLineTwoPoint);
			worldToLocal.transform(getPoint(2), clickedPointPoint);
			if (iceDimension == null)
				iceDimension = new IceDimension(this, extensionLineOnePoint, extensionLineTwoPoint, clickedPointPoint, dimension);
			else
			{
				iceDimension.setExtLine1Point(extensionLineOnePoint);
				iceDimension.setExtLine2Point(extensionLineTwoPoint);
				iceDimension.setClickedPoint(clickedPointPoint);
				iceDimension.setDimension(dimension);
				iceDimension.calculateDimensionShapes();
			}
		}
	}

	private float calcDimensionAngleRotation()
	{
		float angle = 0;
		// VERTICAL measures along a horizontal line at the clicked y. If that line points from
		// right to left, its angle comes out as pi and is reset to 0, so the text is not turned
		// upside down.
		if (dimensionCategory == 1)
		{
			angle = MathUtilities.calculateRotation(lineStartPoint.getX(), dimDistPoint.getY(), lineEndPoint.getX(), dimDistPoint.getY());
			if (MathUtilities.isSameFloat(angle, (float) Math.PI, 0.0001f))
			{
				angle = 0f;
			}
		}
		else if (dimensionCategory == 0)
		{
			// HORIZONTAL measures along a vertical line at the clicked x. ANGLE uses the direction
			// from start to end directly.
			angle = MathUtilities.calculateRotation(dimDistPoint.getX(), lineStartPoint.getY(), dimDistPoint.getX(), lineEndPoint.getY());
		}
		else
		{
			angle = MathUtilities.calculateRotation(lineStartPoint.getCopyPoint(), lineEndPoint.getCopyPoint());
		}
		return angle;
	}

	private void setDimensionCategory()
	{
		boolean dimensionCatX = false;
		boolean dimensionCatY = false;
		// A coordinate counts as between the two points only with strict inequality, so a clicked
		// x equal to the start or end x does not count. Example: start (0,0), end (10,5), clicked
		// (5,20): x lies inside and y does not, so the category is VERTICAL.
		if ((dimDistPoint.getX() > lineStartPoint.getX() && dimDistPoint.getX() < lineEndPoint.getX()) || (dimDistPoint.getX() < lineStartPoint.getX() && dimDistPoint.getX() > lineEndPoint.getX()))
		{
			dimensionCatX = true;
		}
		if ((dimDistPoint.getY() > lineStartPoint.getY() && dimDistPoint.getY() < lineEndPoint.getY()) || (dimDistPoint.getY() < lineStartPoint.getY() && dimDistPoint.getY() > lineEndPoint.getY()))
		{
			dimensionCatY = true;
		}
		// If both coordinates lie inside, or neither does, the dimension is treated as angled.
		if (dimensionCatX && dimensionCatY)
		{
			setDimensionCategory(ANGLE);
		}
		else if (dimensionCatX)
		{
			setDimensionCategory(VERTICAL);
		}
		else if (dimensionCatY)
		{
			setDimensionCategory(HORIZONTAL);
		}
		else
		{
			setDimensionCategory(ANGLE);
		}
	}

	public void translateBasePoint(float deltaX, float deltaY, float deltaZ, boolean fromUndo)
	{
		// The raw points are moved before the superclass call and copied back into the local
		// copies afterwards. Those copies stay in the translated world frame until
		// calculateLocalSpace runs again.
		pLine.translate(deltaX, deltaY, deltaZ);
		super.translateBasePoint(deltaX, deltaY, deltaZ, fromUndo);
		if (pLine.pointCount() > 2)
		{
			Point3f lStartPoint = pLine.getPoint(0);// lineStartPoint is the starting point for the the starting leg dimension
			Point3f lEndPoint = pLine.getPoint(1);// lineEndPoint is the ending point for the the end leg dimension
			Point3f dDistPoint = pLine.getPoint(2);// DimDistPoint is the point for the clicked point
			lineStartPoint.set(lStartPoint.x, lStartPoint.y, lStartPoint.z);
			lineEndPoint.set(lEndPoint.x, lEndPoint.y, lEndPoint.z);
			dimDistPoint.set(dDistPoint.x, dDistPoint.y, dDistPoint.z);
		}
	}

	// DRAW
	// //////////////

	public void draw2D(int sn, Ice2DContainer rootNode, SolutionSetting currentSetting)
	{
		// Nothing is drawn until calculateShape has built the IceDimension. The dirty flag for
		// this sn is cleared only after drawing actually happens.
		if (isDirty(sn) && iceDimension != null)
		{
			iceDimension.draw2D(sn, rootNode, currentSetting, getEntWorldSpaceMatrix());
			drawBoundingCubeNode(rootNode);
			drawNamedPointsDebug(rootNode);
			setNotDirty(sn);
		}
	}

	public void setDirtyAndDraw(int sn, Ice2DContainer rootNode, SolutionSetting currentSetting)
	{
		setDirty();
		// The container must really be an Ice2DRootNode, or the cast throws ClassCastException.
		draw2D(sn, (Ice2DRootNode) rootNode, currentSetting);
	}

	// REMOVE
	// //////////////

	public void destroy2DAsset()
	{
		super.destroy2DAsset();
		if (iceDimension != null)
			iceDimension.destroy2D();
	}

	public void cutFromTree2D()
	{
		super.cutFromTree2D();
		if (iceDimension != null)
			iceDimension.destroy2D();
	}

	public void realTimeDraw(Graphics2D g2d, Transform3D transformToUse)
	{
		Point3f lineStartPt = new Point3f();
		Point3f lineEndPt = new Point3f();
		Point3f clickedPoint = new Point3f();
		// The preview works in the space given by transformToUse and finds its own category there,
		// apart from the stored dimensionCategory.
		if (pLine.getPointCount() == 3)
		{
			transformToUse.transform(pLine.getPoint(0), lineStartPt);
			transformToUse.transform(pLine.getPoint(1), lineEndPt);
			transformToUse.transform(pLine.getPoint(2), clickedPoint);

			boolean dimensionCatX = false;
			boolean dimensionCatY = false;
			if ((clickedPoint.x > lineStartPt.x && clickedPoint.x < lineEndPt.x) || (clickedPoint.x < lineStartPt.x && clickedPoint.x > lineEndPt.x))
				dimensionCatX = true;
			if ((clickedPoint.y > lineStartPt.y && clickedPoint.y < lineEndPt.y) || (clickedPoint.y < lineStartPt.y && clickedPoint.y > lineEndPt.y))
				dimensionCatY = true;

			//Angled shape
			if ((dimensionCatX && dimensionCatY) || (!dimensionCatX && !dimensionCatY))
			{
				// Subtracting the shift moves the start-end segment by the clicked point minus
				// perp. When perp lies on the start-end line, the drawn line therefore passes
				// through the clicked point. Example: start (0,0), end (10,10), clicked (0,10),
				// perp (5,5), shift (5,-5), drawn line (-5,5) to (5,15).
				Point3f perpPoint = MathUtilities.getPerpendicularPoint(clickedPoint, lineStartPt, lineEndPt);

				// shift the two lines using this x & y shift
				float xShift = perpPoint.x - clickedPoint.x;
				float yShift = perpPoint.y - clickedPoint.y;

				// Draw the new line denoting the dimension
				g2d.setColor(Color.black);
				g2d.setStroke(Strokes.stroke1);
				line.setLine(lineStartPt.x - xShift, lineStartPt.y - yShift, lineEndPt.x - xShift, lineEndPt.y - yShift);
				g2d.draw(line);

				// draw the first offset line
				line.setLine(lineStartPt.x, lineStartPt.y, lineStartPt.x - xShift, lineStartPt.y - yShift);
				g2d.draw(line);

				// draw the second offset line
				line.setLine(lineEndPt.x, lineEndPt.y, lineEndPt.x - xShift, lineEndPt.y - yShift);
				g2d.draw(line);
			}
			else if (dimensionCatX)
			{
				// Draw a horizontal dimension
				float newDimYPos = clickedPoint.y;
				float extensionLineLength = 8f;
				float xmarkSize = 3f;

				float xShift = -extensionLineLength;
				float yShift = -extensionLineLength;

				if (lineStartPt.x > clickedPoint.x)
				{
					xShift = -extensionLineLength;
				}
				else
				{
					xShift = extensionLineLength;
				}

				if (lineStartPt.y > clickedPoint.y)
				{
					yShift = -extensionLineLength;
				}
				else
				{
					yShift = extensionLineLength;
				}

				oldStroke = g2d.getStroke();

				g2d.setColor(Color.black);
				g2d.setStroke(Strokes.stroke1);

				// draw the horizontal line
				line.setLine(lineStartPt.x - xShift, newDimYPos, lineEndPt.x + xShift, newDimYPos);
				g2d.draw(line);

				// draw the x-mark on the start
				line.setLine(lineStartPt.x + xmarkSize, newDimYPos + xmarkSize, lineStartPt.x - xmarkSize, newDimYPos - xmarkSize);
				g2d.draw(line);

				// draw the extension line
				line.setLine(lineStartPt.x, newDimYPos + yShift, lineStartPt.x, lineStartPt.y);
				g2d.draw(line);

				// draw the x-mark on the end
				line.setLine(lineEndPt.x + xmarkSize, newDimYPos + xmarkSize, lineEndPt.x - xmarkSize, newDimYPos - xmarkSize);
				g2d.draw(line);

				// draw the extension line
				line.setLine(lineEndPt.x, newDimYPos + yShift, lineEndPt.x, lineEndPt.y);
				g2d.draw(line);

				// set back the stroke
				g2d.setStroke(oldStroke);
			}
			else if (dimensionCatY)
			{
				// Draw a vertical dimension
				float newDimXPos = clickedPoint.x;
				float extensionLineLength = 8f;
				float xmarkSize = 3f;

				float xShift = -extensionLineLength;
				float yShift = -extensionLineLength;

				if (lineStartPt.y > clickedPoint.y)
				{
					yShift = extensionLineLength;
				}
				else
				{
					yShift = -extensionLineLength;
				}
				if (lineStartPt.x > clickedPoint.x)
				{
					xShift = -extensionLineLength;
				}
				else
				{
					xShift = extensionLineLength;
				}

				oldStroke = g2d.getStroke();

				g2d.setColor(Color.black);
				g2d.setStroke(Strokes.stroke1);

				// draw the vertical line
				line.setLine(newDimXPos, lineStartPt.y + yShift, newDimXPos, lineEndPt.y - yShift);
				g2d.draw(line);

				// draw the x-mark on the start
				line.setLine(newDimXPos + xmarkSize, lineStartPt.y + xmarkSize, newDimXPos - xmarkSize, lineStartPt.y - xmarkSize);
				g2d.draw(line);

				// draw the extension line
				line.setLine(newDimXPos + xShift, lineStartPt.y, lineStartPt.x, lineStartPt.y);
				g2d.draw(line);

				// draw the x-mark on the end
				line.setLine(newDimXPos + xmarkSize, lineEndPt.y + xmarkSize, newDimXPos - xmarkSize, lineEndPt.y - xmarkSize);
				g2d.draw(line);

				// draw the extension line
				line.setLine(newDimXPos + xShift, lineEndPt.y, lineEndPt.x, lineEndPt.y);
				g2d.draw(line);

				// set back the stroke
				g2d.setStroke(oldStroke);
			}

		}
		else if (pLine.getPointCount() == 2)
		{
			transformToUse.transform(pLine.getPoint(0), lineStartPt);
			transformToUse.transform(pLine.getPoint(1), lineEndPt);
			oldStroke = g2d.getStroke();

			g2d.setColor(Color.black);
			g2d.setStroke(new BasicStroke(2.0f));
			dimensionLine.setLine(lineStartPt.x, lineStartPt.y, lineEndPt.x, lineEndPt.y);
			g2d.draw(dimensionLine);

			// Draw an area around the end point as a user guide
			Composite oldComposite = g2d.getComposite();
			g2d.setComposite(snappingComposite);
			g2d.setColor(extendTrimColor);
			int diameter = 20;
			g2d.fillOval((int) lineEndPt.x - diameter / 2, (int) lineEndPt.y - diameter / 2, diameter, diameter);
			g2d.setComposite(oldComposite);

			g2d.setStroke(oldStroke);
		}
	}

	// POINT METHODS
	// ///////////////////////

	@Override
	public int getPointCount()
	{
		return pLine.getPointCount();
	}

	@Override
	public void addPoint(Point3f p)
	{
		pLine.addPoint(p);
	}

	@Override
	public void setPoint(int index, Point3f p)
	{
		setPoint(index, p.x, p.y, p.z);
	}

	@Override
	public void setPoint(int index, float x, float y, float z)
	{
		pLine.setPoint(index, x, y, z);
	}

	@Override
	public Point3f getPoint(int index)
	{
		return pLine.getPoint(index);
	}

	@Override
	public PolyILine getPLine()
	{
		return pLine;
	}

	/**
	 * Replaces the reference itself, so any later change to the passed line shows up in this
	 * entity.
	 */
	public void setPolyILine(PolyILine pLine)
	{
		this.pLine = pLine;
	}

	public void setExtLine1Point(Point3f pt)
	{
		pLine.setPoint(0, pt);
	}

	public void setExtLine2Point(Point3f pt)
	{
		pLine.setPoint(1, pt);
	}

	public void setClickedPoint(Point3f pt)
	{
		pLine.setPoint(2, pt);
	}

	public void setFromPolyILine()
	{

	}

	// CLONE
	// /////////

	public DimensionEntity buildClone(DimensionEntity clone)
	{
		super.buildClone(clone);
		// iceDimension is not copied. The clone starts with none, from its constructor, and builds
		// its own on its next three-point calculateShape.
		clone.setPolyILine((PolyILine) pLine.clone());
		clone.dimensionLine = (java.awt.geom.Line2D.Float) dimensionLine.clone();
		clone.extensionLine1 = (java.awt.geom.Line2D.Float) extensionLine1.clone();
		clone.extensionLine2 = (java.awt.geom.Line2D.Float) extensionLine2.clone();
		clone.tickLine1 = (java.awt.geom.Line2D.Float) tickLine1.clone();
		clone.tickLine2 = (java.awt.geom.Line2D.Float) tickLine2.clone();
		clone.line = (java.awt.geom.Line2D.Float) line.clone();
		return clone;
	}

	public Object clone()
	{
		return buildClone(new DimensionEntity(this.getId(), currentType, currentOption));
	}

	public void clearPoints()
	{
		pLine.clearPoints();
	}

	// WRITE
	// /////////////////////////////////

	protected void writeXMLFields(XMLWriter fsw, PersistentFileManager.FileWriter cfswc) throws IOException
	{
		super.writeXMLFields(fsw, cfswc);
		// The points are written only when exactly three exist, while the reader below always adds
		// three. An entity saved with fewer points comes back with points at the origin.
		if (pLine.getPointCount() == 3)
		{
			fsw.writeTextElement("p0", pLine.getPoint(0) + "");
			fsw.writeTextElement("p1", pLine.getPoint(1) + "");
			fsw.writeTextElement("p2", pLine.getPoint(2) + "");
		}
	}

	// READ
	// /////////////////////////////////

	protected void setFieldInfoFromXML(Node dataRoot, DefaultMutableTreeNode defMutTreeNode, PersistentFileManager.FileReader cfsrc)
	{
		super.setFieldInfoFromXML(dataRoot, defMutTreeNode, cfsrc);
		// addPoint appends, so this expects pLine to be empty when reading starts.
		addPoint(getPoint3fValueFromXML("p0", dataRoot, new Point3f(0, 0, 0)));
		addPoint(getPoint3fValueFromXML("p1", dataRoot, new Point3f(0, 0, 0)));
		addPoint(getPoint3fValueFromXML("p2", dataRoot, new Point3f(0, 0, 0)));

		// Any other stored type is replaced with the DimensionType object and logged.
		if (getCurrentType() != Solution.typeObjectByName("DimensionType"))
		{
			currentType = Solution.typeObjectByName("DimensionType");
			logger.error("DimensionEntity.setFieldFromXML(), Found type not correct, fixed it for: " + this);
		}
	}

	public void changeRotation(float deltaRotation, Point3f basePoint)
	{
		super.changeRotation(deltaRotation, basePoint);
		for (int xi = 0; xi < pLine.getPointCount(); xi++)
		{
			// Each raw point is turned about basePoint in place. The local copies catch up on the
			// next calculateLocalSpace.
			MathUtilities.rotatePointRelativeOriginPoint(basePoint, deltaRotation, pLine.getPoint(xi));
		}
	}

	// Touch
	// /////////////////////////////////
	public boolean contains(Ray r)
	{
		// The cheap cube test runs first. The shape test calls iceDimension, so a hit on the cube
		// before calculateShape has built it throws NullPointerException.
		boolean b = cubeContains(r);
		if (b)
			b = iceDimension.shapeContains(r);
		return b;
	}

	public boolean contains(BoundingCube bc)
	{
		boolean b = cubeContains(bc);
		if (b)
			b = shapeContains(bc);
		return b;
	}

	protected boolean shapeContains(BoundingCube place)
	{
		// A selection box counts as touching when it crosses either extension line (P1 to P3, P2
		// to P4) or the dimension line (P3 to P4), all in world space.
		org.openmali.vecmath2.Point3f lowPoint = place.getLower();
		org.openmali.vecmath2.Point3f highPoint = place.getUpper();
		Rectangle2D.Float boundingRect = new Rectangle2D.Float();
		boundingRect.setFrameFromDiagonal(lowPoint.getX(), lowPoint.getY(), highPoint.getX(), highPoint.getY());

		Point3f startPoint = getNamedPointWorld("P1");
		Point3f endPoint = getNamedPointWorld("P2");
		Point3f lineStart = getNamedPointWorld("P3");
		Point3f lineEnd = getNamedPointWorld("P4");

		Line2D.Float line1 = new Line2D.Float(startPoint.x, startPoint.y, lineStart.x, lineStart.y);
		Line2D.Float line2 = new Line2D.Float(endPoint.x, endPoint.y, lineEnd.x, lineEnd.y);
		Line2D.Float line3 = new Line2D.Float(lineStart.x, lineStart.y, lineEnd.x, lineEnd.y);

		if (boundingRect.intersectsLine(line1) || boundingRect.intersectsLine(line2) || boundingRect.intersectsLine(line3))
		{
			return true;
		}

		return false;
	}

	public Ice2DNode getIce2DNode()
	{
		return iceDimension.getDimensionRootNode();
	}

	public boolean endContains(Point3f target)
	{
		// The tolerance is a squared distance, so 25 means within 5 units of the raw end point.
		// startContains below works the same way for the start point.
		return (getPoint(1).distanceSquared(target) <= SELECTION_TOLERANCE);
	}

	public boolean startContains(Point3f target)
	{
		return (getPoint(0).distanceSquared(target) <= SELECTION_TOLERANCE);
	}

	public boolean cornerContains(Point3f target)
	{
		Point3f lineStartPt = pLine.getPoint(0);
		Point3f lineEndPt = pLine.getPoint(1);
		Point3f clickPt = pLine.getPoint(2);
		// Projects the clicked point onto the start-end line. The direction and distance from that
		// foot to the click are then applied to both ends, which gives the two corners of the
		// dimension line. Only x and y are compared against the target.
		Point3f origin = MathUtilities.calculatePointNormalProjection3D(lineStartPt, lineEndPt, clickPt);
		float perpendicularAngle = MathUtilities.calculateRotation(origin, clickPt);
		Point3f corner1 = MathUtilities.calculateNextPoint(perpendicularAngle, origin.distance(clickPt), lineStartPt);
		Point3f corner2 = MathUtilities.calculateNextPoint(perpendicularAngle, origin.distance(clickPt), lineEndPt);
		if (Point.distanceSq(corner1.x, corner1.y, target.x, target.y) <= SELECTION_TOLERANCE || Point.distanceSq(corner2.x, corner2.y, target.x, target.y) <= SELECTION_TOLERANCE)
		{
			return true;
		}
		return false;
	}

	public Point3f getLineEndPoint3f()
	{
		return lineEndPoint.getCopyPoint();
	}

	public Point3fWithUndo getLineEndPoint()
	{
		return lineEndPoint;
	}

	public void setLineEndPoint(Point3f lineEndPoint)
	{
		this.lineEndPoint.set(lineEndPoint.x, lineEndPoint.y, lineEndPoint.z);
	}

	public Point3f getLineStartPoint3f()
	{
		return lineStartPoint.getCopyPoint();
	}

	public Point3fWithUndo getLineStartPoint()
	{
		return lineStartPoint;
	}

	public void setLineStartPoint(Point3f lineStartPoint)
	{
		this.lineStartPoint.set(lineStartPoint.x, lineStartPoint.y, lineStartPoint.z);
	}

	public int getDimensionCategory()
	{
		return dimensionCategory;
	}

	public void setDimensionCategory(int dimensionCategory)
	{
		this.dimensionCategory = dimensionCategory;
	}

	public boolean touch(Ray r)
	{
		return contains(r);
	}

	public boolean touchCube(BoundingCube bc)
	{
		return contains(bc);
	}

	public boolean use2DLOD()
	{
		return false;
	}

	protected void rebuildMyFields()
	{
		super.rebuildMyFields();
		pLine.setPoint(0, start.getCopyPoint());
		pLine.setPoint(1, end.getCopyPoint());
		pLine.setPoint(2, dist.getCopyPoint());
	}

	public String getDescription()
	{
		return "Dimension" + ": " + MeasurementUtility.parseUnitToString(dimension);
	}

	public boolean setSpecialStampableSolution(Solution s)
	{
		IceBoxApp.getMainPanel().getRender2D().setStampingPLineSolution(this);
		// Hands this entity to the 2D renderer as the current stamping polyline, and always
		// reports success.
		return true;
	}

	// CAD
	public void drawCad(ICadTreeNode root, int sn)
	{
		// The dirty flag for this sn is cleared first. iceDimension must already exist, because
		// its local points are mapped back to world space here.
		if (isDirty(sn))
		{
			setNotDirty(sn);
			ICadLayerTreeNode cadLayerNode = getMyCadLayerNode(root);

			Matrix4f worldMatrix = new Matrix4f(getEntWorldSpaceMatrix());
			Point3f extensionLineOnePoint = new Point3f();
			Point3f extensionLineTwoPoint = new Point3f();
			Point3f clickedPointPoint = new Point3f();
			worldMatrix.transform(iceDimension.getExtLine1Point(), extensionLineOnePoint);
			worldMatrix.transform(iceDimension.getExtLine2Point(), extensionLineTwoPoint);
			worldMatrix.transform(iceDimension.getClickedPoint(), clickedPointPoint);
			if (dim == null)
			{
				dim = new ICadDimRotatedNode(this, extensionLineOnePoint, extensionLineTwoPoint, clickedPointPoint, getRotation());
				dim.setScheduledAction(0);
				cadLayerNode.addChild(dim);
			}
			else
			{
				// An existing node is not changed in place. It gets scheduled action 1, and a
				// fresh node with action 0 is added to the layer.
				dim.setScheduledAction(1);
				dim = new ICadDimRotatedNode(this, extensionLineOnePoint, extensionLineTwoPoint, clickedPointPoint, getRotation());
				dim.setScheduledAction(0);
				cadLayerNode.addChild(dim);
			}
		}
	}

	@Override
	public void drawIceCadDotNet(int sn, IceCadNodeContainer root, IceCadIceApp iceCadApp)
	{
		if (isDirty(sn))
		{
			setNotDirty(sn);
			Matrix4f worldMatrix = new Matrix4f(getEntWorldSpaceMatrix());
			Point3f extensionLineOnePoint = new Point3f();
			Point3f extensionLineTwoPoint = new Point3f();
			Point3f clickedPointPoint = new Point3f();
			worldMatrix.transform(iceDimension.getExtLine1Point(), extensionLineOnePoint);
			worldMatrix.transform(iceDimension.getExtLine2Point(), extensionLineTwoPoint);
			worldMatrix.transform(iceDimension.getClickedPoint(), clickedPointPoint);
			// Unlike drawCad, this exporter creates its node once on the "ICE Dimensions" layer
			// and after that only updates its points and rotation.
			if (dimNode == null)
			{
				dimNode = new IceCadDimRotatedNode(root, root.getLayer("ICE Dimensions"), extensionLineOnePoint, extensionLineTwoPoint, clickedPointPoint, getRotation());
			}
			else
			{
				dimNode.setExtLine1Point(extensionLineOnePoint);
				dimNode.setExtLine2Point(extensionLineTwoPoint);
				dimNode.setClickedPoint(clickedPointPoint);
				dimNode.setRotation(getRotation());
			}
		}
	}

	protected IceCadLayer getCadLayer(IceCadNodeContainer root)
	{
		return root.getLayer("ICE Dimensions");
	}

	public void destroyCad()
	{

		// Here the IceCad node is only erased and its reference kept. finalDestroyCad destroys it
		// and drops the reference.
		if (dim != null)
		{
			dim.setScheduledAction(1);
			dim = null;
		}
		if (dimNode != null)
		{
			dimNode.erase();
		}
		super.destroyCad();
	}

	public void finalDestroyCad()
	{
		if (dimNode != null)
		{
			dimNode.destroy();
			dimNode = null;
		}
		super.finalDestroyCad();
	}

	public Point3f getDimDistPoint3f()
	{
		return dimDistPoint.getCopyPoint();
	}

	public void beginDragStartEndPoint()
	{
		// Must be called before each drag. It stores the raw points and clears orgDrag so that the
		// next handleDragStartEndPoint call records the grab position.
		orgStart = new Point3f(pLine.getPoint(0));
		orgEnd = new Point3f(pLine.getPoint(1));
		orgDim = new Point3f(pLine.getPoint(2));
		orgDrag = null;
	}

	/*
	 * @param: 0 is start and 1 is end
	 */
	public void handleDragStartEndPoint(int index, Point3f movePoint)
	{
		// The first call after beginDragStartEndPoint only records where the drag began, and
		// nothing moves.
		if (orgDrag == null)
		{
			orgDrag = new Point3f(movePoint);
			return;
		}

		Point3f newStart = new Point3f();
		Point3f newEnd = new Point3f();
		Point3f newDim = new Point3f();
		if (pLine.getPointCount() == 3)
		{
			newStart = new Point3f(orgStart);
			newEnd = new Point3f(orgEnd);
			newDim = new Point3f(orgDim);

			// Every step works from the stored originals, so moves do not add up across calls. The
			// mouse movement is projected onto the line's direction. Example: the line points
			// along angle 0 and the mouse moves 10 units at 60 degrees, so the end moves cos(60)
			// times 10, which is 5 units along the line.
			float distance = MathUtilities.calculateLength(orgDrag, movePoint);

			// get the rotation of the line;
			float lineRotation = MathUtilities.calculateRotation(newStart, newEnd);
			// project the drag distance onto the line
			float lineLength = (float) (distance * Math.cos(lineRotation - MathUtilities.calculateRotation(orgDrag, movePoint)));

			// Index 0 moves the start and index 1 the end; any other index leaves both as they
			// were. The clicked point is always put back unchanged.
			if (index == 0)
			{
				// move the start point
				newStart = MathUtilities.calculateNextPoint(lineRotation, lineLength, newStart);
			}
			else if (index == 1)
			{
				newEnd = MathUtilities.calculateNextPoint(lineRotation, lineLength, newEnd);
			}

			pLine.setPoint(0, newStart);
			pLine.setPoint(1, newEnd);
			pLine.setPoint(2, newDim);
		}
		else if (pLine.getPointCount() == 2)
		{
		}
	}

	public IceDimension getIceDimension()
	{
		return iceDimension;
	}

	public boolean contributeToAutofloorBounds()
	{
		return false;
	}

	public DrawMode[] getInsertionTypes()
	{
		return new DrawMode[]
		{ DrawMode.DRAW };
	}

	public int getNumberOfPoints()
	{
		return 3;
	}
	
	public void setPoints(Point3f point0, Point3f point1, Point3f point2)
	{
		// The base point becomes point0, and the three points replace the whole PolyILine in index
		// order.
		setBasePoint(point0);
		PolyILine pLine = new PolyILine();
		pLine.addPoint(0, point0);
		pLine.addPoint(1, point1);
		pLine.addPoint(2, point2);
		setPolyILine(pLine);
	}

}
