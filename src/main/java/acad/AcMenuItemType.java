/*
 * Menu entry codes: item 0, separator 1, submenu 2.
 */
package acad;

public interface AcMenuItemType
	{
	int acMenuItem = 0;
	int acMenuSeparator = 1;
	int acMenuSubMenu = 2;
	}
