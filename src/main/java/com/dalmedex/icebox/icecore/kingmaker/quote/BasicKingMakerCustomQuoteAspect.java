/*
 * Quote aspect for an ordinary entity. It records the entity's current custom quote as two
 * attributes on the attribute aspect, keeps the quote icon in an undoable file holder, applies
 * user edits to quote attributes, and totals quote quantities including reference copies. The
 * constructor takes the attribute aspect from the entity passed in, but the host field used by the
 * quote-name, quote-switch and parent-quantity code is set only by assignHost, which must run
 * first. The icon is saved to and loaded from XML under the resource name customQuoteIcon.
 */
package com.dalmedex.icebox.icecore.kingmaker.quote;

import com.dalmedex.icebox.icecore.aspects.IceAttributesProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;
import com.dalmedex.icebox.icecore.kingmaker.entity.ImportedModelContainerEntity;
import com.dalmedex.icebox.icecore.kingmaker.layercake.KingMakerCustomQuoteAdapter;
import com.dalmedex.icebox.icecore.nonvisibles.system.CustomizableCatalogItem;

import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.ui.attribute.explorer.ui.entity.PossibleValue;
import net.lanmerex.icelib.undo.iceobjects.FileWithUndo;
import net.lanmerex.utilities.PersistentFileManager;
import net.lanmerex.utilities.Utility3D;
import net.lanmerex.xmlFiles.XMLWriter;
import net.dalmedex.icebox.utilities.IceResource;
import net.dalmedex.icebox.utilities.Node;
import net.dalmedex.icecore.basemodule.baseclasses.EntityProxyParent;

public class BasicKingMakerCustomQuoteAspect extends AbstractKingMakerCustomQuoteAspect {
	
	/**
	 * Set only by assignHost and null until then.
	 */
	private TypeableEntity entity;
	private IceAttributesProvisoryAspect attributeAspect;
	private FileWithUndo customQuoteImage = new FileWithUndo();
	
	public BasicKingMakerCustomQuoteAspect(TypeableEntity aEntity) {
		attributeAspect = aEntity.getAspect(IceAttributesProvisoryAspect.class);
		// This call is overridable; in a subclass it runs before the subclass constructor has
		// assigned its own fields.
		initDefaultQuoteIcon();
	}
	
	@Override
	public void initialize() {
		attributeAspect.createAttribute("KingMaker_QuoteDescription", "Custom Item", false, false);
		attributeAspect.createAttribute("KingMaker_QuoteSKU", "", false, false);
	}
	
	@Override
	public void assignHost(IceEntity entity) {
		this.entity = (TypeableEntity)entity;
	}
	
	public void initDefaultQuoteIcon(){
		customQuoteImage.setValue(Utility3D.processResource(
				"resources//images//kingmaker//entity//ICE_Cube_Default_CustomQuote.png", "Problem reading image file. Try using a different file"));
	}

	public void clone(BasicKingMakerCustomQuoteAspect clonedAspect){
		// Only the icon is carried over to the clone; attribute values are not touched here.
		clonedAspect.customQuoteImage.setValue(customQuoteImage.getValue());
	}

	@Override
	public String getDefaultDisplayValueForAttribute(String attrKey, String defaultDisplayValue) {
		if ("KingMaker_QuoteImageFile".equals(attrKey)) {
			return "resources//images//kingmaker//entity//ICE_Cube_Default_CustomQuote.png";
		}
		return defaultDisplayValue;
	}
	
	@Override
	public String getCustomQuoteUniqueName() {
		IceAttributesProvisoryAspect attrAspect = entity.getAspect(IceAttributesProvisoryAspect.class);
		if (attrAspect != null) {
			return attrAspect.stringValue("KingMaker_QuoteManufacturerCode");
		}
		return null;
	}

	@Override
	public String getCustomQuoteDisplayName() {
		IceAttributesProvisoryAspect attrAspect = entity.getAspect(IceAttributesProvisoryAspect.class);
		if (attrAspect != null) {
			return attrAspect.stringValue("KingMaker_QuoteDisplayName");
		}
		return null;
	}

	@Override
	public boolean setCurrentCustomQuote(String uniqueName, String displayName) {
		IceAttributesProvisoryAspect attrAspect = entity.getAspect(IceAttributesProvisoryAspect.class);
		if (attrAspect != null) {
			// Passing both as null clears the quote; any other pair, even with one null, creates
			// both attributes. The method returns true even when the host has no attribute aspect.
			if (uniqueName == null && displayName == null) {
				attrAspect.getAttributeMap().remove("KingMaker_QuoteManufacturerCode");
				attrAspect.getAttributeMap().remove("KingMaker_QuoteDisplayName");
			} else {
				attrAspect.createAttribute("KingMaker_QuoteManufacturerCode", uniqueName, true, false);
				attrAspect.createAttribute("KingMaker_QuoteDisplayName", displayName, true, false);
			}
		}
		return true;
	}
	
	protected IceEntity getIceEntity() {
		return entity;
	}

	@Override
	public boolean canBeCustomized() {
		// By default canBeCustomized will be true
		return true;
	}

	@Override
	public boolean canBeReset() {
		// By default canBeReset will be false
		return false;
	}

	@Override
	public void enableCustomization() {
		// Do Nothing
	}

	@Override
	public void removeCustomization() {
		// Do Nothing
	}

	@Override
	public void resetCustomization() {
		// Do Nothing
	}

	public boolean updateItem(Map<String, String> attrValues, boolean ignoreStatusCheck, Window parentWindow) {
		Set<String> keySet = attrValues.keySet();
		boolean changed = false;
		for (String attrKey : keySet) {
			// Keys the entity has no attribute for, and null values, are skipped and do not count
			// as a change.
			if (attributeAspect.getAttributeObject(attrKey) != null) {
				String attrValueString = attrValues.get(attrKey);
				if (attrValueString != null) {
					PossibleValue attrValue = new PossibleValue(attrValueString);
					// Runs before the value is stored because it may rewrite it. Example: the
					// image path /tmp/icons/box.png loads the icon from the full path, and only
					// box.png is stored.
					applyChangesForAttribute(attrKey, attrValue, ignoreStatusCheck, parentWindow);
					attributeAspect.applyChangesForAttribute(attrKey, attrValue.getValue(), true, true, false);
					changed = true;
				}
			}
		}
		return changed;
	}

	public void applyChangesForAttribute(String attrKey, PossibleValue attrValue, boolean ignoreStatusCheck, Window parentWindow) {
		if (attrKey.equals("KingMaker_QuoteImageFile")) {
			String quoteImageFile = attrValue.getValue();
			customQuoteImage.setValue(Utility3D.processResource(
					quoteImageFile, "Problem reading image file. Try using a different file"));
			attrValue.setValue(new File(quoteImageFile).getName());
		} else if (attrKey.equals("KingMaker_CustomQuantity")) {
			IceEntity entityParent = NodeAspectUtilities.getParent(entity);
			// Quantity edits apply only to a child of a CustomizableCatalogItem, updating both the
			// parent's attribute and this entity's non-visible quantity. A non-numeric value makes
			// Integer.parseInt throw NumberFormatException.
			if (entityParent != null && entityParent instanceof CustomizableCatalogItem) {
				entityParent.getAspect(IceAttributesProvisoryAspect.class).applyChangesForAttribute(attrKey, attrValue.getValue(), true, true, false);
				entity.setNonVisibleQuantity(Integer.parseInt(attrValue.getValue()));
			}
		}
	}

	@Override
	public boolean isCustomized() {
		// Any entity from which a quote unique name can be read counts as customized.
		return this.getCustomQuoteUniqueName() != null;
	}
	
	@Override
	public void setCustom() {
		// Do nothing
	}

	@Override
	public String getOriginalItemDescription() {
		return null;
	}

	@Override
	public String getOriginalItemName() {
		return null;
	}

	public void writeFilesToXML(XMLWriter io, boolean toXML, PersistentFileManager.FileWriter persistentFileManager, ImportedModelContainerEntity importedModelEntity) throws IOException {
		if (customQuoteImage.getValue() != null) {
			persistentFileManager.addIceResource(io, "customQuoteIcon", customQuoteImage.getValue());
		}
	}

	public void loadFilesFromXML(Node iceEntityNode, PersistentFileManager.FileReader persistentFileManager, ImportedModelContainerEntity importedModelEntity) throws IOException {
		customQuoteImage.setValue(persistentFileManager.getResource("customQuoteIcon",iceEntityNode, false));
		// A file saved without an icon resource gets the default icon again.
		if (customQuoteImage.getValue() == null) {
			initDefaultQuoteIcon();
		}
	}

	@Override
	public IceResource getCustomQuoteIcon(boolean useOriginal) {
		return customQuoteImage.getValue();
	}

	@Override
	public void setCustomQuoteImage(IceResource aImage) {
		customQuoteImage.setValue(aImage);
	}

	@Override
	public List<String> getEditableQuoteAttributeKeys() {
		KingMakerCustomQuoteAdapter currentCustomQuoteAdapter = getCurrentCustomQuoteAdapter();
		if (currentCustomQuoteAdapter != null) {
			return currentCustomQuoteAdapter.getEditableQuoteAttributeKeys();
		}
		// If there is no current quote, or the stored name has no registered adapter, this returns
		// null rather than an empty list.
		return null;
	}

	@Override
	public List<String> getNoQuoteEditableQuoteAttributeKeys() {
		List<String> attributeKeys = new ArrayList<String>();
		attributeKeys.add("KingMaker_QuoteDescription");
		attributeKeys.add("KingMaker_QuoteSKU");
		
		return attributeKeys;
	}

	@Override
	public int getQuoteQuantity(Vector<EntityObject> entityObjects) {
		int total = 0;
		for (EntityObject eo : entityObjects) {
			// 1 is passed as the fallback for objects that lack the quantity attribute.
			int quantity = eo.getAttributeValueAsInt("KingMaker_CustomQuantity", 1);
			int refCopyQuantity = calculateRefCopyQuantity(quantity, eo);
			// Example: quantity 3 on an object whose proxy parent has 2 children adds 3 + 3 × 2 =
			// 9. An empty vector totals 0.
			total += quantity + refCopyQuantity;
		}
		return total;
	}

	public int calculateRefCopyQuantity(int quantity, EntityObject eo) {
		int refCopyQuantity = 0;
		EntityProxyParent proxyParent = eo.getProxyParent();
		if (proxyParent != null) {
			int refCopyCount = proxyParent.getChildCount();
			if (refCopyCount > 0) {
				// Objects with no proxy parent, or whose proxy parent has no children, add no
				// reference copies.
				refCopyQuantity = quantity * refCopyCount;
			}
		}
		return refCopyQuantity;
	}

}
