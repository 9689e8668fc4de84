/*
 * Holds header entities as children of an EntityObject tree and looks one up by its runtime class
 * name. Additions through addToTree ignore null. During XML loading, a node counts as a catalog
 * only when its name resolves to the Catalog class itself, and such a node is then built into a
 * new Catalog.
 */
package net.lanmerex.icelib.main.header;

import java.util.Iterator;

import net.lanmerex.icelib.main.Catalog;
import net.lanmerex.icelib.main.EntityObject;
import net.dalmedex.icebox.utilities.Node;

import org.apache.log4j.Logger;

public class DataHeader extends EntityObject {

	private static Logger logger = Logger.getLogger(DataHeader.class);

	public DataHeader() {
		// Nothing
	}
	public DataHeader(final String inString) {
		super(inString,"Data Header Object");
	}

	@Override
	public void addToTree(EntityObject inObject) {
		if(inObject != null) {
			add(inObject);
		}
	}

	public EntityObject findUserSetting(String settingName)
	{
		EntityObject returnVal = null;
		Iterator itr = getChildren();
		EntityObject currentNode;
		while(itr.hasNext())
		{
			currentNode = (EntityObject)itr.next();
			// The fully qualified class name is compared, so settingName must include the package.
			// The first match wins, and null is returned when no child matches.
			if(currentNode.getClass().getName().equalsIgnoreCase(settingName))
			{
				returnVal = currentNode;
				break;
			}
		}
		return returnVal;
	}

	@Override
	protected EntityObject loadCatalogXML(Node catalogNode) {
		EntityObject newObject = null;
		newObject = new Catalog(catalogNode);
	
		return newObject;
	}

	@Override
	protected boolean isCatalogNode(String nodeName) {
		boolean isCatalog = false;
		
		try {
			// A name that resolves to no class counts as not a catalog. A subclass of Catalog does
			// not match, because equals requires the exact class.
			Class nodeClass = Class.forName(nodeName);
			if(nodeClass.equals(Catalog.class)) {
				isCatalog = true;
			}
		} catch (ClassNotFoundException e) {
			isCatalog = false;
		}
		
		return isCatalog;
	}
	
}
