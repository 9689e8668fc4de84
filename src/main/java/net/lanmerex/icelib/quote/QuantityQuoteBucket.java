/*
 * Groups identical entities into one quote line that carries a repeat count and writes that line's
 * XML fragments for the quote and the cutlist views. Each fragment starts with the entity's own
 * quote XML and then adds price, quantity and total elements. Quantities in the quote XML come
 * from getCount, which adds the entity's overage to the raw count and rounds up. The cutlist XML
 * uses the raw count instead. The count starts at 1 and grows through incCount, incCountBy or
 * setCount before any XML is built.
 */
package net.lanmerex.icelib.quote;

import java.text.DecimalFormat;

import net.lanmerex.icelib.constants.IceBoxConfiguration;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.utilities.MathUtilities;

public class QuantityQuoteBucket extends QuoteBucket {
    /**
     * Raw number of entities merged into this bucket, starting at 1 for the entity the bucket was
     * created with; the overage-adjusted figure is derived from it on demand by getCount.
     */
    private int count = 1;

    public QuantityQuoteBucket(TypeableEntity ent, int type, String heading) {
        super(ent, type, heading);
    }


    /**
     * Used to generate the Quote XML used to render the quote cutlist
     *
     * @return String Quote XML
     */
    public String getCutlistXML(int type) {
        // The pattern has no grouping separator and at most six fraction digits, so float noise
        // such as 37.050000000000004 prints as 37.05.
        DecimalFormat df = new DecimalFormat("###############.######");
        StringBuffer buf = new StringBuffer();
        TypeableEntity ent = getTypeableEntity();
        // The bucket's hash code is passed as the identifier here, whereas getQuoteXML passes -1.
        ent.getQuoteXML(buf, type, this.hashCode());
        buf.append("<price>");
        buf.append(getFormattedBucketPrice(type));
        buf.append("</price>");
        if (IceBoxConfiguration.isCostView() && IceBoxConfiguration.isDealerPriceView()) {
            buf.append("<ext_Cost>");
            buf.append(ent.getCostingAmount());
            buf.append("</ext_Cost>");
            buf.append("<ext_RCS>");
            buf.append((getBucketPrice()));
            buf.append("</ext_RCS>");
        }
        buf.append("<ExtendedQty>");
        // The cutlist reports the raw count, without the overage that getCount would add.
        buf.append(count);
        buf.append("</ExtendedQty>");
        buf.append("<quantity>");
        buf.append(count);
        buf.append("</quantity>");
        buf.append("<total-price>");
        // The unit price is rounded to cents before multiplying: price 12.345 with count 3 gives
        // Math.round(1234.5)=1235, then 12.35 * 3 = 37.05.
        buf.append(df.format(Math.round(this.price * 100.0) / 100.0 * count));
        buf.append("</total-price>");

        return buf.toString();
    }

    /**
     * String to RCS Excel form for quoting
     *
     * @return String object with rcs xml formatted inside
     */
    public String getQuoteXML(int quoteType) {
        StringBuffer buf = new StringBuffer();
        ent.getQuoteXML(buf, quoteType, -1);

        buf.append("<disable_pricing>");
        buf.append(IceBoxConfiguration.isPricingDisabled());
        buf.append("</disable_pricing>");

        if (IceBoxConfiguration.isPricingDisabled()){
            buf.append("<price>");
            buf.append("N/A");
            buf.append("</price>");
        }else{
            buf.append("<price>");
            buf.append(getFormattedBucketPrice(quoteType));
            buf.append("</price>");
        }
        buf.append("<price_status>");
        // A true priceStatus is written as 1 and false as 0.
        buf.append((priceStatus) ? "1" : "0");
        buf.append("</price_status>");
        buf.append("<ext_Cost>");
        buf.append(getMaterialCost());
        buf.append("</ext_Cost>");
        buf.append("<ext_RCS>");
        buf.append((getBucketPrice()));
        buf.append("</ext_RCS>");
        if (quoteType == Quote.SFN) {
            buf.append("<sfn>");
            buf.append(MathUtilities.df2.format(sfn));
            buf.append("</sfn>");
        }
        // -- Handle Ship Assembly -----
        if (quoteType == Quote.MANUFACTURING_GROUP_REPORT) {
            // Must run before the two fields below are read, because it fills shipAssyQty and
            // qtyPerShipAssembly from the current count.
            calculateShipAssemblyQuantity(getCount());
            buf.append("<ShipAssyQty>");
            buf.append(shipAssyQty);
            buf.append("</ShipAssyQty>");
            buf.append("<QtyPerShipAssy>");
            buf.append(qtyPerShipAssembly);
            buf.append("</QtyPerShipAssy>");
        }
        buf.append("<ExtendedQty>");
        buf.append(getCount());
        buf.append("</ExtendedQty>");
        buf.append("<quantity>");
        buf.append(getCount());
        buf.append("</quantity>");
        buf.append("<disable_pricing>");
        buf.append(IceBoxConfiguration.isPricingDisabled());
        buf.append("</disable_pricing>");
        if (IceBoxConfiguration.isPricingDisabled()){
            buf.append("<total-price>");
            buf.append("N/A");
            buf.append("</total-price>");
            buf.append("<discountedTotal>");
            buf.append("N/A");
            buf.append("</discountedTotal>");
        }else{
            buf.append("<total-price>");
            buf.append(getBucketTotal());
            buf.append("</total-price>");
            Solution solution = ent.getSolution();
            // A discounted total appears only when the discount factor is not 1 and the type is
            // not COST. For QUOTE (same value as RCS) it also needs a solution with GSA pricing
            // enabled.
            if (getBucketDiscount() != 1 && (quoteType != Quote.COST) &&
                    ((quoteType != Quote.QUOTE) || ((solution != null) && (solution.isGSAPricingEnabled())))) {
                buf.append("<discountedTotal>");
                buf.append(getDiscountedBucketTotal());
                buf.append("</discountedTotal>");
            }
        }
        return buf.toString();
    }


    /**
     * Handles the rounding up of quantity
     *
     * @return the count plus overage, rounded up
     */
    public int getCount() {
        // Example: with a count of 10 and an overage value of 0.5, Math.ceil(10.5) returns 11.
        float qty = ent.getOverageValue(this.count);
        int total = (int) Math.ceil(qty + count);
        return total;
    }

    public float getBucketTotal(int type) {
        // Rounds the per-unit price to cents first and then multiplies by the overage-adjusted
        // count, in the same way as the cutlist total.
        float value = Math.round(ent.getPriceForBucket(type, true) * 100.0f) / 100.0f * getCount();
        return value;
    }


    public float getBucketPrice() {

        return ent.getPriceForBucket(this.type, true);
    }

    public void incCount() {
        this.count++;
    }

    public void incCountBy(int incBy) {
        this.count += incBy;
    }

    public float getQuantity() {
        return getCount();
    }

    public void setCount(int count) {
        this.count = count;
    }

    public float getQtyCount() {
        return getCount();
    }

    public int getNumberOfWholePieces() {
        return getCount();
    }


}
