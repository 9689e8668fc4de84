/*
 * Groups dimensions under one class label and splits them into size buckets, one per distinct key
 * from AutoDimensionSizeBucketNode.compileDimensionKey. addToReport finds the bucket with that
 * key, creates it when absent and hands the dimension on, while the overridden add keeps buckets
 * sorted by their dimension's compareTo.
 */
package net.lanmerex.icelib.report.lightweight.dimension;

import java.util.HashMap;

import javax.swing.JPanel;
import javax.swing.tree.MutableTreeNode;

import net.lanmerex.icelib.main.IceDimension;
import net.lanmerex.icelib.report.lightweight.LightweightReportNode;
import net.lanmerex.utilities.GenericGridBagLayout;

public class AutoDimensionClassBucketNode<K extends IceDimension> extends LightweightReportNode<K>
{
	private String className;

	public AutoDimensionClassBucketNode(String className)
	{
		this.className = className;
	}

	@Override
	public String getCompareKey()
	{
		return className;
	}

	@Override
	public String getInfo()
	{
		return super.getInfo()+" "+className;
	}

	@Override
	public void paintDetails(JPanel detailsPanel)
	{
		HashMap<String, Object> entries = new HashMap<>();

		entries.put("Class Name:", className);
		entries.put("Quantity:", getQuantity());

		GenericGridBagLayout.putMapOnPanel(entries, detailsPanel);
	}

	@Override
	public void addToReport(K thing)
	{
		IceDimension dim = thing;
		LightweightReportNode<K> entry = findChildBucket(AutoDimensionSizeBucketNode.compileDimensionKey(dim));

		if(entry == null)
		{
			entry = new AutoDimensionSizeBucketNode<K>(dim);
			add(entry);
		}

		entry.addToReport(thing);
	}

	@Override
	public void add(MutableTreeNode newChild)
	{
		// Every child must be an AutoDimensionSizeBucketNode; any other node type makes this cast
		// throw ClassCastException.
		insert(newChild, getSizeBucketIndex((AutoDimensionSizeBucketNode<K>)newChild));
	}

	private int getSizeBucketIndex(AutoDimensionSizeBucketNode<K> newChild)
	{
		for(int i = 0; i < getChildCount(); i++)
		{
			AutoDimensionSizeBucketNode<K> child = (AutoDimensionSizeBucketNode<K>)getChildAt(i);

			// Strict less-than puts a new bucket after any it compares equal to; with children
			// ordered a, b, d, a new c lands at index 2.
			if(newChild.compareTo(child) < 0)
				return i;
		}

		return getChildCount();
	}
}
