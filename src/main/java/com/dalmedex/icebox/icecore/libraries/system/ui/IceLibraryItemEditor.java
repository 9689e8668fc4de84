/*
 * Declares an interface with exactly two methods, show and close, and nothing else.
 */
package com.dalmedex.icebox.icecore.libraries.system.ui;

public interface IceLibraryItemEditor
{
	void show();

	void close();
	
}
