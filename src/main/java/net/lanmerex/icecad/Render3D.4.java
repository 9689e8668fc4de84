package net.lanmerex.icecad;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import net.lanmerex.IceApp;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.IceBoxConstants;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icebox.canvas2d.StampableSolutionInterface;
import net.lanmerex.icebox.ice2dViewer.IconConstants;
import net.lanmerex.icebox.ice3dviewer.ControlView3D;
import net.lanmerex.icebox.ice3dviewer.Floating3DHud;
import net.lanmerex.icebox.ice3dviewer.Ice3dPanel;
import net.lanmerex.icebox.ice3dviewer.LightingOptions;
import net.lanmerex.icebox.ice3dviewer.LightingOptionsListener;
import net.lanmerex.icebox.ice3dviewer.input.ConnexionNavigatorThread;
import net.lanmerex.icebox.ice3dviewer.postprocess.ColorFilter;
import net.lanmerex.icebox.ice3dviewer.xbox.ICEXboxController;
import net.lanmerex.icecomponents.ICEProgressBar;
import net.lanmerex.icelib.constants.IceBoxConfiguration;
import net.lanmerex.icelib.events.SelectionListener;
import net.lanmerex.icelib.filehandling.UserConfigurationProperties;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.icelib.main.commandmodules.IceCommandThreadRegistry;
import net.lanmerex.icelib.ui.userpreferences.IceOptionProperty;
import net.lanmerex.icelib.ui.userpreferences.PropertyChangedListener;
import net.lanmerex.menus.actions.IceEventAction;
import net.ice.profiling.ProfileBroker;
import net.dalmedex.IceRender;
import net.dalmedex.common.config.windows.WindowConfigurable;
import net.dalmedex.finalrender.FinalRenderCallback;
import net.dalmedex.finalrender.FinalRenderOptions;
import net.dalmedex.finalrender.FinalRenderOptionsDialog;
import net.dalmedex.icebox.icerender.IceRenderClient;
import net.dalmedex.icebox.icevision.ivdesktop.Ice3dClient;
import net.dalmedex.icebox.utilities.FileUtilities;
import net.dalmedex.icebox.utilities.ImagePool;
import net.dalmedex.icebox.utilities.Path;
import net.dalmedex.icescenegraph.Ice3d;
import net.dalmedex.xith.MemorySensitiveGroup;

import org.apache.log4j.Logger;

/**
 * Render3D is the window that shows the 3D view of a solution in ICE.
 */

public class Render3D extends JFrame implements Runnable, WindowListener, MenuListener, ComponentListener, FocusListener, ActionListener, SelectionListener,
        StampableSolutionInterface, PropertyChangedListener, WindowConfigurable, MouseMotionListener, LightingOptionsListener, MouseListener {
    private static Logger logger = Logger.getLogger(Render3D.class);

    private Solution solution;
    private static Ice3dPanel ice3dPanel;
    private static Thread thread = null;
    Dimension dim = null;
    private JPanel toolBarPanel;
    private JButton clayModelModeButton;
    private JButton clayModelColorButton;
    private IceBoxMainPanel mainPanel;
    private ControlView3D controlView3D;
    private Floating3DHud floatingHud = null;
    private static Render3D instance = null;
    ICEProgressBar progressBar = new ICEProgressBar();
    private JPanel notUpdatingPanel = null;
    private JPanel clayMessagePanel = null;
    private JLayeredPane layerPanel = null;
    private JPanel infoPanel = null;
    private static boolean isActive = false;

    static {
        Ice3dClient.init();
        // Move DLLs into the java library path here.
        String userdir = System.getProperty("user.dir");
        // If this property is absent, arch is null and contains() throws, which fails class
        // initialization.
        String arch = System.getProperty("sun.arch.data.model");

        String xithForArchitecture = "Xith64bit";
        String xithForArchitecture32 = "Xith32bit";

        String frForArchitecture = null;
        String frForArchitecture32 = null;

        // Any data model containing "64" picks the 64-bit libraries; everything else falls back to
        // the 32-bit ones.
        if (arch.contains("64")) {
            xithForArchitecture = "Xith64bit";
            frForArchitecture = "fr64bit";
        } else {
            xithForArchitecture = "Xith32bit";
            frForArchitecture = "fr32bit";
        }

        // Runs once at class load, before any frame is built, so the native libraries are in place
        // before the 3D panel needs them.
        FileUtilities.copyToJavaLibraryPath(userdir, xithForArchitecture);
        FileUtilities.copyToJavaLibraryPath(userdir, frForArchitecture);
    }

    private static boolean clayCatalogEncountered = false;

    /**
     * A fair lock, so the longest-waiting thread acquires it next.
     */
    public static ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock(true);
    private static ReentrantReadWriteLock.WriteLock wLock = rwLock.writeLock();

    // Set once the render loop thread is launched; while set, show3D does nothing.
    public static boolean initializing3D = false;

    /**
     * Fixed at class load; a later change to the IceVision setting does not change these labels.
     * The plural is the singular plus "s", e.g. "Scenes" or "Bookmarks".
     */
    public static final String SCENE_OR_BOOKMARK_STRING = (IceBoxConfiguration.isIceVisionEnabled()) ? "Scene" : "Bookmark";
    public static final String SCENES_OR_BOOKMARKS_STRING = SCENE_OR_BOOKMARK_STRING + "s";

    public static boolean enableDeleteUV3s = false;
    public static boolean enableUVVision = false;
    public static boolean enableUVVisionEntity = false;
    public static boolean enableAddNormalsToUV3s = false;
    public static boolean enableAddChromeToUV3s = false;

    public static boolean showPickedUV3 = false;
    private static boolean isDebugPickingLocationsAllEnabled = false;
    private static boolean isShowClusterCenterLocationsDebug = false;
    private static boolean isDebugPickingLocationsNearestEnabled = false;

    private static final FinalRenderOptions.Styles3DEnum DEFAULT_3D_STYLE = FinalRenderOptions.Styles3DEnum.CLASSIC;
    private static FinalRenderOptions.Styles3DEnum current3dStyle = DEFAULT_3D_STYLE;

    private static float chromeReflectivity = 0.8f;

    private AbstractAction settingsRenderStylesAction = new AbstractAction("Styles Settings...") {
        public void actionPerformed(ActionEvent actionEvent) {
            openIceRenderSettings(FinalRenderOptionsDialog.RenderSettingsContext.ONLY_RENDER_STYLES);
        }
    };

    private static final FinalRenderOptions.RenderStylesEnum DEFAULT_RENDER_STYLE = FinalRenderOptions.RenderStylesEnum.PHOTO;

    public AbstractAction shortcutsAction = new AbstractAction("ICE Shortcut Keys") {
        public void actionPerformed(ActionEvent actionEvent) {
            IceBoxMainPanel.load3DShortCutsDocument();
        }
    };

    private AbstractAction aboutAction = new AbstractAction("About") {
        public void actionPerformed(ActionEvent actionEvent) {
            IceBoxMainPanel.showAboutPanel();
        }
    };

    private static boolean firstTimeDebugMenuOn = true;

    private AbstractAction pasteAction = new IceEventAction("Paste") {
        public void iceEventActionPerformed(ActionEvent actionEvent) {
            Render3D.this.paste(0);
        }
    };

    private static volatile boolean mouseIsPressed = false;

    public static boolean isActivated() {
        return isActive;
    }

    /**
     * Builds a new Render3D with a 3D panel for the given solution
     */
    private Render3D(Solution solution, String titleString, Dimension dim, IceBoxMainPanel mainPanel) {
        logger.info("3D View Opened...");
        logger.info("sun.awt.noerasebackground=" + System.getProperty("sun.awt.noerasebackground"));
        logger.info("sun.java2d.opengl=" + System.getProperty("sun.java2d.opengl"));

        this.dim = dim;
        this.solution = solution;
        solution.addSelectionListener(this);

        // Initialize the ImagePool paths
        ImagePool.registerPath("\\");
        ImagePool.registerPath("");

        if (IceBoxApp.ICE_RESOURCES != null) {
            ImagePool.registerPath(IceBoxApp.ICE_RESOURCES);
        }
        ImagePool.registerPath(Path.RESOURCES);

        set3DFrameTitle(titleString);
        this.mainPanel = mainPanel;

        setIconImage(IceBoxConstants.RENDER3D_VIEW_IMAGE);

        setSize(dim);

        toolBarPanel = new JPanel();
        toolBarPanel.setLayout(new BorderLayout());

        // ice3dPanel is static, so building a frame replaces the panel that getRenderer reads for
        // the whole class.
        ice3dPanel = new Ice3dPanel(solution, this);
        getContentPane().add(ice3dPanel, BorderLayout.CENTER);

        infoPanel = new JPanel();
        infoPanel.setLayout(new BoxLayout(infoPanel, BoxLayout.X_AXIS));

        layerPanel = new JLayeredPane();
        layerPanel.setLayout(new BoxLayout(layerPanel, BoxLayout.PAGE_AXIS));

        // 470 matches the wider of the two message panels, the low-memory one; the clay panel is
        // 270.
        layerPanel.setMaximumSize(new Dimension(470, 20));
        layerPanel.setPreferredSize(new Dimension(1, 20));
        layerPanel.setMinimumSize(new Dimension(1, 20));

        infoPanel.add(layerPanel);
        infoPanel.add(progressBar);

        // Information label
        JLabel memoryMessageLabel = new JLabel(" Not enough memory is available to display this scene. ");
        memoryMessageLabel.setFont(new Font("Arial", Font.BOLD, 12));
        memoryMessageLabel.setForeground(new Color(50, 0, 0));
        memoryMessageLabel.setBackground(new Color(1, 1, 1, 0));
        memoryMessageLabel.setPreferredSize(new Dimension(400, 20));
        memoryMessageLabel.setOpaque(false);
        memoryMessageLabel.setHorizontalAlignment(SwingConstants.LEFT);

        // Try again button
        JButton tryAgainButton = new JButton("Try Again");
        tryAgainButton.setPreferredSize(new Dimension(70, 16));
        // The listener reads the controlView3D field when clicked, so it sees the renderer
        // assigned later in this constructor. Flags are reset before resolveSolution so the retry
        // does not start from the previous low-memory state.
        tryAgainButton.addActionListener(new AbstractAction() {
            public void actionPerformed(ActionEvent actionEvent) {
                logger.info("Trying again to rebuild 3d scene graph.");
                ControlView3D.requestRebuildScene();
                MemorySensitiveGroup.resetFlags();
                controlView3D.resolveSolution();
            }
        });

        notUpdatingPanel = new JPanel();
        notUpdatingPanel.setVisible(false);
        notUpdatingPanel.setLayout(new BoxLayout(notUpdatingPanel, BoxLayout.X_AXIS));
        notUpdatingPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        notUpdatingPanel.setPreferredSize(new Dimension(470, 20));
        notUpdatingPanel.add(memoryMessageLabel);
        notUpdatingPanel.add(tryAgainButton);

        layerPanel.add(notUpdatingPanel);
        layerPanel.setLayer(notUpdatingPanel, 0);
        // Both panels start hidden in layer 0; updateInfoPanelCore reorders and shows them
        // according to memory and clay state.
        layerPanel.setPosition(notUpdatingPanel, 1);

        // clay message label
        JLabel clayMessageLabel = new JLabel(" Finishes may not be displayed as specified. ");
        clayMessageLabel.setIcon(IconConstants.WARNING_UNDEFINED_ICON);
        clayMessageLabel.setFont(new Font("Arial", Font.BOLD, 12));
        clayMessageLabel.setForeground(Color.darkGray);
        clayMessageLabel.setBackground(new Color(1, 1, 1, 0));
        clayMessageLabel.setPreferredSize(new Dimension(270, 20));
        clayMessageLabel.setOpaque(false);
        clayMessageLabel.setHorizontalAlignment(SwingConstants.LEFT);

        clayMessagePanel = new JPanel();
        clayMessagePanel.setVisible(false);
        clayMessagePanel.setOpaque(false);
        clayMessagePanel.setLayout(new BoxLayout(clayMessagePanel, BoxLayout.X_AXIS));
        clayMessagePanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        clayMessagePanel.setPreferredSize(new Dimension(270, 20));
        clayMessagePanel.add(clayMessageLabel);

        layerPanel.add(clayMessagePanel);
        layerPanel.setLayer(clayMessagePanel, 0);
        layerPanel.setPosition(clayMessagePanel, 2);

        notUpdatingPanel.setLocation(0, 0);
        clayMessagePanel.setLocation(0, 0);

        getContentPane().add(infoPanel, BorderLayout.SOUTH);
        controlView3D = ice3dPanel.getRenderer();
        controlView3D.setMainPanel(mainPanel);

        addPropertyChangedEventTypes();

        // The final-render client, its options and the profiling callback exist only when the
        // renderer is enabled in the configuration.
        if (IceBoxConfiguration.isRendererEnabled()) {
            IceRender.iceRenderClient = IceRenderClient.getOrCreateIceRenderClient(controlView3D, controlView3D.getRoot());
            ((IceRenderClient) IceRender.iceRenderClient).initializeUIComponents(this, progressBar);

            FinalRenderOptions.initializePropertiesFiles();

            // Set Default variable
            IceRender.setOptionsToRenderWith(new FinalRenderOptions());

            // Report the rendering time to the profiler when a render finishes
            IceRender.addIceRenderListener(new FinalRenderCallback() {
                public void onRendererEvent(EVENT event, Map<String, Object> eventMap) {

                    // A missing key or a non-Long value fails the instanceof test, so nothing is
                    // profiled for that event.
                    Object obj = eventMap.get("Rendering time");
                    if (event == EVENT.RENDER_FINISHED && obj instanceof Long) {
                        ProfileBroker profileBroker = ProfileBroker.getProfileBroker();
                        // The narrowing cast keeps only the low 32 bits; it is exact up to
                        // 2,147,483,647 ms, about 24.8 days.
                        profileBroker.add("totalRenderTime (ms)", (int) ((long) obj));

                        try {
                            // The callback thread is registered only while the profile report
                            // command runs; the finally block unregisters it even if the report
                            // throws.
                            IceCommandThreadRegistry.registerThread(Thread.currentThread());
                            CommandModule.getInstance().executeProfileReportCommand(IceBoxApp.getCurrentSolution(), true);
                        } finally {
                            IceCommandThreadRegistry.unregisterThread(Thread.currentThread());
                        }
                    }
                }
            });
        }
        initMenu();

        getContentPane().add(toolBarPanel, BorderLayout.NORTH);

        this.addWindowListener(this);
        this.addComponentListener(this);
        this.addFocusListener(this);

        addMouseListener(this);
        addMouseMotionListener(this);
        ice3dPanel.setVisible(true);
        controlView3D.resetView(false);

        LightingOptions.addLightingSliderListener(this);

        floatingHud = new Floating3DHud(controlView3D.getCanvasListener());
        controlView3D.addPostProcessThreadSafe(floatingHud);
    }

    public static boolean isClayFilterOnlyEnabled() {
        boolean b = false;
        ColorFilter colorFilter = ControlView3D.getColorFilter();
        if (colorFilter != null) {
            b = colorFilter.isEnabled();
        }
        return b;
    }

    public static boolean isClayEnabled() {
        // Clay counts as on if a clay catalog was seen or the color filter is enabled; a missing
        // color filter counts as disabled.
        return (clayCatalogEncountered || isClayFilterOnlyEnabled());
    }

    public static void setClayCatalogEncountered(boolean b) {
        clayCatalogEncountered = b;
    }

    public static boolean wasClayCatalogEncountered() {
        return clayCatalogEncountered;
    }

    public static void updateClayModelButtons() {
        Render3D render3D = Render3D.getInstance();
        if (render3D != null) {
            // Only indices 0 (gray) and 1 (sepia) change the icons; any other index leaves them as
            // they were.
            switch (ControlView3D.getCurrentClayColorIndex()) {
                case 0: {
                    render3D.clayModelColorButton.setIcon(IconConstants.ICE3D_CLAY_COLOR_GRAY);
                    if (ControlView3D.getCurrentClayModelMode() == ControlView3D.ClayModelMode.FULL_CLAY) {
                        render3D.clayModelModeButton.setIcon(IconConstants.ICE3D_CLAY_MODE_MONOCHROME_GRAY);
                    }
                    break;
                }
                case 1: {
                    render3D.clayModelColorButton.setIcon(IconConstants.ICE3D_CLAY_COLOR_SEPIA);
                    if (ControlView3D.getCurrentClayModelMode() == ControlView3D.ClayModelMode.FULL_CLAY) {
                        render3D.clayModelModeButton.setIcon(IconConstants.ICE3D_CLAY_MODE_MONOCHROME_SEPIA);
                    }
                    break;
                }
            }

            // Checked after the switch, so in mixed mode the mixed-mode icon always replaces any
            // color-specific mode icon.
            if (ControlView3D.getCurrentClayModelMode() == ControlView3D.ClayModelMode.MIXED_MODE) {
                render3D.clayModelModeButton.setIcon(IconConstants.ICE3D_CLAY_MODE_MIXED);
            }
        }
    }

    public static void updateInfoPanel() {
        Render3D render3D = Render3D.getInstance();
        if (render3D != null) {
            render3D.updateInfoPanelCore();
        }
    }

    private void updateInfoPanelCore() {

        // Swing components are touched only on the event dispatch thread; from any other thread
        // the same work is re-posted with invokeLater.
        if (SwingUtilities.isEventDispatchThread()) {
            boolean lowMemory = MemorySensitiveGroup.isMemoryTooLow();
            boolean clayEnabled = isClayEnabled();

            if (infoPanel != null && layerPanel != null && notUpdatingPanel != null && clayMessagePanel != null) {

                // The low-memory message takes precedence: while memory is low the clay warning is
                // hidden even if clay is enabled. The preferred width follows the visible message:
                // 470 for low memory, 270 for clay, and 1 when neither shows.
                if (lowMemory) {
                    layerPanel.setPreferredSize(new Dimension(470, 20));
                    // Both message panels share layer 0, and position 0 is the front within that
                    // layer, so the visible panel is moved to the front.
                    layerPanel.setPosition(notUpdatingPanel, 0);
                    notUpdatingPanel.setVisible(true);
                    layerPanel.setPosition(clayMessagePanel, 2);
                    clayMessagePanel.setVisible(false);
                } else {
                    layerPanel.setPosition(notUpdatingPanel, 1);
                    notUpdatingPanel.setVisible(false);

                    if (clayEnabled) {
                        layerPanel.setPreferredSize(new Dimension(270, 20));
                        layerPanel.setPosition(clayMessagePanel, 0);
                        clayMessagePanel.setVisible(true);
                    } else {
                        layerPanel.setPreferredSize(new Dimension(1, 20));
                        layerPanel.setPosition(clayMessagePanel, 2);
                        clayMessagePanel.setVisible(false);
                    }
                }
                // Both panels are pinned back to the origin so they overlap in the same spot
                // whichever one is visible.
                clayMessagePanel.setLocation(0, 0);
                notUpdatingPanel.setLocation(0, 0);
            }

            clayModelColorButton.setEnabled(clayEnabled);

        } else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    updateInfoPanelCore();
                }
            });
        }
    }

    /**
     * Builds a new Render3D with a 3D panel of the default size
     */
    private Render3D(Solution solution, String titleString, IceBoxMainPanel mainPanel) {
        // The default frame size is 800 by 600.
        this(solution, titleString, new Dimension(800, 600), mainPanel);
    }

    /**
     * Returns a singleton reference to Render3D
     */

    public static Render3D getInstance(Solution solution, Dimension dim, IceBoxMainPanel panel) {
        // The write lock is released exactly once on every path: each branch unlocks before
        // returning, and the finally block unlocks only if the lock is still held. If the solution
        // already has a frame, it is rebound to the new solution and the dim and panel arguments
        // are ignored.
        try {
            wLock.lock();
            if (instance != null) {
                instance.setSolution(solution);
                wLock.unlock();
                return instance;
            } else {
                // instance is assigned only after the constructor returns, so a constructor that
                // throws leaves it null, this method returns null, and the next call tries again.
                instance = new Render3D(solution, solution.getId(), dim, panel);
                wLock.unlock();
                return instance;
            }
        } catch (Exception e) {
            e.printStackTrace();
            wLock.unlock();
            return null;
        } finally {
            if (wLock.isHeldByCurrentThread()) {
                wLock.unlock();
            }
        }
    }

    /**
     * This overload builds the frame without a main panel, so the ice3DButton toggling in the
     * window handlers is skipped.
     */
    public static Render3D getInstance(Solution solution, Dimension dim) {
        if (instance != null) {
            instance.setSolution(solution);
            return instance;
        } else {
            instance = new Render3D(solution, solution.getId(), dim, null);
            return instance;
        }
    }

    /**
     * Never creates a frame; returns null if none has been built yet.
     */
    public static Render3D getRender3d(Solution solution) {
        if (instance != null) {
            instance.setSolution(solution);
        }

        return instance;
    }

    public static Render3D getInstance() {
        return instance;
    }

    /**
     * Hides the frame and clears its solution branch but keeps the instance and the render loop
     * for the next show3D.
     */
    public static void close3D() {
        if (instance != null) {
            instance.setVisible(false);
            instance.getRenderer().clearSolutionBranch();
        }
    }

    /**
     * False both when no frame has been built and when the frame is hidden.
     */
    public static boolean isOpen() {
        if (instance != null && instance.isVisible()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sets the frame title to "3D - " followed by the formatted title.
     */


    public void set3DFrameTitle(String frameTitle) {

        setTitle("3D - " + IceApp.getFormattedTitle(frameTitle));

    }

    /**
     * Starts the render loop thread if needed and shows the frame
     */
    public void show3D() {
        if (!initializing3D) {

            launchRenderLoopThread(controlView3D);

            setVisible(true);
            toFront();
            set3DFrameTitle(solution.getId());

            // Setting modified and firing the toolbar text option again makes listeners re-apply
            // it to the newly shown frame.
            IceOptionProperty toolbarProperty = (IceOptionProperty) UserConfigurationProperties.getInstance().getIceProperty("Toolbar_Text_Options");
            toolbarProperty.updateValue();
            toolbarProperty.setModified(true);
            toolbarProperty.firePropertyEvents();

            ControlView3D controlView3D = ControlView3D.getControlView3D();
            if (controlView3D != null) {
                // Runs after the frame is visible; a null ControlView3D skips camera creation.
                controlView3D.createCameraAndAddToSolutionFirstTime();
            }
        }
    }

    /**
     * The thread is created only while the static thread field is null, and this method never
     * clears it, so the render loop is started at most once per class load here. Later calls,
     * including those from show3D after close3D, do not start a second loop.
     */
    public static void launchRenderLoopThread(final ControlView3D cv3d) {
        if (thread == null) {
            // Set before the thread starts, so show3D sees the flag even if it is called again
            // before begin() runs.
            initializing3D = true;
            thread = new Thread("Render3D.show3D") {
                public void run() {
                    // Cleared before begin() and set again after it returns or throws an
                    // Exception, so the stopped flag is true exactly when this loop is not
                    // running.
                    ControlView3D.setXithStopped(false);
                    try {
                        // An Exception from the loop is logged and swallowed; the thread then ends
                        // and is not restarted here.
                        cv3d.begin();
                    } catch (Exception e) {
                        e.printStackTrace();
                        logger.error("Problem in render loop of 3D...", e);

                    }
                    ControlView3D.setXithStopped(true);
                }
            };

            thread.start();
        }
    }

    public void run() {

    }

    public ControlView3D getRenderer() {
        return ice3dPanel.getRenderer();
    }

    //Event handling

    /**
     * Called when the frame is resized; updates the screen dependent controls and requests a render
     */
    public void componentResized(ComponentEvent e) {
        // Screen-size-dependent controls and the background are updated before a render is
        // requested, so the next frame uses the new size.
        updateDependentOnScreenControls();
        updateAutoRenderCustomMenuItem();
        Ice3d.ice3dClient.rendererUpdateBackgroundAccordingToOptions();
        ControlView3D.setNeedToRender();
    }

    public void componentMoved(ComponentEvent e) {
        ControlView3D.setNeedToRender();
    }

    public void componentShown(ComponentEvent e) {
        ControlView3D.setNeedToRender();
    }

    public void componentHidden(ComponentEvent e) {
        //Do nothing
    }

    public void menuSelected(MenuEvent e) {
    }

    public void menuDeselected(MenuEvent e) {
        ControlView3D.setNeedToRender();
    }

    public void menuCanceled(MenuEvent e) {
        ControlView3D.setNeedToRender();
    }

    /**
     * Called when window is activated
     *
     * @param e the event
     */
    public void windowActivated(WindowEvent e) {
        isActive = true;

        // Set control view focus lost state back to false when the Render3D
        // window is activated.
        ice3dPanel.setControlViewFocusLost(false);
        if (mainPanel != null) {
            mainPanel.ice3DButton.setSelected(true);
        }
        if (controlView3D != null) {
            controlView3D.setActiveWindow(true);
        }

        // Routes 3D-mouse input to this view while it is active. The controller instance can be
        // null, in which case no controller listener is set.
        ConnexionNavigatorThread.setActiveCanvas(controlView3D);

        if (ICEXboxController.instance() != null) {
            ICEXboxController.instance().setActiveListener(controlView3D);
        }

    }

    public void windowClosed(WindowEvent e) {
        //Do nothing
    }

    /**
     * Called when window is closing (via the [x] at top)
     *
     * @param e the event
     */
    public void windowClosing(WindowEvent e) {
        // Mark the control view focus as lost before the window is hidden.
        ice3dPanel.setControlViewFocusLost(true);
        // The frame is only hidden, not disposed, so the singleton and its render loop survive and
        // getInstance reuses them.
        setVisible(false);
        if (mainPanel != null) {
            mainPanel.ice3DButton.setSelected(false);
        }
        // 3D-mouse input stops going to this canvas once the window closes; windowActivated
        // registers it again.
        ConnexionNavigatorThread.removeActiveCanvas(controlView3D);
    }

    /**
     * Called when window is deactivated
     *
     * @param e the event
     */
    public void windowDeactivated(WindowEvent e) {
        isActive = false;

        // Stops every scheduled camera motion, so a lift, move, rotation or tilt started while
        // focused does not keep running after focus leaves.
        ice3dPanel.getRenderer().unscheduleLiftDown();
        ice3dPanel.getRenderer().unscheduleLiftUp();
        ice3dPanel.getRenderer().unscheduleMoveForward();
        ice3dPanel.getRenderer().unscheduleMoveLeft();
        ice3dPanel.getRenderer().unscheduleMoveRight();
        ice3dPanel.getRenderer().unscheduleMoveReverse();
        ice3dPanel.getRenderer().unscheduleRotationLeft();
        ice3dPanel.getRenderer().unscheduleRotationRight();
        ice3dPanel.getRenderer().unscheduleTiltDown();
        ice3dPanel.getRenderer().unscheduleTiltUp();
        ControlView3D.setNeedToRender();
        if (controlView3D != null) {
            controlView3D.setActiveWindow(false);
        }
    }
}
