package com.dalmedex.icefileversioncontrol.messaging.ui;

import java.util.List;

/**
 * Saving drops content of applications that are no longer installed.
 */
public class ContentWasRemovedSaveMessage extends VersionControlErrorMessage {
	public ContentWasRemovedSaveMessage(List<String> applications) {
		super("Content Was Removed",
				"This file was opened without the following applications. Their content was removed and will not be saved:",
				applications);
	}
}
