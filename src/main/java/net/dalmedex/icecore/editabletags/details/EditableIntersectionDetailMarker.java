/*
 * Builds one editable tag per distinct marker number among plan details that sit under an
 * AbstractIntersection, and lets a new tag rewrite that number on every detail in the group. The
 * displayed tag is the radix26 letter form of the marker number. setTag reverses it with
 * radix26_inv and marks each detail modified. Details with no intersection parent are skipped
 * entirely.
 */
package net.dalmedex.icecore.editabletags.details;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

import net.lanmerex.icelib.main.PlanDetailEntity;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.editabletags.EditableTag;
import net.dalmedex.icecore.editabletags.EditableTagContainer;
import net.dalmedex.industry.walls.AbstractIntersection;

public class EditableIntersectionDetailMarker extends EditableDetailMarker implements EditableTag {
	
	/**
	 * Details that shared this marker number at build time; filled only by
	 * buildIntersectionDetailTagContainer.
	 */
	private Collection<PlanDetailEntity> details;

	public EditableIntersectionDetailMarker(String tag, String tagDescription) {
		super(tag, tagDescription);
		
		this.details = new ArrayList();
	}
	
	@Override
	public void setTag(final String tag) {
		final int intTag = MathUtilities.radix26_inv(tag);
		for (final PlanDetailEntity detail : details) {
			detail.setMarkerNumber(intTag);
			detail.setModified(true);
		}
	}
	
	public static EditableTagContainer buildIntersectionDetailTagContainer(Solution currentSolution) {
		EditableTagContainer tagContainer = null;
		
		final Map<String, EditableIntersectionDetailMarker> detailMarkerMap = new TreeMap();
		
		for (final PlanDetailEntity detail : currentSolution.getChildrenByClass(PlanDetailEntity.class, true, true)) {
			final AbstractIntersection intersection = detail.getParent(AbstractIntersection.class);
			// Details outside any intersection are not part of any tag.
			if (intersection != null) {
				String tag = MathUtilities.radix26(detail.getMarkerNumber());
				
				EditableIntersectionDetailMarker editableTag = detailMarkerMap.get(tag);
				if (editableTag == null) {
					// The description comes from the intersection of the first detail met for each
					// marker number.
					String description = intersection.getQuoteDescription();
					editableTag = new EditableIntersectionDetailMarker(tag, description);
					detailMarkerMap.put(tag, editableTag);
					
					// Created lazily, so null is returned when no detail qualifies.
					if (tagContainer == null) {
						tagContainer = new EditableTagContainer("Intersection Details");
					}
					tagContainer.addEditableTag(editableTag);
				}

				editableTag.details.add(detail);
			}
		}
		
		return tagContainer;
	}

}
