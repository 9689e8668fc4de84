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

/**
 * This is the 3D view window. Most of its actions delegate to controlView3D, and it listens to its
 * own window, focus, mouse, selection and preference events. Several fields are static, so they
 * are shared by every instance rather than belonging to one window.
 */
public class Render3D extends JFrame implements Runnable, WindowListener, MenuListener, ComponentListener, FocusListener, ActionListener, SelectionListener, StampableSolutionInterface, PropertyChangedListener, WindowConfigurable, MouseMotionListener, LightingOptionsListener, MouseListener {
	public static boolean showPickedUV3;

	private JCheckBoxMenuItem showPickedUV3CheckBox = new JCheckBoxMenuItem(showPickedUV3Action);

	private static final String PHOTO_3D_STYLE_PRESETS = "Photo & 3D Style Presets";
	private static final String AUTO_STYLE_PRESETS_STR = "Auto Style Presets";
	private static final String EDIT_DEPTH_OF_FIELD = "Edit Depth of Field...";

	private static Logger logger = Logger.getLogger(Render3D.class);

	private Solution solution; // The solution object being rendered
	/**
	 * Being static, this panel is shared by all instances. Actions reach it directly, for example
	 * to return focus or to redraw.
	 */
	private static Ice3dPanel ice3dPanel;

	private static Thread thread = null;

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
	private JMenu debugMenu;
	private JMenu visionMenu;
	JCheckBoxMenuItem toggleLightmapFilters;
	JCheckBoxMenuItem toggleWireFrame;
	JCheckBoxMenuItem classicStyleMenuItem;
	JCheckBoxMenuItem revealStyleMenuItem;
	JMenuItem settings3DStylesMenuItem;
	JMenuItem autoStyleMenuItem;
	JMenuItem photoStyleMenuItem;
	JMenuItem photoStylePreviewMenuItem;
	JMenuItem settingsRenderStylesMenuItem;

	public IceToolBar undoToolBar = null;

	//Data labels
	private JLabel lblSpeed;
	private JLabel pickedInfoPointLabel;
	private JButton saveScreenShotButton;
	private JButton saveAllBookmarksButton;
	private JButton exportButton;
	private JButton cutButton, copyButton, pasteButton, eraseButton;
	private JButton copyAttributesButton, pasteAttributesButton;
	private JButton undoButton, redoButton;
	private JButton resolveButton;
	private IceToolbarButton levelViewButton;
	private IceToolbarButton overheadViewButton;
	private IceToolbarButton resetViewButton;
	private IceToolbarButton iceRenderAutoButton;
	private IceToolbarButton iceRenderAutoPresetsMenuButton;
	private IceToolbarButton iceRenderButton;
	private IceToolbarButton iceRenderSettingsButton;
	private IceToolbarButton iceRenderPresetsMenuButton;
	private JPopupMenu iceRenderPresetsMenu;
	private JPopupMenu iceRenderAutoPresetsMenu;
	private IceToolbarButton spinButton;
	private JButton offsetButton;
	private IceToolbarButton switchSidesButton;
	private JButton horizontalSplitButton;
	private JButton verticalSplitButton;
	private IceToolbarButton properties1Button;
	private IceToolbarButton properties2Button;
	private IceToolbarButton properties3Button;
	private IceToolbarButton finishes2Button;
	private IceToolbarButton finishes3Button;
	private IceToolbarButton layersButton;

	private JToolBar ice3dTopToolBar;
	private JToolBar ice3dBottomToolBar;
	private JPanel toolBarPanel;

	private JButton skyButton;
	private JButton floorButton;
	private JButton clayModelModeButton, clayModelColorButton;
	private JButton lightingButton;
	private JButton toggleCamControlsPictureButton;
	private IceToolbarButton bookmarkButton;
	private IceToolbarButton playButton;
	private IceToolbarButton stopButton;

	private IceBoxMainPanel mainPanel;
	private ControlView3D controlView3D;

	private Floating3DHud floatingHud = null;

	private static JCheckBoxMenuItem gameModeMenuItem;

	private static Render3D instance = null;

	private boolean solid = true;

	//progress bar components
	ICEProgressBar progressBar = new ICEProgressBar();
	private JPanel notUpdatingPanel = null;
	private JPanel clayMessagePanel = null;

	private JLayeredPane layerPanel = null;
	private JPanel infoPanel = null;
	private static final int NOT_UPDATING_PANEL_WIDTH = 470;
	private static final int CLAY_MESSAGE_PANEL_WIDTH = 270;

	public static final String ICE_RENDER_SETTINGS_MENU_ITEM_STR = "Render settings...";

	/**
	 * This is shared by every window because it is static. The Set Time to Refresh 3D action only
	 * stores values of zero or more.
	 */
	public static float FORCE_REFRESH_SECS = 2; // seconds to wait before forcing the 3D window to re-render
	private static boolean isActive = false;

	private int configurableWidth;
	private int configurableHeight;

	private IceToolbarButton viveButton;
	private IceToolbarButton vrButton;
	private IceToolbarButton vrButtonExternal;
	private IceToolbarButton iceScapes3DButton;
	private IceToolbarButton iceScapes3DButtonExternal;

	private IceToolbarButton iceRealityButton;

	private static boolean clayCatalogEncountered;
	public static ReentrantReadWriteLock rwLock;
	private static ReentrantReadWriteLock.WriteLock wLock;

	public static boolean initializing3D;

	//=============
	//ACTions
	//=============
	public AbstractAction deleteAction = new IceEventAction("Delete") {
		private static final long serialVersionUID = 1L;

		public void iceEventActionPerformed(ActionEvent e) {
			controlView3D.getCommandModule().executeDeleteCommand(controlView3D.getSolution());
		}
	};

	public AbstractAction saveAction = new AbstractAction("Save screenshot") {
		public void actionPerformed(ActionEvent e) {
			controlView3D.scheduleScreenShot();
		}
	};

	public AbstractAction exportIFC = new AbstractAction("Export IFC file...") {
		public void actionPerformed(ActionEvent e) {
			ICEEventQueue.scheduleEvent(new ExportIFCAction());
		}
	};

	public AbstractAction exportWRL = new AbstractAction("Export WRL file...") {
		public void actionPerformed(ActionEvent e) {
			ICEEventQueue.scheduleEvent(new ExportWRLAction());
		}
	};

	public AbstractAction saveBookmarksAction = new AbstractAction("Save screenshots of all " + SCENES_OR_BOOKMARKS_STRING) {
		public void actionPerformed(ActionEvent e) {
			controlView3D.doCaptureAllBookmarks();
		}
	};

	private static final String saveScreenShotsForQuoteString = "Save selected screenshots for Quote";
	public AbstractAction generateScreenshotsAction = new AbstractAction(saveScreenShotsForQuoteString) {
		public void actionPerformed(ActionEvent e) {
			// The proposal screenshots are saved on a separate named thread so the action handler
			// returns at once instead of waiting. Each click starts another thread.
			new Thread(saveScreenShotsForQuoteString + " Thread") {
				public void run() {
					controlView3D.saveBookmarksForProposal(true);
				}
			}.start();
		}
	};

	public AbstractAction bookmarkFromSelectedAction = new AbstractAction("Create " + SCENE_OR_BOOKMARK_STRING + " from selected items") {
		public void actionPerformed(ActionEvent e) {
			controlView3D.createBookmarkFromSelected();
		}
	};

	private AbstractAction closeAction = new AbstractAction("Close 3D view") {
		public void actionPerformed(ActionEvent e) {
			// This only hides the frame and does not dispose it. The window and its state remain
			// available to be shown again.
			setVisible(false);
		}
	};

	public static final String SCENE_OR_BOOKMARK_STRING;

	public static final String SCENES_OR_BOOKMARKS_STRING;

	private AbstractAction bookmarkAction = new AbstractAction(SCENES_OR_BOOKMARKS_STRING + "...") {
		@Override
		public void actionPerformed(ActionEvent e) {
			controlView3D.openBookmarkFrame();
		}
	};

	private AbstractAction playBookmarkAction = new AbstractAction("Play " + SCENES_OR_BOOKMARKS_STRING) {
		public void actionPerformed(ActionEvent e) {
			controlView3D.playBookMarks(false);
			// Focus goes back to the 3D panel after playback starts so keystrokes reach the view
			// instead of the button or menu that was clicked.
			ice3dPanel.requestFocus();
		}
	};

	private AbstractAction stopLoopBookmarkAction = new AbstractAction("Stop") {
		public void actionPerformed(ActionEvent e) {
			controlView3D.stopLoopBookMarks();
		}
	};

	private AbstractAction spinAction = new AbstractAction("Spin") {
		public void actionPerformed(ActionEvent e) {
			// Spin is a toggle, so one action both starts and stops it depending on the current
			// state.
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

	private AbstractAction moveForwardAction = new AbstractAction("Forward  (W or Up arrow)") {
		public void actionPerformed(ActionEvent e) {
			controlView3D.moveForward();
		}
	};

	private AbstractAction gameModeAction = new AbstractAction("Game Mode") {
		public void actionPerformed(ActionEvent e) {
			gameModeAction();
		}
	};

	private AbstractAction moveBackwardAction = new AbstractAction("Backward  (S or Down arrow)") {
		public void actionPerformed(ActionEvent e) {
			controlView3D.moveReverse();
		}
	};
	private AbstractAction moveLeftAction = new AbstractAction("Left  (Q or Left arrow)") {
		public void actionPerformed(ActionEvent e) {
			controlView3D.moveLeft();
		}
	};
	private AbstractAction moveRightAction = new AbstractAction("Right  (E or Right arrow)") {
		public void actionPerformed(ActionEvent e) {
			controlView3D.moveRight();
		}
	};
	private AbstractAction moveUpAction = new AbstractAction("Up  (Shift + Up arrow)") {
		public void actionPerformed(ActionEvent e) {
			controlView3D.cameraLiftUp();
		}
	};
	private AbstractAction moveDownAction = new AbstractAction("Down  (Shift + Down arrow)") {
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
			mainPanel.showLayerControl();
		}
	};

	public AbstractAction resetViewAction = new AbstractAction("Reset view") {
		public void actionPerformed(ActionEvent e) {
			controlView3D.resetView(true);
		}
	};

	public AbstractAction levelViewAction = new AbstractAction("Level View") {
		public void actionPerformed(ActionEvent e) {
			controlView3D.levelView(true);
		}
	};

	public AbstractAction overheadViewAction = new AbstractAction("Overhead View") {
		public void actionPerformed(ActionEvent e) {
			controlView3D.gotoOverhead();
		}
	};

	private AbstractAction rebuildAction = new AbstractAction("Rebuild") {
		public void actionPerformed(ActionEvent e) {
			// Rebuild and Refresh both resolve the solution again. They differ only in their
			// labels and where they appear.
			controlView3D.resolveSolution();
		}
	};

	public AbstractAction resolveAction = new AbstractAction("Refresh") {
		public void actionPerformed(ActionEvent e) {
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
			ice3dPanel.getRenderer().dataModelChanged(null);
		}
	};

	private AbstractAction forceRefreshAction = new AbstractAction("Set Time to Refresh 3D") {
		public void actionPerformed(ActionEvent e) {
			// Cancel or an empty entry leaves the current value alone, and text that is not a
			// number is ignored without a message. Otherwise the entry becomes the new value, with
			// negatives raised to zero: "-3" stores 0 and "1.5" stores 1.5.
			String result = (String) IceOptionPane.showInputDialog(Render3D.this, "Enter time to wait (in seconds) to force the 3d window to re-render.", "Re-render Update Time", JOptionPane.PLAIN_MESSAGE, null, null, "" + FORCE_REFRESH_SECS);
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
			SuperShapeFactory.getSingleton().toggleSuperShapes();
		}
	};

	private AbstractAction sceneStats = new AbstractAction("Scene Stats") {
		public void actionPerformed(ActionEvent e) {
			controlView3D.runStats();
		}
	};

	private AbstractAction iceVisionSettings = new AbstractAction("ICEvision Cloud Login Settings...") {
		// The method is synchronized on this action, so overlapping calls run one at a time. Each
		// call shows the single dialog returned by getInstance().
		public synchronized void actionPerformed(ActionEvent e) {
			ICEvisionSettingsDialog.getInstance().setVisible(true);
		}
	};

	private AbstractAction recordVideoAction = new AbstractAction("Export Video...") {
		public void actionPerformed(ActionEvent e) {
			IVVideoOverseer.getInstance().startvideoExport();
		}
	};

	IceYoutubeDialog youtubeCredDialog = null;
	private AbstractAction recordVideoYoutubeAction = new AbstractAction("Export to YouTube...") {
		public void actionPerformed(ActionEvent e) {
			// The credentials dialog is built on the first export and reused on later clicks.
			if (youtubeCredDialog == null) {
				youtubeCredDialog = new IceYoutubeDialog(controlView3D.getParentFrame());
			}
			Credential cred = youtubeCredDialog.showDialog();
			// An upload starts only when the dialog returns a credential and reports that
			// uploading is allowed. Otherwise the action does nothing.
			if (cred != null && youtubeCredDialog.isCanUpload()) {
				IVVideoOverseer.getInstance().startYoutubeExport(cred, youtubeCredDialog.getVideoName(), youtubeCredDialog.getVideoDesc());
			}
		}
	};

	private AbstractAction chooseAudioAction = new AbstractAction("Background Audio...") {
		public void actionPerformed(ActionEvent e) {
			// The shared static music dialog is created once and reused across all uses of this
			// action.
			if (MusicDialog.musicDialog == null) {
				MusicDialog.musicDialog = new MusicDialog(controlView3D.getParentFrame(), true);
			}
			// Bookmark playback is stopped before the audio dialog is shown.
			Ice3d.ice3dClient.actionStopPlayBookmarks();
			MusicDialog.musicDialog.setVisible(true);
		}
	};

	private AbstractAction assignMaterialsAction = new AbstractAction("Assign FX Finishes") {
		public void actionPerformed(ActionEvent e) {
			// Opening the FX finishes assigner also turns on the static showPickedUV3 flag. The
			// menu check box is updated to match so the two never disagree.
			showPickedUV3 = true;
			if (Render3D.this.showPickedUV3CheckBox != null) {
				Render3D.this.showPickedUV3CheckBox.setSelected(showPickedUV3);
			}
			FxFinishesAssigner.open();
		}
	};

	private AbstractAction viewMaterialsAction = new AbstractAction("View FX Finishes") {
		public void actionPerformed(ActionEvent e) {
			// This keeps the same rule as the assigner: opening the viewer turns on showPickedUV3
			// and updates the check box.
			showPickedUV3 = true;
			if (Render3D.this.showPickedUV3CheckBox != null) {
				Render3D.this.showPickedUV3CheckBox.setSelected(showPickedUV3);
			}
			FxFinishesViewer.open();
		}
	};

	private AbstractAction entityVisibilityAction = new AbstractAction("Entity Visibility") {
		public void actionPerformed(ActionEvent e) {
			SceneGraphVisibilityViewer.open();
		}
	};

	private AbstractAction shapesVisibilityAction = new AbstractAction("Shapes Visibility") {
		public void actionPerformed(ActionEvent e) {
			ShapesVisibilityViewer.open();
		}
	};

	private AbstractAction glassEffectAction = new AbstractAction("Glass Effect Options") {
		// These fields belong to this single action object. The frame and combo box therefore
		// survive between clicks.
		JFrame glassEffectFrame;

		JComboBox comboBox;

		public void actionPerformed(ActionEvent e) {
			// The options frame is built on first use and reused afterwards
			if (glassEffectFrame == null) {
				glassEffectFrame = new JFrame("Glass Effect");
				glassEffectFrame.setSize(340, 150);
				glassEffectFrame.setAlwaysOnTop(true);
				JPanel mainPanel = new JPanel();
				// With a null layout, every child needs explicit bounds. The combo box and check
				// box are placed at fixed pixel positions inside the 340 by 150 frame.
				mainPanel.setLayout(null);
				mainPanel.setBounds(0, 0, glassEffectFrame.getWidth(), glassEffectFrame.getHeight());
				// The combo box lists the glass types in enum order. That lets the selected index
				// go straight into values()[index], and lets the default selection use
				// DEFAULT_GLASS_TYPE.ordinal(). If the list is filtered or reordered, both lookups
				// break.
				Ice3dAppearance.FixedGlassType[] types = Ice3dAppearance.FixedGlassType.values();
				String[] items = new String[types.length];
				for (int i = 0; i < types.length; ++i) {
					items[i] = types[i].toString();
				}
				comboBox = new JComboBox<String>(items);
				comboBox.setSelectedIndex(Ice3dAppearance.DEFAULT_GLASS_TYPE.ordinal());
				comboBox.addActionListener(new AbstractAction() {
					public void actionPerformed(ActionEvent e) {
						// The index follows the enum order used to fill the list.
						int index = comboBox.getSelectedIndex();
						Ice3dAppearance.setCurrentGlassType(Ice3dAppearance.FixedGlassType.values()[index], controlView3D);
					}
				});
				comboBox.setBounds(10, 10, 260, 30);
				mainPanel.add(comboBox);
				JCheckBox cb = new JCheckBox("Lower reflectivity for more opaque glass",
						SceneGraphShaderManager.getToneGlassReflectivity());
				cb.setBounds(10, 50, 260, 20);
				mainPanel.add(cb);
				cb.addActionListener(new AbstractAction() {
					public void actionPerformed(ActionEvent e) {
						boolean toned = ((JCheckBox) e.getSource()).isSelected();
						SceneGraphShaderManager.setToneGlassReflectivity(toned);
						// The current glass type is applied again after the reflectivity flag
						// changes so the toning takes effect. The shaders are then refreshed to
						// show it.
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
			// The editor follows the same rule as the assigner and viewer: showPickedUV3 is turned
			// on and the check box is updated.
			showPickedUV3 = true;
			if (Render3D.this.showPickedUV3CheckBox != null) {
				Render3D.this.showPickedUV3CheckBox.setSelected(showPickedUV3);
			}
			FxFinishesEditor.open();
		}
	};

	private static float chromeReflectivity;

}
