package net.lanmerex.icebox.ice3dviewer;
import com.dalmedex.icebox.engine3d.neuron.PerceptionNeuron;
import java.awt.KeyboardFocusManager;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import javax.swing.JFrame;
import javax.vecmath.Color3f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.IceApp;
import net.lanmerex.StatusDisplayable;
import net.lanmerex.appviews.CommandInterator;
import net.lanmerex.icebox.canvas2d.Ice2DLayerNode;
import net.lanmerex.icebox.ice3dviewer.animation.AnimatingStateManager;
import net.lanmerex.icebox.ice3dviewer.generic3dviewer.Viewer3D;
import net.lanmerex.icebox.ice3dviewer.input.ConnexionNavigatorCanvas;
import net.lanmerex.icebox.ice3dviewer.postprocess.DOFEffect;
import net.lanmerex.icebox.ice3dviewer.preprocess.CleanUpPreProcess;
import net.lanmerex.icebox.ice3dviewer.xbox.ICEXboxController;
import net.lanmerex.icecad.Render3D;
import net.lanmerex.icelib.events.DataModelListener;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.commandmodules.Command;
import net.lanmerex.icelib.ui.userpreferences.PropertyChangedListener;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.PersistentFileManager;
import net.lanmerex.utilities.Utility3D;
import net.dalmedex.IceRender;
import net.dalmedex.finalrender.FinalRenderOptions;
import net.dalmedex.icebox.camera.IceCamera;
import net.dalmedex.icebox.icerender.IceRenderClient;
import net.dalmedex.icebox.utilities.IceResource;
import net.dalmedex.icebox.utilities.ImagePool;
import net.dalmedex.icecore.plugin.PluginManager;
import net.dalmedex.icecore.plugin.systemInterfaces.IceMain3dViewAdapter;
import net.dalmedex.icescenegraph.cameras.Camera;
import net.dalmedex.render.RenderingLoop;
import net.dalmedex.render.effects.dof.DOFEffectSettings;
import net.dalmedex.ui.backgrounds.BackgroundsDialog;
import net.dalmedex.ui.gl.IvHud;
import net.dalmedex.ui.gl.IvHudRefreshListener;

import org.apache.log4j.Logger;
import org.openmali.vecmath2.Colorf;
import org.openmali.vecmath2.Tuple3f;
import org.xith3d.base.Xith3DEnvironment;
import org.xith3d.loop.RenderLoop;
import org.xith3d.picking.AllPickListener;
import org.xith3d.picking.NearestPickListener;
import org.xith3d.scenegraph.BranchGroup;
import org.xith3d.scenegraph.GroupNode;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.Switch;
import org.xith3d.scenegraph.Texture2D;
import org.xith3d.utility.screenshots.ScreenshotCaptureCallback;

/**
 * The 3D view's render loop. It also handles picking, HUD, screenshot, preference, 3D mouse and
 * Xbox controller callbacks. Much of its state is static, so it is shared by the one active view.
 */
public class ControlView3D extends RenderLoop implements DataModelListener, StatusDisplayable, CommandInterator, NearestPickListener, AllPickListener, IvHudRefreshListener, ScreenshotCaptureCallback , PropertyChangedListener, ConnexionNavigatorCanvas, Viewer3D, RenderingLoop, ICEXboxController.XboxControllerListener{
	
	private static Logger logger = Logger.getLogger( ControlView3D.class );
    
    private static Texture2D backgroundGradientTexture;  // Gradient background
    private static Texture2D backgroundSkyTexture1;  // Sky background
    private static Texture2D backgroundSkyTexture2;
    private static Texture2D backgroundSkyTexture3;
    private static Texture2D backgroundSkyUserChoice;
    
    private static IceResource backgroundUserChoiceFile;

    private CameraOverride cameraOverride = null;

    /**
     * Depth of field rendering effect
     */
	private static DOFEffect dofEffect;
	
    /**
     * The settings of the depth of field effect.
     */
	private static DOFEffectSettings dofEffectSettings = new DOFEffectSettings();

    /** 
     * The camera of the 3D view.
     */
    Camera camera;
	private IceCamera iceCamera = null;
	
    /**
     * The group holding the foreground nodes.
     */
    private BranchGroup foregroundGroup = new BranchGroup();

    /**
     * The switch that controls the grid display.
     */
    private Switch gridSwitch = new Switch();

    private AnimatingStateManager animatingManager = new AnimatingStateManager();
    private Solution solution;
	private JFrame parentFrame;
	private boolean spinOn = false;
	
	public static enum ClayModelMode { MIXED_MODE, FULL_CLAY }; 

	private Xith3DEnvironment env;
	private CleanUpPreProcess cleanUpPreProcess;
	
	/**
	 * Reports whether the scene graph has been built once, through isBuiltOnce.
	 */
	private static boolean isFinishedSceneGraph = false;
	private static HashSet<RealTimeEntity> realTimeEntities;
	
	private static boolean backgroundUserImageLoaded = false;

	private static boolean requestCameraOverrideChange = false;
	private static CameraOverride nextCameraOverride;
	

    /**
     * Returns null when the paint type is neither GRADIENT nor IMAGE. In IMAGE mode, any choice
     * other than PREDEF2, PREDEF3 or USER_CHOICE falls back to the first sky texture.
     */
    public static final Texture2D getTextureAccordingToBackgroundOptions() {
		
		Texture2D texture = null;
		
		// Gradient
		if ( BackgroundsDialog.BACKGROUND_PAINT_TYPE == BackgroundsDialog.BackgroundPaintType.GRADIENT ) { 
			texture = backgroundGradientTexture;
		} 
		// Image
		else if ( BackgroundsDialog.BACKGROUND_PAINT_TYPE == BackgroundsDialog.BackgroundPaintType.IMAGE ) {
			
			switch (BackgroundsDialog.IMAGE_CHOICE) {
			
				case PREDEF2:
					texture = backgroundSkyTexture2;
					break;
					
				case PREDEF3:
					texture = backgroundSkyTexture3;
					break;
					
				case USER_CHOICE:
					texture = backgroundSkyUserChoice;
					break;
					
				default:
					texture = backgroundSkyTexture1;
			}
		} 
		
		return texture;
	}

	/**
	 * Set the color of the grid lines.
	 */
	public static void setGridColor(Color3f color){
		ControlView3D cv3d = getControlView3D();
		if(cv3d != null){
			Utility3D.traverseSetColor(cv3d.gridSwitch, new Colorf(color.x, color.y, color.z));
		}
	}
	
	/**
	 * Update the background using a color gradient.
	 */
	public static void rendererUpdateBackgroundGradientTexture(){
		
		try {
			backgroundGradientTexture = ImagePool.getImagePool().getTexture( BackgroundsDialog.getGradientImage(), true, false );
		} catch (IOException e) {
			logger.error("Error updating background sky gradient texture.");
		}
	}
	
	/**
	 * Update the background using the user-defined choice.
	 */
	public static void rendererUpdateBackgroundUserChoiceTexture(){
		
		try {
			if(backgroundUserChoiceFile != null){
				backgroundSkyUserChoice = ImagePool.getImagePool().getTexture( backgroundUserChoiceFile.getFile(), true );
			} else {
				// With no user file, the user choice falls back to the second predefined sky.
				backgroundSkyUserChoice = backgroundSkyTexture2;
			}
			// The loaded flag is only ever set here, never cleared. A failed load leaves both the
			// previous texture and the flag unchanged.
			if(backgroundSkyUserChoice != null){
				backgroundUserImageLoaded = true;
			}
		} catch (IOException e) {
			logger.error("Error updating background sky user choice texture. " + ((backgroundUserChoiceFile != null)? backgroundUserChoiceFile.getFile().getAbsolutePath(): "missing"));
		}
	}

	public static IceResource getBackgroundUserChoiceFile(){
		return backgroundUserChoiceFile;
	}
	
	/**
	 * The parameter shadows the static field, which is why every write here names ControlView3D
	 * explicitly. A null backupFile clears the stored resource and returns null. The file is
	 * persisted only when no resource is passed in. The image is always read from backupFile. On
	 * an IOException the stored resource is cleared and null is returned.
	 */
	public static BufferedImage getOrLoadUserChoiceBackgroundImage(IceResource backgroundUserChoiceFile, File backupFile, boolean persistResource){
		BufferedImage image = null;
		try {
			// Is a file given?
			if(backupFile != null){
				File choiceFile = null;
				// Persist the file if instructed to do so.
				if(persistResource && backgroundUserChoiceFile == null){
					choiceFile = PersistentFileManager.getInstance().persistFile(backupFile);
					ControlView3D.backgroundUserChoiceFile = new IceResource(choiceFile, backupFile.getAbsolutePath(), IceResource.Location.attached); 
				} else if(backgroundUserChoiceFile != null){
					ControlView3D.backgroundUserChoiceFile = backgroundUserChoiceFile;
				}
				
				image = ImagePool.getImagePool().getImage( backupFile, true );
			} else {
				ControlView3D.backgroundUserChoiceFile = null;
			}
		} catch (IOException e) {
			if(ControlView3D.backgroundUserChoiceFile != null){
				logger.error("Error loading background sky user choice image from file. " + ControlView3D.backgroundUserChoiceFile.getFile().getAbsolutePath());
			} else if(backupFile != null){
				logger.error("Error loading background sky user choice image from file. " + backupFile.getAbsolutePath());
			}
			ControlView3D.backgroundUserChoiceFile = null;
		}
		
		return image;
	}

	public static boolean isBackgroundUserImageLoaded(){
		return backgroundUserImageLoaded;
	}

	public static DOFEffect getDepthOfFieldEffect(){
    	return dofEffect;
    }

	public static DOFEffectSettings getDOFEffectSettings(){
    	return dofEffectSettings;
    }
    
    public static float getCameraViewFarClipDistance(){
    	// Without a view these fall back to a near plane of 2 and a far plane of 20000, which
    	// gives a default range of 19998.
    	float backClip = 20000f;
    	ControlView3D cv3d = getControlView3D();
    	if(cv3d != null){
    		backClip = cv3d.env.getView().getBackClipDistance();
    	}
    	return backClip;
    }
    
    public static float getCameraViewNearClipDistance(){
    	float frontClip = 2f;
    	ControlView3D cv3d = getControlView3D();
    	if(cv3d != null){
    		frontClip = cv3d.env.getView().getFrontClipDistance();
    	}
    	return frontClip;
    }
    
    public static float getCameraViewNeaFarRange(){
    	float clipRange = 20000f-2f;
    	ControlView3D cv3d = getControlView3D();
    	if(cv3d != null){
    		clipRange = cv3d.env.getView().getBackClipDistance()-cv3d.env.getView().getFrontClipDistance();
    	}
    	  	
    	return clipRange;
    }

    public void setVideoRecorderModeActive(boolean active){
    	animatingManager.setAnimatingState(AnimatingStateManager.AnimatingStates.VIDEO_RECORDER_ACTIVE, active);
    }

    /**
     * Ignored when no view exists. Otherwise the id is handed to the clean-up pre-process and a
     * render is requested.
     */
    public static void freeTextureId(int id){
    	ControlView3D cv3d = getControlView3D();
    	if(cv3d != null){
    		cv3d.cleanUpPreProcess.addTextureIdToDelete(id);
    		setNeedToRender();
    	}
    	
    }
    
	@Override
	public void addPropertyChangedEventTypes(){}
    
	/**
	 * Does nothing until a depth-of-field effect exists. The renderOptions keys must be present
	 * for the getters used.
	 */
	public static void updateDOFFromRenderOptions(FinalRenderOptions renderOptions){
    	if(dofEffect != null){
			dofEffect.setIsEnabled(renderOptions.getBoolean("enableDepthOfField"));
			dofEffect.setFocalDistance(renderOptions.getFloat("dofFocalDistance"));
			dofEffect.setShallowDeepFactor(renderOptions.getFloat("dofAperture"));	
			IvHud.refreshDOFUI();
    	}
	}
    
    /**
     * Check to see if the 3D canvas is in a state where its listeners should be active. <br>
     * 
     */
	@Override
	public boolean isCanvasActive(){
		
		// The canvas counts as active only while the 3D window is open and either it is activated
		// or some window holds keyboard focus.
		boolean isActive = false;
		
		// Active if the 3D window is open AND...
		// if the 3D window is activated or a window has the focus
		if (Render3D.isOpen() 
				&& (Render3D.isActivated()
				|| KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusedWindow() != null) ) {
			isActive = true;
		}
		
		return isActive;
	}

	@Override
	public boolean inWalkingState(){
		// View state 0 is walking and view state 1 is top view.
		return getViewState() == 0;
	}

	@Override
	public boolean inTopViewState(){
		return getViewState() == 1;
	}
	
    public static void removeReflectionFromShape(Shape3D shape) {
    	removeGlassTextureUnit(shape.getAppearance(),Ice3dAppearance.getEnvMapIndex(shape.getAppearance()));
    }
	
	@Override
	public void prepareMoveEvent(){
		// Keyboard or controller move and rotate events turn off mouse mode before they are
		// handled.
		setUsingMouse(false);
	}

	@Override
	public void prepareRotateEvent(){
		setUsingMouse(false);
	}

	/**
	 * Rendering is disallowed before the write lock is taken. unlockSceneGraph releases in the
	 * reverse order, and every lock must be paired with an unlock.
	 */
	public void lockSceneGraph(){
		setSoftLockAllowRender(false);
		getWriteLock();
	}

	public boolean isExternalCameraControl(){
		return cameraOverride != null && cameraOverride.hasCameraControl();
	}

	public void unlockSceneGraph(){
		releaseWriteLock();
		setSoftLockAllowRender(true);
	}

	public Collection<IceMain3dViewAdapter> get3dViewAdapters(){
		return PluginManager.getMain3dViewCustomizer().getIceMain3dViewAdapters();
	}

	@Override
	public float getLayerTransparency(String layerName){
		// With no solution, 2D node or matching layer, the defaults are fully opaque (0) and
		// visible (true).
		float transparency = 0f;
		Solution sol = getSolution();
		if(sol != null && sol.get2DNode() != null){
			Ice2DLayerNode layerNode = getSolution().get2DNode().getLayerNode(layerName);
			if(layerNode != null){
				transparency = layerNode.getTransparency3D();
			}
		}
		return transparency;
	}

	@Override
	public boolean isLayerVisible3D(String layerName){
		boolean visible3D = true;
		Solution sol = getSolution();
		if(sol != null && sol.get2DNode() != null){
			Ice2DLayerNode layerNode = getSolution().get2DNode().getLayerNode(layerName);
			if(layerNode != null){
				visible3D = layerNode.isVisible3D();
			}
		}
		return visible3D;
	}

	/**
	 * Shows or hides the picked info label. Hiding it also clears the last picked point
	 * and removes the last drawn pick shape.
	 */
	public void togglePickInfo(boolean enabled){
		// Disabling clears the last picked point and removes the drawn pick shape. Enabling only
		// shows the label again.
		if(!enabled){
			lastPickedPoint = null;
			if(parentFrame instanceof Render3D){
				((Render3D)parentFrame).toggelPickedInfoLabel(false);
			}
			if(lastDrawnPickShape != null){
				lastDrawnPickShape.removeFromParentGroup();
			}
			setNeedToRender();
		} else {
			if(parentFrame instanceof Render3D){
				((Render3D)parentFrame).toggelPickedInfoLabel(true);
			}
		}
	}

	/**
	 * Shows the given point in the picked info label.
	 *
	 * @param endPoint the picked point
	 */
	public void updatePickInfoLabel(Tuple3f endPoint){
		// The label and the render request apply only when the parent frame is a Render3D.
		if(parentFrame instanceof Render3D){
			((Render3D)parentFrame).setPickedInfoLabel(endPoint);
			setNeedToRender();
		}
	}

	@Override
	public boolean isXboxControllerListenerActive(){
		return isCanvasActive();
	}

	@Override
	public void xboxButtonPress(ICEXboxController.XboxButton button){}

	@Override
	public void xboxButtonHold(ICEXboxController.XboxButton button){}

	@Override
	public void xboxButtonRelease(ICEXboxController.XboxButton button){}

	@Override
	public void levelView(){}

	/**
	 * Sets the perception neuron animating state according to whether
	 * the perception neuron is connected.
	 */
	public static void setPerceptionNeuronAnimatingState(){
		ControlView3D cv = getControlView3D();
		if(cv != null){
			// The capturing state simply mirrors whether the device is connected each time this is
			// called.
			if(PerceptionNeuron.isConnected()){
				cv.getAnimatingManager().setAnimatingState(AnimatingStateManager.AnimatingStates.PERCEPTION_NEURON_CAPTURING, true);
			} else {
				cv.getAnimatingManager().setAnimatingState(AnimatingStateManager.AnimatingStates.PERCEPTION_NEURON_CAPTURING, false);
			}
		}
	}

	/**
	 * Starts the 3D view in the background, without opening its window.
	 */
	public static void start3DWithoutOpeningWindow(){
		// The view is marked as background before the render client is created and before its loop
		// thread is launched.
		ControlView3D vs=ControlView3D.startControlView3D(null,null, IceApp.getCurrentSolution());
		vs.setKeepInBackground();
		IceRender.iceRenderClient = IceRenderClient.getOrCreateIceRenderClient(vs,vs.getRoot());
		Render3D.launchRenderLoopThread(vs);
	}

	/**
	 * Determines if the scene graph was created beforehand or not. 
	 * 
	 * @return is the scene graph already built.
	 */
	public static boolean isBuiltOnce(){
		return isFinishedSceneGraph;
	}

    /**
     * @return the root node of the current ControlView3D, or null if there is none.
     */
    public static BranchGroup getSceneGraphRoot(){
		BranchGroup group = null;
		ControlView3D cv3d = getControlView3D();
		if(cv3d != null){
			group = cv3d.getRoot();
		}
		return group;
    }

    /**
     * Only records the request and raises the flag.
     */
    public static void setNextCameraOverrider(CameraOverride nextCameraOverrider){
		nextCameraOverride = nextCameraOverrider;
		requestCameraOverrideChange = true;
	}

	public static void unregisterRealTimeEntity(RealTimeEntity entity){
		// All access to the entity set is serialized on the set itself.
		synchronized(realTimeEntities){
			realTimeEntities.remove(entity);
		}
	}

	public static void registerRealTimeEntity(RealTimeEntity entity){
		synchronized(realTimeEntities){
			realTimeEntities.add(entity);
		}
	}

	public static boolean isRealTimeEntityRegistered(RealTimeEntity entity){
		boolean isRegistered;
		synchronized(realTimeEntities){
			isRegistered = realTimeEntities.contains(entity);
		}
		return isRegistered;
	}
	
	/**
	 * This returns the live set. Callers iterating it must synchronize on it, as the register and
	 * unregister methods do.
	 */
	public static Set<RealTimeEntity> getRealTimeEntities(){
		return realTimeEntities;
	}

	public GroupNode getForegroundGroup(){
		return foregroundGroup;
	}
	
	private Shape3D lastDrawnPickShape=null;
	private static enum PickMode {PICKING_TWEAKERS, PICKING_BOTH}; 
	
	private Tuple3f lastPickedPoint=null;

    /**
     * Undoable command that adds the view's camera to the solution. It returns false and changes
     * nothing when there is no solution.
     */
    class AddCameraCommand extends Command {
    	
		public AddCameraCommand(Solution sol) {
			super(sol, true);
		}

		@Override
		protected boolean doAction() {
			if(solution != null){
				solution.addEntity(iceCamera);
				iceCamera.setModified(true);
				solution.fireModelEvents();
				return true;
			}
			return false;
		}

	}
    
	/**
	 * Holds a shape together with its transparency.
	 */
	private static class GlassReflectionShape {
		
		public Shape3D shape = null;
		public float transparency = 0f;
		
		public GlassReflectionShape(Shape3D shape, float transparency){
			this.shape = shape;
			this.transparency = transparency;
		}
	}

	/**
	 * Holds a shape together with its reflectivity and reflection gloss.
	 */
	private static class ReflectionShape {
		
		public Shape3D shape = null;
		public float refl_gloss = 1.0f;
		public float reflectivity = 0.0F;
		
		public ReflectionShape(Shape3D shape, float reflectivity, float refl_gloss){
			this.shape = shape;
			this.refl_gloss = refl_gloss;
			this.reflectivity = reflectivity;
		}
	}

	/**
	 * Objects updated every frame: data first, then their scene-graph nodes.
	 */
	public interface RealTimeEntity {
		
		public void updateRealTimeData();
		public void updateRealTimeSceneGraph();
		public ArrayList<Shape3D> provideShapes();
	}

	/**
	 * Runs a single camera move on its own thread so the caller does not wait for it.
	 */
	private class CameraAnimationThread extends Thread {
		
		Point3f nextPosition;
		Point3f nextTarget;
		Vector3f nextOrientation;
		long milliseconds;
		
		public CameraAnimationThread (Point3f nextCameraPosition, Point3f nextTarget, Vector3f nextOrientation, long milliseconds) {
			
			this.nextPosition = nextCameraPosition;
			this.nextTarget = nextTarget;
			this.nextOrientation = nextOrientation;
			this.milliseconds = milliseconds;
		}
		
	    @Override
	    public void run () {
	    	moveCamera( nextPosition, nextTarget, nextOrientation, milliseconds ) ;        
	    }  
	}	
	
	/**
	 * Orbits the camera around the selected entities until spinOn is cleared. When nothing is
	 * selected it does nothing.
	 */
	private class CameraSpinThread extends Thread {
		
		public CameraSpinThread () {
		}
		
	    @Override
	    public void run () {
	    	// Iterate in these steps
		    int steps = 250;
		    
		    Point3f currentCameraPosition = new Point3f(camera.getCameraOrigin());
		    Point3f currentTarget = new Point3f(camera.getCameraTarget());
		    Vector3f currentOrientation = new Vector3f(camera.getCameraUpVector());
		    // The spin advances by PI / 250, about 0.0126 radians, per step, so 250 steps make a
		    // half turn and 500 steps a full turn.
		    float radians = (float) (Math.PI / steps);  // rad
		    float spinMilliseconds = 240f;
		    
		    MathUtilities.calculateRotation(camera.getCameraTarget(), currentCameraPosition);

		    // - - - If something is selected, rotate around it - - - -
		    if ( solution.getSelectedEntityCount() > 0 ) {
		    	
			    // Get the common center of all the selected items
			    Point3f targetGCenter = getCommonGCenterXY( solution.getSelectedEntities() );
			    
			    // Camera keeps current position, but points to new target (GCenter of selected objects)
			    currentTarget.x = targetGCenter.x;
			    // The selection's centre is converted into camera space by swapping axes: model
			    // (x, y, z) becomes (x, z, -y), so a centre of (1, 2, 3) gives a target of (1, 3,
			    // -2).
			    currentTarget.y = targetGCenter.z;  // y and z swap
			    currentTarget.z = -targetGCenter.y;  // y and z swap
			    // The camera first turns to face the new target over 500 ms before the orbit
			    // starts.
			    moveCamera(currentCameraPosition, currentTarget, currentOrientation, 500L);
			    			    
			    // Now spin around target
			    float currentHypoteneuse = MathUtilities.calculateRotation(camera.getCameraTarget(), currentCameraPosition);
			    float currentZ;
			    float currentX;
			    float zLength = MathUtilities.calculate3DLength(currentCameraPosition, camera.getCameraTarget());
			    // Both radii equal the camera-to-target distance, so the orbit is a circle in the
			    // XZ plane and the camera height never changes while spinning.
			    float xLength = zLength;
			    
			    // Spin around the target specified
			    while ( spinOn ) {
			    	// The value from calculateRotation serves as the starting angle in radians, so
			    	// the orbit begins where the camera already is.
			    	currentZ = camera.getCameraTarget().z + (zLength *  (float) Math.sin(currentHypoteneuse));
			    currentX = camera.getCameraTarget().x + (xLength *  (float) Math.cos(currentHypoteneuse));			    			    			    			    
			    currentCameraPosition.z = currentZ;
			    currentCameraPosition.x = currentX;			    			    
			    moveCamera(currentCameraPosition, camera.getCameraTarget(), currentOrientation, 100L);
			    
			    currentHypoteneuse = currentHypoteneuse + radians;
		    		 		
			    // The spin also ends when the selection becomes empty, not only when spinOn is
			    // cleared elsewhere.
			    if ( solution.getSelectedEntities().size() == 0 )
			    	spinOn = false;
			    } // while spinning
			    return;
		    }  // spin if selection exists
	    }
			
	}
}
