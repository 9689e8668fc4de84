/*
 * Adds an entity's 3D content under a parent scene-graph group with contribute and takes it away
 * with withdraw.
 */
package com.dalmedex.icebox.canvas3d.contributors;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import org.xith3d.scenegraph.GroupNode;

public interface Ice3DProvisionalDrawContributor {
	public void contribute(int displayMask, IceEntity entity, GroupNode parentContainerGroup);
	public void withdraw(IceEntity entity);
}
