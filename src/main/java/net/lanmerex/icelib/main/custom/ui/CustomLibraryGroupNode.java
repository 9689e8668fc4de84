/*
 * Root tree node for one library group, labelled Custom Libraries. Its constructor adds one child
 * for each library in the group, each created by the library itself with this node's editor. Its
 * right-click menu is empty.
 */
package net.lanmerex.icelib.main.custom.ui;

import java.util.Collection;

import javax.swing.JPopupMenu;

import net.lanmerex.icelib.main.custom.CustomLibrary;
import net.lanmerex.icelib.main.custom.CustomLibraryGroup;

public class CustomLibraryGroupNode extends CustomNode
{
	private CustomLibraryGroup customLibraryGroup;

	public CustomLibraryGroupNode(CustomLibraryGroup customLibraryGroup, CustomLibraryEditor editor) {
		super(editor);
		this.customLibraryGroup = customLibraryGroup;
		Collection<CustomLibrary> children = customLibraryGroup.getCustomLibraries();
		addChildren(children);
	}
	
	public String toString() {
		return "Custom Libraries";
	}
	
	/**
	 * Each child is created by its library and given the same editor, so it can reach counts, the
	 * solution and commands.
	 */
	public void addChildren(Collection<CustomLibrary> children) {
		for (CustomLibrary customLibrary : children) {
			add(customLibrary.createCustomLibraryNode(getEditor()));
		}
	}

	@Override
	public JPopupMenu getMyPopUpMenu() {
		return new JPopupMenu("Right Click PopUp"); 
	}

}
