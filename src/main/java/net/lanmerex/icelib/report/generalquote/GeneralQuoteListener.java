/*
 * Observer notified after a GeneralQuote compiles and when it is destroyed.
 */
package net.lanmerex.icelib.report.generalquote;

public interface GeneralQuoteListener
{
	void postCompile(GeneralQuote gn);
	void quoteDestroyed(GeneralQuote gn);
}
