/*
 * Serves a tree of TreeNode objects to a JXTreeTable, using the column names given at
 * construction. Column 0 shows the node itself. Other columns ask a TreeTableRow for the value
 * named by the column; that row is either the node itself or a DefaultMutableTreeNode's user
 * object.
 */
package net.lanmerex.icelib.ui.dataEditor.treetables;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.jdesktop.swingx.treetable.AbstractTreeTableModel;

public class SimpleTreeTableModel extends AbstractTreeTableModel
{

	private String[] columns;
	
	
	public SimpleTreeTableModel(TreeNode rootNode, String... columns)
	{
		super(rootNode);
		this.columns = columns;
	}
	
	public SimpleTreeTableModel(TreeNode rootNode, Vector<String> columns)
	{
		super(rootNode);
		this.columns = convertToStringArray(columns);
	}
	
	private static String[] convertToStringArray(Vector<String> columnsNamesVector)
	{
		String[] columns = new String[columnsNamesVector.size()];
		int c = 0;
		Iterator<String> iterator = columnsNamesVector.iterator();
		while(iterator.hasNext())
			columns[c++] = iterator.next();
		return columns;
	}
	
	@Override
	public int getColumnCount()
	{
		return columns.length;
	}

	@Override
	public String getColumnName(int column)
	{
		return columns[column];
	}
	
	public Object getValueAt(Object value, int column)
	{
		// A node that neither is nor holds a TreeTableRow shows null in every column after the
		// first.
		if(column==0)
			return value;
		
		if (value instanceof TreeTableRow)
		{
			TreeTableRow trow = (TreeTableRow) value;
			return trow.getValueForColumn(getColumnName(column));
		}
		else if (value instanceof DefaultMutableTreeNode)
		{
			DefaultMutableTreeNode dmtn = (DefaultMutableTreeNode) value;
			Object userObject = dmtn.getUserObject();
			
			if(userObject instanceof TreeTableRow)
				return ((TreeTableRow)userObject).getValueForColumn(getColumnName(column));
		}

		return null;		
	}

	public Object getChild(Object parent, int index)
	{
		// Every node passed in must be a TreeNode, or these casts fail.
		return ((TreeNode) parent).getChildAt(index);
	}

	public int getChildCount(Object parent)
	{
		return ((TreeNode) parent).getChildCount();
	}

	public int getIndexOfChild(Object parent, Object child)
	{
		if (parent == null || child == null)
			return -1;
		return ((TreeNode) parent).getIndex((TreeNode) child);
	}

	/**
	 * Replaces the root node and tells the listeners that the whole tree changed.
	 */
	public void setRoot(TreeNode root)
	{
		this.root = root;
		modelSupport.fireNewRoot();
	}

	/**
	 * Tells the listeners that the structure below the node changed, for example after its
	 * children were removed and loaded again.
	 */
	public void reload(TreeNode node)
	{
		LinkedList<Object> path = new LinkedList<Object>();
		// Collects ancestors up to and including the root and stops there, so the path begins at
		// the root.
		for (TreeNode n = node; n != null; n = (n == root) ? null : n.getParent())
			path.addFirst(n);
		modelSupport.fireTreeStructureChanged(new TreePath(path.toArray()));
	}
}
