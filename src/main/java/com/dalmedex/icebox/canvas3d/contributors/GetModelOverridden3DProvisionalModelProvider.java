/*
 * Model provider that builds an entity's 3D models once and caches them until clearModels is
 * called. It starts from the entity's own 3D model, or an empty group if there is none, and
 * decides whether anything should be drawn. It then applies materials, and when level of detail is
 * on, it appends material-applied copies of the option's auto LOD groups.
 */
package com.dalmedex.icebox.canvas3d.contributors;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.util.ArrayList;
import java.util.List;

import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.utilities.Utility3D;

import org.xith3d.scenegraph.Group;

public class GetModelOverridden3DProvisionalModelProvider implements Ice3DProvisionalModelProvider {

	private Group[] cachedModels = null;
	
	@Override
	public Group[] provideModels(IceEntity entity) {
		
		// A cached empty array also counts as cached, so a not-drawn result is reused until
		// cleared.
		if (cachedModels != null)
			return cachedModels;
		
		List<Group> resultingModels = new ArrayList<Group>();
		Group mainNonLOD = null;
		
		TransformableEntity transformableEntity = (TransformableEntity)entity;
		mainNonLOD = transformableEntity.get3DModel();
		if (mainNonLOD == null)
			mainNonLOD = new Group();
		
		OptionObject currentOption = transformableEntity.getCurrentOption();
		
		// draw if forced, if the main model has shapes, or if there are more than two auto LODs
		boolean draw = transformableEntity.forceDraw3DSelectionPublic() ||
					   Utility3D.hasShape3D(mainNonLOD) ||
					   ((currentOption.getAutoLods().length > 2));
		
		if (draw) {
			if (transformableEntity.use3DLOD()) {
				
				transformableEntity.applyMaterialsTo3DModelPublic(mainNonLOD);
				
				// When data LODs are present, the main model is left out and only the auto LOD
				// copies are returned.
				if (currentOption.hasDataLODS() != true)
					resultingModels.add(mainNonLOD);
				
				// auto LODs (if any)
				for (Group autoLOD : currentOption.getAutoLods()) {
					if (autoLOD != null) {
						// Materials go onto the copy made by OptionObject.copy3DModel, not onto
						// the group stored in the option.
						Group tempModel = OptionObject.copy3DModel(autoLOD);
						transformableEntity.applyMaterialsTo3DModelPublic(tempModel);
						resultingModels.add(tempModel);	
					}
				}
			
			} else {
				transformableEntity.applyMaterialsTo3DModelPublic(mainNonLOD);
				
				if (mainNonLOD != null)
					resultingModels.add(mainNonLOD);
			}			
		}
		
		// When nothing is drawn, the result is an empty array, not null, so callers get zero
		// models.
		cachedModels = resultingModels.toArray(new Group[0]);
		return cachedModels;

	}

	@Override
	public void clearModels() {
		cachedModels = null;
	}

}
