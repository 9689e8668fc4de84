/*
 * Groups an entity's named points under one tree entry labelled with the entity id. The
 * constructor builds one NamedPointNode per entry of the entity's named-point map, hands them to
 * the entity's debug drawing on the 2D root container, and repaints. createTree then adds the
 * nodes as children of this entry. A left double click flips each child's visibility, and any
 * other click redraws the debug points.
 */
package net.lanmerex.icebox.canvas2d;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.TransformableEntity;
import net.dalmedex.icecore.basemodule.util.TreeViewNode;
import net.dalmedex.icecore.basemodule.util.TreeViewer;

public class NamedPointRootNode implements TreeViewNode {

	private TransformableEntity entity;
	private Render2D render2D;
	private Ice2DContainer rootNode;
	private TreeViewer treeViewer;
	private Collection<NamedPointNode> namedPointNodes;

	public NamedPointRootNode(TransformableEntity entity, Render2D render2D, Ice2DContainer rootNode,
			TreeViewer treeViewer) {
		this.entity = entity;
		this.render2D = render2D;
		this.treeViewer = treeViewer;
		this.rootNode = rootNode;
		// The nodes must exist before drawNamedPointDebug runs, because it receives this
		// collection.
		namedPointNodes = createNamedPointNodes();
		entity.drawNamedPointDebug(this.rootNode, namedPointNodes);
		render2D.repaint();

	}

	/**
	 * Child order follows HashMap iteration, which is unspecified. A null map gives an empty
	 * collection; otherwise a (BASE POINT) node at the origin 0,0,0 is added last.
	 */
	private Collection<NamedPointNode> createNamedPointNodes() {
		Collection<NamedPointNode> nodes = new Vector<NamedPointNode>();
		HashMap<String,Point3f> hm = entity.getNamedPointsHashMap();
		if(hm!=null)
		{
			Set<String> keys = hm.keySet();
			Iterator<String> it = keys.iterator();
			while(it.hasNext()){
				String name = it.next();
				Point3f point = hm.get(name);
				nodes.add(new NamedPointNode(name, point, entity, render2D, treeViewer));
			}
			nodes.add(new NamedPointNode("(BASE POINT)", new Point3f(), entity, render2D, treeViewer));
		}
		
		return nodes;
	}

	public void createTree(DefaultMutableTreeNode root) {
		DefaultMutableTreeNode node = new DefaultMutableTreeNode();
		node.setUserObject(this);
		root.add(node);
		for (NamedPointNode namedPointNode : namedPointNodes) {
			namedPointNode.createTree(node);
		}
	}

	public void mouseClicked(MouseEvent e) {
		// Each child flips on its own, so a mix of shown and hidden points stays mixed, only
		// inverted.
		if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2) {
			for (NamedPointNode node : namedPointNodes) {
				node.toggleVisible();
			}
			treeViewer.expandAll();
			render2D.repaint();
			treeViewer.repaint();
		} else {
			entity.drawNamedPointDebug(rootNode, namedPointNodes);
			render2D.repaint();
		}
	}

	public void render(JTree tree, Component cell, boolean isSelected, boolean expanded, boolean leaf, int row,
			boolean hasFocus) {
	}

	public String toString() {
		return entity.getId();
	}
}
