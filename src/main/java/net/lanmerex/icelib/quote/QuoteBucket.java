/*
 * Abstract base for one quote line item, built around a TypeableEntity: the constructor copies
 * prices, cost, pricing flags, headings and ship-assembly settings from the entity once, and later
 * changes to the entity do not reach the bucket. Subclasses supply the counts and cutlist XML. The
 * total methods combine the stored price with the subclass's getQtyCount, rounded to cents.
 * calculateShipAssemblyQuantity must run with a total quantity before the two ship-assembly fields
 * match it. Discounts come either from the entity's off-list discount or from the current Quote
 * solution's tiered discount for this bucket's sub-heading.
 */
package net.lanmerex.icelib.quote;

import java.text.DecimalFormat;
import java.util.Vector;

import javax.vecmath.Vector3f;

import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.utilities.MathUtilities;

import org.apache.log4j.Logger;

/**
 * The base class that passes common information to the buckets.
 */
public abstract class QuoteBucket
{
    /**
     * Used only to log exceptions caught in calculateShipAssemblyQuantity, at debug level.
     */
    private static Logger logger=Logger.getLogger(QuoteBucket.class);
    /** Entity represented by this quote bucket */
    public  TypeableEntity ent;

    private String quoteHeading = "";
    private String quoteSubHeading = "";
    /**
     * Float sort keys for the heading and sub-heading, copied from the entity and replaceable
     * through the setters.
     */
    private float quoteHeadingIndex = 0;
    private float quoteSubHeadingIndex = 0;

    /**
     * Unit price for this bucket's own type; getBucketTotal multiplies it by getQtyCount.
     */
    protected float price = 0;
    protected float materialCost = 0;
    protected float sfn = 0;
    protected float rcs = 0;


    /** The number of distinct entities per bucket.
    */
    public static int lineCount = 0;
    /**Handles parts-per-sssembly*/
    protected int qtyPerShipAssembly=1;
    /**
     * Number of ship assemblies; it and qtyPerShipAssembly describe the same total, and
     * usingShipAssQty picks which one calculateShipAssemblyQuantity treats as given.
     */
    protected int shipAssyQty=0;
    protected boolean usingShipAssQty=false;
    //Manufacturing label for this line item
    private String manufactureLabel = "";
    //Source of the manufacturing for this line item
    private String manufacturer = "";
    /** A cache of the XML describing the quotebuckets' primary entity */
    private String entityXML;
    
    /**
     * Entity's pricing-correct flag and ignore-zero-price flag, captured at construction and
     * exposed through getBucketPriceStatus and getBucketZeroPriceIgnore.
     */
    protected boolean priceStatus=false;
    protected boolean zeroPriceIgnore=false;

    /**
     * Stays -1 only until the constructor stores the bucket type, which also picks the entity
     * price held in price.
     */
    int type=-1;

    /**
     * Shared by every bucket; the pattern shows at least two decimals and drops a zero integer
     * part, so 0.5 prints as ".50".
     */
    private static final DecimalFormat df = new DecimalFormat( "########.00" );

    public QuoteBucket( TypeableEntity pEnt, int _type, String _manufacturer ) {
        ent = pEnt;
        // Three prices are read for three bucket types: the bucket's own type into price, and
        // types 4 and 0 into sfn and rcs; getRCS returns rcs.
        price = pEnt.getPriceForBucket( _type, true );
        sfn = pEnt.getPriceForBucket( 4, true );
        rcs = pEnt.getPriceForBucket( 0, true );

        materialCost = pEnt.getCostingAmount();
        type = _type;
        priceStatus = pEnt.isItemPricingCorrect();
        zeroPriceIgnore = pEnt.ignoreZeroPrice();
        manufacturer = _manufacturer;
        quoteHeading = pEnt.getQuoteHeading();
        quoteHeadingIndex = pEnt.getQuoteHeadingIndex();
        quoteSubHeading = pEnt.getQuoteSubHeading();
        quoteSubHeadingIndex = pEnt.getQuoteSubHeadingIndex();
        qtyPerShipAssembly = pEnt.getQuantityPerShipAssembly();
        usingShipAssQty = pEnt.isUsingShipAssQty();
        shipAssyQty = pEnt.getShipAssQty();
    }

    public abstract int getCount();

    public String getFormattedBucketPrice( int quantity ) {
        // Rounds to cents before formatting; 12.345 becomes 1234.5, rounds to 1235, divides to
        // 12.35 and prints "12.35". The quantity argument plays no part in the result.
        return df.format( Math.round( ( double ) getBucketPrice() * 100 ) / ( float ) 100 );
    }

    public String getFormattedPrice( float price ) {
        return df.format( Math.round( ( double ) price * 100 ) / ( float ) 100 );
    }

    /** Returns the TypeableEntity that matches this QuoteBucket instance */
    public TypeableEntity getTypeableEntity()
    {
        return ent;
    }

    /**
     * Returns the total quantity which different from the line count.  E.g., more than one of the same item must be combined
     into a quantity count.
     */
    public abstract float getQuantity();

    /**
     * Returns the XML specific to the bucket for the cutlist.
     */
    public abstract String getCutlistXML( int quantity );

    /**
     * Returns the XML specific to the bucket for the quote report.
     */
    public String getQuoteXML( int quantity )
    {
        return "";
    }

    public float getBucketPrice()
    {
        return price;
    }

    public float getBucketDiscount()
    {
        return ent.getDiscountOffList();
    }

    public float getBucketTotal()
    {
        // Math.round on a float gives an int, so price 2.5 times quantity 3 gives 750 cents,
        // returned as 7.5.
        return Math.round( getBucketPrice() * getQtyCount() * 100 ) / 100f;
    }

    public float getDiscountedBucketTotal()
    {
        // Multiplies the rounded total by the entity's discount factor and rounds to cents again;
        // a total of 100 with factor 0.85 returns 85.0.
        return Math.round( getBucketTotal() * getBucketDiscount() * 100.0 ) / 100f;
    }

    /** Returns -1 unless overridden by a subclass.
     */
    public float getBucketTotal( int quantity )
    {
        return -1;
    }

    public String toString()
    {
        // Also appended to the diagnostic messages that calculateShipAssemblyQuantity prints.
        return ent.getId() + ":" + ent.getDescription() + "";
    }

    public String getQuoteHeading()
    {
        return quoteHeading;
    }

    public void setQuoteHeading( String quoteHeading )
    {
        this.quoteHeading = quoteHeading;
    }

    public String getQuoteSubHeading()
    {
        return quoteSubHeading;
    }

    public void setQuoteSubHeading( String quoteSubHeading )
    {
        this.quoteSubHeading = quoteSubHeading;
    }

    public float getQuoteHeadingIndex()
    {
        return quoteHeadingIndex;
    }

    public void setQuoteHeadingIndex( float quoteHeadingIndex )
    {
        this.quoteHeadingIndex = quoteHeadingIndex;
    }

    public float getQuoteSubHeadingIndex()
    {
        return quoteSubHeadingIndex;
    }

    public void setQuoteSubHeadingIndex( float quoteSubHeadingIndex )
    {
        this.quoteSubHeadingIndex = quoteSubHeadingIndex;
    }

    public String getManufactureLabel()
    {
        return manufactureLabel;
    }

    public void setManufactureLabel( String manufactureLabel )
    {
        this.manufactureLabel = manufactureLabel;
    }

    public String getManufacturer()
    {
        return manufacturer;
    }

    public void setManufacturer( String manufacturer )
    {
        this.manufacturer = manufacturer;
    }

    public float getMaterialCost()
    {
        return materialCost;
    }
    
    public String getEntityOption(){
    	// Returns the id of the entity's currently selected option.
    	return getTypeableEntity().getCurrentOption().getId();
    }
    /**
     * Returns the cached XML that describes the entity that this quote bucket represents.
     */
    public String getEntityXML()
    {
        return entityXML;
    }

    /**
     * Sets the XML that describes the quote bucket's entity. 
     */
    public void setEntityXML( String entityXML )
    {
        this.entityXML = entityXML;
    }

    public Vector getMaterialsList()
    {
        new Vector();
        // The returned list comes straight from the entity's getRecursiveMaterials.
        return getTypeableEntity().getRecursiveMaterials();
    }
    
    

    public float getRCS()
    {
        return rcs;
    }

    /**
     * Calculates the number of assemblies to be shipped and the material quantity for each one of them based on
     * the given total quantity.
     */
    protected void calculateShipAssemblyQuantity(int quantity)
    {
    	try{
    		// When usingShipAssQty is set, the assembly count is given and the per-assembly
    		// quantity is derived; otherwise the reverse.
    		if (usingShipAssQty)
    		{
    			// The zero check keeps the modulo and division below from dividing by zero.
    			if (shipAssyQty!=0)
    			{
    				// With a count of 4 and quantity 12, qtyPerShipAssembly becomes 3; with a
    				// count of 5, 12 % 5 is not 0, so everything falls back to one assembly of 12.
    				// A quantity of 0 also falls back, giving one assembly of 0.
    				if (shipAssyQty > quantity || quantity % shipAssyQty != 0)
    				{
    					shipAssyQty=1;
    					qtyPerShipAssembly=quantity/shipAssyQty;
    					System.err.println("QuoteBucket.calculateShipAssemblyQuantity(), ShipAssemblyQty is not correct! Please double check!! "+this);
    				}
    				else
    				{
    					qtyPerShipAssembly=quantity/shipAssyQty;
    				}
    			}
    			else
    			{
    				shipAssyQty=1;
    				qtyPerShipAssembly=quantity/shipAssyQty;
    				System.err.println("QuoteBucket.calculateShipAssemblyQuantity(), ShipAssemblyQty is zero. "+ent);
    			}
    		}
    		else
    		{
    			if (qtyPerShipAssembly!=0)
    			{
    				// With 3 per assembly and quantity 12, shipAssyQty becomes 4; with 5 per
    				// assembly, 12 is not a multiple, so it falls back to 12 assemblies of 1.
    				if (qtyPerShipAssembly > quantity || quantity % qtyPerShipAssembly != 0)
    				{
    					qtyPerShipAssembly=1;
    					shipAssyQty=quantity/qtyPerShipAssembly;
    					System.err.println("QuoteBucket.calculateShipAssemblyQuantity, qtyPerShipAssembly is not correct! Please double check!! "+ent);
    				}
    				else
    				{
    					shipAssyQty=quantity/qtyPerShipAssembly;
    				}
    			}
    			else
    			{
    				qtyPerShipAssembly=1;
    				shipAssyQty=quantity/qtyPerShipAssembly;
    				System.err.println("QuoteBucket.getcalculateShipAssemblyQuantity() qtyPerShipAssembly is zero. "+ent);
    			}
    		}
    	}catch (Exception e) {
    		  // Failures are printed and logged, not rethrown, so callers carry on with whatever
    		  // values the fields hold.
    		  System.out.println("Automatically Generated Exception Log(QuoteBucket.java,296)["+e.getClass()+"]: "+e.getMessage());
    		  logger.debug(e.getMessage()+" "+this, e);
      	} 
    }

    public abstract float getQtyCount();

    public abstract int getNumberOfWholePieces();

    public boolean getBucketPriceStatus()
    {
        return priceStatus;
    }

    public boolean getBucketZeroPriceIgnore()
    {
        return zeroPriceIgnore;
    }

    public Vector3f getDiscountVector()
    {
        Vector3f vector3f = new Vector3f();
        // Reads the solution from the Quote singleton; with no solution the result stays the zero
        // vector.
        Solution solution = Quote.getInstance().getSolution();

        if( solution != null )
            vector3f = solution.getDiscount( getQuoteSubHeading(), getQuoteSubHeading() );

        return vector3f;
    }

    public float getDiscount()
    {
        Vector3f vector3f = getDiscountVector();
        // The vector's x, y and z components go to MathUtilities.calculateTieredDiscount as its
        // three inputs.
        return MathUtilities.calculateTieredDiscount( vector3f.x, vector3f.y, vector3f.z );
    }

    public int getType()
    {
        return type;
    }

    /**
     * Empty unless a subclass overrides it.
     */
    public void addToQuoteSummary(){
    	
    }
}
