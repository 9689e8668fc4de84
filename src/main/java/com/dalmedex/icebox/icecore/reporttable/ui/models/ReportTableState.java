/*
 * Bundles a data provider, its author configuration and a view state derived from that
 * configuration. The constructor reads the configuration once. It marks the view as having details
 * only when a details configuration exists and has a config file path. It also copies the sort,
 * column-hiding, main-menu and interactions settings. The configuration is dereferenced at once,
 * so it must not be null, and each instance gets a fresh view state with its own id.
 */
package com.dalmedex.icebox.icecore.reporttable.ui.models;

import com.dalmedex.icebox.icecore.reporttable.configuration.ReportTableAuthorConfiguration;
import com.dalmedex.icebox.icecore.reporttable.configuration.ReportTableDetailsConfiguration;
import com.dalmedex.icebox.icecore.reporttable.data.providers.ReportTableDataProvider;

public class ReportTableState {
	private final ReportTableViewState viewState;
	private final ReportTableAuthorConfiguration configuration;
	private final ReportTableDataProvider dataProvider;

	public ReportTableState(String viewStateDescription, ReportTableDataProvider dataProvider,
			ReportTableAuthorConfiguration configuration) {
		ReportTableDetailsConfiguration detailsConfiguration = configuration.getDetailsConfiguration();
		boolean hasDetails = detailsConfiguration != null && detailsConfiguration.getConfigFilePath() != null;
		this.viewState = new ReportTableViewState(viewStateDescription, hasDetails,
				configuration.isAllowUserSort(), configuration.isAllowUserHideColumns(),
				configuration.isShowMainMenu(), configuration.getInteractionsSection());
		this.dataProvider = dataProvider;
		this.configuration = configuration;
	}

	public ReportTableDataProvider getDataProvider() {
		return dataProvider;
	}

	public ReportTableAuthorConfiguration getConfiguration() {
		return configuration;
	}

	public ReportTableViewState getViewState() {
		return viewState;
	}
}
