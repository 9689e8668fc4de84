package net.lanmerex.icebox.ice2dViewer;

import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import net.lanmerex.appviews.AppView;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icecomponents.IceAction;
import net.lanmerex.icelib.filehandling.UserConfigurationProperties;
import net.lanmerex.icelib.ui.userpreferences.IceOptionProperty;
import net.lanmerex.icelib.ui.userpreferences.PropertyChangedEvent;
import net.lanmerex.icelib.ui.userpreferences.PropertyChangedListener;

/**
 * <p>
 * The IceToolbarButton class draws a single frame button (normal focus, etc) for use in the Ice-Toolbar.
 * </p>
 */
public class IceToolbarButton extends JButton implements Displayable, PropertyChangedListener {
	
	/** The menu item. */
	private JMenuItem menuItem;
	
	/** The text. */
	private String text;
	
	/**
	 * Stays null for constructors given a plain Action. It is set only after the delegated
	 * constructor returns, so it is still null while that constructor runs.
	 */
	private IceAction iceAction;
	
	/**
	 * Instantiates a new ice toolbar button.
	 * @param label The label for the button.
	 * @param shortDescription Tool tip text for the button.
	 * @param gwtAction The action object which controls the behavior of this button.
	 * @param listener Listener object to control the behavior on click of the toolbar button.
	 */
	public IceToolbarButton(String label, String shortDescription, Action gwtAction, ActionListener listener){
		super();
		
		setOpaque(false);
		// setAction copies the action's name into the button text. The label set after it takes
		// its place.
		setAction(gwtAction);
		text = label;
		setText(label);
		setToolTipText(shortDescription);
		// The listener is wired to both the button and, through initMenu, its menu checkbox, so
		// clicking either one fires it.
		addActionListener(listener);

		initMenu(label, listener);
	}
	
	/**
	 * Instantiates a new ice toolbar button with no text visible.
	 * @param icon The icon to be displayed on the button.
	 * @param label Text label for the button.
	 * @param shortDescription Tool tip text for the button.
	 * @param gwtAction The action object which controls the behavior of this button.
	 * @param listener Listener object to control the behavior on click of the toolbar button.
	 */
	public IceToolbarButton(Icon icon, String label, String shortDescription, Action gwtAction, ActionListener listener){
		this(label, shortDescription, gwtAction, listener);
		setTextVisible(false);
		setIcon(icon);
	}
	
	/**
	 * Instantiates an ice toolbar button with no text visible.
	 * @param icon The icon to be displayed on the button.
	 * @param label Text label for the button.
	 * @param shortDescription Tool tip text for the button.
	 * @param iceAction The action object which controls the behavior of this button.
	 * @param module The module which contains actions to be handled using the model as context.
	 * @param listener Listener object to control the behavior on click of the toolbar button.
	 */
	public IceToolbarButton(Icon icon, String label, String shortDescription, IceAction iceAction, IceBoxMainPanel module, ActionListener listener){
		// The Action is built from the IceAction for this module, and the IceAction is kept so
		// isDisplayable can check its visibility.
		this(icon, label, shortDescription, iceAction.getIceBoxMainPanelAction(module), listener);
		this.iceAction = iceAction;
	}	
	
	/**
	 * Instantiates an ice toolbar button with no text visible.
	 * @param icon The icon to be displayed on the button.
	 * @param label Text label for the button.
	 * @param shortDescription Tool tip text for the button.
	 * @param iceAction The action object which controls the behavior of this button.
	 * @param view The view used as context for the action.
	 * @param listener Listener object to control the behavior on click of the toolbar button.
	 */
	public IceToolbarButton(Icon icon, String label, String shortDescription, IceAction iceAction, AppView view, ActionListener listener){
		this(icon, label, shortDescription, iceAction.getIceSwingAction(view), listener);
		this.iceAction = iceAction;
	}	
	
	/**
	 * Instantiates a model-aware button with no text visible.
	 * @param label Text label for the button.
	 * @param shortDescription Tool tip text for the button.
	 * @param iceAction The action object which controls the behavior of this button.
	 * @param module The module which will handle understanding this button's action.
	 * @param listener Listener object to control the behavior on click of the toolbar button.
	 */
	public IceToolbarButton(String label, String shortDescription, IceAction iceAction, IceBoxMainPanel module, ActionListener listener){
		// The text is hidden and no icon is set, so the button shows only what the action itself
		// carries.
		this(label, shortDescription, iceAction.getIceBoxMainPanelAction(module), listener);
		setTextVisible(false);
		this.iceAction = iceAction;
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
		// The checkbox starts selected, so the button is shown until the user clears it or the
		// action is hidden.
		menuItem = new JCheckBoxMenuItem(description, true);
		menuItem.addActionListener(listener);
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
		boolean displayable = true;
		// With an IceAction, both its visibility and the menu checkbox must allow display. Without
		// one, only the checkbox counts.
		if(iceAction != null)
			displayable = iceAction.isVisible();
		return displayable && menuItem.isSelected();
	}
	
	/**
	 * Gets the menu.
	 * @return the menu
	 * @see net.lanmerex.icebox.ice2dViewer.Displayable#getMenu()
	 */
	public JComponent getMenu(){
		// The button has no submenu. IceToolBar only adds getMenuItem to its menu.
		return null;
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

	@Override
	public void addPropertyChangedEventTypes() {
		// None of the constructors here call this. The toolbar text option is followed only once a
		// caller registers it.
		UserConfigurationProperties.getInstance().addPropertyChangedListener("Toolbar_Text_Options", this);
	}

	@Override
	public void propertyChanged(PropertyChangedEvent e) {
		if(e.getPropertyName().equals("Toolbar_Text_Options")){
			// Values other than "No text label" and "Selective text on right" leave the text
			// unchanged.
			IceOptionProperty currentOption = (IceOptionProperty)e.getSource();
			final String textOptions = currentOption.getValue();
			//update the button text on the event dispatch thread
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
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
