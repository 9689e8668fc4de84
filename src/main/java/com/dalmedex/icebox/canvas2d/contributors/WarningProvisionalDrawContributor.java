/*
 * Draws a notification node for a transformable entity whenever plan warnings are to be drawn and
 * the entity has a visible warning. The node is placed with the entity's flattened warning matrix.
 * Each update of an existing node reapplies that matrix and resets the node's SVG transform to
 * identity. A node that has lost its parent is recreated, unless the target container is a proxy
 * node.
 */
package com.dalmedex.icebox.canvas2d.contributors;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import javax.vecmath.Matrix4f;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DEntityProxyNode;
import net.lanmerex.icebox.canvas2d.Ice2DGVTWarningNode;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TransformableEntity;

public class WarningProvisionalDrawContributor extends
		Node2DProvisionalDrawContributor<Ice2DGVTWarningNode> {

	@Override
	protected void createContribution(int listenerID, IceEntity entity,
			Ice2DContainer parent, SolutionSetting drawSettings) {
		// The second matrix starts as identity, the same value that updates later put back.
		Matrix4f matrix = new Matrix4f();
		matrix.setIdentity();
		setContribution(new Ice2DGVTWarningNode(
				"Notifications",
				(TransformableEntity) entity,
				((TransformableEntity) entity)
						.getFlattenedDrawingMatrixForWarningPublic(), matrix));
	}

	@Override
	protected boolean isContributionEnabled(int listenerID, IceEntity entity,
			Ice2DContainer parent, SolutionSetting drawSettings) {
		// Both conditions must hold; an entity that has a visible warning while plan warnings are
		// not drawn gets no node.
		return ((TransformableEntity) entity).shouldDrawPlanWarningPublic()
				&& ((TransformableEntity) entity).hasVisibleWarning();
	}

	@Override
	protected void updateOlderContribution(int listenerID, IceEntity entity,
			Ice2DContainer parent, SolutionSetting drawSettings) {
		// The warning matrix is reread on every update, so the node tracks the entity.
		getContribution().setMatrix(
				((TransformableEntity) entity).getFlattenedDrawingMatrixForWarningPublic());
		Matrix4f scaleMatrix = new Matrix4f();
		scaleMatrix.setIdentity();
		// A new identity matrix is set on each update, so no SVG transform applied to the node
		// survives it.
		getContribution().setEntitySVGTransformMatrix(scaleMatrix);
	}

	@Override
	protected boolean shouldRecreateContribution(int listenerID,
			IceEntity entity, Ice2DContainer parent, SolutionSetting drawSettings) {
		// Recreation needs an existing node that has been detached (no parent) and a container
		// that is not an Ice2DEntityProxyNode. The null check comes first so getParent never runs
		// on a missing contribution.
		return getContribution() != null
				&& getContribution().getParent() == null
				&& !(parent instanceof Ice2DEntityProxyNode);
	}

}
