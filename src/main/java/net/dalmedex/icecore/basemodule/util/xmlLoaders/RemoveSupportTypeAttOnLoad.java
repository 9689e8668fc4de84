package net.dalmedex.icecore.basemodule.util.xmlLoaders;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.utilities.PersistentFileManager;
import net.dalmedex.icebox.utilities.Node;
import net.dalmedex.icecore.basemodule.util.EntityXMLLoader;

/**
 * 
 * Upgrade loader that loads the entity normally and then removes the Support_Type attribute from it.
 * 
 *
 */
public class RemoveSupportTypeAttOnLoad implements EntityXMLLoader {

	@Override
	public EntityObject load(Node onk, EntityObject prototypeEntityType, PersistentFileManager.FileReader fromWhere) {
		/*
		The entity is added to the tree before it is loaded from xml so that its parent is set,
		then all the data is loaded normally and only the Support_Type attribute is dropped.
		*/
		EntityObject resultsParent =  (EntityObject)prototypeEntityType.newEntityGeneral(onk);
		// If newEntityGeneral gives null, nothing is added to the tree and null is returned.
		if (resultsParent != null){
			prototypeEntityType.addToTree(resultsParent);
			resultsParent.loadSelfFromXML(onk,prototypeEntityType,fromWhere);
			resultsParent.readChildrenFromXML(onk,fromWhere);
			// The removal runs after both loads, so a Support_Type read from the file is the one
			// that gets dropped.
			resultsParent.removeAttribute("Support_Type");
		}
		return resultsParent;
	}
	
	
}
