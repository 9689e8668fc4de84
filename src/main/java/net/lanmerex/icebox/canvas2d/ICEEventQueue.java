/*
 * Runs tasks one at a time on daemon threads. Queues sit on a static stack, and scheduleEvent
 * always adds to the top one. The main queue is created lazily at the bottom. waitForPoint pushes
 * a child queue while a plan handler waits, so tasks can still run, and pops it afterwards. Each
 * queue's QRunner takes tasks under its lock and runs them outside the lock. On a failure it drops
 * the pending tasks. When a child queue stops, its leftover tasks move to the queue below.
 */
package net.lanmerex.icebox.canvas2d;

import java.awt.Color;
import java.awt.Graphics;
import java.util.LinkedList;
import java.util.Stack;

import net.lanmerex.icelib.main.commandmodules.Command;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.dalmedex.icebox.ui.events.IceEventQueuePanel;

import org.apache.log4j.Logger;

/**
 * The ICEEventQueue is a serial task runner for basic tasks. The tasks are run in a separate thread, as
 * opposed to the swing event thread(although you can still run tasks that add a swingTask to the
 * swingEventQueue).
 */
public class ICEEventQueue
{
    private static Logger logger=Logger.getLogger(Command.class);
    /**
     * Pending tasks in FIFO order; every read and write goes through lock.
     */
    private LinkedList<IceQueueExecutable> queue = new LinkedList<IceQueueExecutable>();
    /**
     * Set by the runner for the length of one task and null while idle; containsUnfinishedEvents
     * and paintQueue read it.
     */
    private IceQueueExecutable currentExecutable = null;
    private Thread iceEventQueueThread = null;
    private boolean runIceEventQueue = true;

    private Object lock = new Object();

    /**
     * Bottom entry is the main queue; the top entry receives every new task.
     */
    private static Stack<ICEEventQueue> ieqStack = new Stack<ICEEventQueue>();

    /**
     * Plan handler of the running waitForPoint; non-null only while a child queue is pushed for
     * it.
     */
    private static PlanHandlerable currentPlanHandler;

    public static final String ICE_EVENT_QUEUE_THREAD_NAME = "IceEventQueue";
    public static final String ICE_EVENT_QUEUE_THREAD_NAME_CHILD = "IceEventQueue-Child";

    private ICEEventQueue(String threadName)
    {
        startQueue(threadName);
    }

    /**
     * Call this to determine if there is anything still in this queue<br>
     * (if either backlog queue has something in it or a QueueExec is currently going on)<br>
     * @return boolean if the iceEventQueue is currently executing any tasks
     */
    public static boolean containsUnfinishedEvents()
    {
      // Looks only at the top queue, so a task still pending below a child queue is not counted.
      return !getInstance().queue.isEmpty() || getInstance().currentExecutable != null;
    }

    private static ICEEventQueue getInstance()
    {
        if (ieqStack != null && ieqStack.isEmpty())
        {
            ICEEventQueue ieq = new ICEEventQueue(ICE_EVENT_QUEUE_THREAD_NAME);
            ieqStack.push(ieq);
        }
        return ieqStack.peek();
    }

    private  static void spawnChildIceEventQueue()
    {
        ICEEventQueue ieq = new ICEEventQueue(ICE_EVENT_QUEUE_THREAD_NAME_CHILD);
        ieqStack.push(ieq);
    }

    private static void killChildIceEventQueue()
    {
        // Pops only when the top is a child, so the main queue is never removed, and extra calls
        // do nothing once it is on top.
        if (ieqStack.peek().isChildIceEventQueue())
        {
            ieqStack.pop().stopQueue();
        }
    }

    public  static boolean isSpawnedChildThread()
    {
        return getInstance().isChildIceEventQueue();
    }

    public boolean isChildIceEventQueue()
    {
       // A child is told apart from the main queue only by its thread name.
       return ICE_EVENT_QUEUE_THREAD_NAME_CHILD.equals(iceEventQueueThread.getName());
    }

    public static void scheduleEvent(IceQueueExecutable queueEx)
    {
        if (queueEx != null)
        {
            ICEEventQueue instance = getInstance();

            // Handle Spawned Child ICEEventQueue scenario.
            synchronized (instance.lock)
            {
               // A task not allowed on a child queue cancels the waiting plan handler, which pops
               // the child, so the task goes to the queue below.
               if (instance.isChildIceEventQueue())
                  if (!queueEx.isSpawnedChildIceEventQueueExecAllowed())
                     cancelRunningPlanHandler();
            }
            // Read again because the cancel above may have popped the child that was fetched
            // first.
            instance = getInstance();

            if (!instance.iceEventQueueThread.isAlive())
                throw new Error("Error scheduling an IceQueueExecutable. The Event Queue Runner is dead.");

            synchronized (instance.lock)
            {
                // preAdd sees the pending list before this task joins it, while the lock is held.
                queueEx.preAdd(instance.queue);
                instance.queue.add(queueEx);
                // Wakes a runner parked in lock.wait because the queue was empty.
                instance.lock.notifyAll();
            }
            IceEventQueuePanel.update();
            // Waiting executables block the scheduling thread until the runner's finally block or
            // clearQueue releases them.
            if (queueEx instanceof IceQueueWaitingExecutable)
            {
                ((IceQueueWaitingExecutable) queueEx).waitForExecution();
            }
        }
    }

    private void startQueue(String threadName)
    {
        runIceEventQueue = true;
        iceEventQueueThread = new Thread(new QRunner(), threadName);
        // Daemon, so an idle runner does not keep the JVM alive.
        iceEventQueueThread.setDaemon(true);
        iceEventQueueThread.start();
    }

    /**
     * The notify wakes a runner blocked in wait so it can see the cleared flag; tasks still queued
     * are then handed to the queue below.
     */
    private void stopQueue()
    {
        runIceEventQueue = false;
        synchronized (lock)
        {
            lock.notifyAll();
        }
    }

    private void clearQueue()
    {
        LinkedList<IceQueueExecutable> dropped;
        synchronized (lock)
        {
            // Copied under the lock, then released outside it, so released threads never wait on
            // this lock.
            dropped = new LinkedList<IceQueueExecutable>(queue);
            queue.clear();
        }
        for (IceQueueExecutable task : dropped)
        {
            if (task instanceof IceQueueWaitingExecutable)
            {
                ((IceQueueWaitingExecutable) task).releaseWaitingThread();
            }
        }
    }

    class QRunner implements Runnable
    {
        public void run()
        {
            while (runIceEventQueue)
            {
                synchronized (lock)
                {
                    // poll returns null on an empty queue, which leads to the wait branch.
                    currentExecutable = queue.poll();
                }
                IceEventQueuePanel.update();
                if (currentExecutable != null)
                {
                    try
                    {
                        currentExecutable.startTimer();
                        currentExecutable.executeTask();
                    }
                    catch (Exception e)
                    {
                        // After any failure all pending tasks are dropped and their waiters
                        // released, then the failing task handles the failure itself.
                        clearQueue();
                        logger.error("Exception caught on ICEEventQueue, clearing queue and continuing: ",e);
                        currentExecutable.handleException(iceEventQueueThread, e);
                    }
                    catch (Error e)
                    {
                        clearQueue();
                        logger.error("Error caught on ICEEventQueue, clearing queue and continuing: ",e);
                        currentExecutable.handleError(e);
                    }
                    finally
                    {
                        // Runs after success or failure, so the timer always stops and a waiting
                        // scheduler is always released.
                        currentExecutable.stopTimer();
                        if (currentExecutable instanceof IceQueueWaitingExecutable)
                        {
                            ((IceQueueWaitingExecutable) currentExecutable).releaseWaitingThread();
                        }
                    }
                }
                else
                {
                    // Queue is empty - pause until there's more work
                    synchronized (lock)
                    {
                        // Checked again under the lock: a task added after the poll above has
                        // already sent its notify, and waiting here would miss it.
                        if (queue.isEmpty())
                        {
                            try
                            {
                                lock.wait();
                            }
                            catch (InterruptedException e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // Cleared so the queue reads as idle between tasks.
                currentExecutable = null;
            }
            // Tasks still queued on a stopped child queue run on the queue below it.
            ICEEventQueue below = getInstance();
            synchronized (lock)
            {
                synchronized (below.lock)
                {
                    below.queue.addAll(queue);
                    queue.clear();
                    below.lock.notifyAll();
                }
            }
        }

    }

    /**
     * Pushes a child queue, then checks the handler every 100 ms until it stops waiting; tasks
     * scheduled meanwhile run on the child. Afterwards it clears the handler and pops the child.
     */
    public static void waitForPoint(PlanHandlerable planHandler)
    {
        spawnChildIceEventQueue();

        currentPlanHandler = planHandler;
        while (planHandler.continueWaitingForPoint())
        {
            sleepMillis(100);
        }

        currentPlanHandler = null;

        killChildIceEventQueue();
    }

    public static void sleepMillis(long millis)
    {
        try
        {
            Thread.sleep(millis);
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
    }

    public static void cancelRunningPlanHandler()
    {
        // Without an active handler nothing happens; otherwise the handler is cancelled and the
        // child queue is popped.
        if (currentPlanHandler != null)
        {
            currentPlanHandler.cancelFromQueue();
            killChildIceEventQueue();
        }
    }

    public static boolean isIceEventQueueThread()
    {
        // Compares only with the top queue's thread, so during waitForPoint the main queue's
        // thread gets false.
        return Thread.currentThread() == getInstance().iceEventQueueThread;
    }

    // paints the current and pending tasks of the queue
    public static void paintQueue(Graphics g)
    {
        // Lines are 15 px apart: the title is drawn at y 30, a running task in green at 45, and
        // pending tasks in light grey at 60, 75 and so on.
        int x = 10, y = 15;
        try
        {
            y += 15;
            g.drawString("ICE Event Queue", x, y);
            ICEEventQueue instance = getInstance();
            synchronized (instance.lock)
            {
                if (instance.currentExecutable != null)
                {
                    g.setColor(Color.green);
                    String msg = instance.currentExecutable.toString();
                    g.drawString(msg, x, y+15); y+=15;
                    g.setColor(Color.lightGray);
                }

                for (IceQueueExecutable task : instance.queue)
                {
                    String nextMsg = task.toString();
                    g.drawString(nextMsg, x, y+15); y+=15;
                }
            }
        }
        catch (Exception e)
        {
            logger.warn("Error painting ICEEventQueue", e);
            g.setColor(Color.red);
            // After a failure, "Error" is drawn 50 px below the last line written.
            g.drawString("Error", x, y+50);
        }
    }


    public static void scheduleCommand(final Command command, String description)
    {
    	// Wraps the command in an executable with the given description, so it runs on the queue
    	// thread against the command module's console.
    	ICEEventQueue.scheduleEvent(new IceQueueExecutable(description)
       {
          public void executeTask()
          {
             command.scheduleExecute(CommandModule.getIceConsole());
          }
       });
    }
}
