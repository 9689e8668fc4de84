/*
 * Contract for a panel, the hub between its parent segment and its contents. It reaches upward
 * through getParentPanelSegment and getTopestPanel, and downward to the physical frame, the
 * per-side groups, the extrusion group and the tiles. Many of its queries take a side code drawn
 * from the constants below. Its beltway, rackmount, tile and top-cap queries are also declared on
 * PanelSegmentInterface.
 */
package net.dalmedex.icecore.basemodule.interfaces.panels;

import java.util.List;
import java.util.Vector;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.EntityObject;
import net.dalmedex.icecore.basemodule.baseclasses.panels.BasicFrame;
import net.dalmedex.icecore.basemodule.interfaces.Segment;
import net.dalmedex.icecore.basemodule.interfaces.TransformableInterface;

public interface PanelInterface extends TransformableInterface {

	/**
	 * Tolerance for comparing segment lengths; it is far tighter than
	 * ExtrusionInterface.EXTRUSION_TOLERANCE of 0.01.
	 */
	public static final float SEGMENT_LENGTH_TOLERANCE = 0.00001f;
	/**
	 * CENTER and BOTH_SIDE share the value -1, so a side argument of -1 cannot tell them apart;
	 * SIDE_A is 0 and SIDE_B is 1.
	 */
	public static final int CENTER = -1;
	public static final int BOTH_SIDE = -1;
	public static final int SIDE_A = 0;
	public static final int SIDE_B = 1;
	public static final float SIDE_AB_GAP = 12;

    public boolean hasTwoSides();
	
	public FrameInterface getPhysicalFrame();
	
	public SideGroupInterface getSideGroup(int side);
	
	public List<SideGroupInterface> getSideGroups();

	public void setIntegrated(boolean b);

	public void setAllTileChildrenModified();

    public void setResized(boolean b);

    public Vector<ExtrusionInterface> getAllHorizontalExtrusions(int side);

	/**
	 * Unlike ExtrusionGroupInterface.getAllVerticalExtrusions, this method takes a side.
	 */
	public Vector<ExtrusionInterface> getAllVerticalExtrusions(int side);

	public EntityObject getParentEntity();

	public PanelSegmentInterface getParentPanelSegment();

	public boolean shouldDraw3D();

	public ExtrusionGroupInterface getExtrusionGroup();

	public void deleteReferenceExtrusion(int side);

	public Segment getSegment();
	
	public PanelInterface getTopestPanel();

	public EntityObject getParentMappingEntity();

	public boolean hasRackmountModule();

	public boolean hasRackmountModuleExcept6U();

	public boolean isCorePanel();

	public Vector<TileInterface> getAllTiles(int side);

    public boolean isBeltwayExist(int side);

	public boolean createBeltway(int side);

    public TileInterface getTile(int side, int i);

	public boolean sideAExist();

	public boolean sideBExist();

	public void setSideToNoTile(int configSide);
	
	public float getBottomNoTileWidth();

	public float getCorePanelHeightDiff();

	public boolean hasExtrusionAtLocation(Point3f location);

	public Vector<Float> getAllSplitLocation(boolean b);

	public float getTopCapAdjustValue();

	public void calculateHiLoTileForMiddleFrame(int side, int lowLine, int highLine);

	public BasicFrame getSubFrame(int index);

    public boolean isSlidingDoor();
}
