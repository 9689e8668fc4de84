package com.dalmedex.icebox.icecore.aspects;

public abstract class AbstractLegacyModifyOthersModificationAspect extends LegacyModificationProvisoryAspect {

	/**
	 * Setting true twice in a row does not cascade again. modifyOthers runs only when the value
	 * changes from false to true.
	 */
	@Override
	public void setModified(boolean modified) {
		//Remember whether the state changes before the super method updates it.
		boolean wasPreviouslyModified = isModified() != modified;
		super.setModified(modified);
		
		//Only cascade to others when the state actually changed to modified.
		if (modified && wasPreviouslyModified) modifyOthers();
	}
	
	/**
	* Rather than calling super.{@link LegacyModificationProvisoryAspect#setModified(boolean)}, any children of these
	* may implement this method to indicate the cascaded modifications required.
	*/
	protected abstract void modifyOthers();

	
}
