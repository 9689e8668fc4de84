package net.dalmedex.icebox.palette.listeners;

import java.util.Queue;

import javax.swing.JTree;

import net.dalmedex.icebox.palette.ui.ProductPaletteSearchFrame;
import net.dalmedex.icebox.palette.utilities.ProductPaletteUtilities;

/**
 * SearchResultListener that selects the parent folder of the chosen result
 * in the tree the search originated from.
 */
public class DoubleClickSearchResultListener implements ProductPaletteSearchFrame.SearchResultListener {
	
	private final JTree searchOriginTree;
	
	public DoubleClickSearchResultListener(JTree searchOriginTree){
		this.searchOriginTree = searchOriginTree;
	}
	
	@Override
	public void resultSelected(Queue<String> pathQueue) {
		// Selects the folder holding the result, not the result itself, in the tree the search
		// started from.
		ProductPaletteUtilities.setSelectionPathToParentFolder(pathQueue, searchOriginTree);
	}
}
