/*
 * Destroys the host entity by first removing its children through NodeAspectUtilities in DESTROY
 * mode, then having the parent's editable node aspect remove the host itself.
 */
package com.dalmedex.icebox.icecore.aspects;

import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;

public class DefaultDestroyProvisoryAspect extends AspectsCleaningDestroyProvisoryAspect {

	@Override
	public void destroyHost() {
		// Destroy the child entities
		IceEntity hostEntity = this.getHostEntity();
		NodeAspectUtilities.removeChildren(hostEntity, NodeAspectUtilities.DESTROY);
		// Self destruct
		IceEditableNodeAspect parent = hostEntity.getAspect(IceNodeAspect.class).getParentAspect(IceEditableNodeAspect.class);
		parent.removeChild(hostEntity);
	}
}
