/*
 * Represents one part number as a tree-table row, comparing a generated quantity with a baseline
 * quantity to report it as Matched, Missing or Extra. Column values are looked up in the shared
 * CSV table keyed by part number, and a CSV entry takes priority over computed counts. Right-click
 * lets the user reassign the part's section in that table, and left-click selects the matching
 * entities in the solution.
 */
package net.lanmerex.icelib.ui.dataEditor.treetables.siftests;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.JTree;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.ui.dataEditor.treetables.TreeTableColumn;
import net.lanmerex.utilities.EnumerationIterator;
import net.lanmerex.utilities.IceOptionPane;

public class PartNode extends BaseNode implements Comparable<PartNode>
{
	protected String pn;
	protected String pd;
	protected int generatedQty;
	/**
	 * Both quantities start at zero; they drive addPartStatusCounts.
	 */
	protected int baseLineQty;
	
	public PartNode(SIFTester pTester, String pPn)
	{
		super(pTester);
		pn = pPn;
		baseLineQty = 0;
		generatedQty = 0;
	}
	
	public void setPD(String pPd)
	{
		pd = pPd;
	}
	
	@Override
	public void gatherCountsForColumn(TreeTableColumn pContextColumn)
	{
		// Children are visited first, then this part adds its own contribution.
		super.gatherCountsForColumn(pContextColumn);

		if ("Part Status".equals(pContextColumn.getColumnName()))
		{
			addPartStatusCounts(pContextColumn);
		}
		else
		{
			String columnName = pContextColumn.getColumnName();
			// Any other column is read from the CSV table by part number; a missing entry adds
			// nothing rather than a null value.
			String columnValue = getCSVTable().getValue(pn, columnName);
			if (columnValue != null)
				pContextColumn.addValue(columnValue, 1);
		}
			
	}
	
	/**
	 * Splits the quantities into statuses: generated 2 against baseline 5 adds Matched 2 and
	 * Missing 3, generated 4 against baseline 0 adds only Extra 4, and equal quantities add
	 * Matched with that quantity.
	 */
	protected void addPartStatusCounts(TreeTableColumn pContextColumn)
	{
		if (generatedQty < baseLineQty)
		{
			if (generatedQty != 0)
				pContextColumn.addValue("Matched", generatedQty);
			pContextColumn.addValue("Missing", baseLineQty-generatedQty);
		}
		else
			if (baseLineQty < generatedQty)
			{
				if (baseLineQty != 0)
					pContextColumn.addValue("Matched", baseLineQty);
				pContextColumn.addValue("Extra", generatedQty-baseLineQty);
			}
			else
				pContextColumn.addValue("Matched", baseLineQty);
	}
	
	@Override
	public void gatherPartStatusForSection(TreeTableColumn pContextColumn)
	{
		super.gatherPartStatusForSection(pContextColumn);
		
		// Counts this part only when its own Section value equals the column name, which serves as
		// the section being tallied.
		if (pContextColumn.getColumnName().equals(getValueForColumn("Section")))
		{
			addPartStatusCounts(pContextColumn);
		}
	}
	
	@Override
	public String getValueForColumn(String pColumnName)
	{
		// A CSV entry for the column wins, even for Part Status; without one, the value is built
		// from this node's gathered counts.
		String overrideValue = getCSVTable().getValue(pn, pColumnName);
		if (overrideValue != null)
			return overrideValue;
		
		return super.getValueForColumn(pColumnName);
	}
	
	@Override
	public String toString()
	{
		return pn+" ("+pd+")";
	}
	
	@Override
	public Component render(JTree pTree, Component pComponent, boolean pSelected, boolean pExpanded, boolean pLeaf, int pRow, boolean pHasFocus)
	{
		Component render = pComponent;
		if (render instanceof JLabel)
		{
			String renderString = ((JLabel)render).getText();
			Icon currentIcon = ((JLabel)render).getIcon();
			
			JLabel newLabel = new JLabel(renderString);
			newLabel.setIcon(currentIcon);
			newLabel.setFont(new Font("Courier", Font.PLAIN, 12));
			
			// Missing is checked first, so a status string holding both Matched and Missing is
			// drawn red.
			String status = getValueForColumn("Part Status");
			if (status != null && status.contains("Missing"))
				newLabel.setForeground(Color.RED);
			else
				if (status != null && status.contains("Extra"))
					newLabel.setForeground(Color.BLUE);
				else
					if (status != null && status.contains("Matched"))
						newLabel.setForeground(Color.GREEN);
					else
						newLabel.setForeground(Color.BLACK);
			
			render = newLabel;
		}
		return render;
	}
	
	@Override
	public void mouseClicked(MouseEvent pEvent, JPopupMenu pPopupMenu)
	{
		super.mouseClicked(pEvent, pPopupMenu);
		// Section changes and entity selection both need a loaded solution; the status report from
		// the superclass is offered regardless.
		if (getSolution() != null)
		{
			if (pEvent.getButton() == MouseEvent.BUTTON3)
			{
				pPopupMenu.add(new AbstractAction("Change Section")
				{
					
					@Override
					public void actionPerformed(ActionEvent pE)
					{
						TreeTableColumn contextColumn = new TreeTableColumn("Section");
						BaseNode root = (BaseNode)getRoot();
						// Sections already used anywhere in the tree fill the combo box, and since
						// it is editable a new name can be typed in.
						root.gatherCountsForColumn(contextColumn);
						
						JComboBox comp = new JComboBox(new Vector(contextColumn.getColumnValues()));
						comp.setEditable(true);
						IceOptionPane.showMessageDialog(getFrame(), comp);
						
						Object selectedItem = comp.getSelectedItem();
						// Changes only the in-memory CSV table; it reaches disk only through Save
						// Section CSV.
						if (selectedItem != null)
							getCSVTable().addValue(pn, "Section", selectedItem.toString());
					}
				});
			}
			else
				if (pEvent.getButton() == MouseEvent.BUTTON1)
				{
					// Clears the old selection, selects each transformable entity whose current
					// option has this part number as its PN attribute, then fires the selection
					// events once after the walk.
					getSolution().unSelectAll();
					EntityObject entity;
					for (@SuppressWarnings("unchecked") Iterator<EntityObject> i = new EnumerationIterator<EntityObject>(getSolution().breadthFirstEnumeration()); i.hasNext(); )
					{
						entity = i.next();
						if (entity instanceof TransformableEntity)
						{
							String attributePNString = ((TransformableEntity)entity).getCurrentOption().getAttributeValueAsString("PN");
							// Calling equals on pn leaves a null attribute value unmatched.
							if (pn.equals(attributePNString))
								((TransformableEntity)entity).setSelected(true, getSolution());
						}
					}
					getSolution().fireSelectionEvents();
				}
		}
		
	}

	@Override
	public int compareTo(PartNode pO)
	{
		// Orders parts by description, treating a null description as the empty string.
		return (pd == null ? "" : pd).compareTo(pO.pd == null ? "" : pO.pd);
	}
}
