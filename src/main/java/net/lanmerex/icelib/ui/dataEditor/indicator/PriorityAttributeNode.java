/*
 * Leaf tree node for one attribute of an option, given by attribute ID, showing that option's
 * value for it. It adds itself under the parent with no children and ignores clicks. render
 * colours the label green when IndicatorUtilities accepts the option's attribute object for the
 * entity and red otherwise.
 */
package net.lanmerex.icelib.ui.dataEditor.indicator;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeableEntity;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.IndicatorUtilities;
import net.dalmedex.icecore.basemodule.util.TreeViewNode;

public class PriorityAttributeNode implements TreeViewNode {

	private TypeableEntity entity;
	/*
	 * ID of the attribute shown by this node
	 */
	private String attrID;
	private OptionObject option;

	public PriorityAttributeNode(OptionObject _option, TypeableEntity _entity,
			String _attrID) {
		option = _option;
		entity = _entity;
		attrID = _attrID;
	}

	@Override
	public void createTree(DefaultMutableTreeNode root) {
		DefaultMutableTreeNode node = new DefaultMutableTreeNode();
		node.setUserObject(this);
		root.add(node);
	}

	@Override
	public void mouseClicked(MouseEvent e) {
	}

	@Override
	public void render(JTree tree, Component comp, boolean b2, boolean b1, boolean b, int i, boolean b4) {
		if (comp instanceof JLabel) {
			JLabel attrNode = (JLabel) comp;
			// The attribute object is looked up on the option, not on the entity, so validity is
			// judged on the option's own value for this ID.
			if (IndicatorUtilities.isValidAttribute(entity, option.getAttributeObject(attrID))) {
				attrNode.setForeground(Color.GREEN);
			} else {
				attrNode.setForeground(Color.RED);
			}
			((JLabel) comp).setIcon(OptionObject.inheritedAttribute);
		}
	}

	@Override
	public String toString() {
		// The value shown is the option's value for the ID, which can differ from the entity's
		// current value shown by PriorityNode.
		return "Attribute ID: " + attrID + " Value: "
				+ option.getAttributeValueAsString(attrID);
	}
}
