/*
 * Two independent memory monitors. startSilentThread runs a daemon loop that samples heap,
 * non-heap and, when the native library is loaded, process virtual memory every two seconds,
 * logging whenever a free fraction drops below a halving threshold and emitting a heartbeat after
 * five quiet minutes. startThread runs a windowed loop that feeds three BarGraphItem bars and
 * copies the readings in MB into the MemoryWatcherThread for the performance test. The two share
 * static state: dllMemoryUsageBytes set from outside, the performanceTesting flag raised by the
 * test worker, and memWatcher, whose reset to null ends both the UI thread's ownership and the
 * test worker.
 */
package net.dalmedex.icebox.memory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.image.VolatileImage;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryUsage;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.lanmerex.icebox.ice3dviewer.ControlView3D;
import net.lanmerex.utilities.jni.LoadedModuleDLLInfo;
import net.dalmedex.xith.WinAvailMemory;
import net.dalmedex.xith.util.debug.SceneGraphAnalyzer;

import org.apache.log4j.Logger;

public class MemoryWatcher {

    private static Logger logger                = Logger.getLogger(MemoryWatcher.class);
    /**
     * nanoTime of the most recent logInfo call; the silent thread compares against it to decide on
     * a heartbeat.
     */
    private static long   lastLogTime           = 0;

    public static final long BYTES_PER_KB         = 1024;
    public static final long BYTES_PER_MB         = BYTES_PER_KB * BYTES_PER_KB;

    // silent thread
    private static Thread memWatcherSilent      = null;
    /**
     * The running UI watcher; it is cleared when its window closes, which lets startThread create
     * a new one and stops the performance test worker.
     */
    private static MemoryWatcherThread memWatcher = null;

    /**
     * Raised for the length of a performance test to shorten the UI sampling interval from 2000 to
     * 500 ms.
     */
    private static volatile boolean performanceTesting = false;

    /**
     * Zero means the dll usage is unknown, which suppresses dll lines in the log and the bar, and
     * makes the UI thread log loaded module info when it starts.
     */
    private static volatile long dllMemoryUsageBytes = 0;

    /**
     * Starting free-fraction alarm level of 40%; each crossing halves it, giving 40, 20, 10, 5,
     * 2.5 percent and so on.
     */
    private static final float INITIAL_THRESHOLD = .4f;

    private static WinAvailMemory winAvailMemory = new WinAvailMemory();

    /**
     * Returns the remaining virtual memory for this process, in MB.
     * Returns -1 if could not be accessed. 
     * 
     * @return The remaining virtual memory for this process
     */
    public static long getAvailVMMB()
    {
      return (WinAvailMemory.isLibraryLoaded() ? 
          winAvailMemory.getAvailMemoryForThisProcessInMB() : -1);
    }

    /**
     * Call this to start a memory watcher thread that gets all the memory information with no UI.
     */
    public static void startSilentThread() {
        // The field is never reset, so only the first call starts a thread and later calls do
        // nothing.
        if (memWatcherSilent == null) {
            memWatcherSilent = new Thread("Memory Watcher-Logger") {
                long sleepMs = 2000;

                public void run() {
                    Runtime rt = Runtime.getRuntime();

                    MemoryMXBean mbean = ManagementFactory.getMemoryMXBean();

                    // thresholds are halved each time they are crossed
                    float heapTh = INITIAL_THRESHOLD;
                    float nonHeapTh = INITIAL_THRESHOLD;
                    float vmTh = INITIAL_THRESHOLD;

                    while (true) {
                        long heapMax = rt.maxMemory();
                        long heapUsed = rt.totalMemory() - rt.freeMemory();
                        long heapAvailable = heapMax - heapUsed;
                        // A fraction from 0 to 1 despite the name; 300 MB free of 1024 MB gives
                        // 0.29, which is below the initial 0.4.
                        double heapFreePercent = (double) heapAvailable / heapMax;

                        MemoryUsage nonHeapMem = mbean.getNonHeapMemoryUsage();
                        long nonHeapMax = nonHeapMem.getMax();
                        long nonHeapUsed = nonHeapMem.getUsed();
                        long nonHeapAvailable = nonHeapMax - nonHeapUsed;
                        double nonHeapFreePercent = (double) nonHeapAvailable / nonHeapMax;
                        
                        // These stay 0 without the native library, and logInfo then leaves out the
                        // VM line.
                        long vmFreeMB = 0;
                        long vmTotalMB = 0;
                        
                        if (WinAvailMemory.isLibraryLoaded()) {
                            vmFreeMB = winAvailMemory.getAvailMemoryForThisProcessInMB();
                            vmTotalMB = winAvailMemory.getTotalMemoryForThisProcessInMB();
                        }
                        
                        // At most one crossing is handled per sample, so a drop from 50% to 8%
                        // free logs the 40% level now, the 20% level two seconds later, and so on;
                        // thresholds never rise again, so recovery does not re-arm an alert.
                        if (heapFreePercent < heapTh) {
                            logInfo("heap", true, heapTh, heapAvailable, heapMax, nonHeapAvailable, nonHeapMax, vmFreeMB, vmTotalMB);
                            // Exact float comparison holds because halving 0.4f is exact; it is
                            // true on the second and fourth crossings (20% and 5%), so the scene
                            // graph analysis runs at most twice.
                            if (heapTh == .2f || heapTh == .05f) {
                                SceneGraphAnalyzer.analyze(false, true);
                            }
                            heapTh = heapTh * .5f;
                        }

                        if (nonHeapFreePercent < nonHeapTh) {
                            logInfo("nonheap", true, nonHeapTh, heapAvailable, heapMax, nonHeapAvailable, nonHeapMax, vmFreeMB, vmTotalMB);
                            nonHeapTh = nonHeapTh * .5f;
                        }

                        if (WinAvailMemory.isLibraryLoaded()) {
                            // Free VM over total VM; a VM crossing also logs the loaded module
                            // list before the threshold is halved.
                            if ((double) vmFreeMB / vmTotalMB < vmTh) {
                                logInfo("VM", true, vmTh, heapAvailable, heapMax, nonHeapAvailable, nonHeapMax, vmFreeMB, vmTotalMB);

                                LoadedModuleDLLInfo.logLoadedModuleDLLInfo(true);
                                if (vmTh == .2f || vmTh == .05f) {
                                    SceneGraphAnalyzer.analyze(false, true);
                                }
                                vmTh = vmTh * .5f;
                            }
                        }
                        
                        // log out heart beat
                        long nowTime = System.nanoTime();
                        // Nanoseconds are converted to seconds; because every logInfo call resets
                        // lastLogTime, the heartbeat appears only after 300 seconds with no other
                        // log, and the mouse line only when ControlView3D reports a nonzero time.
                        float secondsSinceLastLog = (nowTime - lastLogTime) * .000000001f;
                        if (secondsSinceLastLog > 300) {
                            logInfo("heartbeat", false, 0, heapAvailable, heapMax, nonHeapAvailable, nonHeapMax, vmFreeMB, vmTotalMB);
                            
                            long lastInterationStatic = ControlView3D.getLastMouseInteractionStatic();
                            if (lastInterationStatic != 0) {
                                logLastMouseInteraction(nowTime, lastInterationStatic);
                            }
                        }

                        try {
                            // An interrupt is swallowed and the loop carries on.
                            Thread.sleep(sleepMs);
                        } catch (InterruptedException e) {
                        }
                    }

                }
                private void logLastMouseInteraction(long nowTime, long lastInterationStatic) {
                    
                    // Elapsed seconds since the last mouse interaction; the Date is found by
                    // backdating the current wall-clock time by that amount, since nanoTime values
                    // have no calendar meaning.
                    float seconds = (nowTime - lastInterationStatic) * .000000001f;
                    Date lastMouseInteractionDate = new Date((long) (System.currentTimeMillis() - seconds*1000));

                    // split elapsed seconds into days, hours, minutes and seconds
                    float minutes = 0;
                    float hours = 0;
                    float days = 0;
                    
                    // For example 3725.5 seconds becomes 62 minutes and 5.5 seconds, then 1 hour
                    // and 2 minutes, and is logged as "1 hours 2 mins 5.5000 secs ".
                    if (seconds >= 60) {
                        minutes = (int) (seconds / 60);
                        seconds = seconds % 60;
                    }
                    
                    if (minutes >= 60) {
                        hours = (int) (minutes / 60);
                        minutes = minutes % 60;
                    }
                    
                    if (hours >= 24) {
                        days = (int) (hours / 24);
                        hours = hours % 24;
                    }
                    
                    String str = "";
                    
                    if (days > 0) {
                        str += String.format("%d days ", (int)days);
                    }
                    
                    // Once a larger unit has been written, the smaller ones follow even when zero,
                    // so exactly one day reads "1 days 0 hours 0 mins 0.0000 secs ".
                    if (hours > 0 || str.length() > 0) {
                        str += String.format("%d hours ", (int)hours);
                    }
                    
                    if (minutes > 0 || str.length() > 0) {
                        str += String.format("%d mins ", (int)minutes);
                    }
                    
                    str += String.format("%.4f secs ", seconds);
                    
                    logger.info("Last Mouse Interaction in 2D or 3D: " + str + "ago. " + lastMouseInteractionDate.toString());
                }
            };
            // As a daemon, the endless loop does not keep the JVM alive at shutdown.
            memWatcherSilent.setDaemon(true);
            memWatcherSilent.start();
        }
    }

    /**
     * Writes a block of log lines: the type and threshold (left blank when includeTh is false, as
     * for the heartbeat), heap and non-heap in whole MB, VM only when the library is loaded and
     * dll usage only when known, then stamps lastLogTime. A threshold of 0.2f prints as "20.00%".
     */
    private static void logInfo(String typeStr, boolean includeTh, float th, long heapAvailable, long heapMax, long nonHeapAvailable, long nonHeapMax, long vmFreeMB, long vmTotalMB) {
        logger.info(typeStr + " threshold: " + (includeTh ? String.format("%.02f",100 * th) + "%" : ""));
        logger.info("heap available: " + heapAvailable / BYTES_PER_MB + " of " + heapMax / BYTES_PER_MB + " mb");
        logger.info("nonheap available: " + nonHeapAvailable / BYTES_PER_MB + " of " + nonHeapMax / BYTES_PER_MB + " mb");
        if (WinAvailMemory.isLibraryLoaded()) {
            logger.info("vm available: " + vmFreeMB + " of " + vmTotalMB + " mb");
        }
 
        if (dllMemoryUsageBytes != 0) {
            logger.info("dll usage: " + dllMemoryUsageBytes / BYTES_PER_MB + " mb");
        }

        lastLogTime = System.nanoTime();
    }

    /**
     * Call this to start a memory watcher thread.
     */
    public static void startThread() {
        // Only one UI watcher runs at a time; a new one can start after its window closes and
        // memWatcher is cleared.
        if (memWatcher == null) {
            memWatcher = new MemoryWatcherThread() {

                public void run() {
                    // log loaded dll info if dll usage is not known yet
                    if (dllMemoryUsageBytes == 0) {
                        LoadedModuleDLLInfo.logLoadedModuleDLLInfo(true);                        
                    }
                    
                    // Normal and performance-test sampling intervals in milliseconds.
                    long sleepMs = 2000;
                    long sleepPerfMs = 500;

                    JFrame frame = new JFrame("Memory Watcher Thread");
                    JPanel mainPanel = new JPanel();
                    mainPanel.setLayout(new BorderLayout());

                    JPanel buttonPanel = new JPanel();
                    buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
                    addGCButtons(buttonPanel);
                    mainPanel.add(buttonPanel, BorderLayout.NORTH);

                    JPanel barGraphBox = new JPanel();
                    barGraphBox.setLayout(new GridLayout(0, 1));

                    // Three bars stacked in a one-column grid, each 800 by 100: JVM heap, JVM
                    // non-heap and process virtual address space.
                    BarGraphItem sofHeap = new BarGraphItem("Java JVM Heap Memory (-Xmx)");
                    sofHeap.setPreferredSize(new Dimension(800, 100));
                    barGraphBox.add(sofHeap);

                    BarGraphItem swapHeap = new BarGraphItem( "Java JVM Non-heap Memory (includes -XX:MaxPermSize): class definitions, methods, static, final, compiled code, etc.");
                    swapHeap.setPreferredSize(new Dimension(800, 100));
                    barGraphBox.add(swapHeap);

                    BarGraphItem swapHeap2 = new BarGraphItem( "Windows OS Virtual Address Space for Process (includes used and unused JVM memory, loaded dlls, thread stacks, native buffers, etc.)");
                    swapHeap2.setPreferredSize(new Dimension(800, 100));
                    barGraphBox.add(swapHeap2);

                    mainPanel.add(barGraphBox, BorderLayout.CENTER);
                    frame.add(mainPanel);

                    frame.setSize(1000, 400);
                    
                    frame.setVisible(true);
                    
                    MemoryMXBean mbean = ManagementFactory.getMemoryMXBean();

                    // The loop runs until the user closes the frame, which a JFrame hides by
                    // default.
                    for (; frame.isVisible();) {
                        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
                        try {
                            GraphicsDevice[] gs = ge.getScreenDevices();
                            // create a small volatile image on each screen device and query its accelerated memory
                            for (int j = 0; j < gs.length; j++) {
                                GraphicsDevice gd = gs[j];
                                VolatileImage im = gd.getDefaultConfiguration().createCompatibleVolatileImage(1, 1);

                                if (gd.getAvailableAcceleratedMemory() < 0)
                                {

                                }
                                // Each pass creates a 1 by 1 image per screen device and flushes
                                // it to release its resources; a HeadlessException from the screen
                                // query is ignored so the memory readings still update.
                                im.flush();
                            }
                        } catch (HeadlessException he) {}

                        Runtime rt = Runtime.getRuntime();
                        long heapMax = rt.maxMemory();
                        long heapUsed = rt.totalMemory() - rt.freeMemory();
                        long heapAvailable = heapMax - heapUsed;

                        // The bar gets bytes while the watcher stores whole MB, which is what the
                        // results window records; used heap is total minus free, as in the silent
                        // thread.
                        sofHeap.setTotal(heapMax);
                        sofHeap.setCurrent(heapUsed);
                        memWatcher.setUsedHeap(heapUsed/BYTES_PER_MB);

                        MemoryUsage heapMem = mbean.getHeapMemoryUsage();

                        MemoryUsage nonHeapMem = mbean.getNonHeapMemoryUsage();
                        swapHeap.setTotal(nonHeapMem.getMax());
                        swapHeap.setCurrent(nonHeapMem.getUsed());
                        memWatcher.setUsedNonHeap(nonHeapMem.getUsed()/BYTES_PER_MB);

                        if (WinAvailMemory.isLibraryLoaded()) {
                            int vmFreeMB = winAvailMemory.getAvailMemoryForThisProcessInMB();
                            int vmTotalMB = winAvailMemory.getTotalMemoryForThisProcessInMB();
                            
                            // VM figures arrive in MB and are scaled to bytes for the bar, whose
                            // label divides them back to MB; the stored used VM stays in MB.
                            swapHeap2.setTotal(vmTotalMB * BYTES_PER_MB);
                            // The cast to long happens before the subtraction so the result is
                            // computed as a long.
                            long vmUsedMB = (long)vmTotalMB - vmFreeMB;
                            swapHeap2.setCurrent(vmUsedMB * BYTES_PER_MB);
                            memWatcher.setUsedVM(vmUsedMB);

                            if (dllMemoryUsageBytes != 0) {
                                long dllUsedMB = dllMemoryUsageBytes/BYTES_PER_MB;
                                // Share of total VM taken by dlls; 150 MB of 2048 MB gives 15000 /
                                // 2048, shown as "7.32% 150 MB used by loaded dlls."
                                float pctDllUsedOfVirtualTotal = (dllUsedMB * 100) / (float)vmTotalMB;
                                swapHeap2.setOtherInfo(String.format("%.02f%% %d MB used by loaded dlls.", pctDllUsedOfVirtualTotal, dllUsedMB));
                            }
                        }

                        frame.repaint();
                        try {
                            // Samples every 500 ms while a performance test runs, so the readings
                            // it records are recent.
                            Thread.sleep(!MemoryWatcher.performanceTesting ? sleepMs : sleepPerfMs);
                        } catch (InterruptedException e) {
                        }
                    }
                    // Clearing the field lets startThread build a new watcher and makes the
                    // performance test worker exit its loop.
                    memWatcher = null;
                }

            };
            memWatcher.setDaemon(true);
            memWatcher.start();
        }

    }

    /**
     * Adds a button that requests a single System.gc and a button that drives a performance-test
     * worker thread writing checkpoints to MemoryTestResults.
     */
    public static void addGCButtons(JPanel mainPanel) {
        JButton gcButton = new JButton("GC Once");
        gcButton.addActionListener(new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent arg0) {
                System.gc();
            }
        });
        mainPanel.add(gcButton);

        mainPanel.add(new JLabel("     "));

        JButton memPerfButton = new JButton("Memory Performance Test");
        memPerfButton.addActionListener(new AbstractAction() {

            // Belongs to this listener: created on the first click and reused by later clicks
            // until it exits.
            Thread performanceTestThread = null;
            volatile boolean performanceWait = false;

            @Override
            public void actionPerformed(ActionEvent arg0) {
                // Clearing the wait flag releases an idle worker for one more run; the button is
                // disabled while a run is in progress.
                performanceWait = false;
                
                final JButton button = (JButton) arg0.getSource();
                
                if (performanceTestThread == null) {
                    performanceTestThread = new Thread("Performance Test - Memory") {
                        public void run() {
                            // The worker lives only while a UI watcher exists; if none is running
                            // at the first click, it exits at once and clears its field.
                            for (; memWatcher != null;) {
                                while (performanceWait && memWatcher != null) {
                                    try {
                                        Thread.sleep(200);
                                    } catch (InterruptedException e) {}
                                }
                                
                                if (memWatcher == null) {
                                    break;
                                }
                                
                                try {
                                    // Raising the flag makes the UI thread sample every 500 ms for
                                    // the duration of the run.
                                    performanceTesting = true;
                                    button.setEnabled(false);

                                    int numCheckpoints = 5;
                                    // Five collections one second apart, so a run takes about five
                                    // seconds before the checkpoint is recorded.
                                    for (int i = 0; i < numCheckpoints; i++) {
                                        System.gc();
                                        try {
                                            Thread.sleep(1000);
                                        } catch (InterruptedException e) {}
                                    }
                                    // Records the UI thread's latest MB readings as the next
                                    // numbered checkpoint row.
                                    MemoryTestResults.recordResults(memWatcher);
                                } finally {
                                    performanceTesting = false;
                                    button.setEnabled(true);
                                    performanceWait = true;
                                }
                            }
                            // Clearing the field lets a later click, after a new UI watcher has
                            // started, create a fresh worker.
                            performanceTestThread = null;
                        }
                    };
                    performanceTestThread.start();
                }

            }
        });
        mainPanel.add(memPerfButton);
    }

    /**
     * Takes a byte count; any nonzero value turns on the dll lines in the log and the dll share
     * text on the VM bar.
     */
    public static void setDllMemoryUsage(long dllMemoryUsageBytes) {
        MemoryWatcher.dllMemoryUsageBytes = dllMemoryUsageBytes;
    }
}
