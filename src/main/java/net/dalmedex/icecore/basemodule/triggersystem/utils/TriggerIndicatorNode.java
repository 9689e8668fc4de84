/*
 * Tree node for one trigger indicator of an option, evaluated once when built. The constructor
 * creates the indicator's debug painter for the entity and records whether the indicator passes,
 * collecting failure reasons. createTree adds this node and one red child per reason. The label is
 * green when passing, red when failing and black when hidden, and a double click toggles
 * visibility and repaints the canvas and the tree.
 */
package net.dalmedex.icecore.basemodule.triggersystem.utils;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import net.lanmerex.icebox.canvas2d.Render2D;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TransformableEntity;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.IndicatorUtilities;
import net.dalmedex.icecore.basemodule.triggersystem.TriggerIndicator;
import net.dalmedex.icecore.basemodule.util.TreeViewNode;
import net.dalmedex.icecore.basemodule.util.TreeViewer;

public class TriggerIndicatorNode implements TreeViewNode, TriggerFormatter {

	private TriggerIndicator triggerIndicator;

	private TriggerDebugPainter debugPainter;

	private Render2D render2D;

	private TreeViewer treeViewer;

	/**
	 * Set only in the constructor, so later changes to the entity do not update it or the reasons.
	 */
	private boolean passes;

	private boolean visible = true;
	
	private Vector<String> failureReasons = new Vector<String>();

	public TriggerIndicatorNode(OptionObject option, TriggerIndicator triggerIndicator, TransformableEntity entity, Render2D render2D, TreeViewer treeViewer) {
		this.triggerIndicator = triggerIndicator;
		debugPainter = triggerIndicator.createDebugPainter(entity);
		// failureReasons is passed in to be filled, so it must already exist here; the field
		// initialiser runs before this body and guarantees that.
		passes = IndicatorUtilities.doesTriggerIndicatorPass(option, triggerIndicator, entity, failureReasons, entity.getTriggerManager());
		this.render2D = render2D;
		this.treeViewer = treeViewer;
	}

	@Override
	public void createTree(DefaultMutableTreeNode parentNode) {
		DefaultMutableTreeNode node = new DefaultMutableTreeNode();
		node.setUserObject(this);
		parentNode.add(node);

		for(String failureReason : failureReasons){
			TriggerIndicatorFailureReasonNode failureReasonNode = new TriggerIndicatorFailureReasonNode(failureReason);
			failureReasonNode.createTree(node);
		}
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		// Any mouse button counts, but only a click count of exactly two toggles; a third click in
		// the same burst does nothing.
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

	@Override
	public String toString() {
		return triggerIndicator.toString();
	}

	public Color getColor(){
		return passes ? Color.GREEN : Color.RED;
	}

	public TriggerIndicator getTriggerIndicator() {
		return triggerIndicator;
	}

	public boolean isVisible() {
		return visible;
	}

	@Override
	public TriggerDebugPainter getTriggerDebugPainter() {
		return debugPainter;
	}
}
