package net.lanmerex.icelib.main.attributes;

/**
 * Represents a TypeAttribute that wraps around an arbitrary value.<br><p>
 * <i>Type</i> is a custom attribute, that represents some sort of object in the system.
 */
public class TypeAttribute extends Attribute {
	/** The value of the type attribute -- may be a java class or a String or whatever. */
	private Object currentValue;
	
	/**
	 * @param attributeName The name of this attribute.
	 * @param key Either the actual object reference, or it's java alias.
	 */
	public TypeAttribute(String attributeName, String key) {
		// The cast selects the Object constructor; without it this constructor would call itself.
		this(attributeName, (Object)key);
	}
	
	public TypeAttribute(String attributeName, Object key){
		super(attributeName);
		currentValue = key;
	}
	
	/** @return Either the actual Java object reference, or it's java alias. */
	public Object getCurrentValue(){ return currentValue; }
	public void setCurrentValue(Object obj){ currentValue = obj; }
	
	/**
	 * Compares by reference. It returns 0 only for the same class and the identical value object,
	 * and -1 otherwise, never a positive number.
	 */
	public int compareTo(Object obj) {
		int ret = -1;
		if(this.getClass() == obj.getClass()) {
			TypeAttribute ca = (TypeAttribute)obj;
			if(currentValue == ca.getCurrentValue()) {
				ret = 0;
			}
		}
		return(ret);
	}
	
	/**
	 * A null argument throws instead of returning false. Two type attributes are equal only when
	 * both the attribute and the value are equal.
	 */
	public boolean equals(Object obj){
		if (obj == null) { throw new NullPointerException(); }
		if (obj instanceof TypeAttribute) {
			final TypeAttribute ta = (TypeAttribute)obj;
			return super.equals(ta) && (currentValue == null ? ta.currentValue == null : currentValue.equals(ta.currentValue));
		}
		return false;
	}
	
	public int hashCode(){ 
		// A null value contributes the constant 19.
		return super.hashCode() * 17 | (currentValue != null ? currentValue.hashCode() * 19 : 19);
	}
	
	public String toString(){
		return getKey();
	}
	
	public Object clone() {
		return new TypeAttribute(getKey(), currentValue);
	}

	public String getValueAsString(){
		// A null value yields the text "null".
		return (currentValue+"");
	}
	
	/**
	 * Stores the string as-is, replacing any object value.
	 */
	public void setCurrentValueAsString(String value){
		try {
			currentValue = value;
		} catch (NumberFormatException nfe) {
			System.err.println("ERROR! [TypeAttribute:setCurrentValueAsString] New value type is invalid");
		}
	}
	
	public String getAttributeType() {
		return("type");
	}
}
