/*
 * Static, non-instantiable helper that decides which manufacturers get a generic quote. A
 * manufacturer qualifies when some loaded catalog carries its code and that code is not in
 * Manufacturers.getPossibleQuoteTypes().
 */
package net.lanmerex.icelib.report.generalquote.generic;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

import net.lanmerex.icebox.Manufacturers;
import net.lanmerex.icelib.main.Catalog;
import net.lanmerex.icelib.main.Solution;

public class GenericQuoteFactory {
    
    private GenericQuoteFactory() {
        
    }
    
    public static GenericQuote getQuote(String manufacturerName) {
        // Uses the name's hash code as the id, matching the report id that GenericQuoteAction
        // sets.
        return getQuote(manufacturerName.hashCode());        
    }
    
    public static GenericQuote getQuote(int id) {
        return null;
    }   
    
    public static boolean isQuoteable(String manufacturerCode) {
        // Rebuilds the set from all loaded catalogs each time, so the answer reflects catalogs
        // loaded or removed since the last call.
        Collection<String> manufacturers = getManufacturers();
        return manufacturers.contains(manufacturerCode);
    }
    
    public static List<String> getQuotableCatalogs() {
        // Returns a new list in sorted order, with one entry per code.
        return new LinkedList<String>(getManufacturers());
    }
    
    /**
     * Manufacturer codes of the loaded catalogs that are not among the
     * possible quote types.
     */
    private static SortedSet<String> getManufacturers() {
        // The TreeSet keeps codes sorted and drops duplicates, so two catalogs from one
        // manufacturer yield a single entry.
        SortedSet<String> manufacturerList = new TreeSet<String>();
        //--get possible manufacturers--
        Vector<String> possibleQuoteTypes = Manufacturers.getPossibleQuoteTypes();
        
        Collection<Catalog> catalogs = Solution.getCatalogs().values();
        
        for (Iterator<Catalog> it = catalogs.iterator(); it.hasNext(); ) {
            Catalog catalog = it.next();
            String manufacturerCode = catalog.getManufacturerCode();
            if (!possibleQuoteTypes.contains(manufacturerCode)) {
                manufacturerList.add(manufacturerCode);
            }
        }
        
        return manufacturerList;
    }
    
    
    
}
