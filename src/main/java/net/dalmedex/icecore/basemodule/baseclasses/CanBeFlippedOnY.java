/*
 * Declares one flip operation taking a boxed Float modifier, which may be null.
 */
package net.dalmedex.icecore.basemodule.baseclasses;

public interface CanBeFlippedOnY {

    public void flip(Float flipModifier);
}
