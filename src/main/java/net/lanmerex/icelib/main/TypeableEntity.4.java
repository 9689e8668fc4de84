package net.lanmerex.icelib.main;
import java.io.File;
import java.text.DecimalFormat;
import java.util.Iterator;
import javax.swing.tree.TreeNode;
import net.lanmerex.PartnerPoints;
import net.lanmerex.icelib.constants.IceBoxConfiguration;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.BooleanAttribute;
import net.lanmerex.icelib.main.attributes.FloatAttribute;
import net.lanmerex.icelib.main.materials.Material;
import net.lanmerex.icelib.report.IgnoreSkuQuoteReportable;
import net.lanmerex.icelib.report.IndicatorQuoteReportable;
import net.lanmerex.icelib.report.QuoteReportable;
import net.lanmerex.icelib.report.Report;
import net.lanmerex.icelib.report.ReportLevelOptimizeQuoteReportable;
import net.lanmerex.icelib.report.quote.Quotable;
import net.lanmerex.utilities.MeasurementUtility;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.OptionIndicatorable;
import net.dalmedex.icecore.basemodule.interfaces.TypeableInterface;
import net.dalmedex.icecore.plugin.PluginManager;
import net.dalmedex.icecore.plugin.systemInterfaces.IceCoreExtensionAdapter;
import net.dalmedex.icecore.plugin.util.PluginUtilities;
import net.dalmedex.industry.walls.tiles.GenericTileEdge;

public class TypeableEntity extends EntityObject implements  TypeableInterface, Quotable, QuoteReportable, ReportLevelOptimizeQuoteReportable, IndicatorQuoteReportable, IgnoreSkuQuoteReportable, DrawingNumberCalculatable, OptionIndicatorable
{
	// for quotes
	protected String getQuoteDisplayUnits()
	{
		String lUnits= "";
		String lPower= "";
		if(getQuoteUnitsPower()> 1)
			lPower= "^"+ getQuoteUnitsPower();

		// Index 3 gives metres; 0, 1, 2 and 4 give feet; any other index gives "". The power is
		// shown only above 1, so power 2 gives "ft^2" and power 1 gives "ft".
		if(MeasurementUtility.getUnitIndex()== 0)
			lUnits= "ft"+ lPower;
		else if(MeasurementUtility.getUnitIndex()== 1)
			lUnits= "ft"+ lPower;
		else if(MeasurementUtility.getUnitIndex()== 2)
			lUnits= "ft"+ lPower;
		else if(MeasurementUtility.getUnitIndex()== 4)
			lUnits= "ft"+ lPower;
		else if(MeasurementUtility.getUnitIndex()== 3)
			lUnits= "m"+ lPower;

		return lUnits;
	}

	public String getDescriptionDetails(int iBranchIndex, int iCount)
	{
		return "";
	}

	protected boolean isQuoteVisibleItem()
	{
		boolean lVisible= false;
		BooleanAttribute lVisibleAtt= (BooleanAttribute)getAttributeObject("IsQuoteVisibleItem");
		if(lVisibleAtt!= null)
			lVisible= lVisibleAtt.getCurrentValue();
		return lVisible;
	}

	/**	Builds the quote XML for this item as a child line. */
	public String getSubChildXML(final String iTagName, final float iPrice, 
			final int iBranchIndex, final int iQuantity)
	{
		StringBuffer lBuff= new StringBuffer();	
		compileMaterialList();
		DecimalFormat lDec= new DecimalFormat("###########.00");
		
		//start the child tag
		lBuff.append("<");
		lBuff.append(iTagName);
		lBuff.append(">");
		
		if (reportRequiresImages()) {
			String lIconNameDM = getXMLImage(true);
			if (lIconNameDM != null) {
				// Turns every backslash path separator into a forward slash. Both image tags here
				// get the converted path, while getDetailXML converts only "image".
				lIconNameDM = lIconNameDM.replaceAll("\\\\", "/");
			}
			addXMLTag(lBuff, "det-image", lIconNameDM);

			String lIconNameDU = getXMLImage(false);
			if (lIconNameDU != null) {
				lIconNameDU = lIconNameDU.replaceAll("\\\\", "/");
			}
			addXMLTag(lBuff, "image", lIconNameDU);
		}
		
		addXMLTag(lBuff, "det-desc", getDescriptionText());
		
		addXMLTag(lBuff, "count", iQuantity+ "");
		
		addXMLTag(lBuff,"det-Tag_Name", replaceReservedCharForDesc(getTagNameAttribute(), true));
		
		if(showShippableTagsOnQuote())
		{
			addXMLTag(lBuff,"det-Report_Tag", getShippingTag());
		}

		addXMLTag(lBuff,"ext-class", this.getClass()+ "");

		float lPrice= getPriceForIncludedTreeBranch(iBranchIndex);

		addXMLTag(lBuff, "hash", this.hashCode()+ "");
		addXMLTag(lBuff, "ext_cost", getCostingAmount() +"");
		addXMLTag(lBuff, "ext_costPercentage", (getCostingAmount()/ lPrice)+ "");
		
		// Disabled pricing takes priority over existing stock, which takes priority over a numeric
		// price. The same order holds in getDetailXML.
		if(IceBoxConfiguration.isPricingDisabled())
		{
			addXMLTag(lBuff, "det-price", "N/A");
			addXMLTag(lBuff, "det-totalPrice", "N/A");
		}
		else
		{
			if(this.isExisting())
			{
				addXMLTag(lBuff, "det-price", "Stock");	
			}
			else
			{	addXMLTag(lBuff, "det-price", lDec.format(Math.round(lPrice* 100.0)/ 100.0f));
			}
			if(isExisting())
			{
				addXMLTag(lBuff, "det-totalPrice", "Stock");	
			}
			else
			{	addXMLTag(lBuff, "det-totalPrice", lDec.format(Math.round(lPrice* iQuantity* 100.0)/ 100.0f));
			}
			
			TypeableEntity lParentQuoteStopper= getParentQuoteStopper();
			if(lParentQuoteStopper!= null)
				addXMLTag(lBuff, "det_price_status", lParentQuoteStopper.isItemPricingCorrect()? "1": "0");
			else
				addXMLTag(lBuff, "det_price_status", "1");
		}
		
		addXMLTag(lBuff, "det-desc2", getDescriptionDetails(iBranchIndex, iQuantity));
		
		addExtraQuoteInfo(lBuff);
		
		addXMLTag(lBuff, "materials", getQuoteFormattedMaterialDescriptions());
		
		if(IceBoxConfiguration.isEnableQuoteExpand())
		{
			addXMLTag(lBuff, "details", getMyDetailsXML(iBranchIndex, 1));
		}
		
		//close the child tag
		lBuff.append("</");
		lBuff.append(iTagName);
		lBuff.append(">");

		return lBuff.toString();
	}
	
	public boolean showShippableTagsOnQuote()
	{
		// One shipping report asking for shippable tags is enough. With no shipping reports, the
		// result is false.
		for(Report lReport: PluginUtilities.getShippingReports(getSolution()))
		{
			if(lReport.showShippableTagsOnQuote())
			{
				return true;
			}
		}
		return false;
	}
	
	protected Report getFinishReport()
	{
		Report lFinishReport= null;
		// The first adapter whose finish report ID resolves in this solution wins. The result is
		// null when none does or there are no adapters.
		for(IceCoreExtensionAdapter lIceCoreExtensionAdapter: PluginManager.getIceCoreExtensionCustomizer().getIceCoreExtensionAdapters())
		{
			lFinishReport= getSolution().getReport(lIceCoreExtensionAdapter.getFinishReportIDForTags());
			if(lFinishReport!= null)
				break;
		}
		return lFinishReport;
	}
	
	/**
	 * Returns the nearest quote stopper, starting at this entity and walking up. The walk stops,
	 * returning null, at the first parent that is not a TypeableEntity.
	 */
	private TypeableEntity getParentQuoteStopper()
	{
		if(isItemQuoteStopper())
			return this;
		if(getParentEntity() instanceof TypeableEntity)
			return ((TypeableEntity)getParentEntity()).getParentQuoteStopper();
			
		return null;
	}

	public String getDetailXML(String iTagName, float iPrice, int iBranchIndex, int iCount)
	{
		StringBuffer lBuffer= new StringBuffer();
		
		//Print the pricing
		DecimalFormat lDec= new DecimalFormat("###########.00");
				
		//start the parent panel tag
		lBuffer.append("<");
		lBuffer.append(iTagName);
		lBuffer.append(">");
		
		//if there's an icon, include it.
		String lIconName= null;
		if (reportRequiresImages()) {
			lIconName = getXMLImage(true);
		}
		
		//write the quote description
		addXMLTag(lBuffer,"det-desc", replaceEscapedCharacters(getDescriptionText()));
		//write the details description
		addXMLTag(lBuffer,"det-desc2", replaceEscapedCharacters(getDescriptionDetails(iBranchIndex,iCount)));

		if (lIconName != null) {
			addXMLTag(lBuffer,"det-image", lIconName);
			addXMLTag(lBuffer,"image", lIconName.replace('\\', '/'));
		}

		//write the count
		addXMLTag(lBuffer,"count", iCount + "");
		
		addXMLTag(lBuffer,"hash", this.hashCode()+ "");
		
		// The detail line judges its own pricing here, while getSubChildXML defers to the parent
		// quote stopper.
		addXMLTag(lBuffer,"det_price_status", isMyPricingStatusOK(iPrice,iCount)? "1": "0");
		addXMLTag(lBuffer,"det_price_status_ignore", isZeroPricingIgnored()? "1": "0");

		addDetailTagNameXML(lBuffer);
		
		//add rendering and manufacturer data
        addExtraQuoteInfo(lBuffer);
        
        if (this instanceof MaterialEntity) 
        { //we only want to add the warnings for the leaves, not for each node that has children.
        	lBuffer.append(getWarningsXMLForChildren());
        }
        
		if( IceBoxConfiguration.isCostView()&& IceBoxConfiguration.isDealerPriceView())
		{	//this is financial data, not to be provided in public data feeds
			if(IceBoxConfiguration.isPricingDisabled())
			{
				addXMLTag(lBuffer, "det-price", "N/A");
			}
			else if(this.isExisting())
			{
				addXMLTag(lBuffer, "det-price", "Stock");
			}
			else
			{	addXMLTag(lBuffer, "det-price", "" + lDec.format(Math.round(iPrice* 100.0)/ 100.0f));
			}
		}

		lBuffer.append("</");
		lBuffer.append(iTagName);
		lBuffer.append(">");
		
		return lBuffer.toString();
	}

	protected void addDetailTagNameXML(StringBuffer iXML)
	{
		addXMLTag(iXML,"det-Tag_Name", replaceReservedCharForDesc(getOwnTagNameAttribute(), true));
	}

    public static String replaceEscapedCharacters(String firstval)
    {   return replaceReservedCharForDesc(firstval, false);
    }
    
    /**
     * With aggressive set, only angle brackets are escaped. Otherwise quotes, underscore, comma,
     * dot, angle brackets and backslash are escaped. None of the produced entities contain a
     * character replaced later, so the order never double-escapes. An ampersand is left as is.
     * firstval must not be null.
     */
    public static String replaceReservedCharForDesc(String firstval, boolean aggressive)
    {   if (aggressive)
    	{	return firstval.replaceAll("<", "&#60;").replaceAll(">", "&#62;"); //very minimal translation, for the name
    	}
    	// These are regexes except for the dot; "\\\\" matches a single backslash.
    	return firstval.replaceAll("\"", "&#34;")
    			.replaceAll("'", "&#39;")
    			.replaceAll("_", "&#95;")
    			.replaceAll(",", "&#44;")
    			.replace(".", "&#46;") //replace, not replaceAll, so it isn't treated like a regex
    			.replaceAll("<", "&#60;")
    			.replaceAll(">", "&#62;")
    			.replaceAll("\\\\", "&#92;");

    }
        
	public void addExtraQuoteInfo(CostInfoContainer lBuff)
	{  
		lBuff.ext_class= this.getClass();//a Class, not a string
	    
		if( IceBoxConfiguration.isCostView()&& IceBoxConfiguration.isDealerPriceView())
		{
			lBuff.ext_option= this.getCurrentOption().getId();
			lBuff.ext_CostPerUnit= this.getCostPerUnitFromDB();
			lBuff.ext_BaseCostPerUnit= getBaseCostPerUnit();
			lBuff.ext_SFNPerUnit= getSFNPerUnit();
			lBuff.ext_RCSPerUnit= getRCSPerUnit();
			lBuff.ext_Cost= getCost();
			lBuff.ext_SFN= getSFN();
	        lBuff.ext_RCS= getRCS();
			lBuff.ext_Count= getCount();
			lBuff.ext_Premium= getPricingPremium();

			lBuff.ext_Quantity= getItemQuantity();
			lBuff.ext_DisplayQuantitySmall= MeasurementUtility.getCurrentMeasurementFromBaseUnits(getItemQuantity());
			lBuff.ext_Units= getDisplayUnitsSymbol();
			lBuff.ext_UnitsName= getDisplayUnitsName();
			lBuff.ext_DisplayQuantityLarge= getQuoteDisplayQuantity(MeasurementUtility.getCurrentMeasurementFromBaseUnits(getItemQuantity()));
			lBuff.ext_DisplayUnits= getQuoteDisplayUnits();

			lBuff.ext_ListFactorAmount= getListPriceAdjustment();
			lBuff.ext_ListFactorMultiplier= getListPriceMultiplier();
			lBuff.ext_PriceIncrease= getPriceIncrease();

			lBuff.ext_MaterialFactor= getMaterialLabourFactor(); 
			String lManufacturer= getManufacturerForQuote();
			float lDWLExtraMultiplier= getDealerPriceMarkupMultiplier(lManufacturer);
			
			lBuff.ext_DealerMarkup= lDWLExtraMultiplier;
			lBuff.ext_DWL_PriceListMultiplier= getListPriceMultiplier();

			lBuff.ext_DealerPoints= PartnerPoints.getPartnerPointsForManufacturer(lManufacturer);

			lBuff.ext_WasteFactor= getWasteFactor();
			// Shown as a whole percentage: 0.075 becomes 7.5, rounded to 8.
			lBuff.ext_DisplayWasteFactor= Math.round(getWasteFactorDisplayValue()*100);
			lBuff.ext_IndirectFactorAmount= getIndirectFactorAmount(); 
			lBuff.ext_IndirectFactorMultiplier= getIndirectFactorMultiplier(); 
			lBuff.ext_IndirectComment= getIndirectComment();

			lBuff.ext_Comment= getAttributeValueAsString("Pricing_Comment");
			lBuff.ext_Date= getAttributeValueAsString("NewPriceDate");	
		}
		if( IceBoxConfiguration.isDealerPriceView())
		{
			// Unlike the StringBuffer overload, this stores the kept share as a fraction (0.65 for
			// 0.35 off), not multiplied by 100.
			lBuff.ext_Discount= (1-getDiscountOffList());
			lBuff.ext_DisplayDiscount= isDisplayDiscounts()+"";
		}
	}
	
	public void addExtraQuoteInfo(StringBuffer lBuff)
    {  
		addXMLTag(lBuff,"ext_class", this.getClass()+ "");
	
		if( IceBoxConfiguration.isCostView()&& IceBoxConfiguration.isDealerPriceView())
		{
			addXMLTag(lBuff,"disable_pricing_popup", IceBoxConfiguration.isPricingDisabled()+ "");
			
			addXMLTag(lBuff,"ext_option", this.getCurrentOption().getId()+ "");
			// This uses getCostPerUnit(), whereas the container overload uses
			// getCostPerUnitFromDB().
			addXMLTag(lBuff,"ext_CostPerUnit", this.getCostPerUnit()+ "");
			addXMLTag(lBuff,"ext_BaseCostPerUnit", getBaseCostPerUnit()+ "");
			addXMLTag(lBuff,"ext_SFNPerUnit", getSFNPerUnit()+ "");
			addXMLTag(lBuff,"ext_RCSPerUnit", getRCSPerUnit()+ "");
			// This multiplies Cost, SFN and RCS by getCount(), while the CostInfoContainer
			// overload stores per-item values and the count separately. Consumers of either form
			// rely on that difference.
			addXMLTag(lBuff,"ext_Cost", getCost()*getCount() +"");
			addXMLTag(lBuff,"ext_SFN", getSFN()*getCount()+ "");
	        addXMLTag(lBuff,"ext_RCS", getRCS()*getCount()+ "");
			addXMLTag(lBuff,"ext_Count", getCount()+ "");
			addXMLTag(lBuff,"ext_Premium", getPricingPremium()+"");

			addXMLTag(lBuff,"ext_Quantity", getItemQuantity()+"");
			addXMLTag(lBuff,"ext_DisplayQuantitySmall", MeasurementUtility.getCurrentMeasurementFromBaseUnits(getItemQuantity())+"");
			addXMLTag(lBuff,"ext_Units", getDisplayUnitsSymbol());
			addXMLTag(lBuff,"ext_UnitsName", getDisplayUnitsName());
			addXMLTag(lBuff,"ext_DisplayQuantityLarge", "" + getQuoteDisplayQuantity(MeasurementUtility.getCurrentMeasurementFromBaseUnits(getItemQuantity())));
			addXMLTag(lBuff,"ext_DisplayUnits", getQuoteDisplayUnits()+"");

			addXMLTag(lBuff,"ext_ListFactorAmount", getListPriceAdjustment()+"");
			addXMLTag(lBuff,"ext_ListFactorMultiplier", getListPriceMultiplier()+"");
			addXMLTag(lBuff,"ext_PriceIncrease", getPriceIncrease()+"");

			addXMLTag(lBuff,"ext_MaterialFactor", getMaterialLabourFactor()+""); 
			String lManufacturer= getManufacturerForQuote();
			float lDWLExtraMultiplier= getDealerPriceMarkupMultiplier(lManufacturer);
			
			addXMLTag(lBuff,"ext_DealerMarkup", lDWLExtraMultiplier+"");

			addXMLTag(lBuff,"ext_PriceIncrease", getPriceIncrease()+"");

			addXMLTag(lBuff,"ext_DealerPoints", PartnerPoints.getPartnerPointsForManufacturer(lManufacturer)+"");
			
			addXMLTag(lBuff,"ext_WasteFactor", getWasteFactor()+"");
			addXMLTag(lBuff,"ext_DisplayWasteFactor", Math.round(getWasteFactorDisplayValue()*100)+"");
			addXMLTag(lBuff,"ext_IndirectFactorAmount", getIndirectFactorAmount()+""); 
			addXMLTag(lBuff,"ext_IndirectFactorMultiplier", getIndirectFactorMultiplier()+"");
			addXMLTag(lBuff,"ext_IndirectComment", getIndirectComment());
		}
		if( IceBoxConfiguration.isDealerPriceView())
		{
	        addXMLTag(lBuff,"ext_rawMatID", getRawMaterialId());
	        DecimalFormat lDec= new DecimalFormat("####0.00");
			// The value written is the share of list price kept, as a percentage: a
			// getDiscountOffList() of 0.35 gives (1 - 0.35) * 100 = 65, written as "65.00". The
			// "####0.00" pattern keeps a leading zero, so 0.5 prints as "0.50".
			float lSelectedPrice= (1-getDiscountOffList())*100;
			addXMLTag(lBuff,"ext_Discount", "" + lDec.format(lSelectedPrice));
			addXMLTag(lBuff,"ext_DisplayDiscount", isDisplayDiscounts()+"");
		}
    }

	/**
	 * The result is false when there is no solution or it lacks DWL_DisplayDiscounts.
	 */
	public boolean isDisplayDiscounts()
	{
        Solution lSolution= getSolution();
		if(lSolution!= null)
		{	Attribute lAtt= lSolution.getAttributeObject("DWL_DisplayDiscounts");
			if(lAtt!= null)
			{	BooleanAttribute lISDDAtt= (BooleanAttribute)lAtt;
				return lISDDAtt.getCurrentValue();
			}
		}
		return false;
	}
	
	/** A final multiplier dealers can apply to their pricing; 1 when not set. */
	public float getIndirectFactorMultiplier()
	{	
		Attribute lAtt= getAttributeObject("DWL_IndirectFactorMultiplier");
		float lAmount= 1;
		if(lAtt!= null)
		{	FloatAttribute lDWLAtt= (FloatAttribute)lAtt;  
			lAmount= lDWLAtt.getCurrentValue();
		}
        return lAmount;
	}

	protected String getDisplayUnitsSymbol()
    {
		// The symbol index is the quote power minus one, so power 1 maps to index 0.
		return MeasurementUtility.getMeasurementUnitSymbol(getQuoteUnitsPower()- 1);
    }
	
	protected String getDisplayUnitsName()
    {
		return MeasurementUtility.getMeasurementUnitName(getQuoteUnitsPower()- 1);
    }
	
	protected String getIndirectComment()
	{
		String lComment= getAttributeValueAsString("Pricing_Comment");
		String lDate= getAttributeValueAsString("NewPriceDate");

		if(lComment== null)
			lComment= "No Comment";
		if(lDate== null)
			lDate= "No Date";
		
		// With neither attribute set, this gives "No Comment (Updated: No Date)".
		lComment+= " (Updated: "+ lDate+ ")";

		return lComment;
	}

	/**
	 * A non-empty Description attribute overrides the option description. When
	 * ShowManufDescInQuotes is true and the manufacturing attribute exists, " - " and its text are
	 * appended, or placeholder text if that text is blank. Nothing is appended when the attribute
	 * is absent.
	 */
	public String getQuoteDescription()
	{
		if(this.containsAttributeKey("Description"))
		{
			String lDescription= getAttributeValueAsString("Description");

			if(lDescription.length() > 0)
			{
				return lDescription;
			}
		}
		OptionObject lCurrentOption= getCurrentOption();
		String lDescription= lCurrentOption.getDescription();
		
		BooleanAttribute lWriteBoolean= ((BooleanAttribute)lCurrentOption.getAttributeObject("ShowManufDescInQuotes"));
		
		if(lWriteBoolean!= null&& lWriteBoolean.getCurrentValue())
		{
			Attribute lManufAtt= lCurrentOption.getAttributeObject("Manufacturing_Description");
			if(lManufAtt!= null)
			{
				String lDescAdd= lManufAtt.getValueAsString();
				if(lDescAdd!= null&& lDescAdd.trim().length()> 0)
					lDescription+= " - "+ lDescAdd;
				else
					lDescription+= " - there is no Manufacturing_Description";
			}
		}
        return lDescription;
	}
	
	public String getQuoteDetailLine()
    {	String lBuffy= "";
    	return lBuffy;
    }

    public float getLength() {
        return 1.0f;
    }
    
    public String getLargeQuoteImageFilename(int index)
    {
    	return getLargeQuoteImageFilename();
    }
    
    public String getLargeQuoteImageFilename()
    {
 	   String lImageFilename; 
 	   
 	   // Path and file name are joined directly, so the path must end with its own separator. An
 	   // existing file gives an absolute path with forward slashes. A missing file, or a missing
 	   // icon attribute, gives a path relative to "../../".
 	   if ((this.getCurrentOption().getAttributeValueAsString("Option_Icon_Path") != null) &&
 			   (this.getCurrentOption().getAttributeValueAsString("Option_Large_Icon_File") != null))
 	   {
 		   lImageFilename = this.getCurrentOption().getAttributeValueAsString("Option_Icon_Path") +
 					this.getCurrentOption().getAttributeValueAsString("Option_Large_Icon_File");
 		   File lFile = new File(lImageFilename);
 		   if (lFile.exists() && lFile.isFile())
 		   {
 			   	return lFile.getAbsolutePath().toString().replaceAll("\\\\", "/");
 		   }  
 	   }
 	   else
 		   lImageFilename = this.getAttributeValueAsString("LARGE_QUOTE_IMAGE");
 	   
 	   return "../../" + lImageFilename;
    }
    
    /**
     * Walks from the leaf up through MaterialEntity ancestors and returns true at the first whose
     * Material attribute equals iMaterialAtt. It stops at the first non-MaterialEntity parent.
     * iMaterialAtt must not be null.
     */
    public boolean leafOrParentMatches(MaterialEntity iEntity, String iMaterialAtt)
    {	boolean lIsMatch = false;
    	TreeNode lTemp = iEntity;
    	do
    	{	if (iMaterialAtt.equals(((MaterialEntity)lTemp).getAttributeValueAsString("Material")))
    		{	lIsMatch = true;
    			return lIsMatch;
    		}
    		lTemp = lTemp.getParent();
    	}
    	while (lTemp != null && lTemp instanceof MaterialEntity);
    	return lIsMatch;
    }

	/**
	 * A null material gives this entity's own finish family. Otherwise it returns the first
	 * matching leaf with a non-empty family, or "" when none matches.
	 */
	public String getRenderFinishFamily(String iMaterialAtt) 
	{
	    String lFinishFamily;
	    if (iMaterialAtt != null)
	    {
	    	lFinishFamily = "";
	        for (MaterialEntity lMatEnt : getLeafMaterials())
	        {
	            if ((iMaterialAtt == null) || (leafOrParentMatches(lMatEnt, iMaterialAtt)))
	            {
	                String lMatFinishFamily = lMatEnt.getFinishFamily();
	                if (lMatFinishFamily != null && !lMatFinishFamily.equals("")) 
	                {
	                	return lMatFinishFamily;
	                }
	            }
	        }
	        return lFinishFamily;
	    } 
	    lFinishFamily = this.getFinishFamily();
        return lFinishFamily;
	}

	/**
	 * Returns the finish family of the last qualifying material child. A two-sided material takes
	 * it from its highest-priority descendant; any other material takes it from its final
	 * material. If the result is blank, it falls back to the DWL_FinishFamily attribute, or to ""
	 * when that attribute is absent.
	 */
	public String getFinishFamily() 
	{	
		String lFinishFamily = "";
		MaterialEntity lTopLevelMaterialObject = null;
		Iterator<?> lIterator = this.getChildren();
        // The loop does not break, so when several children qualify, the last one wins.
        while(lIterator.hasNext())
        {
        	Object lNext = lIterator.next();
            if((lNext instanceof MaterialEntity || lNext instanceof MaterialAreaEntity
            			|| lNext instanceof MaterialLinearEntity || lNext instanceof Material)) 
            {//the finish family is stored on the MaterialEntity
            	BooleanAttribute lContainsFinishFamilyAtt = (BooleanAttribute)((EntityObject)lNext).getAttributeObject("DWL_ContainsFinishFamily");
            	if(lContainsFinishFamilyAtt == null				//a missing attribute allows the material to have a finish family
            			|| lContainsFinishFamilyAtt.getCurrentValue())	//a present attribute must be true to allow it
            	{
            		if(!(lNext instanceof GenericTileEdge))
            			lTopLevelMaterialObject = (MaterialEntity)lNext;//doesn't matter exactly what Material we find, we need its attributes.
            	}
            }
        }
		if (lTopLevelMaterialObject != null)
        {	MaterialEntity lTopLevelMaterialEntity = null;
        	
        	if (lTopLevelMaterialObject.containsAttributeKey("DWL_SideA_Material")
        			&& lTopLevelMaterialObject.containsAttributeKey("DWL_SideB_Material"))
        	{
        		// Starting at MIN_VALUE with >= means any non-empty descendant list yields a
        		// candidate, even one at the minimum priority.
        		int lHighestPriority = Integer.MIN_VALUE;
        		
        		for (MaterialEntity lME : lTopLevelMaterialObject.getChildrenByClass(MaterialEntity.class, false, true))
        		{
        			int lMEPriority = lME.getFinishFamilyPriority();
        			
        			if(lMEPriority >= lHighestPriority)//on a tie the later leaf wins
        			{
        				lHighestPriority = lMEPriority;
        				lTopLevelMaterialEntity = lME;
        			} 			
        		}
        	}
        	else
        		lTopLevelMaterialEntity = lTopLevelMaterialObject.getFinalMaterial();
        	
        	if (lTopLevelMaterialEntity != null)
        		lFinishFamily = lTopLevelMaterialEntity.getFinishFamily();
       }

		// A whitespace-only family counts as blank here.
		if (lFinishFamily.trim().equalsIgnoreCase(""))
		{
			lFinishFamily= getAttributeValueAsString("DWL_FinishFamily")== null? "" : getAttributeValueAsString("DWL_FinishFamily");
		}
		
	    return lFinishFamily;
	}
	
	/**
	 * Returns "" when RawMatId is absent.
	 */
	public String getRawMaterialId()
	{
		String lRawId = "";
		
		Attribute lAtt = getAttributeObject("RawMatId");
		if (lAtt!=null)
			lRawId = lAtt.getValueAsString();
		
		return lRawId;
	}
}
