/*
 * Supplies per-option verification values for a tree-table row. The constructor fills a
 * column-to-value map with the catalog-part check and the indicator reachability check.
 * Reachability is computed once for the options of every world type by building an IndicatorNode
 * tree per type. The result is kept in a static cache. getSummary reports asset-file presence as
 * tab-separated flags.
 */
package net.lanmerex.icelib.ui.dataEditor.treetables.verification;

import java.util.HashMap;
import java.util.HashSet;

import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Priority;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.ui.dataEditor.treetables.TreeTableRow;
import net.dalmedex.icebox.utilities.Resource;

public class OptionRowVerifier implements TreeTableRow {
	private OptionObject option = null;
	private HashMap<String, String> values = null;

	/**
	 * Shared by all instances and built on first use; nothing shown ever resets it.
	 */
	private static HashMap<OptionObject, Boolean> reachableMap = null;

	public OptionRowVerifier(OptionObject object) {
		option = object;
		compileValues();
	}

	public Object getValueForColumn(String columnName) {
		if (values == null) {
			compileValues();
		}
		// Only keys stored by compileValues give non-null values.
		return values.get(columnName);
	}

	public static String[] getColumns() {
		return new String[] { "Options", "Ice Option", "Imported", "Reachable via Indicators" };
	}

	protected void compileValues() {
		values = new HashMap<String, String>();
		values.put("Catalog Option", catalogOptionCheck());
		values.put("Reachable via Indicators", reachableViaIndicatorsCheck());
	}

	protected String catalogOptionCheck() {
		if (option.getCatalogPart() == null) {
			return "Missing";
		}
		return "Found";
	}

	protected String quoteMainHeadingCheck() {
		if (option.getReportMainHeading() == null) {
			return "Missing";
		}
		return "Found";
	}

	protected String quoteSubHeadingCheck() {
		if (option.getReportSubHeading() == null) {
			return "Missing";
		}
		return "Found";
	}

	protected String assetCheck(String pathID, String filenameID) {
		String path = option.getAttributeValueAsString(pathID);
		String file = option.getAttributeValueAsString(filenameID);
		// Returns null when neither attribute is set, meaning no asset is expected; getSummary
		// counts that as 0.
		if (path == null && file == null) {
			return null;
		}
		if (Resource.getFileResource(option, pathID, filenameID) != null) {
			return "Found";
		}
		return "Missing";
	}

	protected String reachableViaIndicatorsCheck() {
		if (reachableMap == null) {
			reachableMap = new HashMap<OptionObject, Boolean>();
			for (TypeObject type : Solution.getWorldTypes().values()) {
				Priority[] priorities = type.getPriorityList();
				// Types without a priority list add no entries, so their options produce "null"
				// below.
				if (priorities != null) {
					HashSet<OptionObject> reachables = new HashSet<OptionObject>();
					IndicatorNode root = new IndicatorNode("Root", priorities, 0);
					for (OptionObject oo : type.getPossibleOptionVector()) {
						root.addOption(oo);
					}
					root.collectReachableOptions(reachables);
					for (OptionObject oo : type.getPossibleOptionVector()) {
						// An option belonging to several types keeps the result from the type
						// visited last.
						reachableMap.put(oo, reachables.contains(oo));
					}
				}
			}
		}
		// Concatenation yields "true", "false", or "null" when the option was never mapped.
		return reachableMap.get(option) + "";
	}

	public String getSummary() {
		// Five flags in the order SVG, ASE, CAD, large icon, small icon, for example
		// "1\t0\t0\t1\t1".
		return ("Found".equals(assetCheck("SVG_Path", "SVG_File")) ? "1" : "0") + "\t" + ("Found".equals(assetCheck("ASE_Path", "ASE_File")) ? "1" : "0") + "\t" + ("Found".equals(assetCheck("CAD_Path", "CAD_File")) ? "1" : "0") + "\t" + ("Found".equals(assetCheck("Option_Icon_Path", "Option_Large_Icon_File")) ? "1" : "0") + "\t" + ("Found".equals(assetCheck("Option_Icon_Path", "Option_Small_Icon_File")) ? "1" : "0");
	}
}
