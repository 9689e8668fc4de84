/*
 * Declares one callback, handleButtonSelect, which is passed a StyleSelector.
 */
package net.lanmerex.icecad;

public interface CadStyleSelectorButton {

    public void handleButtonSelect(StyleSelector jb);
}
