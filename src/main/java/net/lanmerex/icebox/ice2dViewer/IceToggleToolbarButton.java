package net.lanmerex.icebox.ice2dViewer;

import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import net.lanmerex.icelib.filehandling.UserConfigurationProperties;
import net.lanmerex.icelib.ui.userpreferences.IceOptionProperty;
import net.lanmerex.icelib.ui.userpreferences.PropertyChangedEvent;
import net.lanmerex.icelib.ui.userpreferences.PropertyChangedListener;

/**
 * <p>
 * The IceToggleToolbarButton class draws a single toggle button for use in the Ice-Toolbar.
 * </p>
 */
public class IceToggleToolbarButton extends JToggleButton implements Displayable, PropertyChangedListener {
	private JMenuItem menuItem;
	private String text;
	
	/**
	 * Instantiates a new ice toolbar button.
	 * @param label The label for the button.
	 * @param shortDescription Tool tip text for the button.
	 * @param gwtAction The action object which controls the behavior of this button.
	 */
	public IceToggleToolbarButton(String label, String shortDescription, Action gwtAction){
		super();
		
		setOpaque(false);
		// setAction copies the action's name into the button text. The label is set after it so
		// the label is what shows.
		setAction(gwtAction);
		// The label is kept here so setTextVisible(true) can restore it after it has been hidden.
		text = label;
		setToolTipText(shortDescription);
		setText(label);
		// The checkbox starts selected, so the button is displayable until the user clears it.
		initMenu(label, null);
		addPropertyChangedEventTypes();
	}
	
	/**
	 * Instantiates a new ice toolbar button.
	 * @param label The label for the button.
	 * @param shortDescription Tool tip text for the button.
	 * @param gwtAction The action object which controls the behavior of this button.
	 * @param listener Listener object to control the behavior on click of the toolbar button.
	 */
	public IceToggleToolbarButton(String label, String shortDescription, Action gwtAction, ActionListener listener){
		this(label, shortDescription, gwtAction);
		// The listener goes to both the button and its menu checkbox, so toggling visibility from
		// the menu also reaches it.
		addActionListener(listener);
		menuItem.addActionListener(listener);
		addPropertyChangedEventTypes();
	}

	/**
	 * Instantiates a new ice toolbar button with no text visible.
	 * @param icon The icon to be displayed on the button.
	 * @param label Text label for the button.
	 * @param shortDescription Tool tip text for the button.
	 * @param gwtAction The action object which controls the behavior of this button.
	 */
	public IceToggleToolbarButton(Icon icon, String label, String shortDescription, Action gwtAction){
		this(icon, label, shortDescription, gwtAction, false);
	}
	
	/**
	 * Instantiates a new ice toolbar button.
	 * @param icon The icon to be displayed on the button.
	 * @param label Text label for the button.
	 * @param shortDescription Tool tip text for the button.
	 * @param gwtAction The action object which controls the behavior of this button.
	 * @param showText Show this text in the button?
	 */
	public IceToggleToolbarButton(Icon icon, String label, String shortDescription, Action gwtAction, boolean showText){
		// The label stays stored even when hidden. With showText false, only the icon shows.
		this(label, shortDescription, gwtAction);
		
		setTextVisible(showText);
		setIcon(icon);
	}
	
	/**
	 * Instantiates a new ice toolbar button with no text visible.
	 * @param icon The icon to be displayed on the button.
	 * @param label Text label for the button.
	 * @param shortDescription Tool tip text for the button.
	 * @param gwtAction The action object which controls the behavior of this button.
	 * @param listener Listener object to control the behavior on click of the toolbar button.
	 */
	public IceToggleToolbarButton(Icon icon, String label, String shortDescription, Action gwtAction, ActionListener listener){
		this(label, shortDescription, gwtAction, listener);
		setTextVisible(false);
		setIcon(icon);
	}
	
	/**
	 * Sets whether text is visible in this button or not.
	 * @param visible Should we show text on the button?
	 */
	public void setTextVisible(boolean visible){
		if(visible)
			setText(text);
		else
			setText("");
	}
	
	/**
	 * Initializes the menu.
	 * @param description The description.
	 * @param listener The listener.
	 * @see net.lanmerex.icebox.ice2dViewer.Displayable#initMenu(java.lang.String, java.awt.event.ActionListener)
	 */
	public void initMenu(String description, ActionListener listener) {
		// A new checkbox replaces the previous one. Listeners added to the old item do not carry
		// over.
		menuItem = new JCheckBoxMenuItem(description, true);
		if(listener != null){
			menuItem.addActionListener(listener);
		}
	}

	/**
	 * Gets the menu item.
	 * @return the menu item
	 * @see net.lanmerex.icebox.ice2dViewer.Displayable#getMenuItem()
	 */
	public JComponent getMenuItem() {
		return menuItem;
	}

	/**
	 * Checks if is displayable.
	 * @return true, if is displayable
	 * @see net.lanmerex.icebox.ice2dViewer.Displayable#isDisplayable()
	 */
	public boolean isDisplayable() {
		// Whether the button is displayed follows the menu checkbox alone.
		return menuItem.isSelected();
	}

	/**
	 * Does nothing.
	 * 
	 * @see net.lanmerex.icebox.ice2dViewer.Displayable#rebuild()
	 */
	@Override
	public void rebuild() {
		//void operation;
	}
	
	/**
	 * Gets the menu.
	 * @return the menu
	 * @see net.lanmerex.icebox.ice2dViewer.Displayable#getMenu()
	 */
	public JComponent getMenu(){
		// The button has no submenu of its own. IceToolBar only uses getMenuItem for buttons.
		return null;
	}

	@Override
	public void addPropertyChangedEventTypes() {
		UserConfigurationProperties.getInstance().addPropertyChangedListener("Toolbar_Text_Options", this);
	}

	@Override
	public void propertyChanged(PropertyChangedEvent e) {
		// Only the toolbar text option is handled here. Other property names are ignored.
		if(e.getPropertyName().equals("Toolbar_Text_Options")){
			IceOptionProperty currentOption = (IceOptionProperty)e.getSource();
			final String textOptions = currentOption.getValue();
			//update the button text on the event dispatch thread
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					// Values other than these two leave the current text as it is.
					if(textOptions.equalsIgnoreCase("No text label")){
						setTextVisible(false);
					}else if(textOptions.equalsIgnoreCase("Selective text on right")){
						setTextVisible(true);
					}
				}
			});
		}//if(e.getPropertyName()...)
		
	}
}
