package com.dalmedex.icefileversioncontrol.messaging.ui;

import java.util.List;

/**
 * Saving adds content of applications the file did not use before.
 */
public class OptionalDependencyWillBeAddedSaveMessage extends VersionControlErrorMessage {
	public OptionalDependencyWillBeAddedSaveMessage(List<String> applications) {
		super("Optional Applications Will Be Added",
				"After saving, the file holds content of the following applications; without them that content is left out:",
				applications);
	}
}
