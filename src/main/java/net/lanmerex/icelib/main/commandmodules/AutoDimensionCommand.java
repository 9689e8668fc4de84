/*
 * Command that hands auto-dimensioning of a collection of entities to CommandModuleWork, with
 * flags that choose whether to solve and fire model events afterwards.
 */
package net.lanmerex.icelib.main.commandmodules;

import java.util.BitSet;
import java.util.Collection;

import net.lanmerex.icelib.main.AutoDimensionable;
import net.lanmerex.icelib.main.Solution;

public class AutoDimensionCommand extends Command {

    /**
     * Static, so one BitSet is shared by every instance; it is created with room for three bits.
     */
    public static BitSet drawDimensions = new BitSet(3);
    public static final int DRAW_ALL_DIMENSIONS = 1;
    public static final int DRAW_NO_DIMENSIONS = 2;
    public static final int TOGGLE_DIMENSIONS = 3;

    private final Collection<AutoDimensionable> entities;
    private boolean doSolve, fireModelEvents;

    public AutoDimensionCommand(Solution solution, boolean undoable, Collection<AutoDimensionable> entities,
            boolean doSolve, boolean fireModelEvents) {
        super(solution, undoable);
        this.entities = entities;
        this.doSolve = doSolve;
        this.fireModelEvents = fireModelEvents;
    }
    
    @Override
    protected boolean doAction() {
        // The result of autoDimensionDoCommand is returned unchanged as this command's success.
        return CommandModuleWork.autoDimensionDoCommand(solution, entities, doSolve, fireModelEvents);
    }
}
