/*
 * Keeps the registry of custom quote adapters, keyed by manufacturer short name.
 * loadDefaultCustomQuoteAdapters fills it from the quote adapters reported by the plugin manager's
 * main panel customizer. Each registered adapter receives the same seven creation attributes with
 * defaults, six compare keys and seven editable keys. Quote aspects look up their current adapter
 * here by the unique name stored on the entity, and the list handed out is sorted by short name.
 */
package com.dalmedex.icebox.icecore.kingmaker.layercake;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import net.lanmerex.icecomponents.IceAction;
import net.dalmedex.icecore.plugin.PluginManager;
import net.dalmedex.icecore.plugin.systemInterfaces.IceQuoteAdapter;

import org.apache.log4j.Logger;

public class KingMakerCustomizer {

	private final static Logger logger = Logger
			.getLogger(KingMakerCustomizer.class);

	/**
	 * The key is the short name, which is also the adapter's unique name. setCurrentCustomQuote
	 * stores that same string on entities, and getCustomQuoteAdapter is called with it.
	 */
	private final HashMap<String, KingMakerCustomQuoteAdapter> customQuoteAdapters = new HashMap<String, KingMakerCustomQuoteAdapter>();

	public KingMakerCustomizer(){

	}

	public void loadDefaultCustomQuoteAdapters(PluginManager pm) {
		Iterable<IceQuoteAdapter> iceQuotes = PluginManager.getIceBoxMainPanelCustomizer().getIceQuoteAdapters();
		for (IceQuoteAdapter iceQuote : iceQuotes) {
			String manufacturerQuoteShortName = iceQuote.getManufacturerQuoteShortName();
			String manufacturerQuoteLongName = iceQuote.getManufacturerQuoteLongName();
			IceAction quoteAction = iceQuote.getQuoteAction();
			// Quotes missing either name, missing an action, or whose action is not visible are
			// skipped and get no adapter.
			if (manufacturerQuoteLongName != null && manufacturerQuoteShortName != null
					&& quoteAction != null && quoteAction.isVisible()) {
				IceDefaultKingMakerCustomQuoteAdapter customQuoteAdapter = new IceDefaultKingMakerCustomQuoteAdapter(manufacturerQuoteLongName, manufacturerQuoteShortName);
				populateDefaultCustomQuoteAdapter(customQuoteAdapter);
				logger.info("Registered KingMakerCustomQuoteAdapter for quote - " + manufacturerQuoteShortName);
				// A later quote with the same short name replaces the earlier adapter in the map.
				customQuoteAdapters.put(manufacturerQuoteShortName, customQuoteAdapter);
			}
		}
	}

	/**
	 * Every adapter built here gets identical contents, but each call creates new collections so
	 * no two adapters share one.
	 */
	private void populateDefaultCustomQuoteAdapter(IceDefaultKingMakerCustomQuoteAdapter aCustomQuoteAdapter) {
		//First populate Attribute Creation Map
		TreeMap<String, String> attrCreationMap = new TreeMap<String, String>();
		// The image default matches the file name of the default quote icon resource used by the
		// basic quote aspect.
		attrCreationMap.put("KingMaker_QuoteDescription", "Custom Item");
		attrCreationMap.put("KingMaker_QuotePrice", "0");
		attrCreationMap.put("KingMaker_QuoteSKU", "");
		attrCreationMap.put("KingMaker_QuoteHeading", "");
		attrCreationMap.put("KingMaker_QuoteSubHeading", "");
		attrCreationMap.put("KingMaker_QuoteImageFile", "ICE_Cube_Default_CustomQuote.png");
		attrCreationMap.put("KingMaker_CustomQuantity", "1");
		aCustomQuoteAdapter.setAttributeCreationMap(attrCreationMap);
		
		//Now populate Attribute Compare Map
		Set<String> compareAttrMap = new HashSet<String>();
		// KingMaker_CustomQuantity is the only creation key left out of the compare set, though it
		// stays editable.
		compareAttrMap.add("KingMaker_QuoteDescription");
		compareAttrMap.add("KingMaker_QuotePrice");
		compareAttrMap.add("KingMaker_QuoteHeading"); 
		compareAttrMap.add("KingMaker_QuoteSubHeading");
		compareAttrMap.add("KingMaker_QuoteImageFile"); 
		compareAttrMap.add("KingMaker_QuoteSKU"); 
		aCustomQuoteAdapter.setAttributeCompareMap(compareAttrMap);
		
		//Finally populate Editable Quote Attribute Keys
		List<String> editAttrKeyList = new ArrayList<String>();
		editAttrKeyList.add("KingMaker_QuoteDescription");
		editAttrKeyList.add("KingMaker_QuotePrice");
		editAttrKeyList.add("KingMaker_QuoteSKU"); 
		editAttrKeyList.add("KingMaker_QuoteHeading"); 
		editAttrKeyList.add("KingMaker_QuoteSubHeading");
		editAttrKeyList.add("KingMaker_QuoteImageFile");
		editAttrKeyList.add("KingMaker_CustomQuantity");
		aCustomQuoteAdapter.setEditableQuoteAttributeKeys(editAttrKeyList);
	}

	public List<KingMakerCustomQuoteAdapter> getCustomQuoteAdapters(){
		List<String> manufacturerCodeList = new ArrayList<String>();
		for (String key : customQuoteAdapters.keySet()) {
			manufacturerCodeList.add(key);
		}
		// Sorted by short name in natural String order, not by the adapters' compareTo on display
		// names. For example, code "A" named "Zulu" still comes before code "B" named "Alpha".
		Collections.sort(manufacturerCodeList);
		List<KingMakerCustomQuoteAdapter> customQuoteAdapterList = new ArrayList<KingMakerCustomQuoteAdapter>();
		for (String key : manufacturerCodeList) {
			customQuoteAdapterList.add(customQuoteAdapters.get(key));
		}
		return customQuoteAdapterList;
	}

	public KingMakerCustomQuoteAdapter getCustomQuoteAdapter(String uniqueName) {
		// Returns null for a name that was never registered.
		return customQuoteAdapters.get(uniqueName);
	}

}
