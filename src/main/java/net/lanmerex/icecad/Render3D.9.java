package net.lanmerex.icecad;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentListener;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowListener;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Properties;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.event.MenuListener;
import javax.swing.event.MouseInputAdapter;
import net.lanmerex.icebox.canvas2d.StampableSolutionInterface;
import net.lanmerex.icebox.ice2dViewer.IceToolbarButton;
import net.lanmerex.icebox.ice3dviewer.ControlView3D;
import net.lanmerex.icebox.ice3dviewer.Floating3DHud;
import net.lanmerex.icebox.ice3dviewer.LightingOptionsListener;
import net.lanmerex.icelib.events.SelectionListener;
import net.lanmerex.icelib.ui.userpreferences.IceOptionProperty;
import net.lanmerex.icelib.ui.userpreferences.PropertyChangedEvent;
import net.lanmerex.icelib.ui.userpreferences.PropertyChangedListener;
import net.lanmerex.utilities.MeasurementUtility;
import net.lanmerex.utilities.Utility3D;
import net.dalmedex.common.config.windows.WindowConfigurable;
import net.dalmedex.finalrender.FinalRenderOptions;
import net.dalmedex.ui.backgrounds.BackgroundsDialog;
import org.openmali.vecmath2.Tuple3f;

public class Render3D extends JFrame implements Runnable, WindowListener, MenuListener, ComponentListener, FocusListener, ActionListener, SelectionListener, StampableSolutionInterface, PropertyChangedListener, WindowConfigurable, MouseMotionListener, LightingOptionsListener, MouseListener
{
	JCheckBoxMenuItem toggleLightmapFilters;

	private JLabel pickedInfoPointLabel;
	private IceToolbarButton levelViewButton;
	private IceToolbarButton overheadViewButton;
	private IceToolbarButton resetViewButton;
	private IceToolbarButton switchSidesButton;
	private IceToolbarButton properties1Button;
	private IceToolbarButton properties2Button;
	private IceToolbarButton properties3Button;
	private IceToolbarButton finishes2Button;
	private IceToolbarButton finishes3Button;
	private IceToolbarButton layersButton;
	private JButton lightingButton;
	private IceToolbarButton bookmarkButton;

	private ControlView3D controlView3D;
	private Floating3DHud floatingHud = null;

	private static Render3D instance = null;
	private static boolean isActive = false;

	private int configurableWidth;
	private int configurableHeight;

	private IceToolbarButton iceScapes3DButton;
	private IceToolbarButton iceScapes3DButtonExternal;
	private IceToolbarButton iceRealityButton;

	/**
	 * Static and volatile so isMousePressed reads the latest press state from any thread, shared
	 * by all instances.
	 */
	private static volatile boolean mouseIsPressed;


	public void propertyChanged(PropertyChangedEvent e)
	{
		// Only these two option values change the labels; any other value leaves them as they are.
		if (e.getPropertyName().equals("Toolbar_Text_Options"))
		{
			String result = ((IceOptionProperty) e.getSource()).getValue();
			if (result.equalsIgnoreCase("No text label"))
			{
				levelViewButton.setTextVisible(false);
				overheadViewButton.setTextVisible(false);
				resetViewButton.setTextVisible(false);
				switchSidesButton.setTextVisible(false);
				properties1Button.setTextVisible(false);
				properties2Button.setTextVisible(false);
				properties3Button.setTextVisible(false);
				finishes2Button.setTextVisible(false);
				finishes3Button.setTextVisible(false);
				bookmarkButton.setTextVisible(false);
				layersButton.setTextVisible(false);
			} else
			if (result.equalsIgnoreCase("Selective text on right"))
			{
				levelViewButton.setTextVisible(true);
				overheadViewButton.setTextVisible(true);
				resetViewButton.setTextVisible(true);
				switchSidesButton.setTextVisible(true);
				properties1Button.setTextVisible(true);
				properties2Button.setTextVisible(true);
				properties3Button.setTextVisible(true);
				finishes2Button.setTextVisible(true);
				finishes3Button.setTextVisible(true);
				bookmarkButton.setTextVisible(true);
				layersButton.setTextVisible(true);
			}
		}
	}

	public ControlView3D getControlView3D(){return controlView3D;}

	public void setControlView3D(ControlView3D newControlView){controlView3D = newControlView;}

	public void destroyPreviews(){controlView3D.destroyPreviews();}

	public enum PopupMenuType { CLAY_MODEL_MODE, CLAY_MODEL_COLOR, STYLES }


	public String getConfigurableKey()
	{
		return "render3D";
	}

	public HashMap<String,String> getCustomProperties()
	{
		// Returns null; this frame stores no custom window properties.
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
		// The default layout is the configured size at the screen's top-left corner.
		setSize(configurableWidth, configurableHeight);
		setLocation( 0, 0);
	}

	public String getPropertyFileLocation()
	{
		return("Property_Files/WindowConfiguration.properties");
	}

	public void enableLightingButton(boolean enabled)
	{
		if(lightingButton!=null)
			lightingButton.setEnabled(enabled);//system lighting
	}

	public void mouseDragged(MouseEvent e)
	{

	}

	@Override
	public void mouseMoved(MouseEvent e)
	{
		// Any pointer movement over the frame requests a fresh 3D frame.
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
		mouseIsPressed = true;
	}

	@Override
	public void mouseReleased(MouseEvent e)
	{
		mouseIsPressed = false;
	}

	/**
	 * Does nothing until an instance exists; each button is skipped if it was never registered.
	 */
	public static void freezeIceScapesButton()
	{
		if (instance!=null)
		{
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
			instance.vrButton.setEnabled(true);
			instance.vrButton.setSelected(false);
			instance.vrButtonExternal.setEnabled(true);
			instance.vrButtonExternal.setSelected(false);
		}
	}

	/**
	 * Only the first registered button is kept; later calls are ignored.
	 */
	public void registerIceScapesButton(IceToolbarButton button)
	{
		if (iceScapes3DButton == null)
			iceScapes3DButton=button;
	}

	/**
	 * Only the first registered button is kept; later calls are ignored.
	 */
	public void registerIceScapesButtonExternal(IceToolbarButton button)
	{
		if (iceScapes3DButtonExternal==null)
			iceScapes3DButtonExternal=button;
	}

	/**
	 * Hiding clears the text; showing changes nothing until the next setPickedInfoLabel call.
	 */
	public void toggelPickedInfoLabel(boolean show)
	{
		if(!show)
		{
			pickedInfoPointLabel.setText("");
		}
	}

	public void setPickedInfoLabel(Tuple3f pickInfo)
	{
		if(pickInfo==null)
		{
			pickedInfoPointLabel.setText("Last Pick - X: "+ "n/a" + " Y: "+ "n/a" + " Z: "+ "n/a" + "  ");
		}
		else
		{
			// Each float is widened to its exact binary value and rounded HALF_UP to two decimals
			// before formatting.
			String xString = MeasurementUtility.parseUnitToString(new BigDecimal(pickInfo.x()).setScale(2, RoundingMode.HALF_UP).doubleValue());

			// The display axes differ from the model axes: the "Y" shown is the negated model z
			// and the "Z" shown is the model y. A pick at (1.236, 4, -3) reads X:1.24 Y:3.00
			// Z:4.00 before unit formatting.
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
			// Only a right click opens the backgrounds dialog.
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
					// A NullPointerException from choosing the floor image is printed and
					// swallowed, so the right click simply has no effect.
					getChosenFloorImage();
				} catch (NullPointerException e1) {e1.printStackTrace();}
			}
		}
	}

	protected class LightmapFilterHandler implements ActionListener
	{
		/**
		 * Syncs the checkbox with the current global setting, so toggleLightmapFilters must
		 * already exist when this handler is built.
		 */
		public LightmapFilterHandler()
		{
			if(Utility3D.getUseLightmapFilter())
				toggleLightmapFilters.setSelected(true);
		}

		public void actionPerformed(ActionEvent e)
		{
			// Flips the global flag instead of reading the checkbox, so the two stay matched only
			// if they started matched.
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
			// Popups open only while the frame is active and the component is enabled, but a
			// render is still requested for any hover while active.
			if (isActive)
			{
				if (baseComponent.isEnabled())
				{
					// open the popup right below the component
					Point p = baseComponent.getLocationOnScreen();
					// Anchor the popup at the component's bottom-left corner in screen
					// coordinates.
					p.setLocation(p.x, p.y+baseComponent.getHeight());
					switch (popupType)
					{
						case CLAY_MODEL_MODE:
							// Mode and colour popups share one opener and differ only by the first
							// argument.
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
				// The menu is hidden only when the pointer leaves above, left of, or right of the
				// component. Leaving downward keeps it open, because the popup is placed directly
				// below and the pointer is moving into it.
				if (e.getYOnScreen()<baseComponent.getLocationOnScreen().y || e.getXOnScreen()<baseComponent.getLocationOnScreen().x || e.getXOnScreen()>=baseComponent.getLocationOnScreen().x+baseComponent.getWidth())
					menu.setVisible(false);
			}
			ControlView3D.setNeedToRender();
		}

		public void mouseMoved(MouseEvent e)
		{
			ControlView3D.setNeedToRender();
		}
	}
}
