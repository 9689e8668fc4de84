package net.dalmedex.icebox.custom.mapping;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.vecmath.Matrix4f;

import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.undo.UndoManager;
import net.lanmerex.icelib.undo.iceobjects.HashMapWithUndo;
import net.lanmerex.icelib.undo.iceobjects.IntWithUndo;
import net.lanmerex.utilities.Utility3D;
import net.dalmedex.vecmath.MathLibraryConversions;

import org.apache.log4j.Logger;
import org.openmali.vecmath2.Point3f;
import org.openmali.vecmath2.TexCoord2f;
import org.xith3d.scenegraph.Appearance;
import org.xith3d.scenegraph.Geometry;
import org.xith3d.scenegraph.Shape3D;

/**
 * Information about a Geometry block within a CustomModel
 *
 *
 */
public class CustomGeometryPart {

	private static Logger logger =  Logger.getLogger(CustomGeometryPart.class);
	private Shape3D originalShape;
	private String geomPartName;
	private int geomPartId;
	private IntWithUndo currentSurfaceFinishId = null;
	/**
	 * Keys are finish ids and values are flat UV arrays, two floats (u, v) per vertex.
	 */
	private HashMapWithUndo geomPartUvsToFinish = new HashMapWithUndo(new HashMap());
	/**
	 * A value of -1 means no texture unit is recorded; stored UVs are then written to unit 0.
	 */
	private int uvUnitToChange = -1;
	
	/**
	 * Associate a part of a geometry with a model
	 * @param shape	part of a geometry, should have its own position definition
	 * @param geomPartId	a unique identifier for this shape within the model
	 */
	public CustomGeometryPart(Shape3D shape, int geomPartId) {
		this.originalShape = shape;
		this.geomPartId = geomPartId;
		
		String originalShapeName = originalShape.getName();
		// Example: id 3, shape name "Top", 8 vertices gives "Surface 3 Top (8 points)"; a null or
		// empty shape name gives "Surface 3 (8 points)".
		String name = "Surface " + geomPartId + (originalShapeName != null && originalShapeName.length() > 0 ? " " + originalShapeName : "");
		geomPartName = name + " (" + originalShape.getGeometry().getVertexCount() + " points)";
	}

	private CustomGeometryPart() {
	}

	/**
	 * The copy shares the same Shape3D but has no UV map entries, current finish or recorded unit;
	 * copyUvDataTo carries those over.
	 */
	public CustomGeometryPart getCopy() {
		CustomGeometryPart cgp = new CustomGeometryPart();
		cgp.originalShape = this.originalShape;
		cgp.geomPartId = this.geomPartId;
		cgp.geomPartName = this.geomPartName;
		return cgp;
	}

	/**
	 * Non-numeric ids throw NumberFormatException; the shape is attached later through
	 * setShapeAfterRead.
	 */
	public static CustomGeometryPart createReadingXML(String geomName, String geomId, String uvTexUnit) {
		CustomGeometryPart cgp = new CustomGeometryPart();
		cgp.geomPartName = geomName;
		cgp.geomPartId = Integer.parseInt(geomId);
		cgp.uvUnitToChange = Integer.parseInt(uvTexUnit);
		return cgp;
	}

	public int getUvUnitToChange() {
		return uvUnitToChange;
	}

	public float[] getUvsForCurrentFinish() {
		// With no current finish the map is queried with a null key, which gives null unless
		// something was stored under null.
		return (float[]) geomPartUvsToFinish.get(currentSurfaceFinishId == null ? null : currentSurfaceFinishId.getValue());
	}

	/**
	 * Copy all uvInfo from this geomPart to another geomPart. The UV arrays are cloned.
	 * @param newGeomPart	the geomPart that will recieve this information
	 * @param surfacesCorrespondingToHashMap	finishes indexed by the keys of the uv map
	 */
	public void copyUvDataTo(CustomGeometryPart newGeomPart, ArrayList<CustomSurfaceFinish> surfacesCorrespondingToHashMap) {
		newGeomPart.uvUnitToChange = this.uvUnitToChange;
		newGeomPart.geomPartUvsToFinish = new HashMapWithUndo(new HashMap());
		Iterator<Map.Entry<Integer, float[]>> it = geomPartUvsToFinish.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<Integer, float[]> entry = it.next();
			// Each key must be an index into the given list, and the entry is re-keyed by that
			// finish's id; a key outside the list throws.
			int uvFinishIndex = entry.getKey();
			float[] uvs = entry.getValue();
			int finishIdForUv = surfacesCorrespondingToHashMap.get(uvFinishIndex).getSurfaceFinishId();
			newGeomPart.associateFinishToUvs(finishIdForUv, uvs.clone(), false);
		}
	}
	
	public void associateGivenUvsToFinish(float[] uvs) {
		// Before any finish is set, the UVs are stored under id -1.
		associateFinishToUvs(currentSurfaceFinishId == null ? -1 : currentSurfaceFinishId.getValue(), uvs, false);
	}
	
	public int getGeomPartId() {
		return geomPartId;
	}

	public String getGeomPartName() {
		return geomPartName;
	}

	public Shape3D getShape() {
		return originalShape;
	}

	/**
	 * Associate a finish with this geometry
	 * @param originalObj	the original object off of which the texture data is modeled
	 * @param tempFinish the finish for which data will be associated
	 * @param updateUvUnit whether or not to update the uvTextureunit to change
	 */
	public void associateFinishToUvs(Shape3D originalObj, CustomSurfaceFinish tempFinish, boolean updateUvUnit, boolean undoOn) {
		float[] associatedUvs = new float[0];
		// Only the last texture unit is copied; with no units an empty array is stored, which
		// later means there is nothing to apply.
		int textureUnits = originalObj.getGeometry().getNumTextureUnits();
		if (textureUnits > 0) {
			//TODO maybe take a shot at making this a reference rather than copying the data
			associatedUvs = originalObj.getGeometry().getTexCoordsData(textureUnits - 1).getData().clone();
		}
		associateFinishToUvs(tempFinish.getSurfaceFinishId(), associatedUvs, undoOn);
		if (updateUvUnit) {
			// With zero texture units this sets the recorded unit back to -1.
			uvUnitToChange = textureUnits - 1;
		}
	}
	
	public void associateFinishToUvs(int finishId, float[] associatedUvs, boolean undoOn) {
		//turn off undos so that we don't push every single applied finish onto
		// the undoManager, but rather push the final design or when the object is modified
		boolean undoWasOn = UndoManager.isUndoOn();
		UndoManager.setUndoOn(undoOn);
		geomPartUvsToFinish.put(finishId, associatedUvs);
		//turn undos back on
		UndoManager.setUndoOn(undoWasOn);
	}
	
	public void setShapeAfterRead(Shape3D shape) {
		originalShape = shape;
	}

	public void setCurrentSurfaceFinish(CustomSurfaceFinish tempFinish, boolean undoOn) {
		//turn off undos so that we don't push every single applied finish onto
		// the undoManager, but rather push the final design or when the object is modified
		boolean undoWasOn = UndoManager.isUndoOn();
		UndoManager.setUndoOn(undoOn);
		// The IntWithUndo is created on first use; later changes go through setValue so they can
		// be undone.
		if (currentSurfaceFinishId == null) {
			currentSurfaceFinishId = new IntWithUndo(tempFinish.getSurfaceFinishId());
		} else {
			currentSurfaceFinishId.setValue(tempFinish.getSurfaceFinishId());
		}
		//turn undos back on
		UndoManager.setUndoOn(undoWasOn);
	}

	/**
	 * @return the currently set surface id of this geometry
	 */
	public int getCurrentFinishId() {
		if (currentSurfaceFinishId == null) {
			throw new IllegalStateException("Cannot get current surface id because it has not yet been initialized.");
		}
		return currentSurfaceFinishId.getValue();
	}

	/**
	 * Add texCoords to any shape that needs a place for it to go
	 */
	public void addTexCoordsIfNecessary(Shape3D shape3d, CustomSurfaceFinish tempFinish, boolean undoOn) {
		int numTextureUnits = getNumTextureUnits(shape3d, tempFinish);
		Geometry geom = shape3d.getGeometry();
		int currentTextureUnits = geom.getNumTextureUnits();
		float[] uvs = (float[])geomPartUvsToFinish.get(tempFinish.getSurfaceFinishId());
		if (uvs == null) {
			if (numTextureUnits > 0) {
				if (currentTextureUnits < numTextureUnits) {
					// The array is filled first so getCoordinates has instances to write into.
					Point3f[] vertices = new Point3f[geom.getVertexCount()];
					for (int i = 0; i < vertices.length; i++) {
						vertices[i] = new Point3f();
					}
					geom.getCoordinates(0, vertices);
					Matrix4f matrix = new Matrix4f();
					matrix.setIdentity();
					matrix.setScale(36f);
					TexCoord2f[] newCoords = Utility3D.getCubeMapping(matrix, MathLibraryConversions.toJavaArrayPoint3f(vertices));
					// Only the missing units are added, and each gets the same cube-mapped
					// coordinates.
					for (int i = currentTextureUnits; i < numTextureUnits; i++) {
						geom.setTextureCoordinates(i, 0, newCoords);
					}
					//mark the new coordinates as associated to that texture
					associateFinishToUvs(shape3d, tempFinish, true, undoOn);
				} else {
					//there's nothing to do in this case without knowing how to push coordinate
					// information into a geometry which already has texture Coordinates but
					// is missing them for the desired finishId
					associateFinishToUvs(shape3d, tempFinish, false, undoOn);
				}
			} else {
				//uncommon case we default to setting no texture at all, which is better than nothing
				associateFinishToUvs(shape3d, tempFinish, false, undoOn);
			}
		} else if (uvs.length != 0){
			// Two floats per vertex, so 8 vertices need 16 floats; on a mismatch nothing is
			// applied.
			if (geom.getVertexCount() != uvs.length / 2) {
				//this is an error, ignore the data
				logger.error("UVs have wrong length " + (uvs.length / 2) + ", should be: " + geom.getVertexCount());
			} else {
				//some old designs have data here which isn't a part of texture unit 0, but the wrong place
				// so we copy it to the correct texture unit
				if(this.uvUnitToChange > -1) {
					geom.setTextureCoordinates(uvUnitToChange, 0, 2, uvs);
				}
				else {
					// After writing to unit 0 the finish is re-associated, which records the last
					// unit for later calls.
					geom.setTextureCoordinates(0, 0, 2, uvs);
					//mark the new coordinates as associated to that texture
					associateFinishToUvs(shape3d, tempFinish, true, undoOn);
				}
			}
		}
	}

	private int getNumTextureUnits(Shape3D shape3d, CustomSurfaceFinish tempFinish) {
		int numTextureUnits;
		// Finishes from the original object use the shape's own unit count, at least 1; others use
		// the count of their appearance.
		if (tempFinish.isFromOriginalObject()) {
			numTextureUnits =  shape3d.getGeometry().getNumTextureUnits();
			if (numTextureUnits <= 0) {
				//a shape without texture units still needs one
				numTextureUnits = 1;
			}
		} else {
			numTextureUnits = tempFinish.getAppearanceCopy().getTextureUnitsCount();
		}
		return numTextureUnits;
	}

	/**
	 * Apply the given finish to the shape and make it the current finish
	 */
	public void applyNewFinish(TransformableEntity dbgTransformable, Shape3D shape3d,
			CustomSurfaceFinish tempFinish, boolean undoOn) {
		Appearance copy = null;
		if (tempFinish.isFromOriginalObject()) {
			addTexCoordsIfNecessary(shape3d, tempFinish, undoOn);
			tempFinish.applyUv3FinishToShape(dbgTransformable, shape3d);
		} else {
			copy = tempFinish.getAppearanceCopy();
			// Texture coordinates must exist before the new appearance is attached.
			addTexCoordsIfNecessary(shape3d, tempFinish, undoOn);
			shape3d.setAppearance(null);
			shape3d.setAppearance(copy);
		}
		// The current finish is recorded only after the shape has been updated.
		setCurrentSurfaceFinish(tempFinish, undoOn);
	}
}
