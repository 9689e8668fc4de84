/*
 * Declares a removability check and a split-removal call.
 */
package net.lanmerex.icelib.generic;

public interface GenericRemovable  {

    public boolean isRemovable();

    public void removeSplit();

}
