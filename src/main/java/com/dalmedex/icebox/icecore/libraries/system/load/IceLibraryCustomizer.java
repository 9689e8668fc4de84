package com.dalmedex.icebox.icecore.libraries.system.load;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Contains a list of library adapters for applying to library load in order to adapt libraries for calc use.
 */
public class IceLibraryCustomizer {

    private static final Logger logger = Logger.getLogger(IceLibraryCustomizer.class);

    private final List<IceLibraryAdapter> iceLibraryAdapters = new ArrayList<>();

    /**
     * Registers an ICELibraryAdapter with this customizer.
     * @param iceLibraryAdapter An ICELibraryAdapter to register.
     */
    public void registerIceLibraryAdapters(IceLibraryAdapter iceLibraryAdapter) {

        // A null adapter throws NullPointerException here, before anything is added.
        logger.info("Registered ICELibraryAdapter " + iceLibraryAdapter.getClass().getName());

        // There is no duplicate check, so registering the same adapter twice adds it twice.
        // Registration order is kept.
        iceLibraryAdapters.add(iceLibraryAdapter);

    }

    /**
     * Gets the ICELibraryAdapter instances that have already been registered.
     * @return The ICELibraryAdapter instances that have already been registered.
     */
    public List<IceLibraryAdapter> getICELibraryAdapters() {
        // Returns the live backing list rather than a copy, so callers that change it change this
        // customizer's adapters.
        return iceLibraryAdapters;
    }

}
