/*
 * Defines the reconfiguration report, which is built on a GenericRoot node and supplies its own
 * XML and XSL file names and five CSV columns. It leaves extra XML and CSV content empty. Two
 * helpers read SIF files directly: processSIFFile groups each part number's detail lines and
 * prints them, and compareSIFFiles prints every space-separated word the two files share. Neither
 * helper writes into the report tree; both report only to standard output.
 */
package net.lanmerex.icelib.report.reconfiguration;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import net.lanmerex.icelib.dataimport.FileReaderSIF;
import net.lanmerex.icelib.dataimport.SIFWorker;
import net.lanmerex.icelib.dataimport.ValuePair;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.report.GenericRoot;
import net.lanmerex.icelib.report.Report;
import net.lanmerex.icelib.report.generalquote.GeneralQuoteRoot;
import net.lanmerex.icelib.report.worksheet.main.furniture.GeneralColumnNames;

public class ReconfigurationReport extends Report {
	
	private String xlstName = "reportXML/XSL/reconfigurationReport.xsl";
	
	private final static HashMap<String, String> newProducts = new HashMap<String, String>();
	private final static HashMap<String, String> reusedProducts = new HashMap<String, String>();
	private final static HashMap<String, String> warehouseProducts = new HashMap<String, String>();
	
	/**
	 * Leaves out the root and required-attribute setup that the other constructor performs.
	 */
	public ReconfigurationReport ()
	{
		
	}
	
	/**
	 * Constructor
	 */
	public ReconfigurationReport( String name, Solution solution )
	{
		super( name, solution );

		this.root = new GenericRoot( null, solution );
		((GenericRoot)this.root).setReportReference( this );
		this.requiredInterface = this.getRequiredInterface();
		setRequiredAttributesAndValues();

	}

	@Override
	public Vector<String> getCSVReportHeaders() 
	{
		// The order added here is the CSV column order: description, item, quantity, unit price,
		// total price.
		Vector< String > headers = new Vector< String >();
		headers.add( GeneralColumnNames.DESCRIPTION );
		headers.add( GeneralColumnNames.ITEM );
		headers.add( GeneralColumnNames.QUANTITY );
		headers.add( GeneralColumnNames.UNIT_PRICE );
		headers.add( GeneralColumnNames.TOTAL_PRICE );
	    
		return headers;
	}

	@Override
	public String getReportXMLFileName() {
		return "reportXML/reconfigurationReport.xml";
	}

	@Override
	public void getExtraXMLInformation(StringBuffer aBuffer) {
		
	}

	public float getTotalPrice() 
	{
		return ((GeneralQuoteRoot)this.root).getTotalPrice();
	}

	@Override
	public String getReportXSLFileName() {

		return xlstName;
	}

	@Override
	public String getConfigurationFile() {
		return null;
	}

	@Override
	public void getExtraCSVInformation(int aQuoteXMLType, StringBuffer aBuffer) {
		
	}

	@Override
	public void getExtraCSVHeaders(StringBuffer aBuffer) {
		
	}

	@Override
	public int getQuoteXMLType() {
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
		return "Reconfiguration Report";
	}

	/**
	 * @see net.lanmerex.icelib.report.Report#isSuspendable()
	 */
	@Override
	public boolean isSuspendable()
	{
		return false;
	}
	
	@Override
	public String getReportXML() {
		return super.getReportXML();
	}
	
	/**
	 * Reads a SIF file as key/value lines. Each PN line starts a product, and its PD, QT, TG, PL
	 * and ON values are gathered in file order until the next line's key is PN or input runs out;
	 * other keys are ignored. Products are kept by part number in file order and then printed. A
	 * repeated part number keeps only its last details, and a repeated key within a product keeps
	 * its last value.
	 */
	public static void processSIFFile(File file) throws IOException {		
		FileReaderSIF fileReader = new FileReaderSIF( file );
		// Starts non-null so the loop condition allows the first read.
		ValuePair pair = new ValuePair ("@@=@@");
		HashMap<String,String> details=new LinkedHashMap<String,String>();
		HashMap <String, HashMap<String  , String>>SIFProduct=new LinkedHashMap<String, HashMap<String  , String>>();
		while(pair!= null && !fileReader.isEOF()) {
			pair = fileReader.readNextLine();
			if(pair != null && pair.keyMatches("PN")) 				{
				String PartNumber = SIFWorker.validateString( pair.getValue() );
				// Reads the line after PN before the inner loop starts, so the PN line itself is
				// never stored as a detail.
				pair = fileReader.readNextLine();
				details=new LinkedHashMap<String,String>();
				while(pair!= null)
				{
					if (pair != null && pair.keyMatches( "PD" )) {
						String description = SIFWorker.validateString( pair.getValue() );					
						details.put(pair.getKey(), description);
						}
					
					if (pair != null && pair.keyMatches( "QT" )) {
						String QT = pair.getValue();					
						details.put(pair.getKey(), QT);
						}
					if (pair != null && pair.keyMatches( "TG" )) {
						String panel = SIFWorker.validateString( pair.getValue() );					
						details.put(pair.getKey(), panel);
						}
					if (pair != null && pair.keyMatches( "PL" )) {
						String PL = pair.getValue();					
						details.put(pair.getKey(), PL);
						}
					if (pair != null && pair.keyMatches( "ON" )) {
						String ON = pair.getValue();					
						details.put(pair.getKey(), ON);
						}
					// Peeks instead of reading, so the next PN line is left for the outer loop's
					// readNextLine, which starts the following product. For keys PN (A), QT (2),
					// PN (B), product A gets QT 2 and the inner loop stops before B's line.
					if (fileReader.getPreviewKey().equalsIgnoreCase("PN")) {
						break;
					}
					pair = fileReader.readNextLine();					
				}//end of while on each part number
				SIFProduct.put(PartNumber, details);
			}
			
		}
		
		fileReader.closeFile(); //close file		
		if (SIFProduct!= null && details != null) {
			System.out.println(" ****************** Content of Product: ***********************");
			for (String key : SIFProduct.keySet()) {
				HashMap<String, String> map = SIFProduct.get(key);
				System.out.println(" For the  PN = " +key+ " we have follow cotent of Product Info: ");
				for (String key2 : map.keySet()) {
					String value = map.get(key2);
					System.out.println("Key is: "+ key2+" Value is: " +value);
				}
				
			}			
		}
	}
	
	/**
	 * Prints each word of the original file that also appears in the modified file, ignoring case.
	 * Both files are read whole into strings with the platform default charset and split only on
	 * spaces, so newlines and tabs stay inside tokens. Every original token is checked against
	 * every modified token, so a token prints once per match: original "A b" against modified "B b
	 * c" prints b twice and A not at all.
	 */
	public void compareSIFFiles( File fileOriginal, File fileModified ) throws Exception
	{
	      FileInputStream filein = new FileInputStream( fileOriginal.getAbsoluteFile( ) );
	      FileInputStream filein1 = new FileInputStream( fileModified.getAbsoluteFile( ) );

	      DataInputStream dis = new DataInputStream( filein );
	      DataInputStream dis1 = new DataInputStream( filein1 );
	      byte[] data = new byte[dis.available()];
	      byte[] data1 = new byte[dis1.available()];

	      dis.readFully( data );
	      dis1.readFully( data1 );
	      dis.close();
	      dis1.close();
	   
	      String timestrOne = new String(data, 0, data.length);
	      String timestrTwo = new String(data1, 0, data1.length);
	   
	      StringTokenizer strOne = new StringTokenizer(timestrOne," ");
	      
	      while ( strOne.hasMoreElements( ) ){
	         String strOneTemp = new String();
	         strOneTemp = (strOne.nextToken()).toString();
	         // The modified text is tokenized again for each original token, because a
	         // StringTokenizer cannot be rewound.
	         StringTokenizer strTwo = new StringTokenizer(timestrTwo, " ");
	         
	         while ( strTwo.hasMoreElements( ) ) 
	         {
	            String strTwoTemp = new String();
	            strTwoTemp = (strTwo.nextToken()).toString();
	            
	            if (strOneTemp.equalsIgnoreCase(strTwoTemp)) 
	            {
	               System.out.println("The matched String is::: "+strOneTemp);
	            }
	         }
	      }
		
	}
}
