/*
 * Acts as one registry for many kinds of main-panel adapters that plugins contribute, from quotes
 * and tests to splash screens, toolbars, palettes, file-system sources and report tables. Each
 * kind lives in its own field, filled by a register method and read back through a getter that
 * returns the field itself. Most register methods log the adapter's class name before adding, so a
 * null adapter fails with NullPointerException there. The file-system source and report table
 * registrations do no logging.
 */
package net.dalmedex.icecore.plugin.module;

import com.dalmedex.icebox.icecore.reporttable.plugin.IceReportTableAdapter;

import org.apache.log4j.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import net.dalmedex.icecore.plugin.systemInterfaces.IceBoxAppAdapter;
import net.dalmedex.icecore.plugin.systemInterfaces.IceBoxPaletteAdapter;
import net.dalmedex.icecore.plugin.systemInterfaces.IceBoxToolbarAdapter;
import net.dalmedex.icecore.plugin.systemInterfaces.IceFileSystemSourceAdapter;
import net.dalmedex.icecore.plugin.systemInterfaces.IceQuoteAdapter;
import net.dalmedex.icecore.plugin.systemInterfaces.IceQuoteCheckerAdapter;
import net.dalmedex.icecore.plugin.systemInterfaces.IceQuoteSummaryAdapter;
import net.dalmedex.icecore.plugin.systemInterfaces.IceSaveLoadAdapter;
import net.dalmedex.icecore.plugin.systemInterfaces.IceSplashAdapter;
import net.dalmedex.icecore.plugin.systemInterfaces.IceTestsAdapter;
import net.dalmedex.icecore.plugin.systemInterfaces.IceVersionAdapter;

public class IceBoxMainPanelCustomizer {

	private static final Logger logger = Logger.getLogger(IceBoxMainPanelCustomizer.class);

    /**
     * Quote and version adapters use ArrayLists, which keep registration order and allow the same
     * adapter twice. Every other kind here uses a HashSet, which drops equal duplicates and has no
     * defined order.
     */
    private final Collection<IceQuoteAdapter> iceQuoteAdapters = new ArrayList<>();
    private final Set<IceTestsAdapter> iceTestAdapters = new HashSet<>();
    private final Collection<IceVersionAdapter> iceVersionAdapters = new ArrayList<>();
    private final Set<IceSplashAdapter> iceSplashAdapters = new HashSet<>();
    private final Set<IceBoxAppAdapter> iceBoxAppAdapters = new HashSet<>();
    private final Set<IceSaveLoadAdapter> iceSaveLoadAdapters = new HashSet<>();
    private final Set<IceQuoteCheckerAdapter> iceQuoteCheckerAdapters = new HashSet<>();
    private final Set<IceQuoteSummaryAdapter> iceQuoteSummaryAdapters = new HashSet<>();
    private final Set<IceBoxToolbarAdapter> iceBoxToolbarAdapters = new HashSet<>();
    private final Set<IceBoxPaletteAdapter> iceBoxPaletteAdapters = new HashSet<>();
    private final Set<IceFileSystemSourceAdapter> iceFileSystemSourceAdapters = new HashSet<>();
    private final Set<IceReportTableAdapter> reportTableAdapters = new HashSet<>();

    /**
     * Test adapters are held in a set, so registering the same instance again only logs a second
     * time.
     */
    public void registerIceTestsAdapter(IceTestsAdapter iceTestsAdapter) {
    	logger.info("Registered IceTestsAdapter " + iceTestsAdapter.getClass().getName());
        iceTestAdapters.add(iceTestsAdapter);
    }

    /**
     * Quote adapters keep the order they were registered in: registering A then B yields A, B from
     * getIceQuoteAdapters.
     */
    public void registerIceQuoteAdapter(IceQuoteAdapter iceQuoteAdapter) {
    	logger.info("Registered IceQuoteAdapter " + iceQuoteAdapter.getClass().getName());
        iceQuoteAdapters.add(iceQuoteAdapter);
    }

    /**
     * Version adapters likewise keep registration order, and the same instance registered twice
     * appears twice.
     */
    public void registerIceVersionAdapter(IceVersionAdapter iceVersionAdapter) {
    	logger.info("Registered IceVersionAdapter " + iceVersionAdapter.getClass().getName());
        iceVersionAdapters.add(iceVersionAdapter);
    }

    /**
     * Getters return the backing collections, so a caller that adds or removes elements changes
     * what every later reader sees.
     */
    public Collection<IceQuoteAdapter> getIceQuoteAdapters() {
        return iceQuoteAdapters;
    }

    public Set<IceTestsAdapter> getIceTestsAdapters() {
        return iceTestAdapters;
    }

    public Collection<IceVersionAdapter> getIceVersionAdapters() {
        return iceVersionAdapters;
    }

    public Set<IceSplashAdapter> getIceSplashAdapters() {
        return iceSplashAdapters;
    }

    /**
     * Registration order among splash adapters is not preserved because the backing store is a
     * HashSet.
     */
    public void registerIceSplashAdapter(IceSplashAdapter iceSplashAdapter) {
    	logger.info("Registered IceSplashAdapter " + iceSplashAdapter.getClass().getName());
        iceSplashAdapters.add(iceSplashAdapter);
    }

    public Set<IceBoxAppAdapter> getIceBoxAppAdapters() {
        return iceBoxAppAdapters;
    }

    public void registerIceBoxAppAdapter(IceBoxAppAdapter iceBoxAppAdapter) {
    	logger.info("Registered IceBoxAppAdapter " + iceBoxAppAdapter.getClass().getName());
        iceBoxAppAdapters.add(iceBoxAppAdapter);
    }

	public Set<IceSaveLoadAdapter> getIceSaveLoadAdapters() {
        return iceSaveLoadAdapters;
    }

    /**
     * Registers a single adapter despite the plural name.
     */
    public void registerIceSaveLoadAdapters(IceSaveLoadAdapter iceSaveLoadAdapter) {
    	logger.info("Registered IceSaveLoadAdapter " + iceSaveLoadAdapter.getClass().getName());
    	iceSaveLoadAdapters.add(iceSaveLoadAdapter);
    }

    public Set<IceQuoteCheckerAdapter> getIceQuoteCheckerAdapters() {
        return iceQuoteCheckerAdapters;
    }

    /**
     * Checker and summary adapters are separate registries, so an object implementing both must be
     * registered once through each method.
     */
    public void registerIceQuoteCheckerAdapter(IceQuoteCheckerAdapter iceQuoteCheckerAdapter) {
    	logger.info("Registered IceQuoteCheckerAdapter " + iceQuoteCheckerAdapter.getClass().getName());
    	iceQuoteCheckerAdapters.add(iceQuoteCheckerAdapter);
    }

    public void registerIceQuoteSummaryAdapter(IceQuoteSummaryAdapter iceQuoteSummaryAdapter) {
    	logger.info("Registered IceQuoteSummaryAdapter " + iceQuoteSummaryAdapter.getClass().getName());
    	iceQuoteSummaryAdapters.add(iceQuoteSummaryAdapter);
	}

    public Set<IceQuoteSummaryAdapter> getIceQuoteSummaryAdapters() {
        return iceQuoteSummaryAdapters;
    }

    public void registerIceBoxToolbarAdapter(IceBoxToolbarAdapter adapter) {
    	logger.info("Registered IceBoxToolbarAdapter " + adapter.getClass().getName());
    	iceBoxToolbarAdapters.add(adapter);
	}

	public Set<IceBoxToolbarAdapter> getIceBoxToolbarAdapters() {
		return iceBoxToolbarAdapters;
	}

    public void registerIceBoxPaletteAdapter(IceBoxPaletteAdapter adapter) {
        logger.info("Registered IceBoxPaletteAdapter " + adapter.getClass().getName());
        iceBoxPaletteAdapters.add(adapter);
    }

    public Set<IceBoxPaletteAdapter> getIceBoxPaletteAdapters() {
        return iceBoxPaletteAdapters;
    }

    /**
     * Unlike most register methods, this one writes no log entry, so a null adapter is added to
     * the set instead of raising NullPointerException.
     */
    public void registerIceFileSystemSourceAdapter(IceFileSystemSourceAdapter adapter){
    	iceFileSystemSourceAdapters.add(adapter);
	}

	public Set<IceFileSystemSourceAdapter> getIceFileSystemSourceAdapters() {
		return iceFileSystemSourceAdapters;
	}

	/**
	 * Also unlogged. A HashSet accepts one null element, so passing null twice stores it once.
	 */
	public void registerIceReportTableAdapter(IceReportTableAdapter adapter){
	    reportTableAdapters.add(adapter);
    }

    public Set<IceReportTableAdapter> getIceReportTableAdapters() {
    	return reportTableAdapters;
	}
}
