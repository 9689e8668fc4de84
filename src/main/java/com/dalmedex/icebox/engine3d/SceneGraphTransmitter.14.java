package com.dalmedex.icebox.engine3d;
import com.dalmedex.icebox.engine3d.entities.AvatarEntity;
import com.dalmedex.icebox.engine3d.multiplayer.Player;
import com.dalmedex.icebox.engine3d.unigine.IceScapesControlDialog;
import com.dalmedex.icebox.icecore.aspects.IceIdAspect;
import com.dalmedex.icebox.icecore.entity.IceEntity;
import com.dalmedex.icebox.icereality.calibration.WorldCalibrationMarker;
import java.util.HashMap;
import java.util.List;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;
import net.lanmerex.IceApp;
import net.lanmerex.icebox.ice3dviewer.Xith3DViewTransform;
import net.lanmerex.icebox.ice3dviewer.input.ConnexionNavigatorCanvas;
import net.lanmerex.icebox.ice3dviewer.input.ConnexionNavigatorThread;
import net.lanmerex.icebox.ice3dviewer.xbox.ICEXboxController;
import net.lanmerex.icelib.constants.IceBoxConfiguration;
import net.lanmerex.icelib.events.DataModelChangedEvent;
import net.lanmerex.icelib.events.DataModelListener;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.commandmodules.Command;
import net.lanmerex.icelib.main.commandmodules.exception.CommandException;
import net.lanmerex.utilities.HashUtilities;
import net.lanmerex.utilities.Pair;
import net.dalmedex.icebox.icerender.IceRenderLightOrigin;
import net.dalmedex.icebox.icerender.IceRenderLightTarget;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.LightWeight3DPaintableComponent;
import org.apache.log4j.Logger;
import org.xith3d.scenegraph.Shape3D;

/**
 * <p>
 * Takes events and data from the iceBox 2D solution application and passes them on to the
 * 3D views to bridge 2D and 3D viewing.
 * </p>
 */
public class SceneGraphTransmitter {
	private static Logger logger = Logger.getLogger(SceneGraphTransmitter.class);
	public static enum MessageType { Update, Delete };
	
	public static enum NodeType { Sun, Sky, VRPerformance};
	public static class UpdateParameterKey implements Comparable<UpdateParameterKey>
	{
		NodeType type;
		int parameterIndex;
		int hash = 0;
		public UpdateParameterKey(NodeType type, int parameterIndex)
		{
			this.type = type;
			this.parameterIndex = parameterIndex;
		}
		
		@Override
		public boolean equals(Object obj) {
			// Equality uses only type and parameterIndex, the same fields as compareTo and
			// hashCode.
			UpdateParameterKey obj2 = (UpdateParameterKey)obj; 
			if(type == obj2.type && parameterIndex == obj2.parameterIndex) 
				return true;
			return false;
		}
		
		@Override
		public int hashCode() {
			// Lazily cached; 0 means "not computed yet", so a key whose hash works out to 0 is
			// recomputed on every call.
			if(hash == 0)
			{
				HashUtilities.startHash();
				HashUtilities.hash(hash, type.ordinal());
				hash = HashUtilities.hashToInt(HashUtilities.hash(hash, parameterIndex));
			}
			
			return hash;
 		}

		@Override
		public int compareTo(UpdateParameterKey o) {
			
			// Sorts by NodeType ordinal first, then parameterIndex; reordering NodeType constants
			// changes the key order.
			if(type.ordinal() < o.type.ordinal()) return -1;
			if(type.ordinal() > o.type.ordinal()) return 1;
		
			if(parameterIndex < o.parameterIndex) return -1;
			if(parameterIndex > o.parameterIndex) return 1;
			
			return 0;
		}
		
	}
	public static class UpdateParameter
	{
		NodeType type;
		int parameterIndex;
		
		double value;
		
		public UpdateParameter(NodeType type, int parameterIndex, double value)
		{
			this.type = type;
			this.parameterIndex = parameterIndex;
			this.value = value;
		}
		
	}
	
	public interface UpdateTask
	{
		public void execute();
	}
	
	public static class UpdateWorldCalibrationMarkerTask implements UpdateTask
	{
		WorldCalibrationMarker worldCalibrationMarker;
		
		public UpdateWorldCalibrationMarkerTask(WorldCalibrationMarker worldCalibrationMarker)
		{
			this.worldCalibrationMarker = worldCalibrationMarker;
		}
		
		@Override
		public void execute() {
			worldCalibrationMarker.updateCalibration();
		}
	}
	
	public static class UpdateCameraTask implements UpdateTask
	{
		private String compositeId;
		private Point3f cameraPos;
		private Point3f targetPos;
		private float fov;
		
		public UpdateCameraTask(String compositeId, Point3f cameraPos, Point3f targetPos, float fov)
		{
			this.compositeId = compositeId;
			// Copies are taken so that scaling in execute leaves the caller's points untouched and
			// later caller changes do not reach this task.
			this.cameraPos = new Point3f(cameraPos);
			this.targetPos = new Point3f(targetPos);
			this.fov = fov;
		}
		
		@Override
		public void execute() {
			// camera location need to be in meters
			cameraPos.scale(0.0254F);
			// Scales the stored copies in place, so each task is executed once; a second call
			// would shrink them again (100 in → 2.54 m → 0.0645).
			targetPos.scale(0.0254F);
			for(SceneGraphTransmitterAvenue avenue : SceneGraphTransmitterAvenueManager.getAvenues())
			{
				avenue.setCameraParameters(compositeId, cameraPos, targetPos, fov);
				
			}
		}
		
	}
	
	public static class UpdateShapeTask implements UpdateTask
	{
		private long id;  
		private long groupId;
		private Pair<IceEntity, List<Shape3D>> pair;
		public UpdateShapeTask(long id, long groupId, Pair<IceEntity, List<Shape3D>> pair)
		{
			this.id = id;
			this.groupId = groupId;			
			this.pair = pair;
		}
		
		@Override
		public void execute() {
			IceEntity ent = pair.first;
			IceIdAspect idAspect = ent.findAspect(IceIdAspect.class);
			// A null shape list marks a removal; a non-null list, even an empty one, marks a
			// create or update.
			if(pair.second == null) {
				// only entities that were sent to the views before are destroyed there
				if(hasEverHadGeometry.containsKey(id))
				{
					for(SceneGraphTransmitterAvenue avenue : SceneGraphTransmitterAvenueManager.getAvenues())
						avenue.destroyEntityOrLight(id);
				}
			} else {
				// The id is recorded before the light, light-target and empty-list checks, so any
				// id once sent a non-null list will later get destroyEntityOrLight on removal,
				// even if nothing was transferred.
				hasEverHadGeometry.put(id, id);
				// A copy of the current inverse view matrix, so the transfer does not hold the
				// shared one.
				Matrix4f curViewTrs = new Matrix4f(Xith3DViewTransform.getInverseViewMatrix());
				if(ent instanceof IceRenderLightOrigin)
				{
					// Lights are only transferred while the renderer is enabled; with it off they
					// are skipped but still counted in hasEverHadGeometry.
					if(IceBoxConfiguration.isRendererEnabled()) 
						transferLight(ent);
				} else if(ent instanceof EntityObject || ent instanceof LightWeight3DPaintableComponent) {
					// Light targets are checked before the empty test, so they are never
					// transferred whatever their shapes.
					if(ent instanceof IceRenderLightTarget) return;
					if(pair.second.isEmpty()) return; // don't send empty shapes

					transferEntity(ent, id, groupId, curViewTrs, pair.second);
					
				}
			}
		}
	}

	static class ThumbnailRequest
	{
		long id;
		Point3d orig = new Point3d();
		Vector3d view = new Vector3d();
		Vector3d up = new Vector3d();
		/**
		 * 45 is only the initial value; the constructor always overwrites it.
		 */
		double vFov = 45;
		private int width;
		private int height;
		private boolean orthographic;
		
		public ThumbnailRequest(long id, Point3d orig, Vector3d view, Vector3d up, int width, int height, double vFov, boolean orthographic)
		{ 
			this.id = id;
			// Values are copied into the request's own objects, so later changes to the arguments
			// do not affect it.
			this.orig.set(orig);
			this.view.set(view);
			this.up.set(up);
			this.vFov = vFov;
			this.width = width;
			this.height = height;
			this.orthographic = orthographic;
		}
		
		
	}
	public static enum LightValuesEnum
	{
		LIGHT_TYPE,
		POS_X,
		POS_Y,
		POS_Z,
		
		TARGET_X,
		TARGET_Y,
		TARGET_Z,
	
		ENABLED,
		MULTIPLIER,
		ATTENUATION,
		COLOR_R,
		COLOR_G,
		COLOR_B,
		RADIUS,
		SHADOWS_ENABLED,
		SHADOW_SIZE,
		SHADOW_SOFTNESS,
		SHADOW_BIAS,
		SHADOW_DISTANCE,
		SPOT_ANGLE_FOV,
		HAS_EMISSIVE_MATERIAL,
		AREA_TYPE,
		AREA_DIM1,
		AREA_DIM2,
		UNIFORM_LIGHTING,
		PULSATING_PERIOD
	}
	
	public static enum AOParameter
	{
		AO_ENABLED,
		AO_INTENSITY,
		AO_LIGHTED_INTENSITY,
		AO_RADIUS
	}
	
	public static enum UniformLightingParam
	{
		AO_INTENSITY,
		AO_B1,
		AO_B2,
		AO_B3,
		AO_RADIUS
	}
	
	public static String AVATAR_TYPE = "Avatar_Type";
	
	public enum SkyValuesEnum
	{
		ENABLED,
		POS_X,
		POS_Y,
		POS_Z,
		HUMIDITY,
		TRANSITION,
		EXTINCTION
	}

	
	public enum PerformanceParameter
	{
		ENABLED, 
		INNER_VISIBILITY_DISTANCE,
		VISIBILITY_FACTOR,
		OUTER_VISIBILITY_DISTANCE
	}
	public static enum MeshParams {
		MP_OVERRIDE_MAX_DISTANCE,
		MP_MAX_DISTANCE,
		MP_FADE_MAX_DISTANCE,	
		
		MP_NODE_ENABLED, 
		MP_IS_VIDEO, 
		MP_VIDEO_WIDTH, 
		MP_VIDEO_HEIGHT,
		MP_IS_GUI_SHAPE,				
		MP_U_MIN,
		MP_V_MIN,
		MP_U_MAX, 
		MP_V_MAX,		
		MP_IS_AVATAR_MESH,
		MP_AVATAR_MESH_PART,
		MP_LIGHT_BRIGHTNESS, 
		MP_IS_STAGE_CHAPERONE,		
		MP_IS_WORLD_CHAPERONE,
		MP_IS_FLOOR,
		MP_LIGHT_COLOR_ONLY,
		MP_CHAPERONE_VELOCITY_THRESHOLD,		
		MP_FLOOR_INSIDE,
		MP_LIGHT_PULSATING_PERIOD,
		MP_FINISH_TILE_TYPE,
	}
	
	public static enum EnvironmentProbeParameters
	{
		ENV_PROBE_INTENSITY,
		ENV_PROBE_DYNAMIC,
		ENV_PROBE_RADIUS,
		ENV_PROBE_RESOLUTION,
		ENV_PROBE_ZNEAR,
		ENV_PROBE_ZFAR,
		ENV_PROBE_VISIBLE_DISTANCE
	}
	
	public static enum Feedback
	{
		REMOTE_LEFT_BUTTON,
		REMOTE_RIGHT_BUTTON,
		CONTROLLER_0_GRIP,
		CONTROLLER_0_TRIGGER,
		CONTROLLER_0_DPAD_LEFT,
		CONTROLLER_0_DPAD_RIGHT,
		CONTROLLER_0_DPAD_UP,
		CONTROLLER_0_DPAD_DOWN,
		CONTROLLER_1_GRIP,
		CONTROLLER_1_TRIGGER,
		CONTROLLER_1_DPAD_LEFT,
		CONTROLLER_1_DPAD_RIGHT,
		CONTROLLER_1_DPAD_UP,
		CONTROLLER_1_DPAD_DOWN
	}
	
	public static enum AvailableScapesErrorCode
	{
		None,
		ErrorDownloading
	}
	public static enum SceneGraphTransmitterLightType
	{
		LIGHT_TYPE_POINT,
		LIGHT_TYPE_SPOT,
		LIGHT_TYPE_WORLD,
		LIGHT_TYPE_AREA,
		LIGHT_TYPE_ENV_PROBE
	}
	
	private static class AvailableScapesResult
	{
		public boolean downloadAdditional;
		public AvailableScapesErrorCode error;
		
		public AvailableScapesResult()
		{
			 // Defaults: no extra download and no error.
			 downloadAdditional = false;
			 error = AvailableScapesErrorCode.None;
		}
	}
	

	/////////////////////////////////////////////////////////
	// To handle setup and teardown on Unigine

	private static class LibraryLifeCycleState {
		/**
		 * volatile so flag changes made on one thread are seen by others without locking.
		 */
		public volatile boolean isStarted;
		public volatile boolean requestToClose;
	}


	private static boolean startLevelingView = false;
	private static boolean xboxSunForward = false;
	private static boolean xboxSunReverse = false;
	private static int listenerId = -1;

	private static class Unigine3DMouse implements ConnexionNavigatorCanvas, ICEXboxController.XboxControllerListener
	{
		public Unigine3DMouse()
		{
			// Starts the navigator thread if needed and makes this the active canvas; the
			// controller may be absent, so its instance is checked for null.
			ConnexionNavigatorThread.getAndStartConnexionNavigatorThread();
			ConnexionNavigatorThread.setActiveCanvas(this);
			if(ICEXboxController.instance() != null)
				ICEXboxController.instance().setActiveListener(this);
		}

		public void shutdown()
		{
			// Undoes the constructor's registrations.
			ConnexionNavigatorThread.removeActiveCanvas(this);
			if(ICEXboxController.instance() != null)
				ICEXboxController.instance().removeListener(this);
		}

		@Override
		public boolean isCanvasActive()
		{
			return true;
		}

		@Override
		public boolean isXboxControllerListenerActive() {
			return true;
		}
		@Override
		public void setTranslationSteps(float x, float y, float z)
		{
			// transform into the OpenGL coordinate system:
			// unigine Z is OGL Y and unigine Y is OGL Z
			for(SceneGraphTransmitterAvenue avenue : SceneGraphTransmitterAvenueManager.getAvenues())
				avenue.set3DMouseTranslateStep(x, -z, y);
		}

		@Override
		public void setRotationSteps(float p, float y)
		{
			// transform int the OpenGL coordinate system:
			// axis of rotation is inversed
			p = -p * 0.25f;
			y *= 1.0f;

			for(SceneGraphTransmitterAvenue avenue : SceneGraphTransmitterAvenueManager.getAvenues())
				avenue.set3DMouseRotateStep(p, y);
		}

		public void prepareMoveEvent()	{ /* no op */	}
		public void prepareRotateEvent() {	/* no op */	}

		@Override
		public void scheduleMoveEvent()
		{
			for(SceneGraphTransmitterAvenue avenue : SceneGraphTransmitterAvenueManager.getAvenues())
				avenue.schedule3DMouseMoveEvent();
		}

		@Override
		public void scheduleRotateEvent()
		{
			for(SceneGraphTransmitterAvenue avenue : SceneGraphTransmitterAvenueManager.getAvenues())
				avenue.schedule3DMouseRotateEvent();
		}

		@Override
		public void xboxButtonPress(ICEXboxController.XboxButton button)
		{
			switch(button){
				case DPAD_RIGHT:
					// Only nextSite and nextIceScape are set here; currentSite and currentIceScape
					// are not changed.
					nextSite = currentIceScape.getNextSite(currentSite);
					break;
				case DPAD_LEFT:
					nextSite = currentIceScape.getPreviousSite(currentSite);
					break;
				case DPAD_UP:
					// Changing scape also resets the site to the new scape's default.
					nextIceScape = IceScapesPropertyFile.getNextIceScape(currentIceScape);
					nextSite = nextIceScape.getDefaultSite();
					break;
				case DPAD_DOWN:
					nextIceScape = IceScapesPropertyFile.getPreviousIceScape(currentIceScape);
					nextSite = nextIceScape.getDefaultSite();
					break;
				case B:
					// Sun input is ignored while the sun is animating.
					if(!animatingSun)
						xboxSunForward = true;
					break;
				case X:
					if(!animatingSun)
						xboxSunReverse = true;
					break;
				default:
					break;
			}
		}

		// holding B or X keeps the sun moving
		@Override
		public void xboxButtonHold(ICEXboxController.XboxButton button)
		{
			switch(button){
				case B:
					if(!animatingSun)
						xboxSunForward = true;
					break;
				case X:
					if(!animatingSun)
						xboxSunReverse = true;
					break;
				default:
					break;
			}
		}

		@Override
		public void xboxButtonRelease(ICEXboxController.XboxButton button)
		{
			// Release clears the flag even during sun animation, so holding stops as soon as the
			// button is let go.
			switch (button) {
				case B:
					xboxSunForward = false;
					break;
				case X:
					xboxSunReverse = false;
					break;
				default:
					break;
			}
		}

		@Override
		public void levelView()
		{
			// Only raises a flag; no leveling is done here.
			startLevelingView = true;
		}

		@Override
		public boolean inWalkingState() {
			return true;
		}

		@Override
		public boolean inTopViewState()
		{
			return false;
		}
	}

	////////////////////////////////////////////////////////////////////////////////
	public static class SceneGraphTransmitterDataModelListener implements DataModelListener
	{
		public void dataModelChanged(DataModelChangedEvent event)
		{
			// Every data model change requests both the global environment probe and uniform
			// lighting updates.
			requestUpdateGlobalEnvironmentProbe();
			requestUpdateUniformLighting();
		}

		@Override
		public void setListenerId(int id) {
			// The id is kept in a static field, so all listener instances share one id; -1 until
			// set.
			listenerId = id;
		}

		@Override
		public int getListenerId() {
			return listenerId;
		}

		@Override
		public int getStage() {
			return 1;
		}
	}
	
	private static Object trackedEntitiesLock = new Object();
	private static float fov;
	
	private static IceScapesPropertyFile.IceScape nextIceScape;
	private static IceScapesPropertyFile.IceScape currentIceScape;
	private static IceScapesPropertyFile.Site currentSite;
	private static IceScapesPropertyFile.Site nextSite;

	private static HashMap<Long, Boolean> kickedOffCreateAvatarCommand;
	private static HashMap<Long, AvatarEntity> trackedAvatars;
	private static boolean animatingSun = false;

	public static class CreateAvatarCommand extends Command
	{

		private long avatarId;

		public CreateAvatarCommand(long avatarId)
		{
			super(IceApp.getCurrentSolution(), true);
			this.avatarId = avatarId;
		}

		@Override
		protected boolean doAction() throws CommandException
		{
			boolean result = false;
			boolean aspectset = false;
			TypeObject supportedAvatarType = Solution.typeObjectByName(AVATAR_TYPE);
			// With no type named AVATAR_TYPE nothing is created and false is returned.
			if(supportedAvatarType != null) {
				logger.info("Going to create avatar " + avatarId);
				AvatarEntity avatar = (AvatarEntity)EntityObject.createNewEntity(supportedAvatarType.getId(), supportedAvatarType, supportedAvatarType.getDefaultOption());
				avatar.setAvatarId(avatarId);
				Player player = Player.getPlayer(avatarId);
				if(player != null) {
					player.avatar = avatar;
					// The player is linked to the avatar and its entity id reassigned before the
					// avatar enters the tree.
					reassignPlayerEntityId(player, avatar.getUniqueId());
					getSolution().addToTree(avatar);
					aspectset = true;
					// trackedAvatars is guarded by trackedEntitiesLock; other access to it takes
					// the same lock.
					synchronized(trackedEntitiesLock) {
						trackedAvatars.put(avatarId, avatar);
					}
					// Solved only after it is in the tree and tracked, and model events fire after
					// the solve.
					avatar.solve();
					getSolution().fireModelEvents();
					logger.info("Avatar created " + avatarId + " " + (player != null ? player.identifier : ""));

					// update scapes UI 
					if(aspectset) IceScapesControlDialog.requestUpdateUI();
					result = true;
				} else
					logger.info("Avatar could not be created, because player does not exist (is null) for avatarId=" + avatarId);
			}
			// Runs whether creation succeeded or not, so a later request for the same avatarId can
			// start a new command.
			kickedOffCreateAvatarCommand.remove(avatarId);
			return result;
		}
	}
	/**
	 * Used as a set of entity ids that have been sent to the views; key and value are the same id.
	 */
	private static HashMap<Long, Long> hasEverHadGeometry;

}
