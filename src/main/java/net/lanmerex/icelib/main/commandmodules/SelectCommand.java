package net.lanmerex.icelib.main.commandmodules;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.vecmath.Point3f;

import net.lanmerex.iceconsole.IceConsole;
import net.lanmerex.icelib.events.SelectionEvent;
import net.lanmerex.icelib.main.DXFUtilities.DXFEntity;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.ILineChildrenInterface;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.user.UserActionManager;
import net.lanmerex.utilities.SelectionUtilities;
import net.dalmedex.icecore.basemodule.baseclasses.panels.BasicPanel;
import net.dalmedex.icecore.basemodule.baseclasses.panels.BasicPanelSegment;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.SelectionGroup;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;
import net.dalmedex.icecore.basemodule.interfaces.panels.TileInterface;

/**
 * <code>SelectCommand</code> - selects entities of the solution by point, box, all or none.
 */
public class SelectCommand extends Command
{
    /** First point picked for select */
    private Point3f          point1;
    /**
     * Second corner of a box pick; only set by the box branch of run(), and null otherwise.
     */
    private Point3f          point2;
    /** Indicates whether the control button was down when the select started */
    private boolean          controlDown                    = false;
    /** Indicates whether the shift button was down when the select started */
    private boolean          shiftDown                      = false;
    /** Indicates whether the alt button was down when the select started */
    private boolean          altDown                        = false;
    // The various modes for selection that exist
    /** Select the object that was at the point */
    private final static int SELECT_POINT_MODE              = 0;
    /** Select the objects in the box */
    private final static int SELECT_BOX_MODE                = 1;
    /** Select all objects in the project */
    public final static int  SELECT_ALL_MODE                = 2;
    /** Select none (deselect all) of the objects in the project */
    public final static int  SELECT_NONE_MODE               = 3;
    /** Select after we pick the point with the cursor */
    public final static int  SELECT_AFTER_PICK_POINT_MODE   = 4;
    /** Select after we pick the rectangle with the cursor */
    public final static int  SELECT_AFTER_PICK_BOX_MODE     = 5;
    /** The current mode of selection */
    private int              selectionMode                  = SELECT_POINT_MODE;
    /**
     * run() tests these keywords by substring in the order BOX, ALL, NONE, APP, APB, and the first
     * one found sets the mode.
     */
    private final static String BOX                             = "BOX";
    private final static String ALL                             = "ALL";
    private final static String NONE                            = "NONE";
    /**
     * Select after we pick the point with the cursor
     */
    private final static String AFTER_PICK_POINT                = "APP";
    /**
     * Select after we pick the rectangle with the cursor
     */
    private final static String AFTER_PICK_BOX                  = "APB";
    /**
     * Valid strings that the console can input
     */
    private static Vector<String> validInPutString                = new Vector<String>();

    /**
     * This list is handed to the console prompt as the accepted keywords, so a keyword left out
     * here cannot be typed.
     */
    static
    {
        validInPutString.add(BOX);
        validInPutString.add(AFTER_PICK_POINT);
        validInPutString.add(AFTER_PICK_BOX);
        validInPutString.add(ALL);
        validInPutString.add(NONE);
    }
    /**
     * Determines whether this command was called from another command,
     * if it is, then it will not end it's own command when the console is finished
     */
    private boolean              startFromAnotherCommand = false;
    /**
     * CVS version tag goes here
     */
    public static String version = "$Revision$"; //$NON-NLS-1$

    /**
     * Creates a select command
     * @param newSolution the solution that this command belongs to
     */
    public SelectCommand(Solution newSolution)
    {
        // A selection is not recorded for undo and does not start a new turn.
        super(newSolution, false);
        setRequiresUndo(false);
        // don't need to start a new turn for this command
        needStartNewTurn = false;
    }

    /**
     * Creates a select command with two select points
     * @param newSolution - the solution that this command belongs to
     * @param p1 the first point used as a select point
     * @param p2 the second point used as a select point
     */
    public SelectCommand(Solution newSolution, Point3f p1, Point3f p2)
    {
        this(newSolution);
        point1 = p1;
        point2 = p2;
    }

    /**
     * Returns true so that the command is logged to the command log
     * @return boolean
     */
    @Override
    public boolean logCommand()
    {
        return true;
    }

    /**
     * @see net.lanmerex.icelib.main.commandmodules.Command#doAction()
     */
    @Override
    protected boolean doAction()
    {
        // Only the after-pick, all and none modes are handled here. run() turns point and box
        // modes into their after-pick forms before scheduling, so those two would reach the
        // default branch.
        switch(selectionMode)
        {
            case SELECT_AFTER_PICK_POINT_MODE:
            {
                // Logged form of the mode and flags, e.g. " APP true false" for control down and
                // shift up.
                commandExtraInfo = " APP " + (controlDown) + " " + (shiftDown);

                // Relies on a pick having already run (Pick2DCommand in run()); with nothing
                // picked, this mode only fires the selection events.
                Selectable firstEntity = solution.getFirstPickedEntity();
                if (firstEntity != null)
                {
                    Selectable selectedEntity = firstEntity;
                    if (firstEntity instanceof EntityObject)
                    {
                        EntityObject currentObject = (EntityObject) firstEntity;
                        // A line child is swapped for its parent line paintable.
                        if (currentObject instanceof ILineChildrenInterface)
                        {
                            selectedEntity = ((ILineChildrenInterface) currentObject).getParentILinePaintable();
                        }
                        else if (currentObject instanceof TileInterface)
                        {
                            // Only the first currently selected entity is checked. When it is a
                            // transformable ancestor of the tile, that assembly stands in for the
                            // tile.
                            Iterator iter = solution.getSelectedEntities().iterator();
                            Selectable selectable;
                            if (iter.hasNext())
                            {
                                selectable = (Selectable) iter.next();
                                if (selectable instanceof TransformableEntity)
                                {
                                    TransformableEntity assembly = (TransformableEntity) selectable;
                                    if (assembly != null && currentObject.hasAncestor(assembly))
                                    {
                                        selectedEntity = assembly;
                                    }
                                }
                            }
                        }
                        //filters panels and segments to select the parent
                        else if (currentObject instanceof BasicPanelSegment || currentObject instanceof BasicPanel)
                        {
                            // Same rule as for tiles: a panel or segment inside the first selected
                            // assembly resolves to that assembly.
                            Iterator iter = solution.getSelectedEntities().iterator();
                            Selectable selectable;
                            if (iter.hasNext())
                            {
                                selectable = (Selectable) iter.next();
                                if (selectable instanceof TransformableEntity)
                                {
                                    TransformableEntity assembly = (TransformableEntity) selectable;
                                    if (assembly != null && currentObject.hasAncestor(assembly))
                                    {
                                        selectedEntity = assembly;
                                    }
                                }
                            }
                        }
                    }
                    // check whether any of the overlapping entities, or one of their
                    // selection groups, is already selected
                    boolean selections = false;
                    // If any overlapping entity, or one of its own selection groups, is already
                    // selected, the existing selection is kept below. This way a click on stacked
                    // entities does not clear it.
                    Iterator iter = solution.getOverLappingEntities().iterator();
                    while (iter.hasNext())
                    {
                        Selectable selectable = (Selectable) iter.next();
                        if (selectable.isSelected())
                        {
                            selections = true;
                            break;
                        }
                        else
                        {
                            SelectionGroup[] groups = selectable.createOwnSelectionGroups();
                            for (SelectionGroup group : groups)
                            {
                                if (group.isSelected())
                                {
                                    selections = true;
                                    break;
                                }
                            }
                        }
                    }
                    // With no modifier and no selected overlap, the selection is cleared, passing
                    // the resolved entity. With control or shift down, the existing selection is
                    // left alone.
                    if (selectedEntity != null && !controlDown && !shiftDown && !selections)
                    {
                        // unselectAll
                        solution.unSelectAll(selectedEntity);
                    }
                    // handleSelect always goes to the picked entity itself; the parent or assembly
                    // found above is only passed to unSelectAll.
                    firstEntity.handleSelect(controlDown, shiftDown, false);
                    Collection additionalEntities = solution.getAdditionalPickedEntities();
                    if (additionalEntities != null)
                    {
                        iter = additionalEntities.iterator();
                        while (iter.hasNext())
                        {
                            // Every additional picked entity must be an EntityObject, or this cast
                            // throws.
                            EntityObject additionalEntity = (EntityObject) iter.next();
                            // skip the first picked entity, it has already been handled
                            if (additionalEntity != firstEntity)
                            {
                                additionalEntity.setSelected(true, solution);
                            }
                        }
                    }
                }
                break;
            }
            case SELECT_ALL_MODE:
            {
                solution.selectAll();
                commandExtraInfo = " ALL";
                break;
            }
            case SELECT_NONE_MODE:
            {
                solution.unSelectAll();
                commandExtraInfo = " NONE";
                break;
            }
            case SELECT_AFTER_PICK_BOX_MODE:
            {
                commandExtraInfo = " APB ";
                // Picked entities are locked while they are consumed. The finally block unlocks
                // them even if selection throws.
                solution.lockPickedEntities();
                try
                {
                    // The picked set is cleared by selectEntitiesInSolution, so each box pick is
                    // used once.
                    selectEntitiesInSolution(solution.getPickedEntities(), true, controlDown, shiftDown, altDown);
                }
                finally
                {
                    // UNLOCK PICKED ENTITIES
                    solution.unlockPickedEntities();
                }
                break;
            }
            default:
            {
                System.err.println("SelectCommand.doAction(), invalid selection mode: " + selectionMode);
                break;
            }
        }
        // explicitly fire selection events
        solution.fireSelectionEvents();
        if (UserActionManager.shouldRecord())
        {
            // The recorder snapshot is taken after the events, so it captures the finished
            // selection.
            UserActionManager.getRecorder().fetchSelected();
        }
        return true;
    }

    /**
     * Runs the command through the console
     * @param console the invoking console
     */
    @Override
    public void run(IceConsole console)
    {
        System.out.println("\n\n\t\tSelectCommand.run() was called...");
        // Filled in by the prompt when a point is given instead of a keyword.
        point1 = new Point3f();
        StringBuffer inputBuffer = new StringBuffer();
        // A true return means the input was cancelled; false means a point or one of the keywords
        // was entered.
        boolean getPointReturn = getInputPointOrString(console, point1, "Pick Point [BOX/All/None/APP(After Pick Point)/APB(After Pick Box)]: ", inputBuffer, validInPutString); //$NON-NLS-1$
        if (!isCommandDone())
        {
            // If the selection is valid
            if (!getPointReturn)
            {
                selectionMode = SELECT_POINT_MODE;
                // If the box keyword is detected
                if (inputBuffer.indexOf(BOX) != -1)
                {
                    selectionMode = SELECT_BOX_MODE;
                    // The first corner overwrites the point picked at the first prompt.
                    getPointReturn = getInputPoint(console, point1, "Pick first corner Point: "); //$NON-NLS-1$
                    // If the first point wasn't canceled
                    if (!getPointReturn)
                    {
                        point2 = new Point3f();
                        getPointReturn = getInputPoint(console, point2, "Pick second corner Point: "); //$NON-NLS-1$
                    }
                }
                else if (inputBuffer.indexOf(ALL) != -1)
                {
                    selectionMode = SELECT_ALL_MODE;
                    // Select all needs no points, so any earlier point is dropped.
                    point1 = null;
                    point2 = null;
                }
                else if (inputBuffer.indexOf(NONE) != -1)
                {
                    selectionMode = SELECT_NONE_MODE;
                }
                else if (inputBuffer.indexOf(AFTER_PICK_POINT) != -1)
                {
                    selectionMode = SELECT_AFTER_PICK_POINT_MODE;
                    // Flags default to false unless the next extra console input is TRUE or FALSE.
                    controlDown = getInputBoolean(console, "ControlDown: "); // $NON-NLS-1$
                    shiftDown = getInputBoolean(console, "ShiftDown: "); // $NON-NLS-1$
                }
                else if (inputBuffer.indexOf(AFTER_PICK_BOX) != -1)
                {
                    selectionMode = SELECT_AFTER_PICK_BOX_MODE;
                }
                // If the user didn't cancel while trying to input a point or the first one of the
                // box selection mode
                if (!getPointReturn)
                {
                    // If the user is in pickpoint mode
                    if (selectionMode == SELECT_POINT_MODE)
                    {
                        // pick at the point, then select after the pick
                        selectionMode = SELECT_AFTER_PICK_POINT_MODE;
                        // The pick runs right away rather than being scheduled, so the picked
                        // entities are in place before this command executes.
                        Pick2DCommand pc = new Pick2DCommand(solution, point1);
                        pc.doAction();
                        controlDown = getInputBoolean(console, "ControlDown: "); // $NON-NLS-1$
                        shiftDown = getInputBoolean(console, "ShiftDown: "); // $NON-NLS-1$
                    }
                    else if (selectionMode == SELECT_BOX_MODE)
                    {
                        // pick in the box, then select after the pick
                        selectionMode = SELECT_AFTER_PICK_BOX_MODE;
                        // The box pick fills the solution's picked entities that the
                        // after-pick-box mode consumes.
                        Pick2DCommand pc = new Pick2DCommand(solution, point1, point2);
                        pc.doAction();
                    }
                    // schedule this command to execute with the chosen mode
                    setStartFromConsole(true);
                    scheduleExecute(console);
                }
                // The user cancelled while picking a point, user cancelled before picking the second
                // point of the rectangle. So we'll cancel out of this command.
                else
                {
                    console.updateOutput("Select Command Cancelled");
                }
            }
            else
            {
                console.updateOutput("Select Command Cancelled");
            }
            // Done whether it was scheduled or cancelled, so the console prompt is not repeated.
            setCommandDone(true);
        }
        // When started by another command, the console is left open for that command to finish.
        console.finishCommand(!startFromAnotherCommand);
    }

    /**
     * Reads a flag only from pending extra input, and only when that input is TRUE or FALSE in any
     * case. Otherwise nothing is consumed, no prompt is shown, and the result is false.
     */
    private boolean getInputBoolean(IceConsole console, String message)
    {
        boolean booleanResult = false;
        if (console.hasExtraInput())
        {
            String peek = console.peekExtraInput().toUpperCase();
            if (validBooleanInputVector.contains(peek))
            {
                StringBuffer result = new StringBuffer();
                getInputString(console, result, validBooleanInputVector, message);
                // Boolean.valueOf ignores case, so "TRUE" gives true and anything else gives
                // false.
                booleanResult = Boolean.valueOf(result.toString());
            }
        }
        return booleanResult;
    }
    private static Vector validBooleanInputVector;
    static
    {
        // Upper case entries, matched against the upper-cased peek.
        validBooleanInputVector = new Vector<String>();
        validBooleanInputVector.add("TRUE");
        validBooleanInputVector.add("FALSE");
    }

    /**
     * @see net.lanmerex.icelib.main.commandmodules.Command#getCommandInformation()
     */
    @Override
    public String getCommandInformation()
    {
        return super.getCommandInformation() + commandExtraInfo;
    }

    /**
     * @see net.lanmerex.icelib.main.commandmodules.Command#getCommandResult()
     */
    @Override
    public String getCommandResult()
    {
        // For example, "SELECT 3 entities" when three entities end up selected.
        return getCommandName() + " " + solution.getSelectedEntityCount() + " entities";
    }

    /**
     * Returns the name of the command
     * @return String
     */
    @Override
    public String getCommandName()
    {
        return "SELECT";
    }

    /**
     * Selects the given entities; with alt down and an existing selection, deselects
     * those of them that are already selected instead
     */
    private void selectEntitiesInSolution(Set<Selectable> toSelect, boolean stripChildren, boolean controlDown, boolean shiftDown, boolean altDown)
    {
        // Entities whose stripTheChildren is true are dropped before selection; this is skipped
        // when alt is down.
        if (stripChildren)
        {
            stripTheChildrenOfWallSets(toSelect, controlDown, shiftDown, altDown);
        }
        // Alt only deselects when something is already selected; with an empty selection, alt
        // falls through to a normal select.
        if (altDown && solution.getSelectedEntities().size() > 0)
        {
            Vector<Selectable> toDeselect = new Vector<Selectable>();
            for (Selectable entity : toSelect)
            {
                // Each picked entity is wrapped in a one-entity group so its type can be tested
                // against the current selection.
                SelectionGroup someGroup = SelectionGroup.createGroup("Picked Entity", entity);
                if (SelectionUtilities.isTypeSelected(someGroup, solution.getSelectedEntities()))
                {
                    toDeselect.add(entity);
                }
            }
            // Runs before the deselection loop, on the selected DXF entities that were not picked.
            deselectDXFEntities(toDeselect, controlDown, altDown);
            for (Selectable selectable : toDeselect)
            {
                // Control is forced off for a deselect.
                selectable.handleSelect(false, shiftDown, stripChildren);
            }
        }
        else
        {
            for (Selectable entity : toSelect)
            {
                entity.handleSelect(controlDown, shiftDown, stripChildren);
            }
        }
        // Clears the caller's set; for a box pick this is the solution's picked set.
        toSelect.clear();
    }

    /**
     * Acts only with alt down; it passes the selected DXF entities outside the picked list to
     * setDXFSelected.
     */
    private void deselectDXFEntities(Vector<Selectable> pickedDXFEntities, boolean controlDown, boolean altDown)
    {
        if (altDown)
        {
            // collect the selected dxf entities that were not picked
            Vector<TransformableEntity> trueSelected = new Vector<TransformableEntity>();
            for (Selectable entity : solution.getSelectedEntities())
            {
                if (entity instanceof DXFEntity)
                {
                    if (!pickedDXFEntities.contains(entity))
                    {
                        // Any selected DXFEntity must also be a TransformableEntity, or this cast
                        // throws.
                        trueSelected.add((TransformableEntity) entity);
                    }
                }
            }
            SelectionUtilities.setDXFSelected(SelectionGroup.createGroupForEachEntity("Selected Entity",
                    SelectionUtilities.filterForSelectables(trueSelected)), controlDown, false);
        }
    }

    private void stripTheChildrenOfWallSets(Set<Selectable> toSelect, boolean controlDown, boolean shiftDown, boolean altDown)
    {
        // With alt down the full picked set is kept, so the deselection step sees every picked
        // entity.
        if (!altDown)
        {
            // The loop walks a copy, so removing from the set during iteration is allowed.
            Selectable[] tempArray = toSelect.toArray(new Selectable[toSelect.size()]);
            if (tempArray.length > 0)
            {
                // invert loop because you will remove the object from the set
                for (int s = tempArray.length - 1; s >= 0; s--)
                {
                    Selectable selectable = tempArray[s];
                    if (selectable instanceof EntityObject)
                    {
                        if (((EntityObject) selectable).stripTheChildren())
                        {
                            toSelect.remove(selectable);
                        }
                    }
                }
            }
        }
    }

    public boolean isControlDown()
    {
        return controlDown;
    }

    public void setControlDown(boolean controlDown)
    {
        this.controlDown = controlDown;
    }

    public boolean isShiftDown()
    {
        return shiftDown;
    }

    public void setShiftDown(boolean shiftDown)
    {
        this.shiftDown = shiftDown;
    }

    /**
     * Set the selection mode for this command.
     * @param selectionMode - the selectionMode to set
     */
    public void setSelectionMode(int selectionMode)
    {
        this.selectionMode = selectionMode;
    }

    /**
     * @return the startFromAnotherCommand
     */
    public boolean isStartFromAnotherCommand()
    {
        return startFromAnotherCommand;
    }

    /**
     * @param startFromAnotherCommand the startFromAnotherCommand to set
     */
    public void setStartFromAnotherCommand(boolean startFromAnotherCommand)
    {
        this.startFromAnotherCommand = startFromAnotherCommand;
    }

    /**
     * The command ends once anything is selected; an event that leaves the selection empty does
     * not end it.
     */
    public void selectionChanged(SelectionEvent evt)
    {
        if (solution.getSelectedEntityCount() > 0)
        {
            setCommandDone(true); // when something is now selected, the command is done
        }
    }

    /**
     * Select commands leave the redo stack untouched.
     */
    @Override
    protected void clearRedoStack()
    {
        // A select placed between an undo and a redo keeps the redo available.
        return;
    }

    /**
     * @return the altDown
     */
    public boolean isAltDown()
    {
        return altDown;
    }

    /**
     * @param altDown the altDown to set
     */
    public void setAltDown(boolean altDown)
    {
        this.altDown = altDown;
    }

    /**
     * @see net.lanmerex.icelib.main.commandmodules.Command#getCommandEndExtraInfo()
     */
    @Override
    public String getCommandEndExtraInfo()
    {
        return super.getCommandEndExtraInfo() + commandExtraInfo;
    }
}
