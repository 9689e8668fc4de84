/*
 * Immutable result of a readiness check. The no-argument constructor gives ACCEPT with an empty
 * message, and the message constructor gives ERROR carrying the reason, which testReadiness throws
 * as IceEnvironmentSettingNotReadyException.
 */
package com.dalmedex.icebox.icecore.environment.settings;

/**
 * Individual instance of a readiness call result
 */
public class EnvironmentSettingReadinessCallResult implements IceEnvironmentSettingReadinessCallResult
{

	private final EnvironmentSettingCallResultType resultType;
	private final String message;
	
	public EnvironmentSettingReadinessCallResult()
	{
		this.resultType = EnvironmentSettingCallResultType.ACCEPT;
		this.message = "";
	}
	
	public EnvironmentSettingReadinessCallResult(String message)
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
