/*
 * Quote XML writer that adds sell, unit, extended and total bucket prices, the discount, the
 * non-visible description, worksurface and full-panel warnings, and the first user tag name to the
 * general quote output.
 */
package net.lanmerex.icelib.report.generalquote;

import net.lanmerex.icelib.main.TypeableEntity;

public class DiscountFullWarningsNonVisibleQuoteXMLGetter extends GeneralQuoteXMLGetter
{
	public DiscountFullWarningsNonVisibleQuoteXMLGetter(GeneralQuoteFirstLevelBucket bucket)
	{
		super(bucket);
	}
	
	protected void writeXMLForPricing(StringBuffer xml, TypeableEntity entity)
	{
		writeTag(xml, "sellPrice", bucket.getSellPriceForXML());
		writeTag(xml, "unitPrice", bucket.getUnitPriceForXML(entity));
		writeTag(xml, "extSell", bucket.getExtendedSellPriceForXML());
		writeTag(xml, "totalBucketPrice", bucket.getTotalPriceForXML(entity));
	}
	protected void writeXMLForDescription(StringBuffer xml, TypeableEntity entity)
	{
		writeXMLForDescriptionNonVisible(xml, entity);
	}
	
	protected void writeXMLForExtendedWarnings(StringBuffer xml, TypeableEntity entity)
	{
		writeWorksurfaceWarnings(xml, entity);
		writeFullPanelWarnings(xml, entity);
	}
	
	protected void writeXMLForTagName(StringBuffer xml, TypeableEntity entity)
	{
		writeTag(xml, "Tag_Name", entity.getUserTagNameAttribute("TagName1"));
	}
	
	/**
	 * True only when attribute P1 is positive and the bucket has at least one second-level bucket,
	 * so both conditions must hold.
	 */
	protected boolean shouldFakeToSecondLevelBucket(GeneralQuoteFirstLevelBucket bucket, TypeableEntity entity)
	{
		return entity.getAttributeValueAsFloat("P1") > 0 && bucket.getSecondLevelBuckets().size() > 0; 
	}
	
	protected void writeXMLForDiscount(StringBuffer xml, TypeableEntity entity)
	{
		writeTag(xml, "discount", bucket.getDiscountForXML(entity));
	}
}
