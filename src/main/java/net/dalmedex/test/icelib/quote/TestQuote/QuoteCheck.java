package net.dalmedex.test.icelib.quote.TestQuote;

public class QuoteCheck
{
}
