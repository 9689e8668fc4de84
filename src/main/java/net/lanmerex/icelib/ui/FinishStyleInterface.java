package net.lanmerex.icelib.ui;

import net.lanmerex.icelib.main.EntityObject;

/**
 * This is an interface for any EntityObject which can optionally (in the UI at least) have a finish style controlled by the containing room.
 */
public interface FinishStyleInterface
	{

	/**
	 * When true, indicates that the selected finishStyleController value (optional) is the preferred {@link EntityObject} with which to
	 * inherit style data from. If the finishStyleController value is not valid (random? or 'false'), it should be treated as a normal
	 * {@link EntityObject}. <br><br>
	 * 
	 * Wall entities may return true, since they may inherit style data from the containing room or elevation. Entities are free to return
	 * true or false -- the system expects at least one {@link EntityObject} to return true in order for the finishStyleDrivers data model
	 * to function.
	 */
	public boolean isFinishControlByStyle();

	/**
	 * This callback allows the FinishStyle driver to provide specific style update handling for the specified
	 * {@link EntityObject}.<br><br>
	 * 
	 * If the update is only required in some situations, then the method(s) performing the update should check to see if that update
	 * situation exists. ie, this is a repeated operation even if < used in a particular situation >.
	 * 
	 * @param entity IceObject this FinishStyle driver functionality is controlling.
	 */
	public void handleStyleControlAttributes(EntityObject entity);

	}
