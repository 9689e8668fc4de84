package net.lanmerex.icebox.ice2dViewer;

import java.awt.event.ActionListener;

import javax.swing.JComponent;

/**
 * <p>
 * The Interface Displayable indicates if an object should be shown.
 * </p>
 */
public interface Displayable {
	
	/**
	 * Checks if is displayable.
	 * @return true, if is displayable
	 */
	public boolean isDisplayable();
	
	/**
	 * Gets the menu item requiring a specific listener to handle clicks of this item.
	 * @return the menu item
	 */
	public JComponent getMenuItem();
	
	/**
	 * Gets the menu corresponding to this item.
	 * @return the menu
	 */
	public JComponent getMenu();
	
	/**
	 * Initializes the menu, with an action listener as a handle.
	 * @param name The name of this menu or menu item.
	 * @param listener The listener which will catch clicks on this component.
	 */
	public void initMenu(String name, ActionListener listener);
	
	/**
	 * Rebuilds the interface in question.
	 */
	public void rebuild();

}
