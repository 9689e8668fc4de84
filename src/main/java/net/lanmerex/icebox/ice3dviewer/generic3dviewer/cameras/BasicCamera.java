/*
 * Holds a view transform and an animated field of view, and registers itself with its
 * CameraController as soon as it is constructed. update records the frame time, which later
 * setters use as the start of their transitions, and advances the field-of-view transition. start
 * stores the start time and registers the camera for messages such as field-of-view changes. The
 * field of view is always clamped between MIN_FOV and MAX_FOV.
 */
package net.lanmerex.icebox.ice3dviewer.generic3dviewer.cameras;

import net.lanmerex.icebox.ice3dviewer.generic3dviewer.Updatable;
import net.lanmerex.icebox.ice3dviewer.generic3dviewer.cameras.messages.Fov;
import net.lanmerex.icebox.ice3dviewer.generic3dviewer.cameras.transitions.FloatTransition;

import org.xith3d.scenegraph.Transform3D;

public class BasicCamera implements Updatable, Fov.MessageListener {

    protected long startTime = 0;
    protected long currentTime = 0;

    protected Transform3D viewTransform = new Transform3D();

    protected CameraController cameraController;

    /** Default viewing angle (in radians) */
    public static final float  DEFAULT_FOV = (float)Math.toRadians(20);

    /** Minimum viewing angle (in radians) */
    public static final float  MIN_FOV = (float)Math.toRadians(5);

    /** Maximum viewing angle (in radians) */
    public static final float  MAX_FOV = (float)Math.toRadians(85);

    protected FloatTransition fovTransition = new FloatTransition(DEFAULT_FOV);
    
    public BasicCamera (CameraController cameraController) {
        // Registration happens in this constructor, so every camera, subclasses included, is filed
        // under its runtime class before its own constructor body runs.
        this.cameraController = cameraController;
        cameraController.addCamera(this);
    }

    public BasicCamera(BasicCamera basicCamera) {
        this(basicCamera.cameraController);
        set(basicCamera);
    }

    public BasicCamera(CameraController cameraController,
            Transform3D transformToFollow) {
        this(cameraController);
        this.viewTransform.set(transformToFollow);
    }

	public void set(BasicCamera basicCamera) {
        // The times are copied first so the zero-length field-of-view transition starts at the
        // copied time. The other camera's target field of view is taken, not its current one.
        this.startTime = basicCamera.startTime;
        this.currentTime = basicCamera.currentTime;
        fovTransition.startNewTransitionFromCurrent(currentTime, 0, basicCamera.fovTransition.getB());
		this.viewTransform.set(basicCamera.viewTransform);
	}

	@Override
	public void update(long currentFrameTime) {
        currentTime = currentFrameTime;
        fovTransition.update(currentFrameTime);
	}
	
	@Override
	public boolean requiresUpdate() {
		return true;
	}

    /**
     * {@inheritDoc}
     */
    @Override
    public final void start(long startTime) {
    	this.startTime = startTime;
        registerForMessages();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void registerForMessages() {
        cameraController.registerMessageListener(this);
    }

    public final Transform3D getViewTransform() {
        return viewTransform;
    }

    @Override
    public int getPriority() {
        return 3000;
    }

    public final CameraController getCameraController() {
        return cameraController;
    }




    /**
     * Sets the field of view, either absolutely or relative to the current one.
     */
    @Override
    public boolean handleChangeFovMessage(float fov, float transitionTime, boolean relative) {
        if (relative)
        {
            // A relative change is added to the current, possibly mid-transition, value and is
            // then clamped by setFov.
            setFov(fov + getFov(), transitionTime);
        }
        else
        {
            setFov(fov, transitionTime);
        }
        return true;
    }

    
    public void setFov(float fov, float delay) {
        // Clamps to the range 5 to 85 degrees, held in radians. Asking for 90 degrees gives 85,
        // and asking for 2 gives 5.
        fov = Math.min(fov, MAX_FOV);
        fov = Math.max(fov, MIN_FOV);
        fovTransition.startNewTransitionFromCurrent(currentTime, delay, fov);
    }
    public float getFov() {
        return fovTransition.getCurrentValue();
    }

    public boolean isTransitioning() {
        return !fovTransition.isFinished();
    }
}
