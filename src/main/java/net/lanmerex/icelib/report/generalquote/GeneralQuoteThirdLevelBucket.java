/*
 * Writes one priced item as a single quote line and as one CSV row. Nothing is produced unless the
 * original bucket entity is a TypeableEntity. The pricing getters take the purchase discount,
 * discount type and tiered sell discount from a GeneralQuoteFirstLevelBucket parent, or use 0 and
 * null without one. The unit list price is the total price, which feeds both the purchase price
 * and calculateSellPrice in GeneralQuoteFirstLevelBucket.
 */
package net.lanmerex.icelib.report.generalquote;

import java.text.DecimalFormat;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.report.ReportNode;
import net.lanmerex.icelib.report.Reportable;
import net.lanmerex.icelib.report.worksheet.main.furniture.GeneralColumnNames;

public class GeneralQuoteThirdLevelBucket extends GeneralQuoteReportNode
{
    
    /**
     * "#.00" prints two decimals, for example 7.25 as "7.25" and 0.5 as ".50".
     */
    protected static DecimalFormat format = new DecimalFormat("#.00");

    public GeneralQuoteThirdLevelBucket()
    {
    }

    public GeneralQuoteThirdLevelBucket(ReportNode parent, Reportable reportItem)
    {
        super(parent, reportItem);
    }

    @Override
    public boolean addChildrenToReport(EntityObject eo)
    {
        //step n/a since source does not generate child entities
        return false;
    }

    @Override
    public void getXML(StringBuffer quote)
    {
        EntityObject eo = getOriginalBucketEntity();
        if (eo != null && eo instanceof TypeableEntity)
        {
            TypeableEntity theEntity = (TypeableEntity)eo;
            // Sends the bucket's total quantity, total price and discount, with the entity's
            // description, images, SKU and tag name, to the inherited getXML overload.
            getXML(quote, theEntity.getQuoteDescription(), getTotalBucketQuantity(), getTotalPrice(), getDiscount(),
                    theEntity.getXMLImage(false), theEntity.getLargeQuoteImageFilename(), theEntity.getSKU(),
                    theEntity.getTagNameAttribute());
        }
    }

    @Override
    public int getReportLevel()
    {
        return 3;
    }

    @Override
    public float getTotalPrice()
    {
        return super.getTotalPrice();
    }

    protected float getUnitPrice()
    {
        float toReturn = 0f;
        EntityObject eo = getOriginalBucketEntity();
        if (eo != null && eo instanceof TypeableEntity)
        {
            // The unit amount comes from getOwnAmount(0, true), not from an attribute. An amount
            // of 80 with a discount of 0.1 gives 80 - 8 = 72, and the result is 0 when there is no
            // TypeableEntity.
            float unitListPrice = ((TypeableEntity)eo).getOwnAmount(0, true);
            float discountPercent = getDiscount();
            toReturn = unitListPrice - (unitListPrice * discountPercent);
        }
        return toReturn;
    }

    @Override
    protected boolean shouldWriteCSVLine()
    {
        EntityObject eo = getOriginalBucketEntity();
        if (eo != null && eo instanceof TypeableEntity)
        {
            return true;
        }

        return false;
    }

    @Override
    protected String getValueForHeading(String category)
    {
        // Unknown column names, and entities that are not TypeableEntity, give "".
        String toReturn = "";

        EntityObject eo = getOriginalBucketEntity();
        if (eo != null && eo instanceof TypeableEntity)
        {
            TypeableEntity theEntity = (TypeableEntity)eo;

            if (GeneralColumnNames.ITEM.equals(category))
            {
                toReturn = getDescriptionForQuote();
            }
            else if (GeneralColumnNames.QUANTITY.equals(category))
            {
                toReturn = getTotalBucketQuantity() + "";
            }
            else if (GeneralColumnNames.PRICE.equals(category))
            {
                // A float price of 12.5 becomes "12.5", with no two-decimal formatting.
                toReturn = getTotalPrice() + "";
            }
            else if (GeneralColumnNames.PARENT.equals(category))
            {
                ReportNode parentNode = getParent();
                // PARENT stays "" when there is no parent or when the parent's entity is not a
                // TypeableEntity.
                if(parentNode != null)
                {
                    EntityObject parentEO = parentNode.getOriginalBucketEntity();
                    if(parentEO instanceof TypeableEntity)
                    {
                        toReturn = ((TypeableEntity)parentEO).getSKU();
                    }
                }
            }
            else if (GeneralColumnNames.BUCKET_TYPE.equals(category))
            {
                // BUCKET_TYPE for this class gives the text "Second Level".
                toReturn = "Second Level";
            }
        }
        return toReturn;
    }

    public GeneralQuoteFirstLevelBucket getParentBucket()
    {
        GeneralQuoteFirstLevelBucket toReturn = null;
        ReportNode parent = getParent();
        // instanceof is false for null, so a missing parent and a parent of any other type both
        // give null.
        if (parent instanceof GeneralQuoteFirstLevelBucket)
        {
            toReturn = (GeneralQuoteFirstLevelBucket) parent;
        }
        return toReturn;
    }

    public float getPurchaseDiscountPercent()
    {
        float toReturn = 0f;
        GeneralQuoteFirstLevelBucket parentBucket = getParentBucket();
        if (parentBucket != null)
        {
            toReturn = parentBucket.getPurchaseDiscountPercent();
        }
        return toReturn;
    }

    public float getUnitListPrice()
    {
        // The total price serves as the unit list price, with no division by quantity.
        return getTotalPrice();
    }

    public String getDiscountType()
    {
        String toReturn = null;
        GeneralQuoteFirstLevelBucket parentBucket = getParentBucket();
        if(parentBucket != null)
        {
            toReturn = parentBucket.getDiscountType();
        }
        return toReturn;
    }

    public float getTotalTieredSellDiscountPercent()
    {
        float toReturn = 0f;
        GeneralQuoteFirstLevelBucket parentBucket = getParentBucket();
        if (parentBucket != null)
        {
            toReturn = parentBucket.getTotalTieredSellDiscountPercent();
        }
        return toReturn;
    }

    public float getUnitSellPrice()
    {
        // Without a first-level parent, this passes the total price twice, a null discount type
        // and a tiered percent of 0.
        return GeneralQuoteFirstLevelBucket.calculateSellPrice(getUnitListPrice(), getUnitPurchasePrice(), getDiscountType(), getTotalTieredSellDiscountPercent());
    }

    public float getUnitPurchasePrice()
    {
        float listPrice = getUnitListPrice();
        // A list price of 50 with a purchase discount of 0.2 gives 50 - 10 = 40.
        return listPrice - (listPrice * getPurchaseDiscountPercent());
    }
}
