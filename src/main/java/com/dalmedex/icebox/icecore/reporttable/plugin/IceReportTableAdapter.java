/*
 * A plug-in contract for extending report tables. An implementation can supply configuration
 * appendages by id, interactions by id and type, extra field data appended to a caller's list of
 * item sources, and exporter factories keyed by name.
 */
package com.dalmedex.icebox.icecore.reporttable.plugin;

import com.dalmedex.icebox.icecore.reporttable.configuration.ReportTableAuthorConfiguration;
import com.dalmedex.icebox.icecore.reporttable.configuration.ReportTableExportDefinition;
import com.dalmedex.icebox.icecore.reporttable.data.providers.ReportTableItemSource;
import com.dalmedex.icebox.icecore.reporttable.data.providers.interactions.ReportTableInteraction;
import com.dalmedex.icebox.icecore.reporttable.exporting.ReportTableExporter;

import java.util.List;
import java.util.Map;
import java.util.function.Function;

public interface IceReportTableAdapter {

	public ReportTableAuthorConfiguration getConfigurationAppendage(String appendageId);
	public ReportTableInteraction getInteraction(String interactionId, String typeId);
	/**
	 * Takes the caller's list and adds to it rather than returning a new one.
	 */
	public void appendFieldData(String type, List<ReportTableItemSource> sources);
	/**
	 * Each factory turns an export definition into an exporter, and the map key is the name it is
	 * registered under.
	 */
	public Map<String, Function<ReportTableExportDefinition, ReportTableExporter>> getExporterFactories();
}
