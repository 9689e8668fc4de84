/*
 * Codes 0 to 2 for how a zoom scale factor is interpreted.
 */
package acad;

public interface AcZoomScaleType
{
  // Scaletype constants.
  int acZoomScaledAbsolute = 0;
  int acZoomScaledRelative = 1;
  int acZoomScaledRelativePSpace = 2;
}
