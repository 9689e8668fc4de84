package com.dalmedex.icebox.icecore.environment.settings;

/**
 * The call result type indicates if the setting is ready or not.  Further the message indicates the reason.
 */
public interface IceEnvironmentSettingReadinessCallResult
{
	/**
	 * Only ACCEPT counts as ready. For any other result, getMessage becomes the exception text.
	 */
	EnvironmentSettingCallResultType getResultType();
	String getMessage();
	
}
