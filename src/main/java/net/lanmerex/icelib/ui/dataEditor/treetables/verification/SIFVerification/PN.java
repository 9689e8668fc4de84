/*
 * Represents one part-number line of a SIF tree as a tree-table row, linked to an optional ICE
 * option and to the entities drawn for it in the current solution. Column values are looked up
 * first in the shared CSV table, then in the second SIF file table, then in the option's
 * OptionRowVerifier. Each lookup is keyed by the parsed part number plus the SIF file name. Each
 * PN counts as one part in the percentage and summary totals, and it counts as imported when it
 * has an option or has children.
 */
package net.lanmerex.icelib.ui.dataEditor.treetables.verification.SIFVerification;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.JTree;

import net.lanmerex.icelib.main.DumbSolution;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.ui.dataEditor.DataEditorMainFrame;
import net.lanmerex.icelib.ui.dataEditor.treetables.CSVKeyTable;
import net.lanmerex.icelib.ui.dataEditor.treetables.verification.OptionRowVerifier;
import net.dalmedex.icecore.basemodule.baseclasses.BasicCatalogPart;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;

public class PN extends SIFNode
{
	private OptionObject option;
	private Vector<EntityObject> entities;
	/**
	 * setOption rebuilds this whenever the option changes, and it is null exactly when option is
	 * null, so several methods use verifier == null as the no-option test.
	 */
	private OptionRowVerifier verifier;
	/**
	 * getPartNumber parses this lazily and never clears it, so later edits to text do not change
	 * it.
	 */
	private String partNumber = null;
	
	/**
	 * The constructor appends the new node as the last child of node, so creating a PN also
	 * attaches it; buildTreeFromSIFTree or getCopy sets text afterwards.
	 */
	public PN(SIFNode node)
	{
		super();
		
		node.add(this);
	}
	
	@Override
	public void saveSIF(StringBuffer buffer)
	{
		// Unlike the base version, only this line is written and children are not, with embedded
		// CR and LF removed and a CRLF terminator added.
		buffer.append(text.replaceAll("\r", "").replaceAll("\n", "") + "\r\n");
	}
	
	@Override
	public boolean isSame(SIFNode node)
	{
		if(node instanceof PN)
		{
			// Two PN nodes match on their parsed part numbers alone, whatever folder or file holds
			// them.
			return getPartNumber().equals(((PN) node).getPartNumber());
		}
		
		return super.isSame(node);
	}
	
	@Override
	public Object getValueForColumn(String columnName)
	{
		// Because of the leaf check, a PN with children falls through to the table lookups and
		// aggregation instead of reporting Missing or Found.
		if("Ice Option".equals(columnName) && getChildCount() == 0)
		{
			return (option == null)?"Missing":"Found";
		}
		
		// Values stored by applyColumnValue win over the second file table, which wins over the
		// verifier, so the same part in two files keeps separate values.
		CSVKeyTable.DoubleKey key = getCsvTable().new DoubleKey(getPartNumber(), getSIFFileName());
		String value = getCsvTable().getValue(key, columnName);
		
		if(value != null)
		{
			return value;
		}
		
		value = getSecondSIFFileTable().getValue(key, columnName);
		
		if(value != null)
		{
			return value;
		}
		
		if(verifier == null)
		{
			if(getChildCount() > 0)
			{
				// With children but no option, the value is the base-class aggregate of the
				// children, such as "2-Yes, 1-No".
				return super.getValueForColumn(columnName);
			}
			
			return null;//part wasn't found, no value to be rendered
		}
		
		return verifier.getValueForColumn(columnName);
	}
	
	@Override
	int getPNCount()
	{
		return 1;
	}
	
	@Override
	int getImportedPNCount()
	{
		return (isMissingIceOptions())?0:1;
	}
	
	@Override
	void gatherCountsForColumn(String columnName, HashMap<String,Integer> counts)
	{
		// This mirrors getValueForColumn: with no verifier but with children, the children's
		// counts are used. Otherwise the node's own value is split on commas and each trimmed
		// piece is counted, so "A, B" adds 1 to A and 1 to B; a null value adds nothing.
		if(verifier == null && getChildCount() != 0)
		{
			super.gatherCountsForColumn(columnName, counts);
		}
		else
		{
			Object obj = getValueForColumn(columnName);
			
			if(obj != null)
			{
				String[] vals = obj.toString().split(",");
				
				for(int i = 0; i < vals.length; i++)
				{
					String trimmed = vals[i].trim();
					
					Integer count = counts.get(trimmed);
					
					if(count == null)
					{
						count = 0;
					}
					
					count += 1;
					
					counts.put(trimmed, count);
				}
			}
		}
	}
	
	@Override
	void collectPNs(Vector<PN> pns)
	{
		// Does not descend into children, so PNs nested under a PN are not collected, which
		// matches getPNCount returning 1.
		pns.add(this);
	}
	
	public String getPartNumber()
	{
		if(partNumber == null)
		{
			// For text "PN=ABC 1\r\n" this yields "ABC 1"; the first call also passes the
			// resulting key to internKey on the CSV table.
			partNumber = text.replaceAll("PN=", "").replaceAll("\n", "").replaceAll("\r", "").trim();
			CSVKeyTable.DoubleKey key = getCsvTable().new DoubleKey(partNumber, getSIFFileName());
			getCsvTable().internKey(key);
		}
		
		return partNumber;
	}
	
	@Override
	public void applyColumnValue(String columnName, String columnValue)
	{
		CSVKeyTable.DoubleKey key = getCsvTable().new DoubleKey(getPartNumber(), getSIFFileName());
		// This stores into the CSV table, the first source getValueForColumn checks, so it shadows
		// second-file and verifier values for this column.
		getCsvTable().addValue(key, columnName, columnValue);
	}
	
	public void setOption(OptionObject option)
	{
		// The comparison is by identity, so passing the same option again keeps the existing
		// verifier.
		if(this.option != option)
		{
			this.option = option;
			
			if(option != null)
			{
				verifier = new OptionRowVerifier(option);
			}
			else
			{
				verifier = null;
			}
		}
	}
	
	public void setEntities(Vector<EntityObject> entities)
	{
		this.entities = entities;
	}
	
	public boolean hasIceOptionInCurrentSolution()
	{
		// A null vector and an empty vector both mean no entities.
		return (entities != null) && (entities.size() > 0);
	}
	
	@Override
	public boolean hasSelectedIceOptionsInCurrentSolution()
	{
		boolean result = false;
		
		Solution solution = getSolution();
		
		// The scan holds the solution's read lock and releases it in finally. It returns true on
		// the first selected entity that contains finds in this part's entities.
		if(hasIceOptionInCurrentSolution() && solution != null)
		{
			try
			{
				solution.getReadLock();
				
				Vector<Selectable> selectedEntities = solution.getSelectedEntities();
				
				if(selectedEntities != null && entities != null)
				{
					for(Selectable se : selectedEntities)
					{
						if(entities.contains(se))
						{
							result = true;
							break;
						}
					}
				}
			} finally
			{
				solution.releaseReadLock();
			}
		}
		
		return result;
	}
	
	public Component render(JTree tree, Component c, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus)
	{
		Component r = c;
		
		if(option != null)
		{
			// With an option, the default component is replaced by an "id - description" label
			// with the option icon, which the base render then restyles.
			r = new JLabel(option.getId() + " - " + option.getDescription());
			((JLabel) r).setIcon(OptionObject.optionIcon);
		}
		
		return super.render(tree, r, sel, expanded, leaf, row, hasFocus);
	}
	
	@Override
	public void mouseClicked(MouseEvent e, JPopupMenu popupMenu, JMenu verifyPartsMenu)
	{
		// A double click opens the option in the solution's data editor frame; the base handler
		// runs on every click.
		if(e.getClickCount() == 2)
		{
			if(getSolution() != null && option != null)
			{
				DataEditorMainFrame.getInstance(getSolution()).openView(option);
			}
		}
		
		super.mouseClicked(e, popupMenu, verifyPartsMenu);
	}
	
	@Override
	public String toString()
	{
		return text;
	}
	
	@Override
	SIFNode getCopy(SIFNode copyRoot)
	{
		PN copy = (PN) super.getCopy(copyRoot);
		
		// The copy shares the same option, verifier and entity objects; partNumber stays null and
		// is reparsed on first use.
		copy.option = option;
		copy.verifier = verifier;
		copy.entities = entities;
		
		return copy;
	}
	
	@Override
	SIFNode newInstance(SIFNode copyRoot)
	{
		return new PN(copyRoot);
	}
	
	boolean containsPartsInSet(TreeSet<String> partNumbers)
	{
		return partNumbers.contains(getPartNumber());
	}
	
	boolean isMissingIceOptions()
	{
		return option == null && getChildCount() == 0;
	}
	
	@Override
	public void printOptions()
	{
		if(option != null)
		{
			System.out.println(option.getId());
		}
		else
		{
			super.printOptions();
		}
	}
	
	@Override
	public void printSQLCommentTree()
	{
		System.out.println("--" + getPartNumber());
	}
	
	@Override
	public void printPNs()
	{
		System.out.println(getPartNumber());
	}
	
	@Override
	public void printSummary()
	{
		if(verifier == null)
		{
			// Columns are the part number, then 1 or 0 for imported, then the verifier summary, or
			// five zeros when there is no option.
			System.out.println(getPartNumber() + "\t\t" + ((isMissingIceOptions())?'0':'1') + "\t\t\t" + "0\t0\t0\t0\t0");
		}
		else
		{
			System.out.println(getPartNumber() + "\t\t" + ((isMissingIceOptions())?'0':'1') + "\t\t\t" + verifier.getSummary());
		}
	}

	@Override
	public void collectOptions(Vector<OptionObject> options)
	{
		if(option != null)
		{
			options.add(option);
		}
		
		super.collectOptions(options);
	}
	
	@Override
	public void collectCatalogParts(Vector<BasicCatalogPart> parts)
	{
		// Any exception while creating the catalog part is printed and swallowed, so the
		// children's parts are still collected below.
		try
		{
			BasicCatalogPart part = DumbSolution.createPart(getCatalog(), getPartNumber(), true);
			
			if(part != null)
			{
				parts.add(part);
			}
		}
		catch(Exception e)
		{
			System.out.println("Automatically Generated Exception Log(PN.java,353)[" + e.getClass() + "]: " + e.getMessage());
			
			e.printStackTrace();
		}
		
		super.collectCatalogParts(parts);
	}
	
	public OptionObject getOption()
	{
		return option;
	}
}
