/*
 * Turns the structural options of an entity's current catalog option into a single SVG file, 2D
 * plan nodes or a 3D scene graph. Each builder looks up an option by id and takes the first record
 * whose conditions all match the entity's descendants. It then walks that record's graphics:
 * direct graphics locate an asset through the catalog's SymbolFolder attribute, and child
 * references recurse into the option named by the graphic, carrying offsets and rotation down.
 * Asset lookup failures are logged and only that graphic is skipped.
 */
package net.dalmedex.icebox.catalog;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;
import javax.vecmath.Vector4f;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DGVTPlanNode;
import net.lanmerex.icelib.main.CatalogOptionObject;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.utils.IceGVTObject;
import net.dalmedex.icebox.utilities.AssetCache;
import net.dalmedex.icebox.utilities.AssetFileException;
import net.dalmedex.icebox.utilities.Resource;
import net.dalmedex.xith.TransformGroup;

import org.apache.log4j.Logger;
import org.xith3d.scenegraph.Group;

public class StructuralOptionUtility {

	private static Logger logger = Logger.getLogger(StructuralOptionUtility.class);

	private StructuralOptionUtility () {
		//	Prevent instantiation.
	}

	/**
	 * Returns the first SVG reached, or null, and adds into accumulatedOffsets in place: w sums
	 * the Z rotations in radians and x, y, z sum the offsets.
	 */
	public static File get2DModel (TransformableEntity transEntity, Vector4f accumulatedOffsets, String currentOptionID) {
		CatalogOptionObject coo = transEntity.getCurrentOption().getCatalogPart();
		if (coo == null) {
			throw new IllegalArgumentException("Cannot build 2D structural option model. Option does not contain structural options "
					+ transEntity.getCurrentOption().getId());
		}
		StructuralOption thisStructOption = coo.getStructuralOptions().get(currentOptionID);
		if (thisStructOption != null) {
			for (Record curRecord : thisStructOption.getRecords()) {
				if (match(transEntity, curRecord)) {
					for (GraphicOption curGraOpt : curRecord.getGraphics()) {
						// All 2D graphics of the record are tried before any child reference, so
						// the record's own SVG wins even when it is listed after a reference.
						if (curGraOpt.getKey().equals(GraphicOption.GRAPHIC_2D)) {
							try {
								File curFil = Resource.locateAsset(coo.getCatalog(), coo.getAttributeValueAsString("SymbolFolder"),
										curGraOpt.getName() + ".svg", "SVG_Path", false);
								// Offsets are added only once the file has been located; a failed
								// lookup leaves them unchanged and the next 2D graphic is tried.
								accumulatedOffsets.w += (float) Math.toRadians(curGraOpt.getZRotation());
								accumulatedOffsets.x += curGraOpt.getXOffset();
								accumulatedOffsets.y += curGraOpt.getYOffset();
								accumulatedOffsets.z += curGraOpt.getZOffset();
								return curFil;
							} catch (AssetFileException afe) {
								logger.warn(afe.getMessage());
								logger.debug(afe.getMessage(), afe);
							}
						}
					}
					for (GraphicOption curGraOpt : curRecord.getGraphics()) {
						if (curGraOpt.getKey().equals(GraphicOption.GRAPHIC_CHILD_REFERENCE)) {
							accumulatedOffsets.w += (float) Math.toRadians(curGraOpt.getZRotation());
							accumulatedOffsets.x += curGraOpt.getXOffset();
							accumulatedOffsets.y += curGraOpt.getYOffset();
							accumulatedOffsets.z += curGraOpt.getZOffset();
							File svgFil = get2DModel(transEntity, accumulatedOffsets, curGraOpt.getName());
							if (svgFil != null) {
								return svgFil;
							}
						}
					}
					//	Only the first matching record is used.
					break;
				}
			}
		}
		return null;
	}

	/**
	 * Adds one plan node per 2D graphic to baseContainer. It reuses nodes taken from the front of
	 * allGVTgrahicsCopy before creating new ones, and because that list is shared with the
	 * recursive calls, it is consumed across the whole tree.
	 */
	public static void build2DModel (TransformableEntity transEntity, Ice2DContainer baseContainer, List <Ice2DGVTPlanNode> allGVTgrahicsCopy, String currentOptionID,
			Matrix4f parentWorldSpaceMat) {
		CatalogOptionObject coo = transEntity.getCurrentOption().getCatalogPart();
		if (coo == null) {
			throw new IllegalArgumentException("Cannot build 2D structural option model. Option does not contain structural options "
					+ transEntity.getCurrentOption().getId());
		}
		StructuralOption thisStructOption = coo.getStructuralOptions().get(currentOptionID);
		if (thisStructOption != null) {
			for (Record curRecord : thisStructOption.getRecords()) {
				if (match(transEntity, curRecord)) {
					for (GraphicOption curGraOpt : curRecord.getGraphics()) {
						if (curGraOpt.getKey().equals(GraphicOption.GRAPHIC_3D)) {
							continue;
						}
						// New identity matrices for each graphic, so nothing carries over between
						// sibling graphics; only parentWorldSpaceMat links one level to the next.
						Matrix4f thisWorldSpaceMat = new Matrix4f();
						thisWorldSpaceMat.setIdentity();
						Matrix4f thisTransformMat4f = new Matrix4f();
						thisTransformMat4f.setIdentity();
						if (curGraOpt.getKey().equals(GraphicOption.GRAPHIC_2D)) {
							try {
								File curSVGfil = Resource.locateAsset(coo.getCatalog(), coo.getAttributeValueAsString("SymbolFolder"),
										curGraOpt.getName() + ".svg", "SVG_Path", false);
								IceGVTObject curIgObj = AssetCache.getAssetCache().getGVTObject(curSVGfil);
								Point3f svgInsPoint = coo.getCatalog().getInsertionPoint(curSVGfil.getName());
								thisTransformMat4f.setTranslation(new Vector3f(svgInsPoint.x, svgInsPoint.y, svgInsPoint.z));
								// Post-multiplies in this order: insertion point, parent, offset,
								// Z rotation, entity world matrix. Reordering these steps changes
								// where the symbol lands.
								thisWorldSpaceMat.mul(thisTransformMat4f);
								if (parentWorldSpaceMat != null) {
									thisWorldSpaceMat.mul(parentWorldSpaceMat);
								}
								thisTransformMat4f.setTranslation(new Vector3f(curGraOpt.getXOffset(), curGraOpt.getYOffset(), curGraOpt.getZOffset()));
								thisWorldSpaceMat.mul(thisTransformMat4f);
								// rotZ replaces the whole matrix with a pure rotation, discarding
								// the translation set above, which has already been multiplied in.
								thisTransformMat4f.rotZ((float) Math.toRadians(curGraOpt.getZRotation()));
								thisWorldSpaceMat.mul(thisTransformMat4f);
								thisWorldSpaceMat.mul(transEntity.getEntWorldSpaceMatrix());
								// Takes the head of the reuse list. When the list is empty a new
								// node is built; otherwise the reused node gets the new object and
								// matrix and its selection outline is cleared.
								Ice2DGVTPlanNode curGVTplanNod = allGVTgrahicsCopy.isEmpty() ? null : allGVTgrahicsCopy.remove(0);
								if (curGVTplanNod == null) {
									curGVTplanNod = new Ice2DGVTPlanNode(transEntity.getLayerName(), transEntity, thisWorldSpaceMat, curIgObj);
								} else {
									curGVTplanNod.setGVTObject(curIgObj);
									curGVTplanNod.setMatrix(thisWorldSpaceMat);
									curGVTplanNod.setOutlineSelection(false);
								}
								baseContainer.add(curGVTplanNod);
							} catch (AssetFileException afe) {
								logger.warn(afe.getMessage());
								logger.debug(afe.getMessage(), afe);
							}
						} else if (curGraOpt.getKey().equals(GraphicOption.GRAPHIC_CHILD_REFERENCE)) {
							// Builds offset times Z rotation for this reference and hands it to
							// the child option as its parent matrix.
							thisTransformMat4f.setTranslation(new Vector3f(curGraOpt.getXOffset(), curGraOpt.getYOffset(), curGraOpt.getZOffset()));
							thisWorldSpaceMat.mul(thisTransformMat4f);
							thisTransformMat4f.rotZ((float) Math.toRadians(curGraOpt.getZRotation()));
							thisWorldSpaceMat.mul(thisTransformMat4f);
							build2DModel(transEntity, baseContainer, allGVTgrahicsCopy, curGraOpt.getName(), thisWorldSpaceMat);
						}
					}
					//	Only the first matching record is used.
					break;
				}
			}
		}
	}

	/**
	 * Places each 3D model under baseGroup in its own TransformGroup. Returns the ASE files it
	 * leased, including those from child references, in the order they were visited.
	 */
	public static LinkedList <File> build3DModel (TransformableEntity transEntity, Group baseGroup, String currentOptionID,
			Transform3D parentWorldSpaceTran) {
		CatalogOptionObject coo = transEntity.getCurrentOption().getCatalogPart();
		if (coo == null) {
			throw new IllegalArgumentException("Cannot build 2D structural option model. Option does not contain structural options "
					+ transEntity.getCurrentOption().getId());
		}
		LinkedList <File> retLst = new LinkedList <File> ();
		StructuralOption thisStructOption = coo.getStructuralOptions().get(currentOptionID);
		if (thisStructOption != null) {
			for (Record curRecord : thisStructOption.getRecords()) {
				if (match(transEntity, curRecord)) {
					for (GraphicOption curGraOpt : curRecord.getGraphics()) {
						if (curGraOpt.getKey().equals(GraphicOption.GRAPHIC_2D)) {
							continue;
						}
						Transform3D thisWorldSpaceTran = new Transform3D();
						Transform3D thisTransformTran = new Transform3D();
						// The parent transform comes first, so nested references accumulate as
						// parent, then offset, then rotation.
						if (parentWorldSpaceTran != null) {
							thisWorldSpaceTran.mul(parentWorldSpaceTran);
						}
						//	Offsets are remapped onto the 3D scene axes (Y up).
						thisTransformTran.setTranslation(new Vector3f(curGraOpt.getYOffset(), curGraOpt.getZOffset(), curGraOpt.getXOffset()));
						thisWorldSpaceTran.mul(thisTransformTran);
						// rotY also replaces the whole transform; the catalog's Z rotation becomes
						// a rotation about the scene's Y axis.
						thisTransformTran.rotY((float) Math.toRadians(curGraOpt.getZRotation()));
						thisWorldSpaceTran.mul(thisTransformTran);
						if (curGraOpt.getKey().equals(GraphicOption.GRAPHIC_3D)) {
							try {
								File curAseFil = Resource.locateAsset(coo.getCatalog(), coo.getAttributeValueAsString("SymbolFolder"),
										curGraOpt.getName() + ".ase", "ASE_Path", false);
								// When the symbol folder lookup yields null, falls back to the
								// option's ASE_Path attribute. This happens only when the
								// attribute is non-empty and does not contain the catalog's
								// produce code.
								if (curAseFil == null) {
									String aseFilVal = coo.getAttributeValueAsString("ASE_Path", "");
									if (aseFilVal.length() > 0) {
										if (!aseFilVal.contains(coo.getCatalog().getProduceCode())) {
											curAseFil = Resource.getFileResource(aseFilVal, curGraOpt.getName() + ".ase");
										}
									}
								}
								// An AssetFileException thrown anywhere in this block skips both
								// the returned-list entry and the scene node for this graphic.
								Group aseInst = AssetCache.getAssetCache().leaseASE(curAseFil);
								retLst.add(curAseFil);
								TransformGroup aseMountage = new TransformGroup(thisWorldSpaceTran);
								aseMountage.addChild(aseInst);
								baseGroup.addChild(aseMountage);
							} catch (AssetFileException afe) {
								logger.warn(afe.getMessage());
								logger.debug(afe.getMessage(), afe);
							}
						} else if (curGraOpt.getKey().equals(GraphicOption.GRAPHIC_CHILD_REFERENCE)) {
							retLst.addAll(build3DModel(transEntity, baseGroup, curGraOpt.getName(), thisWorldSpaceTran));
						}
					}
					//	Only the first matching record is used.
					break;
				}
			}
		}
		return retLst;
	}

	/**
	 * Returns false when the current option has no catalog part, where the builders would throw
	 * instead.
	 */
	public static boolean hasStructuralOptions (TransformableEntity transEntity, String currentOptionID) {
		CatalogOptionObject coo = transEntity.getCurrentOption().getCatalogPart();
		if (coo == null) {
			return false;
		} else {
			return coo.hasStructuralOptions();
		}
	}

	/**
	 * A record matches only when every condition matches, so a record with no conditions always
	 * matches.
	 */
	private static boolean match (EntityObject eo, Record testRecord) {
		boolean retVal = true;
		for (Condition curCond : testRecord.getConditions()) {
			if (!match(eo, curCond.getQuestion(), curCond.getAnswer())) {
				retVal = false;
				break;
			}
		}
		return retVal;
	}

	/**
	 * An empty question or answer counts as a match. Otherwise the entity's descendants, not the
	 * entity itself, are searched breadth-first.
	 */
	private static boolean match (EntityObject eo, String qStr, String aStr) {
		boolean retVal = false;
		if (qStr.isEmpty() || aStr.isEmpty()) {
			retVal = true;
		} else {
			Queue <EntityObject> testQu = new LinkedList <EntityObject> ();
			testQu.addAll(eo.getChildrenVector());
			while (!testQu.isEmpty()) {
				EntityObject curEo = testQu.poll();
				if (curEo instanceof TypeableEntity) {
					TypeableEntity curTeo = (TypeableEntity) curEo;
					// The first typeable descendant whose multi-graphic tag equals the question
					// decides the result from its MGV attribute, whether or not that attribute
					// equals the answer.
					if (qStr.equals(curTeo.getCurrentType().getMultiGraphicTag())) {
						retVal = aStr.equals(curTeo.getAttributeValueAsString("MGV"));
						break;
					} else if (qStr.equals("*")) {
						retVal = curTeo.getCurrentOption().getId().contains(aStr);
						if (retVal) {
							break;
						}
					}
				}
				// Children are enqueued only after the node is checked, which keeps the visit in
				// level order.
				testQu.addAll(curEo.getChildrenVector());
			}
		}
		return retVal;
	}
}
