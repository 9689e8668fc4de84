package net.dalmedex.icecore.plugin.module;

import java.util.HashSet;
import java.util.Set;

import net.dalmedex.icecore.plugin.systemInterfaces.IceCadStampAssistantAdapter;
import net.dalmedex.icecore.plugin.systemInterfaces.IceProductPaletteAdapter;
import net.dalmedex.icecore.plugin.systemInterfaces.IceStyleAdapter;

import org.apache.log4j.Logger;

/**
 * Class to hold product palette adapters
 */
public class ProductPaletteCustomizer {

    private static final Logger logger = Logger.getLogger(ProductPaletteCustomizer.class);
    
    /**
     * Each register method fills only its own set, and a repeated registration of an equal adapter
     * is ignored.
     */
    private final Set<IceProductPaletteAdapter> iceProductPaletteAdapters;
    private final Set<IceStyleAdapter> styleAdapters;
    /**
     * These sets iterate in hash order, not registration order.
     */
    private final Set<IceCadStampAssistantAdapter> iceStampAssistantAdapters;

    public ProductPaletteCustomizer() {
    	iceProductPaletteAdapters = new HashSet<IceProductPaletteAdapter>();
    	styleAdapters = new HashSet<IceStyleAdapter>();
    	iceStampAssistantAdapters = new HashSet<IceCadStampAssistantAdapter>();
    }

    /**
     * Adds an adapter to the list.
     *
     * @param iceProductPaletteAdapter the ice product palette adapter
     */
    public void registerIceProductPaletteAdapter(IceProductPaletteAdapter iceProductPaletteAdapter) {
        // getClass runs before add, so a null adapter throws NullPointerException and the set is
        // unchanged.
        logger.info("Registered IceProductPaletteAdapter " + iceProductPaletteAdapter.getClass().getName());
        iceProductPaletteAdapters.add(iceProductPaletteAdapter);
    }

    /**
     * Gets the collection of adapters.
     *
     * @return the products palette adapters
     */
    public Set<IceProductPaletteAdapter> getIceProductPaletteAdapters() {
        // Returns the live set, not a copy; the other two getters do the same.
        return iceProductPaletteAdapters;
    }

	/**
	 * Adds an adapter to the list.
	 * @param styleAdapter the ice style adapter
	 */
    public void registerStyleAdapter(IceStyleAdapter styleAdapter) {
    	logger.info("Registered IceStyleAdapter " + styleAdapter.getClass().getName());
    	styleAdapters.add(styleAdapter);
    }

	/**
	 * Gets the collection of adapters.
	 * @return the style adapters
	 */
    public Set<IceStyleAdapter> getIceStyleAdapters() {
    	return styleAdapters;
    }
    
    /**
	 * Add an adapter.
	 *
	 * @param adapter the adapter
	 */
	public void registerIceCadStampAssistantAdapter(IceCadStampAssistantAdapter adapter) {
		logger.info("Registered IceCadStampAssistantAdapter " + adapter.getClass().getName());
		iceStampAssistantAdapters.add(adapter);
	}

	/**
	 * Gets the stamp assistant adapters.
	 *
	 * @return the stamp assistant adapters
	 */
	public Set<IceCadStampAssistantAdapter> getIceCadStampAssistantAdapters() {
		return iceStampAssistantAdapters;
	}
    
}
