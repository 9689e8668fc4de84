/*
 * Groups quote items by product manufacturer and keeps one checker per manufacturer name in a
 * static map. Plugin adapters register their own checkers when the class loads. For other names,
 * getChecker creates a plain instance and stores it, so repeated lookups of a name return the same
 * object.
 */
package net.lanmerex.icelib.report.generalquote;

import java.util.HashMap;
import java.util.Map;

import net.dalmedex.icecore.plugin.PluginManager;
import net.dalmedex.icecore.plugin.systemInterfaces.IceQuoteCheckerAdapter;

public class QuoteChecker {


    /**
     * Filled by the static block on class load, then extended by getChecker on each new
     * manufacturer name.
     */
    private static Map<String, QuoteChecker> checkers = new HashMap<String, QuoteChecker>();
    static {
        for (IceQuoteCheckerAdapter adapter : PluginManager.getIceBoxMainPanelCustomizer().getIceQuoteCheckerAdapters() ) {
            String manufacturer = adapter.getProductManufacturer();
            // Adapters that report no manufacturer are skipped.
            if (manufacturer != null) {
                checkers.put(manufacturer, adapter.getChecker(manufacturer));
            }
        }
    }

    private String manufacturer;
    public QuoteChecker(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public boolean check(QuoteChecker checker) {
        // Two checkers match when their manufacturer strings are equal, even if they are different
        // instances.
        return this.getProductManufacturer().equals(checker.getProductManufacturer());
    }

    protected String getProductManufacturer() {
        return manufacturer;
    }

    public boolean showOnOneQuote() {
        // The base checker always agrees; adapter-supplied subclasses can answer differently.
        return true;
    }

    public static QuoteChecker getChecker(String manufacturer) {
        QuoteChecker checker = checkers.get(manufacturer);
        if (checker == null) {
            checker = new QuoteChecker(manufacturer);
            checkers.put(manufacturer, checker);
        }

        return checker;
    }
}
