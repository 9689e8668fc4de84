/*
 * Describes why a version check failed, either as free text or as structured fields naming the
 * host application and its version and the required application and its minimum version. toString
 * returns the custom message whenever one is set; otherwise it builds a sentence from the
 * structured fields. The setters let callers fill in or replace any of these fields after
 * construction.
 */
package net.dalmedex.icecore.versioncontrol;

import net.dalmedex.installer.common.Version;

public class FailedVersionMessage
{
	private Version requiredVersionNeeded;
	private Version currentApplicationVersion;
	private String requiredApplicationVersionName;
	private String hostApplicationName;
	private String customMessage; // if not null, then toString will return this instead

	public FailedVersionMessage(String customMessage)
	{
		this.customMessage = customMessage;
	}

	/**
	 * Keeps the custom message for toString but also records which required application it
	 * concerns.
	 */
	public FailedVersionMessage(String requiredApplicationVersionName, String customMessage)
	{
		this(customMessage);
		this.requiredApplicationVersionName = requiredApplicationVersionName;

	}

	/**
	 * Leaves customMessage null, so toString builds its text from these four fields.
	 */
	public FailedVersionMessage(String hostApplicationName, Version currentApplicationVersion, String requiredApplicationVersionName, Version requiredVersionNeeded)
	{
		this.requiredApplicationVersionName = requiredApplicationVersionName;
		this.requiredVersionNeeded = requiredVersionNeeded;
		this.hostApplicationName = hostApplicationName;
		this.currentApplicationVersion = currentApplicationVersion;
	}

	/**
	 * Reads the same field as getRequiredVersionNeeded.
	 */
	public Version getRequiredVersion()
	{
		return requiredVersionNeeded;
	}

	public String getRequiredApplicationVersionName()
	{
		return requiredApplicationVersionName;
	}

	public String getHostApplicationName()
	{
		return hostApplicationName;
	}

	public String toString()
	{
		if(customMessage != null)
		{
			return customMessage;
		}


		// For example, host "A" at 2.0 needing "B" at least 3.1 gives "A 2.0 requires at least
		// version 3.1 of B", assuming the versions print as 2.0 and 3.1. With both versions null
		// it gives "A requires a version of B", and a null name prints as "null".
		return getHostApplicationName() +
		       (currentApplicationVersion != null ? " " + currentApplicationVersion.toString() : "") +
		       " requires " + (requiredVersionNeeded != null ? "at least version " + requiredVersionNeeded.toString() : "a version") + " of " + getRequiredApplicationVersionName();
	}

	public Version getRequiredVersionNeeded()
	{
		return requiredVersionNeeded;
	}

	public void setRequiredVersionNeeded(Version requiredVersionNeeded)
	{
		this.requiredVersionNeeded = requiredVersionNeeded;
	}

	public Version getCurrentApplicationVersion()
	{
		return currentApplicationVersion;
	}

	public void setCurrentApplicationVersion(Version currentApplicationVersion)
	{
		this.currentApplicationVersion = currentApplicationVersion;
	}

	public String getCustomMessage()
	{
		return customMessage;
	}

	public void setCustomMessage(String customMessage)
	{
		this.customMessage = customMessage;
	}

	public void setRequiredApplicationVersionName(String name)
	{
		requiredApplicationVersionName = name;
	}

	public void setHostApplicationName(String name)
	{
		hostApplicationName = name;
	}

}
