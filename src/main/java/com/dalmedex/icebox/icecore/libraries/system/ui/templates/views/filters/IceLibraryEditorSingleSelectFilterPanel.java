/*
 * Filter control that lets the user pick exactly one value from a combo box, optionally headed by
 * an "[All]" entry. Reading the criteria turns "[All]" into the full list of possible values and
 * any other pick into a one-item list. Every combo action, including one caused by
 * setSelectedValues, is passed on through fireFilterChanged.
 */
package com.dalmedex.icebox.icecore.libraries.system.ui.templates.views.filters;

import com.dalmedex.icebox.icecore.libraries.system.ui.templates.models.filters.IceLibraryEditorFilter;
import com.dalmedex.icebox.icecore.libraries.system.ui.templates.models.filters.IceLibraryEditorFilterCriteria;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;

public class IceLibraryEditorSingleSelectFilterPanel extends IceLibraryEditorFilterPanel {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Sentinel entry meaning every possible value; getFilterCriteria recognizes it by string
	 * equality.
	 */
	private static final String ADD_VALUES_ITEM_DESCRIPTION = "[All]"; 
	
	private JComboBox<String> filterComboBox;

	public IceLibraryEditorSingleSelectFilterPanel(final IceLibraryEditorFilter filter) {
		super(filter);
	}
	
	@Override
	protected void initComponents() {
		this.setLayout(new GridBagLayout());
		
		IceLibraryEditorFilter filter = getFilter();
		
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 1;
		gbc.weighty = 0;
		gbc.anchor = GridBagConstraints.FIRST_LINE_START;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets.bottom = 3;
		
		JLabel titleLabel = new JLabel(filter.getDefinition().getFilterName());
		Font font = titleLabel.getFont();
		titleLabel.setFont(new Font(font.getFamily(), Font.BOLD, font.getSize()));
		add(titleLabel, gbc);
		
		gbc.gridy = 1;
		gbc.weighty = 1;
		gbc.gridwidth = 1;
		gbc.insets.bottom = 0;
		
		// Copies the possible values so inserting the sentinel does not touch the filter's own
		// list.
		List<String> possibleValues = new ArrayList<>(filter.getPossibleValues());
		if(!filter.getDefinition().isAlwaysOn()) {
			// Always-on filters get no "[All]" entry, so they must always narrow to one value.
			possibleValues.add(0, ADD_VALUES_ITEM_DESCRIPTION);
		}
		this.filterComboBox = new JComboBox<>(possibleValues.toArray(new String[possibleValues.size()]));
		// Index 0 is "[All]" for optional filters and the first real value for always-on ones.
		this.filterComboBox.setSelectedIndex(0);
		this.add(this.filterComboBox, gbc);
	}
	
	@Override
	protected void initHandlers() {
		// The combo fires this for user picks and for programmatic setSelectedItem calls alike.
		this.filterComboBox.addActionListener(e -> handleFilterChanged());
	}
	
	@Override
	public IceLibraryEditorFilterCriteria getFilterCriteria() {
		String selected = (String)this.filterComboBox.getSelectedItem();
		List<String> filterValues = new ArrayList<>();
		IceLibraryEditorFilter filter = getFilter();
		// For example, with possible values [X, Y] the "[All]" pick yields [X, Y], while picking Y
		// yields [Y].
		if(ADD_VALUES_ITEM_DESCRIPTION.equals(selected)) {
			filterValues.addAll(filter.getPossibleValues());
		} else {
			filterValues.add(selected);
		}
		return new IceLibraryEditorFilterCriteria(getFilter(), filterValues);
	}
	
	private void handleFilterChanged() {
		fireFilterChanged();
	}

	@Override
	public void setSelectedValues(List<String> filterValues) {
		// Uses only the first value, so callers must pass a non-empty list; the panel owner passes
		// only non-empty ones.
		this.filterComboBox.setSelectedItem(filterValues.get(0));
	}
}
