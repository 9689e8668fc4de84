/*
 * Converts between Vectors and arrays, parses and formats points and colours as text, and scales
 * lengths between application units and those of a CAD interface reached through COM Variant and
 * SafeArray values. Every scaling method asks isMetric, which reads the current solution's setting
 * on each call. When that setting says metric, values going to CAD are multiplied by 25.4 and
 * values coming back are divided by it; otherwise the factor is 1. Several parsing methods log bad
 * numbers and return null or a default rather than throwing.
 */
package net.lanmerex.utilities;

import com.inzoom.comjni.ComJniException;
import com.inzoom.comjni.SafeArray;
import com.inzoom.comjni.Variant;

import java.awt.Color;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.vecmath.Point2f;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;

import net.lanmerex.IceApp;
import net.lanmerex.icelib.main.Priority;
import net.lanmerex.icelib.main.Solution;

import org.apache.log4j.Logger;
import org.openmali.vecmath2.Colorf;

public class ConversionUtilities
{
    /**
     * Log4j logger used by the parsing methods to report malformed numbers.
     */
    private static Logger logger = Logger.getLogger(ConversionUtilities.class);

    /**
     * Millimetres per inch. As a public non-final static, reassigning it changes every conversion
     * in this class at once.
     */
    public static float imperialToMetric = 25.40f;

    /**
     * Copies the array into a new Vector with initial capacity 10, growing by 10; null input gives
     * null rather than an empty Vector.
     */
    public static Vector objectArrayToVector(Object[] input)
    {
        Vector retVal = null;

        if (input != null)
        {
            retVal = new Vector(10, 10);
            for (int i = 0; i < input.length; i++)
            {
                retVal.add(input[i]);
            }
        }

        return retVal;
    }

    /**
     * Null input gives null; otherwise Vector.toArray returns a new array of the elements.
     */
    public static Object[] vectorToObjectArray(Vector input)
    {
        if (input != null)
        {
            return input.toArray();
        }

        return null;
    }

    /**
     * Casts each element to String, so any other element type throws ClassCastException; null
     * input gives null.
     */
    public static String[] vectorToStringArray(Vector input)
    {
        if (input != null)
        {
            String[] retVal = new String[input.size()];
            for (int i = 0; i < input.size(); i++)
            {
                retVal[i] = (String) input.get(i);
            }

            return retVal;
        }

        return null;
    }

    /**
     * Same as vectorToStringArray, but for Priority elements.
     */
    public static Priority[] vectorToPriorityArray(Vector input)
    {
        if (input != null)
        {
            Priority[] retVal = new Priority[input.size()];
            for (int i = 0; i < input.size(); i++)
            {
                retVal[i] = (Priority) input.get(i);
            }

            return retVal;
        }

        return null;
    }

    /**
     * Converts a CAD point to an application point. It needs exactly three values and otherwise
     * returns null. Example in metric mode: {254, 0, 25.4} gives (10, 0, 1).
     */
    public static Point3f getIcePoint(double[] dPoint)
    {
       Point3f point = null;

       if (dPoint != null && dPoint.length == 3)
       {
           float conversion = 1.0f;
           if (ConversionUtilities.isMetric())
           {
               conversion= imperialToMetric;
           }

           // Each value is narrowed to float before the division.
           point = new Point3f((float)dPoint[0] / conversion, (float)dPoint[1] / conversion, (float)dPoint[2] / conversion);
       }

       return point;
    }

    /**
     * Double-precision form of getIcePoint, with the same three-value rule.
     */
    public static Point3d getIcePoint3d(double[] dPoint)
    {
       Point3d point = null;

       if (dPoint != null && dPoint.length == 3)
       {
           float conversion = 1.0f;
           if (ConversionUtilities.isMetric())
           {
               conversion= imperialToMetric;
           }

           point = new Point3d(dPoint[0] / conversion, dPoint[1] / conversion, dPoint[2] / conversion);
       }

       return point;
    }

    /**
     * Unpacks a COM Variant holding a SafeArray of doubles, then applies the same three-value rule
     * and scaling as getIcePoint(double[]).
     */
    public static Point3f getIcePoint(Variant point)
    {
       Point3f icePoint = null;

       try
       {
            SafeArray result = point.getSafeArray();

           double[] dPoint = result.getDoubleArray();

           if (dPoint != null && dPoint.length == 3)
           {
               float conversion = 1.0f;
               if (ConversionUtilities.isMetric())
               {
                   conversion= imperialToMetric;
               }

               icePoint = new Point3f((float)dPoint[0] / conversion, (float)dPoint[1] / conversion, (float)dPoint[2] / conversion);
           }
       }
       catch (ComJniException e)
       {
           // A failed COM read prints the stack trace, and the method returns null.
           e.printStackTrace();
       }

       return icePoint;
    }

    /**
     * Like getIcePoint(Variant), but for an array of any length, with each element divided by the
     * factor.
     */
    public static double[] getIceArray(Variant input)
    {
        try
        {
            SafeArray result = input.getSafeArray();

            double[] dPoint = result.getDoubleArray();

            float conversion = 1.0f;

            if (ConversionUtilities.isMetric())
            {
                conversion = imperialToMetric;
            }
            double[] iceArray = new double[dPoint.length];
            for (int i = 0; i < iceArray.length; i++)
            {
                iceArray[i] = dPoint[i] / conversion;
            }

            return iceArray;
        }
        catch (Exception e)
        {
            // Any exception, including one caused by a null array from the SafeArray, is logged to
            // standard output, and the method returns null.
            System.out.println("Automatically Generated Exception Log(ConversionUtilities.java,174)[" + e.getClass() + "]: " + e.getMessage());
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Inverse of getIceArray: multiplies each value by the factor and wraps the result in a
     * SafeArray inside a Variant for the CAD side. Example in metric mode: {1, 2} becomes {25.4,
     * 50.8}.
     */
    public static Variant getCadArray(double[] input)
    {
        try
        {
            float conversion = 1.0f;

            if (ConversionUtilities.isMetric())
            {
                conversion = imperialToMetric;
            }

            double[] iceArray = new double[input.length];
            for (int i = 0; i < iceArray.length; i++)
            {
                iceArray[i] = input[i] * conversion;
            }

            SafeArray result = new SafeArray(iceArray);
            return new Variant(result, true);
        }
        catch (Exception e)
        {
            // A failure, such as null input, is printed, and null is returned.
            System.out.println("Automatically Generated Exception Log(ConversionUtilities.java,200)[" + e.getClass() + "]: " + e.getMessage());
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Parses "x,y,z" or "(x,y,z)" text in CAD units through stringToPoint3f and scales it to
     * application units; unparseable text gives null.
     */
    public static Point3f getIcePoint(String input)
    {
        Point3f point = null;

        Point3f dPoint = ConversionUtilities.stringToPoint3f(input);
        if (dPoint != null)
        {
            float conversion = 1.0f;
            if (ConversionUtilities.isMetric())
            {
                conversion= imperialToMetric;
            }

            point = new Point3f(dPoint.x / conversion, dPoint.y / conversion, dPoint.z / conversion);
        }

        return point;
    }

    /**
     * Needs exactly three comma-separated numbers and otherwise returns null; Float.parseFloat
     * accepts surrounding spaces. StringTokenizer skips empty tokens, so "1,,2,3" still counts as
     * three.
     */
    public static Point3f stringToPoint3f(String input)
    {
        Point3f point = null;


         //remove any parentheses
        if (input.indexOf("(") == 0 && input.indexOf(")") > -1)
        {
            // When the text opens with "(" and contains ")", the first and last characters are
            // removed. Example: "(1,2,3)" becomes "1,2,3".
            input = input.substring(1, (input.length() - 1));
        }

        StringTokenizer tokens = new StringTokenizer(input, ",");
        if (tokens.countTokens() == 3)
        {
            try
            {
                point = new Point3f(Float.parseFloat(tokens.nextToken()), Float.parseFloat(tokens.nextToken()), Float.parseFloat(tokens.nextToken()));
            }
            catch (NumberFormatException nfe)
            {
                // A bad number is logged, and null is returned.
                logger.error("ERROR [ConversionUtilities:stringToPoint3f] Invalid number format in " + input);
            }
        }

        return point;
    }

    /**
     * Splits on every character of fillerString, each acting as a delimiter; empty pieces are
     * dropped, so ";a;;b" split on ";" gives [a, b].
     */
    public static Vector stringToVector(String input, String fillerString)
    {
        Vector str = new Vector();

            StringTokenizer st = new StringTokenizer(input, fillerString);

            while (st.hasMoreElements())
            {
                str.add(st.nextToken());
            }

        return str;
    }

    /**
     * Same parsing as stringToPoint3f, but it needs exactly two values and sets z to 0.
     */
    public static Point3f twoPointStringToPoint3f(String input)
    {
        Point3f point = null;

         //remove any parentheses
        if (input.indexOf("(") == 0 && input.indexOf(")") > -1)
        {
            input = input.substring(1, (input.length() - 1));

        }

        StringTokenizer tokens = new StringTokenizer(input, ",");
        if (tokens.countTokens() == 2)
        {
            try
            {
                point = new Point3f(Float.parseFloat(tokens.nextToken()), Float.parseFloat(tokens.nextToken()), 0.0f);
            }
            catch (NumberFormatException nfe)
            {
                logger.error("ERROR [ConversionUtilities:stringToPoint3f] Invalid number format in " + input);
            }
        }

        return point;
    }

    /**
     * Accepts two or three comma-separated values; with two, z is 0. Example: "(1,2)" gives (1, 2,
     * 0).
     */
    public static Point3f pointStringToPoint3f(String input)
    {
        Point3f point = null;

         //remove any parentheses
        if (input.indexOf("(") == 0 && input.indexOf(")") > -1)
        {
            input = input.substring(1, (input.length() - 1));

        }

        StringTokenizer tokens = new StringTokenizer(input, ",");
        int numTokens = tokens.countTokens();
        if (numTokens == 2 || numTokens == 3)
        {
            try
            {
                float x = Float.parseFloat(tokens.nextToken());
                float y = Float.parseFloat(tokens.nextToken());
                float z = 0;

                if (numTokens == 3)
                {
                    z = Float.parseFloat(tokens.nextToken());
                }

                point = new Point3f(x, y, z);
            }
            catch (NumberFormatException nfe)
            {
                logger.error("ERROR [ConversionUtilities:stringToPoint3f] Invalid number format in " + input);
            }
        }

        return point;
    }

    /**
     * Defaults to white. Three comma-separated integers are read as red, green and blue, and any
     * other text is matched case-insensitively against a few colour names.
     */
    public static Colorf stringToColor3f(String input)
    {
        Colorf colorf = new Colorf(1.0f, 1.0f, 1.0f);

        Color color = null;

        StringTokenizer tokens = new StringTokenizer(input, ",");
        if (tokens.countTokens() == 3)
        {
            try
            {
                // java.awt.Color accepts 0 to 255 per channel and throws IllegalArgumentException
                // outside that range; that exception propagates out of this method.
                color = new Color(Integer.parseInt(tokens.nextToken().trim()), Integer.parseInt(tokens.nextToken().trim()), Integer.parseInt(tokens.nextToken().trim()));
                if (color != null)
                {
                    colorf = new Colorf(color);
                }
            }
            catch (NumberFormatException nfe)
            {
                logger.error("ERROR [ConversionUtilities:stringToColor3f] Invalid number format in " + input);
            }
        }
        else
        {
            // Names not listed here leave the white default in place.
            if (input.trim().equalsIgnoreCase("Black"))
            {
                colorf = new Colorf(0.0f, 0.0f, 0.0f);
            }
            else if (input.trim().equalsIgnoreCase("Blue"))
            {
                colorf = new Colorf(0.0f, 0.0f, 1.0f);
            }
            else if (input.trim().equalsIgnoreCase("Gray"))
            {
                colorf = new Colorf(0.75f, 0.75f, 0.75f);
            }
            else if (input.trim().equalsIgnoreCase("Red"))
            {
                colorf = new Colorf(1.0f, 0.0f, 0.0f);
            }
            else if (input.trim().equalsIgnoreCase("White"))
            {
                colorf = new Colorf(1.0f, 1.0f, 1.0f);
            }

        }

        return colorf;
    }

    /**
     * Returns white for null or unrecognised text. Besides "r,g,b", a nine-character string is
     * read as three three-digit channels.
     */
    public static Color stringToColor(String input)
    {
        Color color = new Color(255, 255, 255);
        if (input != null)
        {
            StringTokenizer tokens = new StringTokenizer(input, ",");
            if (tokens.countTokens() == 3)
            {
                try
                {
                    color = new Color(Integer.parseInt(tokens.nextToken().trim()), Integer.parseInt(tokens.nextToken().trim()), Integer.parseInt(tokens.nextToken().trim()));
                }
                catch (NumberFormatException nfe)
                {
                    logger.error("ERROR [ConversionUtilities:stringToColor3f] Invalid number format in " + input);
                }
            }
            else if (input.length() == 9)
            {
                // Example: "255000128" gives red 255, green 0 and blue 128.
                color = new Color(Integer.parseInt(input.substring(0, 3)), Integer.parseInt(input.substring(3, 6)), Integer.parseInt(input.substring(6, 9)));
            }
        }

        return color;
    }

    /**
     * Writes "r,g,b" with alpha dropped, the form that stringToColor reads back.
     */
    public static String colorToString(Color input)
    {
        String data = "" + input.getRed();
        data += ("," + input.getGreen());
        data += ("," + input.getBlue());
        return data;
    }

    /**
     * With no current solution the CAD side is treated as imperial, so the factor is 1.
     */
    private static boolean isMetric()
    {
        Solution sol = IceApp.getCurrentSolution();
        if (sol != null)
        {
            return sol.getSolutionSetting().isCADMetric();
        }
        else
        {
            return false;
        }

    }

    /**
     * Converts an application point to CAD values by multiplying by the factor in float before
     * widening to double; null gives null. Example in metric mode: (1, 2, 0) gives {25.4, 50.8,
     * 0}.
     */
    public static double[] getCADPoint(Point3f iPoint)
    {
        double[] dPoint = null;
        if (iPoint != null)
        {
            float conversion = 1.0f;
            if (ConversionUtilities.isMetric())
            {
                conversion = imperialToMetric;
            }

            dPoint = new double[3];
            dPoint[0] = (double) (iPoint.x * conversion);
            dPoint[1] = (double) (iPoint.y * conversion);
            dPoint[2] = (double) (iPoint.z * conversion);
        }

        return dPoint;
    }

    /**
     * Two-value form of getCADPoint.
     */
    public static double[] getCADPoint(Point2f iPoint)
    {
        double[] dPoint = null;
        if (iPoint != null)
        {
            float conversion = 1.0f;
            if (ConversionUtilities.isMetric())
            {
                conversion = imperialToMetric;
            }

            dPoint = new double[2];
            dPoint[0] = (double) (iPoint.x * conversion);
            dPoint[1] = (double) (iPoint.y * conversion);
        }

        return dPoint;
    }

    /**
     * Example in metric mode: 2 becomes 50.8; in imperial mode the value is unchanged.
     */
    public static float getCADFloat(float iFloat)
    {
        float conversion = 1.0f;
        if (ConversionUtilities.isMetric())
        {
            conversion = imperialToMetric;
        }

        float dFloat = iFloat * conversion;

        return dFloat;
    }

    /**
     * Inverse of getCADFloat: 50.8 becomes 2 in metric mode.
     */
    public static float getIceFloat(float dFloat)
    {
        float conversion = 1.0f;
        if (ConversionUtilities.isMetric())
        {
            conversion = imperialToMetric;
        }

        float iFloat = dFloat / conversion;

        return iFloat;
    }

    /**
     * Only a non-null array of exactly three values gives a point; any other input gives null.
     */
    public static Point3d doubleArrayToPoint3d(double[] input)
    {
        Point3d point3d = null;

        if (input != null)
        {
            if (input.length == 3)
            {
                point3d = new Point3d(input);
            }
        }

        return point3d;
    }

    /**
     * Null gives null; otherwise the result is a new three-element array of x, y and z.
     */
    public static double[] point3dToDoubleArray(Point3d input)
    {
        double[] doubleArray = null;
        if (input != null)
        {
            doubleArray = new double[3];
            doubleArray[0] = input.x;
            doubleArray[1] = input.y;
            doubleArray[2] = input.z;
        }

        return doubleArray;
    }


    /**
     * Makes a deep copy. Every element must be a Point3f and is copied, so changing a copy leaves
     * the input points untouched.
     */
    public static Vector point3fVectorClone(Vector input)
    {
        Vector colClone = new Vector(input.size(), 10);

        for (Iterator it = input.iterator(); it.hasNext();)
        {
            Point3f o = (Point3f)it.next();

            colClone.add(new Point3f(o));
        }

        return colClone;
    }

    /**
     * Counts by calling next until the iterator is exhausted, so it cannot be reused afterwards.
     */
    public static int iteratorSize(Iterator it)
    {
        int size = 0;

        while (it.hasNext())
        {
            Object obj = it.next();

            size++;
        }

        return size;
    }

    /**
     * Null gives "NullPoint". When useCombined is false, the "(x,y,z)" text matches what
     * stringToPoint3f parses.
     */
    public static String point3fToString(Point3f point, boolean useCombined)
    {
        String pointString = "NullPoint";
        if (point != null)
        {
            if(useCombined)
            {
                pointString = point.toString();
            }
            else
            {
                pointString = "("+point.x+","+point.y+","+point.z+")";
            }
        }

        return pointString;
    }

    /**
     * Formats each coordinate through MeasurementUtility.parseUnitToString with 0 as the second
     * argument and wraps the three in parentheses; a null point throws NullPointerException.
     */
    public static String parsePointToStringWithUnit(Point3f point)
    {
        return "(" + MeasurementUtility.parseUnitToString(point.x, 0) + 
            ", " + MeasurementUtility.parseUnitToString(point.y, 0) 
            + ", " + MeasurementUtility.parseUnitToString(point.z, 0)+")";
    }

    /**
     * Returns the double value in CAD units.
     *
     */
    public static double getCADDouble(double in)
    {
        // Example in metric mode: 2.0 becomes about 50.8; in imperial mode the value is unchanged.
        double conversion = 1.0f;
        if (ConversionUtilities.isMetric())
        {
            conversion = imperialToMetric;
        }

        return (in * conversion);
    }
    
    /**
     * Returns a Vector<Float> from a String of semi-colon separated Floats.
     */
    public static Vector<Float> convertFloatVectorFromString(String input)
    {
        Vector<Float> retVal = new Vector();
        
        // Null input gives an empty Vector.
        if (input != null)
        {
            StringTokenizer tokener = new StringTokenizer(input, ";");
         
            while (tokener.hasMoreTokens())
            {
                // Each token is trimmed; a token that is not a number throws NumberFormatException
                // out of this method. Example: "1.5; 2" gives [1.5, 2.0].
                retVal.add(Float.parseFloat(tokener.nextToken().trim()));
            }
        }
        
        return retVal;
    }   
}
