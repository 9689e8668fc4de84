/*
 * Shows a tree of test folders and parts as rows of a tree table, and every aggregate question is
 * answered by recursing into the child nodes. hasTestFiles, hasRunningTests, allTestsPassed,
 * runTests and both gather methods visit each child in turn, and subclasses override them to add
 * their own data. Column values come from filling a TreeTableColumn with counts and turning it
 * into a string. Access to the CSV table, frame and solution goes through the shared SIFTester,
 * which also adds right-click menu items to the popup it passes in.
 */
package net.lanmerex.icelib.ui.dataEditor.treetables.siftests;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import net.lanmerex.icebox.LogConsole;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.ui.dataEditor.treetables.CSVKeyTable;
import net.lanmerex.icelib.ui.dataEditor.treetables.SimpleTreeTableFrame;
import net.lanmerex.icelib.ui.dataEditor.treetables.TreeTableColumn;
import net.lanmerex.icelib.ui.dataEditor.treetables.TreeTableRow;

public abstract class BaseNode extends DefaultMutableTreeNode implements TreeTableRow
{
	/**
	 * Owner shared by every node in one tree; all getters below simply forward to it.
	 */
	private SIFTester sifTester;
	
	/**
	 * Shared by every childless node, so callers must treat the vector returned by getChildren as
	 * read-only.
	 */
	protected static final Vector<BaseNode> EMPTY_VECTOR = new Vector<BaseNode>();
	
	
	
	
	
	public BaseNode(SIFTester pTester)
	{
		sifTester = pTester;
	}
	
	/**
	 * True as soon as any descendant reports test files; a node with no children returns false,
	 * which TestFolderNode uses to drop empty folders.
	 */
	public boolean hasTestFiles()
	{
		for (final BaseNode node : getChildren())
			if (node.hasTestFiles())
				return true;
			
		return false;
	}
	
	@Override
	public String getValueForColumn(String pColumnName)
	{
		// A fresh column per call, so counts never carry over between calls; each value is the sum
		// of what the whole subtree adds under that column name.
		TreeTableColumn contextColumn = new TreeTableColumn(pColumnName);
		gatherCountsForColumn(contextColumn);
		return contextColumn.getColumnValuesString();
	}
	
	public void gatherCountsForColumn(TreeTableColumn pContextColumn)
	{
		for (final BaseNode node : getChildren())
			node.gatherCountsForColumn(pContextColumn);
	}
	
	public CSVKeyTable getCSVTable()
	{
		return sifTester.getCSVTable();
	}
	
	public Vector<BaseNode> getChildren()
	{
		// DefaultMutableTreeNode leaves children null until the first add, so this substitutes the
		// shared empty vector and loops never need a null check.
		return (children == null ? EMPTY_VECTOR : (Vector) children);
	}
	
	public void mouseClicked(MouseEvent pEvent, JPopupMenu pPopupMenu)
	{
		if (pEvent.getButton() == MouseEvent.BUTTON3)
		{
			// On right-click, adds a report of part-status counts broken down by section.
			pPopupMenu.add(new AbstractAction("Display Team Status Report")
			{
				
				@Override
				public void actionPerformed(ActionEvent pE)
				{
					TreeTableColumn contextColumn = new TreeTableColumn("Part Status");
					// Status names are gathered from the root, so every status seen anywhere in
					// the tree gets a column, even one that is absent from this subtree.
					BaseNode root = (BaseNode)getRoot();
					root.gatherCountsForColumn(contextColumn);
					
					StringBuffer buffer = new StringBuffer();
					StringBuffer statusBuffer = new StringBuffer();
					StringBuffer sectionNameBuffer = new StringBuffer();
					StringBuffer iceBuffer = new StringBuffer();
					
					statusBuffer.append("\n");
					iceBuffer.append("\n");
					sectionNameBuffer.append("\n");
					
					for (String partStatus : contextColumn.getColumnValues())
						statusBuffer.append(partStatus+"\t");
					
					TreeTableColumn sectionColumn = new TreeTableColumn("Section");
					// Sections and their counts come only from this node's subtree, because the
					// unqualified calls resolve to the enclosing BaseNode.
					gatherCountsForColumn(sectionColumn);
					for (String section : sectionColumn.getColumnValues())
					{
						sectionNameBuffer.append(section+"\t");
						TreeTableColumn sectionColumn2 = new TreeTableColumn(section);
						gatherPartStatusForSection(sectionColumn2);
						
						buffer.append(section + " --> " + sectionColumn2.getColumnValuesString()+ "\n");
						// Walking the root's status list in the same order for every section keeps
						// each count under its header, with zeros where a section lacks a status.
						for (String partStatus : contextColumn.getColumnValues())
						{
							int count = sectionColumn2.getOccurances(partStatus);
							iceBuffer.append(count+"\t");
						}
					}
					sectionNameBuffer.append("UnAssigned\t");
					// An empty column name matches parts whose Section value equals the empty
					// string, and these are reported as UnAssigned.
					TreeTableColumn sectionColumn2 = new TreeTableColumn("");
					gatherPartStatusForSection(sectionColumn2);
					for (String partStatus : contextColumn.getColumnValues())
					{
						int count = sectionColumn2.getOccurances(partStatus);
						iceBuffer.append(count+"\t");
					}
					// The count groups for all sections and then UnAssigned go on one line, and
					// the only newline comes at the end.
					iceBuffer.append("\n");
					buffer.append("UnAssigned --> "+sectionColumn2.getColumnValuesString()+ "\n");
					
					LogConsole console = new LogConsole();
					console.setTitle("Team Status Report --> " + BaseNode.this.toString());
					console.setText(buffer.toString()+statusBuffer.toString()+sectionNameBuffer.toString()+iceBuffer.toString());
					console.toFront();
				}
			});
		}
	}
	
	public SimpleTreeTableFrame getFrame()
	{
		return sifTester.getFrame();
	}
	
	public Solution getSolution()
	{
		return sifTester.getSolution();
	}
	
	public SIFTester getSIFTester()
	{
		return sifTester;
	}
	
	public void runTests()
	{
		for (final BaseNode node : getChildren())
			node.runTests();
	}
	
	public boolean hasRunningTests()
	{
		for (final BaseNode node : getChildren())
			if (node.hasRunningTests())
				return true;
		
		return false;
	}
	
	public boolean allTestsPassed()
	{
		// A childless node returns true, so an empty subtree counts as passed and is drawn green
		// in render.
		for (final BaseNode node : getChildren())
			if (!node.allTestsPassed())
				return false;
		
		return true;
	}
	
	/**
	 * Copies only the text and icon from the default renderer's label into a new label, then shows
	 * bold when tests are running and green when all have passed.
	 */
	public Component render(JTree pTree, Component pComponent, boolean pSelected, boolean pExpanded, boolean pLeaf, int pRow, boolean pHasFocus)
	{
		Component render = pComponent;
		if (render instanceof JLabel)
		{
			String renderString = ((JLabel)render).getText();
			Icon currentIcon = ((JLabel)render).getIcon();
			
			JLabel newLabel = new JLabel(renderString);
			newLabel.setIcon(currentIcon);
			if (hasRunningTests())
				newLabel.setFont(new Font("Courier", Font.BOLD, 12));
			else
				newLabel.setFont(new Font("Courier", Font.PLAIN, 12));
			
			if (allTestsPassed())
				newLabel.setForeground(Color.GREEN);
			else
				newLabel.setForeground(Color.BLACK);
			
			render = newLabel;
		}
		return render;
	}

	public void gatherPartStatusForSection(TreeTableColumn pContextColumn)
	{
		for (final BaseNode node : getChildren())
			node.gatherPartStatusForSection(pContextColumn);
	}
	
}
