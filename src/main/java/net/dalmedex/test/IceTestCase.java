package net.dalmedex.test;

public abstract class IceTestCase extends junit.framework.TestCase
{
}
