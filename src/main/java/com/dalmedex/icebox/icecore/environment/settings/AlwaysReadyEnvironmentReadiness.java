/*
 * Readiness check that always passes by returning one shared ACCEPT result, so reads through a
 * DefinedEnvironmentSetting using it never throw for readiness. getInstance returns one shared
 * instance.
 */
package com.dalmedex.icebox.icecore.environment.settings;

public class AlwaysReadyEnvironmentReadiness implements IceEnvironmentReadiness
{

	private static final IceEnvironmentSettingReadinessCallResult ALWAYS_READY =
			new EnvironmentSettingReadinessCallResult();

	private static final IceEnvironmentReadiness INSTANCE = new AlwaysReadyEnvironmentReadiness();
	
	@Override
	public IceEnvironmentSettingReadinessCallResult check()
	{
		return ALWAYS_READY;
	}

	public static IceEnvironmentReadiness getInstance()
	{
		return INSTANCE;
	}
}
