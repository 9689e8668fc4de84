/*
 * Keeps two independent registries, one for bottom-toolbar and one for top-toolbar 3D button
 * adapters, each with its own register method and getter. Registering logs the adapter's class
 * name and then adds it to the matching set.
 */
package net.dalmedex.icecore.plugin.module;

import java.util.HashSet;
import java.util.Set;

import net.dalmedex.icecore.plugin.systemInterfaces.Ice3DBottomToolBarButtonAdapter;
import net.dalmedex.icecore.plugin.systemInterfaces.Ice3DTopToolBarButtonAdapter;

import org.apache.log4j.Logger;

public class Ice3DToolBarButtonCustomizer {

	private static final Logger logger = Logger.getLogger(Ice3DToolBarButtonCustomizer.class);

	/**
	 * Both fields are HashSets, so re-registering an equal adapter has no effect and the order of
	 * iteration is unspecified.
	 */
	private final Set<Ice3DBottomToolBarButtonAdapter> ice3DBottomAdapters = new HashSet<>();
    private final Set<Ice3DTopToolBarButtonAdapter> ice3DTopAdapters = new HashSet<>();

	public void registerIce3DBottomToolBarAdapter(Ice3DBottomToolBarButtonAdapter ice3DBottomToolAdapter) {
        logger.info("Registered Ice3DBottomToolBarButtonAdapter " + ice3DBottomToolAdapter.getClass().getName());
		ice3DBottomAdapters.add(ice3DBottomToolAdapter);
	}

	public Set<Ice3DBottomToolBarButtonAdapter> getIce3DBottomToolBarButtonAdapters() {
		return ice3DBottomAdapters;
	}

    public void registerIce3DTopToolBarAdapter(Ice3DTopToolBarButtonAdapter ice3DTopToolBarButtonAdapter) {
        logger.info("Registered Ice3DTopToolBarButtonAdapter " + ice3DTopToolBarButtonAdapter.getClass().getName());
        ice3DTopAdapters.add(ice3DTopToolBarButtonAdapter);
    }

    /**
     * Returns the live set, not a copy.
     */
    public Set<Ice3DTopToolBarButtonAdapter> getIce3DTopToolBarButtonAdapters() {
        return ice3DTopAdapters;
    }
}
