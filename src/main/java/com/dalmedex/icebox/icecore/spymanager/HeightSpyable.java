/*
 * Spyable that reports the wrapped entity's height as its watched value, so a SpyConnection
 * compares successive getHeight results with equals to detect a change.
 */
package com.dalmedex.icebox.icecore.spymanager;

import net.lanmerex.icelib.main.TransformableEntity;

public class HeightSpyable implements Spyable<TransformableEntity>{
	
	private TransformableEntity entity;
	
	public HeightSpyable(TransformableEntity entity){
		this.entity = entity;
	}

	@Override
	public Object getSpyableValue() {
		return entity.getHeight();
	}

	@Override
	public TransformableEntity getEntityToSpyOn() {
		return entity;
	}
	
	

}
