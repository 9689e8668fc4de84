/*
 * Tracks the switchable cameras found in the solution's data model and, on a background daemon
 * thread that loops every 30 ms, decides which one should be live and tells a native video
 * switcher to cut to it. The camera list is rebuilt on every data model change, and occlusion
 * results pushed in through setCameraOcclusionScore drive both listener notifications and the
 * automatic choice. Switcher callbacks record connection state and collect input names with their
 * numeric ids, which are needed to address a cut. A switchToCamera request is applied on the next
 * loop pass and overrides that pass's automatic choice. The singleton instance is set in the
 * constructor and cleared when the loop ends after stop().
 */
package com.dalmedex.icebox.engine3d.switcher;

import com.dalmedex.icebox.engine3d.CameraPosEntity;
import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;
import com.dalmedex.icebox.util.DllLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.IceQueueExecutable;
import net.lanmerex.icelib.events.DataModelChangedEvent;
import net.lanmerex.icelib.events.DataModelListener;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.utilities.IceOptionPane;
import net.lanmerex.utilities.MathUtilities;

public class CameraSwitcher implements DataModelListener, Runnable, SwitcherLibrary.SwitcherListener{
	
	public void addViewConditionListener(ViewConditionListener listener)
	{
		viewConditionListeners.add(listener);
	}
	
	public void removeViewConditionListener(ViewConditionListener listener)
	{
		viewConditionListeners.remove(listener);
	}
	
	/**
	 * Called on the switching thread by updateViewConditions, only when a camera's in-view state
	 * flips.
	 */
	private List<ViewConditionListener> viewConditionListeners = new ArrayList<>(1);
	
	/**
	 * Filled by onEnumeratedInput after each connection; getInputIdFromLongName searches it to
	 * turn a camera's switcher name into the numeric id a cut needs.
	 */
	private List<InputDescription> inputDescriptions = new ArrayList<>();
	/**
	 * Pending manual target; run consumes it and resets it to null on its next pass.
	 */
	private String cameraSwitchTargetId = null;
	
	@Override
	public void onInitError(String errorString) {
		IceOptionPane.showConfirmDialog(IceBoxApp.getMainPanel(), errorString);
		// Once set, connectToSwitcher never tries again and run sends no more cuts.
		switcherError = true;
	}

	@Override
	public void onConnectionError(String errorString) {
		IceOptionPane.showConfirmDialog(IceBoxApp.getMainPanel(), errorString);
		switcherError = true;
	}

	@Override
	public void onSwitcherConnected() {
		connectedToSwitcher = true;
		// Cleared before re-enumerating so a reconnect does not leave the previous session's
		// inputs behind as duplicates.
		inputDescriptions.clear();
		SwitcherLibrary.enumerateInputs();
	}

	@Override
	public void onSwitcherDisconnected() {
		connectedToSwitcher = false;
	}

	@Override
	public void onMixEffectBlockMonitorPropertyChanged(int property) {}

	@Override
	public void onInputMonitorNotification(int property) {}

	@Override
	public void onSwitcherMonitorNotification(int property, int value) {}

	@Override
	public void onEnumeratedInput(String  inputLongName,  long inputId) {
		inputDescriptions.add(new InputDescription(inputId, inputLongName));
	}
	
	/**
	 * Score of a camera whose foreground does not occlude the scene; occluded or not-yet-scored
	 * cameras get Integer.MIN_VALUE instead.
	 */
	private static final int INVIEW_MAX_SCORE = 1000;
	
	private List<SwitchableCamera> switchableCameras = new ArrayList<>();
	
	private SwitchableCamera currentCamera;
	
	private long currentCameraStamp;
	
	/**
	 * Set whenever any occlusion score arrives and cleared after each chooseCurrentCamera; while
	 * it is set, the best camera is recomputed.
	 */
	private boolean currentCameraIsStale;
	
	private int listenerId;
	
	private boolean autoSwitchingEnabled = false;
	
	private boolean running = false;
	
	private Thread thread = null;
	
	private Solution solution = null;
	
	private static CameraSwitcher instance;
	
	private boolean connectedToSwitcher = false;
	
	private boolean switcherInitialized = false;
	
	private boolean switcherError = false;
	
	/**
	 * Keyed by camera composite id and written from outside the switching thread, so every access
	 * locks the map.
	 */
	private HashMap<String, OcclusionScore> cameraOcclusionScores = 
			new HashMap<String, OcclusionScore>();
	
	/**
	 * Keyed by switcher input id; holds the last value sent to listeners so they hear only
	 * changes.
	 */
	private HashMap<String, Boolean> cameraViewConditions = 
			new HashMap<String, Boolean>();
	
	/**
	 * Returned when no enumerated input matches; run then sends no cut.
	 */
	private static final long INVALID_INPUT_ID = -1L;

	public static CameraSwitcher getInstance(){
		return instance;
	}
	
	/**
	 * Only the first call creates the switcher and adds the listener; later calls return the
	 * existing instance and ignore both arguments.
	 */
	public static CameraSwitcher getOrCreateInstance(Solution solution, ViewConditionListener listener)
	{
		if (instance == null)
		{
			instance = new CameraSwitcher(solution);
			instance.addViewConditionListener(listener);
		}
		
		return instance;
	}
	
	public CameraSwitcher(Solution solution){
		instance = this;
		this.solution = solution;
		
		//Register for data model events
		solution.addDataModelListener(this);
		
		// Initial enumeration is deferred to the event queue and uses whatever solution is current
		// when it runs, not the constructor argument.
		ICEEventQueue.scheduleEvent(new IceQueueExecutable("enumerate cameras"){
			public void executeTask(){
				enumerateCameras(IceBoxApp.getCurrentSolution());
			}
		});
		
		running = true;
		
		thread = new Thread(this);
		// A daemon thread does not keep the JVM alive on its own.
		thread.setDaemon(true);
		thread.start();
	}
	
	private void clearCameraEntities(){
		synchronized(switchableCameras){
			switchableCameras.clear();
		}
	}
	
	@Override
	public void dataModelChanged(DataModelChangedEvent demod) {
		enumerateCameras(demod.getRoot());
	}
	private void enumerateCameras(Solution solution){
		try{
			// The read lock covers the whole traversal and is released in finally, even if
			// filtering throws.
			solution.getReadLock(false);
			clearCameraEntities();
			// Clearing and refilling take the lock separately, so another thread can briefly see
			// an empty list between them.
			synchronized(switchableCameras){
			for(CameraPosEntity e:NodeAspectUtilities.getFilteredChildren(solution, 
					new CameraPosEntity.CameraPosEntityFilter(), 2)){
				if (e.isSwitchable())
				{
					switchableCameras.add(e);
				}
			}
			}
		}finally{
			solution.releaseReadLock(false);
		}
	}
	
	
	@Override
	public void setListenerId(int id) {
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
	
	@Override
	public void run() {
		 while(running){			 
			 // Snapshot taken so the end of the pass can tell whether the camera changed.
			 SwitchableCamera origCamara = currentCamera;
			 
			 updateViewConditions();
			 connectToSwitcher();
			 
			 if (canAutoSwitch()){
				 synchronized(switchableCameras){
					 currentCamera = chooseCurrentCamera();
					 if (currentCamera == null){
						 // When chooseCurrentCamera returns null, the first listed camera is used;
						 // canAutoSwitch has just reported a non-empty list.
						 currentCamera = switchableCameras.get(0);
					 }
				 }
			 }
			 
			 // Applied after the automatic choice, so a manual request wins this pass; an id that
			 // matches no camera leaves the choice alone but is still dropped.
			 if (cameraSwitchTargetId != null)
			 {
				 
				 SwitchableCamera potentialNewCamera = getCameraFromInputId(cameraSwitchTargetId);
				 if (potentialNewCamera != null)
				 {
					 currentCamera = potentialNewCamera;
				 }
				 
				 cameraSwitchTargetId = null;
			 }
			 
			 // A cut is sent once per change: the new input is loaded into preview and then cut.
			 if (origCamara != currentCamera && connectedToSwitcher && !switcherError)
			 {
				 long inputId = getInputIdFromLongName(currentCamera.getSwitcherInputId());
				 if (inputId != INVALID_INPUT_ID)
				 {
					SwitcherLibrary.setPreviewInputId(inputId);
					SwitcherLibrary.performCut();
				 }
			 }
			 
			 try{
				 // Polling delay; the loop runs roughly 33 times a second.
				 Thread.sleep(30);
			 } catch (Exception e) {
				 e.printStackTrace();
			 }
		 }
		 
		 // Runs only after stop() has ended the loop.
		 solution.removeDataModelListener(this);
		 solution = null;
		 instance = null;
	}
	
	public SwitchableCamera getCameraFromInputId(String inputId)
	{
		synchronized(switchableCameras){
		for (SwitchableCamera switchableCamera : switchableCameras)
		{
			// Case-insensitive here, while getInputIdFromLongName matches names exactly.
			if(switchableCamera.getSwitcherInputId().equalsIgnoreCase(inputId))
			{
				return switchableCamera;
			}
		}
		}
		
		return null;
	}
	
	private void updateViewConditions()
	{
		// Lock order is switchableCameras, then cameraViewConditions, then cameraOcclusionScores.
		synchronized(switchableCameras){
			synchronized(cameraViewConditions){
				synchronized(cameraOcclusionScores){					
					for(SwitchableCamera camera:switchableCameras){
						if(camera != null){
							String inViewSuccessCameraName = camera.getSwitcherInputId();
							String cameraCompositeId = camera.getCompositeId();
							OcclusionScore score = cameraOcclusionScores.get(cameraCompositeId);
							Boolean lastValue = cameraViewConditions.get(inViewSuccessCameraName);
							// A camera with no score counts as not in view; on the first pass
							// lastValue is null, so each unscored camera is reported once as
							// false.
							Boolean newValue = false;
							if(score!=null){
								newValue = !score.foregroundOccludesScene;
							}
							if(!newValue.equals(lastValue)){
								cameraViewConditions.put(inViewSuccessCameraName, newValue);
								
								for (ViewConditionListener listener : viewConditionListeners)
								{
									listener.cameraConditionChanged(inViewSuccessCameraName, newValue);
								}
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Linear search with an exact match; with duplicate names the first enumerated input wins.
	 */
	private long getInputIdFromLongName(String longName)
	{
		for (InputDescription description : inputDescriptions)
		{
			if (description.longName.equals(longName))
			{
				return description.id;
			}
		}
		
		return INVALID_INPUT_ID;
	}

	public void stop(){
		running = false;
	}
	
	public void setAutoSwitchingEnabled(boolean b){
		autoSwitchingEnabled = b;
	}
	
	private void connectToSwitcher()
	{
		// While init keeps failing, this runs on every pass and reloads the library each time;
		// after init succeeds, switcherInitialized stays true, so a lost connection is never
		// re-initialised here.
		if (!connectedToSwitcher && !switcherInitialized && !switcherError)
		{
			DllLoader.loadDll("SwitcherAPI", "SwitcherAPI64");
			if (SwitcherLibrary.initialize(this))
			{
				switcherInitialized = true;
				// Success or failure arrives later through onSwitcherConnected or
				// onConnectionError.
				SwitcherLibrary.connect("10.10.10.201");
			}
		}
	}
	
	private SwitchableCamera chooseCurrentCamera(){
		// A single camera is returned without scoring.
		if(switchableCameras.size() == 1){
			return switchableCameras.get(0);
		}
		boolean shouldUpdate = (currentCamera == null);
		if(currentCamera != null && !shouldUpdate){
			shouldUpdate |= isCurrentCameraStale();
		}
		Point3f viewPoint = new Point3f();
		if(shouldUpdate){
			currentCamera = findBestCamera(viewPoint, false);
		}
		// The stale flag is cleared on every call, including when the choice was not recomputed.
		currentCameraIsStale = false;
		return currentCamera;
	}

	/**
	 * Scores each camera and keeps the first with the highest score, then prefers the current
	 * camera on a tie. With current B and earlier A both at 1000, A is found first but B is kept.
	 * If every camera scores Integer.MIN_VALUE, nothing beats the start value, so the current
	 * camera is kept, or null is returned if there is none.
	 */
	private SwitchableCamera findBestCamera(Point3f viewPoint, boolean isStale){
		int highestScore = Integer.MIN_VALUE;
		SwitchableCamera bestCameraFound = null;
		int currentCameraScore = Integer.MIN_VALUE;
		for(SwitchableCamera currentCamera:switchableCameras){	
			int totalScore = calculateCameraScore(currentCamera, viewPoint);
			
			if(currentCamera == this.currentCamera){
				currentCameraScore = totalScore;
			}
			
			if(totalScore > highestScore){
				highestScore = totalScore;
				bestCameraFound = currentCamera;
			}
		}
		// On a tie, keep the current camera
		if(highestScore == currentCameraScore){
			if(bestCameraFound!=currentCamera){
				bestCameraFound = currentCamera;
			}
		}
		
		return (bestCameraFound != null) ? bestCameraFound : this.currentCamera;
	}

	/**
	 * Gives INVIEW_MAX_SCORE when a score exists and its foreground does not occlude the scene,
	 * otherwise Integer.MIN_VALUE; viewPoint is not read.
	 */
	private int calculateCameraScore(SwitchableCamera currentCamera, Point3f viewPoint){
		int cameraScore = 0;
		
		synchronized(cameraOcclusionScores){
			if(cameraOcclusionScores.containsKey(currentCamera.getCompositeId()) && 
					!cameraOcclusionScores.get(currentCamera.getCompositeId()).foregroundOccludesScene){
				cameraScore = INVIEW_MAX_SCORE;
			}
			else{
				cameraScore = Integer.MIN_VALUE;
			}
		}
		
		return cameraScore;
	}
	
	/**
	 * Converts the point into the camera's space and normalises it, treating y as forward and z as
	 * up. For y = 0.5 the score is 500, and acos(0.5) = 60°, so with a 45° FOV the score drops to
	 * 0.
	 */
	private int calculateCameraViewScore(CameraPosEntity cameraPos, Point3f viewPoint){
		Vector3f viewVecWorldSpace = new Vector3f(
				MathUtilities.convertSpaces(viewPoint, cameraPos.getEntWorldSpaceMatrix()));
		viewVecWorldSpace.normalize();
		
		int intViewScore = 0;
		
		float zDot = viewVecWorldSpace.y;
		float yDot = viewVecWorldSpace.z;
		
		intViewScore = (int)(INVIEW_MAX_SCORE * zDot);

		// FOV
		if(intViewScore > 0 &&
				(	Math.acos(zDot) > Math.toRadians(cameraPos.getFOV())
				|| Math.acos(yDot) > Math.toRadians(cameraPos.getVerticalFOV()))){
			intViewScore = 0;
		}
		return intViewScore;
	}

	/**
	 * Gives 500 inside the near–far band and 500 more within 24 units of its middle, but only when
	 * matchCameraView is true. With near 100 and far 300 the middle is 200, so a distance of 210
	 * gives 1000 and 250 gives 500.
	 */
	private int calculateCameraSweetSpotScore(CameraPosEntity cameraPos, Point3f viewPoint,
			boolean matchCameraView){
	
		int sweetSpotCseamScore = 0;
		float distance = cameraPos.getBasePointWorldSpace().distance(viewPoint);
		if(distance >= cameraPos.getSweetZoneNear() && distance <= cameraPos.getSweetZoneFar()){
			if(matchCameraView){
				sweetSpotCseamScore+=500;
			
				float middle = (cameraPos.getSweetZoneNear() + cameraPos.getSweetZoneFar())*.5f;
				if(distance >= middle-24 && distance <= middle+24){
					sweetSpotCseamScore+=500;
				}
			}
		}
		return sweetSpotCseamScore;
	}
	
	/**
	 * Remaining stale time in milliseconds, clamped to ±1000, with positive values zeroed for a
	 * non-current camera. With a 5 s stale time and 2 s elapsed, 3000 is clamped to 1000.
	 */
	private int calculateCameraStalenessScore(boolean currentCamera){
		int cameraStalenessScore = (int)(System.currentTimeMillis() - currentCameraStamp);
		cameraStalenessScore = (int)(
			((long)(this.currentCamera.getStaleTimeSeconds() * 1000))-cameraStalenessScore);
		cameraStalenessScore = Math.min(Math.max(cameraStalenessScore, -1000), 1000);
		if(cameraStalenessScore > 0 && !currentCamera){
			cameraStalenessScore = 0;
		}			
		return cameraStalenessScore;
	}

	private boolean isCurrentCameraStale() {
		return currentCameraIsStale;
	}

	public boolean canAutoSwitch(){
		boolean canAutoSwitch = false;
		synchronized(switchableCameras){
			canAutoSwitch = autoSwitchingEnabled && switchableCameras.size()>0;
		}
		return canAutoSwitch;
	}
	
	public void setCameraOcclusionScore(String cameraCompositeId, int occlusionScore, boolean foregroundOccludeScene){
		synchronized(cameraOcclusionScores){
			cameraOcclusionScores.put(cameraCompositeId, new OcclusionScore(foregroundOccludeScene, occlusionScore));
		}
		// Forces a re-evaluation on the next pass of run.
		instance.currentCameraIsStale = true;
	}
	
	public SwitchableCamera getCurrentCamera(){
		return currentCamera;
	}
	
	public boolean isAutoSwitchingEnabled(){
		return autoSwitchingEnabled;
	}
	
	/**
	 * Applied on the next loop pass and matched case-insensitively against switcher input ids.
	 */
	public void switchToCamera(String cameraSwitchTargetId)
	{
		this.cameraSwitchTargetId = cameraSwitchTargetId;
	}
	
	private static class OcclusionScore{
		boolean foregroundOccludesScene;
		int occlusionScore;
		
		public OcclusionScore(boolean foregroundOcclued, int score){
			foregroundOccludesScene = foregroundOcclued;
			occlusionScore = score;
		}
	}
	
	/**
	 * CameraPosEntity objects are stored as these by enumerateCameras.
	 */
	public interface SwitchableCamera{
		
		public final static String CAMERA_COMPOSITE_ID = "Camera_Composite_Id";
		public final static String CAMERA_SWITCHER_INPUT_ID = "Camera_Switcher_Input_Id";
		public final static String CAMERA_SWITCHABLE = "Camera_Switchable";
		
		String getCompositeId();
		String getSwitcherInputId();
		boolean isSwitchable();
		double getStaleTimeSeconds();
	}
	
	public interface ViewConditionListener
	{
		void cameraConditionChanged(String cameraName, boolean inView);
	}
	
	/**
	 * A switcher input's numeric id paired with its long name, as reported during enumeration.
	 */
	private static class InputDescription
	{
		public long id;
		public String longName;
		
		public InputDescription(long id, String longName)
		{
			this.id = id;
			this.longName = longName;
		}
	}
}
