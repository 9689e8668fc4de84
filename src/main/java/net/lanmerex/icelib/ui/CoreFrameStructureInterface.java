/*
 * Declares what a frame structure offers beyond FrameInterface: lifecycle and status flags,
 * copying and swapping sides, dimensions, door and wall-type queries, XML and note output, and
 * access to child frames, tiles, tracks and extrusions. As an interface it holds no state or
 * behavior, and each implementing class supplies every method here together with those of
 * FrameInterface. Several methods return nothing and take a caller's collection or buffer instead,
 * so their output appears only in that argument.
 */
package net.lanmerex.icelib.ui;

import java.util.Collection;
import java.util.SortedSet;
import java.util.Vector;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.LightWeightTypeObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.dalmedex.catalogs.cableSystem.WallFixture;
import net.dalmedex.icecore.inventory.InventoryPlanTagManager;
import net.dalmedex.industry.walls.AbstractFrame;
import net.dalmedex.industry.walls.AbstractWallSegment;
import net.dalmedex.industry.walls.CoreWallSegment;
import net.dalmedex.industry.walls.GenericBaseTrim;
import net.dalmedex.industry.walls.doors.GenericDoorLock;
import net.dalmedex.industry.walls.doors.GenericDoorTileInterface;
import net.dalmedex.industry.walls.doors.GenericDoorTrack;
import net.dalmedex.industry.walls.extrusions.GenericBottomExtrusionGroup;
import net.dalmedex.industry.walls.extrusions.GenericFrameSideExtrusion;
import net.dalmedex.industry.walls.tiles.GenericCutout;
import net.dalmedex.industry.walls.tiles.GenericTile;

/**
 * 
 * This interface holds and consolidates the methods/calls of a frame structure in one spot.
 * 
 *
 */
public interface CoreFrameStructureInterface extends FrameInterface {
	
	public void destroy();

	public void setResized(boolean isResized);

	public void setModified(boolean isModified);

	public void setRotationVector(float x, float y, float z);

	public void setEditedByUser(boolean editedByUser);

	public void setIntegrated(boolean isIntegrated);
	
	public void setAllTileChildrenModified();

	public void transferAttributes(EntityObject entityObject);
	
	public void resetAttributesEditedByUser(boolean value);

	/**
	 * Sides are passed as plain int indices, as in getAllGenericTilesForSide and getBaseTrim; no
	 * named side constants are declared here.
	 */
	public void copySide(int fromSide, int toSide);
	
	public void switchABSides();
	
	public void calculateSpaceIncludeChildren(); 
	
	public boolean isFrame();

	public boolean isGlassFrame();
	
	public boolean isStacked();

	public boolean isStampable();
	
	public boolean isTAOS();
	
	public boolean isNeedInlineLeveler();	
	
	public boolean isNeedInlineTopCap();
	
	public boolean isNeedCurvilinearLeveler();
	
	public boolean isNeedCurvilinearTopCap();

	public boolean isEditedByUser();

	public boolean isIntegrated();

	public boolean sideBExist();

	public boolean hasTwoSides();
	
	public boolean hasTwoSideFrame();

	public boolean hasBottomCM();

	public boolean hasVeneerTileInside();

	public boolean hasCarrierParts();

	public boolean hasNonCarrierParts();

	public boolean hasRectilinearParts();
	
	/**
	 * Unlike the other setters this one returns a boolean, which callers can check after setting
	 * the X dimension.
	 */
	public boolean setXDimension(float xdimension);
	
	public boolean checkTileArea();
	
	/**
	 * Returns nothing, so any notes reach the caller only through the passed collection.
	 */
	public void getExtrusionProfileNotes(Collection<String> reminders);
	
	public boolean isDoor();	

	public boolean isBarnDoor();

	public boolean isCenterPivotDoor();

	public boolean isPivotDoor();
	
	public boolean isPassThroughDoor();

	public boolean isDoubleDoor();
	
	public int getNumberOfFrameChildren();

	public float getXDimension();

	public float getYDimension();

	public float getZDimension();
	
	public float getMaxSegLength();
	
	public float getStandardDoorSize();

	public float getDrywallDoorAdjustmentValue();
	
	public float getWidth();

	public String getId();

	public void setId(String id);
	
	public String getXMLImage(boolean isSetbackOSTframe);

	public String getAttributeValueAsString(String lineSpacing);

	public String getReminderType();
	
	public String getAlternateOptionIDForSegment();

	public String getAssemblyDescriptionForSegment();

	/**
	 * Same pattern as the notes methods: tags can reach the caller only through the supplied
	 * collection.
	 */
	public void getDoorTags(Collection<InventoryPlanTagManager> inventoryTags);

	public TypeObject getCurrentType();
	
	public OptionObject getCurrentOption();

	public Attribute getAttributeObject(String attName);
	
	/**
	 * Object.clone is protected, so declaring it here as public lets callers clone through this
	 * interface type; the result is still an Object and needs a cast.
	 */
	public Object clone();

	public EntityObject getParentEntity();

	public boolean isCurtainWall();

	public void confirmReflectiveDefaults(boolean includeChildren);

	public boolean canOversize();

	public GenericDoorTileInterface getActiveDoorTile();
	
	/**
	 * Takes the wall, a StringBuffer and a numeric id, and also returns a String; which output
	 * carries the XML tag is up to each implementation.
	 */
	public String addXMLTagForWallSegment(AbstractWallSegment wall, StringBuffer builder, int id_num);

	public void setLwTypeCreatedFrom(LightWeightTypeObject lwto);

	public Collection<GenericDoorTileInterface> getGenericDoorTiles();

	public Collection<AbstractFrame> getFrames();

	public boolean isFaceMount();

	/**
	 * Returns a Vector of all tiles, while the per-side variant below returns a general
	 * Collection.
	 */
	public Vector<GenericTile> getAllGenericTiles();

	public Collection<GenericTile> getAllGenericTilesForSide(int side);

	public GenericDoorTrack getBarnDoorTrack();

	public GenericBaseTrim getBaseTrim(int frameSide);

	public GenericBottomExtrusionGroup getBottomExtrusionGroup();

	public GenericFrameSideExtrusion getFatAngusExtrusion();
	
	public Collection<? extends GenericDoorTrack> getGenericBarnDoorTracks();

	public Vector<GenericDoorLock> getGenericDoorLocks();

	public boolean isAllowedAngledGlassWall();

	public boolean isCenterPane();

	public void solve();

	public void toggleAllowedGlassWall();

	public FinishStyleInterface getMasterStyle();

	/**
	 * Returns a SortedSet, so iteration follows that set's ordering; the boolean argument is
	 * simply passed to the implementation.
	 */
	public SortedSet<AbstractFrame> getSortedFrames(boolean buildIndex);

	/**
	 * Returns another object of this same interface type built from the given string, so callers
	 * keep the same contract after conversion.
	 */
	public CoreFrameStructureInterface convertToAnotherFrameStructure(String lightWeightObject);

	public boolean isFrameSet();

	/**
	 * Output-parameter method: notes go into alertNotes and nothing is returned, as with the
	 * manufacturer description below.
	 */
	public void getQuoteNotesForWall(CoreWallSegment coreWall, Collection<String> alertNotes);

	public boolean checkFrameForNonSymmetrical();
	
	public void getManufacturerDescriptionFromFrame(AbstractWallSegment wall, Collection<String> alertNotes);	
	
	public void addDynamicAttributeForDoorFromFrame(AbstractWallSegment wall);
	
	/**
	 * Both adjust methods take a position and return a Point3f; whether the input point is changed
	 * or a new one is built is left to the implementation.
	 */
	public Point3f adjustWallFixturePoint(WallFixture wallFixture, Point3f wallPosition);

	public Point3f adjustCutoutPoint(GenericCutout cutout, Point3f position);
}
