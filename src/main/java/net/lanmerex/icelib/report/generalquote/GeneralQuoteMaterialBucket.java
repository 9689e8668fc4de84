/*
 * Turns one material bucket of a general quote into XML entries and CSV cell values. All of this
 * depends on the original bucket entity being a TypeableEntity; otherwise the XML methods write
 * nothing, no CSV line is written and cells are empty. The list price is the bucket's total price.
 * Purchase discount, discount type and tiered sell discount are taken from a
 * GeneralQuoteFirstLevelBucket parent when there is one, and default to 0 or null when there is
 * not. The sell price is then computed by that parent class's static calculateSellPrice.
 */
package net.lanmerex.icelib.report.generalquote;

import java.text.DecimalFormat;
import java.util.Vector;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.MaterialEntity;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.report.ReportNode;
import net.lanmerex.icelib.report.Reportable;
import net.lanmerex.icelib.report.worksheet.main.furniture.GeneralColumnNames;

public class GeneralQuoteMaterialBucket extends GeneralQuoteReportNode {
    private static DecimalFormat format = new DecimalFormat("#.00");

    public GeneralQuoteMaterialBucket() {
        super();
    }

    public GeneralQuoteMaterialBucket(ReportNode parent, Reportable original) {
        super(parent, original);
    }

    @Override
    public boolean addChildrenToReport(EntityObject entity) {
        // Material buckets accept no child entities, so every entity offered here is refused.
        return false;
    }

    @Override
    public void getXML(StringBuffer sb) {
        EntityObject entity = getOriginalBucketEntity();
        if (entity != null && entity instanceof TypeableEntity) {
            TypeableEntity typeableEntity = (TypeableEntity)entity;
            // Every material gets its own entry in the quotes file
            sb.append("<mat>");
            // The hook returns null by default, so no wrapper element is written unless a subclass
            // supplies a name.
            String heading = getQuoteMaterialHeading();
            if (heading != null) {
                sb.append("<" + heading + ">");
            }

            float price = getTotalPrice();
            sb.append("<name>");
            String desc = replaceBadXMLCharacters(typeableEntity.getQuoteDescription());
            // The price is added only when positive, and as plain float text, e.g. a total of 12.5
            // for "Oak" gives "Oak $12.5".
            if (price > 0) {
                desc += " $" + price;
            }
            sb.append(desc);
            sb.append("</name>");
            sb.append("<category>");
            sb.append("");
            sb.append("</category>");

            sb.append("<mat-image>");
            // A MaterialEntity supplies its own material image; any other TypeableEntity falls
            // back to getXMLImage(false).
            if (typeableEntity instanceof MaterialEntity) {
                sb.append(((MaterialEntity)typeableEntity).getMaterialImage());
            } else {
                sb.append(typeableEntity.getXMLImage(false));
            }
            sb.append("</mat-image>");
            if (heading != null) {
                sb.append("</" + heading + ">");
            }
            sb.append("</mat>");
        }
    }

    /**
     * Returns the name of the node that wraps the material entry, or null for none.
     */
    protected String getQuoteMaterialHeading() {
        return null;
    }

    @Override
    public int getReportLevel() {
        // A fixed level of 3 places material buckets below the first level bucket that
        // getParentBucket looks for.
        return 3;
    }

    @Override
    public Vector<GeneralQuoteReportNode> getAllNodesForDiscounting() {
        // A new empty vector is returned on each call, so this node adds nothing to the set of
        // nodes being discounted.
        return new Vector<GeneralQuoteReportNode>();
    }

    @Override
    protected boolean shouldWriteCSVLine() {
        EntityObject entity = getOriginalBucketEntity();
        // Only write this out if the original entity is a TypeableEntity
        if (entity != null && entity instanceof TypeableEntity) {
            return true;
        }
        return false;
    }

    /**
     * @see ReportNode#getValueForHeading(java.lang.String)
     */
    @Override
    protected String getValueForHeading(String heading) {
        EntityObject entity = getOriginalBucketEntity();
        if (entity != null && entity instanceof TypeableEntity) {
            TypeableEntity typeableEntity = (TypeableEntity)entity;
            // Headings are matched one by one; any heading not handled below, or a PARENT whose
            // parent original is not a TypeableEntity, ends up returning "".
            if (GeneralColumnNames.ITEM.equals(heading)) {
                return getDescriptionForQuote();
            }
            if (GeneralColumnNames.QUANTITY.equals(heading)) {
                // Concatenating with "" turns the numeric quantity into its string form.
                return getTotalBucketQuantity() + "";
            }
            if (GeneralColumnNames.PRICE.equals(heading)) {
                return getTotalPrice() + "";
            }
            if (GeneralColumnNames.PARENT.equals(heading)) {
                ReportNode parent = getParent();
                if (parent != null) {
                    EntityObject parentOriginal = parent.getOriginalBucketEntity();
                    if (parentOriginal instanceof TypeableEntity) {
                        TypeableEntity parentEntity  = (TypeableEntity)parentOriginal;
                        // The PARENT column holds the SKU of the parent bucket's entity, which
                        // links this material row to its item row.
                        return parentEntity.getSKU();
                    }
                }
            } else if (GeneralColumnNames.BUCKET_TYPE.equals(heading)) {
                return "Material";
            }
        }
        return "";
    }

    // get parent bucket: general quote first level bucket
    public GeneralQuoteFirstLevelBucket getParentBucket() {
        ReportNode parent = getParent();
        if (parent instanceof GeneralQuoteFirstLevelBucket) {
            return (GeneralQuoteFirstLevelBucket)parent;
        }
        return null;
    }

    /**
     * The percent is a fraction: getUnitPurchasePrice multiplies the list price by it, so 0.25
     * means a quarter off.
     */
    public float getPurchaseDiscountPercent() {
        GeneralQuoteFirstLevelBucket parentBucket = getParentBucket();
        if (parentBucket != null) {
            return parentBucket.getPurchaseDiscountPercent();
        }
        return 0;
    }

    /**
     * The list price is the whole bucket total, with no division by quantity.
     */
    public float getUnitListPrice() {
        return getTotalPrice();
    }

    public String getDiscountType() {
        GeneralQuoteFirstLevelBucket parentBucket = getParentBucket();
        if (parentBucket != null) {
            return parentBucket.getDiscountType();
        }
        return null;
    }

    public float getTotalTieredSellDiscountPercent() {
        GeneralQuoteFirstLevelBucket parentBucket = getParentBucket();
        if (parentBucket != null) {
            return parentBucket.getTotalTieredSellDiscountPercent();
        }
        return 0;
    }

    public float getUnitSellPrice() {
        // The sell price depends on the other three getters, so a missing first level parent
        // passes a null discount type and zero discounts to the calculation.
        return GeneralQuoteFirstLevelBucket.calculateSellPrice(getUnitListPrice(), getUnitPurchasePrice(), getDiscountType(), getTotalTieredSellDiscountPercent());
    }

    public float getUnitPurchasePrice() {
        float listPrice = getUnitListPrice();
        // Example: with a list price of 100 and a discount of 0.25, this gives 100 - 25 = 75.
        return listPrice - (listPrice * getPurchaseDiscountPercent());
    }

    /**
     * Unlike getXML(StringBuffer), the price goes into the label only for the internal version,
     * the image always comes from getXMLImage, and the label is written both before and after the
     * image.
     */
    public void getXML(StringBuffer buffer, boolean isInternalVersion) {
        EntityObject entity = getOriginalBucketEntity();
        if (entity != null && entity instanceof TypeableEntity) {
            TypeableEntity originalEntity = (TypeableEntity) entity;
            // Every material gets its own entry in the quotes file
            buffer.append("<mat>");
            String heading = getQuoteMaterialHeading();
            if (heading != null) {
                buffer.append("<" + heading + ">");
            }

            float price = getTotalPrice();
            buffer.append("<name>");
            String desc = getMaterialLabelForQuote(originalEntity);
            if (price > 0 && isInternalVersion) {
                desc += " $" + price;
            }
            buffer.append(desc);
            buffer.append("</name>");
            buffer.append("<category>");
            buffer.append("");
            buffer.append("</category>");

            buffer.append("<mat-image>");
            buffer.append(originalEntity.getXMLImage(false));
            buffer.append("</mat-image>");

            buffer.append("<name>");
            buffer.append(desc);
            buffer.append("</name>");
            if (heading != null) {
                buffer.append("</" + heading + ">");
            }
            buffer.append("</mat>");
        }
    }

    /**
     * The "ON" attribute, when present, is put in front of the description with a space, e.g.
     * "Large" and "Shelf" give "Large Shelf"; when it is null the description stands alone.
     */
    protected String getMaterialLabelForQuote(TypeableEntity originalEntity) {
        // Make sure we use XML special character replacement
        String optionName = originalEntity.getAttributeValueAsString("ON");
        return replaceBadXMLCharacters((optionName == null ? "" : optionName + " ")
                + originalEntity.getQuoteDescription());
    }

    @Override
    public String getImagePath() {
        EntityObject originalEntity = getOriginalBucketEntity();
        if (originalEntity != null && originalEntity instanceof TypeableEntity) {
            // The image path follows the entity's XML image rather than the inherited path
            // whenever a TypeableEntity is present.
            return ((TypeableEntity) originalEntity).getXMLImage(false);
        }
        return super.getImagePath();
    }

    @Override
    public String getDescriptionForQuote() {
        EntityObject entity = getOriginalBucketEntity();
        if (entity != null && entity instanceof TypeableEntity) {
            // The quote description shows the unit sell price after discounts, not the total list
            // price used by getXML.
            float sellPrice = getUnitSellPrice();
            TypeableEntity typeableEntity = (TypeableEntity)entity;
            String desc = replaceBadXMLCharacters((entity.getAttributeValueAsString("ON") == null ? "" : entity.getAttributeValueAsString("ON") + " ") + typeableEntity.getQuoteDescription());
            if (sellPrice > 0) {
                desc += " $" + sellPrice;
            }
            return desc;
        }

        return super.getDescriptionForQuote();
    }
}
