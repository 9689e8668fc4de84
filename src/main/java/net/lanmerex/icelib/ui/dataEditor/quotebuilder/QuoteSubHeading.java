/*
 * Tree node that wraps a report subheading and holds option nodes as children; it counts those
 * options for the renderer, supplies the next option sort index and records the SQL that saves its
 * own index.
 */
package net.lanmerex.icelib.ui.dataEditor.quotebuilder;

import javax.swing.tree.DefaultMutableTreeNode;

import net.lanmerex.icelib.report.ReportSubHeading;
import net.lanmerex.icelib.ui.dataEditor.database.QueryLogger;

public class QuoteSubHeading extends DefaultMutableTreeNode {
	protected ReportSubHeading subHeading;
	protected final static String SUB_HEADING_TABLE = "report_subheading";

	public QuoteSubHeading(ReportSubHeading subHeading) {
		this.subHeading = subHeading;
	}

	public ReportSubHeading getSubHeading() {
		return subHeading;
	}

	/**
	 * Children that are not options are skipped, so the count can be lower than getChildCount.
	 */
	public int getOptionCount() {
		int optionCount = 0;
		for (int i = 0; i < this.getChildCount(); i++)
			if (this.getChildAt(i) instanceof QuoteOption)
				optionCount++;
		return optionCount;
	}

	/**
	 * Gives the last option's sort index plus one, so 2.5 becomes 3.5; an empty subheading, or a
	 * last child that is not an option, gives 0.
	 */
	public float getNewOptionIndex() {
		
		if (this.getChildCount() == 0)
			return 0f;
	
		if (this.getLastChild() instanceof QuoteOption)
			return ((QuoteOption) this.getLastChild()).getOption().getReportItemSortIndex() + 1;

		return 0;
	}

	public void logUpdateIndexQuery() {
		String query = "update " + SUB_HEADING_TABLE + " set heading_index = '" + subHeading.index + "' where sub_heading_id = '" + subHeading.id + "';";
		QueryLogger.getInstance().log(query);
	}
}
