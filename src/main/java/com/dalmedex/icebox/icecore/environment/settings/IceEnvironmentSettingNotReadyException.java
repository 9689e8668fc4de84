package com.dalmedex.icebox.icecore.environment.settings;

/**
 * Thrown when a setting is read before it is ready.
 */
public class IceEnvironmentSettingNotReadyException extends RuntimeException
{
	/**
	 * Unchecked, so getters can throw it without declaring it.
	 */
	public IceEnvironmentSettingNotReadyException(String message)
	{
		super(message);
	}
}
