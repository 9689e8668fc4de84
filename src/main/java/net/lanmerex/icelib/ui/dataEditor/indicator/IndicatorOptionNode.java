/*
 * Tree node for one option of an entity in an indicator view. createTree adds this node under the
 * given parent, then adds one child for each non-null priority indicator that IndicatorUtilities
 * reports for the entity and option. Rendering colours the label green or red depending on whether
 * IndicatorUtilities judges the option valid for the entity. A left-button double-click opens the
 * option in the main data editor frame.
 */
package net.lanmerex.icelib.ui.dataEditor.indicator;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.ui.dataEditor.DataEditorMainFrame;
import net.lanmerex.utilities.StringUtilities;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.IndicatorUtilities;
import net.dalmedex.icecore.basemodule.util.TreeViewNode;

public class IndicatorOptionNode implements TreeViewNode {

	private TypeableEntity entity;
	private OptionObject option;

	public IndicatorOptionNode(OptionObject _option, TypeableEntity _entity) {
		option = _option;
		entity = _entity;
	}

	@Override
	public void createTree(DefaultMutableTreeNode root) {
		DefaultMutableTreeNode optionNode = new DefaultMutableTreeNode();
		optionNode.setUserObject(this);
		root.add(optionNode);
		// Null entries in the returned collection are skipped, so only real attribute IDs get
		// child nodes; each child reads its value from this same option.
		for (String attr : IndicatorUtilities.getPriorityIndicators(entity, option)) {
			if (attr != null) {
				new PriorityAttributeNode(option, entity, attr).createTree(optionNode);
			}
		}
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		// Single clicks and other buttons are ignored; only a primary-button double click opens
		// the view.
		if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2) {
			DataEditorMainFrame.getInstance().openView(option);
		}
	}

	@Override
	public void render(JTree tree, Component comp, boolean b2, boolean b1, boolean b, int i, boolean b4) {
		if (comp instanceof JLabel) {
			JLabel termNode = (JLabel) comp;
			if (IndicatorUtilities.isValidOption(entity, option)) {
				termNode.setForeground(Color.GREEN);
			} else {
				termNode.setForeground(Color.RED);
			}

			((JLabel) comp).setIcon(OptionObject.optionIcon);
			((JLabel) comp).setFont (new Font("Courier", Font.PLAIN, 12));
		}
	}

	@Override
	public String toString() {
		// The current-option marker is added only when this option is the entity's current one by
		// identity; the ID and marker go through padEnd with width 50 and a space fill so
		// descriptions start in one column under the Courier font set in render.
		return StringUtilities.padEnd(option.getId() + (option == entity.getCurrentOption() ? " " + "(Current Option)" : "") , 50, ' ') + option.getDescription();
	}
}
