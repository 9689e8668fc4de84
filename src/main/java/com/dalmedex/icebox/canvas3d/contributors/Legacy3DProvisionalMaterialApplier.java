/*
 * Material applier that calls the entity's applyMaterialsTo3DModelPublic, as
 * Default3DProvisionalMaterialApplier does; non-TransformableEntity arguments fail the cast.
 */
package com.dalmedex.icebox.canvas3d.contributors;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import net.lanmerex.icelib.main.TransformableEntity;

import org.xith3d.scenegraph.Group;

public class Legacy3DProvisionalMaterialApplier implements Ice3DProvisionalMaterialApplier {

	@Override
	public void applyMaterials(IceEntity entity, Group model) {
		((TransformableEntity)entity).applyMaterialsTo3DModelPublic(model);
	}

}
