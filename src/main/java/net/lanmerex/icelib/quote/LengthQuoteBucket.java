package net.lanmerex.icelib.quote;

import java.text.DecimalFormat;

import net.lanmerex.icelib.constants.IceBoxConfiguration;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.MeasurementUtility;
import net.dalmedex.icecore.basemodule.interfaces.LengthCounterInterface;
import net.dalmedex.industry.walls.GenericHardwarePackLengthCounter;

/**
 * Bucket for a part counted by length. Lengths add up across entities, and the ordered piece count
 * comes from the part's sell-by length.
 */
public class LengthQuoteBucket extends QuoteBucket
{
	private float totalLength = 0;	//total length
	private float perUnitAmount = 0;	//amount per unit (either sfn, or cost, etc.)
	private float cost = 0;	//raw cost of the bucket
	float count;	//count calculated based on total length


	/**
	 * Default constructor (this is the only way to instantiate the object). 
	 * You may not add length to this bucket before first creating it.
	 */
	public LengthQuoteBucket(LengthCounterInterface obj, int bucketType, String partNumHash)
	{
		super((TypeableEntity)obj, bucketType, partNumHash);
		totalLength = obj.getTotalLength();
		cost = obj.getCost();
		count = obj.getQtyCount();
		// The bucket type picks which per-unit amount applies: 0 uses RCS, 4 uses SFN, and 3, 6
		// and 7 use cost. Type 5 and any unknown type leave perUnitAmount at 0.
		switch (bucketType)
		{
		case 0:
			perUnitAmount = obj.getRCSPerUnit();
			break;
		case 3:
			perUnitAmount = obj.getCostPerUnit();
			break;
		case 4:
			perUnitAmount = obj.getSFNPerUnit();
			break;
		case 5:
			break;
		case 6:
			perUnitAmount = obj.getCostPerUnit();
			break;
		case 7:
			perUnitAmount = obj.getCostPerUnit();
			break;
		default:
			System.out.println("WARNING [LengthQuoteBucket:<constructor>] Bucket created with unknown type (" + bucketType + "). Will not compile pricing properly");
		}
	}

	/**
	 * Gets the total length represented by this bucket.
	 * 
	 * @return	total length represented by this bucket
	 */
	public float getTotalLength()
	{
		return this.totalLength;
	}//end getTotalLength()


	/**
	 * Adds the given length onto this bucket
	 * 
	 * @param len	length to add onto this bucket
	 */
	public void addToTotalLength(float len)
	{
		totalLength += len;
	}//end addToTotalLength()


	/**
	 * Gets the label quantity for this bucket
	 * 
	 * @return	quantity of this object represented by this bucket
	 */
	@Override
	public float getQuantity()
	{
		return getTotalLength();
	}//end getQuantity()


	@Override
	public float getBucketTotal(int bucketType)
	{
		// The unit price is rounded to cents before multiplying. For example, 12.345 becomes 1235
		// / 100 = 12.35, and with a count of 3 the total is 37.05.
		float rndVal = (float)Math.round(ent.getPriceForBucket(bucketType, true)*100.0);
		return ((rndVal/100)*getQtyCount());
	}

	/**
	 * Gets the item cost for this bucket
	 * 
	 * @return	item cost for this bucket
	 */
	@Override
	public float getBucketPrice()
	{
		return ent.getPriceForBucket(type,true);
	}


	@Override
	public String getCutlistXML(int bucketType)
	{
		StringBuffer buf = new StringBuffer();
		

		DecimalFormat twoDec = new DecimalFormat("###############.######");
		String tempString = new String();

		LengthCounterInterface lcInterface = (LengthCounterInterface) getTypeableEntity();

		buf.append(getEntityXML());
		buf.append("<price>");
		buf.append(getFormattedBucketPrice(bucketType));
		buf.append("</price>");
		// Extended cost and RCS appear only when cost view and dealer price view are both on.
		if(IceBoxConfiguration.isCostView() && IceBoxConfiguration.isDealerPriceView())
		{
			buf.append("<ext_Cost>");
			buf.append(lcInterface.getCostingAmount());
			buf.append("</ext_Cost>");

			buf.append("<ext_RCS>");
			buf.append(getBucketPrice());
			buf.append("</ext_RCS>");

		}
		if(bucketType == 4)
		{
			buf.append("<sfn>");
			buf.append(sfn);
			buf.append("</sfn>");
		}

		// Cut-list quantity fields are fixed at 1, not the length-derived count.
		tempString = "1" ;

		buf.append("<QtyPerShipAssy>").append(tempString).append("</QtyPerShipAssy>");

		tempString = "1";

		buf.append("<ExtendedQty>").append(tempString).append("</ExtendedQty>");

		buf.append("<quantity>").append(tempString).append("</quantity>");

		buf.append("<total-price>");
		buf.append(getBucketTotal());
		buf.append("</total-price>");

		return buf.toString();
	}


	/**
	 * Increments the count for this bucket.
	 * 
	 * @param amtToInc	amount to increment count by
	 */
	public void incCountBy(float amtToInc)
	{
		this.count += amtToInc;
	}//end incCountBy()
	
	@Override
	public float getQtyCount()
	{
		// This recomputes and overwrites count on every call, so a value set by the constructor or
		// incCountBy does not survive a call here.
		LengthCounterInterface l = (LengthCounterInterface)getTypeableEntity();
		count = 1;

		// A sell-by quantity of -1 means the part has no sell-by length. That case, and parts with
		// a special quantity count, give a count of 1. For example, length 250 with sell-by 96 and
		// no overage gives 2.60, rounded up to 3 pieces.
		if(l.getSellByQty() != -1f && !l.hasSpecialQuantityCount())
		{
			count = applyOverages(getTotalLength()/l.getSellByQty());
		}else{
			System.out.println("LQB.getQtyCount: " + ent);
			count = 1;
		}
		
		return count;
	}
	
	public int applyOverages(float value)
	{
		// The overage is added before rounding up, so the result is always a whole number of
		// pieces.
		return (int)Math.ceil(value + getBucketOverage(value));
	}
	
	public float getBucketOverage(float value)
	{
		float result = 0;
		EntityObject obj = this.getTypeableEntity();
		// With no entity, the overage is 0.
		if(obj != null)
		{
			result = obj.getOverageValue(value);
		}
		return result;
	}
	
	/**
	 * Gets the count for this bucket. 
	 * <br><b>Note:</b> the returned value is an int: we do not support fractional
	 * quantities because those are not good for ordering.
	 * 
	 * @return	count represented by this bucket
	 */
	@Override
	public int getCount()
	{
		// This rounds the raw total length up (10.2 gives 11). It is not the sell-by piece count.
		return (int)Math.ceil(totalLength);
	}//end getCount()


	/**
	 * Generates XML for this bucket, to be used in quote compilation
	 * 
	 * @return	the XML for this bucket
	 */
	@Override
	public String getQuoteXML(int bucketType)
	{
		StringBuffer buf = new StringBuffer();

		DecimalFormat twoDec = new DecimalFormat("###############.######");

		LengthCounterInterface ent = (LengthCounterInterface)this.ent;

		this.ent.getQuoteXML(buf, bucketType,this.hashCode());
		
		buf.append("<disable_pricing>");
		buf.append(IceBoxConfiguration.isPricingDisabled());
		buf.append("</disable_pricing>");
		
		if(IceBoxConfiguration.isPricingDisabled())
		{
			buf.append("<price>");
			buf.append("N/A");
			buf.append("</price>");
		}else{
			buf.append("<price>");
			buf.append(getFormattedBucketPrice(bucketType));
			buf.append("</price>");
		}

		buf.append("<price_status>");
		buf.append(priceStatus ? "1" : "0");
		buf.append("</price_status>");

		buf.append("<ext_Cost>");
		buf.append(getMaterialCost());
		buf.append("</ext_Cost>");

		buf.append("<ext_RCS>");
		buf.append(getBucketPrice());
		buf.append("</ext_RCS>");
		
		// getQtyCount already returns a whole number, so the ceiling leaves it unchanged.
		int qty = (int) Math.ceil(getQtyCount());
		
			
		// Ship-assembly quantities are written only for bucket type 7.
		if(bucketType == 7)
		{
			calculateShipAssemblyQuantity(qty);

			buf.append("<ShipAssyQty>").append(shipAssyQty).append("</ShipAssyQty>");
			buf.append("<QtyPerShipAssy>").append(qtyPerShipAssembly).append("</QtyPerShipAssy>");
		}
		
		

		buf.append("<ExtendedQty>").append(qty).append("</ExtendedQty>");

		buf.append("<quantity>").append(qty).append("</quantity>");


		//Totals
		if(IceBoxConfiguration.isPricingDisabled())
		{
			buf.append("<total-price>");
			buf.append("N/A");
			buf.append("</total-price>");
			
			buf.append("<discountedTotal>");
			buf.append("N/A");
			buf.append("</discountedTotal>");
		}else{
			buf.append("<total-price>");
			// This uses the same cent rounding as getBucketTotal.
			buf.append((float)Math.round(getBucketPrice() * 100)/100 * getQtyCount());
			buf.append("</total-price>");
			
			Solution solution = this.ent.getSolution();
			// A discounted total is written only when a discount applies. It is never written for
			// type 3. For type 0 it is written only when there is no solution or GSA pricing is
			// enabled.
			if(getBucketDiscount() != 1.0f && bucketType != 3 && (bucketType != 0 || solution == null || solution.isGSAPricingEnabled()))
			{
				buf.append("<discountedTotal>");
				buf.append(getDiscountedBucketTotal());
				buf.append("</discountedTotal>");
			}
		}
		buf.append("<Length>");
		
		//parts without a sell-by quantity show their total length
		float qtyCnt = ent.getSellByQty();
		// The -1 sentinel is compared with a 0.1 tolerance because it is stored as a float.
		if(MathUtilities.isSameFloat(qtyCnt, -1f, 0.1f))
			qtyCnt = getTotalLength();

		
		if(ent instanceof GenericHardwarePackLengthCounter)
			buf.append("");		//hardware packs show no length
		else
			buf.append("" + MeasurementUtility.parseUnitToString( qtyCnt, 0));
				
		buf.append("</Length>");
		
		return buf.toString();
	}//end getQuoteXML()

	@Override
	public int getNumberOfWholePieces()
	{
		LengthCounterInterface ent = (LengthCounterInterface)this.ent;
		int result = 1;
		float qtyCnt = ent.getSellByQty();

		// Unlike getQtyCount, no overage is added here. For example, 250 / 96 gives 3 pieces.
		if(MathUtilities.isSameFloat(qtyCnt, -1f, 0.1f))
		{
			result = 1;
		}else{
			result = (int)Math.ceil(getTotalLength()/ent.getSellByQty());
		}
		return result;
	}


}//end class LengthQuoteBucket
