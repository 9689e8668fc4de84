/*
 * Collects the palette tree nodes that pass a subclass's showPaletteNode test, sorting visible
 * stamps into one list and categories and information nodes into the other.
 */
package net.dalmedex.icebox.palette.ui;

import java.util.Enumeration;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

import net.dalmedex.icebox.palette.PaletteNode;

public abstract class PaletteTreeFilter
{
	protected abstract boolean showPaletteNode(PaletteNode node);
	/**
	 * With isFirstDirToBeCollected true, the method recurses before testing each child, and it
	 * adds parentNode after its children when anything beneath it was visible. For example, a
	 * folder holding one visible stamp puts the stamp in stampList, adds the folder to
	 * directoryList and returns true. With the flag false, only direct children are tested and
	 * parentNode is never added. A visible node of any other type still makes the result true, but
	 * it lands in neither list.
	 */
	public boolean collectVisibleNodes(List<DefaultMutableTreeNode> stampList,List<DefaultMutableTreeNode> directoryList,DefaultMutableTreeNode parentNode,boolean isFirstDirToBeCollected)
	{
		boolean returnVal = false;
		Enumeration nodes = parentNode.children();
		while(nodes.hasMoreElements())
		{
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes.nextElement();
			// first collect all children
			if(isFirstDirToBeCollected)
			{
				// The recursive call comes first in the expression, so it runs even when returnVal
				// is already true.
				returnVal = collectVisibleNodes(stampList,directoryList,node,isFirstDirToBeCollected) || returnVal;
			}
			// then check whether this node itself is shown
			PaletteNode currentNode = (PaletteNode) node.getUserObject();
			boolean isVisible = showPaletteNode(currentNode);
			if(isVisible)
			{
				switch(currentNode.getNodeType())
				{
					case STAMP_NODE:
						stampList.add(node);
						break;
					case INFORMATION_NODE:
					case CATEGORY_NODE:
						directoryList.add(node);
						break;
				}
				returnVal = true;
			}
		}
		
		// a directory with visible content is collected as well
		if(isFirstDirToBeCollected){
			if(returnVal){
				directoryList.add(parentNode);
			}
		}
		
		return returnVal;
	}

}
