package acad;

import java.util.EventObject;

/** 
 *  Rrepresents the BeginShortcutMenuCommand event
 */
public class _DAcadDocumentEvents_BeginShortcutMenuCommandEvent extends EventObject{
	public 	_DAcadDocumentEvents_BeginShortcutMenuCommandEvent(Object source,IAcadPopupMenu[] ShortcutMenu,String Command)
	{
		 super(source);
		 // The caller's own array is kept, so set_ShortcutMenu replaces element 0 where the caller
		 // will see the new menu.
		 this.ShortcutMenu=ShortcutMenu;
		 this.Command=Command;
	}
	/**
	 * Get the ShortcutMenu parameter
	 * @return shortcut menu
	 */
	public IAcadPopupMenu get_ShortcutMenu()
	{
		 // A null or empty ShortcutMenu array makes this getter and the setter throw.
		 return ShortcutMenu[0];
	}
	
	/**
	 * Set the ShortcutMenu parameter
	 */
	public void set_ShortcutMenu(IAcadPopupMenu menu)
	{
		 ShortcutMenu[0]=menu;
	}
	
	
	/**
	 * Get the Command parameter
	 * @return command
	 */
	public  String get_Command()
	{
		return Command;
	}
	
	IAcadPopupMenu[] ShortcutMenu;
	String Command;

}
