package net.lanmerex.utilities;

import com.dalmedex.icebox.icecore.aspects.IceAttributesProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.IceTypedProvisoryAspect;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.util.Collection;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.AttributeKey;

public class LookupAttributeUtility {
	

	public LookupAttributeUtility(){
		
	}
	
/**
 * Return the attribute value of the first matching lookup attribute object
 * 
 * @param ao option object
 * @param akArr collection of attribute keys
 * @param ie ice entity
 * @return attribute value as a string
 */
	public static String getLookupAttributeValue(OptionObject ao, Collection<AttributeKey> akArr, IceEntity ie){
		// refOptionId has the form "attributeId=value", and keys without "=" are skipped. For
		// "COLOR=red", the COLOR attribute of ie is compared with "red", ignoring case.
		String returnStr = null;
		
		if (ie != null){
			
			// Stops at the first key whose condition matches, even if its lookup attribute is
			// null. Returns null when ie is null or no key matches.
			for(AttributeKey ak : akArr){
				
				String refOptionId = ak.getRefOptionId();
				int eqIndex = refOptionId.indexOf("=");
			
				if(eqIndex != -1){
					// Get the attributes aspect to access the Attributes present in that entity
					IceAttributesProvisoryAspect attrsAspect = ie.findAspect(IceAttributesProvisoryAspect.class);
					if (attrsAspect != null) {
						
						Attribute attr = attrsAspect.getAttributeObject(refOptionId.substring(0, eqIndex));
						
						if (attr != null){
							
							String attrValStr = attr.getValueAsString();
							if (attrValStr != null && attrValStr.equalsIgnoreCase(ak.getRefOptionId().substring(eqIndex + 1))){
							
								Attribute lookupAttr = ao.getLookUpAttributeObject(ak.getAttributeId(), refOptionId);
								if (lookupAttr != null){
									returnStr = lookupAttr.getValueAsString();
								}
								break;
							}										
						}
					}						
				}				
			}		
		}
		return returnStr;
	}
	
	
	
	
	/**
	 * Loops through the list of EntityObject and matches the attr id and attr values to the
	 * values in the attribute keys.  If there is a match returns the lookup attribute.
	 * 
	 * 
	 * @param ie icEntity
	 * @param akArr collection of attribute keys
	 * @param bkArr list of EntityObject
	 * @return lookup attribute or null
	 */
	public static Attribute getLookupAttribute(IceEntity ie, Collection<AttributeKey> akArr, Collection<EntityObject> bkArr){
		
		Attribute attrReturn = null;

		// An empty entity collection always gives null.
		if(bkArr.size() == 0){
			return null;
		}
		
		for (AttributeKey ak : akArr){
			
			// Counted per key. When it reaches the number of entities, the current key's lookup
			// attribute is returned.
			int matchCount = 0;
			for (IceEntity ent : bkArr){

				int eqIndex = ak.getRefOptionId().indexOf("=");
				
				if (eqIndex != -1){
					
					IceAttributesProvisoryAspect attrsAspect = ent.findAspect(IceAttributesProvisoryAspect.class);
					if (attrsAspect != null){
						
						Attribute attrFound = attrsAspect.getAttributeObject(ak.getRefOptionId().substring(0, eqIndex));
						
						if (attrFound != null){
							if ( attrFound.getValueAsString() != null && attrFound.getValueAsString().equalsIgnoreCase(ak.getRefOptionId().substring(eqIndex + 1))){
								++matchCount;
							}
						}
						
						if (matchCount == bkArr.size()){
							// The lookup attribute comes from the option of ie, not from the
							// matched entities.
							IceTypedProvisoryAspect pAspect = ie.findAspect(IceTypedProvisoryAspect.class);
							if(pAspect != null){
								attrReturn = pAspect.getOption().getLookUpAttributeObject(ak.getAttributeId(), ak.getRefOptionId());
								return attrReturn;
							}
						}							
					}						
				}								
			}			
		}
		
		return attrReturn;
	}
}
