package net.lanmerex.icelib.report.lightweight;

import java.util.Collection;
import java.util.Iterator;

import javax.swing.JPanel;
import javax.swing.tree.DefaultMutableTreeNode;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.utilities.EnumerationIterator;

/**
 * Tree node for a report, where K is the type of item filed into the tree. Quantity, selection and
 * containsAny default to walking the children, so leaf types must override them.
 */
public abstract class LightweightReportNode<K> extends DefaultMutableTreeNode
{
	public abstract void paintDetails(JPanel detailsPanel);

	public void setSelected(boolean selected)
	{
		Iterator<LightweightReportNode<K>> keys = getChildren();

		while(keys.hasNext())
		{
			keys.next().setSelected(selected);
		}
	}

	@Override
	public String toString()
	{
		return getInfo();
	}

	/**
	 * @return a stringified version of this entry fitting into tree table columns.
	 */
	public String getInfo()
	{
		return "Quantity: "+getQuantity();
	}

	/**
	 * @return the key used to find this node among its parent's children
	 */
	public abstract String getCompareKey();

	/**
	 * Add this thing to the report. If the thing can't be added, go into the report and figure out what should become a child bucket of this.
	 *
	 * @param thing
	 */
	public abstract void addToReport(K thing);

	/**
	 * Sum of the children's quantities; a node without children counts 0.
	 */
	public int getQuantity()
	{
		int result = 0;
		Iterator<LightweightReportNode<K>> keys = getChildren();

		while(keys.hasNext())
		{
			result += keys.next().getQuantity();
		}

		return result;
	}

	/**
	 * Search through string of children to find the report node we are looking for.
	 * @param compareKey
	 * @return the matching child, or null if none matches
	 */
	public LightweightReportNode<K> findChildBucket(String compareKey)
	{
		// Linear scan returning the first child whose key equals compareKey; a null compareKey
		// throws NullPointerException.
		Iterator<LightweightReportNode<K>> keys = getChildren();

		while(keys.hasNext())
		{
			LightweightReportNode<K> bucket = keys.next();
			if(compareKey.equals(bucket.getCompareKey()))
				return bucket;
		}

		return null;
	}

	public Iterator<LightweightReportNode<K>> getChildren()
	{
		return new EnumerationIterator(children());
	}

	/**
	 * Recurse through the tree of this node and return true if <i>any</i> leaf reference any of the passed in objects.<br/>
	 * By default, assume false.
	 *
	 * @param entities
	 */
	public boolean containsAny(Collection<EntityObject> entities)
	{
		// Default, check children.
		Iterator<LightweightReportNode<K>> keys = getChildren();

		// Stops at the first child that matches.
		while(keys.hasNext())
		{
			if(keys.next().containsAny(entities))
				return true;
		}

		return false;
	}
}
