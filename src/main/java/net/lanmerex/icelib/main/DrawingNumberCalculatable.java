package net.lanmerex.icelib.main;

/**
 * Implemented by the ancestor that fills in a DrawingNumberEntity's attributes in
 * calculateDrawing.
 */
public interface DrawingNumberCalculatable
{
	
	/**
	 * Applies the drawing number attributes to the given entity.
	 * @param entity the drawing number entity to update
	 */
	public void setDrawingNumberAttributes(DrawingNumberEntity entity);
	
}
