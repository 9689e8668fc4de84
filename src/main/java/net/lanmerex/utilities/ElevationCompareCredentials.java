/*
 * getInstance asks the plugin adapters one after another and caches the first non-null credentials
 * they return. checkCredentials only tests whether the solution already holds the report of the
 * stored type, while satisfyCredentials builds and compiles that report, optionally after asking
 * the user.
 */
package net.lanmerex.utilities;

import java.util.Iterator;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.report.Report;
import net.lanmerex.icelib.report.ReportType;
import net.dalmedex.icecore.plugin.PluginManager;
import net.dalmedex.icecore.plugin.systemInterfaces.IceCoreExtensionAdapter;

/**
 * Holds the report type and segment class used for elevation geometry compares, and checks
 * that the required report is open before such a compare is made.
 * The instance is supplied by the first plugin adapter that provides one.
 */


public class ElevationCompareCredentials 
{
	private int reportType;
	private Class segmentClass;
	
	
	private static ElevationCompareCredentials instance; 
	

	protected ElevationCompareCredentials(int reportType, Class segmentClass)
	{
		this.reportType = reportType;
		this.segmentClass = segmentClass;
	}
	
	
	public static ElevationCompareCredentials getInstance()
	{
		// If no adapter supplies credentials, instance stays null, so the search is repeated on
		// every call and null is returned each time.
		if (instance == null)
		{
			Iterator it = PluginManager.getIceCoreExtensionCustomizer().getIceCoreExtensionAdapters().iterator();
			while (it.hasNext())
			{
				IceCoreExtensionAdapter iceAppPluginAdapter = (IceCoreExtensionAdapter)it.next();
				instance = iceAppPluginAdapter.getElevationCompareCredentials();
				if (instance != null)
					break;
				
			}
		}
		return instance;
	}
	
	public int getReportType()
	{
		return reportType;
	}
	

	public Class getSegmentClass()
	{
		return segmentClass;
	}
	
	
	
	public boolean checkCredentials(Solution solution, StringBuffer error)
	{
		if (solution.getReport(reportType) == null)
		{
			// The caller may pass null to get only the boolean result without a message.
			if (error != null)
			{
				error.append("Must open " + ReportType.getReport(reportType).getTitle());
			}
			return false;
		}
		return true;
	}
	
	public boolean satisfyCredentials(Solution solution, boolean prompt, JFrame frame)
	{
		if (prompt)
		{
			int userResponse = IceOptionPane.showConfirmDialog(frame, getConfirmDialogMessage());
		    // Only the YES answer goes on; any other answer returns false before the report is
		    // built.
		    switch (userResponse) 
		    {
		        case (JOptionPane.YES_OPTION) : //Yes option.
		            break;
		        default :  
		        	return false;
		    }
		}
		// The report is built uncompiled and then compiled; once this point is reached the method
		// always returns true.
		Report areLikeEntsInCommonReport = solution.buildUnCompiledReport(reportType);
        areLikeEntsInCommonReport.compile();	
        return true;
	}
	

	/**
	 * Protected so a subclass can change the prompt text, which otherwise matches the error
	 * message of checkCredentials.
	 */
	protected String getConfirmDialogMessage() 
	{
		return "Must open " + ReportType.getReport(reportType).getTitle();
	}

}
