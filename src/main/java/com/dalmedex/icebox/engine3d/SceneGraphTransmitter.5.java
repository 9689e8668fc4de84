package com.dalmedex.icebox.engine3d;
import com.dalmedex.icebox.engine3d.tracker.IceTracker;
import com.dalmedex.icebox.engine3d.unigine.IceScapesControlDialog;
import com.dalmedex.icebox.engine3d.vr.VRDestination;
import com.dalmedex.icebox.engine3d.vr.actions.GoToVRDestinationAction;
import com.dalmedex.icebox.engine3d.vr.stages.VRStage;
import com.dalmedex.icebox.icecore.aspects.IceIdAspect;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import net.lanmerex.AuthorizationProxy;
import net.lanmerex.IceApp;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icecad.Render3D;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.menus.Menus;
import net.lanmerex.utilities.IceOptionPane;
import net.lanmerex.utilities.MathUtilities;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

public class SceneGraphTransmitter {

	private static Logger logger = Logger.getLogger(SceneGraphTransmitter.class);
	private static String cachedIceFileName;
	private static boolean cachedPrivateExperience;
	private static long cachedPossibleTrackingAreasHash = 0L;
	private static Map<String, Point3d> trackerPositions = new HashMap<>();
	/**
	 * This list also serves as the lock for its own producers and consumer.
	 */
	private static List<String> resetCompositeSubtractionBackgrounds = new ArrayList<>(1);
	private static boolean updateTrackerPositions = false;
	private static String iceTrackerName = SceneGraphTransmitter.iceTrackerId + "@"
			+ SceneGraphTransmitter.iceTrackerAddress;
	/**
	 * This is the lock that guards iceTracker and updateIceTracker.
	 */
	private static Object iceTrackerObject = new Object();
	private static IceTracker iceTracker = null;
	private static boolean updateIceTracker = true;
	private static HashMap<IceScapesControlDialog.GlassSetting, Double> glassSettingUpdateQueue;

	private static LibraryLifeCycleState localState;
	private static LibraryLifeCycleState remoteState;

	private static Thread separate3DThread;
	
	private static Process externalProcess;
	
	private static Thread samuraiThread;
	private static Process samuraiProcess;
	
	private static boolean transitioning;
	private static boolean transitioningUpdatedCamera;
	private static long transitioningStartTime;
	private static Point3d transitionEye;
	private static Vector3d transitionDirection;
	private static VRDestination currentDestination;

	
	/**
	 * When vr is true it takes precedence over scapes. One of the two must be true, otherwise the
	 * path and name stay null.
	 */
	private static void launchExternalProcess(boolean vr, boolean scapes) {
		
		// Settings for the process.
		String executableName = null;
		String path = null;
		String launchName = null;

		if (vr) {
			launchName = "ICEvr";
			executableName = "ICErealityDesktopClient_VR.exe";
			path = "resources/ICE3D/ICEvr/";
		} else if (scapes) {
			launchName = "ICEscapes";
			executableName = "ICErealityDesktopClient.exe";
			path = "resources/ICE3D/ICEscapes/";
		}
		
		// Launch the process in a separate thread.
		final String fPath = path;
		final String fExecutable = executableName;
		final String fName = launchName;
		if (new File(fPath, fExecutable).exists()) {
			// Only one external process is allowed at a time. While the launcher thread exists,
			// further calls do nothing.
			if (separate3DThread == null) {
				separate3DThread = new Thread("Launch " + fName) {
					@Override
					public void run() {
						List<String> command = new ArrayList<String>();
						File launchFile = new File(fPath, fExecutable);
						String absolutePath = launchFile.getAbsolutePath();
						command.add(absolutePath);
						ProcessBuilder builder = new ProcessBuilder(command);
						// The process runs with the executable's own folder as its working
						// directory.
						File directory = launchFile.getAbsoluteFile().getParentFile(); 
						builder.directory(directory);
						externalProcess = null;
						try {
							logger.info("Starting: " + command.get(0));
							externalProcess = builder.start();
						} catch (IOException e) {
							e.printStackTrace();
							separate3DThread = null;
							externalProcess = null;
						}
						
						// The catch above nulls the thread field, so a failed start skips the
						// wait.
						if (externalProcess != null && separate3DThread != null) {
							// blocks
							try {
								logger.info("Waiting for: " + command.get(0));
								int exitCode = externalProcess.waitFor();
								logger.info("Finished: " + command.get(0) + " with exit code = " + exitCode);
							} catch (InterruptedException e) {
								e.printStackTrace();
								separate3DThread = null;
								externalProcess = null;
							}
						}
						
						resetUIButtons();
						
						separate3DThread = null;
						externalProcess = null;
					}
				};
				// As a daemon thread, the waiter does not keep the JVM alive on exit.
				separate3DThread.setDaemon(true);
				separate3DThread.start();
			}
		} else {
			IceOptionPane.showMessageDialog(IceBoxApp.getAAppFrame(), 
					"External " + fName + " installation is missing.");
		}
	}
	
	private static void launchSamurai() {
		
		// Settings for the process.
		final String launchName = "ICEreality";
		// The executable is looked up under the ProgramFiles environment folder.
		final String path = System.getenv("ProgramFiles") + "/ICEreality/";

		// Launch the process in a separate thread.
		if (new File(path, "ICEreality.exe").exists()) {
			if (samuraiThread == null) {
				samuraiThread = new Thread("Launch " + launchName) {
					@Override
					public void run() {
						List<String> command = new ArrayList<String>();
						File launchFile = new File(path, "ICEreality.exe");
						String absolutePath = launchFile.getAbsolutePath();
						command.add(absolutePath);
						if (IceApp.SAMURAI_ARGUMENTS != null && IceApp.SAMURAI_ARGUMENTS.length() > 0) {
							// Arguments are split on single spaces with no quoting, so an argument
							// cannot contain a space.
							String[] arguments = IceApp.SAMURAI_ARGUMENTS.split(" "); 
							for (int i = 0; i < arguments.length; i++) {
								command.add(arguments[i]);
							}
						}
						ProcessBuilder builder = new ProcessBuilder(command);
						builder.directory(launchFile.getAbsoluteFile().getParentFile());
						// The child's error stream is merged into its output, and both go to this
						// JVM's console.
						builder.redirectErrorStream(true);
						builder.redirectOutput(ProcessBuilder.Redirect.INHERIT);
						samuraiProcess = null;
						try {
							logger.info("Starting: " + command.get(0));
							samuraiProcess = builder.start();
						} catch (IOException e) {
							e.printStackTrace();
							samuraiThread = null;
							samuraiProcess = null;
						}
						
						if (samuraiProcess != null && samuraiThread != null) {
							// blocks
							try {
								logger.info("Waiting for: " + command.get(0));
								int exitCode = samuraiProcess.waitFor();
								logger.info("Finished: " + command.get(0) + " with exit code = " + exitCode);
							} catch (InterruptedException e) {
								e.printStackTrace();
								samuraiThread = null;
								samuraiProcess = null;
							}
						}
						
						resetUIButtons();
						
						samuraiThread = null;
						samuraiProcess = null;
					}
				};
				samuraiThread.setDaemon(true);
				samuraiThread.start();
			}
		} else {
			IceOptionPane.showMessageDialog(IceBoxApp.getAAppFrame(), 
					"External " + launchName + " installation is missing.");
		}
	}
	
	private static class AvailableScapesResult {
		public boolean downloadAdditional = false;
		public AvailableScapesErrorCode error = AvailableScapesErrorCode.None;
	}

	public static enum AvailableScapesErrorCode {
		None,
		ErrorDownloading;
	}
	
	/**
	 * Re-downloads the scapes list and data file when the local list is missing or older than the
	 * server copy. It then rebuilds the available scape names from the list.
	 */
	private static AvailableScapesResult updateAvailableIceScapes() {

		AvailableScapesResult result = new AvailableScapesResult();
		
		File availableIceScapesFolder = IceScapesControlDialog.getIceScapesDataFolder();
		File iceScapesDataFile = IceScapesControlDialog.getIceScapesDataFile();
		File availableIceScapesFile = IceScapesControlDialog.getAvailableIceScapesFile();
		String iceScapesDataFileURLString = "https://downloads.example/ICEscapesData/1/ICEscapesData.xml"; 
		String availableIceScapesFileURLString = "https://downloads.example/ICEscapesData/1/" + availableIceScapesFile.getName(); 
		URL availableIceScapesURL = null;
		URL iceScapesDataFileURL = null;
		
		long lastModified = 0;
		availableIceScapesURL = IceScapesControlDialog.encodeURL(availableIceScapesFileURLString);
		iceScapesDataFileURL = IceScapesControlDialog.encodeURL(iceScapesDataFileURLString);
		
		if (availableIceScapesURL != null) {
			HttpURLConnection connection = null;
			try {
				connection = (HttpURLConnection) availableIceScapesURL.openConnection();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// If the server sends no Last-Modified header, this is 0, so only a missing local file
			// triggers a download.
			lastModified = connection.getLastModified();
			connection.disconnect();
		}
		
		result.downloadAdditional = false;
		if (!availableIceScapesFile.exists() || availableIceScapesFile.lastModified() < lastModified) {
			// Download again when the list file is missing or outdated.
			availableIceScapesFile = null;
			result.downloadAdditional = true;
			
			// The folder is renamed with a millisecond suffix before its tree is deleted.
			File availableIceScapesFolderHidden = new File(availableIceScapesFolder.getAbsolutePath() + "_" + System.currentTimeMillis());
			try {
				
				Files.move(availableIceScapesFolder.toPath(), availableIceScapesFolderHidden.toPath(), 
						StandardCopyOption.REPLACE_EXISTING);
				
				net.dalmedex.common.io.FileUtilities.deleteAllFilesTree(availableIceScapesFolderHidden);
				
				// The getters are called again after the move to get the File objects for the
				// emptied location.
				IceScapesControlDialog.getIceScapesDataFolder();
				iceScapesDataFile = IceScapesControlDialog.getIceScapesDataFile();
				availableIceScapesFile = IceScapesControlDialog.getAvailableIceScapesFile();
				
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			try {
				FileUtils.copyURLToFile(availableIceScapesURL, availableIceScapesFile);
				FileUtils.copyURLToFile(iceScapesDataFileURL, iceScapesDataFile);
			} catch (IOException e) {
				e.printStackTrace();
				// After a failed download, no extra download is reported and the error is set.
				result.downloadAdditional = false;
				result.error = AvailableScapesErrorCode.ErrorDownloading;
			}
		}

		// The list is cleared before reading, so a failed read leaves no scapes available.
		IceScapesControlDialog.clearAvailableScapes();
		
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(availableIceScapesFile));
			do {
				String line = reader.readLine();
				if (line == null) {
					break;
				}
				// Format:
				// Scapes:name=value,name=value,...
				if (line.startsWith("Scapes:")) {
					// Only the text between the first and second colon is parsed. Each entry must
					// hold exactly one '='. Only the name is kept, and the value is ignored.
					String[] keyValues = line.split(":");
					if (keyValues != null && keyValues.length>1) {
						String[] nameValues = keyValues[1].split(",");
						for (int i = 0; nameValues != null && i < nameValues.length; i++) {
							String[] nameValue = nameValues[i].split("=");
							if (nameValue != null && nameValue.length == 2) {
								String scapeName = nameValue[0];
								IceScapesControlDialog.addAvailableScape(scapeName);
							}
						}
					}
				}
			} while (true);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			result.downloadAdditional = false;
			result.error = AvailableScapesErrorCode.ErrorDownloading;
		} catch (IOException e) {
			e.printStackTrace();
			result.downloadAdditional = false;
			result.error = AvailableScapesErrorCode.ErrorDownloading;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return result;
	}
	
	// Detect when the ice file name or its settings have changed.
	private static void updateFileName() {
		Solution solution = IceBoxApp.getMainPanel().getSolution();
		String iceFileName = solution.getIceFileName();
		boolean privateExperience = solution.getAttributeValueAsBoolean("ICEreality_Private_Experience", false);
		long possibleTrackingAreasHash = 0;
		IceScapesUserSettings userSettings = getIceScapesOriginEntity();
		ArrayList possibleTrackingAreas = null;
		if (userSettings != null) {
			possibleTrackingAreasHash = userSettings.getTrackingAreasHash();
			possibleTrackingAreas = userSettings.getTrackingAreas();
		}
		// If the file name is null, the cache stays null and the settings are pushed on every
		// call. When there are no user settings, the hash and areas stay 0 and null.
		if (cachedIceFileName == null
				|| !cachedIceFileName.equals(iceFileName)
				|| cachedPrivateExperience != privateExperience
				|| cachedPossibleTrackingAreasHash != possibleTrackingAreasHash
				|| SceneGraphTransmitterAvenueManager.numberOfAvenuesChanged()) {
			cachedIceFileName = iceFileName;
			cachedPrivateExperience = privateExperience;
			cachedPossibleTrackingAreasHash = possibleTrackingAreasHash;
			for (final SceneGraphTransmitterAvenue avenue : SceneGraphTransmitterAvenueManager.getAvenues()) { 
				avenue.setIceFileName(cachedIceFileName, AuthorizationProxy.getSessionIceLicense(), 
						cachedPrivateExperience, possibleTrackingAreas);
			}
		}
	}
	
	/**
	 * The tracker is rebuilt only when the flag is set. The old tracker is disconnected before the
	 * new one is created, all under iceTrackerObject.
	 */
	private static void updateIceTracker() {
		synchronized (iceTrackerObject) {
			if (updateIceTracker) {
				if (iceTracker != null) {
					iceTracker.disconnect();
					iceTracker = null;
				}
				iceTracker = new IceTracker(iceTrackerName);
				updateIceTracker = false;
			}
		}
	}
	
	private static void updateResetCompositeBackgrounds() {
		// Producers must lock this same list. Each queued background is sent to every avenue and
		// then the queue is drained.
		synchronized (resetCompositeSubtractionBackgrounds) { 
			if (resetCompositeSubtractionBackgrounds.size() > 0) {
				for (String background : resetCompositeSubtractionBackgrounds) {
					for (final SceneGraphTransmitterAvenue avenue : SceneGraphTransmitterAvenueManager.getAvenues()) { 
						avenue.resetCompositeSubtractionBackground(background);
					}
				}
				resetCompositeSubtractionBackgrounds.clear();
			}
		}
	}
	
	/**
	 * This is called from the launcher threads, so the Swing updates are posted to the event
	 * dispatch thread.
	 */
	private static void resetUIButtons() {
		// Make sure the buttons are reset.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				Menus.resetIceScapesEnabledState();
				Menus.resetVREnabledState();
				IceBoxMainPanel mainPanel = IceBoxApp.getMainPanel();
				mainPanel.resetIceScapesButton();
				mainPanel.resetVRButton();
				Menus menus = Menus.getInstance();
				menus.resetVRMenuItem();
				menus.resetIceScapesMenuItem();
				Render3D.resetIceScapesButton();
				Render3D.resetVRButton();
			}
		});
	}
	
	/**
	 * Each ordinal is the index of that input in the feedback array. Reordering or inserting
	 * constants changes which slot is read.
	 */
	public static enum Feedback {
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
		CONTROLLER_1_DPAD_DOWN;
	}

	protected static void consumeFeedback(double[] feedback) {
		// A trigger only counts above 0.1, but buttons and grips count at any nonzero value. The
		// inner tests below accept any nonzero trigger to choose the direction. If both sides are
		// pressed, the left side wins because it is checked first.
		if (feedback[Feedback.REMOTE_LEFT_BUTTON.ordinal()] != 0 ||
				feedback[Feedback.REMOTE_RIGHT_BUTTON.ordinal()] != 0 ||
				feedback[Feedback.CONTROLLER_0_GRIP.ordinal()] != 0 ||
				feedback[Feedback.CONTROLLER_1_GRIP.ordinal()] != 0 ||
				feedback[Feedback.CONTROLLER_0_TRIGGER.ordinal()] > 0.1 ||
				feedback[Feedback.CONTROLLER_1_TRIGGER.ordinal()] > 0.1) {
			GoToVRDestinationAction.GoToVRDestinationType type = GoToVRDestinationAction.GoToVRDestinationType.GO_TO_CURRENT;
			if (currentDestination != null) {
				if (feedback[Feedback.REMOTE_LEFT_BUTTON.ordinal()] != 0 ||
						feedback[Feedback.CONTROLLER_0_GRIP.ordinal()] != 0 ||
						feedback[Feedback.CONTROLLER_0_TRIGGER.ordinal()] != 0) {
					type = GoToVRDestinationAction.GoToVRDestinationType.GO_TO_PREVIOUS;
				} else if (feedback[Feedback.REMOTE_RIGHT_BUTTON.ordinal()] != 0 ||
						feedback[Feedback.CONTROLLER_1_GRIP.ordinal()] != 0 ||
						feedback[Feedback.CONTROLLER_1_TRIGGER.ordinal()] != 0) {
					type = GoToVRDestinationAction.GoToVRDestinationType.GO_TO_NEXT;
				}
			} else {
				// With no current destination, any qualifying input goes to the first destination.
				type = GoToVRDestinationAction.GoToVRDestinationType.GO_TO_FIRST;
			}
			GoToVRDestinationAction.executeGoToVRDestinationAction(
					IceBoxApp.getCurrentSolution(), currentDestination, type);
		}
	}
	
	/**
	 * Zeros the array in place, so the caller's buffer is reused. An empty array is left
	 * unchanged.
	 */
	protected static void clearFeedback(double[] feedback) {
		for (int i=0; i<feedback.length; i++) {
			feedback[i] = 0;
		}
	}


	
	/**
	 * Runs a two-second transition. From 0 to 1 s the black fade alpha rises from 0 to 1, the
	 * camera moves once after 1 s, and from 1 to 2 s the alpha falls back to 0. For example, at
	 * 1.25 s the alpha is 0.75. System.nanoTime is used, so wall-clock changes do not affect the
	 * timing.
	 */
	private static void updateTransitionToSceneLocation() {
		if (transitioning) {
			  double elapsedTime = (System.nanoTime()-transitioningStartTime)*1e-9;
			  if (elapsedTime < 1.0) {
				  // Fade out. 
				  double fade = Math.min(1.0, Math.max(0.0, elapsedTime / 1.0));
				  for (final SceneGraphTransmitterAvenue avenue : SceneGraphTransmitterAvenueManager.getAvenues()) { 
					  avenue.setFadeColor(new double[] { 0, 0, 0, fade });
				  }
			  } else {
				  // The camera is set only on the first tick after 1 s. The flag is cleared when
				  // the transition finishes, so the next transition moves the camera again.
				  if (!transitioningUpdatedCamera) {
					transitioningUpdatedCamera = true;
					// Positions are converted from inches to meters.
					for (final SceneGraphTransmitterAvenue avenue : SceneGraphTransmitterAvenueManager.getAvenues()) { 
						// Mode 0 is used for a VRStage and 1 for any other destination. For
						// example, an eye at 100 inches becomes about 2.54 m.
						avenue.setCamera(currentDestination instanceof VRStage ? 0 : 1,
								new double[] { transitionEye.x*0.02539999969303608, 
									transitionEye.y*0.02539999969303608, 
									transitionEye.z*0.02539999969303608 },
								new double[] { transitionDirection.x, transitionDirection.y,
									transitionDirection.z },
								currentDestination.getFloorLevel() * 0.02539999969303608);
					}
				  }
				  if (elapsedTime < 2.0) {
					// Fade in.
					double unfade = MathUtilities.clamp(1.0 - (elapsedTime-1.0) / 1.0);
					for (final SceneGraphTransmitterAvenue avenue : SceneGraphTransmitterAvenueManager.getAvenues()) { 
						 avenue.setFadeColor(new double[] { 0, 0, 0, unfade });
					}
				  } else {
					// Finished.
					for (final SceneGraphTransmitterAvenue avenue : SceneGraphTransmitterAvenueManager.getAvenues()) { 
						  avenue.setFadeColor(new double[] { 0, 0, 0, 0 });
					}
					transitioningUpdatedCamera = false;
				  	transitioning = false;
				  }
			 }
		}
	}
	
	public static void startTransitionTo(VRDestination destination,
			Point3d eye, 
			Vector3d direction,
			ArrayList<Long> attachmentUniqueIds) {
			  
		// While a local transition runs, a new local request is ignored, but the remote branch
		// below still sends it. A null destination keeps the previous destination but still
		// replaces the eye and direction.
		if (localState.isStarted && !transitioning) {
			if (destination != null) {
				currentDestination = destination;
			}
			transitionEye = eye;
			transitionDirection = direction;
			transitioningStartTime = System.nanoTime();
			transitioning = true;
		}
		if (remoteState.isStarted) {
			long[] attachmentIds = null;
			// A null or empty list is sent as null, not as an empty array.
			if (attachmentUniqueIds != null && !attachmentUniqueIds.isEmpty()) {
				attachmentIds = new long[attachmentUniqueIds.size()];
				for (int i = 0; i < attachmentUniqueIds.size(); i++) {
					attachmentIds[i] = attachmentUniqueIds.get(i);
				}
			}
			startTransitionTo("",
					destination.getAspect(IceIdAspect.class).getUniqueId(),
					destination instanceof VRStage ? 0 : 1,
					eye, 
					direction,
					destination != null ? destination.getFloorLevel() : 0.0,
					attachmentIds);
		}
	}
	
	/**
	 * Every known position is resent to every avenue on each call, not just the changed ones. The
	 * flag is cleared outside the lock.
	 */
	private static void updateTrackerPositions() {
    	synchronized (trackerPositions) {
    		for (Map.Entry<String, Point3d> entry : trackerPositions.entrySet()) {
			  for (final SceneGraphTransmitterAvenue avenue : SceneGraphTransmitterAvenueManager.getAvenues()) { 
				avenue.updateTrackerPosition(entry.getKey(), entry.getValue()); 
			  }
    		}
    	}
    	updateTrackerPositions = false;
	}
	
	private static void updateGlassSettings() {
		// The queue is keyed by setting, so only the latest value per setting is sent. The ordinal
		// is the id, so the GlassSetting order matters.
		synchronized (glassSettingUpdateQueue) {
			if (glassSettingUpdateQueue.size() > 0) {
				for (IceScapesControlDialog.GlassSetting setting : glassSettingUpdateQueue.keySet()) {
					for (final SceneGraphTransmitterAvenue avenue : SceneGraphTransmitterAvenueManager.getAvenues()) { 
						avenue.setGlassSetting(setting.ordinal(), glassSettingUpdateQueue.get(setting));
					}
				}
				glassSettingUpdateQueue.clear();
			}
		}
	}
}
