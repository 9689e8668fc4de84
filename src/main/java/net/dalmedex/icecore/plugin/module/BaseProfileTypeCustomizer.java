/*
 * Keeps a registry of IceBaseProfileTypeAdapter instances that plugins register and other code
 * reads back.
 */
package net.dalmedex.icecore.plugin.module;

import java.util.HashSet;
import java.util.Set;

import net.dalmedex.icecore.plugin.systemInterfaces.IceBaseProfileTypeAdapter;

import org.apache.log4j.Logger;

public class BaseProfileTypeCustomizer {

	private static final Logger logger = Logger.getLogger(BaseProfileTypeCustomizer.class);

	/**
	 * A HashSet, so an adapter equal to one already present is not added again, and iteration
	 * order is unspecified.
	 */
	private final Set<IceBaseProfileTypeAdapter> baseProfileTypeAdapters = new HashSet<>();

	public void registerBaseProfileTypeAdapter(IceBaseProfileTypeAdapter iceBaseProfileTypeAdapter) {
    	logger.info("Registered IceBaseProfileTypeAdapter " + iceBaseProfileTypeAdapter.getClass().getName());
		baseProfileTypeAdapters.add(iceBaseProfileTypeAdapter);
	}

	public Set<IceBaseProfileTypeAdapter> getBaseProfileTypeAdapters() {
		return baseProfileTypeAdapters;
	}

}
