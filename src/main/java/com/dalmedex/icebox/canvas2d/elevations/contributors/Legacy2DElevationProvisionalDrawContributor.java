/*
 * Builds an elevation node for an entity in one of two ways. Entities that use SVG elevation get a
 * light GVT node. Otherwise a model node is built from the entity's 3D model group, but only when
 * the new elevation system or 3D elevation is on, width and height are both nonzero, and the group
 * has children. createContribution stores a result only when one was built, so the base flow's
 * existence check skips the update and attach steps when nothing was built.
 */
package com.dalmedex.icebox.canvas2d.elevations.contributors;

import com.dalmedex.icebox.canvas2d.elevations.Draw2DElevationUtilities;
import com.dalmedex.icebox.canvas2d.elevations.Ice2DElevationProvisionalDrawContext;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import net.lanmerex.icebox.canvas2d.Ice2DModelNode;
import net.lanmerex.icebox.canvas2d.Ice2DNode;
import net.lanmerex.icelib.main.ElevationEntity;
import net.lanmerex.icelib.main.TransformableEntity;

import org.xith3d.scenegraph.Group;

public class Legacy2DElevationProvisionalDrawContributor extends
		Node2DElevationProvisionalDrawContributor<Ice2DNode> {

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dalmedex.icebox.canvas2d.elevations.contributors.
	 * Node2DElevationProvisionalDrawContributor
	 * #buildContribution(com.dalmedex.icebox.icecore.entity .IceEntity,
	 * com.dalmedex.icebox.canvas2d.elevations.Ice2DElevationProvisionalDrawContext
	 * )
	 */
	@Override
	protected Ice2DNode buildContribution(IceEntity entity,
			Ice2DElevationProvisionalDrawContext contextDraw) {

		super.buildContribution(entity, contextDraw);
		Ice2DNode contribution = null;
		{
			// Every entity passed here must be a TransformableEntity; any other type makes the
			// cast throw.
			TransformableEntity transformableEntity = (TransformableEntity) entity;

			if (transformableEntity.useSvgElevation()) {
				contribution = Draw2DElevationUtilities
						.draw2DSVGElevation(transformableEntity,
								contextDraw.getContainer());
			} else {
				// Test for Elevation usage:
				// Elevations must not draw if the entity being
				// inspected has no dimensions.

				if ((ElevationEntity.USE_NEW_ELEVATION_SYSTEM || transformableEntity
						.use3DElevation())
						&& transformableEntity.getWidth() != 0
						&& transformableEntity.getHeight() != 0) {

					// Figure the side.
					int side = contextDraw.getContainer().getSide();
					{
						// A null group, or a group with no children, leaves the contribution null.
						// For example, a sized entity whose model group is empty draws nothing.
						Group elevationGroup = transformableEntity
								.get3DModel();

						if (elevationGroup != null
								&& elevationGroup.getChildren().size() > 0) {

							// A custom elevation layer name is used when one is set; otherwise the
							// node takes the entity's ordinary layer name.
							String customLayerName = transformableEntity
									.getCustomElevationLayerName();
							// The container's side is passed along, so the model node is built for
							// the side that container shows.
							contribution = new Ice2DModelNode(
									customLayerName != null ? customLayerName
											: transformableEntity
													.getLayerName(),
									transformableEntity,
									transformableEntity
											.getEntWorldSpaceMatrix(),
									elevationGroup, side);
						}
					}
				}
			}
		}
		// A null result means nothing to draw. For example, an entity with width 0 returns null
		// here.
		return contribution;
	}

	@Override
	protected void createContribution(IceEntity entity,
			Ice2DElevationProvisionalDrawContext contextDraw) {
		// When the build returns null, the contribution is left unset, so contributionExists stays
		// false and the node is never attached.
		Ice2DNode contribution = buildContribution(entity, contextDraw);

		if (contribution != null)
			setContribution(contribution);
	}
}
