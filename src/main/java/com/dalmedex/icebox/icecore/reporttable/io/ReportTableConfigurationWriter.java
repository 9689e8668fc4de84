/*
 * Flattens a ReportTableLayout into java.util.Properties for storage. The public entry point runs
 * four writers in order: general sheet settings, numbered column entries, the sorter and the
 * filter. Columns, the sorter and filter rules each add keys prefixed by their own id, so they
 * share one key space and a repeated id replaces the earlier value.
 */
package com.dalmedex.icebox.icecore.reporttable.io;

import com.dalmedex.icebox.icecore.reporttable.configuration.ReportTableColumnLayout;
import com.dalmedex.icebox.icecore.reporttable.configuration.ReportTableConfigurationConsumer;
import com.dalmedex.icebox.icecore.reporttable.configuration.ReportTableLayout;
import com.dalmedex.icebox.icecore.reporttable.data.filters.ReportTableFilter;
import com.dalmedex.icebox.icecore.reporttable.data.filters.rules.ReportTableFilterRule;
import com.dalmedex.icebox.icecore.reporttable.data.sorters.ReportTableSorter;

import java.util.List;
import java.util.Properties;

public class ReportTableConfigurationWriter {

	public Properties serializeTableLayout(String id, ReportTableLayout layout) {
		Properties aLayout = new Properties();
		writeGeneralProperties(aLayout, layout);
		writeColumnProperties(aLayout, layout);
		writeSortProperties(aLayout, layout);
		writeFilterProperties(aLayout, layout);
		return aLayout;
	}

	
	private void writeGeneralProperties(Properties aLayout, ReportTableLayout layout) {
		// Row height is always written, but window sizes only when set, so an absent key stands
		// for no saved size.
		aLayout.setProperty("sheet.rowHeight", String.valueOf(layout.getRowHeight()));
		if (layout.getWindowHeight() != null) {
			aLayout.setProperty("sheet.windowHeight", String.valueOf(layout.getWindowHeight()));
		}
		if (layout.getWindowWidth() != null) {
			aLayout.setProperty("sheet.windowWidth", String.valueOf(layout.getWindowWidth()));
		}
		aLayout.setProperty("sheet.allowUserSort", String.valueOf(layout.isAllowUserSort()));
		aLayout.setProperty("sheet.allowUserHideColumns", String.valueOf(layout.isAllowUserHideColumns())); 
		aLayout.setProperty("sheet.showMainMenu", String.valueOf(layout.isShowMainMenu()));
	}
	
	private void writeColumnProperties(Properties aLayout, ReportTableLayout layout) {
		// Column numbering starts at 1 and follows the list order: a second column with id price
		// and display name Price gives sheet.column2 = price,Price plus price.width, price.visible
		// and price.alignment.
		int i = 1;
		for (ReportTableColumnLayout column : layout.getColumnLayouts()) {
			String id = column.getId();
			aLayout.setProperty("sheet.column" + i, id + "," + column.getDisplayName()); 
			aLayout.setProperty(id + ".width", Integer.toString(column.getWidth())); 
			aLayout.setProperty(id + ".visible", Boolean.toString(column.isVisible()));
			aLayout.setProperty(id + ".alignment", column.getAlignment().getLabel());
			i++;
		}

	}

	private void writeSortProperties(Properties aLayout, ReportTableLayout layout) {
		ReportTableSorter sorter = layout.getSorter();
		if (sorter != null) {
			String id = sorter.getID();
			String type = sorter.getType();
			aLayout.setProperty("sheet.sort", id + "," + type);
			// The sorter must also implement ReportTableConfigurationConsumer, or this cast throws
			// ClassCastException.
			ReportTableConfigurationConsumer filOps = (ReportTableConfigurationConsumer) sorter;
			for(String key : filOps.getParameterPropertyKeys()) {
				// Unlike filter rule values, a null parameter value is not skipped here, and
				// Properties rejects it with NullPointerException.
				aLayout.setProperty(id+"."+key, filOps.getParameterValue(key));
			}
		}
	}

	private void writeFilterProperties(Properties aLayout, ReportTableLayout layout) {
		ReportTableFilter filter = layout.getFilter();
		if (filter != null) {
			aLayout.setProperty("sheet.filter", filter.getFilterExpression());
			List<ReportTableFilterRule> rules = filter.getRules();
			if (rules != null) {
				int i = 1;
				for (ReportTableFilterRule rule : rules) {
					String id = rule.getId(); 
					// The post-increment numbers rules from 1, so the first rule becomes
					// sheet.filterRule1 with its id and type name joined by a comma.
					aLayout.setProperty("sheet.filterRule" + i++ , id + "," + rule.getType().getName());
					ReportTableConfigurationConsumer filOps = (ReportTableConfigurationConsumer) rule;
					for(String key : filOps.getParameterPropertyKeys()) {
						String value = filOps.getParameterValue(key);
						if(value != null) {
							aLayout.setProperty(id+"."+key, value);
						}
					}
				}
			}
		}
	}
	
	
}
