package com.dalmedex.icebox.icecore.aspects;

public class BasicAttributeNameProviderAspect extends BasicAspect 
	implements IceAttributeNameProviderAspect {

	public BasicAttributeNameProviderAspect() {
		super();
	}

	/**
	* This is a trivial implementation that just returns the passed in string unchanged.
	*/
	@Override
	public String getAttributeKey(String attributeKey) {
		// A null key comes back as null; nothing is looked up or checked.
		return attributeKey;
	}
}
