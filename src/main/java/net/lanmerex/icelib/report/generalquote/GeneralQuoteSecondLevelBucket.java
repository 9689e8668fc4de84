/*
 * Turns one quoted item into a single quote line for the XML and CSV output. Each output method
 * first fetches getOriginalBucketEntity and does nothing unless it is a TypeableEntity: no XML, no
 * CSV line, and an empty string for every column. The pricing methods take the purchase discount,
 * discount type and tiered sell discount from the parent when the parent is a
 * GeneralQuoteFirstLevelBucket, and use 0 or null otherwise. The unit list price is this node's
 * total price, and the sell price comes from GeneralQuoteFirstLevelBucket.calculateSellPrice.
 */
package net.lanmerex.icelib.report.generalquote;

import java.text.DecimalFormat;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.report.ReportNode;
import net.lanmerex.icelib.report.Reportable;
import net.lanmerex.icelib.report.worksheet.main.furniture.GeneralColumnNames;

public class GeneralQuoteSecondLevelBucket extends GeneralQuoteReportNode
{

    /**
     * The "#.00" pattern always prints two decimals and drops a leading zero, so 12.5 prints as
     * "12.50" and 0.5 as ".50".
     */
    protected static DecimalFormat format = new DecimalFormat("#.00");

    public GeneralQuoteSecondLevelBucket()
    {
    }

    public GeneralQuoteSecondLevelBucket(ReportNode parent, Reportable reportItem)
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
            // The quote line uses the bucket's total quantity, total price and discount, together
            // with the entity's description, image, large image file, SKU and tag name, and passes
            // them all to the inherited getXML overload.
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

    /**
     * Reads the "O1" attribute as a float and applies the discount as a fraction: 200 with a
     * discount of 0.25 gives 200 - 50 = 150. The result is 0 when the entity is missing or is not
     * a TypeableEntity.
     */
    protected float getUnitPrice()
    {
        float toReturn = 0f;
        EntityObject eo = getOriginalBucketEntity();
        if (eo != null && eo instanceof TypeableEntity)
        {
            float unitListPrice = eo.getAttributeValueAsFloat("O1");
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
                // The number is turned into text by string concatenation, not by the two-decimal
                // format, so a float price of 12.5 becomes "12.5".
                toReturn = getTotalBucketQuantity() + "";
            }
            else if (GeneralColumnNames.PRICE.equals(category))
            {
                toReturn = getTotalPrice() + "";
            }
            else if (GeneralColumnNames.PARENT.equals(category))
            {
                // PARENT stays "" when there is no parent or when the parent's entity is not a
                // TypeableEntity.
                ReportNode parentNode = getParent();
                if (parentNode != null)
                {
                    EntityObject parentEO = parentNode.getOriginalBucketEntity();
                    if (parentEO instanceof TypeableEntity)
                    {
                        toReturn = ((TypeableEntity)parentEO).getSKU();
                    }
                }
            }
            else if (GeneralColumnNames.BUCKET_TYPE.equals(category))
            {
                toReturn = "Second Level";
            }
        }
        return toReturn;
    }

    public GeneralQuoteFirstLevelBucket getParentBucket()
    {
        // Returns null for a null parent and for any parent that is not a first-level bucket, so
        // the three getters below fall back to their defaults.
        GeneralQuoteFirstLevelBucket toReturn = null;
        ReportNode parent = getParent();
        if (parent instanceof GeneralQuoteFirstLevelBucket)
        {
            toReturn = (GeneralQuoteFirstLevelBucket)parent;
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
        // Unit list price is simply the node's total price, with no division by quantity.
        return getTotalPrice();
    }

    public String getDiscountType()
    {
        String toReturn = null;
        GeneralQuoteFirstLevelBucket parentBucket = getParentBucket();
        if (parentBucket != null)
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
        // Takes list price, purchase price, discount type and tiered percent from the getters in
        // this class. Without a first-level parent, these are the total price, the undiscounted
        // total price, null and 0.
        return GeneralQuoteFirstLevelBucket.calculateSellPrice(getUnitListPrice(), getUnitPurchasePrice(), getDiscountType(), getTotalTieredSellDiscountPercent());
    }

    public float getUnitPurchasePrice()
    {
        float listPrice = getUnitListPrice();
        // With a list price of 100 and a purchase discount of 0.4, this gives 100 - 40 = 60; with
        // no first-level parent the discount is 0, so the list price comes back unchanged.
        return listPrice - (listPrice * getPurchaseDiscountPercent());
    }
}
