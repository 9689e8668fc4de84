package net.lanmerex.icelib.ui.dataEditor;

import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.JPopupMenu;

/**
 * Container for storing various actions that needs to be placed on popup menu.
 * Collects the various EditorAction and groups them by the text they will display.
 * 
 *
 */
public class ActionCollector {

	private GenericTable table;
	private Vector<GroupEditorAction> groupActions = new Vector<GroupEditorAction>();
	
	public ActionCollector(GenericTable table) {
		this.table = table;
	}
	
	/**
	 * Add the EditorAction to this collector.
	 * 
	 * E.g. if two EditorActions have the same text, they will be grouped into
	 * one GroupEditorAction
	 * 
	 * @param action
	 */
	public void add(EditorAction action) {
		// Groups are matched by display text with equals, so actions with the same label share one
		// menu item. Groups keep the order in which each text was first seen.
		for(GroupEditorAction ga : groupActions) {
			if(ga.getText().equals(action.getText())) {
				ga.addAction(action); // group these together
				return;
			}
		}
		GroupEditorAction a = new GroupEditorAction(action.getText());
		a.addAction(action);
		groupActions.add(a);
	}
	
	/**
	 * 
	 * @return JPopupMenu containing all the GroupEditorActions that were added
	 */
	public JPopupMenu getPopupMenu() {
		// Returns null, not an empty menu, when nothing was added, so callers must check before
		// showing it.
		if(groupActions.size() > 0) {
			JPopupMenu menu = new JPopupMenu();
			for(GroupEditorAction a : groupActions) {
				menu.add(a);
			}
			return menu;
		}
		return null;
	}
	
	/**
	 * Grouping of EditorAction with the same text.  Runs every grouped
	 * EditorAction and then reloads the table.
	 */
	class GroupEditorAction extends EditorAction {

		Vector<EditorAction> actions = new Vector<EditorAction>();
		
		public GroupEditorAction(String name) {
			super(name);
		}
		
		/**
		 * Runs the grouped actions in the order added, then reloads the table once. An exception
		 * from one action skips the remaining actions and the reload.
		 */
		public void actionPerformed(ActionEvent e) {
			for(EditorAction a : actions) {
				a.actionPerformed(e);
			}
			table.reloadTable();
		}

		/**
		 * Duplicates by equals are ignored, so each action runs once per click.
		 */
		public void addAction(EditorAction a) {
			if(!actions.contains(a)) {
				actions.add(a);
			}
		}
	}

	
}
