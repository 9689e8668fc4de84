package net.lanmerex.utilities;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * This class is setup for logging performance-related information.
 * In general this kind of information should not be logged in normal
 * operation, so calls to it should be inside a debug enabled block.
 */

class DebugTimer
{
    private String name = null;
    private long t1 = 0;
    private long t2 = 0;
    private final Map<String, Double> counters = new HashMap<String, Double>();

    DebugTimer(String name)
    {
        this.name = name;
    }

    /**
     * Starting clears the counters, so counts from an earlier run never carry into the next print.
     */
    void start()
    {
        System.out.println(MessageFormat.format("====DebugTimer \"{0}\": started", name));
        counters.clear();
        t1 = System.nanoTime();
    }

    /**
     * Adds to the named counter; a name not seen yet starts from zero, so 2 then 3 totals 5.
     */
    void count(String name, double value)
    {
        Double val = counters.get(name);
        val = val != null ? val.doubleValue() + value : value;
        counters.put(name, val);
    }

    /**
     * t1 is not reset, so each lap reports time since start, not since the previous lap.
     */
    void lap()
    {
        t2 = System.nanoTime();
        print();
    }

    /**
     * Example: 2,500,000,000 ns gives 2500 ms and 2.5 sec; a counter of 500 prints 200 iters per
     * sec.
     */
    private void print()
    {
        // Nanoseconds to milliseconds, then milliseconds to seconds
        double elapsedMs = (t2 - t1) / 1e6;
        double elapsedSec = elapsedMs / 1e3;
        System.out.println(MessageFormat.format("====DebugTimer \"{0}\": elapsed {1,number,#.###} sec ({2,number,#.###} ms)", name, elapsedSec,
                                                elapsedMs));
        for (String keyName : getSortedKeys(counters))
        {
            double counter = counters.get(keyName).doubleValue();
            double iterPerSec = counter / elapsedSec; // iterations / sec
            System.out.println(MessageFormat.format("====    counter \"{0}\": {1} iters per sec ({2,number,#.###} iters in {3,number,#.###} ms)",
                                                    keyName, iterPerSec, counter, elapsedMs));
        }
    }

    // Simple helper method that gets and sorts all of the keys within a Map.  Note that the resulting List
    // is not reflective of subsequent changes to the map -- it's just a copy.
    private static <K> List<K> getSortedKeys(Map<K, ?> map)
    {
        List<K> keys = new ArrayList<K>();
        for (K key : map.keySet())
        {
            keys.add(key);
        }
        // A null comparator sorts by natural order, so keys must be Comparable.
        Collections.sort(keys, null);
        return keys;
    }
}
