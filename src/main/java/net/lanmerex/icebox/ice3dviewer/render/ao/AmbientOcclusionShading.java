/*
 * Bakes ambient occlusion for the Shape3D nodes under the given groups and puts the resulting
 * textures on those shapes. Every public overload funnels into the private shade3dShapes. That
 * method collects occluding geometry, adds optional ghost floor planes sized from the combined
 * bounds, and then takes one of two paths. It either runs a blocking shading pass on a daemon
 * AOWorkerThread and stores the results, or, in composite mode, starts an analyzing worker and
 * returns it once analysis ends. storeShadingResults holds the ControlView3D scene-graph lock
 * while it swaps geometry and texture units.
 */
package net.lanmerex.icebox.ice3dviewer.render.ao;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.lanmerex.icebox.ice3dviewer.ControlView3D;
import net.lanmerex.icebox.ice3dviewer.Ice3dAppearance;
import net.lanmerex.utilities.Utility3D;
import net.dalmedex.icebox.utilities.ImagePool;
import net.dalmedex.render.baking.ao.AmbientOcclusionObject;
import net.dalmedex.render.baking.ao.AmbientOcclusionOptions;
import net.dalmedex.render.baking.ao.AoGeometry;
import net.dalmedex.render.renderstyles.RenderStyleShadingEnum;

import org.apache.log4j.Logger;
import org.jagatoo.opengl.enums.TextureMode;
import org.xith3d.scenegraph.Appearance;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.IndexedTriangleArray;
import org.xith3d.scenegraph.Node;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.Texture2D;
import org.xith3d.scenegraph.TextureUnit;
import org.xith3d.scenegraph.TriangleArray;

public class AmbientOcclusionShading {
	private static Logger logger = Logger.getLogger(AmbientOcclusionShading.class);

	/**
	 * Shades a list of shapes and stores the results
	 * 
	 * @param shapeGroups
	 *            The shapes to shade - include shapes out of frustum
	 */
	public static void shade3dShapes(List<Group> shapeGroups) {
		// Null options are replaced by a default AmbientOcclusionOptions in the private overload;
		// composite is false, so this call blocks until shading finishes and the results are
		// stored.
		shade3dShapes(shapeGroups, null);
	}

	/**
	 * Shades a list of shapes and stores the results
	 * 
	 * @param shapeGroups
	 *            The shapes to shade - include shapes out of frustum
	 */
	public static void shade3dShapes(List<Group> shapeGroups, AmbientOcclusionOptions aoOptions) {
		shade3dShapes(shapeGroups, aoOptions, false, null, false);
	}

	/**
	 * Shades a list of shapes and stores the results
	 * 
	 * @param shapeGroups
	 *            The shapes to shade - include shapes out of frustum
	 */
	public static void shade3dShapes(List<Group> shapeGroups, AmbientOcclusionOptions aoOptions, AOWorkerThread thread) {
		// A non-null thread forces the blocking path in the private overload, whatever composite
		// would be; shading runs on a new worker built in executeShading.
		shade3dShapes(shapeGroups, aoOptions, false, thread, false);
	}

	/**
	 * Shades a list of shapes
	 * 
	 * @param shapeGroups
	 *            The shapes to shade - include shapes out of view
	 * @param rebuildUV
	 *            Rebuilds the UV map
	 * @return the analyzing worker thread in composite mode, otherwise null
	 */
	public static AOWorkerThread shade3dShapes(List<Group> shapeGroups, AmbientOcclusionOptions aoOptions, boolean composite, boolean rebuildUV) {
		// Only composite true with no worker returns a running analysis worker; every other case
		// returns null after shading is stored.
		return shade3dShapes(shapeGroups, aoOptions, composite, null, rebuildUV);

	}

	private static AOWorkerThread shade3dShapes(List<Group> shapeGroups, AmbientOcclusionOptions aoOptions, boolean composite, AOWorkerThread workerThread, boolean rebuildUV) {
		try {
			// Registers the current view as the rendering loop for occlusion objects before any
			// geometry is collected or shaded.
			AmbientOcclusionObject.setRenderingLoop(ControlView3D.getControlView3D());
			ArrayList<AoGeometry> occludingGeoms = prepareListToShade(shapeGroups);
			// With nothing to occlude, no thread is started and null is returned even in composite
			// mode.
			if (occludingGeoms.isEmpty()) {
				return null;
			}
			if (aoOptions == null) {
				aoOptions = new AmbientOcclusionOptions();
			}
			
			// Ghost planes are added after the real occluders are gathered; each plane measures
			// only non-ghost geometry, so one plane never enlarges the next.
			if(!aoOptions.getGhostFloors().isEmpty()) {
				for(AmbientOcclusionOptions.GhostPlane ghostPlane: aoOptions.getGhostFloors()) {
					addGhostFloorObject(occludingGeoms, ghostPlane);
				}
			}

			// Blocking shading runs unless composite is requested without a worker; only the
			// analysis path hands a thread back.
			if (workerThread != null || !composite) {
				executeShading(occludingGeoms, aoOptions);
				storeShadingResults(occludingGeoms);
				return null;
			} else {
				return executeShadingAnalyzation(occludingGeoms, aoOptions, rebuildUV);
			}
		} catch (Exception e) {
			// Any failure is logged and null returned, the same result as empty input.
			logger.error("Problem shading objects.", e);
		}
		return null;
	}

	/**
	 * Unions the AABBs of non-ghost geometry, laid out as min x, y, z then max x, y, z, and builds
	 * a two-sided quad padded 30 units past the extents; for example, x from 0 to 10 gives a quad
	 * from -30 to 40.
	 */
	private static void addGhostFloorObject(ArrayList<AoGeometry> occludingGeoms,  AmbientOcclusionOptions.GhostPlane ghostPlane) {
		float[] totalAABB = {Float.POSITIVE_INFINITY,Float.POSITIVE_INFINITY,Float.POSITIVE_INFINITY,Float.NEGATIVE_INFINITY,Float.NEGATIVE_INFINITY,Float.NEGATIVE_INFINITY}; 
		for(AoGeometry geom: occludingGeoms) {
			if(!geom.isGhostObject()) {
				for(int i = 0; i < 3; i++) {
					if(geom.getAABB()[i] < totalAABB[i]) {totalAABB[i] = geom.getAABB()[i];}
					if(geom.getAABB()[i+3] > totalAABB[i+3]) {totalAABB[i+3] = geom.getAABB()[i+3];}
				}
			}
		}
		// If no non-ghost geometry exists, the minimum stays +infinity and no floor is added.
		if(!Float.isInfinite(totalAABB[0])) {
			// The distance offsets the plane from the minimum along its normal axis; with a
			// minimum z of 2 and a distance of -1, an XY plane sits at z = 1.
			float floorPos = (float) ghostPlane.getFloorDistance();
			
			// Six vertices per face; the arrays hold twelve vertices, which is 36 coordinates and
			// 24 texture coordinates.
			int indices = 6;
			// two triangles for the front face, mirrored below for the back face
			float[] coordinates = new float[3*(indices*2)];
			float[] texCoords = new float[2*(indices*2)];
			// The XY quad is the triangles (minX,minY),(maxX,minY),(maxX,maxY) and
			// (minX,minY),(maxX,maxY),(minX,maxY), with UVs at the matching 0 to 1 corners.
			if(ghostPlane.getGhostFloorOrientation() == AmbientOcclusionOptions.PlaneOrientation.XY_PLANE) {
				coordinates[0] = (totalAABB[0]-30.0f);
				coordinates[1] = (totalAABB[1]-30.0f);
				coordinates[2] = (totalAABB[2]+floorPos);
				
				texCoords[0] = (float) 0.0;
				texCoords[1] = (float) 0.0;
				
				coordinates[3] = (totalAABB[3]+30.0f);
				coordinates[4] = (totalAABB[1]-30.0f);
				coordinates[5] = (totalAABB[2]+floorPos);
				
				texCoords[2] = (float) 1.0;
				texCoords[3] = (float) 0.0;
				
				coordinates[6] = (totalAABB[3]+30.0f);
				coordinates[7] = (totalAABB[4]+30.0f);
				coordinates[8] = (totalAABB[2]+floorPos);
				
				texCoords[4] = (float) 1.0;
				texCoords[5] = (float) 1.0;
				
				coordinates[9] = (totalAABB[0]-30.0f);
				coordinates[10] = (totalAABB[1]-30.0f);
				coordinates[11] = (totalAABB[2]+floorPos);
				
				texCoords[6] = (float) 0.0;
				texCoords[7] = (float) 0.0;
				
				coordinates[12] = (totalAABB[3]+30.0f);
				coordinates[13] = (totalAABB[4]+30.0f);
				coordinates[14] = (totalAABB[2]+floorPos);
				
				texCoords[8] = (float) 1.0;
				texCoords[9] = (float) 1.0;
				
				coordinates[15] = (totalAABB[0]-30.0f);
				coordinates[16] = (totalAABB[4]+30.0f);
				coordinates[17] = (totalAABB[2]+floorPos);
				
				texCoords[10] = (float) 0.0;
				texCoords[11] = (float) 1.0;
			} else if(ghostPlane.getGhostFloorOrientation() == AmbientOcclusionOptions.PlaneOrientation.XZ_PLANE) {
				coordinates[0] = (totalAABB[0]-30.0f);
				coordinates[1] = (totalAABB[1]+floorPos);
				coordinates[2] = (totalAABB[2]-30.0f);
				
				texCoords[0] = (float) 0.0;
				texCoords[1] = (float) 0.0;
				
				coordinates[3] = (totalAABB[3]+30.0f);
				coordinates[4] = (totalAABB[1]+floorPos);
				coordinates[5] = (totalAABB[2]-30.0f);
				
				texCoords[2] = (float) 1.0;
				texCoords[3] = (float) 0.0;
				
				coordinates[6] = (totalAABB[3]+30.0f);
				coordinates[7] = (totalAABB[1]+floorPos);
				coordinates[8] = (totalAABB[5]+30.0f);
				
				texCoords[4] = (float) 1.0;
				texCoords[5] = (float) 1.0;
				
				coordinates[9] = (totalAABB[0]-30.0f);
				coordinates[10] = (totalAABB[1]+floorPos);
				coordinates[11] = (totalAABB[2]-30.0f);
				
				texCoords[6] = (float) 0.0;
				texCoords[7] = (float) 0.0;
				
				coordinates[12] = (totalAABB[3]+30.0f);
				coordinates[13] = (totalAABB[1]+floorPos);
				coordinates[14] = (totalAABB[5]+30.0f);
				
				texCoords[8] = (float) 1.0;
				texCoords[9] = (float) 1.0;
				
				coordinates[15] = (totalAABB[0]-30.0f);
				coordinates[16] = (totalAABB[1]+floorPos);
				coordinates[17] = (totalAABB[5]+30.0f);
				
				texCoords[10] = (float) 0.0;
				texCoords[11] = (float) 1.0;
			}
			int maxIndex = 2*indices;
			// Vertex i copies vertex 11-i, so vertex 6 takes 5, vertex 7 takes 4, and so on down
			// to vertex 11 taking 0; this reverses the order of the first face for the second.
			for(int i = maxIndex/2; i<maxIndex; i++) {
				coordinates[3*i] = coordinates[3*(maxIndex-i-1)];
				coordinates[3*i+1] = coordinates[3*(maxIndex-i-1)+1];
				coordinates[3*i+2] = coordinates[3*(maxIndex-i-1)+2];
				
				texCoords[2*i] = texCoords[2*(maxIndex-i-1)];
				texCoords[2*i+1] = texCoords[2*(maxIndex-i-1)+1];
			}
			
			// Non-indexed array of twelve vertices; the same UVs go into texture units 0 and 1.
			TriangleArray ta = new TriangleArray(coordinates.length / 3);
			ta.setCoordinates(0, coordinates);
			ta.setTextureCoordinates(0, 0, 2, texCoords);
			ta.setTextureCoordinates(1, 0, 2, texCoords);
			Shape3D floor = new Shape3D(ta);
			
			// make sure the floor has an appearance
			floor.getAppearance(true);
			
			XithAoGeometry ghostFloor = new XithAoGeometry(floor);
			// Marked as ghost so storeShadingResults skips it and later bounds passes ignore it.
			ghostFloor.setGhost(true);
			occludingGeoms.add(ghostFloor);
			
		}
		
	}

	/**
	 * Prepares list of shapes to shade
	 * 
	 * @param shapeGroups
	 * @return A list of aoGeometry with occlusion flags
	 */
	private static ArrayList<AoGeometry> prepareListToShade(List<Group> shapeGroups) {
		ArrayList<Shape3D> initialShapes = new ArrayList<Shape3D>(0);

		// collect all shapes
		for (Group group : shapeGroups) {
			// The callback adds every Shape3D the utility visits under each group.
			Utility3D.forEach_ignoreTrivial(Shape3D.class, group, new Utility3D.NodeCallback() {

				@Override
				public void function(Node node) {
					initialShapes.add((Shape3D) node);
				}
			});
		}

		ArrayList<AoGeometry> occludingGeoms = new ArrayList<AoGeometry>(0);

		// flag shapes as occluders and non-occluders
		for (Shape3D shape : initialShapes) {
			AoGeometry geom = new XithAoGeometry(shape);
			// Shapes that cannot occlude are dropped here, so they are neither shaded nor given
			// textures.
			if (geom.canOcclude()) {
				occludingGeoms.add(geom);
			}
		}
		return occludingGeoms;
	}

	static private AOWorkerThread executeShadingAnalyzation(ArrayList<AoGeometry> occludingGeoms, AmbientOcclusionOptions aoOptions, boolean rebuildUV) {
		// The true flag and rebuildUV select the analysis mode of the worker, unlike the
		// two-argument constructor used for blocking shading.
		AOWorkerThread workerThread = new AOWorkerThread(RenderStyleShadingEnum.TEXTURE_AO_SHADED, occludingGeoms, true, rebuildUV);
		workerThread.setAoOptions(aoOptions);
		Thread thread = new Thread(workerThread);
		thread.setName("AOWorkerThread");
		thread.setDaemon(true);
		thread.start();

		// Polls once a second; an interrupted sleep is swallowed and polling continues until
		// isAnalyzing turns false.
		while (workerThread.isAnalyzing()) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				// Ignore thread sleep failures
			}
		}

		return workerThread;
	}

	static private void executeShading(ArrayList<AoGeometry> occludingGeoms, AmbientOcclusionOptions aoOptions) {
		// Same shading style as the analysis path, built without the composite flags.
		AOWorkerThread workerThread = new AOWorkerThread(RenderStyleShadingEnum.TEXTURE_AO_SHADED, occludingGeoms);
		workerThread.setAoOptions(aoOptions);
		executeShading(workerThread);
	}

	static private void executeShading(AOWorkerThread workerThread) {
		Thread thread = new Thread(workerThread);
		thread.setName("AOWorkerThread");
		// Daemon, so a worker still running does not keep the JVM alive.
		thread.setDaemon(true);
		thread.start();
		// Polls every 100 ms and returns only after the worker reports it is no longer shading.
		while (workerThread.isShading()) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				// Ignore thread sleep failures
			}
		}
	}

	/**
	 * Stores shading geometry rendered from the AoWorker
	 **/
	static public void storeShadingResults(ArrayList<AoGeometry> occludingGeoms) {
		ControlView3D controlView3D = ControlView3D.getControlView3D();
		try {
			if(controlView3D != null) {
				// The lock is held across every geometry and texture swap and is released in
				// finally, even if a cast or a texture lookup throws.
				controlView3D.lockSceneGraph();
			}
			for (AoGeometry geom : occludingGeoms) {
				if(geom.isGhostObject()) {
					continue;
				}
				// The cast holds for lists built by this class, where every non-ghost entry is an
				// XithAoGeometry.
				XithAoGeometry occludingGeom = (XithAoGeometry) geom;
				Appearance appearance = occludingGeom.getShape().getAppearance();
				TextureUnit[] textures = appearance.getTextureUnits();
				Texture2D aoTexture2d = null;
				try {
					aoTexture2d = ImagePool.getImagePool().getTexture(occludingGeom.getAoTexture(), false, false);

					IndexedTriangleArray ita = occludingGeom.getIndexedGeom();

					// The geometry is swapped only after the texture loads; on IOException the
					// shape keeps its old geometry and textures.
					occludingGeom.getShape().setGeometry(ita);
				} catch (IOException e) {
					logger.error("Unable to load ambient occlusion texture");
				}
				if (aoTexture2d != null) {

					// Without UVs, every existing unit is replaced by a single AO unit.
					if (occludingGeom.getUvCoords() == null) {
						textures = new TextureUnit[1];
						textures[0] = Ice3dAppearance.getNewOrExistingTextureUnit(aoTexture2d,
								Ice3dAppearance.getNewOrExistingTextureAttributes(TextureMode.MODULATE));
						appearance.setTextureUnits(textures);
					} else if (occludingGeom.getColorsFrom() == 0 && textures != null) {
						TextureUnit[] oldTextures = textures;
						textures = new TextureUnit[2];
						textures[0] = 
							Ice3dAppearance.getNewOrExistingTextureUnit(aoTexture2d, Ice3dAppearance.getNewOrExistingTextureAttributes(TextureMode.MODULATE));
						textures[1] = oldTextures[0];
						appearance.setTextureUnits(textures);
					} else {
						// Otherwise AO overwrites unit 0 of the existing array, or fills a new
						// one-element array; every case uses MODULATE.
						if (textures == null) {
							textures = new TextureUnit[1];
						}
						textures[0] = 
							Ice3dAppearance.getNewOrExistingTextureUnit(aoTexture2d, Ice3dAppearance.getNewOrExistingTextureAttributes(TextureMode.MODULATE));
						appearance.setTextureUnits(textures);
					}
				}
			}
		} finally {
			if (controlView3D != null) {
				controlView3D.unlockSceneGraph();
			}
		}

	}
}
