/*
 * Adapts the scene graph's client callbacks to the desktop 3D view, so the shared scene code can
 * reach this viewer. Most methods look up the current ControlView3D, or call its static helpers,
 * and forward the request; when no view exists they fall back to a fixed default or do nothing.
 * init installs a single instance in Ice3d.ice3dClient, and the scene code then calls back through
 * it for canvas size, camera, field of view, animations, bookmarks, backgrounds and depth of
 * field. Field-of-view calls go through the current bookmark spy when one is set, so the bookmark
 * and the view hold the same angle.
 */
package net.dalmedex.icebox.icevision.ivdesktop;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.media.opengl.glu.GLU;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.ice3dviewer.ControlView3D;
import net.lanmerex.icebox.ice3dviewer.IvDesktopHud;
import net.lanmerex.icelib.constants.IceBoxConfiguration;
import net.dalmedex.common.ui.IceFileChooser;
import net.dalmedex.icescenegraph.Ice3d;
import net.dalmedex.icescenegraph.Ice3dBaseClass;
import net.dalmedex.icescenegraph.cameras.Camera;
import net.dalmedex.icescenegraph.cameras.ScreenshotHandler;
import net.dalmedex.icescenegraph.cameras.bookmarks.Animation;
import net.dalmedex.icescenegraph.cameras.bookmarks.BookmarkScene;
import net.dalmedex.images.GLTexture;
import net.dalmedex.render.effects.dof.DOFEffectLite;
import net.dalmedex.render.effects.dof.DOFEffectSettings;
import net.dalmedex.ui.backgrounds.BackgroundsDialog;

import org.xith3d.render.jsr231.GLUSingleton;

public class Ice3dClient extends Ice3dBaseClass {
    
    /**
     * WORLD_UP points along +Y with length 100, while WORLD_UP_NORMALIZED has the same direction
     * and length 1. Both are public, mutable Vector3f objects that the getters return directly, so
     * changing one changes what every caller sees.
     */
    public static final Vector3f WORLD_UP = new Vector3f(0, 100.0f, 0);
    public static final Vector3f WORLD_UP_NORMALIZED = new Vector3f(0, 1, 0);
    
    /**
     * Default background gradient end colors, returned as shared instances by
     * getDefaultBackgroundGradient1Color and getDefaultBackgroundGradient2Color.
     */
    private static final java.awt.Color DEFAULT_GRAD1 = new java.awt.Color(51, 153, 255);
    private static final java.awt.Color DEFAULT_GRAD2 = new java.awt.Color(227, 206, 204);
    
    
    /*
     * Installs this class as the scene graph's client, once.
     */
    public static void init() {
        // A second call keeps the client that is already installed instead of replacing it.
        if (null == Ice3d.ice3dClient) {
            Ice3d.ice3dClient = new Ice3dClient();
        }
    }    
    @Override
    public int get3dCanvasHeight() {
        // When no view exists yet, the height defaults to 480 and the width to 640, so callers
        // always get a positive size.
        int value = 480;
        ControlView3D ciew3D = ControlView3D.getControlView3D();
        if (null != ciew3D) {
            value = ciew3D.getHeight();
        }
        return value;
    }
    @Override
    public int get3dCanvasWidth() {
        int value = 640;
        ControlView3D ciew3D = ControlView3D.getControlView3D();
        if (null != ciew3D) {
            value = ciew3D.getWidth();
        }
        return value;
    }
    /**
     * Makes the same two calls as setAnimatingNeedRefreshState(true): it raises the animating flag
     * and then requests a render.
     */
    public void primeRenderingLoopBeforeAnimating() {
        ControlView3D.setIsAnimating(true);
        ControlView3D.setNeedToRender();
    }
    public boolean isMouseDown() {
        boolean ret = false;
        ControlView3D ciew3D = ControlView3D.getControlView3D();
        if (null != ciew3D) {
            ret = ciew3D.isUsingMouse();
        }
        return ret;            
    }
    @Override
    public  void hideAnnotation() {
        ControlView3D ciew3D = ControlView3D.getControlView3D();
        if (null != ciew3D) {
            ciew3D.hideAnnotation();
        }
    }

    public void showAnnotation(GLTexture annotationTexture) {
        ControlView3D ciew3D = ControlView3D.getControlView3D();
        if (null != ciew3D) {
            ciew3D.showAnnotation(annotationTexture);
        }
    }
    
    /**
     * The angle comes from ControlView3D's static helper for the given canvas size; width and
     * height are passed through unchanged.
     */
    public float getCameraFieldOfViewHorzAngle(int width, int height) {
        float fov = 70.0f;
        return ControlView3D.getFieldOfViewHorzAngle(width, height);
    }

    public void setCameraFieldOfViewHorzAngle(float value, int width, int height) {
        ControlView3D ciew3D = ControlView3D.getControlView3D();
        if (null != ciew3D) {
            ciew3D.setFieldOfViewByHorzAngle(value, width, height);
        }
    }
    
    public void requestUpdateViewFrustumPlanes() {
    }     
    public ArrayList<Animation> getAnimations() { 
        return ControlView3D.getAnimations();
    }
    @Override
    public Camera getCamera() { 
        Camera ret = null;
        ControlView3D ciew3D = ControlView3D.getControlView3D();
        if (null != ciew3D) {
            ret = ciew3D.getCamera();
        }
        return ret;
    }
    public boolean isIceVisionViewer() {
        return false;
    }
    
    @Override
    public Animation getCurrentAnimation() { 
        return ControlView3D.getCurrentAnimation();
    }
    public ArrayList<BookmarkScene> getCurrentAnimationBookmarks() { 
        return ControlView3D.getCurrentAnimationBookmarks();
    }
    public Image getBookmarksDialogIcon() { 
        return net.lanmerex.icebox.IceBoxConstants.RENDER3D_VIEW_IMAGE;
    }
        
    public int getCurrentAnimationIndex() { 
        return ControlView3D.getCurrentAnimationIndex();
    }
    public void setCurrentAnimationIndex(int value) {
        ControlView3D.setCurrentAnimationIndex(value);
    }
    public void redirectFocusTo3dCanvas() {
        // While the external engine window is open, focus goes to that window instead of the Swing
        // 3D component.
        if (com.dalmedex.icebox.engine3d.SceneGraphTransmitter.isUnigineWindowOpen()) {
            com.dalmedex.icebox.engine3d.SceneGraphTransmitter.focus();
        } else {
            ControlView3D ciew3D = ControlView3D.getControlView3D();
            if (null != ciew3D) {
                ciew3D.get3dComponent().requestFocus();
            }
        }
    }
    public void setCurrentAnimation(Animation anim) {
        ControlView3D.setCurrentAnimation(anim);
    }
    @Override
    public void scheduleScreenshotForThumbnail(BookmarkScene bookmark, ScreenshotHandler screenshotHandler){
        ControlView3D.scheduleScreenshotForThumbnail(bookmark, screenshotHandler);        
    }
    /**
     * Looks the viewer up with getAnInstance rather than getControlView3D, which the other lookups
     * use. Returns null when there is no viewer, so the three playback-state methods below do
     * nothing in that case.
     */
    private IvDesktopHud getIvDesktopHud(){
        IvDesktopHud ret = null;
        ControlView3D viewer = ControlView3D.getAnInstance();
        if (null != viewer) {
            ret = viewer.getIvDesktopHud();
        }
        return ret;
    }
    public void updateUIStatesForPlayBookmarks(){
        IvDesktopHud ivDesktopHud = getIvDesktopHud();
        if (null != ivDesktopHud) {
           // Button-state codes used by these methods: 2 for playing, 1 for paused, 0 for stopped.
           ivDesktopHud.updateButtonStates(2);
        }
    }
    public void updateUIStatesForPauseOfPlayBookmarks(){
        IvDesktopHud ivDesktopHud = getIvDesktopHud();
        if (null != ivDesktopHud) {
           ivDesktopHud.updateButtonStates(1);
        }
    }
    public void updateUIStatesForStopOfPlayBookmarks() {
        IvDesktopHud ivDesktopHud = getIvDesktopHud();
        if (null != ivDesktopHud) {
           ivDesktopHud.updateButtonStates(0);
        }
    }
    @Override
    public Vector3f getWorldUpVector() {
        return WORLD_UP;
    }
    @Override
    public Vector3f getWorldUpVectorNormalized() {
        return WORLD_UP_NORMALIZED;    
    }
    public void setAnimatingNeedRefreshState(boolean state) {
        ControlView3D.setIsAnimating(state);
        ControlView3D.setNeedToRender();        
    }
    public float getCameraPitchAngleLimit() {
        // 1.55 radians is about 88.8 degrees, just below the 90-degree angle (π/2 ≈ 1.5708 rad).
        return (float)Math.toDegrees(1.55);
    }
    public ArrayList<JMenuItem> getBookmarkPopupMenuItems() {
        return ControlView3D.getBookmarkPopupMenuItems();
    }
    public ArrayList<JMenuItem> getPathPopupMenuItems() {
        // Returns null, not an empty list, so callers must check for null before iterating.
        return null;
    }
    public boolean hasProposalFeatures() {
        return true;
    }
    @Override
    public void bookmarksListChanged() {
        ControlView3D.bookmarksListChanged();
    }
    public GLU getGLU() {
        return GLUSingleton.instance();
    }
    /**
     * Writes into the caller's point. x and z are set to -Float.MAX_VALUE, which leaves them
     * unbounded in practice; only y has a real floor, IceBoxApp.CAMERA_HEIGHT_LIMIT.
     */
    public void getCameraMinXYZValues(Point3f result) {
        result.x = -Float.MAX_VALUE;
        result.y = IceBoxApp.CAMERA_HEIGHT_LIMIT;
        result.z = -Float.MAX_VALUE;
    }
    public boolean isIceVisionPublisher() {
        return IceBoxConfiguration.isIceVisionEnabled();
    }
    public Image getBackgroundsDialogIcon() {
        return net.lanmerex.icebox.IceBoxConstants.RENDER3D_VIEW_IMAGE;
    }
    public JFrame getBackgroundsDialogParent() {
        return net.lanmerex.icecad.Render3D.getInstance();
    }
    public void getDefaultGridBrightColor(Color3f result) {
        // The bright grid color is full white; the dim one below is 0.65 gray.
        result.set(1.0f, 1.0f, 1.0f);
    }
    @Override
    public void getDefaultGridDimColor(Color3f result) {
        result.set(.65f, .65f, .65f);
    }

    public BufferedImage getOrLoadUserChoiceBackgroundImage(final File backupFile, final boolean loadIfNotLoadedYet) {
        // Passes null as the first argument, so only the backup file and the load flag reach the
        // view helper.
        return ControlView3D.getOrLoadUserChoiceBackgroundImage(null, backupFile, loadIfNotLoadedYet);
    }
    @Override
    public void rendererUpdateBackgroundGradientTexture() {
        ControlView3D.rendererUpdateBackgroundGradientTexture();
    }
    @Override
    public void rendererUpdateBackgroundUserChoiceTexture() {
        ControlView3D.rendererUpdateBackgroundUserChoiceTexture();
    }
    public void setGridColor(Color3f gridColor) {     
        ControlView3D.setGridColor(gridColor);     
    }
    public void persistedItemStateChanged() {
        // Requests a render and then reports that a saved item changed.
        ControlView3D.setNeedToRender();
        ControlView3D.savedItemChanged();
    }
    @Override
    public void rendererUpdateBackgroundAccordingToOptions() {
        ControlView3D ciew3D = ControlView3D.getControlView3D();
        if (null != ciew3D) {
            ciew3D.rendererUpdateBackgroundAccordingToOptions();
        }
    }    
    @Override
    public java.awt.Color getBackgroundHemisphereColor() {
        // SOLID_COLOR holds float components that are scaled to 0–255 and truncated, so 0.5
        // becomes 127. A component outside 0–1 gives a value outside 0–255, and the java.awt.Color
        // constructor then throws IllegalArgumentException.
        return new java.awt.Color((int)(BackgroundsDialog.SOLID_COLOR.x * 255),((int)(BackgroundsDialog.SOLID_COLOR.y * 255)),((int)(BackgroundsDialog.SOLID_COLOR.z * 255)));
    }
    public java.awt.Color getDefaultBackgroundColor() {
        // Default solid background is light gray (229, 229, 229).
        return new java.awt.Color(229,229, 229);
    }
    public java.awt.Color getDefaultBackgroundGradient1Color() {
        return DEFAULT_GRAD1;
    }
    public java.awt.Color getDefaultBackgroundGradient2Color() {
        return DEFAULT_GRAD2;
    }
    public BackgroundsDialog.BackgroundMappingType getDefaultBackgroundShapeType() {
        return BackgroundsDialog.DEFAULT_LEGACY_BACKGROUND_MAPPING_TYPE;
    }
    public BackgroundsDialog.BackgroundPaintType getDefaultBackgroundPaintType() {
        return BackgroundsDialog.DEFAULT_LEGACY_BACKGROUND_PAINT_TYPE;
    }    
    public boolean backgroundFlipPreviewImage() {
        return false;
    }    
    public boolean backgroundUserImageLoaded() {
        return ControlView3D.isBackgroundUserImageLoaded();
    }    
    public float getViewFarClipDistance() {
        return ControlView3D.getCameraViewFarClipDistance();
    }
    public float getViewNearClipDistance() {
        return ControlView3D.getCameraViewNearClipDistance();
    }
    public float getViewNearFarClipRangeDistance() {
        return ControlView3D.getCameraViewNeaFarRange();
    }
    public void rendererShutOffDepthOfField(){
    }
    public DOFEffectLite rendererGetDOFEffect(){
        return (ControlView3D.getDepthOfFieldEffect());
    }
    public DOFEffectSettings rendererGetGeneralDOFEffectSettings() {
        return ControlView3D.getDOFEffectSettings();
    }
    @Override
    public void setVideoRecorderModeActive(final boolean active){
        // The view's recorder mode is switched before the base class state is updated.
        ControlView3D ciew3D = ControlView3D.getControlView3D();
        if (null != ciew3D) {
            ciew3D.setVideoRecorderModeActive(active);
        }
        super.setVideoRecorderModeActive(active);
    }
    
    public void rendererFreeTextureId(int textureId) {
        ControlView3D.freeTextureId(textureId);
    }

    
    @Override
    public void updateFOV(float newFOV){
        BookmarkScene currentSpy = Camera.getCurrentBookmarkSpy();
        // Both branches set the view's horizontal angle. When a bookmark spy is active, the new
        // angle is also stored on the bookmark first. getAnInstance's result is used without a
        // null check, so a view instance must exist.
        if (currentSpy == null) {
            ControlView3D.getAnInstance().setFieldOfViewByHorzAngle(newFOV);            
        } else {
            currentSpy.setFov(newFOV);
            ControlView3D.getAnInstance().setFieldOfViewByHorzAngle(newFOV);
        }
    }
    
    public float getFov(){
        BookmarkScene currentSpy = Camera.getCurrentBookmarkSpy();
        // Mirrors updateFOV: reads the spy's angle when one is active, otherwise the view's
        // horizontal angle.
        if (currentSpy == null) {
            return ControlView3D.getCameraFieldOfViewHorzAngle();
        }else{
            return currentSpy.getFov();
        }
    }
    public void updateFOVwithDefault(){
        BookmarkScene currentSpy = Camera.getCurrentBookmarkSpy();
        if (currentSpy == null) {
            // 0.61 goes to setFieldOfView, not to the horizontal-angle setter. With a spy active,
            // the bookmark then receives the view's resulting horizontal angle, so it stores the
            // same kind of value that updateFOV and getFov use.
            ControlView3D.getAnInstance().setFieldOfView(0.61f);
        }else{
            ControlView3D.getAnInstance().setFieldOfView(0.61f);
            currentSpy.setFov(ControlView3D.getAnInstance().getFieldOfViewHorzAngle());
        }        
    }
    @Override
    public boolean isIceRenderPublisher() {
        // Publisher flags come from configuration, while isIceVisionViewer above always returns
        // false for this client.
        return IceBoxConfiguration.isRendererEnabled();
    }    
    public JFileChooser getFileChooser() {
        // Creates a new chooser on every call, so no directory or selection state carries over
        // between calls.
        return new IceFileChooser();
    }
    
    public void showCameraControls(boolean b, BookmarkScene spy){
          net.lanmerex.icecad.Render3D.showCameraControls(b,spy);
    }
    
    public boolean showBrandingInHud() {
        return true;
    }
    
    public boolean capturingScreenshot(){
        return ControlView3D.capturingScreenshot();
    }
    
    public void vrGoTo(BookmarkScene bookmark){
        // Reads the bookmark's origin and target as three-element float arrays.
        float[] targetPoint = bookmark.getOrigin();
        float[] endTarget = bookmark.getTarget();
        
        // Reorders each point from (x, y, z) to (x, -z, y), which swaps the second and third axes
        // and negates the new second one.
        Point3d targetP = new Point3d(targetPoint[0], -targetPoint[2], targetPoint[1]);
        Point3d targetT = new Point3d(endTarget[0], -endTarget[2], endTarget[1]);
        
        // The direction is target minus origin, scaled to unit length. For example, origin (0,0,0)
        // and target (1,2,3) become (1,-3,2), with length √14 ≈ 3.742, giving the direction
        // (0.267, -0.802, 0.535). If origin equals target, the length is zero and normalizing
        // yields NaN components.
        Vector3d direction = new Vector3d(targetT);
        direction.sub(targetP);
        direction.normalize();
    }
    
}
