/*
 * Codes turning the drawing area shortcut menu off (0) or to default (1).
 */
package acad;

public interface AcDrawingAreaShortCutMenu
	{
	int acNoDrawingAreaShortCutMenu = 0;
	int acUseDefaultDrawingAreaShortCutMenu = 1;
	}
