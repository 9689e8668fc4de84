/*
 * Holds one process-wide list of product tables, filled once when the class is initialised by
 * asking each feature adapter from the plugin manager to add its tables to the list. Lookups scan
 * the list in insertion order and return the first table whose prefix and name match, so a table
 * added earlier shadows a later one with the same key. The type and option name queries return
 * null when no table matches.
 */
package net.dalmedex.icecore.basemodule.util;

import java.util.Vector;

import net.dalmedex.icecore.plugin.PluginManager;
import net.dalmedex.icecore.plugin.systemInterfaces.IceCoreFeatureAdapter;

public class ProductConvertLookups {
    public static final Vector<ProductTable> productLookups = new Vector<ProductTable>();
    
    static
    {
        populateProductLookupsFromPlugins();
    }
    
    /**
     * Adapters append to the shared list; nothing clears it first, so calling this again after
     * class initialisation adds every adapter's tables a second time.
     */
    public static void populateProductLookupsFromPlugins()
    {
        Iterable<IceCoreFeatureAdapter> adapters = PluginManager.getIceCoreFeatureCustomizer().getIceCoreFeatureAdapters();
        
        for (IceCoreFeatureAdapter adapter : adapters) {
            adapter.getProductConverterLookups(productLookups);
        }
    }

    public static String getProductTypeName(String prefix, String name) {
        String result = null;
        ProductTable table = getProductLookupTable(prefix, name);
        
        if (table != null) {
            result = table.getILineTypeName();
        }
        return result;
    }

    public static String getProductOptionName(String prefix, String name) {
        String result = null;
        ProductTable table = getProductLookupTable(prefix, name);
        
        if (table != null) {
            result = table.getILineOptionName();
        }
        return result;
    }

    public static ProductTable getProductLookupTable(String prefix, String name) {
        for (ProductTable table : productLookups){
            if (table.match(prefix,name)) {
                return table;
            }
        }
        return null;
    }

}
