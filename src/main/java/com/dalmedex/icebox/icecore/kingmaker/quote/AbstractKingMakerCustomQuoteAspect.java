/*
 * Shares the common quote-aspect logic: it finds the entity's current adapter in the plugin
 * manager's customizer registry by the stored unique name, and passes creation defaults through
 * unchanged for subclasses to override.
 */
package com.dalmedex.icebox.icecore.kingmaker.quote;

import com.dalmedex.icebox.icecore.kingmaker.layercake.KingMakerCustomQuoteAdapter;

import net.dalmedex.icecore.plugin.PluginManager;

/**
 * Abstract implementation KingMakerCustomQuoteAspect interface implementing the common methods: 
 *  - getCurrentCustomQuoteAdapter()
 *  - getDefaultValueForCreatedAttribute()
 */
public abstract class AbstractKingMakerCustomQuoteAspect implements KingMakerCustomQuoteAspect {

	public KingMakerCustomQuoteAdapter getCurrentCustomQuoteAdapter() {
		KingMakerCustomQuoteAdapter customQuoteAdapter = null;
		String manufacturerCode = getCustomQuoteUniqueName();
		// With no stored name the registry is skipped and null is returned; a name that has no
		// registered adapter also gives null.
		if (manufacturerCode != null) {
			customQuoteAdapter = PluginManager.getInstance().getKingMakerCustomizer().getCustomQuoteAdapter(manufacturerCode);
		}
		return customQuoteAdapter;
	}

	public String getDefaultValueForCreatedAttribute(String attrKey, String creationDefaultValue) {
		return creationDefaultValue;
	}

}
