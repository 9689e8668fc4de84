/*
 * A tree entry for one named point of an entity, which also serves as the formatter used to draw
 * that point. createTree hangs a leaf holding this object under a parent, so the tree labels it
 * with toString, the point's name. A double click flips visibility and repaints both the 2D view
 * and the tree. render then colours the label cyan when the point is visible and black when
 * hidden.
 */
package net.lanmerex.icebox.canvas2d;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.TransformableEntity;
import net.dalmedex.icecore.basemodule.util.TreeViewNode;
import net.dalmedex.icecore.basemodule.util.TreeViewer;

public class NamedPointNode implements TreeViewNode, NamedPointFormatter {

	private String name;
	private Point3f point;
	private TransformableEntity entity;
	private boolean visible = true;
	private Render2D render2D;
	private TreeViewer treeViewer;

	public NamedPointNode(String name, Point3f point, TransformableEntity entity, Render2D render2D, TreeViewer treeViewer) {
		this.name = name;
		// The point is kept by reference and getLocalPoint returns that same object, so changes
		// made to it elsewhere show here.
		this.point = point;
		this.entity = entity;
		this.render2D = render2D;
		this.treeViewer = treeViewer;
	}

	public void createTree(DefaultMutableTreeNode root) {
		DefaultMutableTreeNode node = new DefaultMutableTreeNode();
		node.setUserObject(this);
		root.add(node);
	}

	public void mouseClicked(MouseEvent e) {
		if (e.getClickCount() == 2) {
			toggleVisible();
			render2D.repaint();
			treeViewer.repaint();
		}
	}

	public void render(JTree tree, Component cell, boolean isSelected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
		if(cell instanceof JLabel) {
			if(isVisible())
				((JLabel)cell).setForeground(getColor());
			else
				((JLabel)cell).setForeground(Color.BLACK);
		}
	}

	public void toggleVisible() {
		visible = !visible;
	}

	public Color getColor() {
		return Color.CYAN;
	}

	public boolean isVisible() {
		return visible;
	}

	public String toString() {
		return name;
	}

	public Point3f getLocalPoint() {
		return point;
	}

	public String getName() {
		return name;
	}

	public boolean drawOffset() {
		return true;
	}

	public boolean showNameOnly() {
		return false;
	}
	

}
