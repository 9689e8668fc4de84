/*
 * Top tree node of an entity's indicator view, labelled with the entity ID. createTree adds this
 * node under the given parent and builds its children in two passes. First comes one PriorityNode
 * for each non-null priority of the entity's current type, in list order, then one
 * IndicatorOptionNode for each possible option, so priorities appear above options.
 */
package net.lanmerex.icelib.ui.dataEditor.indicator;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Priority;
import net.lanmerex.icelib.main.TypeableEntity;
import net.dalmedex.icecore.basemodule.util.TreeViewNode;

public class IndicatorRootNode implements TreeViewNode {

	private TypeableEntity entity;

	public IndicatorRootNode(TypeableEntity _entity) {
		entity = _entity;
	}

	@Override
	public void createTree(DefaultMutableTreeNode root) {
		DefaultMutableTreeNode optionNode = new DefaultMutableTreeNode();
		optionNode.setUserObject(this);
		root.add(optionNode);

		// A type may have no priority list; null is treated as having no priorities and only
		// option children are built.
		Priority[] priorities = entity.getCurrentType().getPriorityList();
		if (priorities != null) {
			for (int i = 0; i < priorities.length; i++) {
				Priority priority = priorities[i];
				if (priority != null) {
					new PriorityNode(entity, priority.getAttributeID()).createTree(optionNode);
				}
			}
		}

		// getPossibleOptions yields plain objects, and entries that are not OptionObject are
		// skipped rather than cast.
		for (Object oOpt : entity.getPossibleOptions()) {
			if (oOpt instanceof OptionObject) {
				OptionObject opt = (OptionObject) oOpt;
				new IndicatorOptionNode(opt, entity).createTree(optionNode);
			}
		}
	}

	/**
	 * Clicks on this node do nothing; only option nodes react to double clicks.
	 */
	@Override
	public void mouseClicked(MouseEvent e) {
	}

	@Override
	public void render(JTree tree, Component comp, boolean b2, boolean b1, boolean b, int i, boolean b4) {
		if (comp instanceof JLabel) {
			((JLabel) comp).setIcon(OptionObject.optionIcon);
			((JLabel) comp).setFont (new Font("Courier", Font.PLAIN, 12));
		}

	}

	@Override
	public String toString() {
		return entity.getId();
	}
}
