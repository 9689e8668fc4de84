package net.dalmedex.icecore.basemodule.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.MouseEvent;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.ui.dataEditor.DataEditorMainFrame;
import net.lanmerex.utilities.EnumerationIterator;
import net.lanmerex.utilities.StringUtilities;

/**
 * Tree row for one option. It is green when some entity of the same type in the solution currently
 * uses the option, and red otherwise.
 */
public class FindOptionsOptionNode implements TreeViewNode
{
	private OptionObject option = null;
	private boolean foundInSolution = false;
	private TypeableEntity entity = null;
	
	
	/**
	 * @param option
	 * @param entity
	 */
	public FindOptionsOptionNode(OptionObject option, TypeableEntity entity)
	{
		this.option = option;
		this.entity = entity;
		// Computed once. Later changes to the solution show only after the tree is rebuilt.
		this.foundInSolution = isOptionInSolution(option, entity);
	}
	
	/**
	 * Search through the solution and look for an entity of the same type 
	 * that uses the given option 
	 * @param option
	 * @param entity
	 * @return
	 */
	private static boolean isOptionInSolution(OptionObject option, TypeableEntity entity)
	{
		boolean found = false;
		// An entity outside any solution never finds its option.
		Solution solution = entity.getSolution();
		if (solution != null)
		{
			// iterate over solution
			Iterator iter = new EnumerationIterator(solution.breadthFirstEnumeration());
			while (iter.hasNext() && !found)
			{
				Object obj = iter.next();
				if (obj instanceof TypeableEntity)
				{
					TypeableEntity typeable = (TypeableEntity)obj;
					// Types and options are compared by identity. The given entity is part of the
					// enumeration, so its own current option is found whenever it is in the
					// solution.
					if (typeable.getCurrentType() == entity.getCurrentType() &&
						typeable.getCurrentOption() == option)
					{
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Creates the object's section of the editor tree by creating a DefaultMutableTreeNode
	 * with this as the user object and inserting it as the newChild param.
	 * @param parent
	 */
	public void createTree(DefaultMutableTreeNode parent)
	{
		DefaultMutableTreeNode newChild = new DefaultMutableTreeNode();
		newChild.setUserObject(this);
		parent.add(newChild);
	}
	
	public void mouseClicked(MouseEvent e)
	{
		// Only a left double-click opens the option in the data editor.
		if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2)
		{
			DataEditorMainFrame deframe = DataEditorMainFrame.getInstance();
			deframe.openView(option);
		}
	}
	
	public void render(JTree tree, Component component, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus)
	{
		if (component instanceof JLabel)
		{
			((JLabel)component).setFont(new Font("Courier",Font.PLAIN,12));
			if (foundInSolution)
			{
				((JLabel)component).setForeground(Color.GREEN);
			}
			else
			{
				((JLabel)component).setForeground(Color.RED);
			}
		}
	}
	
	@Override
	public String toString()
	{
		// Padding to 50 lines up descriptions in the monospaced Courier font.
		String string = StringUtilities.padEnd(option.getId() + 
				(option == entity.getCurrentOption() ? " (Current Option)" : ""), 50, ' ');
		return  string + option.getDescription();
	}
}
