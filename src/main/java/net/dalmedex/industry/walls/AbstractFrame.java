/*
 * Defines the common contract for wall frames, so callers can query geometry, kind flags, child
 * parts and side-specific data, and trigger edits, without knowing the concrete frame class.
 * Methods that take an int side share that type with the SIDE constants declared here. A frame can
 * report its parent entity, its tree path and its child frames, so frames can be nested and walked
 * in both directions. Several void methods that take a collection return their results by adding
 * to the caller's collection. The only state declared here is the constants, which are implicitly
 * public, static and final. The abstract keyword on many methods changes nothing, because
 * interface methods without a body are already public and abstract.
 */
package net.dalmedex.industry.walls;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.SortedSet;
import java.util.Vector;

import javax.swing.tree.TreeNode;
import javax.vecmath.Point3f;

import net.lanmerex.icelib.archwall.ArchSegment;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.LightWeightTypeObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.ui.CollapsibleInfoPanel;
import net.lanmerex.icelib.ui.CoreFrameStructureInterface;
import net.lanmerex.icelib.ui.FinishStyleInterface;
import net.dalmedex.icecore.inventory.InventoryPlanTagManager;
import net.dalmedex.industry.walls.doors.GenericDoorLock;
import net.dalmedex.industry.walls.doors.GenericDoorTileInterface;
import net.dalmedex.industry.walls.doors.GenericDoorTrack;
import net.dalmedex.industry.walls.extrusions.GenericBottomExtrusionGroup;
import net.dalmedex.industry.walls.extrusions.GenericExtrusion;
import net.dalmedex.industry.walls.extrusions.GenericFrameSideExtrusion;
import net.dalmedex.industry.walls.extrusions.GenericInnerExtrusion;
import net.dalmedex.industry.walls.extrusions.GenericSideTileGroup;
import net.dalmedex.industry.walls.extrusions.GenericSurroundingExtrusionGroup;
import net.dalmedex.industry.walls.extrusions.GenericTopExtrusionGroup;
import net.dalmedex.industry.walls.tiles.GenericTile;

public interface AbstractFrame {
    /**
     * Stands for both sides together. At -1 it lies outside the 0 and 1 used by SIDE_A and SIDE_B,
     * so it can never be mistaken for either single side.
     */
    public static final int SIDE_AB = -1; 
    public static final int SIDE_A = 0;
    public static final int SIDE_B = 1;
    public static final int SIDE_AB_GAP = 12;
    
	public abstract boolean isExternalFrame();

	public abstract boolean isGlassFrame();

	public abstract boolean isStampable();

	public String getId();

	public OptionObject getCurrentOption();

	public void setModified(boolean modified);

	public float getHeight();

	public boolean checkTileArea();

	public abstract boolean isEditedByUser();

	public abstract Vector<GenericTile> getAllGenericTiles();

	public abstract Attribute getAttributeObject(String string);

	public abstract InventoryPlanTagManager getInventoryPlanTagManager();

	public abstract boolean isStoryDoor();

	public abstract Collection<GenericDoorTileInterface> getGenericDoorTiles();

	public abstract Vector<GenericInnerExtrusion> getGenericInnerExtrusions();

	public abstract boolean isClereStoryDoor();

	public abstract Point3f getBasePointWorldSpace();

	/**
	 * The side argument is an int, the same type as the SIDE constants. The result is typed to the
	 * GenericExtrusion supertype, so callers see these extrusions only through that type.
	 */
	public Vector<GenericExtrusion> getAllGenericVerticalInnerExtrusions(
			int side);

	public void setResized(boolean hasAdjustedUnitDivisions);

	public GenericSurroundingExtrusionGroup getGenericSurroundingExtrusionGroup();

	public GenericTile getBottomGenericTile(int side);

	public abstract boolean isMergedFrame();

	public abstract boolean isSegmented();

	public abstract boolean isFrame();

	public abstract boolean isCenterPane();

	public abstract boolean isBarnDoor();

	public abstract Collection<? extends GenericDoorTrack> getGenericBarnDoorTracks();

	public abstract void confirmReflectiveDefaults(boolean b);

	public abstract void transferAttributes(EntityObject newParent);

	public abstract float getWidth();

	/**
	 * The parameter and the result are raw Vectors, so element types are not checked by the
	 * compiler. Callers must cast what they read out, and a wrong element type fails only at run
	 * time.
	 */
	public abstract Vector transferSelection(final EntityObject clerestorySegment,
			final Vector existingPanes);

	public abstract boolean isMonogamy();

	public abstract void calculateSpaceIncludeChildren();

	public abstract boolean hasTwoSideFrame();

	public GenericDoorTileInterface getActiveDoorTile();

	public abstract boolean isCenterPivotDoor();

	public abstract void setBottomProfileChanged();

	public abstract int getFinishControl();

	public abstract boolean isFaceMount();

	public abstract boolean hasVeneerTileInside();

	public abstract boolean isBarivotDoor();

	public abstract boolean isAllowedAngledGlassWall();

	public abstract boolean isElectricalValid(Point3f unmodifiedInBasePointSpace,
			List<Float> rList);

	public abstract boolean isSlaveFrame();

	public String getAlternateOptionIDForSegment();

	public String getAssemblyDescriptionForSegment();

	public abstract boolean hasBladeParts();

	public abstract boolean hasCarrierParts();

	public abstract boolean hasRectilinearParts();

	public abstract boolean hasCurvilinearParts();

	public abstract boolean hasCOMGlass();

	public abstract boolean hasBottomCM();

	public abstract float getYDimension();

	public abstract float getXDimension();

	public abstract GenericBaseTrim getBaseTrim(int i);

	public abstract boolean isReconfigurable();

	public abstract GenericBottomExtrusionGroup getBottomExtrusionGroup();

	public abstract int getTAOSSide();

	public abstract void setIntegrated(boolean b);

	/**
	 * Returns values of this same interface, so a frame can contain other frames. With
	 * getNumberOfFrameChildren this lets callers walk down the nesting, and with getParentEntity
	 * and getPath they can walk back up.
	 */
	public abstract Collection<AbstractFrame> getFrames();

	public abstract boolean isDoubleDoor();

	public abstract float getStandardDoorSize();

	public Vector<GenericDoorLock> getGenericDoorLocks();

	/**
	 * Returns nothing, so the notes reach the caller only by being added to the collection passed
	 * in. That collection must therefore be non-null and must accept additions.
	 */
	public void getExtrusionProfileNotes(Collection<String> notes);

	public abstract GenericFrameSideExtrusion getFatAngusExtrusion();

	/**
	 * Works like getExtrusionProfileNotes: results come back only through the collection the
	 * caller supplies.
	 */
	public void getDoorTags(Collection<InventoryPlanTagManager> inventoryPlanTagManagerSet);

	public GenericSideTileGroup getSideTileGroup(int i);

	public TypeObject getCurrentType();

	public void setLwTypeCreatedFrom(LightWeightTypeObject lwto);

	public abstract boolean isIntegrated();

	public abstract boolean isPassThroughDoor();

	public abstract boolean hasNonCarrierParts();

	public abstract boolean isMondrianWall();


	public abstract boolean isNeedCurvilinearTopCap();

	public abstract boolean isNeedCurvilinearLeveler();

	public abstract boolean isNeedInlineTopCap();

	public abstract float getDrywallDoorAdjustmentValue();

	public abstract boolean isButtHingeDoor();

	public abstract boolean isPivotDoor();

	/**
	 * Both arguments are plain ints, like the SIDE constants. The signature does not show which
	 * one is the source and which the target, so check an implementation before relying on the
	 * order.
	 */
	public abstract void copySide(int i, int j);

	public abstract boolean isTAOS();

	public abstract CoreFrameStructureInterface convertToAnotherFrameStructure(String selectedFrame);

	/**
	 * Returns a raw HashMap, so its key and value types are unchecked and every read needs a cast.
	 */
	public abstract HashMap getAttributeHashMap();

	public TreeNode[] getPath();

	public FinishStyleInterface getMasterStyle();

	public int getNumberOfFrameChildren();

	public EntityObject getParentEntity();

	public abstract boolean isInFrameSet();

	public abstract boolean isStacked();

	public abstract boolean hasTwoSides();

	public void solve();

	public void toggleAllowedGlassWall();

	public void switchABSides();

	public String getReminderType();

	/**
	 * Horizontal and vertical equal spacing are handled separately. Each has an able query, a
	 * setter and an is getter, and the able query is a distinct method from the getter that reads
	 * the stored setting.
	 */
	public boolean ableEQHorizontal();

	public boolean ableEQVertical();

	public void setEqualSpacedHorizontal(boolean b);

	public void setEqualSpacedVertical(boolean b);

	public boolean isEqualSpacedHorizontal();

	public boolean isEqualSpacedVertical();

	public abstract boolean isNeedInlineLeveler();

	public abstract boolean isTopLockingDoor();

	public abstract boolean unMergeFrame();

	public abstract boolean isStickBuilt();

	public abstract boolean isCurtainWall();

	/**
	 * Because the target is a SortedSet, added notes are kept in sorted order, and a note equal to
	 * one already present is not stored twice.
	 */
	public void addSegmentQuoteNotes(SortedSet<String> sortedSet);

	public GenericTopExtrusionGroup getTopExtrusionGroup();

	public boolean sideBExist();

	public Collection<GenericTile> getAllGenericTilesForSide(int side);

	public GenericDoorTrack getBarnDoorTrack();

	public abstract boolean isMasterFrame();

	public abstract boolean isExpandable();

	public abstract void setFinishControl(int finishControl);

	public abstract void resetReflectiveDefaults();

	public abstract float getMaxSegLength();

	public abstract boolean isWiredHorizontally();

	public abstract boolean isDoor();

	public abstract String getAttributeValueAsString(String string);

	/**
	 * Returns nothing, so panels reach the caller only by being added to the passed collection.
	 */
	public void populateCollapsibleInfoPanel(
			Collection<CollapsibleInfoPanel> collection);
	
	public void validateDoorTrims(ArchSegment archSegment);
}
