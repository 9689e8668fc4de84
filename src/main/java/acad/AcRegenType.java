/*
 * Two codes choosing whether regeneration covers the active viewport or all viewports.
 */
package acad;

public interface AcRegenType
{
  // Regen constants.
  int acActiveViewport = 0;
  int acAllViewports = 1;
}
