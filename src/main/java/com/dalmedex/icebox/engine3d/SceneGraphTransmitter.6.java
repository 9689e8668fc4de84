package com.dalmedex.icebox.engine3d;

import com.dalmedex.icebox.engine3d.entities.AvatarEntity;
import com.dalmedex.icebox.engine3d.unigine.IceScapesControlDialog;
import com.dalmedex.icebox.engine3d.vr.movement.ui.VRMovementDialog;
import com.dalmedex.icebox.icecore.aspects.utilities.EntityClassFilter;
import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;
import net.lanmerex.IceApp;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.IceQueueExecutable;
import net.lanmerex.icebox.ice3dviewer.ControlView3D;
import net.lanmerex.icebox.ice3dviewer.Xith3DViewTransform;
import net.lanmerex.icebox.ice3dviewer.chrome.ChromeCluster;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.commandmodules.Command;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.icelib.main.commandmodules.exception.CommandException;
import net.dalmedex.icebox.utilities.IceProgressManager;

public class SceneGraphTransmitter {
	
	private static final EntityClassFilter<IceScapesUserSettings> OriginFilter = new EntityClassFilter<IceScapesUserSettings>(
			IceScapesUserSettings.class);
	private static final EntityClassFilter<AvatarEntity> AvatarFilter = new EntityClassFilter<AvatarEntity>(
			AvatarEntity.class);
	private static org.apache.log4j.Logger logger = org.apache.log4j.Logger
			.getLogger(SceneGraphTransmitter.class);
	private static Object trackedEntitiesLock = new Object();
	/**
	 * Indexed by the ordinal of SceneGraphTransmitterTrackedEntities, and guarded by
	 * trackedEntitiesLock.
	 */
	private static TransformableEntity[] trackedEntities = new TransformableEntity[SceneGraphTransmitterTrackedEntities
			.values().length];
	/**
	 * Indexed by the same ordinal as trackedEntities.
	 */
	private static final String[] trackedEntityTypes = new String[] { "IceScapesOrigin_Type", SceneGraphTransmitter.AVATAR_TYPE };
	private static boolean originModified = false;
	
	// Default window location and size.
	private static int preferredWindowX = 0;
	private static int preferredWindowY = 0;
	private static int preferredWindowWidth = 1600;
	private static int preferredWindowHeight = 900;

	static private Properties properties;
	private static SunPosition sunPosition = new SunPosition();
	private static IceScapesPropertyFile.IceScape nextIceScape;
	private static IceScapesPropertyFile.IceScape currentIceScape;
	private static IceScapesPropertyFile.Site currentSite;
	private static IceScapesPropertyFile.Site nextSite;
	private static LinkedHashMap<Long, UpdateTask> updateQueue;
	private static int currentProgressBarGoal;
	private static volatile boolean hasCommand;
	private static ArrayList<String> commands;
	private static Command createIceScapesCommand;
	private static volatile boolean[] kickedOffCreateCommand;
	private static HashMap<Long, Boolean> kickedOffCreateAvatarCommand;
	
	private static HashMap<Long, AvatarEntity> trackedAvatars;
	private static boolean updatingSun;
	private static boolean animatingSun;
	private static long animatingStartTime;
	private static boolean firstTimeNotMovingSun;
	private static long lastUpdateSunTime;
	private static double[] currentPose;
	private static double[] currentAbsolutePose;
	static class ThumbnailRequest {
		long id;
		Point3d orig = new Point3d();
		Vector3d view = new Vector3d();
		Vector3d up = new Vector3d();
		double vFov = 45;
		private int width;
		private int height;
		private boolean orthographic;
		public ThumbnailRequest(long id, Point3d orig, Vector3d view, Vector3d up, int width, int height, double vFov, boolean orthographic) {
			this.id = id;
			// Copies the vectors, so callers may reuse their own objects afterwards.
			this.orig.set(orig);
			this.view.set(view);
			this.up.set(up);
			this.vFov = vFov;
			this.width = width;
			this.height = height;
			this.orthographic = orthographic;
		}
	}
	private static LinkedHashMap<Long, ThumbnailRequest> thumbnailQueue;
	private static ChromeCluster globalEnvironmentProbe;
	private static final Command updateGlobalEnvProbeCommand;
	
	/**
	 * Enumeration of Unique Entities that are tracked.
	 * 
	 */
	public enum SceneGraphTransmitterTrackedEntities {
		IceScapesOrigin, 
	}
	
	/**
	 * Unique interface used to perform updates on the transmitter (in the
	 * Unigine Environment).
	 * 
	 */
	public interface UpdateTask {

		void execute();
	}
	

	private static void saveWindowSizeAndPosition() {
		// Reads the current geometry from the Local avenue library, stores it as strings, and
		// persists it.
		preferredWindowX = SceneGraphTransmitterAvenueManager.getLibrary(SceneGraphTransmitterAvenueManager.LibraryAvenue.Local).getWindowX();
		preferredWindowY = SceneGraphTransmitterAvenueManager.getLibrary(SceneGraphTransmitterAvenueManager.LibraryAvenue.Local).getWindowY();
		preferredWindowWidth = SceneGraphTransmitterAvenueManager.getLibrary(SceneGraphTransmitterAvenueManager.LibraryAvenue.Local).getWindowWidth();
		preferredWindowHeight = SceneGraphTransmitterAvenueManager.getLibrary(SceneGraphTransmitterAvenueManager.LibraryAvenue.Local).getWindowHeight();
		properties.put("UnigineWindowX", preferredWindowX + "");
		properties.put("UnigineWindowY", preferredWindowY + "");
		properties.put("UnigineWindowWidth", preferredWindowWidth + "");
		properties.put("UnigineWindowHeight", preferredWindowHeight + "");
		saveProperties();
	}
	
	/**
	 * Adds the ability for the SceneGraphTransmitter to consume commands.
	 * 
	 * @param command
	 *            console command.
	 */
	public static void executeCommand(String command) {
		synchronized (commands) {
			commands.add(command);
			hasCommand = true;
		}
	}
	
	private static void consumeConsoleCommands() {
		// Reads the volatile flag without the lock as a fast path. executeCommand adds under the
		// same lock, so a command arriving after this check is kept for the next pass.
		if (hasCommand) {
			synchronized (commands) {
				hasCommand = false;
				// Each command goes to every avenue in arrival order; the list is cleared
				// afterwards, while the lock is still held.
				for (String cmd : commands) {
					for (SceneGraphTransmitterAvenue avenue : SceneGraphTransmitterAvenueManager.getAvenues()) {
						avenue.executeConsoleCommand(cmd);
					}
				}
				commands.clear();
			}
		}
	}
	
	public static void setOriginModified() {
		originModified = true;
	}
	
	private static Command getCreateIceScapesCommand() {
		// Built once and reused. It stays bound to the solution that was current on the first
		// call.
		if (createIceScapesCommand == null) {
			createIceScapesCommand = new Command(IceApp
					.getCurrentSolution(), true) {

				@Override
				protected boolean doAction() throws CommandException {
					boolean result = false;
					boolean refreshUI = false;
					int itemCount = 0;
					TypeObject type_IceScapesOrigin = Solution
							.typeObjectByName(trackedEntityTypes[SceneGraphTransmitterTrackedEntities.IceScapesOrigin
									.ordinal()]);

					if (type_IceScapesOrigin != null) {
						TransformableEntity origin = null;
						IceScapesUserSettings child = (IceScapesUserSettings) EntityObject.createNewEntity(
								type_IceScapesOrigin.getId(),
								type_IceScapesOrigin,
								type_IceScapesOrigin.getDefaultOption());

						// move the entity to the workspace origin
						child.moveToCenterOfWorld();

						solution.addToTree(child);
						refreshUI = true;
						solution.solve();
						solution.fireModelEvents();

						synchronized (SceneGraphTransmitter.trackedEntitiesLock) {
							SceneGraphTransmitter.trackedEntities[SceneGraphTransmitterTrackedEntities.IceScapesOrigin
									.ordinal()] = child;
						}
						if (refreshUI) {
							IceScapesControlDialog.requestUpdateUI();
						}
						result = true;
					}
					// Cleared whether or not the origin type was found, so a later pass can try
					// again.
					kickedOffCreateCommand[SceneGraphTransmitterTrackedEntities.IceScapesOrigin
							.ordinal()] = false;
					return result;
				}
			};
		}
		return createIceScapesCommand;
	}
	
	private static void findOrCreateIceOriginEntity() {
		if ((trackedEntities[SceneGraphTransmitterTrackedEntities.IceScapesOrigin
				.ordinal()] == null)
				&& (kickedOffCreateCommand[SceneGraphTransmitterTrackedEntities.IceScapesOrigin
						.ordinal()] == false)) {
			// Marks a search or creation as pending, so repeated calls do not schedule duplicates.
			kickedOffCreateCommand[SceneGraphTransmitterTrackedEntities.IceScapesOrigin
					.ordinal()] = true;
			ICEEventQueue
					.scheduleEvent(new IceQueueExecutable(
							"Add/Remove IceScapesOrigin"){
								@Override
								public void executeTask() {
									// first see if a child with the
									// entity info already exists.
									Solution solution = IceApp
											.getCurrentSolution();
									IceScapesUserSettings iceOriginEntity = null;
									try {
										solution.getReadLock();
										List<IceScapesUserSettings> iceOriginEntities = NodeAspectUtilities
												.getFilteredChildren(solution,
														OriginFilter);
										Iterator<IceScapesUserSettings> it = iceOriginEntities.iterator();
										// Only the first matching origin entity is used.
										if (it.hasNext()) {
											iceOriginEntity = it.next();
										}
									} finally {
										// The read lock is released before the create command is
										// scheduled, because that command changes the tree.
										solution.releaseReadLock();
									}
									if (iceOriginEntity == null) {
										getCreateIceScapesCommand()
												.scheduleExecute(
														CommandModule
																.getIceConsole());
									} else {
										synchronized (trackedEntitiesLock) {
											trackedEntities[SceneGraphTransmitterTrackedEntities.IceScapesOrigin
													.ordinal()] = iceOriginEntity;
											IceScapesControlDialog
													.requestUpdateUI();
										}
										// Cleared here only when an existing entity was found;
										// otherwise the create command clears it.
										kickedOffCreateCommand[SceneGraphTransmitterTrackedEntities.IceScapesOrigin
												.ordinal()] = false;
									}
								}
					
				});
		}
	}
	
	static private Command getCreateAvatarCommand(long avatarId) {
		final Command createAvatarCommand = new CreateAvatarCommand(avatarId);
		return createAvatarCommand;
	}
	
	private static void removeAvatarEntity(final long avatarId) {
		ICEEventQueue.scheduleCommand(new Command(IceApp.getCurrentSolution(),
				true) {

			@Override
			protected boolean doAction() throws CommandException {
				logger.info("Going to destroy avatar " + avatarId);
				// An untracked id is a no-op, and model events fire only when an avatar was
				// actually destroyed.
				AvatarEntity avatar = trackedAvatars.remove(avatarId);
				if (avatar != null) {
					avatar.destroy();
					logger.info("Avatar destroyed " + avatarId);
					solution.fireModelEvents();
				}
				return true;
			}
		}, "Remove Avatar " + avatarId);
	}
	
	private static void findOrCreateAvatarEntity(final long avatarId) {
		if ((trackedAvatars.get(avatarId) == null)
				&& (kickedOffCreateAvatarCommand.get(avatarId) == null)) {
			// The pending mark stops repeated scheduling for this id. It is removed here only when
			// an existing avatar is found.
			kickedOffCreateAvatarCommand.put(avatarId, new Boolean(true));
			ICEEventQueue.scheduleEvent(new IceQueueExecutable("Add/Remove Avatar " + avatarId) {
				@Override
				public void executeTask() {
					// first see if a child with the
					// entity info already exists.
					Solution solution = IceApp.getCurrentSolution();
					AvatarEntity avatarEntity = null;
					try {
						solution.getReadLock();
						List<AvatarEntity> avatars = NodeAspectUtilities
								.getFilteredChildren(solution, AvatarFilter);
						Iterator<AvatarEntity> it = avatars.iterator();
						while (it.hasNext()) {
							AvatarEntity nextAvatar = it.next();
							// Picks the first child whose avatar id matches.
							if (nextAvatar.getAvatarId() == avatarId) {
								avatarEntity = nextAvatar;
								break;
							}
						}
					} finally {
						solution.releaseReadLock();
					}
					if (avatarEntity == null) {
						final Command createAvatarCommand = getCreateAvatarCommand(avatarId);
						createAvatarCommand
								.scheduleExecute(CommandModule.getIceConsole());
					} else {
						synchronized (trackedEntitiesLock) {
							trackedAvatars.put(avatarId, avatarEntity);
						}
						kickedOffCreateAvatarCommand.remove(avatarId);
					}
				}
			});
		}
	}
	
	public static void animateSun(boolean animating) {
		if (animating) {
			animatingStartTime = System.nanoTime();
			if (!animatingSun) {
				getAnimationPeriod().resetCurrentStartTime();
			} else {
				if (animatingSun) {
					getAnimationPeriod().updateCurrentStartTime();
				}
			}
		}
		// Stored after the start time is reset or updated, so readers see the new start together
		// with the flag.
		animatingSun = animating;
	}
	
	public static boolean animatingSun() {
		return animatingSun;
	}
	
	public static long getAnimatingStartTime() {
		return animatingStartTime;
	}
	
	protected static void updateSun() {
		long time = System.nanoTime();
		double elapsedNames = (time - lastUpdateSunTime) * 1e-6;
		// Throttles sun updates to at most one per 15 ms; the nanosecond difference is scaled to
		// milliseconds.
		if (elapsedNames < 15.0) {
			return;
		}
		lastUpdateSunTime = time;
		updatingSun = false;
		firstTimeNotMovingSun = true;
		int year;
		int month;
		int day;
		double latitude;
		double longitude;
		double gmt;
		int hour;
		int minute;
		double second;
		double dst;
		synchronized (sunPosition) {
			year = sunPosition.getYear();
			month = sunPosition.getMonth();
			day = sunPosition.getDayOfMonth();
			latitude = sunPosition.getLatitude();
			longitude = sunPosition.getLongitude();
			gmt = sunPosition.getGmtOffset();
			hour = sunPosition.getHour();
			minute = sunPosition.getMinute();
			second = sunPosition.getSecond();
			dst = sunPosition.getDSTOffset();
		}
		// The label gets the local time before the DST adjustment below.
		IceScapesControlDialog.updateTimeLabelStatic(year, month, day, hour, minute, second);
		if (dst != 0.0) {
			// The DST offset is removed from the time sent to the avenues; for example, 00:10 with
			// dst 1.5 becomes 22:40. The date is left unchanged.
			final int absHour = (int)Math.abs(dst);
			final int absMinute = (int)((Math.abs(dst) - absHour) * 60);
			hour = hour - absHour;
			minute = minute - absMinute;
			if (minute < 0) {
				hour--;
				minute = minute + 60;
			}
			if (hour < 0) {
				hour = 24 + hour;
			}
		}	
		for (SceneGraphTransmitterAvenue avenue : SceneGraphTransmitterAvenueManager.getAvenues()) {
			avenue.setSunTimeAndPosition(year, month, day, hour, minute, second, gmt, latitude, longitude);
		}
	}	

	protected static void updateIceScape(boolean forceUpdate) {
		// Compares by reference. A forced update reloads the current scape even if it has not
		// changed.
		final boolean atNewScape = (currentIceScape != nextIceScape);
		if (atNewScape || forceUpdate) {
			updateScape: {
				if (atNewScape) {
					currentIceScape = nextIceScape;
					IceScapesControlDialog.updateCurrentScapeAndSiteLabel();
				}

				for (SceneGraphTransmitterAvenue avenue : SceneGraphTransmitterAvenueManager.getAvenues()) {
					final SceneGraphTransmitterAvenue currentAvenue = avenue;
					currentAvenue.loadLevel(currentIceScape.getFolderName(), currentIceScape.getDisplayName());
				}

				// Set only after every avenue has been told to load the level.
				updatingSun = true;
			}
		}
	}
		
	protected static void updateSite(boolean forceUpdate) {
		// Creation is asynchronous, so the origin can still be null right after this call on the
		// same pass.
		findOrCreateIceOriginEntity();
		IceScapesUserSettings origin = (IceScapesUserSettings) trackedEntities[SceneGraphTransmitterTrackedEntities.IceScapesOrigin
				.ordinal()];
		// This parses as (originModified && origin != null) || forceUpdate. A change made before
		// the origin entity exists stays flagged until it does. A forced update with no origin
		// sends (0, 0, 0) and rotation 0.
		if ((originModified) && (origin != null) || (forceUpdate)) {
			Point3f orig = new Point3f();
			if (origin != null) {
				orig = origin.getBasePointWorldSpace();
			}
			orig.scale(0.0254f);
			// The origin arrives in inches and is converted to meters for the avenues; for
			// example, a base point x of 100 becomes 2.54.
			float rot = 0;
			if (origin != null) {
				rot = origin.getRotationWorldSpace();
			}
			for (SceneGraphTransmitterAvenue avenue : SceneGraphTransmitterAvenueManager.getAvenues()) {
				avenue.setIceWorldOrigin(orig.x, orig.y, orig.z, (float) Math.toDegrees(rot));
			}
			originModified = false;
		}
		final boolean atNewSite = (currentSite != nextSite);
		if (atNewSite || forceUpdate) {
			moveToSiteAndScapeRelativeToIceOrigin: {
				if (atNewSite) {
					currentSite = nextSite;
				}
				// With no site selected, nothing is sent, even when the update is forced.
				if (currentSite != null) {
					Point3f pos = currentSite.getPosition();
					if (atNewSite) {
						IceScapesControlDialog.updateCurrentScapeAndSiteLabel();
					}
					for (SceneGraphTransmitterAvenue avenue : SceneGraphTransmitterAvenueManager.getAvenues()) {
						avenue.setIceWorldLocation(currentSite.getDisplayName(), pos.x,	pos.y, pos.z);
					}
					VRMovementDialog.refreshThumbnails(IceBoxApp.getCurrentSolution());
				}
			}
		}
	}
	
	private static void updateAvatar() {
		// get the pose for the avatar with id 1.
		AvatarEntity nextAvatar = trackedAvatars.get(1l);
		if (nextAvatar != null) {
			for (SceneGraphTransmitterAvenue avenue : SceneGraphTransmitterAvenueManager.getAvenues()) {
				// Every avenue writes into the same two arrays, so the last avenue's pose is the
				// one applied.
				avenue.getPlayerPose(currentPose, currentAbsolutePose);				
			}
			nextAvatar.updateLocationFromUnigine(currentPose,
					currentAbsolutePose);
		}
	}
	
	public static Matrix4d getCurrentPlayerMatrix() {
		Matrix4d xform = new Matrix4d();
		xform.setIdentity();
		xform.set(currentPose);
		// Translation is converted from meters to inches; for example, 1.0 becomes 39.37. Rotation
		// terms are left unscaled.
		xform.m03 = xform.m03 * 39.370079f;
		xform.m13 = xform.m13 * 39.370079f;
		xform.m23 = xform.m23 * 39.370079f;
		xform.mul(Xith3DViewTransform.getViewMatrix4d());
		return xform;
	}
	
	private static String hourToString(double fractionalTime) {
		int whole = (int) fractionalTime;
		double frac = fractionalTime - whole;
		frac = frac * 60;
		int minutes = (int) frac;
		frac = frac - minutes;
		frac = frac * 60;
		int seconds = (int) frac;
		// For example, 13.75 formats as "13:45:00". Seconds are truncated, not rounded.
		return String.format("%02d:%02d:%02d", whole, minutes, seconds);
	}
	
	public static void addThumbnailRequest(long id, Point3d orig, Vector3d view, Vector3d up, 
			int width, int height, double vFov, boolean orthographic) {
		synchronized (thumbnailQueue) {
			// A later request with the same id replaces the pending one but keeps its original
			// queue position.
			thumbnailQueue.put(id, new ThumbnailRequest(id, orig, view, up, width, height, vFov, orthographic));
		}
	}

	private static void consumeThumbnailQueue() {
		synchronized (thumbnailQueue) {
			for (ThumbnailRequest request : thumbnailQueue.values()) {
				final ThumbnailRequest currentRequest = request;
				for (SceneGraphTransmitterAvenue avenue : SceneGraphTransmitterAvenueManager.getAvenues()) {
					final SceneGraphTransmitterAvenue currentAvenue = avenue;
					// positions are converted from inches to meters
					currentAvenue.requestThumbnail(
									currentRequest.id,
									new double[]{
											currentRequest.orig.x * 0.02539999969303608,
											currentRequest.orig.y * 0.02539999969303608,
											currentRequest.orig.z * 0.02539999969303608},
									new double[] {	currentRequest.view.x, currentRequest.view.y, currentRequest.view.z }, 
									new double[] {	currentRequest.up.x, currentRequest.up.y, currentRequest.up.z }, 		
									currentRequest.width, currentRequest.height, currentRequest.vFov, currentRequest.orthographic);	
				}
			} 
			// Each request is sent to every avenue once, then the queue is emptied under the same
			// lock.
			thumbnailQueue.clear();
		}
	}

	private static void consumeUpdateQueue() {
		try {
			// The solution read lock is taken before the ControlView3D lock, and the finally block
			// releases them in reverse order.
			IceApp.getCurrentSolution().getReadLock(false);
			ControlView3D.getReadLock();
			long time = System.nanoTime();
			boolean hadUpdates = false;
			synchronized (updateQueue) {
				int numProcessed = 0;
				Iterator<Map.Entry<Long, UpdateTask>> updatesIterator = null;
				if (!updateQueue.isEmpty()) {
					hadUpdates = true;
					updatesIterator = updateQueue.entrySet().iterator();
				}
				ArrayList<Long> removeUs = new ArrayList<Long>(10);
				if (updatesIterator != null) {
					// Runs at least 10 tasks when that many are queued, then keeps going while
					// under 10 ms have passed since the start. The 1e-6 factor turns nanoseconds
					// into milliseconds.
					while (updatesIterator.hasNext()
							&& ((numProcessed < 10)
									|| ((System.nanoTime() - time) * 1e-6 < 10.0))) {
						Map.Entry<Long, UpdateTask> entry = null;
						if (updatesIterator.hasNext()) {
							entry = updatesIterator.next();
							removeUs.add(entry.getKey());
							UpdateTask task = entry.getValue();
							numProcessed++;
							// A null task is still dequeued and counted, but nothing runs.
							if (task != null) {
								task.execute();
							}
						}
					}
				}
				// Keys are removed only after iteration ends, so the entry-set iterator is never
				// invalidated mid-loop.
				for (Long remove : removeUs) {
					updateQueue.remove(remove);
				}
				int remainingTasks = updateQueue.size();
				/*
				 * The progress shown is the current progress goal minus the
				 * number of tasks that remain queued.
				 */
				if (remainingTasks > 0) {
					IceProgressManager
							.updateProgressStatus(
									Math.max(
											0,
											Math.min(
													currentProgressBarGoal,
													(currentProgressBarGoal - remainingTasks))),
									IceProgressManager.ICEProgressStatusOwnerID.UPDATE_ICESCAPES);
				} else {
					IceProgressManager
							.hideStatusWindow(IceProgressManager.ICEProgressStatusOwnerID.UPDATE_ICESCAPES);
					currentProgressBarGoal = 1;
				}

				// The done signal is sent only when the queue was non-empty at the start of this
				// pass and is now empty.
				if (hadUpdates && (remainingTasks == 0)) {
					updateSignal("Tell Geisha Done With Messages");
				}
			}
		} finally {
			ControlView3D.releaseReadLock();
			IceApp.getCurrentSolution().releaseReadLock(false);
		}
	}

	private static void requestUpdateGlobalEnvironmentProbe() {
		if (globalEnvironmentProbe == null) {
			// The probe is created once and kept for later requests.
			globalEnvironmentProbe = new ChromeCluster(null, 1.0f, 1.0f);
		}
		ICEEventQueue.scheduleEvent(new IceQueueExecutable("requestUpdateGlobalEnvironmentProbe") {

			@Override
			public void executeTask() {
				// The command is scheduled from the ICE event queue rather than from the caller's
				// thread.
				updateGlobalEnvProbeCommand.scheduleExecute(CommandModule
						.getIceConsole());
			}
		});
	}
	
	public static void initializeEntityWithLines(long id, List<Double> points, List<Float> colors) {
		double[] cPoints = null;
		if (points.size() > 0) {
			cPoints = new double[points.size()];
			int i = 0;
			for (double c : points) {
				cPoints[i++] = c;
			}
		}
		float[] cColors = null;
		if (colors.size() > 0) {
			cColors = new float[colors.size()];
			int i = 0;
			for (double c : colors) {
				cColors[i++] = (float) c;
			}
		}
		// Nothing is sent if either list is empty.
		if (cPoints == null || cColors == null) {
			return;
		}
		for (SceneGraphTransmitterAvenue avenue : SceneGraphTransmitterAvenueManager.getAvenues()) {
			final SceneGraphTransmitterAvenue currentAvenue = avenue;
			currentAvenue.initializeEntityWithLines(id, cPoints, cColors);
		}
	}
}
