package net.dalmedex.industry.walls;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.TreeMap;
import java.util.Vector;
import javax.vecmath.Point3f;
import net.lanmerex.icelib.main.AutoDimensionable;
import net.lanmerex.icelib.main.BoundingCube;
import net.lanmerex.icelib.main.ElevationEntity;
import net.lanmerex.icelib.main.ILineChildrenInterface;
import net.lanmerex.icelib.main.InfoPaintable;
import net.lanmerex.icelib.main.PlanTagDrawer;
import net.lanmerex.icelib.main.SegmentInterface;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.snapping.Measureable;
import net.lanmerex.icelib.quote.QuoteSummary;
import net.lanmerex.icelib.report.CustomReportableEntity;
import net.lanmerex.icelib.report.ReportLevelGetter;
import net.lanmerex.icelib.report.compare.CompareNode;
import net.lanmerex.icelib.report.modularity.ModularityReportable;
import net.lanmerex.icelib.ui.CoreFrameStructureInterface;
import net.lanmerex.icelib.ui.StyleEditableSegment;
import net.lanmerex.icelib.ui.attribute.explorer.utility.AttributeExplorerChangeListener;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.basemodule.baseclasses.grips.BasicAttributeGrippable;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSnapSet;
import net.dalmedex.icecore.basemodule.interfaces.ElevationPaintable;
import net.dalmedex.icecore.basemodule.interfaces.PlanDetailPaintable;
import net.dalmedex.icecore.basemodule.util.Flippable;
import net.dalmedex.icecore.inventory.ICEcycleSizeable;
import net.dalmedex.icecore.plugin.PluginManager;
import net.dalmedex.icecore.plugin.systemInterfaces.IceCoreExtensionAdapter;
import net.dalmedex.industry.walls.doors.DoorInterface;
import net.dalmedex.industry.walls.doors.FrameStyleHandler;
import net.dalmedex.industry.walls.electrical.HorizontallyWireableParent;
import net.dalmedex.industry.walls.intersections.IntersectionFactory;

public class CoreWallSegment extends AbstractWallSegment
	implements FrameStructureHostInterface, Measureable, InfoPaintable, ILineChildrenInterface, ElevationPaintable, PlanDetailPaintable, AutoDimensionable, SegmentInterface,
		StyleEditableSegment, ModularityReportable, DoorInterface, AttributeExplorerChangeListener, Flippable, BasicAttributeGrippable, CustomReportableEntity, FrameStyleHandler, HorizontallyWireableParent, ICEcycleSizeable, PlanTagDrawer {

	private boolean isModifiedByIntersection = false;
	private boolean isGettingBigger = false;
	private boolean hasOversizedTiles;
	/**
	 * Return the lowest frame from the set
	 */
	public AbstractFrame getBottomFrame() {
		// Returns null when there are no frames. If two frames share the lowest z, the first one
		// found wins.
		float lowestZ = Float.MAX_VALUE;
		AbstractFrame result = null;
		for (AbstractFrame frame : getFrames()) {
			Point3f basePoint = frame.getBasePointWorldSpace();
			if (basePoint.z < lowestZ) {
				lowestZ = basePoint.z;
				result = frame;
			}
		}
		return result;
	}
	/**
	 * Return the highest frame from the set
	 */
	public AbstractFrame getTopFrame() {
		// -Float.MAX_VALUE is used because Float.MIN_VALUE is the smallest positive float and
		// would skip frames below zero.
		float highestZ = -Float.MAX_VALUE;
		AbstractFrame result = null;
		for (AbstractFrame frame : getFrames()) {
			Point3f basePoint = frame.getBasePointWorldSpace();
			if (basePoint.z > highestZ) {
				highestZ = basePoint.z;
				result = frame;
			}
		}
		return result;
	}

    public AbstractFrame getChildFrameAt(float z) {
        for (AbstractFrame frame : getFrames()) {
            float fz = frame.getBasePointWorldSpace().z;
            // Both bounds are inclusive, so a z on the boundary between two stacked frames returns
            // whichever is iterated first. Returns null outside all frames.
            if (z >= fz && z <= fz + frame.getHeight()) return frame;
        }
        return null;
    }

	public void setElevationsDirty() {
		Iterator iterator = getElevations();
		while (iterator.hasNext()) {
			ElevationEntity next = (ElevationEntity) iterator.next();
			next.setDirty();
		}
	}

	public void setElevationsModified() {
		Iterator iterator = getDirectDescendantsOfType(ElevationEntity.class);
		while (iterator.hasNext()) {
			ElevationEntity next = (ElevationEntity) iterator.next();
			next.setModified(true);
		}
	}

	public void quoteSummaryAdd(QuoteSummary summary) {
		if (isDoor()) {
			summary.incNumberOfDoors(1);
		}
		
		// Underscores in the style name become spaces in the quote. The height comes from the
		// parent sub-wall's attribute, not from this segment.
		String fname = getCurrentFrameStyleName().replace('_',' ');
		float segmentLength = getLength();
		summary.addWallSegment(fname,1,getThickness(), segmentLength, getSFNForBucket(), getRCSForBucket());
		summary.addSegmentDimensions(segmentLength, getParentSubWall().getAttributeValueAsFloat("DWL_Segment_Height"));
	}	
	
	public boolean isGettingBigger() {
		return isGettingBigger;
	}

	public void setGettingBigger(boolean isGettingBigger) {
		this.isGettingBigger = isGettingBigger;
	}

	/**
	 * Side on which the pivot neighbor is looked for: 0 or 1, or -1 when there is no frame structure child
	 */
	public int getPivotNeighborSide() {
		int sideWallToCheck=-1;
		if (getFirstFrameStructureChild() != null) {
			int type = getDoorConfigurationType();
			if (!isFlipped()) {
				if (type == 0 || type == 1) {
					sideWallToCheck = 0;
				} else {
					sideWallToCheck = 1;
				}
			} else {
				if (type == 0 || type == 1) {
					sideWallToCheck = 1;
				} else {
					sideWallToCheck = 0;
				}
			}
		}
		return sideWallToCheck;
	}

	/**
	 * Return the closest other segment of the parent sub-wall on the side of the given point
	 */
	public AbstractWallSegment getNeighborSegmentInSameSubWall(Point3f doorPt) {
		AbstractWallSegment result = null;
		float val = getXDimension();
		AbstractSubWall subWall = getParentSubWall();
		if (subWall != null) {
			Point3f thisRef = MathUtilities.convertSpaces(doorPt, this, subWall);
			Point3f ticRef = MathUtilities.convertSpaces(new Point3f(), this, subWall);
			Point3f midRef = MathUtilities.convertSpaces(new Point3f(getXDimension() / 2.0f, 0.0f, 0.0f), this, subWall);

			Point3f otherRef1 = null;
			Point3f otherRef2 = null;
			for (AbstractWallSegment next : subWall.getSegments()) {
				if (next == this) {
					continue;
				}
				otherRef1 = MathUtilities.convertSpaces(new Point3f(), next, subWall);
				otherRef2 = MathUtilities.convertSpaces(new Point3f(next.getXDimension(), 0.0f, 0.0f), next, subWall);
				if (thisRef.x <= midRef.x) {
					float to2 = Math.abs(otherRef2.x - thisRef.x);
					if (otherRef1.x < ticRef.x) {
						if (to2 < val) {
							val = to2;
							result = next;
						}
					}
				} else if (thisRef.x > midRef.x) {
					float to1 = Math.abs(otherRef1.x - thisRef.x);
					if (otherRef1.x > ticRef.x) {
						if (to1 < val) {
							val = to1;
							result = next;
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Returns "CM" or "FM" from the nearest same-sub-wall neighbour's frame structure. It stays
	 * "DW" if that neighbour has none. With no neighbour, "CM" means the sub-wall end intersection
	 * on the pivot side is a post.
	 */
	public String getPivotHardwareType(AbstractFrame frame) {
		String tempHardwareType = "DW";
		int result = getPivotNeighborSide();
		Point3f doorPt = new Point3f();
		if (result == 1) {
			doorPt.x += getXDimension();
		}
		//check for neighbor in same sub-wall
		AbstractWallSegment neighbor = getNeighborSegmentInSameSubWall(doorPt);
		if (neighbor != null) {
			CoreFrameStructureInterface neighborFrameStructure = neighbor.getFirstFrameStructureChild();
			if (neighborFrameStructure != null) {
				if (neighborFrameStructure.hasBottomCM()) {
					tempHardwareType = "CM";
				} else {
					tempHardwareType = "FM";
				}
			}
		} else { //no neighbor in same sub-wall
			AbstractSubWall subWall = getParentSubWall();
			if (subWall != null) {
				AbstractIntersection ints = null;
				// Side 0 uses the first intersection, and every other value, including -1, uses
				// the last.
				if (result == 0) {
					ints = subWall.getFirstIntersection();
				} else {
					ints = subWall.getLastIntersection();
				}
				tempHardwareType = "DW";
				if (!(ints == null)) {
					if (ints.isPost()) {
						tempHardwareType = "CM";
					}
				} else {
					tempHardwareType = "DW";
				}
			}
		}
		return tempHardwareType;
	}
	public String getDoorConfiguration() {
		// Called first so the door attributes exist before they are read. A double door reports
		// "Double" regardless of hand, and a missing hand attribute defaults to "Left Hand".
		addDynamicAttributeForDoor();
		if (isDoubleDoor()) return "Double";
		Attribute attr = getAttributeObject("DWL_DoorHand");
		if (attr != null) return attr.getValueAsString();
		return "Left Hand";
	}

	public void setDoorConfiguration(String config) {
		// Creates the attribute on first use and modifies it afterwards.
		if (!containsAttributeKey("DWL_DoorHand")) {
			createNewAttribute("DWL_DoorHand", config);
		} else modifyAttributeValue("DWL_DoorHand", config);
	}
	
	public boolean isCenterMount() {
		if (getFirstFrameStructureChild() != null) {
			return getFirstFrameStructureChild().isCenterPane();
		}
		return false;
	}
	
	public boolean isFaceMount() {
		if (getFirstFrameStructureChild() != null) {
			return getFirstFrameStructureChild().isFaceMount();
		}
		return false;
	}
	
	public void setIsModfiedByIntersection(boolean isModifiedByIntersection) {
		this.isModifiedByIntersection = isModifiedByIntersection;
	}
	
	public boolean getIsModfiedByIntersection() {
		return isModifiedByIntersection;
	}
	
	public void setHasOversizedTiles(boolean oversized) {
		hasOversizedTiles = oversized;
	}
	
	public boolean hasOversizedTiles() {
		return hasOversizedTiles;
	}
	
	/**
	 * The start intersection is checked first. The flag is cleared only when neither end oversizes
	 * tiles and the first frame structure child is a frame. Otherwise it keeps its previous value.
	 */
	private void checkForOversizedTiles() {
		AbstractIntersection startIntersection = getIntersectionForSegment(true);
		AbstractIntersection endIntersection = getIntersectionForSegment(false);
		if (startIntersection != null && startIntersection.oversizesTiles()) {
			setHasOversizedTiles(true);
		} else if (endIntersection != null && endIntersection.oversizesTiles()) {
			setHasOversizedTiles(true);
		} else if (getFirstFrameStructureChild() != null && getFirstFrameStructureChild().isFrame()) {
			setHasOversizedTiles(false);
		}
	}
	
	/**
	 * Return a specific intersection for this wall segment
	 * @param leftSide the side of the segment for which we want an intersection
	 * @return the intersection or null
	 */
	public AbstractIntersection getIntersectionForSegment(boolean leftSide) {
		AbstractSubWall subWall = getParentSubWall();
		if (subWall != null) {
			AbstractIntersection intersection;
			if (leftSide) {
				intersection = subWall.getStartIntersection();
			} else {
				intersection = subWall.getEndIntersection();
			}
			if (intersection != null) {
				// A sub-wall end intersection belongs to this segment only when the segment found
				// at the intersection's position is this one.
				AbstractWallSegment segment = subWall.getSegmentAt(MathUtilities.convertSpaces(new Point3f(), intersection, getSolution()));
				if (segment == this) {
					return intersection;
				}
			}
		}
		return null;
	}

	public float getOffsetX() {
		AbstractWallSet wSet = getParent(net.dalmedex.industry.walls.AbstractWallSet.class);
		float x = 0f;
		if (wSet != null) {
			x = MathUtilities.convertSpaces(new Point3f(), this, wSet).x;
		}
		return x;
	}

	public float getOffsetY() {
		AbstractWallSet wSet = getParent(net.dalmedex.industry.walls.AbstractWallSet.class);
		float z = 0f;
		if (wSet != null) {
			// The z of this segment's origin in wall-set space is used as the vertical offset. It
			// is 0 when there is no wall-set parent.
			z = MathUtilities.convertSpaces(new Point3f(), this, wSet).z;
		}
		return z;
	}

	/**
	 * Scans every intersection in the snap set's factory. Without checkForDuplicates, an
	 * intersection with several arms on this segment is added once per arm.
	 */
	public Vector<AbstractIntersection> getIntersectionsForSegment(boolean checkForDuplicates) {
		Vector<AbstractIntersection> intersectionVector = new Vector<AbstractIntersection>();
		AbstractIntersection currentIntersection = null;
		
		GeneralSnapSet set = getWallSnapSet();
		if (set != null && set.getIntersectionFactory() != null)
		{
			IntersectionFactory factory = set.getIntersectionFactory();
			AbstractWallSegment currSegment = null;
			for (Iterator it = factory.getChildren(); it.hasNext();)
			{
				currentIntersection = (AbstractIntersection) it.next();
				Vector armsVector = currentIntersection.getAbstractArmVector();
				for (int i = 0; i < armsVector.size(); i++)
				{
					currSegment = ((AbstractIntersectionArm) armsVector.get(i)).getSegment();
					if (currSegment != null && currSegment.equals(this) && (!checkForDuplicates || !intersectionVector.contains(currentIntersection)))
					{
						intersectionVector.add(currentIntersection);
					}
				}
			}
		}
		return intersectionVector;
	}
	
	public void modifyArmSegmentTypes() {
		Vector<AbstractIntersection> intersections = getIntersectionsForSegment(false);
		boolean changedIntersection = false;
		Vector<AbstractIntersection> changedVector = new Vector<AbstractIntersection>();
		
		String wallType;
		
		AbstractIntersectionArm currArm;
		AbstractIntersection currIntersection = null;
		for (Iterator<AbstractIntersection> it = intersections.iterator(); it.hasNext();) {
			currIntersection = it.next();
			wallType = currIntersection.getWallTypeAsString(this, null);
			for (int i = 0; i < currIntersection.getAbstractArmVector().size(); i++) {
				currArm = (AbstractIntersectionArm) currIntersection.getAbstractArmVector().get(i);
				if (currArm.getSegment() != null && currArm.getSegment().equals(this)) {
					// The comparison ignores case, so a change in case alone does not re-solve the
					// intersection.
					if (!currArm.getSegmentType().equalsIgnoreCase(wallType)) {
						currArm.setSegmentType(wallType);
						changedIntersection = true;
					}
				}
			}
			if (changedIntersection) {
				changedVector.add(currIntersection);
			}
		}
		
		// Intersections are re-solved only after all arm types have been updated.
		modifyIntersections(changedVector);
	}
	
	private void modifyIntersections(Vector<AbstractIntersection> intersections) {
		AbstractIntersection currIntersection = null;
		for (Iterator<AbstractIntersection> it = intersections.iterator(); it.hasNext();) {
			currIntersection = it.next();
			// Marked modified before solve() so the solve sees the change.
			currIntersection.setModified(true);
			currIntersection.solve();
		}
	}

	protected void populateCompareNodeWithExtraValues(Class clazz, CompareNode node) {
		Collection<String> idList = new LinkedList<String>();
		getDoorHandleManufacturingDescription(idList);
		// The key is always written, as an empty string when there are no descriptions. Otherwise
		// each description is followed by a newline.
		if(idList.isEmpty()) {
			node.addCompareValue("lockSetDescription", "");
		} else {
			StringBuffer stringList = new StringBuffer("");
			for(String id : idList) {
				stringList.append(id);
				stringList.append("\n");
			}
			node.addCompareValue("lockSetDescription", stringList.toString());
		}
		
		// Extension adapters add their values before this class adds the frame style name and the
		// superclass adds its values.
		for (IceCoreExtensionAdapter icea : PluginManager.getIceCoreExtensionCustomizer().getIceCoreExtensionAdapters()) {
			icea.populateCompareNodeWithExtraValues(clazz, node, this);
		}
		node.addCompareValue("DWL_Frame_Style_Name", getAttributeValueAsString("DWL_Frame_Style_Name"));
		super.populateCompareNodeWithExtraValues(clazz, node);
	}
		
	protected boolean compareExtraValues(Class clazz, CompareNode node) {
		boolean compared = super.compareExtraValues(clazz, node);
        
		Collection<String> idList = new LinkedList<String>();
		getDoorHandleManufacturingDescription(idList);
		if(idList.isEmpty()) {
			node.addCompareValue("lockSetDescription", "");
		} else {
			StringBuffer stringList = new StringBuffer("");
			for(String id : idList) {
				stringList.append(id);
				stringList.append("\n");
			}
			node.addCompareValue("lockSetDescription", stringList.toString());
		}
		for (IceCoreExtensionAdapter icea : PluginManager.getIceCoreExtensionCustomizer().getIceCoreExtensionAdapters()) {
			// Once compared is false, the remaining adapters are not asked because of
			// short-circuit evaluation.
			compared = compared && icea.compareExtraValues(clazz, node, this);
		}
		return compared;
	}
	
	public boolean containsTransformable(TransformableEntity transformable) {
		Point3f pt = transformable.getGeometricCenterPointLocal();
		if(pt == null){
			pt = new Point3f();
		}
		// A null geometric centre falls back to the transformable's own origin. Only x is tested,
		// inclusive of both ends, so y and z offsets are ignored.
		Point3f ptInSegmentSpace = (Point3f)MathUtilities.convertSpaces(pt, transformable, this);
		if(ptInSegmentSpace.x < 0 || ptInSegmentSpace.x > getXDimension()) return false;
		return true;
	}

	public int getReportLevel(ReportLevelGetter root) {
		int myLevel = super.getReportLevel(root);
		// -1 keeps the segment out of the report: when it has no frame, an empty frame solver, or
		// no reportable children.
		if(isNoFrame() || hasEmptyFrameSolvers()) {
			return -1;
		} else if(!hasReportChildren(myLevel, root)) {
			return -1;
		} else {
			return myLevel;
		}
	}
	
	public boolean hasEmptyFrameSolvers() {
		boolean isHasEmptySolver = false;
		for (IceCoreExtensionAdapter icea : PluginManager.getIceCoreExtensionCustomizer().getIceCoreExtensionAdapters()) {
			// Stops asking adapters once one reports an empty frame solver.
			isHasEmptySolver = isHasEmptySolver || icea.hasEmptyFrameSolvers(this);
		}
		return isHasEmptySolver;
	}
	
	public boolean touchCube(BoundingCube cube) {
		return cube.worldIntersect(getBoundingCube(), getEntWorldSpaceMatrix());
	}

	public boolean isEditedByUser() {
		// Counts as edited when either this segment or its first frame structure child was edited.
		boolean isEdited = super.isEditedByUser();
		if(!isEdited) {
			CoreFrameStructureInterface frame = getFirstFrameStructureChild();
			if(frame != null) {
				isEdited = frame.isEditedByUser();
			}
		}
		return isEdited;
	}
	
	public boolean isNeedCurvilinearLeveler() {
		CoreFrameStructureInterface frame = getFirstFrameStructureChild();
		if(frame != null) {
			return frame.isNeedCurvilinearLeveler();
		}
		return false;
	}
	
	/**
	 * Only intersections at this segment's own ends get connector attributes from it.
	 */
	private void validateTopCapAndLevelerForIntersections() {
		AbstractIntersection startIntersection = getIntersectionForSegment(true);
		if (startIntersection != null) {
			startIntersection.setConnectorAttributes(this);
		}
		AbstractIntersection endIntersection = getIntersectionForSegment(false);
		if (endIntersection != null) {
			endIntersection.setConnectorAttributes(this);
		}
	}
	
	/**
	 * A low wall here is one whose frame structure needs an inline top cap.
	 */
	public boolean isLowWall() {
		CoreFrameStructureInterface frame = getFirstFrameStructureChild();
		if (frame != null) {
			return frame.isNeedInlineTopCap();
		}
		return false;
	}
	
	public GenericBaseTrim getBaseTrim(int ofType) {
		GenericBaseTrim ret = null;
		CoreFrameStructureInterface frame = getFirstFrameStructureChild();
		if (frame != null) {
			ret = frame.getBaseTrim(ofType);
		}
		return ret;
	}
	
	public String solveElevationLabelForTag(String tag, int side, TreeMap<String, String> elevationTagsForQuoteTable) {
		ElevationEntity elevation = null;
		String searchTag = "";
		for (Iterator it = getElevations(); it.hasNext();) {
			elevation = (ElevationEntity) it.next();
			// -2 accepts elevations on either side
			if(side != -2 && elevation.getSide() != side){
				continue;
			}
			// Returns the marker text of the last elevation on the requested side, or "" when none
			// matches. An empty tag registers nothing.
			searchTag = elevation.calcMarkerText();
			if (tag.length() > 0 && !searchTag.equals("")) {
				Solution.addElevationTagForSearching(tag, searchTag, elevationTagsForQuoteTable);
			}			
		}
		super.solveElevationLabelForTag(tag, side, elevationTagsForQuoteTable);
		return searchTag;
	}
	
	public void setStyleOwnerSelected(Attribute key) {
		if (this.equals(key.getOwner())) {
			setSelected(true);
		} else {
			getParentSubWall().setSyleOwnerSelected(key);
		}
		// Selection events fire whether this segment or its sub-wall holds the style owner.
		Solution solution = getSolution();
		if (solution != null) {
			solution.fireSelectionEvents();
		}
	}
	
	public static String[] doorConfigurationType;

}
