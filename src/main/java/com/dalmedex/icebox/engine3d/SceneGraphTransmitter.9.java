package com.dalmedex.icebox.engine3d;
import com.dalmedex.icebox.icecore.aspects.LightSourceAspect;
import com.dalmedex.icebox.icecore.entity.IceEntity;
import javax.vecmath.Matrix4d;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.Utility3D;
import net.dalmedex.icebox.icerender.IceRenderLightOrigin;
import net.dalmedex.icebox.icerender.IceRenderLightTarget;
import org.apache.log4j.Logger;
import org.xith3d.scenegraph.Geometry;
import org.xith3d.scenegraph.IndexedTriangleArray;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.TriangleArray;
import org.xith3d.scenegraph.TriangleFanArray;

public class SceneGraphTransmitter {

	/**
	 * Ordinals are the slot positions in the light attribute array. Reordering or inserting a
	 * value shifts every later slot.
	 */
	public enum LightValuesEnum {
		LIGHT_TYPE, POS_X, POS_Y, POS_Z, TARGET_X, TARGET_Y, TARGET_Z, ENABLED, MULTIPLIER, ATTENUATION, COLOR_R, COLOR_G, COLOR_B, RADIUS, SHADOWS_ENABLED, SHADOW_SIZE, SHADOW_SOFTNESS, SHADOW_BIAS, SHADOW_DISTANCE, SPOT_ANGLE_FOV, HAS_EMISSIVE_MATERIAL, AREA_TYPE, AREA_DIM1, AREA_DIM2, UNIFORM_LIGHTING, PULSATING_PERIOD
	}

	public enum SceneGraphTransmitterLightType {
		LIGHT_TYPE_POINT, LIGHT_TYPE_SPOT, LIGHT_TYPE_WORLD, LIGHT_TYPE_AREA, LIGHT_TYPE_ENV_PROBE
	}

	private static Logger logger = Logger.getLogger(SceneGraphTransmitter.class);

	private static boolean verboseTransfer = false;

	/**
	 * Flattens one geometry into meters, picks its UVs, validates normals, de-indexes indexed
	 * arrays or expands fans, then sends the result to every avenue. g must be a TriangleArray,
	 * IndexedTriangleArray or TriangleFanArray; any other type leaves coords null and the scaling
	 * loop throws.
	 */
	private static void updateEntityWithTriangleArray(IceEntity entity, long parentID, Shape3D shape, int entityMatID, float[] worldMatrix, int textureChannelSetID0, int textureChannelSetID1, long iceObjectID,
			long surfaceId, String entityName, Geometry g, float[] orgBounds, double[] startPositionOffset, String materialName, float[] cachedUvs) {

		Utility3D.calcSharedVertexNormals(shape);

		IndexedTriangleArray ita = null;
		TriangleFanArray tfa = null;
		float coords[] = null;
		if (g instanceof TriangleArray) {
			coords = (float[]) ((TriangleArray) g).getCoordinatesData().getData().clone();
		} else if (g instanceof IndexedTriangleArray) {
			ita = (IndexedTriangleArray) g;
			coords = (float[]) ita.getCoordinatesData().getData().clone();
		} else if (g instanceof TriangleFanArray) {
			tfa = (TriangleFanArray) g;
			coords = (float[]) tfa.getCoordinatesData().getData().clone();
		}

		// Inches to meters
		float SCALE_FACTOR = 0.0254f;
		float[] translatedCoords = new float[coords.length];
		// Only positions are scaled. For example, 100 inches becomes 2.54 meters. UVs and normals
		// keep their values.
		for (int i = 0; i < coords.length; i++) {
			translatedCoords[i] = coords[i] * SCALE_FACTOR;
		}

		float tex0[] = null;
		float tex1[] = null;

		// Cached UVs replace channel 0 only, are not transformed, and leave tex1 null.
		if (cachedUvs == null) {
			// -1 means the channel is not used.
			if (textureChannelSetID0 != -1) {
				tex0 = (float[]) g.getTexCoordsData(textureChannelSetID0).getData().clone();
			}

			if (textureChannelSetID1 != -1) {
				tex1 = (float[]) g.getTexCoordsData(textureChannelSetID1).getData().clone();
			}
			transformUvsB(shape, textureChannelSetID0, tex0);
			transformUvsB(shape, textureChannelSetID1, tex1);

		} else {
			tex0 = cachedUvs;

		}

		float[] normalsF = null;
		if (g.hasNormals()) {
			normalsF = (float[]) g.getNormalsData().getData().clone();
		}

		//
		// Verify normals, recalculating them once if they contain NaN or
		// infinite values
		//
		if (normalsF != null) {

			boolean normalsVerified = false;
			int attempts = 0;
			// Runs at most twice. If the first pass finds a NaN or infinite normal, the normals
			// are recomputed and checked again. If the second pass also fails, normals stay null.
			while (!normalsVerified && attempts < 2) {
				normalsVerified = true;
				attempts++;

				for (int i = 0; i < normalsF.length; i++) {
					if (Float.isNaN(normalsF[i]) || Float.isInfinite(normalsF[i])) {
						normalsVerified = false;
						if (verboseTransfer)
							logger.warn("error with normals " + shape.getName());
						break;
					}

				}

				if (!normalsVerified) {
					normalsF = null;
					if (attempts == 1) {
						Utility3D.calcSharedVertexNormals(shape, true);
						normalsF = (float[]) g.getNormalsData().getData().clone();
					}
				}

			}

		}

		float[] offsetNormals = null;
		float[] offsetVertices = null;
		float[] offsetTex0 = null;
		float[] offsetTex1 = null;

		int[] indicies = null;

		if (ita != null) {
			indicies = ita.getIndex();
			// De-indexing gives every index its own vertex. Two triangles sharing 4 vertices have
			// 6 indices, so 18 position floats and 12 UV floats.
			offsetVertices = new float[indicies.length * 3];

			// Transfer texture coords
			if (tex0 != null) {
				offsetTex0 = new float[indicies.length * 2];
			}
			if (tex1 != null) {
				offsetTex1 = new float[indicies.length * 2];
			}

			if (normalsF != null) {
				offsetNormals = new float[indicies.length * 3];
			}

			// Create vertices
			for (int i = 0; i < indicies.length; i++) {
				offsetVertices[i * 3 + 0] = translatedCoords[indicies[i] * 3 + 0];
				offsetVertices[i * 3 + 1] = translatedCoords[indicies[i] * 3 + 1];
				offsetVertices[i * 3 + 2] = translatedCoords[indicies[i] * 3 + 2];

				if (offsetTex0 != null) {
					offsetTex0[i * 2 + 0] = tex0[indicies[i] * 2 + 0];
					offsetTex0[i * 2 + 1] = tex0[indicies[i] * 2 + 1];
				}

				if (offsetTex1 != null) {
					offsetTex1[i * 2 + 0] = tex1[indicies[i] * 2 + 0];
					offsetTex1[i * 2 + 1] = tex1[indicies[i] * 2 + 1];
				}

				if (offsetNormals != null) {
					offsetNormals[i * 3 + 0] = normalsF[indicies[i] * 3 + 0];
					offsetNormals[i * 3 + 1] = normalsF[indicies[i] * 3 + 1];
					offsetNormals[i * 3 + 2] = normalsF[indicies[i] * 3 + 2];
				}
			}

			// Indexed geometry without usable normals gets them from the de-indexed positions,
			// already in meters. Every three consecutive vertices form one triangle.
			if (normalsF == null) {

				// Create normals
				int coordsPerVertex = 3;
				int vertexCount = ita.getIndexCount();
				float[] aCoords = new float[offsetVertices.length];
				for (int i = 0; i < aCoords.length; i++) {
					aCoords[i] = offsetVertices[i];
				}
				offsetNormals = Utility3D.createVertexNormalsForNonIndexed(aCoords, vertexCount, coordsPerVertex);

			}

		}

		if (tfa != null) {
			// Expand the triangle fan into separate triangles
			int triangleCount = translatedCoords.length / 3 - 2;
			int vertexCount = triangleCount * 3;

			offsetVertices = new float[vertexCount * 3];
			offsetTex0 = null;
			offsetTex1 = null;
			offsetNormals = null;

			if (tex0 != null) {
				offsetTex0 = new float[vertexCount * 2];
			}
			if (tex1 != null) {
				offsetTex1 = new float[vertexCount * 2];
			}

			if (normalsF != null) {
				offsetNormals = new float[vertexCount * 3];
			}
			for (int i = 0; i < triangleCount; i++) {
				// Explode the vertices
				// 0, 1, 2
				// 0, 2, 3
				// 0, n+1, n+2

				int[] remap = { 0, i + 1, (i + 2) % offsetVertices.length };

				for (int j = 0; j < 3; j++) {

					// offset is the per-vertex stride: 3 for positions and normals, 2 for UVs.
					// Triangle i starts at i*3*stride.
					int offset = 3;
					offsetVertices[i * 3 * offset + j * 3 + 0] = translatedCoords[remap[j] * 3 + 0];
					offsetVertices[i * 3 * offset + j * 3 + 1] = translatedCoords[remap[j] * 3 + 1];
					offsetVertices[i * 3 * offset + j * 3 + 2] = translatedCoords[remap[j] * 3 + 2];

					offset = 2;
					if (offsetTex0 != null) {
						offsetTex0[i * 3 * offset + j * 2 + 0] = tex0[remap[j] * 2 + 0];
						offsetTex0[i * 3 * offset + j * 2 + 1] = tex0[remap[j] * 2 + 1];
					}

					if (offsetTex1 != null) {
						offsetTex1[i * 3 * offset + j * 2 + 0] = tex1[remap[j] * 2 + 0];
						offsetTex1[i * 3 * offset + j * 2 + 1] = tex1[remap[j] * 2 + 1];
					}

					offset = 3;
					if (offsetNormals != null) {
						offsetNormals[i * 3 * offset + j * 3 + 0] = normalsF[remap[j] * 3 + 0];
						offsetNormals[i * 3 * offset + j * 3 + 1] = normalsF[remap[j] * 3 + 1];
						offsetNormals[i * 3 * offset + j * 3 + 2] = normalsF[remap[j] * 3 + 2];
					}
				}
			}

			// From here on the expanded fan data replaces the originals, so the hash, the mesh
			// update and addMesh all see triangles only.
			translatedCoords = offsetVertices;
			tex0 = offsetTex0;
			tex1 = offsetTex1;
			normalsF = offsetNormals;
		}

		if (verboseTransfer)
			logger.info("UnigineLibrary.updateEntity tri " + translatedCoords.length / 9);

		// indicies is null for everything except indexed geometry. For indexed geometry,
		// translatedCoords still holds the shared vertices, not the de-indexed ones.
		long meshID = hashOnCoordsIndicesAndTexCoords(translatedCoords, indicies, tex0);

		//
		// Updates the mesh bank and material on the mesh
		//
		for (SceneGraphTransmitterAvenue avenue : SceneGraphTransmitterAvenueManager.getAvenues()) {
			// Indexed geometry sends de-indexed arrays here, while addMesh below still gets the
			// shared coordinates plus the index list.
			if (ita != null) {
				avenue.updateEntityWithMesh(parentID, meshID, entityMatID, worldMatrix, offsetVertices,
						offsetNormals, offsetTex0, offsetTex1, orgBounds, entityName, iceObjectID, surfaceId,
						SceneGraphTransmitter.getGeometryClassesFromShape(shape), startPositionOffset,
						materialName);
			} else {
				avenue.updateEntityWithMesh(parentID, meshID, entityMatID, worldMatrix, translatedCoords, normalsF, tex0,
						tex1, orgBounds, entityName, iceObjectID, surfaceId,
						SceneGraphTransmitter.getGeometryClassesFromShape(shape), startPositionOffset,
						materialName);
			}

			avenue.addMesh(meshID, translatedCoords, indicies, normalsF, tex0, tex1);

			//
			// Updates the mesh instance on the avenue
			//
			avenue.updateEntityWithMeshInstance(parentID, meshID, entityMatID, worldMatrix, orgBounds,
					entityName, iceObjectID, surfaceId, SceneGraphTransmitter.getGeometryClassesFromShape(shape),
					startPositionOffset, materialName);
		}
	}

	public static void outputArray(String msg, double[] array) {
		StringBuffer sb2 = new StringBuffer(msg + " ");
		for (int i = 0; i < array.length; i++) {
			String str = String.format(" %1$.3f", array[i]);
			sb2.append(str);
		}
	}

	public static void outputArray(String msg, float[] array) {
		StringBuffer sb2 = new StringBuffer(msg + " ");
		for (int i = 0; i < array.length; i++) {
			String str = String.format(" %1$.3f", array[i]);
			sb2.append(str);
		}
	}

	/**
	 * Copies one vertex from vertexIndex to newVertexIndex. UV channels are skipped when their
	 * source is null. Normals must be present.
	 */
	private static void explodeQuadVertex(float[] coords, float[] newCoords, float[] tex0, float[] newTex0, float[] tex1, float[] newTex1, float[] normals, float[] newNormals, int vertexIndex,
			int newVertexIndex) {
		newCoords[newVertexIndex * 3 + 0] = coords[vertexIndex * 3 + 0];
		newCoords[newVertexIndex * 3 + 1] = coords[vertexIndex * 3 + 1];
		newCoords[newVertexIndex * 3 + 2] = coords[vertexIndex * 3 + 2];

		if (tex0 != null) {
			newTex0[newVertexIndex * 2 + 0] = tex0[vertexIndex * 2 + 0];
			newTex0[newVertexIndex * 2 + 1] = tex0[vertexIndex * 2 + 1];
		}

		if (tex1 != null) {
			newTex1[newVertexIndex * 2 + 0] = tex1[vertexIndex * 2 + 0];
			newTex1[newVertexIndex * 2 + 1] = tex1[vertexIndex * 2 + 1];
		}

		newNormals[newVertexIndex * 3 + 0] = normals[vertexIndex * 3 + 0];
		newNormals[newVertexIndex * 3 + 1] = normals[vertexIndex * 3 + 1];
		newNormals[newVertexIndex * 3 + 2] = normals[vertexIndex * 3 + 2];
	}

	/**
	 * Returns the top three rows in row-major order, 12 values in all, and drops the bottom row.
	 * The translation lands at indices 3, 7 and 11. A null matrix yields identity.
	 */
	public static float[] getMatrixArray(Matrix4f mat) {
		if (mat == null) {
			mat = new Matrix4f();
			mat.setIdentity();
		}
		float[] matrixOrg = new float[12];
		matrixOrg[0] = mat.m00;
		matrixOrg[1] = mat.m01;
		matrixOrg[2] = mat.m02;
		matrixOrg[3] = mat.m03;

		matrixOrg[4] = mat.m10;
		matrixOrg[5] = mat.m11;
		matrixOrg[6] = mat.m12;
		matrixOrg[7] = mat.m13;

		matrixOrg[8] = mat.m20;
		matrixOrg[9] = mat.m21;
		matrixOrg[10] = mat.m22;
		matrixOrg[11] = mat.m23;
		return matrixOrg;
	}

	/**
	 * Needs at least 12 values. The bottom row stays at identity (0,0,0,1).
	 */
	public static Matrix4f getlMatrixFromArray(float[] matrixOrg) {
		Matrix4f mat = new Matrix4f();
		mat.setIdentity();

		mat.m00 = matrixOrg[0];
		mat.m01 = matrixOrg[1];
		mat.m02 = matrixOrg[2];
		mat.m03 = matrixOrg[3];

		mat.m10 = matrixOrg[4];
		mat.m11 = matrixOrg[5];
		mat.m12 = matrixOrg[6];
		mat.m13 = matrixOrg[7];

		mat.m20 = matrixOrg[8];
		mat.m21 = matrixOrg[9];
		mat.m22 = matrixOrg[10];
		mat.m23 = matrixOrg[11];
		return mat;
	}

	/**
	 * Same layout as the float version: 12 values, row-major, null treated as identity.
	 */
	public static double[] getMatrixArray(Matrix4d mat) {
		if (mat == null) {
			mat = new Matrix4d();
			mat.setIdentity();
		}
		double[] matrixOrg = new double[12];
		matrixOrg[0] = mat.m00;
		matrixOrg[1] = mat.m01;
		matrixOrg[2] = mat.m02;
		matrixOrg[3] = mat.m03;

		matrixOrg[4] = mat.m10;
		matrixOrg[5] = mat.m11;
		matrixOrg[6] = mat.m12;
		matrixOrg[7] = mat.m13;

		matrixOrg[8] = mat.m20;
		matrixOrg[9] = mat.m21;
		matrixOrg[10] = mat.m22;
		matrixOrg[11] = mat.m23;
		return matrixOrg;
	}

	/**
	 * Needs at least 12 values. The bottom row stays at identity.
	 */
	public static Matrix4d getlMatrixFromArray(double[] matrixOrg) {
		Matrix4d mat = new Matrix4d();
		mat.setIdentity();

		mat.m00 = matrixOrg[0];
		mat.m01 = matrixOrg[1];
		mat.m02 = matrixOrg[2];
		mat.m03 = matrixOrg[3];

		mat.m10 = matrixOrg[4];
		mat.m11 = matrixOrg[5];
		mat.m12 = matrixOrg[6];
		mat.m13 = matrixOrg[7];

		mat.m20 = matrixOrg[8];
		mat.m21 = matrixOrg[9];
		mat.m22 = matrixOrg[10];
		mat.m23 = matrixOrg[11];
		return mat;
	}

	/**
	 * Comma-joined values, for example {1, 2.5} gives "1.0,2.5". Null or empty input gives an
	 * empty string.
	 */
	public static String geStringFromArray(float[] srArray) {
		String str = "";
		if (srArray != null) {
			for (int i = 0; i < srArray.length; i++) {
				str = str + ((i == 0) ? "" : ",") + srArray[i];
			}
		}
		return str;
	}

	private static void transferLight(EntityObject parentCoreEntity, LightSourceAspect.LightSourceData pointLight) {
		transferLight(parentCoreEntity, pointLight.lightId, pointLight.location, pointLight.target, pointLight.lightType, pointLight);
	}

	/**
	 * lightOrigin must be an IceRenderLightOrigin. Any type string other than the three matched
	 * below stays a point light.
	 */
	private static void transferLight(IceEntity lightOrigin) {
		IceRenderLightOrigin riLightOrigin = (IceRenderLightOrigin) lightOrigin;
		EntityObject parentCoreEntity = riLightOrigin.getParentEntity();

		long lightId = riLightOrigin.getUniqueId();

		Point3f lightOriginPoint = riLightOrigin.getBasePointWorldSpace();

		Point3f lightTargetPoint = null;
		IceRenderLightTarget lightTarget = parentCoreEntity.getChild(IceRenderLightTarget.class, false);
		if (lightTarget != null) {
			lightTargetPoint = lightTarget.getBasePointWorldSpace();
		}

		String lightSource = parentCoreEntity.getAttributeValueAsString("IceRenderLightType");
		SceneGraphTransmitterLightType lightSourceId = SceneGraphTransmitterLightType.LIGHT_TYPE_POINT;
		if (lightSource.equals("Point Light")) {
			lightSourceId = SceneGraphTransmitterLightType.LIGHT_TYPE_POINT;
		} else if (lightSource.equals("Spot Light")) {
			lightSourceId = SceneGraphTransmitterLightType.LIGHT_TYPE_SPOT;
		} else if (lightSource.equals("Distant Light")) {
			lightSourceId = SceneGraphTransmitterLightType.LIGHT_TYPE_WORLD;
		}

		transferLight(parentCoreEntity, lightId, lightOriginPoint, lightTargetPoint, lightSourceId, null);
	}

	/**
	 * parentCoreEntity must not be null: its shadow, brightness and pulsating attributes are read
	 * below even when lightSourceData is given.
	 */
	private static void transferLight(EntityObject parentCoreEntity, long lightId, Point3f lightOriginPoint, Point3f lightTargetPoint,
			SceneGraphTransmitterLightType lightType, LightSourceAspect.LightSourceData lightSourceData) {
		Point3d offsetOrigin = getOffsetOrigin();

		// Color comes from the light data or from the "r,g,b" attribute (0-255)
		double[] color = null;
		if (lightSourceData != null) {
			color = lightSourceData.color;
		} else if (parentCoreEntity != null) {
			// For example "255,128,0" gives 1.0, about 0.502 and 0.0. Fewer than three parts
			// throws.
			String[] rgb = parentCoreEntity.getAttributeValueAsString("IceRenderLightColor").split(",");
			color = new double[] { Float.parseFloat(rgb[0]) / 255.0f, Float.parseFloat(rgb[1]) / 255.0f,
					Float.parseFloat(rgb[2]) / 255.0f };
		}

		String shadowQualityStr = parentCoreEntity.getAttributeValueAsString("IceRenderLightShadowQuality");
		// An unrecognized quality string leaves 0.
		int shadowQuality = 0;
		if (shadowQualityStr.equals("Low")) {
			shadowQuality = 1;
		} else if (shadowQualityStr.equals("Medium")) {
			shadowQuality = 2;
		} else if (shadowQualityStr.equals("High")) {
			shadowQuality = 4;
		}

		float pulsatingPeriod = parentCoreEntity.getAttributeValueAsFloat("IceRenderLightPulsatingPeriod", 0.0f);

		double[] lightAttr = fillLightParameters(lightOriginPoint, lightTargetPoint, offsetOrigin,
				lightSourceData != null ? (float) lightSourceData.brightness : parentCoreEntity.getAttributeValueAsFloat("IceRenderLightBrightness"),
				lightType, lightSourceData != null ? lightSourceData.spotAngle : parentCoreEntity.getAttributeValueAsFloat("IceRenderLightSpotAngle"), color,
				parentCoreEntity.getAttributeValueAsBoolean("IceRenderLightShadows", true), shadowQuality,
				parentCoreEntity.getAttributeValueAsFloat("IceRenderLightShadowSoftness"),
				lightType == SceneGraphTransmitterLightType.LIGHT_TYPE_POINT ? 50.0f
						: lightType == SceneGraphTransmitterLightType.LIGHT_TYPE_WORLD ? 10000 : 20,
				lightSourceData, pulsatingPeriod);

		double[] lightMatrix = getLightMatrix(lightAttr, lightType);

		Point3d basePoint = new Point3d(lightAttr[LightValuesEnum.POS_X.ordinal()], lightAttr[LightValuesEnum.POS_Y.ordinal()],
				lightAttr[LightValuesEnum.POS_Z.ordinal()]);
		if (verboseTransfer) {
			logger.info("UnigineLibrary.updateLight: " + lightId + " base:" + basePoint);
		}

		int lightState = 1;
		for (SceneGraphTransmitterAvenue avenue : SceneGraphTransmitterAvenueManager.getAvenues()) {
			avenue.updateLight(lightId, lightState, lightMatrix, lightAttr);
		}
	}

	/**
	 * Point lights keep the world axes and carry only their position. Other types point from
	 * origin to target, so the two must differ; a zero-length direction normalizes to NaN.
	 */
	public static double[] getLightMatrix(double[] lightAttr, SceneGraphTransmitterLightType type) {
		Point3d lightOrigin = new Point3d(lightAttr[LightValuesEnum.POS_X.ordinal()], lightAttr[LightValuesEnum.POS_Y.ordinal()], lightAttr[LightValuesEnum.POS_Z.ordinal()]);
		Point3d lightTarget = null;
		Vector3d movedRight = null;
		Vector3d movedUp = null;
		Vector3d movedForward = null;

		if (type == SceneGraphTransmitterLightType.LIGHT_TYPE_POINT) {
			movedRight = new Vector3d(1.0, 0.0, 0.0);
			movedUp = new Vector3d(0.0, 1.0, 0.0);
			movedForward = new Vector3d(0.0, 0.0, 1.0);

		} else {

			lightTarget = new Point3d(lightAttr[LightValuesEnum.TARGET_X.ordinal()], lightAttr[LightValuesEnum.TARGET_Y.ordinal()], lightAttr[LightValuesEnum.TARGET_Z.ordinal()]);

			movedForward = new Vector3d(lightTarget);
			movedForward.sub(lightOrigin);
			movedForward.normalize();

			movedRight = new Vector3d(1.0, 0.0, 0.0);

			// Use another reference axis when the light points along the X axis
			double differenceFromY = (movedForward.dot(movedRight) );
			// When forward lies within 0.001 of ±X, for example (1,0,0) with dot 1, a cross
			// product with X would be near zero. In that case -Y is used as the reference axis
			// instead.
			if (Math.abs(Math.abs(differenceFromY) - 1) < 0.001f) {
				movedRight = new Vector3d(0f, -1.0, 0.0);
			}

			movedUp = new Vector3d();
			// Up is right × forward. Right is then recomputed as forward × up, so all three axes
			// are mutually perpendicular.
			movedUp.cross(movedRight, movedForward);
			movedUp.normalize();

			movedRight.cross(movedForward, movedUp);
			movedRight.normalize();

			// Reverse forward so the light faces the target
			movedForward.negate();

		}

		Matrix4d lightXForm = MathUtilities.getMatrixToNewSpace(lightOrigin,
				movedRight,
				movedUp,
				movedForward);

		Vector3d eulerVec3= new Vector3d(); 
		Vector3d transVec3 = new Vector3d();
		Vector3d scaleVec3 = new Vector3d();
		// The extracted vectors feed only the verbose log. The returned array comes straight from
		// lightXForm.
		MathUtilities.extractVectorsFromMatrixIncludingNegativeScale(lightXForm, transVec3, eulerVec3, scaleVec3);
		if (verboseTransfer)
			logger.info("light matrix > "+"translation=" + transVec3 + ", rotation=" +eulerVec3+ ", scale="+scaleVec3);
		
		double[] transformMatrixD = getMatrixArray(lightXForm);
		return transformMatrixD;

	}

}
