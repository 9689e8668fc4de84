package com.dalmedex.icebox.icecore.environment.settings;

/**
 * Runtime exception thrown when a protected setting is modified.
 */
public class ProtectedIceEnvironmentSettingException extends RuntimeException
{
	/**
	 * Unchecked, so setters can throw it without declaring it.
	 */
	public ProtectedIceEnvironmentSettingException(String message)
	{
		super(message);
	}
}
