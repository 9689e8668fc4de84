/*
 * Gathers trait upgrader adapters into a hash set through the register method and hands back that
 * same live set from the getter.
 */
package net.dalmedex.icecore.plugin.module;

import java.util.HashSet;
import java.util.Set;

import net.dalmedex.icecore.plugin.systemInterfaces.IceTraitUpgraderAdapter;

import org.apache.log4j.Logger;

public class TraitUpgraderCustomizer {
	
    private static final Logger logger = Logger.getLogger(TraitUpgraderCustomizer.class);
    
    private final Set<IceTraitUpgraderAdapter> traitUpgraderAdapters;
    
    public TraitUpgraderCustomizer() {
        traitUpgraderAdapters = new HashSet<IceTraitUpgraderAdapter>();
    }
    
    /**
     * Adds the Adapter to the list of Adapters.
     * @param adapter the Adapter
     */
    public void registerTraitUpgraderAdapter(IceTraitUpgraderAdapter adapter) {
        // Logging dereferences the adapter, so a null argument throws NullPointerException and is
        // not added.
        logger.info("Registered IceTraitUpgraderAdapter " + adapter.getClass().getName());
        // An adapter equal to one already held is not added again.
        traitUpgraderAdapters.add(adapter);
    }
    
    /**
     * Gets the Adapters.
     * @return the adapters
     */
    public Set<IceTraitUpgraderAdapter> getTraitUpgraderAdapters() {return traitUpgraderAdapters;}
    
}
