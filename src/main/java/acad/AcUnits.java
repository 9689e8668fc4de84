/*
 * Unit display codes 1 to 5, with -1 requesting the default.
 */
package acad;

public interface AcUnits
{
  // Unit system constants.
  int acDefaultUnits = -1;
  int acScientific = 1;
  int acDecimal = 2;
  int acEngineering = 3;
  int acArchitectural = 4;
  int acFractional = 5;
}
