package net.lanmerex.utilities;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import net.lanmerex.icelib.main.EntityObject;

/**
 * Singleton Helper class to convert between IceEntity and EntityObject
 * objects by casting them.
 */
public class IceEntityAsEntityObjectVectorHelper implements GenericAsSpecificVector.GenericAsSpecificHelper<IceEntity, EntityObject>
{
	/** The singleton instance. */
	private static GenericAsSpecificVector.GenericAsSpecificHelper<IceEntity, EntityObject> instance = new IceEntityAsEntityObjectVectorHelper();
	/**
	 * Tell whether an IceEntity is a specific EntityObject.
	 */
	public boolean isSpecific(IceEntity iceEntity)
	{
		// Returns false for null, as instanceof does.
		return iceEntity instanceof EntityObject;
	}
	
	/**
	 * Tell whether an Object is a specific EntityObject.
	 */
	public boolean isSpecificObject(Object object)
	{
		return object instanceof EntityObject;
	}
	
	/**
	 * Convert IceEntity into EntityObject.
	 */
	public EntityObject genericAsSpecific(IceEntity specificEntity)
	{
		// Class.cast passes null through as null and throws ClassCastException for any entity that
		// is not an EntityObject, so check isSpecific first.
		return EntityObject.class.cast(specificEntity);
	}
	
	/**
	 * Gets the singleton instance of the helper class.
	 * 
	 * @return the singleton instance
	 */
	public static GenericAsSpecificVector.GenericAsSpecificHelper<IceEntity, EntityObject> getInstance()
	{
		return instance;
	}
}
