/*
 * Integer codes 0 to 3 for how a plot renders shading.
 */
package acad;

public interface AcShadePlot
{
  // Shade plot constants.
  int acShadePlotAsDisplayed = 0;
  int acShadePlotWireframe = 1;
  int acShadePlotHidden = 2;
  int acShadePlotRendered = 3;
}
