package com.dalmedex.icebox.icecore.aspects;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.proxy.AttributeProxy;

import org.apache.log4j.Logger;

/**
 * Same as IceAttributesProvisoryAspect, but searches also through the options of a typeable entity.
 */
public class TypeableAttributesProvisoryAspect extends
		StandaloneAttributesProvisoryAspect {

	private static Logger	logger	= Logger.getLogger(TypeableAttributesProvisoryAspect.class);

	@Override
	protected Class<?> getExpectedClassForGetAttributeObject() {
		// Declares TypeableEntity as the host class this aspect expects.
		return TypeableEntity.class;
	}
	
	/**
	 * Lists entity keys first, then current-option keys, so a key present in both maps appears
	 * twice. Without a current option, only the entity keys are listed.
	 */
	@Override
	public Collection<String> getAttributeIDs() {
		Map<String, Attribute> map1 = getAttributeMap();
		OptionObject op = ((TypeableEntity) getHostEntity()).getCurrentOption();
		Map<String, Attribute> map2 = op != null ? op.getAttributeList() : Collections.<String, Attribute> emptyMap();

		List<String> returnSet = new ArrayList<String>();
		returnSet.addAll(map1.keySet());
		returnSet.addAll(map2.keySet());
		
		return returnSet;
	}
	
	@Override
	public String[] getAttributeIDsAsArray() {
		// Same keys in the same order as getAttributeIDs, e.g. 3 entity keys plus 2 option keys
		// give length 5, with entity keys in slots 0-2.
		return getAttributeIDs().toArray(new String[0]);
	}

	@Override
	public Collection<Attribute> getAttributes() {
		List<Attribute> returnSet = new ArrayList<Attribute>();
		returnSet.addAll(this.getAttributeMap().values());
		OptionObject oo = ((TypeableEntity) this.getHostEntity())
				.getCurrentOption();
		// Without a current option, only the entity's own attributes are returned.
		if (oo != null)
			returnSet.addAll(oo.getAttributeList().values());
		return returnSet;
	}

	/**
	 * Retrieves an attribute from the list using its key. If it is not found
	 * on the entity itself, the attributes of the current option are searched
	 * as well, and auto-inherited attributes are looked up on the parent.
	 * 
	 * @param attributeName
	 *            name of attribute to retrieve.
	 * @return the attribute object requested, or null if not found.
	 */
	@Override
	public Attribute internalGetAttributeObject(String attributeName) {
		Attribute attr = null;
		
		try {
			if (attributeName != null) {
				attr = getAttributeMap().get(attributeName);
			}
		} catch (ClassCastException e) {
			logger
					.error(
							"ERROR [TypeableEntity:getAttributeObject] Unknown object in attribute hash map. Object: "
									+ getAttributeMap()
											.get(attributeName).getClass()
									+ ", key: "
									+ attributeName, e);
		}
		
		// The host type is checked only on this fallback path; a hit in the entity map returns
		// without the check.
		if (attr == null) {
			if (getHostEntity() instanceof TypeableEntity) {
				OptionObject op = ((TypeableEntity) getHostEntity()).getCurrentOption();
				if (op != null)
					attr = op.getAttributeObject(attributeName);
			} else
				throw new IllegalStateException(
						"TypeableAttributesProvisoryAspect must be hosted on an TypeableEntity");
		}
		
		// Also runs when an attribute was found but reports isNULL(). Only auto-inherited keys on
		// a node with a parent are looked up, and the parent's result replaces attr.
		if (attr == null || (attr != null && attr.isNULL())) {
			// If no attribute found, look up the meta-attributes
			try {
				AttributeProxy prox = AttributeProxy
						.getAttributeProxyByKey(attributeName);
				
				if (prox != null) {
					if (prox.isAutoInherited()) {
						IceEntity host = getHostEntity().getAspect(IceNodeAspect.class).getParent();
						if (host != null)
							attr = host
								.getAspect(IceAttributesProvisoryAspect.class)
									.getAttributeObject(attributeName);
					}
				}
			} catch (NullPointerException e) {
				// attr keeps the value it had before the failing lookup.
				logger.error("NullPointerException caught while looking for attribute:"
						+ attributeName, e);
			}
		}
		
		return attr;
	}
	
}
