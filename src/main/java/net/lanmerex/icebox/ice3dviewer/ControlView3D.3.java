package net.lanmerex.icebox.ice3dviewer;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import javax.media.j3d.Transform3D;
import javax.swing.BoxLayout;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;
import net.lanmerex.StatusDisplayable;
import net.lanmerex.appviews.CommandInterator;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icebox.ice3dviewer.animation.AnimatingStateManager;
import net.lanmerex.icebox.ice3dviewer.generic3dviewer.Viewer3D;
import net.lanmerex.icebox.ice3dviewer.input.ConnexionNavigatorCanvas;
import net.lanmerex.icebox.ice3dviewer.spline.CatmullRomSpline;
import net.lanmerex.icebox.ice3dviewer.video.IVVideoOverseer;
import net.lanmerex.icebox.ice3dviewer.xbox.ICEXboxController;
import net.lanmerex.icecad.Render3D;
import net.lanmerex.icelib.constants.IceBoxConfiguration;
import net.lanmerex.icelib.events.DataModelListener;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.ui.LegacyBookmarksDialog;
import net.lanmerex.icelib.ui.userpreferences.PropertyChangedListener;
import net.lanmerex.utilities.IceDialog;
import net.lanmerex.utilities.Utility3D;
import net.dalmedex.IceRender;
import net.dalmedex.finalrender.FinalRenderOptions;
import net.dalmedex.icebox.camera.IceCamera;
import net.dalmedex.icebox.utilities.ImagePool;
import net.dalmedex.icecore.plugin.systemInterfaces.IceMain3dViewAdapter;
import net.dalmedex.icescenegraph.Ice3d;
import net.dalmedex.icescenegraph.cameras.Camera;
import net.dalmedex.icescenegraph.cameras.bookmarks.BookmarkScene;
import net.dalmedex.icescenegraph.geometry.primitives.SphereGeneration;
import net.dalmedex.render.RenderingLoop;
import net.dalmedex.ui.backgrounds.BackgroundsDialog;
import net.dalmedex.ui.cameras.bookmarks.BookmarksDialog;
import net.dalmedex.ui.gl.IvHudRefreshListener;
import net.dalmedex.xith.MemorySensitiveGroup;
import net.dalmedex.xith.TransformGroup;

import org.apache.log4j.Logger;
import org.xith3d.base.Xith3DEnvironment;
import org.xith3d.loop.RenderLoop;
import org.xith3d.picking.AllPickListener;
import org.xith3d.picking.NearestPickListener;
import org.xith3d.render.BackgroundRenderPass;
import org.xith3d.render.Canvas3D;
import org.xith3d.render.DefaultRenderer;
import org.xith3d.scenegraph.BranchGroup;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.Switch;
import org.xith3d.scenegraph.Texture2D;
import org.xith3d.scenegraph.primitives.BackgroundImage;
import org.xith3d.scenegraph.primitives.GeometryType;
import org.xith3d.scenegraph.primitives.SkyHemisphere;
import org.xith3d.scenegraph.primitives.SkySphere;
import org.xith3d.utility.screenshots.ScreenshotCaptureCallback;

/**
 * Main 3D view. It owns the scene graph root, the background sky passes, camera spin and bookmark
 * playback, and the frame handshake used while rendering an animation.
 */
public class ControlView3D extends RenderLoop implements DataModelListener, StatusDisplayable, CommandInterator, NearestPickListener, AllPickListener, IvHudRefreshListener, ScreenshotCaptureCallback, PropertyChangedListener, ConnexionNavigatorCanvas, Viewer3D, RenderingLoop, ICEXboxController.XboxControllerListener {
    private static Logger logger = Logger.getLogger(ControlView3D.class);

    private static Texture2D backgroundSkyTexture1;
    private static Texture2D backgroundSkyTexture2;
    private static Texture2D backgroundSkyTexture3;

    /**
     * Static, so setCtrlPressed on any instance changes the flag for every view.
     */
    private static boolean ctrlPressed;

    /**
     * One lock pair is shared by all instances. A holder of the read lock cannot then take the
     * write lock; that blocks forever with ReentrantReadWriteLock.
     */
    private static final ReentrantReadWriteLock.ReadLock rLock;
    private static final ReentrantReadWriteLock.WriteLock wLock;

    Camera camera;
    Point mousePos = new Point(0, 0);
    Point lastMousePos = new Point(0, 0);

    private IceCamera iceCamera = null;
    SceneGraphShaderManager sceneGraphShaderManager = null;
    SuperShapeFactory superShapeFactory = null;

    private BranchGroup root = new BranchGroup();

    private Group staticGroup = new Group();
    private MemorySensitiveGroup solutionGroup = new MemorySensitiveGroup();
    private Group stampableBranch1 = new Group();
    private Group stampableBranch2 = new Group();
    private Group snappableBranch1 = new Group();
    private Group snappableBranch2 = new Group();
    private Switch snappableSwitch = new Switch();
    private Switch stampableSwitch = new Switch();
    private TransformGroup stampableTG = new TransformGroup();
    private Transform3D stampableT = new Transform3D();
    private TransformGroup snappableTG = new TransformGroup();
    private Transform3D snappableT = new Transform3D();

    /// External Components such as JFrames
    private Canvas3D canvas;
    private IceBoxMainPanel mainPanel;

    private boolean enableSplineCameras = false;
    private float camMoveTimeTotal = 0;
    private float camMoveTimeSoFar = 0;

    private AnimatingStateManager animatingManager = new AnimatingStateManager();

    private Solution solution;

    private JFrame parentFrame;

    private int viewState = 0;

    private CameraSpinThread spinThread;
    private boolean spinOn = false;

    private BookMark preSpinBookMark;

    private boolean cameraIsOnScript = false;

    private boolean cameraIsOnSpline = false;
    private CatmullRomSpline camPositionSpline = new CatmullRomSpline();
    private CatmullRomSpline camTargetSpline = new CatmullRomSpline();
    private CatmullRomSpline camTargetOrientSpline = new CatmullRomSpline();

    private Xith3DEnvironment env;

    /**
     * Indexed by BackgroundsDialog.BackgroundMappingType ordinal (SPHERICAL, HEMISPHERICAL,
     * WINDOW), one pass per slot.
     */
    private BackgroundRenderPass[] backgroundPass = new BackgroundRenderPass[3];

    private static ArrayList<JMenuItem> bookmarkPopups;

    private Group previewBranch = new Group();

    private void initBackgroundSkyChoices() {
        initBackgroundSkyChoices(GeometryType.INDEXED_TRIANGLE_STRIP_ARRAY, true);
    }

    /**
     * If the images fail to load, the error is only logged and the sky passes are still built with
     * whatever backgroundSkyTexture1 holds. All three passes are added to env but left disabled.
     */
    private void initBackgroundSkyChoices(GeometryType geometryType, boolean createTexture) {
        try {
            backgroundSkyTexture1 = ImagePool.getImagePool().getTexture(BackgroundsDialog.DEFAULT_PREDEFINED1_IMAGE, true, true);
            backgroundSkyTexture2 = ImagePool.getImagePool().getTexture(BackgroundsDialog.DEFAULT_PREDEFINED2_IMAGE, true, true);
            backgroundSkyTexture3 = ImagePool.getImagePool().getTexture(BackgroundsDialog.DEFAULT_PREDEFINED3_IMAGE, true, true);
        } catch (IOException e) {
            logger.error("Error loading predefined background images.");
        }

        // sky sphere
        Shape3D bckgSphere = Utility3D.createSphereOrHemiGeometry(SphereGeneration.SphereType.SPHERE, 5, null, true);

        SkySphere skySphere = new SkySphere(backgroundSkyTexture1, bckgSphere);
        skySphere.getConfig().setFrontClipDistance(0.01f);
        backgroundPass[BackgroundsDialog.BackgroundMappingType.SPHERICAL.ordinal()] = skySphere;
        env.addRenderPass(backgroundPass[BackgroundsDialog.BackgroundMappingType.SPHERICAL.ordinal()]);

        // sky hemisphere
        Shape3D bckgHemisphere = Utility3D.createSphereOrHemiGeometry(SphereGeneration.SphereType.HEMISPHERE_TOP, 5, null, true);

        SkyHemisphere skyHemisphere = new SkyHemisphere(backgroundSkyTexture1, bckgHemisphere);
        skyHemisphere.getConfig().setFrontClipDistance(0.01f);
        backgroundPass[BackgroundsDialog.BackgroundMappingType.HEMISPHERICAL.ordinal()] = skyHemisphere;
        env.addRenderPass(backgroundPass[BackgroundsDialog.BackgroundMappingType.HEMISPHERICAL.ordinal()]);

        BackgroundImage backgroundImage = new BackgroundImage(backgroundSkyTexture1, 1.0f, true);
        backgroundPass[BackgroundsDialog.BackgroundMappingType.WINDOW.ordinal()] = backgroundImage;
        env.addRenderPass(backgroundPass[BackgroundsDialog.BackgroundMappingType.WINDOW.ordinal()]);

        // Every pass starts disabled, so nothing is drawn until a caller enables one. recreateSky
        // does this through rendererUpdateBackgroundAccordingToOptions.
        for (BackgroundRenderPass pass : backgroundPass) {
            pass.setEnabled(false);
        }
    }

    /**
     * The old passes are removed before new ones are built. Without this, env would keep the
     * earlier passes alongside the new ones.
     */
    public void recreateSky(GeometryType geometryType, boolean createTexture) {
        for (BackgroundRenderPass pass : backgroundPass) {
            env.removeRenderPass(pass);
        }

        initBackgroundSkyChoices(geometryType, createTexture);
        rendererUpdateBackgroundAccordingToOptions();
    }

    private void setupVideoExport() {
        IVVideoOverseer.getInstance().initInstance(this);
        canvas.getPeer().addInitProcess(IVVideoOverseer.getInstance().getVideoInitProcess());
        canvas.getPeer().getRenderPeer().addPreProcess(IVVideoOverseer.getInstance().getVideoPreProcess());

        addPostProcessThreadSafe(IVVideoOverseer.getInstance().getVideoPostProcess());
    }

    /**
     * Adds the step and clamps the shared level to [0, 1]; for example 0.9 + 0.25 gives 1.0. The
     * solution is re-resolved only while the transparency toggle is on.
     */
    public void incrementTransparencyLevel(float transAmount) {
        IceBoxApp.TRANSPARENCY_LEVEL_3D += transAmount;
        if (IceBoxApp.TRANSPARENCY_LEVEL_3D < 0.0f) {
            IceBoxApp.TRANSPARENCY_LEVEL_3D = 0.0f;
        }

        if (IceBoxApp.TRANSPARENCY_LEVEL_3D > 1.0f) {
            IceBoxApp.TRANSPARENCY_LEVEL_3D = 1.0f;
        }

        if (IceBoxApp.TRANSPARENCY_LEVEL_TOGGLE)
            resolveSolution();
    }

    public void showLayerControl() {
        if (mainPanel != null)
            mainPanel.showLayerControl();
    }

    public void setCtrlPressed(boolean ctrlPressed) {
        ControlView3D.ctrlPressed = ctrlPressed;
    }

    /**
     * With something selected, the first cancel only clears the selection. Bookmark playback stops
     * only when nothing is selected.
     */
    public void cancel() {
        if (solution != null && solution.getSelectedEntityCount() != 0)
            solution.unSelectAll();
        else
            stopLoopBookMarks();
    }

    /**
     * Runs only for prototype testers. Any previous camera is destroyed before it is replaced, and
     * camera must already exist to seed the new one's origin and target.
     */
    public void createCameraAndAddToSolutionFirstTime() {
    	if (IceBoxConfiguration.isPrototypeTester()) {
            Solution sol = getSolution();

            if(iceCamera != null) {
                iceCamera.destroy();
            }

            iceCamera = new IceCamera("Active Camera", Solution.typeObjectByName("IceCameraType"),
                                      Solution.optionObjectByName("IceCameraOption"));

            addCamera(sol);
            iceCamera.tryToUpdate(this, camera.getCameraOrigin(), camera.getCameraTarget(), null, null, true);
        }
    }

    /**
     * Each lock call must be matched by its release on the same thread, or other readers and
     * writers wait for good.
     */
    public static void getWriteLock() {
        wLock.lock();
    }

    public static void releaseWriteLock() {
        wLock.unlock();
    }

    public static void getReadLock() {
        rLock.lock();
    }

    public static void releaseReadLock() {
        rLock.unlock();
    }

    /**
     * Polls every 10 ms until the current frame finishes. Interrupts are swallowed, so it keeps
     * waiting, and the canvas renderer must be a DefaultRenderer.
     */
    public void waitUntilFrameFinished() {
        DefaultRenderer renderer = (DefaultRenderer)canvas.getRenderer();

        while (renderer.isRendering()) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
            }
        }
    }

    public AnimatingStateManager getAnimatingManager() {
        return animatingManager;
    }

    /**
     * The argument is copied, so later changes to the caller's Point do not move mousePos.
     */
    public void setMousePos(Point mPos) {
        lastMousePos = mousePos;
        mousePos = new Point(mPos);
    }

    /**
     * Builds the scene graph under root. Switch children are added before setWhichChild(0), so
     * index 0 is branch 1. The shader manager and adapters get their groups only after those
     * groups are attached.
     */
    public void createWorld() {
        //Set Up SCENEGRAPH
        root.setPickable(true);

        root.addChild(solutionGroup);

        //Translate
        stampableT.setIdentity();
        stampableTG.setTransform(stampableT);
        snappableT.setIdentity();
        snappableTG.setTransform(snappableT);

        // the switches draw only one of their two branch groups
        snappableSwitch.addChild(snappableBranch1);
        snappableSwitch.addChild(snappableBranch2);
        snappableSwitch.setWhichChild(0);
        snappableTG.addChild(snappableSwitch);

        stampableSwitch.addChild(stampableBranch1);
        stampableSwitch.addChild(stampableBranch2);
        stampableSwitch.setWhichChild(0);

        superShapeFactory = new SuperShapeFactory(solutionGroup);


        stampableTG.addChild(stampableSwitch);
        root.addChild(snappableTG);
        root.addChild(stampableTG);
        root.addChild(staticGroup);
        root.addChild(previewBranch);


        sceneGraphShaderManager = new SceneGraphShaderManager(this, solutionGroup);

        for (IceMain3dViewAdapter adapter : get3dViewAdapters()){
            adapter.createWorld(staticGroup);
        }
    }

    public BookMark createBookMark(String bookName) {
        return new BookMark(bookName, camera.getCameraOrigin(), camera.getCameraTarget(), camera.getCameraUpVector());
    }

    public void addBookMark(BookmarkScene bookMark, boolean writeVCRDatToFile) {
        getCurrentAnimationBookmarks().add(bookMark);
        Ice3d.ice3dClient.bookmarksListChanged();
    }

    /**
     * Rebuilds all three splines together so that control point i of each comes from bookmark i.
     * With spline cameras off or no bookmarks, the splines keep their previous points.
     */
    private void refreshSplines() {
        if (enableSplineCameras && getCurrentAnimationBookmarks().size() > 0) {
            camPositionSpline.clearControlPoints();
            camTargetSpline.clearControlPoints();
            camTargetOrientSpline.clearControlPoints();

            for (BookmarkScene b : getCurrentAnimationBookmarks()) {
                camPositionSpline.addControlPoint(new Point3f(b.getOrigin()));
                camTargetSpline.addControlPoint(new Point3f(b.getTarget()));
                camTargetOrientSpline.addControlPoint(new Vector3f(b.getUp()));
            }
        }
    }

    /**
     * Works without an active view; then the splines are not refreshed and nothing is marked
     * modified.
     */
    public static void bookmarksListChanged() {
        ControlView3D controlView3D = getControlView3D();

        if (controlView3D != null) {
            controlView3D.refreshSplines();

            controlView3D.setIvDesktopHudVisibility();
        }

        savedItemChanged();
    }

    public static void savedItemChanged() {
        ControlView3D controlView3D = getControlView3D();

        if (controlView3D != null) {
            controlView3D.setIceFileModified();
        }
    }

    private void setIceFileModified() {
        Solution sol = getSolution();
        if (sol != null) {
            sol.setIceFileModified(true);
        }
    }

    public void openBookmarkFrame() {
        if (IceBoxConfiguration.isIceVisionEnabled()) {
            BookmarksDialog.executeBookmarksDialogAction();
        }
        else {
            LegacyBookmarksDialog.showInstance(parentFrame, this);
        }
    }

    /**
     * Built lazily on first call. Every caller gets the same shared list, so items added here
     * appear in all bookmark popups.
     */
    public static ArrayList<JMenuItem> getBookmarkPopupMenuItems() {
        if (bookmarkPopups == null) {
            bookmarkPopups = new ArrayList<JMenuItem>();
            bookmarkPopups.add(new JCheckBoxMenuItem("Save in Quote Proposal"));
        }
        return bookmarkPopups;
    }

    /**
     * Moves the camera on its own thread so the caller can start the final render, which advances
     * frames through updateIceRenderAnimation.
     */
    public void playBookmarksForRenderingAnimation(final int minIndex,
                                                   final int maxIndex,
                                                   final int totalFrames,
                                                   final boolean slowDownAtBookmarks,
                                                   final boolean isTimeBased,
                                                   final float secsBetweenFrames,
                                                   final float fps) {
        Thread t = new Thread("Play bookmarks for rendering animation") {
            public void run() {
                moveCameraDuringIceRender(minIndex,
                        maxIndex,
                        totalFrames,
                        slowDownAtBookmarks,
                        isTimeBased,
                        secsBetweenFrames,
                        fps);
            }
        };
        t.start();
    }

    /**
     * Kept as fields because the text-field listeners in renderAnimation assign them, which
     * anonymous classes cannot do to locals.
     */
    int minIndex;
    int maxIndex;

    /**
     * Needs at least two bookmarks. The modal dialog blocks until closed. A field value is taken
     * only when Enter is pressed in it, so unconfirmed edits keep the defaults.
     */
    public void renderAnimation() {
        ArrayList<BookmarkScene> bookMarks = getCurrentAnimationBookmarks();

        if (bookMarks.size() > 1) {
            goToCameraBookMark(bookMarks.get(0).getName(), .5f);
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }

            final float secsBetweenFrames = 3f;
            final float fps = 24;
            final int totalFrames = calculateTotalFrames(true, secsBetweenFrames, fps);
            IceDialog dialog = new IceDialog(Render3D.getInstance());
            dialog.setSize(400, 200);
            Container cp = dialog.getContentPane();
            dialog.setLayout(new BoxLayout(cp, BoxLayout.Y_AXIS));
            minIndex = 0;
            maxIndex = totalFrames - 1;
            cp.add(new JLabel("There are " + totalFrames + " frames in the animation.  Enter start index and end index (0 - " + maxIndex + ")"));
            JTextField minTextField = new JTextField(minIndex + "");
            minTextField.setPreferredSize(new Dimension(100, 20));
            minTextField.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    minIndex = Integer.parseInt(((JTextField) e.getSource()).getText());
                }
            });
            JTextField maxTextField = new JTextField(maxIndex + "");
            maxTextField.setPreferredSize(new Dimension(100, 20));
            maxTextField.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    maxIndex = Integer.parseInt(((JTextField) e.getSource()).getText());
                }
            });
            cp.add(new JLabel("Minimum frame index"));
            cp.add(minTextField);
            cp.add(new JLabel("Maximum frame index"));
            cp.add(maxTextField);
            dialog.setModal(true);
            dialog.setVisible(true);
            // Clamps the range; for example, with 48 frames, a max of 100 becomes 47, and min 30
            // with max 20 gives max 30.
            if (minIndex < 0)
                minIndex = 0;
            if (maxIndex > totalFrames - 1)
                maxIndex = totalFrames - 1;
            if (maxIndex < minIndex)
                maxIndex = minIndex;

            playBookmarksForRenderingAnimation(minIndex, maxIndex, totalFrames, true, true, secsBetweenFrames, fps);

            logger.info("Total frames in animation: " + totalFrames + ", rendering index: " + minIndex + " to " + maxIndex + ".");

            IceRender.executeFinalRenderThread(true, minIndex, maxIndex, FinalRenderOptions.RenderStylesEnum.PHOTO);
        }
        else {
            logger.info("Not enough bookmarks to render animation.");
        }
    }

    /**
     * cameraIsSet is cleared before goToNextFrame is raised, so a true left from the previous
     * frame cannot end this wait early. There is no timeout, and interrupts are ignored.
     */
    public void updateIceRenderAnimation() {
        // let the animation advance one frame and wait until the camera has been placed
        cameraIsSet = false;
        goToNextFrame = true;
        while (!cameraIsSet) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
            }
        }
    }

    public void playBookMarks(boolean playFullySplineCameras) {
        if (IceBoxConfiguration.isIceVisionEnabled()) {
            Ice3d.ice3dClient.actionPlayBookmarks(getCurrentAnimation());
        }
        else {
            Ice3d.ice3dClient.actionPlayBookmarks(getCurrentAnimation(), null, false, LegacyBookmarksDialog.getRestrictedPlayPermissions());
        }
    }

    public void stopLoopBookMarks() {
        Ice3d.ice3dClient.actionStopPlayBookmarks();
    }

    /**
     * parentFrame must be set before this is called.
     */
    public void requestFocus() {
        System.err.println(parentFrame);
        parentFrame.requestFocusInWindow();
    }

    @Deprecated
    public void goToCameraBookMark(String markName, float totalTime) {
    }

    /**
     * Keeps the fraction already done; for example, 1 of 4 time units done with a new total of 8
     * becomes 2 of 8. The spline time is per-move time times bookmark count: 2 × 5 bookmarks = 10.
     */
    @Deprecated
    public void changeScriptedCameraMovementTime(float camMoveTimeTotal) {
        if (cameraIsOnScript) {
            float prcntComplete = this.camMoveTimeSoFar / this.camMoveTimeTotal;
            this.camMoveTimeTotal = camMoveTimeTotal;
            this.camMoveTimeSoFar = prcntComplete * this.camMoveTimeTotal;
        }
        if (cameraIsOnSpline) {
            float totalSplineTime = camMoveTimeTotal * (float) (getCurrentAnimationBookmarks().size());
            camPositionSpline.setTotalTime(totalSplineTime);
            camTargetSpline.setTotalTime(totalSplineTime);
            camTargetOrientSpline.setTotalTime(totalSplineTime);
        }
    }

    public boolean isSpinOn() {
        return spinOn;
    }



    public void stopCameraSpin() {
        stopCameraSpin(true);

    }

    /**
     * Does nothing if no spin thread exists. Otherwise it polls until that thread ends (an
     * interrupt stops the wait early). It then optionally restores the pre-spin view over 100 ms.
     */
    public void stopCameraSpin(boolean restoreCameraPostSpin) {
        spinOn = false;
        if(spinThread!= null){
            while (spinThread.isAlive()) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    break;
                }
            }
            spinThread = null;
            System.out.println("Stop Spin    : " + preSpinBookMark.getCamTarget() + "  " + preSpinBookMark.getCamPosition());

            if (restoreCameraPostSpin)
                moveCameraThreaded(preSpinBookMark, 100);
        }
    }

    /**
     * Refused while viewState is 1. The current view is saved first so stopCameraSpin can return
     * to it.
     */
    public void startCameraSpin() {
        if (viewState == 1)
            return;

        System.out.println("Starting Spin: " + camera.getCameraTarget() + "  " + camera.getCameraOrigin());
        preSpinBookMark = createBookMark("preSpinBookMark");

        spinOn = true;
        spinThread = new CameraSpinThread();
        spinThread.start();
    }

    @Deprecated
    public boolean isCameraMovingScripted() {
        return cameraIsOnScript;
    }

    @Deprecated
    private void moveCameraThreaded(BookMark book, long msToCompleteMove) {
        if (book != null)
            moveCameraThreaded(book.getCamPosition(), book.getCamTarget(), book.getCamOrientation(), msToCompleteMove);
    }

    /**
     * Falls back to the base point when there is no geometric center. It does not move at all if
     * both are null. For center (0, 0, 0) the camera goes to (0, 10, 40) looking at (0, 0, 5) with
     * y up.
     */
    public void moveCamera(TransformableEntity e) {
        Point3f center = e.getGeometricCenterPointWorld();
        if (center == null)
            center = e.getBasePointWorldSpace();

        // entity space is z-up, the camera space is y-up with a negated depth axis
        if (center != null)
            setScriptedCameraMovement(new Point3f(center.x, center.z + 10.0f, -(center.y - 40.0f)),
                    new Point3f(center.x, center.z, -(center.y - 5.0f)), new Vector3f(0.0f, 1.0f, 0.0f), 2.0f);
    }

    @Deprecated
    private void moveCameraThreaded(Point3f position, Point3f target, Vector3f orientation) {
        moveCameraThreaded(position, target, orientation, 500);
    }

    /**
     * Volatile, so the render thread and the camera thread see each other's writes in the frame
     * handshake. Static, so all views share them.
     */
    private static volatile boolean goToNextFrame = false;
    private static volatile boolean cameraIsSet = false;
}
