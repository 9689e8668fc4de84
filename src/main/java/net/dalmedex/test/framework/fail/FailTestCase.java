package net.dalmedex.test.framework.fail;

public abstract class FailTestCase extends junit.framework.TestCase
{
}
