/*
 * Feeds AutoCAD command strings to one document from a background loop, one at a time and in
 * arrival order. Callers use sendCommand to push requests onto the head of a synchronized
 * LinkedList. run takes them from the tail and calls sendCommand on the document, repeating each
 * failed attempt until it succeeds, alive turns false or the user declines to retry. Once a
 * request is sent its pending flag is cleared, so other code can tell it has run. setAlive(false)
 * stops the loop, and isExecuting reports whether a request was taken since the queue was last
 * seen empty.
 */
package net.lanmerex.icecad.cadtree;

import java.awt.Component;
import java.util.LinkedList;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.swing.JOptionPane;

import jcw.AutoCAD.AcadDocument;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.utilities.IceOptionPane;

import org.apache.log4j.Logger;

/**
 * Runs queued commands against the AutoCAD document.
 */

public class IceCommandThread implements Runnable
{
    private static Logger logger = Logger.getLogger(IceCommandThread.class);
    
    /**
     * Counts attempts, not time: the prompt comes before the 101st attempt, after 100 failures. A
     * Yes answer resets the count, so the next prompt follows another 100 failures.
     */
    private static final int MAX_RETRIES = 100;
    private AcadDocument cadDocument;
    /**
     * Both the outer loop and the retry loop test this flag, so setAlive(false) also abandons a
     * request that is still failing.
     */
    private boolean alive = true;
    /**
     * Set when a request is taken and cleared only when a later pass finds the queue empty, so it
     * stays true through the 5 ms pause between back-to-back requests.
     */
    private boolean executing = false;

    /**
     * Insertion at the head and removal from the tail make this first-in, first-out. Every access
     * goes through a block synchronized on the list itself.
     */
    private LinkedList<ICadCommandRequest> commandQueue = new LinkedList<ICadCommandRequest>();
    
    private ICadDocumentListener docListener = null;
    
    private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    private ReentrantReadWriteLock.ReadLock rLock = lock.readLock();
    private ReentrantReadWriteLock.WriteLock wLock = lock.writeLock();
    
    public IceCommandThread(AcadDocument cadDocument, ICadDocumentListener docListener)
    {
        this.cadDocument = cadDocument;
        this.docListener = docListener;
    }

    public void run()
    {
        ICadCommandRequest request;
        int sent;
        int waitCount = 0;
        
        while(this.alive)
        {
            if (this.getQueueSize() > 0)
            {
            	this.executing = true;
            	request = null;
                try
                {
                	wLock.lock();
                    request = this.poll();
                    wLock.unlock();
                }
                catch (Exception ex1)
                {
                    // If the poll fails, request stays null, the retry loop below is skipped and
                    // the whole queue is discarded.
                    System.out.println("Automatically Generated Exception Log(IceCommandThread.java,59)[" + ex1.getClass()
                            + "]: " + ex1.getMessage());
                    logger.error(" Command Queue");
                    logger.error(" Command Queue size: " + this.getQueueSize());
                    logger.error(" Current Command: " + request);
                    this.clearQueue();
                    ex1.printStackTrace();
                }
                sent = 0;
                waitCount = 0;
                
                while (sent == 0 && request != null && this.alive)
                {
                    waitCount++;
                    
                    // With no listener the user is never prompted, and a request that keeps
                    // failing is retried until alive is cleared.
                    if (this.docListener != null)
                    {
                    	if (waitCount > MAX_RETRIES)
                    	{
	                    	waitCount = 0;
	                        
	                    	Component component = null;
	                    	// The dialog uses the main window as parent only for
	                    	// ICadIceDocumentListener; any other listener gives a null parent.
	                    	if(docListener instanceof ICadIceDocumentListener)
	                    		component = ((ICadIceDocumentListener)docListener).getMainWindow();
	                        
	                        if (IceOptionPane.showConfirmDialog(component,
	                        		"Ice is unable to access AutoCAD. "+
	                                "Current user operation is blocking access to AutoCAD.\nWould you like Ice to retry accessing AutoCAD?\n",
	                                "ICECad",
	                                JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION)
	                        {
	                            // Declining drops this request and everything queued behind it.
	                            // Its pending flag is cleared although it was never sent.
	                            request.setPending(false);
	                            boolean retry = true;
	                            this.clearQueue();
	                            break;
	                        }
                    	}
                    }

                    try
                    {
                        // Optional delay before every attempt, retries included; a value of 0 or
                        // less skips it.
                        if(IceBoxApp.ICECAD_PRE_CMD_WAIT_PERIOD > 0){
                            try
                            {
                                Thread.sleep(IceBoxApp.ICECAD_PRE_CMD_WAIT_PERIOD);
                            }
                            catch (InterruptedException ex2)
                            {
                            }
                        }

                        this.cadDocument.sendCommand(request.getCommand());
                        // The flag is cleared only after sendCommand returns without throwing, so
                        // a caller waiting on it waits through any retries.
                        request.setPending(false);
                        sent = 1;
                    }
                    catch (Exception ex1)
                    {
                        System.out.println("Automatically Generated Exception Log(IceCommandThread.java,101)["
                                + ex1.getClass() + "]: " + ex1.getMessage());
                        // error with cad
                        // wait some time and try again
                        try
                        {
                            // Waits before re-enabling the AutoCAD window whose handle ICadHub
                            // holds. The next attempt then follows, after the pre-command wait if
                            // one is set.
                            Thread.sleep(IceBoxApp.ICECAD_CMD_RETRY_PERIOD);
                        }
                        catch (InterruptedException ex2)
                        {
                        }

                        ICadWinAPICalls.enableWindow(ICadHub.cadAppHWND, true);

                        ICadHub.printDebug("IceCommandThread retrying the command: " + request, logger);
                    }
                }
                // pause a moment before the next request
                
                try
                {
                    Thread.sleep(5);
                }
                catch (InterruptedException ex2)
                {
                }
            }
            else
            {
                // Reached only when the queue is empty. The loop then checks about every 100 ms,
                // so a new command may wait that long to start.
                this.executing = false;
                
                // no commands to run, wait briefly
                try
                {
                    Thread.sleep(100);
                }
                catch (InterruptedException ex2)
                {
                }
            }
        }
    }

    public boolean isExecuting()
    {
        return this.executing;
    }

    private void clearQueue()
    {
    	synchronized (this.commandQueue)
    	{
    		this.commandQueue.clear();
    	}
    }
    
    private int getQueueSize()
    {
        int temp;
    	synchronized (this.commandQueue)
    	{
    		temp = this.commandQueue.size();
    	}
    	return temp;
    }
    
    private ICadCommandRequest poll()
    {
        ICadCommandRequest temp;
    	synchronized (this.commandQueue)
    	{
    		// Takes the oldest entry. With one queued request A followed by B, the list is [B, A]
    		// and A comes out first.
    		temp = this.commandQueue.removeLast();
    	}
        return temp;
    }

    /**
     * Only enqueues and returns at once. The command runs later on the thread executing run.
     */
    public void sendCommand(ICadCommandRequest cmd)
    {
    	synchronized (this.commandQueue)
    	{
    		this.commandQueue.addFirst(cmd);
    	}
    }

    public void sendCommand(String cmd)
    {
    	synchronized (this.commandQueue)
    	{
    		this.commandQueue.addFirst(new ICadCommandRequest(cmd));
    	}
    }

    public void setAlive(boolean alive)
    {
        this.alive = alive;
    }
}
