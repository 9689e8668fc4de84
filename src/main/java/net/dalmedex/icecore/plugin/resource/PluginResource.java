package net.dalmedex.icecore.plugin.resource;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Map;
import java.util.Set;

import net.dalmedex.icecore.versioncontrol.MissingVersionException;
import net.dalmedex.installer.common.Version;

/*
 * PluginResources can consist of either a directory or a jar file.
 */
public interface PluginResource extends Comparable<PluginResource> {
    /**
     * Scans the resource and fills the metadata below. Returns false if no suitable annotated
     * class is found. The map caches class loaders by resource path across calls.
     */
    boolean validate(Map<String, URLClassLoader> map) throws IOException, ClassNotFoundException;

    /**
     * Name of the annotated class found by validate.
     */
    String getClassName();

    /* Version metadata. These elements come from the @IcePlugin
     * annotations on the classes.
     */
    String getName();

    String getProvider();

    Version getVersion();

    Version getAPIVersion();

    /**
     * Single-element array holding the resource's URL, set during validate.
     */
    URL[] getURL();

    File getResource();

    /**
     * Get the names of the plugins this resource depends on.
     *
     * @return the dependency names
     */
    Set<String> getDepends();

    /**
     * Get the property for this plugin which is suitable to be used in
     * the UI to describe this plugin to users.
     *
     * @return the property for this plugin
     */
    String getDisplayProperty();

    /**
     * Returns true if this plugin is part of the core layer.
     *
     * @return is the plugin is part of the core layer
     */
    boolean isCoreLayer();

    /**
     * Returns true if this resource should be added to the classpath.
     * 
     * @return true if this resource should be added to the classpath.
     */
    boolean addToClassPath();

    String loadVersionString() throws MissingVersionException;
}
