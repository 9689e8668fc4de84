/*
 * Registry of IceCatalogAdapter instances: registration logs the class name and adds it to a
 * HashSet, and the getter returns that set.
 */
package net.dalmedex.icecore.plugin.module;

import java.util.HashSet;
import java.util.Set;

import net.dalmedex.icecore.plugin.systemInterfaces.IceCatalogAdapter;

import org.apache.log4j.Logger;

public class IceCatalogCustomizer {

    private static final Logger logger = Logger.getLogger(IceCatalogCustomizer.class);

    private final Set<IceCatalogAdapter> iceCatalogAdapters = new HashSet<>();

    /**
     * Registering an adapter equal to one already held logs again but leaves the set unchanged.
     */
    public void registerIceCatalogAdapter(IceCatalogAdapter iceCatalogAdapter) {
        logger.info("Registered IceCatalogAdapter " + iceCatalogAdapter.getClass().getName());
        iceCatalogAdapters.add(iceCatalogAdapter);
    }

    public Set<IceCatalogAdapter> getIceCatalogAdapters(){
        return iceCatalogAdapters;
    }
}
