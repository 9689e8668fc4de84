/*
 * Sets one attribute, named by key, to value on every entity tagged applyTo and on each descendant
 * of those entities that carries that attribute. Each entity that gets the change also has its
 * modification aspect, if it has one, marked modified, and its materials marked modified as well
 * when the attribute is a material. Entities that lack the attribute are left alone.
 */
package com.dalmedex.icebox.remote.iceremote.components.macro.xml;

import com.dalmedex.icebox.icecore.aspects.IceAttributesProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.IceModificationProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.utilities.IceEntityFilter;
import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

import net.lanmerex.icelib.main.attributes.Attribute;

/**
 * Allows you to change an attribute by tag. This Action searches the tagged
 * entities and their children for its attribute and applies the new value
 * wherever it is found.
 */
@XmlType(name = "PropertyAction")
public class PropertyAction extends AbstractTaggedEntityAction {

	private String key;
	private String value;

	public void execute() {
		for (IceEntity entity : getEntitiesByTag(getApplyTo())) {
			applyChangeForEntity(entity);

			// Children are pre-filtered to those holding key. applyChangeForEntity checks again,
			// and that check is what covers the tagged entity itself, which may lack the
			// attribute.
			for (IceEntity child : NodeAspectUtilities
					.getFilteredChildren(entity, new HasAttributeObjectFilter(
							key), Integer.MAX_VALUE)) {
				applyChangeForEntity(child);
			}
		}
	}

	private void applyChangeForEntity(IceEntity ent) {
		IceAttributesProvisoryAspect attribs = ent
				.findAspect(IceAttributesProvisoryAspect.class);

		// Both checks are needed: an entity with no attributes aspect, or without this key, is
		// skipped with no change and no modified flag.
		if (attribs != null && attribs.containsAttribute(key)) {
			// Fetched before the change is applied; only its material flag is read below.
			Attribute a = attribs.getAttributeObject(key);
			attribs.applyChangesForAttribute(key, value, true, true, true);

			IceModificationProvisoryAspect modAspect = ent
					.findAspect(IceModificationProvisoryAspect.class);
			if (modAspect != null) {
				modAspect.setModified(true);
				if (a.isMaterial())
					modAspect.setMaterialsModified(true);
			}
		}
	}

	@XmlAttribute(name = "key")
	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	@XmlAttribute(name = "value")
	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	private class HasAttributeObjectFilter implements
			IceEntityFilter<IceEntity> {
		private String key;

		public HasAttributeObjectFilter(String key) {
			this.key = key;
		}

		public boolean passes(IceEntity ent) {
			IceAttributesProvisoryAspect attribs = ent
					.findAspect(IceAttributesProvisoryAspect.class);
			if (attribs != null && attribs.containsAttribute(key))
				return true;
			return false;
		}
	}
}
