/*
 * Holds no value of its own. It reads another attribute from its entity's
 * IceAttributesProvisoryAspect, keyed by getActualAttributeKey, and takes its checkbox state from
 * the attribute keyed by getSystemAttributeKey. Setting a value has no effect.
 */
package net.lanmerex.icelib.main.attributes;

import com.dalmedex.icebox.icecore.aspects.IceAttributesProvisoryAspect;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.ui.CommonListItem.Inheritance;

public class LinkedAttribute extends Attribute {
	public LinkedAttribute(String key) {
		super(key);
	}

	public LinkedAttribute(String key, String systemAttribute) {
		super(key);
	}

	public LinkedAttribute(String key, EntityObject entity) {
		super(key, entity);
	}

	public Object clone() {
		// The two-String constructor keeps only the key, so the clone is built without this
		// attribute's entity.
		return new LinkedAttribute(getKey(), getValueAsString());
	}

	public void setCurrentValueAsString(String newValue) {
		//nop
	}

	public String getValueAsString() {
		Attribute attribute = null;
		if (getEntity() != null) {
			final IceAttributesProvisoryAspect attributes = getEntity().getAspect(IceAttributesProvisoryAspect.class);
			attribute = attributes.getAttributeMap().get(getActualAttributeKey());
		}

		// "-1" is returned when there is no entity or the map has no attribute under the actual
		// key.
		return attribute != null ? attribute.getValueAsString() : "-1";
	}

	@Override
	public Inheritance getCheckBoxStatus(EntityObject eoEntity) {
		Inheritance stat = Inheritance.NOT_INHERITED;

		if (getEntity() != null) {
			final IceAttributesProvisoryAspect attributes = getEntity().getAspect(IceAttributesProvisoryAspect.class);
			Attribute attribute = attributes.getAttributeMap().get(getSystemAttributeKey());
			if (attribute != null) {
				String currentValue = attribute.getValueAsString();
				if (currentValue != null) {
					// INHERITED only when the system attribute's value equals "true", ignoring
					// case. A missing entity, a missing attribute, a null value or any other text
					// all give NOT_INHERITED.
					if (currentValue.equalsIgnoreCase("true"))
						stat = Inheritance.INHERITED;
				}
			}
		}
		return stat;
	}

	public String getAttributeType() {
		return "linked";
	}
}
