package com.dalmedex.icebox.icecore.aspects;

import java.util.Arrays;

public class BasicAspectFactoryGroup implements IceAspectFactoryGroup {

	private IceAspectFactory<? extends IceAspect>[] factoryList;
	
	public BasicAspectFactoryGroup(IceAspectFactory<? extends IceAspect>[] factoryList) {
		//TODO eventually: check to make sure no duplicate facts exist; no null members, etc.
		if (factoryList == null) { 
			throw new IllegalArgumentException("BasicAspectFactoryGroup::ctor" +
				" requires a list of factories - it can be empty, but it cannot be null.");
		}
		// The array is stored, not copied, so later changes to it show through getFactories.
		this.factoryList = factoryList;
	}
	
	@Override
	public Iterable<IceAspectFactory<? extends IceAspect>> getFactories() {
		// This is a fixed-size view; removing through it throws UnsupportedOperationException.
		return Arrays.asList(this.factoryList);
	}

}
