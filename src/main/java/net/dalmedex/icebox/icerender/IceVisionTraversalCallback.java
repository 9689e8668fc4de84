/*
 * Streams scene shapes to a BufferedOutputStream as '?'-separated text records framed by "[OBJECT
 * BEGIN]" and "[OBJECT END]". With EXPORT_TEMPLATES set, as it starts, a static map keyed by
 * geometry reference ID is created by initializeTransfer and cleared by finishTransfer. The first
 * shape with a given ID carries its vertex and UV data; later shapes with that ID send only the
 * header, print rotation/translation and matrix. initializeTransfer must run before outputShape,
 * because the map starts null.
 */
package net.dalmedex.icebox.icerender;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.util.HashMap;

import javax.media.j3d.Transform3D;

import net.lanmerex.icelib.archstair.ArchStairSegment;
import net.lanmerex.icelib.archstair.ArchStairStringer;
import net.lanmerex.icelib.archstair.ArchStairSubILine;
import net.lanmerex.icelib.ext3d.IceBranchGroup;
import net.dalmedex.IceRenderClientInterface;
import net.dalmedex.finalrender.FinalRenderPipe;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Paintable;

import org.apache.log4j.Logger;
import org.xith3d.scenegraph.Geometry;
import org.xith3d.scenegraph.Shape3D;

public class IceVisionTraversalCallback extends SceneGraphTraversalCallback {
	private static Logger logger = Logger.getLogger(IceVisionTraversalCallback.class);
	/**
	 * Static, so every instance shares this setting and the template map.
	 */
	private static boolean EXPORT_TEMPLATES = true;
	private static HashMap<String,Geometry> templateList = null;
	
	BufferedOutputStream outPipe;
	IceRenderClientInterface.IceRenderTraverseGeometryMode mode;
	float vnormalAngle;
	
	public IceVisionTraversalCallback(BufferedOutputStream outPipe, IceRenderClientInterface.IceRenderTraverseGeometryMode mode, float vnormalAngle) {
		this.outPipe = outPipe;
		this.mode = mode;
		this.vnormalAngle = vnormalAngle;
	}
	
	@Override
	public boolean isInitialStateValid() {
		// Valid when there is no pipe, or in TRANSLATE_SCENE or COUNT mode; a pipe in any other
		// mode is rejected.
		if (outPipe == null) return true;
		if (mode == IceRenderClientInterface.IceRenderTraverseGeometryMode.TRANSLATE_SCENE) return true;
		if (mode == IceRenderClientInterface.IceRenderTraverseGeometryMode.COUNT) return true;
		return false;
	}
	
	@Override
	public void initializeTransfer() {
		if (EXPORT_TEMPLATES) {
			templateList = new HashMap<String,Geometry>();
		}
	}
	
	@Override
	public void finishTransfer() {
		if (EXPORT_TEMPLATES) {
			// The map is cleared, not dropped, and the next initializeTransfer replaces it.
			templateList.clear();
		}
	}
		
	@Override
	public boolean isCountMode() { return (mode == IceRenderClientInterface.IceRenderTraverseGeometryMode.COUNT); }
	@Override
	public boolean isTransferSceneMode() { return (mode == IceRenderClientInterface.IceRenderTraverseGeometryMode.TRANSLATE_SCENE); }
	
	@Override
	public float getVNormalAngle() { return vnormalAngle; }
	
	@Override
	public boolean allowOutputOfTexture() { return ((mode != IceRenderClientInterface.IceRenderTraverseGeometryMode.AO_INIT) && (mode != IceRenderClientInterface.IceRenderTraverseGeometryMode.LIGHTS) && (mode != IceRenderClientInterface.IceRenderTraverseGeometryMode.CALC_EXTENTS)); }
	@Override
	public String getOutputTexturePath() { return IceRenderClient.getTempTexturePath(); }
	
	@Override
	public String getTransferName() { return "ICEvision"; }
	
	@Override
	public boolean allowSpecialCaseAnodized() { return (outPipe != null); }
	@Override
	public boolean transferWallLightmaps() { return false; }
	
	@Override
	public void transformVertices(float[] vCoords, Transform3D currentMatrix) { if (EXPORT_TEMPLATES == false) {
			IceRenderClient.transformFloatPoints(vCoords,currentMatrix);
			float tempPt;
			for (int i = 0; i < vCoords.length; i+=3) {
				// Flip the y and z axis
				tempPt = -vCoords[i+2];
				vCoords[i+2] = vCoords[i+1];
				vCoords[(i+1)] = tempPt;
			}
		}
	}
	
	@Override
	public void adjustColorSpecialCase(IceBranchGroup newbg, Paintable paintable, float appRGB[]) {
		// ARCHSTAIR SPECIAL
		if ((newbg != null) && (outPipe != null) && (paintable != null)) {
			// Stair segments, stringers and sub-lines are forced to grey 0.65 in place, but only
			// when a branch group and a pipe are both present.
			if ((paintable instanceof ArchStairSegment) || (paintable instanceof ArchStairStringer) || (paintable instanceof ArchStairSubILine)){
				appRGB[0] = appRGB[1] = appRGB[2] = 0.65f;
			}
		}
	}
	
	@Override
	public void outputShape(int shapeCount, Shape3D currentShape, Transform3D currentMatrix, Geometry geometry, TextureInfo textureInfo, boolean isCFrLightMapTexture, boolean flipImage, float[] vCoords, float[] vUVMapData, int[] indices, boolean isBackgroundGeometry, float[] vNormals, float[] printStrategy, float[] printRotTrans, IceRenderTraversalCallback.PresetMaterialInfo presetMaterialInfo, int compLevel) {
		if ((vCoords != null) && (vCoords.length > 0)) {
			// SPECIAL CASE: Part names for ICEvision
			boolean isLightmapObject = false;
			// These shape names are flagged as lightmap objects in the header.
			if (currentShape.getName().equalsIgnoreCase("Parametric_Segment_LightMap") || currentShape.getName().equalsIgnoreCase("Parametric_Door_LightMap") || currentShape.getName().equalsIgnoreCase("Parametric_Window_LightMap") || currentShape.getName().equalsIgnoreCase("Parametric_Segment_LightMap") || currentShape.getName().equalsIgnoreCase("Parametric_Door_Door") || currentShape.getName().equalsIgnoreCase("Parametric_Door_Baked") || currentShape.getName().equalsIgnoreCase("Parametric_Window_Baked") || currentShape.getName().contains("UV3_ColumnRound") || currentShape.getName().contains("UV3_ColumnSquare")) {
				isLightmapObject = true;
			}
			
			boolean drawScreen = true;
			if (currentShape.getName().equalsIgnoreCase("MonitorScreen_UV3_MonitorScreen")) {
				drawScreen = false;
			}
			
			String texName = "";
			
			// Send either the lightmap or the color texture to the object.
			if (isCFrLightMapTexture && (textureInfo.getLightMap() != null)) {
				texName = textureInfo.getLightMap();
			} else {
				texName = textureInfo.getColorTexture();
			}
			
			String appearanceName = "" + geometry.hashCode();
			// The reference ID is hash + "_" + vertex count. With a lightmap texture, the name up
			// to its first dot is added, e.g. "room_lm.png" adds "_room_lm".
			String geomRefID = appearanceName + "_" + (vCoords.length/3);
			
			if (isCFrLightMapTexture) {
				String[] parts = texName.split("\\."); 
				geomRefID += "_" + parts[0];
			}
			
			if (vUVMapData != null) {
				geomRefID += "_" + ("" + vUVMapData[0]).replaceAll("\\.", "_")+"_"+("" + vUVMapData[1]).replaceAll("\\.", "_");
			}
			
			String shapeName = geomRefID;
			// As in IceRenderTraversalCallback, only "Parametric_Segment_LightMap" shapes get
			// shapeCount in the reference ID itself.
			if ((geomRefID == null) || (geomRefID.length() == 0) || currentShape.getName().equalsIgnoreCase("Parametric_Segment_LightMap")) {
				shapeName = geomRefID + "_" + shapeCount;
				geomRefID = shapeName;
			} else {
				// Always add bucket number to object name.
				shapeName = geomRefID + "_" + shapeCount;
			}
			
			Geometry templateGeom=null;
			if (EXPORT_TEMPLATES) {
				// The first shape seen with an ID becomes the template. A null templateGeom marks
				// this shape as the one that must send full data.
				templateGeom = templateList.get("" + geomRefID);
				if (templateGeom == null) {
					templateList.put(geomRefID, geometry);
				}
			}
			
			// Header fields in order: shapeCount, ref ID, name, texture, flipImage, useTexture,
			// drawScreen, lightmap flag, compLevel, printStrategy[0].
			String headerData = "[OBJECT BEGIN]?" + shapeCount + "?" + geomRefID + "?" + shapeName + "?" + texName + "?" + flipImage + "?" + textureInfo.useTexture() + "?" + drawScreen + "?" + isLightmapObject + "?" + compLevel + "?" + printStrategy[0] + "?";
			
			byte[] frOutBytes = FinalRenderPipe.appendBytes(null, headerData);
			
			frOutBytes = FinalRenderPipe.appendBytes(frOutBytes, FinalRenderPipe.arrayToBytes(printRotTrans, false));
			frOutBytes = FinalRenderPipe.appendBytes(frOutBytes, "?");
			
			float[] matrix = new float[16];
			currentMatrix.get(matrix);
			frOutBytes = FinalRenderPipe.appendBytes(frOutBytes, FinalRenderPipe.arrayToBytes(matrix, false));
			frOutBytes = FinalRenderPipe.appendBytes(frOutBytes, "?");
			
			// Vertices and UVs are sent when templates are off, or when this shape is the template
			// for its ID. Indices and normals are not sent.
			if ((EXPORT_TEMPLATES && (templateGeom == null)) || (EXPORT_TEMPLATES == false)) {
				frOutBytes = FinalRenderPipe.appendBytes(frOutBytes, FinalRenderPipe.arrayToBytes(vCoords, false));
				frOutBytes = FinalRenderPipe.appendBytes(frOutBytes, "?");
				
				if (vUVMapData != null) {
					frOutBytes = FinalRenderPipe.appendBytes(frOutBytes, FinalRenderPipe.arrayToBytes(vUVMapData, false));
					frOutBytes = FinalRenderPipe.appendBytes(frOutBytes, "?");
				}
			}
			
			
			frOutBytes = FinalRenderPipe.appendBytes(frOutBytes, "[OBJECT END]?");
			
			
			
			
				// A write failure is logged and the record is lost.
				try {
					outPipe.write(frOutBytes);
					outPipe.flush();
				} catch (IOException e) {
					logger.error("Error transferring object data: " + currentShape.getName() + "_" + shapeCount);
				}
			
		}
	}
	
	@Override
	public boolean allowUpdateProgressBar() { return true; }
	@Override
	public boolean transferLODMostDetailedChildOnly() { return true; }
}
