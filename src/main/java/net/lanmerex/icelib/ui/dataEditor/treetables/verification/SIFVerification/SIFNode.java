/*
 * Base of the SIF verification tree. Each node holds one line of SIF text, and
 * buildTreeFromSIFTree turns a plain Swing tree of strings into SL folder nodes and PN part nodes.
 * Most operations recurse over getChildren and are overridden in PN, so folders aggregate what
 * their parts report: counts, column values, options and catalog parts. Shared tables and the
 * solution come from the Root, found by walking up the parents. Rendering and the
 * selected-entities filter read cached flags, so they reflect the state at the last
 * updateCachedIceOptions call.
 */
package net.lanmerex.icelib.ui.dataEditor.treetables.verification.SIFVerification;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

import net.lanmerex.icelib.main.Catalog;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.ui.dataEditor.treetables.CSVKeyTable;
import net.lanmerex.icelib.ui.dataEditor.treetables.SIFUtilities;
import net.lanmerex.icelib.ui.dataEditor.treetables.SimpleTreeTableFrame;
import net.lanmerex.icelib.ui.dataEditor.treetables.TreeTableRow;
import net.dalmedex.icecore.basemodule.baseclasses.BasicCatalogPart;

public abstract class SIFNode extends DefaultMutableTreeNode implements TreeTableRow
{
	/**
	 * Raw SIF line, which may still carry its SL= or PN= prefix and line breaks; subclasses strip
	 * these when they parse it.
	 */
	protected String text;
	/**
	 * getSIFFileName caches this and recomputes it while it is null or empty.
	 */
	private String sifFileName = null;
	/**
	 * getRootFast caches this; it stays null and is retried on each call while no Root lies above
	 * the node.
	 */
	private Root root = null;
	/**
	 * Only updateCachedIceOptions writes these two flags.
	 */
	private boolean cachedSelectedIceOptionsInCurrentSolution = false;
	private boolean cachedIceOptionInCurrentSolution = false;
	
	protected void buildTreeFromSIFTree(DefaultMutableTreeNode node)
	{
		// Only children whose user object is an SL or PN line, as judged by SIFUtilities, become
		// nodes; other lines are dropped with their subtrees. Each user object must be a String or
		// the cast fails, and the constructors attach each new node to this.
		text = node.getUserObject().toString();
		
		Enumeration<TreeNode> children = node.children();
		
		while(children.hasMoreElements())
		{
			DefaultMutableTreeNode child = (DefaultMutableTreeNode) children.nextElement();
			
			if(SIFUtilities.isSL((String) child.getUserObject()))
			{
				SL sl = new SL(this);
				
				sl.buildTreeFromSIFTree(child);
				
				continue;
			}
			
			if(SIFUtilities.isPN((String) child.getUserObject()))
			{
				PN pn = new PN(this);
				
				pn.buildTreeFromSIFTree(child);
				
				continue;
			}
		}
	}
	
	public boolean isSame(SIFNode other)
	{
		return false;
	}
	
	@SuppressWarnings("unchecked")
	public Vector<SIFNode> getChildren()
	{
		// For a node with children this is DefaultMutableTreeNode's own child vector; a leaf gets
		// a fresh empty vector that is not stored.
		Vector<SIFNode> tempChildren = (Vector) children;
		
		if(tempChildren == null)
		{
			tempChildren = new Vector<SIFNode>();
		}
		
		return tempChildren;
	}
	
	@Override
	public SIFNode getParent()
	{
		return (SIFNode) super.getParent();
	}
	
	int getPNCount()
	{
		int count = 0;
		
		for(SIFNode child:getChildren())
		{
			count += child.getPNCount();
		}
		
		return count;
	}
	
	int getImportedPNCount()
	{
		int count = 0;
		
		for(SIFNode child:getChildren())
		{
			count += child.getImportedPNCount();
		}
		
		return count;
	}
	
	protected boolean hasCachedSelectedIceOptionsInCurrentSolution()
	{
		return cachedSelectedIceOptionsInCurrentSolution;
	}
	
	protected boolean hasCachedIceOptionInCurrentSolution()
	{
		return cachedIceOptionInCurrentSolution;
	}
	
	protected void updateCachedIceOptions()
	{
		// Each flag comes from the live recursive check, so every node repeats the work for its
		// subtree; PN supplies the leaf values.
		cachedSelectedIceOptionsInCurrentSolution = hasSelectedIceOptionsInCurrentSolution();
		cachedIceOptionInCurrentSolution = hasIceOptionInCurrentSolution();
		
		for(SIFNode child : getChildren())
		{
			child.updateCachedIceOptions();
		}
	}
	
	@Override
	public String toString()
	{
		// Shows the text followed by the number of PN rows below, e.g. "Folder (3)".
		return text + " (" + getPNCount() + ")";
	}
	
	public Component render(JTree tree, Component c, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus)
	{
		Component r = c;
		
		// Only JLabel components are restyled, into a new label with the same text and icon. The
		// font is bold Courier if a selected option lies below, and the text is green if any
		// option lies below, both by the cached flags.
		if(r instanceof JLabel)
		{
			String text = ((JLabel) r).getText();
			Icon icon = ((JLabel) r).getIcon();
			
			JLabel label = new JLabel(text);
			label.setIcon(icon);
			
			if(hasCachedSelectedIceOptionsInCurrentSolution())
			{
				label.setFont(new Font("Courier", Font.BOLD, 12));
			}
			else
			{
				label.setFont(new Font("Courier", Font.PLAIN, 12));
			}
			
			if(hasCachedIceOptionInCurrentSolution())
			{
				label.setForeground(Color.GREEN);
			}
			else
			{
				label.setForeground(Color.BLACK);
			}
			
			r = label;
		}
		
		return r;
	}
	
	void collectPNs(Vector<PN> pns)
	{
		for(SIFNode child:getChildren())
		{
			child.collectPNs(pns);
		}
	}
	
	public void mouseClicked(MouseEvent e, JPopupMenu popupMenu, JMenu verifyPartsMenu)
	{
	}
	
	public Solution getSolution()
	{
		return getRoot().getSolution();
	}
	
	public CSVKeyTable getSecondSIFFileTable()
	{
		return getRoot().getSecondSIFFileTable();
	}
	
	public CSVKeyTable getCsvTable()
	{
		// Uses the cached root, because PN calls this on every column lookup.
		return getRootFast().getCsvTable();
	}
	
	private SimpleTreeTableFrame getTreeTableFrame()
	{
		return getRoot().getTreeTableFrame();
	}
	
	public Root getRoot()
	{
		// The walk goes up parent by parent until Root, which overrides this to return itself; a
		// detached node gets null.
		SIFNode parent = getParent();
		
		if(parent instanceof SIFNode)
		{
			return parent.getRoot();
		}
		
		return null;
	}
	
	public Root getRootFast()
	{
		if(root == null)
		{
			root = getRoot();
		}
		
		return root;
	}
	
	public String getSIFFileName()
	{
		if(sifFileName == null || sifFileName.isEmpty())
		{
			// For a node directly under Root, or for Root itself, node stays this. In Root > file
			// > SL > PN, the PN's name is the text of file.
			TreeNode node = this;
			TreeNode parent = getParent();
			
			// walk up to the node directly below the root
			while((parent instanceof SIFNode))
			{
				if(parent.getParent() == null)
				{
					break;
				}
				
				node = parent;
				parent = parent.getParent();
			}
			
			sifFileName = ((SIFNode) node).text;
		}
		
		return sifFileName;
	}
	
	public void applyColumnValue(String column, String value)
	{
		for(SIFNode child:getChildren())
		{
			child.applyColumnValue(column, value);
		}
	}
	
	public boolean hasIceOptionInCurrentSolution()
	{
		for(SIFNode child:getChildren())
		{
			if(child.hasIceOptionInCurrentSolution())
			{
				return true;
			}
		}
		
		return false;
	}
	
	public boolean hasSelectedIceOptionsInCurrentSolution()
	{
		for(SIFNode child:getChildren())
		{
			if(child.hasSelectedIceOptionsInCurrentSolution())
			{
				return true;
			}
		}
		
		return false;
	}
	
	void gatherCountsForColumn(String columnName, HashMap<String,Integer> counts)
	{
		for(SIFNode child:getChildren())
		{
			child.gatherCountsForColumn(columnName, counts);
		}
	}
	
	@Override
	public Object getValueForColumn(String columnName)
	{
		if("Imported".equals(columnName))
		{
			int total = getPNCount();
			int imported = getImportedPNCount();
			
			// With 3 of 4 PNs imported this gives 75%, and the float result is truncated, so 2 of
			// 3 gives 66%. With no PNs, 0/0 is NaN, which casts to 0.
			int percent = (int) (((float) imported / (float) total) * 100);
			
			return "" + percent + "%";
		}
		
		if("PD".equals(columnName))
		{
			return null;
		}
		
		// Every other column shows the counted values below as "count-value" joined by ", ", e.g.
		// "3-Yes, 1-No". The order follows HashMap iteration, and no values gives an empty string.
		HashMap<String,Integer> counts = new HashMap<String,Integer>();
		
		gatherCountsForColumn(columnName, counts);
		
		boolean first = true;
		StringBuffer buf = new StringBuffer();
		
		for(String key : counts.keySet())
		{
			Integer val = counts.get(key);
			
			if(!first)
			{
				buf.append(", ");
			}
			
			buf.append(val + "-" + key);
			first = false;
		}
		
		return buf.toString();
	}
	
	abstract SIFNode newInstance(SIFNode copyRoot);
	
	SIFNode getCopy(SIFNode copyRoot)
	{
		// newInstance already attaches the copy under copyRoot, so only text is copied here and
		// subclasses add their own fields.
		SIFNode copy = newInstance(copyRoot);
		
		copy.text = text;
		
		return copy;
	}
	
	void buildSelectedEntitiesTree(SIFNode copyRoot)
	{
		// Reads the cached flag rather than the live check, so the filter reflects the last
		// updateCachedIceOptions call.
		if(hasCachedSelectedIceOptionsInCurrentSolution())
		{
			SIFNode copy = getCopy(copyRoot);
			
			for(SIFNode child:getChildren())
			{
				child.buildSelectedEntitiesTree(copy);
			}
		}
	}
	
	void buildColumnFilteredTree(SIFNode copyRoot, String columnName, String columnValue)
	{
		HashMap<String,Integer> counts = new HashMap<String,Integer>();
		
		// A node is kept when the value occurs anywhere below it, among the same trimmed pieces
		// gatherCountsForColumn counts; its children are then pruned the same way.
		gatherCountsForColumn(columnName, counts);
		
		if(counts.keySet().contains(columnValue))
		{
			SIFNode copy = getCopy(copyRoot);
			
			for(SIFNode child:getChildren())
			{
				child.buildColumnFilteredTree(copy, columnName, columnValue);
			}
		}
	}
	
	void buildDrawnEntitiesTree(SIFNode copyRoot)
	{
		// Unlike the selected-entities filter, this uses the live hasIceOptionInCurrentSolution.
		if(hasIceOptionInCurrentSolution())
		{
			SIFNode copy = getCopy(copyRoot);
			
			for(SIFNode child:getChildren())
			{
				child.buildDrawnEntitiesTree(copy);
			}
		}
	}
	
	void buildContainsPartTree(SIFNode copyRoot, TreeSet<String> partNumbers)
	{
		if(containsPartsInSet(partNumbers))
		{
			SIFNode copy = getCopy(copyRoot);
			
			for(SIFNode child:getChildren())
			{
				child.buildContainsPartTree(copy, partNumbers);
			}
		}
	}
	
	boolean containsPartsInSet(TreeSet<String> partNumbers)
	{
		for(SIFNode child:getChildren())
		{
			if(child.containsPartsInSet(partNumbers))
			{
				return true;
			}
		}
		
		return false;
	}
	
	public void printTree(StringBuffer buf)
	{
		buf.append(text.replaceAll("\r", "").replaceAll("\n", ""));
		buf.append("\n");
		
		for(SIFNode child:getChildren())
		{
			child.printTree(buf);
		}
	}
	
	boolean isMissingIceOptions()
	{
		for(SIFNode child:getChildren())
		{
			if(child.isMissingIceOptions())
			{
				return true;
			}
		}
		
		return false;
	}
	
	public void printUnimportedOptions()
	{
		// Output descends only while a missing part lies below; runs of three spaces become tabs,
		// and a tab follows each '='.
		if(isMissingIceOptions())
		{
			System.out.println(text.replaceAll("\r", "").replaceAll("\n", "").replaceAll("   ", "\t").replaceAll("=", "=\t"));
			
			for(SIFNode child:getChildren())
			{
				child.printUnimportedOptions();
			}
		}
	}
	
	public void saveSIF(StringBuffer buffer)
	{
		buffer.append(text.replaceAll("\r", "").replaceAll("\n", "") + "\r\n");
		
		for(SIFNode child:getChildren())
		{
			child.saveSIF(buffer);
		}
	}
	
	public void printSQLCommentTree()
	{
		for(SIFNode child:getChildren())
		{
			child.printSQLCommentTree();
		}
	}
	
	public void printOptions()
	{
		for(SIFNode child:getChildren())
		{
			child.printOptions();
		}
	}
	
	public void printPNs()
	{
		for(SIFNode child:getChildren())
		{
			child.printPNs();
		}
	}
	
	public void printSummary()
	{
		for(SIFNode child:getChildren())
		{
			child.printSummary();
		}
	}
	
	public void collectOptions(Vector<OptionObject> options)
	{
		for(SIFNode child:getChildren())
		{
			child.collectOptions(options);
		}
	}
	
	public void collectCatalogParts(Vector<BasicCatalogPart> parts)
	{
		for(SIFNode child:getChildren())
		{
			child.collectCatalogParts(parts);
		}
	}
	
	public Catalog getCatalog()
	{
		// Root has no parent, so without an SL override along the way this ends in null.
		SIFNode parent = getParent();
		
		if(parent != null)
		{
			return parent.getCatalog();
		}
		
		return null;
	}
}
