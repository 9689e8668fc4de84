/*
 * A Swing window that hosts a Xith3D canvas and renders the scene shared with ControlView3D for an
 * OpenVR headset. The constructor builds a fixed 1280x720 canvas panel, binds F8, Y and H to
 * actions, and starts an OpenVR3dViewer whose camera copies the ControlView3D view transform every
 * frame. The viewer's render loop first waits in preLoop until the headset is known, then builds
 * one render target per eye and a foreground pass showing their distortion shapes. Each loop
 * iteration handles headset input, renders under the ControlView3D read lock, then refreshes
 * headset values, and postLoop shuts the library down.
 */
package com.dalmedex.icebox.engine3d.vr;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;

import net.lanmerex.icebox.ice3dviewer.CanvasKeyBindings;
import net.lanmerex.icebox.ice3dviewer.ControlView3D;
import net.lanmerex.icebox.ice3dviewer.generic3dviewer.Basic3dViewer;
import net.lanmerex.icebox.ice3dviewer.generic3dviewer.ViewerKeyBinder;
import net.lanmerex.icebox.ice3dviewer.generic3dviewer.ViewerMouseBinder;
import net.lanmerex.icebox.ice3dviewer.generic3dviewer.cameras.BasicCamera;
import net.lanmerex.icebox.ice3dviewer.generic3dviewer.cameras.CameraController;
import net.lanmerex.icebox.ice3dviewer.generic3dviewer.cameras.cameratransitions.SnapTransition;
import net.lanmerex.icelib.main.Solution;

import org.apache.log4j.Logger;
import org.openmali.vecmath2.Colorf;
import org.xith3d.base.Xith3DEnvironment;
import org.xith3d.render.BackgroundRenderPass;
import org.xith3d.render.Canvas3DJPanel;
import org.xith3d.render.ForegroundRenderPass;
import org.xith3d.render.RenderPass;
import org.xith3d.render.Renderer;
import org.xith3d.render.config.DisplayMode;
import org.xith3d.render.config.DisplayModeSelector;
import org.xith3d.render.config.FSAA;
import org.xith3d.render.config.OpenGLLayer;
import org.xith3d.scenegraph.Appearance;
import org.xith3d.scenegraph.BranchGroup;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.utility.commandline.BasicApplicationArguments;

public class OpenVRViewerWindow extends JFrame {
    
    private static Logger logger = Logger.getLogger(OpenVRViewerWindow.class);
    
    private static final long serialVersionUID = 7590179667142453400L;
    
    private Solution solution = null;
    
    private Basic3dViewer viewer = null;
    
    public Shape3D distortionShape;
    
    private static final String FOV_UP_STR = "fovUpStr";
    private static final String FOV_DOWN_STR = "fovDownStr";
    
    // JOGL Canvas3D
    public static OpenGLLayer DEFAULT_OGL_LAYER = OpenGLLayer.JOGL_AWT;

    /**
     * Evaluated at class load: asks the JOGL AWT display-mode selector for its best mode near
     * 1280x720, which becomes the canvas mode through appArguments.
     */
    public static DisplayMode DEFAULT_DISPLAY_MODE = DisplayModeSelector
            .getImplementation(OpenVRViewerWindow.DEFAULT_OGL_LAYER).getBestMode(1280, 720);

    public static final DisplayMode.FullscreenMode DEFAULT_FULLSCREEN = DisplayMode.WINDOWED;

    public static final boolean DEFAULT_VSYNC = DisplayMode.VSYNC_ENABLED;
    
    /**
     * Canvas construction settings used by createWorld: windowed, vsync disabled and 4x
     * full-screen antialiasing, whatever DEFAULT_VSYNC holds.
     */
    private static BasicApplicationArguments appArguments = new BasicApplicationArguments(DEFAULT_OGL_LAYER,
            DEFAULT_DISPLAY_MODE, DisplayMode.WINDOWED, DisplayMode.VSYNC_DISABLED, FSAA.ON_4X, false);
    
    public static final String WINDOW_TITLE = "ICEvr Viewer";
    
    private boolean isFullscreen = false;
    private Point saveLocation = null;
    private Rectangle saveBounds = null;
    
    /**
     * Toggles isFullscreen; entering stores the current location and bounds, leaving moves the
     * window back to the stored location, so the first toggle must be an enter for saveLocation to
     * be set.
     */
    public AbstractAction fullscreenAction = new AbstractAction("fullscreen") {
        @Override
        public void actionPerformed(ActionEvent arg0) {
            isFullscreen = !isFullscreen;
            Point currentLocation = getLocation();
            Rectangle currentBounds = getBounds();
            
            if ( isFullscreen ) {
                saveLocation = currentLocation;
                saveBounds = currentBounds;
            } else {
                /* restore saved window location */
                setLocation(saveLocation);
            }
        }
    };
    
    public AbstractAction fovUpAction = new AbstractAction("fovUpStr") {
        @Override
        public void actionPerformed(ActionEvent arg0) {
        }
    };
    
    public AbstractAction fovDownAction = new AbstractAction("fovDownStr") {
        @Override
        public void actionPerformed(ActionEvent arg0) {
        }
    };
    
    public OpenVRViewerWindow(Solution solution) {
        setTitle(WINDOW_TITLE);
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        this.solution = solution;
        
        setLayout(new BorderLayout());
        setSize(1300, 740);
        // This later call replaces DISPOSE_ON_CLOSE, so the close button does nothing unless a
        // listener reacts to it.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        setResizable(false);
        
        createMainView();
        
        // pack() recomputes the frame size from the panel's 1280x720 preferred size, overriding
        // the earlier setSize.
        pack();
    }
    
    /**
     * Order matters here: key and mouse binders are built on the panel first, the viewer's
     * createWorld then adds the canvas to that panel, and the camera is installed before start()
     * launches the render loop.
     */
    private void createMainView() {
        JPanel canvasPanel = new JPanel();
        getContentPane().add(canvasPanel, BorderLayout.CENTER);
        canvasPanel.setPreferredSize(new Dimension(1280, 720));
        canvasPanel.setMaximumSize(new Dimension(1280, 720));
        canvasPanel.setMinimumSize(new Dimension(1280, 720));
        
        canvasPanel.setLayout(new BorderLayout());
        
        ViewerKeyBinder myViewerKeyBinder = new ViewerKeyBinder(canvasPanel) {
            @Override
            protected void registerKeyStrokeMappings() {
                // WHEN_IN_FOCUSED_WINDOW lets these keys fire whichever component in the window
                // has focus, not only the panel.
                InputMap parentContainerInputMap = parentContainer.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
                ActionMap parentContainerActionMap = parentContainer.getActionMap();
                
                parentContainerInputMap.put(KeyStroke.getKeyStroke("F8"), "fullscreen");
                parentContainerActionMap.put("fullscreen", fullscreenAction);
                
                parentContainerActionMap.put(FOV_UP_STR, fovUpAction);
                parentContainerInputMap.put(KeyStroke.getKeyStroke("Y"), FOV_UP_STR);
                parentContainerActionMap.put(FOV_DOWN_STR, fovDownAction);
                parentContainerInputMap.put(KeyStroke.getKeyStroke("H"), FOV_DOWN_STR);
            }
        };
        ViewerMouseBinder myViewerMouseBinder = new ViewerMouseBinder(canvasPanel) {
        };
        
        new CanvasKeyBindings(ControlView3D.getControlView3D(), canvasPanel);
        
        viewer = new OpenVR3dViewer(canvasPanel, solution, myViewerKeyBinder, myViewerMouseBinder);
        
        viewer.getCameraController().transitionTo(
                new OpenVRCamera(viewer.getCameraController()), new SnapTransition());
        viewer.start();
    }
    
    /**
     * Camera that owns no motion of its own: each update overwrites its view transform with the
     * ControlView3D canvas view, so the window always follows the main view.
     */
    private class OpenVRCamera extends BasicCamera {
        
        public OpenVRCamera(CameraController cameraController) {
            super(cameraController);
        }
        
        @Override
        public void update(long intervalMillis) {
            viewTransform.set(ControlView3D.getControlView3D().getCanvas().getView().getTransform());
        }
        
        @Override
        public boolean isTransitioning() {
            // Always true, so the camera controller never sees this camera as settled.
            return true;
        }
        
        @Override
        public float getFov() {
            // Fixed 60 degree field of view, about 1.047 radians.
            return (float) Math.toRadians(60);
        }
    }
    
    public class OpenVR3dViewer extends Basic3dViewer {
        
        public EyeRenderTarget leftEyeRTT = null;
        public EyeRenderTarget rightEyeRTT = null;
        private OpenVRFrameCallback openVRFrameCallback;
        
        private boolean quit = false;
        
        public OpenVR3dViewer(JPanel parent, Solution sol, ViewerKeyBinder keyBinder, ViewerMouseBinder mouseBinder) {
            super(parent, sol, keyBinder, mouseBinder, Colorf.BLACK);
        }
        
        @Override
        protected void createWorld(Colorf bgColor) {
            // Eye at (0, 0, 6) looking at the origin with +Y up; this viewer itself is passed as
            // the render loop.
            Xith3DEnvironment xith3DEnvironment = new Xith3DEnvironment(0, 0, 6, 0, 0, 0, 0, 1, 0, this);
            
            setXith3DEnvironment(xith3DEnvironment);
            
            setMaxFPS(300);
            
            // Uses the ControlView3D root instead of building a scene, so both views draw the same
            // scene graph.
            root = ControlView3D.getControlView3D().getRoot();
            
            // We will not need to detach/attach the Appearance for every single Shape, so tell that
            // Xith3D
            Appearance.setDefaultStatic(true);
            
            // create the Canvas3D and add it to the Environment (so that the Canvas3D gets
            // started)
            Canvas3DJPanel panel = new Canvas3DJPanel(appArguments.getCanvasConstructionInfo());
            xith3DEnvironment.addCanvas(panel);
            
            // quickly init that reference
            this.canvas = panel.getCanvas();
            
            // set the clear color of the Canvas3D
            canvas.setBackgroundColor(bgColor);
            this.panel = panel;
            
            // Enable VBOs. WARNING, this could have issues, as in some special cases (with some
            // graphic cards and their special drivers) no VBOs are supported
            // while they actually do support it. Is you see a completely invisible scene, consider
            // disabling the VBO stuff
            canvas.getRenderOptions().setVBOsEnabled(true);
            
            // disable lighting (per default, we are declaring all shapes as not lit)
            canvas.getRenderOptions().setLightingEnabled(false);
            
            // check the GL state in order to see more details about any problems
            canvas.getRenderOptions().setGLErrorChecksEnabled(true);
            
            Component comp = (Component) canvas.getPeer().getComponent();
            comp.addMouseListener(ControlView3D.getControlView3D().getCanvasListener());
            comp.addMouseMotionListener(ControlView3D.getControlView3D().getCanvasListener());
            comp.addMouseWheelListener(ControlView3D.getControlView3D().getCanvasListener());
            
            xith3DEnvironment.getView().setBackClipDistance(getBackClipDistance());
            xith3DEnvironment.getView().setFrontClipDistance(getFrontClipDistance());
            
            // disable culling on all RenderPasses
            setCullingEnabledOnRenderPasses(false);
            
            final Renderer.TransparentSortingPolicy sP = getTransparentSortingPolicy();
            if ( sP == Renderer.TransparentSortingPolicy.CUSTOM ) {
                canvas.getRenderer().setTransparentSorter(getCustomTransparentRenderBinSorter());
            } else {
                canvas.getRenderer().setTransparentSortingPolicy(sP);
            }
            canvas.getRenderer().setOpaqueSortingPolicy(Renderer.OpaqueSortingPolicy.SORT_NONE);
            
            xith3DEnvironment.getView().setFieldOfView(ControlView3D.getFieldOfView());
            
            // The init process and frame callback are registered before the canvas starts
            // rendering; the same callback is later handed to both eye targets.
            canvas.getPeer().addInitProcess(new OpenVRInitProcess());
            openVRFrameCallback = new OpenVRFrameCallback();
            canvas.getPeer().getRenderPeer().addRenderPeerCallback(openVRFrameCallback);
            
            // Flags the render queue for rebuild, and the panel goes into the parent only after
            // the canvas is fully configured.
            rebuildQueue = true;
            parent.add(this.panel);
        }
        
        /**
         * Applies the flag to every render pass except those that are BackgroundRenderPass without
         * also being ForegroundRenderPass; those keep their culling setting.
         */
        public void setCullingEnabledOnRenderPasses(boolean cullingEnabled) {
            int passCount = getCanvas().getRenderer().getRenderPassesCount();
            for (int i = 0; i < passCount; i++) {
                final RenderPass rPass = getCanvas().getRenderer().getRenderPass(i);
                // skip pure background passes
                if ( (rPass instanceof BackgroundRenderPass && !(rPass instanceof ForegroundRenderPass)) == false )
                    rPass.setFrustumCullingEnabled(cullingEnabled);
            }
        }
        
        @Override
        protected void preLoop() {
            // Runs on the render loop before the first frame and blocks it, polling every 100 ms
            // with no timeout; an interrupt ends the wait and the render loop, and skips creating
            // the eye targets.
            OpenVRViewerWindow.logger.info("Waiting for OpenVR device to be found.");
            // Wait for the OpenVR Libray to figure itself out.
            while ( !OpenVRLibrary.isHmdDeviceKnown() ) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ex) {
                    Thread.currentThread().interrupt();
                    end();
                    return;
                }
            }
            OpenVRViewerWindow.logger.info(
                    "OpenVR Rendering has been initialized, so proceed with creating EyeRenderTargets.");
            
            // Both eyes get targets sized from the headset's reported per-eye resolution, which is
            // only valid after the wait loop above.
            leftEyeRTT = new EyeRenderTarget(EyeRenderTarget.OpenVREyeEnum.LeftEye, this, OpenVRLibrary.getHmdDeviceWidth(),
                    OpenVRLibrary.getHmdDeviceHeight(), this.openVRFrameCallback);
            rightEyeRTT = new EyeRenderTarget(EyeRenderTarget.OpenVREyeEnum.RightEye, this, OpenVRLibrary.getHmdDeviceWidth(),
                    OpenVRLibrary.getHmdDeviceHeight(), this.openVRFrameCallback);
            
            BranchGroup bg2 = new BranchGroup();
            
            // Parallel projection sized to match the 1280x720 canvas, so the two distortion shapes
            // are drawn flat over the scene like a screen overlay.
            ForegroundRenderPass foregroundRenderPass = ForegroundRenderPass.createParallel(bg2, // our new BranchGroup
                    1280, // width
                    720, // height
                    false);// switchable

            // A depth range of -1000 to 1000 around the overlay plane keeps the flat distortion
            // shapes from being clipped.
            foregroundRenderPass.getConfig().setFrontClipDistance(-1 * 1000);
            foregroundRenderPass.getConfig().setBackClipDistance(1 * 1000);
            foregroundRenderPass.setName(String.format("FishEye"));
            foregroundRenderPass.setBranchGroup(bg2);
            
            bg2.addChild(this.leftEyeRTT.getDistortionShape());
            bg2.addChild(this.rightEyeRTT.getDistortionShape());
            
            Xith3DEnvironment xith3DEnvironment = this.getXith3DEnvironment();
            
            xith3DEnvironment.addRenderPass(foregroundRenderPass);

            OpenVRViewerWindow.logger.info("OpenVR EyeRenderTargets have been created.");
        }
        
        /**
         * Left empty, so the base class never rebuilds the scene graph; the shared ControlView3D
         * root is used as it is.
         */
        @Override
        protected void rebuildSceneGraph(boolean forceUpdateCurrentWorldTransform) {
        }
        
        @Override
        protected void updateView() {
            // The field of view is copied from ControlView3D before super.updateView() so the base
            // view update already uses the current value.
            canvas.getView().setFieldOfView(ControlView3D.getFieldOfView());
            super.updateView();
            
            // Eye cameras follow the canvas view only once the device is ready; the null checks
            // cover the case where preLoop returned before creating the targets.
            if ( OpenVRLibrary.isDeviceReady() ) {
                setNeedToRender();
                if ( leftEyeRTT != null ) {
                    leftEyeRTT.updateCamera(canvas.getView(), canvas.getView().getTransform());
                }
                if ( rightEyeRTT != null ) {
                    rightEyeRTT.updateCamera(canvas.getView(), canvas.getView().getTransform());
                }
            }
        }
        
        @Override
        public void update(long updateMillis) {
            // Forces a render on every update, since the headset needs a fresh frame each loop
            // pass rather than only after scene changes.
            needToRender = true;
        }
        
        @Override
        protected void postLoop() {
            // Runs once the render loop has ended, including after an interrupt in preLoop.
            OpenVRLibrary.shutdownLibrary();
        }
        
        @Override
        protected float getFrontClipDistance() {
            // Front and back clip planes at 1 and 100000 give a depth range of 1:100000;
            // createWorld copies both to the environment view.
            return 1;
        }
        
        @Override
        protected float getBackClipDistance() {
            return 100000;
        }
        
        @Override
        protected long nextIteration(boolean doRender) {
            long now = 0L;
            // Headset input is polled before each frame; the returned value is kept in quit.
            quit = OpenVRLibrary.handleInput();
            // Don't just render if ControlView3D is being written to!
            try {
                // The read lock keeps ControlView3D writers out while super.nextIteration renders;
                // finally releases it even if rendering throws.
                ControlView3D.getReadLock();
                now = super.nextIteration(doRender);
            } finally {
                ControlView3D.releaseReadLock();
            }
            
            // Headset values are refreshed after the frame, outside the lock, so they feed the
            // next iteration's updateView.
            OpenVRLibrary.updateHMDValues();
            
            return now;
        }
    }
}
