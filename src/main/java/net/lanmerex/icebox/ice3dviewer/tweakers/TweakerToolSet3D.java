package net.lanmerex.icebox.ice3dviewer.tweakers;

import com.dalmedex.icebox.icecore.tweaker.TweakerData;
import com.dalmedex.icebox.icecore.tweaker.TweakerToolSet;

import java.awt.Point;

import org.xith3d.scenegraph.Shape3D;

/**
 * This interface defines the different methods that can be called on a 3D specific tweaker tool set.
 */
public interface TweakerToolSet3D<T extends TweakerData> extends TweakerToolSet<T> {
	/**
	 * Call in order to update the scene graph geometry of the tweaker tool set (if there is any).
	 */
	public void updateSceneGraph();

	/**
	 * Method of the tweaker tool set that is called when the mouse is being dragged on the canvas.
	 * @param finalPosition
	 */
	public void mouseDragged3D(Point finalPosition);

	/**
	 * Initialize the drag for this tweaker tool set. This is called once before one or multiple calls
	 * to 'mouseDragged' are made.
	 * 
	 * @param initialPosition  on the canvas / screen coordinates.
	 * @param shapeClicked
	 */
	public void initializeDrag3D(Point initialPosition, Shape3D shapeClicked);

	/**
	 * The mouse drag is done ('dragFinished' is called on the mouse release event). Perform the logic associated with the widget.
	 * 
	 * @param finalPosition
	 */
	public void dragFinished3D(Point finalPosition);
}
