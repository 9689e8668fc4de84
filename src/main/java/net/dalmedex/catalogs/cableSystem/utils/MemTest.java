package net.dalmedex.catalogs.cableSystem.utils;

import java.util.Collection;
import java.util.LinkedList;

import net.dalmedex.common.utilities.MemoryWarningSystem;

/**
 * Standalone program. It sets the warning threshold to 60% of the heap and raises it to 80% once
 * the listener fires. It then allocates in an endless loop, so it ends only when the heap runs
 * out.
 */
public class MemTest
{
    public static void main(String [] args)
    {
        // Set the percent of heap which may be used before warning the admin.  When used heap
        // exceeds, for example, 70% of maximum, the MemoryPoolMBean(s) fire a MemoryNotificationInfo.Type.USAGE_THRESHOLD_EXCEEDED
        // notification.  See the MemoryWarningSystem class for details.
        MemoryWarningSystem.setPercentageUsageThreshold(0.6);

        // Set up listener to be called back when memory threshold exceeded
        //
        MemoryWarningSystem mws = new MemoryWarningSystem();
        mws.addListener(new MemoryWarningSystem.Listener()
        {
            public void memoryUsageLow(long usedMemory, long maxMemory)
            {
                System.out.println("Memory usage low!!!");
                double percentageUsed = (((double) usedMemory) / maxMemory);

                System.out.println("percentageUsed = " + percentageUsed);

                MemoryWarningSystem.setPercentageUsageThreshold(0.8);
            }
        });

        // Eat memory until we run out
        //
        Collection numbers = new LinkedList();
        while (true)
        {
            numbers.add(Math.random());
        }
    }
}
