/*
 * Reads and writes an entity's modified flag through its modification aspect. Setting the flag
 * requires that aspect and throws IllegalArgumentException without it, while reading treats a
 * missing aspect as unmodified.
 */
package com.dalmedex.icebox.icecore.aspects.utilities;

import com.dalmedex.icebox.icecore.aspects.IceModificationProvisoryAspect;
import com.dalmedex.icebox.icecore.entity.IceEntity;

public class ModificationAspectUtilities {

	public static void setModified(IceEntity iceEntity, boolean modified){
		IceModificationProvisoryAspect modAspect = iceEntity.findAspect(IceModificationProvisoryAspect.class);
		if (modAspect != null){
			modAspect.setModified(modified);
		}else{
			throw new IllegalArgumentException("entity does not have a Modification aspect!");
		}
	}
	
	public static boolean isModified(IceEntity iceEntity){
		IceModificationProvisoryAspect modAspect = iceEntity.findAspect(IceModificationProvisoryAspect.class);
		if (modAspect != null){
			return modAspect.isModified();
		}else{
			// An entity without the aspect reports false here instead of failing as setModified
			// does.
			return false;
		}
	}
	
}
