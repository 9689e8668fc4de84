package com.dalmedex.icefileversioncontrol.messaging.ui.authorization;

import com.dalmedex.icefileversioncontrol.messaging.ui.VersionControlErrorMessage;

import java.util.List;

/**
 * Catalogs that are installed have no valid licence, so ICE cannot run.
 */
public class MissingCatalogLicenseMessage extends VersionControlErrorMessage {
	public MissingCatalogLicenseMessage(List<String> catalogs) {
		super("Missing Catalog License",
				"No valid license was found for the following catalogs. ICE will now close. Please contact your ICE administrator.",
				catalogs);
	}
}
