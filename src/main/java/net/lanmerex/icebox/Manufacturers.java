package net.lanmerex.icebox;

import java.util.HashMap;
import java.util.Vector;

import net.lanmerex.icecomponents.IceAction;
import net.dalmedex.icecore.plugin.PluginManager;
import net.dalmedex.icecore.plugin.systemInterfaces.IceCoreExtensionAdapter;
import net.dalmedex.icecore.plugin.systemInterfaces.IceQuoteAdapter;

/**
 * This container holds the quote types and custom item types provided by the plugins registered
 * with the PluginManager.
 *
 */

public class Manufacturers
{
	/** A holder for references to the various custom quote plugins registered. */
	private static Vector<String> quotes = initializeQuoteTypes();
	/**
	 * All three fields are filled during class initialization from PluginManager. Plugins
	 * registered after that are not seen.
	 */
	private static HashMap<String, String> customNonVisibleItemTypeMap = initializeCustomNonVisibleItemTypes();
	private static HashMap<String, String> customItemTypeMap = initializeCustomItemTypes();

	/**
	 * In the end this 'returns' a vector of string representing the custom quotes registered. However, for these to
	 * actually show up a few conditions MUST be met:
	 *  - the plugin must have 'getManufacturerQuoteShortName()' provide a non-null value.
	 *  - the plugin must have a non-null IceAction from 'getQuoteAction()'.
	 *  - the IceAction must be marked "visible".
	 * 
	 * When all the above conditions are met then the method will add the returned string value to 'quotes'. 
	 * 
	 * @return vector of strings of customized quotes
	 */
	private static Vector<String> initializeQuoteTypes()
	{
		Vector<String> plugIns = new Vector<String>();
		// Quote types keep the order in which the adapters are returned.
		for (IceQuoteAdapter sp : PluginManager.getIceBoxMainPanelCustomizer().getIceQuoteAdapters())
		{
			String iceQuoteShortName = sp.getManufacturerQuoteShortName();
			IceAction iceQuoteAction = sp.getQuoteAction();

			if (iceQuoteShortName != null && iceQuoteAction != null && iceQuoteAction.isVisible())
				plugIns.add(iceQuoteShortName);
		}
		return plugIns;
	}
	
	/**
	 * Adapters that return null are skipped. When two adapters share a key, putAll keeps the value
	 * from the later adapter.
	 */
	private static HashMap<String,String> initializeCustomNonVisibleItemTypes()
	{
		HashMap<String,String> nonVisibleItemTypeMap = new HashMap<String,String>();
		for (IceCoreExtensionAdapter cpAdapter : PluginManager.getIceCoreExtensionCustomizer().getIceCoreExtensionAdapters())
		{
			HashMap<String, String> atEntries = cpAdapter.getCustomNonVisibleItemType();
			if (atEntries != null)
				nonVisibleItemTypeMap.putAll(atEntries);
		}
		return nonVisibleItemTypeMap;
	}
	
	/**
	 * Same merge rules as the non-visible map: null maps are skipped and a later adapter's value
	 * wins for a shared key.
	 */
	private static HashMap<String,String> initializeCustomItemTypes()
	{
		HashMap<String,String> ItemTypeMap = new HashMap<String,String>();
		for(IceCoreExtensionAdapter cpAdapter : PluginManager.getIceCoreExtensionCustomizer().getIceCoreExtensionAdapters())
		{
			HashMap<String,String> atEntries = cpAdapter.getCustomItemType();
			if(atEntries != null)
				ItemTypeMap.putAll(atEntries);
		}
		return ItemTypeMap;
	}
	
	public static Vector<String> getPossibleQuoteTypes()
	{		
		// Returns the shared vector itself, so any change a caller makes is seen by every other
		// caller.
		return quotes;
	}
	
	public static HashMap<String, String> getCustomNonVisibleItemTypeMap()
	{
		return customNonVisibleItemTypeMap;
	}
	
	public static HashMap<String, String> getCustomItemTypeMap()
	{
		return customItemTypeMap;
	}
}
