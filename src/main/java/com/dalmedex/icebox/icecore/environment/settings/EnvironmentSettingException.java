/*
 * Checked exception for setting failures, with an optional message.
 */
package com.dalmedex.icebox.icecore.environment.settings;

public class EnvironmentSettingException extends Exception
{
	public EnvironmentSettingException() {}
	
	public EnvironmentSettingException(String e)
	{
		super(e);
	}
}
