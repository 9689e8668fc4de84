/*
 * Tree node that wraps a report main heading and holds subheading nodes as children; it supplies
 * the index for a newly added subheading and records the SQL that saves its own heading index.
 */
package net.lanmerex.icelib.ui.dataEditor.quotebuilder;

import javax.swing.tree.DefaultMutableTreeNode;

import net.lanmerex.icelib.report.ReportMainHeading;
import net.lanmerex.icelib.ui.dataEditor.database.QueryLogger;

public class QuoteHeading extends DefaultMutableTreeNode {
	ReportMainHeading heading;
	protected String description;
	protected static final String HEADING_TABLE = "report_main_heading";

	public QuoteHeading(ReportMainHeading heading) {
		this.heading = heading;
	}

	public ReportMainHeading getHeading() {
		return heading;
	}

	/**
	 * Returns the last child's index plus one, so 3 becomes 4; an empty heading, or a last child
	 * that is not a subheading, gives 0.
	 */
	public float getNewSubHeadingIndex() {
		if (this.getChildCount() == 0)
			return 0f;

		if (this.getLastChild() instanceof QuoteSubHeading)
			return ((QuoteSubHeading) this.getLastChild()).getSubHeading().index + 1;

		return 0;
	}

	public void logUpdateIndexQuery() {
		String query = "update " + HEADING_TABLE + " set heading_index = '" + heading.index + "' where main_heading_id = '" + heading.mainheadingid + "';";
		QueryLogger.getInstance().log(query);
	}
}
