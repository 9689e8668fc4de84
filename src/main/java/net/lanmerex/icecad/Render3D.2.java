package net.lanmerex.icecad;

import com.dalmedex.icebox.engine3d.vr.OpenVRLibrary;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentListener;
import java.awt.event.FocusListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowListener;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.event.MenuListener;
import net.lanmerex.icebox.canvas2d.StampableSolutionInterface;
import net.lanmerex.icebox.ice2dViewer.IceToolbarButton;
import net.lanmerex.icebox.ice3dviewer.ControlView3D;
import net.lanmerex.icebox.ice3dviewer.LightingOptionsListener;
import net.lanmerex.icebox.ice3dviewer.postprocess.ColorFilter;
import net.lanmerex.icelib.events.SelectionListener;
import net.lanmerex.icelib.ui.userpreferences.PropertyChangedListener;
import net.lanmerex.menus.Menus;
import net.lanmerex.utilities.Utility3D;
import net.ice.profiling.ProfileBroker;
import net.dalmedex.IceRender;
import net.dalmedex.common.config.windows.WindowConfigurable;
import net.dalmedex.finalrender.FinalRenderOptions;
import net.dalmedex.finalrender.FinalRenderOptionsDialog;
import net.dalmedex.icebox.memory.MemoryWatcher;
import net.dalmedex.xith.util.debug.SceneGraphInvestigator;

import org.apache.log4j.Logger;

/**
 * Main 3D view window. These members are the Swing actions behind its render, VR and debug menu
 * entries. Several of them toggle static flags that the rest of the program reads.
 */
public class Render3D extends JFrame implements Runnable,WindowListener,MenuListener,ComponentListener,FocusListener,ActionListener,SelectionListener,StampableSolutionInterface,
PropertyChangedListener, WindowConfigurable, MouseMotionListener, LightingOptionsListener, MouseListener
{
	private static Logger logger = Logger.getLogger(Render3D.class);
	

	//Convienent accessors to the root menus

	private IceToolbarButton iceRenderAutoPresetsMenuButton;
	private IceToolbarButton iceRenderPresetsMenuButton;
	private JPopupMenu iceRenderPresetsMenu;
	private JPopupMenu iceRenderAutoPresetsMenu;

	private ControlView3D controlView3D;
	
	//---------------------------------------------------------------------------------------------------------
	// Chrome Material Action Listener [DEBUG]
	//---------------------------------------------------------------------------------------------------------
	private static float chromeReflectivity;
	/**
	 * Debug action that opens a small window for editing the shared chrome reflectivity.
	 */
	private AbstractAction chromeMaterialAction = new AbstractAction("Chrome material")
	{
		// Built lazily on the first action and then reused, so later calls only make it visible
		// again.
		JFrame frame;
		@Override
		public void actionPerformed(ActionEvent ae)
		{
			// If frame is null, instantiate a chrome-material-select frame
			if(frame==null)
			{
				frame = new JFrame("Chrome material - DEBUG");
				frame.setSize(new Dimension(400, 400));
				
				JPanel panel = new JPanel();
				panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
				
				JLabel label2 = new JLabel("Reflectivity (0-100)");
				label2.setPreferredSize(new Dimension(100, 20));
				label2.setMaximumSize(new Dimension(100, 20));
				panel.add(label2);
				
				// Shows the stored fraction scaled back to 0-100. The value is static, so every
				// Render3D and every reopening of this frame sees the same value.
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
							float a = Float.parseFloat(reflField.getText());
							if(a<0) a=0;
							else if(a>100) a=100;
							// The field takes a percentage and the value is stored as a fraction.
							// Typing 75 stores 0.75, 150 is clamped to 1.0 and -5 to 0.
							chromeReflectivity = a/100;
							ControlView3D.setNeedToRender();
						}
						catch(NumberFormatException e)
						{
							// Text that is not a number falls back to 0.8, and the field is
							// rewritten to show "80.0".
							chromeReflectivity = 0.8f;
							reflField.setText("" + (chromeReflectivity * 100f));
						}
					}
				});
				panel.add(reflField);
				
				// Hide rather than dispose, so the cached frame and its typed values stay usable
				// for the next setVisible.
				frame.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
				frame.add(panel);
			}
			
			// Display the frame
			frame.setVisible(true);
		}
	};
	
	/**
	 * Debug action that opens a window for the color filter's enable flags and per-channel
	 * weights.
	 */
	private AbstractAction clayModelFilterAction = new AbstractAction("Clay Model Filter")
	{
		JFrame frame;
		@Override
		public void actionPerformed(ActionEvent ae)
		{
			// If frame is null, instantiate a clay-model-filter frame
			if(frame==null)
			{
				frame = new JFrame("Clay Model Filter - DEBUG");
				frame.setSize(new Dimension(400, 400));
				
				JPanel panel = new JPanel();
				panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
				
				final JCheckBox enableCheck = new JCheckBox("Enable Clay Filter");
				enableCheck.setPreferredSize(new Dimension(100, 20));
				// Starts unchecked whatever the filter's current state, so the first click always
				// sends enabled=true.
				enableCheck.setSelected(false);
				enableCheck.addActionListener(new AbstractAction()
				{
					public void actionPerformed(ActionEvent ae)
					{
						ControlView3D.getColorFilter().setEnabled(enableCheck.isSelected());
						// Each filter change asks the view to render again; otherwise the view
						// would keep the old frame until some other change.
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
						// Selected means the slow filter path is forced on; both checkboxes act on
						// the same filter instance from ControlView3D.
						ControlView3D.getColorFilter().setSlow(enableCheck2.isSelected());
						ControlView3D.setNeedToRender();
					}
				});
				panel.add(enableCheck2);
				
				// The weight fields always start at "0", whatever weights the filter already
				// holds.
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
							// Each weight field replaces only its own channel and reads the other
							// two back from the filter. Any parsed float is passed on without a
							// range check.
							float a = Float.parseFloat(redField.getText());
							
							ColorFilter cf = ControlView3D.getColorFilter();
							cf.setWeights(a, cf.getGreen(), cf.getBlue());
							ControlView3D.setNeedToRender();
						}
						catch(NumberFormatException e)
						{
							// Only the text is reset. The filter keeps its previous red weight, so
							// the field can show 0 while the weight is not 0.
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
	 * Public static flags are one value for the whole process, shared by every Render3D. Each menu
	 * item's own check state and its flag both start false and flip together on every click. They
	 * stay in step only if nothing else writes the flag.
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
	/**
	 * Built from the action, so one click both toggles the check mark and runs the action that
	 * flips the flag.
	 */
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
	
	public static boolean showPickedUV3;
	private AbstractAction showPickedUV3Action = new AbstractAction("Show Picked Shape while picking")
	{
		@Override
		public void actionPerformed(ActionEvent ae)
		{
			showPickedUV3 = !showPickedUV3;
		}
	};
	private JCheckBoxMenuItem showPickedUV3CheckBox = new JCheckBoxMenuItem(showPickedUV3Action);
	
	private AbstractAction clearCaches = new AbstractAction("Clear Chrome & LOD cache")
	{
		@Override
		public void actionPerformed(ActionEvent ae)
		{
			ControlView3D.clearCaches();
		}
	};
	
	private AbstractAction enableLightingAction = new AbstractAction("3D Styles")
	{
		@Override
		public void actionPerformed(ActionEvent ae)
		{
			set3dStyle(-1);
		}
	};
	
	private AbstractAction refreshShadersAction = new AbstractAction("Refresh Shaders")
	{
		@Override
		public void actionPerformed(ActionEvent ae)
		{
			refreshShaders();
		}
	};
	
	//Implement a two state for showing the bounds of Shape3D's and Group's.
	private boolean toggleBoundsShapesValue = false;
	private boolean toggleBoundsSuperShapesValue = false;
	private boolean toggleBoundsGroupsValue = false;
	private AbstractAction toggleBoundsShapes = new AbstractAction("Toggle Bounds - Shapes ONLY") 
	{
		@Override
		public void actionPerformed(ActionEvent ae) 
		{
			toggleBoundsShapesValue = !toggleBoundsShapesValue;
			// Bounds are drawn over the current scene graph root; only the shape flag changes
			// here.
			Utility3D.traverseShowBounds(controlView3D.getRoot(), true, toggleBoundsShapesValue, false, false,false,false);
		}		
	};	
	private AbstractAction toggleBoundsSuperShapes = new AbstractAction("Toggle Bounds - SuperShapes ONLY") 
	{
		@Override
		public void actionPerformed(ActionEvent ae) 
		{
			toggleBoundsSuperShapesValue = !toggleBoundsSuperShapesValue;
			Utility3D.traverseShowBounds(controlView3D.getRoot(), false,false, false,false, true, toggleBoundsSuperShapesValue);
		}		
	};
	private AbstractAction toggleBoundsGroups = new AbstractAction("Toggle Bounds - GROUPS ONLY") 
	{
		@Override
		public void actionPerformed(ActionEvent ae) 
		{
			toggleBoundsGroupsValue = !toggleBoundsGroupsValue;
			Utility3D.traverseShowBounds(controlView3D.getRoot(), false,false, true, toggleBoundsGroupsValue, false, false);
		}		
	};	
	private AbstractAction toggleBoundsAll = new AbstractAction("Toggle Bounds - ALL") 
	{
		@Override
		public void actionPerformed(ActionEvent ae) 
		{
			// Flips the shape and group flags independently. If they differ beforehand, one is
			// switched on while the other is switched off. The SuperShapes flag is not touched.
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
			MemoryWatcher.startThread();
		}
	};
	//---------------------------------------------------------------------------------------------------------
	
	private AbstractAction changeClayModelModeAction = new AbstractAction("Change Clay Model Mode") 
	{
		@Override
		public void actionPerformed(ActionEvent ae) 
		{
			controlView3D.toggleClayModelMode(-1);
		}
	};
	
	private AbstractAction changeClayModelColorAction = new AbstractAction("Change Clay Model Color") 
	{
		@Override
		public void actionPerformed(ActionEvent ae) 
		{
			controlView3D.toggleClayModelColor(-1);
		}
	};
	
	public AbstractAction showVive = new AbstractAction("Vive")
	{
		@Override
		public void actionPerformed(ActionEvent actionEvent)
		{
			OpenVRLibrary.startOpenVR();
		}
	};		

	
	
	public AbstractAction showVR = new AbstractAction("ICEvr")
	{
		@Override
		public void actionPerformed(ActionEvent actionEvent)
		{
			Menus.executeShowIceVR(false);
		}		
	};	
	
	/**
	 * Same label as showVR; the two differ only in the flag passed to executeShowIceVR.
	 */
	public AbstractAction showVRExternal = new AbstractAction("ICEvr")
	{
		@Override
		public void actionPerformed(ActionEvent actionEvent)
		{
			Menus.executeShowIceVR(true);
		}		
	};
	
	public AbstractAction showIceReality = new AbstractAction("ICEreality")
	{
		@Override
		public void actionPerformed(ActionEvent actionEvent)
		{
			Menus.executeShowIceReality();
		}
	};
	
	
	private AbstractAction autoStyleAction = new AbstractAction("Auto")
	{
		@Override
		public void actionPerformed(ActionEvent ae)
		{
			logger.info("Render Auto Style");

			// Recorded before the render thread starts, so the entry exists even if the render
			// fails.
			ProfileBroker.getProfileBroker().add("typeRender", "AUTO");

			//-1 width, -1 height means keep initial resolution.
			IceRender.executeFinalRenderThread(false, -1, -1, FinalRenderOptions.RenderStylesEnum.AUTO);
		}
	};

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
			controlView3D.renderAnimation();
			// Here the profile entry is recorded after the render call. The Auto and Photo actions
			// record it before starting.
			ProfileBroker.getProfileBroker().add("typeRender", "PHOTO");
		}
	};
	
	private AbstractAction renderTestFinalRenderAction = new AbstractAction("Render preview (320x240)")
	{
		@Override
		public void actionPerformed(ActionEvent ae)
		{
			// One-element arrays act as out-parameters that getSmallRenderRes fills.
			int[] backupWidth = new int[1], backupHeight = new int[1];

			getSmallRenderRes(IceRender.getOptionsToRenderWith(), backupWidth, backupHeight);
			
			// These writes happen before the render thread starts so the run can see them. Nothing
			// here clears useBackupRes afterwards.
			IceRender.getOptionsToRenderWith().useBackupRes = true;
			IceRender.getOptionsToRenderWith().backupWidth = backupWidth[0];
			IceRender.getOptionsToRenderWith().backupHeight = backupHeight[0];
			
			logger.info("Render preview: Photo");
			
			//-1 width, -1 height means keep initial resolution.
			IceRender.executeFinalRenderThread(false, -1, -1, FinalRenderOptions.RenderStylesEnum.PHOTO);
			
			ProfileBroker.getProfileBroker().add("typeRender", "PHOTO");
		}		
	};
	
	private AbstractAction renderPresetsPopupAction = new AbstractAction("Photo & 3D Style Presets")
	{
		public void actionPerformed(ActionEvent ae)
		{
			int xOffset = 0;
			int yOffset = 0;
			
			//pop up menu beside button.
			iceRenderPresetsMenu.show(iceRenderPresetsMenuButton, xOffset, yOffset);
			
			// show() must run first: the button has to be on screen for getLocationOnScreen, and
			// the popup needs to exist before it can be moved. The move then puts it against the
			// button's right edge, top-aligned; a button at screen x=10 and 32 wide puts the menu
			// at x=42.
			iceRenderPresetsMenu.setLocation(iceRenderPresetsMenuButton.getLocationOnScreen().x + iceRenderPresetsMenuButton.getWidth(), iceRenderPresetsMenuButton.getLocationOnScreen().y);
		}
	};
	
	private AbstractAction renderAutoPresetsPopupAction = new AbstractAction("Auto Style Presets")
	{
		public void actionPerformed(ActionEvent ae)
		{
			int xOffset = 0;
			int yOffset = 0;
			
			iceRenderAutoPresetsMenu.show(iceRenderAutoPresetsMenuButton, xOffset, yOffset);
			
			// Same order as the presets popup: show at the button, then shift right by the
			// button's width.
			iceRenderAutoPresetsMenu.setLocation(iceRenderAutoPresetsMenuButton.getLocationOnScreen().x + iceRenderAutoPresetsMenuButton.getWidth(), iceRenderAutoPresetsMenuButton.getLocationOnScreen().y);
		}
	};

	private AbstractAction optionsFinalRenderAction = new AbstractAction("Render settings...")
	{
		@Override
		public void actionPerformed(ActionEvent ae)
		{
			openIceRenderSettings(FinalRenderOptionsDialog.RenderSettingsContext.ONLY_RENDER_STYLES);
		}
	};
}
