/*
 * OLE quality codes 0 to 4, from line art to high photo.
 */
package acad;

public interface AcOleQuality
	{
	int acOQLineArt = 0;
	int acOQText = 1;
	int acOQGraphics = 2;
	int acOQPhoto = 3;
	int acOQHighPhoto = 4;
	}
