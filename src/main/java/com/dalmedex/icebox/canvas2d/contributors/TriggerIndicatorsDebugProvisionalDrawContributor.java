/*
 * Adds a debug node that shows trigger indicators for the entities the indicators formatter
 * accepts. The node is built with an identity matrix and the formatter's current nodes. Recreation
 * is requested whenever it is asked about, so the formatter nodes are fetched again for each new
 * node.
 */
package com.dalmedex.icebox.canvas2d.contributors;

import com.dalmedex.icebox.canvas2d.utilities.TriggerFormattersDebugUtilityRetriever;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import javax.vecmath.Matrix4f;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DTriggerDebugNode;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TransformableEntity;

public class TriggerIndicatorsDebugProvisionalDrawContributor extends
		Node2DProvisionalDrawContributor<Ice2DTriggerDebugNode> {
	@Override
	protected void createContribution(int listenerID, IceEntity entity,
			Ice2DContainer parent, SolutionSetting drawSettings) {
		// The node is given an identity matrix, not the entity's world-space matrix.
		Matrix4f identity = new Matrix4f();
		identity.setIdentity();
		setContribution(new Ice2DTriggerDebugNode(
				"Trigger Indicators",
				(TransformableEntity) entity,
				identity,
				TriggerFormattersDebugUtilityRetriever.getForIndicators()
						.getTriggerFormatterNodes()));
	}

	@Override
	protected boolean isContributionEnabled(int listenerID, IceEntity entity,
			Ice2DContainer parent, SolutionSetting drawSettings) {
		// The contribution is enabled only for entities that the indicators formatter applies to.
		return TriggerFormattersDebugUtilityRetriever.getForIndicators()
				.appliesToEntity(entity);
	}

	@Override
	protected boolean shouldRecreateContribution(int listenerID,
			IceEntity entity, Ice2DContainer parent, SolutionSetting drawSettings) {
		// Returns true whatever the entity or settings, so every check asks for a new node built
		// from freshly fetched formatter nodes.
		return true;
	}
}
