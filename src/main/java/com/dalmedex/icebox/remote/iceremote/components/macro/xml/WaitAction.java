/*
 * Blocks the calling thread for the number of seconds in the seconds attribute, converted to
 * milliseconds for Thread.sleep.
 */
package com.dalmedex.icebox.remote.iceremote.components.macro.xml;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Gets the thread to sleep a number of seconds.
 */
@XmlType(name = "WaitAction")
public class WaitAction extends AbstractAction
{
	private static final long SECONDS_TO_MILLISECONDS = 1000;

	private long waitTimeSeconds;

	public void execute()
	{
		try
		{
			// For example, seconds=3 sleeps 3000 ms.
			Thread.sleep(waitTimeSeconds * SECONDS_TO_MILLISECONDS);
		}
		catch (InterruptedException ex)
		{
			// Restores the interrupt flag so later code can still see the interruption; the wait
			// just ends early.
			Thread.currentThread().interrupt();
		}

	}

	@XmlAttribute(name = "seconds")
	public long getWaitTimeSeconds()
	{
		return waitTimeSeconds;
	}

	public void setWaitTimeSeconds(long waitTimeSeconds)
	{
		this.waitTimeSeconds = waitTimeSeconds;
	}

}
