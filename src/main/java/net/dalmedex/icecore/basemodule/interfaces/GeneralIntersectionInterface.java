/*
 * Contract for an intersection where ILines meet as arms. An implementation keeps a main arm
 * vector plus no-panel and extended ones, reports an int intersection type, and lets callers add
 * arms by ILine and pull-back, look them up by distance, validate, remove and mirror them. Beyond
 * arms it answers where walls and worksurfaces break on each side, and carries post, ceiling-entry
 * and power-pole settings, change timestamps and a snap-set cut or copy. It also draws itself in
 * 2D and fills dimensions for elevations.
 */
package net.dalmedex.icecore.basemodule.interfaces;

import java.awt.Shape;
import java.util.BitSet;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

import javax.vecmath.Point3f;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icelib.main.IceDimensionUpdater;
import net.lanmerex.icelib.main.SnappableILine;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TransformableEntity;
import net.dalmedex.icecore.basemodule.baseclasses.BasicIntersectionArm;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.BasicElectricalIntersection;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.ILineIntersection;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSnapSet;
import net.dalmedex.icecore.basemodule.util.Mirror;
import net.dalmedex.icecore.basemodule.util.Mirrorable;

public interface GeneralIntersectionInterface extends TransformableInterface, Mirrorable {

    /**
     * Named int codes for one- to four-way intersections, each equal to the number of ways it
     * names.
     */
    public static final int TYPE_1WAY = 1;
    public static final int TYPE_2WAY = 2;
    public static final int TYPE_3WAY = 3;
    public static final int TYPE_4WAY = 4;

    /**
     * Three arm vectors are exposed, this one plus getNoPanelArmVector and getExtendedArmVector;
     * findArm and findNoPanelArm each look an arm up by distance, the second returning the
     * concrete BasicIntersectionArm.
     */
    public abstract Vector<IntersectionArmInterface> getArmVector();

    public abstract int getIntersectionType();

    public abstract boolean hasChanged();

    /** If any of the arms are in a wall direction, then we break...
     * @param geniLine
     */
    public abstract boolean wallShouldBreak(ILineInterface geniLine);

    /**
     * Use this method to add an arm to GIS
     * 
     * @param geniLine The ILine to be added
     * @param pullBack The distance from the start or end of the geni line to place the arm
     */
    public abstract void addArm(ILineInterface geniLine, float pullBack);
    /**
     * 
     * @param distance
     */
    public abstract IntersectionArmInterface findArm (float distance);
    public abstract String getWallTypeAsString(Segment seg, ILineInterface geniLine);
    public abstract float getPullBack(float distance);
    public abstract void changeArmRotations(float rotation);
    public abstract void pushIntentToWallAttributes(String wallStyle);
    public abstract void calculateNamedPoints();    
    public abstract Shape calculate2DShape();
    public abstract int getLocationOnSubWall(float pullback, ILineInterface geniLine, SubILineInterface subLine);
    
    /**
     * Redeclared public because Object.clone is protected, which lets callers clone through this
     * interface type without casting to a class.
     */
    @Override
	public Object clone();
	public boolean isSnappableILineInThisIntersection(SnappableILine snILine);
	public boolean isIntersectionOnSnapLine(SnappableILine snILine);
	public int assignAssemblyIndex(int startIndex);

	public boolean isWallInThisIntersection(ILineInterface wall);
	public Vector getConnectors();
	public void setSelected(boolean on);
	public void draw2D(int side, Ice2DContainer c2dc, SolutionSetting ss);
	public String getAttributeValueAsString(String inristic);
	public int getChildCount();
	/**
	 * The class argument fixes the return type, so callers get a typed child without a cast;
	 * getChildrenByClass does the same for lists.
	 */
	public <E> E getFirstChildByClass(Class<E> clazz, boolean searchEachLevelROnly);
	
	/**
	 * This calculates which arms shouldn't be present and adds or removes them
	 */
	public void validateILineArms(ILineIntersection subClassForWallTypeOption);
	
	/**
	 * Validates and maybe fixes the arms when you click the loc button
	 */
	public void validateIntersectionArms();
	/**
	 * Arms are added per whole ILine with a pull-back but removed per sub-wall.
	 */
	public void removeArm(SubILineInterface subWall);
	public Vector<ILineInterface> getWallSetsFromArms();
	public void move(float xLoc, float yLoc);
	public Point3f getNamedPointLocal(String name);
	public boolean isOnInnerSide(WorksurfaceSegment worksurfaceSegment);	
	public IntersectionArmInterface getOppositeArm(IntersectionArmInterface intersectionArm);
	public IntersectionArmInterface getArmForSegment(Segment firstSegment);
	public abstract Vector<Segment> getSegmentsFromArms();
	public float getTallestAdjacentSubWallHeight();
	public String getPostTypeId();
	public abstract String getStackingPostTypeId();
	public float getPostSubLineLenght();
	public void setConnectedWithArchWall(boolean connectedWithArchWall);	
	public void setEntitiesModified();	
	public IntersectionFactoryInterface getFactory();
	public void cutOrCopy(GeneralSnapSet oldGenSnapSet, boolean addChangesToUndo);
	/**
	 * The changed stamp is a long, read here and acted on by updateChangedTimeStamp and
	 * resetTimeStampVariables; getIntersectionTypeChangedStamp reads a second stamp.
	 */
	public long getChangedTimeStamp();
	public void updateChangedTimeStamp();
	public void resetTimeStampVariables();
	public void shiftConnectedSubILines(Vector subILines);
	public Segment getTallestSegment();
	public Segment getShortestSegment();
	public abstract String getStyleFromArms(int depth);
	public Collection<BasicElectricalIntersection> getElectricalIntersections();
	public float getCeilingHeight();
	/**
	 * Ceiling entry post and power pole each pair a query with a switch that takes turnOn.
	 */
	public boolean isCeilingEntryPost();
	public void switchCeilingEntryPost(boolean turnOn);
	public float getPostHeight();
	public boolean hasPowerPole();
	public void switchPowerPole(boolean turnOn);
	public Vector<Float> getTallestArmRotations();
	public boolean is2Way120Intersection();
	public boolean is3Way120Intersection();
	public boolean is180DegreeIntersection();
	public void mirrorArms(Mirror mirror);
	public long getIntersectionTypeChangedStamp();
	public boolean allSegmentsSameHeight();
	public boolean canBuildOwnGraphEdges(Segment segmentForWorksurfaceShiftLogicTesting);
	public <E> List<E> getChildrenByClass(Class<E> clazz, boolean includesub, boolean relocate);
	public void setTypeObjectByIntersectionType();
	/**
	 * These three take the same side and ILine to ignore, so the break decision, its pull-back and
	 * the breaking ILine can be asked for the same pair; overrideWallShouldBreakForWorksurfaces
	 * takes that pair too.
	 */
	public boolean worksurfacesShouldBreak(ILineSide inOrOut, ILineInterface ignore);
	public float getWorksurfacePullBack(ILineSide inOrOut, ILineInterface ignore);
	public ILineInterface getBreakingWorksurfaceILine(ILineSide inOrOut, ILineInterface ignore);
	public float getTallestWallHeight();
	public boolean isOffModuleIntersection();
	public boolean overrideWallShouldBreakForWorksurfaces(ILineSide inOrOut, ILineInterface ignore);
	public Vector<IntersectionArmInterface> getNoPanelArmVector();
	public Vector<IntersectionArmInterface> getExtendedArmVector();
	public BasicIntersectionArm findNoPanelArm(float distance);
	public boolean isValid();
	public boolean isOneWayIntersection();
	/**
	 * Extra pull-back is plain get and set state, apart from the pull-back that getPullBack
	 * returns for a distance.
	 */
	public void setExtraPullBack(float extraPullBack);
	public float getExtraPullBack();
	public boolean canMoveBySide(ILineSide iLineSide, ILineInterface mainSegILine, boolean customMoveRules);
	public boolean isFatIntersection();
	public boolean isNonBreakingIntersection();
	/**
	 * Used to populate dimensions for the elevations when they are viewed in Ice
	 * 
	 * @param elevation
	 * @param iceDimensionUpdater
	 * @param side
	 * @param sideWorksurfacesBitSet
	 * @param otherTransformableXOffset
	 * @param highestOtherTransformableFromFloor
	 */
	public void populateDimensionForElevation(
			TransformableEntity elevation,
			IceDimensionUpdater iceDimensionUpdater, int side, BitSet sideWorksurfacesBitSet, 
			float otherTransformableXOffset,
			float highestOtherTransformableFromFloor);
}
