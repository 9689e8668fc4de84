/*
 * Supplies the author configuration for a launcher, which lets it be loaded from a file or built
 * by some other means.
 */
package com.dalmedex.icebox.icecore.reporttable.ui.actions;

import com.dalmedex.icebox.icecore.reporttable.configuration.ReportTableAuthorConfiguration;

import java.io.IOException;

public interface ReportTableConfigurationGetter {
	public ReportTableAuthorConfiguration getConfiguration() throws IllegalStateException, IOException;
}
