/*
 * Base for the editor's tree nodes. It keeps the owning editor and gets the window, solution and
 * command module through it, so subclasses only supply a label and a popup menu, which the editor
 * shows on a right click.
 */
package net.lanmerex.icelib.main.custom.ui;

import java.awt.Window;

import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;

import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.commandmodules.CommandModule;

public abstract class CustomNode extends DefaultMutableTreeNode
{
	private CustomLibraryEditor editor;
	
	public CustomNode(CustomLibraryEditor cle) {
		super();
		this.editor = cle;
	}
	
	public abstract String toString();

	public abstract JPopupMenu getMyPopUpMenu();
	
	public Window getMainWindow() {
		return editor.getMainWindow();
	}
	
	public CustomLibraryEditor getEditor() {
		return editor;
	}
	
	public Solution getSolution() {
		return editor.getSolution();
	}
	
	/**
	 * Looked up on each call for the editor's current solution, so it follows a rebinding by
	 * showEditor.
	 */
	public CommandModule getCommandModule() {
		return CommandModule.getInstance(getSolution());
	}
	
}
