package net.lanmerex.icebox.iceoutput.core.newplot.renderers;

/**
 * One-shot timer: it waits about a second, then notifies the listener unless it was canceled.
 */
public class RenderQualityTimer implements Runnable
{
   private Thread thread;
   private RenderQualityTimerListener listener;
   private boolean canceled;
   
   public RenderQualityTimer(RenderQualityTimerListener listener)
   {
      this.listener = listener;
   }
   
   public void run()
   {
      // sleep 1000 milliseconds
      try
      {
         Thread.sleep(1000l);
      }
      catch(InterruptedException e)
      {
         // ignore
      }
      finally
      {
         // set thread to null
         thread = null;
      }
      
      // handle the event
      if(canceled == false)
         listener.handleEvent();
   }

   public boolean isRunning()
   {
      return thread != null;
   }

   public synchronized void start()
   {
      // return if the thread is already running
      if(thread != null)
         return;
      // create a new thread
      thread = new Thread(this);
      thread.setPriority(Thread.MIN_PRIORITY);
      // Daemon thread, so a pending wait does not keep the JVM alive.
      thread.setDaemon(true);
      
      // canceled is reset only when a new thread is created. start() during a pending wait changes
      // nothing.
      canceled = false;
      // start calling the run method
      thread.start();
   }

   /**
    * This only sets a flag. A sleeping thread finishes its delay and then skips the callback.
    */
   public synchronized void cancel()
   {
      canceled = true;
   }
}
