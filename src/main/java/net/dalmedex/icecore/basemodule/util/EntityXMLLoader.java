package net.dalmedex.icecore.basemodule.util;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.utilities.PersistentFileManager;
import net.dalmedex.icebox.utilities.Node;

/**
 * One loader instance is shared by every type ID mapped to the same class.
 */
public interface EntityXMLLoader
{
	/**
	 * Loads an entity from the given XML node.
	 * @param node
	 * @param parent
	 * @param reader
	 * @return EntityObject
	 */
	public EntityObject load(Node node, EntityObject parent, PersistentFileManager.FileReader reader);
}
