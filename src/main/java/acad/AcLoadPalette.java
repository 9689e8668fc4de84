/*
 * Palette loading codes: by drawing 0, by session 1.
 */
package acad;

public interface AcLoadPalette
	{
	int acPaletteByDrawing = 0;
	int acPaletteBySession = 1;
	}
