/*
 * Integer codes for plot rotation; each value times 90 gives the angle its name states.
 */
package acad;

public interface AcPlotRotation
{
  // Plot rotation constants.
  int ac0degrees = 0;
  int ac90degrees = 1;
  int ac180degrees = 2;
  int ac270degrees = 3;
}
