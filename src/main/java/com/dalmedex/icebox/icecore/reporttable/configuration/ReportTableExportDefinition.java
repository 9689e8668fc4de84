/*
 * Describes one export option: id, menu name, columns to export, exporter type with its
 * parameters, and optional settings. The exporter itself is created by the supplied factory the
 * first time getExporter is called, and the factory receives this definition so it can read these
 * values.
 */
package com.dalmedex.icebox.icecore.reporttable.configuration;

import com.dalmedex.icebox.icecore.reporttable.exporting.ReportTableExporter;

import java.util.Map;
import java.util.function.Function;

public class ReportTableExportDefinition {
    private final String exportID;
    private final String exportMenuName;
    private final String[] columnsToExport;
    private final String exportType;
    private final Function<ReportTableExportDefinition, ReportTableExporter> exportedFactory;
    private String[] configParameters;
    private Map<String, String> settings;
    private ReportTableExporter exporter;

    /**
     * The first array element is the exporter type and the rest become the parameters. Example:
     * {"T", "p1", "p2"} gives type "T" and parameters {"p1", "p2"}. A one-element array leaves the
     * parameters null, and an empty array throws ArrayIndexOutOfBoundsException.
     */
    public ReportTableExportDefinition(String exportID, String exportMenuName, String[] exporterTypeWithParameters, String[] columnsToExport, Function<ReportTableExportDefinition, ReportTableExporter> exportedFactory) {
        this.exportID = exportID;
        this.exportMenuName = exportMenuName;
        this.columnsToExport = columnsToExport;
        this.exportType = exporterTypeWithParameters[0];
        this.exportedFactory = exportedFactory;
        if (exporterTypeWithParameters.length > 1) {
            this.configParameters = new String[exporterTypeWithParameters.length - 1];
            int i = 0;

            for (int j = 1; j < exporterTypeWithParameters.length; j++) {
                this.configParameters[i] = exporterTypeWithParameters[j];
                i++;
            }
        }

    }

    public String[] getColumnsToExport() {
        return this.columnsToExport;
    }

    public String getExportID() {
        return this.exportID;
    }

    public String getExportMenuName() {
        return this.exportMenuName;
    }

    /**
     * Null when the type was given without parameters.
     */
    public String[] getExporterParameters() {
        return this.configParameters;
    }

    public void setSettings(Map<String, String> settings) {
        this.settings = settings;
    }

    public Map<String, String> getSettings() {
        return this.settings;
    }

    /**
     * The factory runs once and its result is cached. Settings should therefore be set before the
     * first call if the factory reads them; later setSettings calls do not change the exporter
     * already returned.
     */
    public ReportTableExporter getExporter() {
        if (this.exporter == null) {
            this.exporter = this.exportedFactory.apply(this);
        }

        return this.exporter;
    }

    public String getExportType() {
        return this.exportType;
    }

}
