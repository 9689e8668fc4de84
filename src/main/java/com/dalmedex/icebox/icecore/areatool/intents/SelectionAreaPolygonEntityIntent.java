/*
 * Turns a polygon finished with the interactive polygon tool into a selection area. It adds the
 * polygon to the solution tree and marks the file as modified. It then re-solves and redraws the
 * polygon through SelectionAreaUtils.
 */
package com.dalmedex.icebox.icecore.areatool.intents;

import com.dalmedex.icebox.icecore.areatool.utils.SelectionAreaUtils;
import com.dalmedex.icebox.icecore.simplepolygon.InteractivePolygonEntityIntent;
import com.dalmedex.icebox.icecore.simplepolygon.SimplePolygonEntity;

import java.util.List;

import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;

public class SelectionAreaPolygonEntityIntent extends InteractivePolygonEntityIntent {

	public SelectionAreaPolygonEntityIntent(
			final TransformableEntity model, final List<String> cursors) {
		super(model, cursors);
	}

	@Override
	protected void addPolygonToSolution(final SimplePolygonEntity entity, final Solution solution) {
		solution.addToTree(entity);
		solution.setIceFileModified(true);

		// Runs only after the polygon has been added to the tree, so the solve and 2D draw act on
		// an entity that is already part of the solution.
		SelectionAreaUtils.refresSelectionAreaPolygon(entity, solution);
	}

}
