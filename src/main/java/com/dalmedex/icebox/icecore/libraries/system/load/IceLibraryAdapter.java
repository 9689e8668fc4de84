package com.dalmedex.icebox.icecore.libraries.system.load;

import com.dalmedex.icebox.icecore.libraries.system.IceLibrary;

import java.util.List;

/**
 * Interface defining the API needed for libraries and other calcs to adapt the library content
 * to be more relevant to their internal use.
 */
public interface IceLibraryAdapter {

    /**
     * Gets a list of libraries that should be loaded to adapt information from these libraries.
     * @return A list of libraries that should be loaded to adapt information from these libraries.
     */
    public List<IceLibrary> getICELibraries();

}
