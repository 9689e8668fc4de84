/*
 * Builds and runs the single 3D view window: a frame around an Ice3dPanel whose ControlView3D
 * renderer draws the scene, with a menu bar, a top and a bottom tool bar, and a bottom strip that
 * shows a low-memory or clay warning. The static getInstance methods create the one Render3D when
 * none exists; after that they only swap its Solution, moving the selection listener from the old
 * solution to the new one. show3DView queues work on the Swing event thread that builds or reuses
 * that instance, registers it for saved window sizes and calls show3D, which starts the render
 * loop thread through launchRenderLoopThread. Most menu and button actions forward to
 * controlView3D, to the IceRender final renderer, or to static flags and the static current 3D
 * style, which other code can read through static getters. The static helpers near the end read
 * and write the '?'-separated material, texture and scale tokens kept in a Shape3D's user data.
 */
package net.lanmerex.icecad;

import com.google.api.client.auth.oauth2.Credential;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentListener;
import java.awt.event.FocusListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowListener;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.event.MenuListener;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.StampableSolutionInterface;
import net.lanmerex.icebox.ice2dViewer.IceToolBar;
import net.lanmerex.icebox.ice2dViewer.IceToolbarButton;
import net.lanmerex.icebox.ice3dviewer.ControlView3D;
import net.lanmerex.icebox.ice3dviewer.Floating3DHud;
import net.lanmerex.icebox.ice3dviewer.Ice3dAppearance;
import net.lanmerex.icebox.ice3dviewer.Ice3dPanel;
import net.lanmerex.icebox.ice3dviewer.LightingOptionsListener;
import net.lanmerex.icebox.ice3dviewer.SceneGraphShaderManager;
import net.lanmerex.icebox.ice3dviewer.SuperShapeFactory;
import net.lanmerex.icebox.ice3dviewer.video.IVVideoOverseer;
import net.lanmerex.icebox.ice3dviewer.vision.ICEvisionSettingsDialog;
import net.lanmerex.icecomponents.ICEProgressBar;
import net.lanmerex.icelib.events.SelectionListener;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.ui.userpreferences.PropertyChangedListener;
import net.lanmerex.menus.actions.ExportIFCAction;
import net.lanmerex.menus.actions.ExportWRLAction;
import net.lanmerex.menus.actions.IceEventAction;
import net.lanmerex.utilities.IceOptionPane;
import net.dalmedex.audio.MusicDialog;
import net.dalmedex.common.config.windows.WindowConfigurable;
import net.dalmedex.icescenegraph.Ice3d;
import net.dalmedex.video.IceYoutubeDialog;
import net.dalmedex.xith.util.debug.FxFinishesAssigner;
import net.dalmedex.xith.util.debug.FxFinishesEditor;
import net.dalmedex.xith.util.debug.FxFinishesViewer;
import net.dalmedex.xith.util.debug.SceneGraphVisibilityViewer;
import net.dalmedex.xith.util.debug.ShapesVisibilityViewer;

import org.apache.log4j.Logger;
import com.dalmedex.icebox.engine3d.vr.OpenVRLibrary;
import javax.swing.BoxLayout;
import javax.swing.JTextField;
import net.lanmerex.icebox.ice3dviewer.postprocess.ColorFilter;
import net.lanmerex.menus.Menus;
import net.lanmerex.utilities.Utility3D;
import net.ice.profiling.ProfileBroker;
import net.dalmedex.IceRender;
import net.dalmedex.finalrender.FinalRenderOptions;
import net.dalmedex.finalrender.FinalRenderOptionsDialog;
import net.dalmedex.icebox.memory.MemoryWatcher;
import net.dalmedex.xith.util.debug.SceneGraphInvestigator;
import java.util.ArrayList;
import java.util.Iterator;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import net.lanmerex.icebox.ICEDebugTree;
import net.lanmerex.icebox.canvas2d.IceQueueExecutable;
import net.lanmerex.icebox.ice3dviewer.CameraDialog;
import net.lanmerex.icebox.ice3dviewer.Xith3DViewTransform;
import net.lanmerex.icebox.ice3dviewer.render.ao.AmbientOcclusionShading;
import net.lanmerex.icebox.ice3dviewer.screenshot.ScreenCaptureDialog;
import net.lanmerex.icehelp.IceHelpLoadFrame;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.BooleanAttribute;
import net.lanmerex.icelib.main.attributes.FloatAttribute;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.icelib.ui.matrixViewer.MatrixViewer;
import net.dalmedex.finalrender.AutoRenderOptions;
import net.dalmedex.icebox.icerender.IceRenderLight;
import net.dalmedex.icebox.icerender.IceRenderLightOrigin;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;
import net.dalmedex.ui.depthoffield.DepthOfFieldDialog;
import net.dalmedex.ui.gl.IvHud;
import net.dalmedex.xith.util.debug.SceneGraphAnalyzer;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowEvent;
import java.util.Map;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.MenuEvent;
import net.lanmerex.IceApp;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.IceBoxConstants;
import net.lanmerex.icebox.ice2dViewer.IconConstants;
import net.lanmerex.icebox.ice3dviewer.LightingOptions;
import net.lanmerex.icebox.ice3dviewer.input.ConnexionNavigatorThread;
import net.lanmerex.icebox.ice3dviewer.xbox.ICEXboxController;
import net.lanmerex.icelib.constants.IceBoxConfiguration;
import net.lanmerex.icelib.filehandling.UserConfigurationProperties;
import net.lanmerex.icelib.main.commandmodules.IceCommandThreadRegistry;
import net.lanmerex.icelib.ui.userpreferences.IceOptionProperty;
import net.dalmedex.finalrender.FinalRenderCallback;
import net.dalmedex.icebox.icerender.IceRenderClient;
import net.dalmedex.icebox.icevision.ivdesktop.Ice3dClient;
import net.dalmedex.icebox.utilities.FileUtilities;
import net.dalmedex.icebox.utilities.ImagePool;
import net.dalmedex.icebox.utilities.Path;
import net.dalmedex.xith.MemorySensitiveGroup;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import javax.swing.Box;
import javax.swing.JSeparator;
import net.lanmerex.appviews.AppView;
import net.dalmedex.icebox.icevision.CaptureToICEvision;
import com.dalmedex.icebox.engine3d.SceneGraphTransmitter;
import java.util.List;
import java.util.Vector;
import javax.swing.JComponent;
import javax.swing.ToolTipManager;
import net.dalmedex.icebox.ui.MoreButton;
import net.dalmedex.icecore.plugin.PluginManager;
import net.dalmedex.icecore.plugin.systemInterfaces.Ice3DBottomToolBarButtonAdapter;
import net.dalmedex.icecore.plugin.systemInterfaces.Ice3DTopToolBarButtonAdapter;
import net.dalmedex.icecore.plugin.systemInterfaces.Ice3dMenuAdapter;
import net.dalmedex.icecore.plugin.systemInterfaces.IceCoreFeatureAdapter;
import net.dalmedex.icecore.plugin.systemInterfaces.IceMenu3DAdapter;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.Frame;
import java.awt.Rectangle;
import java.io.File;
import java.io.FilenameFilter;
import java.text.DecimalFormat;
import net.lanmerex.icebox.ice3dviewer.ShaderManager;
import net.lanmerex.icelib.config.IceBoxConfig.IceBoxProperties;
import net.lanmerex.icelib.events.SelectionEvent;
import net.lanmerex.icelib.main.LazySolution;
import net.lanmerex.icelib.main.VisibleSolutionInterface;
import net.lanmerex.icelib.ui.ImageSelectorForBackGrounds;
import net.lanmerex.icelib.ui.ImageToolButton;
import net.dalmedex.common.config.windows.WindowProperties;
import net.dalmedex.icescenegraph.cameras.bookmarks.BookmarkScene;
import org.xith3d.scenegraph.Shape3D;
import java.awt.Window;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Properties;
import javax.swing.event.MouseInputAdapter;
import net.lanmerex.icelib.ui.userpreferences.PropertyChangedEvent;
import net.lanmerex.utilities.MeasurementUtility;
import net.dalmedex.ui.backgrounds.BackgroundsDialog;
import org.openmali.vecmath2.Tuple3f;

/**
 * This is the 3D view window. Most of its actions delegate to controlView3D, and it listens to its
 * own window, focus, mouse, selection and preference events. Several fields are static, so they
 * are shared by every instance rather than belonging to one window.
 *
 * Main 3D view window. These members are the Swing actions behind its render, VR and debug menu
 * entries. Several of them toggle static flags that the rest of the program reads.
 *
 * Top-level 3D view window. It builds its own menus and tool bars and acts as listener for its
 * window, menus, focus, mouse, lighting options and selection.
 *
 * Frame for the 3D view and its toolbar. It passes itself as the listener to every toolbar button
 * it builds.
 *
 * Render3D -- 3D drawing frame
 */
public class Render3D extends JFrame implements Runnable, WindowListener, MenuListener, ComponentListener, FocusListener, ActionListener, SelectionListener, StampableSolutionInterface, PropertyChangedListener, WindowConfigurable, MouseMotionListener, LightingOptionsListener, MouseListener {
	/**
	 * Static, so one value is shared by every window. showPickedUV3Action flips it, the three FX
	 * Finishes actions force it to true, and toggleDeveloperDefaults forces it to true the first
	 * time the developer menu is turned on.
	 */
	public static boolean showPickedUV3;

	/**
	 * Flips the flag without reading the check box. The box built from this action changes its own
	 * selection on each click, so the two stay in step as long as every other writer of the flag
	 * also calls setSelected on the box.
	 */
	private AbstractAction showPickedUV3Action = new AbstractAction("Show Picked Shape while picking")
	{
		@Override
		public void actionPerformed(ActionEvent ae)
		{
			showPickedUV3 = !showPickedUV3;
		}
	};

	/**
	 * The FX Finishes actions and toggleDeveloperDefaults call setSelected on this box after they
	 * set showPickedUV3, which keeps the tick mark matching the flag.
	 */
	private JCheckBoxMenuItem showPickedUV3CheckBox = new JCheckBoxMenuItem(showPickedUV3Action);
	
	private AbstractAction clearCaches = new AbstractAction("Clear Chrome & LOD cache")
	{
		@Override
		public void actionPerformed(ActionEvent ae)
		{
			// The call is static, so it clears the caches shared by every ControlView3D and does
			// not depend on this window's renderer.
			ControlView3D.clearCaches();
		}
	};

	private AbstractAction enableLightingAction = new AbstractAction("3D Styles")
	{
		public void actionPerformed(ActionEvent e)
		{
			// Passing -1 makes set3dStyle step to the next style in enum order and wrap around.
			// With two styles, ordinal 1 goes to (1 + 1) % 2 = 0.
			set3dStyle(-1);
		}
	};
	
	private AbstractAction refreshShadersAction = new AbstractAction("Refresh Shaders")
	{
		@Override
		public void actionPerformed(ActionEvent ae)
		{
			// refreshShaders clears the lighting error flag, refreshes every shader, then rebuilds
			// the lighting of this window's renderer.
			refreshShaders();
		}
	};
	
	//Implement a two state for showing the bounds of Shape3D's and Group's.
	private boolean toggleBoundsShapesValue = false;

	/**
	 * Same on/off state as the shape value, but for super shapes. Only toggleBoundsSuperShapes
	 * flips it.
	 */
	private boolean toggleBoundsSuperShapesValue = false;

	/**
	 * On/off state for group bounds. toggleBoundsGroups and toggleBoundsAll both flip it.
	 */
	private boolean toggleBoundsGroupsValue = false;

	private AbstractAction toggleBoundsShapes = new AbstractAction("Toggle Bounds - Shapes ONLY") 
	{
		@Override
		public void actionPerformed(ActionEvent ae) 
		{
			// The six booleans are passed in pairs, as the four bounds actions show: a flag
			// choosing shapes, then its value, then the same for groups, then for super shapes.
			// This action only sets the shapes pair.
			toggleBoundsShapesValue = !toggleBoundsShapesValue;
			Utility3D.traverseShowBounds(controlView3D.getRoot(), true, toggleBoundsShapesValue, false, false,false,false);
		}		
	};	

	private AbstractAction toggleBoundsSuperShapes = new AbstractAction("Toggle Bounds - SuperShapes ONLY") 
	{
		@Override
		public void actionPerformed(ActionEvent ae) 
		{
			// Only the last pair, the super shapes pair, is set here. The shape and group flags
			// stay false, so their bounds are not touched.
			toggleBoundsSuperShapesValue = !toggleBoundsSuperShapesValue;
			Utility3D.traverseShowBounds(controlView3D.getRoot(), false,false, false,false, true, toggleBoundsSuperShapesValue);
		}		
	};

	private AbstractAction toggleBoundsGroups = new AbstractAction("Toggle Bounds - GROUPS ONLY") 
	{
		@Override
		public void actionPerformed(ActionEvent ae) 
		{
			// Only the middle pair, the groups pair, is set here.
			toggleBoundsGroupsValue = !toggleBoundsGroupsValue;
			Utility3D.traverseShowBounds(controlView3D.getRoot(), false,false, true, toggleBoundsGroupsValue, false, false);
		}		
	};	

	private AbstractAction toggleBoundsAll = new AbstractAction("Toggle Bounds - ALL") 
	{
		@Override
		public void actionPerformed(ActionEvent ae) 
		{
			// Both values are flipped on their own rather than set to one shared value. If shapes
			// were on and groups off, "ALL" turns shapes off and groups on. Super-shape bounds are
			// not touched.
			toggleBoundsShapesValue = !toggleBoundsShapesValue;
			toggleBoundsGroupsValue = !toggleBoundsGroupsValue;
			Utility3D.traverseShowBounds(controlView3D.getRoot(), true, toggleBoundsShapesValue, true, toggleBoundsGroupsValue, false, false);
		}		
	};

	private AbstractAction startMemoryWatcher = new AbstractAction("Start Memory Watcher Thread")
	{
		@Override
		public void actionPerformed(ActionEvent ae)
		{
			// Starts the memory watcher thread through the MemoryWatcher class itself, with no
			// link to this window.
			MemoryWatcher.startThread();
		}
	};
	//---------------------------------------------------------------------------------------------------------
	
	private AbstractAction changeClayModelModeAction = new AbstractAction("Change Clay Model Mode") 
	{
		@Override
		public void actionPerformed(ActionEvent ae) 
		{
			// Passes -1, whereas the Color and Monochrome popup items pass the ordinal of a
			// specific ClayModelMode.
			controlView3D.toggleClayModelMode(-1);
		}
	};
	
	private AbstractAction changeClayModelColorAction = new AbstractAction("Change Clay Model Color") 
	{
		@Override
		public void actionPerformed(ActionEvent ae) 
		{
			// Passes -1, whereas the Grayscale and Sepia popup items pass 0 or 1.
			controlView3D.toggleClayModelColor(-1);
		}
	};
	
	public AbstractAction showVive = new AbstractAction("Vive")
	{
		@Override
		public void actionPerformed(ActionEvent actionEvent)
		{
			// Starts the OpenVR library session. The Vive toolbar button is added only when
			// demos-and-shows mode is on.
			OpenVRLibrary.startOpenVR();
		}
	};		

	
	
	public AbstractAction showVR = new AbstractAction("ICEvr")
	{
		@Override
		public void actionPerformed(ActionEvent actionEvent)
		{
			// The false argument is what separates this action from showVRExternal, which has the
			// same name and passes true. vrButton uses this one, and the "ICEvr - Unity" button
			// uses the other.
			Menus.executeShowIceVR(false);
		}		
	};	
	
	public AbstractAction showVRExternal = new AbstractAction("ICEvr")
	{
		@Override
		public void actionPerformed(ActionEvent actionEvent)
		{
			// Passes true. This is the variant behind the "ICEvr - Unity" button, which is added
			// only in demos-and-shows mode.
			Menus.executeShowIceVR(true);
		}		
	};
	
	public AbstractAction showIceReality = new AbstractAction("ICEreality")
	{
		@Override
		public void actionPerformed(ActionEvent actionEvent)
		{
			// Opens ICEreality through Menus. Its toolbar button exists only when the ICEreality
			// license bit is on.
			Menus.executeShowIceReality();
		}
	};
	
	
	/**
	 * Toolbar and menu entry point for an Auto style final render. The profile entry records the
	 * render type before the render thread starts.
	 */
	private AbstractAction autoStyleAction = new AbstractAction("Auto")
	{
		@Override
		public void actionPerformed(ActionEvent ae)
		{
			logger.info("Render Auto Style");

			// Records the render type under the "typeRender" key, which the photo, preview and
			// animation actions also write with their own values.
			ProfileBroker.getProfileBroker().add("typeRender", "AUTO");

			//-1 width, -1 height means keep initial resolution.
			IceRender.executeFinalRenderThread(false, -1, -1, FinalRenderOptions.RenderStylesEnum.AUTO);
		}
	};

	/**
	 * Same sequence as the Auto action, but it records PHOTO and asks for the PHOTO render style.
	 */
	private AbstractAction photoStyleAction = new AbstractAction("Photo")
	{
		@Override
		public void actionPerformed(ActionEvent ae)
		{
			logger.info("Render Photo Style");

			ProfileBroker.getProfileBroker().add("typeRender", "PHOTO");

			//-1 width, -1 height means keep initial resolution.
			IceRender.executeFinalRenderThread(false, -1, -1, FinalRenderOptions.RenderStylesEnum.PHOTO);
		}
	};
	
	private AbstractAction renderAnimationRenderAction = new AbstractAction("Render Animation")
	{
		@Override
		public void actionPerformed(ActionEvent ae)
		{
			// The animation render is handed to controlView3D, and the type is then recorded as
			// PHOTO as well.
			controlView3D.renderAnimation();
			ProfileBroker.getProfileBroker().add("typeRender", "PHOTO");
		}
	};
	
	/**
	 * Runs a Photo render at a reduced size. It keeps the normal -1, -1 width and height, and
	 * instead puts the small size into the render options' backup-resolution fields with
	 * useBackupRes turned on.
	 */
	private AbstractAction renderTestFinalRenderAction = new AbstractAction("Render preview (320x240)")
	{
		@Override
		public void actionPerformed(ActionEvent ae)
		{
			// One-element arrays act as out parameters: getSmallRenderRes writes the width and
			// height into index 0.
			int[] backupWidth = new int[1], backupHeight = new int[1];

			// For a 1280x720 window this gives 320 by 180, which is then stored as backupWidth and
			// backupHeight.
			getSmallRenderRes(IceRender.getOptionsToRenderWith(), backupWidth, backupHeight);
			
			IceRender.getOptionsToRenderWith().useBackupRes = true;
			IceRender.getOptionsToRenderWith().backupWidth = backupWidth[0];
			IceRender.getOptionsToRenderWith().backupHeight = backupHeight[0];
			
			logger.info("Render preview: Photo");
			
			//-1 width, -1 height means keep initial resolution.
			IceRender.executeFinalRenderThread(false, -1, -1, FinalRenderOptions.RenderStylesEnum.PHOTO);
			
			ProfileBroker.getProfileBroker().add("typeRender", "PHOTO");
		}		
	};
	
	/**
	 * Opens the preset popup just to the right of its toolbar button.
	 */
	private AbstractAction renderPresetsPopupAction = new AbstractAction("Photo & 3D Style Presets")
	{
		public void actionPerformed(ActionEvent ae)
		{
			int xOffset = 0;
			int yOffset = 0;
			
			//pop up menu beside button.
			iceRenderPresetsMenu.show(iceRenderPresetsMenuButton, xOffset, yOffset);
			
			iceRenderPresetsMenu.setLocation(iceRenderPresetsMenuButton.getLocationOnScreen().x + iceRenderPresetsMenuButton.getWidth(), iceRenderPresetsMenuButton.getLocationOnScreen().y);
		}
	};
	
	private AbstractAction renderAutoPresetsPopupAction = new AbstractAction("Auto Style Presets")
	{
		public void actionPerformed(ActionEvent ae)
		{
			int xOffset = 0;
			int yOffset = 0;
			
			// Same placement as the photo preset popup, using the auto preset menu and its own
			// button.
			iceRenderAutoPresetsMenu.show(iceRenderAutoPresetsMenuButton, xOffset, yOffset);
			
			iceRenderAutoPresetsMenu.setLocation(iceRenderAutoPresetsMenuButton.getLocationOnScreen().x + iceRenderAutoPresetsMenuButton.getWidth(), iceRenderAutoPresetsMenuButton.getLocationOnScreen().y);
		}
	};

	private AbstractAction optionsFinalRenderAction = new AbstractAction("Render settings...")
	{
		@Override
		public void actionPerformed(ActionEvent ae)
		{
			// openIceRenderSettings opens the settings dialog on a new thread, so this handler
			// returns at once.
			openIceRenderSettings(FinalRenderOptionsDialog.RenderSettingsContext.ONLY_RENDER_STYLES);
		}
	};

	private static final String PHOTO_3D_STYLE_PRESETS = "Photo & 3D Style Presets";
	private static final String AUTO_STYLE_PRESETS_STR = "Auto Style Presets";
	private static final String EDIT_DEPTH_OF_FIELD = "Edit Depth of Field...";

	/**
	 * Static, so every instance and every static helper in this class logs through one logger.
	 */
	private static Logger logger = Logger.getLogger(Render3D.class);

    /*
     * Variables
     */
	private Solution solution; // The solution object being rendered
    /**
     * Static even though the constructor sets it: each new Render3D replaces the panel seen by all
     * code, and the static gameModeAction reaches the renderer only through this field.
     */
    private static Ice3dPanel ice3dPanel;

	/**
	 * Stays null until launchRenderLoopThread starts the render loop. After that it is never
	 * cleared here, so the loop is started at most once through that method.
	 */
	private static Thread thread = null;

	/**
	 * Size given to the constructor and applied with setSize before the panels are built.
	 */
	Dimension dim = null;

	// Menu bar and menu items
	private JMenuBar menuBar;
	private JMenu fileMenu;
	private JMenu editMenu;
	private JMenu toolMenu;
	private JMenu navigateMenu;
	private JMenu styles3DMenu;
	private JMenu stylesRenderMenu;
	private JMenu iceRenderMenu;
	private JMenu helpMenu;
	/**
	 * Always built, but added to the menu bar only when IceApp.displayDebugMenu is set.
	 * getDeveloperMenu returns it either way.
	 */
	private JMenu debugMenu;
	private JMenu visionMenu;
    // References to checkboxes
    JCheckBoxMenuItem toggleLightmapFilters;
	/**
	 * Its own selection is not read: toggleWireFrameAction relies on the solid field to decide
	 * which way to switch.
	 */
	JCheckBoxMenuItem toggleWireFrame;
	JCheckBoxMenuItem classicStyleMenuItem;
	JCheckBoxMenuItem revealStyleMenuItem;
    // References to menu items
    JMenuItem settings3DStylesMenuItem;
	JMenuItem autoStyleMenuItem;
	JMenuItem photoStyleMenuItem;
	JMenuItem photoStylePreviewMenuItem;
	JMenuItem settingsRenderStylesMenuItem;

    /**
     * Public. initTopToolBar creates it from the undo, redo, erase and refresh buttons.
     */
    public IceToolBar undoToolBar = null;

	//Data labels
	private JLabel lblSpeed;
	/**
	 * Right-aligned on the bottom toolbar. setPickedInfoLabel fills it and toggelPickedInfoLabel
	 * clears it.
	 */
	private JLabel pickedInfoPointLabel;
	private JButton saveScreenShotButton;
	private JButton saveAllBookmarksButton;
	private JButton exportButton;
	/**
	 * Cut, copy, paste, erase, undo and redo are created only when a main panel is given. Without
	 * one they stay null but are still listed in the toolbar widget arrays.
	 */
	private JButton cutButton;

	private JButton copyButton;

	private JButton pasteButton;

	private JButton eraseButton;
    private JButton copyAttributesButton;

    private JButton pasteAttributesButton;
   private JButton undoButton;

   private JButton redoButton;
	private JButton resolveButton;
	private IceToolbarButton levelViewButton;
	private IceToolbarButton overheadViewButton;
	private IceToolbarButton resetViewButton;
	/**
	 * The Auto render button, the two preset arrow buttons and the settings button are added to
	 * the top toolbar only when the renderer is enabled.
	 */
	private IceToolbarButton iceRenderAutoButton;
	//Convienent accessors to the root menus
	private IceToolbarButton iceRenderAutoPresetsMenuButton;
	private IceToolbarButton iceRenderButton;
	private IceToolbarButton iceRenderSettingsButton;
	private IceToolbarButton iceRenderPresetsMenuButton;
	private JPopupMenu iceRenderPresetsMenu;  // the popup menu for Render Presets
	private JPopupMenu iceRenderAutoPresetsMenu;	// the popup menu for Render Auto-Presets
	/**
	 * Enabled by selectionChanged only while something is selected and the view is not the top
	 * view.
	 */
	private IceToolbarButton spinButton;
	/**
	 * Built in initToolBarButtons and always disabled right after.
	 */
	private JButton offsetButton;
	/**
	 * Null when there is no main panel. propertyChanged checks for that before changing its text.
	 */
	private IceToolbarButton switchSidesButton;
	private JButton horizontalSplitButton;
	private JButton verticalSplitButton;
	/**
	 * The three properties buttons and the two finishes buttons are built from Menus actions
	 * together with the current AppView, rather than from a main panel action.
	 */
	private IceToolbarButton properties1Button;
	private IceToolbarButton properties2Button;
	private IceToolbarButton properties3Button;
	private IceToolbarButton finishes2Button;
	private IceToolbarButton finishes3Button;
	private IceToolbarButton layersButton;

	private JToolBar ice3dTopToolBar;
	private JToolBar ice3dBottomToolBar;
	/**
	 * Holds the wrapped top toolbar at NORTH and the bottom toolbar at SOUTH. The panel itself
	 * sits at the frame's NORTH.
	 */
	private JPanel toolBarPanel;

	private JButton skyButton;
	private JButton floorButton;
    /**
     * updateClayModelButtons swaps its icon between the mixed, monochrome gray and monochrome
     * sepia icons.
     */
    private JButton clayModelModeButton;

    /**
     * updateInfoPanelCore enables it only while clay is enabled, and updateClayModelButtons gives
     * it the gray or sepia icon.
     */
    private JButton clayModelColorButton;
	/**
	 * Null unless the renderer is enabled. The top toolbar, update3DStyleUI and the enable and
	 * disable helpers all check for null.
	 */
	private JButton lightingButton;
	/**
	 * Created only when the renderer is enabled. showCameraControls switches its icon between on
	 * and off.
	 */
	private JButton toggleCamControlsPictureButton;
	private IceToolbarButton bookmarkButton;
	private IceToolbarButton playButton;
	private IceToolbarButton stopButton;

	/**
	 * May be null: getInstance(Solution, Dimension) builds the window without a main panel, and
	 * then layers, cut, copy, paste, erase, undo, redo, flip and layer control are left out.
	 */
	private IceBoxMainPanel mainPanel;
	/**
	 * Taken from ice3dPanel.getRenderer() in the constructor. It can be replaced through
	 * setControlView3D, after which it may differ from what getRenderer returns.
	 */
	private ControlView3D controlView3D;

	/**
	 * Created at the end of the constructor from the renderer's canvas listener and registered as
	 * a post-process step.
	 */
	private Floating3DHud floatingHud = null;

	/**
	 * Static. gameModeAction updates its tick mark only when it has been set.
	 */
	private static JCheckBoxMenuItem gameModeMenuItem;

	private static Render3D instance = null;			///< keep unique instance, this is for 3D

	/**
	 * True while the solid view is shown. Each wireframe click flips it together with the renderer
	 * mode.
	 */
	private boolean solid = true;

    /**
     * Turns the lights computed by IceRender into IceRenderLight entities and adds them to the 3D
     * solution. It then turns off the automatic array of lights so they are not produced twice.
     */
    private AbstractAction createLightsAction = new AbstractAction("Create array of user lights") {
        public void actionPerformed(ActionEvent e) {
            // Each float[] holds one light's parameters, indexed by the ordinals of
            // IceRender.LightParams.
            ArrayList<float[]> lightdata = IceRender.provideLightData();
            // The new lights are first gathered in a separate Solution, so that one add command
            // can insert all of them at once later.
            final Solution renderLights = new Solution();
            for (int i = 0; i < lightdata.size(); i++) {
                float[] light_i = lightdata.get(i);
                // Brightness is stored relative to the base brightness of the current render
                // options. A raw brightness of 3.0 with a base of 1.5 becomes 1.5.
                IceRenderLight aLight = new IceRenderLight("Point Light", Solution.typeObjectByName("IceRenderLight"), Solution.optionObjectByName("IceRenderPointLight"));
                ((FloatAttribute) aLight.getAttributeObject("IceRenderLightBrightness")).setCurrentValue(light_i[IceRender.LightParams.BRIGHTNESS.ordinal()] / IceRender.getBaseBrightness(IceRender.getOptionsToRenderWith()));
                // Color channels in the range 0 to 1 are scaled by 255 and truncated to int, then
                // joined as "r,g,b". For example (1.0, 0.5, 0.25) becomes "255,127,63".
                aLight.getAttributeObject("IceRenderLightColor").setCurrentValueAsString("" + (int) (light_i[IceRender.LightParams.COLOR_R.ordinal()] * 255) + "," + (int) (light_i[IceRender.LightParams.COLOR_G.ordinal()] * 255) + "," + (int) (light_i[IceRender.LightParams.COLOR_B.ordinal()] * 255));

                // The origin in the light data is taken in view space.
                Point3f realWorld = new Point3f(light_i[IceRender.LightParams.ORIGIN_X.ordinal()], light_i[IceRender.LightParams.ORIGIN_Y.ordinal()], light_i[IceRender.LightParams.ORIGIN_Z.ordinal()]);

                // The view matrix is copied into a new Matrix4f, so inverting it does not change
                // the view transform's own matrix. The inverse maps the origin into world
                // coordinates.
                Matrix4f matrix = new Matrix4f(Xith3DViewTransform.getViewMatrix());
                matrix.invert();
                matrix.transform(realWorld);

                aLight.setBasePoint(realWorld);

                // Shadow type is a float holding an enum ordinal. NONE turns shadows off,
                // AREASHADOWS picks area shadows, and any other value picks shadow maps.
                if (light_i[IceRender.LightParams.SHADOW_TYPE.ordinal()] == FinalRenderOptions.ShadowType.NONE.ordinal()) {
                    ((BooleanAttribute) aLight.getAttributeObject("IceRenderLightShadows")).setCurrentValue(false);
                } else {
                    ((BooleanAttribute) aLight.getAttributeObject("IceRenderLightShadows")).setCurrentValue(true);
                    Attribute shadowType = aLight.getAttributeObject("IceRenderLightShadowType");
                    if (light_i[IceRender.LightParams.SHADOW_TYPE.ordinal()] == FinalRenderOptions.ShadowType.AREASHADOWS.ordinal()) {
                        shadowType.setCurrentValueAsString("Area Shadows (Accurate)");
                    } else {
                        shadowType.setCurrentValueAsString("Shadow Maps (Fast)");
                    }
                }

                // Only LOW, MEDIUM and HIGH are mapped. Any other value leaves the light's default
                // quality attribute unchanged.
                Attribute shadowQuality = aLight.getAttributeObject("IceRenderLightShadowQuality");
                if (light_i[IceRender.LightParams.SHADOW_QUALITY.ordinal()] == FinalRenderOptions.ShadowQuality.LOW.ordinal()) {
                    shadowQuality.setCurrentValueAsString("Low");
                } else if (light_i[IceRender.LightParams.SHADOW_QUALITY.ordinal()] == FinalRenderOptions.ShadowQuality.MEDIUM.ordinal()) {
                    shadowQuality.setCurrentValueAsString("Medium");
                } else if (light_i[IceRender.LightParams.SHADOW_QUALITY.ordinal()] == FinalRenderOptions.ShadowQuality.HIGH.ordinal()) {
                    shadowQuality.setCurrentValueAsString("High");
                }

                ((FloatAttribute) aLight.getAttributeObject("IceRenderLightShadowSoftness")).setCurrentValue(light_i[IceRender.LightParams.SHADOW_SOFTNESS.ordinal()]);
                aLight.validateChildTypes();

                // The light origin gets the same world point, and its height attribute is set to
                // that point's z.
                IceRenderLightOrigin origin = aLight.getLightOrigin();
                origin.setBasePoint(realWorld);
                ((FloatAttribute) origin.getAttributeObject("IceRenderLightOriginHeight")).setCurrentValue(realWorld.z);

                // Runs once per light, so an empty light list produces an empty Solution, and that
                // Solution is still queued below.
                renderLights.addEntity(aLight);
            }

            // Add the lights to the 3D view's solution through the command module on the event queue
            ICEEventQueue.scheduleEvent(new IceQueueExecutable("Create array of lights") {
                // Runs later on the ICE event queue, after this loop has finished filling
                // renderLights. Because renderLights is final, the task sees the whole set.
                public void executeTask() {
                    CommandModule module = CommandModule.getInstance(controlView3D.getSolution());
                    module.executeAddSolutionCommand(controlView3D, renderLights, new Point3f());
                }
            });

            // The notice is shown only when the option was on. The option is then switched off in
            // every case.
            if (IceRender.getOptionsToRenderWith().getBoolean("enableArrayOfLights")) {
                IceOptionPane.showMessageDialog(ice3dPanel, "The automatic creation and placement of the Array of Lights has been turned off\nsince these lights have been created." + "\n\nTo re-enable it, click \"Automatically add lights\" under the \"Array of Lights\"\nsection of the \"Lights\" tab of the ICErender Settings dialog.", "ICErender Settings Changed", JOptionPane.PLAIN_MESSAGE);
            }
            IceRender.getOptionsToRenderWith().set("enableArrayOfLights", false);
        }
    };

    private AbstractAction helpIceRenderAction = new AbstractAction("ICErender Help") {
        public void actionPerformed(ActionEvent e) {
            Render3D.logger.info("Executing action: ICErender Help");
            // Opens the ICErender help page through the shared help frame.
            IceHelpLoadFrame.loadHelpICE("icerender.htm");
        }
    };

    /**
     * dofSetEnabled sets its tick mark from outside this class.
     */
    private JCheckBoxMenuItem dofEnabledCheck = new JCheckBoxMenuItem("Depth of Field effect on");

    private AbstractAction dofEnabledAction = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
            // Reads the check box's current state and copies it into the shared depth-of-field
            // settings.
            ControlView3D.getDOFEffectSettings().setDofEnabled(dofEnabledCheck.isSelected());
        }
    };

    private JCheckBoxMenuItem dofShowControlsCheck = new JCheckBoxMenuItem("Show Depth of Field controls");

    private AbstractAction dofShowControlsAction = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
        }
    };

    /**
     * Returned by getDOFEditItem. The separate debug item below goes into the Developer menu and
     * opens DepthOfFieldDialog instead.
     */
    private JMenuItem dofEditDialogMenuItem = new JMenuItem("Edit Depth of Field...");

    private JMenuItem dofEditDialogDebugMenuItem = new JMenuItem("Edit Depth of Field...");

    private AbstractAction dofEditDialogAction = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
            // Opens the depth-of-field controls on the HUD of any ControlView3D instance. The null
            // argument means no bookmark scene is passed.
            ControlView3D.getAnInstance().getIvDesktopHud().showDOFUI(null);
        }
    };

    private AbstractAction dofEditDialogDebugAction = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
            // The dialog is obtained only for the effect of getInstance, and the returned value is
            // not kept.
            DepthOfFieldDialog.getInstance(null);
        }
    };

    private AbstractAction memoryTestAddShapesAction = new AbstractAction("Memory test - add shapes") {
        public void actionPerformed(ActionEvent e) {
            // Toggles a static debug switch that adds shapes, as used for memory tests.
            ControlView3D.toggleDebugAddShapes();
        }
    };

    private AbstractAction cameraControlDialogAction = new AbstractAction("Camera Control Dialog") {
        public void actionPerformed(ActionEvent e) {
            CameraDialog.open();
        }
    };

    /**
     * Lives in the ICErender menu. Its tick mark is set from the "enableArrayOfLights" option,
     * both by its own action and by updateMenuItems.
     */
    private JCheckBoxMenuItem autoPlaceLights = new JCheckBoxMenuItem("Automatically add lights");

    private AbstractAction autoPlaceLightsAction = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
            // Acts only when the event comes from the check box. Both the box and the option are
            // set to the negation of the current option, so the box always ends up matching the
            // new value whatever Swing's own toggle did. With the option true, both become false.
            if (e.getSource() == autoPlaceLights) {
                autoPlaceLights.setSelected(!IceRender.getOptionsToRenderWith().getBoolean("enableArrayOfLights"));
                FinalRenderOptionsDialog.setAutoPlaceLightsOption(null, IceRender.getOptionsToRenderWith(), !IceRender.getOptionsToRenderWith().getBoolean("enableArrayOfLights"));
                // The lighting is rebuilt so the change to the array of lights shows at once.
                controlView3D.rebuildLighting(); // Need to rebuild the lighting now
            }
        }
    };

    private JCheckBoxMenuItem toggleCamControlsCB;

    private AbstractAction toggleCameraControlsIVAction = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
            IvHud hud = ControlView3D.getAnInstance().getIvDesktopHud();
            // Logs the state that toggleCameraControls is about to produce, the negation of the
            // HUD's current state, or "no hud" when there is no HUD.
            logger.info("toggle Camera Controls : new state : " + (hud != null ? !hud.isShowdofui() : "no hud"));
            toggleCameraControls();
        }
    };

	// Check box menu items for the render presets, and for the automatic render presets.
	private ArrayList<JCheckBoxMenuItem> iceRenderPresetCheckMenuItem = new ArrayList<JCheckBoxMenuItem>();

    /**
     * Exactly one preset item stays selected. The item's position in the list is passed as the
     * preset number, so clicking the third item loads preset 2 under that item's text.
     */
    private AbstractAction presetAction = new AbstractAction("Preset Action") {
        public void actionPerformed(ActionEvent e) {
            for (int i = 0; i < iceRenderPresetCheckMenuItem.size(); i++) {
                if (e.getSource() == iceRenderPresetCheckMenuItem.get(i)) {
                    iceRenderPresetCheckMenuItem.get(i).setSelected(true);
                    FinalRenderOptionsDialog.loadPresetSettingsOption(null, IceRender.getOptionsToRenderWith(), i, iceRenderPresetCheckMenuItem.get(i).getText(), false);
                    controlView3D.rebuildLighting(); // Need to rebuild the lighting now
                } else {
                    iceRenderPresetCheckMenuItem.get(i).setSelected(false);
                }
            }
        }
    };

    /**
     * Holds the last auto preset picked. autoPresetAction overwrites it from the clicked item's
     * position.
     */
    AutoRenderOptions.AutoPresetChoices iceRenderAutoPresetChoice = AutoRenderOptions.AutoPresetChoices.MEDIUM;

    /**
     * Filled by updateAutoPresetsMenu in the order Small, Medium, Large, Custom. autoPresetAction
     * maps the position i to AutoPresetChoices.values()[i], so this order must match the enum
     * order.
     */
    private ArrayList<JCheckBoxMenuItem> iceRenderAutoPresetCheckMenuItem = new ArrayList<JCheckBoxMenuItem>();

    private AbstractAction autoPresetAction = new AbstractAction("Auto Preset Action") {
        // The work runs on a new thread rather than the event thread, including the custom-size
        // dialog.
        public void actionPerformed(final ActionEvent evt) {
            new Thread("Auto Preset Menu Thread") {
                @Override
                public void run() {
                    logger.info("Set Auto Render custom width/height");

                    // set check boxes
                    for (int i = 0; i < iceRenderAutoPresetCheckMenuItem.size(); i++) {
                        // If the fourth item, Custom, is clicked, the choice becomes values()[3].
                        // The dialog below runs only if that entry is CUSTOM.
                        if (evt.getSource() == iceRenderAutoPresetCheckMenuItem.get(i)) {
                            iceRenderAutoPresetCheckMenuItem.get(i).setSelected(true);
                            iceRenderAutoPresetChoice = AutoRenderOptions.AutoPresetChoices.values()[i];
                        } else {
                            iceRenderAutoPresetCheckMenuItem.get(i).setSelected(false);
                        }
                    }
                    AutoRenderOptions autoRenderOptions = IceRender.getAutoOptionsToRenderWith();
                    // The choice is stored in the shared auto render options before any custom
                    // size is asked for.
                    autoRenderOptions.setPresetChoice(iceRenderAutoPresetChoice);

                    if (iceRenderAutoPresetChoice == AutoRenderOptions.AutoPresetChoices.CUSTOM) {
                        // Launch dialog to allow user to specify width and height of final output
                        ScreenCaptureDialog dialog = new ScreenCaptureDialog(getInstance(), true, false, false);
                        if (dialog.okSelected()) {
                            // Both values are overwritten on every path, so the -1 start values
                            // never reach the options.
                            int width = -1, height = -1;
                            // With SCREEN_SIZE, the current canvas size is used and
                            // useCurrentScreenSize is set, so updateAutoRenderCustomMenuItem
                            // re-reads the canvas size when the window is resized. Otherwise the
                            // typed size stays fixed.
                            if (ScreenCaptureDialog.getResolutionChoice() == ScreenCaptureDialog.ResolutionChoice.SCREEN_SIZE) {
                                width = Ice3d.ice3dClient.get3dCanvasWidth();
                                height = Ice3d.ice3dClient.get3dCanvasHeight();
                                autoRenderOptions.setUseCurrentScreenSize(true);
                            } else {
                                width = ScreenCaptureDialog.getScreenCaptureWidth();
                                height = ScreenCaptureDialog.getScreenCaptureHeight();
                                autoRenderOptions.setUseCurrentScreenSize(false);
                            }
                            autoRenderOptions.setWidth(width);
                            autoRenderOptions.setHeight(height);

                            // Relabels the last auto preset item, for example as "Custom
                            // (1280x720)".
                            updateAutoRenderCustomMenuItem();
                        }
                    }
                }
            }.start();
        }
    };

    private AbstractAction produceAmbientOcclusionAction = new AbstractAction("Ambient Occlusion Test") {
        public void actionPerformed(ActionEvent e) {
            // Ambient occlusion runs on a new, unnamed thread and is given the static instance
            // rather than this object.
            new Thread() {
                @Override
                public void run() {
                    controlView3D.produceAmbientOcclusion(instance);
                }
            }.start();
        }
    };

    private AbstractAction outputPositionAction = new AbstractAction("Camera Position") {
        public void actionPerformed(ActionEvent e) {
            // The Scene Stats submenu entries print camera position and vertex counts through
            // controlView3D.
            controlView3D.outputPosition();
        }
    };

    private AbstractAction verticesActionAction = new AbstractAction("Number of Vertices") {
        public void actionPerformed(ActionEvent e) {
            controlView3D.outputVertices();
        }
    };

    private AbstractAction selectedVerticesActionAction = new AbstractAction("Number of Vertices Of Selected") {
        public void actionPerformed(ActionEvent e) {
            // The true argument limits the count to the selected entities.
            controlView3D.outputVertices(true);
        }
    };

    private AbstractAction analyzeSceneVertices = new AbstractAction("Analyze weightiness of scene graph by Entity - UI") {
        public void actionPerformed(ActionEvent e) {
            // The two flags pick UI output or logger output, as the two action names show.
            SceneGraphAnalyzer.analyze(true, false);
        }
    };

    private AbstractAction analyzeSceneVerticesLogger = new AbstractAction("Analyze weightiness of scene graph by Entity - logger") {
        public void actionPerformed(ActionEvent e) {
            SceneGraphAnalyzer.analyze(false, true);
        }
    };

    /**
     * The three static debug flags below are flipped by their actions and read through
     * isShowPickingLocationsAllActive, isShowClusterCenterLocationsDebug and
     * isShowPickingLocationsNearestActive.
     */
    private static boolean isDebugPickingLocationsAllEnabled = false;

    private AbstractAction debugPickingLocationsAll = new AbstractAction("Debug Picking Locations - ALL") {
        public void actionPerformed(ActionEvent e) {
            isDebugPickingLocationsAllEnabled = !isDebugPickingLocationsAllEnabled;
        }
    };

    private static boolean isShowClusterCenterLocationsDebug = false;

    private AbstractAction debugShowClusterCenters = new AbstractAction("Debug - Show Cluster Centers") {
        public void actionPerformed(ActionEvent e) {
            isShowClusterCenterLocationsDebug = !isShowClusterCenterLocationsDebug;
        }
    };

    /**
     * Wraps the cluster-center action, so the tick mark and the static flag change together on
     * each click.
     */
    private JCheckBoxMenuItem debugShowClusterCentersCheckBox = new JCheckBoxMenuItem(debugShowClusterCenters);

    private static boolean isDebugPickingLocationsNearestEnabled = false;

    private AbstractAction debugPickingLocationsNearest = new AbstractAction("Debug Picking Locations - Nearest") {
        public void actionPerformed(ActionEvent e) {
            isDebugPickingLocationsNearestEnabled = !isDebugPickingLocationsNearestEnabled;
        }
    };

    private AbstractAction solutionDebugAction = new AbstractAction("Current Solution") {
        public void actionPerformed(ActionEvent e) {
            // Opens a debug tree of the current solution, owned by this frame.
            new ICEDebugTree(Render3D.this, "Current Solution", solution, false);
        }
    };

    private AbstractAction show3DElectricalCables = new AbstractAction("Show 3D Electrical Cables") {
        public void actionPerformed(ActionEvent e) {
            // Toggles 3D wires. This item is added only in one-ICE mode or when a plugin feature
            // adapter asks for electrical cables.
            controlView3D.toggle3DWires();
        }
    };

    private AbstractAction start3DMouse = new AbstractAction("Start 3Dconnexion Navigator") {
        public void actionPerformed(ActionEvent e) {
            // The navigator is stopped before it is started on every click of this item.
            controlView3D.stop3DMouse();
            controlView3D.start3DMouse();
        }
    };

    private AbstractAction stop3DMouse = new AbstractAction("Stop 3Dconnexion Navigator") {
        public void actionPerformed(ActionEvent e) {
            controlView3D.stop3DMouse();
        }
    };

    private AbstractAction shadeObjects = new AbstractAction("Shade/Bake Objects") {
        public void actionPerformed(ActionEvent e) {
            // The iterator is taken on the calling thread. If nothing is selected, no task is
            // queued at all.
            final Iterator selectedItems = solution.getSelectedEntityIterator();
            if (selectedItems.hasNext()) {
                ICEEventQueue.scheduleEvent(new IceQueueExecutable("Shade/Bake Objects") {
                    public void executeTask() {
                        ArrayList list = new ArrayList(1);
                        // The same iterator is drained later, when the queued task runs. Only
                        // TransformableEntity selections contribute their ice branches, so a
                        // selection with no such entity shades nothing.
                        while (selectedItems.hasNext()) {
                            Selectable selectable = (Selectable) selectedItems.next();
                            if (selectable instanceof TransformableEntity) {
                                list.add(((TransformableEntity) selectable).getIceBranch());
                            }
                        }
                        if (!list.isEmpty()) {
                            AmbientOcclusionShading.shade3dShapes(list);
                        }
                    }
                });
            }
        }
    };

    private AbstractAction doorAnimationDebug = new AbstractAction("Toggle Door Animation") {
        public void actionPerformed(ActionEvent e) {
            controlView3D.toggleDoorAnimation();
        }
    };

    /**
     * Public and wrapped around the door-animation action, so its tick mark and the animation
     * toggle change on the same click.
     */
    public JCheckBoxMenuItem animationCheckState = new JCheckBoxMenuItem(doorAnimationDebug);

    private AbstractAction openAllDoors = new AbstractAction("Open All Doors") {
        public void actionPerformed(ActionEvent e) {
            controlView3D.openAllAvailableDoors();
        }
    };

    private IceEventAction draw2dOn3dFloor = new IceEventAction("Draw 2D On 3D Floor") {
        public void iceEventActionPerformed(ActionEvent e) {
            controlView3D.toggleDraw2dOn3dFloor();
        }
    };

    /**
     * The two debug check boxes in the Developer menu wrap IceEventActions, so each click calls
     * the matching toggle on controlView3D.
     */
    public JCheckBoxMenuItem draw2dOn3dFloorCheckBox = new JCheckBoxMenuItem(draw2dOn3dFloor);

    private IceEventAction draw3dOrthogonal = new IceEventAction("Draw 3D Orthogonally") {
        public void iceEventActionPerformed(ActionEvent e) {
            controlView3D.toggleDraw3dOrthogonal();
        }
    };

    public JCheckBoxMenuItem draw3dOrthogonalCheckBox = new JCheckBoxMenuItem(draw3dOrthogonal);

    private AbstractAction matrixViewerAction = new AbstractAction("Matrix Viewer") {
        public void actionPerformed(ActionEvent e) {
            // The matrix viewer gets the current solution and this frame, and is run as a Runnable
            // on its own named thread.
            MatrixViewer mfv = new MatrixViewer(solution, null, Render3D.this);
            mfv.getMVPanel().setRender2DLink(null);  // opened from render3d
            (new Thread(mfv, "Render3D.matrixViewerAction")).start();
        }
    };

    private AbstractAction toggleWireFrameAction = new AbstractAction("Wireframe") {
        public void actionPerformed(ActionEvent e) {
            // Starting from solid = true, the first click switches to wireframe and sets solid to
            // false, and the next click switches back.
            if (!solid) {
                controlView3D.switchToSolid();
                solid = true;
            } else {
                controlView3D.switchToWireFrame();
                solid = false;
            }
        }
    };

    /**
     * Also the starting value of current3dStyle.
     */
    private static final FinalRenderOptions.Styles3DEnum DEFAULT_3D_STYLE = FinalRenderOptions.Styles3DEnum.CLASSIC;

    /**
     * Static, so the style is shared by every window and by the static set3dStyle and
     * update3DStyleUI. Each new window's menu reads it when it is built.
     */
    private static FinalRenderOptions.Styles3DEnum current3dStyle = DEFAULT_3D_STYLE;

    private AbstractAction classicStyleAction = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
            // Choosing by ordinal makes set3dStyle pick that exact style rather than step to the
            // next one.
            set3dStyle(FinalRenderOptions.Styles3DEnum.CLASSIC.ordinal());
        }
    };

    private AbstractAction revealStyleAction = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
            set3dStyle(FinalRenderOptions.Styles3DEnum.REVEAL.ordinal());
        }
    };

    private AbstractAction settings3DStylesAction = new AbstractAction("Styles Settings...") {
        public void actionPerformed(ActionEvent e) {
            // Same dialog as the render settings, opened in the 3D-styles-only context.
            openIceRenderSettings(FinalRenderOptionsDialog.RenderSettingsContext.ONLY_3D_STYLES);
        }
    };

	//progress bar components
	ICEProgressBar progressBar = new ICEProgressBar();
	/**
	 * The low-memory warning, holding its label and a Try Again button. updateInfoPanelCore shows
	 * it and brings it to the front only while memory is too low.
	 */
	private JPanel notUpdatingPanel = null;
	/**
	 * The clay warning. It is shown only when memory is not low and clay is enabled.
	 */
	private JPanel clayMessagePanel = null;

	/**
	 * Layered pane holding both warnings. Its preferred width is switched between 470, 270 and 1
	 * so that the strip takes space only for the warning shown.
	 */
	private JLayeredPane layerPanel = null;
	private JPanel infoPanel = null;
	/**
	 * Match the 470 and 270 pixel widths written out in the constructor and in
	 * updateInfoPanelCore.
	 */
	private static final int NOT_UPDATING_PANEL_WIDTH = 470;
	private static final int CLAY_MESSAGE_PANEL_WIDTH = 270;

	/**
	 * Same text as the name of optionsFinalRenderAction.
	 */
	public static final String ICE_RENDER_SETTINGS_MENU_ITEM_STR = "Render settings...";

	/**
	 * forceRefreshAction sets it and clamps negative input to 0.
	 */
	public static float FORCE_REFRESH_SECS = 2; // seconds to wait before forcing the 3D window to re-render
	/**
	 * Static. windowActivated sets it and windowDeactivated clears it. MouseMenuAdapter opens its
	 * hover popups only while it is true.
	 */
	private static boolean isActive = false;

    static {
        // The static block runs once, when the class is first loaded and before any window is
        // built. It starts by initialising the Ice3dClient.
        Ice3dClient.init();
        // Move DLLs into the java library path here.
        String userdir = System.getProperty("user.dir");
        // This step needs the sun.arch.data.model property to be set, since contains is called on
        // its value.
        String arch = System.getProperty("sun.arch.data.model");

        String xithForArchitecture = "Xith64bit";
        String xithForArchitecture32 = "Xith32bit";

        String frForArchitecture = null;
        String frForArchitecture32 = null;

        // Any value containing "64", such as "64", selects the 64-bit Xith and fr folders. Every
        // other value selects the 32-bit ones.
        if (arch.contains("64")) {
            xithForArchitecture = "Xith64bit";
            frForArchitecture = "fr64bit";
        } else {
            xithForArchitecture = "Xith32bit";
            frForArchitecture = "fr32bit";
        }

        // Both native library folders are copied from the working directory into the Java library
        // path here, before any window is created.
        FileUtilities.copyToJavaLibraryPath(userdir, xithForArchitecture);
        FileUtilities.copyToJavaLibraryPath(userdir, frForArchitecture);
    }

	/**
	 * Size from the last show3DView call. applyDefaultProperties uses it as the default window
	 * size.
	 */
	private int configurableWidth;
	private int configurableHeight;

	private IceToolbarButton viveButton;
	private IceToolbarButton vrButton;
	private IceToolbarButton vrButtonExternal; // for icevr -- unity
	/**
	 * The ICEscapes buttons are only set through registerIceScapesButton and
	 * registerIceScapesButtonExternal, and the freeze and reset helpers check them for null.
	 */
	private IceToolbarButton iceScapes3DButton;
	private IceToolbarButton iceScapes3DButtonExternal;

	private IceToolbarButton iceRealityButton;

	/**
	 * Set from outside through setClayCatalogEncountered. isClayEnabled combines it with the clay
	 * filter state.
	 */
	private static boolean clayCatalogEncountered;
    /**
     * A fair lock, so waiting threads get it in arrival order. The three-argument getInstance
     * takes its write lock while it creates or reuses the instance.
     */
    public static ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock(true);
    private static ReentrantReadWriteLock.WriteLock wLock = rwLock.writeLock();

    // Set once the render loop thread is launched; while set, show3D does nothing.
    public static boolean initializing3D = false;

	//=============
	//ACTions
	//=============
	public AbstractAction deleteAction = new IceEventAction("Delete") {
		// Serial version id for this anonymous action class.
		private static final long serialVersionUID = 1L;

		public void iceEventActionPerformed(ActionEvent e) {
			// Deletes through the command module of controlView3D's own solution.
			controlView3D.getCommandModule().executeDeleteCommand(controlView3D.getSolution());
		}
	};

    public AbstractAction saveAction = new AbstractAction("Save screenshot") {
        @Override
        public void actionPerformed(ActionEvent e) {
            // Screenshot saving is scheduled by the renderer rather than done on the spot.
            controlView3D.scheduleScreenShot();
        }
    };

    public AbstractAction exportIFC = new AbstractAction("Export IFC file...") {
        @Override
        public void actionPerformed(ActionEvent e) {
            // Both export actions queue their work on the ICE event queue instead of running it in
            // the click handler.
            ICEEventQueue.scheduleEvent(new ExportIFCAction());
        }
    };

    public AbstractAction exportWRL = new AbstractAction("Export WRL file...") {
        @Override
        public void actionPerformed(ActionEvent e) {
            ICEEventQueue.scheduleEvent(new ExportWRLAction());
        }
    };

    /**
     * Instance field initialisers run after all static initialisation, so
     * SCENES_OR_BOOKMARKS_STRING, declared further down, already holds its value when this name is
     * built.
     */
    public AbstractAction saveBookmarksAction = new AbstractAction("Save screenshots of all "
            + SCENES_OR_BOOKMARKS_STRING) {
        @Override
        public void actionPerformed(ActionEvent e) {
            // Captures every bookmark through the renderer.
            controlView3D.doCaptureAllBookmarks();
        }
    };

	private static final String saveScreenShotsForQuoteString = "Save selected screenshots for Quote";
    public AbstractAction generateScreenshotsAction = new AbstractAction("Save selected screenshots for Quote") {
        @Override
        public void actionPerformed(ActionEvent e) {
            // saving runs off the event thread
            new Thread("Save selected screenshots for Quote Thread") {
                @Override
                public void run() {
                    // Runs on its own named thread, started from the click handler.
                    controlView3D.saveBookmarksForProposal(true);
                }
            }.start();
        }
    };

	public AbstractAction bookmarkFromSelectedAction = new AbstractAction("Create " + SCENE_OR_BOOKMARK_STRING + " from selected items") {
		public void actionPerformed(ActionEvent e) {
			// The name uses the "Scene" or "Bookmark" word chosen once when the class loads.
			controlView3D.createBookmarkFromSelected();
		}
	};

    /** Hides this window. */
    private AbstractAction closeAction = new AbstractAction("Close 3D view") {
        @Override
        public void actionPerformed(ActionEvent e) {
            setVisible(false); // does not dispose.. so it just hides
        }
    };

    /**
     * Chosen once, at class load, from the ICEvision setting: "Scene" when ICEvision is enabled,
     * otherwise "Bookmark". It then feeds every label built from it.
     */
    public static final String SCENE_OR_BOOKMARK_STRING = (IceBoxConfiguration.isIceVisionEnabled()) ? "Scene" : "Bookmark";

    /**
     * Plural form, for example "Scenes" or "Bookmarks".
     */
    public static final String SCENES_OR_BOOKMARKS_STRING = SCENE_OR_BOOKMARK_STRING + "s";

	private AbstractAction bookmarkAction = new AbstractAction(SCENES_OR_BOOKMARKS_STRING + "...")
	{
		public void actionPerformed(ActionEvent e)
		{
			controlView3D.openBookmarkFrame();
		}
	};

	private AbstractAction playBookmarkAction = new AbstractAction("Play " + SCENES_OR_BOOKMARKS_STRING) {
		public void actionPerformed(ActionEvent e) {
			controlView3D.playBookMarks(false);
			// Focus goes back to the 3D panel after play starts, so keyboard input reaches the 3D
			// view.
			ice3dPanel.requestFocus();
		}
	};

	private AbstractAction stopLoopBookmarkAction = new AbstractAction("Stop")
	{
		public void actionPerformed(ActionEvent e)
		{
			controlView3D.stopLoopBookMarks();
		}
	};

	private AbstractAction spinAction = new AbstractAction("Spin") {
		public void actionPerformed(ActionEvent e) {
			// One button both starts and stops the spin, using the renderer's current spin state.
			if (controlView3D.isSpinOn()) {
				controlView3D.stopCameraSpin();
			}
			else {
				controlView3D.startCameraSpin();
			}
		}
	};

	private AbstractAction iLinesAction = new AbstractAction("ILines") {
		public void actionPerformed(ActionEvent e) {
			controlView3D.toggleILines();
		}
	};

    /**
     * Each navigation menu item makes a single step call on controlView3D per click.
     * windowDeactivated cancels the scheduled motions of the same kinds.
     */
    private AbstractAction moveForwardAction = new AbstractAction("Forward  (W or Up arrow)") {
        @Override
        public void actionPerformed(ActionEvent e) {
            controlView3D.moveForward();
        }
    };

	private AbstractAction gameModeAction = new AbstractAction("Game Mode") {
		public void actionPerformed(ActionEvent e) {
			// Calls the static game-mode toggle, which works through the static ice3dPanel field.
			gameModeAction();
		}
	};

    private AbstractAction moveBackwardAction = new AbstractAction("Backward  (S or Down arrow)") {
        @Override
        public void actionPerformed(ActionEvent e) {
            controlView3D.moveReverse();
        }
    };
    private AbstractAction moveLeftAction = new AbstractAction("Left  (Q or Left arrow)") {
        @Override
        public void actionPerformed(ActionEvent e) {
            controlView3D.moveLeft();
        }
    };
    private AbstractAction moveRightAction = new AbstractAction("Right  (E or Right arrow)") {
        @Override
        public void actionPerformed(ActionEvent e) {
            controlView3D.moveRight();
        }
    };
    private AbstractAction moveUpAction = new AbstractAction("Up  (Shift + Up arrow)") {
        @Override
        public void actionPerformed(ActionEvent e) {
            controlView3D.cameraLiftUp();
        }
    };
    private AbstractAction moveDownAction = new AbstractAction("Down  (Shift + Down arrow)") {
        @Override
        public void actionPerformed(ActionEvent e) {
            controlView3D.cameraLiftDown();
        }
    };
	private AbstractAction rotateLeftAction = new AbstractAction("Turn Left  (A or Shift + Left arrow)") {
		public void actionPerformed(ActionEvent e) {
			controlView3D.rotateLeft();
		}
	};
	private AbstractAction rotateRightAction = new AbstractAction("Turn Right  (D or Shift + Right arrow)") {
		public void actionPerformed(ActionEvent e) {
			controlView3D.rotateRight();
		}
	};
	private AbstractAction tiltUpAction = new AbstractAction("Tilt Up  (Page up)") {
		public void actionPerformed(ActionEvent e) {
			controlView3D.cameraTiltUp();
		}
	};
	private AbstractAction tiltDownAction = new AbstractAction("Tilt Down  (Page down)") {
		public void actionPerformed(ActionEvent e) {
			controlView3D.cameraTiltDown();
		}
	};

	private AbstractAction layerControlAction = new AbstractAction("Layers...") {
		public void actionPerformed(ActionEvent e) {
			// Needs mainPanel, and the Tools menu adds this item only when mainPanel is not null.
			mainPanel.showLayerControl();
		}
	};

	public AbstractAction resetViewAction = new AbstractAction("Reset view")
	{
		public void actionPerformed(ActionEvent e)
		{
			controlView3D.resetView(true);
		}
	};

	public AbstractAction levelViewAction = new AbstractAction("Level View")
	{
		public void actionPerformed(ActionEvent e)
		{
			controlView3D.levelView(true);
		}
	};

	public AbstractAction overheadViewAction = new AbstractAction("Overhead View")
	{
		public void actionPerformed(ActionEvent e)
		{
			controlView3D.gotoOverhead();
		}
	};

	private AbstractAction rebuildAction = new AbstractAction("Rebuild") {
		public void actionPerformed(ActionEvent e) {
			// Rebuild (Developer menu) and Refresh (toolbar) both resolve the solution again.
			controlView3D.resolveSolution();
		}
	};

	public AbstractAction resolveAction = new AbstractAction("Refresh")
	{
		public void actionPerformed(ActionEvent e)
		{
			controlView3D.resolveSolution();
		}
	};

	public AbstractAction dofFocusOnSelected = new AbstractAction() {
		public void actionPerformed(ActionEvent e) {
			controlView3D.dofFocusOnSelected();
		}
	};

	public AbstractAction redrawAction = new AbstractAction("Redraw") {
		public void actionPerformed(ActionEvent e) {
			// Goes through the static ice3dPanel's renderer with a null argument.
			ice3dPanel.getRenderer().dataModelChanged(null);
		}
	};

	private AbstractAction forceRefreshAction = new AbstractAction("Set Time to Refresh 3D") {
		public void actionPerformed(ActionEvent e) {
			// The current value is offered as the default text.
			String result = (String) IceOptionPane.showInputDialog(Render3D.this, "Enter time to wait (in seconds) to force the 3d window to re-render.", "Re-render Update Time", JOptionPane.PLAIN_MESSAGE, null, null, "" + FORCE_REFRESH_SECS);
			// Cancel (null) or empty input keeps the old value. Negative numbers become 0, so "-3"
			// sets 0, while "abc" fails to parse and is ignored.
			if (result != null && result.length() > 0) {
				try {
					float newVal = Float.parseFloat(result);
					if (newVal < 0) {
						newVal = 0;
					}
					FORCE_REFRESH_SECS = newVal;
				}
				catch (NumberFormatException nfe) {
				}
			}
		}
	};

	private AbstractAction toggleSuperShapesAction = new AbstractAction("Toggle SuperShapes (Requires Refresh)") {
		public void actionPerformed(ActionEvent e) {
			// Toggles the super-shape factory globally. As the name says, the scene must be
			// refreshed to see the change.
			SuperShapeFactory.getSingleton().toggleSuperShapes();
		}
	};

	private AbstractAction sceneStats = new AbstractAction("Scene Stats") {
		public void actionPerformed(ActionEvent e) {
			controlView3D.runStats();
		}
	};

	private AbstractAction iceVisionSettings = new AbstractAction("ICEvision Cloud Login Settings...") {
		// Synchronised on the action object, and shows the one shared settings dialog.
		public synchronized void actionPerformed(ActionEvent e) {
			ICEvisionSettingsDialog.getInstance().setVisible(true);
		}
	};

	private AbstractAction recordVideoAction = new AbstractAction("Export Video...") {
		public void actionPerformed(ActionEvent e) {
			IVVideoOverseer.getInstance().startvideoExport();
		}
	};

	/**
	 * Built on first use and reused, so the dialog keeps its state between exports.
	 */
	IceYoutubeDialog youtubeCredDialog = null;
	private AbstractAction recordVideoYoutubeAction = new AbstractAction("Export to YouTube...") {
		public void actionPerformed(ActionEvent e) {
			if (youtubeCredDialog == null) {
				youtubeCredDialog = new IceYoutubeDialog(controlView3D.getParentFrame());
			}
			// The YouTube export starts only if a credential came back and the dialog reports that
			// an upload is allowed.
			Credential cred = youtubeCredDialog.showDialog();
			if (cred != null && youtubeCredDialog.isCanUpload()) {
				IVVideoOverseer.getInstance().startYoutubeExport(cred, youtubeCredDialog.getVideoName(), youtubeCredDialog.getVideoDesc());
			}
		}
	};

	private AbstractAction chooseAudioAction = new AbstractAction("Background Audio...") {
		public void actionPerformed(ActionEvent e) {
			// The music dialog is a static shared field, created on first use with the renderer's
			// parent frame.
			if (MusicDialog.musicDialog == null) {
				MusicDialog.musicDialog = new MusicDialog(controlView3D.getParentFrame(), true);
			}
			// Bookmark playback is stopped before the audio dialog opens.
			Ice3d.ice3dClient.actionStopPlayBookmarks();
			MusicDialog.musicDialog.setVisible(true);
		}
	};

	private AbstractAction assignMaterialsAction = new AbstractAction("Assign FX Finishes") {
		public void actionPerformed(ActionEvent e) {
			// Turning the flag on before the tool opens makes picked shapes show while finishes
			// are assigned. The check box is then updated to match.
			showPickedUV3 = true;
			if (Render3D.this.showPickedUV3CheckBox != null) {
				Render3D.this.showPickedUV3CheckBox.setSelected(showPickedUV3);
			}
			FxFinishesAssigner.open();
		}
	};

	private AbstractAction viewMaterialsAction = new AbstractAction("View FX Finishes") {
		public void actionPerformed(ActionEvent e) {
			// Same flag setting and check box update as the assign action, before the viewer
			// opens.
			showPickedUV3 = true;
			if (Render3D.this.showPickedUV3CheckBox != null) {
				Render3D.this.showPickedUV3CheckBox.setSelected(showPickedUV3);
			}
			FxFinishesViewer.open();
		}
	};

	private AbstractAction entityVisibilityAction = new AbstractAction("Entity Visibility") {
		public void actionPerformed(ActionEvent e) {
			// Each visibility viewer is opened through its own static open method.
			SceneGraphVisibilityViewer.open();
		}
	};

	private AbstractAction shapesVisibilityAction = new AbstractAction("Shapes Visibility") {
		public void actionPerformed(ActionEvent e) {
			ShapesVisibilityViewer.open();
		}
	};

	private AbstractAction glassEffectAction = new AbstractAction("Glass Effect Options") {
		// The frame and combo box belong to this action object. They are built on the first click
		// and shown again on later clicks.
		JFrame glassEffectFrame;

		JComboBox comboBox;

		public void actionPerformed(ActionEvent e) {
			// The options frame is built on first use and reused afterwards
			if (glassEffectFrame == null) {
				glassEffectFrame = new JFrame("Glass Effect");
				glassEffectFrame.setSize(340, 150);
				glassEffectFrame.setAlwaysOnTop(true);
				JPanel mainPanel = new JPanel();
				mainPanel.setLayout(null);
				mainPanel.setBounds(0, 0, glassEffectFrame.getWidth(), glassEffectFrame.getHeight());
				// Items are the enum's toString values in enum order, so a selected index maps
				// straight back to FixedGlassType.values()[index].
				Ice3dAppearance.FixedGlassType[] types = Ice3dAppearance.FixedGlassType.values();
				String[] items = new String[types.length];
				for (int i = 0; i < types.length; ++i) {
					items[i] = types[i].toString();
				}
				comboBox = new JComboBox<String>(items);
				// The default is selected before the listener is added, so building the combo box
				// does not fire setCurrentGlassType.
				comboBox.setSelectedIndex(Ice3dAppearance.DEFAULT_GLASS_TYPE.ordinal());
				comboBox.addActionListener(new AbstractAction() {
					public void actionPerformed(ActionEvent e) {
						int index = comboBox.getSelectedIndex();
						Ice3dAppearance.setCurrentGlassType(Ice3dAppearance.FixedGlassType.values()[index], controlView3D);
					}
				});
				comboBox.setBounds(10, 10, 260, 30);
				mainPanel.add(comboBox);
				// The check box starts from the current tone-glass setting.
				JCheckBox cb = new JCheckBox("Lower reflectivity for more opaque glass",
						SceneGraphShaderManager.getToneGlassReflectivity());
				cb.setBounds(10, 50, 260, 20);
				mainPanel.add(cb);
				cb.addActionListener(new AbstractAction() {
					public void actionPerformed(ActionEvent e) {
						boolean toned = ((JCheckBox) e.getSource()).isSelected();
						// After the reflectivity setting changes, the current glass type is
						// applied again and the shaders are refreshed, so the new setting takes
						// effect.
						SceneGraphShaderManager.setToneGlassReflectivity(toned);
						Ice3dAppearance.setCurrentGlassType(Ice3dAppearance.getCurrentGlassType(), controlView3D);
						refreshShaders();
					}
				});
				glassEffectFrame.getContentPane().add(mainPanel);
			}
			glassEffectFrame.setVisible(true);
		}
	};

	private AbstractAction materialsAction = new AbstractAction("Edit FX Finishes") {
		public void actionPerformed(ActionEvent e) {
			// Same flag setting and check box update as the other FX Finishes actions, before the
			// editor opens.
			showPickedUV3 = true;
			if (Render3D.this.showPickedUV3CheckBox != null) {
				Render3D.this.showPickedUV3CheckBox.setSelected(showPickedUV3);
			}
			FxFinishesEditor.open();
		}
	};

	//---------------------------------------------------------------------------------------------------------
	// Chrome Material Action Listener [DEBUG]
    private static float chromeReflectivity = 0.8f;

    private AbstractAction settingsRenderStylesAction = new AbstractAction("Styles Settings...") {
        public void actionPerformed(ActionEvent actionEvent) {
            // Opens the same dialog context as optionsFinalRenderAction, for the Photo Style
            // Settings menu item.
            openIceRenderSettings(FinalRenderOptionsDialog.RenderSettingsContext.ONLY_RENDER_STYLES);
        }
    };

    private static final FinalRenderOptions.RenderStylesEnum DEFAULT_RENDER_STYLE = FinalRenderOptions.RenderStylesEnum.PHOTO;

    public AbstractAction shortcutsAction = new AbstractAction("ICE Shortcut Keys") {
        public void actionPerformed(ActionEvent actionEvent) {
            // Opens the 3D shortcut key document.
            IceBoxMainPanel.load3DShortCutsDocument();
        }
    };

    private AbstractAction aboutAction = new AbstractAction("About") {
        public void actionPerformed(ActionEvent actionEvent) {
            IceBoxMainPanel.showAboutPanel();
        }
    };

    /**
     * Static and cleared the first time toggleDeveloperDefaults runs with isOn true, so that
     * default is applied only once per run.
     */
    private static boolean firstTimeDebugMenuOn = true;

    private AbstractAction pasteAction = new IceEventAction("Paste") {
        public void iceEventActionPerformed(ActionEvent actionEvent) {
            // Pastes with stamp 0 through the paste method, which sends it to the command module.
            Render3D.this.paste(0);
        }
    };

	/**
	 * Volatile because the mouse listener writes it on the event thread while isMousePressed may
	 * be read from other threads.
	 */
	private static volatile boolean mouseIsPressed;

	private AbstractAction chromeMaterialAction = new AbstractAction("Chrome material")
	{
		JFrame frame;
		@Override
		public void actionPerformed(ActionEvent ae)
		{
			// If frame is null, instantiate a chrome-material-select frame
			if(frame==null)
			{
				// The debug frame is built on the first click and then reused. HIDE_ON_CLOSE keeps
				// it alive when closed.
				frame = new JFrame("Chrome material - DEBUG");
				frame.setSize(new Dimension(400, 400));
				
				JPanel panel = new JPanel();
				panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
				
				JLabel label2 = new JLabel("Reflectivity (0-100)");
				label2.setPreferredSize(new Dimension(100, 20));
				label2.setMaximumSize(new Dimension(100, 20));
				panel.add(label2);
				
				// The field shows percent: the 0.8 start value shows as "80.0".
				final JTextField reflField = new JTextField("" + (chromeReflectivity * 100f));
				reflField.setPreferredSize(new Dimension(100, 20));
				reflField.setMaximumSize(new Dimension(100, 20));
				reflField.addActionListener(new ActionListener()
				{
					@Override
					public void actionPerformed(ActionEvent ae)
					{
						try
						{
							// On Enter, the value is clamped to 0..100 and stored as a fraction,
							// so "150" becomes 1.0 and "-5" becomes 0. Text that does not parse
							// resets the value to 0.8 and shows "80.0".
							float a = Float.parseFloat(reflField.getText());
							if(a<0) a=0;
							else if(a>100) a=100;
							chromeReflectivity = a/100;
							ControlView3D.setNeedToRender();
						}
						catch(NumberFormatException e)
						{
							chromeReflectivity = 0.8f;
							reflField.setText("" + (chromeReflectivity * 100f));
						}
					}
				});
				panel.add(reflField);
				
				frame.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
				frame.add(panel);
			}
			
			// Display the frame
			frame.setVisible(true);
		}
	};
	
	private AbstractAction clayModelFilterAction = new AbstractAction("Clay Model Filter")
	{
		JFrame frame;
		@Override
		public void actionPerformed(ActionEvent ae)
		{
			// If frame is null, instantiate a clay-model-filter frame
			if(frame==null)
			{
				// Debug frame built on first click and then reused. Both check boxes start
				// unselected, whatever the filter's current state.
				frame = new JFrame("Clay Model Filter - DEBUG");
				frame.setSize(new Dimension(400, 400));
				
				JPanel panel = new JPanel();
				panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
				
				final JCheckBox enableCheck = new JCheckBox("Enable Clay Filter");
				enableCheck.setPreferredSize(new Dimension(100, 20));
				enableCheck.setSelected(false);
				enableCheck.addActionListener(new AbstractAction()
				{
					public void actionPerformed(ActionEvent ae)
					{
						// Enabling the filter also makes isClayFilterOnlyEnabled and isClayEnabled
						// return true.
						ControlView3D.getColorFilter().setEnabled(enableCheck.isSelected());
						ControlView3D.setNeedToRender();
					}
				});
				panel.add(enableCheck);
				
				final JCheckBox enableCheck2 = new JCheckBox("Force Slow Clay Filter");
				enableCheck2.setPreferredSize(new Dimension(100, 20));
				enableCheck2.setSelected(false);
				enableCheck2.addActionListener(new AbstractAction()
				{
					public void actionPerformed(ActionEvent ae)
					{
						ControlView3D.getColorFilter().setSlow(enableCheck2.isSelected());
						ControlView3D.setNeedToRender();
					}
				});
				panel.add(enableCheck2);
				
				final JTextField redField = new JTextField("0");
				redField.setPreferredSize(new Dimension(100, 20));
				redField.setMaximumSize(new Dimension(100, 20));
				redField.addActionListener(new ActionListener()
				{
					@Override
					public void actionPerformed(ActionEvent ae)
					{
						try
						{
							// Each color field replaces one weight and keeps the other two from
							// the filter. Green "0.5" calls setWeights(red, 0.5, blue). Text that
							// does not parse resets the field to "0" but leaves the weight
							// unchanged.
							float a = Float.parseFloat(redField.getText());
							
							ColorFilter cf = ControlView3D.getColorFilter();
							cf.setWeights(a, cf.getGreen(), cf.getBlue());
							ControlView3D.setNeedToRender();
						}
						catch(NumberFormatException e)
						{
							redField.setText("0");
						}
					}
				});
				panel.add(redField);
				final JTextField greenField = new JTextField("0");
				greenField.setPreferredSize(new Dimension(100, 20));
				greenField.setMaximumSize(new Dimension(100, 20));
				greenField.addActionListener(new ActionListener()
				{
					@Override
					public void actionPerformed(ActionEvent ae)
					{
						try
						{
							float a = Float.parseFloat(greenField.getText());
							
							ColorFilter cf = ControlView3D.getColorFilter();
							cf.setWeights(cf.getRed(), a, cf.getBlue());
							ControlView3D.setNeedToRender();
						}
						catch(NumberFormatException e)
						{
							greenField.setText("0");
						}
					}
				});
				panel.add(greenField);
				final JTextField blueField = new JTextField("0");
				blueField.setPreferredSize(new Dimension(100, 20));
				blueField.setMaximumSize(new Dimension(100, 20));
				blueField.addActionListener(new ActionListener()
				{
					@Override
					public void actionPerformed(ActionEvent ae)
					{
						try
						{
							float a = Float.parseFloat(blueField.getText());
							
							ColorFilter cf = ControlView3D.getColorFilter();
							cf.setWeights(cf.getRed(), cf.getGreen(), a);
							ControlView3D.setNeedToRender();
						}
						catch(NumberFormatException e)
						{
							blueField.setText("0");
						}
					}
				});
				panel.add(blueField);
				
				frame.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
				frame.add(panel);
			}
			
			// Display the frame
			frame.setVisible(true);
		}
	};
	
	//---------------------------------------------------------------------------------------------------------
	// Textures Visualizer
	//---------------------------------------------------------------------------------------------------------
	private AbstractAction investigateTexturesAction = new AbstractAction("Visualize Scene Graph Tree")
	{
		@Override
		public void actionPerformed(ActionEvent ae)
		{
			(new SceneGraphInvestigator()).investigate(false);
		}				
	};
	
	private AbstractAction investigateTexturesSelectedAction = new AbstractAction("Visualize Scene Graph Tree (Selected Only)")
	{
		@Override
		public void actionPerformed(ActionEvent ae)
		{
			(new SceneGraphInvestigator()).investigate(true);
		}				
	};
	
	/**
	 * The UV debug flags below are public statics flipped by their check box actions. The delete,
	 * normals and chrome flags are in the Developer menu, and the two UV Vision flags are in its
	 * Materials & Textures submenu.
	 */
	public static boolean enableDeleteUV3s;

	private AbstractAction enableDeleteUV3sAction = new AbstractAction("Enable deletion of UV3s using ctrl+pick")
	{
		@Override
		public void actionPerformed(ActionEvent ae)
		{
			enableDeleteUV3s = !enableDeleteUV3s;
		}
	};

	private JCheckBoxMenuItem enableDeleteUV3sCheckBox = new JCheckBoxMenuItem(enableDeleteUV3sAction);

	public static boolean enableUVVision;

	private AbstractAction enableUVVisionAction = new AbstractAction("UV Vision (Per Shape) (ctrl+pick)")
	{
		@Override
		public void actionPerformed(ActionEvent ae)
		{
			enableUVVision = !enableUVVision;
		}
	};

	private JCheckBoxMenuItem enableUVVisionCheckBox = new JCheckBoxMenuItem(enableUVVisionAction);
	
	public static boolean enableUVVisionEntity;

	private AbstractAction enableUVVisionEntityAction = new AbstractAction("UV Vision (Per Entity) (ctrl+pick)")
	{
		@Override
		public void actionPerformed(ActionEvent ae)
		{
			enableUVVisionEntity = !enableUVVisionEntity;
		}
	};

	private JCheckBoxMenuItem enableUVVisionEntityCheckBox = new JCheckBoxMenuItem(enableUVVisionEntityAction);
	
	public static boolean enableAddNormalsToUV3s;

	private AbstractAction enableAddNormalsToUVSsAction = new AbstractAction("Enable adding normals to UV3s using ctrl+pick")
	{
		@Override
		public void actionPerformed(ActionEvent ae)
		{
			enableAddNormalsToUV3s = !enableAddNormalsToUV3s;
		}
	};

	private JCheckBoxMenuItem enableAddNormalsToUVSsActionCheckBox = new JCheckBoxMenuItem(enableAddNormalsToUVSsAction);
	
	public static boolean enableAddChromeToUV3s;

	private AbstractAction enableAddChromeToUVSsAction = new AbstractAction("Enable adding Chrome to UV3s using ctrl+pick")
	{
		@Override
		public void actionPerformed(ActionEvent ae)
		{
			enableAddChromeToUV3s = !enableAddChromeToUV3s;
		}
	};

	private JCheckBoxMenuItem enableAddChromeToUVSsActionCheckBox = new JCheckBoxMenuItem(enableAddChromeToUVSsAction);

    public static boolean isActivated() {
        // Reports the window activation flag kept by windowActivated and windowDeactivated.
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
        // The frame listens to its solution's selection. setSolution later moves this listener to
        // any new solution.
        solution.addSelectionListener(this);

        // Initialize the ImagePool paths
        ImagePool.registerPath("\\");
        ImagePool.registerPath("");

        // The application resource path is registered only when set. Path.RESOURCES is always
        // registered.
        if (IceBoxApp.ICE_RESOURCES != null) {
            ImagePool.registerPath(IceBoxApp.ICE_RESOURCES);
        }
        ImagePool.registerPath(Path.RESOURCES);

        // The solution id is used as the title, which then gets the "3D - " prefix.
        set3DFrameTitle(titleString);
        this.mainPanel = mainPanel;

        setIconImage(IceBoxConstants.RENDER3D_VIEW_IMAGE);

        setSize(dim);

        toolBarPanel = new JPanel();
        toolBarPanel.setLayout(new BorderLayout());

        // The constructor assigns the static panel field, so this window's panel is also the one
        // seen by static code such as gameModeAction.
        ice3dPanel = new Ice3dPanel(solution, this);
        getContentPane().add(ice3dPanel, BorderLayout.CENTER);

        // The bottom strip lays the warning layers and the progress bar out side by side.
        infoPanel = new JPanel();
        infoPanel.setLayout(new BoxLayout(infoPanel, BoxLayout.X_AXIS));

        layerPanel = new JLayeredPane();
        layerPanel.setLayout(new BoxLayout(layerPanel, BoxLayout.PAGE_AXIS));

        // The 470 maximum fits the memory warning. A preferred width of 1 keeps the strip nearly
        // empty while no warning shows.
        layerPanel.setMaximumSize(new Dimension(470, 20));
        layerPanel.setPreferredSize(new Dimension(1, 20));
        layerPanel.setMinimumSize(new Dimension(1, 20));

        infoPanel.add(layerPanel);
        infoPanel.add(progressBar);

        // Information label
        JLabel memoryMessageLabel = new JLabel(" Not enough memory is available to display this scene. ");
        memoryMessageLabel.setFont(new Font("Arial", Font.BOLD, 12));
        memoryMessageLabel.setForeground(new Color(50, 0, 0));
        // A fully transparent background plus setOpaque(false) means the label paints no
        // background of its own.
        memoryMessageLabel.setBackground(new Color(1, 1, 1, 0));
        memoryMessageLabel.setPreferredSize(new Dimension(400, 20));
        memoryMessageLabel.setOpaque(false);
        memoryMessageLabel.setHorizontalAlignment(SwingConstants.LEFT);

        // Try again button
        JButton tryAgainButton = new JButton("Try Again");
        tryAgainButton.setPreferredSize(new Dimension(70, 16));
        // Try Again asks for a scene rebuild and resets the memory flags before resolving the
        // solution again, so the rebuild starts with the flags cleared.
        tryAgainButton.addActionListener(new AbstractAction() {
            public void actionPerformed(ActionEvent actionEvent) {
                logger.info("Trying again to rebuild 3d scene graph.");
                ControlView3D.requestRebuildScene();
                MemorySensitiveGroup.resetFlags();
                controlView3D.resolveSolution();
            }
        });

        notUpdatingPanel = new JPanel();
        // Hidden until updateInfoPanelCore finds memory too low.
        notUpdatingPanel.setVisible(false);
        notUpdatingPanel.setLayout(new BoxLayout(notUpdatingPanel, BoxLayout.X_AXIS));
        notUpdatingPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        notUpdatingPanel.setPreferredSize(new Dimension(470, 20));
        notUpdatingPanel.add(memoryMessageLabel);
        notUpdatingPanel.add(tryAgainButton);

        // Both warnings sit in layer 0. Within a layer, position 0 is the front-most, so
        // updateInfoPanelCore moves whichever warning is shown to position 0.
        layerPanel.add(notUpdatingPanel);
        layerPanel.setLayer(notUpdatingPanel, 0);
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
        // Hidden and non-opaque until clay is enabled.
        clayMessagePanel.setVisible(false);
        clayMessagePanel.setOpaque(false);
        clayMessagePanel.setLayout(new BoxLayout(clayMessagePanel, BoxLayout.X_AXIS));
        clayMessagePanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        clayMessagePanel.setPreferredSize(new Dimension(270, 20));
        clayMessagePanel.add(clayMessageLabel);

        layerPanel.add(clayMessagePanel);
        layerPanel.setLayer(clayMessagePanel, 0);
        layerPanel.setPosition(clayMessagePanel, 2);

        // Both panels start at the origin of the layered pane, and updateInfoPanelCore puts them
        // back there after every change.
        notUpdatingPanel.setLocation(0, 0);
        clayMessagePanel.setLocation(0, 0);

        getContentPane().add(infoPanel, BorderLayout.SOUTH);
        // The renderer must be taken from the panel here, before initMenu, because menu and
        // toolbar building read its canvas listener.
        controlView3D = ice3dPanel.getRenderer();
        controlView3D.setMainPanel(mainPanel);

        // Registers for toolbar text option changes. show3D later fires that property, after the
        // toolbar buttons exist.
        addPropertyChangedEventTypes();

        // Render client, properties files and default render options are all set up before
        // initMenu. initToolBarButtons calls updateMenuItems on these options when the renderer is
        // enabled.
        if (IceBoxConfiguration.isRendererEnabled()) {
            IceRender.iceRenderClient = IceRenderClient.getOrCreateIceRenderClient(controlView3D, controlView3D.getRoot());
            IceRender.iceRenderClient.initializeUIComponents(this, progressBar);

            FinalRenderOptions.initializePropertiesFiles();

            // Set Default variable
            IceRender.setOptionsToRenderWith(new FinalRenderOptions());

            // Report the rendering time to the profiler when a render finishes
            IceRender.addIceRenderListener(new FinalRenderCallback() {
                public void onRendererEvent(EVENT event, Map<String, Object> eventMap) {

                    // Only a RENDER_FINISHED event with a Long "Rendering time" is recorded. Other
                    // events, or a missing time, are ignored.
                    Object obj = eventMap.get("Rendering time");
                    if (event == EVENT.RENDER_FINISHED && obj instanceof Long) {
                        ProfileBroker profileBroker = ProfileBroker.getProfileBroker();
                        // The long is narrowed to int, which is exact for any time below
                        // Integer.MAX_VALUE milliseconds, about 24.8 days.
                        profileBroker.add("totalRenderTime (ms)", (int) ((long) obj));

                        try {
                            // The callback thread is registered as a command thread only for the
                            // profile report, and unregistered in finally even if the command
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
        // Builds the menus and both toolbars into toolBarPanel, which is placed at NORTH on the
        // next line.
        initMenu();

        getContentPane().add(toolBarPanel, BorderLayout.NORTH);

        this.addWindowListener(this);
        this.addComponentListener(this);
        this.addFocusListener(this);

        // These mouse listeners are on the frame itself. They request renders on motion and keep
        // the pressed flag.
        addMouseListener(this);
        addMouseMotionListener(this);
        ice3dPanel.setVisible(true);
        // Starts the camera from a reset view before the frame is shown.
        controlView3D.resetView(false);

        // Lighting option changes come back through the LightingOptionsListener methods. A
        // lighting error switches the style back to Classic.
        LightingOptions.addLightingSliderListener(this);

        // The floating HUD is built from the canvas listener and added to the renderer's
        // post-processing.
        floatingHud = new Floating3DHud(controlView3D.getCanvasListener());
        controlView3D.addPostProcessThreadSafe(floatingHud);
    }

    public static boolean isClayFilterOnlyEnabled() {
        boolean b = false;
        // Returns false when no color filter exists yet.
        ColorFilter colorFilter = ControlView3D.getColorFilter();
        if (colorFilter != null) {
            b = colorFilter.isEnabled();
        }
        return b;
    }

    public static boolean isClayEnabled() {
        // Clay counts as on when a clay catalog was seen or the clay color filter is enabled.
        // Either alone is enough.
        return (clayCatalogEncountered || isClayFilterOnlyEnabled());
    }

    public static void setClayCatalogEncountered(boolean b) {
        // Only stores the flag. The warning strip and clay color button reflect it at the next
        // updateInfoPanel call.
        clayCatalogEncountered = b;
    }

    public static boolean wasClayCatalogEncountered() {
        return clayCatalogEncountered;
    }

    public static void updateClayModelButtons() {
        // Does nothing when no window exists yet.
        Render3D render3D = Render3D.getInstance();
        if (render3D != null) {
            // Color index 0 gives the gray icon and 1 the sepia icon. Any other index leaves both
            // icons as they were. In FULL_CLAY mode, the mode button also gets the monochrome icon
            // of that color; for example, index 1 gives the sepia monochrome icon.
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

            // MIXED_MODE always shows the mixed icon, whatever the color index. Other modes keep
            // the icon set above.
            if (ControlView3D.getCurrentClayModelMode() == ControlView3D.ClayModelMode.MIXED_MODE) {
                render3D.clayModelModeButton.setIcon(IconConstants.ICE3D_CLAY_MODE_MIXED);
            }
        }
    }

    public static void updateInfoPanel() {
        Render3D render3D = Render3D.getInstance();
        if (render3D != null) {
            // Static entry point. It does nothing before the window exists.
            render3D.updateInfoPanelCore();
        }
    }

    private void updateInfoPanelCore() {

        // Off the event thread, the method posts itself with invokeLater, so the Swing changes
        // below always run on the event thread.
        if (SwingUtilities.isEventDispatchThread()) {
            boolean lowMemory = MemorySensitiveGroup.isMemoryTooLow();
            boolean clayEnabled = isClayEnabled();

            if (infoPanel != null && layerPanel != null && notUpdatingPanel != null && clayMessagePanel != null) {

                // Low memory wins: the memory warning is shown at 470 wide and the clay warning is
                // hidden, even if clay is enabled.
                if (lowMemory) {
                    layerPanel.setPreferredSize(new Dimension(470, 20));
                    layerPanel.setPosition(notUpdatingPanel, 0);
                    notUpdatingPanel.setVisible(true);
                    layerPanel.setPosition(clayMessagePanel, 2);
                    clayMessagePanel.setVisible(false);
                } else {
                    layerPanel.setPosition(notUpdatingPanel, 1);
                    notUpdatingPanel.setVisible(false);

                    // Without low memory, clay gives a 270-wide strip with the clay warning in
                    // front. Otherwise the strip shrinks to width 1 with both warnings hidden.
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
                clayMessagePanel.setLocation(0, 0);
                notUpdatingPanel.setLocation(0, 0);
            }

            // The clay color button is usable only while clay is enabled, on every path.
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
        // Default window size is 800 by 600.
        this(solution, titleString, new Dimension(800, 600), mainPanel);
    }

    /**
     * Returns a singleton reference to Render3D
     */

    public static Render3D getInstance(Solution solution, Dimension dim, IceBoxMainPanel panel) {
        try {
            // The write lock makes the check-then-create step atomic, so concurrent callers get
            // the same window.
            wLock.lock();
            if (instance != null) {
                // An existing window is reused; only its solution is swapped, and the size and
                // panel arguments are ignored.
                instance.setSolution(solution);
                wLock.unlock();
                return instance;
            } else {
                // If the constructor throws, instance stays null and the catch returns null.
                instance = new Render3D(solution, solution.getId(), dim, panel);
                wLock.unlock();
                return instance;
            }
        } catch (Exception e) {
            e.printStackTrace();
            wLock.unlock();
            return null;
        } finally {
            // Each path above already released the lock once. This releases it again only if the
            // current thread still holds it.
            if (wLock.isHeldByCurrentThread()) {
                wLock.unlock();
            }
        }
    }

    /**
     * No lock and no main panel: a window created here has no cut, copy, paste, undo, redo, layers
     * or flip controls.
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

    public static Render3D getRender3d(Solution solution) {
        // Never creates a window. It returns null when none exists yet.
        if (instance != null) {
            instance.setSolution(solution);
        }

        return instance;
    }

    public static Render3D getInstance() {
        return instance;
    }

    public static void close3D() {
        if (instance != null) {
            // Hides the window without disposing it and clears the solution branch, so a later
            // getInstance reuses the same frame.
            instance.setVisible(false);
            instance.getRenderer().clearSolutionBranch();
        }
    }

    public static boolean isOpen() {
        // True only when a window exists and is visible.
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

        // The frame title is "3D - " followed by the formatted form of the given title.
        setTitle("3D - " + IceApp.getFormattedTitle(frameTitle));

    }

    /**
     * Starts the render loop thread if needed and shows the frame
     */
    public void show3D() {
        // The body runs only while initializing3D is unset. launchRenderLoopThread sets it when it
        // starts the loop, so later calls do nothing until other code clears the flag.
        if (!initializing3D) {

            // Starts the render loop only if it has not been started.
            launchRenderLoopThread(controlView3D);

            setVisible(true);
            toFront();
            set3DFrameTitle(solution.getId());

            // Re-fires the toolbar text preference, so propertyChanged applies the saved label
            // visibility to buttons that now exist.
            IceOptionProperty toolbarProperty = (IceOptionProperty) UserConfigurationProperties.getInstance().getIceProperty("Toolbar_Text_Options");
            toolbarProperty.updateValue();
            toolbarProperty.setModified(true);
            toolbarProperty.firePropertyEvents();

            // This local shadows the field and comes from the static
            // ControlView3D.getControlView3D(). It may be null, in which case no camera is
            // created.
            ControlView3D controlView3D = ControlView3D.getControlView3D();
            if (controlView3D != null) {
                controlView3D.createCameraAndAddToSolutionFirstTime();
            }
        }
    }

    public static void launchRenderLoopThread(final ControlView3D cv3d) {
        // Static: only the first call ever starts a loop, whichever ControlView3D later calls
        // pass.
        if (thread == null) {
            // The flag is set before the thread starts, so show3D sees it as soon as this method
            // returns.
            initializing3D = true;
            thread = new Thread("Render3D.show3D") {
                public void run() {
                    // The Xith stopped flag is false while begin runs, and is set back to true
                    // once begin returns or throws. Any exception is printed and logged.
                    ControlView3D.setXithStopped(false);
                    try {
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
        // Reads the renderer from the static panel, not from the controlView3D field.
        return ice3dPanel.getRenderer();
    }

    //Event handling

    /**
     * Called when the frame is resized; updates the screen dependent controls and requests a render
     */
    public void componentResized(ComponentEvent e) {
        // On resize, the field of view and HUD are updated, the custom auto label takes the new
        // canvas size, the background is updated and a render is requested.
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
        // Closing or cancelling a menu requests a render, since the menu covered part of the 3D
        // view.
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
        // Activation turns on the hover popups of MouseMenuAdapter.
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

        // The 3D mouse navigator and, when present, the Xbox controller are pointed at this
        // window's renderer.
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
        // The window is only hidden, never disposed, so the same frame is reused.
        setVisible(false);
        if (mainPanel != null) {
            mainPanel.ice3DButton.setSelected(false);
        }
        // Stops the 3D mouse navigator from driving this canvas while it is closed.
        ConnexionNavigatorThread.removeActiveCanvas(controlView3D);
    }

    /**
     * Called when window is deactivated
     *
     * @param e the event
     */
    public void windowDeactivated(WindowEvent e) {
        // Deactivation turns off the hover popups of MouseMenuAdapter.
        isActive = false;

        // Every scheduled camera motion (lift, move, rotate, tilt) is cancelled, so none keeps
        // running after the window loses activation.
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

    @Override
    public void windowDeiconified(WindowEvent arg0) {
        // Restoring the window clears the focus-lost state, and iconifying sets it.
        ice3dPanel.setControlViewFocusLost(false);
    }

    @Override
    public void windowIconified(WindowEvent arg0) {
        ice3dPanel.setControlViewFocusLost(true);
    }

    @Override
    public void windowOpened(WindowEvent event) {
        // Highlight the 3D view button
        if (mainPanel != null) {
            // The main panel's 3D button is marked selected when the frame first opens.
            mainPanel.ice3DButton.setSelected(true);
        }
    }

    public Solution getSolution() {
        return solution;
    }

    public synchronized void setSolution(Solution solution) {
        // The same solution again does nothing. Otherwise the selection listener moves from the
        // old solution to the new one and the panel switches too. The new solution must not be
        // null.
        if (solution != this.solution) {
            // remove old selection listener
            this.solution.removeSelectionListener(this);
            this.solution = solution;
            ice3dPanel.setSolution(solution);
            // add this selection listener to new solution
            solution.addSelectionListener(this);
        }
    }

    public Ice3dPanel getIce3dPanel() {
        return ice3dPanel;
    }

    public void setIce3dPanel(Ice3dPanel ice3dPanel) {
        // Writes the static field, so the change is seen by every holder of the panel, including
        // the static gameModeAction.
        Render3D.ice3dPanel = ice3dPanel;
    }

    public void focusGained(FocusEvent arg0) {
        // Focus gain and loss both request a render.
        ControlView3D.setNeedToRender();
    }

    public void focusLost(FocusEvent arg0) {
        ControlView3D.setNeedToRender();
    }

    /**
     * The flag goes to the button, where one is set. The result is always false.
     */
    public boolean copyAttributesEnable(boolean enable) {
        if (copyAttributesButton != null) {
            copyAttributesButton.setEnabled(enable);
        }
        return false;
    }

    /**
     * The flag goes to the button, where one is set. The result is always false.
     */
    public boolean pasteAttributesEnable(boolean enable) {
        if (pasteAttributesButton != null) {
            pasteAttributesButton.setEnabled(enable);
        }
        return false;
    }

    /** Builds the menu bar and the tool bars. */
    private void initMenu() {
        menuBar = new JMenuBar();

        // /////////////////////////////////
        // / 3D File Menu
        // /////////////////////////////////
        fileMenu = new JMenu("File");
        // Each top menu registers this frame as its MenuListener, so closing or cancelling a menu
        // requests a render.
        fileMenu.addMenuListener(this);
        fileMenu.setMnemonic(KeyEvent.VK_F);

        fileMenu.add(saveAction);
        fileMenu.add(saveBookmarksAction);
        fileMenu.add(generateScreenshotsAction);
        fileMenu.addSeparator();
        fileMenu.add(exportIFC);
        fileMenu.add(exportWRL);
        fileMenu.addSeparator();
        fileMenu.add(closeAction);

        // /////////////////////////////////
        // / 3D Edit Menu
        // /////////////////////////////////
        editMenu = new JMenu("Edit");
        editMenu.addMenuListener(this);
        editMenu.setMnemonic(KeyEvent.VK_E);
        // The info item is always added. Each properties and finish editor item is added only when
        // its Menus action is visible, built for the current AppView.
        AppView view = IceApp.findAppView();
        editMenu.add(Menus.getInstance().infoAction.getIceSwingAction(view));
        if (Menus.getInstance().propertiesV1.isVisible()) {
            editMenu.add(Menus.getInstance().propertiesV1.getIceSwingAction(view));
        }
        if (Menus.getInstance().propertiesV2.isVisible()) {
            editMenu.add(Menus.getInstance().propertiesV2.getIceSwingAction(view));
        }
        if (Menus.getInstance().propertiesV3.isVisible()) {
            editMenu.add(Menus.getInstance().propertiesV3.getIceSwingAction(view));
        }
        if (Menus.getInstance().finishEditorV2.isVisible()) {
            editMenu.add(Menus.getInstance().finishEditorV2.getIceSwingAction(view));
        }
        if (Menus.getInstance().finishEditorV3.isVisible()) {
            editMenu.add(Menus.getInstance().finishEditorV3.getIceSwingAction(view));
        }

        // /////////////////////////////////
        // / 3D Tool Menu
        // /////////////////////////////////
        toolMenu = new JMenu("Tools");
        toolMenu.addMenuListener(this);
        toolMenu.setMnemonic(KeyEvent.VK_T);
        toolMenu.add(resetViewAction);
        // Binds the canvas listener's floor-grid and last-picked check box items to their actions
        // before adding them.
        controlView3D.getCanvasListener().toggleFloorGridMenuItem
                .setAction(controlView3D.getCanvasListener().toggleFloorGridAction);
        toolMenu.add(controlView3D.getCanvasListener().toggleFloorGridMenuItem);
        controlView3D.getCanvasListener().toggleShowLastPickedInfo
                .setAction(controlView3D.getCanvasListener().toggleShowLastPickedInfoAction);
        toolMenu.add(controlView3D.getCanvasListener().toggleShowLastPickedInfo);

        toolMenu.add(controlView3D.getCanvasListener().changeSkyAction);
        // Layer control needs mainPanel, so it is left out when there is none.
        if (mainPanel != null)
        {
            toolMenu.add(layerControlAction);
        }
        toolMenu.addSeparator();
        // Creating lights is enabled only when the renderer is enabled.
        JMenuItem createLightsMenuItem = new JMenuItem(createLightsAction);
        createLightsMenuItem.setEnabled(false);
        if (IceBoxConfiguration.isRendererEnabled()) {
            createLightsMenuItem.setEnabled(true);
        }
        toolMenu.add(createLightsMenuItem);

        toolMenu.addSeparator();
        toolMenu.add(bookmarkAction);
        toolMenu.add(playBookmarkAction);
        toolMenu.add(stopLoopBookmarkAction);
        // Shown in one-ICE mode or when any plugin feature adapter asks for it.
        if (IceApp.TURN_ON_ONE_ICE || checkPluginsFor3DElectricalWires()) {
            toolMenu.addSeparator();
            toolMenu.add(show3DElectricalCables);
        }

        // Plugin Tools items are appended after the built-in ones.
        populateToolsMenuFromPlugin();

        // /////////////////////////////////
        // / 3D Navigate Menu
        // /////////////////////////////////
        navigateMenu = new JMenu("Navigate");
        navigateMenu.addMenuListener(this);
        navigateMenu.setMnemonic(KeyEvent.VK_N);
        navigateMenu.add(moveForwardAction);
        navigateMenu.add(moveBackwardAction);
        navigateMenu.add(moveLeftAction);
        navigateMenu.add(moveRightAction);
        navigateMenu.add(moveUpAction);
        navigateMenu.add(moveDownAction);
        navigateMenu.addSeparator();
        navigateMenu.add(rotateLeftAction);
        navigateMenu.add(rotateRightAction);
        navigateMenu.addSeparator();
        navigateMenu.add(tiltUpAction);
        navigateMenu.add(tiltDownAction);
        navigateMenu.addSeparator();
        // Start is in Navigate, while Stop is in the Developer menu.
        navigateMenu.add(start3DMouse);

        // /////////////////////////////////
        // / 3D Style Menu
        // /////////////////////////////////
        styles3DMenu = new JMenu("3D Styles");
        styles3DMenu.addMenuListener(this);
        styles3DMenu.setMnemonic(KeyEvent.VK_3);// '3' key

        // Wireframe toggle -- always enabled
        toggleWireFrame = new JCheckBoxMenuItem("Wireframe");
        toggleWireFrame.addActionListener(toggleWireFrameAction);
        styles3DMenu.add(toggleWireFrame);

        styles3DMenu.addSeparator();

        // Classic style menu item
        classicStyleMenuItem = new JCheckBoxMenuItem("Classic");
        // The initial tick marks come from the static current3dStyle, which may have changed
        // before this window was built.
        if (current3dStyle == FinalRenderOptions.Styles3DEnum.CLASSIC) {
            classicStyleMenuItem.setSelected(true);
        }
        classicStyleMenuItem.addActionListener(classicStyleAction);
        styles3DMenu.add(classicStyleMenuItem);

        // Reveal style menu item, enabled only when the renderer is enabled
        revealStyleMenuItem = new JCheckBoxMenuItem("Reveal");
        if (current3dStyle == FinalRenderOptions.Styles3DEnum.REVEAL) {
            revealStyleMenuItem.setSelected(true);
        }
        revealStyleMenuItem.addActionListener(revealStyleAction);
        // Reveal is disabled unless the renderer is enabled.
        revealStyleMenuItem.setEnabled(false);
        if (IceBoxConfiguration.isRendererEnabled()) {
            revealStyleMenuItem.setEnabled(true);
        }
        styles3DMenu.add(revealStyleMenuItem);

        // Style settings
        if (IceBoxConfiguration.isRendererEnabled()) {
            styles3DMenu.addSeparator();
            settings3DStylesMenuItem = new JMenuItem();
            if (current3dStyle == FinalRenderOptions.Styles3DEnum.CLASSIC) {
                settings3DStylesMenuItem.setText("Classic Style Settings...");
            } else if (current3dStyle == FinalRenderOptions.Styles3DEnum.REVEAL) {
                settings3DStylesMenuItem.setText("Reveal Style Settings...");
            }

            settings3DStylesMenuItem.addActionListener(settings3DStylesAction);
            styles3DMenu.add(settings3DStylesMenuItem);
        }

        // /////////////////////////////////
        // / 3D Render Style Menu
        // /////////////////////////////////
        stylesRenderMenu = new JMenu("Render Styles");
        stylesRenderMenu.addMenuListener(this);
        stylesRenderMenu.setMnemonic(KeyEvent.VK_R);
        // The menu is added to the bar either way, but it can only be used when the renderer is
        // enabled.
        stylesRenderMenu.setEnabled(false);
        if (IceBoxConfiguration.isRendererEnabled()) {
            stylesRenderMenu.setEnabled(true);
        }

        autoStyleMenuItem = new JMenuItem("Auto");
        autoStyleMenuItem.addActionListener(autoStyleAction);
        stylesRenderMenu.add(autoStyleMenuItem);

        photoStyleMenuItem = new JMenuItem("Photo");
        photoStyleMenuItem.addActionListener(photoStyleAction);
        stylesRenderMenu.add(photoStyleMenuItem);

        photoStylePreviewMenuItem = new JMenuItem("Photo preview (320x240)");
        // The preview item uses the same action as the ICErender preview entry.
        photoStylePreviewMenuItem.addActionListener(renderTestFinalRenderAction);

        stylesRenderMenu.addSeparator();
        stylesRenderMenu.add(photoStylePreviewMenuItem);

        settingsRenderStylesMenuItem = new JMenuItem("Photo Style Settings...");
        settingsRenderStylesMenuItem.addActionListener(settingsRenderStylesAction);
        stylesRenderMenu.add(settingsRenderStylesMenuItem);

        stylesRenderMenu.addSeparator();
        toggleCamControlsCB = new JCheckBoxMenuItem("Show Camera Controls");
        toggleCamControlsCB.addActionListener(toggleCameraControlsIVAction);
        stylesRenderMenu.add(toggleCamControlsCB);

        // /////////////////////////////////
        // / 3D Render Menu
        // /////////////////////////////////
        iceRenderMenu = new JMenu("ICErender");
        iceRenderMenu.addMenuListener(this);
        iceRenderMenu.setMnemonic(KeyEvent.VK_R);

        iceRenderMenu.add(autoStyleAction);
        iceRenderMenu.add(photoStyleAction);
        iceRenderMenu.add(renderTestFinalRenderAction);
        iceRenderMenu.addSeparator();
        // Animation rendering appears only with ICE labs enabled.
        if (IceBoxConfiguration.isIceLabsEnabled()) {
            iceRenderMenu.add(renderAnimationRenderAction);
            iceRenderMenu.addSeparator();
        }
        iceRenderMenu.add(optionsFinalRenderAction);

        iceRenderMenu.addSeparator();
        iceRenderMenu.add(autoPlaceLights);
        // Added as a listener, not with setAction, so the item keeps its own "Automatically add
        // lights" label.
        autoPlaceLights.addActionListener(autoPlaceLightsAction);

        // /////////////////////////////////
        // / 3D Help Menu
        // /////////////////////////////////
        helpMenu = new JMenu("Help");
        helpMenu.addMenuListener(this);
        helpMenu.setMnemonic(KeyEvent.VK_H);

        helpMenu.add(helpIceRenderAction);
        helpMenu.add(shortcutsAction);

        // /////////////////////////////////
        // / 3D Developer Menu
        // /////////////////////////////////

        debugMenu = new JMenu("Developer");
        debugMenu.addMenuListener(this);
        debugMenu.setMnemonic(KeyEvent.VK_D);

        JMenu pluginMenu = new JMenu("Plugin");
        debugMenu.add(pluginMenu);
        // The Plugin submenu gets each adapter's developer items, with a separator after each
        // non-empty group.
        populateDevelopersMenuFromAdapter(pluginMenu);
        debugMenu.addSeparator();

        debugMenu.add(iceRenderMenu);
        debugMenu.addSeparator();

        debugMenu.add(rebuildAction);
        debugMenu.addSeparator();

        debugMenu.add(solutionDebugAction);
        debugMenu.add(matrixViewerAction);
        debugMenu.addSeparator();

        JMenu sceneStatsMenu = new JMenu("Scene Stats");
        sceneStatsMenu.add(sceneStats);
        sceneStatsMenu.add(outputPositionAction);
        sceneStatsMenu.add(verticesActionAction);
        sceneStatsMenu.add(selectedVerticesActionAction);
        debugMenu.add(sceneStatsMenu);
        debugMenu.addSeparator();

        // Lightmap filters debug options
        toggleLightmapFilters = new JCheckBoxMenuItem("Lightmap Filters");
        // The handler's constructor reads toggleLightmapFilters, so the check box must be assigned
        // before the handler is built.
        toggleLightmapFilters.addActionListener(new LightmapFilterHandler());
        debugMenu.add(toggleLightmapFilters);
        debugMenu.addSeparator();

        debugMenu.add(controlView3D.getCanvasListener().searchAttributeAction);
        debugMenu.addSeparator();
        debugMenu.add(redrawAction);
        debugMenu.addSeparator();

        debugMenu.add(forceRefreshAction);
        debugMenu.add(toggleSuperShapesAction);
        // The ambient occlusion test appears only for prototype testers.
        if (IceBoxConfiguration.isPrototypeTester()) {
            debugMenu.addSeparator();
            debugMenu.add(produceAmbientOcclusionAction);
        }
        JMenu animationMenu = new JMenu("Animation");
        animationMenu.addMenuListener(this);
        animationMenu.add(animationCheckState);
        animationMenu.add(openAllDoors);
        debugMenu.add(animationMenu);
        debugMenu.add(draw2dOn3dFloorCheckBox);
        debugMenu.add(draw3dOrthogonalCheckBox);
        debugMenu.add(new JSeparator());

        debugMenu.add(investigateTexturesAction);
        debugMenu.add(investigateTexturesSelectedAction);
        debugMenu.add(analyzeSceneVertices);
        debugMenu.add(analyzeSceneVerticesLogger);
        debugMenu.add(entityVisibilityAction);
        debugMenu.add(shapesVisibilityAction);

        debugMenu.add(new JSeparator());

        debugMenu.add(enableDeleteUV3sCheckBox);
        debugMenu.add(enableAddNormalsToUVSsActionCheckBox);
        debugMenu.add(enableAddChromeToUVSsActionCheckBox);
        debugMenu.add(debugShowClusterCentersCheckBox);

        debugMenu.add(refreshShadersAction);
        debugMenu.add(clearCaches);
        debugMenu.add(new JSeparator());

        // Picking
        JMenu pickingMenu = new JMenu("Picking");
        pickingMenu.add(showPickedUV3CheckBox);
        pickingMenu.add(debugPickingLocationsAll);
        pickingMenu.add(debugPickingLocationsNearest);
        debugMenu.add(pickingMenu);

        debugMenu.add(new JSeparator());

        // Bounds
        JMenu boundsMenu = new JMenu("Bounds");
        boundsMenu.add(toggleBoundsShapes);
        boundsMenu.add(toggleBoundsSuperShapes);
        boundsMenu.add(toggleBoundsGroups);
        boundsMenu.add(toggleBoundsAll);
        debugMenu.add(boundsMenu);

        debugMenu.add(new JSeparator());
        debugMenu.add(startMemoryWatcher);
        debugMenu.add(new JSeparator());
        debugMenu.add(stop3DMouse);
        debugMenu.add(new JSeparator());
        debugMenu.add(shadeObjects);
        debugMenu.add(new JSeparator());

        // ####### MATERIALS / TEXTURES #########/
        JMenu materialsMenu = new JMenu("Materials & Textures");

        materialsMenu.add(enableUVVisionCheckBox);
        enableUVVisionCheckBox
                .setToolTipText("UV Vision (Per Shape) (ctrl+pick) - View an object's Texture Coordinates");
        materialsMenu.add(enableUVVisionEntityCheckBox);
        enableUVVisionEntityCheckBox
                .setToolTipText("UV Vision (Per Entity) (ctrl+pick) - View an entity's Texture Coordinates");

        materialsMenu.add(clayModelFilterAction);
        materialsMenu.add(chromeMaterialAction);
        materialsMenu.add(materialsAction);
        materialsMenu.add(viewMaterialsAction);
        materialsMenu.add(assignMaterialsAction);
        materialsMenu.add(glassEffectAction);
        debugMenu.add(materialsMenu);
        debugMenu.add(new JSeparator());

        debugMenu.add(dofEditDialogDebugMenuItem);
        debugMenu.add(memoryTestAddShapesAction);
        debugMenu.add(new JSeparator());

        debugMenu.add(cameraControlDialogAction);

        // The debug DOF item opens DepthOfFieldDialog. The listener may be attached after the item
        // is added.
        dofEditDialogDebugMenuItem.addActionListener(dofEditDialogDebugAction);

        // /////////////////////////////////
        // / 3D ICEvision Menu
        // /////////////////////////////////
        visionMenu = new JMenu("ICEvision");

        visionMenu.add(CaptureToICEvision.getCaptureInICEvisionAction());
        visionMenu.addSeparator();
        visionMenu.add(recordVideoAction);
        visionMenu.add(recordVideoYoutubeAction);
        visionMenu.addSeparator();
        visionMenu.add(chooseAudioAction);
        visionMenu.addSeparator();
        visionMenu.add(iceVisionSettings);

        // add menu items to menubar
        menuBar.add(fileMenu);
        menuBar.add(editMenu);
        menuBar.add(toolMenu);
        menuBar.add(navigateMenu);
        menuBar.add(styles3DMenu);
        menuBar.add(stylesRenderMenu);

        // The ICEvision menu is always on the bar but enabled only when ICEvision is enabled.
        visionMenu.setEnabled(false);
        if (IceBoxConfiguration.isIceVisionEnabled()) {
            visionMenu.setEnabled(true);
        }
        menuBar.add(visionMenu);
        menuBar.add(helpMenu);

        // The Developer menu is added only when the debug menu setting is on.
        if (IceApp.displayDebugMenu) {
            menuBar.add(debugMenu);
        }
        // add a label with the icebox logo
        JLabel label = new JLabel(IconConstants.ICEBOX_ICON);
        // Horizontal glue pushes the logo label to the right end of the menu bar.
        menuBar.add(Box.createHorizontalGlue());
        menuBar.add(label);

        // set the menubar to the frame
        setJMenuBar(menuBar);

        // toolbar of quick actions
        initToolBarButtons();

        // Toolbar errors are printed and swallowed, so the frame still gets its menu bar.
        try {
            initTopToolBar();
            initBottomToolBar();
        } catch (Exception e){
            e.printStackTrace();
        }

    }
   
   
   private void populateToolsMenuFromPlugin() {
	    // Two adapter kinds add to Tools: one gives actions, the other gives ready menu items. A
	    // null list from either adds nothing.
	    for (Ice3dMenuAdapter ice3dAdapater : PluginManager.getMenus3dCustomizer().getIceMenuAdapters()) {
	        List<AbstractAction> menuItems = ice3dAdapater.buildToolsMenu();
	        if (menuItems != null) {
	            for (AbstractAction menuItem : menuItems) {
	            	toolMenu.add(menuItem);
	            }
	        }
	    }
	    
	    for (IceMenu3DAdapter ice3DMenuAdapter : PluginManager.getMenus3dCustomizer().getIceMenu3DAdapters()) {
	        List<JMenuItem> menuItems = ice3DMenuAdapter.buildToolsMenu();
	        if(menuItems != null) {
	            for (JMenuItem menuItem : menuItems) {
	            	toolMenu.add(menuItem);
	            }
	        }
	    }
	}
   
   private static boolean checkPluginsFor3DElectricalWires() {
       
       // Every adapter is asked, since |= does not short-circuit. With no adapters the result is
       // false.
       boolean isEnabled = false;
       
       for (IceCoreFeatureAdapter featureAdapter : PluginManager.getIceCoreFeatureCustomizer().getIceCoreFeatureAdapters()) {
           isEnabled |= featureAdapter.enableShow3DElectricalCables();
       }
       
       return isEnabled;
   }
   
   private void populateDevelopersMenuFromAdapter(JMenu developersMenu) {
	   for (Ice3dMenuAdapter ice3dAdapater : PluginManager.getMenus3dCustomizer().getIceMenuAdapters()) {
	        List<JMenuItem> menuItems = ice3dAdapater.buildDeveloperMenu();
	        loadPluginMenuItems(developersMenu, menuItems);
	    }
   }
   
   protected void loadPluginMenuItems(JMenu developersMenu, List<JMenuItem> menuItems) {
	    // A separator follows an adapter's group only if it added at least one item. A null or
	    // empty list adds nothing.
	    boolean isAdded = false;

	    if (menuItems != null) {

	        for (JMenuItem menuItem : menuItems) {
	            isAdded = true;
	            developersMenu.add(menuItem);
	        }
	    }

	    if (isAdded) {
	    	developersMenu.addSeparator();
	    }
	}   
   
   public void addPresetsToIceRenderMenu(){
	   
	   
	   // With the start at -1, item i is inserted at index i, so list position, menu position and
	   // preset number all match what presetAction and updateMenuItems use.
	   int startPresetNumber = -1;
	   
	   // Both the popup and the list are emptied first, so a rebuild replaces the old items rather
	   // than adding to them.
	   iceRenderPresetsMenu.removeAll();
	   
	   iceRenderPresetCheckMenuItem.clear();
	   String[] presets = IceRender.getPresetNames();
	   for (int i = 0; i < presets.length; i ++){
		   JCheckBoxMenuItem menuItem = new JCheckBoxMenuItem(presets[i]);

		   if (i == 0){
			   // The first preset is shown in italics.
			   menuItem.setFont(iceRenderPresetsMenu.getFont().deriveFont(Font.ITALIC));
		   }
		   iceRenderPresetCheckMenuItem.add(menuItem);
		   	iceRenderPresetsMenu.insert(menuItem, startPresetNumber + 1 + i);
			menuItem.addActionListener(presetAction);
	   }
	   
   }
   
   private void updateAutoPresetsMenu(){
	   
	   iceRenderPresetCheckMenuItem.clear();
	   // Small starts selected. The Small, Medium, Large, Custom order is the order
	   // autoPresetAction maps onto AutoPresetChoices.
	   JCheckBoxMenuItem smallAuto = new JCheckBoxMenuItem("Small (640x480)");
	   smallAuto.setSelected(true);
	   smallAuto.addActionListener(autoPresetAction);
	   iceRenderAutoPresetCheckMenuItem.add(smallAuto);
	   iceRenderAutoPresetsMenu.add(smallAuto);
	   
	   JCheckBoxMenuItem mediumAuto = new JCheckBoxMenuItem("Medium (1280x720)");
	   mediumAuto.addActionListener(autoPresetAction);
	   iceRenderAutoPresetCheckMenuItem.add(mediumAuto);
	   iceRenderAutoPresetsMenu.add(mediumAuto);
	   
	   JCheckBoxMenuItem largeAuto = new JCheckBoxMenuItem("Large (1920x1080)");
	   largeAuto.addActionListener(autoPresetAction);
	   iceRenderAutoPresetCheckMenuItem.add(largeAuto);
	   iceRenderAutoPresetsMenu.add(largeAuto);
	   
	   // Custom is added last, and updateAutoRenderCustomMenuItem relabels the last item with the
	   // custom size.
	   JCheckBoxMenuItem customAuto = new JCheckBoxMenuItem("Custom");
	   customAuto.addActionListener(autoPresetAction);
	   customAuto.setFont(iceRenderAutoPresetsMenu.getFont().deriveFont(Font.ITALIC));
	   iceRenderAutoPresetCheckMenuItem.add(customAuto);
	   iceRenderAutoPresetsMenu.add(customAuto);

   }
   
	private void initTopToolBar() {
		
		// The ToolTipManager is shared, so this switches tool tips to heavyweight popups for the
		// whole application.
		ToolTipManager.sharedInstance().setLightWeightPopupEnabled(false);

		ice3dTopToolBar = new JToolBar();

		// File Toolbar
		JComponent[] widgets = { saveScreenShotButton, saveAllBookmarksButton };
		// Each group becomes an IceToolBar with this frame as listener, and is later flattened
		// into single components.
		IceToolBar fileToolBar = new IceToolBar("File Toolbar", widgets, this);
		ice3dTopToolBar.add(fileToolBar);

		// The attribute copy and paste group appears only for prototype testers.
		if (IceBoxConfiguration.isPrototypeTester()) {

			// Edit Toolbar //
			JComponent[] widgets1 = { copyAttributesButton, pasteAttributesButton };
			IceToolBar editToolBar = new IceToolBar("Edit Toolbar", widgets1, this);
			ice3dTopToolBar.add(editToolBar);
		}
		
		JComponent[] widgets2 = { undoButton, redoButton, eraseButton , resolveButton};
		undoToolBar = new IceToolBar("Undo Toolbar", widgets2, this);
		ice3dTopToolBar.add(undoToolBar);

		JComponent[] widgets3 = { properties1Button, properties2Button, properties3Button, finishes2Button, finishes3Button };
		IceToolBar toolBar3 = new IceToolBar("Properties ToolBar", widgets3, this);
		ice3dTopToolBar.add(toolBar3);

		JComponent toolBar5Widgets[];
		// With ICEvision enabled, only the bookmark button is shown; otherwise play and stop join
		// it.
		if (!IceBoxConfiguration.isIceVisionEnabled()) {
			toolBar5Widgets = new JComponent[] {bookmarkButton,playButton,stopButton};
		} else {
			toolBar5Widgets = new JComponent[] {bookmarkButton};
		}
		IceToolBar toolBar5 = new IceToolBar(SCENES_OR_BOOKMARKS_STRING + " ToolBar", toolBar5Widgets, this);
		ice3dTopToolBar.add(toolBar5);
			
			JComponent[] modelManWidgets = { clayModelModeButton , clayModelColorButton };
			IceToolBar modelManToolBar = new IceToolBar("Clay Model ToolBar", modelManWidgets, this);
			ice3dTopToolBar.add(modelManToolBar);
			
				// The 3D styles group appears only when the lighting button was built, that is,
				// with the renderer enabled.
				if (lightingButton != null){
					JComponent[] widgets10 = { lightingButton };
					IceToolBar toolBar11 = new IceToolBar("3D Styles ToolBar", widgets10, this);
					ice3dTopToolBar.add(toolBar11);					
				}
		
		if(IceBoxConfiguration.isRendererEnabled()  && toggleCamControlsPictureButton!=null) {
		    
		    JComponent[] widgets6 = { toggleCamControlsPictureButton };
	         IceToolBar toggleCamControlsPictureToolBar = new IceToolBar("Camera Controls", widgets6, this);
	         ice3dTopToolBar.add(toggleCamControlsPictureToolBar);
        }
		
		// Flatten the grouped toolbars into one list of components
		Vector<Component> componentList = new Vector<Component>();
		// The grouped toolbars are flattened: their components are collected, the bar is emptied
		// and refilled one component at a time.
		IceToolBar.createComponentList(ice3dTopToolBar, componentList);
		ice3dTopToolBar.removeAll();

		for (Component component : componentList) {
			ice3dTopToolBar.add(component);
		}

		// Everything added after the glue, such as plugin, VR and render buttons, sits at the
		// right end of the bar.
		ice3dTopToolBar.add(Box.createHorizontalGlue());

		for (Ice3DTopToolBarButtonAdapter ice3dTopToolBarAdapter : PluginManager.getIce3DToolBarButtonCustomizer()
				.getIce3DTopToolBarButtonAdapters()) {
			ice3dTopToolBarAdapter.populate3DTopToolBar(ice3dTopToolBar, this);
		}

		// The VR buttons depend on this registration bit. Vive and the Unity variant also need
		// demos-and-shows mode.
		if (IceBoxConfiguration.isRegistrationBitOn(65)) {
			if(IceApp.demosAndShows) {
				ice3dTopToolBar.add(viveButton);
			}
			ice3dTopToolBar.add(vrButton);
			if(IceApp.demosAndShows) {
				ice3dTopToolBar.add(vrButtonExternal);
			}
			
			// iceRealityButton is created only under the same license bit check, so it is not null
			// when added here.
			if (IceBoxConfiguration.isRegistrationBitOn(SceneGraphTransmitter.ICE_REALITY_LICENSE_BIT)) {
				ice3dTopToolBar.add(iceRealityButton);
			}
		}

		// Render buttons in order: Auto, its preset arrow, Photo settings, Photo, and its preset
		// arrow.
		if (IceBoxConfiguration.isRendererEnabled()) {
			ice3dTopToolBar.add(iceRenderAutoButton);
			ice3dTopToolBar.add(iceRenderAutoPresetsMenuButton);
			ice3dTopToolBar.add(iceRenderSettingsButton);
			ice3dTopToolBar.add(iceRenderButton);
			ice3dTopToolBar.add(iceRenderPresetsMenuButton);
		}

		ice3dTopToolBar.setFloatable(false);
		
		// The wrapped top bar goes NORTH of toolBarPanel. The bottom bar goes SOUTH.
		toolBarPanel.add(MoreButton.wrapToolBar(ice3dTopToolBar), BorderLayout.NORTH);
	}

	private void initBottomToolBar() {
		ice3dBottomToolBar = new JToolBar();
		
		// lanmerexVisible is always false while TURN_ON_ONE_ICE is set.
		boolean lanmerexVisible = IceBoxApp.isLANMEREXVisible() && !IceApp.TURN_ON_ONE_ICE;
		
		JComponent[] widgets0 = { exportButton };
		IceToolBar fileToolBar = new IceToolBar("File Toolbar", widgets0, this);
		
		ice3dBottomToolBar.add(fileToolBar);
		
		// View group: reset, level, overhead and spin.
		JComponent[] widgets1 = { resetViewButton, levelViewButton, overheadViewButton, spinButton };
		IceToolBar toolBar1 = new IceToolBar("View ToolBar", widgets1, this);
		ice3dBottomToolBar.add(toolBar1);

			JComponent[] widgets2 = { switchSidesButton };
			// The split buttons are added only when lanmerexVisible is false; otherwise the toolbar
			// holds only switchSidesButton.
			if(!lanmerexVisible){
				widgets2 = new JComponent[] { switchSidesButton, horizontalSplitButton, verticalSplitButton };
			}
			IceToolBar toolBar2 = new IceToolBar("Add Toolbar", widgets2, this);
			ice3dBottomToolBar.add(toolBar2);			
		
		// The floor button is disabled when the floor is turned off.
		if(!IceApp.SHOW_FLOOR){
			floorButton.setEnabled(false);
		}
		
			// layersButton is null without a main panel.
			JComponent[] widgets4 = { layersButton, skyButton };
			IceToolBar toolBar4 = new IceToolBar("Background ToolBar", widgets4, this);
			ice3dBottomToolBar.add(toolBar4);

		Vector<Component> componentList = new Vector<Component>();
		IceToolBar.createComponentList(ice3dBottomToolBar, componentList);
		ice3dBottomToolBar.removeAll();

		for (Component component : componentList) {
			ice3dBottomToolBar.add(component);
		}

		// Plugin bars are added after flattening, so each stays grouped in its own IceToolBar.
		loadBottomToolBarButtonsFromPlugins();
		
		// The glue pushes the pick and speed labels to the right end of the bar.
		ice3dBottomToolBar.add(Box.createHorizontalGlue());

		ice3dBottomToolBar.add(pickedInfoPointLabel);
		ice3dBottomToolBar.add(lblSpeed);
		ice3dBottomToolBar.setFloatable(false);
		
		toolBarPanel.add(MoreButton.wrapToolBar(ice3dBottomToolBar), BorderLayout.SOUTH);
	}

	private void loadBottomToolBarButtonsFromPlugins() {
		// Bottom adapters come from two customizers. Each adapter may add one toolbar.
		for (Ice3DBottomToolBarButtonAdapter bottomToolBarAdapter : PluginManager.getIce3DBottomToolBarButtonCustomizer().getIce3DBottomToolBarButtonAdapter()) {
			populateBottomToolBarButtonsFromAdapter(bottomToolBarAdapter);
		}
		
		for (Ice3DBottomToolBarButtonAdapter bottomToolBarAdapter : PluginManager.getIce3DToolBarButtonCustomizer().getIce3DBottomToolBarButtonAdapters()) {
			populateBottomToolBarButtonsFromAdapter(bottomToolBarAdapter);
		}		
	}

	private void populateBottomToolBarButtonsFromAdapter(Ice3DBottomToolBarButtonAdapter adapter) {
		// The adapter gets the renderer. A null widget array means it adds no toolbar.
		JComponent[] toolbarWidgets = adapter.buildIce3DBottomToolBars(controlView3D);
		if (toolbarWidgets != null) {
			IceToolBar toolBar = new IceToolBar(adapter.toolBarName(), toolbarWidgets, this);
			ice3dBottomToolBar.add(toolBar);
		}
	}

	
	
	private void initToolBarButtons()
	{

		saveScreenShotButton = new IceToolbarButton(IconConstants.SAVESCREENSHOT_LARGE_ICON, "Save Screenshot", "Save screenshot", saveAction, this);
		saveAllBookmarksButton = new IceToolbarButton(IconConstants.SAVE_ALL_BOOKMARKS_LARGE_ICON, "Save screenshots of all " + SCENES_OR_BOOKMARKS_STRING, "Save screenshots of all " + SCENES_OR_BOOKMARKS_STRING, saveBookmarksAction, this);

		
		// Cut, copy, paste and erase start disabled and exist only with a main panel.
		if (mainPanel != null)
		{
			cutButton = new IceToolbarButton(IconConstants.CUT_LARGE_ICON, "Cut", "Cut", Menus.getInstance().cut.getIceBoxMainPanelAction(mainPanel), this);
			cutButton.setEnabled(false);
			copyButton = new IceToolbarButton(IconConstants.COPY_LARGE_ICON, "Copy", "Copy", Menus.getInstance().copy.getIceBoxMainPanelAction(mainPanel), this);
			copyButton.setEnabled(false);
			pasteButton = new IceToolbarButton(IconConstants.PASTE_LARGE_ICON, "Paste", "Paste", pasteAction, this);
			pasteButton.addMouseListener(controlView3D.getCanvasListener()); // for drag from toolbar
			pasteButton.setEnabled(false);
			eraseButton = new IceToolbarButton(IconConstants.ERASE_LARGE_ICON, "Erase", "Erase", Menus.getInstance().delete.getIceBoxMainPanelAction(mainPanel), this);
			eraseButton.setEnabled(false);
			undoButton = new IceToolbarButton(IconConstants.UNDO_LARGE_ICON, "Undo", "Undo", Menus.getInstance().undo.getIceBoxMainPanelAction(mainPanel), this);
			redoButton = new IceToolbarButton(IconConstants.REDO_LARGE_ICON, "Redo", "Redo", Menus.getInstance().redo.getIceBoxMainPanelAction(mainPanel), this);
		}
	
		// Refresh uses resolveAction to resolve the solution again.
		resolveButton = new IceToolbarButton(IconConstants.RESET_LARGE_ICON, "Refresh", "Refresh", resolveAction, this);


		lblSpeed = new JLabel("");
		pickedInfoPointLabel = new JLabel("");

		levelViewButton = new IceToolbarButton(IconConstants.LEVEL_VIEW_ICON, "Level view", "Switch to level view", levelViewAction, this);
		overheadViewButton = new IceToolbarButton(IconConstants.OVERHEAD_VIEW_ICON, "Overhead View ", "Switch to overhead view", overheadViewAction, this);
		resetViewButton = new IceToolbarButton(IconConstants.RESET_VIEW_ICON, "Reset View ", "Reset View", resetViewAction, this);

		// create popup menu for ICE*render Presets
		iceRenderPresetsMenu = new JPopupMenu();
		iceRenderAutoPresetsMenu = new JPopupMenu();
		// Order matters: updateMenuItems selects the preset item at options.presetSettings, which
		// needs the list filled by addPresetsToIceRenderMenu. Without the renderer, both popups
		// stay empty.
		if (IceBoxConfiguration.isRendererEnabled())
		{	
			updateAutoPresetsMenu();
			addPresetsToIceRenderMenu();
			// make sure the menu items are properly set up (check boxes)
			updateMenuItems(IceRender.getOptionsToRenderWith());
		}
		  
		
		viveButton =  new IceToolbarButton(IconConstants.VIVE_ICON, "VIVE", "VIVE", showVive, this);
		vrButton =  new IceToolbarButton(IconConstants.VR_ICON, "ICEvr", "ICEvr", showVR, this);
		// Both VR buttons are disabled when Menus reports the VR button frozen.
		if (Menus.isVRButtonFrozen())
		{
			vrButton.setEnabled(false);
		}
		vrButtonExternal =  new IceToolbarButton(IconConstants.VR_G_ICON, "ICEvr - Unity", "ICEvr - Unity", showVRExternal, this);
		if (Menus.isVRButtonFrozen())
		{
			vrButtonExternal.setEnabled(false);
		}
		// Without the license bit this button stays null.
		if(IceBoxConfiguration.isRegistrationBitOn(SceneGraphTransmitter.ICE_REALITY_LICENSE_BIT))
		{
			iceRealityButton =  new IceToolbarButton(IconConstants.ICEREALITY_ICON, "ICEreality", "ICEreality", showIceReality, this);
		}
		
		iceRenderAutoButton = new IceToolbarButton(IconConstants.ICERENDER_AUTO_ICON, "Auto", "Auto : Execute a rendering", autoStyleAction, this);
		iceRenderAutoPresetsMenuButton = new IceToolbarButton(IconConstants.BLACK_MENU_ARROW, "Auto Style Presets", "Auto Style Presets", renderAutoPresetsPopupAction, this);
		iceRenderButton = new IceToolbarButton(IconConstants.ICERENDER_ICON, "Photo", "Photo : Execute a rendering", photoStyleAction, this);
		iceRenderSettingsButton = new IceToolbarButton(IconConstants.ICERENDER_SETTINGS_ICON, "Photo Style Settings", "Photo Style Settings", optionsFinalRenderAction, this);
		iceRenderPresetsMenuButton = new IceToolbarButton(IconConstants.BLACK_MENU_ARROW, "Photo & 3D Style Presets", "Photo & 3D Style Presets", renderPresetsPopupAction, this);
		spinButton = new IceToolbarButton(IconConstants.SPIN_ICON, "Spin", "Spin around selected object", spinAction, this);
		AbstractAction offsetAction;
		// Without a main panel, the offset button gets a do-nothing action. Either way it is
		// disabled below.
		if (mainPanel != null)
		{
			offsetAction = mainPanel.offsetAction;
		}
		else
		{
			offsetAction = new AbstractAction()
			{
				public void actionPerformed(ActionEvent e)
				{
				}
				
			};
		}
		offsetButton = new IceToolbarButton(IconConstants.OFFSET_ICON, "Offset", "Offset ILine", offsetAction, this);
		offsetButton.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				if (SwingUtilities.isRightMouseButton(e))
				{
				}
			};
		});
		offsetButton.setEnabled(false);
		if (mainPanel != null)
		{
			
			switchSidesButton = new IceToolbarButton(IconConstants.SWITCHSIDES_ICON, "Flip", "Flip", Menus.getInstance().switchSidesAction.getIceBoxMainPanelAction(mainPanel), this);
		}
		AbstractAction horizontalSplitAction;
		AbstractAction verticalSplitAction;
		// Without a main panel, both split buttons get do-nothing actions. Both are disabled below
		// either way.
		if (mainPanel != null)
		{
			horizontalSplitAction = mainPanel.horizontalSplitAction;
			verticalSplitAction = mainPanel.verticalSplitAction;
		}
		else
		{
			horizontalSplitAction = new AbstractAction()
			{
				public void actionPerformed(ActionEvent e)
				{
				}
				
			};
			verticalSplitAction = new AbstractAction()
			{
				public void actionPerformed(ActionEvent e)
				{
				}
				
			};
		}
		horizontalSplitButton = new IceToolbarButton(IconConstants.HORIZONTAL_BREAK_ICON, "Split Horizontally", "Split Horizontally", horizontalSplitAction, this);
		horizontalSplitButton.setEnabled(false);
		verticalSplitButton = new IceToolbarButton(IconConstants.SPLIT_VERTICALLY_ICON, "Split Vertically", "Split Vertically", verticalSplitAction, this);
		verticalSplitButton.setEnabled(false);

		AppView av = IceApp.findAppView(); // so we know what app we're in
		properties1Button = new IceToolbarButton(IconConstants.PROPERTIES_LARGE_ICON, "Properties", "Property Editor", Menus.getInstance().propertiesV1, av, this);
		properties2Button = new IceToolbarButton(IconConstants.PROPERTIES_LARGE_ICON, "Properties", "Property Editor", Menus.getInstance().propertiesV2, av, this);
		properties3Button = new IceToolbarButton(IconConstants.PROPERTIES_LARGE_ICON, "Properties", "Property Editor", Menus.getInstance().propertiesV3, av, this);
		finishes2Button = new IceToolbarButton(IconConstants.FINISHES_LARGE_ICON, "Finishes", "Finish Editor", Menus.getInstance().finishEditorV2, av, this);
		finishes3Button = new IceToolbarButton(IconConstants.FINISHES_LARGE_ICON, "Finishes", "Finish Editor", Menus.getInstance().finishEditorV3, av, this);
		if (mainPanel != null)
		{

			layersButton = new IceToolbarButton(IconConstants.LAYER_ICON, "Layers", "Layers", Menus.getInstance().layers.getIceBoxMainPanelAction(mainPanel), this);
		}
		// A left click runs the sky action. SkyButtonListener opens the backgrounds dialog on a
		// right click.
		skyButton = new IceToolbarButton(IconConstants.SKY_ICON, "Sky ", "Edit Sky/Background...", controlView3D.getCanvasListener().changeSkyAction, this);
		skyButton.addMouseListener(new SkyButtonListener());
		
		floorButton = new IceToolbarButton(IconConstants.FLOOR_ICON, "Floor ", "Toggle Floor", controlView3D.getCanvasListener().toggleFloorGridAction, this);

		clayModelModeButton = new IceToolbarButton(IconConstants.ICE3D_CLAY_MODE_MIXED, "Color or Monochrome Mode", "Toggle Color or Monochrome Mode.  Right-click for choices.", changeClayModelModeAction, this);
		// The same adapter gets mouse and motion events, so hovering opens the popup and leaving
		// hides it.
		MouseMenuAdapter mouseMenuAdapter = new MouseMenuAdapter(clayModelModeButton, PopupMenuType.CLAY_MODEL_MODE);
		clayModelModeButton.addMouseListener(mouseMenuAdapter);
		clayModelModeButton.addMouseMotionListener(mouseMenuAdapter);
		clayModelColorButton = new IceToolbarButton(IconConstants.ICE3D_CLAY_COLOR_GRAY, "Gray or Sepia Color", "Toggle Gray or Sepia Color.  Right-click for choices.", changeClayModelColorAction, this);
		MouseMenuAdapter mouseMenuAdapter2 = new MouseMenuAdapter(clayModelColorButton, PopupMenuType.CLAY_MODEL_COLOR);
		clayModelColorButton.addMouseListener(mouseMenuAdapter2);
		clayModelColorButton.addMouseMotionListener(mouseMenuAdapter2);

		// Reset to null so the lighting button exists only with the renderer.
		lightingButton = null;
		if (IceBoxConfiguration.isRendererEnabled())
		{
			lightingButton = new IceToolbarButton(IconConstants.ICE3D_3D_STYLE_CLASSIC, "3D Styles", "3D Styles", enableLightingAction, this);
			MouseMenuAdapter mma = new MouseMenuAdapter(lightingButton, PopupMenuType.STYLES);
			lightingButton.addMouseListener(mma);
			lightingButton.addMouseMotionListener(mma);
		}

		toggleCamControlsPictureButton = null;
		if (IceBoxConfiguration.isRendererEnabled())
		{
			toggleCamControlsPictureButton = new IceToolbarButton(IconConstants.ICE3D_CAMERA_CONTROLS_OFF_ICON, "Camera Controls", "Toggle Camera Controls", toggleCameraControlsIVAction, this);
		}
		// Bookmark, play and stop use the Scene or Bookmark wording chosen at class load.
		bookmarkButton = new IceToolbarButton(IconConstants.BOOKMARK_LARGE_ICON, SCENES_OR_BOOKMARKS_STRING, "Edit " + SCENES_OR_BOOKMARKS_STRING + "...", bookmarkAction, this);
		playButton = new IceToolbarButton(IconConstants.PLAY_ICON, "Play ", "Play " + SCENES_OR_BOOKMARKS_STRING, playBookmarkAction, this);
		stopButton = new IceToolbarButton(IconConstants.STOP_ICON, "Stop ", "Stop", stopLoopBookmarkAction, this);
	}



	
	private JPopupMenu open3DStylesPopup(final JComponent jc, Point p)
	{
		final JPopupMenu menu = new JPopupMenu();
		menu.setBackground(Color.white);
		JCheckBoxMenuItem classic = new JCheckBoxMenuItem("Classic");
		classic.setPreferredSize(new Dimension(140, 30));
		// Each item's tick mark shows the current static style, and choosing one sets it and hides
		// the menu.
		classic.setSelected(current3dStyle == FinalRenderOptions.Styles3DEnum.CLASSIC);
		classic.setIcon(IconConstants.ICE3D_3D_STYLE_CLASSIC);
		classic.addActionListener(new AbstractAction()
		{
			public void actionPerformed(ActionEvent e)
			{
				set3dStyle(FinalRenderOptions.Styles3DEnum.CLASSIC.ordinal());
				menu.setVisible(false);
			}
		});
		menu.add(classic);
		JCheckBoxMenuItem reveal = new JCheckBoxMenuItem("Reveal");
		reveal.setPreferredSize(new Dimension(140, 30));
		reveal.setSelected(current3dStyle == FinalRenderOptions.Styles3DEnum.REVEAL);
		reveal.setIcon(IconConstants.ICE3D_3D_STYLE_REVEAL);
		reveal.addActionListener(new AbstractAction()
		{
			public void actionPerformed(ActionEvent e)
			{
				set3dStyle(FinalRenderOptions.Styles3DEnum.REVEAL.ordinal());
				menu.setVisible(false);
			}
		});
		menu.add(reveal);
		// p is in screen coordinates, so show places the menu relative to jc and setLocation then
		// moves it to p. For a button at screen (300, 50) that is 30 tall, the menu ends at (300,
		// 80).
		menu.show(jc, p.x, p.y);
		menu.setLocation(p.x, p.y);
		return menu;
	}

	private JPopupMenu openClayModelPopup(int d, final JComponent jc, Point p)
	{
		final JPopupMenu menu = new JPopupMenu();
		menu.setBackground(Color.white);
		// d 0 builds the Color and Monochrome mode menu, and d 1 the Grayscale and Sepia menu. Any
		// other value shows an empty menu.
		if (d == 0)
		{
			JCheckBoxMenuItem mixed = new JCheckBoxMenuItem("Color");
			mixed.setPreferredSize(new Dimension(140, 30));
			mixed.setSelected(ControlView3D.getCurrentClayModelMode() == ControlView3D.ClayModelMode.MIXED_MODE);
			mixed.setIcon(IconConstants.ICE3D_CLAY_MODE_MIXED);
			mixed.addActionListener(new AbstractAction()
			{
				public void actionPerformed(ActionEvent e)
				{
					controlView3D.toggleClayModelMode(ControlView3D.ClayModelMode.MIXED_MODE.ordinal());
					menu.setVisible(false);
				}
			});
			menu.add(mixed);
			JCheckBoxMenuItem mono = new JCheckBoxMenuItem("Monochrome");
			mono.setPreferredSize(new Dimension(140, 30));
			mono.setSelected(ControlView3D.getCurrentClayModelMode() == ControlView3D.ClayModelMode.FULL_CLAY);
			// The Monochrome icon follows the clay color: index 0 gives gray, anything else sepia.
			mono.setIcon(ControlView3D.getCurrentClayColorIndex() == 0 ? IconConstants.ICE3D_CLAY_MODE_MONOCHROME_GRAY : IconConstants.ICE3D_CLAY_MODE_MONOCHROME_SEPIA);
			mono.addActionListener(new AbstractAction()
			{
				public void actionPerformed(ActionEvent e)
				{
					controlView3D.toggleClayModelMode(ControlView3D.ClayModelMode.FULL_CLAY.ordinal());
					menu.setVisible(false);
				}
			});
			menu.add(mono);
		}
		else if (d == 1)
		{
			JCheckBoxMenuItem gray = new JCheckBoxMenuItem("Grayscale");
			gray.setPreferredSize(new Dimension(140, 30));
			gray.setSelected(ControlView3D.getCurrentClayColorIndex() == 0);
			gray.setIcon(IconConstants.ICE3D_CLAY_COLOR_GRAY);
			gray.addActionListener(new AbstractAction()
			{
				public void actionPerformed(ActionEvent e)
				{
					// The color items pass indexes 0 and 1, the same indexes
					// updateClayModelButtons maps to the gray and sepia icons.
					controlView3D.toggleClayModelColor(0);
					menu.setVisible(false);
				}
			});
			menu.add(gray);
			JCheckBoxMenuItem sepia = new JCheckBoxMenuItem("Sepia");
			sepia.setPreferredSize(new Dimension(140, 30));
			sepia.setSelected(ControlView3D.getCurrentClayColorIndex() == 1);
			sepia.setIcon(IconConstants.ICE3D_CLAY_COLOR_SEPIA);
			sepia.addActionListener(new AbstractAction()
			{
				public void actionPerformed(ActionEvent e)
				{
					controlView3D.toggleClayModelColor(1);
					menu.setVisible(false);
				}
			});
			menu.add(sepia);
		}
		// Same placement as the 3D styles popup: shown against jc, then moved to the screen point
		// p.
		menu.show(jc, p.x, p.y);
		menu.setLocation(p.x, p.y);
		return menu;
	}

	
	/**
	 * Static toggle for game mode. It relies on ice3dPanel already being set, and it must run on
	 * the thread that owns the Swing components. The check box is updated only where one is set.
	 */
	public static void gameModeAction()
	{
		IceBoxConfiguration.gameModeOn = !(IceBoxConfiguration.gameModeOn); // toggle

		if (gameModeMenuItem != null)
		{
			gameModeMenuItem.setSelected(IceBoxConfiguration.gameModeOn);
		}

		// Turning game mode off resets the camera movement values and the view. Both directions
		// end with a redraw.
		if (!IceBoxConfiguration.gameModeOn)
		{
			ice3dPanel.getRenderer().resetCameraMovementValues();
			ice3dPanel.getRenderer().resetView(true);
		}
		ice3dPanel.getRenderer().dataModelChanged(null);
	}
	
	
	/**
	 * Sets the texture scale token (index 2) of the shape's user data.
	 */
	public static void setUserDataTextureScale(Shape3D d, String textureScale){
		setUserDataToken( d, 2, textureScale);
	}
	
	
	/** 
	 * Sets the texture token (index 1) of the shape's user data.
	 */
	public static void setUserDataTexture(Shape3D d, String texture){
		setUserDataToken( d, 1, texture);
	}
	
	/**
	 * Replaces the token at index in the '?' separated user data of the shape.
	 */
	private static void setUserDataToken(Shape3D d, int index, String token){
		// A null shape is ignored.
		if(d == null) return;
		StringBuilder sb = new StringBuilder();
		String s = (String) d.getUserData();

		// Splits on a literal '?'. Null user data becomes three blank placeholders, so tokens 0 to
		// 2 exist: setting index 0 to "chrome" gives "chrome? ? ".
		String[] list = s != null ? s.split("\\?") : new String[]{" "," "," "};
		// Only existing tokens are written, so an index past the end changes nothing: "a?b" with
		// index 2 stays "a?b". split drops trailing empty tokens, so "a?b?" is rewritten as "a?b".
		for(int i = 0; i < list.length; i++){
			if(i == index)
				sb.append(token);
			else
			sb.append(list[i]);
			if(i + 1 < list.length)
				sb.append("?");
		}
		d.setUserData(sb.toString());
	}

	/**
	 * Sets the material token (index 0) of the shape's user data.
	 */
	public static void setUserDataMaterial(Shape3D d, String material){
		setUserDataToken( d, 0, material);
	}
	
	
	public static String getUserDataScale(Shape3D d){
		// The shape must not be null. This returns null when the user data is null.
		return getUserDataToken((String)d.getUserData(),2);//iceScale
	}
	
	public static String getUserDataMaterial(Shape3D d){
		return getUserDataToken( (String)d.getUserData(), 0);//material
	}
	
	
	public static String getUserDataTexture(Shape3D d){
		String s =  getUserDataToken( (String)d.getUserData(), 1);//texture
		// The trimmed texture token gets a space appended when it ends in '*', so "brick*" comes
		// back as "brick* ".
		if( s!=null && s.endsWith("*") ){
			s += " ";
		}
		
		return s;
	}	
	
	
	/**
	 * @param s
	 * @param index
	 * @return token at index
	 */
	private static String getUserDataToken(String s, int index){
		String result = null;
		// Null input gives null. An index past the last token throws
		// ArrayIndexOutOfBoundsException, and tokens are trimmed, so " oak " gives "oak".
		if(s != null){
			String [] tokens = s.split("\\?");
			result = tokens[index].trim();
		}
		
		return result;
	}

	/**
	 * get the chrome reflectivity for the application
	 * @return
	 */
	public static float getChromeReflectivity() {
		// A fraction from 0 to 1, starting at 0.8 and set by the chrome debug dialog.
		return chromeReflectivity;
	}




	/**
	 * Sets 3D style (classic, reveal, etc)  
	 * @param value -1 is for next, any other value between 0 and array size will set it
	 */
	private static void set3dStyle(int value){
		FinalRenderOptions.Styles3DEnum[] stylesList = FinalRenderOptions.Styles3DEnum.values();
		// -1 steps to the next style and wraps to the first. Any other value is used directly as
		// an index and must be from 0 to values().length - 1.
		if (value==-1){
			current3dStyle = stylesList[(current3dStyle.ordinal()+1) % stylesList.length];
		} else {
			current3dStyle = stylesList[value];
		}

		logger.info("current 3d style = " + current3dStyle);
		update3DStyleUI();

		boolean isReveal = false;
		if (current3dStyle == FinalRenderOptions.Styles3DEnum.REVEAL)
			isReveal = true;
		// Lighting and frosted glass are enabled only for Reveal, and turned off for every other
		// style.
		LightingOptions.setLightingEnabled(isReveal);
		LightingOptions.setFrostedGlassEnabled(isReveal);

		ControlView3D.setNeedToRender();
	}
	
	/**
	 * Update UI items whenever current3dStyle changes. Call this when switching to 3D so that it reflects the
	 * current style when starting up.
	 */
	public static void update3DStyleUI(){
		Render3D instance = Render3D.getInstance();
		// With no window, only the static style changes and there is no UI to update.
		if (instance != null){
			instance.classicStyleMenuItem.setSelected(current3dStyle == FinalRenderOptions.Styles3DEnum.CLASSIC);
			instance.revealStyleMenuItem.setSelected(current3dStyle == FinalRenderOptions.Styles3DEnum.REVEAL);
			if (instance.settings3DStylesMenuItem != null){
				if (current3dStyle == FinalRenderOptions.Styles3DEnum.CLASSIC){
					instance.settings3DStylesMenuItem.setText("Classic Style Settings...");
				} else if (current3dStyle == FinalRenderOptions.Styles3DEnum.REVEAL){
					instance.settings3DStylesMenuItem.setText("Reveal Style Settings...");
				}
			}
			if (instance.lightingButton != null){
				// Only Classic and Reveal have icons, so any other style leaves the icon
				// unchanged.
				switch (current3dStyle) {
					case CLASSIC:
						instance.lightingButton.setIcon(IconConstants.ICE3D_3D_STYLE_CLASSIC);
						break;
					case REVEAL:
						instance.lightingButton.setIcon(IconConstants.ICE3D_3D_STYLE_REVEAL);
						break;
				}
			}
		}
	}

	
	public void disableLightingButtons(){
		// Guarded by lightingButton, so the menu items are toggled only when the renderer is
		// enabled.
		if (lightingButton != null){
			lightingButton.setEnabled(false);
			classicStyleMenuItem.setEnabled(false);
			revealStyleMenuItem.setEnabled(false);
			logger.info("lighting buttons disabled for light build");
		}
	}
	
	public void enableLightingButtons(){
		if (lightingButton != null){
			lightingButton.setEnabled(true);
			classicStyleMenuItem.setEnabled(true);
			revealStyleMenuItem.setEnabled(true);
			logger.info("lighting buttons enabled after light build");
		}
	}
	
	/**
	 * Refreshes the lighting and shaders.
	 */
	public void refreshShaders(){
        // The lighting error is cleared before the shaders are refreshed and the lighting is
        // rebuilt.
        LightingOptions.setLightingError(false);	// Reset lighting error
    	ShaderManager.getInstance().refreshAllShaders();
    	controlView3D.rebuildLighting();
	}

	
	/**
	 * Opens the IceRender settings for the current 3D style on a separate thread.
	 */
	private static void openIceRenderSettings(FinalRenderOptionsDialog.RenderSettingsContext settingsCont){
		// A new thread per call. It reads current3dStyle when it runs, always asks for the PHOTO
		// render style, and passes getInstance(), which may be null.
		Thread aThread = new Thread() {
			public void run() {	
				IceRender.openFinalRenderOptions(getInstance(), current3dStyle, FinalRenderOptions.RenderStylesEnum.PHOTO,  settingsCont);

			}
		}; 

		aThread.start();	
	}

	/**
	 * Updates the depth of field check box of the current instance.
	 */
	public static void dofSetEnabled(boolean enabled){
		Render3D render3D = Render3D.getInstance();
		// Does nothing before the window exists.
		if (render3D != null){
			render3D.dofEnabledCheck.setSelected(enabled);
		}
	}


	public JMenuItem getDOFEditItem(){
		return dofEditDialogMenuItem;
	}
	
	/**
	 * Common place for updating what depends on control vars read from UserConfigurationProperties. 
	 */
	public void updateDependentOnScreenControls(){
 		// Pushes the renderer's horizontal field of view to the client, then resizes and updates
 		// the HUD when one exists.
 		float fov = ControlView3D.getCameraFieldOfViewHorzAngle();
		Ice3d.ice3dClient.updateFOV(fov);
		IvHud flyHud = ControlView3D.getAnInstance().getIvDesktopHud();
		if (flyHud != null) { // the HUD may be null
			flyHud.updateDimensions();
			flyHud.updateFovUIControls();

		}
	}

	/**
	 * Shows or hides camera controls.
	 * @param showControls
	 * @param bookmarkScene: receives the scene to add bookmarks and new bookmark button
	 */
	public static void showCameraControls(boolean showControls, BookmarkScene bookmarkScene){
		IvHud flyHud = ControlView3D.getAnInstance().getIvDesktopHud();
		// Without a HUD, only a render is requested.
		if (flyHud != null) { // the HUD may be null
			if (showControls){
				flyHud.showDOFUI(bookmarkScene);
			} else {
				flyHud.hideDOFUI();
			}

			Render3D render3D = Render3D.getInstance();
			if (render3D != null){
				// The check box and icon follow the HUD's actual state after the call, not the
				// requested value.
				render3D.toggleCamControlsCB.setSelected(flyHud.isShowdofui());

				if (render3D.toggleCamControlsPictureButton != null){
					if (flyHud.isShowdofui()){
						render3D.toggleCamControlsPictureButton.setIcon(IconConstants.ICE3D_CAMERA_CONTROLS_ON_ICON);
					} else {
						render3D.toggleCamControlsPictureButton.setIcon(IconConstants.ICE3D_CAMERA_CONTROLS_OFF_ICON);
					}
				}
			}
		}
		
		ControlView3D.setNeedToRender();
	}
	
	/**
	 * Toggle camera controls
	 */
	private void toggleCameraControls(){
		IvHud flyHud = ControlView3D.getAnInstance().getIvDesktopHud();
		if (flyHud != null) { // the HUD may be null
			// Shows the controls if they are hidden and hides them if they are shown. With no HUD
			// it does nothing.
			boolean show = !flyHud.isShowdofui();
			showCameraControls(show, null);
		} 
	}

	/**
	 * Computes a small render resolution of width 320 keeping the aspect ratio of the render window.
	 * @param options: IceRender options. Nothing is done if null.
	 * @param out_width: a[0] returns the small width.
	 * @param out_height: a[0] returns the small height, based on the aspect ratio.
	 */
	public void getSmallRenderRes(FinalRenderOptions options, int[] out_width, int[] out_height ) {
		if (options != null && out_width != null && out_height != null) {
			int inWidth = 320;
			int inHeight = 240;
			
			// With the 3D window size chosen, the live component's bounds are used. If no client
			// or component exists, 320 by 240 is kept. Otherwise the stored window size is used.
			if (options.getInt("windowResChoice") == FinalRenderOptions.WindowResolution.WINDOW_3D_SIZE.ordinal()) {
				if (IceRender.iceRenderClient != null) {
					Component comp3d = IceRender.iceRenderClient.get3dComponent();
					if (comp3d != null) {
						Rectangle bounds3d = comp3d.getBounds();
						inWidth = bounds3d.width;
						inHeight = bounds3d.height;
					}
				}
			} else {
				 inWidth = options.getInt("windowWidth");
				 inHeight = options.getInt("windowHeight");
			}
			int outWidth = 320;
			// The int product is divided as float and rounded: 1280x720 gives 320*720/1280 = 180,
			// and 1024x768 gives 240. A width of 0 gives a float infinity, which converts to
			// Integer.MAX_VALUE.
			int outHeight = (int) (outWidth * inHeight / (float) inWidth + 0.5f);
			out_width[0] = outWidth;
			out_height[0] = outHeight;
		}
	}

	/**
	 * Updates the menu items related to rendering, to reflect the current options.
	 * @param options: the render options, may not be null
	 */
	public void updateMenuItems(FinalRenderOptions options) {
		// Exactly one preset item ends up ticked. presetSettings must be a valid index into the
		// list, so the presets must already be built.
		for (int i = 0; i < iceRenderPresetCheckMenuItem.size(); i++) {
			iceRenderPresetCheckMenuItem.get(i).setSelected(false);
		}
		iceRenderPresetCheckMenuItem.get(options.presetSettings).setSelected(true);
		
		// The auto lights box follows the "enableArrayOfLights" option.
		autoPlaceLights.setSelected(options.getBoolean("enableArrayOfLights"));
		
		if (IceBoxConfiguration.isRendererEnabled()) {
			// The camera controls box is updated only with the renderer enabled and a HUD
			// available.
			if (IvHud.getAvailableInstance() != null) {
				toggleCamControlsCB.setSelected(IvHud.getAvailableInstance().isShowdofui());
			}
		}
		
		// The depth-of-field state is taken from the same options.
		ControlView3D.updateDOFFromRenderOptions(options);
	}
	
	/**
	 * Updates the text for the custom 3D auto render setting with its width and height.
	 * Will ask options to update to use current screen size first
	 */
	private void updateAutoRenderCustomMenuItem(){
		AutoRenderOptions options = IceRender.getAutoOptionsToRenderWith();
		if (options != null){
			int width = options.getWidth();
			int height = options.getHeight();
			
			// With the screen-size choice, the current canvas size is read and written back into
			// the options, so they stay current across resizes.
			if (options.useCurrentScreenSize()){
				width = Ice3d.ice3dClient.get3dCanvasWidth();
				height = Ice3d.ice3dClient.get3dCanvasHeight();

				options.setWidth(width);
				options.setHeight(height);
			}
			
			if (!iceRenderAutoPresetCheckMenuItem.isEmpty() && width > 0 && height > 0){
				// The last auto preset item is the custom entry. Its label is left alone while
				// either size is unknown (zero or less), or while the auto presets are not built
				// (the renderer is not enabled).
				iceRenderAutoPresetCheckMenuItem.get(iceRenderAutoPresetCheckMenuItem.size() - 1).setText("Custom (" + width + "x" + height + ")");
			}
		}
	}

	/**
	 * @return whether picking locations are active. 
	 */
	public static boolean isShowPickingLocationsAllActive() {
		// The static picking and cluster debug flags are read through these getters.
		return isDebugPickingLocationsAllEnabled;
	}
	
	public static boolean isShowClusterCenterLocationsDebug(){
		return isShowClusterCenterLocationsDebug;
	}
	
	/**
	 * @return whether picking locations are active. 
	 */
	public static boolean isShowPickingLocationsNearestActive() {
		return isDebugPickingLocationsNearestEnabled;
	}

	public JMenuBar get3dMenuBar() {
		return menuBar;
	}
	
	public JMenu getDeveloperMenu(){
		return debugMenu;
	}
	
	public void toggleDeveloperDefaults(boolean isOn){
		 // Only the first call with isOn true forces the picked-shape flag on. The check box is
		 // synced on every call, even when turning the menu off.
		 if (isOn && firstTimeDebugMenuOn){
			 firstTimeDebugMenuOn = false;				// only applied the first time the debug menu is turned on
			 showPickedUV3 = true;
		 }
		 
		 if (showPickedUV3CheckBox != null){
			 showPickedUV3CheckBox.setSelected(showPickedUV3);
		 }
	}
	
	public void actionPerformed(ActionEvent e){
		
	}
	
	private void getChosenFloorImage(){
		ImageSelectorForBackGrounds imageSelector = null;
		String selectedImageName = null, selectedImagePath = null;
		// Floor images come from this folder, skipping names that start with a dot.
		String path = Path.ICE_FLOOR_IMAGES;        // Floor image contents
		File dir = new File(path);
				
		String[] children = dir.list(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				return !name.startsWith(".");
			}
		});

		Vector<String> myPathVec = new Vector<String>();
		Vector<String> myNameVec = new Vector<String>();
		// If the folder cannot be listed, children is null and this loop throws a
		// NullPointerException, which FloorButtonListener catches and prints.
		for (int i = 0; i < children.length; i++) {
			myNameVec.add(children[i]);
			myPathVec.add(dir + "/" + children[i]);
		}
		
		imageSelector = ImageSelectorForBackGrounds.getImageSelector(controlView3D.getParentFrame(),controlView3D,myNameVec,myPathVec,"Background Floor Chooser",true,  
				solution.getUserImageObjectMap(), solution); 
		selectedImageName = imageSelector.getSelectedImageName();
		selectedImagePath = imageSelector.setSelectedImagePath();		
		String pathImage = selectedImagePath + "/" + selectedImageName;
		// Acts only when a name was returned and the selector reports an image chosen.
		if (selectedImageName != null && imageSelector.isImageChosen() == true) {
			float freqX = imageSelector.getFreqX();
			float freqY = imageSelector.getFreqY();
			String flip = imageSelector.getFlip();
			int imageNumber = imageSelector.getImageNumber();
			// An image chosen from the file chooser also saves its frequencies, flip and file name
			if (imageSelector.isChosenFromFile() == false  && pathImage != null)  {
				controlView3D.getCanvasListener().changeFloorTexture(pathImage, freqX,  freqY, flip, imageNumber, imageSelector.isChosenFromFile());	
				if (IceBoxProperties.isValid()) {
					IceBoxProperties.setProperty("LastFloorImageNumber", imageNumber + "");
					IceBoxProperties.setProperty("LastFloorFile", "null");
				}
			}
			else {
				// A file image is applied by name, and its file, frequencies, flip and an image
				// number of -1 are saved, only when the properties are valid.
				controlView3D.getCanvasListener().changeFloorTexture(selectedImageName, freqX,  freqY, flip, imageNumber, imageSelector.isChosenFromFile());
				if (IceBoxProperties.isValid()) {
					IceBoxProperties.setProperty("LastFloorFile", selectedImageName);
					IceBoxProperties.setProperty("LastFloorFreqX", Float.toString(freqX));
					IceBoxProperties.setProperty("LastFloorFreqY", Float.toString(freqY));
					IceBoxProperties.setProperty("LastFloorFlip", flip);
					IceBoxProperties.setProperty("LastFloorImageNumber", "-1");
				}
			}
		}
	}
	
	private String getChosenSkyImage(){
		ImageSelectorForBackGrounds imageSelector = null;
		String selectedImage = null;

		String path = Path.ICE_SKY_IMAGES;        // Sky image contents
		File dir = new File(path);
				
		// Only non-dot .jpg and .png names, compared case-insensitively, are listed. So every
		// child has a '.', and the lastIndexOf below is never -1.
		String[] children = dir.list(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				name = name.toLowerCase(); //case-insensitive comparison
				return ((!name.startsWith(".")) && (name.endsWith(".jpg") || name.endsWith(".png")));
			}
		});

		Vector<String> myPathVec = new Vector<String>();
		Vector<String> myNameVec = new Vector<String>();
		for (int i = 0; i < children.length; i++) {
			myNameVec.add(children[i]);
			myPathVec.add(dir +""+ File.separatorChar + children[i]);
		}
		
		imageSelector = new ImageSelectorForBackGrounds(controlView3D.getParentFrame(),controlView3D, myNameVec,myPathVec,"Background Sky Chooser",false,null, solution); 
		selectedImage = imageSelector.getSelectedImage();
		// A library pick is matched by name without extension, ignoring case, so "Sunset" gives
		// path + "sunset.png". With no match, path, separator, name and ".jpg" are joined. A file
		// pick, or null, is returned unchanged.
		if (imageSelector.isChosenFromFile() == false  && selectedImage != null) {
			for (int i = 0; i < children.length; i++) {
				if (children[i].substring(0, children[i].lastIndexOf('.')).equalsIgnoreCase(selectedImage)) {
					//If is a pic from the dropdown
					return path + children[i];
				}
			}
			return path + File.separatorChar + selectedImage + ".jpg";
		}
		return selectedImage;
	}

	/**
	 * Clean the glass.
	 */
	public void cleanView(Solution s){
		// Forwards to the panel's cleanView with the given solution.
		getIce3dPanel().cleanView(s);
	}

	/**
	 * Sets the speed label text
	 * @param speed
	 * @param rotation
	 */
	public void setSpeedLabel(float speed, float rotation){
		// Four fixed decimals, so 0.25 shows as "0.2500".
		DecimalFormat df = new DecimalFormat("0.0000");
		lblSpeed.setText("Speed: "+ df.format(speed) +" Rotation: " + df.format(rotation));
	}
	
	public JLabel getLblSpeed(){
		return this.lblSpeed;
	}
	
	
	/**
	 * Show 3D view without setting the window location
	 * @param s
	 * @param width
	 * @param height
	 */
	public static void show3DView(final Solution s, final int width, final int height, 
								final boolean keepOldSize, final IceBoxMainPanel mainPanel) {
		// Same as the full overload, without moving the window.
		show3DView(s, width, height, keepOldSize, mainPanel, false, 0, 0);
	}


	/**
	 * Show 3D view later on the event thread; the window location is set only if setLocation is true.
	 * @param s
	 * @param width
	 * @param height
	 */
	public static void show3DView(final Solution s, final int width, final int height, 
								final boolean keepOldSize, final IceBoxMainPanel mainPanel, final boolean setLocation, final int locationX, final int locationY) {
		Runnable runnable = new Runnable() {
			public void run() {
				// Runs on the event thread. It creates or reuses the window under the write lock,
				// then shows it.
				Render3D instance = getInstance(s, new Dimension(width,height), mainPanel);
				instance.show3DView(width, height, keepOldSize);
				
				// Only when moving the window is mainPanel used to take focus, so mainPanel must
				// not be null then.
				if (setLocation) {
					instance.setLocation(locationX, locationY);
					instance.validate();
					mainPanel.grabFocus();
				}
			}
		};

		SwingUtilities.invokeLater(runnable);
	}

	public void show3DView(final int width, final int height, final boolean keepOldSize) {

		try {
			// The size is stored for applyDefaultProperties before the window registers with
			// WindowProperties.
			setConfigurableDimensions(width, height);
			WindowProperties.register(this);
			show3D();
			
		} catch (Exception e) {
			// Exceptions are printed and the window is still sized and shown.
			e.printStackTrace();
		}
		// keepOldSize keeps the current size. Otherwise the given size is applied.
		if (!keepOldSize) {
			this.setSize(width, height);
		}
		this.setVisible(true);

		// Restore the frame if it is iconified
		if (getState()==Frame.ICONIFIED){
			this.setState(Frame.NORMAL);
		}
	}

	
	private void setConfigurableDimensions(int width, int height) {
		configurableWidth = width;
		configurableHeight = height;
	}

	
	public void setStampableSolution(ImageToolButton imageTool) {

		VisibleSolutionInterface vSol = imageTool.getSolInterface();
		// A Solution is used directly and a LazySolution is unwrapped. Any other type is ignored.
		if(vSol instanceof Solution) {
			controlView3D.setStampableSolution((Solution)vSol);
		}
		else if(vSol instanceof LazySolution) {
			controlView3D.setStampableSolution(((LazySolution)vSol).getSolution());
		}

	}
	
	
	public void setStampableSolutionNoClone(ImageToolButton imageTool) {
		// The cast throws ClassCastException if the interface is not a Solution.
		controlView3D.setStampableSolution((Solution)imageTool.getSolInterface());
	}
	
	public void selectionChanged(SelectionEvent e) {
		ControlView3D.setNeedToRender();

		// The count and view state are read now, and the button is changed later on the event
		// thread.
		final boolean entitySelected = getSolution().getSelectedEntityCount() > 0;
	    
	    if (controlView3D != null){			// This is for controlView3D creation time
        	
	    	final boolean isOverhead = (controlView3D.getViewState() ==  ControlView3D.VIEW_TOPVIEW_STATE);	
	    	SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					// Spin is allowed only with something selected and the view not in the top
					// view.
					setSpinButtonEnabled(entitySelected && !isOverhead);
				}
	    	});
        }
	}

	
	public void setSpinButtonEnabled(boolean enabled) {
		if (spinButton != null){
			spinButton.setEnabled(enabled);
		}
	}

	public void cancel3D() {
		if(controlView3D!=null) controlView3D.cancelStamp();
	}

	/**
	 * Pastes into the current solution through the command module.
	 */
	public void paste(int stamp) {
		// The command module pastes into the current solution, with this frame and the stamp
		// value.
		controlView3D.getCommandModule().executePasteCommand(solution, this, stamp);
	}
	
	
	public void setStampableSolutionNoClone(Solution sol){
		controlView3D.setStampableSolution(sol);
	}

	
	/**
	 * Registers for changes of the toolbar text options preference.
	 */
	public void addPropertyChangedEventTypes(){
		// Only the "Toolbar_Text_Options" property is listened to.
		UserConfigurationProperties.getInstance().addPropertyChangedListener ("Toolbar_Text_Options", this);		
	}


	public void propertyChanged(PropertyChangedEvent e)
	{
		if (e.getPropertyName().equals("Toolbar_Text_Options"))
		{
			String result = ((IceOptionProperty) e.getSource()).getValue();
			// Matched ignoring case. Any value other than these two leaves the labels as they are.
			if (result.equalsIgnoreCase("No text label"))
			{
				levelViewButton.setTextVisible(false);
				overheadViewButton.setTextVisible(false);
				resetViewButton.setTextVisible(false);
				// Flip and layers exist only with a main panel, so they are checked for null.
				if (switchSidesButton != null)
					switchSidesButton.setTextVisible(false);
				properties1Button.setTextVisible(false);
				properties2Button.setTextVisible(false);
				properties3Button.setTextVisible(false);
				finishes2Button.setTextVisible(false);
				finishes3Button.setTextVisible(false);
				bookmarkButton.setTextVisible(false);
				if (layersButton != null)
					layersButton.setTextVisible(false);
			} else
			if (result.equalsIgnoreCase("Selective text on right"))
			{
				levelViewButton.setTextVisible(true);
				overheadViewButton.setTextVisible(true);
				resetViewButton.setTextVisible(true);
				if (switchSidesButton != null)
					switchSidesButton.setTextVisible(true);
				properties1Button.setTextVisible(true);
				properties2Button.setTextVisible(true);
				properties3Button.setTextVisible(true);
				finishes2Button.setTextVisible(true);
				finishes3Button.setTextVisible(true);
				bookmarkButton.setTextVisible(true);
				if (layersButton != null)
					layersButton.setTextVisible(true);
			}
		}
	}

	public ControlView3D getControlView3D(){return controlView3D;}

	public void setControlView3D(ControlView3D newControlView){controlView3D = newControlView;}

	public void destroyPreviews(){controlView3D.destroyPreviews();}

	/**
	 * Chooses which popup MouseMenuAdapter opens.
	 */
	public enum PopupMenuType { CLAY_MODEL_MODE, CLAY_MODEL_COLOR, STYLES }


	public String getConfigurableKey()
	{
		// Key under which this window's size and place are saved.
		return "render3D";
	}

	public HashMap<String,String> getCustomProperties()
	{
		return null;
	}

	public Window getWindow()
	{
		return this;
	}

	public void applyCustomProperties(final Properties p)
	{
	}

	public void applyDefaultProperties(final Window window)
	{
		// Default size is the one stored by the last show3DView, at the screen's top-left.
		setSize(configurableWidth, configurableHeight);
		setLocation( 0, 0);
	}

	public String getPropertyFileLocation()
	{
		return("Property_Files/WindowConfiguration.properties");
	}

	public void enableLightingButton(boolean enabled)
	{
		// Enables or disables the 3D styles button when it exists.
		if(lightingButton!=null)
			lightingButton.setEnabled(enabled);//system lighting
	}

	public void mouseDragged(MouseEvent e)
	{

	}

	@Override
	public void mouseMoved(MouseEvent e)
	{
		// Moving the mouse over the frame requests a render.
		ControlView3D.setNeedToRender();
	}

	@Override
	public void lightingEnabledChange(boolean isEnabled)
	{

	}

	public void frostedGlassEnabledChange(boolean isEnabled){}

	@Override
	public void lightingErrorChange(boolean hasError)
	{
		// Only a raised error acts. A cleared error changes nothing here.
		if (hasError)
		{
			//lighting failed, so fall back to the classic style
			Render3D.set3dStyle(FinalRenderOptions.Styles3DEnum.CLASSIC.ordinal());
		}
	}


	@Override
	public void mouseClicked(MouseEvent e)
	{
	}

	@Override
	public void mouseEntered(MouseEvent e)
	{
	}

	@Override
	public void mouseExited(MouseEvent e)
	{
	}

	public static boolean isMousePressed(){return mouseIsPressed;}

	@Override
	public void mousePressed(MouseEvent e)
	{
		// Set on press and cleared on release for presses on the frame itself. isMousePressed
		// reads it.
		mouseIsPressed = true;
	}

	@Override
	public void mouseReleased(MouseEvent e)
	{
		mouseIsPressed = false;
	}

	public static void freezeIceScapesButton()
	{
		if (instance!=null)
		{
			// The ICEscapes buttons may never be registered, so each is checked for null. The VR
			// buttons below are always built and are not checked.
			if(instance.iceScapes3DButton!=null)
				instance.iceScapes3DButton.setEnabled(false);
			if(instance.iceScapes3DButtonExternal!=null)
				instance.iceScapes3DButtonExternal.setEnabled(false);
		}
	}

	public static void freezeVRButton()
	{
		if (instance!=null)
		{
			instance.vrButton.setEnabled(false);
			instance.vrButtonExternal.setEnabled(false);
		}
	}

	public static void resetIceScapesButton()
	{
		if (instance!=null)
		{
			// Reset re-enables and deselects each registered ICEscapes button.
			if(instance.iceScapes3DButton!=null)
			{
				instance.iceScapes3DButton.setEnabled(true);
				instance.iceScapes3DButton.setSelected(false);
			}
			if(instance.iceScapes3DButtonExternal!=null)
			{
				instance.iceScapes3DButtonExternal.setEnabled(true);
				instance.iceScapes3DButtonExternal.setSelected(false);
			}
		}
	}

	public static void resetVRButton()
	{
		if (instance!=null)
		{
			// Reset re-enables and deselects both VR buttons.
			instance.vrButton.setEnabled(true);
			instance.vrButton.setSelected(false);
			instance.vrButtonExternal.setEnabled(true);
			instance.vrButtonExternal.setSelected(false);
		}
	}

	public void registerIceScapesButton(IceToolbarButton button)
	{
		// The first registration wins. Later calls keep the earlier button.
		if (iceScapes3DButton == null)
			iceScapes3DButton=button;
	}

	public void registerIceScapesButtonExternal(IceToolbarButton button)
	{
		if (iceScapes3DButtonExternal==null)
			iceScapes3DButtonExternal=button;
	}

	public void toggelPickedInfoLabel(boolean show)
	{
		// Hiding clears the label. Showing leaves it for setPickedInfoLabel to fill.
		if(!show)
		{
			pickedInfoPointLabel.setText("");
		}
	}

	public void setPickedInfoLabel(Tuple3f pickInfo)
	{
		if(pickInfo==null)
		{
			// With no pick, all three axes show "n/a".
			pickedInfoPointLabel.setText("Last Pick - X: "+ "n/a" + " Y: "+ "n/a" + " Z: "+ "n/a" + "  ");
		}
		else
		{
			// Each axis is rounded to two places, HALF_UP, before unit formatting. The shown Y is
			// the negated scene z and the shown Z is the scene y, so (2.346, 0.5, -3.0) shows X
			// from 2.35, Y from 3.00 and Z from 0.50.
			String xString = MeasurementUtility.parseUnitToString(new BigDecimal(pickInfo.x()).setScale(2, RoundingMode.HALF_UP).doubleValue());

			String zString = MeasurementUtility.parseUnitToString(new BigDecimal(-pickInfo.z()).setScale(2, RoundingMode.HALF_UP).doubleValue());
			String yString = MeasurementUtility.parseUnitToString(new BigDecimal(pickInfo.y()).setScale(2, RoundingMode.HALF_UP).doubleValue());
			pickedInfoPointLabel.setText("Last Pick - X:" + xString + " Y:" +zString + " Z:" + yString+ "  ");
		}

	}

	public Floating3DHud getFloating3DHud()
	{
		return floatingHud;
	}

	public IceToolbarButton getIceRealityButton()
	{
		return iceRealityButton;
	}

	private class SkyButtonListener extends MouseAdapter
	{
		public void mouseClicked(MouseEvent e)
		{
			// Only the right button (BUTTON3) opens the backgrounds dialog.
			if (e.getButton() == MouseEvent.BUTTON3)
				BackgroundsDialog.showDialog();
		}
	}

	private class FloorButtonListener extends MouseAdapter
	{
		public void mouseClicked(MouseEvent e)
		{
			if (e.getButton() == MouseEvent.BUTTON3)
			{
				try
				{
					// A right click opens the floor chooser. A NullPointerException, such as from
					// a missing folder, is printed.
					getChosenFloorImage();
				} catch (NullPointerException e1) {e1.printStackTrace();}
			}
		}
	}

	protected class LightmapFilterHandler implements ActionListener
	{
		public LightmapFilterHandler()
		{
			// The check box starts ticked if lightmap filtering is already on.
			if(Utility3D.getUseLightmapFilter())
				toggleLightmapFilters.setSelected(true);
		}

		public void actionPerformed(ActionEvent e)
		{
			// Flips the utility flag without reading the check box.
			Utility3D.setUseLightmapFilter(!Utility3D.getUseLightmapFilter());
		}
	}

	private class MouseMenuAdapter extends MouseInputAdapter
	{
		private JPopupMenu menu;
		private JComponent baseComponent;
		private PopupMenuType popupType;
		public MouseMenuAdapter(JComponent component, PopupMenuType popupType)
		{
			baseComponent = component;
			this.popupType = popupType;
		}

		public void mouseEntered(MouseEvent e)
		{
			// Popups open only while the 3D window is active and the button is enabled.
			if (isActive)
			{
				if (baseComponent.isEnabled())
				{
					// open the popup right below the component
					Point p = baseComponent.getLocationOnScreen();
					p.setLocation(p.x, p.y+baseComponent.getHeight());
					switch (popupType)
					{
						case CLAY_MODEL_MODE:
							menu = openClayModelPopup(0, baseComponent, p);
							break;
						case CLAY_MODEL_COLOR:
							menu = openClayModelPopup(1, baseComponent, p);
							break;
						case STYLES:
							menu = open3DStylesPopup(baseComponent, p);
							break;

					}
				}
				ControlView3D.setNeedToRender();
			}
		}

		public void mouseExited(MouseEvent e)
		{
			if (menu!=null)
			{
				// The popup is hidden when the pointer leaves above, left or right of the button.
				// Leaving downward keeps it, so the pointer can move into the popup below.
				if (e.getYOnScreen()<baseComponent.getLocationOnScreen().y || e.getXOnScreen()<baseComponent.getLocationOnScreen().x || e.getXOnScreen()>=baseComponent.getLocationOnScreen().x+baseComponent.getWidth())
					menu.setVisible(false);
			}
			ControlView3D.setNeedToRender();
		}

		public void mouseMoved(MouseEvent e)
		{
			// Each hover event requests a render so the 3D view repaints around the popup.
			ControlView3D.setNeedToRender();
		}
	}

}
