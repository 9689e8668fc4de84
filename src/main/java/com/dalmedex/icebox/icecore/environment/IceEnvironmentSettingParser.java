package com.dalmedex.icebox.icecore.environment;

import com.dalmedex.icebox.icecore.environment.settings.IceEnvironmentSetting;

/**
 * Returning null tells loadPluginProperties to skip that key.
 */
public interface IceEnvironmentSettingParser {

    /**
     * Override to parse a string key/value representation of an environment setting 
     */
    public IceEnvironmentSetting parse(String key, String value);
}
