package net.lanmerex.icelib.ui.dataEditor.optionview;

/**
 * Attribute categories for every object supporting attributes.
 */
public interface AttributeCategorizable{
	/**
	 * Category ids are numeric strings compared with equals against an attribute proxy's c_id. ALL
	 * matches every attribute in AttributesTableModel.populateData.
	 */
	public static final String ALL = "0";
	public static final String PRICING = "1";//Attributes that change the price of the option
	public static final String APPEARENCE = "2"; //Pantones, face splices...
	public static final String QUOTE = "3"; //Anything that appears in the description
	public static final String ASSETS = "4"; //*_FILE, *_PATH, png, svg etc..
	public static final String INDICATOR = "5";//datapoints to uniquely identify an option...colors etc.
	public static final String UNIQUE = "6";//DoNotCalculate, StockInflation, EnforceForCart...
	public static final String DIMENSIONS = "7";//Actual Dimensions of options in Inches, Feet....
	public static final String MANUFACTURING = "8";
	public static final String MATERIAL = "9";
	public static final String SOLUTION = "10";
	
	
	/**
	 * Index-aligned with category_heading: category[i] and category_heading[i] describe the same
	 * category. For example, index 3 pairs QUOTE "3" with "Quote".
	 */
	public static final String[] category = {ALL, PRICING, APPEARENCE, QUOTE, ASSETS, INDICATOR, UNIQUE, DIMENSIONS, MANUFACTURING, MATERIAL, SOLUTION};
	
	public static final String ALL_HEADING = "All";
	public static final String PRICING_HEADING = "Pricing";
	public static final String APPEARENCE_HEADING = "Appearence";
	public static final String QUOTE_HEADING = "Quote";
	public static final String ASSETS_HEADING = "Assets";
	public static final String INDICATOR_HEADING = "Indicator";
	public static final String UNIQUE_HEADING = "Unique";
	public static final String DIMENSIONS_HEADING = "Dimensions";
	public static final String MANUFACTURING_HEADING = "Manufacturing";
	public static final String MATERIAL_HEADING = "Material";
	public static final String SOLUTION_HEADING = "Solution";
	
	/**
	 * Keep the same order as category. A new category must be added at the same position in both
	 * arrays.
	 */
	public static final String[] category_heading = {ALL_HEADING,PRICING_HEADING, APPEARENCE_HEADING, QUOTE_HEADING, ASSETS_HEADING, INDICATOR_HEADING, UNIQUE_HEADING, DIMENSIONS_HEADING, MANUFACTURING_HEADING, MATERIAL_HEADING, SOLUTION_HEADING};	
}
