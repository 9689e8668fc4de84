/*
 * Checked exception for a missing version; each of its four constructors forwards the message
 * and/or cause to Exception.
 */
package net.dalmedex.icecore.versioncontrol;

public class MissingVersionException extends Exception
{
	public MissingVersionException(String message)
	{
		super(message);
	}

	public MissingVersionException()
	{
		super();
	}

	public MissingVersionException(Exception e)
	{
		super(e);
	}

	public MissingVersionException(String message, Exception e)
	{
		super(message,e);
	}
}
