/*
 * Swing tree node that carries one EntityObject, which can be replaced later; the constructor
 * leaves the node's own user object unset.
 */
package net.lanmerex.icelib.report.freight.nodes.item;

import javax.swing.tree.DefaultMutableTreeNode;

import net.lanmerex.icelib.main.EntityObject;

public class SubItemNode extends DefaultMutableTreeNode
{
	EntityObject obj;

	public SubItemNode(EntityObject obj)
	{
		super();
		this.obj = obj;
	}

	public EntityObject getObj()
	{
		return obj;
	}

	public void setObj(EntityObject obj)
	{
		this.obj = obj;
	}
}
