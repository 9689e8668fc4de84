/*
 * Collects priced entities into quote buckets and writes them out as quote XML or cutlist XML.
 * add() either merges an entity into the existing bucket that checkIfExists finds or opens a new
 * length, single-quantity or quantity bucket. The quote type taken from the Quote decides how
 * items match and which output compile() produces. compile() and the cutlist writers stream text
 * through one BufferedWriter held in fields, so openFileStream must run before any streamToFile
 * call and closeFileStream must run after the last one. Headings and sub-headings are emitted in
 * index order by helpers that also refill the shared title vectors that the same loop reads.
 */
package net.lanmerex.icelib.quote;

import java.awt.Component;
import java.awt.Font;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

import net.lanmerex.IceApp;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icebox.ice3dviewer.ControlView3D;
import net.lanmerex.icelib.constants.IceBoxConfiguration;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.SingularObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.utilities.GsaDiscountUtilities;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.MeasurementUtility;
import net.dalmedex.icebox.utilities.Path;
import net.dalmedex.icecore.basemodule.interfaces.LengthCounterInterface;
import net.dalmedex.icescenegraph.cameras.bookmarks.BookmarkScene;
import net.dalmedex.industry.walls.extrusions.GenericExtrusion;
import net.sourceforge.barbecue.Barcode;
import net.sourceforge.barbecue.BarcodeFactory;
import net.sourceforge.barbecue.BarcodeImageHandler;

import org.apache.log4j.Logger;

/**
 * Output is streamed directly to file. streamToFile(String) throws IOException when the file or the file stream is null.
 * The stream is handled with openFileStream(String) and closeFileStream().
 */
public class QuoteBucketCompiler {
	/**
	 * Shared by every instance; errors while streaming are mostly logged at debug level, so they
	 * do not show at higher log levels.
	 */
	private static Logger logger = Logger.getLogger(QuoteBucketCompiler.class);
	/**
	 * Buckets in insertion order until sortBucketByName rebuilds the vector in SKU order;
	 * positions returned by checkIfExists index into it.
	 */
	private Vector<QuoteBucket> quoteBuckets = new Vector<QuoteBucket>();

	/**
	 * Set once from the quote type; it selects the matching rules in checkIfExists, the pricing
	 * branches in compile and the label logic in add.
	 */
	private int comparisonType = 0;

	/**
	 * Heading titles in the same order as the Float indexes returned by getListOfHeadingIndexes,
	 * which clears and refills it on every call.
	 */
	private Vector headingVector = new Vector();
	/**
	 * Sub-heading titles parallel to the last result of getListOfSubHeadingsIndexes; each call
	 * overwrites it, so it only matches the heading currently being written.
	 */
	private Vector subHeadingVector = new Vector();

	/**
	 * Every entity passed to add, including ones that end up in no bucket; initialize empties it.
	 */
	private Vector chkAddedItems = new Vector();
	private Solution solution = null;

	/**
	 * Stays null until saveToCSV runs, and getColumnListWindow returns null until then.
	 */
	private CSVConverter converter = null;
	
	/**
	 * Open output stream; openFileStream replaces it and closeFileStream flushes and closes it.
	 */
	private BufferedWriter writer;
	private File xmlFile;
	private Quote quote = null;
	
	/**
	 * The comparison type is taken from the quote type.
	 */
	public QuoteBucketCompiler(Solution solution, Quote quote) {
		// quote must not be null, since its type is read here before any other field is set.
		comparisonType = quote.getQuoteType();
		this.quote = quote;
		this.solution = solution;
	}

	/**
	 * Compiles the buckets and streams the quote XML to the given file.
	 */
	public boolean compile(String filename, String sell_currency_symbol, boolean enableXSL) {
		// Store the unit of measure since it is changed for this quote type
		int previousUnitOfMeasureIndex = MeasurementUtility.getUnitIndex();
		// Quote type 6 switches the unit index to 3 while this compile runs; the saved index is
		// put back before the method returns on the main path.
		if(comparisonType == 6)
			MeasurementUtility.setUnitIndex(3);

		// Cutlist types write to the default file, because the writers receive a null filename,
		// and return true whatever the writing does.
		if (comparisonType == 1) {
			solution.writePanelCutlistBucket(this);
			writePanelCutlistXML(null);

			return true;
		}

		if (comparisonType == 2) {
			solution.writeExtrusionCutlistBucket(this);
			writeExtrusionCutlistXML(null);

			return true;
		}

		// The solution gets this compiler and the quote type so it can fill the buckets; a false
		// status skips all output and shows an error instead.
		boolean status = solution.addToQuoteBuckets(this, comparisonType, sell_currency_symbol);
		if (status == true) {
			try {

				// The filename is passed straight through, and a null name falls back to
				// getDefaultFilename; a failed open writes nothing yet still returns the status.
				if (openFileStream(filename)) {
					if (enableXSL == false) {
						// Without XSL the header has no stylesheet processing instruction; either
						// way it opens the main element that is closed at the end of this method.
						streamToFile(getFileHeader(quote.getWindowTitleString(), null));
					}
					else
						streamToFile(getFileHeader(quote.getWindowTitleString(), quote.getXSLFormattingFile(comparisonType)));

					// These defaults of 0 and four zero floats are what the summary receives when
					// the GSA branch below does not run.
					double gsaTotal = 0.0;
					float[] discountArray = new float[4];
					// Only quote types 0 and 4 look at the discount approver attribute.
					if(comparisonType == 0 || comparisonType == 4)
					{
						Attribute cinq = solution.getAttributeObject("DWL_Discount_Approver");
						if(cinq!= null)	{
							String approver = cinq.getValueAsString();
							
							// Discount approver is stored as a String in an attribute
							StringBuffer discountApprover = new StringBuffer("");

							// With GSA pricing, the total splits into a discountable part, from
							// entities whose quote item type is 2, and the rest. For example, a
							// total of 1000 with 600 discountable leaves 400 non-discountable.
							if(solution.isGSAPricingEnabled()) {
								// If no Discount Approver was entered, substitute [GSA] instead
								if( approver.equals("")) {
									// The GSA approver is written back into the attribute, so a
									// later compile sees it as set.
									approver = "GSA";
									cinq.setCurrentValueAsString(approver);
								}
								gsaTotal = calculateNonDiscountedTotal(0);
								double gsaDiscountableTotal = calculateNonDiscountedTotal(0, 2);
								double gsaNontTotal = gsaTotal - gsaDiscountableTotal;

								discountArray = GsaDiscountUtilities.handleDiscountsForGSA(gsaDiscountableTotal, gsaNontTotal, solution.getDiscountHashMap(), getEntitiesFromBuckets());
								discountApprover.append(getXMLTag("approver",approver));
								streamToFile(getXMLTag("discount",discountApprover.toString()));
								streamToFile(getXMLTag("discountTitle", "discount"));
							} else {
								// A GSA approver left over after GSA pricing was turned off: erase it and the discounts
								if(approver.equals("GSA")) {
									// Clearing both the approver and the solution's discount map
									// means the leftover GSA discounts no longer apply to later
									// totals.
									cinq.setCurrentValueAsString("");
									solution.getDiscountHashMap().clear();
								} else {
									// A non-GSA approver is only written out for quote type 4;
									// type 0 writes no discount tag in this case.
									if(!approver.equals("") && comparisonType == 4)
									{
										discountApprover.append(getXMLTag("approver",approver));
										streamToFile(getXMLTag("discount",discountApprover.toString()));
										streamToFile(getXMLTag("discountTitle", "discount"));
									}
								}
							}
						}
					}
					
					// Each bucket contributes through its own addToQuoteSummary, and the timer
					// spans only that pass.
					QuoteSummary quoteSummary = new QuoteSummary();

					quoteSummary.startTimer(); 

					addToQuoteSummary(quoteSummary, quoteBuckets);

					quoteSummary.stopTimer();

					// With the European currency system enabled, the selected currency's sign,
					// position and rate come before the home currency values, which are always
					// written.
					streamToFile("<currency_info>");
					if(IceBoxConfiguration.isCurrencySystemFor3FormEuropeEnabled())
					{
						streamToFile(getXMLTag("selected_currency_sign", IceBoxConfiguration.getSelectedCurrency().getSymbol()));
						streamToFile(getXMLTag("selected_currency_position", IceBoxConfiguration.getSelectedCurrency().getPosition()+""));
						streamToFile(getXMLTag("selected_currency_rate", IceBoxConfiguration.getSelectedCurrency().getRate()+""));
						
					}
					streamToFile(getXMLTag("currency_sign",IceBoxConfiguration.getHomeCurrency()));
					streamToFile(getXMLTag("currency_position",""+ IceBoxConfiguration.getHomeCurrencyPosition()));
					streamToFile(getXMLTag("currency_rate",""+ IceBoxConfiguration.getSellCurrencyRate(sell_currency_symbol)));

					streamToFile("</currency_info>");
					streamToFile("<version_number>" + IceApp.getIceVersion().getIceVersionNumber() + "</version_number>");

					// solution was already dereferenced above, so this tag is written on every
					// path that reaches here.
					if (solution!=null)
					  streamToFile("<file_name>Lanmerex Quote</file_name>");


					// Calculate the total job price also. 
					float totalJobPrice = 0f;

					// For type 4, or type 0 with GSA, this sums the discounted bucket totals;
					// otherwise it sums the plain totals. Either way the result is rounded to
					// cents.
					double baseTotal = calculateDiscountedTotal(true);
					float  totalPrice = (float)baseTotal;		

					// Empty unless some 3D bookmark is marked for the proposal.
					streamToFile(get3DscreenShots());

					streamToFile("<quote_info>");

					streamToFile(getXMLTag("ice_config_zero_price_ignore",(IceBoxConfiguration.isIgnoreZeroPricing()) ? "OVERRIDE" : "NORMAL"));
					// The status is "1" only when every bucket reports an OK price status, and an
					// empty bucket list also counts as OK.
					streamToFile(getXMLTag("quote_price_status", (isQuotePriceStatusOK()) ? "1" : "0"));
					streamToFile(getXMLTag("quote_zero_price_ignore", (isZeroPriceIgnore()) ? "1" : "0"));
					streamToFile(getXMLTag("quote_type", this.comparisonType + ""));
					streamToFile(getXMLTag("display_terms",IceBoxMainPanel.showTermsForSFN + ""));


					// Quote type 0 takes the RCS branch: the job price is the base total plus RCS
					// freight and install, and the SFN values are written as zero.
					if (this.comparisonType == 0 || this.comparisonType == 0 ) { // RCS pricing structure

						float rcs_freight =0.0f;
						float rcs_install = 0.0f;

						try {
							// If the freight parse fails after install has parsed, install keeps
							// its value and freight stays 0. A null attribute value makes
							// parseFloat throw, and that is caught here too.
							rcs_install=Float.parseFloat(solution.getAttributeValueAsString("RCS_Install"));
							rcs_freight=Float.parseFloat(solution.getAttributeValueAsString("RCS_Freight"));

						} catch (Exception e) {
							System.out.println("Automatically Generated Exception Log(QuoteBucketCompiler.java,234)["
									+ e.getClass() + "]: " + e.getMessage());
							e.printStackTrace();
							logger.error("QuoteBucketCompiler: Could not parse Install or Frieght", e);
						}

						// Get the total LANMEREX + freight + install

						totalJobPrice = totalPrice + rcs_freight + rcs_install;

						streamToFile(getXMLTag("rcs_freight", rcs_freight+""));
						streamToFile(getXMLTag("rcs_install", rcs_install+""));
						streamToFile(getXMLTag("sfn_freight", "0.0"));
						streamToFile(getXMLTag("sfn_install", "0.0"));
					}

					if (this.comparisonType == 4 ) { // SFN pricing structure
						float sfn_freight = 0f;
						float sfn_install = 0f;

						try {
							// Freight is parsed before install here, so a bad install value leaves
							// freight set and install at 0.
							sfn_freight=Float.parseFloat(solution.getAttributeValueAsString("SFN_Freight"));
							sfn_install=Float.parseFloat(solution.getAttributeValueAsString("SFN_Install"));
						} catch (Exception e) {
							System.out.println("Automatically Generated Exception Log(QuoteBucketCompiler.java,258)["
									+ e.getClass() + "]: " + e.getMessage());
							e.printStackTrace();
							logger.error("QuoteBucketCompiler: Could not parse Install or Frieght", e);
						}

						totalJobPrice = totalPrice + sfn_freight + sfn_install;

						streamToFile(getXMLTag("rcs_freight", "0.0"));
						streamToFile(getXMLTag("rcs_install", "0.0"));
						streamToFile(getXMLTag("sfn_freight", sfn_freight+""));
						streamToFile(getXMLTag("sfn_install", sfn_install+""));
					}

					// Quote type 3 adds only a cost freight amount to the job price and writes no
					// RCS or SFN tags.
					if (this.comparisonType == 3 ) { // Costing pricing structure
						float cost_freight= 0f;

						try {
							cost_freight=Float.parseFloat(solution.getAttributeValueAsString("Cost_Freight"));
						} catch (Exception e) {
							System.out.println("Automatically Generated Exception Log(QuoteBucketCompiler.java,279)["
									+ e.getClass() + "]: " + e.getMessage());
							e.printStackTrace();
							logger.error("QuoteBucketCompiler: Could not parse Cost Freight", e);
						}

						totalJobPrice = totalPrice + cost_freight;
						streamToFile(getXMLTag("cost_freight", cost_freight+""));
					}

					streamToFile("</quote_info>");
					streamToFile("<disable_pricing>");
					streamToFile(String.valueOf(IceBoxConfiguration.isPricingDisabled()));
					streamToFile("</disable_pricing>");
					
					streamToFile("<pricing>");
					
					// Disabling pricing hides only the total price; the job, material, tax and
					// billing tags below still depend only on the price status checks.
					if(IceBoxConfiguration.isPricingDisabled()) {
						streamToFile("<total_price>N/A</total_price>");
					}else {
						streamToFile("<total_price>"+baseTotal+"</total_price>");
					}

					// isZeroPriceIgnore always returns false, so this block runs only when every
					// bucket's price status is OK.
					if (isQuotePriceStatusOK() || isZeroPriceIgnore()) {

						streamToFile("<total_job_price>"+totalJobPrice+"</total_job_price>");
						
						float total = getMaterialTotal();

						streamToFile("<total_material_price>"+total+"</total_material_price>");
						// Shows the share to one decimal place. For example, a material total of
						// 250 against a total of 1000 gives round(250) / 10 = 25.0. A zero total
						// makes the float division yield NaN or Infinity rather than throw.
						streamToFile("<total_material_percent>" + Math.round(total/totalPrice*1000f)/10.0 + "</total_material_percent>");
						streamToFile("<tax1_name>GST</tax1_name>");

						// Tax is a flat 7 percent of the total price, so 1000 gives 70 and a
						// billing total of 1070.
						float tax1 = totalPrice * 0.07f;

						streamToFile("<tax1_amount>"+ tax1 + "</tax1_amount>");
						streamToFile("<billing_total>"+(totalPrice + tax1) + "</billing_total>");
					}

					streamToFile("</pricing>");

					streamToFile("<quote>"); 

					// This call also refills headingVector, which the loop reads by the same
					// position i, so it must run before the titles are read.
					Vector headings = getListOfHeadingIndexes(quoteBuckets);

					long itemCounter = 0;

					// Prices are shown only when both the cost view and the dealer price view are
					// on.
					streamToFile(getXMLTag("showPrices", String.valueOf(IceBoxConfiguration.isCostView() && IceBoxConfiguration.isDealerPriceView())));
					for (int i=0; i < headings.size(); i++) { 
						streamToFile("<quoteheading>");

						streamToFile(getXMLTag("title", (String) headingVector.elementAt(i)));
						Vector headingBucket = bucketsForHeadingIndex(quoteBuckets, ((Float)headings.elementAt(i)).floatValue());
						// This refills subHeadingVector for this heading alone, so title j matches
						// subs element j only inside this loop.
						Vector subs = getListOfSubHeadingsIndexes(headingBucket);
						for (int j=0; j < subs.size(); j++) 
						{
							streamToFile("<quotesubheading>");

							streamToFile(getXMLTag("title",(String) subHeadingVector.elementAt(j)));

							Vector subHeadingBucket = bucketsForSubHeadingIndex(headingBucket, ((Float)subs.elementAt(j)).floatValue());

							for (int k=0; k < subHeadingBucket.size(); k++) {
								// Buckets whose count is 0 get no item element, even though they
								// stay in the bucket list.
								if(((QuoteBucket)subHeadingBucket.elementAt(k)).getCount() != 0)
								{
									streamToFile("<item>");
									streamToFile(((QuoteBucket)subHeadingBucket.elementAt(k)).getQuoteXML(comparisonType));
									streamToFile("</item>");
								}

								itemCounter++;
							}

							streamToFile("</quotesubheading>");
						}

						streamToFile("</quoteheading>");
					} 

					streamToFile("</quote>"); 

					// Type 4 passes the total before discounts and the discounted base total,
					// while type 0 passes the base total in the third slot. Both pass -1.0 in
					// place of the GSA total when GSA pricing is off.
					if(comparisonType == 4)
					{
						float allDiscountableTotal = calculateBucketTotal(false);

						streamToFile(quoteSummary.getSummaryXML(allDiscountableTotal, baseTotal, 0.0, (solution.isGSAPricingEnabled() ? allDiscountableTotal : -1.0), discountArray, solution));
					}

					if(comparisonType == 0) 
					{
						streamToFile(quoteSummary.getSummaryXML(0.0, 0.0, baseTotal, (solution.isGSAPricingEnabled() ? gsaTotal : -1.0 ), discountArray, solution));
					}

					streamToFile("</main>"); 


					// Closing flushes the BufferedWriter; without this call the tail of the XML
					// could stay in the buffer and never reach the file.
					closeFileStream();
					MeasurementUtility.setUnitIndex(previousUnitOfMeasureIndex);
				}
			}
			catch (IOException e) 
			{
				// Reached when streamToFile finds no file or no writer; the rest of the output is
				// abandoned and the status is still returned.
				logger.debug(e);
			}
		} else {
			logger.trace("QUOTE ERROR [QuoteBucketCompiler:compile] Add to quote buckets returned false");
			IceBoxApp.showLogError("Quote could not compile!");
		}
		// Runs on every path except the early cutlist returns, and those never change the unit
		// index.
		MeasurementUtility.setUnitIndex(previousUnitOfMeasureIndex);
		return status;
	}



	/**
	 * Collects the entity of each bucket in bucket order and skips buckets that have none; GSA
	 * discount handling reads this list.
	 */
	private Vector<TypeableEntity> getEntitiesFromBuckets() {
		Vector<TypeableEntity> entities = new Vector<TypeableEntity>();
		TypeableEntity typeableEntity = null;
		
		for(QuoteBucket qb : quoteBuckets) {
			
			typeableEntity = qb.getTypeableEntity();
			
			if(typeableEntity != null)
				entities.add(typeableEntity);
			
		}
		
		return entities;
	}
	
	/**
	 * Each non-null bucket updates the summary through its own no-argument addToQuoteSummary call.
	 */
	private void addToQuoteSummary(QuoteSummary quoteSummary, Vector<QuoteBucket> buckets) {
		// Build the QuoteSummary
		QuoteBucket currentQuoteBucket = null;

		for(QuoteBucket qb : buckets) {
			currentQuoteBucket = qb;

			if(currentQuoteBucket != null) {
				currentQuoteBucket.addToQuoteSummary();
			}
		}
	}

	/**
	 * Opens the file output stream using the default file name.
	 * 
	 * @return true if opened successfully
	 */
	private boolean openFileStream() {
		// open file stream using default file name
		return openFileStream(getDefaultFilename());
	}

	/**
	 * Opens the file output stream using the passed in file name.
	 * @param filename file name
	 * 
	 * @return true if opened successfully
	 */
	private boolean openFileStream (String filename) {
		// A null name falls back to the default quote XML path. FileWriter truncates an existing
		// file at this path.
		if (filename == null) { 
			filename = getDefaultFilename();
		}
		// xmlFile is set before the open is tried, so it stays set even when opening the writer
		// fails.
		xmlFile = new File(filename);
		try {
			writer = new BufferedWriter(new FileWriter(xmlFile));
			return true;
		}
		catch (IOException e) {
			logger.debug(e);
			return false;
		}
	}

	/**
	 * Closes the file output stream.
	 */
	private void closeFileStream() {
		try {
			writer.close();
		}
		catch (IOException e) {
			logger.debug(e);
		}
	}

	/**
	 * Private method for streaming directly to file. All output should route through this method.
	 * 
	 * @throws IOException may throw if writing null file stream or null file
	 */
	private void streamToFile (String data) throws IOException {
		// These checks are the only errors thrown from here; a failed write itself is logged at
		// debug level and swallowed, so callers carry on writing.
		if (xmlFile == null)
			throw new IOException("XML file is null");
		if (writer == null)
			throw new IOException("File stream not open");
		try {
			writer.write(data);
		}
		catch (IOException e) {
			logger.debug(e);
		}
	}
	
	public File getXMLFile() {
		return xmlFile;
	}

	/**
	 * Returns the buckets with a non-zero count, ordered by heading and sub-heading.
	 */
	public Vector<QuoteBucket> getSortedBuckets() {

		// Uses the same heading, then sub-heading, then insertion order as the quote XML, so the
		// list matches the order of items in that output.
		Vector headings = getListOfHeadingIndexes(quoteBuckets);

		Vector<QuoteBucket> tempBuckets = new Vector<QuoteBucket>();
		for (int i=0; i < headings.size(); i++) { 

			Vector headingBucket = bucketsForHeadingIndex(quoteBuckets, ((Float)headings.elementAt(i)).floatValue());
			Vector subs = getListOfSubHeadingsIndexes(headingBucket);
			for (int j=0; j < subs.size(); j++) {

				Vector subHeadingBucket = bucketsForSubHeadingIndex(headingBucket, ((Float)subs.elementAt(j)).floatValue());

				for (int k=0; k < subHeadingBucket.size(); k++) {
					if(((QuoteBucket)subHeadingBucket.elementAt(k)).getCount() != 0)
						tempBuckets.addElement((QuoteBucket)subHeadingBucket.elementAt(k));
				}


			}


		}
		return tempBuckets;

	}
	/**
	 * Sort through the buckets' price status and see if the status on
	 * all buckets is OK.  If ANY status is not OK, then the whole quote 
	 * status is considered not OK.
	 * 
	 * @return QuotePriceStatus as OK or not
	 */
	private boolean isQuotePriceStatusOK() {
		boolean bucketPriceStatus = true;
		QuoteBucket currentBucket = null;
		// The loop stops at the first bucket whose price status is false, so later buckets are not
		// queried.
		for (int i=0; i < getNumberOfBuckets() && bucketPriceStatus == true; i++) {
			currentBucket = getBucket(i);

			// Check the current bucket's price status and store it in boolean
			bucketPriceStatus = bucketPriceStatus && currentBucket.getBucketPriceStatus();
		}
		return bucketPriceStatus;
	}

	/**
	 * Scans the buckets' zero price ignore flags until one is set.
	 * The zero price ignore is disabled: the result is always false.
	 * 
	 * @return ZeroPriceIgnore, always FALSE
	 */

	private boolean isZeroPriceIgnore() {
		boolean allowZeroPriceStatus = false;
		QuoteBucket currentBucket = null;	
		for (int i=0; i < getNumberOfBuckets() && allowZeroPriceStatus == false; i++) {
			currentBucket = getBucket(i);

			// Check the current bucket's zero price ignore and store it in boolean
			allowZeroPriceStatus = allowZeroPriceStatus || currentBucket.getBucketZeroPriceIgnore();
		}
		return false;
	}

	/**
	 * Sums material cost times count over all buckets, including those with count 0. For example,
	 * a cost of 12.5 with a count of 4 adds 50.
	 */
	protected float getMaterialTotal(){
		float total = 0.0f;
		QuoteBucket qb = null;
		for (int i=0; i < quoteBuckets.size(); i++) {
			qb = quoteBuckets.elementAt(i);
			total += qb.getMaterialCost() * qb.getCount();
		}

		return total;
	}

	/**
	 * Counts calls to add, minus merges into length buckets, which are undone below.
	 */
	long totalNumberOfItemsAdded = 0;
	/**
	 * Number of new buckets created by add.
	 */
	long newItems = 0;
	/**
	 * Total quantity merged into existing single-quantity and quantity buckets.
	 */
	long incCountItems = 0;


	/**
	 * Add a TypeableEntity to the bucket list.  If the item already exists, the count gets bumped, otherwise a new bucket is created
	 * @param item TypeableEntity to add
	 */
	public void add(TypeableEntity item) {
		// The bucket position is looked up before any counter changes; -1 means a new bucket is
		// needed.
		int pos = checkIfExists(item);
		totalNumberOfItemsAdded++;
		String tag = "";
		chkAddedItems.add(item);

		if (pos > -1) {
			// The LengthCounterInterface check comes first, so an entity that is both kinds is
			// always treated as a length item.
			if ((item instanceof LengthCounterInterface) || (item instanceof SingularObject)) {
				if ((item instanceof LengthCounterInterface ) )
				{
					LengthQuoteBucket lengthBucket = (LengthQuoteBucket)quoteBuckets.elementAt(pos);					
					// Merging adds the item's length and quantity to the bucket, then pushes the
					// new total length back onto the bucket's own entity.
					lengthBucket.addToTotalLength(((LengthCounterInterface)item).getTotalLength());
					((LengthCounterInterface)lengthBucket.getTypeableEntity()).setSpecialPVCLengthForQuote(lengthBucket.getTotalLength());
					lengthBucket.incCountBy(((LengthCounterInterface)item).getQtyCount());
					// A merged length item is not counted as an added item, which cancels the
					// increment made above.
					totalNumberOfItemsAdded--;
					// For quote type 5, merged items take over the label of the bucket they
					// joined, so every item in a bucket carries the same label.
					if (comparisonType == 5) {
						String lb = lengthBucket.getManufactureLabel();
						item.setManufactureLabel(lb);
					}
				}
				else {// SingularObject
					// A SingularObject that fails validateVisibility is neither merged nor
					// bucketed, although it was already counted and recorded above.
					if (((SingularObject) item).validateVisibility()) {					
						SingleQuantityQuoteBucket sqb = (SingleQuantityQuoteBucket)quoteBuckets.elementAt(pos);
						sqb.incCountBy(item.getCount());
						incCountItems+=item.getCount();
						if (comparisonType == 5) {
							String lb = sqb.getManufactureLabel();
							item.setManufactureLabel(lb);
						}
					}
				}	
			} else {
				QuantityQuoteBucket qb = (QuantityQuoteBucket)quoteBuckets.elementAt(pos);
				qb.incCountBy(item.getCount());
				incCountItems+=item.getCount();
				if (comparisonType == 5) {
					String lb = qb.getManufactureLabel();
					item.setManufactureLabel(lb);
				}
			}

		} else {
			if ((item instanceof LengthCounterInterface)) {
				// New length buckets start from the item's own length and get an empty label for
				// type 5 rather than a generated one.
				LengthQuoteBucket bucket = new LengthQuoteBucket((LengthCounterInterface)item, comparisonType, item.getManufacturerCode());
				((LengthCounterInterface)item).setSpecialPVCLengthForQuote(bucket.getTotalLength());
				quoteBuckets.add(bucket);
				if (comparisonType == 5) {
					bucket.setManufactureLabel("");
					tag=bucket.getManufactureLabel();
					item.setManufactureLabel(tag);
				}
			} else {
				if (item instanceof SingularObject) {
					if (((SingularObject) item).validateVisibility()) {						
						SingleQuantityQuoteBucket single = new SingleQuantityQuoteBucket(item, comparisonType, item.getManufacturerCode());
						single.setCount(item.getCount());
						quoteBuckets.add(single);

						if (comparisonType == 5) {
							
							// The bucket is already in quoteBuckets at this point, so the
							// generated number counts it as well: the first bucket of a class gets
							// suffix 1.
							tag=generateManufactureLabel(item);
							single.setManufactureLabel(tag);
							item.setManufactureLabel(single.getManufactureLabel());
						}
					}
				} else {					
					QuantityQuoteBucket bucket = new QuantityQuoteBucket(item, comparisonType, item.getManufacturerCode());
					bucket.setCount(item.getCount());
					quoteBuckets.add(bucket);
					if (comparisonType == 5) {						
						tag=generateManufactureLabel(item);
						bucket.setManufactureLabel(tag);
						item.setManufactureLabel(bucket.getManufactureLabel());
					}
				}
			}
			newItems++;
		}
	}
	
	/**
	 * Returns an empty label unless the entity has a ManufactureTag attribute. Otherwise it
	 * returns the initial label, a dash, and the number of buckets of the same class, so a second
	 * distinct bucket with initial label "P" gets "P-2".
	 */
	private String generateManufactureLabel(TypeableEntity item) {
		String tag = "";
		if(item.containsAttributeKey("ManufactureTag")) {
			int size = getBucketCountByClass(item.getClass().getName());
			tag = item.getIntialLabel()+"-"+size;
		}
		return tag;
	}
	
	/**
	 * Counts buckets whose entity has exactly this class name; subclasses count separately.
	 */
	private int getBucketCountByClass(String itemId){
		int size = 0;
		for(QuoteBucket qb: quoteBuckets) {
			QuoteBucket tempBucket = qb;
			String bucketItemId = tempBucket.getTypeableEntity().getClass().getName();
			if(bucketItemId.equals(itemId))
				size++;
		}
		
		return size;
	}

	public int getNumberOfBuckets() {
		return quoteBuckets.size();
	}

	public QuoteBucket getBucket(int i) {
		return quoteBuckets.elementAt(i);
	}

	/**
	 * Returns the first bucket whose sub-heading or heading equals id, checking the sub-heading
	 * first, or null when none match.
	 */
	public QuoteBucket getBucket(String id) {
		for (QuoteBucket qb : quoteBuckets) {
			QuoteBucket bucket = qb;
			if (bucket.getQuoteSubHeading().equals(id) || bucket.getQuoteHeading().equals(id))
				return bucket;
		}
		return null;
	}

	public int getComparisonType() {
		return comparisonType;
	}

	/**
	 * Converts the buckets to column buckets through a CSVConverter.
	 */
	public void saveToCSV(String filePath, Component comp, String title, boolean saveColumns, String suffix) {

		// A new converter is created on each call, replacing the window returned by
		// getColumnListWindow.
		this.converter = new CSVConverter(this.solution, this.comparisonType);
		converter.convertToColumnBuckets(filePath, comp, title, saveColumns, suffix);
	}

	public ColumnListWindow getColumnListWindow() {
		if (converter == null) return null;
		return converter.getColumnListWindow();
	}


	/**
	 * Rounds a price to 2 decimals.
	 */

	private float roundPrice(float bucketPrice){
		// Example: 3.456 becomes 345.6, rounds to 346, then becomes 3.46.
		return ((float) Math.round(bucketPrice*100))/100;
	}

	/**
	  * Check if a TypeableEntity exists in the bucket list.
	  * @param item TypeableEntity to look for
	  * @return int position of entity in bucket or -1 if item doesn't exist
	  */

	private int checkIfExists (TypeableEntity item) {
		int pos = -1;
		GenericExtrusion ge = null;
		// The item's price is computed once and compared against every bucket.
		float totalPrice = item.getPriceForBucket(comparisonType, true);

		int i=0;
		// The loop never breaks, so when several buckets match, the last one wins. Quote types not
		// listed in the switch never match, so each add creates a new bucket.
		while (i < quoteBuckets.size()) {
			switch (comparisonType){
			case 0:
			case 1:
			case 3:
			case 4:
			case 5:
			case 10:
				if (item.quoteCompare(quoteBuckets.elementAt(i).getTypeableEntity(), comparisonType)){


					// Length items match on quoteCompare alone, because their bucket price grows
					// as lengths are merged.
					if (!(item instanceof LengthCounterInterface ) )
					{
						/**
						 * Prices are rounded to 2 decimals and compared with a small
						 * tolerance, so nearly equal prices share a bucket.
						 */

						if(MathUtilities.isSameFloat(
								roundPrice(totalPrice),
								roundPrice(quoteBuckets.elementAt(i).getBucketPrice()), .01f)){

							pos = i;
						}
					}

					else {
						pos = i;
					}

				}
				break;
			case 7:
				// Quote type 7 matches on quoteCompare alone and ignores price.
				if (item.quoteCompare(quoteBuckets.elementAt(i).getTypeableEntity(), comparisonType)){
					pos = i;
				}
				break;
			case 2:
				// Sequence to determine the matching positions for placement into the bucket
				try {
					// Type 2 compares extrusion cutlist data; if the item or the bucket's entity
					// is not a GenericExtrusion, the cast fails and that bucket is skipped.
					ge = (GenericExtrusion)item;

					// If getTypeableEntity returns a non-extrusion, it will throw exception 
					if (ge.cutlistCompare((GenericExtrusion)(quoteBuckets.elementAt(i)).getTypeableEntity(),comparisonType)){
						pos = i;
					}
				} catch (ClassCastException ex) {
					// ignore errors here, not relevant to this view
				}
				break;
			}
			i++;
		}

		return(pos);
	}

	/**
	 * Returns the number of buckets
	 *
	 */
	public int getItemCount() {
		return quoteBuckets.size();
	}

	private String getDateUploadedOn() {
		// Today's date as year-month-day, used for both the uploaded and the last-edited tags.
		SimpleDateFormat frmt = new SimpleDateFormat("yyyy-MM-dd");

		return frmt.format(Calendar.getInstance().getTime());
	}

	private String getDateStartedOn() {
		return solution.getIceFileCreateDate();
	}

	private String getDateShipOn() {
		return getFormattedAttributeValue(solution, "OrderShipOnDate");
	}

	/**
	 * Returns a properly formatted XML tag using the query as the tag name and the data as the node value.
	 * 
	 * @param query xml tag
	 * @param data tag value
	 * 
	 * @return properly formated xml tag
	 */
	protected static String getXMLTag(String query, String data) {
		// The data passes through Quote.XMLEncode, while the tag name is inserted as given.
		StringBuffer buff = new StringBuffer();

		buff.append("<");
		buff.append(query);
		buff.append(">");
		buff.append(Quote.XMLEncode(data));		
		buff.append("</");
		buff.append(query);
		buff.append(">");

		return (buff.toString());
	}
	
	/**
	 * Each attribute string is appended verbatim after a space and is not encoded, so
	 * getXMLTag("a", "x", "id='1'") yields <a id='1'>x</a> with x encoded.
	 */
	protected static String getXMLTag(String query, String data, String... atributeList) {
		StringBuffer buff = new StringBuffer();

		buff.append("<");
		buff.append(query);
		for(String s : atributeList) {
			buff.append(" "+s);
		}		
		buff.append(">");
		buff.append(Quote.XMLEncode(data));		
		buff.append("</");
		buff.append(query);
		buff.append(">");

		return (buff.toString());
	}

	private String getFormattedAttributeValue(EntityObject object, String key) {
		// A null attribute value becomes the empty string, so tags built from it are empty rather
		// than holding the text null.
		String value = object.getAttributeValueAsString(key);

		if (value == null) value = "";

		return value;
	}

	private String getFormattedCompanyInfo() {
		StringBuffer buff = new StringBuffer();
		// Get company info
		buff.append(getXMLTag("name", getFormattedAttributeValue(solution, "DealerName")));
		buff.append(getXMLTag("address1", getFormattedAttributeValue(solution, "DealerAddress")));
		// Parts are joined even when they are empty, so missing city and province values still
		// leave the comma and spaces in place.
		buff.append(getXMLTag("address2", getFormattedAttributeValue(solution, "DealerCity") + ", " + 
				getFormattedAttributeValue(solution, "DealerProvince") + " " + 
				getFormattedAttributeValue(solution, "DealerPostalCode") + " " +
				getFormattedAttributeValue(solution, "DealerCountry")));
		buff.append(getXMLTag("phone", getFormattedAttributeValue(solution, "DealerPhone")));
		buff.append(getXMLTag("fax", getFormattedAttributeValue(solution, "DealerFax")));
		buff.append(getXMLTag("email", getFormattedAttributeValue(solution, "DealerEmail")));

		return buff.toString();
	}

	private String getOrderNumber() {
		// The current time in milliseconds serves as the order number, so two headers built in the
		// same millisecond share a number.
		return "" + System.currentTimeMillis();
	}

	private String getCreatedBy() {
		return solution.getSolutionCreator();
	}

	private String getFormattedClientInfo() {
		StringBuffer buff = new StringBuffer();

		// Get client info, nested structures	    		
		buff.append("<client>");
		buff.append(getXMLTag("contact_name", getFormattedAttributeValue(solution, "ClientContactName")));
		buff.append(getXMLTag("phone", getFormattedAttributeValue(solution, "ClientPhone")));
		buff.append(getXMLTag("fax", getFormattedAttributeValue(solution, "ClientFax")));

		// Shipping address can be different from client. Try it first, else use the client address.
		buff.append("<shipping_address>");
		// The shipping company name is used when it is set, and also when the client name is
		// empty. Only a missing shipping name with a client name present falls back to the client
		// name.
		if ( !isFormattedAttributeNull(solution, "ShippingCompanyName") || isFormattedAttributeNull(solution, "ClientName")){
			buff.append(getXMLTag("name", getFormattedAttributeValue(solution, "ShippingCompanyName")));
		} else {
			buff.append(getXMLTag("name", getFormattedAttributeValue(solution, "ClientName")));
		}
		if ( isFormattedAttributeNull(solution, "ShippingAddress") ){
			buff.append(getXMLTag("street", getFormattedAttributeValue(solution, "ClientAddress")));
		} else {
			buff.append(getXMLTag("street", getFormattedAttributeValue(solution, "ShippingAddress")));
		}
		if ( isFormattedAttributeNull(solution, "ShippingCity") ){
			buff.append(getXMLTag("city", getFormattedAttributeValue(solution, "ClientCity")));
		} else {
			buff.append(getXMLTag("city", getFormattedAttributeValue(solution, "ShippingCity")));
		}
		if ( isFormattedAttributeNull(solution, "ShippingProvince") ){
			buff.append(getXMLTag("state", getFormattedAttributeValue(solution, "ClientProvince")));
		} else {
			buff.append(getXMLTag("state", getFormattedAttributeValue(solution, "ShippingProvince")));
		}
		if ( isFormattedAttributeNull(solution, "ShippingPostalCode") ){
			buff.append(getXMLTag("zip", getFormattedAttributeValue(solution, "ClientPostalCode")));
		} else {
			buff.append(getXMLTag("zip", getFormattedAttributeValue(solution, "ShippingPostalCode")));
		}
		if ( isFormattedAttributeNull(solution, "ShippingCountry") ){
			buff.append(getXMLTag("country", getFormattedAttributeValue(solution, "ClientCountry")));
		} else {
			buff.append(getXMLTag("country", getFormattedAttributeValue(solution, "ShippingCountry")));
		}
		// Phone and fax fall back to the billing attributes, while the other shipping fields fall
		// back to the client attributes.
		if ( isFormattedAttributeNull(solution, "ShippingPhone") ){
			buff.append(getXMLTag("phone", getFormattedAttributeValue(solution, "BillingPhone")));
		} else {
			buff.append(getXMLTag("phone", getFormattedAttributeValue(solution, "ShippingPhone")));
		}
		if ( isFormattedAttributeNull(solution, "ShippingFax") ){
			buff.append(getXMLTag("fax", getFormattedAttributeValue(solution, "BillingFax")));
		} else {
			buff.append(getXMLTag("fax", getFormattedAttributeValue(solution, "ShippingFax")));
		}
		if ( isFormattedAttributeNull(solution, "ShippingEmail") ){
			buff.append(getXMLTag("email", getFormattedAttributeValue(solution, "ClientEmail")));
		} else {
			buff.append(getXMLTag("email", getFormattedAttributeValue(solution, "ShippingEmail")));
		}

		buff.append("</shipping_address>");

		// Billing address is taken from the client fields.
		buff.append("<billing_address>");
		buff.append(getXMLTag("name", getFormattedAttributeValue(solution, "ClientName")));
		buff.append(getXMLTag("street", getFormattedAttributeValue(solution, "ClientAddress")));
		buff.append(getXMLTag("city", getFormattedAttributeValue(solution, "ClientCity")));
		buff.append(getXMLTag("state", getFormattedAttributeValue(solution, "ClientProvince")));
		buff.append(getXMLTag("zip", getFormattedAttributeValue(solution, "ClientPostalCode")));
		buff.append(getXMLTag("country", getFormattedAttributeValue(solution, "ClientCountry")));
		buff.append(getXMLTag("phone", getFormattedAttributeValue(solution, "BillingPhone")));
		buff.append(getXMLTag("fax", getFormattedAttributeValue(solution, "BillingFax")));
		buff.append(getXMLTag("email", getFormattedAttributeValue(solution, "ClientEmail")));
		buff.append("</billing_address>");

		buff.append("</client>");
		return buff.toString();
	}

	/**
	 * Builds the XML header with the order and client information.
	 * 
	 * @param title the title
	 * @param stylesheet the XSL stylesheet, or null for none
	 * 
	 * @return the header XML
	 */
	private String getFileHeader(String title, String stylesheet) {

		Calendar now = Calendar.getInstance();
		StringBuffer buff = new StringBuffer();
		// The header opens main but leaves it unclosed; every caller must append the closing tag
		// after its body.
		buff.append("<?xml version='1.0' encoding='Windows-1252' ?>");
		buff.append("\n");
		if(stylesheet != null)
			buff.append("<?xml-stylesheet type='text/xsl' href='" + stylesheet + "'?>");
		buff.append("\n");
		buff.append("<main>");
		buff.append(getXMLTag("IceBoxVersion", IceBoxApp.getIceVersion().toString()));
		buff.append("<order>");
		buff.append("<source>");
		buff.append(getFormattedCompanyInfo());
		buff.append("</source>");
		buff.append(getXMLTag("title", title));
		buff.append("<number>");
		buff.append(getOrderNumber());
		buff.append("</number>");   

		buff.append(getXMLTag("created_by", getCreatedBy()));
		// Unlike the tagged values, the start and ship dates are inserted without XMLEncode.
		buff.append("<started_on>" + getDateStartedOn() + "</started_on>");
		buff.append("<uploaded_on>" + getDateUploadedOn() + "</uploaded_on>");
		buff.append("<ship_on>" + getDateShipOn() + "</ship_on>");
		buff.append("<last_edited>" + getDateUploadedOn() + "</last_edited>");

		buff.append("<logo>LANMEREX.jpg</logo>");

		buff.append("</order>");

		buff.append(getFormattedClientInfo());

		return buff.toString();
	}

	/**
	 * Returns any QuoteBuckets with the heading index equal to the desired value, in their original order.
	 * @param heading heading index to compare to all the bucket heading indexes
	 * @return Vector containing QuoteBuckets with corresponding heading values.
	 */

	private Vector bucketsForHeadingIndex(Vector bucket, float heading){
		Vector newBuckets = new Vector();
		for (int i = 0; i < bucket.size(); i++) {
			// Compares floats with ==, so a bucket is selected only when its index is exactly
			// equal to the given value.
			if (((QuoteBucket)bucket.elementAt(i)).getQuoteHeadingIndex() == heading) newBuckets.add(bucket.elementAt(i));
		}
		return newBuckets;
	}

	/**
	 * Returns any QuoteBuckets with the sub-heading index equal to the desired value, in their original order.
	 * @param subHeading sub-heading index to compare to all the bucket sub-heading indexes
	 * @return Vector containing QuoteBuckets with corresponding sub-heading values.
	 */

	private Vector bucketsForSubHeadingIndex(Vector bucket, float subHeading){
		Vector newBuckets = new Vector();
		for (int i = 0; i < bucket.size(); i++) {
			if (((QuoteBucket)bucket.elementAt(i)).getQuoteSubHeadingIndex() == subHeading) newBuckets.add(bucket.elementAt(i));
		}
		return newBuckets;
	}

	public float calculateBucketTotal() 	{ 
		return calculateBucketTotal(true);
	}

	// Gives the option of using discounted bucket totals where they apply
	public float calculateBucketTotal(boolean justDiscounted) 	{

		return (float)calculateDiscountedTotal(justDiscounted); 

	}

	/**
	 * justDiscounted matters only for type 4, or type 0 with GSA pricing; all other cases sum
	 * plain bucket totals. Rounding to cents turns 1234.5678 into 123456.78, which rounds to
	 * 123457, giving 1234.57.
	 */
	private double calculateDiscountedTotal(boolean justDiscounted) 	{

		double dealerTotal = 0.0;
		if(comparisonType == 4 || (solution.isGSAPricingEnabled() && comparisonType == 0 ) ) {
			if(justDiscounted) {
				for (int size=0; size < quoteBuckets.size(); size++) {
					dealerTotal += quoteBuckets.elementAt(size).getDiscountedBucketTotal();
				}
	
			} else {
				for (int size=0; size < quoteBuckets.size(); size++) {
					dealerTotal += quoteBuckets.elementAt(size).getBucketTotal();
				}
	
			}

		} else {
			for (int size=0; size < quoteBuckets.size(); size++) {
				dealerTotal += quoteBuckets.elementAt(size).getBucketTotal();
			}
		}

		// Let's round the value
		return Math.round(dealerTotal*100)/100.0;
	}

	// This gets the non-discounted total
	protected double calculateNonDiscountedTotal(int itemType) 	{

		double dealerTotal = 0.0;
		for (QuoteBucket qb : quoteBuckets) {
			dealerTotal += qb.getBucketTotal(itemType);
		}
		// Let's round the value
		return Math.round(dealerTotal*100)/100.0;
	}

	// This gets the non-discounted total of the buckets whose entity has the given quote item type
	protected double calculateNonDiscountedTotal(int itemType, int discountType) 	{

		// Sums only buckets whose entity has the given quote item type; buckets without an entity
		// are skipped. The result is rounded to cents.
		double dealerTotal = 0.0;
		TypeableEntity currentEntity = null;
		for (QuoteBucket qb : quoteBuckets) {
			currentEntity = qb.getTypeableEntity();

			if(currentEntity != null) {
				if(currentEntity.getQuoteItemType()==discountType)
				{

					dealerTotal += qb.getBucketTotal(itemType);
				}
			} 
		}
		// Let's round the value
		return Math.round(dealerTotal*100)/100.0;
	}

	public String getXML(String title, int quoteViewType) {

		System.currentTimeMillis();
		// The rate is always 1 by the time it is written.
		float exchangeRate = -1;

		if (exchangeRate == -1)
			exchangeRate = 1;

		StringBuffer buff = new StringBuffer();

		// title is passed as the stylesheet argument, so a non-null title becomes the stylesheet
		// href; saveToXML passes null and gets none.
		buff.append(getFileHeader(quote.getWindowTitleString(), title));

		buff.append("<currency_info>");
		buff.append("<currency>" + exchangeRate + "</currency>");
		buff.append("<currency_sign>$</currency_sign>");
		buff.append("</currency_info>");

		// Uses discounted totals where they apply. Tax is 7 percent of this rounded total.
		float dealerTotal = calculateBucketTotal();

		buff.append("<pricing>");
		buff.append("<total_price>" + dealerTotal + "</total_price>");	

		buff.append("<tax1_name>GST</tax1_name>");
		float tax1 = dealerTotal * 0.07f;
		buff.append("<tax1_amount>" + tax1 + "</tax1_amount>");
		buff.append("<billing_total>" + (dealerTotal + tax1) + "</billing_total>");


		buff.append("</pricing>");	

		buff.append(get3DscreenShots());
	    
		buff.append("<quote>");    	

		Vector headings = getListOfHeadingIndexes(quoteBuckets);
		long itemCounter = 0;
		for (int i=0; i < headings.size(); i++) { 

			buff.append("<quoteheading>");

			// Titles carry their index in parentheses, so a heading index of 2 prints as title
			// (2.0).
			buff.append("<title>" + (String) headingVector.elementAt(i) + " ("+headings.elementAt(i)+")" + "</title>" );
			Vector headingBucket = bucketsForHeadingIndex(quoteBuckets, ((Float)headings.elementAt(i)).floatValue());
			Vector subs = getListOfSubHeadingsIndexes(headingBucket);
			for (int j=0; j < subs.size(); j++) {
				buff.append("<quotesubheading>");

				buff.append("<title>");
				buff.append((String) subHeadingVector.elementAt(j) + " (" + subs.elementAt(j) + ")" );
				buff.append("</title>");

				Vector subHeadingBucket = bucketsForSubHeadingIndex(headingBucket, ((Float)subs.elementAt(j)).floatValue());

				for (int k=0; k < subHeadingBucket.size(); k++) {
					if(((QuoteBucket)subHeadingBucket.elementAt(k)).getCount() != 0)
					{
						buff.append("<item>");
						buff.append(((QuoteBucket)subHeadingBucket.elementAt(k)).getQuoteXML(quoteViewType));
						buff.append("</item>");
						itemCounter++;
					}
				}

				buff.append("</quotesubheading>");
			}

			buff.append("</quoteheading>");
		} 

		buff.append("</quote>"); 
		buff.append("</main>"); 

		return buff.toString(); 
	}
    
    
    
    /**
     * Counts the 3D bookmarks saved in the proposal.
     */
    private static int countProposalBookmarks() {
    	int counter = 0;
    	// Only bookmarks flagged to be saved in the proposal are counted.
    	for(BookmarkScene scene : ControlView3D.getCurrentAnimationBookmarks()) {
			if(scene.getSaveInProposal())
				counter++;
		}
    	return counter;
    }
    
    /**
     * Returns the screenshots XML of the proposal bookmarks, two per row.
     * 
     * @return the screenshots XML, empty if there are none
     */
    public static String get3DscreenShots() {
    	StringBuffer buff = new StringBuffer();
    	if(countProposalBookmarks() != 0) {
    		
    		buff.append("<screenshots>");

    		Vector<BookmarkScene> scenes = new Vector<BookmarkScene>();
    		for(BookmarkScene scene : ControlView3D.getCurrentAnimationBookmarks()) {
    			if(scene.getSaveInProposal())
    				scenes.add(scene);
    		}
    		Iterator<BookmarkScene> it = scenes.iterator();
    		int cellsPerRow = 2;
    		int	rowTotalWidth = 800;
    		int rowTotalHeight = 200;
    		
    		//Get number of rows
    		int rows = (int)Math.ceil((float)scenes.size()/cellsPerRow);
    		rowTotalWidth/=cellsPerRow;
    		for(int row = 0;row<rows;row++) {
    			buff.append("<row>");
    			for(int cell = 0;cell<cellsPerRow;cell++) {
    				// The shared iterator carries over between rows, and a missing second cell in
    				// the last row is simply left out.
    				if(it.hasNext()) {
    					BookmarkScene scene = it.next();
    					int widthToUse = scene.getScreenshotWidth();
    					int heightToUse = scene.getScreenshotHeight();
    							
    					String title = scene.getName();
    					String fileName = scene.getFilename();
    					buff.append("<screenshot>");
    					buff.append(getXMLTag("title", title));
    					buff.append(getXMLTag("filename", fileName));
    					buff.append(getXMLTag("width", ""+widthToUse));
    					buff.append(getXMLTag("height", ""+heightToUse));    					
    					buff.append("</screenshot>");
    				}
    			}
    			buff.append("</row>");
    		}
    		
    		buff.append("</screenshots>");
    	}
    	return buff.toString();
    }
    
    

    /**
     * Generate the Panel Cutlist XML
     */
  public void writePanelCutlistXML(String filename) {
	  // Buckets are put in SKU order first, because the cutlist lists them in bucket order without
	  // headings.
	  sortBucketByName();
	  StringBuffer header = new StringBuffer();
	  try {
	      // The current time becomes a Monarch barcode saved as a JPEG at the quote barcode path,
	      // and deleteOnExit removes it when the JVM exits. A failure here is logged and the
	      // cutlist is still written.
	      Barcode barcode = BarcodeFactory.createMonarch(System.currentTimeMillis()+"");
	      barcode.setBarWidth(1);
	      barcode.setFont(new Font("Arial", Font.PLAIN, 12));
	      BarcodeImageHandler.writeJPEG(barcode, new FileOutputStream(JDICBrowserPanel.getPathFromURL(new File("").toURI()+Path.PATH_QUOTE_BARCODE_BIG_JPEG)));
	      File f = new File(JDICBrowserPanel.getPathFromURL(new File("").toURI()+Path.PATH_QUOTE_BARCODE_BIG_JPEG));
	      f.deleteOnExit();
	  }
	  catch (Exception e) {
		  System.out.println("Automatically Generated Exception Log(QuoteBucketCompiler.java,1451)[" + e.getClass()
				  + "]: " + e.getMessage());
		  e.printStackTrace();
		  logger.error("Exception: " + e.getMessage() + " occured in getPanelCutlistXML[QuoteBucketCompiler]");
	  }
	  header.append(getFileHeader("final sizing (d.e.t.)", "panelCutlist.xsl"));
	  
	  try {
		  // A null filename writes to the default quote XML path; a failed open writes nothing and
		  // logs nothing.
		  if (openFileStream(filename)) {
			  streamToFile(getFileHeader("final sizing (d.e.t.)", "panelCutlist.xsl"));
			  streamToFile("<quote>");  
			  for (int i=0; i < quoteBuckets.size(); i++) {
				  streamToFile("<item>");
				  streamToFile(quoteBuckets.elementAt(i).getCutlistXML(comparisonType));
				  streamToFile("</item>");
			  }
			  streamToFile("</quote>"); 
			  streamToFile("</main>"); 
			  closeFileStream();
		  }
	  }
	  catch (IOException e) {
		  logger.debug(e);
	  }
  }
  
  /**
   * Saves a XML extrusion cutlist to a file.
   * 
   * @param filename
   */
	public void writeExtrusionCutlistXML(String filename) {
		// Follows the same steps as the panel cutlist, with its own title and stylesheet.
		sortBucketByName();
		try {
			Barcode barcode = BarcodeFactory.createMonarch(System.currentTimeMillis() + "");

			barcode.setBarWidth(1);
			barcode.setFont(new Font("Arial",Font.PLAIN,12));
			BarcodeImageHandler.writeJPEG(barcode, new FileOutputStream(JDICBrowserPanel.getPathFromURL(new File("").toURI() + Path.PATH_QUOTE_BARCODE_BIG_JPEG)));
			File f = new File(JDICBrowserPanel.getPathFromURL(new File("").toURI()+Path.PATH_QUOTE_BARCODE_BIG_JPEG));
			f.deleteOnExit();
		}
		catch (IOException ioe) {
			logger.error("IOException: " + ioe.getMessage() + " in getExtrusionCutlistXML[QuoteBucketCompiler]");
		}
		catch (Exception e) {
			System.out.println("Automatically Generated Exception Log(QuoteBucketCompiler.java,1510)[" + e.getClass()
					+ "]: " + e.getMessage());
			e.printStackTrace();
			logger.error(e);
		}

		StringBuffer buff = new StringBuffer();
		buff.append(getFileHeader("aluminum extrusion cutlist", "extrusionCutlist.xsl"));

		try {
			if (openFileStream(filename)) {
				streamToFile(getFileHeader("aluminum extrusion cutlist", "extrusionCutlist.xsl"));
				streamToFile("<quote>");
				for(int i=0;i<quoteBuckets.size(); i++)
				{
					streamToFile("<item>");
					streamToFile(quoteBuckets.elementAt(i).getCutlistXML(comparisonType));
					streamToFile("</item>");
					buff.append("\n");
				}
				streamToFile("</quote>");
				streamToFile("</main>");
				closeFileStream();
			}
		}
		catch (IOException e) {
			logger.error(e);
		}
	}

	/**
	 * Writes the whole string in one go, replacing any existing file; a failure is logged with the
	 * path.
	 */
	protected void writeFile(String filePath, String data) {
		File myXML = new File(filePath);

		try {
			FileWriter fileWriter = new FileWriter(myXML);
			fileWriter.write(data);
			fileWriter.close();
		}
		catch (IOException ioe) 
		{
			logger.error("ERROR [QuoteBucketCompiler:writeFile] Could not write XML file ("+filePath+"). Possible cause: "+ioe.getMessage());
		}
	}

	/**
	 * Unlike initialize, this leaves the counters and the record of added items untouched.
	 */
	public void clearAll() {
		// clear the buckets, get rid of everything
		quoteBuckets.clear();
	}

  	/**
  	 * Resets the counters, buckets and record of added items, so a new fill starts from nothing.
  	 */
  	public void initialize() {
		totalNumberOfItemsAdded = 0;
		incCountItems = 0;
		newItems = 0;
		quoteBuckets.clear();
		chkAddedItems.clear();
	}
  	
  	/**
  	 * Keys headings by index so they come back in index order; a later bucket with the same index
  	 * replaces the earlier title, and null or empty headings are skipped.
  	 */
  	protected Vector<String> getListOfDiscountableHeadings() {
  		// The TreeMap orders the headings by heading index
  		TreeMap currentMap = new TreeMap();

  		String quoteHeading = "";
  		
  		// Filter out ONLY discountable items
		for (QuoteBucket qb : quoteBuckets) {
  			if(isEntityDiscountable(qb.getTypeableEntity()) == true) {
  				quoteHeading = qb.getQuoteHeading();
  				if(quoteHeading  != null && !quoteHeading.equals("")) {
  					currentMap.put(new Float(qb.getQuoteHeadingIndex()), qb.getQuoteHeading());
  				}
  			}
  		}

  		Vector userResponseFields = new Vector();

  		for (Iterator iter = currentMap.keySet().iterator(); iter.hasNext();) {
  			userResponseFields.addElement(currentMap.get((Float) iter.next())); 
  		}
  		
  		return userResponseFields;
  	}
  	
  	private boolean isEntityDiscountable(TypeableEntity e) {

  		// With GSA pricing on, every entity counts as discountable whatever its own flag says.
  		boolean discountable = e.isDiscountable();

  		// With GSA pricing every entity is discountable
		if(!discountable) {
			if(solution.isGSAPricingEnabled())
				discountable = true;
		}
	
		return discountable;
  	}
  	
  	// This checks the heading for discountable items
  	protected Vector<String> getListOfDiscountableSubHeadingsForHeading(String heading) {

  		Vector userResponseFields = new Vector();

  		String quoteSubHeading = "";
  		QuoteBucket qb = null;
  		QuoteBucket currentBucket = null;
  		for (Iterator iter = quoteBuckets.iterator(); iter.hasNext();) {
  			qb = (QuoteBucket) iter.next();

  			// Only the first bucket with a matching title is used. All buckets sharing its heading
  			// index are scanned, duplicates and empty sub-headings are left out, and an unknown
  			// heading gives an empty vector.
  			if(qb.getQuoteHeading().equals(heading)) {
  				
  				Vector headingBucket = bucketsForHeadingIndex(quoteBuckets, qb.getQuoteHeadingIndex());
  				
  				for(int iterator = 0; iterator < headingBucket.size(); iterator++) {
  					currentBucket = (QuoteBucket)headingBucket.get(iterator);
  					if(isEntityDiscountable(currentBucket.getTypeableEntity()) == true) {
  						quoteSubHeading = currentBucket.getQuoteSubHeading();
  						if(quoteSubHeading  != null &&  !quoteSubHeading.equals("") && !userResponseFields.contains(quoteSubHeading)) {
  							userResponseFields.add(currentBucket.getQuoteSubHeading());
  						}
  					}
  				}
  			    break;
  			}
  		}
  		
  		return userResponseFields;
  	}
  	
	/**
	 * The loop bound comes from quoteBuckets, so callers pass quoteBuckets itself. Headings come
	 * back as Floats in ascending order, with titles placed in headingVector at the same
	 * positions; for a repeated index the title of the later bucket wins.
	 */
	private Vector getListOfHeadingIndexes(Vector buckets) {
		float index;
		Vector headings = new Vector();

		// The TreeMap orders the headings by heading index
		TreeMap _tm = new TreeMap();

		for (int i=0; i < quoteBuckets.size(); i++) {
			_tm.put(new Float(((QuoteBucket)buckets.elementAt(i)).getQuoteHeadingIndex()), ((QuoteBucket)buckets.elementAt(i)).getQuoteHeading());
		}

		Iterator it = _tm.keySet().iterator();

		index = 0;
		headingVector.clear();
		while (it.hasNext()){

			float myHead = ((Float)it.next()).floatValue();

			headings.addElement(new Float(myHead));
			headingVector.addElement(_tm.get(new Float(myHead)));
		}

		return headings;
	}

	/**
	 * Sorts the sub-heading indexes of the given buckets ascending and refills subHeadingVector in
	 * step, so a title and its index share a position.
	 */
	private Vector getListOfSubHeadingsIndexes(Vector buckets) {

		int index;
		Vector headings = new Vector();

		// The TreeMap orders the sub-headings by sub-heading index
		TreeMap _tm = new TreeMap();

		for (int i=0; i < buckets.size(); i++) {
			_tm.put(new Float(((QuoteBucket)buckets.elementAt(i)).getQuoteSubHeadingIndex()), ((QuoteBucket)buckets.elementAt(i)).getQuoteSubHeading());
		}

		Iterator it = _tm.keySet().iterator();

		index = 0;
		subHeadingVector.clear();
		while (it.hasNext()){
			float mySubhead = ((Float)it.next()).floatValue();
			headings.addElement(new Float(mySubhead));
			subHeadingVector.addElement(_tm.get(new Float(mySubhead)));
		}

		return headings;
	}

	public String getDefaultFilename() {
		return Path.getQuoteXMLFile();
	}

	public void writePanelCutlistXMLFile(String filename) {
		writePanelCutlistXML(filename);
	}

	public void writeExtrusionCutlistXMLFile(String filename) {
		writeExtrusionCutlistXML(filename);
	}



	/**
	 * Opens the given file in Internet Explorer.
	 * @param fileToOpen
	 */
	public void openIE(String fileToOpen)
	{
		// Runs the iexplore command with a file URL; a failure to start it is only printed.
		String[] command = new String[] {"iexplore", "file://"+fileToOpen};
		try 
		{
			Runtime.getRuntime().exec(command);
		} catch (IOException ex)
		{
			System.out.println("OMG!! " + ex.getMessage());
		}

	}

	@Override
	public String toString() {
		StringBuffer buff = new StringBuffer();

		for (int i=0; i < quoteBuckets.size(); i++) {
			buff.append(quoteBuckets.elementAt(i).toString());
		}

		return buff.toString();
	}

	private void sortBucketByName() {
		// Keys are SKUs, so buckets that share a SKU collapse to the last one and are dropped from
		// quoteBuckets.
		TreeMap _tm = new TreeMap();
		QuoteBucket currentBucket = null;
		String sku = new String ();
		for (int i=0 ;i< quoteBuckets.size() ;i++) {
			currentBucket = quoteBuckets.get(i);
			sku = currentBucket.getTypeableEntity().getSKU();

			// An empty SKU is replaced by the option id plus the bucket position.
			if (sku.length() == 0) {
				// An empty SKU is replaced by the option id joined with the bucket position, for
				// example "A" at position 3 becomes "A3", which keeps such buckets from sharing a
				// key.
				sku = currentBucket.getTypeableEntity().getCurrentOption().getId() + i;
			}

			_tm.put(sku, currentBucket);
		}
		quoteBuckets.clear();

		Iterator it = _tm.values().iterator();

		while (it.hasNext()){
			quoteBuckets.addElement((QuoteBucket)it.next());
		}

	}

	/**
	 * Saves this quote as XML.
	 * 
	 * @param file
	 */
	public void saveToXML(File file) {
		if (file != null) {
			 // Builds the full quote string in memory, with no stylesheet, and writes it in one
			 // go.
			 String xml = getXML(null, getComparisonType());
			 writeFile(file.getAbsolutePath(), xml);
		 }
	}

	/**
	 * Saves this quote to the OFDA XML file format.
	 * 
	 * @param file
	 */
	public void saveToOFDAXML(File file) {
		if (file != null) {
			XMLWriter xmlw = new XMLWriter(this);
			xmlw.writeToFile(file);
		}
	}
	
	public void saveToSIF(File file) {
		if (file != null) {
			SIFWriter xmlw = new SIFWriter(this);
			xmlw.writeToFile(file);
		}
	}

	protected boolean isFormattedAttributeNull(EntityObject object, String key) {
		String value = object.getAttributeValueAsString(key);

		// Counts both a null value and an empty string as missing.
		if (value == null || value.equals("")) return true;

		return false;
	}

}
