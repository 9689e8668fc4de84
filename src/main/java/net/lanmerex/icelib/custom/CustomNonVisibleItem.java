package net.lanmerex.icelib.custom;

import com.dalmedex.icebox.icecore.aspects.IceAttributesProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.IceTypedProvisoryAspect;
import com.dalmedex.icebox.icecore.nonvisibles.framework.AttributeConversationError;
import com.dalmedex.icebox.icecore.nonvisibles.utils.CatalogItemUtilities;

import java.awt.Image;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.tree.DefaultMutableTreeNode;

import net.lanmerex.icebox.Manufacturers;
import net.lanmerex.icelib.main.DrawMode;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.FloatAttribute;
import net.lanmerex.icelib.main.attributes.StringAttribute;
import net.lanmerex.icelib.quote.QuoteBucketCompiler;
import net.lanmerex.icelib.report.compare.CompareNode;
import net.lanmerex.icelib.ui.attribute.explorer.ui.entity.PossibleValue;
import net.lanmerex.icelib.ui.attribute.explorer.utility.AttributeExplorerMode;
import net.lanmerex.icelib.ui.attribute.explorer.utility.InheritanceTypes;
import net.lanmerex.icelib.warnings.WarningReason0032;
import net.lanmerex.utilities.PersistentFileManager;
import net.lanmerex.xmlFiles.XMLWriter;
import net.dalmedex.icebox.utilities.ItemCounter;
import net.dalmedex.icebox.utilities.Node;
import net.dalmedex.icecore.plugin.PluginManager;
import net.dalmedex.icecore.plugin.systemInterfaces.IceQuoteAdapter;

/**
 * Custom non-visible quote line whose quantity lives in two places: the ItemCounter count and a
 * quantity attribute whose key is stored in "CustomCatalogItemQuantityKey". The methods below keep
 * the two in step.
 */
public class CustomNonVisibleItem extends ItemCounter implements NonVisibleItem
{
	private static final long serialVersionUID = 1L;
	/**
	 * -1 means no legacy "count" was found in the XML. It is read in setFieldInfoFromXML and
	 * applied only once the attribute map has loaded.
	 */
	private int upgradeCount = -1;

	public CustomNonVisibleItem(String entityId, TypeObject _type, OptionObject _option)
	{
		super(entityId, _type, _option);
		// A new item always starts with a quantity of 1.
		setCount(1);
	}

	public CustomNonVisibleItem(String entityId, TypeObject _type)
	{
		this(entityId, _type, _type.getDefaultOption());
	}

	// #####################################################################
	// ############################# CLONING ###############################
	// #####################################################################

	public CustomNonVisibleItem buildClone(CustomNonVisibleItem clone)
	{
		super.buildClone(clone);
		return clone;
	}

	public Object clone()
	{
		// A new item is built with the same id, type and option, and the parent copies the rest of
		// the state into it.
		return buildClone(new CustomNonVisibleItem(getId(), currentType, currentOption));
	}

	// #####################################################################
	// ######################## HEADINGS/DESC ##############################
	// #####################################################################

	public String getQuoteHeading()
	{
		// If this is a furniture quote, then the heading/sub-heading should be
		// simply 'Extra Charges'
		if(isFurnitureQuote())
			return "Extra Charges";

		// Put this sub-heading at the top level of the heading
		Attribute attr = getAttributeObject("Custom_QuoteHeading");

		// The attribute is assumed to be a StringAttribute; any other kind throws
		// ClassCastException.
		if(attr != null)
			return ((StringAttribute) attr).getCurrentValue();

		return "Custom";
	}

	public String getQuoteSubHeading()
	{
		// If this is a furniture quote, then the heading/sub-heading should be
		// simply 'Extra Charges'
		if(isFurnitureQuote())
			return "Extra Charges";

		Attribute attr = getAttributeObject("Custom_QuoteSubHeading");

		if(attr != null)
			return ((StringAttribute) attr).getCurrentValue();

		return "Custom";
	}

	public String getReportMainHeading()
	{
		return getQuoteHeading();
	}

	public String getReportSubHeading()
	{
		return getQuoteSubHeading();
	}

	public float getQuoteHeadingIndex()
	{
		Attribute attr = getAttributeObject("Custom_QuoteHeadingIndex");

		if(attr != null)
			return ((FloatAttribute) attr).getCurrentValue();

		// -1 marks "no index set" when the attribute is absent.
		return -1F;
	}

	public float getQuoteSubHeadingIndex()
	{
		Attribute attr = getAttributeObject("Custom_QuoteSubHeadingIndex");

		if(attr != null)
			return ((FloatAttribute) attr).getCurrentValue();

		return -1F;
	}

	public void setDescription(String desc)
	{
		Attribute attr = getAttributeObject("Custom_Description");

		// The description is stored in the attribute when it exists, so getDescription reads back
		// the same value.
		if(attr != null)
			attr.setCurrentValueAsString(desc);
		else
			super.setDescription(desc);
	}

	public String getDescription()
	{
		Attribute attr = getAttributeObject("Custom_Description");

		if(attr != null)
			return ((StringAttribute) attr).getCurrentValue();
		else
			return super.getDescription();
	}

	public String getQuoteDescription()
	{
		return getDescription();
	}

	public String getDescriptionText()
	{
		return getDescription();
	}

	// #####################################################################
	// ########################### PRICING #################################
	// #####################################################################

	public float getSFN()
	{
		Attribute attr = getAttributeObject("SFNAmount");

		if(attr != null)
			return ((FloatAttribute) attr).getCurrentValue();

		return 0F;
	}

	// #####################################################################
	// ############################ XML SAVING #############################
	// #####################################################################

	protected void writeXMLFields(XMLWriter xmlStream, PersistentFileManager.FileWriter pfmWriter) throws IOException
	{
		super.writeXMLFields(xmlStream, pfmWriter);
	}

	// #####################################################################
	// ############################ XML LOADING ############################
	// #####################################################################

	protected void setFieldInfoFromXML(Node xmlElement, DefaultMutableTreeNode currentNode, PersistentFileManager.FileReader pfmReader)
	{
		super.setFieldInfoFromXML(xmlElement, currentNode, pfmReader);

		// we are now setting the quantity using the 'count' on the old xml
		upgradeCount = getIntValueFromXML("count", xmlElement, -1);
	}

	public void setAttributeHashMapFromXML(Node xmlElement)
	{
		super.setAttributeHashMapFromXML(xmlElement);

		// we are now setting the quantity using the 'count' on the old xml
		if(upgradeCount != -1)
			setCount(upgradeCount);
	}

	// #####################################################################
	// ######################## MISC / UNKNOWN #############################
	// #####################################################################

	public boolean quoteCompare(Object comparison, int quoteType)
	{
		// This type never reports a quote match.
		return false;
	}

	protected void populateCompareNodeWithExtraValues(Class compareClass, CompareNode node)
	{
		// These values are added before the parent's, in the same order that compareExtraValues
		// checks them.
		node.addCompareValue("SFNAmount", getSFN());
		node.addCompareValue("Description", getDescriptionText());

		super.populateCompareNodeWithExtraValues(compareClass, node);
	}

	protected boolean compareExtraValues(Class compareClass, CompareNode node)
	{
		boolean equals = super.compareExtraValues(compareClass, node);

		// The checks short-circuit, so once one fails the later comparisons are skipped.
		equals = equals && node.compareRequiredValue("SFNAmount", Float.valueOf(getSFN()));
		equals = equals && node.compareRequiredValue("Description", getDescriptionText());

		return equals;
	}

	public void handleWarnings()
	{
		super.handleWarnings();

		WarningReason0032.addRequiredWarning(this);
	}

	public boolean isQuoteable(String quoteType)
	{
		// The rules are: "LANMEREX Millwork" is also quoted on DMF; a null or blank Custom_Quote is
		// quoteable for any type; otherwise the match is case-insensitive. quoteType must be
		// non-null whenever Custom_Quote is set.
		String quote = getAttributeValueAsString("Custom_Quote");

		// If we're trying to quote as a DMF the item, but this custom non-vis
		// item is set to the millwork quote type, then allow it, so it is
		// included on the DMF quote
		if(quote != null && quote.equalsIgnoreCase("LANMEREX Millwork") && quoteType.equalsIgnoreCase("DMF"))
		{
			return true;
		}
		else if(quote != null && !quote.equalsIgnoreCase(""))
		{
			return quote.equalsIgnoreCase(quoteType);
		}

		return true;
	}

	public void setUserTag(String tagname)
	{
		// The TagName attribute must exist, or this throws NullPointerException.
		getAttributeObject("TagName").setCurrentValueAsString(tagname);
	}

	public TypeableEntity getChildEntity()
	{
		return null;
	}

	public boolean isDiscountable()
	{
		return false;
	}

	public boolean addToQuoteBuckets(QuoteBucketCompiler compiler, int quoteType, String quoteTypeName)
	{
		// The item is added only when it is a quote stopper and matches the type. The method
		// returns true either way.
		if(isItemQuoteStopper())
		{
			if(isQuoteable(quoteTypeName))
				compiler.add(this);
		}
		return true;
	}

	public void addOnTheFlyAttribute()
	{
		super.addOnTheFlyAttribute();

		// P1 is rebuilt only when its proxy exists, and it takes SFNAmount's value as a string.
		if(getAttributeProxy("P1") != null)
			createNewAttribute("P1", getAttributeValueAsString("SFNAmount"), true, false);
	}

	public void removeOnTheFlyAttribute()
	{
		super.removeOnTheFlyAttribute();
	}

	public void setLocalVariables(String string)
	{
		super.setLocalVariables(string);
	}

	public void getOnTheFlyAttributes(Collection<Attribute> localAttributes)
	{
		super.getOnTheFlyAttributes(localAttributes);

		Attribute attr = getAttributeObject("P1");
		if(attr != null)
			localAttributes.add(attr);
	}

	public float getRCS()
	{
		// On a furniture quote the price is the SFN amount, not the inherited RCS.
		if(isFurnitureQuote())
			return getSFN();
		else
			return super.getRCS();
	}

	public Vector<String> getPossibleQuoteTypes()
	{
		return Manufacturers.getPossibleQuoteTypes();
	}

	public boolean allowQuoteTypeChoice()
	{
		return true;
	}

	public String getCurrentQuoteType()
	{
		return this.getAttributeValueAsString("Custom_Quote");
	}

	public NonVisibleItemContainer createNewCatalogItemContainer(Solution solution)
	{
		// Each call creates a new container and adds it to the solution tree.
		CustomNonVisibleItemContainer ctn = new CustomNonVisibleItemContainer("CustomNonVisibleItemContainer", "Custom Non-Visible Item Container");
		solution.addToTree(ctn);
		return ctn;
	}

	public float getUnitPrice()
	{
		return getOwnAmount(0, true);
	}

	public void calculateQuoteChoice()
	{
		Attribute attr = getAttributeObject("Custom_Quote");

		if(attr != null)
		{
			Vector vo = getPossibleQuoteTypes();

			// With no possible quote types, Custom_Quote is left unchanged; otherwise the first
			// one wins.
			if(vo.size() > 0)
			{
				attr.setCurrentValueAsString((String) vo.firstElement());
			}
		}
	}

	public NonVisibleItemContainer getParentContainer()
	{
		return getParent(NonVisibleItemContainer.class);
	}

	/**
	 * Returns whether this item should show up on the furniture quote or not.
	 * 
	 * @return true if the current quote type is a furniture quote type
	 */
	private boolean isFurnitureQuote()
	{
		boolean furnitureQuote = false;

		String quoteType = getCurrentQuoteType();

		// The match is exact and case-sensitive, unlike isQuoteable. A null quote type is never a
		// furniture quote.
		for(IceQuoteAdapter adapter : PluginManager.getIceBoxMainPanelCustomizer().getIceQuoteAdapters())
		{
			String furnitureQuoteType = adapter.getQuoteTypeNameForNonVisibleItems();
			if(quoteType != null && quoteType.equals(furnitureQuoteType))
			{
				furnitureQuote = true;
				break;
			}
		}

		return furnitureQuote;
	}

	private void swtichTypeBasedOnQuoteType()
	{
		// if the quote type has changed, we need to switch out TYPE
		String quote = getAttributeValueAsString("Custom_Quote", "");
		// An unset Custom_Quote looks up the empty string. Any quote type missing from the map
		// falls back to the generic type.
		String type = Manufacturers.getCustomNonVisibleItemTypeMap().get(quote);
		if(type == null)
		{
			// sanity check...
			type = "CustomNonVisibleItemType";
		}

		// and set the type on the entity...
		setCurrentType(Solution.typeObjectByName(type));
	}

	/**
	 * The type switch and the quantity sync run before super.solve, so the solve sees the new type
	 * and a matching quantity attribute.
	 */
	public void solve()
	{
		// only set the type and validate the legacy quantity if we're modified
		if(isModified())
		{
			swtichTypeBasedOnQuoteType();
			validateLegacyQuantity();
		}
		
		// let our parent classes takeover now
		super.solve();
	}
	
	private void validateLegacyQuantity()
	{
		// we need to check if the real quantity has changed, and if so, simulate an interaction with the editor.
		int quantity = getCount();
		IceAttributesProvisoryAspect iapa = getAspect(IceAttributesProvisoryAspect.class);
		// A missing quantity attribute reads as 1. For example, a count of 3 with no attribute
		// pushes "3" into it.
		if (iapa != null && quantity != iapa.integerValue(getQuantityAttributeKey(), 1))
		{
			// the attribute needs to be changed so that it actually matches the new entity quantity
			getAspect(IceAttributesProvisoryAspect.class).applyChangesForAttribute(getQuantityAttributeKey(), (quantity + ""), true, true, false);
		}
	}
	
	/**
	 * #################################################### ##
	 * @Catalog Item methods
	 * #################################################### ##
	 */

	@Override
	public String getCatalogItemScheduleDesc()
	{
		return "";
	}

	@Override
	public List<Attribute> getPromotedAttributesForSummary()
	{
		return CatalogItemUtilities.getPromotedAttributesForSummary(getAspect(IceAttributesProvisoryAspect.class));
	}

	@Override
	public List<Attribute> getPromotedAttributes()
	{
		return CatalogItemUtilities.getPromotedAttributesForInfo(getAspect(IceAttributesProvisoryAspect.class));
	}

	@Override
	public String getItemName()
	{
		return getAttributeValueAsString(getItemNameAttributeKey(), "");
	}

	@Override
	public String getItemDescription()
	{
		return getAttributeValueAsString(getItemDescriptionKey(), "");
	}

	@Override
	public ImageIcon getIcon()
	{
		Image image = null;
		File file = CatalogItemUtilities.getIconFile(getAspect(IceTypedProvisoryAspect.class));
		if(file != null)
			image = CatalogItemUtilities.getImageFromPath(file);
		return image != null ? new ImageIcon(image) : null;
	}

	@Override
	public String getItemNameAttributeKey()
	{
		return "CustomCatalogItem_Editable_Item";
	}

	@Override
	public String getItemDescriptionKey()
	{
		return "Custom_Description";
	}

	@Override
	public String getQuantityAttributeKey()
	{
		// Getter with a side effect. If the quantity attribute is missing, it is created holding
		// the current count. Unlike validateLegacyQuantity, the aspect must be non-null here.
		String qKey = getAttributeValueAsString("CustomCatalogItemQuantityKey");

		// we need to ensure that if this is new, that it has something, so lets set it up.
		IceAttributesProvisoryAspect aspect = getAspect(IceAttributesProvisoryAspect.class);
		if(aspect.getAttributeObject(qKey) == null)
		{
			aspect.applyChangesForAttribute(qKey, getCount() + "", true, true, false);
		}
		// and return the value
		return getAttributeValueAsString("CustomCatalogItemQuantityKey");
	}

	@Override
	public void applyChangesFromEditor(String key, PossibleValue value, Collection<PossibleValue> possible, Collection<String> mergePossible, String equation, InheritanceTypes.INHERITANCE inheritState)
	{
		// The count is set before the parent applies the edit. A non-integer value throws
		// NumberFormatException, and the edit is then not applied.
		if(key.equals(getQuantityAttributeKey()))
		{
			setCount(Integer.parseInt(value.getValue()));
		}
		super.applyChangesFromEditor(key, value, possible, mergePossible, equation, inheritState);
	}

	/**
	 * This always returns null. The count is updated first, then the raw value is written through
	 * the aspect.
	 */
	public AttributeConversationError setAttributeValue(String attributeName, String attributeValue)
	{
		// this is in place so that quantities can be updated through attribute values.
		if(attributeName.equals(getQuantityAttributeKey()))
			setCount(Integer.parseInt(attributeValue));

		// now lets make sure to set the value directly, as that could be expected behaviour
		getAspect(IceAttributesProvisoryAspect.class).applyChangesForAttribute(attributeName, attributeValue, true, true, false);

		return null;
	}

	@Override
	public IceAttributesProvisoryAspect getPromotedAttributeHost()
	{
		// getChildEntity returns null in this class, so the host is this item's own aspect.
		TypeableEntity teFromAspect = getChildEntity();
		if(teFromAspect != null)
		{
			return teFromAspect.getAspect(IceAttributesProvisoryAspect.class);
		}
		return getAspect(IceAttributesProvisoryAspect.class);
	}

	@Override
	public void refreshPromotedAttributeValues()
	{
		// do nothing for now.
	}

	@Override
	public DrawMode[] getInsertionTypes()
	{
		return new DrawMode[] { DrawMode.CUSTOM_CATALOG_ITEM };
	}

	@Override
	public Collection<Attribute> getAttributesForAttributeExplorer(AttributeExplorerMode.AE_MODES mode)
	{
		// basically we want to filter attributes so that we don't show hidden attributes
		
		// the basic behaviour for this is to gather the basic values, then filter what we don't need
		Collection attributesForAE = super.getAttributesForAttributeExplorer(mode);
		
		// now we drop the ones we don't want to show.
		Collection refinedAttributesForAE = new ArrayList<Attribute>();
		// The collection is raw, so each element is cast to Attribute.
		for(Object obj : attributesForAE)
		{
			Attribute attr = (Attribute)obj;
			
			// if we shouldn't hide it, then lets add it.
			if(!CatalogItemUtilities.shouldHideAttribute(this, attr.getKey()))
				refinedAttributesForAE.add(attr);
		}
		
		return refinedAttributesForAE;
	}
	/**
	 * Override the method here as catalog does not need the User Tag attribute
	 */
	protected boolean needUserTag1OTFAttribute()
	{
		return false;
	}

	@Override
	public String getManufacturerCategory()
	{
		return CatalogItemUtilities.getManufacturerCategory(this);
	}

	@Override
	public void populateCompareNode(Class compareClass, CompareNode node)
	{
		super.populateCompareNode(compareClass, node);
		node.addCompareValue("ItemName", getItemName());
		node.addCompareValue("ItemDesc", getItemDescription());
		
		// we need to add the promoted attributes to the compare node as well for comparison purposes, this won't mess up existing things.
		for(Attribute attribute : getPromotedAttributes())
		{
			// Values are read from this item's own aspect. A missing value compares as the empty
			// string.
			String promotedAttributeValue = getAspect(IceAttributesProvisoryAspect.class).stringValue(attribute.getKey(), "");
			node.addCompareValue(attribute.getKey(), promotedAttributeValue);
		}
	}

	@Override
	public String getSKU()
	{
		// The SKU is the item name, so both change together.
		return getItemName();
	}
	
	@Override
	public boolean canBeDuplicated()
	{
		return true;
	}
	
	@Override
	public boolean canBeTransferred()
	{
		return true;
	}
}
