package net.lanmerex.icecad;
import com.dalmedex.icebox.engine3d.SceneGraphTransmitter;
import com.dalmedex.icebox.engine3d.vr.OpenVRLibrary;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentListener;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowListener;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.event.MenuListener;

import net.lanmerex.IceApp;
import net.lanmerex.appviews.AppView;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icebox.canvas2d.StampableSolutionInterface;
import net.lanmerex.icebox.ice2dViewer.IceToolbarButton;
import net.lanmerex.icebox.ice2dViewer.IconConstants;
import net.lanmerex.icebox.ice3dviewer.ControlView3D;
import net.lanmerex.icebox.ice3dviewer.LightingOptionsListener;
import net.lanmerex.icelib.constants.IceBoxConfiguration;
import net.lanmerex.icelib.events.SelectionListener;
import net.lanmerex.icelib.ui.userpreferences.PropertyChangedListener;
import net.lanmerex.menus.Menus;
import net.dalmedex.IceRender;
import net.dalmedex.common.config.windows.WindowConfigurable;
import net.dalmedex.finalrender.FinalRenderOptions;

/**
 * Frame for the 3D view and its toolbar. It passes itself as the listener to every toolbar button
 * it builds.
 */
public class Render3D extends JFrame implements Runnable, WindowListener, MenuListener, ComponentListener, FocusListener, ActionListener, SelectionListener, StampableSolutionInterface, PropertyChangedListener, WindowConfigurable, MouseMotionListener, LightingOptionsListener, MouseListener {
	private JLabel lblSpeed;
	private JLabel pickedInfoPointLabel;
	private JButton saveScreenShotButton;
	private JButton saveAllBookmarksButton; 
	private JButton cutButton;
	private JButton copyButton;
	private JButton pasteButton;
	private JButton eraseButton;
	private JButton undoButton;
	private JButton redoButton;
	private JButton resolveButton;
	
	private IceToolbarButton levelViewButton;
	private IceToolbarButton overheadViewButton;
	private IceToolbarButton resetViewButton;
	
	private IceToolbarButton iceRenderAutoButton;
	private IceToolbarButton iceRenderAutoPresetsMenuButton;
	private IceToolbarButton iceRenderButton;
	private IceToolbarButton iceRenderSettingsButton;
	private IceToolbarButton iceRenderPresetsMenuButton;
	private JPopupMenu iceRenderPresetsMenu;  // the popup menu for Render Presets
	private JPopupMenu iceRenderAutoPresetsMenu;	// the popup menu for Render Auto-Presets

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
	private JButton skyButton;
	private JButton floorButton;
	private JButton clayModelModeButton;
	private JButton clayModelColorButton;
	private JButton lightingButton;
	private JButton toggleCamControlsPictureButton;
	private IceToolbarButton bookmarkButton;
	private IceToolbarButton playButton;
	private IceToolbarButton stopButton;
	private IceBoxMainPanel mainPanel;
	private ControlView3D controlView3D;

	private IceToolbarButton viveButton;
	private IceToolbarButton vrButton;
	private IceToolbarButton vrButtonExternal; // for icevr -- unity
	private IceToolbarButton iceRealityButton;

	public AbstractAction saveAction = new AbstractAction("Save screenshot")
	{
		public void actionPerformed(ActionEvent e)
		{
			controlView3D.scheduleScreenShot();
		}
	};
	public AbstractAction saveBookmarksAction = new AbstractAction("Save screenshots of all " + SCENES_OR_BOOKMARKS_STRING)
	{
		public void actionPerformed(ActionEvent e)
		{
			controlView3D.doCaptureAllBookmarks();
		}
	};
	/**
	 * This is static, so it is set when the class is initialized, before any instance field
	 * initializer runs. That lets the action labels above and below read it even though they
	 * appear earlier in the file.
	 */
	public final static String SCENES_OR_BOOKMARKS_STRING;

	private AbstractAction bookmarkAction = new AbstractAction(SCENES_OR_BOOKMARKS_STRING + "...")
	{
		public void actionPerformed(ActionEvent e)
		{
			controlView3D.openBookmarkFrame();
		}
	};
	
	private AbstractAction playBookmarkAction = new AbstractAction("Play " + SCENES_OR_BOOKMARKS_STRING)
	{
		public void actionPerformed(ActionEvent e)
		{
			controlView3D.playBookMarks(false);
			// Returns keyboard focus to the 3D panel instead of leaving it on the clicked toolbar
			// button.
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
	
	
	private AbstractAction spinAction = new AbstractAction("Spin")
	{
		public void actionPerformed(ActionEvent e)
		{
			// One action serves as both start and stop, chosen from the current spin state.
			if (controlView3D.isSpinOn())
			{
				controlView3D.stopCameraSpin();
			}
			else
			{
				controlView3D.startCameraSpin();
			}
		}
	};

	public AbstractAction resetViewAction = new AbstractAction("Reset view")
	{
		public void actionPerformed(ActionEvent e)
		{
			// Each view action only asks controlView3D to move the camera. The buttons built for
			// them in initToolBarButtons share these instances.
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

	public AbstractAction resolveAction = new AbstractAction("Refresh")
	{
		public void actionPerformed(ActionEvent e)
		{
			controlView3D.resolveSolution();
		}
	};

	private AbstractAction enableLightingAction = new AbstractAction("3D Styles")
	{
		public void actionPerformed(ActionEvent e)
		{
			// -1 is never an ordinal of Styles3DEnum. The popup choices below pass CLASSIC or
			// REVEAL ordinals instead.
			set3dStyle(-1);
		}
	};


	public AbstractAction showVive = new AbstractAction("Vive")
	{
		public void actionPerformed(ActionEvent e)
		{
			OpenVRLibrary.startOpenVR();
		}
	};

	
	
	/**
	 * Builds every toolbar button. controlView3D must already be set, because its canvas listener
	 * is used for paste, sky and floor. mainPanel may be null. In that case cut, copy, paste,
	 * erase, undo, redo, flip and layers stay null, so callers must test them before use.
	 */
	private void initToolBarButtons()
	{

		saveScreenShotButton = new IceToolbarButton(IconConstants.SAVESCREENSHOT_LARGE_ICON, "Save Screenshot", "Save screenshot", saveAction, this);
		saveAllBookmarksButton = new IceToolbarButton(IconConstants.SAVE_ALL_BOOKMARKS_LARGE_ICON, "Save screenshots of all " + SCENES_OR_BOOKMARKS_STRING, "Save screenshots of all " + SCENES_OR_BOOKMARKS_STRING, saveBookmarksAction, this);

		
		// These buttons are wired to actions bound to mainPanel, so they only exist when there is
		// a main panel.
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
	
		resolveButton = new IceToolbarButton(IconConstants.RESET_LARGE_ICON, "Refresh", "Refresh", resolveAction, this);


		lblSpeed = new JLabel("");
		pickedInfoPointLabel = new JLabel("");

		levelViewButton = new IceToolbarButton(IconConstants.LEVEL_VIEW_ICON, "Level view", "Switch to level view", levelViewAction, this);
		overheadViewButton = new IceToolbarButton(IconConstants.OVERHEAD_VIEW_ICON, "Overhead View ", "Switch to overhead view", overheadViewAction, this);
		resetViewButton = new IceToolbarButton(IconConstants.RESET_VIEW_ICON, "Reset View ", "Reset View", resetViewAction, this);

		// create popup menu for ICE*render Presets
		iceRenderPresetsMenu = new JPopupMenu();
		iceRenderAutoPresetsMenu = new JPopupMenu();
		// Both preset menus always exist. They are filled only when the renderer is enabled, so
		// otherwise they stay empty.
		if (IceBoxConfiguration.isRendererEnabled())
		{	
			updateAutoPresetsMenu();
			addPresetsToIceRenderMenu();
			// make sure the menu items are properly set up (check boxes)
			updateMenuItems(IceRender.getOptionsToRenderWith());
		}
		  
		
		viveButton =  new IceToolbarButton(IconConstants.VIVE_ICON, "VIVE", "VIVE", showVive, this);
		vrButton =  new IceToolbarButton(IconConstants.VR_ICON, "ICEvr", "ICEvr", showVR, this);
		// Both VR buttons follow the same frozen flag. The Vive button is never disabled here.
		if (Menus.isVRButtonFrozen())
		{
			vrButton.setEnabled(false);
		}
		vrButtonExternal =  new IceToolbarButton(IconConstants.VR_G_ICON, "ICEvr - Unity", "ICEvr - Unity", showVRExternal, this);
		if (Menus.isVRButtonFrozen())
		{
			vrButtonExternal.setEnabled(false);
		}
		// iceRealityButton stays null unless the licence bit is on.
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
		// Without a main panel the offset button gets a no-op action. This keeps the field
		// non-null, and the button starts disabled either way.
		AbstractAction offsetAction;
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
		// Same rule as offset: the split buttons always exist, use no-op actions when there is no
		// main panel, and start disabled.
		AbstractAction horizontalSplitAction;
		AbstractAction verticalSplitAction;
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
		skyButton = new IceToolbarButton(IconConstants.SKY_ICON, "Sky ", "Edit Sky/Background...", controlView3D.getCanvasListener().changeSkyAction, this);
		skyButton.addMouseListener(new SkyButtonListener());
		
		floorButton = new IceToolbarButton(IconConstants.FLOOR_ICON, "Floor ", "Toggle Floor", controlView3D.getCanvasListener().toggleFloorGridAction, this);

		clayModelModeButton = new IceToolbarButton(IconConstants.ICE3D_CLAY_MODE_MIXED, "Color or Monochrome Mode", "Toggle Color or Monochrome Mode.  Right-click for choices.", changeClayModelModeAction, this);
		// One adapter per button is registered for both clicks and motion. PopupMenuType chooses
		// which popup it opens on right-click, as the tooltip says.
		MouseMenuAdapter mouseMenuAdapter = new MouseMenuAdapter(clayModelModeButton, PopupMenuType.CLAY_MODEL_MODE);
		clayModelModeButton.addMouseListener(mouseMenuAdapter);
		clayModelModeButton.addMouseMotionListener(mouseMenuAdapter);
		clayModelColorButton = new IceToolbarButton(IconConstants.ICE3D_CLAY_COLOR_GRAY, "Gray or Sepia Color", "Toggle Gray or Sepia Color.  Right-click for choices.", changeClayModelColorAction, this);
		MouseMenuAdapter mouseMenuAdapter2 = new MouseMenuAdapter(clayModelColorButton, PopupMenuType.CLAY_MODEL_COLOR);
		clayModelColorButton.addMouseListener(mouseMenuAdapter2);
		clayModelColorButton.addMouseMotionListener(mouseMenuAdapter2);

		// lightingButton and toggleCamControlsPictureButton stay null when the renderer is
		// disabled.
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
		bookmarkButton = new IceToolbarButton(IconConstants.BOOKMARK_LARGE_ICON, SCENES_OR_BOOKMARKS_STRING, "Edit " + SCENES_OR_BOOKMARKS_STRING + "...", bookmarkAction, this);
		playButton = new IceToolbarButton(IconConstants.PLAY_ICON, "Play ", "Play " + SCENES_OR_BOOKMARKS_STRING, playBookmarkAction, this);
		stopButton = new IceToolbarButton(IconConstants.STOP_ICON, "Stop ", "Stop", stopLoopBookmarkAction, this);
	}



	
	/**
	 * Opens a fresh check-box popup for the 3D styles. The ticked item matches current3dStyle.
	 * Choosing an item applies that style's ordinal and hides the menu.
	 */
	private JPopupMenu open3DStylesPopup(final JComponent jc, Point p)
	{
		final JPopupMenu menu = new JPopupMenu();
		menu.setBackground(Color.white);
		JCheckBoxMenuItem classic = new JCheckBoxMenuItem("Classic");
		classic.setPreferredSize(new Dimension(140, 30));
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
		// show places the popup at p relative to jc. setLocation then treats the same numbers as
		// screen coordinates, so the popup ends up wherever the second call puts it.
		menu.show(jc, p.x, p.y);
		menu.setLocation(p.x, p.y);
		return menu;
	}

	/**
	 * d selects the popup: 0 lists clay modes, 1 lists clay colours. Any other value shows an
	 * empty menu.
	 */
	private JPopupMenu openClayModelPopup(int d, final JComponent jc, Point p)
	{
		final JPopupMenu menu = new JPopupMenu();
		menu.setBackground(Color.white);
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
			// Clay colour index 0 is gray. Any other index gets the sepia monochrome icon.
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
			// Colour indexes are 0 for grayscale and 1 for sepia. The same numbers are passed to
			// toggleClayModelColor below.
			gray.setSelected(ControlView3D.getCurrentClayColorIndex() == 0);
			gray.setIcon(IconConstants.ICE3D_CLAY_COLOR_GRAY);
			gray.addActionListener(new AbstractAction()
			{
				public void actionPerformed(ActionEvent e)
				{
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
		menu.show(jc, p.x, p.y);
		menu.setLocation(p.x, p.y);
		return menu;
	}

	
	/**
	 * Static toggle for game mode. It relies on the static gameModeMenuItem and ice3dPanel already
	 * being set, and it must run on the thread that owns those Swing components.
	 */
	public static void gameModeAction()
	{
		IceBoxConfiguration.gameModeOn = !(IceBoxConfiguration.gameModeOn); // toggle

		// The flag is flipped first so the check box shows the new state, not the old one.
		gameModeMenuItem.setSelected(IceBoxConfiguration.gameModeOn);

		// Camera movement and view are reset only when game mode is switched off. Switching it on
		// keeps the current camera.
		if (!IceBoxConfiguration.gameModeOn)
		{
			ice3dPanel.getRenderer().resetCameraMovementValues();
			ice3dPanel.getRenderer().resetView(true);
		}
		// This runs in both directions so the renderer redraws with the new mode.
		ice3dPanel.getRenderer().dataModelChanged(null);
	}

}
