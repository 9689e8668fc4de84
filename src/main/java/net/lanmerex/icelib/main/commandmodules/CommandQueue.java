package net.lanmerex.icelib.main.commandmodules;

import java.awt.Color;
import java.awt.Graphics;
import java.util.LinkedList;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import net.lanmerex.icebox.IceExceptionHandler;
import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.iceconsole.IceConsole;
import net.lanmerex.utilities.Pair;
import net.dalmedex.icebox.ui.events.IceEventQueuePanel;
import net.dalmedex.test.cluster.FatalError;

import org.apache.log4j.Logger;

/**
 * Command that needs to be run and poller thread
 */
public class CommandQueue
{
   private static CommandQueue instance = null;
   private static Logger logger = Logger.getLogger(CommandQueue.class);
   private LinkedList<Pair<Command, IceConsole>> queue = new LinkedList<Pair<Command, IceConsole>>();
   private Pair<Command,IceConsole> currentPair;
   public static Thread commandQueueThread = null;
   private static boolean runQueue = true;
   public static String COMMAND_QUEUE_THREAD_NAME = "CommandQueue";


   private static boolean commandRunning = false;
   private ReentrantLock commandQueueLock  = new ReentrantLock();
   private Condition canRunCommand = commandQueueLock.newCondition();
   //number of outstanding pauses; a command that calls solve waits while this is above zero
   private int commandQueuePausedCount = 0;


   private CommandQueue()
   {

   }

   /**
    * Synchronized so that only one instance and one runner thread are ever created. The first call
    * also starts the daemon queue thread.
    */
   public static synchronized CommandQueue getInstance()
   {
      if (instance == null)
      {
         instance = new CommandQueue();
         // startQueue reads the static instance to build the inner QueueRunner, so instance must
         // be assigned before this call.
         startQueue();
      }
      return instance;
   }

   /**
    * Schedules the command to be executed on the
    * commandQueueThread
    * @param command The command to execute
    * @param console The IceConsole to pass to the command
    */
   public void scheduleCommand(Command command, IceConsole console)
   {
      if (command != null)
      {
         Pair<Command, IceConsole> pair = new Pair<Command, IceConsole>(command,console);

         // Commands should come from the event queue thread or a registered thread. A call from
         // any other thread is reported as recoverable, but the command is still queued.
         if (!ICEEventQueue.isIceEventQueueThread() && !IceThreadRegistry.isThreadRegistered(Thread.currentThread()))
         {
            IceExceptionHandler.handleRecoverableException("CommandQueue.scheduleCommand called from thread other than IceEventQueue.", new IllegalStateException());
         }

         commandQueueLock.lock();
         try
         {
            queue.add(pair);
            // Wakes the runner if it is waiting on an empty queue or on a pause.
            canRunCommand.signalAll();
         }
         finally
         {
            commandQueueLock.unlock();
         }

         // The panel is refreshed after the lock is released, so painting is not blocked while
         // holding it.
         IceEventQueuePanel.update();
      }
   }

   private static void startQueue()
   {
      runQueue = true;
      commandQueueThread = new Thread(instance.new QueueRunner(), COMMAND_QUEUE_THREAD_NAME);
      IceThreadRegistry.registerThread(commandQueueThread);
      // A daemon thread, so the queue never keeps the JVM alive on its own.
      commandQueueThread.setDaemon(true);
      commandQueueThread.start();
   }

   /**
    * This only clears the flag and unregisters the thread. The runner leaves its loop when it next
    * checks runQueue. If it is waiting on an empty queue, that happens only after a later signal.
    */
   public static void stopQueue()
   {
      IceThreadRegistry.unregisterThread(commandQueueThread);
      runQueue = false;
   }

   public static boolean isCommandQueueThread()
   {
      if(Thread.currentThread() ==  commandQueueThread)
      {
         return true;
      }
      return false;
   }


   /**
    * Tries to pause the command queue thread. Once this method returns true
    * the method <code>resumeCommandQueue()</code> must be called at some point
    * in the future.
    * As long as this method returns false then the caller should not continue.
    *
    * @return true if command queue thread was suspended for this line of
    *         code, and false otherwise.
    * @see #resumeCommandQueue()
    */
   public static boolean tryPauseCommandQueue()
   {

      boolean paused = false;
      CommandQueue instance = CommandQueue.getInstance();

      instance.commandQueueLock.lock();
      try
      {
         // A pause is refused while a solve-calling command is running. Each successful call adds
         // one to the count, so every true result needs exactly one resumeCommandQueue.
         if(!commandRunning)
         {
            instance.commandQueuePausedCount++;
            paused = true;
         }
      }
      finally
      {
         instance.commandQueueLock.unlock();
      }

      return paused;

   }

   /**
    * Is necessary to be called in order to allow the command queue thread to process
    * the command queue and continue rendering.
    * @see #tryPauseCommandQueue()
    */
   public static void resumeCommandQueue()
   {
      CommandQueue instance = CommandQueue.getInstance();

      instance.commandQueueLock.lock();
      try
      {

         // Extra resume calls are absorbed here, so the count never drops below zero.
         if(instance.commandQueuePausedCount > 0)
         {
            instance.commandQueuePausedCount--;
         }
         // The runner is woken only when the last pause is released and a command has already been
         // taken off the queue.
         if(instance.currentPair != null && instance.commandQueuePausedCount == 0)
         {
            //we are running a command that called solve
            //so we need to wake up the command queue thread
            instance.canRunCommand.signalAll();
         }
      }
      finally
      {
         instance.commandQueueLock.unlock();
      }
   }







   /**
    * Paints the commands on the queue to the graphics object
    * This MUST be threadsafe.
    * @param graphics the graphics object to use to paint, may not be created by hardware.
    */
   public static void paintQueue(Graphics graphics)
   {
      // Lines are laid out at x=200 and step down 15 pixels each. The title sits at y=30, the
      // current command at 45, then the queued ones at 60, 75 and so on.
      int indentX = 200;
      int indentY = 15;
      try
      {
         indentY +=15;
         graphics.drawString("Command Queue", indentX, indentY);

         CommandQueue instance = CommandQueue.getInstance();
         // The lock keeps scheduleCommand from adding to the list while it is being iterated here.
         instance.commandQueueLock.lock();

         try
         {
            Pair<Command,IceConsole> localCurrentPair = instance.currentPair;
            if (localCurrentPair != null)
            {
               graphics.setColor(Color.green);
               String string = localCurrentPair.toString();
               indentY += 15;
               graphics.drawString(string, indentX, indentY);
               graphics.setColor(Color.lightGray);
            }

            for(Pair<Command, IceConsole> pair : instance.queue)
            {
               String string = pair.toString();
               indentY += 15;
               graphics.drawString(string, indentX, indentY);
            }
         }
         finally
         {
            instance.commandQueueLock.unlock();
         }
      }
      catch (Exception e)
      {
         logger.warn("Error painting ICEEventQueue", e);
         // The error marker is drawn 50 pixels below the last line reached.
         graphics.setColor(Color.red);
         graphics.drawString("Error", indentX, indentY + 50);
      }
   }


   class QueueRunner implements Runnable
   {
      /**
       * thread for running our command queue
       */
      @Override
      public void run()
      {
         while (runQueue)
         {
            commandQueueLock.lock();
            try
            {
               // poll returns null on an empty queue, which sends the loop to the wait branch
               // below.
               currentPair = queue.poll();

               if (currentPair != null)
               {
                  // Only commands that call solve honour pauses. Other commands run even while
                  // commandQueuePausedCount is above zero.
                  if(currentPair.first.doesCommandCallSolve())
                  {
                     commandRunning = true;
                  }
               }

               // A loop rather than an if, so a spurious or early wakeup waits again until every
               // pause has been resumed.
               while(commandRunning && commandQueuePausedCount > 0)
               {
                  canRunCommand.await();
               }
            }
            catch(InterruptedException e)
            {
               e.printStackTrace();
            }
            finally
            {
               commandQueueLock.unlock();
            }
            //we just removed from the top of the queue
            IceEventQueuePanel.update();

            // The command runs outside the lock, so scheduleCommand, pausing and painting are not
            // blocked during execution.
            if (currentPair != null)
            {
               try
               {
                  // If executeFromCommandQueue throws FatalError, the command is finished as
                  // unsuccessful below.
                  boolean executionSuccess = currentPair.first.executeFromCommandQueue(currentPair.second);
                  currentPair.first.finishExecuting(executionSuccess);
               }
               catch (FatalError error)
               {
                  currentPair.first.setError(error);
                  currentPair.first.finishExecuting(false);
               }
               finally
               {
                  // Cleared even if an unchecked exception escapes the command, so later pause
                  // requests can succeed.
                  commandRunning = false;
               }
            }
            else
            {
               //queue is empty
               commandQueueLock.lock();
               try
               {
                  // Emptiness is rechecked under the lock, so a command added after the poll is
                  // not slept through.
                  if(queue.isEmpty())
                  {
                     canRunCommand.await();
                  }
               }
               catch(InterruptedException e)
               {
                  e.printStackTrace();
               }
               finally
               {
                  commandQueueLock.unlock();
               }
            }

            // Cleared so that paintQueue and resumeCommandQueue see no current command between
            // iterations.
            currentPair = null;
         }
      }
   }
}
