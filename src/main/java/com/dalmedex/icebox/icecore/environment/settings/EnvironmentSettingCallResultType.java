package com.dalmedex.icebox.icecore.environment.settings;

/**
 * Type of result from setting callbacks
 */
public enum EnvironmentSettingCallResultType
{
	/**
	 * ACCEPT proceeds. REJECT skips a write quietly but fails a read. ERROR always throws.
	 */
	ACCEPT,
	REJECT,
	ERROR
}
