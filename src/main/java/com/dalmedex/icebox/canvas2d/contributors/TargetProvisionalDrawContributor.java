/*
 * Puts a target node for a transformable entity into the 2D scene. Creation builds the node at the
 * entity's world-space matrix and hands it both to this contributor and to the entity. Each common
 * update then copies the entity's current world-space matrix onto the node.
 */
package com.dalmedex.icebox.canvas2d.contributors;

import com.dalmedex.icebox.engine3d.unigine.Ice2DTargetNode;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TransformableEntity;

public class TargetProvisionalDrawContributor extends
		Node2DProvisionalDrawContributor<Ice2DTargetNode> {

	@Override
	protected void createContribution(int listenerID, IceEntity entity,
			Ice2DContainer parent, SolutionSetting drawSettings) {
		// The entity must be a TransformableEntity; any other entity makes the cast throw a
		// ClassCastException.
		Ice2DTargetNode target = new Ice2DTargetNode("Origin for ICEscapes",
				(TransformableEntity) entity,
				((TransformableEntity) entity).getEntWorldSpaceMatrix());
		setContribution(target);
		((TransformableEntity) entity).setIce2DNode(target);
	}

	@Override
	protected void destroyContribution(IceEntity entity) {
		super.destroyContribution(entity);
	}

	@Override
	protected boolean isContributionEnabled(int listenerID, IceEntity entity,
			Ice2DContainer parent, SolutionSetting drawSettings) {
		return true;
	}

	@Override
	protected void updateContributionCommon(int listenerID, IceEntity entity,
			Ice2DContainer parent, SolutionSetting drawSettings) {
		// The matrix is read again on every update, so the node follows the entity's current
		// world-space transform.
		getContribution().setMatrix(
				((TransformableEntity) entity).getEntWorldSpaceMatrix());
	}
}
