package net.dalmedex.test.icelib.quote.TestQuote.furniture;

import java.util.Vector;

import net.lanmerex.icelib.report.worksheet.main.furniture.GeneralColumnNames;

/**
 * The furniture quote tests: a plan is quoted and the quote's CSV lines are compared with the
 * lines recorded for it.
 */
public final class GeneralQuoteTestCase
{
	private GeneralQuoteTestCase()
	{
	}

	/**
	 * The quote columns the furniture tests record and compare, in order.
	 */
	public static Vector<String> getHeadings()
	{
		Vector<String> headings = new Vector<String>();
		headings.add(GeneralColumnNames.BUCKET_TYPE);
		headings.add(GeneralColumnNames.PARENT);
		headings.add(GeneralColumnNames.ITEM);
		headings.add(GeneralColumnNames.DESCRIPTION);
		headings.add(GeneralColumnNames.CATALOG);
		headings.add(GeneralColumnNames.QUANTITY);
		headings.add(GeneralColumnNames.LIST);
		headings.add(GeneralColumnNames.EXT_LIST);
		return headings;
	}
}
