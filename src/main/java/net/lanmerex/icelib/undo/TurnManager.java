/*
 * Keeps the single current Turn that undoables are added to. It opens new turns by pushing them
 * onto whichever stack UndoManager is targeting at that moment. A current turn that is still empty
 * is reused rather than replaced, while clearCurrentTurn forces the next request to open a fresh
 * turn.
 */
package net.lanmerex.icelib.undo;

import net.lanmerex.icebox.IceBoxApp;

import org.apache.log4j.Logger;

public class TurnManager {
    private static Logger logger = Logger.getLogger(TurnManager.class);

    private static TurnManager turnManager;
    private Turn currentTurn;

    private TurnManager() {
        startNewTurn(null);// Create the first turn.
    }

    public static TurnManager getInstance() {
        // Created lazily on the first call, with no locking.
        if (turnManager == null)
            turnManager = new TurnManager();

        return turnManager;
    }

    public Turn getCurrentTurn() {
        return currentTurn;
    }

    public void startNewTurn(String description) {
        if (UndoManager.printDebugToConsole)
            logger.trace(IceBoxApp.getLogTimeStamp() + " Requesting a new turn");

        // An empty current turn is reused instead of starting another one.
        if ((currentTurn != null) && (currentTurn.isEmpty())) {
            if (UndoManager.printDebugToConsole)
                logger.trace(IceBoxApp.getLogTimeStamp() + " Denied!!");
            return;
        }

        if (UndoManager.printDebugToConsole)
            logger.trace(IceBoxApp.getLogTimeStamp() + " Granted!");

        UndoManager.getInstance(null).purgeMemory();
        currentTurn = new Turn(description);
        UndoManager.getInstance(null).addToStack(currentTurn);
    }

    public void clearCurrentTurn() {
        // With no current turn, the next startNewTurn always creates one, because the reuse check
        // needs a non-null turn.
        currentTurn = null;
    }
}
