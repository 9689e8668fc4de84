/*
 * Works like the trigger indicators contributor but uses the spaces formatter. It adds a debug
 * node for entities that formatter accepts, places it with an identity matrix, and always asks for
 * recreation so the formatter nodes are fetched again.
 */
package com.dalmedex.icebox.canvas2d.contributors;

import com.dalmedex.icebox.canvas2d.utilities.TriggerFormattersDebugUtilityRetriever;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import javax.vecmath.Matrix4f;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DTriggerDebugNode;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TransformableEntity;

public class TriggerSpacesDebugProvisionalDrawContributor extends
		Node2DProvisionalDrawContributor<Ice2DTriggerDebugNode> {

	@Override
	protected void createContribution(int listenerID, IceEntity entity,
			Ice2DContainer parent, SolutionSetting drawSettings) {
		// The node gets an identity matrix rather than the entity's world-space matrix.
		Matrix4f identity = new Matrix4f();
		identity.setIdentity();
		setContribution(new Ice2DTriggerDebugNode("Trigger Spaces",
				(TransformableEntity) entity, identity,
				TriggerFormattersDebugUtilityRetriever.getForSpaces()
						.getTriggerFormatterNodes()));
	}

	@Override
	protected boolean isContributionEnabled(int listenerID, IceEntity entity,
			Ice2DContainer parent, SolutionSetting drawSettings) {
		// The contribution is enabled only for entities that the spaces formatter applies to.
		return TriggerFormattersDebugUtilityRetriever.getForSpaces()
				.appliesToEntity(entity);
	}

	@Override
	protected boolean shouldRecreateContribution(int listenerID,
			IceEntity entity, Ice2DContainer parent, SolutionSetting drawSettings) {
		// Returns true unconditionally, so every check requests a rebuilt node.
		return true;
	}

}
