package net.dalmedex.icecore.basemodule.util;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeableEntity;

/**
 * 
 * The root node in the Find Option tool.  It shows the given entity with a child
 * node for each possible option of the entity's current type.
 *
 */
public class FindOptionsRootNode implements TreeViewNode
{
	private TypeableEntity entity = null;
	
	public FindOptionsRootNode(TypeableEntity entity)
	{
		this.entity = entity;
	}
	
	/**
	 * Creates the object's section of the editor tree by creating a DefaultMutableTreeNode
	 * with this as the user object and inserting it as the newChild param.
	 * @param parent
	 */
	public void createTree(DefaultMutableTreeNode parent)
	{
		// Option nodes go under this node's tree node, not under parent.
		DefaultMutableTreeNode newChild = new DefaultMutableTreeNode();
		newChild.setUserObject(this);
		parent.add(newChild);
		// add nodes for all possible options
		for (OptionObject option : entity.getCurrentType().getPossibleOptionVector())
		{
			FindOptionsOptionNode optionNode = new FindOptionsOptionNode(option, entity);
			optionNode.createTree(newChild);
		}
	}
	
	/**
	 * Clicks on the root do nothing.
	 */
	public void mouseClicked(MouseEvent e)
	{
		
	}
	
	public void render(JTree tree, Component component, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus)
	{
		if (component instanceof JLabel)
		{
			((JLabel)component).setFont(new Font("Courier",Font.PLAIN,12));
		}
	}
	
	@Override
	public String toString()
	{
		return entity.getId();
	}
}
