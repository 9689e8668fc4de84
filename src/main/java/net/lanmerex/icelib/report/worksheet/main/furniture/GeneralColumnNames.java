/*
 * Column heading texts shared by the furniture worksheets. Each value is both what the user sees
 * and a key: GeneralQuoteWorksheet builds its headings from these strings and drops INDEX and
 * IMAGE from CSV export by string equality. Changing a value therefore changes the heading text
 * and which columns are left out of the export.
 */
package net.lanmerex.icelib.report.worksheet.main.furniture;

public class GeneralColumnNames {
	public static String INDEX = "Index";
	public static String IMAGE = "Image";
	public static String DESCRIPTION = "Description";
	public static String ITEM = "Item";
	public static String CATALOG = "Catalog";
	public static String QUANTITY = "Quantity";
	public static String USER_TAG = "User Tag";
	public static String SELL_MINUS_PERCENTAGE = "Sell - %";
	public static String SELL_PLUS_PERCENTAGE = "Sell + %";
	public static String MARGIN_PERCENTAGE = "Margin %";
	public static String PURCHASE_PERCENTAGE = "Purchase %";
	public static String LIST = "List";
	public static String SELL = "Sell";
	public static String PURCHASE = "Purchase";
	public static String EXT_LIST = "Ext List";
	public static String EXT_SELL = "Ext Sell";
	public static String EXT_PURCHASE = "Ext Purchase";
	public static String TOTAL_PRICE = "Total Price";
	public static String UNIT_PRICE = "Unit Price";
	public static String PRICE = "Price";
	public static String PARENT = "Parent";
	public static String BUCKET_TYPE = "Bucket Type";
	public static String LOCATION_TAG = "Location Tag";
}
