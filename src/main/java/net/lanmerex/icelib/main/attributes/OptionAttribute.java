package net.lanmerex.icelib.main.attributes;

import net.lanmerex.icelib.main.attributes.proxy.OptionAttributeProxy;
import net.lanmerex.icelib.undo.UndoManager;
import net.lanmerex.icelib.undo.iceobjects.StringWithUndo;

import org.apache.log4j.Logger;

/**
 * String-valued attribute held in a StringWithUndo, so value changes can take part in undo.
 */
public class OptionAttribute extends Attribute {
	private static final Logger logger = Logger.getLogger(OptionAttribute.class);
	
	private StringWithUndo currentValue;
	
	public OptionAttribute(String key, String value) {
		super(key);
		this.currentValue = new StringWithUndo(value); 
		if (UndoManager.enableDetailDebug) {
			// The debug name is fixed at construction. hashCode depends only on the key, so it is
			// already stable here.
			currentValue.setDebugName("A-Option: " + hashCode() + ", " + key + " ; Owned by " + getEntityDebugInfo());
		}
	}

	public String getCurrentValue() {
		return currentValue.getValue();
	}

	public void setCurrentValue(String v) {
		// An undo entry is recorded only when the attribute is undoable.
		if (this.isUndoable()) {
			currentValue.setValue(v);
		} else {
			currentValue.setValueWithoutUndoEntry(v);
		}
	}
	
	@Override
	public Object clone() {
		return new OptionAttribute(getKey(), getCurrentValue());
	}
	
	@Override
	public String getValueAsString() {
		return getCurrentValue();
	}
	
	@Override
	public void setCurrentValueAsString(String newValue) {
		try {
			setCurrentValue(newValue);
		} catch (NumberFormatException e) {
			logger.error("ERROR! [OptionAttribute:setCurrentValueAsString] New value type is invalid", e);
		}
	}
	
	/**
	 * Compare two attributes. However, if either of the attribute values are special,
	 * then compare as if one of them is a multi-valued attribute.
	 */
   @Override
	public boolean equals(Object rhs) {
		// Special handling applies only when this is an indicator and the keys match. In every
		// other case Attribute.equals decides.
		if (rhs instanceof Attribute && this.isIndicator()) {
			Attribute rhsAtt = (Attribute)rhs;
			// Check if the keys equal
			if (rhsAtt.getKey().equals(this.getKey())) {
				// See if the value of this is a special calculated value
				if (OptionAttributeProxy.isSpecialAttributeValue(this.getValueAsString())) {
					// The attribute holding the special value is always passed second.
					return OptionAttributeProxy.compareIndicatorAttributes(rhsAtt, this);
				} else {
					// If this is not a special calculated value, then check if the rhs is a special
					// value. If so, then compare as if this is the orphan attribute
					if (OptionAttributeProxy.isSpecialAttributeValue(rhsAtt.getValueAsString())) {
						return OptionAttributeProxy.compareIndicatorAttributes(this, rhsAtt);
					}
				}
			}
		} 

		// If no special shenanagans break out, just compare rhs to this
		return super.equals(rhs);
		
	}

	@Override
	public int hashCode(){
		// The hash uses only the key, so attributes that equals matches through special values
		// still share a hash. For a key hash h the result is 79 + 17h, and 96 for a null key.
		int hash = 37;
		hash += (null == this.getKey() ? 17 : this.getKey().hashCode() * 17);
		hash += 42;
		return hash;
	}
   
   public static boolean equalsWithMultiValueCompare(Attribute val1, Attribute val2) {
	   
	   // Two nulls are equal and a single null is not. Different keys are never equal.
	   if (val1 == null && val2 == null) {
		   return true; }
	   
	   if (val1 == null || val2 == null) {
		   return false;
	   }
	   
		// Check if the keys equal
		if (val1.getKey().equals(val2.getKey())) {
			// See if the value of this is a special calculated value
			if (OptionAttributeProxy.isSpecialAttributeValue(val1.getValueAsString())) {
				return OptionAttributeProxy.compareIndicatorAttributes(val2, val1);
			}
			// See if the value of this is a special calculated value
			if (OptionAttributeProxy.isSpecialAttributeValue(val2.getValueAsString())) {
				return OptionAttributeProxy.compareIndicatorAttributes(val1, val2);
			}

			// If we're comparing floats with tolerance, do that
			if (val1.isCompareFloatWithTolerance()) {
				// Tolerance comparison is chosen by val1 alone.
				return doFloatToleranceCompare(val1.getValueAsString(), val2.getValueAsString());
			}
			
			// If no special shenanagans break out, just compare the plain values
			return val1.getValueAsString().equals(val2.getValueAsString());
		}
		return false;
   }

	/**
	 * Compares this attribute to another; special indicator values are compared
	 * as if one of them is a multi-valued attribute.
    */
   @Override
	public int compareTo(final Object rhs) {
		// The indicator path returns only 0 or 1, meaning equal or not equal, not an ordering. It
		// requires an OptionAttributeProxy.
		if (rhs instanceof Attribute && this.isIndicator()) {
			final Attribute rhsAtt = (Attribute) rhs;
			// Check if the keys equal
			if (rhsAtt.getKey().equals(this.getKey())) {
				if (this.getAttributeProxy() instanceof OptionAttributeProxy) {
						// See if the value of this is a special calculated value
						if (OptionAttributeProxy.isSpecialAttributeValue(this.getValueAsString())) {
							return (OptionAttributeProxy.compareIndicatorAttributes(rhsAtt, this) ? 0 : 1);
						} else {
							// If this is not a special calculated value, then check if the rhs is a special
							// value. If so, then compare as if this is the orphan attribute
							if (OptionAttributeProxy.isSpecialAttributeValue(rhsAtt.getValueAsString())) {
								return (OptionAttributeProxy.compareIndicatorAttributes(this, rhsAtt))?0:1;
							} else {
								// default to regular compare
								return super.compareTo(rhs);
							}
						}
				}
			}
		}
		
		// Do normal attribute compare
		return super.compareTo(rhs);
	}
	
	public String getAttributeType() {
		return "option";
	}
}
