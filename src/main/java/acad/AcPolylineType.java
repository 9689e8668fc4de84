/*
 * Integer codes 0 to 3 selecting a polyline type.
 */
package acad;

public interface AcPolylineType
{
  // Polyline type constants.
  int acSimplePoly = 0;
  int acFitCurvePoly = 1;
  int acQuadSplinePoly = 2;
  int acCubicSplinePoly = 3;
}
