package com.dalmedex.icebox.icecore.libraries.system.load;

import com.dalmedex.icebox.icecore.libraries.system.IceLibrary;

import java.util.Collections;
import java.util.List;

/**
 * Base ICELibraryAdapter implementation that can be used as a starting point for more complex filters and adapters.
 */
public abstract class BaseIceLibraryAdapter implements IceLibraryAdapter {

    @Override
    public List<IceLibrary> getICELibraries() {
        // Default asks for no extra libraries. The returned empty list is immutable, so callers
        // must not add to it.
        return Collections.emptyList();
    }

}
