package net.dalmedex.test;

import junit.framework.TestCase;

import org.apache.log4j.Logger;

/**
 * Base of ICE's test cases: logs the start and end of each test.
 */
public abstract class IceTestCase extends TestCase
{
	private static Logger logger = Logger.getLogger(IceTestCase.class);

	public IceTestCase(String name)
	{
		super(name);
	}

	@Override
	protected void setUp() throws Exception
	{
		super.setUp();
		logger.info("Starting " + getClass().getName() + "." + getName());
	}

	@Override
	protected void tearDown() throws Exception
	{
		logger.info("Finished " + getClass().getName() + "." + getName());
		super.tearDown();
	}
}
