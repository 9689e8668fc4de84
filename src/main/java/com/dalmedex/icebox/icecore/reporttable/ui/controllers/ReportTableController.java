/*
 * Drives a report table window by connecting its views to a stack of report states, each holding a
 * data provider, an author configuration and a view state. The bottom state is the summary built
 * in the constructor; showing a row's details pushes a new state on top, and picking an earlier
 * view state pops back down to it. Every refresh reads the user layout for the top state's
 * configuration ID, applies its filter and sorter, and hands the result to the main view. View
 * events are wired to private handlers that change that layout in place and then refresh columns,
 * filter settings or data. Provider change and close events refresh or tear down the whole stack.
 */
package com.dalmedex.icebox.icecore.reporttable.ui.controllers;

import com.google.gdata.util.common.base.Objects;
import com.dalmedex.icebox.icecore.actions.ZoomToBoundsAction;
import com.dalmedex.icebox.icecore.io.IceSaveFileView;
import com.dalmedex.icebox.icecore.reporttable.configuration.ReportTableAuthorConfiguration;
import com.dalmedex.icebox.icecore.reporttable.configuration.ReportTableColumnLayout;
import com.dalmedex.icebox.icecore.reporttable.configuration.ReportTableExportDefinition;
import com.dalmedex.icebox.icecore.reporttable.configuration.ReportTableLayout;
import com.dalmedex.icebox.icecore.reporttable.data.filters.ReportTableBaseFilter;
import com.dalmedex.icebox.icecore.reporttable.data.filters.ReportTableFilter;
import com.dalmedex.icebox.icecore.reporttable.data.filters.rules.ReportTableColumnFilterRule;
import com.dalmedex.icebox.icecore.reporttable.data.filters.rules.ReportTableFilterRule;
import com.dalmedex.icebox.icecore.reporttable.data.filters.rules.ReportTableTextNotEqualRule;
import com.dalmedex.icebox.icecore.reporttable.data.formatters.ReportTableFormatType;
import com.dalmedex.icebox.icecore.reporttable.data.providers.BaseReportTableDataProvider;
import com.dalmedex.icebox.icecore.reporttable.data.providers.LocationData;
import com.dalmedex.icebox.icecore.reporttable.data.providers.ReportTableData;
import com.dalmedex.icebox.icecore.reporttable.data.providers.ReportTableDataProvider;
import com.dalmedex.icebox.icecore.reporttable.data.providers.ReportTableFormattedDataProvider;
import com.dalmedex.icebox.icecore.reporttable.data.providers.ReportTableRow;
import com.dalmedex.icebox.icecore.reporttable.data.providers.interactions.ReportTableInteraction;
import com.dalmedex.icebox.icecore.reporttable.data.providers.interactions.ReportTableInteractionArguments;
import com.dalmedex.icebox.icecore.reporttable.data.providers.values.ReportTableNumericValue;
import com.dalmedex.icebox.icecore.reporttable.data.providers.values.ReportTableTextValue;
import com.dalmedex.icebox.icecore.reporttable.data.providers.values.ReportTableValue;
import com.dalmedex.icebox.icecore.reporttable.data.sorters.ReportTableSorter;
import com.dalmedex.icebox.icecore.reporttable.exporting.ReportTableExporter;
import com.dalmedex.icebox.icecore.reporttable.io.ReportTableConfigurationLoader;
import com.dalmedex.icebox.icecore.reporttable.io.ReportTableManager;
import com.dalmedex.icebox.icecore.reporttable.ui.models.ReportTableFilterSetting;
import com.dalmedex.icebox.icecore.reporttable.ui.models.ReportTableState;
import com.dalmedex.icebox.icecore.reporttable.ui.models.ReportTableViewState;
import com.dalmedex.icebox.icecore.reporttable.ui.views.main.ReportTableView;
import com.dalmedex.icebox.icecore.reporttable.ui.views.multiselect.MultiSelectValueTableView;
import com.dalmedex.icebox.icecore.reporttable.ui.views.multiselect.MultiSelectValueWrapper;
import com.dalmedex.icebox.icecore.reporttable.ui.views.sort.ReportTableSortView;
import com.dalmedex.icebox.icecore.ui.listeners.DataChangeEventArguments;
import com.dalmedex.icebox.icecore.ui.listeners.DataChangeListener;
import com.dalmedex.icebox.icecore.vfs.IceResourceManager;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.Stack;
import java.util.Vector;
import java.util.stream.Collectors;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import net.lanmerex.IceApp;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.IceQueueExecutable;
import net.lanmerex.icelib.main.BoundingCube;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.icelib.main.commandmodules.IceViews;
import net.lanmerex.icelib.main.commandmodules.ShowEntityInAllViewsCommand;

import org.apache.log4j.Logger;

public class ReportTableController {
	/**
	 * Used to log failures when loading a details sheet.
	 */
	private static Logger logger = Logger.getLogger(ReportTableController.class);
	private final ReportTableView mainView;
	private final ReportTableSortView sortView;
	private final IceSaveFileView saveFileView;
	private final MultiSelectValueTableView multiSelectView;
	
	/**
	 * Kept in fields so the same listener instances can be removed on close; a fresh method
	 * reference would be a different object and would not match.
	 */
	private final DataChangeListener dataProviderDataChangedListener = this::handleDataChanged;
	private final DataChangeListener dataProviderCloseListener = this::handleDataSourceClosed;
	
	/**
	 * Bottom entry is always the summary state pushed in the constructor, and the top entry is the
	 * state currently shown. Details states are pushed above it, and handleStateChanged pops back
	 * down to the summary, never below it.
	 */
	private final Stack<ReportTableState> stateStack;
	
	/**
	 * Last filtered and sorted data passed to the main view. Interaction lookups read this rather
	 * than the provider so they see what is on screen.
	 */
	private ReportTableData reportData;
	
	/**
	 * Listeners are attached only to the summary provider, and handleClose removes them from that
	 * provider, which is the last one popped. refreshView runs before initHandlers, so the first
	 * layout and data load happen before any view callbacks are registered.
	 */
	public ReportTableController(ReportTableView mainView, IceSaveFileView saveFileView, ReportTableSortView sortView,
			MultiSelectValueTableView multiSelectView, ReportTableDataProvider dataProvider, ReportTableAuthorConfiguration reportConfig) {
		this.mainView = mainView;
		this.sortView = sortView;
		this.multiSelectView = multiSelectView;
		this.saveFileView = saveFileView;
		
		dataProvider.addDataChangeListener(dataProviderDataChangedListener);
		dataProvider.addDataSourceClosedListener(dataProviderCloseListener);
		
		stateStack = new Stack<ReportTableState>();
		
		final ReportTableState summaryState = new ReportTableState(reportConfig.getTitle(), dataProvider, reportConfig);
		stateStack.push(summaryState);
		
		refreshView(false);
		initHandlers();
	}
	
	/**
	 * Moves the window back to its reset position each time before making it visible.
	 */
	public void show() {
		mainView.resetPosition();
		mainView.setVisible(true);
	}
	
	/**
	 * Initialize handlers
	 */
	private void initHandlers() {
		mainView.setCloseListener(this::handleClose);
		mainView.setResetListener(this::resetView);
		mainView.setZoomToListener(this::handleZoomTo);
		mainView.setExportListener(this::export);
		mainView.setShowDetailsListener(this::handleShowDetails);
		mainView.setSortListener(this::handleSort);
		mainView.setShowHideColumnsListener(this::handleShowHideColumns);
		mainView.setFilterEditListener(this::handleFilterEdit);
		mainView.setPerformInteractionListener(this::handlePerformInteraction);
		mainView.setTableColumnMovedListener(this::handleTableColumnMoved);
		mainView.setTableColumnResizedListener(this::handleTableColumnResized);
		mainView.setSizeChangeListener(this::handleViewSizeChanged);
		
		// Called from the constructor, so the current state here is the summary. The view-state
		// listener is registered only when that summary configuration defines details; otherwise
		// no state is ever popped.
		if(getCurrentState().getViewState().hasDetails()) {
			mainView.setViewStateChangeListener(this::handleStateChanged);
		}
	}
	
	/**
	 * Disposes all three views, then pops every state and disposes each provider. After the loop
	 * previousState holds the bottom summary state, which is the only provider that had listeners
	 * attached. Any separately registered details window is then disposed too.
	 */
	private void handleClose() {
		mainView.dispose();
		sortView.dispose();
		multiSelectView.dispose();
		
		ReportTableState previousState = null;
		
		while(!stateStack.isEmpty()) {
			previousState = stateStack.pop();
			previousState.getDataProvider().dispose();
		}
		
		if(previousState != null) {
			previousState.getDataProvider().removeDataChangeListener(dataProviderDataChangedListener);
			previousState.getDataProvider().removeDataSourceClosedListener(dataProviderCloseListener);
		}
		
		ReportTableView existingWindow = IceBoxApp.getReportTableManager().getRegisteredReportTableView(getDetailsViewId());
		if (existingWindow != null) {
			existingWindow.dispose();
		}
	}
	
	/**
	 * Reset the layout of the view
	 */
	private void resetView() {
		IceBoxApp.getReportTableManager().removeLayout(getCurrentState().getConfiguration().getID());
		refreshView(false);
	}
	
	/**
	 * Resizes the window from the layout, then redraws columns, breadcrumb, filter settings and
	 * data. reloadData is passed through to the provider's getData.
	 */
	private void refreshView(boolean reloadData) {
		setViewSize(getUserLayout());
		updateCurrentViewState(reloadData);
	}
	
	/**
	 * Brings the view in line with the top state and its user layout. The whole stack's view
	 * states are passed in bottom-to-top order so the view can show the path from the summary down
	 * to the current details level.
	 */
	private void updateCurrentViewState(boolean reloadData) {
		ReportTableLayout layout = getUserLayout();
		
		// Update the layout for the columns based on user layout
		mainView.setColumnLayouts(layout.getColumnLayouts());
		
		final ReportTableState currentState = stateStack.peek();
		
		mainView.setRowHeight(layout.getRowHeight());
		mainView.setViewStates(stateStack.stream().map(state -> state.getViewState()).collect(Collectors.toList()));
		// The summary panel uses the top state's own summary configuration, titled from its view
		// state description.
		mainView.setSummaryLayout(buildSummaryTitle(currentState), currentState.getConfiguration().getSummaryConfiguration());
		
		// Update filter settings.  Do this before refreshing data.
		refreshFilterSettings();	
		
		// Refresh data
		refreshData(reloadData);
	}
	
	/**
	 * Example: a view state description of "Pumps" gives "Pumps Summary".
	 */
	public String buildSummaryTitle(final ReportTableState state) {
		return state.getViewState().getDescription() + " Summary";
	}
	
	/**
	 * Set the bounds of the view window
	 * @param userLayout
	 */
	private void setViewSize(ReportTableLayout userLayout) {
		int width = 0;
		
		if(userLayout.getWindowWidth() != null) {
			width = userLayout.getWindowWidth();
		} else {
			width = userLayout.getColumnLayouts().stream().mapToInt(layout -> layout.getWidth()).sum() + 30; // Add the standard padding
		}
		
		final int height = userLayout.getWindowHeight() != null ? userLayout.getWindowHeight() : 500;
		
		mainView.setSize(width, height);
	}
	
	/**
	 * Turns each pair of corners into a BoundingCube, then schedules the zoom on the ICE event
	 * queue. Only the 3D and 2D views are handled; any other view value does nothing.
	 */
	private void handleZoomTo(LocationData locationData, IceViews.ICE_VIEW view) {
		final List<BoundingCube> worldBounds = locationData.getBoundingCubes()
				.stream()
				.map(boundingCubeCorners -> new BoundingCube(boundingCubeCorners.getLowerCorner(), boundingCubeCorners.getUpperCorner()))
				.collect(Collectors.toList());
		
		if(view == IceViews.ICE_VIEW.ICE_3D_VIEW) {
			ICEEventQueue.scheduleEvent(new IceQueueExecutable() {
				
				@Override
				public void executeTask() {
					// The 3D zoom also needs the location's top-level world matrix to place the
					// bounds.
					new ZoomToBoundsAction(worldBounds, locationData.getTopLevelWorldMatrix()).actionPerformed(null); // TODO: Get rid of null					
				}
			});										
		} else if(view == IceViews.ICE_VIEW.ICE_2D_VIEW) {			
			// Limits the show-entity command to just the requested 2D view.
			final Collection<IceViews.ICE_VIEW> views = new Vector<IceViews.ICE_VIEW>();
			views.add(view);
			
			ICEEventQueue.scheduleEvent(new IceQueueExecutable() {
				
				@Override
				public void executeTask() {
					new ShowEntityInAllViewsCommand(IceApp.getCurrentSolution(), worldBounds, IceBoxApp.getMainPanel(), views, true).scheduleExecute(CommandModule.getIceConsole());					
				}
			});
		} 
	}
	
	/**
	 * Nothing happens when the definition has no exporter or when the save dialog returns no file.
	 * The export uses the current state's unfiltered cached data and the author's default layout,
	 * not the user's filter, sort or column layout.
	 */
	private void export(ReportTableExportDefinition exportDefinition) {
		final ReportTableExporter exporter = exportDefinition.getExporter();
		if(exporter != null) {
			final String defaultFileName = exporter.getDefaultFileName();
			final String fileExtension = exporter.getFileExtension();
			final File saveFile = saveFileView.saveFile(defaultFileName, fileExtension);
			if(saveFile != null) {
			
				try {
					final ReportTableState currentState = getCurrentState();
					exporter.doExport(saveFile, currentState.getDataProvider().getData(false), currentState.getConfiguration().getDefaultLayout(), 
							currentState.getConfiguration());
				} catch(final IOException ex) {
					// The cast assumes the main view is a JFrame.
					JOptionPane.showMessageDialog((JFrame)mainView, "Error trying to export report. Failed to write to disk");
				}						
			}
		}
	}
	
	/**
	 * Opens a drill-down for one row. The details configuration file path comes from the current
	 * configuration, and the row's details feed a base provider wrapped in a formatted provider.
	 * The new state is pushed and reloaded only after every step succeeds. A load failure of
	 * either caught type is logged and reported, and the stack stays unchanged.
	 */
	private void handleShowDetails(String rowId) {
		final ReportTableAuthorConfiguration currentConfig = getCurrentState().getConfiguration();
		
		try {
			final ReportTableAuthorConfiguration newConfig = new ReportTableConfigurationLoader()
					.loadAuthorConfiguration(IceResourceManager.getFile(currentConfig.getDetailsConfiguration().getConfigFilePath()));
			
			final ReportTableRow row = getRowByItemId(rowId);
			final BaseReportTableDataProvider detailsProvider = new BaseReportTableDataProvider(newConfig, row.getDetails());
			final ReportTableFormattedDataProvider formattedDataProvider = new ReportTableFormattedDataProvider(detailsProvider, newConfig);
			// The breadcrumb title is generated from the current configuration's details
			// expression, using the row and the current column IDs.
			final String title = getItemDescription(row, currentConfig);
			final ReportTableState detailsState = new ReportTableState(title, formattedDataProvider, newConfig);
			stateStack.push(detailsState);
			
			updateCurrentViewState(true);
		} catch(IllegalStateException | IOException ex) {
			logger.error(ex);			
			JOptionPane.showMessageDialog((Component)mainView, "Cannot launch ICE Sheet. There were errors initializing the sheet.");
		}
	}
	
	/**
	 * Searches the current state's cached rows by ID and returns the first match, or null when no
	 * row has that ID.
	 */
	private ReportTableRow getRowByItemId(String itemId) {
		return getCurrentState().getDataProvider().getData(false).getRowData()
				.stream()
				.filter(row -> Objects.equal(row.getId(), itemId))
				.findFirst()
				.orElse(null);
	}
	
	private String getItemDescription(ReportTableRow row, ReportTableAuthorConfiguration authorConfig) {
		// Column IDs are collected in configuration order for the breadcrumb expression.
		final List<String> columnIds = authorConfig.getColumnConfigs().stream().map(config -> config.getColumnLayout().getId()).collect(Collectors.toList());
		return authorConfig.getDetailsConfiguration().generateBreadCrumbFromExpression(row, columnIds);
	}
	
	private String getDetailsViewId() {
		// Example: a main view ID of "pumps" gives "pumps-Details". handleClose uses this to find
		// and dispose a registered details window.
		return mainView.getId() + "-Details";
	}
	
	/**
	 * The sort dialog returns true only when the user changed the sort. Only then is the new
	 * sorter stored in the user layout and the data re-filtered and re-sorted from the cached
	 * data.
	 */
	private void handleSort() {
		final ReportTableLayout userLayout = getUserLayout();
				
		final boolean sortUpdated = sortView.show(getCurrentState().getConfiguration().getColumnConfigs(), userLayout.getSorter());
		
		if(sortUpdated) {
			userLayout.setSorter(sortView.getSorter());
			refreshData(false);
		}
	}
	
	/**
	 * Layouts are looked up by the top state's configuration ID, with that configuration's default
	 * layout as the fallback. Handlers change the returned layout object directly instead of
	 * saving it back.
	 */
	private ReportTableLayout getUserLayout() {
		final ReportTableManager layoutManager = IceBoxApp.getReportTableManager();		
		final ReportTableAuthorConfiguration config = getCurrentState().getConfiguration();		
		return layoutManager.getLayout(config.getID(), config.getDefaultLayout());
	}
	
	/**
	 * Always filters before sorting, so the sorter only sees rows that pass the filter. Sort
	 * controls in the view are enabled only when the layout has a sorter.
	 */
	private void refreshData(boolean reloadData) {
		final ReportTableData data = getCurrentState().getDataProvider().getData(reloadData);
		final ReportTableLayout userLayout = getUserLayout();

		// Apply filters
		final ReportTableData filteredData = applyFilter(data, userLayout.getFilter());
					
		// Apply sort		
		final ReportTableSorter sorter = userLayout.getSorter();
		if(sorter != null) {
			sorter.sort(filteredData);
		}
		mainView.setSortEnabled(sorter != null);		
		
		reportData = filteredData;
		mainView.setData(reportData);
	}
	
	/**
	 * A null filter returns the same data object unchanged. Otherwise a new data object keeps the
	 * summary, formatters and interactions and holds only the rows the filter allows.
	 */
	private ReportTableData applyFilter(ReportTableData rawData, ReportTableFilter filter) {
		if(filter == null) {
			return rawData;
		}
		
		return new ReportTableData(
				rawData.getRowData().stream().filter(row -> filter.isRowAllowed(row)).collect(Collectors.toList()),
				rawData.getSummary(),
				rawData.getColumnFormatters(),
				rawData.getInteractions());
	}
	
	/**
	 * Shows every column layout, labelled with its display name and checked when visible. On
	 * confirm each layout's visibility is set from its checkbox and the columns are redrawn. On
	 * cancel the layout is left alone.
	 */
	private void handleShowHideColumns() {
		final ReportTableLayout userLayout = getUserLayout();
		
		final List<MultiSelectValueWrapper> items = userLayout.getColumnLayouts()
				.stream()
				.map(layout -> new MultiSelectValueWrapper(layout, layout.isVisible(), obj -> ((ReportTableColumnLayout)obj).getDisplayName()))
				.collect(Collectors.toList());
		
		if(multiSelectView.showDialog("Hide/Show Columns", items)) {
			multiSelectView.getItems().stream().forEach(item -> ((ReportTableColumnLayout)item.getObject()).setVisible(item.isSelected()));
			mainView.setColumnLayouts(userLayout.getColumnLayouts());
		}
	}
	
	private void refreshFilterSettings() {
		// Only visible columns whose formatter is TEXT or NUMERIC can be filtered, matching the
		// value types collectAllColumnValues can read.
		final List<ReportTableColumnLayout> filterableColumns = getCurrentState().getConfiguration().getColumnConfigs()
			.stream()
			.filter(config -> config.getValueFormatter().getFormatType() == ReportTableFormatType.TEXT ||
			          		  config.getValueFormatter().getFormatType() == ReportTableFormatType.NUMERIC)
			.map(config -> config.getColumnLayout())
			.filter(layout -> layout.isVisible())
			.collect(Collectors.toList());
		
		List<String> filteredColumnIds = new ArrayList<>();
		
		// A column counts as filtered when any column rule in the current filter targets its ID;
		// rules that are not column rules are ignored here.
		if(getUserLayout().getFilter() != null) {
			filteredColumnIds.addAll(getUserLayout().getFilter().getRules()
				.stream()
				.filter(rule -> rule instanceof ReportTableColumnFilterRule)
				.map(rule -> ((ReportTableColumnFilterRule)rule).getColumnId())
				.collect(Collectors.toList()));
		}
				
		List<ReportTableFilterSetting> filterSettings = filterableColumns.stream()
				.map(col -> new ReportTableFilterSetting(col, filteredColumnIds.contains(col.getId())))
				.collect(Collectors.toList());
		
		mainView.setFilterSettings(filterSettings);
	}
	
	/**
	 * Runs the filter dialog for one column, stores the resulting filter (possibly null) in the
	 * user layout, then refreshes the filter indicators before the data.
	 */
	private void handleFilterEdit(ReportTableFilterSetting filterSetting) {
		final ReportTableLayout userLayout = getUserLayout();
		final ReportTableFilter updatedFilter = addColumnFilterRule(userLayout.getFilter(), filterSetting.getColumnLayout().getId(), filterSetting.getColumnLayout().getDisplayName());
		userLayout.setFilter(updatedFilter);
		
		refreshFilterSettings();
		refreshData(false);
	}
	
	/**
	 * Removes all the column filter rules for this column from the filter and returns the updated filter.  Other
	 * filters involving other column are not altered.
	 * @param filter
	 * @param removeCriteriaColumnId
	 */
	private ReportTableFilter removeColumnFilterRules(ReportTableFilter filter, String removeCriteriaColumnId) {
		if(filter != null) {			
			final List<ReportTableFilterRule> newRules = new ArrayList<>();
			
			for(final ReportTableFilterRule rule : filter.getRules()) {
				if(rule instanceof ReportTableColumnFilterRule) {
					if(!Objects.equal(((ReportTableColumnFilterRule)rule).getColumnId(), removeCriteriaColumnId)) {
						newRules.add(rule);
					}
				} else {
					newRules.add(rule);
				}
			}
			
			// Returns null here when every rule belonged to this column, rather than an empty
			// filter.
			return newRules.isEmpty() ? null : createFilter(newRules);
		}
		
		return null;
	}
	
	/**
	 * Add a filter rule to disallow values from a particular column.  If this column was already filtered, the existing filter rule
	 * for this column is removed and a new rule is created.  
	 * @param filter
	 * @param columnId
	 * @param displayName
	 * @return
	 */
	private ReportTableFilter addColumnFilterRule(ReportTableFilter filter, String columnId, String displayName ) {
		final ReportTableFilter filterWithColumnRemoved = removeColumnFilterRules(filter, columnId);
		final ReportTableData newFilteredData = applyFilter(getCurrentState().getDataProvider().getData(false), filterWithColumnRemoved);
		final Set<String> columnValues = collectAllColumnValues(newFilteredData, columnId);
				
		final Set<String> selectedValues = new HashSet<String>();
		if(filter != null) {
			selectedValues.addAll(
					filter.getRules().stream()
							.filter(rule -> rule instanceof ReportTableTextNotEqualRule)
							.map(rule -> (ReportTableTextNotEqualRule)rule)
							.filter(rule -> Objects.equal(rule.getColumnId(), columnId))
							.map(rule -> rule.getValue())
							.collect(Collectors.toSet())
					);
		}
		
		
		// Each distinct value becomes one checkbox; checked means the value is shown.
		final List<MultiSelectValueWrapper> items = columnValues.stream().map(value -> new MultiSelectValueWrapper(value, !selectedValues.contains(value))).collect(Collectors.toList());
		if(multiSelectView.showDialog("Filter: " + displayName, items)) {
			final List<ReportTableFilterRule> newRules = new ArrayList<>();
			// Rule IDs are the column ID plus a counter that starts at zero for each edit.
			// Example: two unchecked values in column "Status" give rules "Status0" and "Status1".
			int ruleId = 0;
			for(final MultiSelectValueWrapper item : multiSelectView.getItems()) {
				if(!item.isSelected()) {
					newRules.add(createFilterRule(columnId + ruleId++, columnId, item.getObject()));
				}
			}
		
			// Rules for other columns are kept and the new rules are added after them. If nothing
			// remains, createFilter gives null and the column is no longer filtered.
			final List<ReportTableFilterRule> finalRules = new ArrayList<>();
			if(filterWithColumnRemoved != null) {
				finalRules.addAll(filterWithColumnRemoved.getRules());
			}
			finalRules.addAll(newRules);
			
			filter = createFilter(finalRules);			
		}
		
		return filter;
	}
	
	/**
	 * Text values add their text and numeric values add their formatted string; any other value
	 * type is skipped. The set merges duplicate values.
	 */
	private Set<String> collectAllColumnValues(ReportTableData data, String columnId) {
		final Set<String> values = new HashSet<>();
		
		for(final ReportTableRow row : data.getRowData()) {
			final ReportTableValue value = row.getValue(columnId);
			if(value instanceof ReportTableTextValue) {
				values.add(((ReportTableTextValue)value).getText());
			} else if(value instanceof ReportTableNumericValue) {
				values.add(((ReportTableNumericValue)value).getFormattedValue());
			}
		}
		
		return values;
	}
	
	/**
	 * Builds a case-insensitive not-equal rule, so a row is hidden when its column text matches
	 * the value in any letter case. A null value stays null rather than becoming the string
	 * "null".
	 */
	private ReportTableFilterRule createFilterRule(final String id, final String columnId, final Object value) {
		final ReportTableTextNotEqualRule filterRule = new ReportTableTextNotEqualRule(id);
		filterRule.setValue(value == null ? null : value.toString());
		filterRule.setIgnoreCase(true);
		filterRule.setColumnId(columnId);
		
		return filterRule;
	}
	
	/**
	 * An empty rule list gives null. Otherwise the filter ID joins the rule IDs, for example
	 * "Status0 and Status1".
	 */
	private ReportTableFilter createFilter(final List<ReportTableFilterRule> rules) {
		ReportTableBaseFilter filter = null;
		if(!rules.isEmpty()) {
			final String filterId = rules.stream().map(rule -> rule.getId()).collect(Collectors.joining(" and "));
			filter = new ReportTableBaseFilter(rules, filterId);
		}
		
		return filter;
	}
	
	/**
	 * The interaction is looked up in the data shown last, and an unknown name throws immediately
	 * on the caller's thread. The activity check and the interaction itself run later on the ICE
	 * event queue, so isActive is evaluated when the task runs.
	 */
	private void handlePerformInteraction(Object sourceView, final String interactionName, final List<String> targetRowIds, final Map<String, Object> parameters) {
		final ReportTableInteraction interaction = reportData.getInteractions().get(interactionName);
		
		if(interaction == null) {
			throw new IllegalArgumentException("Cannot find interaction with name " + interactionName);
		}
		
		ICEEventQueue.scheduleEvent(new IceQueueExecutable() {
			
			@Override
			public void executeTask() {
				if(interaction.isActive(targetRowIds)) {
					final ReportTableInteractionArguments args = new ReportTableInteractionArguments(sourceView, targetRowIds, parameters);				
					interaction.interact(args);
				}
			}
		});
	}
	
	/**
	 * The index is applied after the column is removed. Example: with columns A, B, C, moving A to
	 * index 2 removes it to leave B, C, then inserts it at 2 to give B, C, A. An unknown column ID
	 * is ignored.
	 */
	private void handleTableColumnMoved(String columnId, int toIndex) {
		final ReportTableLayout userLayout = getUserLayout();
		final Optional<ReportTableColumnLayout> columnLayoutOpt = userLayout.getColumnLayouts().stream().filter(columnLayout -> Objects.equal(columnLayout.getId(), columnId)).findFirst();
		if(columnLayoutOpt.isPresent()) {
			userLayout.getColumnLayouts().remove(columnLayoutOpt.get());
			userLayout.getColumnLayouts().add(toIndex, columnLayoutOpt.get());
			mainView.setColumnLayouts(userLayout.getColumnLayouts());		
		}
	}
	
	/**
	 * Stores the new width in the user layout so later default window widths and redraws use it.
	 * An unknown column ID is ignored.
	 */
	private void handleTableColumnResized(String columnId, int newWidth) {
		final ReportTableLayout userLayout = getUserLayout();
		final Optional<ReportTableColumnLayout> columnLayoutOpt = userLayout.getColumnLayouts().stream().filter(columnLayout -> Objects.equal(columnLayout.getId(), columnId)).findFirst();
		if(columnLayoutOpt.isPresent()) {
			columnLayoutOpt.get().setWidth(newWidth);
			mainView.setColumnLayouts(userLayout.getColumnLayouts());		
		}
	}
	
	/**
	 * Called when the base report data source has changed.
	 * @param eventArgs
	 */
	private void handleDataChanged(DataChangeEventArguments eventArgs) {
		synchronized (stateStack) {
			final int len = stateStack.size();
			for(int stateIndex = 0; stateIndex < len; ++stateIndex) {
				// If the provider is the base, then the layout has changed or the user reset the layout
				// so refresh without invalidating
				// Otherwise the layout is the same and the user wants the data to refresh
				stateStack.get(stateIndex).getDataProvider().getData(stateIndex > 0);
			}			
		}
		
		updateCurrentViewState(false);
	}
	
	/**
	 * Called when the base report data source is closed
	 * @param eventArgs
	 */
	private void handleDataSourceClosed(DataChangeEventArguments eventArgs) {
		handleClose();
	}	
	
	/**
	 * Stored sizes replace the computed default in setViewSize the next time the view is
	 * refreshed.
	 */
	private void handleViewSizeChanged(int width, int height) {
		final ReportTableLayout userLayout = getUserLayout();
		userLayout.setWindowHeight(height);
		userLayout.setWindowWidth(width);
	}
	
	private ReportTableState getCurrentState(){
		return stateStack.peek();
	}
	
	/**
	 * Pops until the top state's view state ID matches the chosen one, and never pops the summary.
	 * An ID not on the stack therefore unwinds to the summary. The view is then redrawn from the
	 * cached data without a reload.
	 */
	private void handleStateChanged(ReportTableViewState viewState) {
		while(stateStack.size() > 1 && !Objects.equal(stateStack.peek().getViewState().getId(), viewState.getId())) {
			stateStack.pop();
		}
		
		updateCurrentViewState(false);
	}
	
}
