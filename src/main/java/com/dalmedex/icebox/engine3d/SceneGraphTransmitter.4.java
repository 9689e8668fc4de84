package com.dalmedex.icebox.engine3d;
import com.dalmedex.icebox.engine3d.unigine.IceScapesControlDialog;
import com.dalmedex.icebox.engine3d.vr.OpenVRLibrary;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import javax.swing.JOptionPane;
import javax.vecmath.Point3f;
import net.lanmerex.IceApp;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.ice3dviewer.ControlView3D;
import net.lanmerex.icebox.ice3dviewer.chrome.ChromeCluster;
import net.lanmerex.icelib.constants.IceBoxConfiguration;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.icelib.main.commandmodules.IceCommandThreadRegistry;
import net.lanmerex.utilities.IceOptionPane;
import net.lanmerex.utilities.Pair;
import net.ice.profiling.ProfileBroker;
import net.dalmedex.icebox.utilities.IceProgressManager;
import org.apache.log4j.Logger;

/**
 * Drives the Unigine render loop on one shared static thread and holds the static state that other
 * threads use to pass requests to it.
 */
public class SceneGraphTransmitter
{
	private static Logger logger = Logger.getLogger(SceneGraphTransmitter.class);

	private static String preferredIceScapeName = null;
	private static String preferredSiteName = null;
	private static boolean requestCloseFromShutdown = false;
	private static boolean isClosed = false;
	private static boolean startLevelingView = false;
	private static int listenerId = -1;
	private static boolean doIceReality = false;
	private static boolean doIceScapes = false;
	private static Point3f cameraPos = new Point3f();
	private static Point3f cameraTarget = new Point3f();
	private static float fov;
	private static boolean setUnigineCamera = false;
	private static boolean updateTrackerPositions = false;
	private static IceRealityTweakerClient tweakerClient;
	private static IceScapesPropertyFile.IceScape nextIceScape;
	private static IceScapesPropertyFile.IceScape currentIceScape;
	private static IceScapesPropertyFile.Site currentSite;
	private static IceScapesPropertyFile.Site nextSite;
	public static volatile boolean doSaveWorld;
	private static LinkedHashMap<Long, Pair<ChromeCluster, MessageType>> updateEnvironmentProbesQueue;
	private static LinkedHashMap<Long, UpdateTask> updateQueue;
	private static volatile Thread unigineLoopThread;
	private static volatile boolean startLocalNow;
	private static volatile boolean startRemoteNow;
	private static boolean startVR;
	private static boolean startVive;
	private static boolean startOculus;
	private static boolean startIceScapes;
	private static boolean requestBringWindowToFront;
	private static long renderedCount;
	private static LibraryLifeCycleState localState;
	private static LibraryLifeCycleState remoteState;
	private static Thread separate3DThread;
	private static Thread samuraiThread;
	private static boolean updatingSun;
	private static boolean animatingSun;
	private static boolean firstTimeNotMovingSun;
	private static boolean forceUpdateLevelAndPosition;
	private static boolean updateUniformLighting;
	private static boolean updateAutomaticArrayOfLights;
	private static long allowThumbnailUpdates;

	public static enum AvailableScapesErrorCode
	{
		None,
		ErrorDownloading
	}

	private static class AvailableScapesResult
	{
		public boolean downloadAdditional = false;
		public AvailableScapesErrorCode error = AvailableScapesErrorCode.None;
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

	/**
	 * Checks for a VR device and whether a start is allowed, loads the scape data, then starts the
	 * local and/or remote side. Returns early on a missing device, a missing remote start, or no
	 * scapes.
	 */
	public static void openWindow(final boolean vr, final boolean headset, final boolean pScapes, final boolean pScapesDevelopment, final boolean pDebugOnly)
	{
		boolean openResult = false;
		boolean isVive = false;
		boolean knownViewer = true;

		// Oculus is checked first; the OpenVR libraries are loaded and a Vive looked for only when
		// no Oculus is found.
		if (vr || headset)
		{
			openResult = isOculusDetected();
			if (!openResult)
			{
				OpenVRLibrary.loadLibraries();
				isVive = isViveDetected();
			}
		}

		if ((vr || headset) && !openResult && !isVive)
		{
			IceOptionPane.showMessageDialog(
				IceBoxApp.getAAppFrame(),
				"<html><body>ICEvr cannot detect a compatible head-mounted display or software.<br/>Make sure your virtual reality hardware and software are compatible with ICE.<br/>For assistance contact <a href=\"mailto:support@vendor.example\">support@vendor.example</a> or call 1-800-555-0100.</body></html>", "Cannot Start Virtual Reality",
				JOptionPane.WARNING_MESSAGE
			);
			resetUIButtons();
			knownViewer = false;
		}
		else
		{
			// A headset or ICEscapes development launch needs the remote side already started.
			if(!remoteState.isStarted && (headset || pScapesDevelopment))
			{
				IceOptionPane.showMessageDialog(
					IceBoxApp.getAAppFrame(),
					"<html><body>You must start ICEreality first.</body></html>", "Cannot Start ICEvr or ICEscapes",
					JOptionPane.INFORMATION_MESSAGE
				);
				resetUIButtons();
				knownViewer = false;
			}
			else if(separate3DThread != null && headset)
			{
				IceOptionPane.showMessageDialog(
					IceBoxApp.getAAppFrame(),
					"Cannot start both ICEscapes and ICEvr or two instances at the same time on the same machine.", "Cannot Start ICEvr or ICEscapes",
					JOptionPane.INFORMATION_MESSAGE
				);
				resetUIButtons();
				knownViewer = false;
			}


			if(knownViewer)
			{

				final boolean isOculus = openResult;
				final boolean isVive2 = isVive;
				loadLibraries();
				SceneGraphTransmitter.createDataModelListener();
				ControlView3D.start3DWithoutOpeningWindow();
				final Solution sol = IceApp.getCurrentSolution();
				ControlView3D control3D = ControlView3D.getControlView3D();

				boolean startLocal = false;
				boolean startRemote = false;

				int openInstances = 1;
				if(localState.isStarted || remoteState.isStarted)
				{
					openInstances = 0;
				}

				// vr or pScapes starts the local side and pDebugOnly the remote side, each only if
				// not already started. headset and pScapesDevelopment start neither here.
				if (localState.isStarted && (vr || pScapes))
				{
					//already running locally
				}
				else if (!localState.isStarted && (vr || pScapes))
				{
					startLocal = true;
				}
				else if (remoteState.isStarted && pDebugOnly)
				{
					//already running remotely
				}
				else if (!remoteState.isStarted && pDebugOnly)
				{
					startRemote = true;
				}

				if (startLocal || startRemote || headset || pScapesDevelopment)
				{
					AvailableScapesResult scapesResult = updateAvailableIceScapes();
					sol.setDirty(listenerId);
					control3D.rebuildScene();
					List<String> errors = new ArrayList<>();
					IceScapesPropertyFile.loadFile(IceScapesControlDialog.getIceScapesDataFile(), errors, scapesResult.downloadAdditional, IceScapesControlDialog.getIceScapesDataFolder());
					// A placeholder scape keeps a failed download with no scapes from ending the
					// launch at the empty-scapes check below.
					if (scapesResult.error == AvailableScapesErrorCode.ErrorDownloading && IceScapesPropertyFile.getIceScapes().size() == 0)
					{
						IceScapesPropertyFile.addEmptyScape();
					}
					if(errors.size() > 0)
					{
						StringBuilder sb = new StringBuilder();
						for(String error : errors)
						{
							sb.append(error);
							sb.append("\n");
						}
						if(pScapes || pScapesDevelopment)
						{
							IceOptionPane.showMessageDialog(IceBoxApp.getAAppFrame(), "Errors in ICEscapes data:\n" + sb.toString());
						}
						else
						{
							logger.info(sb.toString());
						}
					}
				}

				// With no scapes loaded, these modes return without opening anything.
				if ((vr || pScapes || headset || pScapesDevelopment || IceApp.demosAndShows) && IceScapesPropertyFile.getIceScapes().size() == 0)
				{
					return;
				}
				else
				{
					if(vr || headset || pScapes || pScapesDevelopment || pDebugOnly)
					{
						IceScapesControlDialog.open(
							pDebugOnly || IceApp.demosAndShows ? IceScapesControlDialog.ControlDialogMode.Server : (doIceScapes || pScapes || pScapesDevelopment) ? IceScapesControlDialog.ControlDialogMode.IceScapes : IceScapesControlDialog.ControlDialogMode.VROnly);
					}
					SceneGraphTransmitter.findOrCreateIceOriginEntity();
					// A scape and site are chosen only when nothing is running yet. Preferred
					// names are used once and then cleared.
					if (!localState.isStarted && !remoteState.isStarted)
					{
						if (preferredIceScapeName != null)
						{
							nextIceScape = currentIceScape = IceScapesPropertyFile.getIceScape(preferredIceScapeName);
							preferredIceScapeName = null;
							if (preferredSiteName != null && currentIceScape != null)
							{
								nextSite = currentIceScape.getSite(preferredSiteName);
								preferredSiteName = null;
							}
						}
						if (nextIceScape == null)
						{
							nextIceScape = vr || headset || pDebugOnly ? IceScapesPropertyFile.getDefaultVRIceScape() : IceScapesPropertyFile.getDefaultIceScape();
						}
						// Only nextIceScape and nextSite carry the choice forward; the current
						// values are cleared.
						currentIceScape = null;

						if (nextSite == null && nextIceScape != null)
						{
							nextSite = nextIceScape.getDefaultSite();
						}
						currentSite = null;

						if (nextIceScape == null)
						{
							IceOptionPane.showMessageDialog(IceApp.getAAppFrame(), "Missing ICEscapes.");
							return;
						}
					}
					//nothing new to start, so bring the already running window to the front
					if (!startLocal && !startRemote)
					{
						requestBringWindowToFront = true;
					}
					if (headset || pScapesDevelopment)
					{
						if (IceApp.demosAndShows)
						{
							launchExternalProcess(headset, pScapesDevelopment);
						}
					}
					if (IceApp.LAUNCH_SAMURAI_AUTOMATICALLY && pDebugOnly && samuraiThread == null)
					{
						launchSamurai();
					}
					IceScapesControlDialog.requestUpdateUI();

					// These statics carry the request into the loop thread; startLocalNow and
					// startRemoteNow are volatile because that thread reads them.
					SceneGraphTransmitter.startVR = vr;
					SceneGraphTransmitter.startVive = isVive2;
					SceneGraphTransmitter.startOculus = isOculus;
					SceneGraphTransmitter.startIceScapes = pScapes;
					startLocalNow = startLocal;
					startRemoteNow = startRemote;

					final ProfileBroker profileBroker = ProfileBroker.getProfileBroker();
					// Profile counters are reset only when a new loop thread is about to be
					// created.
					if ((vr || pScapes || startRemote) && unigineLoopThread == null)
					{
						profileBroker.reset("iceVRRunningTime");
						profileBroker.reset("iceVRDeviceType");
						profileBroker.reset("iceVRFlavours");

					}
					if (vr || headset)
					{
						profileBroker.add("iceVRDeviceType", isOculus ? "Oculus Rift" : "HTC Vive");
					}
					// Only one loop thread exists. If it is already running, the start flags set
					// above are picked up by its next pass at the startAvenue check.
					if((vr || pScapes || startRemote) && unigineLoopThread == null)
					{
						unigineLoopThread = new Thread("UnigineLoopThread")
						{
							@Override
							public void run()
							{
								logger.info("Unigine looping thread started.");
								renderedCount = 0;
								long levelFraction_startTime = 0L;
								double[] leveling = new double[Feedback.values().length];

								final long unigineStartedForTimeDiff = System.currentTimeMillis();
								profileBroker.add("iceVRLaunched", new Date());

								tweakerClient = new IceRealityTweakerClient();
								requestUpdateUniformLighting();
								// Polls every 100 ms until the uniform lighting flag is set;
								// interruptions are ignored and do not end the wait.
								while (!updateUniformLighting)
								{
									try
									{
										Thread.sleep(100);
									}
									catch (InterruptedException e)
									{
									}
								}
								SceneGraphTransmitterAvenueManager.resetAvenuesChangedCache();

								while (true)
								{
									if (startLocalNow || startRemoteNow)
									{
										startAvenue(startVR, startIceScapes, startOculus, startVive);
									}
									evaluateStoppingConditions();
									// While a remote start is still pending, the rest of the frame
									// is skipped and the loop retries straight away, with no
									// sleep.
									if (startRemoteNow)
									{
										continue;
									}
									// With neither side started, the thread cleans up and exits.
									// Clearing unigineLoopThread lets a later openWindow create a
									// new loop thread.
									if (!localState.isStarted && !remoteState.isStarted)
									{
										logger.info("Unigine looping thread in the process of closing.");

										tweakerClient.disconnect();
										tweakerClient = null;
										IceApp.resetExperienceInfo();

										// The value is in milliseconds despite its name; the
										// integer division by 1000 drops the remainder, so 90500
										// ms is reported as "90seconds".
										final long timeDifferenceSeconds = (long) ((System.currentTimeMillis() - unigineStartedForTimeDiff));
										final DecimalFormat df = new DecimalFormat("#");

										profileBroker.add("iceVRRunningTime", df.format(timeDifferenceSeconds / 1000) + "seconds");

										try
										{
											IceCommandThreadRegistry.registerThread(Thread.currentThread());
											CommandModule.getInstance().executeProfileReportCommand(IceBoxApp.getCurrentSolution(), true);
										}
										finally
										{
											IceCommandThreadRegistry.unregisterThread(Thread.currentThread());
										}

										SceneGraphTransmitter.clearUnigineTempDir();
										unigineLoopThread = null;
										renderedCount = 0;
										IceProgressManager.hideStatusWindow(IceProgressManager.ICEProgressStatusOwnerID.UPDATE_ICESCAPES);

										// isClosed is set only when shutdown asked for the close;
										// the request flag is cleared either way.
										if (requestCloseFromShutdown)
										{
											isClosed = true;
										}
										requestCloseFromShutdown = false;

										logger.info("Unigine looping thread closed.");
										return;
									}

									updateFileName();

									tweakerClient.processMessages();

									if (requestBringWindowToFront)
									{
										requestBringWindowToFront = false;
										for (SceneGraphTransmitterAvenue avenue : SceneGraphTransmitterAvenueManager.getAvenues())
										{
											avenue.bringWindowToFront();
										}
									}

									boolean forceUpdateLevel = false;
									if (forceUpdateLevelAndPosition)
									{
										forceUpdateLevel = true;
										forceUpdateLevelAndPosition = false;
									}
									updateIceScape(forceUpdateLevel);
									updateSite(forceUpdateLevel);
									updateResetCompositeBackgrounds();
									consumeFeedback(leveling);

									if (localState.isStarted)
									{
										updateAvatar();
									}

									consumeConsoleCommands();

									updateAutomaticArrayOfLights();

									updateUniformLighting();

									updateRenderSettingsParams();

									// Only one queue is drained per frame, in priority order.
									// Environment probes wait until the update queue is empty.
									// Thumbnails wait until both are empty and more than 150
									// frames have rendered since the allowThumbnailUpdates frame
									// stamp; 0 disables them.
									if (!updateQueue.isEmpty())
									{
										consumeUpdateQueue();
									}
									else if (updateQueue.isEmpty() && !updateEnvironmentProbesQueue.isEmpty())
									{
										consumeUpdateEnvironmentProbeQueue();
									}
									else if (allowThumbnailUpdates != 0 && (renderedCount - allowThumbnailUpdates > 150))
									{
										consumeThumbnailQueue();
									}

									updateGlassSettings();

									updateRealTimeEntities();

									updateNeuronViewMatrix();

									if (updateTrackerPositions)
									{
										updateTrackerPositions();
									}

									if (doIceScapes || (doIceReality && (IceApp.demosAndShows || IceBoxConfiguration.isRegistrationBitOn(64))))
									{
										if (updatingSun || animatingSun)
										{
											updateSun();
										}
										else
										{
											if (firstTimeNotMovingSun && !IceScapesControlDialog.isSliderMoving() && !xboxControllerMovingSun())
											{
												firstTimeNotMovingSun = false;
												requestUpdateAllProbes();
											}
										}
										consumeSunAndSkyParams();
									}

									if (startLevelingView)
									{
										levelFraction_startTime = System.nanoTime();
										startLevelingView = false;
									}
									// Leveling ramps the camera over half a second: the fraction
									// is elapsed seconds / 0.5, so 0.25 s gives 0.5. Once 0.5 s
									// has passed, this frame gets exactly 1.0 and the start time
									// resets, so later frames pass 0.
									if (levelFraction_startTime != 0L)
									{
										double levelFraction_endTime = (System.nanoTime() - levelFraction_startTime) * 1E-9;
										if (levelFraction_endTime > 0.5)
										{
											levelFraction_endTime = 0.5;
											levelFraction_startTime = 0L;
										}
										double levelFraction = levelFraction_endTime / 0.5;
										for (SceneGraphTransmitterAvenue avenue : SceneGraphTransmitterAvenueManager.getAvenues())
										{
											avenue.levelCameraView(levelFraction);
										}
									}
									else
									{
										for (SceneGraphTransmitterAvenue avenue : SceneGraphTransmitterAvenueManager.getAvenues())
										{
											avenue.levelCameraView(0);
										}
									}
									updateTransitionToSceneLocation();

									for (SceneGraphTransmitterAvenue avenue : SceneGraphTransmitterAvenueManager.getAvenues())
									{
										avenue.update();
									}

									// The leveling array has one slot per Feedback value. It is
									// filled by consumeFeedback, passes through clearFeedback, and
									// only then goes to render.
									clearFeedback(leveling);

									for (SceneGraphTransmitterAvenue avenue : SceneGraphTransmitterAvenueManager.getAvenues())
									{
										avenue.render(leveling);
									}

									// cameraPos is the lock for the camera values set together
									// from other threads; the pending camera is applied once and
									// the flag is cleared under the same lock.
									synchronized (cameraPos)
									{
										if (setUnigineCamera)
										{
											for (SceneGraphTransmitterAvenue avenue : SceneGraphTransmitterAvenueManager.getAvenues())
											{
												avenue.setUnigineCamera(cameraPos.x, cameraPos.y, cameraPos.z, cameraTarget.x, cameraTarget.y, cameraTarget.z, fov);
											}
											setUnigineCamera = false;
										}
									}
									if (doSaveWorld)
									{
										doSaveWorld = false;
										for (SceneGraphTransmitterAvenue avenue : SceneGraphTransmitterAvenueManager.getAvenues())
										{
											avenue.saveWorld();
										}
									}

									renderedCount++;
									// A remote-only session with nothing queued sleeps 5 ms per
									// frame to throttle the loop.
									if (remoteState.isStarted && !localState.isStarted && updateQueue.isEmpty())
									{
										try
										{
											Thread.sleep(5);
										}
										catch (InterruptedException e)
										{
										}
									}
								}
							}
						};
						// Daemon, so the loop does not keep the JVM alive on exit.
						unigineLoopThread.setDaemon(true);
						unigineLoopThread.start();
					}
				}
			}
		}
	}



}
