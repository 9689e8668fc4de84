/*
 * Lets an object expose a beltway and report whether it is valid.
 */
package net.dalmedex.icecore.basemodule.interfaces.panels;

public interface BeltwayRepresentative {

    public boolean isValidBeltway();

    public BeltwayInterface getBeltway();

}
