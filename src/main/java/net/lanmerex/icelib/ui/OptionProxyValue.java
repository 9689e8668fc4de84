package net.lanmerex.icelib.ui;

import net.lanmerex.icelib.main.attributes.proxy.AttributeProxy;

/**
 * A helper class for use in displaying option values in the UI.
 */
public class OptionProxyValue implements Comparable<OptionProxyValue> {

    /**
     * Shared instances with no proxy. VARIES_VALUE displays "n/a" and EMPTY_VALUE displays an
     * empty string.
     */
    public static OptionProxyValue VARIES_VALUE = new OptionProxyValue("n/a", null);
    public static OptionProxyValue EMPTY_VALUE = new OptionProxyValue("", null);

    private String value;
    private String display;

    private AttributeProxy proxy = null;
    private boolean isExpired = false;

    public OptionProxyValue(final String theValue, final AttributeProxy theProxy) {
        this.value = theValue;
        this.proxy = theProxy;
        this.isExpired = false;
    }

    @Override
    public String toString() {
        // Text is chosen in this order: explicit display, then the proxy's description of value,
        // then the raw value.
        if (display != null){
            return display;
        }
        if (proxy != null){
            String desc = proxy.getIndicatorDescription(value);
            return desc != null ? desc : value;
        }
        return value;
    }

    public boolean isExpired() {
        return isExpired;
    }

    public void setExpired(final boolean theExpired) {
        this.isExpired = theExpired;
    }

    public String getValue() {
        return value;
    }

    public void setValue(final String theValue) {
        value = theValue;
    }

    @Override
    public boolean equals(final Object obj) {

        // Equality uses only value. Display, proxy and the expired flag are ignored, and a null
        // value throws here.
        if (obj instanceof OptionProxyValue){
            return value.equals(((OptionProxyValue) obj).value);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return value == null ? 0 : value.hashCode();
    }

    /**
     * A check used for locating an option by it's value, this in spite of the display value.
     */
    public boolean equalsIgnoreCase(final OptionProxyValue ov) {

        return value.equalsIgnoreCase(ov.value);
    }

    /**
     * A check used for locating an option by it's value, this in spite of the display value.
     */
    public boolean valueEqualsIgnoreCase(final String str) {

        return value.equalsIgnoreCase(str);
    }

    @Override
    public int compareTo(final OptionProxyValue o) {
        // Case-sensitive ordering by value alone.
        return value.compareTo(o.value);
    }

    public AttributeProxy getAttributeProxy() {
        return proxy;
    }

    public String getDisplay() {
        return display;
    }

    public void setDisplay(final String display) {
        this.display = display;
    }

}
