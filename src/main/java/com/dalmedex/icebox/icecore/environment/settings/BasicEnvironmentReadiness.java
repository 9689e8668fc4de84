/*
 * Readiness check that passes only once the given environment reports the named flag as ready.
 */
package com.dalmedex.icebox.icecore.environment.settings;

import com.dalmedex.icebox.icecore.environment.Environment;

/**
 *  Checks the environment for the readinessFlag status
 */
public class BasicEnvironmentReadiness implements IceEnvironmentReadiness
{
	private Environment environment;
	private String readinessFlagName;
	
	private static final IceEnvironmentSettingReadinessCallResult VALID_RESULT =
			new EnvironmentSettingReadinessCallResult();
	
	/**
	 * The environment must not be null; the flag name is stored without any check.
	 */
	public BasicEnvironmentReadiness(Environment environment, String readinessFlagName)
	{
		if(environment == null)
			throw new IllegalArgumentException("Readiness requires an environment");
		this.environment = environment;
		this.readinessFlagName = readinessFlagName;
	}

	@Override
	public IceEnvironmentSettingReadinessCallResult check()
	{
		// When the flag is not ready, this returns a new ERROR result that names the flag, and
		// DefinedEnvironmentSetting.testReadiness turns it into
		// IceEnvironmentSettingNotReadyException.
		if(!environment.isReadyFlag(readinessFlagName))
			return new EnvironmentSettingReadinessCallResult(
					"Environment does not have " + readinessFlagName + " ready yet.");
		return VALID_RESULT;
	}

}
