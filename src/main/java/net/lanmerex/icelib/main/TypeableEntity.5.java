package net.lanmerex.icelib.main;
import com.dalmedex.icebox.icecore.entity.IceEntity;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import net.lanmerex.IceApp;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icelib.constants.IceBoxConfiguration;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.BooleanAttribute;
import net.lanmerex.icelib.main.commandmodules.OpenCommand;
import net.lanmerex.icelib.quote.ChildBucketCompiler;
import net.lanmerex.icelib.quote.Quote;
import net.lanmerex.icelib.quote.QuoteMaterialContainer;
import net.lanmerex.icelib.report.IgnoreSkuQuoteReportable;
import net.lanmerex.icelib.report.IndicatorQuoteReportable;
import net.lanmerex.icelib.report.QuoteReportable;
import net.lanmerex.icelib.report.Report;
import net.lanmerex.icelib.report.ReportLevelOptimizeQuoteReportable;
import net.lanmerex.icelib.report.quote.Quotable;
import net.lanmerex.icelib.warnings.WarningReason;
import net.lanmerex.icelib.warnings.WarningType;
import net.lanmerex.icelib.warnings.underwood.WarningMetaData;
import net.lanmerex.icelib.warnings.underwood.WarningMetaDataManager;
import net.lanmerex.utilities.PersistentFileManager;
import net.lanmerex.utilities.TreeSetStringUtility;
import net.lanmerex.xmlFiles.XMLWriter;
import net.dalmedex.icebox.utilities.Node;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.OptionIndicatorable;
import net.dalmedex.icecore.basemodule.interfaces.TypeableInterface;
import net.dalmedex.icecore.basemodule.util.SolutionComparor;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class TypeableEntity extends EntityObject implements TypeableInterface, Quotable, QuoteReportable,
		ReportLevelOptimizeQuoteReportable, IndicatorQuoteReportable, IgnoreSkuQuoteReportable,
		DrawingNumberCalculatable, OptionIndicatorable {

	protected TypeObject currentType;
	protected LightWeightTypeObject lwTypeCreatedFrom = null;
	protected OptionObject currentOption;

	@Deprecated
	public boolean selected = false;

	protected Vector materialsList = new Vector();

	// Variables for showing details and quote versions of material list
	protected Vector<QuoteMaterialContainer> materials = new Vector<>();
	private ChildBucketCompiler subBucketCompiler = null;

	public void getDrawingNumber(DrawingNumber drawingNumber) {
		String drawing = getAttributeValueAsString(getDrawingNumberAttributeKey());
		// A missing drawing attribute adds nothing to the drawing number.
		if (drawing != null) {
			drawingNumber.addDrawing(drawing);
		}
	}

	public final String getDrawingNumber() {
		DrawingNumber drawingNumber = new DrawingNumber();
		getDrawingNumber(drawingNumber);
		return drawingNumber.getDrawingString();
	}

	protected String getDrawingNumberAttributeKey() {
		return "DrawingNumber";
	}

	public String getPartNumber() {
		return getDrawingNumber();
	}

	@Override
	public Element getXMLRoot(Report report) {
		// The report's image setting is applied only while the quote XML is built, and the
		// entity's own setting is put back before the parsed root is returned.
		boolean oldRequiresImages = reportRequiresImages();
		setReportRequiresImages(report.requiresImages());
		DocumentBuilderFactory factory = IceApp.getDocumentBuilderFactory();
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			// Wrapping the fragments in a single Quote element gives the parser one document root.
			// Any parse failure makes this method return null.
			StringBuffer buff = new StringBuffer("<?xml version='1.0' encoding='Windows-1252' ?><Quote>");
			getQuoteXML(buff, report.getQuoteXMLType(), -1);
			buff.append("</Quote>");
			String xml = buff.toString();
			Element root = builder.parse(new ByteArrayInputStream(xml.getBytes())).getDocumentElement();
			setReportRequiresImages(oldRequiresImages);
			return root;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	public void getQuoteXML(StringBuffer buff, int quoteType, int parentCount) {

		if (reportRequiresImages()) {
			refreshQuoteImage();
		}

		// The material list must be compiled before getMaterialDetails, which reads the materials
		// vector that compiling fills.
		compileMaterialList();
		String details = getMaterialDetails();

		getQuoteNotesXML(buff, getQuoteNotes());
		String tagName = getTagNameAttribute();

		addXMLTag(buff, "description", replaceReservedCharForDesc(getQuoteDescription(), true));
		addXMLTag(buff, "descriptionDetails", getQuoteDetailLine() + " " + details);
		addXMLTag(buff, "materials", getQuoteFormattedMaterialDescriptions());
		addXMLTag(buff, "manufacturing_description", getManufacturingDescription());
		addXMLTag(buff, "price_status", isItemPricingCorrect() ? "1" : "0");
		addXMLTag(buff, "price_status_ignore", isZeroPricingIgnored() ? "1" : "0");
		addXMLTag(buff, "Manufacture_Ready", isReadyForManufacturing() + "");
		addXMLTag(buff, "is_report_only", isReportOnly() + "");

		if (canQuoteCompareUserTags()) {
			addXMLTag(buff, "Tag_Name", replaceReservedCharForDesc(tagName, true));
		}

		if (showShippableTagsOnQuote()) {
			addXMLTag(buff, "Report_Tag", getShippingTag());
		}

		addXMLTag(buff, "hash", "" + hashCode());
		addXMLTag(buff, "midCondition", "" + getMidCondition());
		addExtraQuoteInfo(buff);

		// Add finish description
		addXMLTag(buff, "finish_family", getFinishFamily());
		addXMLTag(buff, "finish", getFinishDescription());

		// Add warnings information
		buff.append(getWarningsXML());

		// add sku information
		if (!getSKU().equalsIgnoreCase("")) {
			addXMLTag(buff, "sku", replaceReservedCharForDesc(getSKU(), true));
			addEscapedXMLTag(buff, "sku-caption", getSKU());
		}

		// Add order name
		if (getSolution() != null) {
			addXMLTag(buff, "order_name", getSolution().getIceFileNameWithoutExtension());
		}

		addXMLTag(buff, "RawMatId", getRawMaterialId());
		addXMLTag(buff, "DrawingNumber", getDrawingNumber());

		if (reportRequiresImages()) {
			String img = getXMLImage(true, parentCount);

			// A path beginning with a backslash is made relative to the current directory, so
			// "\img\a.png" becomes ".\img\a.png".
			if (img.startsWith("\\")) {
				img = "." + img;
			}

			addXMLTag(buff, "quote-image", img);
			addXMLTag(buff, "det-image", img);
		}

		addXMLTag(buff, "centerPoint", getBasePoint3f().toString());
		addXMLTag(buff, "Type", getCurrentType().getId());
		addXMLTag(buff, "Option", getCurrentOption().getId());
		addXMLTag(buff, "AlternateOptionID", getAlternateOptionID());

		// Inserts large images only when the report requires images.
		if (reportRequiresImages()) {
			addXMLTag(buff, "large-image", getLargeQuoteImageFilename(parentCount));
		}
		addXMLTag(buff, "manufacture_label", getManufactureLabel());
		addXMLTag(buff, "manufacturer_code", getManufacturerCode());
		addXMLTag(buff, "graphic_file", getGraphicFileAttribute());
		
		// The sub-child bucket is rebuilt on every call. An item with no sub-children emits
		// expanded details only when quote expansion is enabled; otherwise its sub-children are
		// emitted.
		subBucketCompiler = new ChildBucketCompiler(reportRequiresImages());
		compileListOfSubChildren(subBucketCompiler, quoteType);
		if (subBucketCompiler.getAllSubChildrenVector().size() == 0) {
			if (IceBoxConfiguration.isEnableQuoteExpand()) {
				addXMLTag(buff, "details", getMyDetailsXML(quoteType, 1));
			}
		} else {
			addXMLTag(buff, "quote-children", subBucketCompiler.getXML("quote-child", quoteType, 1));
		}

		// manufacturing information
		addXMLTag(buff, "isShippable", "" + isManufactureAssemblyPart());
		addXMLTag(buff, "ManufactureTag", getManufactureTag());
		addXMLTag(buff, "MA_ID_Tag", getManufactureAssemblyIDTag());
		addXMLTag(buff, "MA_Type_Tag", getMATTText());
		addXMLTag(buff, "MSGR_TAG", getShippingTag());
	}

	public Set<WarningReason> getBranchWarnings() {
		Set<WarningReason> totalWarnings = new HashSet<>();
		// Walks from this item up through every parent. The set collapses a reason reported at
		// several levels into one entry.
		for (EntityObject entity = this; entity != null; entity = entity.getParentEntity()) {
			if (entity.checkXMLWarnings(false)) {
				for (WarningReason reason : entity.getXMLWarningReasons(false)) {
					totalWarnings.add(reason);
				}
			}
		}
		return totalWarnings;
	}

	public String getReviewBoardComments() {
		Set<String> comments = new HashSet<>();

		for (WarningReason reason : getBranchWarnings()) {
			// Only red warnings that have a non-empty metadata note are listed, each as
			// "number-note", joined by " _,_ ". Set order is not fixed, so the order of the list
			// isn't either. Returns an empty string when nothing matches.
			if (reason.getWarningLevel().getWarningType() == WarningType.RED) {
				WarningMetaData data = WarningMetaDataManager.instance().get(reason);
				if (data != null && !data.getNote().isEmpty()) {
					comments.add(reason.getWarningNumber() + "-" + data.getNote());
				}
			}
		}

		StringBuilder commentList = new StringBuilder();
		boolean first = true;
		
		for (String comment : comments) {
			if (first) {
				first = false;
			} else {
				commentList.append(" _,_ ");
			}
			commentList.append(comment);
		}
		
		return commentList.toString();
	}

	public String getMaterialDetails() {
		String details = "";

		// The materials vector is locked for the whole loop so the list cannot change while it is
		// being joined. An empty list yields "".
		synchronized (materials) {
			for (Iterator itr = materials.iterator(); itr.hasNext();) {
				QuoteMaterialContainer qmc = (QuoteMaterialContainer) itr.next();
				details += qmc.getDescription();
				if (itr.hasNext()) {
					details += ", ";
				}
			}
		}

		return details;
	}

	/**
	 * Gets quote notes
	 */
	public final Collection<String> getQuoteNotes() {
		Collection<String> ret = new TreeSetStringUtility<>();

		getQuoteNotes(ret);

		return ret;
	}

	/**
	 * Hook for subclasses to add notes. By default no notes are added.
	 */
	public void getQuoteNotes(Collection<String> ret) {

	}

	/**
	 * Adds quote notes to the given StringBuffer
	 */
	public void getQuoteNotesXML(StringBuffer buff, Collection<String> quoteNotes) {
		StringBuffer sb = new StringBuffer();

		for (String quoteNote : quoteNotes) {
			addXMLTag(sb, "QuoteNote", quoteNote);
		}

		// The QuoteNotes element is always written, even when there are no notes.
		addXMLTag(buff, "QuoteNotes", sb.toString());
	}

	/**
	 * returns the warnings of this item as XML.
	 */
	protected String getWarningsXML() {
		StringBuffer buf = new StringBuffer();
		if (checkXMLWarnings(true)) {
			addXMLTag(buf, "hasWarnings", "1");
			Vector warnings = getXMLWarningReasons(true);
			buf.append("<warnings>");
			for (int i = 0; i < warnings.size(); i++) {
				// The reason is encoded first and then split, so each line of a multi-line reason
				// becomes its own desc element.
				String[] warningDescs = Quote.XMLEncode(((WarningReason) warnings.elementAt(i)).getReason()).split("\n");
				buf.append("<warning>");
				// The icon path is written relative to two directories up from the report.
				buf.append(" <img>" + "../../" + ((WarningReason) warnings.elementAt(i)).getIconPath() + "</img>");
				buf.append(
						" <number>" + ((WarningReason)warnings.elementAt(i)).getWarningDisplayNameForQuote() + "</number>");
				buf.append("<descs>");
				for (int j = 0; j < warningDescs.length; j++) {
					buf.append(" <desc>" + warningDescs[j] + "</desc>");
				}
				buf.append("</descs>");
				buf.append("</warning>");
			}
			buf.append("</warnings>");
		} else {
			addXMLTag(buf, "hasWarnings", "0");
		}

		return buf.toString();
	}

	/**
	 * returns Strings for children warnings.
	 */
	protected String getWarningsXMLForChildren() {
		StringBuffer buf = new StringBuffer();
		String warnings = getWarningsForChildren();
		if (warnings == null || warnings.trim().equalsIgnoreCase("")) {
			// The flag here is named hasWarning, not hasWarnings as in getWarningsXML.
			addXMLTag(buf, "hasWarning", "0");
		} else {
			addXMLTag(buf, "hasWarning", "1");

			addXMLTag(buf, "warnings", getChildrenWarningsXML());
		}

		return buf.toString();
	}

	/**
	 *
	 * @return The graphic filename specific to that item, might be blank for
	 *         some items
	 */
	private String getGraphicFileAttribute() {
		String graphicFilenamePath = "";
		if (containsAttributeKey("GraphicFilePath")) {
			graphicFilenamePath = getAttributeValueAsString("GraphicFilePath");
		}
		return graphicFilenamePath;
	}

	@Override
	public String getAlternateOptionID() {
		// When the attribute is absent, the current option's id is used.
		String currentValue = getAttributeValueAsString("AlternateOptionID");
		if (currentValue != null) {
			return currentValue;
		}

		// default value
		return getCurrentOption().getId();
	}

	/**
	 * Adds this item if it is a sub-child, then recurses through TypeableEntity children. Quote
	 * stoppers below this item are skipped along with their whole subtree, and non-typeable
	 * children are never descended into.
	 */
	public void compileListOfSubChildren(ChildBucketCompiler subBucketCompiler, int quoteType) {
		if (isItemASubChild()) {
			subBucketCompiler.add(this);
		}

		EntityObject object = null;
		for (int i = 0; i < getChildCount(); i++) {
			object = (EntityObject) getChildAt(i);
			if (object instanceof TypeableEntity) {
				TypeableEntity entObj = (TypeableEntity) object;
				if (!entObj.isItemQuoteStopper()) {
					entObj.compileListOfSubChildren(subBucketCompiler, quoteType);
				}
			}
		}
	}

	/**
	 * default implementation: returns the detail XML of this item unless it
	 * is a quote stopper
	 */
	@Override
	public String getChildDetailXML(int quoteType, int parentCount) {
		StringBuffer quoteBuffer = new StringBuffer();
		if (!isItemQuoteStopper()) {
			quoteBuffer.append(getMyDetailsXML(quoteType, parentCount));
		}
		return (quoteBuffer.toString());
	}

	/**
	 * For example, a parent count of 3 with a count of 2 gives 6.
	 */
	protected int calculateTotalCount(int parentCount) {
		return parentCount * getCount();
	}

	protected boolean hasPriceForDetailsXML(float amount) {
		return amount > 0f;
	}

	@Override
	protected String getMyDetailsXML(int quoteType, int parentCount) {
		StringBuffer detailsBuffer = new StringBuffer();
		float price = getOwnAmount(quoteType, true);
		if (!isMyPricingStatusOK(price, calculateTotalCount(parentCount))) {
			addReferenceToZeroPricedItem(this);
		}
		if (isItemDisplayableInDetails() || hasPriceForDetailsXML(price) || isQuoteVisibleItem()) {
			// A zero-count item is still checked for zero pricing above but produces no detail
			// row.
			if (getCount() > 0) {
				detailsBuffer.append(getDetailXML("detail-item", price, quoteType, parentCount));
			}
		}

		EntityObject entity = null;
		for (int i = 0; i < getChildCount(); i++) {
			entity = getChildEntityAt(i);
			if (entity instanceof TypeableEntity && !((TypeableEntity) entity).isItemASubChild()
					&& !((TypeableEntity) entity).isItemQuoteStopper()) {
				boolean b = entity.reportRequiresImages();
				entity.setReportRequiresImages(reportRequiresImages());
				// Children receive this item's own count as their parent count, not the
				// accumulated total. Each child's image setting is temporarily replaced with this
				// item's setting and restored after its XML is built.
				detailsBuffer.append(entity.getChildDetailXML(quoteType, getCount()));
				entity.setReportRequiresImages(b);
			}
		}

		return detailsBuffer.toString();
	}

	/**
	 * With cost information, a non-positive price or a zero total count fails. Otherwise, and in
	 * every case without cost information, the option's availability decides.
	 */
	protected boolean isMyPricingStatusOK(float price, int totalCount) {
		if (hasCostInfo()) {
			if (price <= 0 || totalCount == 0) {
				return false;
			}
		}

		return getCurrentOption().isAvailable();
	}

	public boolean checkType(TypeableEntity expectedParent) {
		for (RequiredChildTypeContainer typeCon : getCurrentOption().getTypeKeyList()) {
			// Null containers and containers without a type are ignored. Returns true only if the
			// parent's type is among the current option's required child types.
			if ((typeCon == null) || (typeCon.getType() == null)) {
				continue;
			}

			if (expectedParent.getCurrentType().equals(typeCon.getType())) {
				return true;
			}
		}

		return false;
	}

	public void removeExistingType(TypeableEntity entity) {
		// Only the first child of the matching type is removed. The break also stops iteration
		// right after the child list has changed.
		for (Iterator itr = getChildren(); itr.hasNext();) {
			EntityObject obj = (EntityObject) itr.next();

			if (obj instanceof TypeableEntity) {
				if (((TypeableEntity) obj).getCurrentType().equals(entity.getCurrentType())) {
					removeFromTree(obj);
					obj.destroy();
					break;
				}
			}
		}
	}

	/**
	 * Missing attribute means the item is not a sub-child.
	 */
	public boolean isItemASubChild() {
		boolean status = false;
		BooleanAttribute booleanAttribute = (BooleanAttribute) getAttributeObject("QuoteSubChild");
		
		if (booleanAttribute != null) {
			status = booleanAttribute.getCurrentValue();
		}

		return status;
	}

	@Override
	public String getQuoteSubChildrenXML(int quoteType, int parentCount) {
		StringBuffer buf = new StringBuffer();

		float price = getOwnAmount(quoteType, true);
		int totalCount = parentCount * getCount();

		if (isItemASubChild()) {
			if (!isItemQuoteStopper()) {
				// Stoppers keep their unit price; others are priced for the whole quantity. For
				// example, a unit price of 10 with a parent count of 2 and a count of 3 gives 60.
				price = price * totalCount;
			}
			buf.append(getSubChildXML("quote-child", price, quoteType, totalCount));
		}

		return buf.toString();
	}

	public boolean isManufactureAssemblyPart() {
		boolean shippable = false;
		// Defaults to false when the attribute is absent.
		if (containsAttributeKey("IsManufactureAssemblyPart")) {
			shippable = ((BooleanAttribute) getAttributeObject("IsManufactureAssemblyPart")).getCurrentValue();
		}

		return shippable;
	}

	protected void addXMLTag(StringBuffer sb, String tagName, String content) {
		sb.append("<");
		sb.append(tagName);
		sb.append(">");
		sb.append(Quote.XMLEncode(content));
		sb.append("</");
		sb.append(tagName);
		sb.append(">");
	}

	// this does not XMLencode
	protected void addEscapedXMLTag(StringBuffer sb, String tagName, String content) {
		sb.append("<");
		sb.append(tagName);
		sb.append(">");
		// Only ampersands are escaped after the reserved-character replacement.
		sb.append(replaceReservedCharForDesc(content, false).replaceAll("&", "&amp;"));
		sb.append("</");
		sb.append(tagName);
		sb.append(">");
	}

	/**
	 * selects the object passed in
	 *
	 * @param b
	 *            boolean true to select, false to deselect
	 */
	@Override
	public void setSelected(boolean b) {
		setSelected(b, getSolution());
	}

	@Override
	public void setSelected(boolean b, Solution sol) {
		// The solution's selection is touched only when the state actually changes. With a null
		// solution, only the flag is updated.
		if (this.selected != b) {
			this.selected = b;

			if (sol != null) {
				if (b) {
					sol.addSelectedEntity(this);
				} else {
					sol.removeSelectedEntity(this);
				}
			}
		}
	}

	/**
	 * true if the object is selected, false if not.
	 */
	@Override
	public boolean isSelected() {
		return selected;
	}

	public Attribute getStaticIndicatorAttribute(HashMap attributes) {
		Attribute returnValue = null;
		// returns the last attribute that is an indicator and not static.

		Object[] keyArray = attributes.keySet().toArray();
		// HashMap iteration order is not defined, so when several attributes match, which one is
		// returned is not fixed.
		for (int i = 0; i < keyArray.length; i++) {
			Attribute attr = (Attribute) attributes.get(keyArray[i]);
			if (attr.getAttributeProxy().isIndicator()
					&& !attr.getAttributeProxy().isStatic()) {
				returnValue = attr;
			}
		}

		return returnValue;
	}

	public Vector getMaterialsList() {
		return materialsList;
	}

	public void setMaterialsList(Vector materialsList) {
		this.materialsList = materialsList;
	}

	/**
	 * Default to return null. Override for specific behavior.
	 */
	protected QuoteMaterialContainer findColor() {
		return null;
	}

	public Attribute findDefaultValueLookingDownPublic(Attribute a, Collection<IceEntity> childEntities, IceEntity ent) {
		return findDefaultValueLookingDown(a, childEntities, ent);
	}

	public Attribute findDefaultValueLookingUpPublic(Attribute a, Collection<IceEntity> childEntities, IceEntity ent) {
		return findDefaultValueLookingUp(a, childEntities, ent);
	}

	@Override
	protected void writeXMLFields(XMLWriter xw, PersistentFileManager.FileWriter fw) throws IOException {
		super.writeXMLFields(xw, fw);
		xw.writeTextElement("type", getCurrentType().getId());
		xw.writeTextElement("option", getCurrentOption().getId());
		// An empty string is written when the entity was not created from a lightweight type.
		xw.writeTextElement("lwtype", getLwTypeCreatedFrom() != null ? getLwTypeCreatedFrom().getId() : "");

		// Catalog and part names are written only for catalog options.
		if (getCurrentOption() instanceof CatalogOptionObject) {
			xw.writeTextElement("catalogName", ((CatalogOptionObject) getCurrentOption()).getCatalogDatabase());
			xw.writeTextElement("partName", ((CatalogOptionObject) getCurrentOption()).getPartName());
		}
	}

	@Override
	protected void setFieldInfoFromXMLGeneralInternal(Node node, IceEntity parentEntity,
			PersistentFileManager.FileReader fr) {
		super.setFieldInfoFromXMLGeneralInternal(node, parentEntity, fr);

		String typeName = getStringValueFromXML("type", node, "");
		String lwTypeName = getStringValueFromXML("lwtype", node, null);
		typeName = upgradeTypeName(lwTypeName, typeName, node);
		// Type and option are resolved in two passes: the first type resolution supplies the
		// default option id used when the file has no option element, and the type name is then
		// upgraded again using the upgraded option name before it is resolved for good.
		currentType = Solution.typeObjectByName(typeName);
		String optionName = "";
		optionName = getStringValueFromXML("option", node, currentType.getDefaultOption().getId());
		optionName = upgradeOptionName(optionName);
		OptionObject opt = Solution.optionObjectByName(optionName);

		typeName = upgradeTypeName(typeName, optionName);
		currentType = Solution.typeObjectByName(typeName);

		OpenCommand.addLoadedOption(this, opt);
		if (IceBoxApp.LOAD_COMPARE && (opt != null)) {
			SolutionComparor.getInstance().addEntity(this, opt);
		}

		// A loaded option is kept only when the final type lists it as possible; otherwise
		// selectNextBestOption may choose one, and the type's default option is the last fallback.
		if (currentType.getPossibleOptionVector().contains(opt)) {
			currentOption = opt;
		}
		selectNextBestOption(opt);
		if (currentOption == null) {
			if (currentType != null) {
				currentOption = currentType.getDefaultOption();
			}
		}

		if (lwTypeName != null) {
			this.lwTypeCreatedFrom = Solution.lwTypeObjectByName(upgradeLWTypeName(lwTypeName));
		}
	}

	protected void selectNextBestOption(OptionObject tryThisOption) {

	}

	public boolean validateOptionsOnSolve() {
		return false;
	}
}
