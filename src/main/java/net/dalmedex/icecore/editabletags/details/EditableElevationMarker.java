/*
 * Groups every ElevationEntity in a solution by its marker text, so each distinct text becomes one
 * editable tag that stands for all elevations sharing it. Setting a tag turns the letter text back
 * into a number with radix26_inv, writes that count to each grouped elevation and marks it
 * modified. It also raises the shared static Render2D.elevationCount when the new number is
 * larger. Only buildElevationTagContainer fills the elevation lists, so markers built directly
 * through the constructor update nothing.
 */
package net.dalmedex.icecore.editabletags.details;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

import net.lanmerex.icebox.canvas2d.Render2D;
import net.lanmerex.icelib.main.ElevationEntity;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.editabletags.EditableTag;
import net.dalmedex.icecore.editabletags.EditableTagContainer;

public class EditableElevationMarker extends EditableDetailMarker implements EditableTag {
	
	/**
	 * Elevations that shared this marker's text when the container was built.
	 */
	private Collection<ElevationEntity> elevations;

	public EditableElevationMarker(String tag, String tagDescription) {
		super(tag, tagDescription);
		
		this.elevations = new ArrayList();
	}
	
	@Override
	public void setTag(final String tag) {
		final int intTag = MathUtilities.radix26_inv(tag);
		for (final ElevationEntity elevation : elevations) {
			elevation.setElevationCount(intTag);
			elevation.setModified(true);
		}

		// The shared count only grows here; a smaller tag never lowers it.
		if (intTag > Render2D.elevationCount) {
			Render2D.elevationCount = intTag;
		}
	}
	
	public static EditableTagContainer buildElevationTagContainer(Solution currentSolution) {
		EditableTagContainer tagContainer = null;
		
		// The TreeMap is used only for lookup by text; tags join the container in the order their
		// text is first met.
		final Map<String, EditableElevationMarker> elevationMarkerMap = new TreeMap();
		
		for (final ElevationEntity elevation : currentSolution.getChildrenByClass(ElevationEntity.class, true, true)) {
			String tag = elevation.calcMarkerText();
			
			EditableElevationMarker editableTag = elevationMarkerMap.get(tag);
			if (editableTag == null) {
				String description = getLineDescription(elevation);
				editableTag = new EditableElevationMarker(tag, description);
				elevationMarkerMap.put(tag, editableTag);
				
				// The container is created lazily, so the method returns null when the solution
				// has no elevations.
				if (tagContainer == null) {
					tagContainer = new EditableTagContainer("Elevations");
				}
				tagContainer.addEditableTag(editableTag);
			}

			editableTag.elevations.add(elevation);
		}
		
		return tagContainer;
	}

	/**
	 * Only the first elevation met for each text supplies the description.
	 */
	private static String getLineDescription(final ElevationEntity elevation) {
		String description = elevation.getDescription();
		return description;
	}

}
