package net.lanmerex.icelib.report.generalquote;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.report.ReportNode;

/**
 * Each getter returns the bucket at its level under which the given node should place entity e.
 */
public interface GeneralQuoteInterface
{
	// @return the interface required that the item must implement in order to
	// add to the quote
	public Class	getRequiredInterfaceForQuote();
	
	public ReportNode getFirstLevelBucket(GeneralQuoteReportNode node, EntityObject e);
	
	public ReportNode getSubCategoryBucket(GeneralQuoteReportNode node, EntityObject e);
	
	public ReportNode getCategoryBucket(GeneralQuoteReportNode node, EntityObject e);

	public ReportNode getSectionBucket(GeneralQuoteReportNode node, EntityObject e);
}
