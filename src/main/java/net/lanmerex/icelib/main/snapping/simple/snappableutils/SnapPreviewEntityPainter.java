/*
 * Callback contract used by SnapPreviewEntity: draw2D paints each pass for the given parent
 * entity, and destroy2D releases that entity's drawing.
 */
package net.lanmerex.icelib.main.snapping.simple.snappableutils;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TransformableEntity;

public interface SnapPreviewEntityPainter
{
	public void draw2D(
			TransformableEntity previewEntity,
			int pass,
			Ice2DContainer container,
			SolutionSetting setting);
	
	public void destroy2D(TransformableEntity entity);
}
