/*
 * Leaf tree node for one priority of an entity's type, keyed by the priority's attribute ID. It
 * adds itself under the parent with no children, ignores clicks, and shows the entity's own
 * current value for that attribute.
 */
package net.lanmerex.icelib.ui.dataEditor.indicator;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeableEntity;
import net.dalmedex.icecore.basemodule.util.TreeViewNode;

public class PriorityNode implements TreeViewNode {

	private TypeableEntity entity;
	/*
	 * Attribute ID of the priority
	 */
	private String priorityID;

	public PriorityNode(TypeableEntity _entity, String _priorityID) {
		entity = _entity;
		priorityID = _priorityID;
	}

	@Override
	public void createTree(DefaultMutableTreeNode root) {
		DefaultMutableTreeNode priorityTreeNode = new DefaultMutableTreeNode();
		priorityTreeNode.setUserObject(this);
		root.add(priorityTreeNode);
	}

	@Override
	public void mouseClicked(MouseEvent e) {
	}

	@Override
	public void render(JTree tree, Component comp, boolean b2, boolean b1, boolean b, int i, boolean b4) {
		if (comp instanceof JLabel) {
			((JLabel) comp).setIcon(OptionObject.inheritedAttribute);
			((JLabel) comp).setFont (new Font("Courier", Font.PLAIN, 12));
		}
	}

	@Override
	public String toString() {
		// The value is read from the entity each time the label text is built, so later changes to
		// the entity appear when the tree repaints.
		return "Priority: " + priorityID + " Current Value: "
				+ entity.getAttributeValueAsString(priorityID);
	}
}
