/*
 * Serializes a scene-graph walk into command text and bytes for the render pipe's tmpWriteStream,
 * and answers the traversal's phase queries. The mode given at construction decides which phase
 * this callback reports (count, lights, AO init, translate, bake, extents). Many answers also
 * depend on whether frPipe or frTest is non-null. writeOutLight emits setupLight commands.
 * outputShape emits one setupObject command per shape, ending in ")[END]": a header, material
 * params, print rotation/translation, a conditioned 4x4 matrix, then vertex, index, normal and
 * optional UV arrays. Textures are copied into a transfer folder as vertically flipped PNGs.
 */
package net.dalmedex.icebox.icerender;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.media.j3d.Transform3D;

import net.lanmerex.icebox.ice3dviewer.AmbientOcclusion;
import net.lanmerex.icelib.main.AccessoryEntity;
import net.dalmedex.IceRender;
import net.dalmedex.IceRenderClientInterface;
import net.dalmedex.finalrender.FinalRenderPipe;
import net.dalmedex.finalrender.FinalRenderTest;
import net.dalmedex.icebox.utilities.ImageUtilities;
import net.dalmedex.material.IceRenderMaterial;

import org.apache.log4j.Logger;
import org.xith3d.scenegraph.Geometry;
import org.xith3d.scenegraph.Shape3D;

public class IceRenderTraversalCallback extends SceneGraphTraversalCallback
{

	private static Logger logger = Logger.getLogger(IceRenderTraversalCallback.class);
	/**
	 * A matrix row whose three rotation/scale components all have magnitude at or below this is
	 * treated as degenerate by outputShape.
	 */
	private static final float MATRIX_SCALE_THRESHOLD_EPSILON=0.01f;
	/**
	 * Written into one component of a degenerate row so that the row is small but not exactly
	 * zero.
	 */
	private static final float MATRIX_SCALE_NEAR_ZERO=0.00001f;

	IceRenderClientInterface.IceRenderTraverseGeometryMode mode;
	FinalRenderTest frTest;
	FinalRenderPipe frPipe;
	int transLevel;
	float vnormalAngle;

	public IceRenderTraversalCallback(FinalRenderTest frTest, FinalRenderPipe frPipe, int transLevel, IceRenderClientInterface.IceRenderTraverseGeometryMode mode, float vnormalAngle) {
		this.frTest = frTest;
		this.frPipe = frPipe;
		this.transLevel = transLevel;
		this.mode = mode;
		this.vnormalAngle = vnormalAngle;
	}
	
	@Override
	public boolean isCountMode() { return (mode == IceRenderClientInterface.IceRenderTraverseGeometryMode.COUNT); }
	@Override
	public boolean isCountLightsMode() { return ((frPipe != null) && (mode == IceRenderClientInterface.IceRenderTraverseGeometryMode.COUNT_LIGHTS)); }
	@Override
	public boolean isTransferSceneMode() { return (mode == IceRenderClientInterface.IceRenderTraverseGeometryMode.TRANSLATE_SCENE); }
	@Override
	public String getTransferName() { return "ICErender"; }

	@Override
	public float getVNormalAngle() {
		float retVal = vnormalAngle;
		
		// AO_INIT uses the shared AmbientOcclusion angle instead of the one passed to the
		// constructor.
		if (mode == IceRenderClientInterface.IceRenderTraverseGeometryMode.AO_INIT) {
			retVal = AmbientOcclusion.vnormalAngle;
		}
		
		return retVal;
	}
	
	@Override
	public boolean isTransferLightsMode() { return ((frPipe != null) && (mode == IceRenderClientInterface.IceRenderTraverseGeometryMode.LIGHTS)); }	
	@Override
	public void writeOutLight(AccessoryEntity entity, float[] fixtureOrigin, String lightName, float[] initialData) {
		// Command layout: "setupLight(*name?$", then the initialData bytes, then ")". A write or
		// flush failure is logged and the method carries on.
		byte lightBytes[] = FinalRenderPipe.appendBytes(null,"setupLight(*" + lightName + "?$");
		lightBytes = FinalRenderPipe.appendBytes(lightBytes, FinalRenderPipe.arrayToBytes(initialData));
		lightBytes = FinalRenderPipe.appendBytes(lightBytes, ")");
		try {
			frPipe.tmpWriteStream.write(lightBytes);
			frPipe.tmpWriteStream.flush();
		} catch (Exception e) {
			logger.error("Error transferring light data: " + lightName);
			e.printStackTrace();
		}
				
		// With an entity, a second light named name + "_b" is sent with ORIGIN_X moved 6 past the
		// fixture, e.g. fixtureOrigin[0]=10 gives 16. This changes the caller's initialData array
		// in place.
		if (entity != null) {
			
			// Write out the box light
			String boxLightName = lightName + "_b";
			lightBytes = FinalRenderPipe.appendBytes(null, "setupLight(*" + boxLightName + "?$");
			initialData[IceRender.LightParams.ORIGIN_X.ordinal()] = (fixtureOrigin[0] + 6);
			lightBytes = FinalRenderPipe.appendBytes(lightBytes, FinalRenderPipe.arrayToBytes(initialData));
			lightBytes = FinalRenderPipe.appendBytes(lightBytes, ")");
			try {
				frPipe.tmpWriteStream.write(lightBytes);
				frPipe.tmpWriteStream.flush();
			} catch (Exception e) {
				logger.error("Error transferring light data: " + lightName);
				e.printStackTrace();
			}
		}
	}

	
	/**
	 * Textures are written only when a pipe exists and the phase is not AO_INIT, LIGHTS or
	 * CALC_EXTENTS.
	 */
	@Override
	public boolean allowOutputOfTexture() { return ((frPipe != null) && (mode != IceRenderClientInterface.IceRenderTraverseGeometryMode.AO_INIT) && (mode != IceRenderClientInterface.IceRenderTraverseGeometryMode.LIGHTS) && (mode != IceRenderClientInterface.IceRenderTraverseGeometryMode.CALC_EXTENTS)); }
	@Override
	public String getOutputTexturePath() { return FinalRenderTest.texturePath; }
	
	@Override
	public boolean doTextureOutput() { return (frPipe != null); }
	
	@Override
	public boolean ignoreSkyDome() { return false; }
	@Override
	public boolean allowLightMaterials() { return (frTest != null); }
	@Override
	public boolean isAoInitMode() { return (mode == IceRenderClientInterface.IceRenderTraverseGeometryMode.AO_INIT); }	
	@Override
	public boolean allowBaking() { return true; }	
	@Override
	public boolean allowFlippingUvs() { return true; }
	@Override
	public boolean computeVertexNormals() { return true; }
	@Override
	public boolean transferWallLightmaps() { return false; }
	
	/**
	 * Material data handed to outputShape, which reads irMaterial and materialParams.
	 */
	public static class PresetMaterialInfo {
		public PresetMaterialInfo(String presetMaterialId, IceRenderMaterial irMaterial, String materialParams[], String mappedTextures[]) {
			this.presetMaterialId = presetMaterialId;
			this.irMaterial = irMaterial;
			this.materialParams = materialParams;
			this.mappedTextures = mappedTextures;
		}

		String presetMaterialId;
		IceRenderMaterial irMaterial;
		String materialParams[];
		String mappedTextures[];
	}
	
	@Override
	public void copyTexturesToRenderTransferFolder(String mapBuffer[], String renderTransferFolderPath) {
		// Each entry is replaced in place by the bare file name of the copy, or by null when the
		// input is null or the copy fails.
		for (int i = 0; i < mapBuffer.length; i++) {
			mapBuffer[i] = copyTextureToRenderTransferFolder(mapBuffer[i], renderTransferFolderPath);
		}
	}
	
	/**
	 * The target is the source file name plus ".png", e.g. "wood.jpg" becomes "wood.jpg.png". If
	 * the target already exists it is reused without rereading, and its name is still returned.
	 */
	private static String copyTextureToRenderTransferFolder(String pathTextureFile, String renderTransferFolderPath) {
		BufferedImage image;
		File sourceFile, destFile;
		String newImageName = null;
		
		if (pathTextureFile != null) {
			sourceFile = new File(pathTextureFile);
			destFile = new File(renderTransferFolderPath + File.separator + sourceFile.getName() + ".png");
			newImageName = destFile.getName();
			
			if (!destFile.exists()) {
				try {
					image = ImageIO.read(sourceFile);
					// ImageIO.read returns null when no reader fits, so that case is turned into
					// an IOException and handled by the same catch, which yields null.
					if (image == null) {
						throw new IOException("No image reader could decode the file.");
					}
					// The pixels are flipped vertically before saving, so each copy is stored
					// upside down compared with its source.
					ImageUtilities.flipVertical(image);
					ImageIO.write(image, "png", destFile);
				} catch (IOException e) {
					newImageName = null;
					logger.error("Error copying texture for rendering. " + sourceFile.getAbsolutePath() + " " + e.getMessage());
				}
				
			}
		}
		
		return newImageName;
	}


	@Override
	public boolean allowTransferFxFinish() { return true; }
	
	@Override
	public void outputShape(int shapeCount, Shape3D currentShape, Transform3D currentMatrix, Geometry geometry, TextureInfo textureInfo, boolean isCFrLightMapTexture, boolean flipImage, float[] vCoords, float[] vUVMapData, int[] indices, boolean isBackgroundGeometry, float[] vNormals, float[] printStrategy, float[] printRotTrans, PresetMaterialInfo presetMaterialInfo, int compLevel) {
		// A null or empty vertex array writes nothing.
		if ((vCoords != null) && (vCoords.length > 0)) {
			boolean glassMaterial = false;
			// Shapes whose name contains "Dome" are sent with the glass flag set in the header.
			if (currentShape.getName().contains("Dome")) {
				glassMaterial = true;
			}
						
			// The reference ID is the geometry hash + "_c_" + shape name + "_" + vertex count,
			// e.g. hash 123, shape "Chair", 24 floats gives "123_c_Chair_8".
			String


			appearanceName = "" + geometry.hashCode(),
			geomRefID = appearanceName + "_c_" + currentShape.getName() + "_" + (vCoords.length/3);
			
			
			if (vUVMapData != null) {
				// The first UV pair is appended with dots turned into underscores, e.g. 0.5 and
				// 1.0 give "_0_5_1_0".
				geomRefID += "_" + ("" + vUVMapData[0]).replaceAll("\\.", "_")+"_"+("" + vUVMapData[1]).replaceAll("\\.", "_");
			}
			
			String shapeName = geomRefID;
			// geomRefID is never null or empty here, since it always starts with the hash text. So
			// only "Parametric_Segment_LightMap" shapes get shapeCount in the reference ID itself;
			// other shapes share the ID and differ only by name.
			if ((geomRefID == null) || (geomRefID.length() == 0) || currentShape.getName().equalsIgnoreCase("Parametric_Segment_LightMap")) {
				shapeName = geomRefID + "_" + shapeCount;
				geomRefID = shapeName;
			} else {
				// Always add bucket number to object name.
				shapeName = geomRefID + "_" + shapeCount;
			}

			String matName;
			// presetMaterialInfo must be non-null. A null irMaterial falls back to the default
			// name.
			if (presetMaterialInfo.irMaterial != null) {
				matName = String.valueOf(presetMaterialInfo.irMaterial.getType());
			} else {
				// Default wall materials
				matName = "Default Material";
			}
			
			
			// Header: "setupObject(*ref*name*colorTexture*material?@", then six comma-separated
			// flags, "#", compLevel, printStrategy[0], glassIOR and floorReflectivity/100 (e.g. 40
			// gives 0.4), then "$". printStrategy needs at least one element.
			byte[] pipeBytes = FinalRenderPipe.appendBytes(null, "setupObject(*" + geomRefID + "*" + shapeName + "*" + textureInfo.getColorTexture() + "*" + matName + "?@" + flipImage + "," + textureInfo.useTexture() + "," + textureInfo.hasTransparencyInAlpha() + "," + isBackgroundGeometry + "," + FinalRenderTest.frOptions.enableAO + "," + glassMaterial + "#" + compLevel + "," + printStrategy[0] + "," + FinalRenderTest.frOptions.getFloat("glassIOR") + "," + (FinalRenderTest.frOptions.getFloat("floorReflectivity") / 100f) + "$");
			pipeBytes = FinalRenderPipe.appendBytes(pipeBytes, FinalRenderPipe.arrayToBytes(presetMaterialInfo.materialParams));
			pipeBytes = FinalRenderPipe.appendBytes(pipeBytes, FinalRenderPipe.arrayToBytes(printRotTrans));
			
			float[] matrix = new float[16];
			currentMatrix.get(matrix);
			
			
			// Matrix rows without a significant component are zeroed; the last such row then gets a
			// near-zero (not zero) value on a component no other row uses.
			boolean matrixAxis[] = new boolean[3];
			boolean matrixComponentsUsed[] = new boolean[3];
			int iAxis=-1;
			// Only the first component above epsilon in each row counts toward
			// matrixComponentsUsed. A row with large x and y marks only x.
			for (int vAxis = 0; vAxis < 3; vAxis++) {
				matrixAxis[2] = matrixAxis[1] = matrixAxis[0] = false;
				
				// Find the first significant component of this matrix row.
				
				if (Math.abs(matrix[(vAxis*4)+0]) > MATRIX_SCALE_THRESHOLD_EPSILON) {
					matrixAxis[0] = true;
				} else if (Math.abs(matrix[(vAxis*4)+1]) > MATRIX_SCALE_THRESHOLD_EPSILON) {
					matrixAxis[1] = true;
				} else if (Math.abs(matrix[(vAxis*4)+2]) > MATRIX_SCALE_THRESHOLD_EPSILON) {
					matrixAxis[2] = true;
				}
				if ((matrixAxis[0] == false) && (matrixAxis[1] == false) && (matrixAxis[2] == false)) {
					iAxis = vAxis;					
					matrix[(iAxis*4)+0] = 0.0f;
					matrix[(iAxis*4)+1] = 0.0f;
					matrix[(iAxis*4)+2] = 0.0f;
				} else {
					// Set whether any component has an axis translation that's valid
					matrixComponentsUsed[0] |= matrixAxis[0];
					matrixComponentsUsed[1] |= matrixAxis[1];
					matrixComponentsUsed[2] |= matrixAxis[2];
				}
			}
			
			// iAxis is the last degenerate row; earlier degenerate rows stay all zero. Example:
			// diagonal scale 2, 0.001, 3. Row 1 is zeroed, columns 0 and 2 are used, so row 1
			// column 1 becomes 0.00001.
			if (iAxis != -1) {
				if (matrixComponentsUsed[0] == false) {
					matrix[(iAxis*4)+0] = MATRIX_SCALE_NEAR_ZERO;
				} else if (matrixComponentsUsed[1] == false) {
					matrix[(iAxis*4)+1] = MATRIX_SCALE_NEAR_ZERO;
				} else if (matrixComponentsUsed[2] == false) {
					matrix[(iAxis*4)+2] = MATRIX_SCALE_NEAR_ZERO;
				}
			}
			
			// Arrays follow in a fixed order: matrix, vertices, indices, normals, then UVs only
			// when present. The ")[END]" marker closes the object.
			pipeBytes = FinalRenderPipe.appendBytes(pipeBytes, FinalRenderPipe.arrayToBytes(matrix));
			
			pipeBytes = FinalRenderPipe.appendBytes(pipeBytes, FinalRenderPipe.arrayToBytes(vCoords));
			pipeBytes = FinalRenderPipe.appendBytes(pipeBytes, FinalRenderPipe.arrayToBytes(indices));
			pipeBytes = FinalRenderPipe.appendBytes(pipeBytes, FinalRenderPipe.arrayToBytes(vNormals));
			if (vUVMapData != null) {
				pipeBytes = FinalRenderPipe.appendBytes(pipeBytes, FinalRenderPipe.arrayToBytes(vUVMapData));			
			}
			pipeBytes = FinalRenderPipe.appendBytes(pipeBytes, ")[END]");
			// On an IOException the failure is logged and this shape is not sent again.
			try {
				frPipe.tmpWriteStream.write(pipeBytes);
				frPipe.tmpWriteStream.flush();
				
			} catch (IOException e) {
				logger.error("Error transferring object data: " + currentShape.getName() + "_" + shapeCount);
			}
		}
	}

	@Override
	public boolean allowUpdateProgressBar() { return true; }
	
	@Override
	public boolean isBakeMode() { return (mode == IceRenderClientInterface.IceRenderTraverseGeometryMode.BAKE); }

	@Override
	public boolean isAoPushMode() { return (mode == IceRenderClientInterface.IceRenderTraverseGeometryMode.AO_PUSH); }
	@Override
	public boolean isCalcExtentsMode() { return (mode == IceRenderClientInterface.IceRenderTraverseGeometryMode.CALC_EXTENTS); }
	@Override
	public boolean transferLODMostDetailedChildOnly() { return false; }
	
}
