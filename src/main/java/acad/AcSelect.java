/*
 * Integer codes 0 to 7 choosing the selection-set mode, from window through crossing polygon.
 */
package acad;

public interface AcSelect
{
  // Selection constants.
  int acSelectionSetWindow = 0;
  int acSelectionSetCrossing = 1;
  int acSelectionSetFence = 2;
  int acSelectionSetPrevious = 3;
  int acSelectionSetLast = 4;
  int acSelectionSetAll = 5;
  int acSelectionSetWindowPolygon = 6;
  int acSelectionSetCrossingPolygon = 7;
}
