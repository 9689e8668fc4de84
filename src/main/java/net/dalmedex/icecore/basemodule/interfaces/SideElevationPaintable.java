/*
 * Declares drawing of side-elevation output in two forms: onto an Ice2DContainer, or as CAD nodes
 * under an ICadBlockNode.
 */
package net.dalmedex.icecore.basemodule.interfaces;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icecad.cadtree.ICadBlockNode;

public interface SideElevationPaintable {
	
	
	public void drawSideElevationNodes(Ice2DContainer ice2DContainer);


	/**
	 * Takes the SideElevationEntity, which in turn accepts a SideElevationPaintable, so the two
	 * interfaces call into each other.
	 */
	public void drawSideElevationCadNodes(ICadBlockNode node,SideElevationEntity entity);
}
