/*
 * Declares what a tile inside a panel must offer. A tile has four edges held as stick lines
 * (start, top, end and bottom) and four corner points. Tiles can be joined across a start or end
 * edge, with one master tile and one or more slave tiles. Implementations also report what kind of
 * tile they are (veneer, glass, slatwall or no tile), track whether they are valid and repair
 * missing edges. They also split, merge and unmerge tiles, and relink an edge when it is replaced.
 */
package net.dalmedex.icecore.basemodule.interfaces.panels;

import java.util.Vector;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.AdjustmentValue;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeObject;
import net.dalmedex.icecore.basemodule.interfaces.TransformableInterface;

public interface TileInterface extends TransformableInterface
{
	public final static float MIN_TILE_LENGTH = 1.5f;
	public final static float TILE_TOLERANCE = .001f;
	/**
	 * Side indices 0 to 3, in the order start, top, end, bottom. The corner indices below use the
	 * same values 0 to 3, so an int on its own does not show which set it belongs to.
	 */
	public final static int START = 0;
	public final static int TOP = 1;
	public final static int END = 2;
	public final static int BOTTOM = 3;
	/**
	 * Corner indices go around the tile from start-bottom to end-bottom. NUMBER_OF_CORNERS (4) is
	 * their count, so valid corner indices run from 0 to 3.
	 */
	public final static int START_BOTTOM_CORNER = 0;
	public final static int START_TOP_CORNER = 1;
	public final static int END_TOP_CORNER = 2;
	public final static int END_BOTTOM_CORNER = 3;
	/**
	 * Three adjustment choices, numbered 0 to 2.
	 */
	public final static int ADJ_EQUAL = 0;
	public final static int ADJ_TOP = 1;
	public final static int ADJ_BOTTOM = 2;
	public final static int NUMBER_OF_CORNERS = 4;
	/**
	 * Auto-span modes. EXPAND_AND_SHRINK is 3, which equals EXPAND (1) plus SHRINK (2).
	 */
	public final static int AUTO_SPANNED_NONE = 0;
	public final static int AUTO_SPANNED_EXPAND = 1;
	public final static int AUTO_SPANNED_SHRINK = 2;
	public final static int AUTO_SPANNED_EXPAND_AND_SHRINK = 3;
	public final static int NUMBER_SPANNABLE_TILES = 2;

	boolean isInvalid();

	void setParentPanelNotIntegrated();

	void deleteEdgeReference();

	int missingEdges();

	void fixMe();

	void fixMeTwo();

	boolean isDuplicate(TileInterface tile);

	void setInvalid(boolean invalid);

	void fixTileMissingEdge();

	Vector<Point3f> getCorners();

	boolean insideElevationAndParentSelected();

	StickLineInterface getBottomEdge();

	StickLineInterface getTopEdge();

	void setTopEdge(StickLineInterface edge);

	void setBottomEdge(StickLineInterface edge);

	void setStartEdge(StickLineInterface edge);

	void setEndEdge(StickLineInterface edge);

	/**
	 * The flag chooses which vertical edge the movable range is reported for.
	 */
	Vector<Float> getMoveableLocation(boolean forEndEdge);

	Float getHorizontalEdgeYLocation(boolean forTopEdge);

	StickLineInterface getStartEdge();

	StickLineInterface getEndEdge();

	void saveReferenceForTiles();

	boolean isVeneerTile();

	String getVeneerSpecies();

	boolean hasSameVeneerSpecies(String species);

	boolean isGlassTile();

	boolean isCalculateFixedLocations(); 

	float getEnvelopeHeight();

	/**
	 * The forEndEdge flag chooses the side of this tile on which the linked slave lies.
	 * getMasterTile takes the same flag for the master.
	 */
	TileInterface getSlaveTile(boolean forEndEdge);

	int getRealSide();

	float getEnvelopeBottomLocation();

	boolean isAutoSpannedTileExpandAndShrink();

	boolean isAutoSpannedTile();

	boolean isSlaveTile();

	boolean isMasterTile();

	TileInterface getMasterTile(boolean forEndEdge);

	AdjustmentValue getAdjustmentValue(StickLineInterface edge, int cornerId);

	/**
	 * Both traverse methods are given every tile of the panel in allTiles and resolve the slave or
	 * master on the side chosen by forEndEdge.
	 */
	TileInterface traverseToSlaveTile(Vector<TileInterface> allTiles, boolean forEndEdge);

	TileInterface traverseToMasterTile(Vector<TileInterface> allTiles, boolean forEndEdge);

	void setNumberOfSpannedTiles(int tiles);

	void setToNormalTile();

	void setToNoTile();

	boolean containsPointHeight(float yLocation);

	/**
	 * The unmerge overloads take either a flag for default tiles, or an entity and a tile type
	 * used to build the released tiles, optionally with a locked attribute.
	 */
	void unmergeTiles(boolean makeDefaultTiles);

	void unmergeTiles(EntityObject tileEntity, String tileType);

	void unmergeTiles(EntityObject tileEntity, String tileType, boolean createLockedAttribute);

	void releaseSlaveTile(EntityObject tileEntity, String tileType, boolean createLockedAttribute);

	void autoMergeTile(TileInterface tileToMerge);

	boolean isTileSpannable(TileInterface panelTileToAttachTo);

	String getTileType();

	EntityObject getFirstMaterialChild();

	boolean isTileAdjacent(TileInterface panelTileToAttachTo);

	PanelInterface getParentPanel();

	float getEnvelopeWidth();

	Vector<Float> getVerticalMoveableLocation(boolean forStartEdge);

	/**
	 * Replaces oldEdge with newEdge as this tile's top or bottom edge. The int names the corner
	 * involved; relinkTileStartOrEndEdge does the same for vertical edges.
	 */
	void relinkTileBottomOrTopEdge(PanelInterface parentPanel, StickLineInterface oldEdge, StickLineInterface newEdge,
			int horizontalEdgeCorner);

	void relinkTileStartOrEndEdge(PanelInterface parentPanel, StickLineInterface oldEdge, StickLineInterface newEdge,
			int verticalEdgeCorner);

	boolean allowSpanHorizontally();

	void horizontalSplit(int panelsToCreate, Point3f startLocation, Point3f endLocation, TypeObject panelType,
			boolean replaceVeneers, boolean isMerged);

	void verticalSplit(float value);

	Point3f getCorner(int cornersStartBottomCorner);

	/**
	 * Keeps the tile type that was in effect before a merge, read back through
	 * getTileTypeBeforeMerge.
	 */
	void setTileTypeBeforeMerge(String createTileType);

	String getTileTypeBeforeMerge();

	boolean isNoTile();

	void setTileIndex(int index);

	int getTileIndex();

	boolean spanAtHeight(float offset);

	boolean isLocatedAtSameHeight(float newheight);

	void modifyCurrentOption();

	boolean isLocatedAtSameOffset(float newWidth);

	Vector<OptionObject> getPossibleOptionsVectorExcludingNoneOption();

	boolean isBottomTileInBasePanel();

	boolean isTopTileInBasePanel();
	
	void applyChangesForAttribute(String attributeTitle, String attributeValue);
	
	int getSide();
	
	/**
	 * These four return the corner points in the coordinates of the tile group rather than in the
	 * tile's own space.
	 */
	Point3f getEndBottomCornerInTileGroupSpace();
	
	Point3f getStartBottomCornerInTileGroupSpace();
	
	Point3f getEndTopCornerInTileGroupSpace();
	
	Point3f getStartTopCornerInTileGroupSpace();
	
	float getExtraExtendValue(boolean useStart, StickLineInterface horizontalEdge);
	
	Float getVerticalEdgeXLocation(boolean forStartEdge);
	
	boolean withoutFrame();
	
	float getMaxTileWidth();

	boolean isNoTileWithFrame();
	
	boolean isSlatwallTile(); 
	
	float getWidth();
	
	<E> E getParent(Class<E> desiredParent);
}
