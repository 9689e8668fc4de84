/*
 * Turns a reply string of pipe-separated extents, each made of six comma-separated numbers, into
 * ExtentsData. The first three numbers form the min point and the last three the max point. The
 * app argument is unused.
 */
package net.dalmedex.icecore.icecad.ice.commands.invoker.selection;

import net.lanmerex.utilities.ConversionUtilities;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;

public class ExtentsDataParser implements SelectionDataParser<ExtentsData>
{
    public static final String EXTENT_SEPERATOR = "\\|";
    
    public static final String DIM_SEPERATOR = ",";
    
    public ExtentsData parse(String data, IceCadIceApp ignored)
    {
        ExtentsData result = new ExtentsData();
        
        // For example, "0,0,0,1,2,3|4,4,4,5,5,5" gives two extents. Fewer than six values throws
        // ArrayIndexOutOfBoundsException, an empty or non-numeric value throws
        // NumberFormatException, and values after the sixth are ignored.
        String[] extentStrings = data.split(EXTENT_SEPERATOR);
        for(String extent : extentStrings)
        {
            String[] dims = extent.split(DIM_SEPERATOR);
            
            result.addExtents(ConversionUtilities.getIcePoint3d(new double[]{Double.parseDouble(dims[0]), Double.parseDouble(dims[1]), Double.parseDouble(dims[2])}), 
                              ConversionUtilities.getIcePoint3d(new double[]{Double.parseDouble(dims[3]), Double.parseDouble(dims[4]), Double.parseDouble(dims[5])}));
        }
        
        return result;
    }
}
