/*
 * Shows a JXTreeTable, built from a model or passed in ready-made, in a scrollable 500 by 500
 * frame with grid lines and the column control turned on.
 */
package net.lanmerex.icelib.ui.dataEditor.treetables;

import javax.swing.JFrame;
import javax.swing.JScrollPane;

import net.lanmerex.icelib.ui.dataEditor.CSVReportFrame;

import org.jdesktop.swingx.JXTreeTable;
import org.jdesktop.swingx.treetable.TreeTableModel;

public class SimpleTreeTableFrame extends JFrame
{
	private JXTreeTable treeTable;

	public SimpleTreeTableFrame(String title, TreeTableModel model)
	{
		super();
		initialize(title, new JXTreeTable(model));
	}
	
	public SimpleTreeTableFrame(String title, JXTreeTable table)
	{
		super();
		initialize(title, table);
	}
	
	protected void initialize(String title, JXTreeTable table)
	{
		this.treeTable = table;
		CSVReportFrame.checkWindowsVistaIssues(treeTable);
		treeTable.setColumnControlVisible(true);
		treeTable.setShowHorizontalLines(true);
		treeTable.setShowVerticalLines(true);
		
				
		JScrollPane pane = new JScrollPane(treeTable);
		getContentPane().add(pane);
		setTitle(title);
		setSize(500,500);
	}

	public JXTreeTable getTable()
	{
		return treeTable;
	}
}
