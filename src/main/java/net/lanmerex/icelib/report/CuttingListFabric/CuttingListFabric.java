/*
 * Defines the "cutting list for fabrics" report. A static level getter names
 * CuttingListFabricReportable as the class entities must implement, and the report uses a
 * CuttingListFabricReportRoot as its tree root. Export is handed to CuttingListFabricReportWriter.
 * Only the named constructor builds the root, before the required interface and attributes are
 * set. CSV export ignores the quote id and delimiter and runs the same export with the header flag
 * false.
 */
package net.lanmerex.icelib.report.CuttingListFabric;

import java.io.File;
import java.util.Vector;

import net.lanmerex.IceApp;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.report.DefaultReportLevelGetter;
import net.lanmerex.icelib.report.Report;
import net.lanmerex.icelib.report.ReportLevelGetter;

public class CuttingListFabric extends Report
{

	/**
	 * Shared and static: the writer passes this same getter when building compare trees, so
	 * bucketing and output use one reportable class.
	 */
	public static final DefaultReportLevelGetter levelGetter = new DefaultReportLevelGetter(CuttingListFabricReportable.class);
	
	public CuttingListFabric()
	{
		super();
		this.requiredInterface = levelGetter.getReportableClass();
		setRequiredAttributesAndValues();
	}
	
	public CuttingListFabric(String uniqueName, Solution sol)
	{
		super(uniqueName, sol);
		// The root is created here, and initReport also points it back at this report; the
		// no-argument constructor skips this step.
		initReport();
		this.requiredInterface = levelGetter.getReportableClass();
		setRequiredAttributesAndValues();
	}
	
	
	@Override
	public void compile() {
		super.compile();
	}
	
	
	protected ReportLevelGetter createLevelGetter() {
		return levelGetter;
	}
	
	protected void initReport() {
		this.root = new CuttingListFabricReportRoot();
		this.root.setReportReference(this);
	}
	@Override
	public String getConfigurationFile()
	{
		return null;
	}

	@Override
	public void getExtraCSVHeaders(StringBuffer buff)
	{
		
	}

	@Override
	public void getExtraCSVInformation(int rowNum, StringBuffer buff)
	{
		
	}
	@Override
	public Vector<String> getCSVReportHeaders() {
		 // The column order must match the order writeQuoteBuckets writes each row: tag, total
		 // quantity, finish, width X height, name.
		 Vector<String> vect = new Vector<String>();
		 vect.add("PART NO.");
		 vect.add("QTY");
		 vect.add("PART");
		 vect.add("CUT SIZE");
		 vect.add("CORE");
		return vect;
	}
	
	
	@Override
	public void handlePossibleChange()
	{
		super.handlePossibleChange();
		
	}
	
	@Override
	public String getReportXMLFileName()
	{
		return "materialReport.xml";
	}

	@Override
	public int getQuoteXMLType()
	{
		return 0;
	}
	
	@Override
	public void getExtraXMLInformation(StringBuffer sb)
	{
		return;
	}

	@Override
	public String getReportXSLFileName()
	{
		return "materialReport.xsl";
	}
	@Override
	public int getCompilationPriority()
	{
		return 2;
	}

	public void setSuspended(boolean b)
	{
		// The solution is marked dirty for redraw only when the suspended state actually flips;
		// passing the current value just reaches super.
		if (isSuspended() != b) solution.setDirtyForSolutionRedraw();
		super.setSuspended(b);
	}
	public String getName()
	{
		return "CUTTING LIST FOR FABRICS";
	}
	public boolean isSuspendable()
	{
		return false;
	}
	
	
	
	public void exportReport(File file,boolean screenViewOfReport){
		// The report passed in is the one the root holds, which initReport set to this report; the
		// solution is the application's current one, not this report's own field.
		CuttingListFabricReportWriter rWriter = new CuttingListFabricReportWriter(this.getRoot().getReportReference(), IceApp.getCurrentSolution());
		rWriter.setWriteReportHeader(screenViewOfReport);
		rWriter.writeToFile(file);     
    }
	
	public void writeCSVToFile(File file, int quoteid, char delimiter){
		exportReport(file, false);
	}

	
}
