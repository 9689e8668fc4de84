/*
 * Runs a Xith3D render loop that draws a Solution's 3D model into a Swing panel and redraws only
 * when something asks for it. Other threads never touch the scene directly. They hand work to the
 * loop thread through separate queues: messages, selection changes, layer transparencies,
 * screenshot requests and a pending solution swap. On each pass, loop() drains these queues in a
 * fixed order, rebuilds the scene graph while holding the solution's read lock and the shared
 * ControlView3D write lock, and then renders. The constructor registers the viewer with the
 * solution and builds the world, start() runs begin() on a new thread, and subclasses supply the
 * clip distances and the pre-loop and post-loop hooks.
 */
package net.lanmerex.icebox.ice3dviewer.generic3dviewer;

import com.dalmedex.icebox.icecore.aspects.IceLayerNameAspect;
import com.dalmedex.icebox.icecore.aspects.utilities.BreadthFirstIceEntityNodeIteration;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.awt.Component;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.media.j3d.Transform3D;
import javax.swing.JPanel;
import javax.vecmath.Color3f;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;

import net.lanmerex.icebox.IceExceptionHandler;
import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.IceQueueExecutable;
import net.lanmerex.icebox.ice3dviewer.ControlView3D;
import net.lanmerex.icebox.ice3dviewer.GridPlane;
import net.lanmerex.icebox.ice3dviewer.generic3dviewer.cameras.CameraController;
import net.lanmerex.icebox.ice3dviewer.screenshot.ScheduledScreenshot;
import net.lanmerex.icelib.events.DataModelChangedEvent;
import net.lanmerex.icelib.events.DataModelListener;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.utilities.Pair;
import net.lanmerex.utilities.Utility3D;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;
import net.dalmedex.icescenegraph.Ice3d;
import net.dalmedex.icescenegraph.Ice3dBaseClass;
import net.dalmedex.icescenegraph.cameras.ScreenshotHandler;
import net.dalmedex.icescenegraph.cameras.bookmarks.BookmarkScene;
import net.dalmedex.xith.TransformGroup;

import org.openmali.vecmath2.Colorf;
import org.xith3d.base.Xith3DEnvironment;
import org.xith3d.loop.RenderLoop;
import org.xith3d.render.Canvas3D;
import org.xith3d.render.Canvas3DJPanel;
import org.xith3d.render.ForegroundRenderPass;
import org.xith3d.render.Renderer;
import org.xith3d.render.config.DisplayMode;
import org.xith3d.render.config.DisplayModeSelector;
import org.xith3d.render.config.FSAA;
import org.xith3d.render.config.OpenGLLayer;
import org.xith3d.render.preprocessing.sorting.RenderBinSorter;
import org.xith3d.scenegraph.Appearance;
import org.xith3d.scenegraph.BranchGroup;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.Switch;
import org.xith3d.scenegraph.View;
import org.xith3d.utility.commandline.BasicApplicationArguments;

public abstract class Basic3dViewer extends RenderLoop implements DataModelListener, Updatable, MessageDispatcher, Viewer3D {

    protected ViewerKeyBinder keyBinder = null;
    protected ViewerMouseBinder mouseBinder = null;

    /**
     * Created with this viewer and added as an updatable in the constructor; each pass, updateView
     * copies its view transform and field of view into the Xith view.
     */
    protected CameraController cameraController = new CameraController(this);

    protected JPanel parent;
    protected Solution solution;
    /**
     * A solution swap requested by setSolution from any thread; the loop applies it at the top of
     * its next pass and sets it back to null, so null means no swap is pending.
     */
    protected Solution newSolution = null;

    protected BranchGroup root = new BranchGroup();
    /**
     * Holds the geometry that solution.draw3D produces; rootT is a default Transform3D, so the
     * group starts with an identity transform.
     */
    protected TransformGroup solutionGroup = new TransformGroup();
    protected Transform3D rootT = new Transform3D();

    /**
     * Any thread sets this to request a full redraw of the model. The loop clears it before
     * rebuilding, so a request that arrives during a rebuild triggers another one. It starts true
     * so the first pass draws the model.
     */
    protected volatile boolean rebuildQueue = true;
    /**
     * Set by any request that changes what is on screen; the loop clears it just before drawing a
     * frame.
     */
    protected volatile boolean needToRender = true;

    protected JPanel panel;
    
    protected int listenerId;
    /**
     * Kept in descending priority order by addUpdatable, and always accessed while holding its own
     * lock.
     */
    protected ArrayList<Updatable> updatables = new ArrayList<Updatable>();
    private LinkedList<Message> messageQueue = new LinkedList<Message>();
    /**
     * True only while processMessages is draining the queue.
     */
    private boolean messageQueueLocked = false;

    
    /**
     * staticGroup sits beside the model under root and holds the grid switch; foregroundGroup is
     * drawn by its own render pass and receives the selection nodes.
     */
    protected Group staticGroup = new Group();
    protected BranchGroup foregroundGroup = new BranchGroup();

    /**
     * Holds at most one grid, because setUpGrid removes all children before adding a new one.
     */
    private Switch gridSwitch = new Switch();
    protected ForegroundRenderPass foregroundPass;

    private ToolSet currentToolSet = null;
    /**
     * setToolSet raises this flag and updateToolSet lowers it on the loop thread before applying
     * the tool set's layer transparencies.
     */
    private boolean toolSetChanged = false;
    /**
     * The last transparency requested per layer name; a layer with no entry counts as 0, which is
     * opaque.
     */
    private HashMap<String, Float> layerTransparencyMap = new HashMap<String, Float>();
    /**
     * Layer names found by enumerateLayers; the shown code only adds names to it and never removes
     * them.
     */
    private Set<String> layers = new HashSet<String>();
    /**
     * Key in a tool set's transparency map whose value applies to every layer the map does not
     * list.
     */
    public static final String LAYER_DEFAULT = "DEFAULT_LAYER_TRANSPARENCY";

    /**
     * Maps each listener interface type to the listeners registered for it; broadcastMessage and
     * sendMessage drop messages whose type has no entry here.
     */
    protected HashMap<Class<? extends MessageDataListener>, HashSet<MessageDataListener>> messageMap = new HashMap<Class<? extends MessageDataListener>, HashSet<MessageDataListener>>();

    protected Canvas3D canvas;

    private Object scheduledScreenshotsLock = new Object();
    /**
     * First-in, first-out queue of pending captures, guarded by scheduledScreenshotsLock; the loop
     * takes one per pass.
     */
    private ArrayList<ScheduledScreenshot> scheduledScreenshots = new ArrayList<ScheduledScreenshot>();

    /*****************************************
     Static Variables and methods
     *****************************************/

    public static OpenGLLayer DEFAULT_OGL_LAYER = OpenGLLayer.JOGL_AWT;

    /**
     * Computed once at class load by asking the display mode selector for its best mode for 800 by
     * 600.
     */
    public static DisplayMode DEFAULT_DISPLAY_MODE =
            DisplayModeSelector.getImplementation(Basic3dViewer.DEFAULT_OGL_LAYER).getBestMode(800, 600);

    public static final DisplayMode.FullscreenMode DEFAULT_FULLSCREEN = DisplayMode.WINDOWED_UNDECORATED;
    public static final boolean DEFAULT_VSYNC = DisplayMode.VSYNC_ENABLED;

    /**
     * Supplies the canvas construction info used in createWorld: the JOGL AWT layer, the default
     * mode, windowed undecorated, vsync and 4x full-screen anti-aliasing.
     */
    private static BasicApplicationArguments appArguments =
            new BasicApplicationArguments(Basic3dViewer.DEFAULT_OGL_LAYER,
                    Basic3dViewer.DEFAULT_DISPLAY_MODE,
                    Basic3dViewer.DEFAULT_FULLSCREEN,
                    Basic3dViewer.DEFAULT_VSYNC,
                    FSAA.ON_4X,
                    false);
    /**
     * Holds the latest requested selection state for each selectable. A later request for the same
     * key overwrites an earlier one, so only the final state reaches the scene graph when the
     * queue is drained.
     */
    private HashMap<Selectable, Boolean> selectionUpdateQueue =
            new HashMap<Selectable, Boolean>();
    /**
     * Set from processMessages each pass and read by isIdle to choose the sleep length.
     */
    private boolean processedMessagesThisFrame = false;

    /**
     * this class is an abstract class, don't call the constructor directly
     * @param parent
     * @param _solution
     * @param keyBinder
     * @param mouseBinder
     */
    public Basic3dViewer(javax.swing.JPanel parent, Solution _solution, ViewerKeyBinder keyBinder, ViewerMouseBinder mouseBinder) {
        // Delegates to the full constructor with a white background.
        this(parent,_solution,keyBinder,mouseBinder,Colorf.WHITE);
    }

    /**
     * The binders and the solution must be non-null, because this constructor calls them directly
     * and createWorld attaches the binders to the canvas. createWorld calls the abstract
     * clip-distance hooks while the subclass constructor has not yet run, so the subclass's own
     * fields are still unset at that point.
     */
    public Basic3dViewer(javax.swing.JPanel parent, Solution _solution, ViewerKeyBinder keyBinder, ViewerMouseBinder mouseBinder, Colorf backgroundColor) {
        this.parent = parent;
        this.solution = _solution;
        this.keyBinder = keyBinder;
        this.mouseBinder = mouseBinder;

        solution.setViewer3D(this); //register this viewer as the viewer for this solution.

        this.keyBinder.set3dViewer(this);
        this.keyBinder.registerKeyStrokeMappings();

        this.mouseBinder.set3dViewer(this);

        this.addUpdatable(cameraController);

        // Instruct what to do when the window is closed
        this.setStopOperation(StopOperation.DESTROY);

        // Add data model listener
        this.solution.addDataModelListener(this);

        createWorld(backgroundColor);
        enumerateLayers();
    }

    /**
     * Hook for subclasses; returning CUSTOM makes createWorld install the sorter from
     * getCustomTransparentRenderBinSorter instead of a built-in policy.
     */
    protected Renderer.TransparentSortingPolicy getTransparentSortingPolicy() {
        return Renderer.TransparentSortingPolicy.SORT_BOUNDING_SPHERE_AND_EYE_RAY_INTERSECTION;
    }
    /**
     * Consulted only when the sorting policy is CUSTOM.
     */
    protected RenderBinSorter getCustomTransparentRenderBinSorter() {
        return null;
    }

    /**
     * Builds the environment, the root branch, the canvas panel, the render options and the
     * foreground pass, and then adds the panel to the parent.
     */
    protected void createWorld(Colorf backgroundColor) {
        Xith3DEnvironment xithEnv = new Xith3DEnvironment(6, 0, 6, 0, 0, 0, 0, 1, 0, this);
        setXith3DEnvironment(xithEnv);
        // Caps the rendering rate at 300 frames per second.
        setMaxFPS(300);

        // root carries both the model group and the static group, and picking is enabled on it.
        root.setPickable(true);
        solutionGroup.setTransform(rootT);
        root.addChild(solutionGroup);
        root.addChild(staticGroup);

        // Allow static appearances to be shared amongst all Shapes in the scene graph
        Appearance.setDefaultStatic(true);

        // Only root goes into the perspective branch; foregroundGroup is drawn by the separate
        // pass added at the end of this method.
        xithEnv.addPerspectiveBranch(root);

        // Add a Canvas3D JPanel to the environment
        Canvas3DJPanel panel = new Canvas3DJPanel(appArguments.getCanvasConstructionInfo());

        // Adds the Canvas3D to the environment
        xithEnv.addCanvas(panel);

        //get canvas
        canvas = panel.getCanvas();
        canvas.setBackgroundColor(backgroundColor);

        // Stores the local panel, which shadows the field of the same name, in the field.
        this.panel = panel;

        canvas.getRenderOptions().setVBOsEnabled(true);

        // Lighting is off for the whole canvas.
        canvas.getRenderOptions().setLightingEnabled(false);

        // GL error checks are left on for debugging purposes
        canvas.getRenderOptions().setGLErrorChecksEnabled(true);

        //Add key and mouse listeners
        Component c = (Component) canvas.getPeer().getComponent();
        // Input listeners go on the AWT component behind the canvas peer, which getComponent also
        // returns.
        c.addKeyListener(keyBinder);
        c.addMouseListener(mouseBinder);
        c.addMouseMotionListener(mouseBinder);
        c.addMouseWheelListener(mouseBinder);

        // This called here only to set the back clip to a sane value.
        xithEnv.getView().setBackClipDistance(getBackClipDistance());
        // Both distances come from the abstract hooks, so subclasses must be able to answer them
        // during construction.
        xithEnv.getView().setFrontClipDistance(getFrontClipDistance());

        // CUSTOM installs a sorter object, while any other value is passed to the renderer as a
        // built-in policy.
        Renderer.TransparentSortingPolicy trSP = getTransparentSortingPolicy();
        if ( trSP == Renderer.TransparentSortingPolicy.CUSTOM ) {
            canvas.getRenderer().setTransparentSorter(getCustomTransparentRenderBinSorter());
        } else {
            canvas.getRenderer().setTransparentSortingPolicy(trSP );
        }
        // Opaque shapes are not sorted.
        canvas.getRenderer().setOpaqueSortingPolicy(Renderer.OpaqueSortingPolicy.SORT_NONE);

        //render loop initialization
        xithEnv.getView().setFieldOfView(0.500f);

        // Forces the first pass of the loop to draw the model.
        rebuildQueue = true; //build scene graph first time

        staticGroup.addChild(gridSwitch);
        solution.setDirty(getListenerId());
        // The canvas becomes visible only once the panel is placed in the caller's container.
        parent.add(panel);

        // The foregroundPass is a RenderPass for High Level non-decorable and non-picking scene graph stuff
        foregroundPass = new ForegroundRenderPass(xithEnv.getRenderer().getRenderPass(0).getConfig());
        foregroundPass.setBranchGroup(foregroundGroup);

        xithEnv.addRenderPass(foregroundPass);

    }

    public Component getComponent() {
        return (Component) canvas.getPeer().getComponent();
    }

    /**
     * Only records the request. The swap happens on the loop thread, which moves the data model
     * listener to the new solution, forces a rebuild and enumerates its layers again.
     */
    public final void setSolution(Solution newSolution)
    {
        //the actual switch is done on the updater.
        this.newSolution = newSolution;
    }

    /**
     * Replaces the grid while keeping it shown or hidden as before. It spans 250 grid units in
     * each direction on every axis: gridUnit 2 gives a box from -500 to 500. The grid is rotated
     * about y by viewpointAngle and translated to y = -1 through m13.
     */
    protected void setUpGrid(float gridUnit, float viewpointAngle) {
        int whichGrid = 0;
        // When a grid already exists, the current child index is remembered so that a hidden grid
        // (index -1) stays hidden after the rebuild.
        if (gridSwitch.getTotalNumChildren() > 0) {
            //Make a grid with the same shade as last time
            whichGrid = gridSwitch.getWhichChild();
            gridSwitch.removeAllChildren();
        }

        // Rotate the grid around the y axis by the viewpoint angle and lower it by one unit
        Matrix4f matrix4f = new Matrix4f();
        matrix4f.rotY(viewpointAngle);
        matrix4f.m13 = -1.0f;

        Transform3D tempTransform = new Transform3D(matrix4f);
        TransformGroup customGridGroup = new TransformGroup(tempTransform);

        //Get the color of the grid (not the floor, the grid)
        Color3f groundGridColor = new Color3f();
        // Fills groundGridColor in place with the client's grid color, which is then converted to
        // a Colorf for the GridPlane.
        Ice3d.ice3dClient.getDefaultGridDimColor(groundGridColor);
        // Make the ground grid span...
        float gridSpanInMillimeters = 250.0f;
        Point3f gridBoundingBoxLowerExtentInMillimeters =
                new Point3f((-gridSpanInMillimeters) * gridUnit,
                        (-gridSpanInMillimeters) * gridUnit,
                        (-gridSpanInMillimeters) * gridUnit);
        Point3f gridBoundingBoxUpperExtentInMillimeters =
                new Point3f(gridSpanInMillimeters * gridUnit,
                        gridSpanInMillimeters * gridUnit,
                        gridSpanInMillimeters * gridUnit);
        GridPlane gridPlane = new GridPlane(gridBoundingBoxLowerExtentInMillimeters,
                gridBoundingBoxUpperExtentInMillimeters, //grid unit is set by how large each square is
                gridUnit, new Colorf(groundGridColor.x, groundGridColor.y, groundGridColor.z));
        customGridGroup.addChild(gridPlane);


        gridSwitch.addChild(customGridGroup);

        //switch back to the grid that was on before
        gridSwitch.setWhichChild(whichGrid);

        Ice3dBaseClass.checkColorForGrid();
    }

    /**
     * The viewer's own updatable entry always asks to be updated.
     */
    public boolean requiresUpdate() {
        return true;
    }

    /**
     * Runs begin() on a new named thread, so the caller returns immediately and all scene graph
     * work happens on that thread.
     */
    public void start() {
        Thread t = new Thread("Basic3DViewer Xith Thread") {
            @Override
            public void run() {
                Basic3dViewer.this.begin();
            }
        };
        t.start();
    }

    /**
     * Asks the render loop to end; loop() leaves its while loop at the next isStopping check, then
     * clears its queues and calls postLoop.
     */
    public void stop() {
        end();
    }

    /**
     * start(System.nanoTime()) starts every updatable before preLoop runs.
     */
    public void loop () {
        start(System.nanoTime());

        preLoop();

        // Each pass runs in a fixed order: solution swap, tool set, transparencies, messages,
        // updatables, view, rebuild, screenshot, draw and sleep. Tool set changes queue
        // transparencies that are applied later in the same pass, and the screenshot sees the
        // scene after any rebuild.
        while (!isStopping()) {

            try {
                long currentTime = System.nanoTime();
                boolean needToUpdate;

                // Check if a new solution needs to be set.
                if (newSolution!=null) {
                    // The listener moves from the old solution to the new one, so change events
                    // from the old model no longer trigger rebuilds.
                    solution.removeDataModelListener(this);
                    solution = newSolution;
                    solution.addDataModelListener(this);
                    rebuildQueue = true;         //this forces it to rebuild scene graph.
                    newSolution = null;
                    enumerateLayers();
                }

                updateToolSet();

                update3DTransparency();

                processedMessagesThisFrame = processMessages();

                processUpdatables(currentTime);

                // Request updated transforms from the cameras and set them into the Xith3DEnvironment
                updateView();


                // A rebuild is needed either for pending selection changes or for a model redraw
                // request.
                needToUpdate = (doesRequireSceneGraphRebuild() || rebuildQueue);

                // Take items out of the queue and process them in here.
                if (needToUpdate) {
                    // solutionDirty decides both whether draw3D runs and which lock variant is
                    // taken and released, so the same value must reach both calls.
                    boolean solutionDirty = this.rebuildQueue;
                    //Prevents race conditions caused by the model rebuilding the heirarchy as the render happens
                    this.rebuildQueue = false;
                    try {
                        //the 3d scene locks the ice heirarchy (not always . . . just when we need to)
                        solution.getReadLock(solutionDirty);
                        getWriteLock(); //establish access to the Xith scene graph
                        setNeedToRender(); //tell xith to render to the screen again.
                        rebuildSceneGraph(solutionDirty);
                    } catch (Exception e) {
                        IceExceptionHandler.handleCrash("Basic3dViewer iteration failed",e);
                    } finally {
                        releaseWriteLock();
                        //get rid of the solution lock
                        solution.releaseReadLock(solutionDirty);
                    }
                }

                // Runs after the rebuild so the capture reflects the latest scene.
                captureScreenShot();

                // Draws when a render was requested, and also every pass while messages are
                // flowing or the camera is moving.
                if ( needToRender || !isIdle() ) {
                    needToRender = false;

                    // Draw into the custom Frame and Buffers
                    nextIteration(false);
                }
            } catch (Exception e) {
                // A failing pass is reported and the loop continues with the next pass.
                IceExceptionHandler.handleCrash("Basic3dViewer iteration failed",e);
            }

            sleepWhenIdle();

        }

        // After stopping, pending messages, listener registrations and updatables are discarded
        // before postLoop runs.
        messageQueue.clear();
        messageMap.clear();
        updatables.clear();

        postLoop();
    }

    protected abstract void postLoop();

    protected abstract void preLoop();

    /**
     * Both clip distances are read in createWorld, during the base constructor.
     */
    protected abstract float getFrontClipDistance();

    protected abstract float getBackClipDistance();

    /**
     * After this call, solution, cameraController and messageMap are null, so the loop, message
     * registration and the transparency methods must not run again.
     */
    protected void cleanUpReferences() {
        solution.removeDataModelListener(this);
        solution.setViewer3D(null);
        mouseBinder.cleanUpReferences();
        keyBinder.cleanUpReferences();
        solution = null;

        cameraController.cleanUpReferences();
        cameraController = null;

        messageMap.clear();
        messageMap = null;
    }

    /**
     * Applies every queued layer transparency under the solution's read lock. A layer below 0.999
     * gets 3D layer 1 and a layer at or above it gets 0: 0.5 gives 1, 1.0 gives 0. It then
     * requests a rebuild and empties the queue, all while holding the queue's lock.
     */
    protected void update3DTransparency() {
        synchronized(update3DTransparencyQueue) {
            if (!update3DTransparencyQueue.isEmpty() ) {
                try {
                    solution.getReadLock(); // Transparencies will impact write actions on the 3d models
                    for(Pair<String, Float> p : update3DTransparencyQueue) {
                        solution.set3DTransparency(p.first, p.second);
                        solution.set3DLayer(p.first, p.second<0.999f ? 1 : 0);
                    }
                } finally {
                    solution.releaseReadLock();
                }
                if (!update3DTransparencyQueue.isEmpty()) {
                    rebuildScene();
                    setNeedToRender();
                }
                update3DTransparencyQueue.clear();
            }
        }
    }

    /**
     * Turns the current tool set into per-layer transparencies. A null tool set would fail here,
     * because it is dereferenced whenever the flag is set.
     */
    protected void updateToolSet() {
        if (toolSetChanged) {
            toolSetChanged = false;

            Float defaultTransparency = 0f;
            Map<String,Float> transparencyMap = currentToolSet.getLayerTransparencyMap();

            boolean toolsetEmpty = (transparencyMap == null || transparencyMap.isEmpty() );
            // Example: the map {LAYER_DEFAULT: 0.5, "A": 1.0} with layers {A, B} queues A at 1.0
            // and B at 0.5; without LAYER_DEFAULT, B gets 0. A null or empty map sets every layer
            // to 0.
            if (!toolsetEmpty) {
                defaultTransparency = transparencyMap.containsKey(
                        LAYER_DEFAULT)                              // Search the tool set for the default transparency
                        ? transparencyMap.get(LAYER_DEFAULT)        // value.   If no value is found
                        : defaultTransparency;                        // default it back to 0 (NO transparency)
            }

            synchronized(layers) {
                for(String l : layers) {
                    Float t = 0f; //does not override toolset information unless it is truly empty
                    if (!toolsetEmpty) {
                        t = transparencyMap.get(l); //get out toolset setting
                        if (t == null) {
                            t = defaultTransparency;
                        }
                    }
                    // Goes through the public update3DTransparency, so the queryable map is
                    // updated at once and the change is applied later in this same pass.
                    update3DTransparency(l, toolsetEmpty || t == null ? 0 : t);
                }
            }
        }
    }

    /**
     * Sleeps 50 ms per pass when idle and 1 ms while busy, which limits the CPU use of an idle
     * viewer.
     */
    protected void sleepWhenIdle() {
        long idleSleepTime = 50;

        if (!isIdle()) {
            idleSleepTime = 1;
        }

        try {
            Thread.sleep(idleSleepTime);
        } catch (InterruptedException e) { ; }
    }

    /**
     * Busy means messages were handled this pass or the camera is in a transition.
     */
    protected boolean isIdle() {
        return !processedMessagesThisFrame && !cameraController.isTransitioning();
    }

    /**
     * Only pending selection changes force a rebuild through this check; model redraws come
     * through rebuildQueue.
     */
    protected boolean doesRequireSceneGraphRebuild() {
        boolean hasSelectionQueue = !selectionUpdateQueue.isEmpty();
        if (hasSelectionQueue) { //renders if there is selection update for the entity in the select queue
            return true;
        }

        return false;
    }

    /**
     * Compares the view with the camera before copying, so a render is requested only when the
     * transform or the field of view actually changed.
     */
    protected void updateView() {
        if ((!getXith3DEnvironment().getView().getTransform().equals(cameraController.getViewTransform())) ||
                getXith3DEnvironment().getView().getFieldOfView() != cameraController.getFov()) {
            setNeedToRender();
        }

        getXith3DEnvironment().getView().getTransform().set(cameraController.getViewTransform());
        getXith3DEnvironment().getView().setFieldOfView(cameraController.getFov());

    }

    /**
     * Lower bound in pixels for the canvas size used in the angle formula.
     */
    private static final int MIN_CANVAS_DIMENSION = 30;

    /**
     * @return the field of view angle in degrees. The angle is measured horizontally (from left edge to right edge) of the viewport.
     */
    private float getFieldOfViewHorzAngle() {
        // Computes 2·atan((w/h)·tan(fov)) and converts it to degrees, treating the view's field of
        // view as a half-angle in radians. With fov 0.5 and an 800 by 600 canvas, tan gives 0.546,
        // scaling gives 0.728, atan gives 0.630 and doubling gives about 72.2 degrees.
        float fov = getXith3DEnvironment().getView().getFieldOfView();
        // A zero-sized canvas would divide by zero. With the clamp, a 0 by 0 canvas counts as 30
        // by 30, giving 2·fov expressed in degrees.
        int w = Math.max(MIN_CANVAS_DIMENSION, canvas.getWidth()); //make sure w and h are reasonable because they are a divisor
        int h = Math.max(MIN_CANVAS_DIMENSION, canvas.getHeight());
        float angle = (float)(2.0f * (float)Math.atan(w * Math.tan(fov) / h)*180/Math.PI);
        return angle;
    }

    /**
     * Calls updatables in descending priority order while holding the list's lock, so concurrent
     * adds and removes wait until the pass is finished.
     */
    protected void processUpdatables(long currentTime) {
        synchronized (updatables) {
            for (Updatable u : updatables) {
                if (u.requiresUpdate()) {
                    u.update(currentTime);
                }
            }
        }
    }

    /**
     * A dirty solution is redrawn with per-node bound updates switched off, and the bounds are
     * then recomputed once for the whole group. Selection nodes are applied afterwards, so they
     * refer to the freshly drawn model.
     */
    protected void rebuildSceneGraph(boolean solutionDirty) {
        if (solutionDirty) {

            turnOffBoundsUpdate();
            solution.draw3D(solutionGroup, listenerId); //use this to call Draw3D on all applicable models
            turnOnBoundsUpdate();
            solutionGroup.updateBounds(false);

        }

        if (!selectionUpdateQueue.isEmpty()) {
            updateSelectionNodes();
        }
    }

    public void turnOffBoundsUpdate() {
        Utility3D.traverseSetIgnoreBounds(solutionGroup, true);
    }

    public void turnOnBoundsUpdate() {
        Utility3D.traverseSetIgnoreBounds(solutionGroup, false);
    }

    /**
     * Applies the queued selection changes to the scene graph,
     * deselects first, then selects, and empties the queue.
     */
    protected void updateSelectionNodes() {
        // Holding the queue's lock across both passes and the clear keeps a selection request from
        // another thread from being lost between applying and clearing.
        synchronized (selectionUpdateQueue) {
            updateSelectionNodes(false);  // This is to remove selected items out of the scene
            updateSelectionNodes(true);   // This is to add selected items to the scene, which only happen when all deselects have been applied

            selectionUpdateQueue.clear();
        }


    }

    /**
     * Select or deselect scene graph components
     * @param targetNewState  True = Select the nodes ;  False = Deselect
     */
    private void updateSelectionNodes(boolean targetNewState ) {
        // Each pass walks the whole map and applies only the entries whose requested state matches
        // targetNewState.
        for (Map.Entry<Selectable, Boolean> entry : selectionUpdateQueue.entrySet())
        {
            boolean needsUpdate;
            Selectable currentSelectable = entry.getKey();
            boolean newSelectionState = entry.getValue();
            // Ignore entries that are not in the current target state
            needsUpdate = newSelectionState == targetNewState;

            // Apply the chosen selection state, overwrite the current state
            if (needsUpdate) {
                update3dSelectNode(currentSelectable, newSelectionState);
            }
        }
    }

    /**
     * Update the select rendering nodes in the scene graph
     * for the given selectable
     */
    protected void update3dSelectNode(Selectable key, boolean value) {
        // Only TransformableEntity selectables get nodes in foregroundGroup; any other selectable
        // is ignored.
        if (key instanceof TransformableEntity) {
            ((TransformableEntity) key).update3DSelectNodesFrom3DLoop(value, foregroundGroup);
        }
    }

    /**
     * The lock is the static one in ControlView3D, so it is shared with everything else that uses
     * that class.
     */
    public void releaseWriteLock() {
        ControlView3D.releaseWriteLock();
    }

    public void getWriteLock() {
        ControlView3D.getWriteLock();
    }

    /**
     * Drains the queue completely under its lock and returns true if it handled at least one
     * message, which keeps the loop out of idle sleep for that pass.
     */
    protected boolean processMessages() {
        boolean messagesProcessed = false;

        synchronized (messageQueue) {
            messageQueueLocked = true;
            while (!messageQueue.isEmpty()) {
                Message message = messageQueue.poll();
                // The listener type carried by the message data selects which registered set
                // receives the message.
                Class<? extends MessageDataListener> listener = message.getMessageData().getMessageDataListenerType();
                processMessage(message,listener);
                messagesProcessed = true;
            }
            messageQueueLocked = false;
        }

        return messagesProcessed;
    }

    // This routine records this viewer as a listener to all interfaces which extend MessageDataListener
    @Override
    public void registerMessageListener(MessageDataListener listener) {
        // Walks up the class chain, stopping before Object, and registers the listener under each
        // interface that a class directly implements and that is assignable to
        // MessageDataListener. Interfaces reached only through another interface are not visited,
        // so the registration is made under the directly implemented one.
        Class<?> listenerClass = listener.getClass();
        while ( listenerClass.getSuperclass() != null ) {
            for(Class<?> i : listenerClass.getInterfaces()) {
                if (MessageDataListener.class.isAssignableFrom(i) ) {
                    registerForMessage(listener,(Class<? extends MessageDataListener>) i);
                }
            }
            listenerClass = listenerClass.getSuperclass();
        }
    }

    // Inheriting classes are able to post messages at a specific type, players register to listen by type
    public void registerForMessage(MessageDataListener listener, Class<? extends MessageDataListener> messageDataListenerType) {
        // The set is created the first time a type is registered; because it is a HashSet,
        // registering the same listener twice has no effect.
        if ( !messageMap.containsKey(messageDataListenerType)  ) {
            HashSet<MessageDataListener> list = new HashSet<MessageDataListener>();
            messageMap.put(messageDataListenerType, list);
        }

        messageMap.get(messageDataListenerType).add(listener);
    }

    /**
     * Inserts before the first entry with a lower priority, so equal priorities keep their arrival
     * order. For priorities [10, 5, 1], adding 5 stops at index 2 and gives [10, 5, 5, 1]. The
     * identity check for duplicates covers only the entries before the insertion point.
     */
    public void addUpdatable(Updatable up) {
        synchronized (updatables) {
            int i;
            for (i = 0; i < updatables.size(); i++) {
                if (updatables.get(i)==up) {
                    return;
                }
                if (updatables.get(i).getPriority() < up.getPriority()) {
                    break;
                }
            }
            updatables.add(i,up);
        }
    }

    /**
     * Removal uses equals, while addUpdatable checks for duplicates by identity.
     */
    public void removeUpdatable(Updatable up) {
        synchronized (updatables) {
            updatables.remove(up);
        }
    }


    /**
     * Called by the solution when its model changes. It only flags a rebuild and schedules a layer
     * scan, so the actual work happens later on other threads.
     */
    @Override
    public void dataModelChanged(DataModelChangedEvent e) {
        rebuildScene();
        enumerateLayers();
    }

    /**
     * Used by any thread to request a full redraw of the model on the next pass.
     */
    public void rebuildScene() {
        rebuildQueue = true;
        setNeedToRender();
    }

    public void setNeedToRender() {
        needToRender = true;
    }

    @Override
    public void setListenerId(int id) {
        listenerId = id;
    }

    public int getListenerId() {
        return listenerId;
    }

    public int getStage() {
        return 2;
    }

    /*************************************************************************
     * Message Passing
     *************************************************************************/

    public boolean processMessage(Message message, Class<? extends MessageDataListener> messageDataListenerType ) {
        if ( message.getIntendedRecipient() != null ) {
            return processMessageForSingleListener(message,messageDataListenerType);
        }

        return processMessageForAllListeners(message,messageDataListenerType);

    }

    /**
     * Offers the message to each registered listener in HashSet order and stops at the first one
     * whose processMessage returns true.
     */
    private boolean processMessageForAllListeners(Message message, Class<? extends MessageDataListener> messageDataListenerType) {
        HashSet<MessageDataListener> list = messageMap.get(messageDataListenerType);
        MessageData messageData = message.getMessageData();

        for(MessageDataListener iml: list) {
            messageData.setMessageDataListener(iml);
            if (messageData.processMessage() ) {
                return true;
            }
        }
        return false;
    }

    /**
     * Routes the message data to the recipient and calls processMessage on the message itself,
     * unlike the broadcast path, which calls it on the message data.
     */
    private boolean processMessageForSingleListener(Message message, Class<? extends MessageDataListener> messageDataListenerType) {
        message.getMessageData().setMessageDataListener(message.getIntendedRecipient());

        return message.processMessage();
    }

    /**
     * A null message is ignored, and a message whose listener type has no registrations is dropped
     * silently.
     */
    @Override
    public void broadcastMessage(Message message) {
        if ( message != null ) {
            synchronized (messageQueue) {
                if ( messageMap.containsKey(message.getMessageData().getMessageDataListenerType()) ) {
                    messageQueue.add(message);
                }

            }
        }
    }

    private void checkForMessageQueueLock(Message message) {
        if ( messageQueueLocked )
            throw new Error("Attempting to add a message while the queue is locked.  This comes from sending a message while " +
                    "processing a message.  Messages cannot be nested.  This destroys the deterministic nature of the simulation. Message: " +
                    message.getMessageData().getClass().getName());
    }

    /**
     * Queues the message only when the target is registered for the message's type; setting the
     * intended recipient makes processMessage take the single-listener path.
     */
    @Override
    public void sendMessage(MessageDataListener messageDataListener, Message message) {
        if ( (message == null) || (messageDataListener == null) ) {
            return;
        }

        synchronized (messageQueue) {
            Class<? extends MessageDataListener> messageDataListenerType = message.getMessageData().getMessageDataListenerType();

            if ( messageMap.containsKey(messageDataListenerType) && messageMap.get(messageDataListenerType).contains(messageDataListener) ) {
                message.setIntendedRecipient(messageDataListener);
                messageQueue.add(message);
            }

        }
    }

    /**
     * With the highest possible priority, this viewer would go to the front of any
     * priority-ordered updatable list.
     */
    public int getPriority() {
        return Integer.MAX_VALUE;
    }

    /**
     * Gives every updatable the same start timestamp under the list's lock; loop calls this before
     * preLoop.
     */
    public void start(long currentTimeNanos) {
        synchronized (updatables) {
            for (Updatable u: updatables) {
                u.start(currentTimeNanos);
            }
        }
    }

    public CameraController getCameraController() {
        return cameraController;
    }

    public BranchGroup getRoot() {
        return root;
    }

    public Group getSolutionGroup() {
        return solutionGroup;
    }

    public Canvas3D getCanvas() {
        return canvas;
    }

    public Solution getSolution() {
        return solution;
    }

    public CommandModule getCommandModule() {
        return CommandModule.getInstance(solution);
    }

    public ViewerKeyBinder getKeyBinder() {
        return keyBinder;
    }

    /**
     * Can be called from any thread. The horizontal angle is computed at once from the current
     * canvas size, while the capture itself happens on the loop thread at its next pass;
     * setNeedToRender ensures that pass renders.
     */
    public void scheduleScreenshotForCapture(
            BookmarkScene scene,
            int imageWidth, int imageHeight, File imageFile,
            ScreenshotHandler handler,
            boolean captureOnlyObjects,
            boolean captureTransparentBackground,
            boolean closeWhenDone) {
        ScheduledScreenshot screenshot=
                ControlView3D.createScheduledScreenshot(
                        scene,
                        imageWidth, imageHeight,
                        imageFile,
                        handler,
                        captureOnlyObjects,
                        captureTransparentBackground,
                        closeWhenDone,
                        getFieldOfViewHorzAngle());

        // Add screenshot to queue and wait for queue to be read
        synchronized(scheduledScreenshotsLock) {
            scheduledScreenshots.add(screenshot);
        }

        setNeedToRender();
    }

    /**
     * Takes at most one request per pass, removing it under the lock but capturing outside it, so
     * callers scheduling more screenshots are not blocked by rendering.
     */
    private void captureScreenShot() {
        ScheduledScreenshot screenshot = null;
        synchronized (scheduledScreenshotsLock) {
            final boolean notEmpty = !scheduledScreenshots.isEmpty();
            if (notEmpty) {
                screenshot = scheduledScreenshots.get(0);
                scheduledScreenshots.remove(0);
            }
        }

        if(screenshot!=null) {
            // The grid's current child is saved and the grid hidden only for this capture, then
            // restored afterwards.
            int whichChild = -1;
            if(screenshot.getHideGrid()==true) {
                whichChild = gridSwitch.getWhichChild();
                gridSwitch.setWhichChild(-1);
            }

            Colorf oldBackgroundColorVal = canvas.getBackgroundColor();

            // If alpha requested, set the background to white and make it translucent
            if(screenshot.getAlpha()==true) {
                final boolean setAlphaChannel=true;
                final float colorWhite=1.0f;
                final float alpha=0.0f;
                // For an alpha capture, the background becomes white with zero alpha, and the old
                // color is saved beforehand and restored after the capture.
                canvas.setBackgroundColor(colorWhite, colorWhite, colorWhite, setAlphaChannel, alpha);
            }

            // The handler receives the image on the loop thread, before the grid and background
            // are restored.
            screenshot.setImage(captureSingleScreenshotFromXith(screenshot.getAlpha()));
            screenshot.getScreenshotHandler().screenshot(screenshot.getImage());

            if(screenshot.getHideGrid()==true) {
                gridSwitch.setWhichChild(whichChild);
            }

            // Restore background
            if(screenshot.getAlpha()==true) {
                canvas.setBackgroundColor(oldBackgroundColorVal);
            }

            // Just in case we've forgotten to set this flag...
            setNeedToRender();
        }
    }

    /**
     * Requests a screenshot from the render peer, renders one frame so the request is fulfilled,
     * then collects it. Returns null when the peer produced no image.
     */
    public BufferedImage captureSingleScreenshotFromXith(boolean alpha) {
        // Request a screenshot and render one iteration so that it gets taken
        canvas.getPeer().getRenderPeer().takeScreenshot(null, alpha, null);
        nextIteration(true);

        // getAndClearScreenshots returns a list, but only the first
        // screenshot is used since this method captures a single one
        ArrayList<BufferedImage> images = canvas.getPeer().getRenderPeer().getAndClearScreenshots();
        BufferedImage screenShot = null;
        if(images.size() > 0) {
            screenShot = images.get(0);
        }
        return screenShot;
    }

    /**
     * Forwards directly; update3DSelectForEntity itself only queues the change, and the loop
     * thread applies it.
     */
    public void queueRequestToUpdate3DSelectForEntity(Selectable selectable, boolean value, Solution solution) {

        // Do it immediately
        update3DSelectForEntity(selectable, value, solution);

    }

    /**
     * A request for a solution other than the current one, compared by identity, is not queued,
     * although a render is still requested; a null selectable is ignored entirely.
     */
    @Override
    public void update3DSelectForEntity(Selectable selectable, boolean value, Solution solution) {

        // Save if we're in the solution
        if (selectable != null) {
            synchronized (selectionUpdateQueue) {
                if (this.solution == solution) {
                    selectionUpdateQueue.put(selectable, value);
                }
            }
            setNeedToRender();
        }
    }

    @Override
    public View getView() {
        return getXith3DEnvironment().getView();
    }

    /**************************************************
     2D/3D Marriage
     *************************************************/
    public ToolSet getCurrentToolSet() {
        return currentToolSet;
    }

    /**
     * Only records the tool set and flags the change; updateToolSet applies it on the loop thread.
     */
    public void setToolSet(ToolSet toolSet) {
        currentToolSet = toolSet;
        toolSetChanged = true;
    }

    /**
     * Pending (layer name, transparency) pairs, applied and emptied by update3DTransparency() on
     * the loop thread.
     */
    private List<Pair<String,Float>> update3DTransparencyQueue = new ArrayList<Pair<String,Float>>();
    /**
     * Updates the map at once, so getLayerTransparency and isLayerVisible3D reflect the request
     * before the loop applies it to the model.
     */
    public void update3DTransparency(String iceLayerName, float transparency) {
        // The layer transparency map is queryable, so it needs a lock
        synchronized(layerTransparencyMap) {
            layerTransparencyMap.put(iceLayerName, transparency);
        }

        // The update 3D transparency queue will be checked in the next iteration
        synchronized(update3DTransparencyQueue) {
            update3DTransparencyQueue.add(new Pair<String,Float>(iceLayerName,transparency));
        }
    }

    /**
     * Returns 0, meaning opaque, for a layer that has never been given a transparency.
     */
    public float getLayerTransparency(String IceLayerName) {
        Float value = null;
        synchronized (layerTransparencyMap) {
            value = layerTransparencyMap.get(IceLayerName);
        }

        if (value == null)
            value = 0.0f;

        return value;
    }

    /**
     * Visible means a transparency below 0.999, the same threshold that picks the 3D layer: 0.5 is
     * visible, 0.999 is not, and an unknown layer counts as visible.
     */
    @Override
    public boolean isLayerVisible3D(String IceLayerName)
    {
        Float value = null;
        synchronized (layerTransparencyMap) {
            value = layerTransparencyMap.get(IceLayerName);
        }

        if (value == null)
            value = 0f;

        return value < 0.999f;
    }

    /**
     * Scheduled on the ICE event queue instead of run on the caller's thread. It walks the
     * solution's entities breadth first under the read lock and adds every layer name it finds.
     * The solution field is read when the task runs, so after a swap it scans whichever solution
     * is current at that time.
     */
    private void enumerateLayers() {
        ICEEventQueue.scheduleEvent(new IceQueueExecutable() {
            @Override
            public void executeTask() {
                try {
                    solution.getReadLock();
                    synchronized (layers) {
                        for(IceEntity e : BreadthFirstIceEntityNodeIteration.iterable(solution) ) {
                           final  IceLayerNameAspect aspect = e.findAspect(IceLayerNameAspect.class);
                            if ( aspect != null ) {
                                layers.add(aspect.getLayerName());
                            }
                        }
                    }
                } finally {
                    solution.releaseReadLock();
                }
            }
        });
    }

}
