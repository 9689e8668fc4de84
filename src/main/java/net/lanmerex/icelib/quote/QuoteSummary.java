/*
 * Collects quote statistics while a design is walked, then writes them out as an XML summary block
 * or as CSV lines prefixed with '#'. The add and set methods merge wall, intersection and spider
 * items into maps keyed by name, so repeated calls with one key add to its count, length and
 * prices. Other calls record flag sums, piece counts, tallies, ceiling heights and floor and
 * electrical types. getSummaryXML carries running SFN/RCS totals through each item group, reports
 * what is left of the caller's subtotals as "Other", and can add a GSA breakdown, with every price
 * passed through getPricingDetails.
 */
package net.lanmerex.icelib.quote;

import java.text.DecimalFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import net.lanmerex.icelib.archwall.ArchSegment;
import net.lanmerex.icelib.constants.IceBoxConfiguration;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.quote.count.SummaryCount;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.industry.walls.AbstractIntersection;
import net.dalmedex.industry.walls.AbstractWallSegment;
import net.dalmedex.industry.walls.AbstractWallSet;

public class QuoteSummary {
	/**
	 * Finish flags are powers of ten, so each one owns a decimal digit and a set of flags is their
	 * sum, e.g. ANODIZED plus VENEER gives 101; isBitSet reads one digit back.
	 */
	public static final int ANODIZED = 0x01;
	public static final int PWDCOAT = 0x01 * 10;
	public static final int VENEER = 0x01 * 100;
	public static final int OTHER = 0x01 * 1000;

	/**
	 * Colour flags use the same one-digit-per-flag scheme and are combined into pvcColor by
	 * setPVCColor.
	 */
	public static final int BLACK = 0x01;
	public static final int CHARCOAL = 0x01 * 10;
	public static final int SILVER = 0x01 * 100;

	/**
	 * Floor flags follow the same decimal-digit scheme.
	 */
	public static final int CARPET = 0x01;
	public static final int HARDFLOOR = 0x01 * 10;

	/**
	 * Conventional electrical type flags, one decimal digit each, from 1 up to 10000.
	 */
	public static final int CONVENTIONAL_TYPE_POWER = 0x01;
	public static final int CONVENTIONAL_TYPE_DATA = 0x01 * 10;
	public static final int CONVENTIONAL_TYPE_LIGHT = 0x01 * 100;
	public static final int CONVENTIONAL_TYPE_JUNCTION = 0x01 * 1000;
	public static final int CONVENTIONAL_TYPE_SCONCE = 0x01 * 10000;

	/**
	 * Free-form tallies keyed by the String constants below or by any caller key.
	 * addElectricalLevel, addLightLevel and addToCount increment them, the power-level appenders
	 * read chosen keys, and writeSummaryCSV lists every entry.
	 */
	HashMap<String, Integer> counts = new HashMap();

// keys to the counts hashmap
	public static final String PROFILE_CURVILINEAR = "PROFILE_CURVILINEAR";
	public static final String PROFILE_RECTALINEAR = "PROFILE_RECTALINEAR";
	public static final String FRAME_FINISH_ANODIZED = "FRAME_FINISH_ANODIZED";
	public static final String FRAME_FINISH_PWDCOAT = "FRAME_FINISH_PWDCOAT";
	public static final String FRAME_FINISH_VENEER = "FRAME_FINISH_VENEER";
	public static final String FRAME_FINISH_OTHER = "FRAME_FINISH_OTHER";
	public static final String PVC_BLACK = "PVC_BLACK";
	public static final String PVC_CHARCOAL = "PVC_CHARCOAL";
	public static final String PVC_SILVER = "PVC_SILVER";
	public static final String SPIDER_POWER_LEVEL1 = "SPIDER_POWER_LEVEL1";
	public static final String SPIDER_POWER_LEVEL2 = "SPIDER_POWER_LEVEL2";
	public static final String SPIDER_POWER_LEVEL3 = "SPIDER_POWER_LEVEL3";
	public static final String SPIDER_POWER_LEVEL4 = "SPIDER_POWER_LEVEL4";
	public static final String CONVENTIONAL_POWER_LEVEL1 = "CONVENTIONAL_POWER_LEVEL1";
	public static final String CONVENTIONAL_POWER_LEVEL2 = "CONVENTIONAL_POWER_LEVEL2";

	public static final String CONVENTIONAL_PRECUT_POWER = "CONVENTIONAL_PRECUT_POWER";
	public static final String CONVENTIONAL_PRECUT_DATA = "CONVENTIONAL_PRECUT_DATA";
	public static final String CONVENTIONAL_PRECUT_LIGHT = "CONVENTIONAL_PRECUT_LIGHT";
	public static final String CONVENTIONAL_PRECUT_OTHER = "CONVENTIONAL_PRECUT_OTHER";

	HashMap<String, Integer> faceplateCounts = new HashMap();

	// the item summary map
	private HashMap<String, WallSummaryItem> walls = new HashMap();
	/**
	 * Walls are keyed by "type_thickness", while intersections and spider items use the caller's
	 * key as given.
	 */
	private HashMap<String, IntersectionSummaryItem> intersections = new HashMap();
	private HashMap<String, OtherSummaryItem> other = new HashMap();
	private HashMap<String, OtherSummaryItem> spider = new HashMap();

	// number of doors in the quote
	int numOfDoors = 0;
	/**
	 * Millisecond clock readings set by startTimer and stopTimer; getTiming reports their
	 * difference.
	 */
	long startTime = 0;
	long endTime = 0;
	/**
	 * Piece counts: each call to the matching setter adds one, and writeSummaryCSV prints them in
	 * the project notes.
	 */
	int profileCurvalinear = 0;
	int profileRectalinear = 0;
	int seismicRequired = 0;
	/**
	 * Sums of distinct decimal-digit flags built by the set methods; zero means nothing has been
	 * recorded.
	 */
	int frameFinish = 0x0;
	int baseFinish = 0x0;
	int pvcColor = 0x0;
	/**
	 * Number of addFloorType calls per floor type name.
	 */
	HashMap<String, Integer> floorTypes = new HashMap();
	boolean cornice = false;
	/**
	 * Maps a ceiling height to the total segment length seen at that height; more than one key
	 * prints "MULTIPLE CEILING HEIGHTS: YES".
	 */
	HashMap<Float, Float> ceilingHeights = new HashMap();
	/**
	 * Each of these holds distinct strings in the order they were first added.
	 */
	Vector<String> ceilingGridType = new Vector();
	Vector<String> ceilingCondition = new Vector();
	Vector<String> electricalTypes = new Vector();
	Vector<Integer> electricalLevels = new Vector();
	SummaryCount sc = new SummaryCount();

	public QuoteSummary() {
		// The shared SummaryCount is initialised once here, and both output methods read its text.
		sc.init();
	}

	public SummaryCount getSummaryCount() {
		return sc;
	}

	public void incNumberOfDoors(int i) {
		numOfDoors += i;
	}

	public void addSegmentDimensions(float length, float height) {
		// Lengths add up per exact height value, e.g. lengths 48 and 60 at height 108 leave
		// {108=108}; a height stored as a slightly different float becomes a separate key.
		Float oldLength = ceilingHeights.get(height);
		if (oldLength == null) {
			oldLength = 0f;
		}
		float newLength = oldLength + length;
		ceilingHeights.put(height, newLength);
	}

	/**
	 * Returns the live map, so a caller's changes alter what writeSummaryCSV prints.
	 */
	public HashMap<Float, Float> getSegmentLengths() {
		return ceilingHeights;
	}

	public void addCeilingGridType(String s) {
		// A string that is already present is ignored, so order follows first appearance.
		if (!ceilingGridType.contains(s)) {
			ceilingGridType.addElement(s);
		}
	}

	public void addCeilingCondition(String s) {
		if (!ceilingCondition.contains(s)) {
			ceilingCondition.addElement(s);
		}
	}

	public void setCornice() {
		cornice = true;
	}

	public void addFloorType(String s) {
		// Counts calls per name, e.g. "Carpet" added three times maps to 3.
		Integer integer = floorTypes.get(s);
		if (integer == null) {
			integer = 0;
		}
		floorTypes.put(s, integer + 1);
	}

	public void setPVCColor(int i) {
		// Adds the flag only when its digit is still clear, so repeated calls leave the sum
		// unchanged, e.g. BLACK twice keeps pvcColor at 1. Passing a single flag constant keeps
		// one digit per flag.
		if (!isBitSet( pvcColor, i ) ) {
			pvcColor += i;
		}
	}

	public void setBaseTrackFinish(int i) {
		if (!isBitSet( baseFinish, i ) ) {
			baseFinish += i;
		}
	}

	public void setFrameFinish(int i) {
		if (!isBitSet( frameFinish, i ) ) {
			frameFinish += i;
		}
	}

 	/*
    * To check if a particular decimal digit flag is set
    *
    * @param hexValue - the combined flag value
    * @param bit - the flag to check ( 1, 10, 100 etc )
    *
    * @return true if the flag has been set
    */
	private boolean isBitSet( int hexValue, int bit ) {
		// Shifts the wanted digit to the first place after the decimal point, e.g. value 11 with
		// bit 10 gives 11/100 = 0.11, fraction 0.11 times 10 is 1.1, which rounds to 1 and returns
		// true; with value 100 and bit 10 the fraction is 0, so it returns false.
		double value = hexValue;
		double decimal = value / ( bit * 10.0 );
		int rounded = 0;
		rounded = ( int ) decimal;
		// Rounding absorbs floating-point noise in the fraction, such as 0.1 being held as a value
		// just above or below it.
		rounded = ( int ) ( Math.round( ( decimal - rounded ) * 10.0 ) );
		return rounded == 1;
	}

	public void setSeismic() {
		seismicRequired++;
	}

	public void setRectalinear() {
		profileRectalinear++;
	}

	public void setCurvalinear() {
		profileCurvalinear++;
	}

	public void addWallSegment(String type, int count, float thickness,
			float length, float sfn, float rcs) {
		// Walls of one style but different thickness stay apart, e.g. type "Glass" with thickness
		// 4.5 gives key "Glass_4.5".
		String key = type + "_" + thickness;
		WallSummaryItem stats = walls.get(key);
		if (stats == null) {
			stats = new WallSummaryItem( key );
			stats.setStyleName(type);
			stats.setThickness(thickness);
		}
		// Length is per piece and is multiplied by count, while sfn and rcs are added exactly as
		// passed, without scaling by count.
		stats.incCountBy(count);
		stats.incTotalLength(length * count);
		stats.incTotalSFN(sfn);
		stats.incTotalRCS(rcs);
		// The put is needed for a newly created item; for an existing one it stores the same
		// object again.
		walls.put(key, stats);
	}

	public void addIntersectionItem(String key, int count, float length,
			float sfn, float rcs) {
		// Same merge as addWallSegment, but keyed only by the caller's key, with no style name or
		// thickness set.
		IntersectionSummaryItem statintersections = intersections.get(key);
		if (statintersections == null) {
			statintersections = new IntersectionSummaryItem( key );
		}
		statintersections.incCountBy(count);
		statintersections.incTotalLength(length * count);
		statintersections.incTotalSFN(sfn);
		statintersections.incTotalRCS(rcs);
		intersections.put(key, statintersections);
	}

	/**
	 * Spider items also keep non-discounted SFN and RCS totals, which only the GSA section of
	 * getSummaryXML reads.
	 */
	public void addSpiderItem(String key, int count, float sfn, float rcs, float sfnNonDiscounted, float rcsNonDiscounted) {
		OtherSummaryItem statspider = spider.get(key);
		if (statspider == null) {
			statspider = new OtherSummaryItem( key );
		}
		statspider.incCountBy(count);
		statspider.incTotalSFN(sfn);
		statspider.incTotalRCS(rcs);
		statspider.incTotalSFNNonDiscounted(sfnNonDiscounted);
		statspider.incTotalRCSNonDiscounted(rcsNonDiscounted);
		spider.put(key, statspider);
	}

	/**
	 * Sums wall and intersection lengths; the output divides the result by 12 and labels it in
	 * feet, so the sum is in inches.
	 */
	public float getTotalLength() {
		float l = 0f;
		for (QuoteSummaryLengthItem sli : walls.values()) {
			l += sli.getTotalLength();
		}
		for (QuoteSummaryLengthItem sli : intersections.values()) {
			l += sli.getTotalLength();
		}
		return l;
	}

	public int getNumOfDoors() {
		return numOfDoors;
	}

	public int getNumOfSegments() {
		int i = 0;
		// Counts wall pieces only; intersections are not included.
		for (QuoteSummaryItem sli : walls.values()) {
			i += sli.getCount();
		}
		return i;
	}

	/**
	 * Returns the plain sum of wall SFN totals, with no division by length.
	 */
	public float getTotalSFNPerFoot() {
		Iterator it = walls.keySet().iterator();
		float totalSFN = 0;
		while(it.hasNext()) {
			String key = (String)it.next();
			WallSummaryItem sum = walls.get(key);
			totalSFN += (float)sum.getTotalSFN();
		}
		return totalSFN;
	}

	/**
	 * Builds the summary XML from the caller's totals. projectTotal is divided by total feet for
	 * the average, and when projectTotal is 0 the GSA figures are taken from the RCS side.
	 * gsaPriceSFN of -1 leaves out the GSA block, and spider_discount_percent must hold at least
	 * four entries when that block is written.
	 */
	public String getSummaryXML( double projectTotal, double subTotalSFN, double subTotalRCS, double gsaPriceSFN, float[] spider_discount_percent, Solution s) {
		StringBuffer result = new StringBuffer();
		result.append("\n<summary>\n");

		result.append("<counts>\n");
		result.append("<timing>");
		result.append(getTiming());
		result.append("</timing>");
		result.append("<item_count>");
		// Item count is the summed count of non-wall entities in the solution, see
		// getQuoteStoppers.
		result.append ( getQuoteStoppers( s) );
		result.append("</item_count>");
		result.append("<door_count>");
		result.append(getNumOfDoors());
		result.append("</door_count>");
		result.append("<total_length>");
		result.append(MathUtilities.df2.format(getTotalLength() / 12));
		result.append("</total_length>");
		result.append("<average_sfn_per_foot>");
		// Average per foot, e.g. projectTotal 12000 over 1440 inches (120 ft) gives "100.00"; this
		// figure is shown only in dealer price view.
		result.append( getPricingDetails( MathUtilities.df2.format(projectTotal / (getTotalLength() / 12)), true ) );
		result.append("</average_sfn_per_foot>");
		//calculate average rcs
		result.append("<average_rcs_per_foot>");
		result.append( getPricingDetails( MathUtilities.df2.format(subTotalRCS / (getTotalLength() / 12)), false ) );
		result.append("</average_rcs_per_foot>");
		result.append("<discount_amount>");
		// The discount is projectTotal minus subTotalSFN and can be negative.
		result.append( getPricingDetails( MathUtilities.df2.format(projectTotal - subTotalSFN), false ) );
		result.append("</discount_amount>");
		result.append("\n</counts>\n");

		result.append( "<styles>\n" );
		// A {SFN, RCS} pair is carried through walls, intersections and spider so that it ends as
		// the sum over all three groups.
		double[] projectTotalSubTotalRCS = addSummaryItems(result, walls.values(), new double[]{0d, 0d});
		result.append( "</styles>\n" );
		result.append( "<intersections>\n" );
		projectTotalSubTotalRCS = addSummaryItems(result, intersections.values(), projectTotalSubTotalRCS);
		result.append( "</intersections>\n" );

		result.append( "<spider>\n" );
		double sumSpiderSubtotalRCS = 0, sumSpiderSubtotalSFN = 0, sumSpiderSubtotalRCSNonDiscounted = 0, sumSpiderSubtotalSFNNonDiscounted = 0;
		projectTotalSubTotalRCS = addSummaryItems(result, spider.values(), projectTotalSubTotalRCS);
		// Spider totals are also summed on their own, because the GSA block takes them out of and
		// reports them apart from the overall figures.
		for (OtherSummaryItem item : spider.values()){
			sumSpiderSubtotalRCS += item.getTotalRCS();
			sumSpiderSubtotalSFN += item.getTotalSFN();
			sumSpiderSubtotalRCSNonDiscounted += item.getTotalRCSNonDiscounted();
			sumSpiderSubtotalSFNNonDiscounted += item.getTotalSFNNonDiscounted();
		}
		result.append( "</spider>\n" );


		//begin for Other
		result.append( "<other>\n" );
		result.append( sc.getSummaryXML() );
		//calculate others sfn and rcs
		double totalSFN = Math.round(projectTotalSubTotalRCS[0] * 100.0)/100.0;
		double totalRCS = Math.round(projectTotalSubTotalRCS[1] * 100.0)/100.0;
		double otherSFN = subTotalSFN - totalSFN;
		double otherRCS = subTotalRCS - totalRCS;
		String otherSFNPricing = getPricingDetails( MathUtilities.df2.format(otherSFN), true );
		// A tiny negative remainder formats as "-0.00", which is shown as "0.00" instead.
		if( otherSFNPricing.equalsIgnoreCase( "-0.00" ) ) {
			otherSFNPricing = "0.00";
		}
		String otherRCSPricing = getPricingDetails( MathUtilities.df2.format(otherRCS), false );
		if( otherRCSPricing.equalsIgnoreCase( "-0.00" ) ) {
			otherRCSPricing = "0.00";
		}
		result.append("<item>");
		result.append("<name>Other</name>");
		result.append("<count>-</count>");
		result.append("<totalSFN>" + otherSFNPricing + "</totalSFN>");
		result.append("<totalRCS>" + otherRCSPricing + "</totalRCS>");
		result.append("</item>");
		result.append( "</other>\n" );


		//final summary totals
		String totalSFNPricing = getPricingDetails( MathUtilities.df2.format(subTotalSFN), true );
		String totalRCSPricing = getPricingDetails( MathUtilities.df2.format(subTotalRCS), false );
		result.append("<totalSFN>" + totalSFNPricing + "</totalSFN>");
		result.append("<totalRCS>" + totalRCSPricing + "</totalRCS>");

		// -1 marks a project without GSA pricing, and then no GSA elements are written.
		if ( gsaPriceSFN != -1 ) {
			DecimalFormat gsa_format = new DecimalFormat("###,###,###,##0.00");

			// A projectTotal of 0 switches every GSA figure to the RCS side. The LANMEREX total
			// leaves out the non-discounted spider amount, which is reported separately below.
			double gsa_total = projectTotal == 0 ? gsaPriceSFN - sumSpiderSubtotalRCSNonDiscounted : projectTotal - sumSpiderSubtotalSFNNonDiscounted;
			gsa_total = Math.round(gsa_total * 100.0)/100.0;
			// The item totals include spider, so spider is subtracted and Other added back, e.g.
			// items 900, spider 100 and Other 60 give a subtotal of 860.
			double gsa_subtotal = projectTotal == 0 ? totalRCS - sumSpiderSubtotalRCS + otherRCS : totalSFN - sumSpiderSubtotalSFN + otherSFN;
			gsa_subtotal = Math.round(gsa_subtotal * 100.0)/100.0;

			String gsaPercentLanmerex = "";
			// Index 1 is the shown LANMEREX percent and -1 leaves it blank; it is marked as
			// overridden when it differs from index 0.
			if ( spider_discount_percent[1] != -1 ) gsaPercentLanmerex = ( "(" + spider_discount_percent[1] + "%)" );
			result.append( "<GSA_Project>" + "true" + "</GSA_Project>" );
			result.append( "<GSA_Total_LANMEREX>" + getPricingDetails( gsa_format.format(gsa_total), false ) + "</GSA_Total_LANMEREX>" );
			result.append( "<GSA_Discount_Percent_LANMEREX>" + gsaPercentLanmerex + "</GSA_Discount_Percent_LANMEREX>" );
			result.append( "<GSA_Discount_Amount_LANMEREX>" + getPricingDetails( gsa_format.format(gsa_total - gsa_subtotal), false ) + "</GSA_Discount_Amount_LANMEREX>" );
			result.append( "<GSA_Discount_Overridden_LANMEREX>" + ((spider_discount_percent[1] != spider_discount_percent[0]) ? "true" : "false") + "</GSA_Discount_Overridden_LANMEREX>" );
			result.append( "<GSA_Subtotal_LANMEREX>" + getPricingDetails( gsa_format.format(gsa_subtotal), false ) + "</GSA_Subtotal_LANMEREX>" );

			// Spider figures: the total is the non-discounted sum and the subtotal is the
			// discounted sum, using indexes 3 and 2 for the percent and the override check.
			gsa_total = projectTotal == 0 ? sumSpiderSubtotalRCSNonDiscounted : sumSpiderSubtotalSFNNonDiscounted;
			gsa_total = Math.round(gsa_total * 100.0)/100.0;
			// When the spider total is zero the subtotal is forced to zero as well, so the
			// discount amount comes out as 0.00.
			gsa_subtotal = gsa_total != 0 ? projectTotal == 0 ? sumSpiderSubtotalRCS : sumSpiderSubtotalSFN : 0;
			gsa_subtotal = Math.round(gsa_subtotal * 100.0)/100.0;

			String gsaPercentSpider = "";
			if ( spider_discount_percent[3] != -1 ) gsaPercentSpider = ( "(" + spider_discount_percent[3] + "%)" );
			result.append( "<GSA_Total_Spider>" + getPricingDetails( gsa_format.format(gsa_total), false ) + "</GSA_Total_Spider>" );
			result.append( "<GSA_Discount_Percent_Spider>" + gsaPercentSpider + "</GSA_Discount_Percent_Spider>" );
			result.append( "<GSA_Discount_Amount_Spider>" + getPricingDetails( gsa_format.format(gsa_total - gsa_subtotal), false ) + "</GSA_Discount_Amount_Spider>" );
			result.append( "<GSA_Discount_Overridden_Spider>" + ((spider_discount_percent[3] != spider_discount_percent[2]) ? "true" : "false") + "</GSA_Discount_Overridden_Spider>" );
			result.append( "<GSA_Subtotal_Spider>" + getPricingDetails( gsa_format.format(gsa_subtotal), false ) + "</GSA_Subtotal_Spider>" );
		}

		result.append("</summary>");

		return result.toString();

	}

	private int getQuoteStoppers( Solution s) {
		int total = 0;
		// Sums getCount over every typeable entity under the main solution except intersections,
		// wall segments, arch segments and wall sets.
		Collection< TypeableEntity> ents2 = s.getMainSolution().getChildrenByClass( TypeableEntity.class, true, true );
		for ( TypeableEntity e2 : ents2 ) {
			if (!(e2 instanceof AbstractIntersection)
				 && !(e2 instanceof AbstractWallSegment)
				 && !(e2 instanceof ArchSegment)
				 && !(e2 instanceof AbstractWallSet))
			{

				total += e2.getCount();

			}
		}
		return total;
	}

	/**
	 * Appends each item's XML on its own line and returns new totals, the incoming pair plus each
	 * item's SFN and RCS; the caller's array is not changed.
	 */
	private double[] addSummaryItems(StringBuffer result, Collection<? extends QuoteSummaryItem> items, double[] totals ){

		double totalSFN = totals[0];
		double totalRCS = totals[1];
		for ( QuoteSummaryItem item : items ) {
			result.append( item.getXML() + "\n" );
			//add to the SFN and RCS totals
			totalSFN += item.getTotalSFN();
			totalRCS += item.getTotalRCS();
		}
		return new double[]{ totalSFN, totalRCS};
	}

	private float getTiming() {
		// Converts milliseconds to seconds with two decimals, e.g. 12345 ms becomes 1234.5, rounds
		// to 1235, then 12.35. It reads the two stored readings, so startTimer and then stopTimer
		// must have run.
		float time = (endTime - startTime);
		time = Math.round(time / 10) / 100f;
		return time;
	}

	public void startTimer() {
		startTime = System.currentTimeMillis();
	}

	public void stopTimer() {
		endTime = System.currentTimeMillis();
	}

	/**
	 * Appends the summary as lines starting with '#', each ended by CRLF. Column cells use
	 * separator, and item rows come from each item's getCSV.
	 */
	public void writeSummaryCSV( StringBuffer summary, char separator, float sfnPerFoot ) {
		// These pipe characters are literal and are not replaced by separator.
		String blankTripleColumns = "||||";
		summary.append("# ----- Summary ----- \r\n");
		summary.append("# Counts" + separator + blankTripleColumns + "Door Count" + separator + "Total Wall Length(ft)  \r\n");
		summary.append("#" + separator + blankTripleColumns + getNumOfDoors() + separator + MathUtilities.df2.format(getTotalLength() / 12) + "\r\n");
		summary.append("#\r\n");
		summary.append("# Walls "
				+ separator
				+ " Name "
				+ separator
				+ blankTripleColumns + " Count "
				+ separator
				+ " Thkns (in)" + separator + " Length (ft)" + separator + " SFN/ft " + separator + " SFN " + "\r\n");
		float totalSFN = 0f;
		for (QuoteSummaryItem sli : walls.values()) {
			sli.getCSV( summary, separator );
			totalSFN += sli.getTotalSFN();
		}
		summary.append("# Intersections "
				+ separator
				+ " Name "
				+ separator
				+ blankTripleColumns + " Count "
				+ separator
				+ "  " + separator + "  " + separator + "  " + separator + " SFN " + "\r\n");
		for (QuoteSummaryItem sli : intersections.values()) {
			sli.getCSV( summary, separator );
			totalSFN += sli.getTotalSFN();
		}
		summary.append("#\r\n");
		summary.append("# This summary does not include items such as ceiling tracks, trims, and zippers. This is not a total SFN for this job"
				+ separator + "  " + separator + blankTripleColumns + "  " + separator + "  " + separator + "  " + separator + " \r\n");
		summary.append("#  \r\n");
		summary.append("#Project Notes:\r\n");
		// Each profile part appears only when its piece count is above zero, so with neither set
		// the line is left blank after the label.
		summary.append("#  ALL FRAME PROFILES: " + (profileCurvalinear > 0 ? "CURVILINEAR + (" + profileCurvalinear + ") PIECES" : "") + " "
				+ (profileRectalinear > 0 ? "RECTILINEAR + (" + profileRectalinear + ") PIECES" : "") + "\r\n");
		summary.append("#  SEISMIC: " + (seismicRequired > 0 ? "REQUIRED (" + seismicRequired + ") PIECES" : "NOT REQUIRED") + "\r\n");
		// Each finish name is printed when its decimal digit is set, e.g. frameFinish 101 prints
		// "ANODIZED" and "VENEER" with blanks between.
		summary.append("#  FRAME FINISH: " + ( isBitSet( frameFinish, ANODIZED) ? "ANODIZED" : "" ) +
				" " + ( isBitSet( frameFinish, PWDCOAT) ? "POWDER COAT" : "" ) +
				" " + ( isBitSet( frameFinish, VENEER) ? "VENEER" : "" ) +
				" " + ( isBitSet( frameFinish, OTHER) ? "OTHER" : "" ) + " \r\n");
		summary.append("#  BASE TRIM FINISH: " + ( isBitSet( baseFinish, ANODIZED) ? "ANODIZED" : "" ) +
				" " + ( isBitSet( baseFinish, PWDCOAT) ? "POWDER COAT" : "" ) +
				" " + ( isBitSet( baseFinish, VENEER) ? "VENEER" : "" ) +
				" " + ( isBitSet( baseFinish, OTHER) ? "OTHER" : "" ) + " \r\n");
		summary.append( getFloorTypes() );
		summary.append( getFloorTypesCount() );
		summary.append("#" + sc.getSummaryText("\r\n# "));
		summary.append("#\r\n");
		summary.append("#\r\n");
		// Every tally is listed as "key | count", in HashMap order, which is unspecified.
		for (String key : counts.keySet()) {
			Integer count = counts.get(key);
			summary.append("# " + key + " | " + count + "\r\n");
		}
		summary.append("#\r\n");
		// YES means more than one distinct height key was recorded by addSegmentDimensions.
		summary.append("#  MULTIPLE CEILING HEIGHTS: " + (ceilingHeights.size() > 1 ? "YES" : "NO") + "\r\n");
		summary.append("#  CEILING HEIGHTS: ");
		Iterator iter = ceilingHeights.keySet().iterator();
		while(iter.hasNext()) {
			summary.append(iter.next() + " ");
		}
		summary.append("\r\n");
		summary.append("#  CEILING CONDITION: ");
		for (int i = 0; i < ceilingCondition.size(); i++) {
			summary.append(ceilingCondition.elementAt(i) + " ");
		}
		summary.append("\r\n");
		summary.append("#  CEILING TILE TYPE: ");
		for (int i = 0; i < ceilingGridType.size(); i++) {
			summary.append(ceilingGridType.elementAt(i) + " ");
		}
		summary.append("\r\n");
		summary.append("#  ELECTRICAL TYPES: ");
		for (int i = 0; i < electricalTypes.size(); i++) {
			summary.append(electricalTypes.elementAt(i) + " ");
		}
		summary.append("\r\n");
		summary.append("#  ELECTRICAL LEVELS: ");
		for (int i = 0; i < electricalLevels.size(); i++) {
			summary.append(electricalLevels.elementAt(i) + " ");
		}
		summary.append("\r\n");
		summary.append("#  ELECTRICAL LEVEL - MODULAR: ");
		appendSpiderPowerLevels( summary );
		summary.append("\r\n");
		summary.append("#  ELECTRICAL LEVEL - CONVENTIONAL: ");
		appendConventionalPowerLevels( summary );
		summary.append("\r\n");
		summary.append("#  \r\n");
		summary.append("#  \r\n");
	}


	/**
	 * Lists floor type names joined by ", ", in HashMap key order; with no types only the label is
	 * printed.
	 */
	private String getFloorTypes() {
		StringBuffer result = new StringBuffer();
		result.append( "#  FLOOR TYPE(S): " );

		String[] keys = floorTypes.keySet().toArray( new String[0] );
		for ( int i = 0; i < keys.length; i++ ) {
			if ( i > 0 ) {
				result.append( ", ");
			}
			result.append( keys[i] );
		}

		result.append("\r\n");
		return result.toString();
	}


	/**
	 * Same list with counts, e.g. {"Carpet"=3} prints "SEGMENTS WITH Carpet:3".
	 */
	private String getFloorTypesCount() {
		StringBuffer result = new StringBuffer();
		result.append( "#  SEGMENTS WITH " );

		String[] keys = floorTypes.keySet().toArray( new String[0] );
		for ( int i = 0; i < keys.length; i++ ) {
			if ( i > 0 ) {
				result.append( ", ");
			}
			result.append( keys[i]+":"+floorTypes.get( keys[i]));
		}

		result.append("\r\n");
		return result.toString();
	}

	/**
	 * Joins the entries with separator between them; an empty array gives "".
	 */
	private String separateValues(String[] list, String separator) {
		StringBuffer result = new StringBuffer();
		for (int i = 0; i < list.length; i++) {
			if (i > 0) {
				result.append(separator);
			}
			result.append(list[i]);
		}
		return result.toString();
	}

	/**
	 * A null value returns the fallback text; otherwise the number is turned into a string, e.g.
	 * 2.5f gives "2.5". A bare null argument does not compile, because all three overloads accept
	 * it.
	 */
	public static String COALESCE(Integer mightBeNull, String valueIfNull) {
		if (mightBeNull == null) {
			return valueIfNull;
		} else {
			return mightBeNull + "";
		}
	}

	public static String COALESCE(Float mightBeNull, String valueIfNull) {
		if (mightBeNull == null) {
			return valueIfNull;
		} else {
			return mightBeNull + "";
		}
	}

	public static String COALESCE(String mightBeNull, String valueIfNull) {
		if (mightBeNull == null) {
			return valueIfNull;
		} else {
			return mightBeNull;
		}
	}

	public void addElectricalType(String type) {
		// Keeps distinct types in the order first added.
		if (!electricalTypes.contains(type)) {
			electricalTypes.addElement(type);
		}
	}

	public void addElectricalLevel( String element) {
		// Shares the counts map with addLightLevel and addToCount, so all three add to the same
		// key when given the same name.
		Integer count = counts.get(element);
		if (count == null ) {
			count = new Integer( 0 );
		}

		counts.put( element , new Integer ( count + 1) );
	}

	public void addLightLevel( String element ) {
		Integer count = counts.get(element);
		if (count == null ) {
			count = new Integer( 0 );
		}
		counts.put(element , new Integer( count + 1 ) );
	}

	public void appendSpiderPowerLevels(StringBuffer summary) {
		// Prints only levels with a positive count, e.g. level 1 at 2 and level 3 at 1 give "LEVEL
		// 1 (2) LEVEL 3 (1) ".
		if ( counts.get( SPIDER_POWER_LEVEL1 ) != null && counts.get( SPIDER_POWER_LEVEL1 ) > 0 ) {
			summary.append("LEVEL 1 (" + counts.get( SPIDER_POWER_LEVEL1 ) + ") ");
		}
		if ( counts.get( SPIDER_POWER_LEVEL2 ) != null && counts.get( SPIDER_POWER_LEVEL2 )> 0 ) {
			summary.append("LEVEL 2 (" + counts.get( SPIDER_POWER_LEVEL2 ) + ") ");
		}
		if ( counts.get( SPIDER_POWER_LEVEL3 ) != null && counts.get( SPIDER_POWER_LEVEL3 )> 0 ) {
			summary.append("LEVEL 3 (" + counts.get( SPIDER_POWER_LEVEL3 ) + ") ");
		}
		if ( counts.get( SPIDER_POWER_LEVEL4 ) != null && counts.get( SPIDER_POWER_LEVEL4 )> 0 ) {
			summary.append("LEVEL 4 (" + counts.get( SPIDER_POWER_LEVEL4 ) + ") ");
		}
	}

	public void appendConventionalPowerLevels( StringBuffer summary) {
		if ( counts.get( CONVENTIONAL_POWER_LEVEL1 ) != null && counts.get( CONVENTIONAL_POWER_LEVEL1 )> 0 ) {
			summary.append( "LEVEL 1 (" + counts.get( CONVENTIONAL_POWER_LEVEL1 ) + ") " );
		}
		if ( counts.get( CONVENTIONAL_POWER_LEVEL2 ) != null && counts.get( CONVENTIONAL_POWER_LEVEL2 )> 0 ) {
			summary.append("LEVEL 2 (" + counts.get(CONVENTIONAL_POWER_LEVEL2) + ") ");
		}
	}

	public void addToCount( String key, int amount ) {
		// The amount may be zero or negative, and a zero amount still creates the key, which
		// writeSummaryCSV then lists.
		Integer iCountCurrent = counts.get( key );
		if (iCountCurrent == null) {iCountCurrent = 0;};
		counts.put( key, iCountCurrent + amount );
	}

	private String getPricingDetails( String price, boolean forDealer ) {
		// Returns "N/A" when pricing is disabled, and for figures marked forDealer when dealer
		// price view is off; otherwise it returns the formatted price unchanged.
		if( IceBoxConfiguration.isPricingDisabled() || ( forDealer && !IceBoxConfiguration.isDealerPriceView() ) ) {
			return "N/A";
		} else {
			return price;
		}
	}

}
