/*
 * Builds a registry of entity XML loaders from the special_load table. Each row maps a type id to
 * a loader class, which is loaded through the plugin class instantiator and created with its
 * no-argument constructor; getLoaderForType looks it up later. When DBRead.tableValdiationMap is
 * set, rows are only recorded for validation and no loaders are registered.
 */
package net.dalmedex.icecore.basemodule.util;

import java.lang.reflect.Constructor;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import net.lanmerex.icelib.filehandling.DBRead;
import net.dalmedex.icebox.database.DatabaseUtilites;
import net.dalmedex.icecore.plugin.PluginManager;

import org.apache.log4j.Logger;

public class EntityXMLLoaders 
{
	private static Logger logger = Logger.getLogger(EntityXMLLoaders.class);
	private static Map<String,EntityXMLLoader> loadersByTypeID = new HashMap<String, EntityXMLLoader>();
	
	/**
	 * Caches one instance per class name, so several type ids naming the same class share a
	 * loader.
	 */
	private static Map<String, EntityXMLLoader> loaderPool = new HashMap<String, EntityXMLLoader>();
	
	public static EntityXMLLoader getLoaderForType(String type)
	{
		return loadersByTypeID.get(type);
	}
	
	public static void loadXMLLoaders(Statement statement, String filename_string) throws SQLException
	{
		//get the entity xml loaders
		ResultSet rs = DatabaseUtilites.executeQuery(statement, "SELECT type_id, class_name FROM special_load", false);
		while(rs.next()) 
		{
			String typeID = DatabaseUtilites.decode(rs, "type_id");
			String className = DatabaseUtilites.decode(rs, "class_name");
			
			if (DBRead.tableValdiationMap != null)
			{
				DBRead.tableValdiationMap.get("special_load").addRecord(filename_string,typeID+className,DBRead.databaseIntegrityErrors);
			}
			else
			{
				EntityXMLLoader loader = loaderPool.get( className );
				if ( loader == null )
				{
					try
					{
						Class<EntityXMLLoader> loaderClass = (Class<EntityXMLLoader>) PluginManager.getIceClassInstantiator().forName(className);
						Constructor<EntityXMLLoader> loaderClassConstructor = loaderClass.getConstructor();
						loader = loaderClassConstructor.newInstance();
						loaderPool.put(className, loader);
					}
					catch(Exception e) 
					{
						System.out.println("Automatically Generated Exception Log(EntityXMLLoaders.java,49)[" + e.getClass()
								+ "]: " + e.getMessage());
						logger.error("ERROR Loading XMLLoader for type: " + typeID);
						e.printStackTrace();
					}
				}
				// Runs even when instantiation failed, mapping the type id to null; the failed
				// class is not pooled, so a later row naming it tries again.
				loadersByTypeID.put(typeID, loader);
			}
		}
	}
}
