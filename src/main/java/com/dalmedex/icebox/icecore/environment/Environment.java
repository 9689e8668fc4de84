/*
 * Holds a named environment made of name spaces, each looked up by its name, plus a set of
 * readiness flags. Lookups come in two styles: getSetting throws when the name space or key is
 * missing, while findSetting returns null. findSettings collects one key across every name space.
 * Name spaces must be registered before their settings can be reached through this class.
 */
package com.dalmedex.icebox.icecore.environment;

import com.dalmedex.icebox.icecore.environment.settings.IceEnvironmentSetting;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class Environment {

    private final String                       name;
    private static Logger                      logger               = Logger.getLogger(Environment.class);
    /**
     * LinkedHashMap keeps name spaces in registration order for iteration; a second one with the
     * same name replaces the first.
     */
    private Map<String, EnvironmentNameSpace>  registeredNameSpaces = new LinkedHashMap<>();
    /**
     * Flags are only ever added; a repeated flag is stored once.
     */
    private Set<String>                        readinessFlags       = new LinkedHashSet<>();

    public Environment(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }

    public Set<String> getNameSpaces() {
        // Returns a copy in a HashSet, so callers can change it without touching the registry;
        // registration order is not kept.
        Set<String> retVal = new HashSet<String>();
        for (String key : this.registeredNameSpaces.keySet()) {
            retVal.add(key);
        }
        return retVal;
    }

    public Object getSetting(final String nameSpaceKey, String key) {
        // Throws MissingNameSpaceException for an unknown name space; a missing key is left to the
        // name space, which by its contract throws MissingSettingException.
        return getNameSpace(nameSpaceKey).getSetting(key);
    }

    public <T> T getSetting(final String nameSpaceKey, String key, Class<T> clazz) {
        return getNameSpace(nameSpaceKey).getSetting(key, clazz);
    }

    public Object findSetting(final String nameSpaceKey, String key) {
        // A null result covers both a missing name space and a missing key, so callers cannot tell
        // them apart.
        EnvironmentNameSpace nameSpace = findNameSpace(nameSpaceKey);
        if (nameSpace != null) {
            return nameSpace.findSetting(key);
        } else {
            return null;
        }
    }

    public <T> T findSetting(final String nameSpaceKey, String key, Class<T> clazz) {
        EnvironmentNameSpace nameSpace = findNameSpace(nameSpaceKey);
        if (nameSpace != null) {
            return nameSpace.findSetting(key, clazz);
        } else {
            return null;
        }
    }

    /**
     * Returns the IceEnvironmentSetting objects themselves, not their values, keyed by name space
     * name; name spaces without the key are left out, and an empty map means none has it.
     */
    public Map<String, Object> findSettings(String key) {
        Map<String, Object> nameSpaceSettings = new HashMap<>();
        for (String nameSpaceKey : registeredNameSpaces.keySet()) {
            IceEnvironmentSetting setting = registeredNameSpaces.get(nameSpaceKey).findSetting(key);
            if (setting != null) {
                nameSpaceSettings.put(nameSpaceKey, setting);
            }
        }
        return nameSpaceSettings;
    }

    public <T> Map<String, T> findSettings(String key, Class<T> tclazz) {
        // HashMap does not keep the name space order the loop visits.
        Map<String, T> nameSpaceSettings = new HashMap<>();
        for (String nameSpaceKey : registeredNameSpaces.keySet()) {
            T obj = registeredNameSpaces.get(nameSpaceKey).findSetting(key, tclazz);
            if (obj != null) {
                nameSpaceSettings.put(nameSpaceKey, obj);
            }
        }
        return nameSpaceSettings;
    }

    private EnvironmentNameSpace getNameSpace(final String name) {
        EnvironmentNameSpace retVal = registeredNameSpaces.get(name);
        if (retVal == null) {
            throw new MissingNameSpaceException("EnvironmentNameSpace - " + name + " has not been registered");
        }
        return retVal;
    }

    private EnvironmentNameSpace findNameSpace(final String name) {
        return registeredNameSpaces.get(name);
    }

    public void registerNameSpace(EnvironmentNameSpace nameSpace) {
        registeredNameSpaces.put(nameSpace.getName(), nameSpace);
        logger.info("EnvironmentNameSpace " + nameSpace.getName() + " registered.");
    }

    public boolean isReadyFlag(String flag) {
        return readinessFlags.contains(flag);
    }

    public void setReadyFlag(String flag) {
        this.readinessFlags.add(flag);
    }

    public Map<String, Map<String, String>> debugSettings() {
        // LinkedHashMap keeps the name space registration order in the debug output.
        Map<String, Map<String, String>> retVal = new LinkedHashMap<>();
        for(String key : registeredNameSpaces.keySet()) {
            retVal.put(key, registeredNameSpaces.get(key).debugSettings());
        }
        return retVal;
    }
}
