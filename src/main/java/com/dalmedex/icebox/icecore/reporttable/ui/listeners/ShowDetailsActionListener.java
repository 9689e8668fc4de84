/*
 * Callback asking for details to be shown for one connector id.
 */
package com.dalmedex.icebox.icecore.reporttable.ui.listeners;

@FunctionalInterface
public interface ShowDetailsActionListener {
	public void showDetails(String connectorId);
}
