/*
 * Filter control that lets the user pick any subset of the possible values through a shared
 * checkbox dialog. It shows the chosen values as read-only comma-separated text with a "..."
 * button beside it. The chosen values live in one list that starts as all possible values; the
 * dialog result replaces it and a change notification fires only when the list actually differs.
 */
package com.dalmedex.icebox.icecore.libraries.system.ui.templates.views.filters;

import com.dalmedex.icebox.icecore.libraries.system.ui.templates.models.filters.IceLibraryEditorFilter;
import com.dalmedex.icebox.icecore.libraries.system.ui.templates.models.filters.IceLibraryEditorFilterCriteria;
import com.dalmedex.icebox.icecore.reporttable.ui.views.multiselect.MultiSelectValueTableDialog;
import com.dalmedex.icebox.icecore.reporttable.ui.views.multiselect.MultiSelectValueWrapper;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class IceLibraryEditorMultiSelectFilterPanel extends IceLibraryEditorFilterPanel {
	
	private static final long serialVersionUID = 1L;
	
	private final MultiSelectValueTableDialog multiSelectDialog;
	
	/**
	 * Starts out holding every possible value, so with no user action the filter lets everything
	 * through.
	 */
	private final List<String> selectedFilterValues;
	
	private JTextField selectedValuesLabel;
	
	private JButton editFilterButton;
	
	public IceLibraryEditorMultiSelectFilterPanel(final IceLibraryEditorFilter filter, final MultiSelectValueTableDialog multiSelectDialog) {
		super(filter);
		
		this.multiSelectDialog = multiSelectDialog;
		
		// initComponents has already run inside super, which is why the text field there is filled
		// straight from the filter rather than from this list.
		this.selectedFilterValues = new ArrayList<>(getFilter().getPossibleValues());
	}
	
	@Override
	protected void initComponents() {
		this.setLayout(new GridBagLayout());
		
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 1;
		gbc.weighty = 0;
		// The title spans both columns so it sits above the text field and the button.
		gbc.gridwidth = 2;
		gbc.anchor = GridBagConstraints.FIRST_LINE_START;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets.bottom = 3;
		
		JLabel titleLabel = new JLabel(getFilter().getDefinition().getFilterName());
		Font font = titleLabel.getFont();
		titleLabel.setFont(new Font(font.getFamily(), Font.BOLD, font.getSize()));
		add(titleLabel, gbc);
		
		gbc.gridy = 1;
		gbc.weighty = 1;
		gbc.gridwidth = 1;
		gbc.insets.bottom = 0;
		
		// Shows all possible values at first, matching the initial contents of
		// selectedFilterValues.
		this.selectedValuesLabel = new JTextField(getFilter().getPossibleValues().stream().collect(Collectors.joining(", ")));
		this.selectedValuesLabel.setEditable(false);
		this.add(this.selectedValuesLabel, gbc);

		gbc.gridx = 1;
		// Zero weight keeps the button at its natural width while the text field takes the extra
		// space.
		gbc.weightx = 0;
		gbc.weighty = 0;
		
		this.editFilterButton = new JButton("...");
		this.add(editFilterButton, gbc);
	}
	
	@Override
	protected void initHandlers() {
		this.editFilterButton.addActionListener(e -> handleEditFilter());
	}
	
	@Override
	public IceLibraryEditorFilterCriteria getFilterCriteria() {
		return new IceLibraryEditorFilterCriteria(getFilter(), this.selectedFilterValues);
	}
	
	private void handleEditFilter() {
		IceLibraryEditorFilter filter = getFilter();
		// Builds one dialog row per possible value, ticked when that value is currently selected.
		List<MultiSelectValueWrapper> items = filter.getPossibleValues().stream().map(v -> new MultiSelectValueWrapper(v, this.selectedFilterValues.contains(v))).collect(Collectors.toList());
		
		// The selection changes only when showDialog returns true; otherwise the current values
		// are kept.
		if(this.multiSelectDialog.showDialog(filter.getDefinition().getFilterName(), items)) {
			// Reads back the ticked rows in the dialog's order and casts each wrapped object back
			// to String.
			setSelectedValues(this.multiSelectDialog.getItems().stream().filter(v -> v.isSelected()).map(v -> (String)v.getObject()).collect(Collectors.toList()));
		}
	}

	@Override
	public void setSelectedValues(List<String> filterValues) {
		// List equality depends on order, so [A, B] replacing [B, A] counts as a change and fires.
		if(!this.selectedFilterValues.equals(filterValues)) {
			this.selectedFilterValues.clear();
			this.selectedFilterValues.addAll(filterValues);
			// Keeps the displayed text in step with the new list, using the same ", " joining as
			// initComponents.
			this.selectedValuesLabel.setText(selectedFilterValues.stream().collect(Collectors.joining(", ")));
			
			fireFilterChanged();
		}
	}
}
