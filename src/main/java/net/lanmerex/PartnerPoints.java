/*
 * Keeps one shared map from manufacturer key to partner point value, built lazily by merging the
 * maps of every partner-points adapter the plugin manager lists. resetPartnerPoints drops the map
 * and rebuilds it, which loses values stored with setPartnerPoints.
 * getPartnerPointsForManufacturer builds the map first, but the other accessors need it built
 * already.
 */
package net.lanmerex;

import java.util.HashMap;
import java.util.Iterator;

import net.dalmedex.icecore.plugin.PluginManager;
import net.dalmedex.icecore.plugin.systemInterfaces.IcePartnerPointsAdapter;

public class PartnerPoints
{
    public static HashMap <String, Float> partnerPoints = null;

    public static void setupPartnerPoints()
    {
        if (partnerPoints == null)
        {
            partnerPoints = new HashMap<String, Float>();
            loadPartnerPointsFromPlugins();
        }
    }

    private static void loadPartnerPointsFromPlugins()
    {
        // Adapters are merged in list order, so a later adapter's value wins on a duplicate key.
        for (IcePartnerPointsAdapter adapter : PluginManager.getPartnerPointsCustomizer().getPartnerPointsAdapters())
            partnerPoints.putAll(adapter.getPartnerPoints());
    }

    public static void setPartnerPoints(String identifier, float value)
    {
        partnerPoints.put(identifier, value);
    }

    public static void resetPartnerPoints()
    {
        partnerPoints = null;
        setupPartnerPoints();
    }

    public static Iterator <String> getPartnerPointKeyIterator()
    {
        return partnerPoints.keySet().iterator();
    }

    public static boolean partnerPointsIsInitialized(){ return partnerPoints != null;}

    public static float getPartnerPointsForManufacturer(String manufacturer)
    {
        setupPartnerPoints();
        //If Millwork.
        if (manufacturer != null)
        {
            manufacturer = manufacturer.toLowerCase();
            // Lower-casing first makes the match case-insensitive, so "DMF" or "Lanmerex Millwork"
            // both look up "millwork".
            if (manufacturer.equals("dmf")||manufacturer.equals("lanmerex millwork"))
                manufacturer = "millwork";
        }
        // An absent key yields 0 rather than null.
        return partnerPoints.get(manufacturer) == null ? 0 : partnerPoints.get(manufacturer);
    }
}
