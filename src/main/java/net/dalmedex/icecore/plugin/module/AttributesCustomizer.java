/*
 * Collects IceAttributesAdapter instances that plugins register and returns the same live list to
 * readers.
 */
package net.dalmedex.icecore.plugin.module;

import java.util.ArrayList;
import java.util.Collection;

import net.dalmedex.icecore.plugin.systemInterfaces.IceAttributesAdapter;

import org.apache.log4j.Logger;

public class AttributesCustomizer {

	private static final Logger logger = Logger.getLogger(AttributesCustomizer.class);

    private final Collection<IceAttributesAdapter> iceAttributesAdapters = new ArrayList<>();

    public void registerAttributesAdapter(IceAttributesAdapter iceAttributesAdapter) {
    	// Logging comes first, so a null adapter throws NullPointerException here. A repeated
    	// adapter is stored twice because the store is an ArrayList.
    	logger.info("Registered IceAttributesAdapter " + iceAttributesAdapter.getClass().getName());
        iceAttributesAdapters.add(iceAttributesAdapter);
    }

    public Collection<IceAttributesAdapter> getAttributesAdapters() {
        return iceAttributesAdapters;
    }
}
