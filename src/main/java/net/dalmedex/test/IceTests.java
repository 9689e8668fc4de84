package net.dalmedex.test;

public class IceTests extends junit.framework.TestSuite
{
}
