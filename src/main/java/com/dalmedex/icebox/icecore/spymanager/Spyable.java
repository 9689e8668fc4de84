package com.dalmedex.icebox.icecore.spymanager;

import com.dalmedex.icebox.icecore.entity.IceEntity;

/**
 * @brief Interface that defines an entity-spy-able value.  This should
 * be implemented by a small, circumscribed-entity type.  Make this
 * larger than your need will cause big-ass spysolver cycles that don't
 * need to happen
 * 
 *
 */
public interface Spyable<T extends IceEntity> {
	
	/**
	 * @return Object that can be examined to test for equivalency
	 */
	public Object getSpyableValue();
	
	/**
	 * @return The entity-spy-able specific entity to spy on
	 */
	public T getEntityToSpyOn();
	

}
