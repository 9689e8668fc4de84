/*
 * Tree node for one custom library, labelled with its description, with one CustomEntityNode child
 * for each entity. Its right-click menu offers to add an entity: the name is asked for in a
 * dialog, checked for availability in the library, and passed to the solution's command module.
 */
package net.lanmerex.icelib.main.custom.ui;

import java.awt.event.ActionEvent;
import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JPopupMenu;

import net.lanmerex.icelib.main.custom.CustomEntity;
import net.lanmerex.icelib.main.custom.CustomLibrary;
import net.lanmerex.utilities.IceOptionPane;

public class CustomLibraryNode extends CustomNode
{
	private CustomLibrary customLibrary;

	public CustomLibraryNode(CustomLibrary customLibrary, CustomLibraryEditor editor) {
		super(editor);
		this.customLibrary = customLibrary;
		Collection<CustomEntity> children = customLibrary.getCustomEntities();
		addChildren(children);
	}
	
	public String toString() {
		return customLibrary.getDescription();
	}
	
	/**
	 * Returns the library's name, which differs from the description used as the label.
	 */
	public String getName() {
		return customLibrary.getName();
	}
	
	public void addChildren(Collection<CustomEntity> children) {
		for (CustomEntity customEntity : children) {
			CustomEntityNode customEntityNode = new CustomEntityNode(customEntity, getEditor());
			add(customEntityNode);
		}
	}

	@Override
	public JPopupMenu getMyPopUpMenu() {
		JPopupMenu popup = new JPopupMenu("Right Click PopUp");
		Action act = new AbstractAction("Add Custom Entity...") {
			public void actionPerformed(ActionEvent e) {
				addCustomEntity();
			} 
		};
		popup.add(act);

		return popup;
	}
	
	/**
	 * Cancelling the dialog returns null and does nothing, and a name that is taken only brings up
	 * a message. No node is added to this tree here; the command module performs the change.
	 */
	private void addCustomEntity() {
		String customEntityName = IceOptionPane.showInputDialog(getMainWindow(), "Enter custom entity name:", "Add Custom Entity", IceOptionPane.PLAIN_MESSAGE);
		if(customEntityName != null)
		{
			if(customLibrary.keyIsAvailable(customEntityName))
			{
				getCommandModule().executeAddCustomEntityCommand(customLibrary, customEntityName);
			}
			else
			{
				IceOptionPane.showMessageDialog(getMainWindow(), customEntityName + " is already taken! Select another name.");
			}
		}
	}

}
