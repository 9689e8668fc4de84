package net.lanmerex.icebox.ice3dviewer;

import com.dalmedex.icebox.engine3d.SceneGraphTransmitter;
import com.dalmedex.icebox.icecore.entity.IceEntity;
import java.awt.Component;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.swing.SwingUtilities;
import javax.vecmath.Point3f;
import net.lanmerex.StatusDisplayable;
import net.lanmerex.appviews.CommandInterator;
import net.lanmerex.icebox.IceExceptionHandler;
import net.lanmerex.icebox.ice3dviewer.chrome.ChromeCluster;
import net.lanmerex.icebox.ice3dviewer.generic3dviewer.Viewer3D;
import net.lanmerex.icebox.ice3dviewer.input.ConnexionNavigatorCanvas;
import net.lanmerex.icebox.ice3dviewer.tweakers.ControlView3DClientTweakerManager;
import net.lanmerex.icebox.ice3dviewer.tweakers.TweakerToolSet3D;
import net.lanmerex.icebox.ice3dviewer.xbox.ICEXboxController;
import net.lanmerex.icecad.Render3D;
import net.lanmerex.icelib.events.DataModelListener;
import net.lanmerex.icelib.ext3d.IceBranchGroup;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.ui.userpreferences.PropertyChangedListener;
import net.lanmerex.utilities.Utility3D;
import net.dalmedex.icebox.camera.IceCamera;
import net.dalmedex.icebox.utilities.ImagePool;
import net.dalmedex.icecore.plugin.systemInterfaces.IceMain3dViewAdapter;
import net.dalmedex.icescenegraph.cameras.Camera;
import net.dalmedex.render.RenderingLoop;
import net.dalmedex.ui.gl.IvHudRefreshListener;
import net.dalmedex.xith.MemorySensitiveGroup;

import org.apache.log4j.Logger;
import org.xith3d.base.Xith3DEnvironment;
import org.xith3d.loop.RenderLoop;
import org.xith3d.picking.AllPickListener;
import org.xith3d.picking.NearestPickListener;
import org.xith3d.render.Canvas3D;
import org.xith3d.render.CanvasPeer;
import org.xith3d.scenegraph.Appearance;
import org.xith3d.scenegraph.BranchGroup;
import org.xith3d.scenegraph.GroupNode;
import org.xith3d.scenegraph.Node;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.Texture2D;
import org.xith3d.scenegraph.TextureUnit;
import org.xith3d.utility.screenshots.ScreenshotCaptureCallback;

public class ControlView3D extends RenderLoop implements DataModelListener, StatusDisplayable, CommandInterator,
		NearestPickListener, AllPickListener, IvHudRefreshListener, ScreenshotCaptureCallback,
		PropertyChangedListener, ConnexionNavigatorCanvas, Viewer3D, RenderingLoop, ICEXboxController.XboxControllerListener {
	public static boolean removeFloors = false;
	private static Logger logger = Logger.getLogger(ControlView3D.class);
	private static volatile boolean needToRender;
	private static volatile boolean needToMarkClusters;
	private volatile boolean firstSinceRender = true;
	private ControlView3DClientTweakerManager clientTweakerManager;
	/**
	 * when false, render exceptions are passed on to the crash handler
	 */
	public static boolean RECOVER_FROM_XITH_EXCEPTIONS;
	Camera camera;
	private IceCamera iceCamera = null;
	SceneGraphShaderManager sceneGraphShaderManager = null;
	SuperShapeFactory superShapeFactory = null;
	private boolean checkForShaderErrors = false;
	/**
	 * next lighting rebuild should force use of all lights and properly exchange textures rather than a fast
	 * update of just selection and status changes.
	 */
	private boolean forceRefreshLighting = false;
	private boolean forceRebuildLighting = false;
    private BranchGroup root = new BranchGroup();
	private MemorySensitiveGroup solutionGroup = new MemorySensitiveGroup();
	private CanvasPeer cp;
	private Canvas3D canvas;
	private int listenerId;
	// Used to track where the camera has been
	private Point3f lastCamPosition = new Point3f();
	private Point3f lastCamTarget = new Point3f();
	private Solution solution;
	// used as an override that checks to see if the camera is on a script.
	private boolean cameraIsOnScript = false;
	private boolean cameraIsOnSpline = false;
	// xith environment
	private Xith3DEnvironment env;
	private static boolean isFinishedSceneGraph;
	private static boolean planarReflectionEffectsNewValue;
	private static boolean planarReflectionEffectsNeedsUpdating;
	private static boolean reflectionEffectsNewValue;
	private static boolean reflectionEffectsNeedsUpdating;
	/**
	 * array that receives the camera look-at information, initialized to 9 cells
	 */
	private float[] cameraLookAtValues = new float[9];
	private boolean discoveredNotOpen = false;
	private long renderCount = 0;
	private long renderGoal = 1;
	private static boolean correctedValues;
    private static boolean glassEffectChange;
    private static ArrayList<GlassReflectionShape> glassShapes;
    private static ArrayList<ReflectionShape> reflectionShapes;
	/** textures waiting to be freed in the render loop */
	private final ArrayList<Texture2D> texturesToFree = new ArrayList<Texture2D>();
	/**
	 * true if the 3D rendering has stopped.
	 */
	private static boolean XithStopped;
	private long lastMouseInteraction = 0;
	/**
	 * grips whose locations need updating in the render loop.
	 */
	private static HashMap<GripShape3D, GripShape3D> gripsUpdateQueue;
	/**
	 * tweaker tool sets whose scene graph nodes need updating in the render loop.
	 */
	private static HashMap<TweakerToolSet3D, TweakerToolSet3D>tweakersUpdateQueue;
	private static HashMap<TransformableEntity, Boolean> selectionUpdateQueue;
	private static boolean updateBackgroundState;

	private static class ReflectionShape {
		public Shape3D shape=null;
		public float refl_gloss = 1;
		public float reflectivity = 0;
		public ReflectionShape(Shape3D aShape, float reflectivity, float refl_gloss) {
			shape = aShape;
			this.refl_gloss = refl_gloss;
			this.reflectivity = reflectivity;
		}
	}
    private static class GlassReflectionShape {
        public Shape3D shape=null;
        public float transparency = 0;
        public GlassReflectionShape(Shape3D aShape, float transparency) {
            shape = aShape;
            this.transparency = transparency;
        }
    }

	/**
	 * Does nothing unless at least one trigger holds; pending reflection flags alone do not start
	 * a rebuild.
	 */
	private void rebuildSceneGraph(boolean isMenuRequest, boolean paintGripsForced, boolean refreshSelectionNodes, boolean isDataChange, boolean isBackgroundChange) {
		boolean isSceneGraphUpdate = false; 
		for ( IceMain3dViewAdapter viewAdapter : get3dViewAdapters() ) {
			// Every adapter is asked, even after an earlier one has already answered true.
			isSceneGraphUpdate = viewAdapter.requiresSceneGraphUpdate() || (isSceneGraphUpdate);
		}
		boolean isClientMessages = clientTweakerManager.hasMessages();
		boolean isTweakersQueue = !tweakersUpdateQueue.isEmpty();
		if ( isDataChange || paintGripsForced || refreshSelectionNodes || isBackgroundChange || isSceneGraphUpdate || isClientMessages || isTweakersQueue ) {
			try {
				if (isDataChange) {
					logger.info("rebuilding 3D scene graph");
				}
				// When the data changed, the current scene is rendered first; the solution read
				// lock is taken only then and released in the finally block only then, so both
				// depend on isDataChange.
				if (isDataChange) {
					logger.info("Render empty scene before building 3D.");
					// render current scene before rebuilding
					nextIteration(false);
					solution.getReadLock();
				}
				// Released in the finally block, so an exception in any step below still frees the
				// write lock.
				getWriteLock();

				if ( isClientMessages) {
					clientTweakerManager.processMessages();
				}
				if ( isTweakersQueue ) {
					updateTweakers();
				}
				if (isBackgroundChange) {
					rendererUpdateBackgroundAccordingToOptionsInLoop();
					updateBackgroundState = false;
				} //end isBackground
				if (reflectionEffectsNeedsUpdating) {
					setReflectionEffectsImmediate(reflectionEffectsNewValue);
					setNeedToRender();
				} //end reflectionEffectsNeedsUpdating
				if (planarReflectionEffectsNeedsUpdating) {
					setPlanarReflectionEffectsImmediate(planarReflectionEffectsNewValue);
				} //end planarReflectionEffectsNeedsUpdating

				if ( isSceneGraphUpdate ) {
					for ( IceMain3dViewAdapter viewAdapter : get3dViewAdapters() ) {
						if ( viewAdapter.requiresSceneGraphUpdate() ) {
							viewAdapter.updateSceneGraph(root);
						}
					}
				}
				setNeedToRender();
				
				
				if (isDataChange) {
					Render3D.updateInfoPanel();

					if(removeFloors)
						remove3DFloors();

					// Bounds stay ignored while the solution draws; they are switched on only for
					// the single updateBounds pass below and then switched off again.
					turnOffBoundsUpdate();
					
					// detects and recovers from memory running low.

					// Build ALL SHAPES.
					if ( isMenuRequest ) {
						// The memory counter is reset and checked only for menu-driven rebuilds.
						MemorySensitiveGroup.resetCounter();
						MemorySensitiveGroup.checkMemory(3);
					}
					solution.draw3D(solutionGroup, listenerId);
					superShapeFactory.updateSuperShapesInSceneGraph();
					
					cleanUp();
					
					if ( isMenuRequest ) {
						MemorySensitiveGroup.checkMemory(3);
						if(!MemorySensitiveGroup.isMemoryTooLow()){
							MemorySensitiveGroup.checkMemory(3);
						}
						MemorySensitiveGroup.clearEstimatedNativeByteUsage();
						
						// If memory is too low after drawing, the freshly built content and every
						// 3D cache are dropped rather than kept half-built.
						if(MemorySensitiveGroup.isMemoryTooLow()){
							Render3D.updateInfoPanel();
							solutionGroup.removeAllChildren();
							clearCaches();
							Ice3dAppearance.clearAllCaches();
							ImagePool.clearAll();
							Solution.cleanUp3DModels();
							Utility3D.clearAseFileCache();
							solution.destroy3DIncludingChildren();
							
						}
					}
					// end memory checking.

					for ( IceMain3dViewAdapter viewAdapter : get3dViewAdapters() ) {
						viewAdapter.rebuildSceneGraph(solutionGroup);
					}
					turnOnBoundsUpdate();
					solutionGroup.updateBounds(false);
					turnOffBoundsUpdate();

					// Any change to the solution group forces a full lighting rebuild.
					if ( solutionGroup.isModified() ) {
						forceRebuildLighting = true;
					}
					// Order matters: this pass strips stale environment map units and queues those
					// shapes, and the next call gives them the map for the current lighting mode.
					lookForGlassEnvMapsNeedingToChange();
					// deal with the glass shapes queue
					dealWithGlassShapesQueue();

					// Rebuild the shaders only when needed
					if ( forceRefreshLighting || forceRebuildLighting ) {

						// Lighting buttons are disabled on the Swing thread while shaders rebuild
						// and re-enabled once the rebuild returns.
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								if ( Render3D.getInstance() != null) {
									Render3D.getInstance().disableLightingButtons();
								}
							}
						});

						//used checkForShaderErrors to see if the shader actually got created, we can read this later and
						// disable lighting if needed
						checkForShaderErrors = true;
						// The HUD is off during the shader rebuild and switched back on right
						// after it.
						enableIvDesktopHud(false);
						// Tell the environment to rebuild the shader code.
						forceRebuildLighting = sceneGraphShaderManager.rebuild(forceRebuildLighting);

						enableIvDesktopHud(true);
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								if (Render3D.getInstance() != null) {
									Render3D.getInstance().enableLightingButtons();
								}
							}
						});
					}
					// Cleared on every data change, whether or not a rebuild ran.
					forceRefreshLighting = false;

					updateIceScapes(solutionGroup);

					solutionGroup.setModified(false);

					// LOD, billboard, sequence and animation collection are skipped while memory
					// is too low.
					if(!MemorySensitiveGroup.isMemoryTooLow()){
						// see if LOD extension exists
						if(useLOD()){
							collectLods();
						}
						
						// check for billboards
						collectBillboards();
				
						if(useSeqs()){
							collectSeqs();
						}
						
						if(useAnims()){
							collectAnims();
						}
					}
							
				} // end isDataChange
				// While memory is too low, selection and grip queues are neither applied nor
				// cleared, so they keep their entries.
				if(!MemorySensitiveGroup.isMemoryTooLow()){
					if ( refreshSelectionNodes) {
						updateSelectionNodes();
					} // end isSelectionChange
					if ( paintGripsForced ) {
						updateGripLocations();
					} // end paintGrips
				}

			} finally {
				releaseWriteLock();
				if ( isDataChange ) {
					// Set even when a step above threw.
					isFinishedSceneGraph = true;
					solution.releaseReadLock();
					logger.info("Finished rebuilding 3D scene graph");
				}
			}
		}
	}

	private void updateIceScapes(MemorySensitiveGroup solutionGroup) {
		Utility3D.forEach(IceBranchGroup.class, solutionGroup, new Utility3D.NodeCallback() {
			public void function(Node node) {
				SceneGraphTransmitter.updateShapesInGroup((IceBranchGroup) node);
			}
		});
		// Each super shape is queued twice under the same hash key: once with a null list, then
		// with a one-element list holding the shape.
		SuperShapeFactory.getSingleton().forEachSuperShape(solutionGroup, new Utility3D.ShapeCallback() {
			@Override
			public void function(Shape3D node) {
				// Enqueue all child shapes of any superShapes and push them to the transmitter.
				List shapeList = new ArrayList(1);
				shapeList.add(node);
				IceEntity parentEntity = Utility3D.getFirstSuperShapeEntity((SuperShape)node);
				SceneGraphTransmitter.addToUpdateQueue(parentEntity, null, node.hashCode());
				SceneGraphTransmitter.addToUpdateQueue(parentEntity, shapeList, node.hashCode());
			}
		});

	}

	/**
	 * The lock is held only for each removal; a queued shape no longer under solutionGroup is
	 * dropped without an update.
	 */
	private void dealWithGlassShapesQueue() {
		if (!glassShapes.isEmpty()) {
			while (!glassShapes.isEmpty()) {
				GlassReflectionShape updateableShape = null;
				synchronized (glassShapes) {
					updateableShape = (GlassReflectionShape) glassShapes.remove(0);
				}
				if (updateableShape != null && updateableShape.shape != null && isInGroup(solutionGroup, updateableShape.shape)) {
					Ice3dAppearance.addGlassEnvMapToShape(updateableShape.shape, updateableShape.transparency, !LightingOptions.isLightingEnabled());
				}
			}
		}
	}

    public static void setGlassEffectChange(boolean glassEffectChange) {
        ControlView3D.glassEffectChange = glassEffectChange;
    }

    /**
     * A shape is requeued when lighting is on and it still has the sine cube map, when lighting is
     * off and it has the fixed image cube map, or when glassEffectChange is set and it has the
     * fixed image map. Without transparency attributes it is requeued with transparency 0.
     */
    public void lookForGlassEnvMapsNeedingToChange() {
		// requeue glass shapes whose environment map does not match the current lighting mode
		Utility3D.forEachShape(solutionGroup, new Utility3D.ShapeCallback() {
			public void function(Shape3D shape) {
				boolean updateTransparency = false;
				Appearance appear = shape.getAppearance();
				if (appear != null) {
					int envIndex = Ice3dAppearance.getEnvMapIndex(appear);
					if (envIndex != -1) {
						if ( LightingOptions.isLightingEnabled()
								&& appear.getTexture(envIndex) == Ice3dAppearance.getSineCubeMap() ) {
							addToGlassShapeQueue(shape, appear.getTransparencyAttributes() != null ? appear.getTransparencyAttributes().getTransparency() : 0);
							updateTransparency = true;
						} else if ( !LightingOptions.isLightingEnabled()
								&& appear.getTexture(envIndex) == Ice3dAppearance.getFixedImageCubeMap() ) {
							addToGlassShapeQueue(shape, appear.getTransparencyAttributes() != null ? appear.getTransparencyAttributes().getTransparency() : 0);
							updateTransparency = true;
						} else if ( glassEffectChange
								&& appear.getTexture(envIndex) == Ice3dAppearance.getFixedImageCubeMap() ) {
							addToGlassShapeQueue(shape, appear.getTransparencyAttributes() != null ? appear.getTransparencyAttributes().getTransparency() : 0);
							updateTransparency = true;
						}
						if (updateTransparency) {
							removeGlassTextureUnit(appear, envIndex);
						}
					}
				}
			}
		});
	}
	
	/**
	 * Drops the unit at envIndex and keeps the rest in order; for example, units 0, 1, 2 with
	 * envIndex 1 leave units 0 and 2. A single unit leaves null texture units.
	 */
	private static void removeGlassTextureUnit(Appearance appear,
			int envIndex) {
		if (envIndex != -1) {
			TextureUnit[] legacyTxUnits = appear.getTextureUnits();
			if (legacyTxUnits.length > 1) {
				TextureUnit[] newTxUnits = new TextureUnit[legacyTxUnits.length -1];
				int i2 = 0;
				for (int i = 0; i < legacyTxUnits.length; i++) {
					if (i != envIndex) {
						newTxUnits[i2] = (TextureUnit) legacyTxUnits[i];
						i2++;
					}
				}
				appear.setTextureUnits(newTxUnits);
			} else {
				appear.setTextureUnits((TextureUnit[]) null);
			}
		}
	}

	/**
	 * True when any ancestor of the shape, direct parent included, is the group; false for a shape
	 * with no parent.
	 */
	private static boolean isInGroup(GroupNode group, Shape3D shape) {
		boolean inGroup = false;
		GroupNode parent = shape.getParent();
		while (parent != null) {
			if (group == parent) {
				inGroup = true;
				break;
			}
			parent = parent.getParent();
		}
		return inGroup;
	}

	/**
	 * checks if it is time to render the next frame
	 */
	private void renderFrame(boolean isRebuild, boolean renderSelection) {
		try {
			// Renders whenever something requested it or the camera is driven by a script or
			// spline, then records the rendered camera; cells 0 to 2 hold position and 3 to 5 the
			// target.
			if (needToRender || cameraIsOnScript || cameraIsOnSpline || renderSelection) {
				renderSceneCore(isRebuild);
				// remember the camera values that were rendered
				lastCamPosition.x = cameraLookAtValues[0];
				lastCamPosition.y = cameraLookAtValues[1];
				lastCamPosition.z = cameraLookAtValues[2];
				lastCamTarget.x = cameraLookAtValues[3];
				lastCamTarget.y = cameraLookAtValues[4];
				lastCamTarget.z = cameraLookAtValues[5];
				needToRender = false;
				firstSinceRender = true;
				

			} else {
				// One extra frame is rendered after the last requested one; after that, idle
				// passes only let the camera try to update.
				if(firstSinceRender){
					renderSceneCore(isRebuild);
					firstSinceRender=false;
				}
				if ( iceCamera != null ) {
					iceCamera.tryToUpdate(this,camera.getCameraOrigin(),camera.getCameraTarget(),null,null,false);
				}
			}
		} catch (IndexOutOfBoundsException ex) {
			logger.error("3D Render failed to render frame...", ex);
		} catch (Exception ex) {
			logger.error("3D Render failed", ex);
			if (!RECOVER_FROM_XITH_EXCEPTIONS)
				IceExceptionHandler.handleCrash("3D Render failed", ex);
		}
		// Logs at 1, 10, 100, 1000 renders and so on, as the goal grows tenfold after each
		// message.
		if (renderCount == renderGoal) {
			logger.info("ICE3D has rendered the scene successfully "
					+ renderCount + " times.");
			renderGoal = renderGoal * 10;
		}
	}

	private void renderSceneCore(boolean isBuilding) {
		sceneGraphShaderManager.updateView();
		for ( IceMain3dViewAdapter viewAdapter : get3dViewAdapters() ) {
			viewAdapter.renderScene();
		}

		nextIteration(false);
		renderCount++;
		if(isBuilding){
			logger.info("rendered scene successfully after rebuild");
		}
		// Shader errors are checked only after a lighting rebuild, and only with lighting enabled;
		// the flag stays set until an error is found.
		if ( checkForShaderErrors ) {
			if ( LightingOptions.isLightingEnabled() ) {
				if ( ShaderManager.getInstance().hasShaderErrors() ) {
					LightingOptions.setLightingError(true);
					checkForShaderErrors = false;
				}
			}
		}

	}

	private boolean is3DOpen() {
		boolean isOpen = true;
		if ( !Render3D.isOpen() ) {
			isOpen = false;
			if ( !discoveredNotOpen ) {
				logger.info("3D Window was closed.");
				clearSelectionQueue();
				discoveredNotOpen = true;
			}
			// While the window is closed, each pass sleeps 250 ms; the selection queue is cleared
			// only the first time the closed window is noticed.
			try {
				Thread.sleep(250);
			} catch (InterruptedException iex) {
			}
		}
		return isOpen;
	}

	/**
	 * Frees one texture per call, oldest first, and requests a render.
	 */
	private void freeTextures() {
		if (texturesToFree.size() > 0) {
			logger.info("Freeing certain textures");
			synchronized (texturesToFree) {
				texturesToFree.get(0).freeOpenGLResources(canvas);
				texturesToFree.remove(0);

			}
			setNeedToRender();
		}
	}

	public void updateChromeEffects() {
		if ( hasReflectionEffects() ) {
			if (needToMarkClusters) {
			    needToMarkClusters = false;
			    ChromeCluster.enableChromeClusterMarking();
			    ChromeCluster.markClusters(null);

			    ChromeCluster.disableChromeClusterMarking();
			}
			if (!reflectionShapes.isEmpty()) {
				ReflectionShape updateableShape = null;
				while (!reflectionShapes.isEmpty() ) {
					synchronized (reflectionShapes) {
						updateableShape = (ReflectionShape) reflectionShapes.remove(0);
					}
						ChromeCluster.addToNewOrNearestCluster(updateableShape.shape, updateableShape.reflectivity, updateableShape.refl_gloss);
				}
				ChromeCluster.requestCheckForUpdated();
			}
			// update the clusters only when the mouse has been idle for a moment and no movement is scheduled
			if (ChromeCluster.clusterNeedsUpdate()) {
				// Cluster updates wait until more than 0.2 s have passed since the last mouse
				// interaction, i.e. over 200,000,000 ns.
				if ( ((System.nanoTime() - lastMouseInteraction) * 0.000000001F) > 0.2f ) {
					if ( !this.scheduledMovement() ) {
						ChromeCluster.updateChromeClusters(this,env, solutionGroup);
					}
				}
			}
		}
	}

	public void render() {
		nextIteration(true);
	}

	/**
	 * Queues a glass shape for its environment map update.
	 */
    public static void addToGlassShapeQueue(Shape3D shape, float transparency) {
		// Shapes are ignored when reflection effects are off or the shape is null.
		if (hasReflectionEffects()) {
			if (shape != null) {
				synchronized (glassShapes) {
					glassShapes.add(new GlassReflectionShape(shape, transparency));
				}
				setNeedToRender();
			}
		}

	}

	public static void addReflectionTextures(Shape3D shape, float reflectivity, float refl_gloss) {
		if (hasReflectionEffects()) {
			if (shape != null) {
				synchronized (reflectionShapes) {
					reflectionShapes.add(new ReflectionShape(shape, reflectivity, refl_gloss));
				}
				setNeedToRender();
			}
		}
	}

	/**
	 * Updates the queued grips' locations and bounds, then clears the queue.
	 */
	private void updateGripLocations() {
		// The map serves as a set, so a grip queued twice is updated once.
		synchronized (gripsUpdateQueue) {
			for ( GripShape3D grip : gripsUpdateQueue.keySet() ) {
				grip.updateGripLocation();
				updateBounds(grip);
			}
			gripsUpdateQueue.clear();
		}
	}
	
	// lets the queued tweaker tool sets update the scene graph.
	private void updateTweakers() {
		synchronized (tweakersUpdateQueue) {
			for ( TweakerToolSet3D tweaker : tweakersUpdateQueue.keySet() ) {
				tweaker.updateSceneGraph();
			}
			tweakersUpdateQueue.clear();		
		}
	}
	
	private void updateSelectionNodes() {

		// update scene graph for most recent selection/deselection.
		synchronized (selectionUpdateQueue) {
			// If no queued entry is a selection, including an empty queue, the picked shape is
			// deselected.
			boolean needTransmit = true;
			for ( Map.Entry<TransformableEntity, Boolean > selectDataPair : selectionUpdateQueue.entrySet() ) {
				TransformableEntity selectedShape = selectDataPair.getKey();
				boolean entityIsSelected = selectDataPair.getValue();
				if ( entityIsSelected ) {
					needTransmit = false;
				}
				selectedShape.update3DSelectNodesFrom3DLoop(entityIsSelected, null);
			}
			if ( needTransmit ) {
				deselectPickedShape();
			}
			selectionUpdateQueue.clear();
		}

	}

	/**
	 * The node is left ignoring bounds afterwards, even if it did not before the call.
	 */
	public static void updateBounds(Node sNode) {
		if (sNode != null) {
			Utility3D.traverseSetIgnoreBounds(sNode, false);
			sNode.updateBounds(false);
			Utility3D.traverseSetIgnoreBounds(sNode, true);
		}
	}


	/**
	 * Requests a screenshot, renders a frame for it and returns the first captured image, or null.
	 */
	public BufferedImage captureSingleScreenshotFromXith( boolean highRes, boolean mustHaveFrame ) {
		// Passing this as the callback only when mustHaveFrame is set; the explicit render below
		// is what produces the capture.
		cp.getRenderPeer().takeScreenshot(null,highRes, mustHaveFrame ? this : null );
		logger.info("Render for screenshot.");
		// must render explicitly for the screenshot request
		nextIteration(true);
		// Only the first captured image is returned; any others are discarded with the clear.
		ArrayList image = cp.getRenderPeer().getAndClearScreenshots();
		BufferedImage outImage = null;
		if ( image.size()  > 0 ) {
			outImage=	(BufferedImage)image.get(0);
		}
		return outImage;
	}

	public void setupCameraPositionDependentItems(javax.vecmath.Tuple3f newCameraPosition, boolean updatePosition, boolean updateAngle) {
		// Nothing is updated when neither position nor angle changed.
		if ( updatePosition || updateAngle ) {
			if(useLOD()){
				setupLods(newCameraPosition);
			}
			updateBillboards(newCameraPosition);

		} 
	}

	public boolean cameraHasMovedOrRotated() {
		boolean changed = false;
		// check first time and anything changes
		if (correctedValues || lastCamPosition.x != cameraLookAtValues[0]
				|| lastCamPosition.y != cameraLookAtValues[1]
				|| lastCamPosition.z != cameraLookAtValues[2]
				|| lastCamTarget.x != cameraLookAtValues[3]
				|| lastCamTarget.y != cameraLookAtValues[4]
				|| lastCamTarget.z != cameraLookAtValues[5]) {
			changed = true;
		}
		return changed;
	}


	public void turnOffBoundsUpdate() {
		Utility3D.traverseSetIgnoreBounds(solutionGroup, true);

	}

	public void turnOnBoundsUpdate() {
		Utility3D.traverseSetIgnoreBounds(solutionGroup, false);
	}

	/**
	 * A null texture is ignored; queued ones are freed later in the render loop, one per pass.
	 */
	public void freeTexture(Texture2D txt) {
		if (txt != null)
			synchronized (texturesToFree) {
				texturesToFree.add(txt);
			}
	}

	public Component get3dComponent() {
		Component comp = null;
		// Null until the canvas and its peer exist.
		if ( canvas != null && canvas.getPeer() != null ) {
			comp = (Component) canvas.getPeer().getComponent();
		}
		return comp;
	}

	public static void setXithStopped(boolean xithStopped) {
		ControlView3D.XithStopped = xithStopped;
	}


}
