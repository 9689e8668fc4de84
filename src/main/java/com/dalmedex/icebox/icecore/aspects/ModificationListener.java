/*
 * Callback told whether something is now in a modified state.
 */
package com.dalmedex.icebox.icecore.aspects;

public interface ModificationListener {
	public void modified(boolean isModified);
}
