package net.dalmedex.icecore.basemodule.baseclasses;

import java.awt.Color;
import java.awt.Font;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DILineNode;
import net.lanmerex.icebox.canvas2d.Ice2DSelectionLabelNode;
import net.lanmerex.icebox.canvas2d.Ice2DShapeNode;
import net.lanmerex.icebox.canvas2d.Ice2DTextNode;
import net.lanmerex.icelib.main.AutoDimensionable;
import net.lanmerex.icelib.main.ElevationEntity;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.ILine;
import net.lanmerex.icelib.main.InfoPaintable;
import net.lanmerex.icelib.main.SnappableILine;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.SolvePreviewILine;
import net.lanmerex.icelib.main.attributes.BooleanAttribute;
import net.lanmerex.icelib.main.snapping.Hostable;
import net.lanmerex.icelib.main.snapping.Measureable;
import net.lanmerex.icelib.main.snapping.SnappableEntityInterface;
import net.lanmerex.icelib.main.snapping.WorldSnappingData;
import net.lanmerex.icelib.undo.iceobjects.Point3fWithUndo;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.PersistentFileManager;
import net.lanmerex.xmlFiles.XMLWriter;
import net.dalmedex.catalogs.cableSystem.Outlet;
import net.dalmedex.icebox.utilities.Node;
import net.dalmedex.icecore.basemodule.baseclasses.architecture.interfaces.FixedArchWallInterface;
import net.dalmedex.icecore.basemodule.baseclasses.grips.BasicAttributeGrippable;
import net.dalmedex.icecore.basemodule.baseclasses.grips.JoinedGrip;
import net.dalmedex.icecore.basemodule.interfaces.ElevationPaintable;
import net.dalmedex.icecore.basemodule.interfaces.GeneralIntersectionInterface;
import net.dalmedex.icecore.basemodule.interfaces.ILineInterface;
import net.dalmedex.icecore.basemodule.interfaces.ILineSide;
import net.dalmedex.icecore.basemodule.interfaces.PanelStylePastable;
import net.dalmedex.icecore.basemodule.interfaces.PlanDetailPaintable;
import net.dalmedex.icecore.basemodule.interfaces.SubILineBaseInterface;
import net.dalmedex.icecore.basemodule.interfaces.SubILineInterface;
import net.dalmedex.icecore.basemodule.interfaces.SubILineOverheadInterface;
import net.dalmedex.icecore.basemodule.interfaces.SubILineWorksurfaceInterface;
import net.dalmedex.icecore.basemodule.interfaces.WorksurfaceIntersection;
import net.dalmedex.icecore.basemodule.interfaces.WorksurfaceSegment;
import net.dalmedex.industry.electrical.PowerIntentHostable;
import net.dalmedex.industry.walls.tiles.GenericCutout;

public class BasicILine extends AbstractILine implements SnappableEntityInterface, Hostable, Measureable,
		InfoPaintable, ElevationPaintable, PlanDetailPaintable, SnappableILine, AutoDimensionable, ILineInterface, BasicAttributeGrippable, PanelStylePastable, PowerIntentHostable {
	protected Point3fWithUndo startPoint = new Point3fWithUndo(0f, 0f, 0f);
	protected Point3fWithUndo endPoint = new Point3fWithUndo(0f, 0f, 0f);
	protected ILine iLine = new SolvePreviewILine();
	protected Ice2DILineNode paintableILineNode;
	protected Ice2DShapeNode paintableShapeNode;
	private Ice2DShapeNode elevationNode = null;
	private Ice2DSelectionLabelNode selectionLabelNode;
	private Ice2DTextNode manufactureTagNode;
	private boolean free = true;
	private WorldSnappingData worldSnappingData;
	protected ArrayList worldSpaceSnappingEdges;
	protected ArrayList worldSpaceSnappingPoints;
	private AffineTransform transform = new AffineTransform();
	private String id;
	protected JoinedGrip joinedHeightGrip;

	/**
	 * Resets CADELP1-8 to the origin first, so an end with no qualifying worksurface keeps zero
	 * points. Points 1-4 describe the worksurface at the sub-line's start and 5-8 the one at the
	 * far end. A later intersection at the same end overwrites an earlier one.
	 */
	private void prepareCadElevationScript(ElevationEntity elevation) {
		Collection<WorksurfaceIntersection> worksurfaceIntersections = getWorksurfaceIntersections();
		getNamedPointLocal("CADELP1").set(0, 0, 0);
		getNamedPointLocal("CADELP2").set(0, 0, 0);
		getNamedPointLocal("CADELP3").set(0, 0, 0);
		getNamedPointLocal("CADELP4").set(0, 0, 0);
		getNamedPointLocal("CADELP5").set(0, 0, 0);
		getNamedPointLocal("CADELP6").set(0, 0, 0);
		getNamedPointLocal("CADELP7").set(0, 0, 0);
		getNamedPointLocal("CADELP8").set(0, 0, 0);
		for (WorksurfaceIntersection wsi : worksurfaceIntersections) {
			if (wsi instanceof BasicWorksurfaceIntersection) {
				BasicWorksurfaceIntersection bwsi = (BasicWorksurfaceIntersection) wsi;
				WorksurfaceSegment arm1Segment = null;
				WorksurfaceSegment arm2Segment = null;
				WorksurfaceSegment myWorksurfaceSegment = null;
				arm1Segment = bwsi.getArm1Segment();
				arm2Segment = bwsi.getArm2Segment();
				if (this == bwsi.getArm1ILine()) {
					myWorksurfaceSegment = arm1Segment;
				} else if (this == bwsi.getArm2ILine()) {
					myWorksurfaceSegment = arm2Segment;
				}
				if (myWorksurfaceSegment != null) {
					SubILineBaseInterface subILineWS = myWorksurfaceSegment.getMyParentSubILine();
					if (subILineWS != null) {
						ILineSide s = subILineWS.getSide();
						// Skips intersections whose worksurface sub-line has no side or lies on a
						// different side than the elevation being drawn.
						if (s == null || elevation.getSide() != s.getIntSide()) {
							continue;
						}
						BasicIntersection subILineStartIntersection = (BasicIntersection) subILineWS.getStartIntersection();
						Point3f wsiPoint = bwsi.getBasePointWorldSpace();
						// The intersection counts as the start end when it lies within 0.2 in XY
						// of the sub-line's start intersection. Otherwise it is treated as the far
						// end.
						boolean isStart = MathUtilities.isSamePointXY(subILineStartIntersection.getBasePointWorldSpace(), wsiPoint, 0.2f);
						float wsStart = 0;
						float wsEnd = 0;
						float wsh = 0;
						float wsd = 0;
						// For a return, a left hand return takes the arm1 worksurface and anything
						// else takes arm2. A missing segment leaves height, thickness and width at
						// 0.
						if ("Return".equals(bwsi.getWorksurfaceIntersectionStyle())) {
							BasicWorksurface basicWS = null;
							if ("Left Hand".equals(bwsi.getReturnType())) {
								if (arm1Segment != null) {
									basicWS = (BasicWorksurface) arm1Segment.getMyWorksurface();
								}
							} else {
								if (arm2Segment != null) {
									basicWS = (BasicWorksurface) arm2Segment.getMyWorksurface();
								}
							}
							if (basicWS != null) {
								wsh = basicWS.getWorksurfaceHeight();
								wsd = basicWS.getThickness();
								wsEnd = basicWS.getWorksurfaceWidth();
							}
						} else {
							BasicCornerWorksurface basicCWS = (BasicCornerWorksurface) bwsi.getChildCornerWorksurface();
							if (basicCWS != null) {
								wsh = basicCWS.getWorksurfaceHeight();
								wsd = basicCWS.getThickness();
								// We take the widest offset for this script.
								wsEnd = basicCWS.getWidthA();
								float wsEndTemp = basicCWS.getWidthB();
								if (wsEndTemp > wsEnd) {
									wsEnd = wsEndTemp;
								}
							}
						}
						// Widths of 1 or less, including the 0 left when no worksurface was found,
						// draw nothing and leave that end's points at the origin.
						if (wsEnd > 1.0f) {
							if (isStart) {
								// Rectangle from x 0 to the width, z from top minus thickness up
								// to the top. For example, height 30, thickness 1 and width 24
								// give (0,0,29), (0,0,30), (24,0,30), (24,0,29).
								getNamedPointLocal("CADELP1").set(wsStart, 0, wsh - wsd);
								getNamedPointLocal("CADELP2").set(wsStart, 0, wsh);
								getNamedPointLocal("CADELP3").set(wsEnd, 0, wsh);
								getNamedPointLocal("CADELP4").set(wsEnd, 0, wsh - wsd);
							} else {
								// The far end is measured back from the line length. For example,
								// length 120 and width 24 put the rectangle between x 96 and x
								// 120.
								float d = getLength();
								getNamedPointLocal("CADELP5").set(d - wsEnd, 0, wsh - wsd);
								getNamedPointLocal("CADELP6").set(d - wsEnd, 0, wsh);
								getNamedPointLocal("CADELP7").set(d, 0, wsh);
								getNamedPointLocal("CADELP8").set(d, 0, wsh - wsd);
							}
						}
					}

				}
			}
		}
	}

	@Override
	protected Vector<String> getCadElevationScript(ElevationEntity elevation) {
		// Adds two closed polylines over the CADELP points to whatever the parent returns. Each
		// repeats its first point to close the loop. A null from the parent becomes a new vector.
		Vector<String> retVector = super.getCadElevationScript(elevation);
		if (retVector == null) {
			retVector = new Vector<String>();
		}
		retVector.add("PL:SS(CADELP1:CADELP2:CADELP3:CADELP4:CADELP1)");
		retVector.add("PL:SS(CADELP5:CADELP6:CADELP7:CADELP8:CADELP5)");
		return retVector;
	}

	@Override
	public void draw2DElevation(int floor, Ice2DContainer container, boolean drawMultiELs, SolutionSetting solution) {
		// The new elevation system and 3D elevations use the parent drawing only. The legacy path
		// also draws intersections, the mounted wall and the outline shape.
		if (ElevationEntity.USE_NEW_ELEVATION_SYSTEM || use3DElevation()) {
			super.draw2DElevation(floor, container, drawMultiELs, solution);
		} else {
			draw2DElevation(floor, container, drawMultiELs, solution, true);
		}
	}

	public void draw2DElevation(int floor, Ice2DContainer container, boolean drawMultiELs, SolutionSetting solution, boolean eliminateWorkers) {
		Vector<GeneralIntersectionInterface> intersections = getIntersections();
		BasicIntersection bi = null;
		for (GeneralIntersectionInterface next : intersections) {
			if (next instanceof BasicIntersection) {
				bi = (BasicIntersection) next;
				// Wall-end intersections are drawn only when post dimensions are included in the
				// elevation.
				if (!bi.isWallEndIntersection(this) || elevationDimensionIncludePost()) {
					bi.draw2DElevation(floor, container, true, solution);
				}
			}
		}
		Collection<WorksurfaceIntersection> worksurfaceIntersections = getWorksurfaceIntersections();
		WorksurfaceIntersection wsi = null;
		for (Iterator<WorksurfaceIntersection> iter = worksurfaceIntersections.iterator(); iter.hasNext(); ) {
			wsi = iter.next();
			wsi.draw2DElevation(floor, container, true, solution);
		}
		// The mounted fixed wall is drawn only when eliminateWorkers is true, and it is passed
		// false.
		if (eliminateWorkers) {
			FixedArchWallInterface mountedWall = getMountedFixedArchWall();
			if (mountedWall != null) {
				mountedWall.draw2DElevation(floor, container, drawMultiELs, solution, false);
			}
		}
		super.draw2DElevation(floor, container, drawMultiELs, solution);

		if (hasVisibleWarning()) {
			drawAngryElevation(container);
		}
		draw2DElevationShape(floor, container, solution);
		if (joinedHeightGrip != null) {
			joinedHeightGrip.draw2DElevation(floor, container, solution);
		}
	}

	private void draw2DElevationShape(int floor, Ice2DContainer container, SolutionSetting solution) {
		Point3f geometricPoint = getNamedPointLocal("geometricCenterPoint");
		float geometricHeight = getZDimension();
		// Outline inset 0.25 on every side and centred vertically on the geometric centre. For
		// example, X 48, Z 80 and centre z 40 give x 0.25, y 0.25, width 47.5, height 79.5.
		Rectangle2D.Float theRectangle = new Rectangle2D.Float(0.25f, -0.5f * geometricHeight + geometricPoint.z + 0.25f, getXDimension() - 0.5f, geometricHeight - 0.5f);
		Matrix4f theMatrix = new Matrix4f();
		theMatrix.setIdentity();
		theMatrix.mul(getEntWorldSpaceMatrix());
		Matrix4f flip = new Matrix4f();
		flip.setIdentity();
		// A quarter turn about X maps the rectangle's y onto world z, so the 2D rectangle stands
		// upright in the elevation plane. It is applied before the world matrix.
		flip.rotX((float) (Math.PI / 2.0f));
		theMatrix.mul(flip);
		elevationNode = new Ice2DShapeNode("Dimensions", this, theMatrix, theRectangle);
		// Shown only while selected.
		elevationNode.setUnSelectedVisible(false);
		elevationNode.setStroke(1.0f);
		elevationNode.setSelectedStroke(2.0f);
		elevationNode.setSelectedColor(Color.YELLOW);
		elevationNode.setColor(Color.YELLOW);
		elevationNode.setPseudoMoveable(true);
		container.add(elevationNode);
	}

	@Override
	public void drawChildren2DElevation(int floor, Ice2DContainer container, boolean drawMultiELs, SolutionSetting solution) {
		Vector cVec = getChildrenVector();
		EntityObject currentEnt = null;
		// Children are visited from last to first. Outlets and cutouts are never drawn in the
		// elevation.
		for (int i = cVec.size() - 1; i >= 0; i--) {
			currentEnt = (EntityObject) cVec.get(i);
			if (!(currentEnt instanceof Outlet || currentEnt instanceof GenericCutout)) {
				currentEnt.draw2DElevation(floor, container, drawMultiELs, solution);
			}
		}
	}

	@Override
	public String getDefaultLayerName() {
		return "I-Line";
	}

	@Override
	public int getCadColor() {
		return 2;
	}

	@Override
	public short[] getXDataTypes() {
		// DXF extended-data group codes pair by index with getXDataValues. 1001 carries the
		// application name and 1000 a string.
		short[] retVal = new short[2];
		retVal[0] = 1001;
		retVal[1] = 1000;
		return retVal;
	}

	@Override
	public Object[] getXDataValues() {
		Object[] retVal = new Object[2];
		retVal[0] = "Ice_Application";
		// The string is built from hashCode(), so it only matches while that hash stays the same.
		retVal[1] = "Ice_ILine_" + hashCode();
		return retVal;
	}

	private void refreshTextNodes(int floor, Ice2DContainer container, SolutionSetting solution) {
		if (solution.isShownManufactureAssemblyIDTag()) {
			// Tag placed halfway along the line, 10 units off it on local y.
			Point3f textMountPoint = new Point3f(getXDimension() / 2f, -10, 0);
			// The tag node is reused between refreshes. It is added to the container only while it
			// has no parent, so repeated refreshes never add it twice.
			if (manufactureTagNode == null) {
				manufactureTagNode = new Ice2DTextNode("Manufacture Info", this, getEntWorldSpaceMatrix(), "Side A", Color.blue, textMountPoint);
				manufactureTagNode.showWithWhiteBackground(true);
				manufactureTagNode.setFont(new Font("Arial", Font.PLAIN, getSolution().getTagFontSize()));
				manufactureTagNode.setCentered(true);
			} else {
				manufactureTagNode.setText("Side A");
				manufactureTagNode.setMatrix(getEntWorldSpaceMatrix());
				manufactureTagNode.setFont(new Font("Arial", Font.PLAIN, getSolution().getTagFontSize()));
			}
			if (manufactureTagNode.getParent() == null) {
				container.add(manufactureTagNode);
			}
		}
		if (getIceDimension() != null) {
			getIceDimension().calculateDimensionShapes();
			getIceDimension().draw2D(floor, container, solution, getEntWorldSpaceMatrix());
		}
	}

	@Override
	public void setElevationsDirty() {
		for (Iterator<ElevationEntity> elevations = getElevations(); elevations.hasNext(); ) {
			ElevationEntity e = elevations.next();
			e.setDirty();
		}
	}

	@Override
	public void setElevationsModified() {
		// Marks only direct children that are elevation entities.
		for (Iterator i = getChildren(); i.hasNext(); ) {
			Object thisChild = i.next();
			if (thisChild instanceof ElevationEntity) {
				((ElevationEntity) thisChild).setModified(true);
			}
		}
	}

	@Override
	public void destroy2DAsset() {
		super.destroy2DAsset();
		paintableILineNode = null;
		paintableShapeNode = null;
		elevationNode = null;
		manufactureTagNode = null;
		selectionLabelNode = null;
		if (joinedHeightGrip != null) {
			joinedHeightGrip.destroy2DAsset();
		}
	}

	@Override
	public void destroy2DElevation() {
		super.destroy2DElevation();
		if (joinedHeightGrip != null) {
			joinedHeightGrip.destroy2DElevation();
		}
	}

	@Override
	public void destroy() {
		// Intersections are flagged before the parent teardown. The snap graph is updated only
		// after it.
		setIntersectionsModified(true);
		super.destroy();
		updateSnapGraph();
	}

	@Override
	public void cutFromTree2D() {
		super.cutFromTree2D();
		if (paintableILineNode != null) {
			paintableILineNode.removeFromParent();
		}
		if (paintableShapeNode != null) {
			paintableShapeNode.removeFromParent();
		}
		if (elevationNode != null) {
			elevationNode.removeFromParent();
		}
		if (manufactureTagNode != null) {
			manufactureTagNode.removeFromParent();
		}
		if (selectionLabelNode != null) {
			selectionLabelNode.removeFromParent();
		}
		if (joinedHeightGrip != null) {
			joinedHeightGrip.cutFromTree2D();
		}
	}

	public BasicILine buildClone(BasicILine clone) {
		super.buildClone(clone);
		
		clone.setStartPoint(startPoint);
		clone.setEndPoint(endPoint);
		clone.free = free;
		// The snapping data is cloned and the edge and point lists are re-read from the copy, so
		// the clone never shares them with this line. Ownership is then moved to the clone.
		clone.worldSnappingData = (WorldSnappingData) worldSnappingData.clone();
		clone.worldSpaceSnappingEdges = clone.worldSnappingData.getWorldSnappingEdges();
		clone.worldSpaceSnappingPoints = clone.worldSnappingData.getWorldSnappingPoints();
		clone.worldSnappingData.setOwner(clone);
		clone.transform = (AffineTransform) this.transform.clone();
		BooleanAttribute ba = (BooleanAttribute) getAttributeObject("PlanAutoDimension");
		if (ba != null) {
			// The plan auto-dimension flag is carried over as its string form.
			clone.modifyAttributeValue("PlanAutoDimension", ba.getCurrentValue() + "");
		}
		return clone;
	}

	@Override
	public Object clone() {
		// The clone keeps this line's id and current type.
		return buildClone(new BasicILine(id, currentType));
	}

	@Override
	public int getSubWallCount() {
		return getSubWallILines().size();
	}

	/**
	 * Direct children matching the interface, in child order. The vector is empty when none match.
	 */
	public Vector<SubILineWorksurfaceInterface> getWorksurfaceSubILines() {
		Vector<SubILineWorksurfaceInterface> retVector = new Vector<SubILineWorksurfaceInterface>();
		SubILineWorksurfaceInterface next = null;
		Iterator children = getChildren();
		EntityObject currChild = null;
		while (children.hasNext()) {
			currChild = (EntityObject) children.next();
			if (currChild instanceof SubILineWorksurfaceInterface) {
				next = (SubILineWorksurfaceInterface) currChild;
				retVector.add(next);
			}
		}
		return retVector;
	}

	public Vector<SubILineOverheadInterface> getOverheadSubILines() {
		Vector<SubILineOverheadInterface> retVector = new Vector<SubILineOverheadInterface>();
		SubILineOverheadInterface next = null;
		Iterator children = getChildren();
		EntityObject currChild = null;
		while (children.hasNext()) {
			currChild = (EntityObject) children.next();
			if (currChild instanceof SubILineOverheadInterface) {
				next = (SubILineOverheadInterface) currChild;
				retVector.add(next);
			}
		}
		return retVector;
	}

	@Override
	public Vector<SubILineInterface> getSubWallILines() {
		Vector<SubILineInterface> retVector = new Vector<SubILineInterface>();
		SubILineInterface retRnt = null;
		Iterator children = getChildren();
		EntityObject currChild = null;
		while (children.hasNext()) {
			currChild = (EntityObject) children.next();
			if (currChild instanceof SubILineInterface) {
				retRnt = (SubILineInterface) currChild;
				retVector.add(retRnt);
			}
		}
		return retVector;
	}

	@Override
	public Vector<SubILineBaseInterface> getSubILines(ILineSide s) {
		Vector<SubILineBaseInterface> retVector = new Vector<SubILineBaseInterface>();
		SubILineBaseInterface retRnt = null;
		Iterator children = getChildren();
		EntityObject currChild = null;
		while (children.hasNext()) {
			currChild = (EntityObject) children.next();
			// Sides are compared by reference, so only the same side instance matches.
			if (currChild instanceof SubILineBaseInterface && ((SubILineBaseInterface) currChild).getSide() == s) {
				retRnt = (SubILineBaseInterface) currChild;
				retVector.add(retRnt);
			}
		}
		return retVector;
	}

	@Override
	public Vector<SubILineBaseInterface> getSubILines() {
		Vector<SubILineBaseInterface> retVector = new Vector<SubILineBaseInterface>();
		SubILineBaseInterface retRnt = null;
		Iterator children = getChildren();
		EntityObject currChild = null;
		while (children.hasNext()) {
			currChild = (EntityObject) children.next();
			if (currChild instanceof SubILineBaseInterface) {
				retRnt = (SubILineBaseInterface) currChild;
				retVector.add(retRnt);
			}
		}
		return retVector;
	}

	@Override
	protected void writeXMLFields(XMLWriter xwriter, PersistentFileManager.FileWriter writer) throws IOException {
		super.writeXMLFields(xwriter, writer);
		// Points are stored as text. On load, a missing element falls back to the origin.
		xwriter.writeTextElement("startPoint", getStartPoint3f() + "");
		xwriter.writeTextElement("endPoint", getEndPoint3f() + "");
	}

	@Override
	protected void setFieldInfoFromXML(Node theRoot, DefaultMutableTreeNode theData, PersistentFileManager.FileReader file) {
		super.setFieldInfoFromXML(theRoot, theData, file);
		Point3f startPoint = getPoint3fValueFromXML("startPoint", theRoot, new Point3f(0, 0, 0));
		setStartPoint(startPoint.x, startPoint.y, startPoint.z, true, true, true);
		Point3f endPoint = getPoint3fValueFromXML("endPoint", theRoot, new Point3f(0, 0, 0));
		setEndPoint(endPoint.x, endPoint.y, endPoint.z, true, true, true);
	}

	@Override
	public ILine getILine() {
		// The shared line object is re-bound to this entity on every call before it is handed out.
		iLine.setILinePaintable(this);
		iLine.setSnappableILine(this);
		return iLine;
	}

	@Override
	public void setFromILine() {
		iLine.clearFlipFlag();
		// Copies of the old ends, taken before the setters run, feed the shift check and the
		// wire-intent update.
		Point3f previousStart = new Point3f(getStartPoint3f());
		Point3f previousEnd = new Point3f(getEndPoint3f());
		Point3f newStart = iLine.getStartPoint();
		Point3f newEnd = iLine.getEndPoint();
		setStartPoint(newStart.x, newStart.y, newStart.z, false, true, false);
		setEndPoint(newEnd.x, newEnd.y, newEnd.z, false, true, false);
		calculate();
		// When only the start point moved, shift the sub-line segments so they keep their place along the line.
		if (MathUtilities.isSamePoint(previousEnd, iLine.getEndPoint(), 0.02f) && !MathUtilities.isSamePoint(previousStart, iLine.getStartPoint(), 0.02f)) {
			// Only the start end is checked here, within 0.02. A move of the end point alone, or
			// of both ends, leaves segment offsets untouched.
			float distanceMoved = iLine.getStartPoint().distance(previousStart);
			if (previousStart.distance(previousEnd) > iLine.getLength()) {
				distanceMoved = -distanceMoved;
			}
			BasicSubIlineBase.shiftAllSubILinesSegmentsToTheRight(distanceMoved, getSubILines());
			this.shiftSegmentsInBucketsToTheRight(distanceMoved);
		}
		updateSnappingPoint();
		// Passes copies of the new ends alongside the old ones.
		updateWireIntents(previousStart, previousEnd, new Point3f(iLine.getStartPoint()), new Point3f(iLine.getEndPoint()));
		updateDetailEntityChildren(true, iLine.getStartPoint());
	}
}
