package net.lanmerex.icelib.main.attributes.proxy;

import java.util.Collection;
import java.util.Vector;

import net.lanmerex.icelib.main.attributes.YesNoAttribute;
import net.lanmerex.icelib.ui.OptionProxyValue;

/**
 * This attribute is a boolean shown as Yes or No.
 */
public class YesNoAttributeProxy extends BooleanAttributeProxy
{
    /**
     * Public non-final statics: changing them alters validation, the error text and the seeded
     * choices for every instance.
     */
    public static String TRUE_EQUIVELANT = "Yes";
    public static String FALSE_EQUIVELANT = "No";
    
    /**
     * The default constructor for the attribute object. 
     * 
     * @param key a string parameter that will be used as a search key for this object
     * @param promptText a String parameter that will be the prompt value for this row
     */
    public YesNoAttributeProxy(String key, String promptText)
    {
        super(key, promptText);
        
    }
    
    public YesNoAttributeProxy(String key, String promptText, int index, boolean required, float minValue, float maxValue, String valueParent)
    {
        super(key, promptText, index, required, minValue, maxValue, valueParent);

    }
    
    @Override
    protected boolean validateValueFromEditor( String value, Collection<String> errors )
    {
        boolean retVal = validateValue( value );
        if( !retVal )
        {
            // The check itself ignores case and surrounding whitespace, so the listed spellings
            // are examples.
            errors.add( "Invalid Value!. Value must be true, false, " +TRUE_EQUIVELANT + ", or " + FALSE_EQUIVELANT  );
        }
        return retVal;
    }
    
    /**
     * Accepts Yes, No, True or False, ignoring case and surrounding whitespace. For example " yes
     * " passes and "1" fails. Null counts as valid.
     */
    protected boolean validateValue(String value)
    {
        if( value != null )
        {
            boolean retVal = false;
            String[] values = {TRUE_EQUIVELANT, FALSE_EQUIVELANT, "True", "False"};
            for( String s : values )
            {
                if( value.trim().equalsIgnoreCase( s ) )
                {
                    retVal = true;
                    break;
                }
            }
            return retVal;
        }
        return true;
    }
    
    @Override
    public Vector<OptionProxyValue> getPossibleValues()
    {
        // Seeds Yes and No, with no owner, whenever the list is empty. Emptying the list later
        // makes the next call seed them again.
        if( this.possibleValues.size() == 0 )
        {
            this.addPossibleValue( new OptionProxyValue(TRUE_EQUIVELANT, null) );
            this.addPossibleValue( new OptionProxyValue(FALSE_EQUIVELANT, null) );
        }
        return this.possibleValues;
    }
    
    @Override
    public Class getAttributeClass() 
    {
        return YesNoAttribute.class;
    }
}
