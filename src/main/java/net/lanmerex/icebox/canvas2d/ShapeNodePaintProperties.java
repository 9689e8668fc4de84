package net.lanmerex.icebox.canvas2d;

/**
 * For values that are used by the Ice2DShapeNodes and displayed in Render2D
 * Passing a <code>ShapeNodePaintProperties</code> object instead of reading
 * from the Preferences directly for convenient.
 * 
 */
public interface ShapeNodePaintProperties
{

	/**
	 * Tests whether or not a <code>ShapeNode</code> should paint as selectable.
	 * 
	 * @param shapeNode
	 *            selected
	 * @return selectable status
	 */
	public boolean isSelectionVisibleForNode(Ice2DShapeNode shapeNode);

}
