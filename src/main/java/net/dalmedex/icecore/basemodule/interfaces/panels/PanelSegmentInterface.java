/*
 * Contract for a panel segment, the layer between a sub I-line and a single child panel. It
 * reports panel width, height and depth, and carries a string type indicator. It also declares
 * rackmount, tile, beltway and top-cap queries that match those on PanelInterface.
 */
package net.dalmedex.icecore.basemodule.interfaces.panels;

import java.util.Vector;

import net.lanmerex.icelib.main.ElevationEntity;
import net.dalmedex.icecore.basemodule.interfaces.SegmentBase;

public interface PanelSegmentInterface extends SegmentBase{
	/**
	 * These constants are implicitly public static final Strings, the same type the type-indicator
	 * accessors take and return.
	 */
	String STACKING = "Stacking";
	String BASE = "Base";
	String F2C = "F2C";

	public float getPanelHeight();
	public float getPanelWidth();
	public float getPanelDepthForPanels();
    public PanelSubILineInterface getParentPanelSubILine();
	public boolean isBaseSegment();
	public boolean isF2CSegment();
	public PanelInterface getChildPanel();
	public void setTypeIndicator(String indi);
	public String getTypeIndicator();
	public void markLastestHeightModified(boolean b);
	public boolean isLastestHeightModified();
	public void systemHardCodeLengthNoCheck(float panelHeightToSet);
	public boolean hasRackmountModule();
	public boolean hasRackmountModuleExcept6U();
	public Vector<TileInterface> getAllTiles(int i);
    public boolean isBeltwayExist(int side);
    public boolean createBeltway(int side);

    public ElevationEntity getElevation();

    public float getTopCapAdjustValue();

}
