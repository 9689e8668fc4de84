/*
 * Default IceDatabaseAdapter whose hooks change nothing. The two option-loading methods leave the
 * passed HashMap untouched and run nothing on the Statement. getDBLoaderForDatabase returns null
 * for any name, and loadAdditionalData ignores its ConnectionManager.
 */
package net.dalmedex.icecore.plugin.baseAdapters;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;

import net.lanmerex.icelib.filehandling.DBLoader;
import net.lanmerex.icelib.main.OptionObject;
import net.dalmedex.icebox.database.ConnectionManager;
import net.dalmedex.icecore.plugin.systemInterfaces.IceDatabaseAdapter;

public class BaseDatabaseAdapter implements IceDatabaseAdapter
{

    @Override
    public void createOptionObjectHashMap(HashMap<String, OptionObject> hashMap, Statement statement, String s) throws SQLException
    {

    }

    @Override
    public void loadOptionsInitially(HashMap<String, OptionObject> hashMap, String s)
    {

    }

    @Override
    public DBLoader getDBLoaderForDatabase( String databaseName )
    {
        return null;
    }

    @Override
    public void loadAdditionalData( final ConnectionManager connectionManager )
    {

    }
}
