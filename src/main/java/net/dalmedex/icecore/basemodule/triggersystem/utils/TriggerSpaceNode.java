/*
 * Leaf tree node for one trigger space of an entity, and the TriggerFormatter for its debug
 * drawing. The debug painter is created once from the space at construction. The label is blue
 * while visible and black when hidden, and a double click toggles visibility and repaints both the
 * canvas and the tree.
 */
package net.dalmedex.icecore.basemodule.triggersystem.utils;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import net.lanmerex.icebox.canvas2d.Render2D;
import net.lanmerex.icelib.main.TransformableEntity;
import net.dalmedex.icecore.basemodule.triggersystem.BasicSpace;
import net.dalmedex.icecore.basemodule.triggersystem.TriggerSpace;
import net.dalmedex.icecore.basemodule.util.TreeViewNode;
import net.dalmedex.icecore.basemodule.util.TreeViewer;

public class TriggerSpaceNode implements TreeViewNode, TriggerFormatter {

	/**
	 * Declared as BasicSpace but assigned a TriggerSpace, so TriggerSpace must be assignable to
	 * BasicSpace.
	 */
	private BasicSpace triggerSpace;

	private TriggerDebugPainter debugPainter;

	private Render2D render2D;

	private TreeViewer treeViewer;

	private boolean visible = true;

	public TriggerSpaceNode (TriggerSpace triggerSpace, TransformableEntity entity, Render2D render2D, TreeViewer treeViewer) {
		this.triggerSpace = triggerSpace;
		debugPainter = triggerSpace.createDebugPainter(entity);
		this.render2D = render2D;
		this.treeViewer = treeViewer;
	}

	@Override
	public void createTree(DefaultMutableTreeNode parentNode) {
		DefaultMutableTreeNode node = new DefaultMutableTreeNode();
		node.setUserObject(this);
		parentNode.add(node);
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		// Any mouse button counts, but only a click count of exactly two toggles, so a triple
		// click does not toggle back.
		if (e.getClickCount() == 2) {
			toggleVisible();
			render2D.repaint();
			treeViewer.repaint();
		}
	}

	public void toggleVisible() {
		visible = !visible;
	}

	public void render(JTree tree, Component component, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
		if(component instanceof JLabel){
			if(isVisible()){
				((JLabel)component).setForeground(getColor());
			}else{
				((JLabel)component).setForeground(Color.BLACK);
			}
		}
	}

	public Color getColor(){
		// There is no pass state for spaces, so a visible space is always blue.
		return Color.BLUE;
	}

	public BasicSpace getTriggerSpace() {
		return triggerSpace;
	}

	public boolean isVisible() {
		return visible;
	}

	@Override
	public String toString() {
		return triggerSpace.toString();
	}

	@Override
	public TriggerDebugPainter getTriggerDebugPainter() {
		return debugPainter;
	}
}
