package net.lanmerex.icelib.main;
import com.dalmedex.icebox.icecore.aspects.IceAttributeExplorerAspect;
import com.dalmedex.icebox.icecore.aspects.IceNodeAspect;
import com.dalmedex.icebox.icecore.entity.IceEntity;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import net.lanmerex.PartnerPoints;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.canvas2d.Ice2DRootNode;
import net.lanmerex.icelib.custom.CustomNonVisibleItem;
import net.lanmerex.icelib.dataimport.ValuePair;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.BooleanAttribute;
import net.lanmerex.icelib.report.IgnoreSkuQuoteReportable;
import net.lanmerex.icelib.report.IndicatorQuoteReportable;
import net.lanmerex.icelib.report.ManufacturingReportable;
import net.lanmerex.icelib.report.QuoteReportable;
import net.lanmerex.icelib.report.ReportLevelOptimizeQuoteReportable;
import net.lanmerex.icelib.report.quote.Quotable;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.StringUtilities;
import net.dalmedex.icebox.utilities.Node;
import net.dalmedex.icecore.basemodule.baseclasses.material.BasicMaterialEntity;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.IndicatorUtilities;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.OptionIndicatorable;
import net.dalmedex.icecore.basemodule.interfaces.TypeableInterface;
import net.dalmedex.icecore.basemodule.util.RequiredTypeUpgrades;

public class TypeableEntity extends EntityObject implements TypeableInterface, Quotable, QuoteReportable, ReportLevelOptimizeQuoteReportable, IndicatorQuoteReportable, IgnoreSkuQuoteReportable,
		DrawingNumberCalculatable, OptionIndicatorable {

	@Override
	public void getOnTheFlyAttributes(Collection<Attribute> atrs) {
		super.getOnTheFlyAttributes(atrs);
		boolean displayOneQuote = IceBoxApp.displayOneQuote();
		String attName = displayOneQuote ? "Sell_Price_Type" : "Discount_Type";
		Attribute sellDiscountType = getAttributeObject(attName);
		atrs.add(sellDiscountType);
		Attribute sellPrice = null;
		if (displayOneQuote) {
			sellPrice = getAttributeObject("Fixed_Sell_Price");
			atrs.add(sellPrice);
		}
		atrs.add(getAttributeObject("SellDiscount1"));
		atrs.add(getAttributeObject("SellDiscount2"));
		atrs.add(getAttributeObject("SellDiscount3"));
		// This only runs in one-quote mode, because sellPrice is fetched only there. The flag is
		// true when the type is "Fixed Sell Price", matched case-insensitively.
		if (sellDiscountType != null && sellPrice != null) {
			sellPrice.handleDiscountEditing(this, "Fixed Sell Price".equalsIgnoreCase( sellDiscountType.getValueAsString()),
					"SellDiscount");
		}
		Attribute purDiscountType = null;
		Attribute purPrice = null;
		if (displayOneQuote) {
			purDiscountType = getAttributeObject("Purchase_Price_Type");
			purPrice = getAttributeObject("Fixed_Purchase_Price");
			atrs.add(purDiscountType);
			atrs.add(purPrice);
		}
		atrs.add(getAttributeObject("PurchasePercent1"));
		atrs.add(getAttributeObject("PurchasePercent2"));
		atrs.add(getAttributeObject("PurchasePercent3"));
		if (purDiscountType != null && purPrice != null) {
			purPrice.handleDiscountEditing(this, "Fixed Purchase Price".equalsIgnoreCase( purDiscountType.getValueAsString()),
					"PurchasePercent");
		}
		// Added under the same condition that removeOnTheFlyAttribute uses to remove it, so the
		// two checks must stay in step.
		if (!getCurrentOption().isAvailable()) {
			atrs.add(getAttributeObject("User_Controled_End_Date"));
		}
	}

	@Override
	public void setLocalVariables(String key) {
		super.setLocalVariables(key);
		if (key.equals("User_Controled_End_Date")) {
			Attribute juced = getAttributeObject("User_Controled_End_Date");
			Attribute end_date_indicator = getAttributeObject("End_Date_Indicator");
			// "Current" clears the end date indicator. Any other value is copied into it as is.
			if (juced.getValueAsString().equals("Current")) {
				end_date_indicator.setCurrentValueAsString("");
			} else {
				end_date_indicator.setCurrentValueAsString(juced.getValueAsString());
			}
		}
	}

	@Override
	public void removeOnTheFlyAttribute() {
		super.removeOnTheFlyAttribute();
		if (!getCurrentOption().isAvailable()) {
			removeAttribute("User_Controled_End_Date");
		}
	}

	public float getSellDiscount() {
		return MathUtilities.calculateTieredDiscount(getAttributeValueAsFloat("SellDiscount1"),
				getAttributeValueAsFloat("SellDiscount2"),
				getAttributeValueAsFloat("SellDiscount3"));
	}

	public float getPurchaseDiscount() {
		if (IceBoxApp.displayOneQuote()
				&& "Fixed Purchase Price".equalsIgnoreCase(getAttributeValueAsString("Purchase_Price_Type"))) {
			float price = getUnitPrice();
			// A zero unit price is returned unchanged as a discount of 0, which avoids dividing by
			// zero.
			if (price != 0f) {
				// The result is a fraction of the unit price, not a percent. For example, a unit
				// price of 100 and a fixed purchase price of 80 give (100 - 80) / 100 = 0.2. If
				// Fixed_Purchase_Price has no value, it defaults to the unit price, which gives 0.
				price = (price - getAttributeValueAsFloat("Fixed_Purchase_Price", price)) / price;
			}
			return price;
		}
		return MathUtilities.calculateTieredDiscount(getAttributeValueAsFloat("PurchasePercent1"),
				getAttributeValueAsFloat("PurchasePercent2"),
				getAttributeValueAsFloat("PurchasePercent3"));
	}

	@Override
	public void setAttributeOnChildren(String attributeKey, String attributeValue) {
		// Each child is changed and marked modified before its own subtree is updated, so the
		// whole subtree receives the value.
		for (int index = 0; index < getChildCount(); index++) {
			getChildEntityAt(index).modifyAttributeValue(attributeKey, attributeValue);
			getChildEntityAt(index).setModified(true);
			getChildEntityAt(index).setAttributeOnChildren(attributeKey, attributeValue);
		}
	}

	@Override
	public void getAllLevelItemsForGeneralQuote(Collection<EntityObject> itemLevelItems) {
		// Entities at general-quote level 2 are added before the base class collects further
		// items.
		if (getQuoteReportLevelForGeneralQuote(getProductManufacturer()) == 2) {
			itemLevelItems.add(this);
		}
		super.getAllLevelItemsForGeneralQuote(itemLevelItems);
	}

	public boolean isReadyForManufacturing() {
		boolean manufacturingReady = false;
		Attribute attribute = getAttributeObject("DWL_ManufactureReady");
		if (attribute != null) {
			BooleanAttribute manufacturingReadyBoolAttribute = (BooleanAttribute) attribute;
			manufacturingReady = manufacturingReadyBoolAttribute.getCurrentValue();
		}
		// An entity at report level 1 is ready only when its own flag is set and every typeable
		// descendant above level 1 is ready. A missing flag attribute means not ready.
		if (manufacturingReady && getEntityReportLevelFromPlugin() == 1) {
			manufacturingReady = getManufactureReadyFlagForChildren();
		}
		return manufacturingReady;
	}

	public boolean getManufactureReadyFlagForChildren() {
		boolean manufacturingReady = true;
		EntityObject entityObject = null;
		// The breadth-first walk includes this entity, which is why it is skipped. The descendants
		// that are checked are above level 1, so their own check never recurses again.
		for (Enumeration children = breadthFirstEnumeration(); children.hasMoreElements();) {
			entityObject = (EntityObject) children.nextElement();
			if (entityObject != this && entityObject instanceof TypeableEntity
					&& entityObject.getEntityReportLevelFromPlugin() > 1) {
				manufacturingReady = manufacturingReady && ((TypeableEntity) entityObject).isReadyForManufacturing();
			}
		}
		return manufacturingReady;
	}

	public boolean needToSetLwTypeCreatedFrom() {
		return false;
	}

	@Override
	public String getManufacturingDescriptionAppenderForAssembly() {
		StringBuffer ret = new StringBuffer();
		// The lookup is keyed by this entity's option id for every entity in the walk. Each value
		// found is prefixed with ";", so two hits give ";A;B", and no hits give an empty string.
		Iterator<TypeableEntity> iter = getBreadthFirstEnumerationIterator(TypeableEntity.class);
		while (iter.hasNext()) {
			Attribute att = iter.next().getCurrentOption()
					.getLookUpAttributeObject("DWL_ManufacturingDescriptionAssemblyAppender", getCurrentOption().getId());
			if (att != null) {
				String lookUp = att.getValueAsString();
				ret.append(";" + lookUp);
			}
		}
		return ret.toString();
	}

	public boolean isFakePart() {
		return getCurrentOption().isFakePart();
	}

	public float getMarginValue(String partnerCode) {
		// Partner points are taken as a percent. For example, 20 points give (100 - 20) / 100 =
		// 0.8.
		return (100 - PartnerPoints.getPartnerPointsForManufacturer(partnerCode)) / 100F;
	}

	public String getManufacturerForQuote() {
		String manufacturer = isCatalogPartPresent() ? getCurrentOption().getCatalogPart().getCatalog().getManufacturerCode() : null;
		// With no catalog part, custom non-visible items take their manufacturer from
		// Custom_Quote, and every other entity falls back to "lanmerex".
		if (manufacturer == null && this instanceof CustomNonVisibleItem) {
			manufacturer = getNonVisibleItemManufacturerForQuote();
		} else if (manufacturer == null) {
			manufacturer = "lanmerex";
		}
		return manufacturer;
	}

	public String getProductForQuote() {
		String product = isCatalogPartPresent() ? getCurrentOption().getCatalogPart().getCatalog().getProduceCode() : null;
		// Custom non-visible items use the same Custom_Quote lookup for the product as for the
		// manufacturer.
		if (product == null && this instanceof CustomNonVisibleItem) {
			product = getNonVisibleItemManufacturerForQuote();
		} else if (product == null) {
			product = "";
		}
		return product;
	}

	public boolean isCatalogPartPresent() {
		return getCurrentOption().getCatalogPart() != null;
	}

	public String getNonVisibleItemManufacturerForQuote() {
		String product = getAttributeValueAsString("Custom_Quote");
		// The match is case-insensitive, so "DWL" also maps to "lanmerex".
		if (product.equalsIgnoreCase("dwl")) {
			product = "lanmerex";
		}
		return product;
	}

	protected void setNamedPoint(String key, Point3f point) {
		Point3f currentPointObject = getNamedPointLocal(key);
		// An existing point is updated in place, so code holding the same Point3f sees the new
		// coordinates.
		if (currentPointObject == null) {
			addNamedPoint(key, point);
		} else {
			currentPointObject.set(point);
		}
	}

	private void validateChild() {
		if (containsAttributeKey("Force_Child_Attributes")) {
			String forceChildAttributeValue = getAttributeValueAsString("Force_Child_Attributes");
			// Every bracket is removed, not only the surrounding pair, so keys and values cannot
			// contain brackets.
			forceChildAttributeValue = forceChildAttributeValue.trim().replace("[", "");
			forceChildAttributeValue = forceChildAttributeValue.replace("]", "");

			List<ValuePair> validations = parseForceChildAttributeValue(forceChildAttributeValue);

			List<TypeableEntity> children = getChildrenByClass(TypeableEntity.class, true, true);
			for (TypeableEntity child : children) {
				for (ValuePair forceChild : validations) {
					Attribute childAttr = child.getAttributeObject(forceChild.getKey());
					// Children that lack the attribute are skipped. A mismatch is applied and then
					// solved at once, so later pairs see the solved child.
					if (childAttr != null && !childAttr.getValueAsString().equals(forceChild.getValue())) {
						child.applyChangesForAttribute(forceChild.getKey(), forceChild.getValue());
						child.setModified(true);
						child.solve();
					}
				}
			}
		}
	}

	/**
	 * Expects "key:value,key:value". Each token is split at its first colon, so values may contain
	 * colons. Tokens are not trimmed, so a space after a comma becomes part of the key. A token
	 * without a colon throws and aborts the whole validation, and a blank string gives an empty
	 * list.
	 */
	private List<ValuePair> parseForceChildAttributeValue(String validateStr) {
		List<ValuePair> results = new ArrayList<ValuePair>();
		if (validateStr != null && validateStr.trim().length() > 0) {
			String[] tokens = validateStr.split(",");
			for (String token : tokens) {
				int idx = token.indexOf(':');
				if (idx != -1) {
					String childAttrKey = token.substring(0, idx);
					String childAttrVal = token.substring(idx + 1);
					results.add(new ValuePair(childAttrKey, childAttrVal));
				} else {
					throw new IllegalArgumentException("Invalid Token (" + token + ")");
				}
			}
		}
		return results;
	}

	public String getInvalidMessage(String type, String option) {
		return type + " is invalid for " + option;
	}

	public boolean shouldReBucketUnderIline() {
		return false;
	}

	public void getManufacturingInfo(TreeMap<String, String> data) {
		if (this instanceof ManufacturingReportable) {
			ManufacturingReportable mr = (ManufacturingReportable) this;
			mr.addManufacturingInfoToTreeMap(data);
		}
	}

	public boolean validatePossibleOption(OptionObject optionToValidate) {
		// A null option counts as valid.
		return optionToValidate == null ? true : IndicatorUtilities.validateForEntity(this, optionToValidate);
	}

	public boolean validatePossibleOption() {
		return validatePossibleOption(getCurrentOption());
	}

	public EntityObject getValidatorEntity() {
		return IndicatorUtilities.getValidatorEntity(this, getCurrentOption());
	}

	@Override
	protected final TypeObject findCatalogType(OptionObject option) {
		TypeObject type = null;
		LinkedList<TypeObject> potentialTypes = new LinkedList<TypeObject>();

		Vector<RequiredChildTypeContainer> children = new Vector<RequiredChildTypeContainer>();
		List<PossibleRequiredType> reqTypes = Solution.getRequiredTypes(getCurrentOption().getId(), getRequiredTypeLookupKey());
		for (PossibleRequiredType reqTypeObj : reqTypes) {
			children.add(reqTypeObj.getRequiredChildTypeContainer());
		}
		getRequiredCatalogChildren(children);
		for (RequiredChildTypeContainer child : children) {
			potentialTypes.add(child.getType());
		}

		// Types already present as children are removed, so no additional
		// "bad types" get auto created.
		List<EntityObject> kids = getChildrenVector();
		for (EntityObject kid : kids) {
			if (kid instanceof TypeableEntity) {
				TypeableEntity tKid = (TypeableEntity) kid;
				// LinkedList.remove drops only the first equal element, so a type that is listed
				// twice stays a candidate once even if one child of that type exists.
				potentialTypes.remove(tKid.getCurrentType());
			}
		}

		Iterator<TypeObject> iter = potentialTypes.iterator();
		while (iter.hasNext()) {
			TypeObject posType = iter.next();
			Vector<OptionObject> posOpts = posType.getPossibleOptionVector();
			// A type with no possible-option vector is kept, so it counts as accepting any option.
			if (posOpts != null && !posOpts.contains(option)) {
				iter.remove();
			}
		}
		// A type is returned only when exactly one candidate survives. Zero or several candidates
		// give null, so nothing is auto-created when the choice is ambiguous.
		if (potentialTypes.size() == 1) {
			type = potentialTypes.getFirst();
		}
		return type;
	}

	@Override
	protected OptionObject findCatalogOption(TypeObject type, String newTypeId, List<String> potentialTypeIds) {
		// Each option starts from its edit distance to newTypeId and gets 2 subtracted for every
		// option of its required child types whose id is in potentialTypeIds. The distance can go
		// negative. The lowest score wins, ties keep the earlier option, and an empty option
		// vector returns null.
		int currentDistance = Integer.MAX_VALUE;
		OptionObject optionToUse = null;
		for (OptionObject option : type.getPossibleOptionVector()) {
			int distance = StringUtilities.levenshteinDistance(option.getId(), newTypeId);
			Vector<RequiredChildTypeContainer> calculatedChildList = new Vector<RequiredChildTypeContainer>();
			List<PossibleRequiredType> requiredTypes = Solution.getRequiredTypes(option.getId(), type.getId());
			for (PossibleRequiredType possibleRequiredType : requiredTypes) {
				calculatedChildList.add(possibleRequiredType.getRequiredChildTypeContainer());
			}
			for (RequiredChildTypeContainer child : option.getTypeKeyList()) {
				// Child types listed on the option are appended only if the required-type lookup
				// did not already supply them, so no child is counted twice.
				if (!calculatedChildList.contains(child)) {
					calculatedChildList.add(child);
				}
			}
			for (RequiredChildTypeContainer requiredChild : calculatedChildList) {
				TypeObject requiredTypeObject = requiredChild.getType();
				if (requiredTypeObject != null) {
					for (OptionObject requiredOption : requiredTypeObject.getPossibleOptionVector()) {
						if (potentialTypeIds.contains(requiredOption.getId())) {
							distance -= 2;
						}
					}
				}
			}
			if (distance < currentDistance) {
				currentDistance = distance;
				optionToUse = option;
			}
		}
		return optionToUse;
	}

	@Override
	public void setDrawingNumberAttributes(DrawingNumberEntity de) {
	}

	public List<TypeableEntity> getChildrenByType(String typeId, boolean recursive) {
		return getChildrenByType(Solution.typeObjectByName(typeId), recursive);
	}

	public List<TypeableEntity> getChildrenByType(TypeObject parentType, boolean recursive) {
		return getChildrenByType(new LinkedList<TypeableEntity>(), parentType, recursive);
	}

	public List<TypeableEntity> getChildrenByType(List<TypeableEntity> childrenByType, TypeObject parentType, boolean recursive) {
		return getChildrenByType(this, childrenByType, parentType, recursive);
	}

	/**
	 * Non-typeable nodes are still traversed, so matching typeable entities below them are found.
	 * Results come in depth-first pre-order.
	 */
	private List<TypeableEntity> getChildrenByType(IceEntity entity, List<TypeableEntity> childrenByType, TypeObject parentType, boolean recursive) {
		List<IceEntity> children = entity.getAspect(IceNodeAspect.class).getChildren();
		for (IceEntity child : children) {
			if (child instanceof TypeableEntity && ((TypeableEntity) child).getCurrentType().equals(parentType)) {
				childrenByType.add((TypeableEntity) child);
			}

			if (recursive) {
				if (child instanceof TypeableEntity) {
					((TypeableEntity) child).getChildrenByType(childrenByType, parentType, recursive);
				} else {
					getChildrenByType(child, childrenByType, parentType, recursive);
				}
			}
		}
		return childrenByType;
	}

	public String getDebugTreeString() {
		return "<html><b>" + getCurrentType().getId() + "</b> : " + getCurrentOption().getId() + "</html>";
	}

	public MaterialEntity getMaterialChild() {
		MaterialEntity me = null;
		for (int i = 0; i < getChildCount(); i++) {
			// Only direct children are searched. The first MaterialEntity is returned, or null if
			// there is none.
			EntityObject child = (EntityObject) getChildAt(i);
			if (child instanceof MaterialEntity) {
				me = (MaterialEntity) child;
				break;
			}
		}
		return me;
	}

	public float getWeight() {
		return getAttributeValueAsFloat("WT");
	}

	public CatalogOptionObject findCatalogPart() {
		return getCurrentOption().getCatalogPart();
	}

	@Override
	public float getUnitPrice() {
		return getAttributeValueAsFloat("P1");
	}

	public String getSubType() {
		return getAttributeValueAsString("SubType");
	}

	@Override
	protected final String upgradeTypeName(String typeName, String icePlugin, Node requestingSolution) {
		String returnName = RequiredTypeUpgrades.upgradeTypeName(typeName, icePlugin, getCurrentOption().getId());
		return super.upgradeTypeName(typeName, returnName, requestingSolution);
	}

	@Override
	protected String upgradeLWTypeName(String upgradeLwTypeString) {
		upgradeLwTypeString = RequiredTypeUpgrades.upgradeLWTypeName(upgradeLwTypeString, getCurrentOption().getId());
		return super.upgradeLWTypeName(upgradeLwTypeString);
	}

	public String upgradeLWTypeNamePublic(String lwType) {
		return upgradeLWTypeName(lwType);
	}

	public CatalogSource getCatalogSource() {
		// Entities without a catalog part report LOAD.
		CatalogSource v = CatalogSource.LOAD;
		CatalogOptionObject catalogOption = getCurrentOption().getCatalogPart();
		if (catalogOption != null) {
			v = catalogOption.getCatalog().getSource();
		}
		return v;
	}

	public boolean allowsLWTypeCalculations() {
		return true;
	}

	public void saveQuoteIcon(Graphics2D component, Ice2DRootNode ice2DRoot, Matrix4f transform, SolutionSetting setting, int entType, int entSubType) {
	}

	public static class CostInfoContainer {
		public Class ext_class;
		public String ext_option;
		public float ext_CostPerUnit;
		public float ext_BaseCostPerUnit;
		public float ext_SFNPerUnit;
		public float ext_RCSPerUnit;
		public float ext_SFN;
		public float ext_Cost;
		public float ext_RCS;
		public int ext_Count;
		public float ext_Premium;
		public float ext_Quantity;
		public float ext_DisplayQuantitySmall;
		public String ext_UnitsName;
		public String ext_Units;
		public String ext_DisplayQuantityLarge;
		public String ext_DisplayUnits;
		public float ext_MaterialFactor;
		public float ext_DealerMarkup;
		public float ext_Discount;
		public String ext_DisplayDiscount;
		public float ext_DealerPoints;
		public float ext_WasteFactor;
		public int ext_DisplayWasteFactor;
		public float ext_IndirectFactorAmount;
		public float ext_IndirectFactorMultiplier;
		public float ext_DWL_PriceListMultiplier;
		public float ext_PriceIncrease;
		public String ext_IndirectComment;
		public String ext_Comment;
		public String ext_Date;

		public float ext_ListFactorAmount;

		public float ext_ListFactorMultiplier;

	}

	/**
	 * Adds the named points that the current option knows about.
	 */
	public void addNamedPointsFromOption() {
		Map<String, Point3f> points = getCurrentOption().getNamedPoints();
		for (Map.Entry<String, Point3f> currEntry : points.entrySet()) {
			addNamedPoint(currEntry.getKey(), currEntry.getValue());
		}
	}

	@Override
	protected void handleBlankUserTag1() {
		// The base handling runs only when there is no current option or the option defines no
		// TagName1.
		if (getCurrentOption() == null || getCurrentOption().getAttributeObject("TagName1") == null) {
			super.handleBlankUserTag1();
		}
	}

	/**
	 * Collects the typeable children, and their children, that are not item
	 * quote stoppers.
	 * 
	 * @param compareList
	 *            List of all entities that can be compared. Sent in by
	 *            reference
	 */
	public void getEntitiesForReferenceOptionCompare(Collection<TypeableEntity> compareList) {
		// An item quote stopper is excluded together with its whole subtree.
		for (TypeableEntity currentEntity : getChildrenByClass(TypeableEntity.class, false, true)) {
			if (!currentEntity.isItemQuoteStopper()) {
				compareList.add(currentEntity);
				// recurse...
				currentEntity.getEntitiesForReferenceOptionCompare(compareList);
			}
		}
	}

	public void handleManufacturingReportMaterials(TreeMap<String, String> manufacturingMaterialReport) {
		List<BasicMaterialEntity> materials = getChildrenByClass(BasicMaterialEntity.class, false);
		if (materials != null && this instanceof ManufacturingReportable) {
			for (int i = 0; i < materials.size(); i++) {

				BasicMaterialEntity material = materials.get(i);
				String materialName = "";

				// A material with children takes the Material_ID of its first child, but only when
				// that child is a BasicMaterialEntity. Otherwise the name stays "".
				if (material.getChildCount() > 0) {
					if (material.getChildAt(0) instanceof BasicMaterialEntity) {
						BasicMaterialEntity childMaterial = (BasicMaterialEntity) material.getChildAt(0);
						if (childMaterial.getAttributeValueAsString("Material_ID") != null) {
							materialName = childMaterial.getAttributeValueAsString("Material_ID");
						}
					}
				} else if (material.getAttributeValueAsString("Material_ID") != null) {
					materialName = material.getAttributeValueAsString("Material_ID");
				}

				// Keys are the report prefix plus a 1-based position. In a TreeMap, position 10
				// sorts before position 2.
				manufacturingMaterialReport.put(((ManufacturingReportable) this).getManufacturingReportMaterialOptID() + (i + 1), materialName);
			}
		}

	}

	/**
	 * Whether the shippable report overrides the manufacture description.
	 * Subclasses may change this.
	 */
	public boolean overrideManufactureDescriptionInShippableReport() {
		return true;
	}

	@Override
	protected void addAttributeExplorerAspectContributors(IceAttributeExplorerAspect atsa) {
		super.addAttributeExplorerAspectContributors(atsa);
	}

}
