package net.lanmerex.icelib.main.attributes.proxy;

import java.util.Vector;

import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.ui.OptionProxyValue;
import net.lanmerex.icelib.ui.attribute.explorer.ui.entity.MeasurementFormattedPossibleValueAdapter;
import net.lanmerex.icelib.ui.attribute.explorer.ui.entity.PossibleValue;
import net.lanmerex.icelib.ui.attribute.explorer.ui.entity.PossibleValueAdapter;
import net.lanmerex.utilities.MeasurementUtility;

import org.apache.log4j.Logger;

/**
 * Option proxy whose values are inch numbers displayed in the universal unit.
 */
public class MeasurementOptionAttributeProxy extends OptionAttributeProxy {

	private static Logger logger=Logger.getLogger(MeasurementOptionAttributeProxy.class);
	
	public MeasurementOptionAttributeProxy(String key, String prompt) {
		super(key, prompt);
	}

	public MeasurementOptionAttributeProxy(String key, String prompt, int verbosity, boolean modifiable, Vector<OptionProxyValue> realValues, Vector displayedValues, OptionProxyValue defaultValue) {
        super(key, prompt, verbosity, modifiable, false, realValues, defaultValue);
	}

	public MeasurementOptionAttributeProxy(String key, String prompt, int verbosity, boolean modifiable, Vector<OptionProxyValue> realValues, OptionProxyValue defaultValue) {
        super(key, prompt, verbosity, modifiable, false, realValues, defaultValue);
	}


	/**
	* Adds an item to the comboboxes.
	* @param item the item to be added to the combo boxes.
	*/
    protected void addItem(OptionProxyValue item) {
		// A non-numeric value is still added, with a null display text after the warning.
		String displayedItem = null;
		try {
			displayedItem = MeasurementUtility.parseUnitToString(Float.parseFloat(item.getValue()));
		} catch (NumberFormatException e){
			logger.warn("Value in MeasurementOptionAttribute invalid "+getKey()+" : "+item.getValue());
		}

		item.setDisplay(displayedItem);
        // The same item object goes into both combo boxes.
        valueField.addItem(item);
        newValueField.addItem(item);
	}
	
	/**
	 * Formats the value of an Attribute in universal units.
	 * @param attribute the attribute to convert.
	 * @return value the value of the attribute in universal units, or the raw value if it is not a number.
	 */
	public static String convertValue(Attribute attribute){
		String value = attribute.getValueAsString();
		try {
			// Formatted with a second argument of 0. A non-numeric value is returned unchanged.
			value = MeasurementUtility.parseUnitToString(Float.parseFloat(value), 0);
		} catch (NumberFormatException e){
			logger.warn("Value in MeasurementOptionAttribute invalid "+attribute.getKey()+" : "+attribute.getValueAsString());
		}
		return value;
	}
    
    public PossibleValueAdapter getPossibleValueAdapter(PossibleValue pv){
        return new MeasurementFormattedPossibleValueAdapter(pv);
    }
	
}
