package net.dalmedex.icecore.basemodule.interfaces;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.ILine;
import net.lanmerex.icelib.main.SnappableILine;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.dalmedex.icecore.basemodule.baseclasses.BasicSubIlineBase;
import net.dalmedex.icecore.basemodule.baseclasses.BasicWorksurfaceSubILine;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.intent.BasicOutletIntent;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.intent.BasicPowerSourceIntent;
import net.dalmedex.icecore.basemodule.baseclasses.modularElectrical.intent.Powerable;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.BasicILineOverheadSolver;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.BasicILineWallSolver;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.BasicILineWorksurfaceSolver;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.Rotation;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSnapSet;
import net.dalmedex.icecore.basemodule.util.Direction;
import net.dalmedex.icecore.basemodule.util.ILineNode;
import net.dalmedex.icecore.basemodule.util.Mirrorable;

/**
 * Contract for an iline and everything built on it: wall, worksurface and overhead sub-lines,
 * their solvers, intersections and auto-fix. Worksurface and overhead getters take an ILineSide
 * because those parts exist per side, while getWallSolver and getSubWallILines take none.
 */
public interface ILineInterface extends TransformableInterface, BucketOwnerInterface, SimpleILineInterface, Mirrorable {

	// we want ILines to merge over rotations of 1 degree and less. their angle
	// values are in radians, so 1 degree in radians = (1 / 180) * pi = 0.017453292F
	public static final float ILINE_MERGE_ROTATION_LIMIT = 0.02F;
	/**
	 * This is the same 0.02 figure as the rotation limit, but here it is a distance, and the two
	 * limits are independent. For scale, 0.02 rad is about 1.15 degrees, just over the 1 degree
	 * named above.
	 */
	public static final float ILINE_MERGE_DISTANCE_LIMIT = 0.02F; // allow plus or minus 2 cm of distance tolerance
		
	/**
	 * build myself item stamp based on my intersection and my segment etc
	 * @param sourceILine
	 */
	public void buildFrom( ILineInterface sourceILine );
	
	/**
	 * User has selected this wall.  Select my sub walls.
	 */
	public void selectAllSegments();
	
	/**
	 * User has selected this wall.  Select my sub walls.
	 */
	public void selectAllWorksurfaceSegments( ILineSide wsSide );
	
	public int getSubWallCount();
	
	/**
	 * returns true if any of my subILines are selected
	 * 
	 * @return
	 */
	public boolean areAnySubILinesSelected();
	
	/**
	 * returns true if any of my children are selected
	 * @return
	 */
	public boolean areAnyChildrenSelected();
	
	public Vector<SubILineInterface> getSubWallILines();
	
	/**
	 * return my worksurface sub lines for a given side of an ILine.
	 */
	public Vector<SubILineWorksurfaceInterface> getWorksurfaceSubILines( ILineSide wsSide );
	
	/**
	 * return the overhead sub lines for the given side of an i-line
	 * @param ovhSide ILineSide.A or ILineSide.B
	 * @return
	 */
	public Vector<SubILineOverheadInterface> getOverheadSubILines( ILineSide ovhSide );
	
	/**
	 * DON'T USE THIS UNLESS YOU KNOW WHAT YOU'RE DOING
	 * @return
	 */
	public Vector<SubILineBaseInterface> getSubILines();
	
	/**
	 * Side-filtered form of the call above.
	 */
	public Vector<SubILineBaseInterface> getSubILines( ILineSide side );
	
	/**
	 * create by this function will automatically sub-ed
	 * @return
	 */
	public SubILineInterface createNewSubWall();
	/**
	 * Counterparts of createNewSubWall for worksurface and overhead sub-lines. They take no side,
	 * unlike the matching getters.
	 */
	public SubILineWorksurfaceInterface createNewSubWorksurfaceILine();
	public SubILineOverheadInterface createNewSubOverheadILine();
	
	/**
	 * get a sorted list of BasicIntersection
	 * @return
	 */
	public Vector<GeneralIntersectionInterface> getSortedIntersections();
	
	public SubILineInterface getFirstSubWall();
	public SubILineInterface getLastSubWall();
	
	/* convenience function */
	public Attribute getDesiredSegmentLengthAttribute();
	
	public float getDesiredSegmentLength();
	
	public BasicILineWallSolver getWallSolver();
	public BasicILineWorksurfaceSolver getWorksurfaceSolver( ILineSide side );

	public BasicILineOverheadSolver getOverheadSolver( ILineSide side );

	public GeneralIntersectionInterface getStartIntersection();
	public GeneralIntersectionInterface getEndIntersection();
	
	/*
	 * The phrase STARTING INTERSECTION and FIRST INTERSECTION are similar. They are identical for two point
	 * walls and end points. But they can vary for arched walls. "first" is based on geometry, 
	 * but it could be different than starting depending on how the wall is drawn.
	 */
	public GeneralIntersectionInterface getFirstIntersection();
	public GeneralIntersectionInterface getLastIntersection();

	public Collection<Segment> getSortedSegments();
	
	/* go through the segments and find the peer wall segment */
	public Segment findPeerWallSegment( WorksurfaceSegment ws );
	
	/**
	 * get a snapset
	 * this should go deep
	 * @return
	 */
	@Override
	public GeneralSnapSet getWallSnapSet();
	@Override
	public GeneralSnapSet getGeneralSnapSet();
	
	public float getPanelDepthForPanels();
	public float getPanelDepthForWorksurfaces();
	
	/* solve panels */
	public void solvePanels();
	public void solveWorksurfaces();
	
	public boolean hasWorksurfaceAtSide( ILineSide side );

	/* returns true if I have panels, false if I am bat wing or floating overhead */
	public boolean hasPanels();
	
	/* given another wall within me, find out the intersection between this wall and the other wall */
	public GeneralIntersectionInterface getIntersectionWith( ILineInterface otherwall );
	
	/* get the breaking point intersections. This used in Wall splitter to find out where to split the walls */
	public Vector<GeneralIntersectionInterface> getBreakingIntersections();
	
	/* Auto Fix Lengths */
	public Vector<ILineInterface> autoFixLength( );
	/**
	 * These overloads anchor the fix either at a direction or at a specific intersection. All
	 * three return a Vector of ilines.
	 */
	public Vector<ILineInterface> autoFixLength( Direction anchor );
	public Vector<ILineInterface> autoFixLength( GeneralIntersectionInterface intersect );
	
	public void resetAutoFix();
	public void setPreferredAutoFixAnchor( Direction direction );
	
	public AutoFixController getAutoFixController();
	
	/**
	 * I'm the node, the node collects its segment's intersections
	 * children are intersections and attribute paracents are segments
	 * @return
	 */
	public ILineNode buildILineNodeGraph();
	
	/**
	 * Returns a Class, not a name string; the String variant is getIntersectionFactoryTypeName.
	 */
	public Class getIntersectionFactoryClassName();
	public String getIntersectionFactoryTypeName();
	
	public String getSharedWorksurfaceContainerTypeName();
	public String getSharedSupportContainerTypeName();
	
	public Collection<Powerable> getPowerIntents();

	public Collection<BasicOutletIntent> getOutletIntents();
	public Collection<BasicPowerSourceIntent> getPowerSourceIntents();

	
	
	/**
	 * Move iline, wss, and IntersectionConstraint in it to proper places
	 * 
	 * @param dx
	 * @param dy
	 */
	public void move( float dx, float dy );
	
	/* get the corner neighboring wall for a corner worksurface : need to use this when both intersections generate mountings */ 
	public WorksurfaceSegment findWorksurfaceSegmentForWorksurfaceIntersection( Point3f worksurfaceCenter, Rotation worksurfaceRotation, Rotation wallRotation );
	
	
	/**
	 * if I intersect another wall continously( the last, the total line length of the two walls
	 * are greater than some preset value,
	 * @return 
	 */
	public float getStartAndEndPullBack();
	
	public void setPanels( boolean panels );
	public void setWorksurface( ILineSide side, boolean worksurface );
	
	/* replace another wall with myself or connect this wall with me  */
	public void merge( ILineInterface otherwall );
	
	/**
	 * check if I am the same iline, same height, width, angle, line type
	 * 
	 * @param otherwall
	 * @return
	 */
	public boolean isSameILineType( ILineInterface otherwall );
	
	public void setMergedToILine( ILineInterface mergedToILine );
	public ILineInterface getMergedToILine();
	
	/**
	 * if it is selected, all its children must be selected
	 * 
	 * so... unselect me first, children are not selected
	 */
	public void deselectIncludingChildren();
	
	/**
	 * Should be nuked after refactor. avoid use.
	 * @return
	 */
	public BasicWorksurfaceSubILine getWksSubILine( ILineSide side );
	
	/**
	 * Overload without a side; getWorksurfaceSegments(ILineSide) below restricts the result to one
	 * side.
	 */
	public Vector<WorksurfaceSegment> getWorksurfaceSegments();	
	
	public Vector<OverheadSegment> getOverheadSegments( ILineSide side );	

	public Vector<Segment> getSegments();	
	public boolean hasOverheadAtSide( ILineSide side );
	public Vector<WorksurfaceSegment> getWorksurfaceSegments( ILineSide side );	

	public boolean wantsToBeAutoFixAnchor();	
	public GeneralIntersectionInterface getAutoFixAnchorIntersection();
	public void setWantsToBeAutoFixAnchor( boolean wantsToBeAutoFixAnchor );	
	
	public void timeStampModifiedIntersections();	
	public void resetTimeStampVariablesForIntersections();
	/**
	 * add start part to the modified intersections list and timestamp it
	 */
	public void timeStampStartIntersection();
	public void timeStampEndIntersection();
	
	/**
	 * return a copy of myself
	 */
	public ILine getILine();
	
	/**
	 * I take my property and transfer them into myself 
	 */
	public void setFromILine();
	
	public Collection<ILineSolver> getAllILineSolvers();

	/**
	 * Looks up a solver by class and side; the bound limits klass to ILineSolver types.
	 */
	public ILineSolver getSolver( Class<? extends ILineSolver> klass, ILineSide forThisSide );
	public GeneralSnapSet buildSnapSet();
	
	public Collection<TransformableEntity> getItemsToSelect();
	public Vector<OverheadSegment> getOverheadSegments();	
	public void shiftAllSegments( float distance );	
	
	/**
	 * return an iterator containing my subILines.
	 * @return
	 */
	public Iterator<? extends SubILineBaseInterface> getSubILinesIterator( AutoFixController controller );
	
	/**
	 * write hardcoding and modularity if necessary
	 */
	public void handleHardcodingAndModularity();

	public void makeAllSegmentsWantToBeOnModule();
	
	public boolean hasWorksurfaceNotRectangle();
	
	/**
	 * Am I only an iline stamp? I'm not a full Iline at all.
	 * @return
	 */
	public boolean isIlineOnlyStamp();
	
	/**
	 * Takes only x and y. Unlike updateElevation, there is no z coordinate.
	 */
	public void split( float x, float y ); 
	
	public void updateElevation( Point3f startPoint , Point3f endPoint, boolean  autoFixStartAnchor );
	
	public Vector<Segment> getPanelSegments();

	public void unhardCodeSegmentsLength();
	
	public boolean hasFixedSegment();
	public int getChildCount();
	@Override
	public EntityObject getChildEntityAt( int index );
		
	public boolean hasWorksurfaces();
	
	//TODO: use product names, not string
	public String getProductLine();
	public void convertProductLineTo( String line );
	
	public boolean hasSolvedInMainSolution();

	public void convertProductLine();
	
	public boolean hasOnlyOverheads();
	
	/**
	 * merged start or end part, if the merged part has a wall, the start or end part of this wall should move to where the merged wall is, 
	 * merged from the inside of a wall, the start or end part of this wall should go inward, 
	 * currently this is for ilines under an arched wall. if for all product line, then maybe false should be super
	 * @param mergedPt
	 * @param partName
	 * @param superMergedPt if super merged, retrieve ilineintersection of mergedPt, which has only one pullback of the otheriline
	 * @return
	 */
	public Point3f getMergedSnapPoint( Point3f mergedPt, ILinePartName partName, boolean superMergedPt ); 
		
	/**
	 * get moved start or end partr
	 * @return
	 */
	public ILinePartName getMatchPart();
	
	/**
	 * whether to move this iline's start or end point to another iline's attaching point
	 * @param otherIline
	 * @return
	 */
	public boolean shouldMergewith( ILineInterface otherIline );
	
	/**
	 * return a Point3f of where I start
	 * @return
	 */
	@Override
	public Point3f getStartPoint3f();
	
	@Override
	public Point3f getEndPoint3f();
	public GeneralIntersectionInterface getIntersection( Direction direction );
	
	public boolean isMountedToFixedArchWall();
	
	/* temporary solution for old wall back compatibility */
	public void temporaryDisableAutoFixForPullBack( Direction platform, int pullbackType1 );
	
	public void setAutoFixController( AutoFixController afc );

	/**
	 * do my intersections belong to multiple facades
	 * @return
	 */
	public boolean checkSplit();

	public void handleSpecialHardCodeAndOffModuleForMerge();
	
	/**
	 * Single per-side overhead sub-line, alongside the Vector from getOverheadSubILines.
	 */
	public SubILineOverheadInterface getOvhSubILine( ILineSide ilineSide );
	public float getOldStartAndEndPullBack();
	public void resetPreferredAnchors();

	public ILineInterface getConvertedToILine();
	public boolean shouldPreview();
	public float getPreviewAdjustment();
	public boolean intersectsAllIlineTypes();

	/**
	 * Mixed-intersection counterparts of the factory pair above: one returns a String from a
	 * collection of type names, the other a Class from a collection of classes.
	 */
	public String getMixedIntersectionFactoryTypeName( Collection<String> myTypes );

	public Class getMixedIntersectionFactoryClassName( Collection<Class> myTypes );

	public boolean autoConvertProduct();
	public boolean isRealILine();

	public boolean autoFixOffModuleIntersections();

	/**
	 * There are three separate modified flags, one per sub-line family: worksurface, panel and
	 * overhead.
	 */
	public void setWorksurfaceSubILinesModified( boolean wsModified );

	public void setPanelSubILinesModified( boolean panelsModified );
	
	public void setOverheadSubILinesModified( boolean ohdModified );
	
	public Vector<GeneralIntersectionInterface> getIntersections();

	/**
	 * Lookups take a single coordinate plus the sub-line to search. The worksurface and overhead
	 * versions also need a side.
	 */
	public Segment findSegmentAtPoint( float segmentCenterCoordinate, SubILineBaseInterface subILine );

	public WorksurfaceSegment findWorksurfaceSegmentAtPoint( float segmentCenterCoordinate, SubILineBaseInterface subILine, ILineSide wsSide );

	public OverheadSegment findOverheadSegmentAtPoint( float segmentCenterCoordinate, SubILineBaseInterface subILine, ILineSide ovhSide );
	/**
	 * Range form, taking begin and end coordinates instead of a single centre.
	 */
	public Vector<Segment> findSegments( float segmentBeginCoordinate, float segmentEndCoordinate, SubILineBaseInterface subILine );
	
	/**
	 * Both return Vectors of boxed Float. The panel version takes no side, the worksurface version
	 * does.
	 */
	public Vector<Float> getSticksFromPanels( BasicSubIlineBase subILine );	
	public Vector<Float> getSticksFromWorksurfaces( BasicSubIlineBase subILine, ILineSide wsSide );	

	public boolean isHorizontallyMountedPanel();

	/**
	 * Boxed Float, so the type allows null, and unboxing a null throws NullPointerException.
	 */
	public Float getCenterlinePullback();

	public void autoFixEndMixedIntersections();
	public String getSegmentTypeForIntersection();
	public boolean hasOffModuleIntersections();
	public boolean alwaysKeepWSOrOHSubILineActive();

	public boolean hasRealOverheadAtSide( ILineSide iLineSide );

	public boolean hasRealWorksurfaceAtSide( ILineSide iLineSide );

	public boolean shouldJoinSnapSetWhenDifferentHeightEndsTouch();

	/**
	 * The angle tolerance here and in isOtherLineStraightToThisOne is given as a cosine, not in
	 * radians like ILINE_MERGE_ROTATION_LIMIT.
	 */
	public Point3f doTwoEndsTouchXY( SnappableILine otherWall, float cosine, boolean debug );
	
	public boolean areTwoLinesAtTheSameHeight( SnappableILine snappableILine, float Z );

	public boolean isOtherLineStraightToThisOne( SnappableILine otherLine, float cosineTolerance );
	
	public boolean isTypeCompareForIntersection();


	public String getILineHeightKeyAttributeName();
	
	public boolean allowIntersectionWith( ILineInterface iLineInterface );
	
	public float getArchWallStartSnapOffset();
	public float getArchWallEndSnapOffset();
}
