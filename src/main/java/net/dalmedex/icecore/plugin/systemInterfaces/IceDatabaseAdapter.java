package net.dalmedex.icecore.plugin.systemInterfaces;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;

import net.lanmerex.icelib.filehandling.DBLoader;
import net.lanmerex.icelib.main.OptionObject;
import net.dalmedex.icebox.database.ConnectionManager;

/**
 * This interface has methods that allow a plugin to override the default behavior for loading a database in an IceApp.
 *
 * 
 */
@SuppressWarnings({"JavaDoc"})
public interface IceDatabaseAdapter
{

    // Fills the options map in place by reading optionsTableName through optionStatement. It is
    // the only method here that declares SQLException, so database errors reach the caller.
    public void createOptionObjectHashMap(HashMap<String, OptionObject> options, Statement optionStatement, String optionsTableName) throws SQLException;

    /**
     * Loads the options initially.
     *
     * @param options the option hashmap
     * @param schema  the schema name that is loading
     */
    void loadOptionsInitially(HashMap<String, OptionObject> options, String schema);

    /**
     * Returns the DBLoader for the given database.
     *
     * @param schema   the schema that is loading
     * @return the DBLoader to use
     */
    DBLoader getDBLoaderForDatabase(String schema);

    /**
     * Loads additional data.
     *
     *
     * @param connectionManager        the connection manager that enables connection to the database
     */
    public void loadAdditionalData(ConnectionManager connectionManager);
}
