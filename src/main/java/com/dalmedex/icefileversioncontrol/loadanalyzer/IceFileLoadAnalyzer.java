package com.dalmedex.icefileversioncontrol.loadanalyzer;

import com.dalmedex.icefileversioncontrol.loadanalyzer.ICEFileLoadConflict.ConflictType;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.dalmedex.icebox.utilities.Document;
import net.dalmedex.icebox.utilities.Element;
import net.dalmedex.icebox.utilities.FileUtilities;
import net.dalmedex.icebox.utilities.Node;
import net.dalmedex.icecore.plugin.systemInterfaces.IceVersionAdapter;
import net.dalmedex.installer.common.Version;

import org.apache.log4j.Logger;

/**
 * Reads the version control record of an ICE file and compares it with the installed
 * applications. The record is kept in the file as text elements listing "name-version" pairs,
 * separated by commas: "versionDependencies" (the applications whose content the file holds),
 * "requiredApplications" (those it cannot do without) and "lastConfiguration" (every application
 * installed when it was saved).
 */
public class IceFileLoadAnalyzer {
	private static Logger logger = Logger.getLogger(IceFileLoadAnalyzer.class);

	private Document loadedDocument;
	private final ICEFileLoadConflictsContainer loadConflicts = new ICEFileLoadConflictsContainer();
	private final HashMap<String, Version> pluginDependencies = new LinkedHashMap<String, Version>();
	private final HashMap<String, Version> requiredApplications = new LinkedHashMap<String, Version>();
	private final HashMap<String, Version> lastPluginConfiguration = new LinkedHashMap<String, Version>();
	private final Map<String, IceVersionAdapter> installed = new HashMap<String, IceVersionAdapter>();

	/**
	 * Loads the file and records a conflict for each application it depends on that is missing or
	 * older than the one it was saved with.
	 */
	public void analyzeFileForVersionControl(File file, Collection<IceVersionAdapter> adapters) {
		installed.clear();
		if (adapters != null) {
			for (IceVersionAdapter adapter : adapters) {
				installed.put(adapter.getApplicationName(), adapter);
			}
		}
		try {
			loadedDocument = FileUtilities.loadDocumentFromXMLFile(file);
		} catch (Exception e) {
			logger.warn("Could not read the version record of " + file, e);
			loadedDocument = null;
		}
		Element root = (loadedDocument == null) ? null : loadedDocument.getDocumentElement();
		if (root == null) {
			return;
		}
		readVersions(root, "versionDependencies", pluginDependencies);
		readVersions(root, "requiredApplications", requiredApplications);
		readVersions(root, "lastConfiguration", lastPluginConfiguration);

		for (Map.Entry<String, Version> dependency : pluginDependencies.entrySet()) {
			String name = dependency.getKey();
			IceVersionAdapter adapter = installed.get(name);
			if (adapter == null) {
				ConflictType type = requiredApplications.containsKey(name) ? ConflictType.REQUIRED_APPLICATION_MISSING : ConflictType.APPLICATION_MISSING;
				loadConflicts.addConflict(new ICEFileLoadConflict(type, name, dependency.getValue().getRawVersion(), null));
			} else if (adapter.getCurrentVersion() != null && adapter.getCurrentVersion().compareTo(dependency.getValue()) < 0) {
				loadConflicts.addConflict(new ICEFileLoadConflict(ConflictType.APPLICATION_OUT_OF_DATE, name,
						dependency.getValue().getRawVersion(), adapter.getCurrentVersion().getRawVersion()));
			}
		}
	}

	/**
	 * Records a conflict for each application installed when the file was saved that is not
	 * installed now (its content is missing from the file as loaded here).
	 */
	public void analyzeFileForMissingContent() {
		for (Map.Entry<String, Version> app : lastPluginConfiguration.entrySet()) {
			if (!installed.containsKey(app.getKey()) && !pluginDependencies.containsKey(app.getKey())) {
				loadConflicts.addConflict(new ICEFileLoadConflict(ConflictType.CONTENT_REMOVED, app.getKey(), app.getValue().getRawVersion(), null));
			}
		}
	}

	public ICEFileLoadConflictsContainer getLoadConflicts() {
		return loadConflicts;
	}

	/**
	 * @return the applications whose content the file holds, by name, with the version each was
	 *         saved with ({@link Version} values)
	 */
	@SuppressWarnings("rawtypes")
	public HashMap getPluginDependencies() {
		return pluginDependencies;
	}

	/**
	 * @return every application installed when the file was saved, by name, with its version
	 *         ({@link Version} values)
	 */
	@SuppressWarnings("rawtypes")
	public HashMap getLastPluginConfiguration() {
		return lastPluginConfiguration;
	}

	/**
	 * @return the file as read, so it need not be read twice; null when it could not be read
	 */
	public Document getLoadedDocument() {
		return loadedDocument;
	}

	private static void readVersions(Element root, String tag, Map<String, Version> into) {
		String text = textOf(root, tag);
		if (text == null) {
			return;
		}
		for (String pair : text.split(",")) {
			String p = pair.trim();
			int dash = p.lastIndexOf('-');
			if (dash > 0 && dash < p.length() - 1) {
				into.put(p.substring(0, dash), new Version(p.substring(dash + 1)));
			}
		}
	}

	private static String textOf(Element root, String tag) {
		Node node = root.getFirstElementByTagName(tag);
		return (node == null) ? null : node.getTextContent();
	}
}
