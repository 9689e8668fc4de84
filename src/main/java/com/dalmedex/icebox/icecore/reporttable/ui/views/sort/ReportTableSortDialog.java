/*
 * Shows a modal dialog for choosing the sort levels of a report table and turns the choice into a
 * sorter. show rebuilds one row per level from the current sorter's column sort configs, at least
 * three rows, then blocks until OK, Cancel or closing hides it. After OK, the rows are read in
 * order into sort configs, skipping "(none)" rows and columns already used. show returns true only
 * when that list differs from the current one; getSorter then gives a new ReportTableColumnSorter
 * with the chosen configs, or null when no level was chosen. Rows are rebuilt on every show, so
 * the dialog can be reused.
 */
package com.dalmedex.icebox.icecore.reporttable.ui.views.sort;

import com.dalmedex.icebox.icecore.reporttable.configuration.ReportTableColumnConfiguration;
import com.dalmedex.icebox.icecore.reporttable.configuration.ReportTableColumnLayout;
import com.dalmedex.icebox.icecore.reporttable.configuration.ReportTableColumnSortConfiguration;
import com.dalmedex.icebox.icecore.reporttable.data.sorters.ReportTableColumnSorter;
import com.dalmedex.icebox.icecore.reporttable.data.sorters.ReportTableSorter;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SortOrder;

/**
 * A modal dialog with a row per sort level ("Sort by", then "Then by"...): the column and the
 * direction of each. Levels left at "(none)" are skipped.
 */
public class ReportTableSortDialog extends JDialog implements ReportTableSortView {

	private static final long serialVersionUID = 1L;
	/**
	 * Rows shown even when fewer levels are set; a current sort with more levels gets one row per
	 * level.
	 */
	private static final int MIN_LEVELS = 3;
	/**
	 * The first choice of every column box; a row left at it is not a sort level.
	 */
	private static final String NONE = "(none)";
	private static final String ASCENDING = "Ascending";
	private static final String DESCENDING = "Descending";

	private final JPanel levelsPanel = new JPanel(new GridBagLayout());
	/**
	 * Parallel lists: the column box and order box at index i belong to level i.
	 */
	private final List<JComboBox<Object>> columnBoxes = new ArrayList<>();
	private final List<JComboBox<String>> orderBoxes = new ArrayList<>();
	private boolean accepted;
	/**
	 * Set only when show returns true, so after a false result it still holds the earlier choice.
	 */
	private ReportTableSorter sorter;

	public ReportTableSortDialog(Window owner) {
		super(owner, "Sort", ModalityType.APPLICATION_MODAL);
		setDefaultCloseOperation(HIDE_ON_CLOSE);

		JButton ok = new JButton("OK");
		ok.addActionListener(e -> {
			accepted = true;
			setVisible(false);
		});
		JButton cancel = new JButton("Cancel");
		cancel.addActionListener(e -> setVisible(false));
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(ok);
		buttons.add(cancel);

		JPanel content = new JPanel(new BorderLayout(0, 8));
		content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		content.add(levelsPanel, BorderLayout.CENTER);
		content.add(buttons, BorderLayout.SOUTH);
		setContentPane(content);
		getRootPane().setDefaultButton(ok);
	}

	@Override
	public boolean show(Collection<ReportTableColumnConfiguration> columns, ReportTableSorter currentSorter) {
		// A null sorter, or one that is not a ReportTableColumnSorter, counts as no levels, so
		// choosing any column is then a change.
		List<ReportTableColumnSortConfiguration> current = currentSortConfigs(currentSorter);
		buildLevels(columns, current);
		accepted = false;
		// Packed after the rows are built, since the number of rows can differ between showings.
		pack();
		setLocationRelativeTo(getOwner());
		setVisible(true);
		if (!accepted) {
			return false;
		}
		List<ReportTableColumnSortConfiguration> chosen = chosenSortConfigs();
		// Pressing OK without changing anything is not a change, e.g. current [name ascending] and
		// chosen [name ascending] give false.
		if (sameConfigs(current, chosen)) {
			return false;
		}
		if (chosen.isEmpty()) {
			sorter = null;
		} else {
			// The new sorter keeps the current sorter's id; with no current sorter the type
			// constant serves as the id.
			String id = (currentSorter != null) ? currentSorter.getID() : ReportTableColumnSorter.TYPE;
			ReportTableColumnSorter columnSorter = new ReportTableColumnSorter(id);
			columnSorter.setColumnSortConfigs(chosen);
			sorter = columnSorter;
		}
		return true;
	}

	@Override
	public ReportTableSorter getSorter() {
		return sorter;
	}

	private static List<ReportTableColumnSortConfiguration> currentSortConfigs(ReportTableSorter currentSorter) {
		if (currentSorter instanceof ReportTableColumnSorter) {
			return new ArrayList<>(((ReportTableColumnSorter) currentSorter).getColumnSortConfigs());
		}
		return Collections.emptyList();
	}

	private void buildLevels(Collection<ReportTableColumnConfiguration> columns, List<ReportTableColumnSortConfiguration> current) {
		// Drops the rows of the previous showing before building new ones.
		levelsPanel.removeAll();
		columnBoxes.clear();
		orderBoxes.clear();

		// "(none)" first, then every column's layout; the box shows a layout by its toString, the
		// display name.
		List<Object> choices = new ArrayList<>();
		choices.add(NONE);
		for (ReportTableColumnConfiguration column : columns) {
			choices.add(column.getColumnLayout());
		}

		// For example a current sort of 5 levels gives 5 rows, one of 1 level gives 3.
		int levels = Math.max(MIN_LEVELS, current.size());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(2, 2, 2, 6);
		gbc.anchor = GridBagConstraints.LINE_START;
		for (int i = 0; i < levels; i++) {
			JComboBox<Object> columnBox = new JComboBox<>(choices.toArray());
			JComboBox<String> orderBox = new JComboBox<>(new String[] { ASCENDING, DESCENDING });
			if (i < current.size()) {
				ReportTableColumnSortConfiguration config = current.get(i);
				for (Object choice : choices) {
					// Columns are matched by id; a level whose column is not offered stays at
					// "(none)" and so drops out if the user presses OK.
					if (choice instanceof ReportTableColumnLayout && ((ReportTableColumnLayout) choice).getId().equals(config.getColumnId())) {
						columnBox.setSelectedItem(choice);
					}
				}
				// Any order other than descending is shown as ascending.
				orderBox.setSelectedItem(config.getOrder() == SortOrder.DESCENDING ? DESCENDING : ASCENDING);
			}
			gbc.gridy = i;
			gbc.gridx = 0;
			gbc.fill = GridBagConstraints.NONE;
			levelsPanel.add(new JLabel(i == 0 ? "Sort by" : "Then by"), gbc);
			gbc.gridx = 1;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			levelsPanel.add(columnBox, gbc);
			gbc.gridx = 2;
			levelsPanel.add(orderBox, gbc);
			columnBoxes.add(columnBox);
			orderBoxes.add(orderBox);
		}
		// Lays the new rows out again, since they were added to a panel that may already be
		// showing.
		levelsPanel.revalidate();
	}

	/**
	 * The levels chosen, in order; a column chosen twice counts at its first level only.
	 */
	private List<ReportTableColumnSortConfiguration> chosenSortConfigs() {
		List<ReportTableColumnSortConfiguration> chosen = new ArrayList<>();
		List<String> usedIds = new ArrayList<>();
		for (int i = 0; i < columnBoxes.size(); i++) {
			Object selected = columnBoxes.get(i).getSelectedItem();
			if (selected instanceof ReportTableColumnLayout) {
				String id = ((ReportTableColumnLayout) selected).getId();
				// A column chosen again at a later level is skipped, so its first level's order is
				// the one kept.
				if (!usedIds.contains(id)) {
					usedIds.add(id);
					SortOrder order = DESCENDING.equals(orderBoxes.get(i).getSelectedItem()) ? SortOrder.DESCENDING : SortOrder.ASCENDING;
					chosen.add(new ReportTableColumnSortConfiguration(id, order));
				}
			}
		}
		return chosen;
	}

	private static boolean sameConfigs(List<ReportTableColumnSortConfiguration> a, List<ReportTableColumnSortConfiguration> b) {
		// Lists of different lengths differ, e.g. adding a third level to a two-level sort.
		if (a.size() != b.size()) {
			return false;
		}
		for (int i = 0; i < a.size(); i++) {
			// Levels are compared in order, so the same columns in another order count as a
			// change.
			if (!a.get(i).getColumnId().equals(b.get(i).getColumnId()) || a.get(i).getOrder() != b.get(i).getOrder()) {
				return false;
			}
		}
		return true;
	}
}
