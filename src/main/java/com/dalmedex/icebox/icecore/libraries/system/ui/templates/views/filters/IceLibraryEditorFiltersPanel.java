/*
 * Hosts a left-aligned row of filter controls and rebuilds them whenever a new filter list
 * arrives. It picks the multi-select or single-select panel per filter, carries over earlier
 * selections by filter name, and hides filters with fewer than two possible values. Any change in
 * one panel is turned into a fresh criteria list for all panels and passed to the single consumer
 * set through setFilterChangeListener.
 */
package com.dalmedex.icebox.icecore.libraries.system.ui.templates.views.filters;

import com.dalmedex.icebox.icecore.libraries.system.ui.templates.models.filters.IceLibraryEditorFilter;
import com.dalmedex.icebox.icecore.libraries.system.ui.templates.models.filters.IceLibraryEditorFilterCriteria;
import com.dalmedex.icebox.icecore.reporttable.ui.views.multiselect.MultiSelectValueTableDialog;

import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.swing.JPanel;

public class IceLibraryEditorFiltersPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private final List<IceLibraryEditorFilterPanel> filterPanels;
	
	private final MultiSelectValueTableDialog multiSelectDialog;

	private Consumer<List<IceLibraryEditorFilterCriteria>> filterChangeListener;

	public IceLibraryEditorFiltersPanel(final MultiSelectValueTableDialog multiSelectDialog) {
		this.multiSelectDialog = multiSelectDialog;
		this.setLayout(new FlowLayout(FlowLayout.LEFT));

		this.filterPanels = new ArrayList<>();
	}

	/**
	 * Replaces all current panels; selections survive only for filters whose names match and whose
	 * values are still possible.
	 */
	public void setFilters(final List<IceLibraryEditorFilter> filters) {
		refreshFilterPanels(filters);
	}
	
	public void setFilterChangeListener(final Consumer<List<IceLibraryEditorFilterCriteria>> listener) {
		this.filterChangeListener = listener;
	}

	private void refreshFilterPanels(final List<IceLibraryEditorFilter> filters) {
		// Preserve any selected items in case they are still viable.
		Map<String, List<String>> preservedSelections = this.filterPanels.stream().map(f -> f.getFilterCriteria())
				.filter(c -> c.isEnabled()).collect(Collectors.toMap(c -> c.getFilter().getDefinition().getFilterName(),
						c -> c.getFilterValues()));

		// Detaches the old panels before dropping them so they can no longer push changes into
		// this panel.
		this.filterPanels.forEach(p -> p.setFilterChangedHandler(null));
		this.filterPanels.clear();
		this.removeAll();

		// Regenerate components
		for (IceLibraryEditorFilter filter : filters) {
			IceLibraryEditorFilterPanel filterPanel = (filter.getDefinition().isMultiSelect())
					? new IceLibraryEditorMultiSelectFilterPanel(filter, this.multiSelectDialog)
					: new IceLibraryEditorSingleSelectFilterPanel(filter);
			List<String> selectedValues = preservedSelections.get(filter.getDefinition().getFilterName());
			if(selectedValues != null) {
				// Keeps only values still offered; for example a saved [A, B] against new possible
				// values [B, C] becomes [B].
				selectedValues.retainAll(filter.getPossibleValues());
				// An empty result is not applied, so the new panel keeps its own default
				// selection.
				if(!selectedValues.isEmpty()) {
					// Runs before the handler is attached on the next line, so restoring a
					// selection never fires a change notification during the rebuild.
					filterPanel.setSelectedValues(selectedValues);
				}
			}
			filterPanel.setFilterChangedHandler(this::handleFilterChanged);
			// A filter with zero or one possible value offers no real choice, so its panel is
			// built but hidden.
			filterPanel.setVisible(filter.getPossibleValues().size() > 1);

			this.filterPanels.add(filterPanel);
			this.add(filterPanel);
		}

		// Components were removed and added, so the layout must be redone.
		this.revalidate();
	}

	private void handleFilterChanged() {
		if (this.filterChangeListener != null) {
			// Collects criteria from every panel, hidden ones included, in the order the filters
			// were given.
			List<IceLibraryEditorFilterCriteria> criteria = this.filterPanels.stream().map(f -> f.getFilterCriteria())
					.collect(Collectors.toList());

			this.filterChangeListener.accept(criteria);
		}
	}
}
