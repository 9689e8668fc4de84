package net.lanmerex.utilities;

import java.util.HashMap;
import java.util.Map;

// Debug performance logging utility.
// This class is setup for logging performance-related information; in general this kind of
// information should not be logged in normal operation, so calls to it should be inside a
// debug enabled block.

public class DebugTimers
{
    // Singleton structure so that name-based multiple timers can be used
    private static final DebugTimers instance = new DebugTimers();
    private final Map<String, DebugTimer> timers = new HashMap<String, DebugTimer>();

    private DebugTimers()
    {
    }

    // Start the timer with the given name (creating the timer if necessary) and reset any existing counters
    public static void start(String name)
    {
        DebugTimer dt = instance.timers.get(name);
        if (dt == null)
        {
            dt = new DebugTimer(name);
            instance.timers.put(name, dt);
        }
        dt.start();
    }

    // Add a count to the named counter within the named timer
    public static void count(String timerName, String counterName, double v)
    {
        DebugTimer dt = instance.timers.get(timerName);
        dt.count(counterName, v);
    }

    // Count the current lap of the named timer (ends and prints timing)
    public static void lap(String name)
    {
    	DebugTimer dt = instance.timers.get(name);
        dt.lap();
    }
}
