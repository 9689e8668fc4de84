/*
 * Fixed catalogue of plot scales, each with a display label, a scale factor, a from-to ratio and
 * the unit system it belongs to. getCurrentMeasurement maps the application's unit type to a unit
 * system, and getScales filters the catalogue by that system. getApproximateScale sorts the
 * filtered scales by factor with ScaleComparator and snaps an arbitrary factor to a listed one.
 * RATIO is tagged BOTH, so it appears in every filtered list.
 */
package net.lanmerex.icebox.iceoutput.core.newplot;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import net.lanmerex.utilities.MeasurementUtility;

public enum IcePlotScale
{
    I384("1/32\" = 1\'", 384F, 1F, 384F, IcePlotMeasurement.IMPERIAL),
    I192("1/16\" = 1\'", 192F, 1F, 192F, IcePlotMeasurement.IMPERIAL),
    I128("3/32\" = 1\'", 128F, 1F, 128F, IcePlotMeasurement.IMPERIAL),
    I96("1/8\" = 1\'", 96F, 1F, 96F, IcePlotMeasurement.IMPERIAL),
    I64("3/16\" = 1\'", 64F, 1F, 64F, IcePlotMeasurement.IMPERIAL),
    I48("1/4\" = 1\'", 48F, 1F, 48F, IcePlotMeasurement.IMPERIAL),
    I32("3/8\" = 1\'", 32F, 1F, 32F, IcePlotMeasurement.IMPERIAL),
    I24("1/2\" = 1\'", 24F, 1F, 24F, IcePlotMeasurement.IMPERIAL),
    I16("3/4\" = 1\'", 16F, 1F, 16F, IcePlotMeasurement.IMPERIAL),
    I12("1\" = 1\'", 12F, 1F, 12F, IcePlotMeasurement.IMPERIAL),
    I8("1 1/2\" = 1\'", 8F, 1F, 8F, IcePlotMeasurement.IMPERIAL),
    I4("3\" = 1\'", 4F, 1F, 4F, IcePlotMeasurement.IMPERIAL),
    I1("1\' = 1\'", 1F, 1F, 1F, IcePlotMeasurement.IMPERIAL),
    M1000("1 : 1000", 1000F, 1F, 1000F, IcePlotMeasurement.METRIC),
    M500("1 : 500", 500F, 1F, 500F, IcePlotMeasurement.METRIC),
    M250("1 : 200", 200F, 1F, 200F, IcePlotMeasurement.METRIC),
    M100("1 : 100", 100F, 1F, 100F, IcePlotMeasurement.METRIC),
    M50("1 : 50", 50F, 1F, 50F, IcePlotMeasurement.METRIC),
    M25("1 : 25", 25F, 1F, 25F, IcePlotMeasurement.METRIC),
    M20("1 : 20", 20F, 1F, 20F, IcePlotMeasurement.METRIC),
    M10("1 : 10", 10F, 1F, 10F, IcePlotMeasurement.METRIC),
    M5("1 : 5", 5F, 1F, 5F, IcePlotMeasurement.METRIC),
    M2_5("1 : 2.5", 2.5F, 1F, 2.5F, IcePlotMeasurement.METRIC),
    M2("1 : 2", 2F, 1F, 2F, IcePlotMeasurement.METRIC),
    M1("1 : 1", 1F, 1F, 1F, IcePlotMeasurement.METRIC),
    M0_1("10 : 1", 0.1F, 10F, 1F, IcePlotMeasurement.METRIC),
    M0_05("20 : 1", 0.05F, 20F, 1F, IcePlotMeasurement.METRIC),
    M0_02("50 : 1", 0.02F, 50F, 1F, IcePlotMeasurement.METRIC),
    RATIO("Ratio", 1F, 1F, 1F, IcePlotMeasurement.BOTH);

    /**
     * Label returned by toString, so anything that prints a constant shows this text.
     */
    private String scale;
    /**
     * Equals to divided by from for every constant; for example 1/32 inch to 1 foot puts 32 feet,
     * or 384 inches, on one paper inch, so 384, while 10 : 1 gives 1/10 = 0.1.
     */
    private float scaleFactor;
    private float from;
    private float to;
    private IcePlotMeasurement measurement;

    IcePlotScale(String scale, float scaleFactor, float from, float to, IcePlotMeasurement measurement)
    {
        this.scale = scale;
        this.scaleFactor = scaleFactor;
        this.from = from;
        this.to = to;
        this.measurement = measurement;
    }

    @Override
    public String toString()
    {
        return scale;
    }

    public String getScale()
    {
        return scale;
    }

    public float getScaleFactor()
    {
        return scaleFactor;
    }

    public float getFrom()
    {
        return from;
    }

    public float getTo()
    {
        return to;
    }

    public IcePlotMeasurement getMeasurement()
    {
        return measurement;
    }

    /**
     * Return the measurement type that is currently set in the application.
     * 
     * @return IcePlotMeasurement
     */
    public static IcePlotMeasurement getCurrentMeasurement()
    {
        int type = MeasurementUtility.getCurrentUnitType();
        IcePlotMeasurement returnType;


        switch(type)
        {
            case 3:
                returnType = IcePlotMeasurement.METRIC;
                break;
            case 0:
            case 1:
            case 2:
            case 4:
                returnType = IcePlotMeasurement.IMPERIAL;
                break;
            default:
                // Any unit type not listed above falls back to BOTH, so getScales then offers
                // every constant.
                returnType = IcePlotMeasurement.BOTH;
                break;
        }

        return returnType;
    }

    /**
     * Get a list of all the applicable scales based on the specified measurement type.
     * 
     * @param measurement
     * @return IcePlotScale[]
     */
    public static IcePlotScale[] getScales(IcePlotMeasurement measurement)
    {
        IcePlotScale[] returnArray;

        // values() returns a new array on each call, so callers such as getApproximateScale may
        // sort the result without disturbing the enum's own order.
        if(measurement == IcePlotMeasurement.BOTH)
        {
            returnArray = IcePlotScale.values();
        }
        else
        {
            List<IcePlotScale> scales = new ArrayList<IcePlotScale>();
            for(IcePlotScale scale:IcePlotScale.values())
            {
                // RATIO is always kept, so the result is never empty; a null measurement matches
                // only RATIO. Entries stay in declaration order.
                if(scale.getMeasurement() == measurement || scale.getMeasurement() == IcePlotMeasurement.BOTH)
                {
                    scales.add(scale);
                }
            }

            returnArray = scales.toArray(new IcePlotScale[0]);
        }

        return returnArray;
    }

    public static IcePlotScale getApproximateScale(final float scale, final IcePlotMeasurement measurement)
    {
        IcePlotScale returnScale = null;

        IcePlotScale[] scaleArr = getScales(measurement);
        Comparator<IcePlotScale> c = new ScaleComparator();
        // Ascending by factor; Arrays.sort on objects is stable, so entries whose factors compare
        // equal, such as I1 and RATIO, keep declaration order.
        Arrays.sort(scaleArr, c);
        // Default for a request above every listed factor; the array always holds RATIO, so it is
        // never empty.
        returnScale = scaleArr[scaleArr.length - 1];
        // walk down from the largest factor until one is smaller than the requested scale
        for(int i = scaleArr.length - 1; i >= 0; i--)
        {
            // Steps down while the request fits, giving the smallest factor not below it.
            // Imperial, 100: 384, 192 and 128 pass, 96 fails, so I128; 500 stops at once on I384;
            // 0.5 runs to index 0, I1.
            if(scale <= scaleArr[i].getScaleFactor())
            {
                returnScale = scaleArr[i];
            }
            else
            {
                break;
            }
        }

        return returnScale;
    }
}
