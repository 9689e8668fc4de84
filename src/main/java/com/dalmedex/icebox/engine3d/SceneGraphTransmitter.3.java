package com.dalmedex.icebox.engine3d;

import com.dalmedex.icebox.engine3d.messaging.command.invoker.InitializeEntityCommandInvoker;
import com.dalmedex.icebox.engine3d.vr.OpenVRLibrary;
import com.dalmedex.icebox.icecore.aspects.IceIdAspect;
import com.dalmedex.icebox.icecore.aspects.IceRenderVisibilityModeAspect;
import com.dalmedex.icebox.icecore.aspects.utilities.IdAspectUtilities;
import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;
import com.dalmedex.icebox.icecore.events.IceBoxEventBroadcaster;
import com.dalmedex.icebox.icereality.calibration.WorldCalibrationMarker;
import java.io.File;
import java.util.LinkedHashMap;
import java.util.Set;
import javax.vecmath.Matrix4d;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import net.lanmerex.IceApp;
import net.lanmerex.icebox.ice3dviewer.ControlView3D;
import net.lanmerex.icebox.ice3dviewer.Xith3DViewTransform;
import net.lanmerex.icelib.ext3d.IceBranchGroup;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.utilities.Pair;
import net.lanmerex.utilities.Utility3D;
import net.dalmedex.icebox.utilities.IceProgressManager;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Paintable;
import net.dalmedex.pubsub.IceSubscriber;
import net.dalmedex.vecmath.MathLibraryConversions;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.Shape3D;

/*
 * Sends scene graph updates (shapes, cameras and real-time transforms)
 * to the external 3D engines.
 */
public class SceneGraphTransmitter
{
	private static org.apache.log4j.Logger logger = org.apache.log4j.Logger.getLogger(SceneGraphTransmitter.class);

	private static class ICEClosingHandler implements IceSubscriber {
		@Override
		public void receive(String event, Object data) {
			// Each timer is cancelled only when its feature flag is on.
			if (IceApp.icereality_autoreconnect_enabled) {
				if (icerealityAutoReconnectTimer != null) {
					icerealityAutoReconnectTimer.cancel();
				}
			}

			if (IceApp.icereality_automate_actions_enabled) {
				if (icerealityAutomateActionsTimer != null) {
					icerealityAutomateActionsTimer.cancel();
				}
			}
		}
	}

	private static boolean triedToLoad = false;



	private static int listenerId = -1;

	private static boolean doIceVR = false;
	private static boolean doIceScapes = false;

	private static IceRealityTweakerClient tweakerClient;

	private static LinkedHashMap<Long, UpdateTask> updateQueue;
	private static LinkedHashMap<Long, UpdateTask> updateDraggableQueue;
	private static int currentProgressBarGoal;

	private static volatile Thread unigineLoopThread;

	private static long renderedCount;

	private static LibraryLifeCycleState localState;
	private static LibraryLifeCycleState remoteState;

	public static class UpdateCameraTask implements UpdateTask
	{
		private String compositeId;
		private Point3f cameraPos;
		private Point3f targetPos;
		private float fov;

		public UpdateCameraTask(String compositeId, Point3f cameraPosition, Point3f targetPosition, float fov)
		{
			this.compositeId = compositeId;
			// The points are copied because execute scales them in place; the caller's positions
			// stay in inches.
			this.cameraPos = new Point3f(cameraPosition);
			this.targetPos = new Point3f(targetPosition);
			this.fov = fov;
		}


		@Override
		public void execute()
		{
			// convert from inches to meters
			cameraPos.scale(.0254f);
			targetPos.scale(.0254f);

			for (SceneGraphTransmitterAvenue avenue : SceneGraphTransmitterAvenueManager.getAvenues()) {
				avenue.setCameraParameters(compositeId, cameraPos, targetPos, fov);
			}
		}
	}

	public static interface UpdateTask
	{
		void execute();
	}

	public static IceRealityTweakerClient getTweakerClient() {
		return tweakerClient;
	}

	public static void loadLibraries()
	{
		if (!triedToLoad) {
			// Set before any library loads, so if one load throws, later calls do not try the
			// whole sequence again.
			triedToLoad = true;
			loadDll("x86/NeuronDataReader", "x64/NeuronDataReader");
			loadDll("x86/d3dcompiler_47", "x64/d3dcompiler_47");
			loadDll("x86/openvr_api", "x64/openvr_api");
			loadDll("Unigine_x86", "Unigine_x64");

			System.loadLibrary("opencv_ffmpeg310_64");
			System.loadLibrary("opencv_world310");
			loadDll("UnigineLibrary", "UnigineLibrary64");
		}
	}

	public static void registerForIceBoxEvents() {
		IceBoxEventBroadcaster.get().subscribe("ICE Started", new ICEStartedHandler());
		IceBoxEventBroadcaster.get().subscribe("ICE Closing", new ICEClosingHandler());
	}

	public static void loadAppOculus()
	{
		loadDll("ovrUtils2ice_x86", "ovrUtils2ice_x64");
	}

	public static boolean isOculusDetected() {
		loadAppOculus();

		return OvrOculusUtils.isOvrDectected();
	}

	public static boolean isViveDetected() {
		return OpenVRLibrary.isHmdPresent();
	}

	// Empties the ICE_Unigine temp folder, creating it if it does not exist
	public static void clearUnigineTempDir() {
		String tmpDir = null;

		try {
			tmpDir = System.getProperty("java.io.tmpdir");
		} catch (Exception e) {
			// Catch any errors, for example if the file permissions don't exist
			try {
				File tempFile = File.createTempFile("_ICE_tmp0218","txt");
				if (tempFile != null) {
					tmpDir = tempFile.getParent();
				}

			} catch (Exception e2) {

			}
		}
		String iceScapesDirPath = "";
		if (tmpDir != null) {
			// Plain concatenation, so the temp dir property must end with a separator for the
			// folder to land inside it.
			iceScapesDirPath = tmpDir+"ICE_Unigine\\";
		}

		File iceScapesDir = new File(iceScapesDirPath);
		if (iceScapesDir.exists()) {
			File[] files = iceScapesDir.listFiles();
			// Only files are deleted; subfolders and their contents are left.
			for (int ii = 0; ii < files.length; ii++){
				if (files[ii].isFile()){
					files[ii].delete();
				}
			}
		}
		else
		{
			iceScapesDir.mkdir();
		}



	}

	public static void loadDll(String name32, String name64)
	{
		String arch = System.getProperty("os.arch");
		// Any architecture string containing "86" picks the 32-bit name. For example "x86" loads
		// name32 and "amd64" loads name64.
		String name = arch.contains("86") ? name32 : name64;
		System.loadLibrary(name);
		logger.info(name + ".dll successfully loaded.");
	}

	public static void addToUpdateQueue(IceEntity entity, java.util.List<Shape3D> shapesList){
		addToUpdateQueue(entity, shapesList, -1);
	}

	public static void addToUpdateQueue(IceEntity entity, java.util.List<Shape3D> shapesList, long id)
	{
		int mainSolution = 0;
		// -1 means no listener is set; nothing is queued until one is.
		if (listenerId == -1) {
			return;
		}

		if (entity != null) {
			Solution solution = NodeAspectUtilities.getSolution(entity);
			if (solution != null && !solution.isMainSolution)
				return;
		}

		synchronized (updateQueue)
		{
			boolean delay = false;
			// An explicit id wins over both the entity's unique id and the hashCode fallback.
			long entityId = IdAspectUtilities.getEntityUniqueId(entity);
			// Hack for now, need to track down why some items still have an invalid ID
			if (entityId == -1) {
				entityId = entity.hashCode();
			}
			if (id != -1) {
				entityId = id;
			}
			// While an engine is running every change is queued. Otherwise only non-null shape
			// lists are queued, and a null list just drops the entity's pending update.
			if (isUnigineThreadRunning()) {
				delay = true;
			}
			else if (shapesList == null) {
				if (updateQueue.get(entityId) != null) {
					updateQueue.remove(entityId);
				}
			}
			else {
				delay = true;
			}
			
			if (delay) {
				// Remove any pending update for the same entity - we're putting in a new one
				updateQueue.remove(entityId); 
				
				if (entity instanceof CameraEntity) {
          CameraEntity camera = (CameraEntity)entity;
          updateQueue.put(entityId, new UpdateCameraTask(
              camera.getCompositeId(),
              camera.getCameraPosition(),
              camera.getCameraTarget(),
              camera.getFOV()));
				}
        else if (entity instanceof WorldCalibrationMarker) {
          // Calibration markers are not queued here.
        }
				else {
					IceRenderVisibilityModeAspect renderAspect = entity.findAspect(IceRenderVisibilityModeAspect.class);
					// An entity with no visibility aspect counts as shown; only mode NONE is
					// skipped.
					if ( (renderAspect == null) || (renderAspect.getRenderVisibilityMode() != InitializeEntityCommandInvoker.RenderMode.NONE)) {
					  
					  // If it is shown
						long parent_id = -1;
						EntityObject parent = null;
						if (entity instanceof EntityObject)
						{
							parent = ((EntityObject)entity).getTopmostParentEntity();
							
							parent_id = IdAspectUtilities.getEntityUniqueId(parent);
						}
						updateQueue.put(entityId, new UpdateShapeTask(entityId, parent_id, new Pair<IceEntity, java.util.List<Shape3D>>(entity, shapesList)));
						if (parent != null && shapesList != null) {
							// since it has shapes, this is the draggable shape representing this
							updateDraggableQueue.put(entityId, new UpdateDraggableTask(parent, parent_id));
						}
					}
				}
			}

			int goal = updateQueue.size();
			if (goal > 0) {
				if (isUnigineThreadRunning()) {
					// The label lists each running engine joined by ", ", for example "ICEreality,
					// ICEscapes".
					String engine = "";
					if (remoteState.isStarted) {
						engine = "ICEreality";
					}
					if (localState.isStarted && doIceScapes) {
						engine += ((engine.length() > 0) ? ", " : "");
						engine += "ICEscapes";
					}
					if (localState.isStarted && doIceVR) {
						engine += ((engine.length() > 0) ? ", " : "");
						engine += "ICEvr";
					}
					IceProgressManager.startProgressStatus("Updating " + engine + "...", goal, IceProgressManager.ICEProgressStatusOwnerID.UPDATE_ICESCAPES, false);
				}
				else {
					IceProgressManager.hideStatusWindow(IceProgressManager.ICEProgressStatusOwnerID.UPDATE_ICESCAPES);
				}
				currentProgressBarGoal = goal;
			}
			else {
				IceProgressManager.hideStatusWindow(IceProgressManager.ICEProgressStatusOwnerID.UPDATE_ICESCAPES);
				// Reset to 1 rather than 0 when nothing is pending.
				currentProgressBarGoal = 1;
			}

			if (updateQueue.isEmpty()) {

			}
		}
		
		// Draggable tasks run right away, under their own lock and after the update queue lock is
		// released, and are then cleared.
		synchronized (updateDraggableQueue)  {
			for (UpdateTask update : updateDraggableQueue.values())
			{
				update.execute();
			}
			updateDraggableQueue.clear();
		}
	}

	public static void updateShapesInGroup(IceBranchGroup group)
	{
		updateShapesInGroup(group, -1);
	}

	public static void updateShapesInGroup(IceBranchGroup group, long primI)
	{
		updateShapesInGroup(group, false, primI);
	}

	public static void updateShapesInGroup(IceBranchGroup group, boolean forceUpdate)
	{
		updateShapesInGroup(group, forceUpdate, -1);
	}

	public static void updateShapesInGroup(IceBranchGroup group, boolean forceUpdate, long primI)
	{
		if (listenerId == -1) {
			return;
		}
		updateShapesInGroup(group, group.getIceEntity(), forceUpdate, primI);
	}

	public static void updateShapesInGroup(Group group, Paintable paintable, long primI)
	{
		updateShapesInGroup(group, paintable, false, primI);
	}

	public static void updateShapesInGroup(Group group, Paintable paintable, boolean forceUpdate, long primI)
	{
		if (listenerId == -1) {
			return;
		}

		if (paintable instanceof IceEntity)
		{
			boolean updateEntity = true;
			if (paintable instanceof TransformableEntity) {
				// The dirty flag is kept per listener and cleared right away, so a second call
				// with no change in between queues nothing. Entities that are not transformable
				// are always queued.
				TransformableEntity transformable = (TransformableEntity)paintable;
				// Determine if it needs an update
				updateEntity = transformable.isDirty(listenerId);
				// Mark it clean
				transformable.setNotDirty(listenerId);
			}

			if (updateEntity) {
				java.util.List<Shape3D> shapes = Utility3D.collectActiveShapes(group);

				// Without forceUpdate an empty shape list is still queued as an empty list, which
				// does not remove the entity.
				if (shapes.isEmpty() && forceUpdate) {
					// send null shapesList to cause removing from scene
					addToUpdateQueue((IceEntity)paintable, null, primI);
				}
				else {
					addToUpdateQueue((IceEntity)paintable, shapes, primI);
				}
			}
		}
	}

	private static void updateRealTimeEntities()
	{
		try
		{
			ControlView3D.getReadLock();
			Set<ControlView3D.RealTimeEntity> localRealTimeEntities = ControlView3D.getRealTimeEntities();
			synchronized (localRealTimeEntities)
			{
				Point3d offsetOrigin = getOffsetOrigin();

				for (ControlView3D.RealTimeEntity ict : localRealTimeEntities)
				{
					// Every real-time entity is assumed to be a TransformableEntity; any other
					// type throws ClassCastException here.
					TransformableEntity entity = (TransformableEntity)ict;
					IceIdAspect id = entity.findAspect(IceIdAspect.class);

					java.util.List<Shape3D> list = ict.provideShapes();
					if ( list != null )
					{
						Matrix4f cameraInv = new Matrix4f(Xith3DViewTransform.getInverseViewMatrix());

						for ( int j = 0; j < list.size(); j++ )
						{
							// The shape's world transform is put in camera space by the inverse
							// view matrix. Only the translation column is converted, so rotation
							// and scale stay as they are. For example m03 = 100 inches with offset
							// x = 1.0 gives 100 * 0.0254 + 1.0 = 3.54.
							Matrix4f localXform = MathLibraryConversions.toJavaMatrix4f(list.get(j).getWorldTransform());
							Matrix4f xform = new Matrix4f(cameraInv);
							xform.mul(localXform);
							// scale translation from inches to meters, then apply the offset origin
							xform.m03 = (float) (xform.m03 * .0254f + offsetOrigin.x);
							xform.m13 = (float) (xform.m13 * .0254f + offsetOrigin.y);
							xform.m23 = (float) (xform.m23 * .0254f + offsetOrigin.z);

							double[] matrix = getMatrixArray(new Matrix4d(xform));
							for (SceneGraphTransmitterAvenue avenue : SceneGraphTransmitterAvenueManager.getAvenues())
							{
								// Each shape is addressed by the entity's unique id plus its index
								// j in the provided list, so the list order must stay stable
								// between calls.
								avenue.updateEntityTransforms(id.getUniqueId(), j, matrix);
							}
						}
					}
				}
			}
		}
		finally
		{
			// Released in finally so an exception while sending transforms does not leave the read
			// lock held.
			ControlView3D.releaseReadLock();
		}

	}


	public static boolean isUnigineThreadRunning(){
		// True if either engine has started or the loop thread exists, even before startup
		// finishes.
		return (localState.isStarted || remoteState.isStarted || unigineLoopThread != null);
	}

	public static boolean isUnigineWindowOpen() {
		return localState.isStarted;
	}

	public static boolean isRemoteServerRunning() {
		return remoteState.isStarted;

	}

	public static boolean hasRenderedScene() {
		// True once at least one render has been counted.
		return (renderedCount > 0);
	}

}
