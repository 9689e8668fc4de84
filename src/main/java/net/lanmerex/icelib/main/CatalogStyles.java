/*
 * Stores quote style values, such as colors and logo details, per catalog name, with one set of
 * defaults used as fallback. All state is held in static maps shared across the program, and the
 * private constructor prevents instances. A lookup first checks the catalog's own value and then
 * the default.
 */
package net.lanmerex.icelib.main;

import java.util.HashMap;
import java.util.Map;

public class CatalogStyles {
    public enum Style {
        quotePrimaryColor("quote_primary_color"),
        quoteSecondaryColor("quote_secondary_color"),
        quoteLogoName("quote_logo_name"),
        quoteLogoImage("quote_logo_image");
        
        private String name;
        
        private Style(String name) {
            this.name = name;
        }
        
        public String getName() {
            return name;
        }
        
        public static Style getStyle(String name) {
            for (Style style : values()) {
                if (style.getName().equals(name)) {
                    return style;
                }
            }
            
            // Unlike the lookup in CatalogStyles.getStyle, an unmatched name here throws instead
            // of giving null.
            throw new IllegalArgumentException("Invalid CatalogStyle name " + name);
        }
    }
    
    private static Map<String, Map<Style, String>> catalogStyles = new HashMap<String, Map<Style, String>>();
    private static Map<Style, String> defaultStyles = new HashMap<Style, String>();
    private CatalogStyles() {}
    
    public static void addDefaultStyle(Style style, String value) {
        defaultStyles.put(style, value);
    }
    
    public static void addStyle(String catalog, Style style, String value) {
        Map<Style, String> styles = catalogStyles.get(catalog);
        if (styles == null) {
            styles = new HashMap<Style, String>();
            catalogStyles.put(catalog, styles);
        }
        
        styles.put(style, value);
    }
    
    public static String getStyle(String catalog, String styleName) {
        // the maps are keyed by Style, so resolve the name first
        Style style = null;
        // An unmatched name leaves style null. The lookups below then find nothing unless a value
        // was stored under a null style.
        for (Style candidate : Style.values()) {
            if (candidate.getName().equals(styleName)) {
                style = candidate;
            }
        }
        Map<Style, String> catalogStyles = CatalogStyles.catalogStyles.get(catalog);
        String returnStyle = catalogStyles == null ? null : catalogStyles.get(style);
        if (returnStyle == null) {
            // Also used when the catalog has an entry but no value for this style.
            returnStyle = defaultStyles.get(style);
        }
        return returnStyle;
    }
}
