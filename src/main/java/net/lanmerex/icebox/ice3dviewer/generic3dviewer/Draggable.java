package net.lanmerex.icebox.ice3dviewer.generic3dviewer;

import java.awt.Color;

import net.lanmerex.icelib.main.Solution;

import org.openmali.vecmath2.Tuple3f;
import org.xith3d.picking.PickRay;
import org.xith3d.scenegraph.BranchGroup;

/*****************************************************************************************************************************
 * An interface declaring methods for a draggable Entity in the 3D View.
 *
 ****************************************************************************************************************************/
public interface Draggable
{
	/**Color to be applied to the drag nodes when the object is hovered over but not dragging itself.*/
	public static final Color HOVER_COLOR = Color.GREEN;
	/**Color to be applied to the drag nodes when the object is dragged to a position that it cannot be dropped.*/
	public static final Color INVALID_DRAG_COLOR = new Color(1, .25f, .25f);
	/**Creates the scenegraph nodes representing this object hovering.*/
	public void update3DHoverNodesFrom3DLoop(boolean hovering, BranchGroup addTo);
	/**Creates the scenegraph nodes representing this object being dragged.*/
	public void update3DDragNodesFrom3DLoop(boolean dragging, Tuple3f displacement, BranchGroup addTo);
	/**Drops the object at the provided position*/
	public void finishDrag(Tuple3f pos);
	/**Calculates where the object would be dropped based on the provided PickRay.
	 * @return a position representing the drop position.  If this Draggable cannot be dragged in the plane pointed to by 
	 * the pickRay, returns null.*/
	public Tuple3f calculateDragPosition(PickRay pickRay);
	/**Whether this can be dragged at all.*/
	public boolean isDraggable();
	/**Stops a drag..  This method should snap back all changes from dragging.*/
	public void cancelDrag();
	/**Should be called when the implementor will no longer be used, so that expensive data it references
	 * can be garbage collected.*/
	public void destroy();
	/**Gets the Solution this belongs to.*/
	public Solution getSolution();
	
}
