package acad;

/**
 * Values start at 1; 0 is not a defined state here.
 */
public interface AcWindowState
{
  // Window state constants.
  int acNorm = 1;
  int acMin = 2;
  int acMax = 3;
}
