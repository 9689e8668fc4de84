package net.dalmedex.test;

public class LoggedTests extends junit.framework.TestSuite
{
}
