/*
 * Records IceCadCustomizationAdapter instances in a list that keeps registration order and exposes
 * that list directly to readers.
 */
package net.dalmedex.icecore.plugin.module;

import java.util.ArrayList;
import java.util.List;

import net.dalmedex.icecore.plugin.systemInterfaces.IceCadCustomizationAdapter;

import org.apache.log4j.Logger;

public class IceCadCustomizer {

	private static final Logger logger = Logger.getLogger(IceCadCustomizer.class);

	/**
	 * An ArrayList, so an adapter registered twice is held twice and will be seen twice by anyone
	 * iterating.
	 */
	private final List<IceCadCustomizationAdapter> iceCadCustomizationAdapters = new ArrayList<>();

	public void registerIceCadAdapters(IceCadCustomizationAdapter iceCadCustomizationAdapter) {
		logger.info("Registered IceCadCustomizationAdapter " + iceCadCustomizationAdapter.getClass().getName());
		iceCadCustomizationAdapters.add(iceCadCustomizationAdapter);
	}

	public List<IceCadCustomizationAdapter> getIceCadCustomizationAdapters() {
		return iceCadCustomizationAdapters;
	}
}
