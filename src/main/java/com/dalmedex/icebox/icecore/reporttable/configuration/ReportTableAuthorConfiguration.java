/*
 * Holds the settings an author designs for one report table: title, data source, column
 * configurations, filter, sorter, sizes, summary, exports, details, user permission flags and
 * interactions. getDefaultLayout turns these settings into a fresh ReportTableLayout whenever a
 * starting layout is needed. createCopy builds a new configuration in which the data source,
 * column layouts and summary are new objects, while the filter, sorter, value getters and
 * formatters are shared with the original. append merges another configuration into this one,
 * first its columns and then its interactions, and throws if any column id already exists here.
 */
package com.dalmedex.icebox.icecore.reporttable.configuration;

import com.dalmedex.icebox.icecore.reporttable.data.filters.ReportTableFilter;
import com.dalmedex.icebox.icecore.reporttable.data.sorters.ReportTableSorter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;

/**
 * A class that represents all the configuration of a report table based on author design and initial settings.
 */
public class ReportTableAuthorConfiguration {

	/**
	 * Used only by appendColumns to log rejected duplicate columns before it throws.
	 */
	private static Logger logger = Logger.getLogger(ReportTableAuthorConfiguration.class);

	/**
	 * Given to every layout built by getDefaultLayout and reused as the id of copies made by
	 * createCopy.
	 */
	private String configurationID;
	public static int DEFAULT_ROW_HEIGHT = 20;

	private String title;
	private ReportTableDataSourceConfiguration dataSourceConfiguration;

	/**
	 * Stays null until the first addColumnConfiguration call. getColumnConfigs returns this list
	 * itself, so appendColumns grows it in place.
	 */
	private List<ReportTableColumnConfiguration> columnConfigs;
	private ReportTableFilter filter;
	private ReportTableSorter sorter;
	/**
	 * Stays 0 unless setRowHeight is called; getDefaultLayout passes it on unchanged.
	 */
	private int rowHeight;
	/**
	 * Boxed so null can mean no size was set; the window sizes reach the layout as they are, null
	 * included.
	 */
	private Integer windowHeight;
	private Integer windowWidth;
	private ReportTableSummaryConfiguration summaryConfiguration;
	private List<ReportTableExportDefinition> exportDefinitions;
	private ReportTableDetailsConfiguration detailsConfiguration;
	private boolean allowUserSort;
	private boolean allowUserHideColumns;
	private boolean showMainMenu;
	/**
	 * Created once in the constructor and never replaced, so getInteractionsSection always returns
	 * the same object and callers can change it in place.
	 */
	private final ReportTableInteractionsConfigurationSection interactionsSection;

	public ReportTableAuthorConfiguration(String configurationID) {
		this.configurationID = configurationID;
		this.interactionsSection = new ReportTableInteractionsConfigurationSection();
	}

	public String getID() {
		return configurationID;
	}

	/**
	 * Each call builds a new layout. The filter and sorter objects are shared with this
	 * configuration, not copied. Expects at least one column to have been added, because the
	 * column list is only created by addColumnConfiguration.
	 */
	public ReportTableLayout getDefaultLayout() {
		ReportTableLayout layout = new ReportTableLayout(configurationID);
		layout.setRowHeight(this.rowHeight);
		layout.setWindowHeight(this.windowHeight);
		layout.setWindowWidth(this.windowWidth);
		layout.setFilter(filter);
		layout.setSorter(sorter);
		layout.setAllowUserSort(allowUserSort);
		layout.setAllowUserHideColumns(allowUserHideColumns);
		layout.setShowMainMenu(showMainMenu);

		// Each column's layout is passed to the ReportTableColumnLayout constructor, so the layout
		// gets its own column layout objects in the same order as columnConfigs.
		List<ReportTableColumnLayout> columnLayouts = columnConfigs.stream().map((columnConfig) ->
				new ReportTableColumnLayout(columnConfig.getColumnLayout())
		).collect(Collectors.toList());

		layout.setColumnLayouts(columnLayouts);

		return layout;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setRowHeight(int rowHeight) {
		this.rowHeight = rowHeight;
	}

	/**
	 * Appends without checking ids; duplicate column ids are rejected only by append.
	 */
	public void addColumnConfiguration(ReportTableColumnConfiguration columnConfig) {
		if(this.columnConfigs == null) {
			this.columnConfigs = new ArrayList<>();
		}

		this.columnConfigs.add(columnConfig);
	}

	public void setSorter(ReportTableSorter sorter) {
		this.sorter = sorter;
	}

	public void setFilter(ReportTableFilter filter) {
		this.filter = filter;
	}

	public void setSummaryConfiguration(ReportTableSummaryConfiguration summaryConfiguration) {
		this.summaryConfiguration = summaryConfiguration;
	}

	public String getTitle() {
		return this.title;
	}

	/**
	 * Returns the live list, or null if no column was ever added.
	 */
	public Collection<ReportTableColumnConfiguration> getColumnConfigs() {
		return this.columnConfigs;
	}

	public ReportTableFilter getFilter() {
		return filter;
	}

	public ReportTableSorter getSorter() {
		return this.sorter;
	}

	public int getRowHeight() {
		return this.rowHeight;
	}

	/**
	 * True only when a summary configuration exists and reports itself visible; a missing summary
	 * means no summary is shown.
	 */
	public boolean isShowSummary() {
		return this.summaryConfiguration != null && this.summaryConfiguration.isVisible();
	}

	public ReportTableSummaryConfiguration getSummaryConfiguration() {
		return this.summaryConfiguration;
	}

	public ReportTableDataSourceConfiguration getDataSourceConfiguration() {
		return dataSourceConfiguration;
	}

	public void setDataSourceConfiguration(ReportTableDataSourceConfiguration dataSourceConfiguration) {
		this.dataSourceConfiguration = dataSourceConfiguration;
	}

	/**
	 * Builds the copy field by field. Window sizes, export definitions and the details
	 * configuration are not set, and the copy starts with its own empty interactions section from
	 * the constructor. The original must have a data source, because its type and report id are
	 * read directly.
	 */
	public static ReportTableAuthorConfiguration createCopy(ReportTableAuthorConfiguration originalConfig) {
		final ReportTableAuthorConfiguration newConfig = new ReportTableAuthorConfiguration(originalConfig.getID());
		newConfig.setTitle(originalConfig.getTitle());
		// A new data source object is made from the original's type and report id, so the copy
		// does not hold the original's instance.
		newConfig.setDataSourceConfiguration(new ReportTableDataSourceConfiguration(originalConfig.getDataSourceConfiguration()
				.getDataSourceType(), originalConfig.getDataSourceConfiguration().getReportId()));
		newConfig.setRowHeight(originalConfig.getRowHeight());
		newConfig.setFilter(originalConfig.getFilter());
		newConfig.setSorter(originalConfig.getSorter());
		newConfig.setAllowUserSort(originalConfig.isAllowUserSort());
		newConfig.setAllowUserHideColumns(originalConfig.isAllowUserHideColumns());
		newConfig.setShowMainMenu(originalConfig.isShowMainMenu());

		Collection<ReportTableColumnConfiguration> columnConfigs = originalConfig.getColumnConfigs();
		if (columnConfigs != null) {
			for(ReportTableColumnConfiguration columnConfiguration : columnConfigs) {
				// Only id, display name, alignment, width and visibility are carried into the new
				// column layout, so changing the copy's layout leaves the original untouched.
				ReportTableColumnLayout oldColumnLayout = columnConfiguration.getColumnLayout();
				ReportTableColumnLayout newColumnLayout = new ReportTableColumnLayout(oldColumnLayout.getId(), oldColumnLayout.getDisplayName());
				newColumnLayout.setAlignment(oldColumnLayout.getAlignment());
				newColumnLayout.setWidth(oldColumnLayout.getWidth());
				newColumnLayout.setVisible(oldColumnLayout.isVisible());

				// The value getter and formatter are passed on as the same objects, so both
				// configurations share them.
				ReportTableColumnConfiguration newColumnConfig = new ReportTableColumnConfiguration(newColumnLayout,
						columnConfiguration.getValueGetter(),
						columnConfiguration.getValueFormatter());

				newConfig.addColumnConfiguration(newColumnConfig);
			}
		}

		ReportTableSummaryConfiguration summaryConfiguration = originalConfig.getSummaryConfiguration();
		if (summaryConfiguration != null) {
			// The summary is copied through its copy constructor only when one exists; otherwise
			// the copy has none.
			newConfig.setSummaryConfiguration(new ReportTableSummaryConfiguration(summaryConfiguration));
		}

		return newConfig;
	}

	public void setExportDefinitions(List<ReportTableExportDefinition> exportDefinitions) {
		this.exportDefinitions = exportDefinitions;
	}

	/**
	 * Never returns null: an unset list gives an empty immutable list, and a set list is returned
	 * as the same object.
	 */
	public List<ReportTableExportDefinition> getExportDefinitions() {
		return this.exportDefinitions != null ? exportDefinitions : Collections.emptyList();
	}

    public Integer getWindowHeight() {
        return this.windowHeight;
    }

    public void setWindowHeight(Integer windowHeight) {
        this.windowHeight = windowHeight;
    }

    public Integer getWindowWidth() {
        return this.windowWidth;
    }

    public void setWindowWidth(Integer windowWidth) {
        this.windowWidth = windowWidth;
    }

	public ReportTableDetailsConfiguration getDetailsConfiguration() {
		return detailsConfiguration;
	}

	public void setDetailsConfiguration(ReportTableDetailsConfiguration detailsConfiguration) {
		this.detailsConfiguration = detailsConfiguration;
	}

	public boolean isAllowUserSort() {
		return allowUserSort;
	}

	public void setAllowUserSort(boolean allowUserSort) {
		this.allowUserSort = allowUserSort;
	}

	public boolean isAllowUserHideColumns() {
		return allowUserHideColumns;
	}

	public void setAllowUserHideColumns(boolean allowUserHideColumns) {
		this.allowUserHideColumns = allowUserHideColumns;
	}

	public boolean isShowMainMenu() {
		return showMainMenu;
	}

	public void setShowMainMenu(boolean isShowMainMenu) {
		this.showMainMenu = isShowMainMenu;
	}

	public ReportTableInteractionsConfigurationSection getInteractionsSection() {
	   return interactionsSection;
	}
	
	/**
	 * Appends the columns and the interactions of the given configuration to this configuration.
	 * 
	 * @param appendedConfig The configuration to append
	 * @throws IllegalStateException if columns being appended already exist
	 */
	public void append(ReportTableAuthorConfiguration appendedConfig) throws IllegalStateException{
		// Columns are merged first. If a duplicate makes appendColumns throw, neither columns nor
		// interactions have been changed.
		appendColumns(appendedConfig);
		appendInteractions(appendedConfig);
	}
	
	/**
	 * For each id in the appended section's menu, toolbar and selection-change lists, copies that
	 * id's interaction config into this section's map and adds the id to the matching list here. A
	 * config already stored under the same id is replaced. Ids already present in a list are added
	 * again. Example: appended menu [a, b] and toolbar [b] put a and b into the map, add a and b
	 * to this menu list, and add b to this toolbar list. Group configurations are not merged.
	 */
	protected void appendInteractions(ReportTableAuthorConfiguration appendedConfig) {
		final ReportTableInteractionsConfigurationSection interactionsSection = getInteractionsSection();
		final Map<String, ReportTableInteractionConfiguration> interactionConfigs = interactionsSection.getInteractionConfigs();
		
		final ReportTableInteractionsConfigurationSection appendedSection = appendedConfig.getInteractionsSection();
		final Map<String, ReportTableInteractionConfiguration> appendedInteractionConfigs = appendedSection.getInteractionConfigs();
		final List<String> appendedMenuIds = appendedSection.getMenuInteractionIds();
		if(appendedMenuIds != null) {
			appendedMenuIds.forEach(id -> {
				interactionConfigs.put(id, appendedInteractionConfigs.get(id));
				interactionsSection.addMenuInteractionId(id);
			});
		}
		
		final List<String> appendedToolBarInteractions = appendedSection.getToolBarInteractions();
		if(appendedToolBarInteractions != null) {
			appendedToolBarInteractions.forEach(id -> {
				interactionConfigs.put(id, appendedInteractionConfigs.get(id));
				interactionsSection.addToolBarInteractionId(id);
			});
		}
		
		final List<String> appendedSelectionChangeIds = appendedSection.getSelectionChangeInteractionIds();
		if(appendedSelectionChangeIds != null) {
			appendedSelectionChangeIds.forEach(id -> {
				interactionConfigs.put(id, appendedInteractionConfigs.get(id));
				interactionsSection.addSelectionChangeInteractionId(id);
			});
		}
	}
	
	/**
	 * Compares every existing column id with every appended column id. Example: existing [id1,
	 * id2] and appended [id2, id3] collect [id2], so the error is logged and an exception is
	 * thrown before anything is added. With no overlap, the appended configuration objects
	 * themselves are added at the end of this list.
	 */
	protected void appendColumns(ReportTableAuthorConfiguration appendedConfig) {
		Collection<ReportTableColumnConfiguration> appendedColumnConfigs = appendedConfig.getColumnConfigs();
    	Collection<ReportTableColumnConfiguration> existingColumnConfigs = getColumnConfigs();
    	List<String> duplicateColumns = new ArrayList<>();
    	for(ReportTableColumnConfiguration existingColumnConfig : existingColumnConfigs) {
    		final String columnId = existingColumnConfig.getColumnLayout().getId();
    		for(ReportTableColumnConfiguration appendedColumnConfig : appendedColumnConfigs) {
    			final String appendedColumnId = appendedColumnConfig.getColumnLayout().getId();
    			if(appendedColumnConfig.getColumnLayout().getId().equals(columnId)) {
    				duplicateColumns.add(appendedColumnId);
    			}
    		}
    	}

		if (!duplicateColumns.isEmpty()) {
			logger.error("Can only add new columns. Columns specified in the appendage," +
					" exist in the original configuration already");
			logger.error("Duplicate columns - "+ duplicateColumns.toString());
			throw new IllegalStateException("Columns found in appendage exist in the original configuration.");
		} else {
			// Runs only when no duplicate was found, so a failed append leaves this
			// configuration's columns unchanged.
			existingColumnConfigs.addAll(appendedColumnConfigs);
		}
	}
}
