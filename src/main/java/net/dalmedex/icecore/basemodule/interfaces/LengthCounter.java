/*
 * Prices and counts one length-based item for a quote, with its size taken from the Sell_Quantity
 * attribute through getSellByQty. getQtyCount divides the total length by the item quantity and
 * rounds up to whole pieces. getChargePerQty multiplies the unit price for the pricing type by the
 * sell quantity, and getOwnAmount multiplies that charge by the piece count. A sell quantity of
 * about -1 marks a running length, which getItemQuantity and getChargePerQty turn into a positive
 * value. The XML and description methods build the quote text from these same values.
 */
package net.dalmedex.icecore.basemodule.interfaces;

import java.text.DecimalFormat;

import net.lanmerex.icelib.constants.IceBoxConfiguration;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.quote.QuoteSummary;
import net.lanmerex.icelib.undo.iceobjects.Point3fWithUndo;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.MeasurementUtility;
import net.dalmedex.industry.walls.AbstractSubWall;
import net.dalmedex.industry.walls.AbstractWallSet;

public class LengthCounter extends TypeableEntity implements LengthCounterInterface{
	/**
	 * Set by setTotalLength and resetLength, copied by buildClone and printed by toString;
	 * getTotalLength returns getLength() and does not read this field.
	 */
	protected float totalLength = 0.0f;
	
	/**
	 * Remainder, in feet past a whole ten, at which calculateLength rounds up to the next unit.
	 */
	public static final int LIMITING_FACTOR = 7;
	public static final int INCHES_PER_LINEAR_FT = 12;

	public LengthCounter(String id, TypeObject type, OptionObject option) {
		super(id, type, option);
	}

	public LengthCounter(String id, String tagName,	TypeObject type, OptionObject option,
			Point3fWithUndo position) {
		super(id,tagName,type,option,position);
	}
	
	public LengthCounter(TypeObject type) {
		super(type);
	}

	/**
	 * Confirms this object being compared to the other, is the same type/option - for consolodation.
	 * @param counter
	 * @return
	 */
	public boolean isSameItem(TypeableEntity counter)
	{
		boolean rval = false;
		// Type and option are compared by reference, and attributes are checked only when both
		// match.
		rval=(getCurrentType() == counter.getCurrentType());
		if(rval)
			rval = (getCurrentOption() == counter.getCurrentOption());
		
		if(rval)
			rval = compareAttributes(counter);
		
		return rval;
	} 
	
	public float getTotalLength() 
	{
		return getLength();
	}

	protected float calculateLength() {
		float totalLength = 0.0f;
		AbstractWallSet myLine = getParent(AbstractWallSet.class);
		if (myLine != null){
			// Converts inches to feet and rounds, then splits into tens (floorValue) and leftover
			// feet (modulus); for example 1044 in gives 87 ft, so 8 and 7, which rounds up to 9.0
			// times the sell quantity, while 85 ft gives 8.5 times the sell quantity.
			int lineLengthInFeet = Math.round(myLine.getLength()/12.0f);

			float floorValue = lineLengthInFeet / 10;
			int modulus = lineLengthInFeet % 10;
			if (modulus >= LIMITING_FACTOR){ //NOTE: a remainder of LIMITING_FACTOR or more is rounded up to the next whole unit
				// modulus/LIMITING_FACTOR is integer division, so remainders of 7 to 9 add exactly
				// 1.
				floorValue+=(modulus/LIMITING_FACTOR);
				modulus = 0;
			}
			totalLength = (float)(floorValue + modulus/10.0) * getSellByQty();
		}
		// Stays 0 when the entity has no AbstractWallSet parent.
		return totalLength;
	}
	
	protected float calculateLengthFromSubWall()
	{
		float totalLength = 0.0f;
		AbstractSubWall mySubWall = getParent(AbstractSubWall.class);
		if (mySubWall != null){ 
			int lineLengthInFeet = Math.round(mySubWall.getLength()/12.0f);

			float floorValue = lineLengthInFeet / 10;
			int modulus = lineLengthInFeet % 10;
			if (modulus >= LIMITING_FACTOR){ //NOTE: a remainder of LIMITING_FACTOR or more is rounded up to the next whole unit
				floorValue+=(modulus/LIMITING_FACTOR);
				modulus = 0;
			}
			totalLength = (float)(floorValue + modulus/10.0) * getSellByQty();
		}
		return totalLength;		
	}

	@Override
	public String getDescriptionDetails(int aType, int aLevelImPartOf) 
	{
		return replaceEscapedCharacters(MeasurementUtility.parseUnitToString(getSellByQty()) + " piece at " + getChargePerQty(aType) + "");
	}

	public float getItemQuantity() 
	{
		float returnFloat = 0;
		// Within 0.1 of -1 the absolute value is used, so a running length counts as 1; any other
		// value passes through unchanged.
		if(MathUtilities.isSameFloat(getSellByQty(), -1f, 0.1f)) //special running length flag, ignore it to be 1:1 to QTY
			returnFloat = Math.abs(getSellByQty());
		else
			returnFloat = getSellByQty();
		return returnFloat;
	}

	/*
	 * getChildOwnCount in Icelib will always be 1 for LengthCounter
	 */
	@Override
	public String getChildDetailXML(int aType, int aLevelImPartOf) 
	{
		return getDetailXML("detail-item", getOwnAmount(aType, true), aType, aLevelImPartOf);
	}
	
	@Override
	protected int calculateTotalCount(int type)
	{
		
		// Each counter reports a count of one, and its piece quantity comes from getQtyCount
		// instead.
		return 1;
	}

	
	
	/**
	 * Charges once, then adds the pricing of the included items.
	 */
	public float getPriceForBucket(int type, boolean toTwoDecimals)
	{
		float returnFloat;
		// Zero-priced included items are cleared before the included-items sum is taken.
		clearZeroPricedItems();
		// The counter's own charge is added once, not multiplied by the piece count, unlike
		// getOwnAmount.
		returnFloat = getChargePerQty(type) + getPricingAmountForIncludedItems(type,1);
		if (toTwoDecimals)
		{
			// Rounds to cents, for example 12.345 becomes 12.35.
			returnFloat = Math.round(returnFloat * 100.0) / 100.0f;
		}
		return returnFloat;
	}
	
	/**
	 * Returns the description detail for the detail-level element to be viewed in the quote.
	 * @param aParentId
	 * @param aAmount
	 * @return
	 */
	public String getDetailXML(String aParentId, float aAmount, int aType, int aLevelImPartOf) 
	{
		
		StringBuffer rval = new StringBuffer();
		// Returns an empty string when quote expansion is off, so no detail element appears.
		if(IceBoxConfiguration.isEnableQuoteExpand())
		{
			DecimalFormat formatter = new DecimalFormat("###########.00");
			rval.append("<" + aParentId + ">");
			if(reportRequiresImages())
			{
				String imageLocation = getXMLImage(true);
				addXMLTag(rval,"det-image",imageLocation);
				//Capturing 'image' instead of det-image for use on a separate version of det-items in Drill Down View
				addXMLTag(rval,"image",imageLocation.replace('\\', '/')); //Need to change the file separator '\' --> '/'
			}					
			addXMLTag(rval,"det-desc",replaceEscapedCharacters(getDescriptionText()));
            addXMLTag(rval,"hash",hashCode()+"");
			
			addXMLTag(rval,"det_price_status",isItemPricingCorrect()?"1":"0");
			addXMLTag(rval,"det_price_status_ignore",isZeroPricingIgnored()?"1":"0");

			addExtraQuoteInfo(rval);
			addXMLTag(rval,"det-desc2",replaceEscapedCharacters(getDescriptionDetails(aType, aLevelImPartOf)));
			// det-price is written only when both cost view and dealer price view are on, and
			// shows N/A when pricing is disabled.
			if((IceBoxConfiguration.isCostView()) && (IceBoxConfiguration.isDealerPriceView()))
			{
				if(IceBoxConfiguration.isPricingDisabled())
				{
					addXMLTag(rval,"det-price","N/A");
				}
				else
				{
					addXMLTag(rval,"det-price",formatter.format(Math.round(getChargePerQty(aType) * 100.0)/100.0f));
				}
			}
			rval.append("</" + aParentId + ">");
		}
		return rval.toString();
	}
	
	public String getQuoteDescription()
	{
		String returnString = super.getQuoteDescription();
		String lengthDescription = getLengthsQuoteDescription();
		// The length text is appended only when it is non-empty, so counters that report a total
		// length keep the plain description.
		if(lengthDescription != null && lengthDescription.length() > 0)
		{
			returnString+=" " + lengthDescription;
		}
		return returnString;
	}
	
	/* Some length counters will provide a total length, so this method may be overridden */
	protected String getLengthsQuoteDescription()
	{
		StringBuffer desc = new StringBuffer("");
		// reportTotalLength is false here, so this class always produces text such as "(8
		// lengths)".
		if (! reportTotalLength() ){
			desc.append("(");
			desc.append("" + MeasurementUtility.parseUnitToString(getSellByQty()) + " lengths)");		
		}
		return desc.toString();
	}

	public void getQuoteXML(StringBuffer aBuf, int aType, int aLevelImPartOf)
	{
		// Cut_Length is appended after the base quote XML, from getStringCutLength.
		super.getQuoteXML(aBuf,aType,aLevelImPartOf);
		String length = getStringCutLength();
		addXMLTag(aBuf, "Cut_Length", length);
	}
	
	public float getSellByQty() 
	{
		return getAttributeValueAsFloat("Sell_Quantity", 1);
	}

	public boolean reportTotalLength()
	{
		return false;
	}

	public float getCutLength() {
		return getSellByQty();
	}

	public String getStringCutLength() {
		StringBuffer desc = new StringBuffer();
		desc.append("");
		float cutLength = getCutLength();
		desc.append("" + MeasurementUtility.parseUnitToString(cutLength, 0));
		return desc.toString();
}

	public int getCount() {
		// Truncation loses nothing for finite counts because getQtyCount has already rounded up.
		return (int)getQtyCount();
	}

	public int getEntityOwnCount() {
		int count = 1;
		return count;
	}

	public float getEntityExtendedLength()
	{
		// Extended length is the entity length times its extended count.
		return getLength()*getEntityExtendedCount();
	}

	public  float getQtyCount() {
		float retVal = 1;
		float totalLength = getTotalLength();
		float sellByQty = getItemQuantity();

		// For example a total of 111 with an item quantity of 10 gives 11.1, rounded up to 12
		// pieces; an item quantity of 0 gives an infinite or NaN float result.
		retVal = (float) Math.ceil(totalLength/sellByQty);// if its 11.1 then return 12
		return retVal;
	}

	public float getChargePerQty(int type) {
		float chargeAmount = 0.0f;
		// Type 0 uses the RCS price, types 3 and 6 use cost, and type 4 uses the SFN price; any
		// other type charges 0.
		switch(type)
		{
		    case 0:
		        chargeAmount = getRCSPerUnit();
		        break;

		    case 3:
		    	chargeAmount = getCostPerUnit();
		        break;
		    case 4:
		    	chargeAmount = getSFNPerUnit();
		    	break;
		    case 6:
		    	chargeAmount = getCostPerUnit();
		    	break;
	   }
		float sellByQty = getSellByQty();
		// For example a unit cost of 2.345 with a sell quantity of 8 gives 18.76 after rounding to
		// cents.
		float returnPrice = chargeAmount * sellByQty;
		//a sell quantity of -1 flags a running length, which is charged 1:1 by QTY as a positive value
		if(MathUtilities.isSameFloat(getSellByQty(), -1f, 0.1f))
			return Math.abs(Math.round(returnPrice * 100.0f) / 100.0f);
		else
			return Math.round(returnPrice * 100.0f) / 100.0f;
	}
	
    public float getOwnAmount(int type, boolean toTwoDecimals) 
    {
        float rval = 0;
        // Charge per piece times the number of pieces, rounded to cents; for example 18.76 times
        // 12 pieces gives 225.12.
        rval = Math.round(getChargePerQty(type) * getQtyCount() * 100.0f) / 100.0f;
        return rval;
    }

	public void resetLength() {
		totalLength = 0.0f;
	}

	public void setTotalLength(float length) {
		totalLength = length;
	}

	public boolean quoteCompare(Object obj) {

		boolean result = false;

		this.getCurrentOption().getId();

			if(obj instanceof TypeableEntity)
			{
				TypeableEntity abstractComp = (TypeableEntity)obj;
				// Matches on option id and option description ignoring case, then on the tag name;
				// anything that is not a TypeableEntity never matches.
				result= (abstractComp.getCurrentOption().getId().equalsIgnoreCase(this.getCurrentOption().getId())) && 
					(abstractComp.getCurrentOption().getDescription().equalsIgnoreCase(this.getCurrentOption().getDescription()));				
				if (result) {
					result = this.getTagNameAttribute().equalsIgnoreCase(abstractComp.getTagNameAttribute());
				}
			}
		return result;
	}


	public  String toString()
	{
		return "|LENGTHTOTAL="+totalLength+"| " + super.toString();
	}

	public void solve() {
		if (isModified()) {
			// Child types are revalidated only for a modified counter, before the base solve runs.
			validateChildTypes();
		}
		super.solve();
	}

	public Object clone() 
	{
		LengthCounter retVal = new LengthCounter(getId(),currentType,currentOption);

        // copy all of the other attributes.
        buildClone(retVal);
        return retVal;
	}

	/* Copies the base attributes and the total length onto the target. */
	public LengthCounter buildClone(LengthCounter target)
	{
		super.buildClone(target);
		// Runs after the base copy so that the length field is carried to the target as well.
		target.setTotalLength(this.totalLength);
		
		return target;
	}

	public EntityObject frameClone(EntityObject replaceEntity) {
		LengthCounter retVal = new LengthCounter(getId(),currentType,currentOption);

        // copy all of the other attributes.
		retVal = this.buildClone(retVal);
		return retVal;
	}
	
	public void addToQuoteSummary(QuoteSummary quoteSummary)
	{
		super.addToQuoteSummary(quoteSummary);
	}
	public float getOverage(){
		return .1f;
	}

	public boolean hasSpecialQuantityCount() {
		return false;
	}
	@Override
	public void setSpecialPVCLengthForQuote(double length) {
	}
}
