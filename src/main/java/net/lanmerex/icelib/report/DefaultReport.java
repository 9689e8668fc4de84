package net.lanmerex.icelib.report;

import java.util.Vector;

import net.lanmerex.icelib.main.Solution;

/**
 * Extends <code>Report</code> and overrides all abstract methods
 * such that it is possible to instantiate.
 * Also returns a metadata empty GenericRoot.
 *
 */
public class DefaultReport extends Report {
    /**
     * Creates a report with no search class and no solution; the root is whatever Report's default
     * constructor leaves.
     */
    public DefaultReport() {
        super();
    }

    /**
     * Meant to match the normal non-default constructor
     * @param strClassToLookFor is passed to the super constructor
     * @param sol is passed to a GenericRoot
     */
    public DefaultReport(String strClassToLookFor, Solution sol) {
        super(strClassToLookFor, sol);
        // Assigned after super(...) so this GenericRoot is the root in use; the back-link lets
        // code holding only the root reach this report through getReportReference().
        root = new GenericRoot(null, sol);
        root.setReportReference(this);
    }

    /**
     * Empty results throughout: no CSV headers, null XML and configuration file names, an empty
     * XSL name, and no extra CSV or XML content.
     */
    public Vector<String> getCSVReportHeaders() {
        return new Vector<String>();
    }
    public String getReportXMLFileName() {
        return null;
    }
    public void getExtraXMLInformation(StringBuffer sb) { }
    public String getReportXSLFileName() {  return ""; }

    public String getConfigurationFile() {
        return null;
    }
    
    public void getExtraCSVInformation(int level, StringBuffer sb) {    }

    public void getExtraCSVHeaders(StringBuffer sb) {   }

    public int getQuoteXMLType() {
        return  0;
    }

    @Override
    public int getCompilationPriority() {
        return 1;
    }


    public String getName() {
        return "Default Report";
    }

    @Override
    public boolean isSuspendable() {
        return false;
    }
}
