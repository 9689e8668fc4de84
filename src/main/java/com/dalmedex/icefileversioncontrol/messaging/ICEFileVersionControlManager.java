package com.dalmedex.icefileversioncontrol.messaging;

import com.dalmedex.icefileversioncontrol.loadanalyzer.ICEFileLoadConflict;
import com.dalmedex.icefileversioncontrol.loadanalyzer.ICEFileLoadConflict.ConflictType;
import com.dalmedex.icefileversioncontrol.loadanalyzer.ICEFileLoadConflictsContainer;
import com.dalmedex.icefileversioncontrol.messaging.ui.VersionControlErrorMessage;
import com.dalmedex.icefileversioncontrol.messaging.ui.VersionControlMessageViewer;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;

import net.dalmedex.icecore.versioncontrol.ICEFileOpenState;
import net.dalmedex.installer.common.Version;

import org.apache.log4j.Logger;

/**
 * Decides, from the conflicts found in an ICE file, whether and how it is opened, and shows the
 * user what the conflicts mean.
 */
public class ICEFileVersionControlManager {
	private static Logger logger = Logger.getLogger(ICEFileVersionControlManager.class);

	private final HashMap<String, Version> pluginsMissingFromFile = new HashMap<String, Version>();
	private final HashSet<String> oldCatalogsMissingFromFile = new HashSet<String>();
	private ICEFileLoadConflictsContainer unresolvedConflicts = new ICEFileLoadConflictsContainer();

	/**
	 * @param dependencies the applications the file depends on, by name
	 * @param lastConfiguration the applications installed when the file was saved, by name
	 * @param isInteractive whether the user may be asked
	 * @param forceLoad true when the file is already loaded: the conflicts are then only reported
	 * @return how the file is (to be) opened
	 */
	@SuppressWarnings("rawtypes")
	public ICEFileOpenState processLoadConflicts(Component parent, ICEFileLoadConflictsContainer conflicts, HashMap dependencies,
			HashMap lastConfiguration, boolean isInteractive, boolean forceLoad) {
		pluginsMissingFromFile.clear();
		oldCatalogsMissingFromFile.clear();
		unresolvedConflicts = (conflicts == null) ? new ICEFileLoadConflictsContainer() : conflicts;
		if (conflicts == null || conflicts.isEmpty()) {
			return ICEFileOpenState.FILE_OPENED_SUCCESSFULLY;
		}

		boolean blocking = false;
		List<String> missing = new ArrayList<String>();
		List<String> outOfDate = new ArrayList<String>();
		List<String> removed = new ArrayList<String>();
		for (ICEFileLoadConflict conflict : conflicts.getAllConflicts()) {
			String name = conflict.getConflictedResourceName();
			blocking |= conflict.isBlocking();
			if (conflict.getConflictType() == ConflictType.CONTENT_REMOVED) {
				oldCatalogsMissingFromFile.add(name);
				removed.add(conflict.toString());
			} else if (conflict.getConflictType() == ConflictType.APPLICATION_OUT_OF_DATE) {
				outOfDate.add(conflict.toString());
			} else {
				Object version = (dependencies == null) ? null : dependencies.get(name);
				pluginsMissingFromFile.put(name, version instanceof Version ? (Version) version : null);
				missing.add(conflict.toString());
			}
		}
		for (ICEFileLoadConflict conflict : conflicts.getAllConflicts()) {
			logger.info("Version conflict: " + conflict.getConflictType() + " - " + conflict);
		}

		if (forceLoad) {
			return ICEFileOpenState.FILE_OPENED_WITH_CONFLICTS;
		}
		if (!isInteractive || GraphicsEnvironment.isHeadless()) {
			return blocking ? ICEFileOpenState.FILE_CANNOT_BE_OPENED : ICEFileOpenState.FILE_OPENED_WITH_CONFLICTS;
		}

		List<VersionControlErrorMessage> messages = new ArrayList<VersionControlErrorMessage>();
		if (!missing.isEmpty()) {
			messages.add(new VersionControlErrorMessage("Missing Applications",
					"This file uses applications that are not installed. Their content will not be shown:", missing));
		}
		if (!outOfDate.isEmpty()) {
			messages.add(new VersionControlErrorMessage("Applications Out Of Date",
					"This file was saved with newer versions of these applications:", outOfDate));
		}
		if (!removed.isEmpty()) {
			messages.add(new VersionControlErrorMessage("Applications Removed",
					"These applications were installed when the file was saved but are not installed now:", removed));
		}
		VersionControlMessageViewer viewer = new VersionControlMessageViewer(messages, VersionControlMessageViewer.CONTINUE_OR_CANCEL);
		viewer.setLocationRelativeTo(parent);
		viewer.setVisible(true);
		return viewer.isContinueChosen() ? ICEFileOpenState.FILE_OPENED_WITH_CONFLICTS
				: ICEFileOpenState.FILE_CONTAINED_CONFLICTS_AND_USER_DECLINED_LOAD;
	}

	/**
	 * @return the applications the last processed file depends on that are not installed
	 */
	public HashMap<String, Version> getPluginsMissingFromFile() {
		return pluginsMissingFromFile;
	}

	/**
	 * @return the applications installed when the last processed file was saved that are gone now
	 */
	public HashSet<String> getOldCatalogsMissingFromFile() {
		return oldCatalogsMissingFromFile;
	}

	/**
	 * @return the conflicts of the last processed file
	 */
	public ICEFileLoadConflictsContainer getUnresolvedConflictsFromLastSession() {
		return unresolvedConflicts;
	}

	/**
	 * Shows the messages and asks whether to go on.
	 *
	 * @param mode {@link VersionControlMessageViewer#INFORMATION_ONLY} or
	 *            {@link VersionControlMessageViewer#CONTINUE_OR_CANCEL}
	 * @return 0 to go on, -1 when the user cancelled
	 */
	public static int showVersionControlErrors(JFrame parent, List<VersionControlErrorMessage> messages, int mode) {
		if (GraphicsEnvironment.isHeadless()) {
			return 0;
		}
		VersionControlMessageViewer viewer = new VersionControlMessageViewer(messages, mode);
		viewer.setLocationRelativeTo(parent);
		viewer.setVisible(true);
		if (mode == VersionControlMessageViewer.CONTINUE_OR_CANCEL) {
			return viewer.isContinueChosen() ? 0 : -1;
		}
		return 0;
	}

	public static void logErrors(List<VersionControlErrorMessage> messages) {
		for (VersionControlErrorMessage message : messages) {
			logger.info("Version control message: " + message);
		}
	}
}
