package net.dalmedex.test.cluster;

public class FatalError extends RuntimeException
{
}
