/*
 * Fills the button cell with a button labelled by the display name of the interaction named in the
 * cell value. Clicking it sends that interaction name, together with the item id of the clicked
 * row, to the PerformInteractionListener. Display names come from the map supplied at
 * construction, keyed by interaction name. The value and row are captured when the button is
 * created, so each button acts on the cell it was made for.
 */
package com.dalmedex.icebox.icecore.reporttable.ui.views.main.renderers.cell;

import com.dalmedex.icebox.icecore.reporttable.configuration.ReportTableInteractionConfiguration;
import com.dalmedex.icebox.icecore.reporttable.data.providers.values.ReportTableInteractionValue;
import com.dalmedex.icebox.icecore.reporttable.ui.listeners.PerformInteractionListener;
import com.dalmedex.icebox.icecore.reporttable.ui.views.main.ReportTableModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JTable;

/**
 * Renderer for a cell that displays a button which, when clicked, issues an interaction.
 *
 */
public class ReportTableInteractionCellRenderer extends ReportTableButtonCellRenderer {

	private static final long serialVersionUID = 7767210189054688423L;

	private final PerformInteractionListener interactionListener;
	/**
	 * Looked up by ReportTableInteractionValue.getInteractionName(); a missing key leaves the
	 * button without text.
	 */
	private final Map<String, ReportTableInteractionConfiguration> interactionConfigs;

	/**
	 * Creates a table cell renderer for invoking an interaction when the button is enabled and
	 * clicked.
	 * 
	 * @param interactionListener
	 *            called when an interaction is invoked
	 * @param interactionConfigs
	 *            interaction configurations
	 */
	public ReportTableInteractionCellRenderer(final PerformInteractionListener interactionListener, final Map<String, ReportTableInteractionConfiguration> interactionConfigs) {

		this.interactionListener = interactionListener;
		this.interactionConfigs = interactionConfigs;
	}

	private String getButtonLabel(final Object value) {

		// Stays null when the value is not an interaction value or no configuration matches; a
		// JButton given null text shows no label.
		String buttonLabel = null;
		if (value instanceof ReportTableInteractionValue) {
			String interactionName = ((ReportTableInteractionValue) value).getInteractionName();
			ReportTableInteractionConfiguration interactionConfig = interactionConfigs.get(interactionName);
			if (interactionConfig != null) {
				buttonLabel = interactionConfig.getDisplayName();
			}
		}

		return buttonLabel;
	}

	private boolean isActiveInteraction(final Object value) {

		// Every interaction button is currently enabled.
		return true;
	}

	private void handlePerformInteraction(final JTable table, final Object value, final int row) {

		if (value instanceof ReportTableInteractionValue) {
			ReportTableInteractionValue reportValue = (ReportTableInteractionValue) value;

			// The list always holds exactly one id, the one for the clicked row. No extra
			// parameters are sent, so the map is empty.
			List<String> itemIds = new ArrayList<>();
			ReportTableModel model = (ReportTableModel) table.getModel();
			String itemId = model.getItemId(row);
			itemIds.add(itemId);
			interactionListener.perform(table, reportValue.getInteractionName(), itemIds, Collections.emptyMap());
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.dalmedex.icebox.icecore.reporttable.ui.views.main.renderers.cell.ReportTableButtonCellRenderer
	 * #createButton(javax.swing.JTable, java.lang.Object, int)
	 */
	@Override
	protected JButton createButton(final JTable table, final Object value, final int row) {

		JButton button = new JButton(getButtonLabel(value));
		button.setEnabled(isActiveInteraction(value));
		// The lambda keeps the table, value and row from this render call and acts on them when
		// the button fires.
		button.addActionListener(event -> {

			handlePerformInteraction(table, value, row);
		});

		return button;
	}

}
