/*
 * Checks whether a call runs on the Swing event dispatch thread and, if so, fails unless a hash of
 * the current stack trace is on a configured list. The constructor parses a comma-separated list
 * into integers once; validate turns the current thread's stack into text, hashes it with
 * String.hashCode, and for an unknown hash throws SafeIterationValidationException whose message
 * gives the property line that would accept it. A known hash only logs a warning, and off the
 * event dispatch thread validate does nothing.
 */
package net.lanmerex.icebox;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.SwingUtilities;

import net.lanmerex.icelib.main.IceSafeIterationValidator;
import net.lanmerex.icelib.main.SafeIterationValidationException;

import org.apache.log4j.Logger;

public class DefaultSafeIterationValidator implements IceSafeIterationValidator
{

	private Collection<Integer> knownHashList = new ArrayList<Integer>();
	private String rawKnownHashList;

	private static Logger logger = Logger.getLogger(DefaultSafeIterationValidator.class);

	/**
	 * Construct a new DefaultSafeIterationValidator.
	 * 
	 * @param knownHashes
	 *            A comma-separated list of numbers that represent the known hash
	 *            codes. These legal stack traces avoid throwing the exception.
	 */
	public DefaultSafeIterationValidator(String knownHashes)
	{
		this.rawKnownHashList = knownHashes;
		String[] hashes;
		// An empty string gives no known hashes; otherwise every comma-separated piece must parse
		// as an int, with no surrounding spaces, or the constructor throws
		// IllegalArgumentException.
		if ("".equals(knownHashes + ""))
		{
			hashes = new String[0];
		}
		else
		{
			hashes = knownHashes.split(",");
		}
		try
		{
			for (String hash : hashes)
			{
				knownHashList.add(Integer.parseInt(hash));
			}
		}
		catch (NumberFormatException nfe)
		{
			throw new IllegalArgumentException(String.format("DefaultSafeIterationValidator was given an invalid hash code value to parse in: \"%s\"",
					knownHashes));
		}
	}

	private String getStackTraceAsString()
	{
		StringBuilder sb = new StringBuilder();
		for (StackTraceElement element : Thread.currentThread().getStackTrace())
		{
			// Each element's text holds class and method and, where available, file and line, so
			// the hash changes whenever any line on the calling path moves.
			sb.append(element.toString());
			sb.append("\n");
		}
		return sb.toString();
	}

	private Integer getStackTraceHash()
	{
		return getStackTraceAsString().hashCode();
	}

	@Override
	public void validate()
	{
		if (SwingUtilities.isEventDispatchThread())
		{
			Integer stackTraceHash = getStackTraceHash();
			if (!knownHashList.contains(stackTraceHash))
			{
				String msg;
				// With no configured list the message offers a fresh property line; otherwise it
				// shows the current line and that list with the new hash appended after a comma.
				if ("".equals(rawKnownHashList + ""))
				{
					msg = "If you wish to skip this error in future, put this line in the debug property file:\n"
							+ "debug.validateSafeIterationKnownHashes=" + stackTraceHash.toString();
				}
				else
				{
					msg = String.format("If you wish to skip this error in future, replace this line in the debug property file:\n"
							+ "debug.validateSafeIterationKnownHashes=%s\nwith:\n" + "debug.validateSafeIterationKnownHashes=%s,%s",
							rawKnownHashList, rawKnownHashList, stackTraceHash.toString());
				}
				throw new SafeIterationValidationException(String.format("The solution tree is being iterated from the EDT! (Stack trace hash: %d)\n%s",
						stackTraceHash, msg));
			}
			else
			{
				// Known call stack: warn instead of throwing.
				logger.warn(String.format("Would have thrown another SafeIterationValidationException, but we found the hash of this call stack on the debug.validateSafeIterationKnownHashes property. The hash is: %d",
						stackTraceHash));
			}
		}

	}

}
