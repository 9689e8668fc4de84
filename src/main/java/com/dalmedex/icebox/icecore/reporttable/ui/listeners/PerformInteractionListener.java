/*
 * Callback that triggers an interaction by id, passing the sender, the selected ids and named
 * variables.
 */
package com.dalmedex.icebox.icecore.reporttable.ui.listeners;

import java.util.List;
import java.util.Map;

@FunctionalInterface
public interface PerformInteractionListener {
	public void perform(Object sender, String id, List<String> tableSelection, Map<String, Object> variables);
}
