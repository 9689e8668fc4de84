package com.dalmedex.icefileversioncontrol.messaging.ui.authorization;

import com.dalmedex.icefileversioncontrol.messaging.ui.VersionControlErrorMessage;

import java.util.Collections;

/**
 * No valid ICE licence was found, so ICE cannot run.
 */
public class MissingIceLicenseMessage extends VersionControlErrorMessage {
	public MissingIceLicenseMessage() {
		super("Missing ICE License",
				"No valid ICE license was found for this computer. ICE will now close. Please contact your ICE administrator.",
				Collections.<String>emptyList());
	}
}
