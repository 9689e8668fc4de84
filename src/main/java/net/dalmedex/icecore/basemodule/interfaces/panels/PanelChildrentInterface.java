/*
 * Gives a child object access to the panel that owns it.
 */
package net.dalmedex.icecore.basemodule.interfaces.panels;

public interface PanelChildrentInterface {
	public PanelInterface getParentPanel();
}
