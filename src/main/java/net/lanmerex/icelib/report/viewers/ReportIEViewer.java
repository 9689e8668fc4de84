/*
 * Shared holder, created lazily by getInstance, that ties a Solution and a report-type index to
 * the matching Report and a browser panel. getCurrentReport looks the report up from the solution
 * on every call, so setSolution and setReportType must come before any save or listener method;
 * checkFieldsInit reports whether both are set. The save methods write the current report as XML,
 * company-specific XML, SO XML or CSV. As a report event listener, the viewer saves XML when the
 * report tree changes and disposes the browser when the report closes.
 */
package net.lanmerex.icelib.report.viewers;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.quote.JDICBrowserPanel;
import net.lanmerex.icelib.report.CSVConverter;
import net.lanmerex.icelib.report.ColumnListWindow;
import net.lanmerex.icelib.report.Report;
import net.lanmerex.icelib.report.ReportType;
import net.lanmerex.icelib.report.events.ReportClosedEvent;
import net.lanmerex.icelib.report.events.ReportEvent;
import net.lanmerex.icelib.report.events.ReportEventListener;
import net.lanmerex.icelib.report.events.ReportTreeChangedEvent;
import net.dalmedex.icebox.utilities.FileUtilities;

public class ReportIEViewer implements ReportEventListener {
    public static final int GLASS_REPORT = 1;
    public static final int GLASS_EXCEPTION_REPORT = 2;
    Thread saveThread = null;
    long waitTime = 0;
    long millisecondWaitForSave = 1000;
    boolean compiling = false;
    private Solution solution = null;

    private static ReportIEViewer instance = null;

    private int reportType = -1;
    JDICBrowserPanel browser = null; // keep the browser around...
    private String title = new String();
    private String presetConfigFile = null;
    private CSVConverter csvConverter = null;
    private ColumnListWindow columnListWindow = null;
    public static boolean isReportDebugMode = false;
    protected static HashMap forbiddenCharacters = new HashMap<>();

    public void setSolution(Solution solution){
	this.solution = solution;
    }

    public void setReportType(int type){
	reportType = type;
	// The title is recomputed whenever the type changes; an index that ReportType does not resolve
	// gives an empty title.
	title = getReportTitle();
    }

    public void setBrowser(JDICBrowserPanel browser){
	this.browser = browser;
    }

    public void setConfigFile(String configFile) {
	presetConfigFile = configFile;
    }

    public static ReportIEViewer getInstance(){
	if (instance==null){
	    instance = new ReportIEViewer();
	}
	return instance;
    }

    public int getReportType(){
	return reportType;
    }

    public String getWindowTitleString() {
        return title;
    }

    public Solution getSolution(){
	return solution;
    }

    public JDICBrowserPanel getCurrentlyUsedBrowser(){
	return browser;
    }

    protected boolean checkFieldsInit(){
	boolean result = true;
	// -1 is the initial report type and means no type has been set yet.
	if (reportType==-1){
	    result = false;
	}
	if (solution==null){
	    result = false;
	}
	return result;
    }

    private String getReportTitle(){
	String returnString = "";
	ReportType type = ReportType.getReport(reportType);
	if (type!=null){
	    returnString = type.getTitle();
	}
	return returnString;
    }

    private String compileListOfWarnings(){
	StringBuffer buffer = new StringBuffer();
	// Counts how often each warning reason occurs across all warning child entities. For example,
	// reasons [A] and [A, B] give A 2 and B 1. It then writes one "reason (n times)" line per
	// reason, in the HashMap's unspecified order.
	Vector warningChildEntities = solution.getWarningChildEntities();
	Vector childEntities = null;
	HashMap warnings = new HashMap();
	for (int i=0;i<warningChildEntities.size();i++){
	    EntityObject object = (EntityObject)warningChildEntities.elementAt(i);
	    childEntities = object.getWarning().getReasons();
	    for (int j=0;j<childEntities.size();j++){
		Object setValue = warnings.get(childEntities.elementAt(j));
		if (setValue==null){
		    warnings.put(childEntities.elementAt(j),1);
		} else {
		    int valueInt = ((Integer)setValue).intValue();
		    warnings.put(childEntities.elementAt(j), (valueInt+1));
		}
	    }
	}
	Set keys = warnings.keySet();
	Iterator iterSet = keys.iterator();
	while(iterSet.hasNext()){
	    // Reasons are map keys cast to String here, so each reason must be a String.
	    String key = (String)iterSet.next();
	    buffer.append(key+" ("+((Integer)warnings.get(key)).intValue()+" times)\n");
	}
	return buffer.toString();
    }

    public void setReportWaitScreen(){
	if (browser!=null){
	    browser.showWait();
	}
    }

    protected void removeListener() {
        Report report = getCurrentReport();
        report.removeReportEventListener(this);
    }
    
    /**
     * save the current report to XML
     * 
     * @param file  the file output
     */
    public void saveToXML(File file) {
        if (file!=null && getCurrentReport()!=null){
            if (FileUtilities.checkFileExtension(file.getName(),".xml")==3){
                // The new file is built from the absolute path, so the renamed file stays in the
                // same directory.
                file = new File(file.getAbsolutePath()+".xml");
            }
            getCurrentReport().saveToXML(file);
        }
    }

    /**
     * save the current report to Company specific XML
     *
     * @param file  the file output
     */
    public void saveToCompanySpecificXML(File file) {
        if (file!=null && getCurrentReport()!=null){
           getCurrentReport().writeCompanySpecificReportXMLToFile(file);
        }
    }

    public void saveToSO(File soFile) {
       if (soFile != null && getCurrentReport() != null) {

          if (FileUtilities.checkFileExtension(soFile.getName(), ".xml") == 3) {
            soFile = new File(soFile.getAbsolutePath() + ".xml");
          }

          getCurrentReport().writeReportXMLToSOFile(soFile);
       }
    }

    /**
     * save to csv format...
     * @param filename  ignored; an empty name is passed on to the converter
     * @param style     the type of report to generate
     */
    public void saveToCSV(String filename, int style) {
        // A new converter replaces the previous one on each call; getCurrentReport must be
        // non-null here, because this method does not check it as the other save methods do.
        csvConverter = new CSVConverter();
        csvConverter.saveToCSV("", this, getCurrentlyUsedBrowser(), getCurrentReport().getConfigurationFile(), true, style);
    }
    

    /** get the current configuration file
     *
     * @return a path to the configuration file
     */
    public String getConfigurationFile() {
        return getCurrentReport().getConfigurationFile();
    }

    /**
     * @return the solution's report for the current report type
     */
    public Report getCurrentReport() {
        return solution.getReport(getReportType());
    }    
    
    //----------------------------------
    // ReportEventListener methods
    //----------------------------------
    public void reportTreeEventFired(ReportEvent evt){
        if(evt instanceof ReportTreeChangedEvent){
            // Each tree change writes the report's XML immediately.
            getCurrentReport().saveXML();
        }else if(evt instanceof ReportClosedEvent){
            // Closing the report disposes the browser panel, so a browser must have been set by
            // then.
            browser.dispose();
        }
    }
}
