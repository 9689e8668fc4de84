/*
 * Strategy used by the chooser's layout modes: each subclass places the split, tree and button
 * scroll into the chooser, lays out the buttons, and decides which toolbar buttons show and which
 * icon the layout button uses.
 */
package net.dalmedex.icebox.palette.stampChooser;

import java.util.Collection;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;

public abstract class PanelLayoutApplicator {
	protected abstract void buildPanel(JPanel parent, JSplitPane split, JTree tree, JScrollPane scroll);
	protected abstract void populatePanel(JPanel panel, Collection<? extends JComponent> components);
	
	protected abstract Icon getLayoutIcon();
	protected abstract boolean isLayoutButtonVisible();
	protected abstract boolean isHomeButtonVisible();
	
	protected void collapseTree(JTree tree){
		for(int i = 0; i < 2; i++){
			// Rows are walked from last to first, so collapsing a row never shifts the indices of
			// rows still to be visited; the whole pass runs twice.
			for(int row = tree.getRowCount() - 1; row >= 0; row--){
				tree.collapseRow(row);
			}
		}
		// Selecting row -1, which matches no row, drops the current selection.
		tree.setSelectionRow(-1);
	}
}
