/*
 * Tree node that wraps one option; its sort index feeds the parent subheading's calculation of the
 * next option index.
 */
package net.lanmerex.icelib.ui.dataEditor.quotebuilder;

import javax.swing.tree.DefaultMutableTreeNode;

import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.ui.dataEditor.database.QueryLogger;

public class QuoteOption extends DefaultMutableTreeNode {
	
	protected OptionObject option;
	protected static final String OPTION_TABLE = "report_sort_lookup";
	public QuoteOption(OptionObject option) {
		this.option = option;
	}
	
	public OptionObject getOption() {
		return option;
	}

	/**
	 * Builds an update for this option's row in the sort lookup table from its current sort index
	 * and passes it to the shared query logger.
	 */
	public void logUpdateIndexQuery() {
		String query = "update report_sort_lookup set item_index = '" + option.getReportItemSortIndex() + "' where option_id = '" + option.getId() + "';";
		QueryLogger.getInstance().log(query);
	
		
	}
}
