package net.dalmedex.icecore.plugin;

import java.io.IOException;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.dalmedex.icecore.plugin.resource.PluginResource;
import net.dalmedex.icecore.plugin.resource.PluginResourceFactory;

import org.apache.log4j.Logger;

/**
 * This class is responsible for loading the ICEplugin resources provided by the
 * {@link PluginResourceFactory}. When loading is done valid,
 * invalid and error plugins can be retrieved
 * 
 */
public class PluginLoader {

	private final PluginManager pluginManager;
	private final PluginResourceFactory resourceFactory;
	private final Set<PluginResource> validResources = new HashSet<PluginResource>();
	private final Set<PluginResource> invalidResources = new HashSet<PluginResource>();
	private final Set<PluginResource> errorResources = new HashSet<PluginResource>();
	private static final Logger LOG = Logger.getLogger(PluginLoader.class);

	public PluginLoader(PluginManager pluginManager) {
		this.pluginManager = pluginManager;
		this.resourceFactory = new PluginResourceFactory();
	}

	/**
	 * This triggers the loading of all plugin resources. It is done here, so
	 * they can later be used.
	 */
	public void loadResources() {
		// The same map is passed to every validate call, so validating one resource can see those
		// checked before it.
		final Map<String, URLClassLoader> tmpNameToResource = new HashMap<String, URLClassLoader>();
		for (PluginResource pluginResource : this.resourceFactory.getPluginResources()) {
			try {

				if (pluginResource.validate(tmpNameToResource) == false) {
					// A resource that fails validation is only logged. It goes into none of the
					// three sets.
					LOG.warn("Error loading ICEplugin", new IllegalStateException(String.format("ICEplugin \"%s\" is not valid", pluginResource.getName())));
					continue;
				}

				// Only a resource that passes this version check becomes valid. Failures go to
				// invalidResources. errorResources only receives class-not-found and IO failures.
				if (this.pluginManager.getAPIVersion().compareTo(pluginResource.getAPIVersion()) >= 0) {
					this.validResources.add(pluginResource);
					LOG.info("Registered valid ICEplugin resource: " + pluginResource);
				} else {
					this.invalidResources.add(pluginResource);
					LOG.warn("Cannot load ICEplugin, incorrect ICE version. ICE=" + this.pluginManager.getAPIVersion() + ", required=" + pluginResource.getAPIVersion());
				}

			} catch (ClassNotFoundException e) {
				this.errorResources.add(pluginResource);
				LOG.warn("Error loading ICEplugin", e);
			} catch (IOException e) {
				this.errorResources.add(pluginResource);
				LOG.warn("Error loading ICEplugin", e);
			}
		}
	}

	public Set<PluginResource> getValidResources() {
		return this.validResources;
	}

	public Set<PluginResource> getInvalidResources() {
		return this.invalidResources;
	}

	public Set<PluginResource> getErrorResources() {
		return this.errorResources;
	}

	/**
	 * If an ICEplugin class name appears both for a resource that is added to the class path and for one
	 * that is not, the resource that is not added to the class path is removed from the valid resources.
	 */
	public void filterValidPluginsForDevelopers(){
		
		// A copy is iterated because entries are removed from validResources in the second loop.
		final Set<PluginResource> pluginsToBeChecked = new HashSet<PluginResource>();
		pluginsToBeChecked.addAll(validResources);
		
		final List<String> classNamesToBeRemoved = new ArrayList<String>();
		final List<String> classNamesToBeChecked = new ArrayList<String>();
		
		for(PluginResource resource : pluginsToBeChecked){
			if(!resource.addToClassPath()){
				classNamesToBeRemoved.add(resource.getClassName());
			} else {
				classNamesToBeChecked.add(resource.getClassName());
			}
		}
		
		for(PluginResource resource : pluginsToBeChecked){
			if(resource.addToClassPath()){
				continue;
			}
			
			// Example: two valid resources share class name a.B. One is added to the class path
			// and one is not. The one not added is removed. If both are added, or neither is, both
			// stay.
			if(classNamesToBeChecked.contains(resource.getClassName())){
				validResources.remove(resource);
			}
		}
	}
}
