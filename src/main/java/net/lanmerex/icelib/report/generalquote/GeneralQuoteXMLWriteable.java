/*
 * Provides price strings, per unit and extended, selected by an integer quote type.
 */
package net.lanmerex.icelib.report.generalquote;

public interface GeneralQuoteXMLWriteable
{
    String getPriceByQuoteTypeForXML(int quoteType);
    String getExtendedPriceByQuoteTypeForXML(int quoteType);
}
