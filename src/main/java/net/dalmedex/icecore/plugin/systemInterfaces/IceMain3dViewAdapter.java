package net.dalmedex.icecore.plugin.systemInterfaces;

import net.lanmerex.icebox.ice3dviewer.ControlView3D;

import org.xith3d.base.Xith3DEnvironment;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.GroupNode;

/**
 * Adapter that allows for overriding and handling of special 3d events such as general scene graph
 * first run methods, pre-rendering updates and pre-rendering methods
 * <p/>
 *
 * 
 */
public interface IceMain3dViewAdapter
{

    /**
     * This method is used to initialize anything that needs to be initialized just prior to the rendering scene
     * <p/>
     * This can be used to override or customize the 3D initialization for your project
     *
     * @param controlView        the control view
     * @param environment the environment
     */
    void init(ControlView3D controlView, Xith3DEnvironment environment);

    /**
     * Create world.
     */
    void createWorld(Group sceneRoot);

    /**
     * Need to skip frame?
     *
     * @param ignored the requires view update
     * @return the boolean
     */
    boolean needToSkipFrame(boolean ignored);

    /**
     * Method is required in order to determine if the view needs to be changed
     *
     * @return the boolean
     */
    boolean requiresViewUpdate();

    /**
     * Update.
     */
    void update();

    /**
     * Handle any project specific shutdown work
     */
    void shutdown();

    /**
     * Rebuild scene graph.
     *
     * @param sceneRoot the root group node
     */
    void rebuildSceneGraph(Group sceneRoot);

    /**
     * Sets v sync.
     *
     * @param vSync the v sync
     */
    void setVSync(final boolean vSync);

    /**
     * Camera lift up.
     */
    void cameraLiftUp();

    /**
     * Camera tilt down.
     */
    void cameraTiltDown();

    /**
     * Camera move forward.
     */
    void cameraMoveForward();

    /**
     * Camera move left.
     */
    void cameraMoveLeft();

    /**
     * Camera move reverse.
     */
    void cameraMoveReverse();

    /**
     * Camera move right.
     */
    void cameraMoveRight();

    /**
     * Camera rotate left.
     */
    void cameraRotateLeft();

    /**
     * Camera rotate right.
     */
    void cameraRotateRight();

    /**
     * Camera tilt up.
     */
    void cameraTiltUp();

    /**
     * Check to see if the scene graph should be updated
     *
     * @return the boolean
     */
    boolean requiresSceneGraphUpdate();

    /**
     * Update the scene graph
     *
     * @param rootGroupNode the root group node
     */
    void updateSceneGraph(GroupNode rootGroupNode);

    /**
     * Render the scene.
     */
    void renderScene();

    /**
     * Overridable call to get sleep time between frames.
     *
     * @param sleepArray    the sleep array
     * @param sleepCounters the sleep counters
     */
    void getSleepTimeBetweenFrames(long[] sleepArray, int[] sleepCounters);
}
