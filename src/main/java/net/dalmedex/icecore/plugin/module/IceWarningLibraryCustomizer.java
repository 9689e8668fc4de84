package net.dalmedex.icecore.plugin.module;

import java.util.ArrayList;
import java.util.Collection;

import net.dalmedex.icecore.plugin.systemInterfaces.IceWarningLibraryAdapter;

/**
 * The IceWarningLibraryCustomizer holds the registered warning library adapters.
 */
public class IceWarningLibraryCustomizer {
    /**
     * Keeps registration order and duplicates; register makes no getClass call, so a null adapter
     * is stored like any other.
     */
    private final Collection<IceWarningLibraryAdapter> warningLibraryAdapter;

    /**
     * Constructor for the IceWarningLibraryCustomizer.
     */
    public IceWarningLibraryCustomizer() {
        warningLibraryAdapter = new ArrayList<IceWarningLibraryAdapter>();
    }

    /**
     * Adds an adapter to the warningLibraryAdapter collection.
     *
     * @param warning the warning library adapter
     */
    public void registerIceWarningLibraryAdapter(IceWarningLibraryAdapter warning) {
        warningLibraryAdapter.add(warning);
    }
}
