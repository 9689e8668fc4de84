package net.dalmedex.icecore.plugin.systemInterfaces;

import net.lanmerex.icebox.ice3dviewer.ControlView3D;

import org.xith3d.base.Xith3DEnvironment;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.GroupNode;

/**
 * Implements every IceMain3dViewAdapter method as a no-op or a false result, so subclasses
 * override only the hooks they need.
 */
public class BasicMain3dViewAdapter implements IceMain3dViewAdapter
{
    /**
     * Does no additional 3D initialization by default.
     * <p/>
     * This can be used to override or customize the 3D initialization for your project
     */
    @Override
    public void init(ControlView3D controlView3D, Xith3DEnvironment environment) {}

    @Override
    public void createWorld(Group sceneRoot) {}

    /**
     * Never asks to skip a frame, and the argument is not read.
     */
    @Override
    public boolean needToSkipFrame(boolean ignored) { return false; }

    /**
     * Method is required in order to determine if the view needs to be changed
     */
    @Override
    public boolean requiresViewUpdate() { return false; }

    @Override
    public void update() {}

    /**
     * Handle any project specific shutdown work
     */
    @Override
    public void shutdown() {}

    @Override
    public void rebuildSceneGraph(Group sceneRoot) {}

    @Override
    public void setVSync(boolean ignored) {}

    /**
     * All the camera movement hooks below also do nothing by default.
     */
    @Override
    public void cameraLiftUp() {}

    @Override
    public void cameraTiltDown() {}

    @Override
    public void cameraMoveForward() {}

    @Override
    public void cameraMoveLeft() {}

    @Override
    public void cameraMoveReverse() {}

    @Override
    public void cameraMoveRight() {}

    @Override
    public void cameraRotateLeft() {}

    @Override
    public void cameraRotateRight() {}

    @Override
    public void cameraTiltUp() {}

    @Override
    public boolean requiresSceneGraphUpdate()
    {
        // By default no scene graph update is requested.
        return false;
    }

    @Override
    public void updateSceneGraph(GroupNode rootGroupNode) {}

    @Override
    public void renderScene() {}

    /**
     * Leaves the sleep values unchanged by default.
     *
     * @param sleepArray the sleep array
     * @param sleepCounters the sleep counters
     */
    public void getSleepTimeBetweenFrames(long[] sleepArray, int[] sleepCounters) {}
}
