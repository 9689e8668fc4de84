package net.lanmerex.icelib.ui.dataEditor.columnGroup;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * A table header that can draw headings above groups of columns. Columns can not be dragged to
 * another place, since a group covers the columns it was given.
 */
public class GroupableTableHeader extends JTableHeader {

	private static final long serialVersionUID = 1L;

	private final List<ColumnGroup> columnGroups = new ArrayList<ColumnGroup>();

	public GroupableTableHeader(TableColumnModel model) {
		super(model);
		setUI(new GroupableTableHeaderUI());
		setReorderingAllowed(false);
	}

	@Override
	public void updateUI() {
		setUI(new GroupableTableHeaderUI());
	}

	public void addColumnGroup(ColumnGroup group) {
		columnGroups.add(group);
	}

	/**
	 * @return the groups the column is under, in the order they were added (empty for none)
	 */
	public List<ColumnGroup> getColumnGroups(TableColumn column) {
		List<ColumnGroup> groups = new ArrayList<ColumnGroup>();
		for (ColumnGroup group : columnGroups) {
			if (group.contains(column)) {
				groups.add(group);
			}
		}
		return groups;
	}
}
