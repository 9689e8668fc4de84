/*
 * A string attribute proxy that passes every constructor argument straight to
 * StringAttributeProxy. Its only own behaviour is to report LinearCostAttribute as the attribute
 * class it creates.
 */
package net.lanmerex.icelib.main.attributes.proxy;

import net.lanmerex.icelib.main.attributes.LinearCostAttribute;

public class LinearCostAttributeProxy extends StringAttributeProxy {

    public LinearCostAttributeProxy(String attName, String value, int type, boolean optionId, float value1, float value2, String value3, String prompt) {
        super(attName, value, type, optionId, value1, value2, value3, prompt);
    }

    public LinearCostAttributeProxy(String value, String value1, int type, boolean optionId, float aNewMinValue, float aNewMaxValue, String defaultValue) {
        super(value, value1, type, optionId, aNewMinValue, aNewMaxValue, defaultValue);
    }

    public LinearCostAttributeProxy(String attName, String prompt) {
        super(attName, prompt);
    }

    @Override
    public Class getAttributeClass() {
        return LinearCostAttribute.class;
    }
}
