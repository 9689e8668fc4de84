/*
 * Drag display codes: never 0, on request 1, automatic 2.
 */
package acad;

public interface AcDragDisplayMode
	{
	int acDragDoNotDisplay = 0;
	int acDragDisplayOnRequest = 1;
	int acDragDisplayAutomatically = 2;
	}
