/*
 * Second level of the modularity tree, holding the assemblies filed under one category label. Each
 * incoming node is routed to a size bucket keyed by its size values, and the add override keeps
 * size buckets in ascending order of summed size.
 */
package net.lanmerex.icelib.report.lightweight.modularity;

import java.util.HashMap;

import javax.swing.JPanel;
import javax.swing.tree.MutableTreeNode;

import net.lanmerex.icelib.report.ReportNode;
import net.lanmerex.icelib.report.lightweight.LightweightReportNode;
import net.lanmerex.utilities.GenericGridBagLayout;

public class ModularityClassBucketNode<K extends ReportNode> extends LightweightReportNode<K> {

	private String className;

	public ModularityClassBucketNode(String theClassName) {
		super();
		className = theClassName;
	}

	public String getInfo() {
		return super.getInfo() + " " + className;
	}

	@Override
	public void paintDetails(JPanel panelToPaintTo) {
		HashMap valueMap = new HashMap();
		valueMap.put("Class Name:", className);
		valueMap.put("Quantity:", getQuantity());

		GenericGridBagLayout.putMapOnPanel(valueMap, panelToPaintTo);

	}

	@Override
	public String getCompareKey() {
		return className;
	}


	public void addToReport(K newBranch) {
		HashMap<String, Float> sizeCompareValues = newBranch.getSizeCompareValues();
		// The key comes from the same compileSizeKey the size bucket returns as its compare key,
		// so equal size maps share one bucket.
		LightweightReportNode existingBucket = findChildBucket(ModularitySizeBucketNode.compileSizeKey(sizeCompareValues));
		if (existingBucket == null) {
			// didn't find bucket. Create one for this bucket
			existingBucket = new ModularitySizeBucketNode(sizeCompareValues);
			add(existingBucket);
		}
		existingBucket.addToReport(newBranch);
	}

	/**
	 * Every child must be a ModularitySizeBucketNode, or the cast fails.
	 */
	public void add(MutableTreeNode bucket) {
		ModularitySizeBucketNode<K> mabucket = (ModularitySizeBucketNode<K>)bucket;
		int index = getSizeBucketIndex(mabucket);
		insert(bucket,index);
	}

	/**
	 * Returns the position of the first child that compares larger: with totals 1200 and 2400
	 * present, 1800 gets index 1, and an equal total goes after its match.
	 */
	private int getSizeBucketIndex(ModularitySizeBucketNode<K> bucket) {
		for (int i = 0; i< getChildCount();i++) {
			if (bucket.compareTo((ModularitySizeBucketNode<K>)getChildAt(i))<0) {
				return i;
			}
		}
		return getChildCount();
	}

}
