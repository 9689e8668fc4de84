/*
 * Passes the path queue of a chosen search result to the palette utilities, which select the
 * matching stamp; the origin tree is stored but this handler does not use it.
 */
package net.dalmedex.icebox.palette.listeners;

import java.util.Queue;

import javax.swing.JTree;

import net.dalmedex.icebox.palette.ui.ProductPaletteSearchFrame;
import net.dalmedex.icebox.palette.utilities.ProductPaletteUtilities;

/**
 * Allows the stamp to get selected.
 */
public class SingleClickSearchResultListener implements ProductPaletteSearchFrame.SearchResultListener {
	
	private final JTree searchOriginTree;
	
	public SingleClickSearchResultListener(JTree searchOriginTree){
		this.searchOriginTree = searchOriginTree;
	}
	
	@Override
	public void resultSelected(Queue<String> pathQueue) {
		ProductPaletteUtilities.handleStampSelect(pathQueue);
	}
}
