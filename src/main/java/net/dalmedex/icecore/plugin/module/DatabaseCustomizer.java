/*
 * Holds the IceDatabaseAdapter instances registered by plugins, each logged by class name when
 * added.
 */
package net.dalmedex.icecore.plugin.module;

import java.util.HashSet;
import java.util.Set;

import net.dalmedex.icecore.plugin.systemInterfaces.IceDatabaseAdapter;

import org.apache.log4j.Logger;

public class DatabaseCustomizer {

	private static final Logger logger = Logger.getLogger(DatabaseCustomizer.class);

    private final Set<IceDatabaseAdapter> databaseAdapters = new HashSet<>();

    public void registerIceDatabaseAdapter(IceDatabaseAdapter iceDatabaseAdapter) {
    	logger.info("Registered IceDatabaseAdapter " + iceDatabaseAdapter.getClass().getName());
    	databaseAdapters.add(iceDatabaseAdapter);
    }

    /**
     * Returns the backing set itself rather than a copy, so callers see later registrations and
     * can alter the set.
     */
    public Set<IceDatabaseAdapter> getIceDatabaseAdapters() {
        return databaseAdapters;
    }
}
