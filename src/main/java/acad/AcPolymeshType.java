/*
 * Polymesh type codes; the values 0, 5, 6 and 8 leave gaps, so they cannot index a four-entry
 * array.
 */
package acad;

public interface AcPolymeshType
{
  // Polymesh type constants.
  int acSimpleMesh = 0;
  int acQuadSurfaceMesh = 5;
  int acCubicSurfaceMesh = 6;
  int acBezierSurfaceMesh = 8;
}
