/*
 * Single-method contract through which IceLibraries merges a duplicate library's items into the
 * library that was registered first.
 */
package com.dalmedex.icebox.icecore.libraries.system;

import com.dalmedex.icebox.icecore.libraries.system.error.InvalidIceLibraryItemTypeException;

import java.util.List;

public interface IceLibraryMergeManager
{
    void performMerge(List<IceLibraryItemShell> incomingItems) throws InvalidIceLibraryItemTypeException;
}
