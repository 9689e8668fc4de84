/*
 * Holds no value of its own and stands in for two attributes found by key in the owning entity's
 * attribute map: an "actual" one and a "system" one. The system attribute carries a "true"/"false"
 * flag that is read and written as text. While no entity is attached, the lookups return null and
 * the status methods read false or do nothing.
 */
package net.lanmerex.icelib.main.attributes;

import com.dalmedex.icebox.icecore.aspects.IceAttributesProvisoryAspect;

public class CombinedAttribute extends Attribute {

	/**
	 * @param key
	 */
	public CombinedAttribute(String key, String ignoreThis) {
		super(key);
	}

	public Object clone() {
		return new CombinedAttribute(getKey(), "Combined");
	}

	public Attribute getActualAttributeObject() {
		if (getEntity() != null) {
			IceAttributesProvisoryAspect ca = getEntity().getAspect(IceAttributesProvisoryAspect.class);
			// Returns null when the map has no entry for the key.
			return ca.getAttributeMap().get(getActualAttributeKey());
		}
		return null;
	}

	public Attribute getSystemAttributeObject() {
		if (getEntity() != null) {
			IceAttributesProvisoryAspect ca = getEntity().getAspect(IceAttributesProvisoryAspect.class);
			return ca.getAttributeMap().get(getSystemAttributeKey());
		}
		return null;
	}

	public boolean getSystemControlledStatus() {
		Attribute sysAtt = getSystemAttributeObject();
		if (sysAtt != null)
			return sysAtt.getValueAsString().equalsIgnoreCase("true");
		return false;
	}

	public void setSystemControlledStatus(boolean isAutomatic) {
		Attribute sysAtt = getSystemAttributeObject();
		if (sysAtt != null)
			sysAtt.setCurrentValueAsString(isAutomatic + "");
	}

	public void setCurrentValueAsString(String currentValue) {
		// Nothing... for combined aspects this has no meaning
	}

	public String getValueAsString() {
		return "na";
	}

	public String getAttributeType() {
		return "combined";
	}

}
