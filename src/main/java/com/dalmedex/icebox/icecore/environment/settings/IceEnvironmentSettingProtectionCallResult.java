package com.dalmedex.icebox.icecore.environment.settings;

/**
 * Similar to the readiness call result.  Indicates if the setting is protected from external 
 *  modifications.
 */
public interface IceEnvironmentSettingProtectionCallResult
{
	/**
	 * ACCEPT allows the change, REJECT drops it quietly, and ERROR makes the caller throw with
	 * getMessage.
	 */
	EnvironmentSettingCallResultType getResultType();
	String getMessage();
}
