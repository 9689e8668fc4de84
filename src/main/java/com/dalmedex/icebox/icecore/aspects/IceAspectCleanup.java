/*
 * Declares one cleanup hook; it does not extend IceAspect itself.
 */
package com.dalmedex.icebox.icecore.aspects;

public interface IceAspectCleanup {

	void cleanup();

}
