package net.lanmerex.icelib.report.lightweight;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Stream;

import net.lanmerex.icelib.events.DataModelChangedEvent;
import net.lanmerex.icelib.events.ReportDataModelListener;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.report.Report;
import net.lanmerex.icelib.report.viewers.LightweightReportViewer;

import org.apache.log4j.Logger;

/**
 * Base class for a lightweight version of the Report base class. Meant to be much for tailored
 * towards displaying in a tree alongside other reports. Because of its tree nature, it includes a
 * viewer out of the box.
 */
public abstract class LightweightReport implements ReportDataModelListener
{
	private static Logger logger = Logger.getLogger(LightweightReport.class);
	private Solution solution;
	private LightweightReportNode root;
	private int listenerId;

	private LightweightReportViewer viewer = null;

	/**
	 * Registers this report as a data model listener here, so every instance stays registered
	 * until destroy() is called.
	 */
	public LightweightReport(Solution solution)
	{
		this.solution = solution;
		solution.addDataModelListener(this);
	}

	private void updateViewer(LightweightReportNode n)
	{
		if(viewer != null)
		{
			viewer.setRootNode(n);
		}
	}

	public Solution getSolution()
	{
		return solution;
	}

	@Override
	public void dataModelChanged(DataModelChangedEvent evt)
	{
		compile();
	}

	/**
	 * Rebuilds the whole tree on every data model change. If compileRoot throws
	 * DestroyReportException, root and the viewer keep their previous tree and the report is
	 * destroyed instead.
	 */
	public final void compile()
	{
		logger.debug("Compiling "+getName());
		try
		{
			root = compileRoot();
			updateViewer(root);
		}
		catch(DestroyReportException e)
		{
			System.err.println(getName() +" must be destoryed. Reason: "+e.getMessage());
			destroy();
		}
		logger.debug("Done Compiling");
	}

	public String getName()
	{
		return getClass().getSimpleName();
	}

	public abstract LightweightReportNode compileRoot();

	@Override
	public int getCompilationPriority()
	{
		return 4;
	}

	@Override
	public void setListenerId(int id)
	{
		listenerId = id;
	}

	@Override
	public int getListenerId()
	{
		return listenerId;
	}

	@Override
	public int getStage()
	{
		return 3;
	}

	/**
	 * Destroy the report entirely (Should happen when it becomes obsolete)
	 */
	@Override
	public void destroy()
	{
		// Unregistering first stops later data model changes from recompiling a destroyed report.
		getSolution().removeDataModelListener(this);

		if(viewer != null)
		{
			viewer.destroy();
			viewer = null;
		}

		// Release any reports that this relies on
		getRunningDependencyReports().forEach(Report::release);
	}

	public void showViewer()
	{
		// The viewer is created on first use and reused; destroy() clears it, so a later call
		// builds a new one.
		if(viewer == null)
			viewer = new LightweightReportViewer(this);
		viewer.setVisible(true);
	}

	public LightweightReportNode getRoot()
	{
		return root;
	}

	protected List<Integer> getDependencyReportIds()
	{
		return Collections.emptyList();
	}

	/**
	 * Ids with no report in the solution are skipped; without a solution the stream is empty.
	 */
	private Stream<Report> getRunningDependencyReports()
	{
		if(solution != null)
		{
			return getDependencyReportIds().stream()
					.map(integer -> solution.getReport(integer.intValue()))
					.filter(Objects::nonNull);
		}
		return Stream.empty();
	}
}
