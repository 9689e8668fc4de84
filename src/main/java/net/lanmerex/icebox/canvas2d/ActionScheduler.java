/*
 * Runs a repeating automated action on a background thread. Each round calls performAction on the
 * subject, repaints the renderer, then sleeps for the configured interval. start and stop only
 * flip the shared flag. A start after a stop makes a new worker, and any older worker leaves its
 * loop because activeWorker no longer points to it.
 */
package net.lanmerex.icebox.canvas2d;

public class ActionScheduler
{
    /**
     * Sleep time in milliseconds between rounds; the constructor always replaces the 1000 default.
     */
    private long pauseBetweenActionsInterval = 1000;
    private Render2D renderer;
    private boolean engageNumberOne = false;
    /**
     * Volatile so a running worker sees at once that a newer worker has replaced it.
     */
    private volatile ActionSchedulerWorker activeWorker;
    
    private Render2DActionSchedulable testSubject;

    public ActionScheduler(long actionDelay, Render2D renderer, Render2DActionSchedulable testSubject)
    {
        this.pauseBetweenActionsInterval = actionDelay;
        this.renderer = renderer;
        this.testSubject = testSubject;
    }

    public void start()
    {
        // Calling start while the flag is set does nothing, so only one worker is started per
        // start/stop cycle.
        if (!engageNumberOne)
        {
            engageNumberOne = true;
            ActionSchedulerWorker worker = new ActionSchedulerWorker();
            activeWorker = worker;
            // The thread is started only when both the renderer and the subject are present.
            if ((renderer != null) && (testSubject != null))
                new Thread(worker, "Action Scheduler").start();
            else
                System.err.println("Can't start Action Sheduler as renderer or testSubject is null");
        }
    }

    public void stop()
    {
        engageNumberOne = false;
    }

    class ActionSchedulerWorker implements Runnable
    {
        public void run()
        {
            while (engageNumberOne && activeWorker == this)
            {
                // Do the automated Action Thing
                testSubject.performAction();
                if (renderer != null)
                    renderer.repaint();

                try
                {
                    Thread.sleep(pauseBetweenActionsInterval);
                }
                catch (InterruptedException e)
                {
                    // An interrupt during the sleep clears the flag, which ends this loop and
                    // stops the scheduler.
                    engageNumberOne = false;
                    e.printStackTrace();
                }
            }
        }
    }
}
