/*
 * Declares the numeric bounds that a proxy exposes as floats.
 */
package net.lanmerex.icelib.main.attributes.proxy;

public interface NumericAttributeProxy {

    public float getMinValue();

    public float getMaxValue();

}
