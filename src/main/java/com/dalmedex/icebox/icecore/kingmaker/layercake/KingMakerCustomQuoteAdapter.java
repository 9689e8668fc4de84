package com.dalmedex.icebox.icecore.kingmaker.layercake;

import com.dalmedex.icebox.icecore.entity.IceEntity;
import com.dalmedex.icebox.icecore.kingmaker.quote.KingMakerCustomQuoteAspect;

import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

/**
 * Makes an {@link IceEntity} implemented with a {@link KingMakerCustomQuoteAspect}
 * able to to be adapted to be compatible with a custom quote.
 */
public interface KingMakerCustomQuoteAdapter extends Comparable<KingMakerCustomQuoteAdapter>{
	
	/**
	 * addItemToQuote checks this before touching any attribute; false makes addItemToQuote return
	 * false.
	 */
	public boolean canAcceptItem(KingMakerCustomQuoteAspect aspect);
	
	/**
	 * Will setup IceAttributesProvisoryAspect and KingMakerCustomQuoteAspect to be able to be added to the Quote.
	 * @return true if item was added, false otherwise
	 */
	public boolean addItemToQuote(IceEntity aEntity, KingMakerCustomQuoteAspect aspect, KingMakerCustomQuoteAdapter oldAdapter);
	
	
	/**
	 * Will remove custom quote from the KingMakerCustomQuoteAspect. Also will remove attributes that where added
	 * form IceAttributesProvisoryAspect
	 */
	public void removeItemFromQuote(IceEntity aEntity, KingMakerCustomQuoteAspect aspect, boolean removeAttributes);
	
	/**
	 * Used by UI. Define a human readable nameRepresentation of the quote system
	 */
	public String getQuoteDisplayName();

	/**
	 * Used internally by the model. Define a unique identifier for the quote system.
	 */
	public String getQuoteUniqueName();
	
	/**
	 * Keys are attribute names, values are the defaults used when the attribute is created on an
	 * entity. The default implementation returns a new copy on every call.
	 */
	public HashMap<String, String> getAttributeCreationMap();
	
	public Set<String> getAttributeCompareMap();
	
	public List<String> getEditableQuoteAttributeKeys();
	
	/**
	 * Takes a TreeMap, so stored keys iterate in sorted order. The HashMap that
	 * getAttributeCreationMap returns does not keep that order.
	 */
	public void setAttributeCreationMap(TreeMap<String, String> attrsKeyDefaultValueMap);
	public void setAttributeCompareMap(Set<String> compAttrMap);
	public void setEditableQuoteAttributeKeys(List<String> editAttrKeyList);
}
