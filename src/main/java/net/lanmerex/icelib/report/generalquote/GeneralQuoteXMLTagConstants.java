/*
 * Element names used in the general quote XML, kept as interface constants so the writers and
 * anything reading the output use the same spelling. GeneralQuoteXMLGetter writes most of these,
 * while its SKU method spells "sku" and "sku-caption" as literals that match SKU and SKU_CAPTION.
 * Renaming a value changes the element in the output.
 */
package net.lanmerex.icelib.report.generalquote;

public interface GeneralQuoteXMLTagConstants
{
    String HASH_CODE="hash";
    String MANUFACTURER="manufacturer";
    String QUANTITY="qty";
    String PRICE_STATUS="price_status";
    String QUOTE_IMAGE="quoteImage";
    String LARGE_QUOTE_IMAGE="large-image";
    String SKU="sku";
    String SKU_CAPTION= "sku-caption";
    String DETAILS="details";
    String MATERIALS="materials";
    String TAG_NAME="Tag_Name";
    String WARNING="warning";
    String DESCRIPTION="description";
    String SELL_PRICE="sellPrice";
    String SELL_MINUS_DISCOUNT="sellMinus";
    String SELL_PLUS_DISCOUNT="sellPlus";
    String MARGIN_DISCOUNT="margin";
    String PURCHASE_DISCOUNT="purchase";
    String LIST_PRICE="list";
    String PURCHASE_PRICE="purchasePrice";
    String EXTENDED_LIST_PRICE="extList";
    String EXTENDED_SELL_PRICE="extSell";
    String EXTENDED_PURCHASE_PRICE="extPurchase";
    String DISCOUNT="discount";

    String UNIT_PRICE="unitPrice";
    String TOTAL_BUCKET_PRICE="totalBucketPrice";
    String DIMENSIONS="dimensions";


}
