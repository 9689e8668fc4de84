package net.lanmerex.icelib.main;
import com.dalmedex.icebox.icecore.aspects.IceSelectionProvisoryAspect;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;
import net.lanmerex.icelib.constants.IceBoxConfiguration;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.BooleanAttribute;
import net.lanmerex.icelib.main.attributes.FloatAttribute;
import net.lanmerex.icelib.main.attributes.UserStringAttribute;
import net.lanmerex.icelib.main.attributes.proxy.AttributeProxy;
import net.lanmerex.icelib.quote.QuoteBucketCompiler;
import net.lanmerex.icelib.quote.discount.IceDiscountImmuneContext;
import net.lanmerex.icelib.quote.discount.ThreadDiscountImmuneContext;
import net.lanmerex.icelib.report.IgnoreSkuQuoteReportable;
import net.lanmerex.icelib.report.IndicatorQuoteReportable;
import net.lanmerex.icelib.report.ManufactureAssemblyTypeTag;
import net.lanmerex.icelib.report.QuoteReportable;
import net.lanmerex.icelib.report.Report;
import net.lanmerex.icelib.report.ReportLevelOptimizeQuoteReportable;
import net.lanmerex.icelib.report.quote.Quotable;
import net.dalmedex.icebox.utilities.Node;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.OptionIndicatorable;
import net.dalmedex.icecore.basemodule.interfaces.TypeableInterface;
import net.dalmedex.icecore.plugin.util.PluginUtilities;

import org.apache.log4j.Logger;

public class TypeableEntity extends EntityObject implements TypeableInterface, Quotable, QuoteReportable, ReportLevelOptimizeQuoteReportable, IndicatorQuoteReportable, IgnoreSkuQuoteReportable, DrawingNumberCalculatable, OptionIndicatorable {
    private static Logger logger = Logger.getLogger(TypeableEntity.class);
    protected OptionObject currentOption;

    protected Vector materialsList = new Vector();
    private Vector zeroPriceItems = new Vector();
    private boolean ignoreZeroPricingInChildren = false;

    /**
     * With a null pricingHost this is a top-level report pass; with a host, zero-priced
     * descendants are reported to that host and child amounts are scaled by every ancestor's
     * count.
     */
    public float  getPricingAmount(TypeableEntity pricingHost, int amountType, int parentCount, boolean rounded)  {
        float returnAmount = 0;
        int internalItemCount = 1;

        boolean isReportLevel1 = false;//report level 1 items that do not collect child values only report their own SFN amount
        boolean iCare = true;

        if (pricingHost != null)  {
            iCare = !isItemQuoteStopper();
            // Counts multiply down the tree: a parent count of 2 and an own count of 3 give 6,
            // which is passed to each child as its parentCount.
            internalItemCount = parentCount * this.getCount();
        }
        else  {
            // A report level 1 item that does not collect child values reports only its own SFN
            // (type 4), whatever amountType asks for, unscaled by count, and its children are not
            // visited.
            isReportLevel1 = (this.getEntityReportLevelFromPlugin() == 1 && !collectChildValues());
            iCare = !isReportLevel1;
            internalItemCount = this.getCount();
            if (isReportLevel1)  {
                returnAmount = getOwnAmount(4,rounded);
            }
        }

        String buildString = "";
        if (iCare)  {

            IceDiscountImmuneContext context = ThreadDiscountImmuneContext.get();
            boolean myChildrenAlsoImmune = false;

            // This overwrites any amount set above; the own amount is scaled by the accumulated
            // count.
            returnAmount = internalItemCount*getOwnAmount(amountType, rounded);
            if (pricingHost != null)
            {
                // The zero check runs before the existing-item zeroing below, so an existing item
                // with a positive own price is not reported as zero priced.
                if (this.isItemDisplayableInDetails() && (returnAmount <= 0 || !getCurrentOption().isAvailable() )) {
                  pricingHost.addReferenceToZeroPricedItem(this);
                }
            }

            // Only the own amount is cleared for existing items; their children are still summed
            // below.
            if (this.isExisting())
            {
                returnAmount = 0;
            }


            for (int i = 0; i < getChildCount(); i++) {
                EntityObject obj = (EntityObject) getChildEntityAt(i);
                if (obj instanceof TypeableEntity) {
                    TypeableEntity ent = (TypeableEntity) obj;

                    //If we have a host or are not a report lvl boolean 1 (isASubchild)
                    boolean isChildToReport = (pricingHost != null || (ent.getEntityReportLevelFromPlugin() == -1));

                    if (isChildToReport && !ent.getAttributeValueAsBoolean("DWL_Is_SetupCharge",false)) {


                        float amt = ent.getPricingAmount(pricingHost, amountType, internalItemCount , rounded);
                        buildString +=(" " + ((TypeableEntity) ent).getCurrentOption().getId() + "=" + amt);
                        returnAmount +=amt;

                        // If any child is parent-immune, this entity is registered below with its
                        // total, children included.
                        if (!myChildrenAlsoImmune && context != null && context.isParentImmune(ent))
                        {
                            myChildrenAlsoImmune = true;
                        }
                    }
                }
            }

            //If we did the adding we might need to annotate our stuff as "special"
            if (myChildrenAlsoImmune)
            {
                context.addImmuneEntity(this, returnAmount);
            }
        }
        return returnAmount;
    }

    public float  getPricingAmountForIncludedItems(int amountType, int parentCount )  {
        float returnAmount = 0;
        int internalItemCount = parentCount*this.getCount();
        // Subchildren and quote stoppers contribute 0, and their descendants are not visited.
        if (!isItemASubChild()  && !isItemQuoteStopper())
        {
            returnAmount = internalItemCount*getOwnAmount(amountType,true);
            for (int i = 0;i<getChildCount();i++)  {
                EntityObject  obj = (EntityObject) getChildEntityAt(i);
                if (obj instanceof TypeableEntity)  {
                    returnAmount +=((TypeableEntity)obj)
                      .getPricingAmountForIncludedItems(amountType, internalItemCount);
                }
            }
        }
        return returnAmount ;
    }

    @Override
    public float getOwnAmount(int amountType, boolean rounded)  {
        float returnAmount = 0;
        // Only types 0, 3, 4, 6 and 10 map to an amount; any other type yields 0.
        switch(amountType) {
        case 0:
            returnAmount = getRCS();
            break;
        case 3:
        case 6:
            returnAmount = getCost();
            break;
        case 4:
        case 10:
            returnAmount = getSFN();
            break;
        }
        if (rounded)  {
            // Rounds to cents, e.g. 12.3456 becomes 1234.56, rounds to 1235 and returns 12.35.
            returnAmount = Math.round(returnAmount * 100)/100F;
        }
        return returnAmount;
    }

    public float getCostingAmount()  {
        // Each level multiplies only by its own count; ancestor counts are not folded in.
        // Quote-stopper children and their subtrees are left out.
        float returnAmount = getCost()*getCount();
        for (int i = 0;i<this.getChildCount();i++)  {
            EntityObject  obj = (EntityObject) getChildEntityAt(i);
            if (obj instanceof TypeableEntity)  {
                TypeableEntity tobj = (TypeableEntity) obj;
                if (!tobj.isItemQuoteStopper())  {
                    returnAmount +=((TypeableEntity)obj).getCostingAmount();
                }
            }
        }
        return returnAmount ;
    }

    public int getCountFromParent()  {
        int returnInt = 1;
        EntityObject  parent = (EntityObject) getParentEntity();
        if (parent != null)
        {
            // A root entity counts as 1.
            returnInt = parent.getRealCountForChild();
        }
        return returnInt;
    }

    public float getPriceForBucket(int bucketType, boolean rounded)  {
        return getBucketPrice(bucketType, rounded);
    }

    public float getBucketPrice(int bucketType, boolean rounded)  {
        // Clears only this entity's list, so each pass starts fresh here; ancestors' lists are not
        // cleared.
        clearZeroPricedItems();
        int parentCount = getItemCount();
        float returnAmount = parentCount * getOwnAmount(bucketType,rounded);

        for (int i = 0;i<getChildCount();i++)  {
            EntityObject obj = (EntityObject) getChildEntityAt(i);
            if (obj instanceof TypeableEntity)  {
                TypeableEntity ent = (TypeableEntity) obj;
                // Passing this as host makes zero-priced descendants report upward through
                // addReferenceToZeroPricedItem.
                float amt = ent.getPricingAmount(this, bucketType, parentCount, rounded );
                returnAmount +=amt;
            }
        }
        // A bucket with a positive item count that totals zero or less is itself flagged.
        if ((returnAmount <= 0) && (parentCount > 0))
        {
            addReferenceToZeroPricedItem(this);
        }
        return returnAmount;
    }

    public int getItemCount()  {
        int count = (getCount()*getCountFromParent());
        return count;
    }

    public float getPriceForIncludedTreeBranch(int bucketType)  {
        clearZeroPricedItems();
        // Existing items add nothing here, and existing children are skipped along with their
        // whole subtree.
        float returnAmount =  (isExisting())?0:(float)getCount()*getOwnAmount(bucketType,true);
        for (int i = 0;i<getChildCount();i++)  {
            EntityObject obj = (EntityObject) getChildEntityAt(i);
            if (obj instanceof TypeableEntity && !((TypeableEntity)obj).isExisting())  {
                TypeableEntity ent = (TypeableEntity) obj;
                // The child's parent count is this entity's own count, not getItemCount().
                float amt = ent.getPricingAmountForIncludedItems(bucketType, getCount());
                returnAmount +=amt;
            }
        }
        if ((returnAmount <= 0) && (getCount() > 0))
        {
            addReferenceToZeroPricedItem(this);
        }
        return returnAmount;
    }



    public String getDescriptionText()  {
        return getCurrentOption().getDescription();
    }

    private boolean checkManufacturerCode(String makename)  {
        boolean iCare = false;
        // A null make name matches any manufacturer; otherwise the match ignores case.
        if (makename != null)  {
            iCare = makename.equalsIgnoreCase(getManufacturerCode());
        }
        else {
            iCare = true;
        }
        return iCare;
    }

    @Override
    public boolean addToQuoteBuckets(QuoteBucketCompiler compiler, int bucketId, String manCode) {
        clearZeroPricedItems();
        switch(bucketId)  {
            // Bucket 3 takes only entities with a nonzero cost; 5 and 8 take every entity; 6 and 7
            // only manufacture assembly parts; 10 only shippable items; any other bucket only
            // quote stoppers.
            case 3:
                if ( getCost() != 0 ) {
                    compiler.add(this);
                }
                break;
            case 8:
                compiler.add(this);
                break;
            case 5:
                compiler.add(this);
                break;
            case 6:
            case 7:
                if (isManufactureAssemblyPart())  {
                   compiler.add(this);
                }
                break;
            case 10:
                 if (isShippableItem())  {
                    compiler.add(this);
                }
                break;
            default:
                if (isItemQuoteStopper())  {
                    compiler.add(this);
                }
        }
        // Delegation to the superclass happens for every bucket, whether or not this entity was
        // added.
        return super.addToQuoteBuckets(compiler, bucketId, manCode);
    }

    private HashMap namedPointHashMap = null;

    public void clearNamedPointsHashMap(){
        namedPointHashMap = null;
    }

    @Override
    protected boolean isTwinEntity(EntityObject other) {
        return super.isTwinEntity(other);
    }


    public void addReferenceToZeroPricedItem(TypeableEntity ent)
    {
        // A non-stopper forwards an available item to its TypeableEntity parent and keeps nothing
        // itself, so entries collect at the nearest quote-stopper ancestor. If no such parent
        // exists, the entry is dropped. Unavailable items stay at the first entity they reach.
        if (!this.isItemQuoteStopper() && ent.getCurrentOption().isAvailable())
        {
            if (getParentEntity() != null && getParentEntity() instanceof TypeableEntity)
            {
                ((TypeableEntity)getParentEntity()).addReferenceToZeroPricedItem(ent);  //pass it up the hierarchy
            }
        }
        else
        {
            // Duplicates are skipped. Ignored items are never stored; they only set the flag
            // below.
            if (!zeroPriceItems.contains(ent) && !ent.isZeroPricingIgnored())
            {
                zeroPriceItems.add(ent);
            }

            if (ent.isZeroPricingIgnored())
            {
                ignoreZeroPricingInChildren = true;
            }
        }
    }

    public String printZeroPricedItemsToStringFOR_TEST(){
        String rtnstring = "Item " +  getOptionId() + " has " + getZeroPricedCountFOR_TEST() + " children or subchildren priced at ZERO:\n";
        for(int i=0;i<zeroPriceItems.size();i++)
        {
            TypeableEntity ent =((TypeableEntity)zeroPriceItems.elementAt(i));
            if (!ent.isMyPricingStatusOK(ent.getSFN(), ent.getCount()))
                rtnstring += "   - " + ent.getOptionId() + "SFN: " + ent.getSFN() + " [" + ent.getSFNDetailString() +"]" + "\n";
        }
        return rtnstring;
    }

    public boolean isItemPricingCorrectFOR_TEST()
    {
        boolean isOK = true;

        int zeroPricedItemCount = getZeroPricedCountFOR_TEST();
        if (zeroPricedItemCount != 0)
        {
            isOK = false;
            System.out.println("Pricing Is Not Correct on " + zeroPricedItemCount+ " items for: " + this);
        }

        return isOK;
    }

    public int getZeroPricedCountFOR_TEST()
    {
        int count = 0;
        for(TypeableEntity ent : (Vector<TypeableEntity>) zeroPriceItems)
         if (!isMyPricingStatusOK(ent.getSFN(), ent.getCount()))
            count++;
        return count;
    }

    public void printZeroPricedItems(){
        System.out.println("Item " +  getOptionId() + " has the following children priced at ZERO:");
        for(int i=0;i<zeroPriceItems.size();i++)
        {
            System.out.println("\t- " + ((TypeableEntity)zeroPriceItems.elementAt(i)).getOptionId() + " [" + ((TypeableEntity)zeroPriceItems.elementAt(i)).isItemDisplayableInDetails() +"]" );
        }
    }

    public boolean isItemPricingCorrect()
    {
        boolean rtnBoolean = true;
        for(TypeableEntity ent : (Vector<TypeableEntity>) zeroPriceItems)
        {
            // Ignore status is checked again here, so an entry stored earlier counts as correct if
            // it has since become ignored.
            if (!ent.isZeroPricingIgnored())
            {
                rtnBoolean = false;
                break;
            }
        }

        return rtnBoolean;
    }

    public void clearZeroPricedItems()
    {
        zeroPriceItems.clear();
        ignoreZeroPricingInChildren = false;
    }

    public boolean ignoreZeroPrice()
    {
        return ignoreZeroPricingInChildren;
    }
    public boolean isZeroPricingIgnored()
    {
        boolean isIgnoring = false;
        //get the bool attr
        if (IceBoxConfiguration.isIgnoreZeroPricing())
        {
            isIgnoring = true;
        }
        else
        {
            BooleanAttribute ignorePriceAtt = (BooleanAttribute) this.getAttributeObject("ZeroPriceIgnore");
            if (ignorePriceAtt != null)
            {
                isIgnoring = ((BooleanAttribute)ignorePriceAtt).getCurrentValue();
            }
        }

        return isIgnoring;

    }

    @Override
    public Vector transferSelection(EntityObject dest, Vector list) {
        if (list == null){
            list = new Vector();
        }
        // Nothing is transferred unless dest is a twin. The same list is returned so recursive
        // calls keep adding to it.
        if (this.isTwinEntity(dest)){
            if (this.isSelected()){
                list.add(dest);
            }
            transferSelectionChildren(dest, list);
        }
        return  list;
    }


    //Option Indication support for myself
    @Override
    public String getOptionId(){
        // The hash code tells apart distinct entities that share one option.
        return this.getCurrentOption().getId() + " ["+this.hashCode()+"] ";
    }

    @Override
    public boolean isAttributeHost()
    {
         //get the bool attr
        boolean isAttributeHost = true;

        BooleanAttribute attHost = null;
        OptionObject opt = this.getCurrentOption();
        try{
            attHost = (BooleanAttribute) opt.getAttributeObject("IsAttributeHost");
            
        }catch (NullPointerException e){
            if (opt ==  null){
                logger.error("[TypeableEntity:isAttributeHost] Option is null. Type is " + this.getCurrentType().getId(), e);
            }else{
                logger.error("[TypeableEntity:isAttributeHost] something is null for Type [" + this.getCurrentType().getId() + " ] and its not the option.", e);
            }
        }
        if (attHost != null)
        {
            isAttributeHost = ((BooleanAttribute)attHost).getCurrentValue();
        }
        return isAttributeHost;
    }

    public Vector getRecursiveMaterials(){
        // The copy means callers can change the result without touching materialsList.
        Vector rtnvec = new Vector(materialsList);
        //Check for children if I don't have any
        if (rtnvec.size() == 0){
            for (int i=0; i < getChildCount(); i++){
                TypeableEntity child = (TypeableEntity)getChildAt(i);
                rtnvec.addAll(child.getRecursiveMaterials());
            }
        }

        return rtnvec;
    }

    /***
     * We override rebuild my fields to un-select the entity
     */
    @Override
    protected void rebuildMyFields() {
        super.rebuildMyFields();    
        // Runs after the superclass rebuild so the entity always ends up deselected.
        this.getAspect(IceSelectionProvisoryAspect.class).setSelected(false);
    }


    /**
     * This method will take attributes from the option and set their value
     * on the match (by attribute key name) from the entity
     */
    private void resetAttributeValuesFromOption(){
        Set optKeyList = this.getCurrentOption().getOwnAttributeListKeys();
        Attribute optAtt = null;
        Attribute myAtt = null;
        for (String keyName : (Set<String>)optKeyList){
            optAtt = this.getCurrentOption().getAttributeObject(keyName);
            myAtt = this.getAttributeObject(keyName);
            // Only keys present on both the option and the entity are copied.
            if (myAtt != null){
                //this option/entity pair have matching key names.  Copy the option's value to the entity's attribute
                if (!myAtt.getValueAsString().equalsIgnoreCase(optAtt.getValueAsString())){
                    myAtt.setCurrentValueAsString(optAtt.getValueAsString());
                }
            }
        }
    }

    public boolean hasSameOption(TypeableEntity ent) {
        // Reference identity: two equal but distinct option objects do not match.
        return (this.getCurrentOption() == ent.getCurrentOption());
    }

    @Override
    protected boolean hasIntialMATypeTag() {
        return this.getCurrentOption().containsAttributeKey("InitialMATypeTag");
    }

    @Override
    public boolean hasSameInitialMATypeTag(EntityObject entity) {
        boolean tagOne = this.getCurrentOption().getAttributeValueAsString("InitialMATypeTag").equals(entity.getAttributeValueAsString("InitialMATypeTag"));
        // Special MA types must also share the parent MA type tag.
        if(tagOne && this.isSpecialMAType()) tagOne = this.getParentMATypeTag().equals(entity.getParentMATypeTag());
        return tagOne;
    }

    public boolean isSpecialMAType(){
        boolean isSpecial = false;
        BooleanAttribute spcialAtt = (BooleanAttribute) this.getCurrentOption().getAttributeObject("IsSpecialMAType");
        if (spcialAtt != null)
        {
            isSpecial = ((BooleanAttribute)spcialAtt).getCurrentValue();
        }
        return isSpecial;
    }

    public String getIntialMATypeTag()
    {
        // Special MA types get the parent's MA tag as a prefix, then the option tag, then
        // getExtraMATypeChar().
        if(this.isSpecialMAType())
        {
            ManufactureAssemblyTypeTag parentTag = this.getParentMATypeTag();
            String  prefix = "";
            if (parentTag != null && parentTag.getMaTag() != null)
            {
                prefix = parentTag.getMaTag();
            }
            String stuff =  this.getCurrentOption().getAttributeValueAsString("InitialMATypeTag");
            String me = (stuff !=null)?stuff:"";
            return prefix + me + getExtraMATypeChar();
        }
        else
        {
            String stuff =  this.getCurrentOption().getAttributeValueAsString("InitialMATypeTag");
            String me = (stuff !=null)?stuff:"";
            return me + getExtraMATypeChar();
        }
    }
    public String getInitialShippingTag()  {
		String shipTag =  this.getCurrentOption().getAttributeValueAsString("InitialMSGRTag");
        if (shipTag != null)  {
            // One leading dash is dropped, so "-K" becomes "K"; a missing tag gives "".
            if (shipTag.startsWith("-"))  {
                shipTag  = shipTag.substring(1,shipTag.length());
            }
        }
        else  {
            shipTag = "";
        }
        return shipTag;
	}

    @Override
    public String getShippingTag() {
        Solution docSolution = getSolution();
        if (docSolution == null) {
            return "SR-Null Solution";
        }
        Collection shippingReports = PluginUtilities.getShippingReports(docSolution);
        if (shippingReports.isEmpty()) {
            return "SR-Off";
        }

        String tag = null;
        // The first report to give a non-null tag wins; a suspended report ends the search with
        // "SR-Suspended".
        for (Iterator it = shippingReports.iterator();
             tag == null && it.hasNext(); ) {
            Report report = (Report) it.next();
            if (report.isSuspended()) {
                tag = "SR-Suspended";
            } else {
                tag = report.getShippingTag(this);
            }
        }
        // "ERR" means no report gave a tag.
        if (tag == null) {
            tag = "ERR";
        }
        return tag;
    }

    @Override
    public boolean hasSameSignature(EntityObject ent) {
        // Callers must pass a TypeableEntity or this cast fails.
        TypeableEntity myent = (TypeableEntity) ent;
        return super.hasSameSignature(ent) && this.hasSameOption(myent) && dimensionCompare(myent);
    }

    @Override
    protected String getAppendixMATT() {
        String appendix = "";
        Attribute att = getCurrentOption().getAttributeObject("AppendixMATypeTag");
        if (att != null)  {
            appendix = att.getValueAsString();
        }
        return appendix;
    }

    public float getSFNForBucket()  {
        return getPriceForBucket(4,true)*this.getDiscountOffList();
    }

    /**
     * Returns the QuoteLevel of the current option, or -1 if it has none.
     */
	@Override
	public int getQuoteLevel() {
		int quoteLevel = -1;
		FloatAttribute quoteLevelAtt =(FloatAttribute) getCurrentOption().
		  getAttributeObject("QuoteLevel");
		if (quoteLevelAtt != null) {
			// The float value is truncated, so 2.7 gives level 2.
			quoteLevel = (int) quoteLevelAtt.getCurrentValue();
		}
		return quoteLevel;
	}


    public float getRCSForBucket()  {
        float  amt = getPriceForBucket(0,true);
        Solution doc = getSolution();
        // The list discount applies to RCS only when GSA pricing is enabled, whereas
        // getSFNForBucket always applies it.
        if (doc != null && doc.isGSAPricingEnabled())
        {
            amt *= getDiscountOffList();
        }
        return amt;
    }

    @Override
    public String getId()  {
        return getCurrentType().getId();
    }

    /**
     * Returns the description for the current option.
     *
     */
    @Override
    public String getDescription()  {
        return getCurrentOption().getDescription();
    }

    /**
     * Returns the extended description for specific entities which have one
     *
     */
    public String getExtendedDescription()  {
        return getDescription();
    }

    protected String getMidCondition()  {
        return "";
    }

    public boolean hasCostInfo()  {
        return containsAttributeKey("Cost")||
          containsAttributeKey("CostLookup");
    }

    public boolean hasPriceInfo()  {
        return containsAttributeKey("Price") ||
          containsAttributeKey("Base_Price") || containsAttributeKey("P1")
          || containsAttributeKey("O1");
    }

    /**
     * Determines if the item is something that we care to compare for quoting.
     *
     */
    @Override
    public boolean isQuotable()  {
        // Previously existing items are never quotable; others need price or cost information.
        if (!isPreviouslyExisting())  {
            return hasPriceInfo() || hasCostInfo();
        }  else  {
            return false;
        }
    }

    public boolean isPreviouslyExisting()  {
        return false;
    }

    @Override
    public boolean compareForQuote(Quotable ent)  {

        // The cheap signature check runs first; only matching signatures get the full
        // quoteCompare.
        boolean itIs = getQuoteSignature()==ent.getQuoteSignature();
        if (itIs)  {
            System.out.println("NOTICE [TypeableEntity:compareForQuote] Signatures are the same. " +
                    "Had to quoteCompare "+getOptionId()+" to "+((TypeableEntity)ent).getOptionId());
            itIs = quoteCompare(((EntityObject) ent),0);
        }
        return itIs;
    }

	@Override
	public void setAttributeHashMapFromXML(Node rootNode) {
		super.setAttributeHashMapFromXML(rootNode);
		// Runs after the superclass load so the entity's loaded attributes can be compared with
		// the option's.
		validateAttributesBetweenOptionAndEntityOnLoad();
	}

	protected void validateAttributesBetweenOptionAndEntityOnLoad(){
        HashMap attHashMap = getAttributeHashMap();
        Set optKeyList = this.currentOption.getOwnAttributeListKeys();
        Attribute optAtt = null;
        for (String keyName : (Set<String>)optKeyList){
            // Each option attribute is cloned, so the entity does not share the option's
            // instances.
            optAtt = (Attribute) this.currentOption.getAttributeObject(keyName).clone();
            if(!(optAtt instanceof UserStringAttribute)){
                AttributeProxy optAttProx = AttributeProxy.getAttributeProxyByKey(keyName);
                // A missing attribute is added when it is not static or its proxy fills its list
                // from possible options.
                if((!optAtt.getAttributeProxy().isStatic() || optAttProx.isPopulateListFromPossibleOptions()) && !(attHashMap.containsKey(keyName))){
                    optAtt.setOwner(this);
                    editAttributeOnValidate(optAtt);
                    putAttributeInLocalHashmap(keyName, optAtt);
                } else if (attHashMap.containsKey(keyName) && !optAtt.getAttributeProxy().isStatic() && optAttProx.isPopulateListFromPossibleOptions() && !optAttProx.isCustomFinishDescriptionProxy() && !checkPluginsForIsSpecialFinishProxyForValidateAttributesBetweenOptionAndEntityOnLoad(optAttProx) && optAttProx.isAllowTension() && !optAtt.equals(this.getAttributeObject(keyName))) {
                    handleConflictingAttributeValueOnLoad(optAtt);
                }
            } else {
                // User string attributes are always replaced by the option's copy, even when the
                // entity already has one.
                optAtt.setOwner(this);
                putAttributeInLocalHashmap(keyName, optAtt);
            }
        }
    }

}
