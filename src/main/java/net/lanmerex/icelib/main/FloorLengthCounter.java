package net.lanmerex.icelib.main;

import java.text.DecimalFormat;

import net.lanmerex.icelib.constants.IceBoxConfiguration;
import net.lanmerex.icelib.undo.iceobjects.Point3fWithUndo;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.MeasurementUtility;
import net.dalmedex.icecore.basemodule.interfaces.LengthCounter;

/**
 * Class to implement the floor version of the length counter.
 */
public class FloorLengthCounter extends LengthCounter
{

    /**
     * Instantiate and auto assign ID.
     * 
     * @param type The type object that identifies this entity.
     */
    public FloorLengthCounter(TypeObject type) 
    {
        super(type);
    }

    /**
     * Instantiate with id.
     * 
     * @param id The ID of this object.
     * @param type The type object that identifies this entity.
     * @param surfaceType The option type of the entity
     */
    public FloorLengthCounter(String id, TypeObject type, OptionObject surfaceType) 
    {
        super(id, type, surfaceType);
    }

    /**
     * Instantiate with id using the type object default option
     * 
     * @param id the id of this new entity.
     * @param type The type object that identifies this entity.
     */
    public FloorLengthCounter(String id, TypeObject type) 
    {
        this(id, type, type.getDefaultOption());
    }

    /**
     * Instantiate with id.
     * 
     * @param id The ID of this object.
     * @param name This entity's name.
     * @param type The type object that identifies this entity.
     * @param surfaceType The option type of the entity
     * @param mapMarkup The markup to be used in saving this entity.
     */
    public FloorLengthCounter(String id, String name, TypeObject type, OptionObject surfaceType, Point3fWithUndo mapMarkup) 
    {
        super(id, name, type, surfaceType, mapMarkup);
    }
    
    /**
     * Get the entity's own count.
     * 
     * @return The entity's own count (1).
     */
    public int getEntityOwnCount() 
    {
        return 1;
    }
    
    /**
     * Gets the cost of the floor counter.
     * @return the cost.
     */
    public float getCost() 
    {
        return super.getCost() ;
    }
    
    /**
     * Should this item be displayed on a quote?
     * 
     * @return whether this item is visible on a quote.
     */
    protected boolean isQuoteVisibleItem() 
    {
        // A counter without length is never shown on a quote.
        if ( getLength() == 0.0f )
            return false;
        
        return super.isQuoteVisibleItem();
    }
    
  
    /**
     * Get the quantity of this item.
     * @return the quantity value.
     */
    public float getItemQuantity() 
    {   
        return super.getItemQuantity();
    }
    
    /**
     * Call this method to cause a recalculation of the critical values such
     * as price and cost of the entity.
     */
    public void solve() 
    {
        super.solve();
    }
    
    /**
     * Creates a clone of this item.
     */
    public Object clone() 
    {
        // The clone keeps this entity's ID, type and option; buildClone copies the remaining
        // state.
        return buildClone( new FloorLengthCounter( getId(), currentType, currentOption ) );
    }
    
    /**
     * Builds clone.
     * @param b
     * @return cloned object of type FloorLengthCounter.
     */
    public FloorLengthCounter buildClone(FloorLengthCounter b)
    {
        super.buildClone(b);
        return b;
    }
    
    /**
     * Gets the length of the item.
     * @return the length.
     */
    public float getLength()
    {
        return totalLength;
    }
    
    /**
     * Gets the charge of the item by quantity.
     * @param typeIndex
     * @return the charge.
     */
    public float getChargePerQty(int typeIndex) 
    {
        float charge = 0;
        // Any type index other than 0, 3, 4 or 6 leaves the charge at 0, so the result is 0;
        // indices 3 and 6 both use the cost per unit.
        switch ( typeIndex ) 
        {
        case 0:
            charge = getRCSPerUnit(); 
            break;
        case 3:
            charge = getCostPerUnit(); 
            break;
        case 4:
            charge = getSFNPerUnit(); 
            break;
        case 6:
            charge = getCostPerUnit(); 
            break;
        }
        float total = charge * getSellByQty();
        
        // A sell-by quantity of -1 still yields a positive charge.
        if ( MathUtilities.isSameFloat(getSellByQty(), -1, 0.1f) )
        {
            // Rounding happens before Math.abs, so a total of -2.499 becomes -250 hundredths and
            // then 2.5.
            return Math.abs( Math.round( total * 100 ) / 100f ); 
        }
        
        // Other totals keep their sign and are rounded to cents: a charge of 0.4166 with a sell-by
        // quantity of 3 gives 1.2498, then 124.98, then 125, then 1.25.
        return Math.round( total * 100 )/ 100f; 
    } 
    
    /**
     * Gets the detail XML.
     * @param tagName
     * @param amount
     * @param typeIndex
     * @param typeOfAmount
     * @return The XML detail.
     */
    public String getDetailXML( String tagName, float amount, int typeIndex, int typeOfAmount ) 
    {
        StringBuffer ret = new StringBuffer();
        
        // With quote expansion off, the result is an empty string, not an empty tag.
        if ( IceBoxConfiguration.isEnableQuoteExpand() )
        {
            DecimalFormat sf = new DecimalFormat( "###########.00" );
            ret.append( "<" + tagName + ">" );
            
            String image = getXMLImage( true );
            addXMLTag( ret, "det-image", image );
            // Only this tag gets forward slashes; det-image keeps the path as returned.
            addXMLTag( ret, "image", image.replace( '\\', '/' ) );
            addXMLTag( ret, "det-desc", getDescriptionText() );
            addXMLTag( ret, "hash", hashCode() + "" );
            addXMLTag( ret, "det_price_status", ( isItemPricingCorrect() ? "1" : "0" ) );
            addXMLTag( ret, "det_price_status_ignore", ( isZeroPricingIgnored() ? "1" : "0" ) );
            
            addExtraQuoteInfo( ret );
            addXMLTag( ret, "det-desc2", getDescriptionDetails(typeIndex, typeOfAmount) );
            
            if ( IceBoxConfiguration.isCostView() && IceBoxConfiguration.isDealerPriceView() )
            {
                // The price is the per-quantity charge times the count, rounded to cents, and the
                // pattern always prints two decimals with no leading zero: a charge of 0.25 with
                // count 2 prints ".50".
                addXMLTag( ret, "det-price", sf.format( Math.round( (getChargePerQty(typeIndex) * 100.0 * getCount()) ) / 100f ) );
            }
            
            ret.append( "</" + tagName + ">" );
        }
        
        return ret.toString();
    }
    
    /**
     * Gets the description details.
     * @param typeIndex
     * @param typeOfAmount
     * @return the correct description for this item.
     */
    public String getDescriptionDetails(int typeIndex, int typeOfAmount)
    {
        // The charge is appended as a raw float, so 12.5 prints as "12.5", not "12.50".
        return replaceEscapedCharacters( getCount() + " pieces of " +
                MeasurementUtility.parseUnitToString( getSellByQty() ) + " at " + getChargePerQty(typeIndex) + " each" );
    }
    
    /**
     * Gets the child detail XML.
     * @param typeIndex
     * @param typeOfAmount
     * @return the child detail XML string.
     */
    public String getChildDetailXML( int typeIndex, int typeOfAmount )
    {
        // Zero or negative length gives no child XML, while isQuoteVisibleItem hides only an exact
        // zero.
        if ( getLength() > 0 )
        {
            return super.getChildDetailXML( typeIndex, typeOfAmount );
        }
        else
        {
            return "";
        }
    }
    
    /**
     * Get the amount associated with the specified typeIndex.
     * 
     * @param typeIndex an index of amount type
     * @return the amount associated with the specified typeIndex.
     */
    public float getOwnAmount(int typeIndex, boolean isQuote) 
    {
        float ret = 0;
        // This is the per-quantity charge only, not multiplied by the count, and it is already
        // rounded to cents by getChargePerQty.
        return Math.round( getChargePerQty(typeIndex) * 100 ) / 100f; 
    }
}
