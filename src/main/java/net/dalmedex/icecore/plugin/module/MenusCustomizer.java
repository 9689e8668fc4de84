/*
 * Keeps six separate lists of menu-related adapters, one per kind, each filled by its own register
 * method and read back by the matching getter. Lists keep registration order and allow the same
 * adapter twice, since nothing checks for duplicates. Getters return the live lists rather than
 * copies, so callers see later registrations, and any change they make alters what is registered.
 */
package net.dalmedex.icecore.plugin.module;

import com.dalmedex.icebox.icecore.system.settings.plugin.IceFileSettingsAdapter;

import org.apache.log4j.Logger;

import java.util.ArrayList;
import java.util.Collection;

import net.dalmedex.icecore.plugin.systemInterfaces.Ice2DPopupMenuAdapter;
import net.dalmedex.icecore.plugin.systemInterfaces.IceElevationEditorMenuAdapter;
import net.dalmedex.icecore.plugin.systemInterfaces.IceMarginPopupMenuAdapter;
import net.dalmedex.icecore.plugin.systemInterfaces.IceMenuAdapter;
import net.dalmedex.icecore.plugin.systemInterfaces.IceQuoteWindowMenuAdapter;
import net.dalmedex.icecore.plugin.systemInterfaces.IceSheetMenuAdapter;

/**
 * Class to hold menu adapters.
 */
public class MenusCustomizer {

    private static final Logger logger = Logger.getLogger(MenusCustomizer.class);
    
    /**
     * Each list is created once in the constructor and never replaced, so references handed out by
     * getters stay valid.
     */
    private final Collection<IceMenuAdapter> iceMenuAdapters;
    private final Collection<Ice2DPopupMenuAdapter> ice2DPopupMenuAdapters;
    private final Collection<IceQuoteWindowMenuAdapter> iceQuoteWindowMenuAdapters;
    private final Collection<IceSheetMenuAdapter> iceSheetMenuAdapters;
    private final Collection<IceMarginPopupMenuAdapter> iceMarginPopupMenuAdapters;
    private final Collection<IceFileSettingsAdapter> iceFileSettingsAdapter;

    /**
     * constructor
     */
    public MenusCustomizer() {
        // These are ArrayLists rather than sets, so iteration follows the order in which plugins
        // registered: adapters A then B are returned as A, B.
        iceMenuAdapters = new ArrayList<IceMenuAdapter>();
        ice2DPopupMenuAdapters = new ArrayList<Ice2DPopupMenuAdapter>();
        iceQuoteWindowMenuAdapters = new ArrayList<IceQuoteWindowMenuAdapter>();
        iceSheetMenuAdapters = new ArrayList<IceSheetMenuAdapter>();
        iceMarginPopupMenuAdapters = new ArrayList<IceMarginPopupMenuAdapter>();
        iceFileSettingsAdapter = new ArrayList<IceFileSettingsAdapter>();
    }

    /**
     * Adds an adapter to the list.
     * @param iceMenuAdapter the ice menu adapter
     */
    public void registerIceMenuAdapter(IceMenuAdapter iceMenuAdapter) {
        // The class name is read before adding, so a null adapter throws NullPointerException here
        // and nothing is added; the same holds for the other register methods that log.
        logger.info("Registered IceMenuAdapter " + iceMenuAdapter.getClass().getName());
        iceMenuAdapters.add(iceMenuAdapter);
    }

    /**
     * Gets the collection of adapters.
     * @return the ice menu adapters
     */
    public Collection<IceMenuAdapter> getIceMenuAdapters() {
        return iceMenuAdapters;
    }

    /**
     * Registers an Ice2DPopupMenuAdapter with the menusCustomizer
     * @param adapter - the adapter implementing Ice2DPopupMenuAdapter class
     */
    public void registerIce2DPopupMenuAdapter(Ice2DPopupMenuAdapter adapter) {
        logger.info("Registered Ice2DPopupMenuAdapter " + adapter.getClass().getName());
        ice2DPopupMenuAdapters.add(adapter);
    }

    /**
     * Gets the collection of registered Ice2DPopupMenuAdapters
     * @return the collections of registered Ice2DPopupMenuAdapter
     */
    public Collection<Ice2DPopupMenuAdapter> getIce2DPopupMenuAdapters() {
        return ice2DPopupMenuAdapters;
    }

    /**
     * Adding the same adapter twice leaves two entries, because the list does not check for
     * duplicates.
     */
    public void registerIceQuoteWindowMenuAdapter(IceQuoteWindowMenuAdapter adapter) {
        logger.info("Registered IceQuoteWindowMenuAdapter "
                + adapter.getClass().getName());
        iceQuoteWindowMenuAdapters.add(adapter);
    }

    public Collection<IceQuoteWindowMenuAdapter> getIceQuoteWindowMenuAdapters() {
        return iceQuoteWindowMenuAdapters;
    }

    /**
     * Sheet menu adapters are held apart from the general menu adapters, so each getter returns
     * only its own kind.
     */
    public void registerIceSheetMenuAdapter(IceSheetMenuAdapter adapter) {
        logger.info("Registered IceSheetMenuAdapter " + adapter.getClass().getName());
        iceSheetMenuAdapters.add(adapter);
    }

    public Collection<IceSheetMenuAdapter> getIceSheetMenuAdapters() {
        return iceSheetMenuAdapters;
    }
    
    public void registerIceMarginPopupMenuAdapter(IceMarginPopupMenuAdapter adapter) {
        logger.info("Registered IceMarginPopupMenuAdapter " + adapter.getClass().getName());
        iceMarginPopupMenuAdapters.add(adapter); 
    }
    
    public Collection<IceMarginPopupMenuAdapter> getIceMarginPopupMenuAdapters() {
        return iceMarginPopupMenuAdapters;
    }

    /**
     * Returns the live list of file settings adapters, the only list whose entries may include
     * null.
     */
    public Collection<IceFileSettingsAdapter> getIceFileSettingsAdapters() {
        return iceFileSettingsAdapter;
    }

    /**
     * Unlike the other register methods, this one logs nothing and does not dereference the
     * adapter, so a null is appended to the list instead of rejected.
     */
    public void registerIceFileSettingsAdapter(IceFileSettingsAdapter adapter) {
        iceFileSettingsAdapter.add(adapter);
    }

    /**
     * @deprecated Registering an ElevationEditorMenuAdapter is no longer needed.
     */
    @Deprecated
    public void registerIceElevationEditorMenuAdapter(IceElevationEditorMenuAdapter adapter) {
        //does nothing
    }

}
