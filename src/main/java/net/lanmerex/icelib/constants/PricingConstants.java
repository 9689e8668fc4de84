/*
 * Holds pricing key strings and a tier count; sell and purchase keys share one layout.
 */
package net.lanmerex.icelib.constants;

/**
 * Helper strings for pricing data
 */
public final class PricingConstants {
	/**
	 * Matches the numbered keys below: SELL_DISCOUNT_PREFIX + 2 gives "SellDiscount2", equal to
	 * SELL_DISCOUNT2.
	 */
	public static final int DISCOUNT_TIERS = 3;

	public static final String SELL_DISCOUNT_PREFIX = "SellDiscount";
	public static final String SELL_PRICE_TYPE = "Sell_Price_Type";
	public static final String FIXED_SELL_PRICE = "Fixed_Sell_Price";
	/**
	 * Uses spaces where FIXED_SELL_PRICE uses underscores, so the two never compare equal.
	 */
	public static final String FIXED_SELL_PRICE_ATT_VALUE = "Fixed Sell Price";
	
	public static final String SELL_DISCOUNT1 = "SellDiscount1";
	public static final String SELL_DISCOUNT2 = "SellDiscount2";
	public static final String SELL_DISCOUNT3 = "SellDiscount3";
	public static final String PURCHASE_PERCENT_PREFIX = "PurchasePercent";
	public static final String PURCHASE_PRICE_TYPE = "Purchase_Price_Type";
	public static final String FIXED_PURCHASE_PRICE = "Fixed_Purchase_Price";
	public static final String FIXED_PURCHASE_PRICE_ATT_VALUE = "Fixed Purchase Price";
	
	public static final String PURCHASE_PERCENT1 = "PurchasePercent1";
	public static final String PURCHASE_PERCENT2 = "PurchasePercent2";
	public static final String PURCHASE_PERCENT3 = "PurchasePercent3";
}
