package acad;

import java.util.EventObject;

/** 
 *  Rrepresents the BeginShortcutMenuDefault event
 */
public class _DAcadDocumentEvents_BeginShortcutMenuDefaultEvent extends EventObject{
	public 	_DAcadDocumentEvents_BeginShortcutMenuDefaultEvent(Object source,IAcadPopupMenu[] ShortcutMenu)
	{
		 super(source);
		 // The caller's own array is kept; set_ShortcutMenu replaces element 0 in place, and a
		 // null or empty array makes both accessors throw.
		 this.ShortcutMenu=ShortcutMenu;
	}
	/**
	 * Get the ShortcutMenu parameter
	 * @return shortcut menu
	 */
	public IAcadPopupMenu get_ShortcutMenu()
	{
		 return ShortcutMenu[0];
	}
	
	/**
	 * Set the ShortcutMenu parameter
	 */
	public void set_ShortcutMenu(IAcadPopupMenu menu)
	{
		 ShortcutMenu[0]=menu;
	}
	
	IAcadPopupMenu[] ShortcutMenu;

}
