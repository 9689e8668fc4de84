/*
 * Top tree node for one entity, labelled with the entity id in Courier with the type icon.
 * createTree adds this node and, for each possible option of the entity's current type, a new
 * TriggerIndicatorOptionNode that builds its own subtree. As a result, indicators are evaluated
 * again every time the tree is built. Clicks on this node do nothing.
 */
package net.dalmedex.icecore.basemodule.triggersystem.utils;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Render2D;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.dalmedex.icecore.basemodule.util.TreeViewNode;
import net.dalmedex.icecore.basemodule.util.TreeViewer;

public class TriggerIndicatorRootNode implements TreeViewNode {

	private TransformableEntity entity;

	private Render2D render2D;

	private TreeViewer treeViewer;

	private Ice2DContainer rootNode;

	public TriggerIndicatorRootNode(TransformableEntity entity, Render2D render2D, Ice2DContainer rootNode, TreeViewer treeViewer) {
		this.entity = entity;
		this.render2D = render2D;
		this.treeViewer = treeViewer;
		this.rootNode = rootNode;
	}

	@Override
	public void createTree(DefaultMutableTreeNode parentNode) {
		DefaultMutableTreeNode node = new DefaultMutableTreeNode();
		node.setUserObject(this);
		parentNode.add(node);

		// The vector must not be null, since iterating it would throw.
		Vector<OptionObject> possibleOptions = entity.getCurrentType().getPossibleOptionVector();
		for(OptionObject possibleOption : possibleOptions){
			// Each rebuild creates fresh option nodes, which register listeners with the indicator
			// formatter utility in their constructors. It also creates fresh indicator nodes whose
			// visibility starts as true.
			TriggerIndicatorOptionNode optionNode = new TriggerIndicatorOptionNode(possibleOption, entity, render2D, rootNode, treeViewer);
			optionNode.createTree(node);
		}
	}

	@Override
	public void mouseClicked(MouseEvent e) {}

	@Override
	public void render(JTree tree, Component component, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
		if(component instanceof JLabel){
			((JLabel)component).setIcon(TypeObject.typeIcon);
			((JLabel)component).setFont(new Font("Courier", Font.PLAIN, 12));
		}
	}

	@Override
	public String toString() {
		return entity.getId();
	}
}
