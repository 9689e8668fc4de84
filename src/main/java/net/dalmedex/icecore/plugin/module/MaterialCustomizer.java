package net.dalmedex.icecore.plugin.module;

import java.util.HashSet;
import java.util.Set;

import net.dalmedex.icecore.plugin.systemInterfaces.IceMaterialAdapter;

import org.apache.log4j.Logger;

/**
 * Class to hold custom material adapters
 */
public class MaterialCustomizer {

    private static final Logger logger = Logger.getLogger(MaterialCustomizer.class);

    /**
     * Only adapters equal by equals and hashCode count as duplicates; iteration follows hash
     * order, not registration order.
     */
    private final Set<IceMaterialAdapter> materialAdapters;
    //making a Set so don't have to worry about duplicate registrars

    /**
     * constructor
     */
    public MaterialCustomizer() {
        materialAdapters = new HashSet<IceMaterialAdapter>();
    }

    /**
     * Registers an adapter with the customizer
     *
     * @param materialAdapter adapter implementing IceMaterialAdapter
     */
    public void registerMaterialAdapter(IceMaterialAdapter materialAdapter) {
        // A null adapter throws NullPointerException here, before the set is touched.
        logger.info("Registered IceMaterialAdapter " + materialAdapter.getClass().getName());
        materialAdapters.add(materialAdapter);
    }

    /**
     * Gets the collection of registered IceMaterialAdapters
     *
     * @return all the IceMaterialAdapters that have been registered
     */
    public Set<IceMaterialAdapter> getMaterialAdapters() {
        // Returns the live set rather than a copy.
        return materialAdapters;
    }
}
