/*
 * Supplies the running reports table with one row per report in the solution and tells table
 * listeners when to re-read. getFieldNodes rebuilds the rows from solution.getAllReports() on
 * every call, so each read reflects the current reports. Refreshes reach modelEventsFired in two
 * ways: as solution model events once a listener is added, or through the cached Refresh
 * interaction. Either way, modelEventsFired notifies each data-change listener.
 */
package net.lanmerex.icelib.report.viewers.running;

import com.dalmedex.icebox.icecore.reporttable.data.providers.BaseReportTableSource;
import com.dalmedex.icebox.icecore.reporttable.data.providers.ReportTableItemSource;
import com.dalmedex.icebox.icecore.reporttable.data.providers.interactions.ReportTableInteraction;
import com.dalmedex.icebox.icecore.ui.listeners.DataChangeEventArguments;
import com.dalmedex.icebox.icecore.ui.listeners.DataChangeListener;
import com.dalmedex.icebox.icecore.ui.listeners.DataChangeNotifier;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.report.ReportSettings;

public class RunningReportsDataSource extends BaseReportTableSource implements Solution.FireModelEventsListener, DataChangeNotifier {

	public static final String REFRESH_INTERACTION_NAME = "Refresh";
	
	/** The solution this report pulls its data from */
	private final Solution solution;
	
	/**
	 *  The refresh interaction for this source
	 *  We cache these to avoid constructing new objects more than once.
	 *  This object can be created lazily as necessary.
	 */
	private RefeshRunningReportsInteraction refreshInteraction;

	/** Listeners for data change events */
	private List<DataChangeListener> listeners = new ArrayList<>();
	
	/** Listeners for data source closed events */
	private List<DataChangeListener> closeListeners = new ArrayList<>();
	
	public RunningReportsDataSource(Solution solution) {
		super();
		
		this.solution = solution;
		this.refreshInteraction = null;
	}
	
	@Override
	public ReportSettings getSettings() {
		return null;
	}
	
	@Override
	public List<ReportTableItemSource> getFieldNodes() {
		// Each entry's key becomes the row's Id and its value the wrapped report. Row order
		// follows the map's iteration order until the table sorter reorders the rows.
		return solution.getAllReports().entrySet()
				.stream()
				.map(entry -> new RunningReportItem(entry.getKey(), entry.getValue()))
				.collect(Collectors.toList());
	}

	@Override
	public ReportTableInteraction getInteraction(String interactionName) {
		// Only the Refresh name is recognized; any other name returns null.
		if (REFRESH_INTERACTION_NAME.equals(interactionName)) {
			if (refreshInteraction == null) {
				refreshInteraction = new RefeshRunningReportsInteraction(this);
			}
			
			return refreshInteraction;
		} else {
			return null;
		}
	}
	
	@Override
	public void modelEventsFired(boolean modelStructureChanged, boolean reportChanged, boolean persistChanged) {
		
		// All three flags are ignored, so every call notifies every listener in the order they
		// were added, sharing one arguments object.
		DataChangeEventArguments args = new DataChangeEventArguments();
		for (DataChangeListener listener : listeners) {
			listener.handleDataChanged(args);
		}
	}

	// DataChangeNotifier implementation
	
	@Override
	public void addDataChangeListener(DataChangeListener listener) {
		listeners.add(listener);
		// The source registers with the solution only when a listener is added, so solution model
		// events start reaching modelEventsFired only once a table is listening.
		solution.addFireModelEventsListener(this);
	}

	@Override
	public void removeDataChangeListener(DataChangeListener listener) {
		listeners.remove(listener);
		solution.removeFireModelEventsListener(this);
	}

	@Override
	public void addDataSourceClosedListener(DataChangeListener listener) {
		closeListeners.add(listener);
	}

	@Override
	public void removeDataSourceClosedListener(DataChangeListener listener) {
		closeListeners.remove(listener);
	}
}
