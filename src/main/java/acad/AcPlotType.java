/*
 * Integer codes 0 to 5 choosing which area a plot covers.
 */
package acad;

public interface AcPlotType
{
  // Plot type constants.
  int acDisplay = 0;
  int acExtents = 1;
  int acLimits = 2;
  int acView = 3;
  int acWindow = 4;
  int acLayout = 5;
}
