/*
 * Declares panel-group operations: reindexing stacked panels, adding a panel, and reading master
 * style, panel height and stacked flag.
 */
package net.lanmerex.icelib.generic;

import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.ui.FinishStyleInterface;

public interface GenericPanelGroupInterface {

	public int reindexStackingPanels();
	public void userAddPanel(TransformableEntity userwall);
	public FinishStyleInterface getMasterStyle();
	public float getPanelHeight();
	public boolean isStackedPanelGroup();
	
}
