/*
 * Stores Ice3DBottomToolBarButtonAdapter instances that plugins register and returns them as one
 * live set.
 */
package net.dalmedex.icecore.plugin.module;

import java.util.HashSet;
import java.util.Set;

import net.dalmedex.icecore.plugin.systemInterfaces.Ice3DBottomToolBarButtonAdapter;

import org.apache.log4j.Logger;

/**
 * Ice3DToolBarButtonCustomizer accepts the same adapter type through
 * registerIce3DBottomToolBarAdapter, but each class keeps its own separate set.
 */
@Deprecated
public class Ice3DBottomToolBarButtonCustomizer {

	private static final Logger logger = Logger.getLogger(Ice3DBottomToolBarButtonCustomizer.class);

	/**
	 * Equal adapters are stored once, and iteration order is unspecified.
	 */
	private final Set<Ice3DBottomToolBarButtonAdapter> ice3DButtonAdapters = new HashSet<>();

	public void registerIce3DButtonAdapters(Ice3DBottomToolBarButtonAdapter ice3DButtonAdapter) {
        logger.info("Registered Ice3DBottomToolBarButtonAdapter " + ice3DButtonAdapter.getClass().getName());
		ice3DButtonAdapters.add(ice3DButtonAdapter);
	}

	public Set<Ice3DBottomToolBarButtonAdapter> getIce3DBottomToolBarButtonAdapter() {
		return ice3DButtonAdapters;
	}
}
