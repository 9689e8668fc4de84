package net.lanmerex.icebox.ice3dviewer.generic3dviewer;

import java.util.Map;

import net.lanmerex.icebox.ice3dviewer.generic3dviewer.pickhandlers.PickHandler;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;

import org.xith3d.picking.PickResult;

public interface ToolSet
{
	/**
	 * Hover picks and selection picks are handled by separate PickHandlers.
	 */
	public PickHandler getSelectionPickHandler();
	public PickHandler getHoverPickHandler();
	
	/**Creates a Draggable for the given Selectable and pick result.*/
	public Draggable createDragger(Selectable toDrag, PickResult pickResult);
	
	/**Returns a map for each layer with set transparencies.
	 * @return a map of String,Float pairs that has a corresponding transparency for each layer.*/
	public Map<String,Float> getLayerTransparencyMap();
}
