package com.dalmedex.icebox.icecore.aspects;

import java.util.ArrayList;

public abstract class BaseModificationAspect implements IceModificationProvisoryAspect {

	private ArrayList<ModificationListener> modificationListeners = null;

	@Override
	public final void addModificationListener(ModificationListener modificationListener) {
		if (this.modificationListeners == null){
			// The list is created lazily and dropped again when emptied, so aspects without
			// listeners hold no list.
			this.modificationListeners = new ArrayList<ModificationListener>(1);
		}

		// Duplicates are kept, and each remove call drops only one occurrence.
		this.modificationListeners.add(modificationListener);
	}

	@Override
	public final void removeModificationListener(ModificationListener modificationListener) {
		if (this.modificationListeners == null){
			return;
		}
		this.modificationListeners.remove(modificationListener);
		if (this.modificationListeners.isEmpty()){
			this.modificationListeners = null;
		}
	}

	/**
	* {@inheritDoc}
	* <p>
	* Implementors who wish to accomplish any additional logic must be sure and call this as well
	* to ensure proper reporting of it.
	*/
	@Override
	public void setModified(boolean modified) {
		// Listeners hear every call, even when the value is unchanged. Adding or removing
		// listeners from inside modified() throws ConcurrentModificationException.
		if (this.modificationListeners != null){
			for (ModificationListener modificationListener : this.modificationListeners){
				modificationListener.modified(modified);
			}
		}
	}
}
