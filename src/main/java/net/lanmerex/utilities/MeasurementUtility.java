package net.lanmerex.utilities;

import java.math.BigInteger;
import java.text.DecimalFormat;
import java.util.Collection;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.config.IceBoxConfig.IceBoxProperties;
import net.lanmerex.icelib.constants.IceBoxConfiguration;
import net.lanmerex.icelib.main.TransformableEntity;

import org.apache.log4j.Logger;

/**
 * Utility for all measurement concerns. This includes setting up and managing
 * formats in the application.
 *
 * All methods are static and the class is not thread safe.
 */
public class MeasurementUtility
{
	public static final int ARCHITECTURAL_UNIT_TYPE=0;
	public static final int ENGINEERING_IMPERIAL_INCH_UNIT_TYPE =1;
	public static final int DECIMAL_IMPERIAL_INCH_UNIT_TYPE =2;
	public static final int DECIMAL_METRIC_MM_UNIT_TYPE =3;
	public static final int FRACTIONAL_IMPERIAL_INCH_UNIT_TYPE =4;
	
	
	// dimension indices: linear, area and volume
	public static final int LINEAR_UNIT=0;
	public static final int AREA_UNIT=1;
	public static final int VOLUME_UNIT=2;
	
	/**
	 * Declared before the MeasurementUnit constants because their constructors can log an
	 * out-of-range precision during static initialisation. If it were declared after them, it
	 * would still be null at that point.
	 */
	private static Logger logger = Logger.getLogger(MeasurementUtility.class);
	/**
	 * Entry i is 25.4 raised to i+1 for linear, area and volume: 25.4, 645.16 and 16387.064.
	 * INCHES_PER_FOOT likewise holds 12, 144 and 1728.
	 */
	private static final double[] MM_PER_INCH = {25.4,645.16,16387.064};
	private static final double[] INCHES_PER_FOOT = {12.0,144.0,1728.0};
	private static DecimalFormat df = new DecimalFormat("0.0#########");
	public static final float PERCENT_FACTOR = 100.0f;
	//used to determine precision question
	private static final int PRECISION_FACTOR = 10000;

//	NOTE: do not change the order of those constants for now
	public static final int ADD_NOTHING = 0;
	//e.g. "SF."
	public static final int ADD_UNIT_NAME = 1;
	//e.g. "SF"
	public static final int ADD_UNIT_SYMBOL = 2;

	private static int unitIndex = 1;

    private static MeasurementUtility measurementUtility = null;

	/**
	 * Entry i is the format for denominator fractionBase^i, so with base 2, entry 3 is 2^3 = 8,
	 * shown as 1/8. The array length bounds the valid precision settings.
	 */
	private static final String[] ARCHITECTURRAL_PRECISION = {"0'-0\"", "0'-0 1/2\"", "0'-0 1/4\"", "0'-0 1/8\"","0'-0 1/16\"","0'-0 1/32\"","0'-0 1/64\"","0'-0 1/128\"","0'-0 1/256\""};

	private static final String[] ENGINEERING_IMPERICAL_PRECISION = {"0'-0\"", "0'-0.0\"", "0'-0.00\"", "0'-0.000\"", "0'-0.0000\"","0'-0.00000\"","0'-0.000000\""};

	private static final String[] DECIMAL_IMPERICAL_PRECISION = {"0\"", "0.0\"", "0.00\"", "0.000\"", "0.0000\"", "0.00000\"", "0.000000\""};

	private static final String[] DECIMAL_METRIC_PRECISION = {"0mm","0.0mm","0.00mm","0.000mm", "0.0000mm", "0.00000mm", "0.000000mm"};

	private static final String[] FRACTIONAL_IMPERICAL_PRECISION = {"0\"", "0 1/2\"", "0 1/4\"", "0 1/8\"","0 1/16\"","0 1/32\"","0 1/64\"","0 1/128\"","0 1/256\""};

	private static final String[] FEET_NAME = {"ft.", "SF.", "CF." };
	private static final String[] INCH_NAME = {"in.", "SI.", "CI." };
	private static final String[] MM_NAME = {"mm.", "mm^2.", "mm^3."};

	private static final String[] FEET_SYMBOL = {"'", "SF", "CF" };
	private static final String[] INCH_SYMBOL = {"\"", "SI", "CI" };
	private static final String[] MM_SYMBOL = {"mm", "mm^2", "mm^3"};

	/**
	 * Default denominators are fractionBase^default: architectural 2^6 = 64, engineering and
	 * decimal imperial 10^3 = 1000, metric 10^1 = 10, fractional 2^4 = 16.
	 */
	private static final MeasurementUnit ARCHITECTURAL_UNIT=
		new MeasurementUnit(ARCHITECTURAL_UNIT_TYPE, "Architectural(in.)", "A(in) ", INCH_NAME, INCH_SYMBOL, ARCHITECTURRAL_PRECISION, 2, 6);

	private static final MeasurementUnit ENGINEERING_IMPERIAL_UNIT=
		new MeasurementUnit(ENGINEERING_IMPERIAL_INCH_UNIT_TYPE, "Engineering - Imperial(in.)","E(in) ", INCH_NAME, INCH_SYMBOL, ENGINEERING_IMPERICAL_PRECISION,10, 3);

	private static final MeasurementUnit DECIMAL_IMPERIAL_UNIT=
		new MeasurementUnit(DECIMAL_IMPERIAL_INCH_UNIT_TYPE, "Decimal - Imperial(in.)","D(in) ", INCH_NAME, INCH_SYMBOL, DECIMAL_IMPERICAL_PRECISION, 10,3);

	private static final MeasurementUnit DECIMAL_METRIC_UNIT=
		new MeasurementUnit(DECIMAL_METRIC_MM_UNIT_TYPE, "Decimal - Metric(mm.)","D(mm)", MM_NAME, MM_SYMBOL, DECIMAL_METRIC_PRECISION, 10, 1);

	private static final MeasurementUnit FRACTIONAL_IMPERIAL_UNIT=
		new MeasurementUnit(FRACTIONAL_IMPERIAL_INCH_UNIT_TYPE, "Fractional - Imperial(in.)","F(in) ", INCH_NAME, INCH_SYMBOL, FRACTIONAL_IMPERICAL_PRECISION, 2,4);

	/**
	 * The array order must match the *_UNIT_TYPE constants, because the code uses the unit index
	 * and the unit type interchangeably. getOtherSymbol(int, int) passes unitIndex as the type,
	 * and getPreciseSetting returns settings by position.
	 */
	private static final MeasurementUnit[] MEASUREMENT_UNIT = {ARCHITECTURAL_UNIT, ENGINEERING_IMPERIAL_UNIT, DECIMAL_IMPERIAL_UNIT, DECIMAL_METRIC_UNIT,  FRACTIONAL_IMPERIAL_UNIT};

	/**
	 * Static fields initialise in textual order, so unitIndex and MEASUREMENT_UNIT must stay
	 * declared above this line. The value starts as 10^3 = 1000 from the engineering unit's
	 * default precision. It is a cached copy of the current unit's denominator:
	 * setCurrentPrecisionSetting and setMaxPrecision refresh it, setUnitIndex does not, and
	 * setDenominator overwrites it without touching the unit.
	 */
	public static int denominator = MeasurementUtility.MEASUREMENT_UNIT[unitIndex].getDenominator();

	// denominator normalized to remove common factors of 2, e.g. 32/16 gives 2
	private static int normalizedDenominator;

	public static void setToMetric(int precision)
	{
		// Order matters: the index changes first so that the precision and the static denominator
		// are taken from the metric unit.
		setUnitIndex(DECIMAL_METRIC_MM_UNIT_TYPE);
		setCurrentPrecisionSetting(precision);
	}

	/**
	 * Runs only through getInstance; until then, static methods use the built-in defaults. The
	 * index is set before the precision so the stored precision applies to the configured unit. A
	 * non-numeric property makes Integer.parseInt throw NumberFormatException; an out-of-range one
	 * is logged and ignored.
	 */
	private MeasurementUtility()
	{
		if(IceBoxProperties.isValid())
		{
			if(IceBoxProperties.checkValueNotNull("unitIndex"))
			{
				setUnitIndex(Integer.parseInt(IceBoxProperties.getPropertyValue("unitIndex")));
			}
			if(IceBoxProperties.checkValueNotNull("unitPrecision"))
			{
				setCurrentPrecisionSetting(Integer.parseInt(IceBoxProperties.getPropertyValue("unitPrecision")));
			}
		}
	}

	/**
	 * Converts inches to mm.
	 * @param value double - inch value.
	 * @return double - mm
	 */
	public static double inchToMM(double value)
	{
		return inchToMMPrecise(value,LINEAR_UNIT);
	}
	
	@Deprecated
	public static float inchToMM(float value)
	{
		return (float)inchToMMPrecise(value,LINEAR_UNIT);
	}
	
	public static double inchToMMPrecise(double value )
	{
		return inchToMMPrecise(value, LINEAR_UNIT);
	}

	public static double inchToMMPrecise(double value, int areaUnit )
	{
		return value * MM_PER_INCH[areaUnit];
	}

	/** Converts mm to inches.
	 * @param value double - mm value.
	 * @return double - inch value.
	 */
	public static double mmToInchPrecise(double value)
	{
		return mmToInchPrecise(value,LINEAR_UNIT);
	}
	public static double mmToInch(double value)
	{
		return mmToInchPrecise(value,LINEAR_UNIT);
	}
	
	@Deprecated
	public static float mmToInch(float value )
	{
		return (float) mmToInchPrecise(value,LINEAR_UNIT);
	}
	
	public static double mmToInchPrecise(double value, int areaUnit )
	{
		return value / MM_PER_INCH[areaUnit];
	}	

	public static String convertCostFromInches(float value)
	{
		return convertCostFromInches(value, LINEAR_UNIT);
	}

	public static String convertAreaCostFromInches(float value)
	{
		return convertCostFromInches( value, AREA_UNIT);
	}
	
	public static String convertVolumeCostFromInches(float value)
	{
		return convertCostFromInches( value, VOLUME_UNIT);
	}

	@Deprecated
	private static String convertCostFromInches(float value, int areaUnit )
	{
		if ( MEASUREMENT_UNIT[unitIndex].getType() == DECIMAL_METRIC_MM_UNIT_TYPE )
		{
			// For metric, a cost per inch, square inch or cubic inch becomes a cost per mm, mm^2
			// or mm^3 by dividing by the matching factor.
			value /= MM_PER_INCH[areaUnit];
		}

		// The shared format always shows at least one decimal and at most ten.
		return df.format( value );
	}

	public static double getCurrentMeasurementFromBaseUnits(double value)
	{
		double temp = value;
		// Unlike inchToUnit, this converts Float.MAX_VALUE as well.
		if ( getUnitIndex() == DECIMAL_METRIC_MM_UNIT_TYPE )
		{
			temp = inchToMMPrecise( value);
		}
		return temp;
	}
	@Deprecated
	public static float getCurrentMeasurementFromBaseUnits(float value)
	{
		float temp = value;
		if ( getUnitIndex() == DECIMAL_METRIC_MM_UNIT_TYPE )
		{
			temp = (float) inchToMMPrecise( value);
		}
		return temp;
	}
	

	/**
	 * Inverse of inchToUnit: converts a value in the current unit back to inches.
	 */
	public static double invertUnit(double value)
	{
		// Compared against Float.MAX_VALUE even in the double overload because the parsers return
		// that float sentinel widened to double. The sentinel passes through unconverted.
		if ( value != Float.MAX_VALUE)
		{
			if ( MEASUREMENT_UNIT[unitIndex].getType() == DECIMAL_METRIC_MM_UNIT_TYPE )
			{
				value = mmToInchPrecise( value);
			}
		}
		
		return value;
	}
	@Deprecated
	public static float invertUnit(float value)
	{
		if ( value != Float.MAX_VALUE)
		{
			if ( MEASUREMENT_UNIT[unitIndex].getType() == DECIMAL_METRIC_MM_UNIT_TYPE )
			{
				value = (float) mmToInchPrecise( value);
			}
		}
		
		return value;
	}

	/**
	 * Converts inches into the current unit: millimetres for the metric unit, unchanged otherwise.
	 */
	public static double inchToUnit(double value)
	{
		if ( value != Float.MAX_VALUE)
		{
			if ( MEASUREMENT_UNIT[unitIndex].getType() == DECIMAL_METRIC_MM_UNIT_TYPE )
			{
				value = inchToMMPrecise( value);
			}
		}

		return value;
	}

	@Deprecated
	public static float inchToUnit(float value)
	{
		if ( value != Float.MAX_VALUE)
		{
			if ( MEASUREMENT_UNIT[unitIndex].getType() == DECIMAL_METRIC_MM_UNIT_TYPE )
			{
				value = (float) inchToMMPrecise( value);
			}
		}

		return value;
	}





	/**
	 * Handles the parsing of a distance against the set measurement convention of the application.
	 * @param unit String - in the set measurement convention, (e.g. 4mm; 1 2/6") NOTE: does NOT handle weird situations like (-1-2 2/6 = (-1) 2 2/6)
	 * @return double - the value (e.g. 0.1234)
	 */
	public static double parseUnitToDouble(String unit)
	{
		// protect against pesky users typing .7 without the leading 0
		if ( unit.indexOf('.') == 0 )
			unit = "0" + unit;

		int type = (MEASUREMENT_UNIT[unitIndex]).getType();
		// Trimming happens after the leading-dot check, so only a dot at index 0 of the raw text
		// gets the leading zero; " .7" keeps its space.
		unit = unit.trim().toLowerCase();
		double value = 0.0d;

		//If unit ends with mm and we aren't at metric -- do inverse
		//If unit ends with inch -- and we are at metric -- do OUR transition
		//else nothing
		double tempReturn = Float.MAX_VALUE;
		
		// Float.MAX_VALUE is the shared parse-failure sentinel and is returned unconverted. Any
		// other result is in millimetres when the current unit is metric and in inches otherwise,
		// whatever suffix the text carried.
		if(unit.endsWith("\"") || unit.endsWith("'"))
		{
			tempReturn = parseInchToDouble(unit);
			if(tempReturn != Float.MAX_VALUE && type==DECIMAL_METRIC_MM_UNIT_TYPE)
			{
				tempReturn = inchToMMPrecise(tempReturn);
			}
			return tempReturn;
		}
		else if(unit.endsWith("mm"))
		{
			tempReturn = parseMMToDouble(unit);
			if(tempReturn != Float.MAX_VALUE && type!=3)
			{
				tempReturn = mmToInchPrecise(tempReturn);
			}
			return tempReturn;
		}

		switch (type)
		{
			case ARCHITECTURAL_UNIT_TYPE:
			case ENGINEERING_IMPERIAL_INCH_UNIT_TYPE:
			case DECIMAL_IMPERIAL_INCH_UNIT_TYPE:
			case FRACTIONAL_IMPERIAL_INCH_UNIT_TYPE:
				value = parseInchToDouble(unit);
				break;
			case DECIMAL_METRIC_MM_UNIT_TYPE:
				value = parseMMToDouble(unit);
				break;
			default:
				logger.error( "MeasurementUtility.parseUnitToDouble(): " + unit);
				break;
		}

		return value;
	}

	public static float parseUnitToFloat(String textValue)
	{
		return (float)parseUnitToDouble(textValue);
	}

	private static double parseMMToDouble( String unit )
	{
		double value = Float.MAX_VALUE;
		Vector<String> vec = new Vector<String>();
		if ( validateMM(unit,vec ) )
		{
			// distinguish between signs in decimal metric
			value = Double.parseDouble( vec.get( 0 ) );
			if( unit.startsWith("-")){value = -value;}
		}
		return value;
	}

	/**
	 * Converts a string of mixed units to a double value.  NOTE: Fractional units MUST be proper fractions.
	 * @param unit String - e.g. "2ft," "2 ft," "4.25"
	 * @return double - e.g. 24.0, 24.0, 4.25
	 */
	public static double parseInchToDouble(String unit)
	{
		double value = Float.MAX_VALUE;
		Vector<String> vec = new Vector<String>();

		if ( validateInch(unit, vec ) )
		{
			value = 0.0d;
			//Split out the inches from the feet.
			if ( unit.indexOf("'") != -1 )
			{
				// When the text holds a foot mark, the feet token is the last vec entry because
				// validateInch adds tokens right to left. "7' 6 1/2\"" yields vec [1/2, 6, 7], and
				// the value is 7*12 + 6 + 0.5 = 90.5.
				String footString = vec.get(vec.size() - 1);
				vec.remove(vec.size() - 1);

				value = Double.parseDouble( footString ) * INCHES_PER_FOOT[LINEAR_UNIT];
			}

			//add up inches
			for ( int i = 0; i < vec.size(); ++i )
			{
				String temp = vec.get( i );
				if ( temp.indexOf("/") != -1 )
				{
					value += parseFractionStringToDouble( temp );
				}
				else
				{
					value += Double.parseDouble( temp );
				}
			}
			// The splitting regex drops every '-', so the sign is taken from the raw text and
			// applied to the whole sum.
			if( unit.startsWith("-")){value = -value;}// distinguish between signs
		}

		return value;
	}


	/**
	 * Converts a fraction to a corresponding floating point value.  Fraction must of the following forms:<ul>
	 * <li> 6 1/2
	 * <li> "6-1/2"
	 * </ul>
	 * @param fraction String - the fraction to be parsed
	 * @return double the value of the fraction; (e.g. 6 1/2 = 6.5)
	 */
	private static double parseFractionStringToDouble(String fraction)
	{
		double retVal = Float.MAX_VALUE;
		String[] temp = fraction.split("/");
		if ( temp.length == 2 )
		{
			retVal= Double.parseDouble( temp[0] ) / Double.parseDouble( temp[1] );
		}
		else
		{
			logger.warn("MeasurementUtility.parseFractionStringToDouble() cannot parse: "+fraction);
		}
		return retVal;
	}

	/**
	 * Verifies a unit is of the form:
	 * <li>7ft 1 1/2
	 * <li>7 ft. 1 1/2"
	 * <li>7F 1 1/2"
	 * <li>...
	 * @param unit - the value to verify
	 * @param vec - a vector to put parsed values into; may be null
	 * @return boolean - true or false
	 */
	public static boolean validate(String unit, java.util.Vector vec )
	{
		unit = unit.toLowerCase().trim();

		if ( unit.startsWith(".") )
		{
			unit = "0" + unit;
		}

		if ( unit.endsWith("mm") )
		{
			return validateMM( unit, vec );
		}
		else if ( unit.endsWith("\"") || unit.endsWith("'") )
		{
			return validateInch( unit, vec );
		}
		else
		{
			int type = MEASUREMENT_UNIT[unitIndex].getType();
			if ( type == DECIMAL_METRIC_MM_UNIT_TYPE )
			{
				return validateMM( unit, vec );
			}
			else
			{
				return validateInch( unit, vec );
			}
		}
	}

	/**
	 * Verifies a MM unit is of the form:<dl>
	 * <dt>-12
	 * <dt>12mm
	 * <dt>12 mm
	 * </dl>
	 * @param unit - the value to verify
	 * @param vec - a vector to put parsed values into; may be null
	 * @return boolean - true or false
	 */
	private static boolean validateMM( String unit, java.util.Vector vec )
	{
		// Splitting on '-' removes the sign from the tokens; parseMMToDouble restores it from the
		// raw text.
		String[] tokens = unit.split("-|\\s|mm",100);
		boolean rc = false;

		String regex = "\\-?\\s*\\d+(\\.\\d+)?\\s*(mm)?";

		for ( int i = tokens.length - 1; i >= 0; --i )
		{
			// skip empty tokens (as in case of '5 mm', where additional
			// units are ID'd by space separation and thus result in 2 zero length tokens)
			if ( tokens[i].length() != 0 )
			{
				if ( vec != null )
				{
					vec.add( tokens[i] );
				}

				rc = Pattern.matches(regex, tokens[i]);

				if ( !rc )
				{
					break;
				}
			}
		}
		// The single-number rule applies only when vec is supplied; with a null vec, a sequence of
		// matching numbers such as "1 2" validates. A token that fails the pattern has already
		// been added to vec when false is returned.
		if(rc && vec!=null && vec.size()!=1){
			rc = false;
		}

		return rc;
	}

	/**
	 * Verifies a Inch unit is of the form:<dl>
	 * <dt>2'
	 * <dt>2.5'
	 * <dt>2 -1/2'
	 * <dt>2 feet 1/2
	 * <dt>1.33333"
	 * <dt>12"
	 * </dl>
	 * @param unit - the value to verify
	 * @param vec - a vector to put parsed values into; may be null
	 * @return boolean - true or false
	 */
	private static boolean validateInch( String unit, java.util.Vector vec )
	{
		// A positive limit of 100 keeps trailing empty strings, which the loop below skips.
		String[] tokens = unit.split("'|\\s+|-|\"",100);
		boolean rc = false;
		boolean first = true;

		// last entry is fraction OR decimal if fraction NOT able to pass down.
		String f_regex = "((\\d+)?\\d+\\/[1-9]\\d*)|(\\d+(\\s*\\d+\\/\\d+)?|(\\d+)?\\d+\\.\\d+)|(\\d+(\\s*\\d+\\.\\d+)?)";
		String regex = "(\\d+)?\\d+";

		// Tokens are visited right to left and added to vec in that order. Only the rightmost
		// token may be a fraction or a decimal; every token to its left must be a plain integer.
		// So "2.5'" passes but "2.5' 3" does not.
		for ( int i = tokens.length - 1; i >= 0; --i )
		{
			// skip empty tokens (as in case of '5 mm', where additional
			// units are ID'd by space separation and thus result in 2 zero length tokens)
			if ( tokens[i].length() != 0 )
			{
				if ( vec != null )
					vec.add( tokens[i] );

				if ( first )
				{
					// the last token may be a fraction or a decimal
					first = false;
					Pattern.compile("").matcher("").matches();
					rc = Pattern.matches(f_regex, tokens[i]);
				}
				else
				{
					rc = Pattern.matches(regex, tokens[i]);
				}

				if ( !rc )
					break;
			}
		}

		return rc;
	}




	/**
	 * Converts a double to a formatted string based on the selected format.
	 * @param value double - to be formatted.
	 * @return String - formatted output
	 */
	public static String parseUnitToString(double value)
	{
		return parseUnitToString(value, ADD_UNIT_SYMBOL, LINEAR_UNIT);
	}

	@Deprecated
	public static String parseUnitToString(float value)
	{
		return parseUnitToString(value, ADD_UNIT_SYMBOL, LINEAR_UNIT);
	}

	public static String parseDifferenceToStringForWarning(double first, double second,
			boolean showBothUnitSystems)
	{
		// showBothUnitSystems only drops the sign; otherwise first - second keeps it. The metric
		// part is rounded to hundredths, so a 1 inch difference appends " (25.4mm)".
		double base = first;
		double change = second;
		double difference = base-change;
		if(showBothUnitSystems)
		{
			difference = Math.abs(difference);
		}
		String warning = MeasurementUtility.parseUnitToString(difference, ADD_UNIT_SYMBOL,  LINEAR_UNIT);
		warning += " ("+MeasurementUtility.parseUnitToDecimalMetric(difference, ADD_NOTHING, LINEAR_UNIT, 100, true)+"mm)";
		return warning;
	}

	@Deprecated
	public static String parseDifferenceToStringForWarning(float first, float second,
			boolean showBothUnitSystems)
	{
		double base = first;
		double change = second;
		double difference = base-change;
		if(showBothUnitSystems)
		{
			difference = Math.abs(difference);
		}
		String warning = MeasurementUtility.parseUnitToString(difference, ADD_UNIT_SYMBOL,  LINEAR_UNIT);
		warning += " ("+MeasurementUtility.parseUnitToDecimalMetric(difference, ADD_NOTHING, LINEAR_UNIT, 100, true)+"mm)";
		return warning;
	}

	public static String parseDifferenceToStringForWarning(double first, double second)
	{
		return parseDifferenceToStringForWarning(first, second, false);
	}

	@Deprecated
	public static String parseDifferenceToStringForWarning(float first, float second)
	{
		return parseDifferenceToStringForWarning(first, second, false);
	}


	/**
	 * Formats a value in the given measurement unit type, followed by that unit's symbol.
	 * @param unitType - which MeasurementUnit (e.g. DECIMAL_METRIC_MM_UNIT_TYPE)
	 * @param value double - to be formatted.
	 * @return String - formatted output
	 */
	public static String parseUnitToString(int unitType, double value)
	{
		return parseUnitToString(ADD_NOTHING, unitType, value);
	}
	
	public static String parseUnitToString(double value, int symbol)
	{
		return parseUnitToString(value, symbol ,  LINEAR_UNIT);
	}
	
	public static String parseAreaUnitToString(double value)
	{
		return parseUnitToString(value, ADD_UNIT_SYMBOL ,  AREA_UNIT);
	}
	
	public static String parseVolumeUnitToString(double value)
	{
		return parseUnitToString(value, ADD_UNIT_SYMBOL ,  VOLUME_UNIT);
	}

	
	@Deprecated
	public static String parseUnitToString(int unitType, float value)
	{
		return parseUnitToString(ADD_NOTHING, unitType, value);
	}

	@Deprecated
	public static String parseUnitToString(float value, int symbol)
	{
		return parseUnitToString(value, symbol ,  LINEAR_UNIT);
	}
	
	@Deprecated
	public static String parseAreaUnitToString(float value)
	{
		return parseUnitToString(value, ADD_UNIT_SYMBOL ,  AREA_UNIT);
	}
	
	@Deprecated
	public static String parseVolumeUnitToString(float value)
	{
		return parseUnitToString(value, ADD_UNIT_SYMBOL ,  VOLUME_UNIT);
	}



	/**
	 * Formats a value in the given measurement unit type rather than the current one,
	 * followed by that unit's linear symbol.
	 * @param addUnit
	 * @param unitType
	 * @param v
	 * @return the formatted value
	 */
	public static String parseUnitToString(int addUnit, int unitType, double v)
	{

		String retStr = null;
		int unitAdd = ADD_NOTHING;

		// Rounding still uses the current unit's denominator, not that of unitType. Inner
		// formatting gets ADD_NOTHING, so the symbol is appended only once, below, and it is
		// always the linear symbol of unitType.
		switch (unitType)
		{
			case ARCHITECTURAL_UNIT_TYPE:
				retStr = parseUnitToArchitectural(v,unitAdd,LINEAR_UNIT,true);
				break;
			case ENGINEERING_IMPERIAL_INCH_UNIT_TYPE:
				retStr = parseUnitToEngineerImperial(v, unitAdd, LINEAR_UNIT);
				break;
			case DECIMAL_IMPERIAL_INCH_UNIT_TYPE:
				retStr = parseUnitToDecimalImperial(v, unitAdd, LINEAR_UNIT);
				break;
			case DECIMAL_METRIC_MM_UNIT_TYPE:
				retStr = parseUnitToDecimalMetric(v, unitAdd, LINEAR_UNIT, denominator);
				break;
			case FRACTIONAL_IMPERIAL_INCH_UNIT_TYPE:
				retStr = parseUnitToArchitectural(v,unitAdd,LINEAR_UNIT,false);
				break;
			default:
				retStr = "Unknown unit type: "+MEASUREMENT_UNIT[unitIndex].getType();
				logger.error( "MeasurementUtility.parseUnitToString(): " + retStr);
				break;
		}

		retStr += getOtherSymbol(ADD_UNIT_SYMBOL, unitType, LINEAR_UNIT);

		return retStr;

	}

	@Deprecated
	public static String parseUnitToString(int addUnit, int unitType, float v)
	{
		return parseUnitToString(addUnit, unitType, new Double(v).doubleValue());
	}


	/**
	 * Formats a value in the current measurement unit.
	 * @param v
	 * @param addUnit
	 * @param unitType
	 * @return the formatted value
	 */
	public static String parseUnitToString(double v, int addUnit, int unitType)
	{
		String retStr = null;

		switch (MEASUREMENT_UNIT[unitIndex].getType())
		{
			case ARCHITECTURAL_UNIT_TYPE:
				retStr = parseUnitToArchitectural(v,addUnit, unitType,true);
				break;
			case ENGINEERING_IMPERIAL_INCH_UNIT_TYPE:
				retStr = parseUnitToEngineerImperial(v,addUnit, unitType);
				break;
			case DECIMAL_IMPERIAL_INCH_UNIT_TYPE:
				retStr = parseUnitToDecimalImperial(v,addUnit, unitType);
				break;
			case DECIMAL_METRIC_MM_UNIT_TYPE:
				retStr = parseUnitToDecimalMetric(v,addUnit, unitType, denominator);
				break;
			case FRACTIONAL_IMPERIAL_INCH_UNIT_TYPE:
				retStr = parseUnitToArchitectural(v,addUnit, unitType,false);
				break;
			default:
				retStr = "Unknown unit type: "+MEASUREMENT_UNIT[unitIndex].getType();
				logger.error( "MeasurementUtility.parseUnitToString(): " + retStr);
				break;
		}

		return retStr;
	}

	@Deprecated
	public static String parseUnitToString(float v, int addUnit, int unitType)
	{
		return parseUnitToString(new Double(v).doubleValue(), addUnit, unitType);
	}

	private static String parseUnitToArchitectural(double value, int unitAdd, int areaUnit, boolean formatFeet)
	{
		StringBuffer stringBuffer = new StringBuffer();
		// Rounds to the nearest 1/denominator before splitting off feet. With denominator 64,
		// 11.999 becomes 12.0 and prints as one foot rather than 11 and 64/64 inches.
		double roundedVal = Math.round( value * denominator) / (double) denominator;
		double newVal = roundedVal;
		if (formatFeet)
			newVal = parseUnitToFeet(roundedVal, unitAdd, areaUnit, stringBuffer);

		if (areaUnit ==  LINEAR_UNIT)
		{
			int inches = (int) newVal;
			int potentialRemainder = (int)Math.round ((newVal-inches) * (double)denominator);
			int remain = normalizeFraction(potentialRemainder);

			if (inches != 0 || remain != 0)
			{
				// no feet were split off, so the sign belongs to the inches
				if (MathUtilities.isSameDouble(newVal,roundedVal,0.00001) &&  roundedVal < 0.0)
				{
					stringBuffer.append("-");
				}

				if (normalizedDenominator != 1)
				{
					stringBuffer.append(Math.abs(inches));

					if (remain != 0)
					 {
						 stringBuffer.append(" ");
						 stringBuffer.append(Math.abs(remain));
						 stringBuffer.append("/");
						 stringBuffer.append(normalizedDenominator);
					 }
				}
				else
				{
					// Reached when the denominator is 1, or when the rounded remainder equals the
					// full denominator (64/64 normalises to 1/1). In both cases remain is 0 or a
					// carried whole inch, which is added before truncating.
					if (remain != 0)
					{
						newVal += remain;
					}
					stringBuffer.append(Math.abs((int)newVal));
				}
				stringBuffer.append( getOtherSymbol( unitAdd, areaUnit));
			}
		}
		else
		{
			double roundedInches = Math.round(newVal*denominator)/(double)denominator;

			if ( ! MathUtilities.isSameDouble( newVal, 0.0, 0.001) )
			{
				if (denominator == 1)
					stringBuffer.append(Math.abs((int)roundedInches));
				else
					stringBuffer.append( Math.abs(roundedInches) );
				stringBuffer.append( getOtherSymbol( unitAdd, areaUnit));
			}
		}

		if (stringBuffer.length() == 0)
		{
			stringBuffer.append("0");
			stringBuffer.append( getOtherSymbol( unitAdd, areaUnit));
		}

		return stringBuffer.toString();
	}

	private static String getFeetSymbol(int addUnit, int areaUnit)
	{
		String feetSymbol= "";

		switch (addUnit)
		{
			// ADD_NOTHING still yields the feet symbol so feet stay distinguishable from inches,
			// e.g. "5'"; the name form adds a trailing space.
			case ADD_NOTHING:
			case ADD_UNIT_SYMBOL:
				feetSymbol = FEET_SYMBOL[areaUnit];
				break;
			case ADD_UNIT_NAME:
				feetSymbol = FEET_NAME[areaUnit] + " ";
				break;
			default:
				logger.error( "MeasurementUtility.getFeetSymbol(), unknown addUnit: " + addUnit );
		}

		return feetSymbol;
	}

	private static String getSperatorForFeetInch(int addUnit, int areaUnit)
	{
		String seperator = "";
		//Possibility of feet separator could be empty.
		if (addUnit == ADD_NOTHING)
			return "";

		switch (areaUnit)
		{
			case LINEAR_UNIT:
				seperator = " - ";
				break;
			case AREA_UNIT:
				seperator = " ";
				break;
			case VOLUME_UNIT:
				seperator = " - ";
				break;
			default:
				logger.error( "MeasurementUtility.getSperatorForFeetInch(), unknown addUnit: " + areaUnit );
		}

		return seperator;
	}

	/**
	 * Wrapper for {@link #getOtherSymbol(int, int, int)} using the current unit.
	 * @param addUnit
	 * @param areaUnit
	 * @return the appropriate symbol
	 */
	private static String getOtherSymbol(int addUnit, int areaUnit)
	{
		return getOtherSymbol(addUnit, unitIndex, areaUnit);
	}

	/**
	 * Get the unit symbol being used from the MeasurementUnit object.
	 * @param addUnit - ADD_NOTHING,ADD_UNIT_NAME,ADD_UNIT_SYMBOL
	 * @param unitType - which MeasurementUnit (e.g. DECIMAL_METRIC_MM_UNIT_TYPE)
	 * @param areaUnit - LINEAR, AREA, VOLUME
	 * @return String - the appropriate symbol
	 */
	private static String getOtherSymbol(int addUnit, int unitType, int areaUnit)
	{
		String otherSymbol ="";

		switch (addUnit)
		{
			case ADD_NOTHING:
				otherSymbol = "";
				break;
			case ADD_UNIT_NAME:
				otherSymbol = MEASUREMENT_UNIT[unitType].getUnitName(areaUnit);
				break;
			case ADD_UNIT_SYMBOL:
				otherSymbol = MEASUREMENT_UNIT[unitType].getSymbol(areaUnit);
				break;
			default:
				logger.error( "MeasurementUtility.getOtherSymbol(), unknown addUnit: " + addUnit );
		}

		return otherSymbol;
	}

	private static double parseUnitToFeet(double value, int unitAdd, int areaUnit, StringBuffer stringBuffer)
	{
		// The cast truncates toward zero, so 30 inches gives 2 feet and 6 inches, and -30 gives -2
		// and -6. For area, 288 SI is exactly 2 SF, while 300 SI falls back below to 300 SI with
		// no feet.
		int feet = (int)( value/INCHES_PER_FOOT [areaUnit] );
		double inches = value - (feet *INCHES_PER_FOOT [areaUnit]);

		// for area and volume, keep everything in inches unless it divides evenly into feet
		if(areaUnit != LINEAR_UNIT && !MathUtilities.isSameDouble(inches, 0, 0.001)){
			feet = 0;
			inches = value;
		}

		if ( feet != 0 )
		{
			stringBuffer.append(feet);
			stringBuffer.append( getFeetSymbol(unitAdd, areaUnit));
		}

		if ( ! MathUtilities.isSameDouble( inches, 0.0, 0.001) )
		{
			stringBuffer.append( getSperatorForFeetInch(feet, unitAdd));
		}

		return inches;
	}

	private static String parseUnitToEngineerImperial(double value, int unitAdd, int areaUnit)
	{
		StringBuffer stringBuffer = new StringBuffer();
		value = Math.round(value * denominator) / (double) denominator;

		value = parseUnitToFeet( value, unitAdd, areaUnit, stringBuffer);

		double roundedInches = Math.round(value * denominator) / (double) denominator;

		if ( ! MathUtilities.isSameDouble( value, 0.0, 0.001f ) )
		{
			if (denominator == 1)
				stringBuffer.append( Math.abs((int)roundedInches) );
			else
				stringBuffer.append( Math.abs(roundedInches) );
			stringBuffer.append( getOtherSymbol(unitAdd, areaUnit));
		}

		if (stringBuffer.length() == 0)
		{
			stringBuffer.append("0");
			stringBuffer.append( getOtherSymbol( unitAdd, areaUnit));
		}

		return stringBuffer.toString();
	}

	private static String parseUnitToDecimalImperial(double value, int unit, int areaUnit)
	{
		// Architectural and decimal imperial share the inch name and symbol arrays, so the
		// architectural entry gives the same symbol.
		return inchToString(value) + getOtherSymbol( unit, ARCHITECTURAL_UNIT_TYPE ,areaUnit);
	}

	public static String parseUnitToDecimalMetric(double inches, int unit, int areaUnit, int precision)
	{
		// Input is always inches, whatever the current unit. precision is a power-of-ten rounding
		// factor: 1 inch at 10 gives "25.4mm", and 1 SI at 10 gives 645.16 rounded to 645.2.
		double mm = inchToMMPrecise(inches,areaUnit);
		return mmToString( mm, precision ) + getOtherSymbol( unit, DECIMAL_METRIC_MM_UNIT_TYPE ,areaUnit);
	}

	@Deprecated
	public static String parseUnitToDecimalMetric(float inches, int unit, int areaUnit, int precision)
	{
		float mm = (float)inchToMMPrecise(inches,areaUnit);
		return mmToString( mm, precision ) + getOtherSymbol( unit, DECIMAL_METRIC_MM_UNIT_TYPE ,areaUnit);		
	}

	public static String parseUnitToDecimalMetric(double inches, boolean fourPlacesOfPrecision)
	{
		if ( fourPlacesOfPrecision )
		{
			return parseUnitToDecimalMetric(inches, ADD_UNIT_SYMBOL, LINEAR_UNIT, denominator);
		}
		else
		{
			return parseUnitToDecimalMetricNoPrecision(inches, ADD_UNIT_SYMBOL, LINEAR_UNIT);
		}
	}

	public static String parseUnitToDecimalMetric(double inches, int unit, boolean fourPlacesOfPrecision)
	{
		if ( fourPlacesOfPrecision )
		{
			return parseUnitToDecimalMetric(inches, unit, LINEAR_UNIT, denominator);
		}
		else
		{	
			return parseUnitToDecimalMetricNoPrecision(inches, unit, LINEAR_UNIT);
		}
	}

	/**
	 * Returns a string describing an area with width, height, area and cost, if the system is in CostView
	 * @param width
	 * @param height
	 * @param area
	 * @param cost
	 * @return the description
	 */
	public static String createAreaDescription(float width, float height, float area, float cost)
	{
		return createAreaDescription(width, height, area, cost, true);
	}

	/**
	 * Returns a string describing an area with width, height, area and cost, if the system is in CostView
	 * @param width
	 * @param height
	 * @param area
	 * @param cost
	 * @param displayIfZero
	 * @return the description
	 */
	public static String createAreaDescription(float width, float height, float area, float cost, boolean displayIfZero)
	{
		String desc = parseUnitToString(width)+ " X "+parseUnitToString(height)+" : "+MathUtilities.df2.format(area)+" sqft";
		if (IceBoxConfiguration.isCostView())
		{
			// This is float division, so an area of 0 gives an infinite or NaN unit cost rather
			// than an exception. A NaN cost is hidden when displayIfZero is false because NaN > 0
			// is false.
			float unitCost = cost/area;
			if (displayIfZero || unitCost > 0)
			{
				desc += " - $"+MathUtilities.df2.format(unitCost)+"/sqft";
			}
		}

		return desc;
	}

	public static String parseUnitToOneDecimalMetric(double inches, int unit, int unitType)
	{
		return parseUnitToDecimalMetric(inches, unit, unitType, 10);
	}

	public static String parseUnitToOneDecimalMetric(double inches)
	{
		return parseUnitToOneDecimalMetric(inches, MeasurementUtility.ADD_UNIT_SYMBOL, LINEAR_UNIT);
	}

	public static String parseUnitToOneDecimalMetric(double inches, int unit)
	{
		return parseUnitToOneDecimalMetric(inches, unit, LINEAR_UNIT);
	}
	
	@Deprecated
	public static String parseUnitToOneDecimalMetric(float inches, int unit, int unitType)
	{
		return parseUnitToDecimalMetric(inches, unit, unitType, 10);
	}
	@Deprecated
	public static String parseUnitToOneDecimalMetric(float inches)
	{
		return parseUnitToOneDecimalMetric(inches, MeasurementUtility.ADD_UNIT_SYMBOL, LINEAR_UNIT);
	}
	@Deprecated
	public static String parseUnitToOneDecimalMetric(float inches, int unit)
	{
		return parseUnitToOneDecimalMetric(inches, unit, LINEAR_UNIT);
	}
	
	private static String inchToString(double inches)
	{
		String ret = "";

		// Uses the current unit's denominator: 1.23456 at 1000 prints 1.235.
		if ( denominator == 1 )
		{
			inches = Math.round( inches * denominator ) / (double) denominator;
			ret += (int) inches;
		}
		else
		{
			inches = Math.round( inches * denominator  ) / (double) denominator;
			ret += (inches);
		}

		return ret;
	}

	private static String mmToString(double mm, int denominator)
	{
		String ret = "";

		// Rounds to 1/denominator: 25.44 at 10 becomes 254.4, rounds to 254 and prints 25.4. At 1
		// it prints "25" with no decimal point.
		if ( denominator == 1 )
		{
			mm = Math.round(mm * denominator ) / (double) denominator;
			ret += (int) mm;
		}
		else
		{
			mm = Math.round(mm * denominator  ) / (double) denominator;
			ret += mm;
		}

		return ret;
	}

	/**
	 * Strips factors of 2 from the numerator and divides the denominator by the same power. With
	 * denominator 64 and remainder 24, whole becomes 3 and normalizedDenominator becomes 64/8 = 8,
	 * giving 3/8. A zero remainder leaves normalizedDenominator equal to denominator.
	 */
	private static int normalizeFraction( int whole)
	{
		int i = 0;
		while( whole != 0 && whole % 2 == 0)
		{
			whole = whole / 2;
			++i;
		}

		// The reduced denominator is passed back through the static field, not the return value.
		// parseUnitToArchitectural must therefore read normalizedDenominator right after this
		// call.
		normalizedDenominator = (int)(denominator / Math.pow(2, (double)i));

		return whole;
	}

	public static int getUnitIndex()
	{
		return unitIndex;
	}

	public static void setUnitIndex(int unitIndex)
	{
		// An out-of-range index is logged and the previous unit stays selected.
		if(unitIndex >= 0 && unitIndex < MEASUREMENT_UNIT.length )
		{
			MeasurementUtility.unitIndex = unitIndex;
		}
		else{
			logger.error("MeasurementUtility.setUnitIndex(), invalid parameter: " + unitIndex);
		}
	}

	public static void setCurrentPrecisionSetting(int precision)
	{
		(MEASUREMENT_UNIT[unitIndex]).setCurrentPrecisionSetting(precision);
		denominator = MEASUREMENT_UNIT[unitIndex].getDenominator();
	}

	public static int getCurrentPrecisionSetting()
	{
		return (MEASUREMENT_UNIT[unitIndex]).getCurrentPrecisionSetting();
	}

	public static String[] getMeasurementUnitNames()
	{
		String[] unitNames = new String[MEASUREMENT_UNIT.length];

		for(int i=0; i<MEASUREMENT_UNIT.length; i++)
		{
			unitNames[i] = MEASUREMENT_UNIT[i].getLongName();
		}

		return unitNames;
	}

	public static int[] getPreciseSetting()
	{
		int[] precisionSettings = new int[MEASUREMENT_UNIT.length];

		for(int i=0; i<MEASUREMENT_UNIT.length; i++)
		{
			precisionSettings[i] = MEASUREMENT_UNIT[i].getCurrentPrecisionSetting();
		}

		return precisionSettings;
	}

	public static String[] getPrecisionDesc()
	{
		// Returns the unit's own array, so writes to it change the table.
		return MEASUREMENT_UNIT[unitIndex].getPrecisionDesc();
	}

	public static String[] getPrecisionDesc(int index)
	{
		return MEASUREMENT_UNIT[index].getPrecisionDesc();
	}

	public static String getMeasurementUnitSymbol(int part)
	{
		String out = "";
		// Only negative parts are guarded; a part above 2 still throws
		// ArrayIndexOutOfBoundsException from the array lookup.
		if(  part >= 0 ){
			out = MEASUREMENT_UNIT[unitIndex].getSymbol(part);
		}
		return out;
	}
	
	public static String getMeasurementUnitName(int part)
	{
		
		return MEASUREMENT_UNIT[unitIndex].getUnitName(part);
	}
	
	public static String getMeasurementUnitNickName()
	{
		return MEASUREMENT_UNIT[unitIndex].getNickName();
	}

	public static boolean validatePercent(String unit, Vector vec )
	{
		String[] sa = unit.split("-|\\s|%",100);
		boolean rc = false;

		String regex = "\\-?\\s*\\d+(\\.\\d+)?\\s*(%)?";

		for ( int i = sa.length - 1; i >= 0; --i )
		{
			// skip empty tokens (as in case of '5 %', where additional
			//units are ID'd by space separation and thus result in 2 zero length tokens)
			if ( sa[i].length() != 0 )
			{
				if ( vec != null )
					vec.add( sa[i] );

				rc = Pattern.matches(regex, sa[i]);

				if ( !rc )
					break;
			}
		}

		// As in validateMM, several numbers can pass when vec is null.
		if ( rc && vec != null && vec.size() != 1)
		{
			rc = false;
		}

		return rc;
	}

	public static float parsePercentToFloat(String percent)
	{
		float value = Float.MAX_VALUE;
		Vector<String> vec = new Vector<String>();
		if ( validatePercent( percent,vec ) )
		{
			value = Float.parseFloat( vec.get( 0 ) );
			
			if( percent.startsWith("-"))
				value = -value;
		}
		return value;
	}


	public static float parseBetterPercentToFloat(String percent)
	{
		if( percent.indexOf('.') == 0 ){
			percent = "0" + percent;// protect against pesky users typing .7 without the leading 0
		}
		
		float value = Float.MAX_VALUE;
		
		Vector<String> vec = new Vector<String>();
		if ( validatePercent( percent,vec ) )
		{
			value = Float.parseFloat( vec.get( 0 ) );
			
			if( percent.startsWith("-"))
				value = -value;
		}
		
		// The sentinel is returned undivided; "50%" gives 0.5.
		if(value!=Float.MAX_VALUE){
			value = (value/PERCENT_FACTOR);
		}
		return value;
	}
	

	public static float convertPercentToDecimal(String textValue)
	{
		if ( textValue.indexOf('%') != -1 )
			textValue = textValue.replaceAll("%","");
		
		float f = Float.parseFloat( textValue );
		// Values above 1 are read as percentages; values up to 1, including negatives, are taken
		// as fractions already. "50" and "0.5" both give 0.5, while "1" stays 1.0. Non-numeric
		// text makes Float.parseFloat throw NumberFormatException.
		if ( f > 1.0f )
		{
			f = MeasurementUtility.parsePercentToFloat( textValue ) / PERCENT_FACTOR;
		}
		
		return f;
	}

	public static String parsePercentToString(double value)
	{
		// Turns a fraction into a percentage rounded to four decimals, then rounds again with the
		// current denominator. 0.123456 gives 12.3456, then "12.346%" at denominator 1000 or "12%"
		// at 1.
		value = Math.round( value * 100.0 * PRECISION_FACTOR ) / (float) PRECISION_FACTOR;

		return mmToString(value, denominator ) + "%";
	}
	
	@Deprecated
	public static String parsePercentToString(float value)
	{
		value = Math.round( value * 100.0f * PRECISION_FACTOR ) / (float) PRECISION_FACTOR;

		return mmToString(value, denominator ) + "%";
	}

	/**
	 * @return Returns the current measurement unit instance.
	 */
	public static MeasurementUtility getInstance()
	{
		if(measurementUtility == null)
		{
			measurementUtility = new MeasurementUtility();
		}
		return measurementUtility;
	}

	/**
	 * @return the type of the current measurement unit
	 */
	public static int getCurrentUnitType()
	{
		return MEASUREMENT_UNIT[getUnitIndex()].getType();
	}


	/**
	 * Overload parseUnitToString(double, int, int) to include a boolean indicating whether precision should be included or not
	 * @param value
	 * @param unit
	 * @param unitType
	 * @param usePrecision
	 * @return the formatted value
	 */
	public static String parseUnitToString(double value, int unit, int unitType, boolean usePrecision)
	{
		String retStr = null;

		switch (MEASUREMENT_UNIT[unitIndex].getType())
		{
			case ARCHITECTURAL_UNIT_TYPE:
				retStr = parseUnitToArchitectural(value, unit, unitType, denominator, usePrecision, true);
				break;
			case ENGINEERING_IMPERIAL_INCH_UNIT_TYPE:
				retStr = parseUnitToEngineerImperial(value, unit, unitType, denominator, usePrecision);
				break;
			case DECIMAL_IMPERIAL_INCH_UNIT_TYPE:
				retStr = parseUnitToDecimalImperial(value, unit, unitType, usePrecision);
				break;
			case DECIMAL_METRIC_MM_UNIT_TYPE:
				retStr = parseUnitToDecimalMetric(value, unit, unitType, denominator, usePrecision);
				break;
			case FRACTIONAL_IMPERIAL_INCH_UNIT_TYPE:
				retStr = parseUnitToArchitectural(value, unit, unitType, denominator, usePrecision, false);
				break;
			default:
				retStr = "Unknown unit type: "+MEASUREMENT_UNIT[unitIndex].getType();
				logger.error( "MeasurementUtility.parseUnitToString(): " + retStr);
				break;
		}

		return retStr;
	}

	private static String parseUnitToDecimalMetric(double value, int unit, int unitType, int denominator, boolean usePrecision)
	{
		if (usePrecision)
			return parseUnitToDecimalMetric(value, unit, unitType, denominator);
		else
			return parseUnitToDecimalMetricNoPrecision(value, unit, unitType);
	}


	private static String parseUnitToDecimalMetricNoPrecision(double value, int unit, int unitType)
	{
		double inchValue = inchToMMPrecise(value, unitType);
		// The appended symbol is always the metric one. The number itself is the unrounded
		// millimetre value.
		return inchValue+getOtherSymbol(unit, DECIMAL_METRIC_MM_UNIT_TYPE, unitType);
	}

	private static String parseUnitToDecimalImperial(double value, int unit, int unitType, boolean usePrecision)
	{
		if (usePrecision)
			return parseUnitToDecimalImperial(value, unit, unitType);
		else
			return value+getOtherSymbol(unit, unitType);
	}

	private static String parseUnitToEngineerImperial(double value, int unit, int unitType, int denominator, boolean usePrecision)
	{
		if (usePrecision)
		{
			return parseUnitToEngineerImperial(value, unit, unitType);
		}
		else
		{
			return parseUnitToEngineerImperialNoPrecision(value, unit, unitType);
		}
	}

	private static String parseUnitToEngineerImperialNoPrecision(double value, int unit, int unitType)
	{
		StringBuffer buff = new StringBuffer();
		// Feet are always written, even 0. The inches keep their fraction through value % 12, so
		// 30.5 gives 2 feet and 6.5 inches.
		int feet = ((int)value)/12;
		buff.append(feet);
		buff.append(getFeetSymbol(unit, unitType));

		double inches = value % INCHES_PER_FOOT[0];


		if ( ! MathUtilities.isSameDouble( inches, 0.0, 0.001) )
		{
			buff.append( getSperatorForFeetInch(feet, unit));
		}

		buff.append(inches);

		buff.append( getOtherSymbol(unit, unitType));

		return buff.toString();
	}

	private static String parseUnitToArchitectural(double value, int unit, int unitType, int denominator, boolean usePrecision, boolean formatFeet)
	{
		if (usePrecision)
		{
			return parseUnitToArchitectural(value, unit, unitType, formatFeet);
		}
		else
		{
			return parseUnitToArchitecturalNoPrecision(value, unit, unitType, formatFeet);
		}
	}

	private static String parseUnitToArchitecturalNoPrecision(double value, int unit, int unitType, boolean formatFeet)
	{
		int feet = 0;
		if (formatFeet)
		{
			feet = (int)(value/INCHES_PER_FOOT[0]);
		}
		StringBuffer buff = new StringBuffer();

		String inches = getInchString(value, formatFeet);

		if (feet != 0)
		{
			buff.append(feet);
			buff.append(getFeetSymbol(unit, unitType));
		}

		if (!inches.equals(""))
		{
			buff.append( getSperatorForFeetInch(feet, unit));
			buff.append(inches);
			buff.append( getOtherSymbol(unit, unitType));
		}

		if (buff.length() == 0)
		{
			buff.append("0");
			buff.append( getOtherSymbol( unit, unitType));
		}

		return buff.toString();
	}

	public static String getInchString(double value)
	{
		return getInchString(value, true);
	}

	@Deprecated
	public static String getInchString(float value)
	{
		return getInchString(value, true);
	}

	private static String getInchString(double value, boolean formatFeet)
	{
		String valueString = value+"";
		BigInteger num = BigInteger.ZERO;
		int digits = 0;

		for (int i = 0; i < valueString.length(); i++)
		{
			if (valueString.charAt(i) == '.')
			{
				digits = valueString.length() - (i+1);
				num = new BigInteger(valueString.substring(i+1,valueString.length()));
				break;
			}
		}

		// Builds the fraction from the decimal digits of Double.toString: 6.25 gives num 25 and
		// denom 100. Values that Double.toString writes in exponent form make the BigInteger
		// constructor throw.
		BigInteger denom = BigInteger.TEN.pow(digits);

		// Dividing by the greatest common divisor fully reduces the fraction: 25/100 becomes 1/4.
		BigInteger divisor = num.gcd(denom);
		if (divisor.compareTo(BigInteger.ONE) > 0)
		{
			denom = denom.divide(divisor);
			num = num.divide(divisor);
		}

		int whole;

		if (formatFeet)
		{
			// With feet formatting, only the inches left after whole feet are shown: 30.25 gives
			// "6 1/4".
			whole = (int)(value%INCHES_PER_FOOT[0]);
		}
		else
		{
			whole = (int)(value);
		}

		String retStr = "";
		if (whole != 0)
		{
			if (num.signum() != 0)
			{
			   retStr = whole+" "+num+"/"+denom;
			}
			else
			{
			   retStr = whole+"";
			}
		}
		else
		{
			if (num.signum() != 0)
				retStr = num+"/"+denom;
		}

		return retStr;
	}

	public static String parseUnitToString(double value, int unit, boolean formatFeet)
	{
		if (formatFeet)
		{
		   return parseUnitToString(value, unit, LINEAR_UNIT);
		}
		else
		{
		   // false routes to the four-argument overload with usePrecision false, which prints
		   // unrounded values.
		   return parseUnitToString(value, unit, LINEAR_UNIT, formatFeet);
		}
	}

	 /**
	 * @return Returns the denominator.
	 */
	public static int getDenominator()
	{
		return denominator;
	}

	public static void setDenominator( int denominator )
	{
		MeasurementUtility.denominator = denominator;
	}

	/**
	 * Find the Entity the is farthest in the direction and dimension listed, relative to the referenceEntity (note: this uses local space & NOT transformed (World) space!)
	 * Will return null if no entity is farther in the given direction.
	 * @param entities -- Entities that we want to compare to find the farthest one
	 * @param direction -- specify 1 for farthest in positive direction, -1 for farthest in negative direction
	 * @param dimension -- which dimension (X/Y/Z) to compare
	 * @param preReferenceEntity -- A pre-specified reference entity, if null is specified -- the first entity is used
	 * @return the farthest entity
	 */
	public static TransformableEntity getReferenceEntityRelativeToLocalSpace(Collection<? extends TransformableEntity> entities,
			byte direction, char dimension, TransformableEntity preReferenceEntity)
	{
		TransformableEntity fartherEntity = null;
		TransformableEntity referenceEntity = preReferenceEntity;
		// Starts at the far end of the opposite direction so the first entity in range replaces
		// it. A direction of 0 never updates, and an empty collection never reaches the dimension
		// check; both return null.
		float farthestValue = (direction < 0) ? Float.MAX_VALUE : - Float.MAX_VALUE;

		for( TransformableEntity entity : entities)
		{
			// With no pre-specified reference, the first entity becomes the reference and every
			// position is expressed in its local space.
			if(referenceEntity == null)
			{
				referenceEntity = entity;
			}

			Point3f p = MathUtilities.convertSpaces(entity.getBasePoint3f(), entity, referenceEntity);

			//determine specific value based on
			float value = 0;

			//based on dimension
			if(dimension == 'X')
			{
				value = p.x;
			}
			else if(dimension == 'Y')
			{
				value = p.y;
			}
			else if(dimension == 'Z')
			{
				value = p.z;
			}
			else
			{
				throw new IllegalArgumentException("Dimension to Compare must be either X,Y, or Z.  Current value is: "+dimension);
			}

			//compare with current largest or smallest value, and update if needed
			if( (direction < 0 && value < farthestValue) || (direction > 0 && value > farthestValue) )
			{
				fartherEntity = entity;
				farthestValue = value;
			}
		}

		//check integrity of reference entity
		if(fartherEntity != null && !entities.contains(fartherEntity))
		{
			throw new IllegalArgumentException("Recommended Reference is not one of the Potential References. Reference is["+fartherEntity+"]");
		}
		return fartherEntity;
	}

	public static float poundToKilo(float pounds)
	{
		// 0.45359236 kg is the exact definition of the international pound: 10 lb gives about
		// 4.536 kg.
		return pounds * 0.45359236f;
	}

	public static float kiloToPound(float kilos)
	{
		return kilos / 0.45359236f;
	}

	/**
	 * Set the current ActiveMeasurementUnit to have maximum precision
	 */
	public static void setMaxPrecision()
	{
		MeasurementUnit m = MEASUREMENT_UNIT[MeasurementUtility.unitIndex];
		// The last setting gives the finest denominator: 2^8 = 256 for the fractional units and
		// 10^6 for the decimal ones. The static copy is refreshed here because the unit's own
		// denominator changed.
		m.setCurrentPrecisionSetting( m.getPrecisionDesc().length - 1 );
		MeasurementUtility.denominator = m.getDenominator();
	}

	private static final class MeasurementUnit
	{
		private int type = -1;
		private String longName = null;
		private String nickName = null;
		private String[] unitName = null;
		private String[] symbol = null;
		private String[] precisionDesc = null;
		private int fractionBase = 1;
		private int currentPrecisionSetting = 0;
		private int denominator = 1;

		public MeasurementUnit(int type, String longName, String nickName, String[] unitName, String[] symbolName, String[] precisionDesc, int fractionBase, int defaultUnitIndex)
		{
			this.type = type;
			this.longName = longName;
			this.nickName = nickName;
			this.unitName = unitName;
			this.symbol = symbolName;
			this.precisionDesc = precisionDesc;
			this.fractionBase = fractionBase;
			// Must stay after precisionDesc and fractionBase are assigned, since the range check
			// reads precisionDesc.length and the denominator uses fractionBase.
			this.setCurrentPrecisionSetting(defaultUnitIndex);
		}

		public String getLongName()
		{
			return longName;
		}

		public void setLongName(String longName)
		{
			this.longName = longName;
		}

		public String[] getPrecisionDesc()
		{
			return precisionDesc;
		}

		public void setPrecisionDesc(String[] precisionDesc)
		{
			this.precisionDesc = precisionDesc;
		}

		public String getNickName() {
			return nickName;
		}

		public void setNickName(String nickName) {
			this.nickName = nickName;
		}

		public String getSymbol(int part){
			return symbol[part];
		}

		public void setSymbol(String[] symbolName) {
			this.symbol = symbolName;
		}

		public int getCurrentPrecisionSetting() {
			return currentPrecisionSetting;
		}

		public void setCurrentPrecisionSetting(int currentPrecisionDesc) {
			if(currentPrecisionDesc >= 0 && currentPrecisionDesc < precisionDesc.length)
			{
				this.currentPrecisionSetting = currentPrecisionDesc;

				calculateDenominate();
			}
			else
			{
				logger.error("MeasurementUtility.setCurrentPrecisionSetting(), invalid setting: " + currentPrecisionDesc);
			}

		}

		private void calculateDenominate()
		{
			// Base 2 with setting 4 gives 16; base 10 with setting 1 gives 10. Setting 0 gives 1,
			// which the formatters print as whole numbers.
			denominator = (int)Math.pow(fractionBase, currentPrecisionSetting);
		}


		public int getDenominator() {
			return denominator;
		}



		public int getType() {
			return type ;
		}


		public void setType(int type) {
			this.type = type ;
		}


		public String getUnitName(int part)
		{
			return unitName[part];
		}


		public void setUnitName(String[] unitName)
		{
			this.unitName = unitName;
		}
	}//end of class, MeasurementUnit

}
// End of file
