/*
 * Turns one first-level quote bucket into an item element appended to the caller's StringBuffer.
 * getXML takes the bucket's original entity and writes nothing at all unless it is a
 * TypeableEntity. It then writes child tags in a fixed order, with most values taken from the
 * bucket's formatted getters. Several protected methods are left empty so subclasses can add
 * special pricing, dimensions, discount, extended warnings and extra tags at fixed points in the
 * item. The nested details and materials content is built in separate buffers and inserted without
 * character replacement, so the child markup is kept intact.
 */
package net.lanmerex.icelib.report.generalquote;

import java.text.DecimalFormat;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.TypeableEntity;
import net.dalmedex.icecore.basemodule.baseclasses.BasicWorksurface;
import net.dalmedex.icecore.basemodule.baseclasses.panels.BasicPanel;

public class GeneralQuoteXMLGetter
{
    /**
     * The pattern always gives two decimals and needs no digit before the point: 3.456 formats as
     * "3.46" and 0.5 as ".50".
     */
    protected DecimalFormat format = new DecimalFormat("#.00");

    /**
     * The single source of the written values. It is set once by the constructor and shared by
     * every write method.
     */
    protected GeneralQuoteFirstLevelBucket bucket;

    public GeneralQuoteXMLGetter(GeneralQuoteFirstLevelBucket bucket)
    {
        this.bucket = bucket;
    }

    public void getXML(StringBuffer xmlBuffer)
    {
        EntityObject originalBucketEntity = bucket.getOriginalBucketEntity();
        // A null or non-typeable entity returns before anything is appended, so the caller gets no
        // empty item element.
        if(originalBucketEntity == null || !(originalBucketEntity instanceof TypeableEntity))
        {
            return;
        }
        TypeableEntity originalTypeableEntity = (TypeableEntity) originalBucketEntity;

        xmlBuffer.append("<item>");
        // The entity's hashCode, written as decimal text, identifies the item within the output.
        writeTag(xmlBuffer,GeneralQuoteXMLTagConstants.HASH_CODE,Integer.toString(originalTypeableEntity.hashCode()));
        writeXMLForDescription(xmlBuffer,originalTypeableEntity);
        writeXMLForWarnings(xmlBuffer,originalTypeableEntity);
        writeXMLForManufacturer(xmlBuffer, originalTypeableEntity);
        writeXMLForQuantity(xmlBuffer,originalTypeableEntity);

        writeXMLForSpecialPricing(xmlBuffer,originalTypeableEntity);
        // The flag is "1" when the bucket reports a zero price for the entity and "0" otherwise.
        // It sits between the special-pricing hook and the regular price tags.
        String tag = bucket.isPriceZero(originalBucketEntity)?"1":"0";
        writeTag(xmlBuffer,GeneralQuoteXMLTagConstants.PRICE_STATUS,tag);

        writeXMLForPricing(xmlBuffer,originalTypeableEntity);
        writeXMLForTagName(xmlBuffer,originalTypeableEntity);
        writeXMLForQuoteImage(xmlBuffer,originalTypeableEntity);
        writeXMLForLargeQuoteImage(xmlBuffer, originalTypeableEntity);
        writeXMLForSKU(xmlBuffer,originalTypeableEntity);
        writeXMLForDimensions(xmlBuffer,originalTypeableEntity);
        // Replacement is turned off here because the content is already markup produced by the
        // second-level buckets, and replacing characters in it would break that markup.
        writeTag(xmlBuffer,GeneralQuoteXMLTagConstants.DETAILS,getXMLForSecondLevelBuckets(bucket,originalTypeableEntity),false);
        writeXMLForDiscount(xmlBuffer,originalTypeableEntity);
        // The material bucket XML is inserted raw for the same reason. With no material buckets
        // the element is empty.
        writeTag(xmlBuffer,GeneralQuoteXMLTagConstants.MATERIALS,getXMLForMaterialBuckets(bucket),false);
        writeAdditionalTags(xmlBuffer,originalTypeableEntity);
        xmlBuffer.append("</item>");
    }

    /**
     * Subclass hook. It runs last, just before the item element closes.
     */
    protected void writeAdditionalTags(StringBuffer buffer, TypeableEntity entity)
    {
        // TO BE IMPLEMENTED BY SUBCLASSES
    }

    protected void writeXMLForLargeQuoteImage(StringBuffer xmlBuffer, TypeableEntity entity)
    {
        writeTag(xmlBuffer,GeneralQuoteXMLTagConstants.LARGE_QUOTE_IMAGE,entity.getLargeQuoteImageFilename());
    }

    protected void writeXMLForQuoteImage(StringBuffer xmlBuffer, TypeableEntity entity)
    {
        writeTag(xmlBuffer,GeneralQuoteXMLTagConstants.QUOTE_IMAGE,bucket.getQuoteImageForXML(entity));
    }

    protected void writeXMLForSKU(StringBuffer xmlBuffer, TypeableEntity entity)
    {
        // The SKU is written twice: once as plain "sku" text, and once as "sku-caption", which
        // also goes through writeEscapedTag's backslash and ampersand replacements.
        writeTag(xmlBuffer,"sku",entity.getSKUForXML());
        writeEscapedTag(xmlBuffer,"sku-caption",entity.getSKUForXML());
    }

    protected void writeXMLForSpecialPricing(StringBuffer xmlBuffer, TypeableEntity entity)
    {
        // TO BE IMPLEMENTED BY SUBCLASSES
    }

    protected void writeXMLForDimensions(StringBuffer xmlBuffer, TypeableEntity entity)
    {
        // TO BE IMPLEMENTED BY SUBCLASSES
    }

    protected void writeXMLForQuantity(StringBuffer xmlBuffer, TypeableEntity entity)
    {
        writeTag(xmlBuffer,GeneralQuoteXMLTagConstants.QUANTITY,bucket.getQuantityForXML(entity));
    }

    protected void writeXMLForManufacturer(StringBuffer xmlBuffer, TypeableEntity entity)
    {
        String manufacturer = bucket.getManufacturerForXML(entity);
        // When the bucket has no manufacturer the tag is left out entirely rather than written
        // empty.
        if(manufacturer != null)
            writeTag(xmlBuffer,GeneralQuoteXMLTagConstants.MANUFACTURER,manufacturer);
    }

    protected void writeXMLForDiscount(StringBuffer xmlBuffer, TypeableEntity entity)
    {
        // TO BE IMPLEMENTED BY SUBCLASSES
    }

    protected void writeXMLForTagName(StringBuffer xmlBuffer, TypeableEntity entity)
    {
        writeTag(xmlBuffer,GeneralQuoteXMLTagConstants.TAG_NAME,entity.getTagNameAttribute());
    }

    private void writeXMLForWarnings(StringBuffer xmlBuffer, TypeableEntity entity)
    {
        // The basic warning tag appears only when the entity's warning reports one. The
        // extended-warnings hook is called in both cases.
        if(entity.getWarning().hasWarning())
            writeTag(xmlBuffer,GeneralQuoteXMLTagConstants.WARNING,entity.getWarningsLine());

        writeXMLForExtendedWarnings(xmlBuffer, entity);
    }

    /**
     * Empty hook. writeFullPanelWarnings and writeWorksurfaceWarnings below are helpers an
     * override can call from here.
     */
    protected void writeXMLForExtendedWarnings(StringBuffer xmlBuffer, TypeableEntity entity)
    {
    }

    protected void writeFullPanelWarnings(StringBuffer xmlBuffer, TypeableEntity entity)
    {
        // The error text is not checked, so a warning tag is written for every BasicPanel, in
        // addition to any warning tag written earlier.
        if(entity instanceof BasicPanel)
        {
            String errors = bucket.getFullPanelErrorsForXML(entity);
            writeTag(xmlBuffer,GeneralQuoteXMLTagConstants.WARNING,errors);
        }
    }

    protected void writeWorksurfaceWarnings(StringBuffer xmlBuffer, TypeableEntity entity)
    {
        // This works the same way as the panel case, but for BasicWorksurface entities and using
        // the bucket's worksurface error text.
        if(entity instanceof BasicWorksurface)
        {
            String errors = bucket.getWorksurfaceErrorsForXML(entity);
            writeTag(xmlBuffer,GeneralQuoteXMLTagConstants.WARNING,errors);
        }
    }

    protected void writeXMLForDescription(StringBuffer xmlBuffer, TypeableEntity entity)
    {
        // The description goes through the bucket class's character replacement first, and
        // writeTag then applies its own.
        writeTag(xmlBuffer,GeneralQuoteXMLTagConstants.DESCRIPTION,GeneralQuoteFirstLevelBucket.replaceBadXMLCharacters(bucket.getDescriptionForXML(entity)));
    }

    /**
     * Alternative description writer that marks non-visible entities; for example "Desk" becomes
     * "Desk (non-visible item)". getXML does not call it directly.
     */
    protected void writeXMLForDescriptionNonVisible(StringBuffer xmlBuffer, TypeableEntity entity)
    {
        StringBuffer description = new StringBuffer();
        description.append(GeneralQuoteFirstLevelBucket.replaceBadXMLCharacters(bucket.getDescriptionForXML(entity)));
        if(entity.isNonVisible())
            description.append(" (non-visible item)");
        writeTag(xmlBuffer,GeneralQuoteXMLTagConstants.DESCRIPTION,description.toString());
    }

    protected void writeXMLForPricing(StringBuffer xmlBuffer, TypeableEntity entity)
    {
        // Writes eight price tags in a fixed order. Every value comes from bucket-level getters
        // rather than from the entity.
        writeTag(xmlBuffer,GeneralQuoteXMLTagConstants.SELL_PRICE,bucket.getSellPriceForXML());
        writeTag(xmlBuffer,GeneralQuoteXMLTagConstants.SELL_MINUS_DISCOUNT,bucket.getSellMinusDiscountForXML());
        writeTag(xmlBuffer,GeneralQuoteXMLTagConstants.SELL_PLUS_DISCOUNT,bucket.getSellPlusDiscountForXML());
        writeTag(xmlBuffer,GeneralQuoteXMLTagConstants.MARGIN_DISCOUNT,bucket.getMarginDiscountForXML());
        writeTag(xmlBuffer,GeneralQuoteXMLTagConstants.PURCHASE_DISCOUNT,bucket.getPurchaseDiscountForXML());
        writeTag(xmlBuffer,GeneralQuoteXMLTagConstants.LIST_PRICE,bucket.getListPriceForXML());
        writeTag(xmlBuffer,GeneralQuoteXMLTagConstants.EXTENDED_LIST_PRICE,bucket.getExtendedListPriceForXML());
        writeTag(xmlBuffer,GeneralQuoteXMLTagConstants.EXTENDED_SELL_PRICE,bucket.getExtendedSellPriceForXML());
    }

    private String getXMLForMaterialBuckets(GeneralQuoteFirstLevelBucket firstLevelBucket)
    {
        StringBuffer xmlBuffer = new StringBuffer();
        // Material buckets are appended in the order getMaterialBuckets returns them.
        for(GeneralQuoteMaterialBucket materialBucket : firstLevelBucket.getMaterialBuckets())
        {
            materialBucket.getXML(xmlBuffer);
        }
        return xmlBuffer.toString();
    }

    protected String getXMLForSecondLevelBuckets(GeneralQuoteFirstLevelBucket firstLevelBucket, TypeableEntity entity)
    {
        StringBuffer xmlBuffer = new StringBuffer();
        // When faking applies, the first-level bucket first writes itself as a second-level entry.
        // Its own amount then comes before the real second-level entries.
        if(shouldFakeToSecondLevelBucket(firstLevelBucket,entity))
        {
            firstLevelBucket.fakeSelfToSecondLevelBucketXML(xmlBuffer);
        }
        for(GeneralQuoteSecondLevelBucket secondLevelBucket : firstLevelBucket.getSecondLevelBuckets())
        {
            secondLevelBucket.getXML(xmlBuffer);
        }

        return xmlBuffer.toString();
    }

    protected boolean shouldFakeToSecondLevelBucket(GeneralQuoteFirstLevelBucket firstLevelBucket, TypeableEntity entity)
    {
        // Faking needs both a positive own amount from getOwnAmount(0, true) and at least one
        // second-level bucket. An entity with an amount but no second-level buckets gets no fake
        // entry.
        return entity.getOwnAmount(0,true) > 0 && firstLevelBucket.getSecondLevelBuckets().size() > 0;
    }

    protected void writeTag(StringBuffer xmlBuffer, String tagName, String string)
    {
        writeTag(xmlBuffer,tagName,string,true);
    }

    /**
     * The tag name is never escaped, so callers must pass a valid element name.
     */
    protected void writeTag(StringBuffer xmlBuffer, String tagName, String string, boolean replaceBadXMLCharacters)
    {
        xmlBuffer.append("<"+tagName+">");
        if(replaceBadXMLCharacters)
            xmlBuffer.append(GeneralQuoteReportNode.replaceBadXMLCharacters(string));
        else
            xmlBuffer.append(string);
        xmlBuffer.append("</"+tagName+">");
    }

    protected void writeEscapedTag(StringBuffer xmlBuffer, String tagName, String string) {
        xmlBuffer.append("<"+tagName+">");
        String badXMLCharactersReplaced = GeneralQuoteReportNode.replaceBadXMLCharacters(string);
        // replaceAll takes a regular expression, so the four-backslash literal matches one
        // backslash character. This step runs before the ampersand replacement.
        badXMLCharactersReplaced = badXMLCharactersReplaced.replaceAll("\\\\","&#92;");
        badXMLCharactersReplaced = badXMLCharactersReplaced.replaceAll("&", "&amp;");
        xmlBuffer.append(badXMLCharactersReplaced);
        xmlBuffer.append("</"+tagName+">");
    }
}
