/*
 * Refresh action for the running reports table. It is always enabled, and when run it reports a
 * report change to its data source, which then notifies every registered data-change listener.
 */
package net.lanmerex.icelib.report.viewers.running;

import com.dalmedex.icebox.icecore.reporttable.data.providers.interactions.BaseReportTableInteraction;
import com.dalmedex.icebox.icecore.reporttable.data.providers.interactions.ReportTableInteractionArguments;

import java.util.List;

public class RefeshRunningReportsInteraction extends BaseReportTableInteraction {

	private final RunningReportsDataSource dataSource;
	
	public RefeshRunningReportsInteraction(RunningReportsDataSource dataSource) {
		this.dataSource = dataSource;
	}
	
	@Override
	public boolean isActive(List<String> selectedItems) {
		// Enabled for any selection, including an empty one.
		return true;
	}
	
	@Override
	public void interact(ReportTableInteractionArguments args) {
		dataSource.modelEventsFired(
				false,	// modelStructureChanged
				true,	// reportChanged
				false	// persistChanged
		);
	}
}
