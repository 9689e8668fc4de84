/*
 * Sets up the quote report: it owns a QuoteRoot bucket tree and names its XML output and XSL
 * stylesheet. It gives no CSV headers, extra XML or CSV content, or configuration file.
 */
package net.lanmerex.icelib.report.quote;

import java.util.Vector;

import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.report.Report;

public class ReportQuote extends Report
{

  /**
   * Constructor
   * 
   * @param xmlName
   * @param solution
   */
  public ReportQuote( String xmlName, Solution solution )
  {
    super(xmlName, solution);

    // setup the root bucket with the report name information
    // and set its reference to this report
    root = new QuoteRoot( null, solution );
    root.setReportReference( this );
  }

  public String toString()
  {
    return "ReportQuote : using Root  : " + root;
  }

  /**
   * @see net.lanmerex.icelib.report.Report#getCSVReportHeaders()
   */
  public Vector<String> getCSVReportHeaders()
  {
    // Empty, so the quote report has no CSV columns; a new vector is returned on each call.
    return new Vector<String>();
  }

  public String getReportXMLFileName()
  {
    return "quoteReport.xml";
  }

  public void getExtraXMLInformation( StringBuffer aBuffer )
  {
  }

  public String getReportXSLFileName()
  {
    return "quote.xsl";
  }

	public String getConfigurationFile()
	{
		return null;
	}

  public void getExtraCSVInformation( int aQuoteXMLType, StringBuffer aBuffer )
  {
  }

  public void getExtraCSVHeaders( StringBuffer aBuffer )
  {
  }

  public int getQuoteXMLType()
  {
    return 0;
  }

  /**
   * @see net.lanmerex.icelib.report.Report#getCompilationPriority()
   */
  @Override
  public int getCompilationPriority()
  {
    return 1;
  }

  /**
   * @see net.lanmerex.icelib.report.Report#getName()
   */
  @Override
  public String getName()
  {
    return "Quote Report";
  }

  /**
   * @see net.lanmerex.icelib.report.Report#isSuspendable()
   */
  @Override
  public boolean isSuspendable()
  {
    return false;
  }
}
