/*
 * Gathers Ice2DPanelTopToolBarButtonAdapter instances in a set. Registering logs the adapter's
 * class and adds it, and the getter returns that same set.
 */
package net.dalmedex.icecore.plugin.module;

import java.util.HashSet;
import java.util.Set;

import net.dalmedex.icecore.plugin.systemInterfaces.Ice2DPanelTopToolBarButtonAdapter;

import org.apache.log4j.Logger;

public class Ice2DToolBarButtonCustomizer {
	private static final Logger logger =  Logger.getLogger(Ice2DToolBarButtonCustomizer.class);
	private final Set<Ice2DPanelTopToolBarButtonAdapter> ice2DPanelTopToolBarButtonAdapters = new HashSet<>();

	public void registerTopToolBarButtonAdapter(Ice2DPanelTopToolBarButtonAdapter iceBaseProfileTypeAdapter) {
		// getClass() runs before the add, so a null adapter throws NullPointerException and leaves
		// the set unchanged.
		logger.info("Registered Ice2DPanelTopToolBarButtonAdapter " + iceBaseProfileTypeAdapter.getClass().getName());
		ice2DPanelTopToolBarButtonAdapters.add(iceBaseProfileTypeAdapter);
	}

	public Set<Ice2DPanelTopToolBarButtonAdapter> getTopToolBarButtonAdapters() {
		return ice2DPanelTopToolBarButtonAdapters;
	}
}
