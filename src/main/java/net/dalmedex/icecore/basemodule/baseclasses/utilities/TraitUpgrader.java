/*
 * Maps old type, option and lightweight type keys to upgraded ones, and looks up upgrade warnings.
 * It does this by polling the trait upgrader adapters registered with the plugin manager, in their
 * iteration order.
 */
package net.dalmedex.icecore.basemodule.baseclasses.utilities;

import net.dalmedex.icecore.plugin.PluginManager;
import net.dalmedex.icecore.plugin.systemInterfaces.IceTraitUpgraderAdapter;

/***
 * Asks the registered trait upgrader adapters for upgraded keys; the first non-null answer is used.
 */
public class TraitUpgrader {
	/**
	 * 
	 * @return the lightweight key or null if it should not be upgraded
	 */
	public static String upgradedLightweightTypeKey(String typeKey) {
		String result = null;
		// Once one adapter answers, the rest are not asked. With no adapters, or no answer, the
		// result is null, meaning no upgrade.
		for (IceTraitUpgraderAdapter adapter : PluginManager.getTraitUpgraderCustomizer().getTraitUpgraderAdapters()) {
			result = adapter.upgradedLightweightTypeKey(typeKey);
			if(result != null) {
				break;
			}
		}
		return result;
	}
	
	/**
	 * Same polling as upgradedLightweightTypeKey, but asks each adapter for the upgraded option
	 * key.
	 */
	public static String upgradedOptionKey(String typeKey) {
		String result = null;
		for (IceTraitUpgraderAdapter adapter : PluginManager.getTraitUpgraderCustomizer().getTraitUpgraderAdapters()) {
			result = adapter.upgradedOptionKey(typeKey);
			if(result != null) {
				break;
			}
		}
		return result;
	}
	
	public static String upgradedTypeKey(String typeKey) {
		String result = null;
		for (IceTraitUpgraderAdapter adapter : PluginManager.getTraitUpgraderCustomizer().getTraitUpgraderAdapters()) {
			result = adapter.upgradedTypeKey(typeKey);
			if(result != null) {
				break;
			}
		}
		return result;
	}
	
	/**
	 * Returns the first warning text any adapter gives, or null when none has one to report.
	 */
	public static String upgradeWarning(String typeKey) {
		String result = null;
		for (IceTraitUpgraderAdapter adapter : PluginManager.getTraitUpgraderCustomizer().getTraitUpgraderAdapters()) {
			result = adapter.upgradeWarning(typeKey);
			if(result != null) {
				break;
			}
		}
		return result;
	}

}
