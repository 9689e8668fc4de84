/*
 * Keeps one shared timer through getInstance. startTime marks when that instance is built, and
 * timeInCommands sums the durations callers report.
 */
package net.dalmedex.icebox.profile;

public class ProfileTimer
{

  private static ProfileTimer instance;
  /**
   * Set at construction, so it marks the first getInstance call, not class loading.
   */
  private long startTime = System.currentTimeMillis();
  private long timeInCommands = 0;

  private ProfileTimer()
  {

  }

  /**
   * Returns the instance for the ProfileTimer.
   *
   * @return the instance for the ProfileTimer.
   */
  public static ProfileTimer getInstance()
  {
    if (instance == null)
    {
      instance = new ProfileTimer();
    }
    return instance;
  }

  public long getStartTime()
  {
    return startTime;
  }

  public long getTimeInCommands()
  {
    return timeInCommands;
  }

  public void incrementTimeInCommands(long timeInCommands)
  {
    // Adds to the running total, and callers decide the unit.
    this.timeInCommands += timeInCommands;
  }

}
