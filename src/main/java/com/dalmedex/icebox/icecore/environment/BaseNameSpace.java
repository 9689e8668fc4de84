/*
 * Keeps a name space's settings in a map keyed by setting name, held in registration order.
 * Settings are added through registerSetting. getSetting fails with MissingSettingException on an
 * unknown key while findSetting returns null, and the typed variants unwrap the stored setting's
 * object. debugSettings gives a key-sorted string view for diagnostics.
 */
package com.dalmedex.icebox.icecore.environment;

import com.dalmedex.icebox.icecore.environment.settings.IceEnvironmentSetting;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import org.apache.log4j.Logger;

public class BaseNameSpace implements EnvironmentNameSpace {

    private static Logger logger = Logger.getLogger(BaseNameSpace.class);
    private String          name;
    /**
     * LinkedHashMap keeps keys in the order they were first registered.
     */
    private Map<String, IceEnvironmentSetting> registeredSettings = new LinkedHashMap<>();

    public BaseNameSpace(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public void registerSetting(String key, IceEnvironmentSetting environment) {
        // Registering an existing key replaces its setting; the log line prints the setting
        // through its toString.
        registeredSettings.put(key, environment);
        logger.info("Registered EnvironmentSetting for name space "+this.getName()+". Key = " + key + " Value = " + environment);
    }

    @Override
    public IceEnvironmentSetting getSetting(String key) throws MissingSettingException {
        IceEnvironmentSetting setting =registeredSettings.get(key);
        if (setting == null) {
            throw new MissingSettingException("Cannot find a setting with the name "+key+" in the name space "+this.getName());
        } else {
            return setting;
        }
        
    }

    @Override
    public <T> T getSetting(String key, Class<T> clazz) throws MissingSettingException {
        // clazz is not checked; it only fixes T, so a value of another type fails with
        // ClassCastException where the caller uses it.
        return (T) this.getSetting(key).getObject();
    }

    @Override
    public IceEnvironmentSetting findSetting(String key) {
        return registeredSettings.get(key);
        
    }

    @Override
    public <T> T findSetting(String key, Class<T> clazz) {
        // Unlike getSetting, an unknown key yields null instead of an exception.
        IceEnvironmentSetting setting = registeredSettings.get(key);
        if (setting != null) {
            return (T) setting.getObject();
        } else
            return null;
    }

    @Override
    public Map<String, String> debugSettings() {
        // TreeMap sorts the output by key, whatever the registration order.
        Map<String, String> retVal = new TreeMap<>();
        for(String key : registeredSettings.keySet()) {
            retVal.put(key, registeredSettings.get(key).getString());
        }
        return retVal;
    }
}
