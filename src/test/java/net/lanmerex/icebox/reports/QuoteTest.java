package net.lanmerex.icebox.reports;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import java.io.File;

import org.junit.Test;

import net.lanmerex.icebox.BehindTheCheck;

/**
 * The quote of a plan behind the licence check: parts of the user's catalog placed from the
 * window, priced from the catalog, quoted, and exported from the quote's worksheet as CSV with
 * their quantities, prices and totals; an empty plan gives an empty quote.
 */
public class QuoteTest
{
	static final String CATALOGS = new File("target/test-classes/catalogs").getAbsolutePath();

	static final String HEADINGS = "Description|Item|Catalog|Quantity|User Tag|Sell - %|Sell + %|Margin %|Purchase %|List|Sell|Purchase|Ext List|Ext Sell|Ext Purchase|n";

	@Test(timeout = 240000)
	public void aPlanWithPricedItemsIsQuotedAndExported() throws Exception
	{
		assumeTrue("no display", System.getenv("DISPLAY") != null);
		String out = BehindTheCheck.run(QuoteJob.class, "-", CATALOGS, "DSK-1200", "DSK-1200", "CAB-3D", new File("target/quote-priced").getAbsolutePath());
		assertTrue(out, out.contains(BehindTheCheck.DONE));
		assertTrue(out, out.contains("JOB item CAT_OWN_DESKS_P_DSK-1200 price=450.0"));
		assertTrue(out, out.contains("JOB item CAT_OWN_DESKS_P_CAB-3D price=310.0"));
		assertTrue(out, out.contains("JOB quote total=1210.0"));
		assertTrue(out, out.contains("JOB worksheet csv=" + HEADINGS + "|Root||||||||||||||n"
				+ "Desk 1200 x 600|DSK-1200|DESKS|2||0.00%|0.00%|0.00%|0.00%|450.00|450.00|450.00|900.00|900.00|900.00|n"
				+ "Cabinet, three drawers|CAB-3D|DESKS|1||0.00%|0.00%|0.00%|0.00%|310.00|310.00|310.00|310.00|310.00|310.00|n\n"));
		assertFalse(out, out.contains("Unexpected Critical Error"));
	}

	@Test(timeout = 240000)
	public void anEmptyPlanGivesAnEmptyQuote() throws Exception
	{
		assumeTrue("no display", System.getenv("DISPLAY") != null);
		String out = BehindTheCheck.run(QuoteJob.class, "-", CATALOGS, new File("target/quote-empty").getAbsolutePath());
		assertTrue(out, out.contains(BehindTheCheck.DONE));
		assertTrue(out, out.contains("JOB quote total=0.0"));
		assertTrue(out, out.contains("JOB worksheet csv=" + HEADINGS + "|Root||||||||||||||n\n"));
	}
}
