package net.dalmedex.icecore.plugin.module;

import java.util.ArrayList;
import java.util.Collection;

import net.dalmedex.icecore.plugin.systemInterfaces.SaveTypicalAdapter;

import org.apache.log4j.Logger;

/**
 * Customizer for plugins to use to get fine control of save typical.
 */
public class SaveTypicalCustomizer {

    private static final Logger logger = Logger.getLogger(SaveTypicalCustomizer.class);

    /**
     * The save typical adapters
     */
    private final Collection<SaveTypicalAdapter> saveTypicalAdapters;

    /**
     * Default constructor
     */
    public SaveTypicalCustomizer() {
        // A list keeps adapters in registration order and keeps duplicates.
        saveTypicalAdapters = new ArrayList<SaveTypicalAdapter>();
    }

    /**
     * Add a adapter
     *
     * @param adapter a adapter
     */
    public void registerAuthorSaveTypicalAdapter(SaveTypicalAdapter adapter) {
        // A null adapter throws NullPointerException here and is never added.
        logger.info("Registered SaveTypicalAdapter " + adapter.getClass().getName());
        saveTypicalAdapters.add(adapter);
    }

    /**
     * Gets the save typical adapters.
     *
     * @return the save typical adapters
     */
    public Collection<SaveTypicalAdapter> getSaveTypicalAdapters() {
        // Returns the live list, not a copy.
        return saveTypicalAdapters;
    }
}
