/*
 * Adds to GripListener a callback for dragging a grip.
 */
package net.dalmedex.icecore.basemodule.baseclasses.grips;

public interface DraggableGripListener extends GripListener
{
	public abstract void gripDragged(BasicAttributeGrip source);
}
