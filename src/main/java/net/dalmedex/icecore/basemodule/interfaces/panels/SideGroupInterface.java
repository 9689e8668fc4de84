/*
 * Contract for one side of a panel, holding its tile group and parent panel. Its tile clean-up
 * methods mirror those of TileGroupInterface, which links back through getSideGroup.
 */
package net.dalmedex.icecore.basemodule.interfaces.panels;

import net.dalmedex.icecore.basemodule.interfaces.TransformableInterface;

public interface SideGroupInterface extends TransformableInterface {
	public int getSide();

	public void removeDuplicateTile();

	public void fixTile();

	public void deleteReferenceExtrusion();

	public void validateTiles();

	public void resizeTiles();

	public void setAllTileChildrenModified();

	public void fixTileMissingEdge();

	public TileGroupInterface getTileGroup();

	public PanelInterface getParentPanel();

	public boolean hasSameFabricFinish(SideGroupInterface sideGroup);

	public void saveReferenceForTiles();

	public boolean hasTiles();

	public boolean isBeltwayExist(int side);

	/**
	 * Returns void, unlike the boolean createBeltway on PanelInterface and PanelSegmentInterface.
	 */
	public void createBeltway(int side);
}
