/*
 * Immutable result of a protection check. The no-argument constructor gives ACCEPT with an empty
 * message, and the message constructor gives ERROR, which testProtection turns into an exception.
 * Neither constructor produces REJECT.
 */
package com.dalmedex.icebox.icecore.environment.settings;

/**
 * Individual instance of a protection call result
 */
public class EnvironmentSettingProtectionCallResult implements
	IceEnvironmentSettingProtectionCallResult
{
	private final EnvironmentSettingCallResultType resultType;
	private final String message;
	
	public EnvironmentSettingProtectionCallResult()
	{
		this.resultType = EnvironmentSettingCallResultType.ACCEPT;
		this.message = "";
	}
	
	public EnvironmentSettingProtectionCallResult(String message)
	{
		this.resultType = EnvironmentSettingCallResultType.ERROR;
		this.message = message;
	}

	@Override
	public EnvironmentSettingCallResultType getResultType()
	{
		return this.resultType;
	}

	@Override
	public String getMessage()
	{
		return this.message;
	}	
}
