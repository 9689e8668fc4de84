package com.dalmedex.icebox.icecore.reporttable.exporting;

import com.dalmedex.icebox.icecore.reporttable.configuration.ReportTableConfigurationConsumer;
import com.dalmedex.icebox.icecore.reporttable.configuration.ReportTableExportDefinition;
import com.dalmedex.icebox.icecore.reporttable.plugin.IceReportTableAdapter;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import net.dalmedex.icecore.plugin.PluginManager;

/**
 * A class that can be used in order to build {@link ReportTableExporter} instances. This is an
 * Abstract Factory Design Pattern implementation class.
 */
public class ReportTableExportFactory {

    // The map used to store exporter factories by exporter type, so they can be generated
    // later
    private final Map<String, Function<ReportTableExportDefinition, ReportTableExporter>> exporterFactoriesByType =
            new HashMap<>();

    /**
     * Default constructor of a {@code ReportTableExportFactory} instance.
     */
    public ReportTableExportFactory() {
        // Add the exporter factories that the core library can have.
        this.addCoreExporterFactories();
        // Add the exporter factories that plugins can add to the application core.
        this.addPluginCoreFactories();
    }

    /**
     * Services the specified {@link ReportTableExportDefinition} and returns a new
     * {@link ReportTableExporter} instance based on it. If the specified definition does
     * not have an associated factory, this method will return null.
     *
     * @param exportDefinition  the {@code ReportTableExportDefinition} instance that will
     *                          be using the return value.
     * @return  a new {@link ReportTableExporter} based on the specified export definition,
     *          or null if one could not be made.
     */
    public ReportTableExporter buildExporter( ReportTableExportDefinition exportDefinition ) {
        ReportTableExporter exporter = null;
        // The lookup is by the exact export type string; an unregistered type finds no factory,
        // and null is returned instead of an exception being thrown.
        Function<ReportTableExportDefinition, ReportTableExporter> exporterFactory =
                this.exporterFactoriesByType.get(exportDefinition.getExportType());
        if ( exporterFactory != null ) {
            exporter = exporterFactory.apply(exportDefinition);
            // Only exporters that consume configuration receive the stored settings; any other
            // exporter is returned exactly as its factory built it.
            if ( exporter instanceof ReportTableConfigurationConsumer ) {
                // Load the settings stored in the specified exportDefinition, if any.
                Map<String, String> settings = exportDefinition.getSettings();
                // Null or empty settings skip loadParameters entirely, so the exporter keeps the
                // values its factory gave it.
                if ( settings != null && !settings.isEmpty() ) {
                    // Only keys the exporter declares are passed on; e.g. settings {delimiter=";",
                    // foo="x"} reach a separated value exporter as {delimiter=";"}.
                    ReportTableConfigurationConsumer exporterConfigurationConsumer
                            = (ReportTableConfigurationConsumer) exporter;
                    // Filter the specified settings so only those applicable to the exporter
                    // are considered.
                    Map<String, String> filteredSettings =
                            exporterConfigurationConsumer.getParameterPropertyKeys().stream()
                            .filter(settings::containsKey).collect( Collectors.toMap( key -> key, settings::get ) );
                    // Apply that filtered settings to our newly built exporter instance.
                    exporterConfigurationConsumer.loadParameters( filteredSettings );
                }
            }
        }
        return exporter;
    }

    /**
     * Adds the export factory functions for the exporters that the application core has available.
     */
    private void addCoreExporterFactories() {

        // Core factories are registered before plugin ones, so a plugin that registers this same
        // type key replaces the core exporter.
        this.exporterFactoriesByType.put(ReportTableSeparatedValueExporter.SEPARATED_VALUE_EXPORT_TYPE,
                def -> new ReportTableSeparatedValueExporter(def.getColumnsToExport(), def.getExporterParameters()));
    }

    /**
     * Adds the export factory functions that plugins wish to add to the application core. Plugins
     * are those added with the utility class {@link IceReportTableAdapter}
     */
    private void addPluginCoreFactories() {

        // Entries are put in adapter order; when two adapters register the same type, the later
        // one wins.
        PluginManager.getIceBoxMainPanelCustomizer().getIceReportTableAdapters().stream()
                .flatMap(adapter -> adapter.getExporterFactories().entrySet().stream())
                .forEach(entry -> this.exporterFactoriesByType.put(entry.getKey(), entry.getValue()));
    }
}
