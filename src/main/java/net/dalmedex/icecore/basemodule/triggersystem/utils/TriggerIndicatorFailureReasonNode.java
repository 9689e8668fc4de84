/*
 * Leaf tree node that shows one failure reason, with toString as its label, drawn in red when the
 * renderer component is a JLabel. It adds no children and ignores mouse clicks.
 */
package net.dalmedex.icecore.basemodule.triggersystem.utils;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import net.dalmedex.icecore.basemodule.util.TreeViewNode;

public class TriggerIndicatorFailureReasonNode implements TreeViewNode {

	private String reason;

	public TriggerIndicatorFailureReasonNode(String reason) {
		this.reason = reason;
	}

	@Override
	public void createTree(DefaultMutableTreeNode parentNode) {
		DefaultMutableTreeNode node = new DefaultMutableTreeNode();
		// The tree node holds this object, so the label it shows is the reason text.
		node.setUserObject(this);
		parentNode.add(node);
	}

	@Override
	public void mouseClicked(MouseEvent e) {}

	@Override
	public void render(JTree tree, Component component, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
		if(component instanceof JLabel){
			((JLabel)component).setForeground(Color.RED);
		}
	}

	@Override
	public String toString() {
		return reason;
	}
}
