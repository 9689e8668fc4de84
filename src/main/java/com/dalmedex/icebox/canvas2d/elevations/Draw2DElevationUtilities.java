/*
 * Helpers for elevation drawing. One walks an entity's child tree: each child that has an
 * elevation provisory aspect draws itself into the context, and each child without one is
 * descended into instead. The other builds a light GVT node from a transformable entity's SVG
 * elevation data.
 */
package com.dalmedex.icebox.canvas2d.elevations;

import com.dalmedex.icebox.icecore.aspects.IceDraw2DElevationProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.util.ArrayList;
import java.util.List;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DLightGVTNode;
import net.lanmerex.icebox.canvas2d.Ice2DNode;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.utils.IceGVTObject;

public class Draw2DElevationUtilities {

	public static void drawChildren2DElevation(IceEntity entity,
			Ice2DElevationProvisionalDrawContext contextDraw) {

		// The children are copied into a list so they can be visited backwards by index; with
		// children A, B and C, C is handled first. Once a child draws through its own aspect, its
		// descendants are not walked by this method.
		List<IceEntity> childrenList = new ArrayList<IceEntity>();

		for (IceEntity child : NodeAspectUtilities.getChildren(entity)) {
			childrenList.add(child);
		}

		// Iterate over the children in reverse order.
		for (int entityIndex = childrenList.size() - 1; entityIndex >= 0; --entityIndex) {

			// Find the providing aspect.
			IceDraw2DElevationProvisoryAspect providingAspect = childrenList
					.get(entityIndex)
					.findAspect(IceDraw2DElevationProvisoryAspect.class);

			// Make a draw if such an aspect exists; otherwise descend.
			if (providingAspect != null)
				providingAspect.draw(contextDraw);
			else
				drawChildren2DElevation(childrenList.get(entityIndex),
						contextDraw);
		}
	}

	/**
	 * Returns null for any entity that is not a TransformableEntity.
	 */
	public static Ice2DNode draw2DSVGElevation(IceEntity entity2,
			Ice2DContainer container) {

		if (entity2 instanceof TransformableEntity) {
			TransformableEntity entity = (TransformableEntity) entity2;

			// The SVG object is looked up on the entity's current option, using path and file keys
			// that the entity picks for this container.
			IceGVTObject object = entity.getCurrentOption()
					.getIcePlanSvgGvtObject(
							entity.getSvgElevationPathAttributeKey(container),
							entity.getSvgElevationFileAttributeKey(container));
			Ice2DLightGVTNode node = new Ice2DLightGVTNode(object, entity,
					entity.getLayerName());
			// The manipulation matrix comes from the entity's SVG elevation transform, not from
			// its world-space matrix.
			node.setManipulationMatrix(entity
					.getEntitySVGElevationTransformMatrix());
			return node;
		} else
			return null;
	}
}
