package net.lanmerex.icelib.quote;

import java.awt.Component;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import net.lanmerex.IceApp;
import net.lanmerex.icelib.constants.IceBoxConfiguration;
import net.lanmerex.icelib.filehandling.FileFilters.CSVFileFilter;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.utilities.IceFileUtilities;
import net.dalmedex.icebox.utilities.FileUtilities;
import net.dalmedex.icebox.utilities.Path;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXParseException;

/**
 * Converts a standard XML report file into a CSV (comma seperated value)
 * For easier manipulation in Excel, Access, etc
 */
public class CSVConverter{
    private static Logger logger = Logger.getLogger(CSVConverter.class);

    /**
     * Bucket order is the column order in the output; buckets are appended in the order their
     * headings first appear in the XML.
     */
    Vector<ColumnBucket> columnBuckets = new Vector<ColumnBucket>(); //columns of information for each item CSV item per row
    /**
     * While parsing, this is the row that new values go into; afterwards it is the number of rows
     * writeBucketsToFile writes.
     */
    int rowNum = 0; //the number of rows for the CSV
    int type = 0; //Whether this is being converted for CSV or tabdelimited text
    /**
     * Columns are separated by this character, not a comma.
     */
    public static final char delimeter = '|'; //delimeter used to deliniate the above groups of information 

    
    
    ColumnListWindow clw = null;  //the column list UI
    
    Solution solution = null;
    boolean isDebugMode = false;
    
    /**
     * Hidden so that every converter gets a solution, whose fields fill the file header.
     */
    private CSVConverter() {
    	//kills the ability to instantiate via new CSVConverter()
    }
    
    /**
     * creates a blank CSVConverter to convert data to CSV
     * @param solution a reference to the current solution
     */
    public CSVConverter(Solution solution,int type) {
    	this.solution = solution;
    	this.type = type;
    }
        
    /**
     * finds the ColumnBucket that this string coincides with
     * @param heading - the follwing heading string
     * @return the index in the Vector columnBuckets - if not found then returns -1
     */
    private int headingBucketIndex(String heading) {
    	int headingIndex = -1;
    	for(int i=0;i<columnBuckets.size();i++) {
    		if (heading.equalsIgnoreCase(columnBuckets.elementAt(i).getHeading())) {
    			headingIndex = i;
    			break;
    		}
    	}
    	return headingIndex;
    }
    
    /**
     * finds the ColumnBucket that this string coincides with
     * @param heading - the follwing heading string
     * @return the matching ColumnBucket, otherwise a new bucket with an empty line (null if there are no buckets)
     */
    public ColumnBucket findBucket(String heading) {
    	// Stays null when there are no buckets, since the loop never runs.
    	ColumnBucket tmpBucket = null;
    	// Only a match breaks out of the loop. Every non-matching bucket replaces tmpBucket with a
    	// fresh one, so the result is either the registered bucket or a new one that is never
    	// added to columnBuckets.
    	for(int i=0;i<columnBuckets.size();i++) {
    		if (columnBuckets.elementAt(i).getHeading().equalsIgnoreCase(heading)) {
    			tmpBucket = columnBuckets.elementAt(i);
    			break;
    		}
    		else if (heading.equalsIgnoreCase(ColumnListWindow.emptyBucketCaption)){
    			tmpBucket = new ColumnBucket("Placeholder");
    			// The new bucket gets an empty line at the current row so it lines up with the
    			// rows already collected.
    			tmpBucket.addLine("",rowNum);    			
    		}
    		else{
    			tmpBucket = new ColumnBucket(heading);
    			tmpBucket.addLine("",rowNum);
    		}
    	}
    	return tmpBucket;
    }
       
    /**
     * Add this value to the proper bucket, and put it in the correct row (line)
     * if Heading isn't yet present, then a new Bucket is created
     * @param heading - the follwing heading string
     * @param value - the value of this line
     */
    private void addToBuckets(String heading, String value) {    
     ColumnBucket tmp = null;
     // Headings match case-insensitively, so "Price" and "PRICE" share one column.
     int tmpInt = headingBucketIndex(heading);
     //Find the Bucket, or create it, and add this value
     if (tmpInt > -1) {
     	columnBuckets.elementAt(tmpInt).addLine(value,rowNum);
     }
     else {
     	// A bucket first seen at row 5 gets rows 0 to 4 padded empty by addLine.
     	tmp = new ColumnBucket(heading);
     	tmp.addLine(value,rowNum);
     	columnBuckets.addElement(tmp);
     }
    	
    }
         
    /**
     * Parse the xml report file into seperate columns for each item within the ItemVector within the ProjectObject
     * Calculates the number of rows that the CSV file should have            
     * @param f the XML file to parse
     */
    private void parseXMLIntoColumns(File f) {
    	if (isDebugMode) System.out.println("[CSVConverter:parseXMLIntoColumns] Parsing file " + f.getPath());
    	    	
        try {
            DocumentBuilderFactory db = IceApp.getDocumentBuilderFactory();
            // Needed for getLocalName() in findChildTagsAndText, which returns null under a parser
            // that is not namespace aware.
            db.setNamespaceAware(true);
            Element docE = db.newDocumentBuilder().parse(f).getDocumentElement();
            // getElementsByTagName searches all descendants in document order, so nested item
            // elements also become rows.
            NodeList nl = docE.getElementsByTagName("item");
            System.out.println("[CSVConverter:parseXMLIntoColumns] Number of elements: " + nl.getLength() );
            //Search for each "item" within the XML, then add the information there.
            
            boolean rowContainsInfo = false;
            NodeList nlattr = null;
            for(int i=0;i<nl.getLength();i++) {
                //get the first item (node) under project
                Node n = nl.item(i);
                nlattr = n.getChildNodes();
                for (int j=0;j<nlattr.getLength();j++) {
                	if (findChildTagsAndText(nlattr.item(j))) {
                		rowContainsInfo = true;
	                }
                }
                // Advanced only after all of an item's children are read, so every field of one
                // item lands on the same row.
                if (rowContainsInfo) rowNum++; //increment to the next row if this row contains data
                rowContainsInfo = false;

            }
            //also search each "detail-item" within the XML, then add the information there.

            nl = docE.getElementsByTagName("detail-item");
            // Detail items continue the same row counter, so their rows follow the item rows.
            System.out.println("[CSVConverter:parseXMLIntoColumns] Number of detail elements: " + nl.getLength() );
            
            for(int i=0;i<nl.getLength();i++) {
                //get the first item (node) under project
                Node n = nl.item(i);
                nlattr = n.getChildNodes();
                for (int j=0;j<nlattr.getLength();j++) {
                	if (findChildTagsAndText(nlattr.item(j))) {
                		rowContainsInfo = true;
	                }
                }
                if (rowContainsInfo) rowNum++; //increment to the next row if this row contains data
                rowContainsInfo = false;

            }

        }
        catch(SAXParseException exc){
            System.out.println("Automatically Generated Exception Log(CSVConverter.java,207)[" + exc.getClass() + "]: " + exc.getMessage());
            logger.debug("XML written in invalid format.");
            if(!f.canRead()){
                logger.debug("Unable to read XML File - " + f.getAbsolutePath());
            }
            else if(Level.TRACE.equals(logger.getLevel())){
                // The file dump runs only when this logger's own level is TRACE. getLevel()
                // returns null when the level is inherited.
                try{
                    String line = null;
                    BufferedReader reader = new BufferedReader(new FileReader(f));
                    for(line = reader.readLine(); line != null; line = reader.readLine()){
                        logger.debug(line);
                    }
                    reader.close();
                }
                catch(IOException ioexc){
                    logger.debug("Error dumping XML to console. " + exc.getMessage());
                }
            }
            logger.debug(exc.getMessage(),exc);
        }
        catch (Exception ex) {
            System.out.println("Automatically Generated Exception Log(CSVConverter.java,231)[" + ex.getClass() + "]: " + ex.getMessage());
            // Parse errors are logged and swallowed. Whatever buckets were filled before the error
            // are still used by the caller.
            logger.debug("Unknown error occured. " + ex.getMessage(),ex);
        }
        
        if (isDebugMode) {
        	System.out.println("[CSVConverter:parseXMLIntoColumns] Buckets: ");
        	printColumnNames();
        }
     }
    
    /**
     * Recursively finds child tags that have some text and adds that text to the buckets
     * @param o the node to start searching within - presumably a node from the xml
     * @return true if a children of this node has text, false oherwise
     */
    private boolean findChildTagsAndText(Node o) {
    	Node tmpNode = null;
        boolean retVal = false;
    	
    	// Text nodes have no children, so whitespace between elements returns false here.
    	if(o.hasChildNodes()){
    		// A leaf is an element with exactly one text child. Its tag name becomes the column
    		// heading, so the same tag at any depth shares one column.
    		if (o.getChildNodes().getLength() == 1 && o.getFirstChild().getNodeType() == Node.TEXT_NODE) {
    			//if this is *just* a single text item
        		if ((o).getFirstChild().getNodeValue().length() > 0) {
            		// A second value for the same heading in one row is joined onto the first by
            		// ColumnBucket.addLine.
            		addToBuckets(o.getNodeName(), o.getFirstChild().getNodeValue());
        			retVal = true; //this row contains some data
        		}
    		}
    		else if(o.getParentNode().getLocalName().equals("quote-children")){
                    //don't recuse through children of quote-children.  we really don't have information about them.
            }
            else {
        		// Returns true if any descendant added a value, which tells the caller the item
        		// had data.
        		for (int c = 0; c < o.getChildNodes().getLength(); c++) {
        			tmpNode = o.getChildNodes().item(c);
        			if (findChildTagsAndText(tmpNode)) {
            			retVal = true; //this row contains some data
        			}        			
        		}
            }
    	}
    	
    	return retVal;
    }
    
    // makes sure each bucket has the same number of rows
    private void checkForIncompleteBuckets() {
    	for(int i=0;i<this.columnBuckets.size();i++) {
    		ColumnBucket currentColumnCheck = columnBuckets.elementAt(i);
    		// Short buckets are padded with nulls, which getLine writes as empty fields. Longer
    		// buckets are left as they are.
    		if (currentColumnCheck.getNumberOfLines() < rowNum) {
    			currentColumnCheck.setSize(rowNum);
    		}
    	}
    }
    
    /**
     * write the current column buckets to a file, delimeted with delimeter...
     * @param fileToWriteTo name of the file to write 
     */
    public void writeBucketsToFile(String fileToWriteTo, String quote){
        writeBucketsToFile(new File(fileToWriteTo), quote);
    }
    
    private String getFormattedAttributeValue(EntityObject eo, String name){
    	// Null becomes an empty string so the header never reads "null".
    	String retVal = eo.getAttributeValueAsString(name);
    	if(retVal == null){
    		retVal = "";
    	}
    	return retVal;
    }
    
    public void writeBucketsToFile(File fileToWriteTo, String quote) {
    	StringBuffer sb = new StringBuffer();
    	try {
			// false truncates any existing file.
			FileWriter fw = new FileWriter(fileToWriteTo, false);
	    	// Header lines start with '#' and, like every line here, end with CRLF. A blank line
	    	// separates them from the headings.
	    	fw.write("#IceBox_Version=" + IceApp.getIceVersion().getIceVersionNumber() + "\r\n");
	    	fw.write("#ICE_Username=" + solution.getSolutionCreator() + "\r\n");
	    	fw.write("#ICE_Filename=" + solution.getIceFileNameWithoutExtension() + "\r\n");
	    	fw.write("#Date_Exported=" + IceApp.getTimeStamp() + "\r\n");
    	    	fw.write("#Date_Started=" + solution.getIceFileCreateDate() + "\r\n");
    	    	fw.write("#MAS_Reference_No=" + getFormattedAttributeValue(solution,"MAS_Reference_No") + "\r\n");
    	    	fw.write("#Currency=" + IceBoxConfiguration.getHomeCurrency() + "\r\n");
                fw.write("#Quote=" + quote + "\r\n");
    	    	fw.write("\r\n");
	    	
	    	//write the item HEADINGS
	    	for(int i=0;i<columnBuckets.size()-1;i++) {
	    		// Every heading but the last is followed by the delimiter. The last one is
	    		// appended below, and only when buckets exist.
	    		sb.append((columnBuckets.elementAt(i)).getHeading());
	    		sb.append(delimeter);
	    	}
			if (columnBuckets.size()>0) {
		    	// rowNum is the row count from parsing, which holds for the buckets set through
		    	// setColumnBucketsVector too. Shorter buckets are padded to it, and the extra
		    	// line of a placeholder bucket from findBucket is not written.
		    	checkForIncompleteBuckets();
			    sb.append( columnBuckets.elementAt(columnBuckets.size()-1).getHeading() );
		    	//append lines sb
			    fw.write(sb + "\r\n");
			}
			    

	    	//write the rows for all of these items
	    	ColumnBucket currentHeading = null;
	    	
	    	// Each row has one field per bucket, with the delimiter between fields and none after
	    	// the last; three buckets give "a|b|c".
	    	for(int i=0;i<rowNum;i++) {
	    		sb = new StringBuffer ();
		    	for(int j=0;j<columnBuckets.size();j++) {
	    			currentHeading = (columnBuckets.elementAt(j));
	    			//if the length of the current row is greater than the number of rows in the current heading, then pad it with ""
	    			sb.append( currentHeading.getLine(i) );
	    			//Add a delimeter, unless this is the very last item
	    			if(j!=columnBuckets.size()-1) {
	    				sb.append(delimeter);
	    			}
	    		}
	    		fw.write(sb + "\r\n");
	    	}
	    	
	    	fw.close();
    	}
    	catch(IOException e) {
    		System.out.println("ERROR [CSVConverter:writeBucketsToFile] File not found or file is locked by another application. Details: " + e.getMessage());
    		e.printStackTrace();
    	}    		
}

    /**
     * prints the ColumnBuckets to screen
     */
    public void printColumnNames() {
    	ColumnBucket currentBucket = null;
    	
    	 System.out.println("Columns: ");
    	 for(int j = 0;j<columnBuckets.size();j++) {
             currentBucket = columnBuckets.elementAt(j);
    		 System.out.println("" + j + ". " + currentBucket.getHeading());
    		 // also show the information in the rows for each heading
    		 for (int i = 0; i<currentBucket.getNumberOfLines(); i++) {
    			 System.out.println("\t" + i + ". " + currentBucket.getLine(i));
    		 }
    	 }

    }
   
    /**
     * Generates the CSV or tab delimeted file from the XML file
     * @pre the XML file is not null, and exists; 
     * @post The proper files have been opened, closed, and the user sees a CSV header selection UI
     * @param fileToWriteTo - the file to write to; if blank the user is asked for one
     * @param parent - window that spawns the UI
     * @param quoteName - the name passed on to the column list window
     * @param isGUI - whether the column selection UI is shown
     * @param quote - the quote written into the file header
     */
    public void convertToColumnBuckets(String fileToWriteTo, Component parent, String quoteName, boolean isGUI, String quote) {
    	//initialize variables and structures
    	rowNum = 0;
    	
    	//construct the objects that are used to select which items stay headers 
    	File fileToWriteData = new File(Path.getQuoteXMLFile());
        // The input is always the quote XML file from Path, never a parameter. Buckets must be
        // filled before the column window receives them.
        parseXMLIntoColumns(fileToWriteData);
        
    	javax.swing.filechooser.FileFilter ff = new CSVFileFilter();
    	clw = new ColumnListWindow(quoteName, parent);
    	//Bring up the UI
    	if (isGUI) {
            // The window receives this converter and the live bucket vector before any file is
            // written.
            clw.setupColumnListWindow(this, columnBuckets, "Column Selection", type);
    	}
    	else {
    		clw.bypassUI(this, columnBuckets, type);
    	}
       	
    	//setup the file that we're going to write to
    	File headerFile = null;
    	//put up a dialog, asking where to write to
    	if (fileToWriteTo.trim().equalsIgnoreCase("")) {
    		// A blank or whitespace-only path opens a save dialog. A null result skips writing and
    		// only logs.
    		headerFile = IceFileUtilities.saveFile(ff, parent);
    	}
    	else {
    		headerFile = new File(fileToWriteTo);
    	}
    	if (headerFile != null) {
    		if(FileUtilities.checkFileExtension(headerFile.getName(), ".csv") == 3)
        		headerFile = new File(headerFile.getAbsolutePath()+".csv");
    		writeBucketsToFile(headerFile, quote);
    	}    
    	else {
    		System.out.println("ERROR [CSVConverter:convertToColumnBuckets] File is null");
    	}
    		
    }
    
    public ColumnListWindow getColumnListWindow() {
    	return clw;
    }
    
    public void setColumnBucketsVector(Vector<ColumnBucket> columns) {
    	columnBuckets = columns;
    }   
    
}
