/*
 * Keeps IceKeyAlikeAdapter instances in a set. registerIceMenuAdapter logs and adds one, and the
 * getter returns that same set.
 */
package net.dalmedex.icecore.plugin.module;

import java.util.HashSet;
import java.util.Set;

import net.dalmedex.icecore.plugin.systemInterfaces.IceKeyAlikeAdapter;

import org.apache.log4j.Logger;

public class IceKeyAlikeCustomizer {

	private static final Logger logger = Logger.getLogger(IceKeyAlikeCustomizer.class);

    /**
     * As a HashSet, it ignores an adapter equal to one already present and iterates in no fixed
     * order.
     */
    private final Set<IceKeyAlikeAdapter> keyAlikeAdapters = new HashSet<>();

    public void registerIceMenuAdapter(IceKeyAlikeAdapter iceKeyAlikeAdapter) {
    	logger.info("Registered IceKeyAlikeAdapter " + iceKeyAlikeAdapter.getClass().getName());
    	keyAlikeAdapters.add(iceKeyAlikeAdapter);
    }

    public Set<IceKeyAlikeAdapter> getIceKeyAlikeAdapters() {
        return keyAlikeAdapters;
    }
}
