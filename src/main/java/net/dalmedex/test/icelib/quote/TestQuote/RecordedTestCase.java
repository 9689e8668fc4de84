package net.dalmedex.test.icelib.quote.TestQuote;

public abstract class RecordedTestCase extends junit.framework.TestCase
{
}
