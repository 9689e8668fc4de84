package net.lanmerex.icebox.ice2dViewer;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JToolBar;

import net.lanmerex.icebox.IceBoxConstants;

/**
 * <p>
 * The Ice Toolbar class has inherent display capabilities and manages display of a segment of the toolbar.
 * </p>
 */
public class IceToolBar extends JToolBar implements Displayable {
	
	/** The menu. */
	private JMenu menu;
	
	/** The menu item. */
	private JMenuItem menuItem;
	
	/** The components. */
	private JComponent[] components;
	
	/**
	 * Instantiates a new ice toolbar.
	 * Used for building the main application toolbar.
	 * @param description The description.
	 * @param components The components.
	 * @param background The background color
	 * @param listener The listener for clicks on the menu checkbox.
	 */
	public IceToolBar(String description, JComponent[] components, Color background, ActionListener listener){	
		super();
		//sets parameters for the JToolBar
		setFloatable(false);
		//sets the appearance, border, and component items
		setBackground(background);
		// Only the left edge is flagged for drawing, which sets this segment apart from the one
		// before it.
		setBorder(new IncompleteBorder(false, true, false, false, IceBoxConstants.BORDER_COLOR));
		this.components = components;
		initIceToolbar();

		initMenu(description, listener);
	}
	
	
	/**
	 * Instantiates a new ice toolbar.
	 * Used to build an inner toolbar.
	 * @param description The description for the menu item associated with this toolbar.
	 * @param components The components to go inside of the sub-toolbar.
	 * @param listener The listener.
	 */
	public IceToolBar(String description, JComponent[] components, ActionListener listener){
		//sets parameters for the JToolBar
		setVisible(true);
	    // This constructor sets no border or background, so inner toolbars keep the JToolBar
	    // defaults.
	    setFloatable(false); 
	    setOpaque(true);
	    
	    this.components = components;
	    initIceToolbar();
		initMenu(description, listener);
	}
	
	/**
	 * Actually builds a given toolbar.
	 * Needs to be in an external method so it can be re-called - React to change in displayable status.
	 */
	private void initIceToolbar(){
		for(int i = 0; i<components.length; i++){
			// Every non-null entry must implement Displayable, or the cast throws
			// ClassCastException. Null entries are skipped.
			Displayable current = (Displayable)components[i];
			if(current != null){
				// Hidden components are not added at all, so they take no room. Array order is
				// kept.
				if(current.isDisplayable())
					this.add(components[i]);
			}
		}
	}

	/**
	 * Rebuilds the toolbar sections.
	 * 
	 * @see net.lanmerex.icebox.ice2dViewer.Displayable#rebuild()
	 */
	@Override
	public void rebuild() {
		// Everything is removed before re-adding, so components are never added twice after a
		// visibility change.
		removeAll();
		initIceToolbar();
	}

	/**
	 * Initializes the menu for configuring the toolbar.
	 * @param description The description.
	 * @param listener The listener.
	 * @see net.lanmerex.icebox.ice2dViewer.Displayable#initMenu(java.lang.String, java.awt.event.ActionListener)
	 */
	public void initMenu(String description, ActionListener listener) {
		// The menu holds this toolbar's own checkbox first, then one item for each component, in
		// array order.
		menu = new JMenu(description);
		menuItem = new JCheckBoxMenuItem(description, true);

		// A null listener is ignored by the Swing listener list.
		menuItem.addActionListener(listener);
		menu.add(menuItem);
		
		for(int i = 0; i<components.length; i++){
			Displayable current = (Displayable)components[i];
			if(current != null){
				menu.add(current.getMenuItem());
			}
		}
	}
	
	/**
	 * Gets the menu item.
	 * @return the menu item.
	 * @see net.lanmerex.icebox.ice2dViewer.Displayable#getMenuItem()
	 */
	public JComponent getMenuItem() {
		return menuItem;
	}

	/**
	 * Gets the menu.
	 * @return the menu
	 * @see net.lanmerex.icebox.ice2dViewer.Displayable#getMenu()
	 */
	public JComponent getMenu(){
		return menu;
	}
	
	/**
	 * Checks if is displayable.
	 * @return true, if is displayable
	 * @see net.lanmerex.icebox.ice2dViewer.Displayable#isDisplayable()
	 */
	public boolean isDisplayable(){
		return menuItem == null || menuItem.isSelected();
	}
	
	public static void createComponentList(JToolBar t, Vector<Component> v) {
		  if (t.getComponents().length > 0) {
		    // Separators go only between non-empty groups: never before the first and never after
		    // an existing separator. Separator resolves to JToolBar.Separator through inheritance.
		    if (v.size() > 0 && !(v.lastElement() instanceof Separator)) {
		      v.add(new JToolBar.Separator());
		    }
		    // Nested toolbars are flattened into v recursively. Only components currently added
		    // count, so hidden ones are left out.
		    for (Component c: t.getComponents()) {
		      if (c instanceof JToolBar) {
		        createComponentList((JToolBar)c, v);
		      } else {
		        v.add(c);
		      }
		    }
		  }
		}
}
