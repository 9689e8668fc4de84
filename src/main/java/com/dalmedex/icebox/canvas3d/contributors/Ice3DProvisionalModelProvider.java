/*
 * Supplies an entity's 3D model groups; clearModels discards anything kept from earlier calls.
 */
package com.dalmedex.icebox.canvas3d.contributors;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import org.xith3d.scenegraph.Group;

public interface Ice3DProvisionalModelProvider {
	public Group[] provideModels(IceEntity entity);
	public void clearModels();
}
