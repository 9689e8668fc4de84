/*
 * Keeps every camera grouped by runtime class and routes the view through one active
 * CameraTransition, whose camera B is the current camera. Switching, by transitionTo or a
 * SwitchToCamera message, makes the old camera B the new transition's camera A. update advances
 * the active transition each frame. Once a non-default transition finishes, update hands its
 * camera B to the default SnapTransition and notifies listeners. getViewTransform and getFov read
 * from whichever transition is active, and message calls are passed on to the dispatcher.
 */
package net.lanmerex.icebox.ice3dviewer.generic3dviewer.cameras;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;

import net.lanmerex.icebox.ice3dviewer.generic3dviewer.Message;
import net.lanmerex.icebox.ice3dviewer.generic3dviewer.MessageDataListener;
import net.lanmerex.icebox.ice3dviewer.generic3dviewer.MessageDispatcher;
import net.lanmerex.icebox.ice3dviewer.generic3dviewer.Updatable;
import net.lanmerex.icebox.ice3dviewer.generic3dviewer.cameras.cameratransitions.SnapTransition;
import net.lanmerex.icebox.ice3dviewer.generic3dviewer.cameras.messages.SwitchToCamera;

import org.apache.log4j.Logger;
import org.xith3d.scenegraph.Transform3D;

public class CameraController implements Updatable, MessageDispatcher, SwitchToCamera.MessageListener {

	/**
	 * Keyed by exact runtime class, so a search for a superclass does not find a subclass camera.
	 */
	protected HashMap<Class<? extends BasicCamera>, HashSet<BasicCamera>> cameraMap = new HashMap<Class<? extends BasicCamera>, HashSet<BasicCamera>>();
    CameraTransition activeTransition = null;

    protected long currentTime = 0;

	Transform3D viewTransform = new Transform3D();


	/**
	 * Two BasicCameras owned by the controller. removeCamera copies a removed camera into one of
	 * them, which then takes its place, and they are also entries in cameraMap.
	 */
	final BasicCamera defaultTargetCamera;
	final BasicCamera defaultSourceCamera;

	final SnapTransition defaultTransition;
	final MessageDispatcher dispatcher;

	private static Logger logger = Logger.getLogger(CameraController.class);

	/**
	 * Set only by update, so it lags behind transitionTo until the next frame.
	 */
	private boolean isTransitioning = false;
	
    LinkedList<CameraListener> cameraListeners = new LinkedList<CameraListener>();
	

	/**
	 * Sets up a default camera.
	 */
	public CameraController(MessageDispatcher dispatcher) {
		this.dispatcher = dispatcher;

		// BasicCamera's constructor calls addCamera, so cameraMap must already exist here; its
		// field initializer ensures that.
		defaultTargetCamera = new BasicCamera(this);
		defaultSourceCamera = new BasicCamera(this);

		defaultTransition = new SnapTransition(defaultTargetCamera);
		activeTransition = defaultTransition;
	}

	public CameraController(MessageDispatcher dispatcher, Transform3D viewTransform) {

		defaultTargetCamera = new BasicCamera(this, viewTransform);
		defaultSourceCamera = new BasicCamera(this, viewTransform);

		defaultTransition = new SnapTransition(defaultTargetCamera);
		activeTransition = defaultTransition;

		this.dispatcher = dispatcher;
	}

	public void addCameraListener(CameraListener cameraListener) {
		cameraListeners.add(cameraListener);
	}

	@Override
	public void update(long currentTime) {
        this.currentTime = currentTime;
        activeTransition.update(currentTime);

        // A finished custom transition still reports true for one more frame while it is swapped
        // for the snap transition on the same camera.
        if (activeTransition.isFinished()) {
            if (activeTransition != defaultTransition) {
            	isTransitioning = true;
                revertToDefaultTransition();
                //notify once then revert.
            } else
            	isTransitioning = defaultTransition.isCameraTransitioning();
        }
        else {
        	isTransitioning = true;
        }
	}
	
	@Override
	public boolean requiresUpdate() {
		return true;
	}

	private void revertToDefaultTransition() {
		// The snap transition keeps the finishing transition's target camera, so the active camera
		// does not change.
		defaultTransition.setCameraB(activeTransition.getCameraB());
		activeTransition = defaultTransition;
		activeTransition.update(currentTime); //set the default transition to what it should be, so when the camera asks for the viewtransform, it will get the proper one.
		notifyCameraListeners();
	}

	private void notifyCameraListeners() {
		for (CameraListener cameraListener : cameraListeners) {
			cameraListener.cameraChanged(getCurrentActiveCamera());
		}
	}

	public void addCamera(BasicCamera camera) {
		HashSet<BasicCamera> cameraSet = null;
		if (cameraMap.containsKey(camera.getClass()))
			cameraSet = cameraMap.get(camera.getClass());
		else {
			cameraSet = new HashSet<BasicCamera>();
			cameraMap.put(camera.getClass(), cameraSet);
		}
		cameraSet.add(camera);
	}

	/**
	 * Removes a camera.  Using a camera after it's been removed is bad, as is using a camera after removing one of the same class.
	 * @param camera
	 */
	public void removeCamera(BasicCamera camera) {
		removeCameraFromMap(camera);

		// If the removed camera is still used by the active transition, it is copied into a
		// default camera, which then takes its place. Listeners are told only when the target
		// camera changes.
		if (camera == activeTransition.getCameraA()) {
			defaultSourceCamera.set(camera);
			activeTransition.setCameraA(defaultSourceCamera);
		}

		if (camera == activeTransition.getCameraB()) {
			defaultTargetCamera.set(camera);
			activeTransition.setCameraB(defaultTargetCamera);

			notifyCameraListeners();
		}
	}

	private boolean hasCamera(BasicCamera camera) {
		return cameraMap.containsKey(camera.getClass()) && cameraMap.get(camera.getClass()).contains(camera);
	}

	private void removeCameraFromMap(BasicCamera camera) {
		if (cameraMap.containsKey(camera.getClass()))
			cameraMap.get(camera.getClass()).remove(camera);
	}

	/**
	 * Transition to cam, using cameraTransition to animate the transition.
	 * @param cam
	 * @param cameraTransition
	 */
	public void transitionTo(BasicCamera cam, CameraTransition cameraTransition) {
		// Throws unless cam was added, which every BasicCamera constructor does. The transition
		// starts at the time of the last update.
		if (hasCamera(cam)) {
			cameraTransition.setCameraA(activeTransition.getCameraB());
			cameraTransition.setCameraB(cam);

			cameraTransition.start(currentTime);
			activeTransition = cameraTransition;

			notifyCameraListeners();

		} else
			throw new IllegalArgumentException("cam has not been added to the controller.  First call addCamera.");
	}
	
	public Transform3D getViewTransform() {
		return activeTransition.getViewTransform();
	}

	public BasicCamera getCurrentActiveCamera() {
		return activeTransition.getCameraB();
	}

	@Override
	public int getPriority() {
		return 5000;
	}

	@Override
	public void start(long startTime) {
		activeTransition.start(startTime);
		registerForMessages();
	}

	@Override
	public void registerForMessages() {
		registerMessageListener(this);
	}

	@Override
	public void registerMessageListener(MessageDataListener messageDataListener) {
		dispatcher.registerMessageListener(messageDataListener);
	}

	@Override
	public void broadcastMessage(Message message) {
		dispatcher.broadcastMessage(message);
	}

	@Override
	public void sendMessage(MessageDataListener messageDataListener,
			Message message) {
		dispatcher.sendMessage(messageDataListener, message);
	}

	public float getFov() {
		return activeTransition.getFov();
	}

	@Override
	public boolean handleSwitchToCameraMessage(Class<? extends BasicCamera> cameraClass,
			float transitionTime, boolean createIfMissing, boolean useViewOfCurrentCamera, AccelerationFunction accelerationFunction, CameraTransitionType transitionType) {
		// Uses exact class equality, so asking for the current camera's class does nothing. The
		// method returns false on every path.
		if (activeTransition.getCameraB().getClass().equals(cameraClass)) {
			/*we're already in the camera*/
			return false;
		}
		
	    BasicCamera cam = findFirstCameraOfType(cameraClass);
	    if (cam == null && createIfMissing)
	        cam = createNewCameraOfType(cameraClass);
	    if (cam != null) {
	    	// Copies the current camera's view and field-of-view target into cam before the
	    	// transition, so cam starts from the current view.
	    	if (useViewOfCurrentCamera)
	    		cam.set(activeTransition.getCameraB());
	        CameraTransition cameraTransition = transitionType.createNewCameraTransition(activeTransition.getCameraB(), cam, transitionTime, accelerationFunction);
	        transitionTo(cam, cameraTransition);
	    }
		return false;
	}

	private BasicCamera createNewCameraOfType(Class<? extends BasicCamera> cameraClass) {
		// Needs a public constructor that takes only a CameraController. Any reflection failure is
		// logged and yields null, and the switch is then skipped.
		Class[] params = {CameraController.class};
		try {
			return (BasicCamera)(cameraClass.getConstructor(params).newInstance(this));
		} catch (Exception e) {
			logger.error(e.toString());
		}	
		return null;
	}

	private BasicCamera findFirstCameraOfType(Class<? extends BasicCamera> cameraClass) {
		if (cameraMap.containsKey(cameraClass)) {
			// HashSet order is unspecified, so with several cameras of one class any of them may
			// be chosen.
			Iterator<BasicCamera> it = cameraMap.get(cameraClass).iterator();
			if (it.hasNext())
				return it.next();			
		}			
		return null;
	}

	/**
	 * True when transitioning between cameras.  There may still be camera adjustments while this is false.
	 * @return
	 */
	public boolean isTransitioning() {
		return isTransitioning;
	}

	public void cleanUpReferences() {
		// Afterwards cameraMap and cameraListeners are null, so addCamera, removeCamera, switching
		// and notifying throw NullPointerException. Call it only once the controller is no longer
		// used.
		cameraMap.clear();
		cameraMap = null;
		
		cameraListeners.clear();
		cameraListeners = null;
	}	
}
