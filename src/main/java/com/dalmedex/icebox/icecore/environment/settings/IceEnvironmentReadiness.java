package com.dalmedex.icebox.icecore.environment.settings;

/**
 * Decapsulates any dependency troubles from the basic setting.  Anything requiring something from the
 * environment must be finished after it is required.  This allows things to defer implementation.
 */
public interface IceEnvironmentReadiness
{
	/**
	 * An ACCEPT result lets reads proceed; any other result makes the reading wrapper throw.
	 */
	IceEnvironmentSettingReadinessCallResult check();
}
