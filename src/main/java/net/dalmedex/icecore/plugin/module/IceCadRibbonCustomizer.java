/*
 * Holds IceCadRibbonAdapter instances registered by plugins. Each registration is logged by class
 * name and then added to a set.
 */
package net.dalmedex.icecore.plugin.module;

import java.util.HashSet;
import java.util.Set;

import net.dalmedex.icecore.plugin.systemInterfaces.IceCadRibbonAdapter;

import org.apache.log4j.Logger;

public class IceCadRibbonCustomizer {

	private static final Logger logger = Logger.getLogger(IceCadRibbonCustomizer.class);
	private final Set<IceCadRibbonAdapter> iceCadRibbonAdapters = new HashSet<>();

	public void registerIceCadRibbonAdapters(IceCadRibbonAdapter iceCadRibbonAdapter) {
		logger.info("Registered IceCadRibbonAdapter " + iceCadRibbonAdapter.getClass().getName());
		iceCadRibbonAdapters.add(iceCadRibbonAdapter);
	}

	/**
	 * Returns the internal set, whose iteration order is unspecified.
	 */
	public Set<IceCadRibbonAdapter> getIceCadRibbonAdapters() {
		return iceCadRibbonAdapters;
	}
}
