package net.dalmedex.icecore.basemodule.interfaces;

import java.util.Collection;
import java.util.List;
import java.util.Vector;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icelib.main.EntityObject;
import net.dalmedex.icecore.basemodule.baseclasses.BasicIntersection;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.BasicElectricalReceptacle;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.BasicElectricalVerticalJumper;
import net.dalmedex.icecore.basemodule.baseclasses.modularElectrical.intent.Powerable;
import net.dalmedex.icecore.basemodule.baseclasses.panels.BasicTileGroup;
import net.dalmedex.icecore.basemodule.interfaces.panels.BeltwayInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.FrameInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.PanelInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.PanelSegmentInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.PanelSubILineInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.RacewayInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.TileInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.TopCapInterface;
import net.dalmedex.industry.walls.AbstractFrame;

/**
 * Full segment contract on top of SegmentBase: geometry, frames and panels, electrical and beltway
 * connections, tiles and top caps.
 */
public interface Segment extends SegmentBase{

	public float getLength();
	public float getHeight();
	public float getWidth();
	public boolean isElectricalRequired();
	public void setElectricalRequired(boolean electricalRequired);
	public void buildFrom(Segment base);
	public String getCurrentFrameStyleName();
	public boolean isFlipped();
	public void setIsModfiedByIntersection(boolean state);
	public PanelInterface getBasePanel();
	public PanelInterface getStackingPanel();
	public FrameInterface getBaseFrame();
	public AbstractFrame getChildFrame();
	public AbstractFrame getFirstFrameStructureChild();
	public boolean hasOversizedTiles();
	public boolean isNoFrame();
	/**
	 * Redeclared with the narrower SubILineInterface return type, so every implementation must
	 * return that subtype, not just a SubILineBaseInterface.
	 */
	public SubILineInterface getMyParentSubILine();
	public EntityObject getParentEntity();
	public float getPanelDepthForPanels();
	
	
	/**
	 * Gets the power, vertical connections, of this segment.  All vertical connections are going through the segment. 
	 * 
	 * Used for making sure circuit validation works, then having whole circuits turned on/off.  When adding a IVC from a raceway, a intent should be added to the vertical wire.
	 * Basic All Jumpers should have the intents.
	 * 
	 * Only getting jumpers from the bottom is not good enough since horizontal power cross a jumper from the top that does not have an intend
	 * @return
	 */
    public Collection<Powerable> getPowerIntents();
    
    /**
     * These are connectors that are anywhere other than the ends of the segment.  Opposed to 
     * jumper that go through the segment.
     * @return
     */
    public Collection<Segment> getConnectingSegments();
    
    /**
     * Basic Version gets jumpers at the top and bottom of the segment, if atStart is false it gets jumpers that are at the top.
     * Basic All rather gets you all jumpers at the top and bottom of the segments regardless
     * @param atStart
     * @return
     */
    public Collection<Segment> getConnectingSegments(boolean atStart);
    /**
     * Singular accessors; getAllBeltways returns the full collection.
     */
    public  RacewayInterface getRaceWay() ;
    public  BeltwayInterface getBeltway();
    public Collection<BeltwayInterface> getAllBeltways();    
	/**
     * If this segment needs to have standard heights (e.g. traffic seperators), this returns the highest of those heights.
     * 
     * Useful for raceways and beltways so they know where to go at the top
     * @return
     */
    public float getMaxStandardSegmentHeight();
    public GeneralIntersectionInterface getIntersectionForSegment(boolean atStart);
    
	/**
	 * Validate if a jumper/other vertical connection can be drawn on this segment
	 * @param segmentRootIndex
	 * @return
	 */
    public boolean hasValidWorksurface(int segmentRootIndex);
    
    /**
	 * Will the Worksurface dock to the side of an adjacent panel, leaving a standoff.
	 * Called via the Merged Dock Dialog, set true for Part.
	 * @param dock
	 */
	public void setDockSide(boolean atStart, float thickness, boolean dock, ILineSide dockSide);
    
	/**
	 * Get object adjacent
	 * @param atStart
	 * @return
	 */
	public Segment getAdjacentSegment(boolean atStart);
	/**
	 * Used when dealing with sub wall all counter
	 * @param atStart
	 * @return
	 */
	public Segment getAdjacentSegmentFromParentSubwall(boolean atStart);
	/**
     * Returns the sorted list of standard beltway heights.
     * @return float array containing sorted heights in ascending order
     */
    public float[] getSortedStandardSegmentHeightArray();
	
    /**
     * This method will return the panel subILine linked to the segment. This value maybe 'null' if there is no panel line linked to it. Please check the validity.
     * @return
     */
    public PanelSubILineInterface getPanelSubILine();
    
    /**
     * returns the tileGroups which is connected to the Segment, only power can connect to TileGroup.
     * 
     * 
     * connect means 
     * if Segment is width means it will see if the tileGroup port is at the 
     *  		|	seg	|
     *  4 port1------------------3port2  will be connected
     *   0 port1----------------1port2   will be connected
     *   4 port1-----2port2       will be connected
     *   4port1---------3port2			 will not be connected
     * @param rootIndex
     * @return
     */
    public Collection<BasicTileGroup> getTileGroups(int rootIndex);
    
    /**
     * See if the verticalJumpers should go up or down
     * @param atStart
     * @return
     */
    public Collection<BasicElectricalVerticalJumper> getVerticalJumpers(boolean atStart);
    
    /**
     * Create a glider / beltway on this segment
     * @param i
     * @return
     */
	public boolean createBeltway(int i);
	/**
	 * Safety check, do not recreate?
	 * @param i
	 * @return
	 */
	public boolean isBeltwayExist(int i);
	/**
	 * Basic segment, it will only return itself regardless of the root.
	 * @param rootIndex
	 * @return
	 */
	public WorksurfaceSegment getValidWorksurfaceSegment(int rootIndex);
	/**
	 * If a bus-bar / receptacle has been deleted, check and potentially delete the jumpers as well
	 * @param rec
	 */
	public void deleteVerticalJumpersIfNoOtherReceptacle(BasicElectricalReceptacle rec);
	
	/**
	 * Validate whether the other segment can be connected to form a merged structure.
	 * @param hcpSeg
	 * @return
	 */
	public boolean isAdjacentSegmentForMerge(Segment hcpSeg);
	/**
	 * Retrieve the child (above) panel at this X value
	 * @param cornerLocX
	 */
	public PanelInterface getChildPanelAt(float cornerLocX);
	/**
	 * Draw these additional reference points 
	 * @param string
	 * @param start
	 */
	public void addNamedPoint(String string, Point3f start);
	
	/**
	 * Sets reference rotations, e.g. for tiles to calculate the correct normal of the quad
	 * 
	 * @param string
	 * @param rotation
	 */
	public void addNamedRotation(String string, Vector3f rotation);
	/**
	 * Get all tiles of the segment and its child segments
	 * @return
	 */
	public Vector<TileInterface> getAllTiles();
	public void setHiLoTopCap(boolean b);
	public boolean haveHiLoTopCap();
	<E> List<E> getChildrenByClass(Class<E> aClass, boolean recursive,
			boolean showDeleted);
	public void flip();
	public float getCorePanelHeightDiff();
	public float getMountHeightForOverhead();
	public PanelSegmentInterface getBaseSegment();
	public PanelSegmentInterface getStackingSegment();
	
	/**
	 * To determine if the segment intersects with the other segment
	 * @param loc
	 * @return
	 */
	boolean hasExtrusionAtLocation(Point3f loc);
	/**
	 * Two overloads: split locations tied to a given intersection, or to one end of the segment.
	 */
	public Vector<Float> getSplitLocation(BasicIntersection intersection);
	public Vector<Float> getSplitLocation(boolean atStart);
	/**
	 * Typed lookup keyed by aClass, so the result needs no cast.
	 */
	public <E> E getParent(Class<E> aClass);
	
	
	public float getAvailableExpandedShelfWidth();
	
	public void setFrameWithoutTopcap();
	
	public float getTopCapPositionFrameHeight();
    /*
     * To know whether we can specify topcapPosition parameter to currentType(valid only for monodic segments of specific geometry/types)
     */
    public boolean canSpecifyTopCapPositionFrame();
    
    /**
     * @return the sum  frame latch height and the topCapPositionFrame parameter
     **/
    public float getHeightWithTopCapPositionFrame();
	/**
	 * Same signature as in SegmentBase; one implementation serves both interfaces.
	 */
	public TopCapInterface getMyTopCap();
	public float getModuleOffset();

	public boolean needHardCodeAdditionalStackPanel();

	/**
	 * 
	 * Checks if additional Stack Panel will collide with previous tile tile, and accordingly 
	 * modifies the location to alleviate the collision.
	 * 
	 * @param intersection
	 * @param basePoint
	 */
	public Point3f validateBasePointFor2WayExtraConnectorKitsForHiLoValidation(BasicIntersection intersection, Point3f basePoint);

	
}
