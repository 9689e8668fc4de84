/*
 * Declares setting a three-component rotation vector and a calculate step.
 */
package net.lanmerex.icelib.generic;

public interface GenericPanelInterface{

    public void  setRotationVector(float f, float f1, float f2);

    public void  calculate();
        	
}
