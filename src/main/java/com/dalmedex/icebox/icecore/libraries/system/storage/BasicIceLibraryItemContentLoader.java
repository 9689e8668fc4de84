package com.dalmedex.icebox.icecore.libraries.system.storage;

import com.dalmedex.icebox.icecore.libraries.system.implemenation.BasicIceLibraryItemShell;

import java.io.IOException;

/**
 * Interface defining a method that loads content into a basic library item.
 * Required because load methods throw an IOException and cannot easily be implemented
 * as lambdas or method references without wrapping the function in one that catches the
 * checked exception.
 */
@FunctionalInterface
public interface BasicIceLibraryItemContentLoader {

    /**
     * Loads content into the given item.
     * @param basicIceLibraryItemShell The item being loaded.
     * @throws IOException If an error occurs attempting to load content.
     */
    void load(BasicIceLibraryItemShell basicIceLibraryItemShell) throws IOException;

}
