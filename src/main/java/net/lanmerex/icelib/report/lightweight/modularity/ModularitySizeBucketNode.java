/*
 * Third level of the modularity tree, grouping assemblies with identical size values; each added
 * node becomes a ModularityAssemblyBucketNode child. The size map supplies this bucket's key, its
 * displayed values and its sort weight.
 */
package net.lanmerex.icelib.report.lightweight.modularity;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JPanel;

import net.lanmerex.icelib.report.ReportNode;
import net.lanmerex.icelib.report.lightweight.LightweightReportNode;
import net.lanmerex.utilities.GenericGridBagLayout;
import net.lanmerex.utilities.MeasurementUtility;

public class ModularitySizeBucketNode<K extends ReportNode> extends LightweightReportNode<K> {

	private HashMap<String, Float> sizeCompareValues;

	public ModularitySizeBucketNode(HashMap<String, Float> sizeCompareValues) {
		super();
		this.sizeCompareValues = sizeCompareValues;
	}

	public String getInfo() {
		return super.getInfo() + " " + compileSizeKey(sizeCompareValues);
	}

	@Override
	public void paintDetails(JPanel panelToPaintTo) {		
		Map<String, String> valueMap = getFormattedSizeMap();
		valueMap.put("Quantity:", getQuantity() + "");
		
		GenericGridBagLayout.putMapOnPanel(valueMap, panelToPaintTo);		
	}

	@Override
	public String getCompareKey() {
		return compileSizeKey(sizeCompareValues);
	}


	public void addToReport(K newBranch) {
		// add wall object as child. It is at the end of the tree, so no children
		super.add(new ModularityAssemblyBucketNode<>(newBranch));
	}

	private Map<String,String> getFormattedSizeMap() {
		HashMap<String, String> result = new HashMap();
		for (String key : sizeCompareValues.keySet()) {
			// Values are treated as millimetres and divided by 25.4 before formatting, so 609.6 is
			// passed on as about 24.
			result.put(key, MeasurementUtility.parseUnitToString(sizeCompareValues.get(key)/25.4f));
		}
		return result;
	}

	/**
	 * Joins entries in the map's iteration order as name=value plus "mm", e.g. width 600.0 and
	 * height 2400.0 give "width=600.0mm height=2400.0mm" or the reverse.
	 */
	public static String compileSizeKey(HashMap<String, Float> sizeCompareValues) {
		String key = "";
		for (String theKey : sizeCompareValues.keySet()) {
			if (!key.equals("")) {
				key += " ";
			}
			key = key + theKey + "=" + sizeCompareValues.get(theKey) + "mm";
		}
		return key;
	}

	/**
	 * Negative when this bucket's summed sizes are smaller; getSizeBucketIndex relies on this for
	 * ascending order.
	 */
	public int compareTo(ModularitySizeBucketNode<K> other) {
		// do this by adding up total of sizes for both MACompareValues and returning difference
		return getTotalOfSizes() - other.getTotalOfSizes();
	}

	private int getTotalOfSizes() {
		int total = 0;
		for (Float sizeValue : sizeCompareValues.values()) {
			// The compound assignment truncates to int after each addition, so 600.5 then 1200.7
			// give 600 and then 1800.
			total += sizeValue;
		}
		return total;
	}
}
