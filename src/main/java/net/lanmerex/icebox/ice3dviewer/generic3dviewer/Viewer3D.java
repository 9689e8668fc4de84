package net.lanmerex.icebox.ice3dviewer.generic3dviewer;

import net.lanmerex.icelib.main.Solution;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;

import org.xith3d.scenegraph.View;

/**
 * Layer transparency and visibility are looked up by layer name.
 */
public interface Viewer3D
{
	/**Updates the 3D model to reflect the selection status of a Selectable in 3D space.*/
	public void update3DSelectForEntity(Selectable callingObject, boolean add, Solution solution);
	
	/**Gets the View used by the 3D viewer.
	 * @return a View.*/
	public View getView();
	
	/**Gets the current transparency of a layer.*/
	public float getLayerTransparency(String layerName);
	
	/**Gets whether the layer is visible in the 3D model.*/
	public boolean isLayerVisible3D(String layerName);
	
	/**Gets this Viewer3d's current Solution.*/
	public Solution getSolution();
}
