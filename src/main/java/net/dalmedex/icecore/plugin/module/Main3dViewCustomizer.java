package net.dalmedex.icecore.plugin.module;

import java.util.ArrayList;
import java.util.Collection;

import net.dalmedex.icecore.plugin.systemInterfaces.IceMain3dViewAdapter;

import org.apache.log4j.Logger;

/**
 * Class to integrate customizations to 3D Main View
 */
public class Main3dViewCustomizer {
    private static final Logger logger = Logger.getLogger(Main3dViewCustomizer.class);
    /**
     * A list, so adapters keep registration order and one adapter registered twice appears twice.
     */
    private final Collection<IceMain3dViewAdapter> ice3dViewAdapters;

    /**
     * constructor
     */
    public Main3dViewCustomizer() {
        ice3dViewAdapters = new ArrayList<IceMain3dViewAdapter>();
    }


    /**
     * Adds an adapter to the list
     * @param adapter the adapter to add
     */
    public void registerIceMain3dViewAdapter(IceMain3dViewAdapter adapter) {
        // A null adapter throws NullPointerException here and is never added.
        logger.info("Registered IceMain3dViewAdapter " + adapter.getClass().getName());
        ice3dViewAdapters.add(adapter);
    }

    /**
     * Gets the collection of adapters.
     * @return the adapters
     */
    public Collection<IceMain3dViewAdapter> getIceMain3dViewAdapters() {
        // Returns the live list; callers share it with this customizer.
        return ice3dViewAdapters;
    }
}
