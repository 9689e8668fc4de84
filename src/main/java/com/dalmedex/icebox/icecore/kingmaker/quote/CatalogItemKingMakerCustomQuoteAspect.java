/*
 * Quote aspect for catalog parts, where customization is an explicit state marked by the
 * KingMaker_QuoteCustomized attribute rather than by the presence of a quote name. Image defaults
 * come from the part's catalog XML image: created attributes store its file name, display values
 * use its full path, and the icon falls back to it while no custom image is set. Removing
 * customization clears the quote, the flag, the parent's quantity and the custom icon. Resetting
 * removes and then re-enables, and re-enabling migrates the default quote when the part is not
 * flagged as customized.
 */
package com.dalmedex.icebox.icecore.kingmaker.quote;

import com.dalmedex.icebox.icecore.aspects.IceAttributesProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;
import com.dalmedex.icebox.icecore.kingmaker.layercake.KingMakerCustomQuoteAdapter;
import com.dalmedex.icebox.icecore.kingmaker.utils.KingMakerMigrationUtilities;
import com.dalmedex.icebox.icecore.nonvisibles.system.CustomizableCatalogItem;

import java.io.File;
import java.util.List;

import net.lanmerex.icebox.ice2dViewer.IconConstants;
import net.dalmedex.icebox.utilities.IceResource;
import net.dalmedex.icebox.utilities.Path;
import net.dalmedex.icecore.basemodule.baseclasses.BasicCatalogPart;

public class CatalogItemKingMakerCustomQuoteAspect extends BasicKingMakerCustomQuoteAspect {

	/**
	 * The same object as the host passed to the superclass, kept with its catalog-part type for
	 * catalog lookups.
	 */
	private BasicCatalogPart catalogPart;
	
	public CatalogItemKingMakerCustomQuoteAspect(BasicCatalogPart aCatalogPart) {
		super(aCatalogPart);
		catalogPart = aCatalogPart;
	}
	
	/**
	 * Unlike the basic aspect, creates no description or SKU attributes up front.
	 */
	@Override
	public void initialize() {
		// Do nothing for this aspect
	}
	
	@Override
	public String getDefaultValueForCreatedAttribute(String attrKey,	String creationDefaultValue) {
		// This function only applies for the KingMaker_QuoteImageFile attribute value
		if ("KingMaker_QuoteImageFile".equals(attrKey)) {
			String xmlImage = catalogPart.getXMLImage(false, false); // Looks for the Quote Icon Image
			// Example: the XML image /parts/img/chair.png gives chair.png; a null or empty path
			// keeps the creation default.
			if(xmlImage != null && !xmlImage.isEmpty()) {
				File file = new File(xmlImage);
				return file.getName();
			}
		}
		return creationDefaultValue;
	}

	@Override
	public String getDefaultDisplayValueForAttribute(String attrKey, String defaultDisplayValue) {
		if ("KingMaker_QuoteImageFile".equals(attrKey)) {
			String xmlImage = catalogPart.getXMLImage(false, false); // Looks for the Quote Icon Image
			if(xmlImage != null && !xmlImage.isEmpty()) {
				return xmlImage;
			}
		}
		return defaultDisplayValue;
	}

	@Override
	public boolean canBeReset() {
		return true;
	}

	@Override
	public void enableCustomization() {
		super.enableCustomization();
		// Migration runs only for parts not already flagged as customized.
		if (!isCustomized()) {
			KingMakerMigrationUtilities.migrateDefaultCustomQuote(catalogPart);
		}
	}

	/**
	 * This method will remove all customization from the {@link CatalogItemKingMakerCustomQuoteAspect}
	 */
	@Override
	public void removeCustomization() {
		KingMakerCustomQuoteAspect quoteAspect = catalogPart.getAspect(KingMakerCustomQuoteAspect.class);
		KingMakerCustomQuoteAdapter customAdapter = quoteAspect.getCurrentCustomQuoteAdapter();
		// With no resolvable adapter, only the quote code and display name attributes are cleared;
		// the other quote attributes stay.
		if (customAdapter != null) {
			customAdapter.removeItemFromQuote(catalogPart, quoteAspect, false);
		} else {
			// remove default quote
			quoteAspect.setCurrentCustomQuote(null, null);
		}
		getIceEntity().getAspect(IceAttributesProvisoryAspect.class).getAttributeMap().remove("KingMaker_QuoteCustomized");
		//Need to modify parent's Custom Quantity Aspect
		IceEntity entityParent = NodeAspectUtilities.getParent(catalogPart);
		// The parent's quantity is reset to 1 to match the entity's non-visible quantity.
		if (entityParent != null && entityParent instanceof CustomizableCatalogItem) {
			entityParent.getAspect(IceAttributesProvisoryAspect.class).applyChangesForAttribute("KingMaker_CustomQuantity", "1", true, true, false);
			catalogPart.setNonVisibleQuantity(1);
		}
		// A null icon makes getCustomQuoteIcon fall back to the catalog image.
		setCustomQuoteImage(null);
	}

	@Override
	public boolean isCustomized() {
		return getIceEntity().getAspect(IceAttributesProvisoryAspect.class).booleanValue("KingMaker_QuoteCustomized");
	}

	@Override
	public void resetCustomization() {
		// The order matters: removal drops the flag that isCustomized reads before
		// enableCustomization checks it.
		removeCustomization();
		enableCustomization();
	}

	/**
	 * This method will set the entity to be Customized/Custom or in other words a 
	 * attribute 'KingMaker_QuoteCustomized' quote.
	 */
	public void setCustom() {
		getIceEntity().getAspect(IceAttributesProvisoryAspect.class).createAttribute("KingMaker_QuoteCustomized", "true", false, false);
	}

	@Override
	public String getOriginalItemDescription() {
		return catalogPart.getQuoteDescription(false);
	}

	@Override
	public String getOriginalItemName() {
		return catalogPart.getSKU(false);
	}

	@Override
	public IceResource getCustomQuoteIcon(boolean useOriginal) {
		IceResource customQuoteIcon = super.getCustomQuoteIcon(useOriginal);
		if (customQuoteIcon == null) {
			String xmlImage = catalogPart.getXMLImage(useOriginal, false); 
			if(xmlImage != null && !xmlImage.isEmpty()) {
				File file = new File(xmlImage);
				// A file missing from disk is replaced by the palette's no-picture icon; if there
				// is no XML image at all, null is returned.
				if(!file.exists()){
					file = new File(IconConstants.PATH + Path.SLASH + "palette_no_picture.png");
				}
				customQuoteIcon = new IceResource(file,IceResource.Location.attached);
			}
		}
		return customQuoteIcon;
	}

	@Override
	public void initDefaultQuoteIcon(){
		// Runs from the superclass constructor, before catalogPart is assigned, so it must not use
		// catalogPart. Leaving the icon null lets the catalog-image fallback apply.
		setCustomQuoteImage(null);
	}

	
	/**
	 * Returns null, not an empty list, unlike the basic aspect's two keys.
	 */
	@Override
	public List<String> getNoQuoteEditableQuoteAttributeKeys() {
		// No quote attributes are editable while the item is not in a quote
		return null;
	}

}
