package com.dalmedex.icefileversioncontrol.messaging.ui;

import java.util.List;

/**
 * Saving makes the file need applications it did not need before.
 */
public class RequiredDependencyWillBeAddedSaveMessage extends VersionControlErrorMessage {
	public RequiredDependencyWillBeAddedSaveMessage(List<String> applications) {
		super("Required Applications Will Be Added",
				"After saving, the file can only be opened where the following applications are installed:",
				applications);
	}
}
