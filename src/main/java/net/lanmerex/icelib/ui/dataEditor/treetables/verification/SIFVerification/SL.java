/*
 * Folder node of a SIF tree, built from an SL= line, which resolves the catalog its parts are
 * created in. Only an SL directly under Root matches a catalog by name; deeper nodes inherit one
 * through getCatalog on their parents.
 */
package net.lanmerex.icelib.ui.dataEditor.treetables.verification.SIFVerification;

import net.lanmerex.icelib.main.Catalog;
import net.lanmerex.icelib.main.Solution;

public class SL extends SIFNode
{
	private Catalog catalog = null;
	
	public SL(SIFNode node)
	{
		super();
		
		node.add(this);
	}
	
	@Override
	public SIFNode newInstance(SIFNode copyRoot)
	{
		return new SL(copyRoot);
	}
	
	public String getFolderName()
	{
		// "SL=Abc.sif\r\n" gives "Abc.sif", and null text gives "NULL".
		return (text==null)?"NULL":text.replaceAll("SL=", "").replaceAll("\r", "").replaceAll("\n", "").trim();
	}
	
	@Override
	public void printSQLCommentTree()
	{
		System.out.println("--- " + getFolderName());
		
		super.printSQLCommentTree();
	}
	
	@Override
	public Catalog getCatalog()
	{
		if(catalog != null)
		{
			return catalog;
		}
		
		SIFNode parent = getParent();
		
		if(parent != null && parent == getRoot())
		{
			String folderName = getFolderName();
			
			int dot = folderName.indexOf(".");
			
			// The name before the first dot, upper-cased, must contain a catalog's produce code,
			// so "Abc.sif" becomes "ABC". The first match in map order is cached; with no match
			// nothing is cached and the scan repeats.
			String name = (dot < 0 ? folderName : folderName.substring(0, dot)).trim().toUpperCase();
			
			for(Catalog cat:Solution.getCatalogs().values())
			{
				if(name.contains(cat.getProduceCode().toUpperCase()))
				{
					catalog = cat;
					
					return cat;
				}
			}
		}
		
		return super.getCatalog();
	}
}
