/*
 * Collects IceCadListenerMenuAdapter instances registered by plugins into a set and returns that
 * same set to readers.
 */
package net.dalmedex.icecore.plugin.module;

import java.util.HashSet;
import java.util.Set;

import net.dalmedex.icecore.plugin.systemInterfaces.IceCadListenerMenuAdapter;

import org.apache.log4j.Logger;

public class IceCadListenerMenuCustomizer {

	private static final Logger logger = Logger.getLogger(IceCadListenerMenuCustomizer.class);
	private final Set<IceCadListenerMenuAdapter> iceCadListenerMenuAdapters = new HashSet<>();

	/**
	 * Logs before adding, so null input throws NullPointerException and nothing is stored. An
	 * adapter equal to one already in the set is not stored again.
	 */
	public void registerIceCadListenerMenuAdapter(IceCadListenerMenuAdapter iceBaseProfileTypeAdapter) {
		logger.info("Registered IceCadListenerMenuAdapter " + iceBaseProfileTypeAdapter.getClass().getName());
		iceCadListenerMenuAdapters.add(iceBaseProfileTypeAdapter);
	}

	public Set<IceCadListenerMenuAdapter> getIceCadListenerMenuAdapters() {
		return iceCadListenerMenuAdapters;
	}
}
