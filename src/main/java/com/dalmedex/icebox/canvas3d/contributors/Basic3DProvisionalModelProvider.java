/*
 * Base model provider that keeps a material applier for subclasses to reach through
 * getMaterialApplier. On its own it supplies no models, since provideModels returns null, and
 * clearModels does nothing.
 */
package com.dalmedex.icebox.canvas3d.contributors;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import org.xith3d.scenegraph.Group;

public class Basic3DProvisionalModelProvider implements Ice3DProvisionalModelProvider {

	private Ice3DProvisionalMaterialApplier materialApplier = null;
	
	public Basic3DProvisionalModelProvider(Ice3DProvisionalMaterialApplier materialApplier) {
		this.materialApplier = materialApplier;
	}
	
	@Override
	public Group[] provideModels(IceEntity entity) {
		return null;
	}

	@Override
	public void clearModels() {
	}
	
	protected Ice3DProvisionalMaterialApplier getMaterialApplier() {
		return materialApplier;
	}	
	
}
