package net.lanmerex.icelib.dataimport;

/**
 * Fixed table of ten catalog header items. The codes, names and contents arrays run in parallel
 * and are indexed by the public constants, so an entry added to one array must be added to all
 * three at the same position.
 */
public class CatalogInfo {
    /** The total number of items. */
    public static final int NUMBER_OF_ITEMS = 10;
    
    /** Index for accessing Catalog Identifier. */
    public static final int CATALOG_IDENTIFIER = 0;
    
    /** Index for accessing Catalog Description. */
    public static final int CATALOG_DESCRIPTION = 1;
    
    /** Index for accessing Vendor Code. */
    public static final int VENDOR_CODE = 2;
    
    /** Index for accessing OTY. */
    public static final int OTY = 3;
    
    /** Index for accessing Language. */
    public static final int LANGUAGE = 4;
    
    /** Index for accessing Currency. */
    public static final int CURRENCY = 5;
    
    /** Index for accessing Linear Units. */
    public static final int UNITS_LINEAR = 6;

    /** Index for accessing Weight Units. */
    public static final int UNITS_WEIGHT = 7;

    /** Index for accessing Volume Units. */
    public static final int UNITS_VOLUME = 8;

    /** Index for accessing Free Form Restricted. */
    public static final int FREE_FORM_RESTRICTED = 9;
    
    /** Array used for Item Table Lookup. */
    private final String[] codes = {
            "CT", "CD", "VC", "OTY", "LA", "CU", "UM", "UW", "UV", "FF"
    };

    /** Array used for Item Table Lookup. */
    private final String[] names = {
            "Catalog Identifier", "Catalog Description", "Vendor Code", "Order Type", "Language", 
            "Currency", "Units Of Linear Measure", "Unites Of Weight", "Units Of Volume", "Free Form Restricted"
    };
    
    /** Item Table. */
    private String[] contents = new String[NUMBER_OF_ITEMS];
    
    /**
     * Create a new catalog info container.
     */
    public CatalogInfo() {
        // A mismatch only logs a warning and construction still succeeds. getFormattedData reads
        // all three arrays up to NUMBER_OF_ITEMS, so the arrays have to stay that long.
        if (codes.length != NUMBER_OF_ITEMS || NUMBER_OF_ITEMS != names.length) {
            System.out.println("WARNING [CatalogInfo:<constructor>] CatalogInfo container has invalid initialization data. Check codes and constants.");
        }
    }
    
    /**
     * Set an item.
     * @param index The index of the item to modify (use constants!).
     * @param value The new value.
     * @return If the index is valid or not.
     */
    public boolean setItemValue(int index, String value) {
        boolean valid = true;
        
        // An out-of-range index leaves contents untouched and returns false. This includes the -1
        // that an unknown code produces.
        if (index >= 0 && index < NUMBER_OF_ITEMS) {
            contents[index] = value;
        } else {
            valid = false;
        }
        
        return valid;
    }
    
    /**
     * Set an item.
     * @param code The code of the item to modify (use constants from sif file!).
     * @param value The new value.
     * @return If the index is valid or not.
     */
    public boolean setItemValue(String code, String value) {
        // The code is matched ignoring case. An unknown or null code resolves to -1, which the
        // index overload rejects.
        int index = findItemIndexByCode(code);
        return setItemValue(index, value);
    }
    
    /**
     * Get an item's value.
     * @param index The index of the item to get (use constants!).
     * @return The value of the requested item, "NA" if not set.
     */
    public String getItemValue(int index) {
        String value = "NA";
        
        // An out-of-range index and an item that was never set, or was set to null, both come back
        // as "NA".
        if (index >= 0 && index < NUMBER_OF_ITEMS) {
            value = contents[index];
        }
        
        if (value == null) {
            value = "NA";
        }
        
        return value;
    }
    
    /**
     * Find the index of the item that matches a given code.
     * @param code The item's code.
     * @return The index.
     */
    protected int findItemIndexByCode(String code) {
        int index = -1;
        
        // The first match wins. "ct" finds index 0, and a null code matches nothing because
        // equalsIgnoreCase(null) is false.
        for (int i = 0; i < codes.length; i++) {
            if (codes[i].equalsIgnoreCase(code)) {
                index = i;
                break;
            }
        }
        
        return index;
    }
    
    /**
     * Get a formatted data string.
     * @return The data string.
     */
    public String getFormattedData() {
        StringBuffer buf = new StringBuffer();
        buf.append("Catalog Information\n");
        
        for (int i = 0; i < NUMBER_OF_ITEMS; i++) {
            buf.append(names[i]);
            buf.append(" (");
            buf.append(codes[i]);
            buf.append(") = ");
            // Unset items print as "null" here, unlike getItemValue, which returns "NA".
            buf.append(contents[i]);
            buf.append("\n");
        }
        
        return buf.toString();
    }
}
