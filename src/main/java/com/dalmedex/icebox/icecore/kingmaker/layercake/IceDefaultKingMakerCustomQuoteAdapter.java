/*
 * Moves an entity into a custom quote by creating quote attributes on its attribute aspect from a
 * table of keys and default values, and takes it out again by removing those keys. The maps and
 * the key list are injected through setters after construction. setAttributeCreationMap and
 * setEditableQuoteAttributeKeys must therefore run before the getters that copy them are used.
 * When the entity comes from another adapter, addItemToQuote carries its current values across: it
 * reads them into a copied creation map, lets the old adapter strip its keys, then recreates the
 * missing keys from the copied values.
 */
package com.dalmedex.icebox.icecore.kingmaker.layercake;

import com.dalmedex.icebox.icecore.aspects.IceAttributesProvisoryAspect;
import com.dalmedex.icebox.icecore.entity.IceEntity;
import com.dalmedex.icebox.icecore.kingmaker.quote.KingMakerCustomQuoteAspect;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

public class IceDefaultKingMakerCustomQuoteAdapter 
		implements KingMakerCustomQuoteAdapter {

	private String quoteDisplayName;
	private String quoteManufacturerCode;
	/**
	 * Maps each attribute key to its default value. getAttributeCreationMap hands out copies, so
	 * callers can overwrite values without touching this map.
	 */
	private TreeMap<String, String> creationMap;
	private List<String> editableAttributes;
	/**
	 * Returned as is by getAttributeCompareMap, not copied.
	 */
	private Set<String> compareMap;

	public IceDefaultKingMakerCustomQuoteAdapter(String quoteDisplayName, String quoteManufacturerCode){
		setQuoteDisplayName(quoteDisplayName);
		setQuoteUniqueName(quoteManufacturerCode);
	}
	
	@Override
	public boolean canAcceptItem(KingMakerCustomQuoteAspect aItem) {
		return true;
	}

	@Override
	public boolean addItemToQuote(IceEntity entity, KingMakerCustomQuoteAspect aspect, KingMakerCustomQuoteAdapter oldAdapter) {
		boolean added = false;
		if (canAcceptItem(aspect)){
			IceAttributesProvisoryAspect attrAspect = entity.getAspect(IceAttributesProvisoryAspect.class);
			HashMap<String, String> attrCreationMap = getAttributeCreationMap();
			// Example: when switching quotes with KingMaker_QuotePrice set to 250 on the entity,
			// 250 replaces the default 0 in the copied map, so the recreated attribute keeps 250.
			if (oldAdapter != null) {
				Set<String> keySet = attrCreationMap.keySet();
				for (String attrKey : keySet) {
					if (attrAspect.containsAttribute(attrKey)){
						attrCreationMap.put(attrKey, attrAspect.stringValue(attrKey));
					}
				}
				// Passing false makes the old adapter clear the current quote and delete its
				// creation-map keys before this adapter sets its own.
				oldAdapter.removeItemFromQuote(entity, aspect, false);
			}
			// Without an old adapter, keys the entity already has keep their values and only
			// absent keys are created.
			addAttributeData(attrAspect, attrCreationMap, aspect);
			aspect.setCurrentCustomQuote(quoteManufacturerCode, quoteDisplayName);
			added = true;
		}
		
		return added;
	}
	
	public void addAttributeData(IceAttributesProvisoryAspect attrAspect, HashMap<String, String> attrCreationMap, KingMakerCustomQuoteAspect aQuoteAspect) {
		Set<String> attrKeySet = attrCreationMap.keySet();
		for (String attrKey : attrKeySet) {
			// The aspect may replace the default for each key; the catalog-item aspect, for
			// example, substitutes its image file name for KingMaker_QuoteImageFile.
			if (!attrAspect.containsAttribute(attrKey)) {
				attrAspect.createAttribute(attrKey, aQuoteAspect.getDefaultValueForCreatedAttribute(attrKey, attrCreationMap.get(attrKey)), false, false);
			}
		}
	}

	@Override
	public String getQuoteDisplayName() {
		return quoteDisplayName;
	}
	
	@Override
	public String getQuoteUniqueName() {
		return quoteManufacturerCode;
	}
	
	public void setQuoteDisplayName(String value){
		quoteDisplayName = value;
	}

	public void setQuoteUniqueName(String value){
		quoteManufacturerCode = value;
	}

	@Override
	public void removeItemFromQuote(IceEntity entity, KingMakerCustomQuoteAspect aspect, boolean removeAttributes) {
		// The quote code and display name are cleared in every case. The creation-map keys are
		// deleted from the attribute map only when removeAttributes is false.
		aspect.setCurrentCustomQuote(null, null);
		if (!removeAttributes) {
			IceAttributesProvisoryAspect attrAspect = entity.getAspect(IceAttributesProvisoryAspect.class);
			HashMap<String, String> attrCreationMap = getAttributeCreationMap();
			Set<String> keySet = attrCreationMap.keySet();
			for (String attrKey : keySet) {
				attrAspect.getAttributeMap().remove(attrKey);
			}
		}
	}

	@Override
	public String toString(){
		return getQuoteDisplayName();
	}

	/**
	 * Compare method uses the display name to order the items
	 */
	@Override
	public int compareTo(KingMakerCustomQuoteAdapter other) {
		String displayName = getQuoteDisplayName();
		String otherDisplayName = other.getQuoteDisplayName();
		// Spaces are stripped before comparing, so "My Quote" and "MyQuote" compare equal and
		// return 0.
		return displayName.replace(" ", "").compareTo(otherDisplayName.replace(" ", ""));
	}

	@Override
	public HashMap<String, String> getAttributeCreationMap() {
		// Returns a fresh HashMap on each call, because addItemToQuote writes entity values into
		// it and that must not change this adapter's defaults. The copy does not keep the
		// TreeMap's sorted order.
		HashMap<String, String> clonedMap = new HashMap<String, String>();
		for (String key: creationMap.keySet()) {
			clonedMap.put(key, creationMap.get(key));
		}
		return clonedMap;
	}

	@Override
	public List<String> getEditableQuoteAttributeKeys() {
		// Copied, so callers can change the returned list without changing the adapter's own key
		// list.
		List<String> attributeKeys = new ArrayList<String>();
		for (String attrKey : this.editableAttributes) {
			attributeKeys.add(attrKey);
		}
		return attributeKeys;
	}

	@Override
	public Set<String> getAttributeCompareMap() {
		return compareMap;
	}

	@Override
	public void setAttributeCreationMap(TreeMap<String, String> attrsKeyDefaultValueMap) {
		creationMap = attrsKeyDefaultValueMap;
	}
	
	@Override
	public void setAttributeCompareMap(Set<String> compAttrMap) {
		compareMap = compAttrMap;
	}

	@Override
	public void setEditableQuoteAttributeKeys(List<String> editAttrKeyList) {
		editableAttributes = editAttrKeyList;
	}
	
}
