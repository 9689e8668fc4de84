/*
 * Codes 0 to 2 for whether external references load on demand, optionally with a copy.
 */
package acad;

public interface AcXRefDemandLoad
{
  // Demand load constants.
  int acDemandLoadDisabled = 0;
  int acDemandLoadEnabled = 1;
  int acDemandLoadEnabledWithCopy = 2;
}
