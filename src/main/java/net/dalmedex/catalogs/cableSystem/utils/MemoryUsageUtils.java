/*
 * Prints thread dumps and deadlock reports to standard output using the platform ThreadMXBean. run
 * loops forever: every 2 seconds it dumps all threads and then checks for deadlocks, so it is
 * meant to be handed to its own Thread. threadDump includes owned monitors and synchronizers only
 * when the JVM supports both. Otherwise it falls back to plain stack traces, and findDeadlock
 * likewise falls back to monitor-only detection.
 */
package net.dalmedex.catalogs.cableSystem.utils;

import java.lang.management.LockInfo;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MonitorInfo;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;

public class MemoryUsageUtils implements Runnable
{
    ThreadMXBean tmbean = null;
    MemoryMXBean memoryMXBean = null;
    private static String INDENT = "    ";

    /**
     * Scans the VM threads, locks and synchronizers.
     */
    public MemoryUsageUtils(){

        tmbean       = ManagementFactory.getThreadMXBean();
        memoryMXBean = ManagementFactory.getMemoryMXBean();

    }

    /**
     * Never returns. An InterruptedException is printed and the loop continues, so interrupting
     * the thread does not stop it.
     */
    public void run()
    {
        while(true)
        {
            threadDump();
            findDeadlock();
            try
            {
                Thread.sleep(2000);
            } catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }
    }

    public void threadDump() {
        if (tmbean.isObjectMonitorUsageSupported()
                && tmbean.isSynchronizerUsageSupported()) {
            // Print lock info if both object monitor usage
            // and synchronizer usage are supported.
            dumpThreadInfoWithLocks();
        } else {
            dumpThreadInfo();
        }
    }

    private void dumpThreadInfo() {
        System.out.println("Full Java thread dump");
        // get all active threads and their thread ids
        long[] threadIds      = tmbean.getAllThreadIds();
        // Integer.MAX_VALUE as the depth requests complete stack traces. No lock data is
        // requested, so printThreadInfo finds no locked monitors to list on this path.
        ThreadInfo[] threads  = tmbean.getThreadInfo(threadIds, Integer.MAX_VALUE);
        for (ThreadInfo thread : threads) {
            // print thread information
            printThreadInfo(thread);
        }
    }

    private void dumpThreadInfoWithLocks() {
        System.out.println("Full Java thread dump with locks info");

        // The two true arguments ask for locked monitors and locked ownable synchronizers, which
        // printThreadInfo and printLockInfo then print.
        ThreadInfo[] threadInfos = tmbean.dumpAllThreads(true, true);
        for (ThreadInfo threadInfo : threadInfos) {
            printThreadInfo(threadInfo);
            LockInfo[] syncs = threadInfo.getLockedSynchronizers();
            printLockInfo(syncs);
        }
        System.out.println();
    }

    private void printThreadInfo(ThreadInfo threadInfo) {
        // print thread information
        printThread(threadInfo);

        // print stack trace with locks
        StackTraceElement[] stacktrace = threadInfo.getStackTrace();
        MonitorInfo[] monitors = threadInfo.getLockedMonitors();
        // Each locked monitor is printed under the stack frame whose index matches its locked
        // stack depth. For example, a monitor with depth 0 appears under the top frame.
        for (int i = 0; i < stacktrace.length; i++) {
            StackTraceElement ste = stacktrace[i];
            System.out.println(INDENT + "at " + ste.toString());
            for (MonitorInfo mi : monitors) {
                if (mi.getLockedStackDepth() == i) {
                    System.out.println(INDENT + "  - locked " + mi);
                }
            }
        }
        System.out.println();
    }

    private void printThread(ThreadInfo t) {
        // Builds a header such as "main" Id=1 in RUNNABLE, followed by the blocking lock and the
        // suspended or native flags when they apply.
        StringBuilder sb = new StringBuilder(
                "\"" + t.getThreadName() + "\"" +
                        " Id=" + t.getThreadId() + " in " + t.getThreadState());
        if (t.getLockName() != null) {
            sb.append(" on lock=" + t.getLockName());
        }
        if (t.isSuspended()) {
            sb.append(" (suspended)");
        }
        if (t.isInNative()) {
            sb.append(" (running in native)");
        }
        System.out.println(sb.toString());
        // The owner line appears only when the thread is waiting on a lock that another thread
        // holds.
        if (t.getLockOwnerName() != null) {
            System.out.println(INDENT + " owned by " + t.getLockOwnerName() +
                    " Id=" + t.getLockOwnerId());

        }
    }

    private void printLockInfo(LockInfo[] locks) {
        System.out.println(INDENT + "Locked synchronizers: count = " + locks.length);
        for (LockInfo li : locks) {
            System.out.println(INDENT + "  - " + li);
        }
        System.out.println();
    }



    /**
     * Returns true after printing the threads involved, and false when the bean reports null (no
     * deadlock). findDeadlockedThreads covers both monitors and ownable synchronizers. The
     * fallback, findMonitorDeadlockedThreads, detects only monitor cycles and prints no
     * synchronizer lists.
     */
    public boolean findDeadlock()
    {
        long[] threadIds;
        if(tmbean.isSynchronizerUsageSupported()) {
            threadIds = tmbean.findDeadlockedThreads();
            if(threadIds == null) {
                return false;
            }
            ThreadInfo[] infos = tmbean.getThreadInfo(threadIds, true, true);
            System.out.println("Deadlock found :-");
            for(ThreadInfo info : infos) {
                printThreadInfo(info);
                printLockInfo(info.getLockedSynchronizers());
                System.out.println();
            }
        } else {
            threadIds = tmbean.findMonitorDeadlockedThreads();
            if(threadIds == null) {
                return false;
            }
            ThreadInfo[] infos = tmbean.getThreadInfo(threadIds, Integer.MAX_VALUE);
            for(ThreadInfo info : infos) {
                printThreadInfo(info);
            }
        }
        return true;
    }

}
