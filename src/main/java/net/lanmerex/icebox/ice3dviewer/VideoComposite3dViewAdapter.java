/*
 * Adds a video compositing filter to the 3D view and lets other code switch it on and off, while
 * every other view-adapter hook does nothing. init creates the filter, registers it with the
 * ControlView3D as a pre-process step and disables it. The static isCompositingEnabled and
 * setCompositingEnabled then act on that filter, and shutdown passes on to it. The adapter asks
 * for view updates but not for scene-graph updates, and it asks for no sleep between frames.
 */
package net.lanmerex.icebox.ice3dviewer;

import net.lanmerex.icebox.ice3dviewer.postprocess.VideoCompositeFilter;
import net.dalmedex.icecore.plugin.systemInterfaces.IceMain3dViewAdapter;

import org.xith3d.base.Xith3DEnvironment;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.GroupNode;

public class VideoComposite3dViewAdapter implements IceMain3dViewAdapter {

    /**
     * The field is static, so every instance shares one filter, and each call to init replaces it.
     */
    private static VideoCompositeFilter videoCompositeFilter = null;

    @Override
    public void init(ControlView3D controlView3D, Xith3DEnvironment xith3DEnvironment) {
        // The filter is added first and then disabled, so compositing stays off until
        // setCompositingEnabled(true) is called.
        videoCompositeFilter = new VideoCompositeFilter();
        //start off with the filter disabled
        controlView3D.addPreProcessThreadSafe(videoCompositeFilter);
        videoCompositeFilter.setEnabled(false);
    }

    @Override
    public void createWorld(Group group) {
    }

    @Override
    public void setVSync(boolean vSync) {

    }

    @Override
    public boolean requiresViewUpdate() {
        return true;
    }

    @Override
    public void cameraLiftUp() {

    }

    @Override
    public void cameraTiltDown() {

    }

    @Override
    public void cameraMoveForward() {

    }

    @Override
    public void cameraMoveLeft() {

    }

    @Override
    public void cameraMoveReverse() {

    }

    @Override
    public void cameraMoveRight() {

    }

    @Override
    public void cameraRotateLeft() {

    }

    @Override
    public void cameraRotateRight() {

    }

    @Override
    public void cameraTiltUp() {

    }

    @Override
    public boolean requiresSceneGraphUpdate() {
        return false;
    }

    @Override
    public void updateSceneGraph(GroupNode sceneGraph) {

    }

    @Override
    public void renderScene() {

    }

    @Override
    public void getSleepTimeBetweenFrames(long[] sleepTimeHolder, int[] yieldCountHolder) {
        // Only the first slot of each holder array is written; zero asks for no sleep and no
        // yields between frames.
        sleepTimeHolder[0]=0;
        yieldCountHolder[0]=0;
    }

    @Override
    public void update() {

    }

    public static boolean isCompositingEnabled(){
        // Returns false before init has created the filter.
        return videoCompositeFilter != null && videoCompositeFilter.isEnabled();
    }

    public static void setCompositingEnabled(boolean compositingEnabled) {
        videoCompositeFilter.setEnabled(compositingEnabled);
    }

    @Override
    public void shutdown() {
        videoCompositeFilter.shutdown();
    }

    @Override
    public void rebuildSceneGraph(Group group) {

    }

    @Override
    public boolean needToSkipFrame(boolean vSync) {
        return false;
    }
}
