/*
 * Base wrapper for a DWG database object with an integer id; it registers itself in an id-keyed
 * map and logs itself followed by its children, recursively.
 */
package net.dalmedex.tools.newimport.icedwgwrappers;

import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class IceAcDbObject 
{
	/** Configure logging for this class.*/
	private static Logger logger = Logger.getLogger(IceAcDbObject.class);

	private int objectId;
	
	public IceAcDbObject()
	{
		
	}
	
	public IceAcDbObject(int id)
	{
		this.objectId = id;
	}
	
	public int getObjectId()
	{
		return objectId;
	}
	
	public void setObjectId(int id)
	{
		this.objectId = id;
	}
	
	public void addToObjectMap(Map<Integer, IceAcDbObject> mapIn)
	{
		// A later object with the same id replaces an earlier one.
		mapIn.put(objectId, this);
	}
	
	public String getName()
	{
		// Uses Object.toString, not the override below, so the name is the class name, "@" and the
		// hex hash code.
		return super.toString();
	}
	
	public String toString()
	{
		return getClass().getSimpleName() + " HashCode: " + hashCode() +" ID: " + objectId;
	}
	
	public Set<? extends IceAcDbObject> getChildren() {
		// Null means no children; showChildrenInfo returns early on it.
		return null;
	}
	
	public void showInfo() {
		logger.info(this);
		showChildrenInfo();
	}
	
	public void showChildrenInfo() {
		if (getChildren() == null) return;
		for (IceAcDbObject child : getChildren()) {
			logger.info("\t"); child.showInfo();
		}
	}
	
}
