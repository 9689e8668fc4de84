/*
 * Text drawing direction codes 1 to 5, the last deferring to style.
 */
package acad;

public interface AcDrawingDirection
	{
	int acLeftToRight = 1;
	int acRightToLeft = 2;
	int acTopToBottom = 3;
	int acBottomToTop = 4;
	int acByStyle = 5;
	}
