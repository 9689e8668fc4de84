/*
 * A schedule entity whose table comes from a report-table author configuration file, named by an
 * entity attribute. The configuration is loaded at the start of initTable, before the superclass
 * builds the data provider and layout, because both hooks read it. The provider chain wraps a base
 * provider over the configured data source in a formatting provider. The configuration also
 * supplies the default layout, title and sorter. When the entity belongs to the main solution, the
 * provider's data is re-read, sorted and stored on load and on every data change. If the
 * configuration cannot be loaded, the entity destroys itself.
 */
package com.dalmedex.icebox.icecore.schedules.entities;

import com.dalmedex.icebox.icecore.reporttable.configuration.ReportTableAuthorConfiguration;
import com.dalmedex.icebox.icecore.reporttable.configuration.ReportTableLayout;
import com.dalmedex.icebox.icecore.reporttable.data.providers.BaseReportTableDataProvider;
import com.dalmedex.icebox.icecore.reporttable.data.providers.ReportTableData;
import com.dalmedex.icebox.icecore.reporttable.data.providers.ReportTableDataProvider;
import com.dalmedex.icebox.icecore.reporttable.data.providers.ReportTableFormattedDataProvider;
import com.dalmedex.icebox.icecore.reporttable.data.sorters.ReportTableSorter;
import com.dalmedex.icebox.icecore.reporttable.io.ReportTableConfigurationLoader;
import com.dalmedex.icebox.icecore.reporttable.ui.actions.ReportTableLauncher;
import com.dalmedex.icebox.icecore.ui.listeners.DataChangeEventArguments;
import com.dalmedex.icebox.icecore.vfs.IceResourceManager;
import com.dalmedex.vfs.file.VirtualFile;

import java.io.IOException;

import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;

import org.apache.log4j.Logger;

public class ReportScheduleEntity extends ScheduleEntity {

    private static final long serialVersionUID = -1;
    private static Logger logger = Logger.getLogger(ReportScheduleEntity.class);

    public static final String SCHEDULE_CONFIG_FILEPATH_ATTRIBUTE_ID = "ReportTableConfigFilePath";
    public static final String SCHEDULE_GETTERSCONFIG_FILEPATH_ATTRIBUTE_ID = "ReportTableGetterConfigFilePath";

    /**
     * This stays null until a load succeeds. addToSolution clears it when the entity joins the
     * main solution, so the next initTable reads the file again.
     */
    private ReportTableAuthorConfiguration loadedConfiguration;


    public ReportScheduleEntity(String id, String name, TypeObject type, OptionObject option) {
        super(id, name, type, option);
    }


    public ReportScheduleEntity(String id, TypeObject type, OptionObject option) {
        super(id, type, option);
    }


    public ReportScheduleEntity buildClone(ReportScheduleEntity newEntity1) {
        super.buildClone(newEntity1);
        return newEntity1;
    }


    public Object clone() {
        // The clone gets its own copy of the configuration but shares the same layout object. It
        // starts with no data provider, so its own initTable builds one.
        ReportScheduleEntity newEntity = new ReportScheduleEntity(getId(), currentType, currentOption);
        if (loadedConfiguration != null) {
            newEntity.loadedConfiguration = ReportTableAuthorConfiguration.createCopy(loadedConfiguration);
            newEntity.setTableLayout(getTableLayout());
        }
        return buildClone(newEntity);
    }


    protected void initTable(Solution solution) {
        // This must run first because super.initTable calls createDataProvider and
        // createTableLayout, and both dereference the configuration.
        loadConfiguration(solution);

        super.initTable(solution);
    }


    /**
     * Get a dataProvider instance to be assigned as the report's data provider
     *
     * @param solution Owning Solution
     * @return ScheduleDataProvider initialized and ready to provide data
     */
    protected ReportTableDataProvider createDataProvider(Solution solution) {
        // This relies on loadConfiguration having succeeded. If it failed, the entity was already
        // destroyed.
        ReportTableAuthorConfiguration config = getLoadedConfiguration();

        BaseReportTableDataProvider baseProvider =
            new BaseReportTableDataProvider(config, ReportTableLauncher.getDataSource(config.getDataSourceConfiguration(), solution));
        ReportTableDataProvider formattedProvider = new ReportTableFormattedDataProvider(baseProvider, config);

        return formattedProvider;
    }


    protected ReportTableLayout createTableLayout() {
        return getLoadedConfiguration().getDefaultLayout();
    }


    protected void loadConfiguration(Solution solution) {
        if (loadedConfiguration == null) {
            // When the attribute is absent, nothing is loaded and the check below destroys the
            // entity.
            String reportFileName = getAttributeValueAsString(SCHEDULE_CONFIG_FILEPATH_ATTRIBUTE_ID);
            if (reportFileName != null) {
                VirtualFile customFile = IceResourceManager.getFile(reportFileName);
                ReportTableConfigurationLoader loader = new ReportTableConfigurationLoader();
                try {
                    loadedConfiguration = loader.loadAuthorConfiguration(customFile);
                    // On a first initTable the data provider is created only after this returns.
                    // The refresh therefore has an effect only when a provider already exists, for
                    // example after addToSolution cleared the configuration.
                    updateFromReport();
                }
                catch (IllegalStateException ise) {
                    ise.printStackTrace();
                    loadedConfiguration = null;
                }
                catch (IOException e) {
                    e.printStackTrace();
                    loadedConfiguration = null;
                }
            }
        }
        // This is reached on a missing path or a failed load. destroy also unregisters the
        // listeners from the data provider and disposes it.
        if (loadedConfiguration == null) {
            logger.error("ScheduleEntity " + getCurrentOption().getId() + " could not load its configuration file and was destroyed.");
            destroy();
        }
    }


    public ReportTableAuthorConfiguration getLoadedConfiguration() {
        return loadedConfiguration;
    }


    @Override
    public String getTableTitle() {
        ReportTableAuthorConfiguration loadedConfig = getLoadedConfiguration();
        if (loadedConfig != null) {
            return loadedConfig.getTitle();
        }
        return super.getTableTitle();
    }


    protected void handleDataChanged(DataChangeEventArguments eventArgs) {
        updateFromReport();
        // Marking the entity dirty makes the next draw2D rebuild the table from the refreshed
        // data.
        setDirty();
    }


    protected void updateFromReport() {
        Solution solution = getSolution();
        // Data is refreshed only for the main solution. Other solutions keep whatever table data
        // they already hold.
        if (solution != null && solution.isMainSolution()) {
            ReportTableDataProvider dataProvider = getDataProvider();

            if (dataProvider != null) {
                ReportTableData data = dataProvider.getData(true);

                ReportTableSorter sorter = getTableSorter();
                if (sorter != null) {
                    // The data is sorted before it is stored, so drawing shows rows in the
                    // configured order.
                    sorter.sort(data);
                }
                setReportTableData(data);
            }
        }
    }


    protected ReportTableSorter getTableSorter() {
        // This requires a loaded configuration, because it dereferences the field without a null
        // check.
        return loadedConfiguration.getSorter();
    }


    public void addToSolution(Solution newUser) {
        // Leaving the main solution drops the 2D node. Joining it clears the configuration, so the
        // next initTable reloads it.
        if (newUser != null && !newUser.isMainSolution()) // If not main anymore, destroy 2D
        {
            destroy2D();
        }

        super.addToSolution(newUser);

        if (newUser != null && newUser.isMainSolution()) {
            loadedConfiguration = null;
        }
    }
}
