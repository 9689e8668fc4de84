package com.dalmedex.icebox.icecore.reporttable.ui.views.multiselect;

import java.util.List;

/**
 * Lets the user pick any number of values from a list.
 */
public interface MultiSelectValueTableView {
	/**
	 * Shows the values and waits for the user.
	 *
	 * @param title what is being chosen
	 * @param items the values, each marked as selected or not to begin with
	 * @return true when the user accepted the choice; the result is then given by
	 *         {@link #getItems()}
	 */
	public boolean showDialog(String title, List<MultiSelectValueWrapper> items);

	/**
	 * @return the values as the user left them, in the order given
	 */
	public List<MultiSelectValueWrapper> getItems();

	public void dispose();
}
