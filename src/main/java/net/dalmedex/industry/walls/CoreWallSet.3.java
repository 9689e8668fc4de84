package net.dalmedex.industry.walls;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.awt.geom.AffineTransform;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DILineNode;
import net.lanmerex.icebox.canvas2d.Ice2DLineNode;
import net.lanmerex.icebox.canvas2d.Ice2DShapeNode;
import net.lanmerex.icebox.canvas2d.Ice2DTextNode;
import net.lanmerex.icecad.cadtree.ICadBlockNode;
import net.lanmerex.icelib.main.AutoDimensionable;
import net.lanmerex.icelib.main.ElevationEntity;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.IceDimension;
import net.lanmerex.icelib.main.IceNodeListener;
import net.lanmerex.icelib.main.InfoPaintable;
import net.lanmerex.icelib.main.PlanDetailEntity;
import net.lanmerex.icelib.main.SnappableILine;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.attributes.BooleanAttribute;
import net.lanmerex.icelib.main.snapping.Hostable;
import net.lanmerex.icelib.main.snapping.Measureable;
import net.lanmerex.icelib.main.snapping.SnappableEntityInterface;
import net.lanmerex.icelib.main.snapping.WorldSnappingData;
import net.lanmerex.icelib.ui.StyleInterface;
import net.lanmerex.icelib.undo.iceobjects.Point3fWithUndo;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.PersistentFileManager;
import net.lanmerex.utilities.SubWallUtilities;
import net.lanmerex.xmlFiles.XMLWriter;
import net.dalmedex.catalogs.cableSystem.WallBox;
import net.dalmedex.icebox.utilities.Node;
import net.dalmedex.icecore.basemodule.baseclasses.grips.BasicAttributeGrip;
import net.dalmedex.icecore.basemodule.baseclasses.grips.BasicAttributeGrippable;
import net.dalmedex.icecore.basemodule.interfaces.ElevationPaintable;
import net.dalmedex.icecore.basemodule.interfaces.PlanDetailPaintable;
import net.dalmedex.icecore.basemodule.util.Flippable;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.icecad.ice.tree.IceCadBlock;
import net.dalmedex.icecore.icecad.ice.tree.IceCadLayer;
import net.dalmedex.icecore.icecad.ice.tree.IceCadNodeContainer;

public class CoreWallSet extends AbstractWallSet implements
		SnappableEntityInterface, Hostable, Measureable,
		InfoPaintable, ElevationPaintable, PlanDetailPaintable,
		SnappableILine, AutoDimensionable, ActionListener, Flippable,
		BasicAttributeGrippable, IceNodeListener {

	private Point3fWithUndo startPoint = new Point3fWithUndo(0, 0, 0);
	private Point3fWithUndo endPoint = new Point3fWithUndo(0, 0, 0);

	private Point3f oldStartPoint = new Point3f(0, 0, 0);
	private Point3f oldEndPoint = new Point3f(0, 0, 0);

	protected Ice2DILineNode paintableILineNode;
	protected Ice2DShapeNode paintableShapeNode;

	private Ice2DTextNode manufactureTagNode;

	private String id;

	private Vector originalBreakingIntersections = new Vector();

	private String frameStyle = null;

	private BasicAttributeGrip rightWidthGrip2d = null;
	private BasicAttributeGrip leftWidthGrip2d = null;

	private BasicAttributeGrip rightWidthGrip3d = null;
	private BasicAttributeGrip leftWidthGrip3d = null;

	private BasicAttributeGrip heightGrip = null;

	/**
	 * Dimensions kept for the auto dimensioned entities.
	 */
	private Map<TransformableEntity, IceDimension> autoDimensions;

	private boolean drawWallShadow3D = true;

	// POV for elevations
	Ice2DLineNode elevPOV = null;

	private boolean readdSegments = false;

	private void drawElevationPOV(int layerNum, Ice2DContainer layerNode,
			SolutionSetting solutionSetting, Matrix4f transformer) {
		// Any previous marker is removed first, so repeated redraws never leave more than one POV
		// node in the layer.
		destroyElevationPOV();

		// The marker is anchored at the wall's end point, held here in the local named start, and
		// runs 10 units along the normalized direction computed from the two points.
		Point3f end = getStartPoint3f();
		Point3f start = getEndPoint3f();
		Vector3f difference = MathUtilities.calculateNormalFromPoints(start,
				end);
		difference.normalize();
		Point3f povEnd = MathUtilities.calculateNextPoint(difference, 10, start);

		this.elevPOV = new Ice2DLineNode("Elevations", this, getSolution()
				.getEntWorldSpaceMatrix(), povEnd, start, true);
		elevPOV.setVisible(true);
		elevPOV.setColor(Color.BLACK);
		elevPOV.setAllowPickInCube(false);
		layerNode.add(elevPOV);
	}

	private void destroyElevationPOV() {
		if (elevPOV != null) {
			elevPOV.removeFromParent();
			elevPOV = null;
		}
	}

	// draws the plan detail entities after the other children
	@Override
	public void drawChildren2D(int layerNum, Ice2DContainer layerNode,
			SolutionSetting sol) {
		// Plan detail children are held back so they are added to layerNode only after every other
		// child has drawn.
		Vector plan = new Vector();
		Iterator i = getClonedChildren();
		while (i.hasNext()) {
			EntityObject child = (EntityObject) i.next();
			if (child instanceof PlanDetailEntity) {
				plan.add(child);
			} else {
				child.draw2D(layerNum, layerNode, sol);
			}
		}
		for (EntityObject pd :(Vector<EntityObject>) plan) {
			pd.draw2D(layerNum, layerNode, sol);
		}
	}
	
	@Override
	public void drawCadElevation(ElevationEntity entity, ICadBlockNode block, int layer, SolutionSetting solutionSetting) {
		// Intersections on this wall draw into the elevation before the wall itself does.
		for (AbstractIntersection i : getWallSnapSet().getIntersectionsForWall(this)) {
			i.drawCadElevation(entity, block, layer, solutionSetting);
		}
		super.drawCadElevation(entity, block, layer, solutionSetting);
	}

	@Override
	public void drawIceCadElevationDotNet(ElevationEntity entity, IceCadIceApp app, IceCadNodeContainer container, IceCadBlock block, int layer) {
		for (AbstractIntersection i : getWallSnapSet().getIntersectionsForWall(this)) {
			i.drawIceCadElevationDotNet(entity, app, container, block, layer);
		}
		super.drawIceCadElevationDotNet(entity, app, container, block, layer);
	}
	
	@Override
	protected void drawChildrenIceCadElevationDotNet(ElevationEntity entity,
			IceCadIceApp app, IceCadNodeContainer container, IceCadBlock block, int layer) {
		Iterator i = getClonedChildren();
		while (i.hasNext()) {
			EntityObject child = (EntityObject) i.next();
			// Elevation entities and any child rejected by shouldDrawChildInElevation are skipped
			// here.
			if (!(child instanceof ElevationEntity) && shouldDrawChildInElevation(child)) {
				child.drawIceCadElevationDotNet(entity, app, container, block, layer);
			}
		}
	}

	@Override
	protected IceCadLayer getCadLayer(IceCadNodeContainer container) {
		return container.getLayer("ICE iLines");
	}

	@Override
	public void draw2DElevation(int layerNum, Ice2DContainer layerNode,
			boolean selfOnly, SolutionSetting sol) {
		draw2DElevation(layerNum, layerNode, selfOnly, sol, true);
	}

	public void draw2DElevation(int layerNum, Ice2DContainer layerNode,
			boolean selfOnly, SolutionSetting sol, boolean external) {
		if (getWallSnapSet() != null) {
			Vector intersections = getWallSnapSet().getIntersectionsForWall(
					this);

			AbstractIntersection maxIntersection = null;
			for (AbstractIntersection a : (Vector<AbstractIntersection>) intersections) {
				a.draw2DElevation(layerNum, layerNode, true, sol);
			}
		}

		super.draw2DElevation(layerNum, layerNode, selfOnly, sol);
		if (hasVisibleWarning() )
			drawAngryElevation( layerNode );

		if (leftWidthGrip3d != null && rightWidthGrip3d != null) {
			leftWidthGrip3d.draw2DElevation(layerNum, layerNode, sol);
			rightWidthGrip3d.draw2DElevation(layerNum, layerNode, sol);
		}

		if (heightGrip != null) {
			heightGrip.draw2DElevation(layerNum, layerNode, sol);
		}
	}
	
	@Override
	public void drawChildren2DElevation(int layerNum, Ice2DContainer layerNode,
			boolean selfOnly, SolutionSetting sol) {
		Vector children = getChildrenVector();
		// Children are drawn in reverse child order.
		for (int i = children.size() - 1; i >= 0; i--) {
			EntityObject child = (EntityObject) children.get(i);
			if (shouldDrawChildInElevation(child)) {
				child.draw2DElevation(layerNum, layerNode, selfOnly, sol);
			}
		}
	}

	protected boolean shouldDrawChildInElevation(EntityObject child) {
		// WallBox children never draw in any elevation path that goes through this check.
		return !(child instanceof WallBox);
	}

	@Override
	public void destroy2DElevation() {
		super.destroy2DElevation();

		if (leftWidthGrip3d != null && rightWidthGrip3d != null) {
			leftWidthGrip3d.destroy2DElevation();
			rightWidthGrip3d.destroy2DElevation();
		}

		if (heightGrip != null) {
			heightGrip.destroy2DElevation();
		}
	}

	@Override
	public int getCadColor() {
		return 2; // yellow
	}

	@Override
	public short[] getXDataTypes() {
		short[] values = new short[2];
		// DXF extended data group codes: 1001 carries the registered application name and 1000 a
		// string, matching the two entries of getXDataValues.
		values[0] = 1001;
		values[1] = 1000;
		return values;
	}

	@Override
	public Object[] getXDataValues() {
		Object[] values = new Object[2];
		values[0] = "Ice_Application";
		values[1] = "Ice_ILine" + "_" + this.hashCode();
		return values;
	}

	private void refreshTextNodes(int layerNum, Ice2DContainer layerNode,
			SolutionSetting solutionSetting) {
		if (solutionSetting.isShownManufactureAssemblyIDTag()) {
			// This point is used only when the node is first created; later calls update text,
			// matrix and font but keep the original position. For an X dimension of 96 it is (48,
			// -10, 0).
			Point3f manTextPoint = new Point3f(getXDimension() / 2, -10, 0);
			if (manufactureTagNode == null) {
				manufactureTagNode = new Ice2DTextNode("Manufacture Info",
						this, getEntWorldSpaceMatrix(), "Side A", Color.blue,
						manTextPoint);
				manufactureTagNode.showWithWhiteBackground(true);
				manufactureTagNode.setFont(new Font("Arial", Font.PLAIN,
						getSolution().getTagFontSize()));
				manufactureTagNode.setCentered(true);
			} else {
				manufactureTagNode.setText("Side A");
				manufactureTagNode.setMatrix(getEntWorldSpaceMatrix());
				manufactureTagNode.setFont(new Font("Arial", Font.PLAIN,
						getSolution().getTagFontSize()));
			}

			// The node is reused across redraws and is re-added only when it has been detached.
			if (manufactureTagNode.getParent() == null) {
				layerNode.add(manufactureTagNode);
			}
		}
	}

	@Override
	public void setElevationsDirty() {
		Iterator elevs = getElevations();
		while (elevs.hasNext()) {
			ElevationEntity ee = (ElevationEntity) elevs.next();
			ee.setDirty();
		}
	}

	@Override
	public void setElevationsModified() {
		// This walks only direct ElevationEntity descendants, while setElevationsDirty uses
		// getElevations.
		Iterator elevs = getDirectDescendantsOfType(ElevationEntity.class);
		while (elevs.hasNext()) {
			ElevationEntity ee = (ElevationEntity) elevs.next();
			ee.setModified(true);
		}
	}

	@Override
	public void destroy2DAsset() {
		super.destroy2DAsset();
		paintableILineNode = null;
		paintableShapeNode = null;
		manufactureTagNode = null;
		// Width grips are created and torn down as a pair; if only one exists, neither is touched.
		if (leftWidthGrip2d != null && rightWidthGrip2d != null) {
			leftWidthGrip2d.destroy2DAsset();
			rightWidthGrip2d.destroy2DAsset();
		}

		if (heightGrip != null) {
			heightGrip.destroy2DAsset();
		}

		destroyElevationPOV();

		// Only the 2D parts are dropped here; the map keeps its entries until destroy().
		if (autoDimensions != null) {
			for (IceDimension dim : autoDimensions.values()) {
				dim.destroy2D();
			}
		}
	}

	@Override
	public void destroy() {
		// Intersections are flagged before super.destroy tears down the wall.
		setIntersectionsModified(true);
		super.destroy();
		if (autoDimensions != null) {
			for (IceDimension dim : autoDimensions.values()) {
				dim.destroy();
			}
			autoDimensions.clear();
		}
	}

	@Override
	public void cutFromTree2D() {
		super.cutFromTree2D();
		if (paintableILineNode != null)
			paintableILineNode.removeFromParent();
		if (paintableShapeNode != null)
			paintableShapeNode.removeFromParent();
		if (manufactureTagNode != null)
			manufactureTagNode.removeFromParent();
		if (leftWidthGrip2d != null && rightWidthGrip2d != null) {
			leftWidthGrip2d.cutFromTree2D();
			rightWidthGrip2d.cutFromTree2D();
		}

		if (heightGrip != null) {
			heightGrip.cutFromTree2D();
		}
	}

	public AbstractWallSet buildClone(AbstractWallSet ent) {
		super.buildClone(ent);
		ent.setStartPoint(this.startPoint);
		ent.setEndPoint(this.endPoint);
		ent.setOldStartPoint(this.oldStartPoint);
		ent.setOldEndPoint(this.oldEndPoint);
		ent.setFrameStyle(this.frameStyle);
		ent.setDrawWallShadow3D(this.drawWallShadow3D);
		ent.setFree(this.isFree());

		// Snapping data is cloned and re-owned, and its edges and points are taken from that
		// clone, so the copy never points at this wall's snapping data.
		ent.setWorldSnappingData((WorldSnappingData) getWorldSnappingData()
				.clone());
		ent.setWorldSpaceSnappingEdges(ent.getWorldSnappingData()
				.getWorldSnappingEdges());
		ent.setWorldSpaceSnappingPoints(ent.getWorldSnappingData()
				.getWorldSnappingPoints());

		ent.getWorldSnappingData().setOwner(ent);

		ent.setTransform((AffineTransform) this.getTransform().clone());

		BooleanAttribute a = (BooleanAttribute) getAttributeObject("PlanAutoDimension");
		if (a != null) {
			ent.modifyAttributeValue("PlanAutoDimension",
					(a.getCurrentValue() + ""));
		}
		// Plan detail is stripped from the copy even though super.buildClone ran first.
		ent.removePlanDetail(); // this should NOT be copied
		return ent;
	}

	@Override
	public Object clone() {
		// The copy keeps this wall's id.
		AbstractWallSet ent = new CoreWallSet(id, this.currentType);
		return buildClone(ent);
	}

	// subwall count is never under 1; a wall shorter than 4 always has
	// exactly one
	private int getNeededSubWallCount(int numBreakingIntersectionsForWall) {
		if( getXDimension() < 4.0F )
			return 1;
		
		// For example, 5 breaking intersections give 4 subwalls, and 2 or fewer give 1.
		int thresh = numBreakingIntersectionsForWall - 1;
		if (thresh < 1) {
			thresh = 1;
		}
		return thresh;
	}

	protected void validateSubWalls(float wallThickness) {
		Solution sol = getSolution();
		// While the solution is cutting under DEBUG_NEW_SOLVE, subwalls are left untouched.
		if (sol != null && sol.isCutting() && AbstractSubWall.DEBUG_NEW_SOLVE)
			return;

		readdSegments = true;
		Vector breakingIntersections = getBreakingIntersections(getWallSnapSet()
				.getIntersectionFactory()
				.getSortedIntersectionsForWall(this));
		int threshhold = getNeededSubWallCount(breakingIntersections.size());

		// NOTE:  this needs to happen before we start ending compound subwalls.
		createNeededExtraSubWalls(breakingIntersections, threshhold
				- getSubWallCount());

		while (threshhold > getSubWallCount()) {
			// Growth clones the first subwall without its children; the clone is null when there
			// is none, and popSubWallFromStack receives that value.
			AbstractSubWall wallToClone = getFirstSubWall();
			AbstractSubWall clone = null;
			if (wallToClone != null) {
				clone = (AbstractSubWall) wallToClone.clone();
				clone.destroyChildren();
			}
			AbstractSubWall aw = popSubWallFromStack(clone);
			if( !AbstractSubWall.DEBUG_NEW_SOLVE )
				aw.resetAttributeInheritance();
			addToTree(aw);
			aw.setModified(true);
			readdSegments = true;
		}

		// Surplus subwalls are removed from the end. Each one is pushed to the stack before
		// destroy, so a later pop can bring it back.
		while (threshhold < getSubWallCount()) {
			final AbstractSubWall removeMe = getLastSubWall();

			removeMe.setModified(true);
			removeMe.addToBuckets(wallThickness);
			removeMe.cutChildrenFromTree();
			pushSubWallToStack(removeMe);
			removeMe.destroy();
			readdSegments = true;
		}
		if( IceBoxApp.VERBOSE_LINES )
			System.out.println("  validateSubWalls\t... subWalls: " + getSubWallCount());

		// Subwall geometry is recalculated only after the count matches the threshold.
		calculateSubWalls(breakingIntersections);
	}

	private void readdSegments(List<AbstractWallSegment> segsToReaddBackIn) {
		// Segments with no target subwall, which only happens when there are no subwalls, stay
		// where they are.
		for (AbstractWallSegment seg : segsToReaddBackIn) {
			AbstractSubWall wallToAddTo = getSubWallToAddTo(seg);
			if (wallToAddTo == null) {
				continue;
			}
			seg.removeFromParent();
			seg.setModified(true);
			wallToAddTo.addToTree(seg);
		}
		for (AbstractSubWall subwall : getSubWalls()) {
			// An empty subwall gets one segment. It starts as a default-style segment, but a clone
			// of the last existing segment whose frame style name matches is used instead when one
			// exists.
			if (subwall.getSegments().size() == 0) {
				List allSegList = new LinkedList();
				for (AbstractSubWall aw : getSubWalls()) {
					allSegList.addAll(aw.getSegments());
				}

				StyleInterface defaultStyle = SubWallUtilities.getStyle(this,
						getFrameStyle());
				AbstractWallSegment seg = SubWallUtilities.createSegment(
						defaultStyle.getDesiredSegmentLength(),
						SubWallUtilities.NO_SEGMENT_SIZE, defaultStyle,
						WallConstants.SEGMENT_CONTROL_USER, subwall);
				String styleName = (defaultStyle == null) ? SubWallUtilities.NO_FRAME
						: defaultStyle.getStyleName();
				for (int i = allSegList.size() - 1; i >= 0; i--) {
					AbstractWallSegment allSegSeg = (AbstractWallSegment) allSegList
							.get(i);
					if (allSegSeg.getAttributeValueAsString(
							"DWL_Frame_Style_Name").equals(
							styleName)) {
						seg = (AbstractWallSegment) allSegSeg.clone();
						break;
					}
				}
				subwall.setFrameStyle(getFrameStyle());
				subwall.addToTree((AbstractWallSegment) seg.clone());
			} else if (subwall.getSegmentsByControl(
					WallConstants.SEGMENT_CONTROL_SYSTEM_REMAINDER).size() > 1) {
				subwall.validateCachedVariableSegments(subwall.getLength()
						- subwall.getUserControlledWidth());
				List segmentList = subwall.getSegments();
				boolean userSegmentFound = false;
				int systemSegmentCount = 0;
				// Scanning from the end, remainders after the last non-inserting user segment are
				// kept, up to two; every other system remainder is destroyed.
				for (int i = segmentList.size() - 1; i >= 0; i--) {
					AbstractWallSegment seg = (AbstractWallSegment) segmentList
							.get(i);
					if (seg.isUserControlled() && !seg.isInserting()) {
						userSegmentFound = true;
					} else if (seg.isSystemRemainder() && !userSegmentFound) {
						systemSegmentCount++;
					} else if (seg.isSystemRemainder()) {
						seg.destroy();
					}

					if (systemSegmentCount == 2) {
						userSegmentFound = true;
					}
				}
			}
			subwall.setModified(true);
		}
	}

	private AbstractSubWall getSubWallToAddTo(AbstractWallSegment seg) {
		AbstractSubWall toReturn = null;
		float currentDiff = Float.MAX_VALUE;

		// The segment's midpoint along the wall decides ownership; a base of 24 and a length of 48
		// give 72.
		float segMid = seg.getBasePoint3f().x + (seg.getLength() / 2);
		for (AbstractSubWall wall : getSubWalls()) {
			float wallStart = convertPointToLocal(
					wall.getBasePointWorldSpace()).x;
			float wallEnd = wallStart + wall.getLength();

			// The first subwall whose span contains the midpoint, ends included, wins. Otherwise
			// the closest start or end wins, and ties stay with the earlier subwall.
			if (segMid >= wallStart && segMid <= wallEnd) {
				toReturn = wall;
				break;
			} else {
				float endDiff = Math.abs(wallEnd - segMid);
				float startDiff = Math.abs(wallStart - segMid);

				if (startDiff < currentDiff) {
					currentDiff = startDiff;
					toReturn = wall;
				}

				if (endDiff < currentDiff) {
					currentDiff = endDiff;
					toReturn = wall;
				}
			}
		}
		return toReturn;
	}

	@SuppressWarnings("unchecked")
	private void createNeededExtraSubWalls(Vector breakingIntersections,
			int needed) {
		Vector biCopy = (Vector) breakingIntersections.clone();
		// When intersections were added since the last call, those within 1.0 of a previous one
		// are dropped, leaving only the new ones; otherwise the full list is used.
		if (originalBreakingIntersections.size() < biCopy.size()) {
			AbstractIntersection aI = null;
			AbstractIntersection paI = null;
			// The loop runs backwards, so removing an entry does not shift the ones still to be
			// visited.
			for (int i = biCopy.size() - 1; i >= 0; i--) {
				aI = (AbstractIntersection) biCopy.get(i);
				for (AbstractIntersection a : (Vector<AbstractIntersection>) originalBreakingIntersections) {
					if (MathUtilities.isSamePoint(aI.getBasePointWorldSpace(),
							a.getBasePointWorldSpace(), 1.0f)) {
						biCopy.remove(aI);
					}
				}
			}
		}

		if (biCopy.size() == needed) {
			AbstractIntersection aI = null;
			for (AbstractIntersection a : (Vector<AbstractIntersection>) biCopy) {
				aI = a;
				float wallPoint = convertPointToLocal(
						aI.getBasePointWorldSpace()).x;
				// Every subwall whose x range contains the new intersection is cloned without
				// children and inserted right after the original.
				for (AbstractSubWall w : getSubWalls()) {
					if (wallPoint >= w.getStartPoint().x
							&& wallPoint <= w.getEndPoint().x) {
						AbstractSubWall ref = w;
						AbstractSubWall newWall = (AbstractSubWall) w.clone();
						newWall.destroyChildren();
						newWall.setChildrenModified(true);
						AbstractSubWall toAdd = popSubWallFromStack(newWall);
						int index = getIndex(ref) + 1;
						// An index past the child count is passed as -1.
						if (index > getChildCount())
							index = -1;
						addToTree(toAdd, index);
						toAdd.setModified(true);
						readdSegments = true;
					}
				}
			}
		}
		// The snapshot is refreshed on every call, even when no walls were added.
		originalBreakingIntersections = (Vector) breakingIntersections.clone();
	}

	@Override
	public int getSubWallCount() {
		return getSubWalls().size();
	}

	@Override
	public Vector<AbstractSubWall> getSubWalls() {
		// A new vector is built on every call, in child order, so getSubWallCount walks all
		// children each time.
		Vector<AbstractSubWall> tempVector = new Vector<AbstractSubWall>();
		Iterator i = getChildren();
		Object o = null;
		while (i.hasNext()) {
			o = i.next();
			if (o instanceof AbstractSubWall) {
				tempVector.add((AbstractSubWall) o);
			}
		}
		return tempVector;
	}
	
	@Override
	protected void writeXMLFields(XMLWriter xmlWriter,
			PersistentFileManager.FileWriter fileWriter) throws IOException {
		super.writeXMLFields(xmlWriter, fileWriter);
		// Points are written as Point3f text and read back with getPoint3fValueFromXML.
		xmlWriter.writeTextElement("startPoint",getStartPoint3f()+"");
		xmlWriter.writeTextElement("endPoint",getEndPoint3f()+"");
		xmlWriter.writeTextElement("frameStyle",frameStyle);
		xmlWriter.writeTextElement("drawWallShadow3D",drawWallShadow3D + "");
	}
	
	@Override
	protected void setFieldInfoFromXML(Node currentElement,
			DefaultMutableTreeNode node, PersistentFileManager.FileReader reader) {
		super.setFieldInfoFromXML(currentElement, node, reader);
		// A missing point loads as the origin.
		Point3f tempPoint = getPoint3fValueFromXML("startPoint", currentElement, new Point3f(0,0,0));
		setStartPoint(tempPoint.x, tempPoint.y, tempPoint.z, true);
		tempPoint = getPoint3fValueFromXML("endPoint", currentElement, new Point3f(0,0,0));
		setEndPoint(tempPoint.x, tempPoint.y, tempPoint.z, true);
		// Old points are set to the loaded ones, so the first later move is compared against the
		// loaded state.
		setOldStartPoint(getStartPoint3f());
		setOldEndPoint(getEndPoint3f());
		setFrameStyle(getStringValueFromXML("frameStyle", currentElement, null));
		// A missing shadow flag loads as true, matching the field's default.
		setDrawWallShadow3D(Boolean.parseBoolean(getStringValueFromXML("drawWallShadow3D", currentElement, "true")));
	}

}
