package com.dalmedex.icebox.icecore.environment;

import com.dalmedex.icebox.icecore.environment.settings.IceEnvironmentSetting;

import java.util.Map;

/**
 * Contains settings with specific scopes
 * 
 */
public interface EnvironmentNameSpace {

    /**
     * @return the name of this name space
     */
    String getName();

    /**
     * Register an IceEnvironmentSetting under the given key in this name space
     */
    void registerSetting(String key, IceEnvironmentSetting environment);

    /**
     * Retrieve an IceEnvironmentSetting, throws a MissingSettingException if the setting does not exist.
     * 
     * @throws MissingSettingException
     */
    IceEnvironmentSetting getSetting(String key);
    
    /**
     * Retrieves and casts this setting to the specified clazz type. NOTE: If the setting does not exist
     * this method will throw an MissingSettingException
     * 
     * @throws MissingSettingException
     */
    <T> T getSetting(String key, Class<T> clazz);

    /**
     * Attempts to find a setting, returns NULL if not found
     */
    IceEnvironmentSetting findSetting(String key);
    
    /**
     * Attempts to find this setting and cast it to the specified return type, returns NULL if not found
     */
    <T> T findSetting(String key, Class<T> clazz);
    
    /**
     * Creates a map of all settings in this namespace with their name as a key and value converted as a String 
     */
    Map<String, String> debugSettings();
    
}
