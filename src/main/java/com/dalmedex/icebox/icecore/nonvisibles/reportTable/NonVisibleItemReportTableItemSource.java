/*
 * Presents one customizable catalog item as a report table row. The constructor records the keys
 * of the item's summary-promoted attributes. getFieldData answers the fixed column names defined
 * on NonVisibleReportTableSource from the item's getters and falls back to those promoted
 * attributes.
 */
package com.dalmedex.icebox.icecore.nonvisibles.reportTable;

import com.dalmedex.icebox.icecore.nonvisibles.system.CustomizableCatalogItem;
import com.dalmedex.icebox.icecore.reporttable.data.providers.BaseReportTableItemSource;
import com.dalmedex.icebox.icecore.reporttable.data.providers.ReportTableSource;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.lanmerex.icelib.main.attributes.Attribute;

public class NonVisibleItemReportTableItemSource extends BaseReportTableItemSource {

	private CustomizableCatalogItem nonVisibleItem = null;
	/**
	 * This set is filled once in the constructor, so attributes promoted later are not answered by
	 * getFieldData.
	 */
	private Set<String> promotedAttributes = new HashSet<>();
	private String itemId = null;

	public NonVisibleItemReportTableItemSource( CustomizableCatalogItem nonVisibleItem )
	{
		this.nonVisibleItem = nonVisibleItem;

		List<Attribute> promotedAtts = nonVisibleItem.getPromotedAttributesForSummary();
		if( promotedAtts != null ) {
			for( Attribute attribute : promotedAtts ) {
				promotedAttributes.add( attribute.getKey() );
			}
		}

	}

	@Override
	public String getItemId()
	{
		// A random UUID is made on the first request and then reused, so the id is stable for this
		// row object but differs for every row object built on a refresh.
		if( itemId == null ) {
			itemId = UUID.randomUUID().toString();
		}
		return itemId;
	}

	@Override
	public Object getFieldData( final String fieldName )
	{
		if( NonVisibleReportTableSource.NON_VISIBLE_MANUFACTURER_CATEGORY_FIELD.equals( fieldName ) ) {
			return nonVisibleItem.getManufacturerCategory();
		}
		else if( NonVisibleReportTableSource.NON_VISIBLE_ITEM_FIELD.equals( fieldName ) ) {
			return nonVisibleItem.getItemName();
		}
		else if( NonVisibleReportTableSource.NON_VISIBLE_IMAGE_FIELD.equals( fieldName ) ) {
			return nonVisibleItem.getIcon();
		}
		else if( NonVisibleReportTableSource.NON_VISIBLE_DESC_FIELD.equals( fieldName ) ) {
			return nonVisibleItem.getItemDescription();
		}
		else if( NonVisibleReportTableSource.NON_VISIBLE_QUANTITY_FIELD.equals( fieldName ) ) {
			return nonVisibleItem.getCount();
		}
		else if( promotedAttributes.contains( fieldName ) ) {
			return nonVisibleItem.getPromotedAttributeHost().stringValue( fieldName );
		}

		// Any unmatched field name yields an empty string rather than null.
		return "";
	}

	@Override
	public ReportTableSource getDetails()
	{
		return null;
	}

}
