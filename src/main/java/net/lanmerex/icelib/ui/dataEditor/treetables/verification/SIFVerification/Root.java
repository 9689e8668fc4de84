/*
 * Top of a SIF verification tree, linking every node to the SIFVerification that owns the CSV
 * tables, app view and tree-table frame; other nodes reach these through getRoot. The build
 * methods make filtered copies: they start a fresh Root and let each child copy itself in when it
 * matches, so the original tree is not changed.
 */
package net.lanmerex.icelib.ui.dataEditor.treetables.verification.SIFVerification;

import java.util.TreeSet;
import java.util.Vector;

import net.lanmerex.appviews.AppView;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.ui.dataEditor.treetables.CSVKeyTable;
import net.lanmerex.icelib.ui.dataEditor.treetables.SimpleTreeTableFrame;

public class Root extends SIFNode
{
	private SIFVerification sver;
	
	public Root(SIFVerification sver)
	{
		text = "Root";
		
		this.sver = sver;
	}
	
	@SuppressWarnings("unchecked")
	public Vector<PN> getPNs()
	{
		Vector<PN> pns = new Vector<PN>();
		
		collectPNs(pns);
		
		return pns;
	}
	
	@Override
	SIFNode newInstance(SIFNode copyRoot)
	{
		// The copyRoot argument is ignored, and the new Root is tied to
		// SIFVerification.getInstance() instead of this root's sver.
		return new Root(SIFVerification.getInstance());
	}
	
	Root buildSelectedEntitiesTree()
	{
		// getCopy(null) gives an unattached Root with the same text. Children that pass the filter
		// attach their copies beneath it, and a child that fails is skipped with its whole
		// subtree; the three methods below follow the same pattern.
		Root copyRoot = (Root) getCopy(null);
		
		for(SIFNode node:getChildren())
		{
			node.buildSelectedEntitiesTree(copyRoot);
		}
		
		return copyRoot;
	}
	
	Root buildColumnFilteredTree(String columnName, String columnValue)
	{
		Root copyRoot = (Root) getCopy(null);
		
		for(SIFNode node:getChildren())
		{
			node.buildColumnFilteredTree(copyRoot, columnName, columnValue);
		}
		
		return copyRoot;
	}
	
	Root buildDrawnEntitiesTree()
	{
		Root copyRoot = (Root) getCopy(null);
		
		for(SIFNode node:getChildren())
		{
			node.buildDrawnEntitiesTree(copyRoot);
		}
		
		return copyRoot;
	}
	
	Root buildContainsPartTree(TreeSet<String> partNumbers)
	{
		Root copyRoot = (Root) getCopy(null);
		
		for(SIFNode node:getChildren())
		{
			node.buildContainsPartTree(copyRoot, partNumbers);
		}
		
		return copyRoot;
	}
	
	@Override
	public Root getRoot()
	{
		// This ends the upward walk in SIFNode.getRoot.
		return this;
	}
	
	@Override
	public Solution getSolution()
	{
		// The result is null when there is no app view, so callers such as PN check for null
		// before using it.
		Solution solution = null;
		
		if(getAppView() != null)
		{
			solution = getAppView().getSolution();
		}
		
		return solution;
	}
	
	public AppView getAppView()
	{
		return getSIFVerification().getAppView();
	}
	
	public CSVKeyTable getCsvTable()
	{
		return getSIFVerification().getCsvTable();
	}
	
	public SimpleTreeTableFrame getTreeTableFrame()
	{
		return getSIFVerification().getTreeTableFrame();
	}
	
	public CSVKeyTable getSecondSIFFileTable()
	{
		return getSIFVerification().getSecondSIFFileTable();
	}
	
	public SIFVerification getSIFVerification()
	{
		return sver;
	}
}
