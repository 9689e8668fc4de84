/*
 * Collects the application versions a file depends on, keeping only the highest version seen for
 * each name, and separately records those that a plugin adapter marks as required.
 * addVersionDependency feeds both maps, and the getters return the live maps themselves.
 * writeFilesToXML writes both maps plus a caller-supplied last-known configuration as three text
 * elements, each a comma-separated list of name-rawVersion pairs.
 */
package net.dalmedex.icecore.versioncontrol;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.lanmerex.xmlFiles.XMLWriter;
import net.dalmedex.icecore.plugin.PluginManager;
import net.dalmedex.icecore.plugin.systemInterfaces.IceVersionAdapter;
import net.dalmedex.installer.common.Version;

public class VersionControlActiveApplications
{

	private Map<String, Version> versionDependencies;
	/**
	 * Subset of versionDependencies whose names some IceVersionAdapter reports as required.
	 */
	private Map<String, Version> requiredApplications;

	// CONSTRUCTORS

	public VersionControlActiveApplications()
	{
		versionDependencies = new HashMap<String, Version>();
		requiredApplications = new HashMap<String, Version>();
	}

	// private methods

	private void addRequiredApplication(String applicationName, Version applicationVersion)
	{
		addDependency(requiredApplications, applicationName, applicationVersion);
	}

	// public methods

	public void addVersionDependency(String applicationName, Version appVersion)
	{
		// The required check queries the plugin adapters on every call. For example, adding "X"
		// 1.2 and then "X" 1.0 leaves 1.2 in both maps.
		addDependency(versionDependencies, applicationName, appVersion);
		// Check to see if this is a required dependency
		if (isRequiredDependency(applicationName, appVersion))
		{
			// Also add dependency to requiredVersionDependencies
			addRequiredApplication(applicationName, appVersion);
		}
	}

	private boolean isRequiredDependency(String applicationName, Version appVersion)
	{
		// Returns true as soon as any adapter with an equal name reports that it is required; an
		// adapter with a matching name that is not required does not end the search.
		for (IceVersionAdapter iceVersionAdapter : PluginManager.getIceBoxMainPanelCustomizer().getIceVersionAdapters())
		{	
			if (iceVersionAdapter.getApplicationName().equals(applicationName))
			{
				if(iceVersionAdapter.isRequiredDependency())return true;
			}
		}
		return false;
	}

	/**
	 * Replaces an existing entry only when the new version compares strictly greater, so an equal
	 * version keeps the stored one. A null appVersion for a name already present throws a
	 * NullPointerException.
	 */
	private void addDependency(Map<String, Version> map, String applicationName, Version appVersion)
	{
		Version existingVersion = map.get(applicationName);
		if (existingVersion == null)
		{
			map.put(applicationName, appVersion);
		}
		else
		{
			if (appVersion.compareTo(existingVersion) > 0)
			{
				map.put(applicationName, appVersion);
			}
		}
	}

	public Map<String, Version> getVersionDependencies()
	{
		return versionDependencies;
	}

	public Map<String, Version> getRequiredApplications()
	{
		return requiredApplications;
	}

	/**
	 * Covers only versionDependencies and returns a new map of Version.toString values, so
	 * changing it leaves this object untouched.
	 */
	public Map<String, String> getVersionsSimple()
	{
		// Fill in versions dependencies
		HashMap<String, String> map = new HashMap<String, String>();
		for (Map.Entry<String, Version> entry : versionDependencies.entrySet())
		{
			map.put(entry.getKey(), entry.getValue().toString());
		}
		return map;
	}
	
	/**
	 * lastKnownVersionConfiguration must not be null, because its key set is iterated. The three
	 * elements are always written in this order.
	 */
	public void writeFilesToXML(XMLWriter xmlWriter,Map<String, Version> lastKnownVersionConfiguration) throws IOException
	{
		String compiledVersionDependency = compileVersionString(versionDependencies);
		String compiledRequiredApp = compileVersionString(requiredApplications);
		String compiledLastKnownConfig = compileVersionString(lastKnownVersionConfiguration);
		xmlWriter.writeTextElement("versionDependencies", compiledVersionDependency);
		xmlWriter.writeTextElement("requiredApplications", compiledRequiredApp);
		xmlWriter.writeTextElement("lastConfiguration", compiledLastKnownConfig);
	}
	
	private String compileVersionString(Map<String,Version> map)
	{
		// For example, {A=1.0, B=2.1} becomes "A-1.0,B-2.1", assuming those raw versions. Entries
		// follow the map's iteration order, a comma goes only between entries, and an empty map
		// yields an empty string.
		StringBuffer buffer = new StringBuffer();
		Iterator<String> itr = map.keySet().iterator();
		
		while(itr.hasNext())
		{
			String key = itr.next();
			Version value = map.get(key);
			buffer.append(key+"-"+value.getRawVersion());
			if(itr.hasNext())
			{
				buffer.append(",");
			}
		}
		
		return buffer.toString();
	}

}
