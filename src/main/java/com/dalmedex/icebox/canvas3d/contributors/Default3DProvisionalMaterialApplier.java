/*
 * Material applier that hands the model to the entity's own material routine; a
 * non-TransformableEntity argument fails the cast.
 */
package com.dalmedex.icebox.canvas3d.contributors;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import net.lanmerex.icelib.main.TransformableEntity;

import org.xith3d.scenegraph.Group;

public class Default3DProvisionalMaterialApplier implements Ice3DProvisionalMaterialApplier {

	@Override
	public void applyMaterials(IceEntity entity, Group model) {

		// delegates to the legacy material application of the entity
		((TransformableEntity)entity).applyMaterialsTo3DModelPublic(model);
		
	}

}
