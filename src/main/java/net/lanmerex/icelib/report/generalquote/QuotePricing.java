/*
 * Contract for the pricing strategy of a general quote report, parameterized by quote type and
 * first-level bucket type. It names the report, resets prices, adds a first-level bucket's price
 * under a category, and writes totals, per-square-foot figures, subtotals, extended prices, price
 * headings and sales-order totals into StringBuffers supplied by the caller.
 */
package net.lanmerex.icelib.report.generalquote;

import net.lanmerex.icelib.main.TypeableEntity;

public interface QuotePricing<Q extends GeneralQuote, F extends GeneralQuoteFirstLevelBucket>
{
    String getReportName();

    void resetPrices();

    void writeXMLForTotalSellPrice(Q quote, StringBuffer summaryBuffer);

    void writeXMLForTotalExcludingFloor(StringBuffer summaryBuffer);

    void writeXMLForTotalPrice(StringBuffer summaryBuffer);

    void writeXMLForTotalExcludingFloorSqFt(StringBuffer summaryBuffer, float totalSqFt);

    void writeXMLForTotalPerSqFt(Q quote, StringBuffer summaryBuffer);

    void processSummaryObjects(String category, StringBuffer summaryBuffer, float sqFootagePrice);

    void writeXMLForSubtotal(StringBuffer xmlBuffer, GeneralQuoteSectionBucket generalQuoteSectionBucket);

    void writeXMLForExtendedPrice(StringBuffer xmlBuffer, GeneralQuoteXMLWriteable writeable, TypeableEntity typeableEntity);

    void writeXMLForPriceHeadings(StringBuffer xmlBuffer);

    void writeTotalSellPriceForSO(StringBuffer footerBuffer, F firstLevelBucket);

    void addToTotalPrice(F firstLevelBucket, String category);
}
