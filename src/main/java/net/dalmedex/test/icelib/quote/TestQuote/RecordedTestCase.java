package net.dalmedex.test.icelib.quote.TestQuote;

import junit.framework.TestCase;

import org.apache.log4j.Logger;

/**
 * Base of the tests that compare what ICE produces now with a result recorded before (a
 * baseline kept in the tests folder).
 */
public abstract class RecordedTestCase extends TestCase
{
	private static Logger logger = Logger.getLogger(RecordedTestCase.class);

	public RecordedTestCase(String name)
	{
		super(name);
	}

	@Override
	protected void tearDown() throws Exception
	{
		logger.info("Finished recorded test " + getName());
		super.tearDown();
	}
}
