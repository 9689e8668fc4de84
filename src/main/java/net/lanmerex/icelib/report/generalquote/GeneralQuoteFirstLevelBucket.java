/*
 * Groups quote entities that share a report-item sort index into one first-level report node and
 * prices, describes and exports them. Entities deeper than level 1 are routed into child nodes
 * made by getBucketForEntity: material nodes for finish or COM catalog types, second-level nodes
 * for the rest. List, sell and purchase prices add this node's unit price to the unit prices of
 * those two kinds of child, then are multiplied by the bucket quantity and formatted for XML and
 * CSV columns. Sell and purchase figures only differ from list when the root report enables
 * on-the-fly discount attributes. The same tree also feeds SIF option output and inventory items.
 */
package net.lanmerex.icelib.report.generalquote;

import com.dalmedex.icebox.icecore.kingmaker.entity.KingMakerCustomItem;
import com.dalmedex.icebox.icecore.kingmaker.quote.KingMakerCustomQuoteAspect;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.tree.TreeNode;

import net.lanmerex.icelib.custom.CustomItem;
import net.lanmerex.icelib.main.CatalogOptionObject;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.quote.SIFReportWriter;
import net.lanmerex.icelib.report.OutputNode;
import net.lanmerex.icelib.report.Report;
import net.lanmerex.icelib.report.ReportNode;
import net.lanmerex.icelib.report.Reportable;
import net.lanmerex.icelib.report.compare.CompareNode;
import net.lanmerex.icelib.report.worksheet.main.furniture.GeneralColumnNames;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.xmlFiles.XMLWriter;
import net.lanmerex.xmlFiles.XmlFileUtilities;
import net.dalmedex.icebox.custom.CustomizableEntity;
import net.dalmedex.icebox.utilities.Node;
import net.dalmedex.icebox.utilities.Resource;
import net.dalmedex.icecore.basemodule.baseclasses.BasicIntersection;
import net.dalmedex.icecore.basemodule.baseclasses.BasicSegment;
import net.dalmedex.icecore.basemodule.baseclasses.BasicWorksurface;
import net.dalmedex.icecore.basemodule.baseclasses.BasicWorksurfaceSegment;
import net.dalmedex.icecore.basemodule.baseclasses.floor.location.LocationTagable;
import net.dalmedex.icecore.basemodule.baseclasses.panels.BasicPanel;
import net.dalmedex.icecore.basemodule.interfaces.Segment;
import net.dalmedex.icecore.inventory.Inventory;
import net.dalmedex.icecore.inventory.InventoryItem;

public class GeneralQuoteFirstLevelBucket extends GeneralQuoteReportNode {
	/**
	 * Formats prices with exactly two decimals; because the integer digit is optional, 0.5 is
	 * rendered as ".50" rather than "0.50".
	 */
	protected DecimalFormat format = new DecimalFormat("#.00");;
	/**
	 * Built in the two-argument constructor through the overridable createMyXMLGetter; the
	 * no-argument constructor leaves it null.
	 */
	protected GeneralQuoteXMLGetter xmlGetter;
	/**
	 * Copied from the first entity's current option and compared in doesEntityFit, so every
	 * level-1 entity in this bucket shares one sort index; it is also saved to and restored from
	 * XML.
	 */
	private float sortIndex = 0;
	/**
	 * Created lazily on the first populateInventory call that finds items, then reused, with only
	 * its tag, quantity and entities refreshed on later calls.
	 */
	private InventoryItem inventoryItem;

	public GeneralQuoteFirstLevelBucket() {

	}

	/**
	 * The reportable must be a TypeableEntity, since its current option supplies the sort index;
	 * any other type throws ClassCastException here.
	 */
	public GeneralQuoteFirstLevelBucket(ReportNode parent, Reportable reportable) {
		super(parent, reportable);
		sortIndex = ((TypeableEntity) reportable).getCurrentOption()
				.getReportItemSortIndex();
		xmlGetter = createMyXMLGetter();
	}

	protected GeneralQuoteXMLGetter createMyXMLGetter() {
		return new GeneralQuoteXMLGetter(this);
	}

	public void getXML(StringBuffer sb) {
		xmlGetter.getXML(sb);
	}

	public String getQuantityForXML(TypeableEntity e) {
		return (getQuantityForXMLNumber(e)) + "";
	}

	/**
	 * Chooses among four quantity rules by looking at the given entity, not the items. A
	 * non-visible entity sums getNonVisibleQuantity over all items, a CustomItem and a customized
	 * KingMaker aspect compute their own quote quantity from the items, and anything else uses
	 * getTotalBucketQuantity.
	 */
	public int getQuantityForXMLNumber(TypeableEntity e) {
		int quantity = 0;
		if(e.isNonVisible()){
			for(EntityObject entity : getItems()){
				quantity += entity.getNonVisibleQuantity();
			}
		} else if (e instanceof CustomItem) {
			return ((CustomItem)e).getQuoteQuantity(getItems());
		} else {
			KingMakerCustomQuoteAspect quoteAspect = e.findAspect(KingMakerCustomQuoteAspect.class);
			if (quoteAspect != null && quoteAspect.isCustomized()) {
				quantity = quoteAspect.getQuoteQuantity(getItems());
			} else {
				quantity = getTotalBucketQuantity();
			}
		}
		return quantity;
	}

	/**
	 * The entity argument is not consulted; the total comes from this bucket's own unit price and
	 * quantity.
	 */
	public String getTotalPriceForXML(TypeableEntity e) {
		return format.format(getTotalPrice());
	}

	/**
	 * Takes the purchase discount as a fraction off list, so a list price of 100 with a discount
	 * of 0.4 gives 60.
	 */
	public static float getUnitPurchasePrice(float unitListPrice, TypeableEntity e) {

		float purchasePercent = e.getPurchaseDiscount();

		return (unitListPrice - (unitListPrice * purchasePercent) );

	}

	public String getUnitPriceForXML(TypeableEntity e) {
		return format.format(getUnitPrice());
	}

	/**
	 * Shows the fraction as a percentage with a leading zero kept, so 0.05 becomes "5.00" and 0.25
	 * becomes "25.00".
	 */
	public String getDiscountForXML(TypeableEntity e) {
		DecimalFormat df = new DecimalFormat("####0.00");
		String dAsS = df.format(getDiscount() * 100f) + "";
		return dAsS;
	}

	/**
	 * Returns the first value found: a non-null custom product, then the catalog product when a
	 * catalog part is present, otherwise an empty string.
	 */
	protected String getManufacturerForXML(TypeableEntity e) {
		if( e instanceof CustomizableEntity){
			String product = ((CustomizableEntity) e).getCustomProductForQuote();
			if(product != null)
				return product;
		}
		if (e.isCatalogPartPresent()) {
			return e.getProductForQuote();
		}
		return "";
	}

	/**
	 * Customizable and KingMaker items fall back to the option's small icon when they have no
	 * quote image. A CustomItem returns its quote image as is, even null, and never uses the icon.
	 * Icon paths get forward slashes, so a path such as "C:\icons\a.png" becomes "C:/icons/a.png".
	 */
	protected String getQuoteImageForXML(TypeableEntity e) {

		if( e instanceof CustomizableEntity || e instanceof KingMakerCustomItem){
			String imageFilename = e.getXMLImage(true);
			if (imageFilename != null) {
				return imageFilename;
			}
		} else if(e instanceof CustomItem){
			String imageFilename = e.getXMLImage(true);
			return imageFilename;
		}

		File iconFile = Resource.getSmallIconFile(e.getCurrentOption());
		if (iconFile != null) {
			return iconFile.getAbsolutePath().replaceAll("\\\\", "/");
		}
		return "";
	}

	public String getDescriptionForXML(TypeableEntity e) {
		return e.getQuoteDescription();
	}

	public Collection<GeneralQuoteMaterialBucket> getMaterialBuckets() {
		Collection<GeneralQuoteMaterialBucket> ret = new Vector<GeneralQuoteMaterialBucket>();

		for (Iterator it = getChildren(); it.hasNext();) {
			Object o = it.next();
			if (o instanceof GeneralQuoteMaterialBucket) {
				ret.add((GeneralQuoteMaterialBucket) o);
			}
		}

		return ret;
	}

	/**
	 * Requires a BasicPanel. The segment warning is replaced by the warning of the intersection
	 * for true when that intersection has one. The warning of the intersection for false is then
	 * appended after a space.
	 */
	public String getFullPanelErrorsForXML(TypeableEntity e) {
		String fullPanelErrors = "";
		BasicSegment bs = (BasicSegment) ((BasicPanel) e).getSegment();
		if (bs != null && bs.getWarning().hasWarning()) {
			fullPanelErrors = bs.getWarningsLine();
		}
		BasicIntersection bi = (BasicIntersection) (((BasicPanel) e)
				.getSegment() != null ? ((BasicPanel) e).getSegment()
				.getIntersectionForSegment(true) : null);
		if (bi != null && bi.getWarning().hasWarning()) {
			fullPanelErrors = bi.getWarningsLine();
		}
		bi = (BasicIntersection) (((BasicPanel) e).getSegment() != null ? ((BasicPanel) e)
				.getSegment().getIntersectionForSegment(false)
				: null);
		if (bi != null && bi.getWarning().hasWarning()) {
			fullPanelErrors += " " + bi.getWarningsLine();
		}
		return fullPanelErrors;
	}

	/**
	 * Requires a BasicWorksurface; only the worksurface segment's warnings are reported, and the
	 * result is empty when it has none.
	 */
	public String getWorksurfaceErrorsForXML(TypeableEntity e) {
		String worksurfaceErrors = "";
		BasicWorksurfaceSegment bs = (BasicWorksurfaceSegment) ((BasicWorksurface) e)
				.getSegment();
		if (bs != null && bs.getWarning().hasWarning()) {
			worksurfaceErrors = bs.getWarningsLine();
		}
		return worksurfaceErrors;
	}

	/**
	 * Returns a new Vector of the direct children of this type, in child order, on each call, so
	 * the price sums below rebuild it every time they run.
	 */
	public Collection<GeneralQuoteSecondLevelBucket> getSecondLevelBuckets() {
		Collection<GeneralQuoteSecondLevelBucket> ret = new Vector<GeneralQuoteSecondLevelBucket>();

		for (Iterator it = getChildren(); it.hasNext();) {
			Object o = it.next();
			if (o instanceof GeneralQuoteSecondLevelBucket) {
				ret.add((GeneralQuoteSecondLevelBucket) o);
			}
		}

		return ret;
	}

	/**
	 * Writes nothing unless the original entity is typeable. Otherwise it passes this bucket's
	 * description, unit sell price, images, SKU and tag name to the inherited getXML overload, so
	 * the bucket appears in the same form as a second-level row.
	 */
	public void fakeSelfToSecondLevelBucketXML(StringBuffer sb) {
		EntityObject entityObject = getOriginalBucketEntity();
		if (entityObject == null || !(entityObject instanceof TypeableEntity)) {
			return;
		}

		TypeableEntity e = (TypeableEntity) entityObject;

		this.getXML(sb, entityObject.getDescription(), 1, getUnitSellPrice(),
				-1f, e.getXMLImage(false), e.getLargeQuoteImageFilename(), e
				.getSKU(), e.getTagNameAttribute());
	}

	/**
	 * Discounts this node's own list price and then adds the children's price undiscounted here.
	 * For example, a list of 200 with a discount of 0.1 and children worth 30 gives 180 + 30 =
	 * 210.
	 */
	public float getUnitPrice() {
		float listPrice = getUnitListPrice();
		float discount = getDiscount();

		float discountedListPrice = (listPrice - (listPrice * discount));

		float finalPrice = discountedListPrice + getChildrenPrice();

		return finalPrice;
	}

	/**
	 * Zero when the original entity is missing or not typeable, which also makes every price
	 * derived from it zero.
	 */
	public float getUnitListPrice() {
		EntityObject entityObject = getOriginalBucketEntity();
		if (entityObject == null || !(entityObject instanceof TypeableEntity)) {
			return 0f;
		}

		TypeableEntity e = (TypeableEntity) entityObject;
		float listPrice = e.getUnitPrice();
		return listPrice;
	}

	/**
	 * Uses the entity's own amount rather than its unit price and returns -1 as a sentinel when
	 * there is no typeable entity; getDiscountedBucketTotal passes that sentinel on.
	 */
	private float getDiscountedPrice() {
		EntityObject entityObject = getOriginalBucketEntity();
		if (entityObject == null || !(entityObject instanceof TypeableEntity)) {
			return -1f;
		}

		TypeableEntity tyEntity = (TypeableEntity) entityObject;
		float ownAmount = tyEntity.getOwnAmount(0, true);

		float discountedListPrice = ownAmount - (ownAmount * getDiscount());

		return discountedListPrice;
	}

	public float getTotalPrice() {
		return getUnitPrice() * getTotalBucketQuantity();
	}

	/**
	 * Only level-1 entities with this bucket's sort index reach the inherited matching rules; the
	 * cast assumes level-1 entities are TypeableEntity.
	 */
	public boolean doesEntityFit(EntityObject entity) {
		int reportLevel = getEntityReportLevel(entity);
		if (reportLevel == 1) {
			TypeableEntity tyEntity = (TypeableEntity) entity;
			float newSortIndex = tyEntity.getCurrentOption()
					.getReportItemSortIndex();

			if (sortIndex == newSortIndex) {
				return super.doesEntityFit(entity);
			}

		}

		return false;
	}

	/**
	 * Reuses an existing matching child when there is one; otherwise isMaterial decides between a
	 * material node and a second-level node, each built with this bucket as its parent.
	 */
	public ReportNode getBucketForEntity(EntityObject entity) {
		ReportNode r = findMatchingBucket(entity);

		if (r == null) {
			if (isMaterial(entity)) {
				r = new GeneralQuoteMaterialBucket(this, entity);
			} else {
				r = new GeneralQuoteSecondLevelBucket(this, entity);
			}
		}

		return r;
	}

	/**
	 * Level-1 entities stay in this bucket; anything deeper is handed to a child from
	 * getBucketForEntity.
	 */
	public boolean pushItemToChildBucket(EntityObject entity) {
		int reportLevel = getEntityReportLevel(entity);

		return reportLevel > 1;
	}

	public int getReportLevel() {
		return 2;
	}

	/**
	 * Lists this node first, but only if it holds items, then each child's own list in child
	 * order, depth first. Every child must be a GeneralQuoteReportNode or the cast fails.
	 */
	public Vector<GeneralQuoteReportNode> getAllNodesForDiscounting() {
		Vector<GeneralQuoteReportNode> ret = new Vector<GeneralQuoteReportNode>();

		if (getItems().size() > 0) {
			ret.add(this);
		}

		for (Iterator it = getChildren(); it.hasNext();) {
			GeneralQuoteReportNode child = (GeneralQuoteReportNode) it.next();
			ret.addAll(child.getAllNodesForDiscounting());
		}

		return ret;
	}

	protected void sortBucketHeading() {
		super.sortBucketHeading();

	}

	protected float getSortIndex() {
		return sortIndex;
	}

	/**
	 * A CSV line is written only when a typeable original entity exists to supply its columns.
	 */
	protected boolean shouldWriteCSVLine() {
		EntityObject entityObject = getOriginalBucketEntity();
		if (entityObject == null || !(entityObject instanceof TypeableEntity)) {
			return false;
		}
		return true;
	}

	/**
	 * Maps a column heading to its text. The percentage columns get a "%" suffix, UNIT_PRICE and
	 * PRICE share one value, and any unknown heading, a null parent, a null location tag or a null
	 * user tag all end in the empty string at the bottom.
	 */
	protected String getValueForHeading(String heading) {
		EntityObject entityObject = getOriginalBucketEntity();
		if (entityObject == null || !(entityObject instanceof TypeableEntity)) {
			return "";
		}

		TypeableEntity e = (TypeableEntity) entityObject;

		if (GeneralColumnNames.IMAGE.equals(heading)) {
			return getQuoteImageForXML(e);
		} else if (GeneralColumnNames.DESCRIPTION.equals(heading)) {
			return getDescriptionForXML(e);
		} else if (GeneralColumnNames.ITEM.equals(heading)) {
			return e.getSKUForXML();
		} else if (GeneralColumnNames.CATALOG.equals(heading)) {
			return getManufacturerForXML(e);
		} else if (GeneralColumnNames.QUANTITY.equals(heading)) {
			return getQuantityForXML(e);
		} else if (GeneralColumnNames.SELL_MINUS_PERCENTAGE.equals(heading)) {
			return getSellMinusDiscountForXML() + "%";
		} else if (GeneralColumnNames.SELL_PLUS_PERCENTAGE.equals(heading)) {
			return getSellPlusDiscountForXML() + "%";
		} else if (GeneralColumnNames.MARGIN_PERCENTAGE.equals(heading)) {
			return getMarginDiscountForXML() + "%";
		} else if (GeneralColumnNames.PURCHASE_PERCENTAGE.equals(heading)) {
			return getPurchaseDiscountForXML() + "%";
		} else if (GeneralColumnNames.LIST.equals(heading)) {
			return getListPriceForXML();
		} else if (GeneralColumnNames.SELL.equals(heading)) {
			return getSellPriceForXML();
		} else if (GeneralColumnNames.PURCHASE.equals(heading)) {
			return getPurchasePriceForXML();
		} else if (GeneralColumnNames.UNIT_PRICE.equals(heading)
				|| GeneralColumnNames.PRICE.equals(heading)) {
				return getUnitPriceForXML(e);
		} else if (GeneralColumnNames.EXT_SELL.equals(heading)) {
			return getExtendedSellPriceForXML();
		} else if (GeneralColumnNames.EXT_PURCHASE.equals(heading)) {
			return getExtendedPurchasePriceForXML();
		} else if (GeneralColumnNames.TOTAL_PRICE.equals(heading)) {
			return getTotalPriceForXML(e);
		} else if (GeneralColumnNames.EXT_LIST.equals(heading)) {
			return getExtendedListPriceForXML();
		} else if(GeneralColumnNames.PARENT.equals(heading)) {
			ReportNode parent = getParent();
			if (parent != null) {
				return parent.getName();
			}
		} else if (GeneralColumnNames.BUCKET_TYPE.equals(heading)) {
			return "First Level";
		} else if (GeneralColumnNames.LOCATION_TAG.equals(heading)){
			String tag = getLocationTag();
			if (tag != null) {
				return tag;
			}
		} else if (GeneralColumnNames.USER_TAG.equals(heading)) {
			EntityObject entityObject2 = getOriginalBucketEntity();
			if (entityObject2 == null || !(entityObject2 instanceof TypeableEntity)) {
				return "";
			}
			TypeableEntity tyEntity = (TypeableEntity) entityObject2;
			String userTagNameAttribute = tyEntity.getUserTagNameAttribute("TagName1");
			if (userTagNameAttribute != null) {
				return userTagNameAttribute;
			}
		}

		return "";
	}

	/**
	 * Only entities implementing LocationTagable have a floor location ID; any other, including a
	 * null original entity, gives an empty string.
	 */
	private String getLocationTag() {
		EntityObject orig = getOriginalBucketEntity();
		if (orig instanceof LocationTagable) {
			return orig.getEntityFloorLocationID((LocationTagable) orig);
		}
		return "";
	}

	/**
	 * Climbs ancestors until it reaches the nearest section bucket, returning null when the root
	 * is passed without finding one.
	 */
	public GeneralQuoteSectionBucket getSectionBucket() {
		TreeNode parent = getParent();
		while (parent != null) {
			if (parent instanceof GeneralQuoteSectionBucket) {
				return (GeneralQuoteSectionBucket) parent;
			}
			parent = parent.getParent();
		}
		return null;
	}

	public boolean matchToWorksheetRow() {
		return true;
	}

	/**
	 * Finish and COM catalog types count as materials, which sends them to
	 * GeneralQuoteMaterialBucket children.
	 */
	protected boolean isMaterial(EntityObject entity) {
		return entity.getCatalogType() == CatalogOptionObject.Type.finish || entity.getCatalogType() == CatalogOptionObject.Type.com;
	}

	protected boolean isGrade(EntityObject entity) {
		return entity.getCatalogType() == CatalogOptionObject.Type.grade;
	}

	public String getDiscountAttributeName() {
		return "Discount_Type";
	}

	/**
	 * Reads the discount-type attribute only when the root report enables on-the-fly discount
	 * attributes; a null result makes calculateSellPrice fall back to the list price.
	 */
	public String getDiscountType() {
		EntityObject entityObject = getOriginalBucketEntity();
		if (entityObject instanceof TypeableEntity) {
			Report report = getRoot().getReportReference();
			if (report != null && report.shouldUseOnFlyDiscountAttributes()) {
				TypeableEntity e = (TypeableEntity) entityObject;
				String ret = e.getAttributeValueAsString(getDiscountAttributeName());
				return ret;
			}
		}
		return null;
	}

	/**
	 * Unlike getDiscountType, this accepts any non-null entity, not only a TypeableEntity.
	 */
	public String getPurchaseDiscountType() {
		EntityObject entityObject = getOriginalBucketEntity();
		if (entityObject != null) {
			Report report = getRoot().getReportReference();
			if (report != null && report.shouldUseOnFlyDiscountAttributes()) {
				return entityObject.getAttributeValueAsString("Purchase_Price_Type");
			}
		}
		return null;
	}

	public float getTotalTieredSellDiscountPercent() {
		EntityObject entityObject = getOriginalBucketEntity();
		if (entityObject instanceof TypeableEntity) {
			Report report = getRoot().getReportReference();
			if (report != null && report.shouldUseOnFlyDiscountAttributes()) {
				TypeableEntity e = (TypeableEntity) entityObject;
				return e.getSellDiscount();
			}
		}
		return 0;
	}

	/**
	 * Feeds this node's list price, purchase price, discount type and tiered sell discount into
	 * calculateSellPrice, so with on-the-fly discounts off the sell price equals the list price.
	 */
	public float getUnitSellPrice() {
		return calculateSellPrice(getUnitListPrice(), getUnitPurchasePrice(), getDiscountType(), getTotalTieredSellDiscountPercent());
	}

	/**
	 * Equals the list price unless on-the-fly discount attributes are enabled, in which case the
	 * entity's purchase discount is taken off; zero when there is no typeable entity.
	 */
	public float getUnitPurchasePrice() {
		EntityObject entityObject = getOriginalBucketEntity();
		if (entityObject instanceof TypeableEntity) {
			TypeableEntity e = (TypeableEntity) entityObject;
			float listPrice = getUnitListPrice();
			Report report = getRoot().getReportReference();
			if (report != null && report.shouldUseOnFlyDiscountAttributes()) {
				listPrice = getUnitPurchasePrice(listPrice, e);
			}
			return listPrice;
		}
		return 0;
	}

	/**
	 * Adds one unit of each second-level and material child to this node's unit list price,
	 * without their quantities; other child kinds are ignored. For example, own 500, second-level
	 * children at 40 and 60, and one material at 25 give 625.
	 */
	public float getListPrice() {
		float listPrice = getUnitListPrice();

		Collection<GeneralQuoteSecondLevelBucket> secondLevelBuckets = getSecondLevelBuckets();

		for (GeneralQuoteSecondLevelBucket bucket : secondLevelBuckets) {
			listPrice += bucket.getUnitListPrice();
		}

		Collection<GeneralQuoteMaterialBucket> materialBuckets = getMaterialBuckets();

		for (GeneralQuoteMaterialBucket bucket : materialBuckets) {
			listPrice += bucket.getUnitListPrice();
		}

		return listPrice;
	}

	public String getListPriceForXML() {
		return format.format(getListPrice());
	}

	/**
	 * Sums unit sell prices over the same children as getListPrice, so the sell percentages below
	 * compare like with like.
	 */
	public float getSellPrice() {
		float sellPrice = getUnitSellPrice();

		Collection<GeneralQuoteSecondLevelBucket> secondLevelBuckets = getSecondLevelBuckets();

		for (GeneralQuoteSecondLevelBucket bucket : secondLevelBuckets) {
			sellPrice += bucket.getUnitSellPrice();
		}

		Collection<GeneralQuoteMaterialBucket> materialBuckets = getMaterialBuckets();

		for (GeneralQuoteMaterialBucket bucket : materialBuckets) {
			sellPrice += bucket.getUnitSellPrice();
		}

		return sellPrice;
	}

	public String getSellPriceForXML() {
		return format.format(getRoundedSellPrice());
	}

	/**
	 * Rounds to two decimals before any multiplication, so extended and total sell prices match
	 * the displayed unit price times quantity.
	 */
	public float getRoundedSellPrice() {
		return MathUtilities.roundFloat(getSellPrice(), 2);
	}

	public float getPurchasePrice() {
		float purchasePrice = getUnitPurchasePrice();

		Collection<GeneralQuoteSecondLevelBucket> secondLevelBuckets = getSecondLevelBuckets();

		for (GeneralQuoteSecondLevelBucket bucket : secondLevelBuckets) {
			purchasePrice += bucket.getUnitPurchasePrice();
		}

		Collection<GeneralQuoteMaterialBucket> materialBuckets = getMaterialBuckets();

		for (GeneralQuoteMaterialBucket bucket : materialBuckets) {
			purchasePrice += bucket.getUnitPurchasePrice();
		}

		return purchasePrice;
	}

	public String getPurchasePriceForXML() {
		return format.format(getRoundedPurchasePrice());
	}
	
	public float getRoundedPurchasePrice() {
		return MathUtilities.roundFloat(getPurchasePrice(), 2);
	}

	/**
	 * Extended list price is not rounded first, unlike the extended sell and purchase prices.
	 */
	public float getExtendedListPrice() {
		return getListPrice() * getTotalBucketQuantity();
	}

	public String getExtendedListPriceForXML() {
		return format.format(getExtendedListPrice());
	}

	public float getExtendedSellPrice() {
		return getSellPrice() * getTotalBucketQuantity();
	}

	public String getExtendedSellPriceForXML() {
		return format.format(getRoundedExtendedSellPrice());
	}

	/**
	 * Multiplies the already rounded unit price, so a unit of 33.333 with quantity 3 gives 33.33 ×
	 * 3 = 99.99 rather than 100.00.
	 */
	public float getRoundedExtendedSellPrice() {
		return getRoundedSellPrice() * getTotalBucketQuantity();
	}

	public float getExtendedPurchasePrice() {
		return getPurchasePrice() * getTotalBucketQuantity();
	}

	public String getExtendedPurchasePriceForXML() {
		return format.format(getRoundedExtendedPurchasePrice());
	}
	
	public float getRoundedExtendedPurchasePrice() {
		return (getRoundedPurchasePrice()) * getTotalBucketQuantity();
	}

	/**
	 * Discount below list, guarded against a zero list. A list of 1000 and a sell of 600 give 1 −
	 * 0.6 = 0.4, shown as "40.00%".
	 */
	public float getSellMinusDiscountPercent() {
		float listPrice = getListPrice();
		if (listPrice != 0f) {
			float retVal = 1f - (getSellPrice()) / listPrice;
			return retVal;
		}
		return 0f;
	}

	protected String getSellMinusDiscountForXML() {
		DecimalFormat df = new DecimalFormat("####0.00");
		String dAsS = df.format(getSellMinusDiscountPercent() * 100f) + "";
		return dAsS;
	}

	/**
	 * Markup over purchase, zero when the purchase is zero. A purchase of 500 and a sell of 600
	 * give 0.2, shown as "20.00%".
	 */
	public float getSellPlusDiscountPercent() {
		float purchasePrice = getPurchasePrice();
		if (purchasePrice != 0f) {
			return (getSellPrice()) / purchasePrice - 1f;
		}
		return 0f;
	}

	protected String getSellPlusDiscountForXML() {
		DecimalFormat df = new DecimalFormat("####0.00");
		String dAsS = df.format(getSellPlusDiscountPercent() * 100f) + "";
		return dAsS;
	}

	/**
	 * Margin as a share of sell, zero when sell is zero. A sell of 600 and a purchase of 450 give
	 * 150 / 600 = 0.25. The sell price is recomputed on each of the three calls.
	 */
	public float getMarginDiscountPercent() {
		if (getSellPrice() != 0f) {
			float numerator = getSellPrice() - getPurchasePrice();
			float demoninator = getSellPrice();
			return numerator / demoninator;
		}
		return 0f;
	}

	protected String getMarginDiscountForXML() {
		DecimalFormat df = new DecimalFormat("####0.00");
		String dAsS = df.format(getMarginDiscountPercent() * 100f) + "";
		return dAsS;
	}

	/**
	 * Reports a purchase discount only under on-the-fly discount attributes, matching when
	 * getUnitPurchasePrice applies it.
	 */
	public float getPurchaseDiscountPercent() {
		EntityObject entityObject = getOriginalBucketEntity();
		if (entityObject instanceof TypeableEntity) {
			Report report = getRoot().getReportReference();
			if (report != null && report.shouldUseOnFlyDiscountAttributes()) {
				TypeableEntity e = (TypeableEntity) entityObject;
				return e.getPurchaseDiscount();
			}
		}
		return 0;
	}

	public String getPurchaseDiscountForXML() {
		DecimalFormat df = new DecimalFormat("####0.00");
		String dAsS = df.format(getPurchaseDiscountPercent() * 100f) + "";
		return dAsS;
	}

	/**
	 * "Sell Minus" discounts list (100 at 0.3 gives 70), "Sell Plus" marks up purchase (60 at 0.3
	 * gives 78), and "Margin" grosses up purchase (60 at 0.4 gives 60 / 0.6 = 100). Any other
	 * type, including null, returns list. A margin of exactly 1 divides by zero and yields a float
	 * infinity.
	 */
	public static float calculateSellPrice(float listPrice, float purchasePrice,
			String discountType, float sellDiscountPercent) {
		if ("Sell Minus".equals(discountType)) {
			float discountedListPrice = (listPrice - (listPrice * sellDiscountPercent));
			return discountedListPrice;
		} else if ("Sell Plus".equals(discountType)) {
			return purchasePrice + (purchasePrice * sellDiscountPercent);
		} else if ("Margin".equals(discountType)) {
			return purchasePrice / (1f - sellDiscountPercent);
		}
		return listPrice;
	}

	public float getTotalListPrice() {
		return getExtendedListPrice();
	}

	/**
	 * Sell and purchase totals use the rounded extended figures, while the list total uses the
	 * unrounded one.
	 */
	public float getTotalSellPrice() {
		return getRoundedExtendedSellPrice();
	}

	public float getTotalPurchasePrice() {
		return getRoundedExtendedPurchasePrice();
	}

	/**
	 * Adds each item's referenced copy extended count to the inherited total; the items field may
	 * be null, in which case only the inherited total is returned.
	 */
	public int getTotalBucketQuantity() {
		int bucketQuantity = 0;
		if (items != null) {
			for (Iterator it = items.iterator(); it.hasNext();) {
				EntityObject entity = (EntityObject) it.next();
				bucketQuantity += entity.getReferencedCopyExtendedCount();
			}
		}
		return super.getTotalBucketQuantity() + bucketQuantity;
	}

	/**
	 * Adds this bucket once per typeable item under that item's current option, so a bucket
	 * holding three items of one option appears three times in that option's collection.
	 */
	public void collectFirstLevelBuckets(
			Map<OptionObject, Collection<GeneralQuoteFirstLevelBucket>> catalogTypeToFirstLevelBucketMap) {
		Collection<EntityObject> entities = getItems();
		for (Iterator it = entities.iterator(); it.hasNext();) {
			EntityObject entity = (EntityObject) it.next();
			if (entity instanceof TypeableEntity) {
				TypeableEntity e = (TypeableEntity) entity;
				OptionObject catalogType = e.getCurrentOption();
				Collection<GeneralQuoteFirstLevelBucket> firstLevelBuckets = catalogTypeToFirstLevelBucketMap.get(catalogType);
				if (firstLevelBuckets == null) {
					firstLevelBuckets = new Vector<GeneralQuoteFirstLevelBucket>();
					catalogTypeToFirstLevelBucketMap.put(catalogType, firstLevelBuckets);
				}
				firstLevelBuckets.add(this);
			}
		}
	}

	/**
	 * Like the price sums, child weights are counted once each and not multiplied by any quantity.
	 */
	public float getTotalBucketWeight() {
		float weight = getUnitWeight();
		Collection<GeneralQuoteSecondLevelBucket> secondLevelBuckets = getSecondLevelBuckets();
		for (GeneralQuoteSecondLevelBucket bucket : secondLevelBuckets) {
			weight += bucket.getUnitWeight();
		}
		Collection<GeneralQuoteMaterialBucket> materialBuckets = getMaterialBuckets();
		for (GeneralQuoteMaterialBucket bucket : materialBuckets) {
			weight += bucket.getUnitWeight();
		}
		return weight;
	}

	/**
	 * Restores sortIndex after the inherited fields, pairing with writeXMLFields, which writes it
	 * under the same element name.
	 */
	public void setFieldInfoFromXML(Node xmlNode) {
		super.setFieldInfoFromXML(xmlNode);

		sortIndex = XmlFileUtilities.getFloatValueFromXML("sortIndex", xmlNode,
				sortIndex);
	}

	protected void writeXMLFields(XMLWriter xmlWriter) throws IOException {
		super.writeXMLFields(xmlWriter);

		xmlWriter.writeTextElement("sortIndex", sortIndex + "");
	}

	/**
	 * Gathers the items of all direct children and writes their SIF option tags in the G-attribute
	 * order of this bucket's representative entity.
	 */
	public void writeGOsOut(FileWriter fw) throws IOException {
		Vector<EntityObject> subEntities = flattenItOut(this);

		writeSubEntitiesGOs(fw, subEntities);

	}

	/**
	 * A TreeMap keeps the G indexes ascending, so options are written in index order whatever
	 * order the attributes were found in.
	 */
	protected void writeSubEntitiesGOs(FileWriter fw, Vector<EntityObject> subEntities)
	throws IOException {
		EntityObject aEntity = getAEntity();
		TreeMap<Integer, String> gsMap = getGsOrder(aEntity);
		Set<Integer> keys = gsMap.keySet();
		for (Integer key : keys) {
			writeGOsOut(fw, subEntities, key, gsMap.get(key));
		}
	}

	/**
	 * Collects items from direct children only; neither the bucket's own items nor grandchildren
	 * are included, and a null bucket gives an empty list.
	 */
	public Vector<EntityObject> flattenItOut(GeneralQuoteFirstLevelBucket bucket) {
		Vector<EntityObject> toRet = new Vector<EntityObject>();
		if (bucket == null)
			return toRet;
		Iterator children = bucket.getChildren();
		while (children.hasNext()) {
			ReportNode rn = (ReportNode) children.next();
			if (rn != null) {
				Vector<EntityObject> nodeItems = rn.getItems();
				toRet.addAll(nodeItems);
			}
		}

		return toRet;
	}

	/**
	 * Probes attributes G0 through Gn with the catalog child count as n, inclusive, so a count of
	 * 2 checks G0, G1 and G2 and keeps only those that are present.
	 */
	public TreeMap<Integer, String> getGsOrder(EntityObject aEntity) {
		TreeMap<Integer, String> gsMap = new TreeMap<Integer, String>();
		if (aEntity == null) {
			return gsMap;
		}
		int brothers = aEntity.getCatalogChildCount();

		for (int i = 0; i <= brothers; i++) {
			if (aEntity.getAttributeValueAsString("G" + i) != null) {
				gsMap.put(i, aEntity.getAttributeValueAsString("G" + i));
			}
		}
		return gsMap;
	}

	/**
	 * Writes ON and OD for each typeable sub-entity whose current type ID equals gVal and whose
	 * SIF index equals the key. It then follows that entity's SO attribute through a copy that
	 * omits the entity, leaving the caller's list unchanged.
	 */
	public void writeGOsOut(FileWriter fw, Vector<EntityObject> subEntities,
			Integer brothers, String gVal) throws IOException {
		if (subEntities != null) {
			for (Iterator it = subEntities.iterator(); it.hasNext();) {
				EntityObject e = (EntityObject) it.next();
				if (e instanceof TypeableEntity) {
					TypeableEntity t = (TypeableEntity) e;
					if (t.getCurrentType().getId().equals(gVal)
							&& t.getSifIndex() == brothers) {
						fw.write(SIFReportWriter.getTag("ON", e.getONForSIF()));
						fw.write(SIFReportWriter.getTag("OD", e.getODForSIF()));
						Vector flatSO = (Vector) subEntities.clone();
						Attribute soAtt = e.getAttributeObject("SO");
						flatSO.remove(e);
						if (soAtt != null)
							writeOutSO(fw, flatSO, soAtt.getValueAsString());
					}
				}
			}
		}
	}

	/**
	 * Follows one link of the SO chain: the first typeable item whose type SIF ID equals soValue
	 * has its ON and OD attributes written, then its own SO is followed. Each step removes the
	 * matched item from a copy, so the list shrinks and the recursion ends. A missing match is
	 * reported on standard error and ends the chain.
	 */
	public void writeOutSO(FileWriter fw, Vector<EntityObject> subItems, String soValue)
	throws IOException {
		if (subItems == null)
			return;
		if (soValue == null) {
			return;
		}
		boolean found = false;
		for (EntityObject e : subItems) {
			if (!(e instanceof TypeableEntity))
				continue;
			String sifId = ((TypeableEntity) e).getCurrentType().getSifId();
			if (soValue != null && sifId != null && sifId.equals(soValue)) {
				found = true;
				String typeId = ((TypeableEntity) e).getCurrentType().getId();
				fw.write(SIFReportWriter.getTag("ON", e.getAttributeValueAsString("ON")));
				fw.write(SIFReportWriter.getTag("OD", e.getAttributeValueAsString("OD")));
				Vector flatSO = (Vector) subItems.clone();
				Attribute soAtt = e.getAttributeObject("SO");
				flatSO.remove(e);
				if (soAtt != null) {
					writeOutSO(fw, flatSO, soAtt.getValueAsString());
				}
				break;
			}
		}
		if (!found) {
			System.err.println("Could not find required SO: " + soValue);
		}
	}

	/**
	 * Starts from the bucket entity's description or SKU and appends child values as " (A,B)" only
	 * if some child contributed text. With both flags set the SKU wins. A comma goes before every
	 * typeable child after the first even when its value is empty, so SKUs A, none, B give "
	 * (A,,B)".
	 */
	private String getAppendedValues(boolean appendSKUs, boolean appendDescArray) {
		String rawValue = "";

		TypeableEntity entity = getTypeableEntity();
		if (entity != null) {
			if (appendDescArray)
				rawValue = getDescriptionForXML(entity);
			if (appendSKUs)
				rawValue = entity.getSKUForXML();
		}

		Vector<GeneralQuoteReportNode> childArray = getChildVector();
		StringBuffer extraDescription = new StringBuffer();
		boolean appendSomething = false;
		if (childArray.size() > 0) {
			extraDescription.append(" (");
			boolean first = true;
			for(GeneralQuoteReportNode node: getChildVector()){
				TypeableEntity childEntity = node.getTypeableEntity();
				if (childEntity != null) {
					if (!first)
						extraDescription.append(",");
					String val = null;
					if (appendDescArray)
						val = childEntity.getQuoteDescription();

					if (appendSKUs)
						val = childEntity.getSKUForXML();

					if (val != null && !val.isEmpty()) {
						extraDescription.append(val);
						appendSomething = true;
					}
					first = false;
				}
			}
			extraDescription.append(")");
		}
		return rawValue + (appendSomething ? extraDescription.toString() : "");
	}

	protected String getDescriptionForInventoryReport(){
		return getAppendedValues(false, true);
	}

	protected String getSKUForInventoryReport(){
		return getAppendedValues(true, false);
	}

	/**
	 * Adds an item only when this bucket holds entities. Description, tag, SKU and the cloned
	 * compare tree are fixed when the item is first built. User tag, quantity and entity list are
	 * refreshed on every call, and the user tag is blank when useTagName1 is false.
	 */
	public void populateInventory(Inventory inventory, boolean useTagName1){
		super.populateInventory(inventory, useTagName1);
		if (getItems().size() > 0) {
			if (inventoryItem ==  null) {
				CompareNode compTree = getCompareTree().cloneTree();
				inventoryItem = new InventoryItem(compTree, getDescriptionForInventoryReport(), getTag(), getSKUForInventoryReport());
			}
			inventoryItem.setUserTag(useTagName1 ? getUserTags("TagName1") : "");
			inventoryItem.setQuantity(getQuantityForXMLNumber(getTypeableEntity()));
			inventoryItem.setEntities(new ArrayList<EntityObject>(getItems()));
			inventory.addInventoryItem(inventoryItem);
		}
	}

	public float getDiscountedBucketTotal() {
		return getDiscountedPrice();
	}

	public float getBucketTotal() {
		return getTotalPrice();
	}
	/**
	 * The quantity argument is ignored; the result is the same as getBucketTotal().
	 */
	public float getBucketTotal(int quantity) {
		return getTotalPrice();
	}
	
	/**
	 * The counter argument is ignored; the unit price is returned for every counter.
	 */
	public float getBucketPrice(int counter){
		return getUnitPrice();
	}
	
	/**
	 * True only when the unit price is not positive and the entity has a ZeroPriceIgnore attribute
	 * whose value is not "true" in any letter case; a missing attribute gives false.
	 */
	public boolean isPriceZero(EntityObject entityObj){
		boolean retVal = false;
		if(getUnitPrice() <= 0 && entityObj != null && entityObj.getAttributeValueAsString("ZeroPriceIgnore") != null && !entityObj.getAttributeValueAsString("ZeroPriceIgnore").equalsIgnoreCase("true"))
			retVal = true;
		return retVal;
	}

	/**
	 * Orders the parts width × depth × height, taken from the X, Y and Z dimensions, for example
	 * "60 x 30 x 29". It returns the fixed message when any one of them is missing.
	 */
	public String getDimensionsForXML(TypeableEntity e){
		String heightForXML = getHeightForXML(e);
		String depthForXML = getDepthForXML(e);
		String widthForXML = getWidthForXML(e);
		if (heightForXML == null || depthForXML == null || widthForXML == null) {
			return "Dimensions not available";
		} else {
			return widthForXML + " x " + depthForXML + " x " + heightForXML;
		}
	}

	/**
	 * Looks up the parametric attribute first, then the plain one, then the static one, returning
	 * null only if all three are absent; width and depth follow the same order.
	 */
	public String getHeightForXML(TypeableEntity e){
		String h = e.getAttributeValueAsString("Para_ZDimension");
		if(h == null){
			h = e.getAttributeValueAsString("ZDimension");
			if(h == null)
				h = e.getAttributeValueAsString("ZDimension_Static");
		}
		return h;
	}

	public String getWidthForXML(TypeableEntity e){
		String w = e.getAttributeValueAsString("Para_XDimension");
		if(w == null){
			w = e.getAttributeValueAsString("XDimension");
			if(w == null)
				w = e.getAttributeValueAsString("XDimension_Static");
		}
		return w;
	}

	public String getDepthForXML(TypeableEntity e){
		String d = e.getAttributeValueAsString("Para_YDimension");
		if(d == null){
			d = e.getAttributeValueAsString("YDimension");
			if(d == null)
				d = e.getAttributeValueAsString("YDimension_Static");
		}
		return d;
	}
	
	/**
	 * Adds only this node and does not descend into its children.
	 */
	public void collectFirstLevelNodes(Collection<ReportNode> nodes) {
		nodes.add(this);
	}

	/**
	 * Nests the output node produced by the inherited builder beneath a node created for this
	 * bucket.
	 */
	@Override
	protected OutputNode buildOutputNode(CSVReportNodeBuilder builder, TypeableEntity entity, CSVReportable reportable, int level, int quantity) {
		OutputNode node = builder.createCSVOutputNode(entity, reportable, true, level, quantity);
		node.add(super.buildOutputNode(builder, entity, reportable, quantity, 1));
		return node;
	}
	
	@Override
	public boolean isReportOnly() {
		return false;
	}
	
	/**
	 * Falls back to 1 when the bucket has no typeable entity.
	 */
	public float getBucketDiscount() {
		TypeableEntity entity = getTypeableEntity();
		if (entity != null) {
			return entity.getDiscountOffList();
		} else {
			return 1;
		}
	}
	
	public int getQuoteType() {
		return 0;
	}
}
