/*
 * The SKP reader behind this class is a native SDK (the SketchUp C SDK) that can't be had here, so
 * importSkpFile reports failure with a non-zero error code, which its callers already handle by
 * logging and importing nothing. The geometry and material getters give what an import left,
 * which is empty until one succeeds.
 */
package com.dalmedex.icebox.sketchupimport;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Imports a SketchUp (SKP) file through the SketchUp SDK and hands its triangulated geometry out
 * as flat arrays: vertices (x,y,z per vertex), per-face materials and layers, per-material
 * colours (r,g,b per material), texture scales, types, transparencies and texture paths, texture
 * coordinates for the front and back sides, and the face ids of each component by GUID.
 */
public class Skp2iceSDK {
	/** Configure logging for this class.*/
	private static Logger logger = Logger.getLogger(Skp2iceSDK.class);

	/** importSkpFile's code when the file is not there. */
	private static final int ERROR_FILE_NOT_FOUND = 1;
	/** importSkpFile's code when no SKP reader is available. */
	private static final int ERROR_NO_READER = 2;

	private String units = "Inches";
	private int[] faceMaterials = new int[0];
	private int[] faceMaterialsBackSide = new int[0];
	private String[] faceLayers = new String[0];
	private float[] materialColors = new float[0];
	private double[] materialTextureScales = new double[0];
	private int[] materialTypes = new int[0];
	private double[] materialTransparencies = new double[0];
	private String[] texturePaths = new String[0];
	private double[] textureVerts = new double[0];
	private double[] textureVertsBackSide = new double[0];
	private double[] verts = new double[0];
	private Map<String, Vector<Integer>> guidFaceIdsMap = new LinkedHashMap<String, Vector<Integer>>();

	public Skp2iceSDK() {
	}

	/**
	 * Imports the SKP file at the path. Returns 0 on success, any other value on failure.
	 */
	public int importSkpFile(String path) {
		if (path == null || !new File(path).isFile()) {
			logger.error("SKP file not found: " + path);
			return ERROR_FILE_NOT_FOUND;
		}
		logger.error("No SKP reader is available; not imported: " + path);
		return ERROR_NO_READER;
	}

	/**
	 * Lets go of what the last import held.
	 */
	public void close() {
		faceMaterials = new int[0];
		faceMaterialsBackSide = new int[0];
		faceLayers = new String[0];
		materialColors = new float[0];
		materialTextureScales = new double[0];
		materialTypes = new int[0];
		materialTransparencies = new double[0];
		texturePaths = new String[0];
		textureVerts = new double[0];
		textureVertsBackSide = new double[0];
		verts = new double[0];
		guidFaceIdsMap = new LinkedHashMap<String, Vector<Integer>>();
	}

	/**
	 * The model's length unit: "Inches", "Feet", "mm", "cm", "m" or "meter".
	 */
	public String getUnits() {
		return units;
	}

	/**
	 * The number of triangles, one per entry of getFaceMaterials.
	 */
	public int getFaceCount() {
		return faceMaterials.length;
	}

	public int[] getFaceMaterials() {
		return faceMaterials;
	}

	public int[] getFaceMaterialsBackSide() {
		return faceMaterialsBackSide;
	}

	public String[] getFaceLayers() {
		return faceLayers;
	}

	/**
	 * The number of materials, one per r,g,b triple of getMaterialColors.
	 */
	public int getMaterialCount() {
		return materialColors.length / 3;
	}

	public float[] getMaterialColors() {
		return materialColors;
	}

	public double[] getMaterialTextureScales() {
		return materialTextureScales;
	}

	public int[] getMaterialTypes() {
		return materialTypes;
	}

	public double[] getMaterialTransparencies() {
		return materialTransparencies;
	}

	public String[] getTexturePaths() {
		return texturePaths;
	}

	public double[] getTextureVerts() {
		return textureVerts;
	}

	public double[] getTextureVertsBackSide() {
		return textureVertsBackSide;
	}

	/**
	 * The number of vertices, one per x,y,z triple of getVerts.
	 */
	public int getVertexCount() {
		return verts.length / 3;
	}

	public double[] getVerts() {
		return verts;
	}

	/**
	 * The face ids of each component, keyed by the component's GUID.
	 */
	public Map<String, Vector<Integer>> getGuidFaceIdsMap() {
		return guidFaceIdsMap;
	}
}
