package net.dalmedex.test.framework.fail;

import junit.framework.TestCase;

import org.apache.log4j.Logger;

/**
 * Base of the tests whose failure is logged as well as reported: a failing test's name and
 * reason go to the log before the failure is passed on.
 */
public abstract class FailTestCase extends TestCase
{
	private static Logger logger = Logger.getLogger(FailTestCase.class);

	public FailTestCase()
	{
		super();
	}

	public FailTestCase(String name)
	{
		super(name);
	}

	@Override
	public void runBare() throws Throwable
	{
		try
		{
			super.runBare();
		}
		catch (Throwable t)
		{
			logger.error("FAILED " + getClass().getName() + "." + getName() + ": " + t.getMessage(), t);
			throw t;
		}
	}
}
