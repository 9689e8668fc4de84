/*
 * Loads a grouped entity from XML by skipping the group itself: each node under its "children"
 * element is added straight to the given prototype entity, and the result is that same prototype.
 */
package net.dalmedex.icecore.basemodule.util.xmlLoaders;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.utilities.PersistentFileManager;
import net.lanmerex.xmlFiles.XmlFileUtilities;
import net.dalmedex.icebox.utilities.Node;
import net.dalmedex.icebox.utilities.NodeList;
import net.dalmedex.icecore.basemodule.util.EntityXMLLoader;

/**
 * 
 * Collapses one level of group when loading an old file: the children are added
 * directly to the given entity.
 * 
 *
 */
public class CollapseOneLevelUpgradeLoad implements EntityXMLLoader {

	@Override
	public EntityObject load(Node onk, EntityObject prototypeEntityType, PersistentFileManager.FileReader fromWhere) {
		Node childs = XmlFileUtilities.findChildNodeByName("children",onk);
		EntityObject resultsParent = null;
		
		if (childs != null){
			NodeList childNodes = childs.getChildNodes();
			for(int i=0;i<childNodes.getLength();i++){
				// Each child is added under the prototype itself, so the old group level is
				// collapsed.
				IceEntity result = prototypeEntityType.addEntityToTreeGeneral(childNodes.item(i),prototypeEntityType, fromWhere);
				if (result != null && result instanceof EntityObject){
					((EntityObject)result).setAttributeHashMapFromXML(onk);
				}



			}
		}
	
	// With no "children" element the prototype comes back unchanged.
	return prototypeEntityType;
	}

	
}
