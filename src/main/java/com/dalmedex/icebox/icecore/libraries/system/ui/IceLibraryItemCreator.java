/*
 * Declares an empty interface with no methods, so any class can implement it.
 */
package com.dalmedex.icebox.icecore.libraries.system.ui;

public interface IceLibraryItemCreator
{
}
