/*
 * Applies an entity's materials to a model group supplied by the caller.
 */
package com.dalmedex.icebox.canvas3d.contributors;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import org.xith3d.scenegraph.Group;

public interface Ice3DProvisionalMaterialApplier {
	public void applyMaterials(IceEntity entity, Group model);
}
