/*
 * Runs a command's doAction step either inline or through CommandQueue. Around that step it logs,
 * sets up undo, can take a solution write lock, calls interactor pre and post hooks, fires start
 * and finish state events, and records profiling time. scheduleExecute hands the command to the
 * queue and returns, while scheduleExecuteAndWait blocks on lockObject until the queue calls
 * finishExecuting. The console helpers poll an IceConsole every 100 ms for points, strings or a
 * selection, and report a cancel by returning true.
 */
package net.lanmerex.icelib.main.commandmodules;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.EventQueue;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.vecmath.Point3f;

import net.lanmerex.appviews.CommandInterator;
import net.lanmerex.icebox.IceExceptionHandler;
import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.iceconsole.IceConsole;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.commandmodules.exception.CommandException;
import net.lanmerex.icelib.ui.attribute.explorer.ui.AttributeExplorerMainFrame;
import net.lanmerex.icelib.undo.TurnManager;
import net.lanmerex.icelib.undo.UndoManager;
import net.lanmerex.utilities.ConversionUtilities;
import net.lanmerex.utilities.IEExpertUtilities;
import net.dalmedex.icebox.profile.ProfileTimer;
import net.dalmedex.test.cluster.FatalError;

import org.apache.log4j.Logger;

/* =============================================================================== 
 * Superclass for all Command objects of the Command Design Pattern.
 * ===============================================================================
 */
public abstract class Command
{
    private static Logger logger = Logger.getLogger(Command.class);
    //Command types
    public static final int OTHER_COMMAND = 0;
    /**
     * UNDO_COMMAND and REDO_COMMAND are the other values of CommandModule.commandCalledName. Each
     * constructor resets that shared static to OTHER_COMMAND.
     */
    public static final int UNDO_COMMAND = 1;
    public static final int REDO_COMMAND = 2;


    //The "Command Call Solve" flag is used by the Canvas that
    //has focus to determine whether or not it should repaint its associated 3D or 2D view,
    //lock out mouse input, and turn on/off ICECanvas.tesselateSolvedGeometry
    private boolean commandCallsSolve = false;

    /**
     * Only read and written through its accessors in this class.
     */
    private boolean needCleanView = false;
    /**
     * A successful run starts a new undo turn only when this flag, requiresUndo and
     * UndoManager.isUndoEnabled() are all true.
     */
    protected boolean needStartNewTurn = true;
    protected Solution solution;
    /**
     * Used as the turn name passed to TurnManager.startNewTurn after a successful run, so
     * "nothing" appears there unless a subclass sets it.
     */
    protected String description = "nothing";
    protected int numSelectedEntities = 0;
    protected String commandExtraInfo = "";
    protected boolean startFromConsole = false;
    /**
     * Set true after a successful run that had a console, or after a user cancel. waitForSelection
     * polls it on the select command to know when selection input ended.
     */
    private boolean commandDone = false;
    //this is to skip undo.
    private boolean requiresUndo = true;


    public static String version = "$Revision$";

    //this flag is used by the canvas buttons to show the command dialog.
    protected boolean shownCommand = false;

    /**
     * When doAction leaves this true, executeFromCommandQueue fires one more COMMAND_FINISHED
     * event and rebuilds the attribute explorer.
     */
    protected boolean userCancelledCommand = false;


    /**
     * Stays null when the Solution constructor is used. When set, it receives preCommand before
     * doAction and postCommand after it.
     */
    private CommandInterator commandInteractor;

    public Command(Solution solution, boolean commandCallsSolve)
    {
        this.commandCallsSolve = commandCallsSolve;
        this.solution = solution;
        CommandModule.commandCalledName = Command.OTHER_COMMAND;
    }
    public Command(CommandInterator commandInteractor, boolean callsSolve)
    {
        // The solution is taken from the interactor, so a null interactor fails here with a
        // NullPointerException.
        this(commandInteractor.getSolution(), callsSolve);
        this.commandInteractor = commandInteractor;
    }

    // Return true if it was successfully executed. Already in an UNDO Block
    protected abstract boolean doAction() throws CommandException;

    public String getDescription()
    {
        return description;
    }
    
    public CommandInterator getCommandInteractor(){return commandInteractor;}
    
    /**
     * Should this command log messages to info when its run.
     * Messages will be logged before and after the command runs.
     */
    public boolean logCommand()
    {
    	// Returning false suppresses the start and finish info lines. It also sends failures to
    	// logger.error instead of IceExceptionHandler.handleCrash.
    	return true;
    }

    private final void schedule(IceConsole console)
    {
        CommandQueue.getInstance().scheduleCommand(this, console);
    }

    public final void scheduleExecute()
    {
        // Uses the console held by CommandModule.
        scheduleExecute(CommandModule.getIceConsole());
    }

    /**
     * Schedules something to be executed.  So very nice to starting doing something in another 
     * thread and not block.
     */
    public final void scheduleExecute(IceConsole console)
    {
        ICEEventQueue.cancelRunningPlanHandler();
        // On the queue thread or a registered command thread the command runs inline. From any
        // other thread it is queued, and this call returns without the result.
        if (CommandQueue.isCommandQueueThread() || IceCommandThreadRegistry.isThreadRegistered(Thread.currentThread()))
        {
            //Already in the Queue Thread. So no need to schedule, just execute.
            executeFromCommandQueue(console);
        }
        else
        {
            schedule(console);
        }
    }

    /**
     * These three fields form the handshake between finishExecuting and waitForExecution. error is
     * set through setError and rethrown to the waiting caller.
     */
    private boolean hasExecuted = false;
    private boolean delayedExecutionResult = false;
    private Throwable error = null;
    
    public Object lockObject = new Object();
    
    /**
     * Schedules a command and blocks until the command completes.
     * 
     * You can't schedule from the edt.
     */
    public final boolean scheduleExecuteAndWait(IceConsole console)
    {
        ICEEventQueue.cancelRunningPlanHandler();
        // From the EDT or an ICEEventQueue child thread, a recoverable exception is reported as a
        // warning, but the command still runs inline on that thread and its result is returned
        // directly.
        if(EventQueue.isDispatchThread() || ICEEventQueue.isSpawnedChildThread()) //Event Dispatcher Thread
        {
            if(EventQueue.isDispatchThread())
                IceExceptionHandler.handleRecoverableException("!!!!!!Warning Command Called From Event Dispatch Thread - " + getCommandInformation() +" ***********",
                    new IllegalStateException("EDT calling command"));
            
            if(ICEEventQueue.isSpawnedChildThread())
                IceExceptionHandler.handleRecoverableException("!!!!!!Warning Command Called From ICEEventQueue Child Queue - " + getCommandInformation() +" ***********",
                        new IllegalStateException("ICEEventQueue Child Queue calling command"));
            
            boolean delayedExecutionResult = executeFromCommandQueue(console); //execute in this thread if you're in EDT
            return delayedExecutionResult;
        }
        else if (CommandQueue.isCommandQueueThread() || IceCommandThreadRegistry.isThreadRegistered(Thread.currentThread()))
        {
            //Already in the Queue Thread. So no need to schedule, just execute.
            return executeFromCommandQueue(console);
        }
        else
        {
            // Clearing the flag before scheduling means a true value left from an earlier run of
            // this same object cannot end the wait at once.
            hasExecuted = false;
            schedule(console);
            boolean result = waitForExecution(console);
            //if there was an error throw a runtime exception so tests are forced to catch it
            if(error != null)
                throw new FatalError("Command threw an error",error);
            return result;
        }
    }
    
    private final boolean waitForExecution(IceConsole console)
    {
        //waiting on the command queue from the command queue itself would never return
        if(CommandQueue.isCommandQueueThread())
        {
            String message = "Can't wait on command queue!!!!";
            logger.error(message);
            
            IceExceptionHandler.handleRecoverableException(message,
                    new IllegalStateException("ICEEventQueue Child Queue calling command"));
            
            return delayedExecutionResult;
        }
        
        
        synchronized (lockObject)
        {
            // The loop only ends once finishExecuting sets hasExecuted. An interrupt is printed
            // and the wait resumes.
            while(!hasExecuted) 
            {
                try
                {
                    lockObject.wait();
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }
        }
        return delayedExecutionResult;
    }
    
    /**
     * Called after a queued run to publish its result and wake every thread waiting in
     * waitForExecution.
     */
    public final void finishExecuting(boolean delayedExecutionResult)
    {
        // The result is stored before hasExecuted is set under the lock, so a waiter that sees
        // hasExecuted then reads this result.
        this.delayedExecutionResult = delayedExecutionResult;
        synchronized (lockObject)
        {
            hasExecuted = true;
            lockObject.notifyAll();
        }
    }
    
    /**
     * Runs the full pipeline in this order: log, clear redo, turn undo on, fire COMMAND_STARTED,
     * lock, preCommand, doAction, postCommand, unlock, console output, fire COMMAND_FINISHED,
     * start a new turn, turn undo off, handle a cancel, log, profile. Returns doAction's value, or
     * false if it threw.
     */
    public final boolean executeFromCommandQueue(IceConsole console)
    {
        long timeAtStart = System.currentTimeMillis();
        
        if(logCommand())
        {
            String debugMessage = "Executing " + getCommandName() + " (class "
                    + this.getClass().getSimpleName() + ")" + getCommandStartExtraInfo();
            if (solution != null)
            {
                debugMessage += " SelectionCount: "
                        + solution.getSelectedEntityCount();
            }
            logger.info(debugMessage);
        }

        // The redo stack is cleared before doAction runs, so it is emptied even when the command
        // then fails.
        clearRedoStack();

        //if undo is enabled and command wants to be undone, run command under undo
        if (requiresUndo && UndoManager.isUndoEnabled())
        {
            // Undo recording switches on only when both conditions hold. It is switched off again
            // after the run, whatever the outcome.
            UndoManager.setUndoOn(true);
        }


        if (shownCommand)
        {
        }


       
		// COMMAND_STARTED fires before the write lock is taken and before preCommand runs.
		if (solution != null)
        {
            CommandModule.getInstance(solution).fireCommandModuleStateEvents(
                    CommandModuleStateEvent.COMMAND_STARTED, this);
        }
        
        boolean result = true;
        // The write lock is taken only for commands that call solve and only with a solution. The
        // finally block releases it under the same condition, so a throwing hook or doAction still
        // releases it.
        try
        {
            //if you are a edit command lock the database 
            if( commandCallsSolve)
        		if(solution != null) 
        			solution.getWriteLock();
		
        	
            
        	if(commandInteractor!=null)
            	commandInteractor.preCommand(this);
            
            result = doAction();
        }
        catch (Throwable e)
        {
            // Any Throwable, Errors included, is caught and turns the result into false.
            // handleCrash is used when logCommand() is true, and logger.error otherwise.
            result = false;
            String errorMessage = "Error in command " + getCommandName() + ": " + e.getMessage();
            if(logCommand())
                IceExceptionHandler.handleCrash(errorMessage, e);
            else
                logger.error(errorMessage, e);
        }
        finally
        {
            // postCommand still runs with result false after a throw. Its own failures are caught
            // so that the write lock release below is still reached.
            try
            {
                if(commandInteractor!=null)
                    commandInteractor.postCommand(this, result);
            }
            catch (Throwable e)
            {
                String errorMessage = "Error in postcommand " + getCommandName() + ": " + e.getMessage();
                if(logCommand())
                    IceExceptionHandler.handleCrash(errorMessage, e);
                else
                    logger.error(errorMessage, e);
            }
            if( commandCallsSolve && solution != null){
	        	solution.releaseWriteLock();
            }
        }
     
        if (result)
        {
            if (console != null)
            {
                // Console text is written only for shown commands. When not started from the
                // console, the name is first echoed with a " - " prefix.
                if (shownCommand)
                {
                    String info = getCommandInformation();
                    //only say command name when executed from a a button

                    if (!isStartFromConsole())
                        console.updateOutput(" - "+info);
                    //update's the outPutArea. This is a different txtAreaOutputCollection
                    console.updateOutput(getCommandResult());
                    //update's the history and txtAreaCollection use to update the non visible txtAreaOutput
                    updateHistory(console);
                    console.recordCommand(info);
                }

                // Set whenever a console was given, even when nothing was printed.
                setCommandDone(true);
            }            
            if (solution != null)
            {
                CommandModule.getInstance(solution).fireCommandModuleStateEvents(
                        CommandModuleStateEvent.COMMAND_FINISHED, this, result);
            }

            //start new turn
            if (requiresUndo && UndoManager.isUndoEnabled() && needStartNewTurn)
            {
                TurnManager.getInstance().startNewTurn(getDescription());
            }
        }
        else
        {
            if (solution != null)
            {
                // Failures still fire COMMAND_FINISHED, carrying result false.
                CommandModule.getInstance(solution).fireCommandModuleStateEvents(
                        CommandModuleStateEvent.COMMAND_FINISHED, this, result);
            }
        }
        
        //something has changed, turn off undo until we start a new turn
        UndoManager.setUndoOn(false);

        // A cancelled command sets commandDone and fires another COMMAND_FINISHED after the one
        // above, so listeners receive two finish events for it.
        if (userCancelledCommand)
        {
            setCommandDone(true);
            if (solution != null)
            {
                CommandModule.getInstance(solution).fireCommandModuleStateEvents(
                        CommandModuleStateEvent.COMMAND_FINISHED, this, result);
            }
            
            cleanupForCancelledSolve();
        }
       
        
        if(logCommand())
        {
	        String debugMessage = "Finished executing " + this.getCommandInformation() + " (class "
	                + this.getClass().getSimpleName() + ") Result:" + result + " " + this.getCommandEndExtraInfo();
	        if (solution != null)
	        {
	            debugMessage += " SelectionCount: "
	                    + solution.getSelectedEntityCount();
	        }
	        logger.info(debugMessage);
        }
        
       long timeAtEnd = System.currentTimeMillis();
        // The wall-clock milliseconds added include event firing and logging, not only doAction.
        ProfileTimer.getInstance().incrementTimeInCommands(timeAtEnd-timeAtStart);
        
        return result;
    }
    
    protected void setPasteSolution(Solution clipboardSolution)
    {
        // The result of clone(), not the caller's object, is logged and inserted.
        clipboardSolution = (Solution) clipboardSolution.clone();
        logger.info("Setting Paste Solution. Number of entities: "+clipboardSolution.getNumberOfEntities());
        IEExpertUtilities.insertPasteSolution(clipboardSolution);
    }
    
    protected void clearRedoStack()
    {
        // The redo stack is looked up per solution through UndoManager.getInstance.
        UndoManager.getInstance(solution).clearRedoStack();
    }
    

    
    /**
     * Used for the console echo, the recorded command and the finish log line. The default is the
     * command name.
     */
    protected String getCommandInformation()
    {
        return getCommandName();
    }
    
    protected String getCommandResult()
    {
    	return this.getClass().toString();
    }
    
    public String getCommandName()
    {
        return this.getClass().getSimpleName();
    }

    /**
     * Returns immediately. The RunnableCommand runs on a new thread named after the command.
     */
    public void doIceConsoleCommand(IceConsole console)
    {
        //run the command on its own thread
        RunnableCommand rc = new RunnableCommand(console, this);
        new Thread(rc, "Command.doIceConsoleCommand " + getCommandName()).start();
    }

    /**
     * Each pass waits for new console input unless extra input is already queued, then reads the
     * last input. "- Cancel" returns true. Text that parses as a point is copied into point.
     * Otherwise the text is checked against validStrings, and a rejected entry is reported and
     * prompted again. With null validStrings, as from getInputPoint, every non-point entry is
     * rejected.
     */
    protected boolean getInputPointOrString(IceConsole console, Point3f point, String label, StringBuffer inputString, Vector validStrings)
    {
        /*
         * Reads a point or one of the valid strings from the console.
         * Returns true if the input was cancelled.
         */
        console.setInputType(2);
        boolean cancel = false; boolean done = false;
        while (!done)
        {
            if (!console.hasExtraInput())
            {
                console.setInputLabel(label);
                console.resetDoneInput();
                waitingInput(console);
            }

            String stringInput = console.getLastInput();
            if (stringInput.equals("- Cancel"))
            {
                cancel = true;
                break;
            }
            if (stringInput != null)
            {

                Point3f inputPoint = ConversionUtilities.pointStringToPoint3f(stringInput);
                if (inputPoint == null)
                {
                    if (isValidString(stringInput,validStrings,inputString))
                        done = true;
                    else
                        console.updateOutput("Invalid Point: "+stringInput);
                }
                else
                {
                    point.set(inputPoint);
                    done = true;
                }
            }
        }
        return cancel;
    }
    
    /**
     * Matching is exact after upper-casing and trimming, and uses Vector.contains. For example "
     * yes " becomes "YES", and "YES" is appended to returnString only if the vector holds "YES". A
     * null vector always gives false and leaves returnString untouched.
     */
    protected boolean isValidString(String inputString, Vector validStrings, StringBuffer returnString)
    {
        boolean valid = false;
        String upperCaseString = inputString.toUpperCase().trim();
        if (validStrings != null && validStrings.contains(upperCaseString))
        {
            returnString.append(upperCaseString);
            valid = true;
        }
        return valid;
    }
    
    /**
     * Works like getInputPointOrString but with input type 1. With null validStrings any entry is
     * accepted and appended trimmed with its case kept. Otherwise it must pass isValidString and
     * is appended upper-cased.
     */
    protected boolean getInputString(IceConsole console, StringBuffer inputString, Vector validStrings, String label)
    {
        /*
         * Reads a string from the console, restricted to the valid strings if given.
         * Returns true if the input was cancelled.
         */
        console.setInputType(1);
        boolean cancel = false; boolean done = false;
        while (!done)
        {
            if (!console.hasExtraInput())
            {
                console.setInputLabel(label);
                console.resetDoneInput();
                waitingInput(console);
            }

            String stringInput = console.getLastInput();
            if (stringInput.equals("- Cancel"))
            {
                cancel = true;
                break;
            }
            if (stringInput != null)
            {
                
                if (validStrings != null)
                {
                    if (isValidString(stringInput,validStrings,inputString))
                        done = true;
                    else
                        console.updateOutput("Invalid Input: "+stringInput);
                }
                else
                {
                    done = true;
                    inputString.append(stringInput.trim());
                }
            }
        }
        return cancel;
    }
    
    protected boolean getInputPoint(IceConsole console, Point3f point, String label)
    {
        /*
         * Reads a point from the console.
         * Returns true if the input was cancelled.
         */
        return getInputPointOrString(console, point, label, null,null);
    }

    /**
     * Polls isDoneInput every 100 ms. Interrupts are logged and polling continues, so only the
     * console finishing input ends the wait.
     */
    protected void waitingInput(IceConsole console)
    {
        while (!console.isDoneInput())
        {
             try
             {
                 Thread.sleep(100L);
             }
             catch (InterruptedException e1)
             {
                 logger.error("InterruptedException in Command", e1);
                 e1.printStackTrace();
             }
        }
    }
    
    /**
     * The default does nothing.
     */
    public void run(IceConsole console)
    {
        //this where command should sleep on the Console input...
    }

    protected void updateHistory(IceConsole console)
    {
        // Adds the command name to the console's collection of last commands.
        console.updateLastCommandsCollection(getCommandName());
    }
    /**
     * @return Returns the startFromConsole with a command was started.
     */
    public boolean isStartFromConsole()
    {
        return startFromConsole;
    }
    /**
     * @param startFromConsole The startFromConsole to set.
     */
    public void setStartFromConsole(boolean startFromConsole)
    {
        this.startFromConsole = startFromConsole;
    }

    /**
     * If something is already selected, this returns false at once. Otherwise it prompts, runs the
     * console select command on its own thread, polls its commandDone every 100 ms, and waits a
     * further 100 ms. It returns true (cancel) only if the selection is still empty.
     */
    protected boolean waitForSelection(IceConsole console)
    {
        boolean cancel = false;
        if (solution.getSelectedEntityCount() == 0)
        {

            console.updateOutput("Select Something...");
            SelectCommand selectCommand = CommandModule.getConsoleSelectCommand();

            selectCommand.setStartFromAnotherCommand(true);
            selectCommand.doIceConsoleCommand(console);
            while (!selectCommand.isCommandDone())
            {
                try
                {
                    Thread.sleep(100L);
                }
                catch (InterruptedException e1)
                {
                    logger.error("InterruptedException in Command", e1);
                    e1.printStackTrace();
                }
            }
            try
            {
                Thread.sleep(100);
            }
            catch (InterruptedException e)
            {
                logger.error("InterruptedException at Command", e);
                e.printStackTrace();
            }
        }
        if (solution.getSelectedEntityCount() == 0)
            cancel = true;
        return cancel;
    }

    /**
     * @return Returns the commandDone flag that was set to true by console/buttons commands
     * which where started in a separated thread.
     */
    public boolean isCommandDone()
    {
        return commandDone;
    }

    /**
     * @param commandDone The commandDone to set.
     */
    public void setCommandDone(boolean commandDone)
    {
        this.commandDone = commandDone;
    }

    public Solution getSolution()
    {
        return solution;
    }
    
    public void setSolution(Solution s)
    {
        this.solution = s;
    }

    public boolean doesCommandCallSolve()
    {
    	return commandCallsSolve;
    }

    /**
     * This flag is not consulted elsewhere in this class.
     */
    public boolean isNeedCleanView()
    {
        return needCleanView;
    }

    public void setNeedCleanView(boolean b)
    {
        needCleanView = b;
    }
    
    public boolean isNeedStartNewTurn()
    {
        return needStartNewTurn;
    }

    public void setNeedStartNewTurn(boolean b)
    {
        needStartNewTurn = b;
    }

    public boolean isRequiresUndo()
    {
        return requiresUndo;
    }

    public void setRequiresUndo(boolean b)
    {
        requiresUndo = b;
    }


    public String getCommandStartExtraInfo()
    {
        return "";
    }

    public String getCommandEndExtraInfo()
    {
        return "";
    }

    /**
     * Off the EDT the change is posted with invokeLater, so it takes effect after this returns. On
     * the EDT it is applied immediately.
     */
    public static void setCursor(final Component c, final Cursor cursor)
    {
        if(!EventQueue.isDispatchThread())
        {
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    c.setCursor(cursor);
                }
            });
        }
        else
        {
            c.setCursor(cursor);
        }
    }

    /**
     * A stored error makes scheduleExecuteAndWait throw FatalError after its wait. Nothing in this
     * class resets it.
     */
    public void setError(Throwable error)
    {
        this.error = error;
    }

    /**
     * Called after a user cancel. It rebuilds the attribute explorer only when an instance exists.
     */
    protected void cleanupForCancelledSolve()
    {
        AttributeExplorerMainFrame attributeExplorer = AttributeExplorerMainFrame.getInstance();
        if(attributeExplorer != null)
        {
            attributeExplorer.rebuild();
        }
    }

    /**
     * The default is false. This class never reads the value.
     */
    public boolean refreshAttributeExplorer()
    {
        return false;
    }
}
