package com.dalmedex.icebox.icecore.spymanager;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import org.apache.log4j.Logger;

/**
 * @brief SpyConnection is a class that defines the connection between a Spyable
 *  value on a Spyable Entity and the entity doing watching the other entity's
 *  spyable value 
 *
 */
public class SpyConnection {
	
	private IceEntity spy;
	/**
	 * Last seen value; checkValue replaces it whenever a different non-null value appears.
	 */
	private Object initialValue;
	private Spyable spyableEntity;
	
	/**
	 * Counts checks over the whole life of the connection and is never reset.
	 */
	private int numTimesCalled = 0;
	private static Logger logger = Logger.getLogger(SpyConnection.class);
	
	public SpyConnection(IceEntity spy, Spyable entityToSpyOn, Object initialValue){
		this.spy = spy;
		this.spyableEntity = entityToSpyOn;
		this.initialValue = initialValue;
	}
	
	public IceEntity getSpy(){
		return spy;
	}
	
	public Spyable getSpyable(){
		return spyableEntity;
	}
	
	//this function checks if the spyable entity's spy-able value differs
	//from the last known stored value
	public boolean checkValue(){
		boolean hasChanged = false;
		Object currentValue = spyableEntity.getSpyableValue();
		// A null current value never counts as a change and does not overwrite the stored value.
		if(currentValue != null && !currentValue.equals(initialValue)){
			hasChanged = true;
			initialValue = currentValue;
		}
		// After three counted checks, every further call returns false even when the value
		// changed. The stored value is still updated before that happens.
		if(numTimesCalled > 2){
			logger.debug("Connection checked too many times.  Possible infinite loop." + numTimesCalled);
			return false;
		}
		numTimesCalled++;
		return hasChanged;
	}
	
}
