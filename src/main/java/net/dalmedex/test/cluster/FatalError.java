package net.dalmedex.test.cluster;

/**
 * An error after which ICE can not go on. It is unchecked, so it passes through code that does
 * not declare it up to the command queue or the caller that handles it.
 */
public class FatalError extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	public FatalError(String message, Throwable cause)
	{
		super(message, cause);
	}
}
