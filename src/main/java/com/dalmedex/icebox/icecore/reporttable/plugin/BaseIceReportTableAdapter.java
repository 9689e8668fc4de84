/*
 * A do-nothing implementation of IceReportTableAdapter. Each lookup returns null, field data is
 * left untouched, and there are no exporter factories. A subclass overrides only the methods it
 * needs and inherits these defaults for the rest.
 */
package com.dalmedex.icebox.icecore.reporttable.plugin;

import com.dalmedex.icebox.icecore.reporttable.configuration.ReportTableAuthorConfiguration;
import com.dalmedex.icebox.icecore.reporttable.configuration.ReportTableExportDefinition;
import com.dalmedex.icebox.icecore.reporttable.data.providers.ReportTableItemSource;
import com.dalmedex.icebox.icecore.reporttable.data.providers.interactions.ReportTableInteraction;
import com.dalmedex.icebox.icecore.reporttable.exporting.ReportTableExporter;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public abstract class BaseIceReportTableAdapter implements IceReportTableAdapter {

	@Override
	public ReportTableAuthorConfiguration getConfigurationAppendage(String appendageId) {
		// Null here means this adapter supplies no configuration appendage for any id.
		return null;
	}

	@Override
	public ReportTableInteraction getInteraction(String interactionId, String typeId) {
		// Null for every interaction id and type id, so this adapter contributes no interactions.
		return null;
	}

	@Override
	public void appendFieldData(String type, List<ReportTableItemSource> sources) {}

	@Override
	public Map<String, Function<ReportTableExportDefinition, ReportTableExporter>> getExporterFactories() {
		// Collections.emptyMap is immutable, so a caller that tries to add factories to the
		// returned map gets an UnsupportedOperationException.
		return Collections.emptyMap();
	}

}
