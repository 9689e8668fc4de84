/*
 * Builds a temporary, non-main solution that holds a single selection-area polygon entity,
 * switches the 2D canvas into draw mode, and hands that solution to a draw-mode inserter so the
 * polygon can be placed on the canvas. The insert is first queued on the application event queue,
 * and when that task runs it is passed on to the Swing event thread with invokeLater, so doAction
 * returns before the polygon is inserted.
 */
package com.dalmedex.icebox.icecore.areatool;

import javax.swing.SwingUtilities;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.IceQueueExecutable;
import net.lanmerex.icebox.canvas2d.Render2D;
import net.lanmerex.icelib.main.DrawMode;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.commandmodules.Command;
import net.lanmerex.icelib.main.commandmodules.exception.CommandException;
import net.dalmedex.icebox.palette.insertion.Inserter;
import net.dalmedex.icebox.palette.insertion.InserterFactory;

/**
 * Command which draws ICE entity representing 2D-selection area to the 2D Canvas.
 * Has simple responsibility: just create the entity and place it onto canvas.
 *
 */
public class DrawSelectionAreaCommand extends Command {

    public DrawSelectionAreaCommand(Solution solution) {
        super(solution, true);
    }

    /**
     * The result is true as soon as the task is queued; anything that happens inside insert runs
     * later on the Swing thread and cannot change this return value.
     */
    protected boolean doAction() throws CommandException {
        final Solution selectionAreaSolution = createSelectionAreaSolution();

        final Render2D r2d = IceBoxApp.getMainPanel().getRender2D();
        // The canvas mode is switched right away on the calling thread, while the insertion that
        // relies on it happens later.
        r2d.setDrawMode(DrawMode.DRAW);

        final Inserter inserter = InserterFactory.getInserter(selectionAreaSolution, DrawMode.DRAW);
        // The solution, canvas and inserter are final locals because the nested anonymous classes
        // capture them.
        ICEEventQueue.scheduleEvent(new IceQueueExecutable("draw user area") {
            public void executeTask() {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        inserter.insert(selectionAreaSolution, r2d);
                    }
                });
            }
        });
        return true;
    }

    private Solution createSelectionAreaSolution() {
        // Create empty solution just to host a singular "Area" entity:
        Solution selectionAreaSolution = new Solution("Selection Area", "Selection Area Solution",
                Solution.typeObjectByName("SolutionType"));
        // The solution is flagged as not the main one; it exists only to carry one entity into the
        // inserter.
        selectionAreaSolution.setMainSolution(false);
        // This way we create insertable solution for one entity:
        TypeObject entityType = Solution.typeObjectByName("User_Area_Polygon_Type");
        // The area entity takes the default option of its type, so no option has to be chosen
        // here.
        SelectionAreaPolygonEntity areaEntity = new SelectionAreaPolygonEntity("Area Polygon", entityType,
                entityType.getDefaultOption());
        selectionAreaSolution.addToTree(areaEntity);

        return selectionAreaSolution;
    }

}
