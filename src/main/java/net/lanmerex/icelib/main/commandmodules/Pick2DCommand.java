/*
 * Runs a pick in the 2D view, either at one point or inside a box given by two corners. `run`
 * reads the points or the BOX keyword from the console, stores them in the fields and schedules
 * execution. `doAction` then clears the solution's picked entities and fills them again from the
 * 2D root node. In point mode the pick is a ray, and elevation matches may be added. In box mode a
 * cube and rectangle test is run while the picked collection is locked. The pick text stored in
 * `commandExtraInfo` is later appended by `getCommandInformation` and `getCommandEndExtraInfo`.
 */
package net.lanmerex.icelib.main.commandmodules;

import java.awt.geom.Rectangle2D;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.tree.TreeNode;
import javax.vecmath.Point3f;

import net.lanmerex.icebox.canvas2d.Ice2DElevationNode;
import net.lanmerex.icebox.canvas2d.Ice2DNode;
import net.lanmerex.icebox.canvas2d.Ice2DRootNode;
import net.lanmerex.icebox.canvas2d.Render2D;
import net.lanmerex.iceconsole.IceConsole;
import net.lanmerex.icelib.main.BoundingCube;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.utilities.ConversionUtilities;
import net.lanmerex.utilities.NoDuplicateVector;
import net.lanmerex.utilities.Ray;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;

import org.apache.log4j.Logger;

public class Pick2DCommand extends Command {
    private static Logger logger = Logger.getLogger(Pick2DCommand.class);
    private Point3f pickPoint;
    private Point3f pickAnotherPoint;
    /**
     * Values for `pickMode`, which `doAction` uses to choose between the ray pick and the box
     * pick.
     */
    public static final int PICK_POINT_MODE = 0;
    public static final int PICK_BOX_MODE = 1;
    private int pickMode = PICK_POINT_MODE;
    private static final String BOX = "BOX";
    /**
     * Keywords accepted at the first prompt in place of a point; it holds only BOX, added by the
     * static block below.
     */
    private static Vector validInPutString = new Vector();
    static {
        validInPutString.add(BOX);
    }
    /**
     * Passed negated to `finishCommand` at the end of `run`.
     */
    private boolean startFromAnotherCommand = false;

    /**
     * Picking changes no model data, so no undo record is kept and no new turn is started.
     */
    public Pick2DCommand(Solution solution) {
        super(solution,false);
        setRequiresUndo(false);
        this.needStartNewTurn = false;
    }

    public Pick2DCommand(Solution solution,Point3f pickPoint) {
        this(solution);
        this.pickPoint = pickPoint;
        pickMode = PICK_POINT_MODE;
    }

    /**
     * Box mode needs both corners; `doAction` reads x, y and z from both, so neither may be null.
     */
    public Pick2DCommand(Solution solution,Point3f firstPoint,
            Point3f anotherPoint) {
        this(solution);
        this.pickPoint = firstPoint;
        this.pickAnotherPoint = anotherPoint;
        pickMode = PICK_BOX_MODE;
    }

    public boolean logCommand() {
        return true;
    }

    /**
     * Walks from the given node up through its parents and returns true as soon as one of them, or
     * the node itself, is an `Ice2DElevationNode`. A null argument skips the loop and gives false.
     */
    private boolean fromElevation(Ice2DNode iceNodeFromElevation) {
        boolean fromElevation = false;
        TreeNode iceNode = iceNodeFromElevation;
        while (iceNode != null) {
            if (iceNode instanceof Ice2DElevationNode) {
                fromElevation = true;
                break;
            }
            else {
                iceNode = iceNode.getParent();
            }
        }
        return fromElevation;
    }

    protected boolean doAction() {
        boolean isDone = false;
        Ice2DRootNode root = solution.get2DNode();
        // The old pick is cleared first, so a pick that hits nothing leaves an empty selection.
        solution.clearPickedEntities();
        if (root != null) {
            if (pickMode == PICK_POINT_MODE) {
                // The ray starts at the pick point and runs along the view direction, so every
                // entity under that 2D position can be hit.
                Ray pickRay = new Ray(pickPoint,
                        Render2D.VIEW_POSITIVE_RAY_DIRECTION);
                Selectable topEntity = null;
                Map nodesMap = new HashMap();
                // `pickAll` also fills `nodesMap`, linking each hit entity to a node; the
                // elevation check below looks up the top entity there.
                NoDuplicateVector picked = root.pickAll(pickRay, pickPoint,
                        nodesMap);
                if (picked != null && picked.size() > 0) {
                    solution.setOverLappingEntities(picked);
                    // Every hit is kept as an overlapping entity, but only the first one is
                    // treated as the top entity and added to the pick.
                    topEntity = (Selectable) picked.firstElement();
                }
                if (topEntity != null) {
                    isDone = true;
                    topEntity.addToPickedArray(solution, pickRay, pickPoint);
                    //perform preselect matching elevation items
                    if (topEntity instanceof EntityObject) {
                        // If the map has no node for the entity, `get` returns null and
                        // `fromElevation` yields false, so no matches are added.
                        if (fromElevation((Ice2DNode)nodesMap.get(topEntity))) {
                            Collection elevationMatchCollection = ((EntityObject)
                                    topEntity).getMatchElevationEntities();
                            if (elevationMatchCollection != null) {
                                isDone = true;
                                solution.setAdditionalPickedEntities(
                                        elevationMatchCollection);
    
                            }
                        }
                    }
                    
                    // The pick point as text, with a leading space, so that it can be appended
                    // directly to the base command information.
                    commandExtraInfo = " " +
                            ConversionUtilities.point3fToString(pickPoint, false);
                }
            } else if(pickMode == PICK_BOX_MODE){
                // A box pick has no overlapping set, so an empty one replaces whatever a previous
                // point pick left behind.
                solution.setOverLappingEntities(new NoDuplicateVector());
                BoundingCube boundingBox = new BoundingCube(pickPoint, pickAnotherPoint);
                Rectangle2D pickBox = new Rectangle2D.Float();
                // `setFrameFromDiagonal` orders the corners itself. For example, (5,2) and (1,8)
                // give a frame at x=1, y=2 with width 4 and height 6. Only x and y are used here;
                // z reaches the test only through the `BoundingCube`.
                pickBox.setFrameFromDiagonal(pickPoint.x, pickPoint.y, pickAnotherPoint.x, pickAnotherPoint.y);
                // The picked collection stays locked while `pickInCube` adds to it directly, and
                // the `finally` block unlocks it even if the pick throws.
                solution.lockPickedEntities();
                try {
                    root.pickInCube(boundingBox,pickBox, solution.getPickedEntities());
                    if(solution.getPickedEntitiesCount() > 0){
                        isDone = true;
                        commandExtraInfo  = " BOX "+ ConversionUtilities.point3fToString(pickPoint, false) + " " +
                        ConversionUtilities.point3fToString(pickAnotherPoint, false);
                    }
                }
                finally{
                    solution.unlockPickedEntities();
                }
            }
        }
        // This is false when there is no 2D root, the ray hits nothing, or the box holds no
        // entities.
        return isDone;
    }

    /**
     * @return Returns the pickPoint.
     */
    public Point3f getPickPoint() {
        return pickPoint;
    }

    /**
     * @param pickPoint The pickPoint to set.
     */
    public void setPickPoint(Point3f pickPoint) {
        this.pickPoint = pickPoint;
    }

    /**
     * @return Returns the pickAnotherPoint.
     */
    public Point3f getPickAnotherPoint() {
        return pickAnotherPoint;
    }

    /**
     * @param pickAnotherPoint The pickAnotherPoint to set.
     */
    public void setPickAnotherPoint(Point3f pickAnotherPoint) {
        this.pickAnotherPoint = pickAnotherPoint;
    }

    /* (non-Javadoc)
     * @see net.lanmerex.icelib.main.commandmodules.Command#getCommandInformation()
     */
    public String getCommandInformation() {
        return super.getCommandInformation() +commandExtraInfo;
    }

    /* (non-Javadoc)
     * @see net.lanmerex.icelib.main.commandmodules.Command#getCommandResult()
     */
    public String getCommandResult() {
        // For example, "PICK 3 entities" after three entities were picked.
        return getCommandName() + " "
                + solution.getPickedEntitiesCount() + " entities";
    }

    /* (non-Javadoc)
     * @see net.lanmerex.icelib.main.commandmodules.Command#getCommandName()
     */
    public String getCommandName() {
        return "PICK";
    }

    /* (non-Javadoc)
     * @see net.lanmerex.icelib.main.commandmodules.Command#updateHistory(net.lanmerex.iceconsole.IceConsole)
     */
    protected void updateHistory(IceConsole iceConsole) {
        // Each point given is pushed into the console's recent-points list: one in point mode, two
        // in box mode.
        super.updateHistory(iceConsole);
        if(pickPoint != null){
            iceConsole.updateLastPointsCollection(ConversionUtilities.point3fToString(pickPoint, false));
        }
        if(pickAnotherPoint != null){
            iceConsole.updateLastPointsCollection(ConversionUtilities.point3fToString(pickAnotherPoint, false));
        }
    }

    public int getPickMode() {
        return pickMode;
    }

    public void setPickMode(int i) {
        pickMode = i;
    }
    /* (non-Javadoc)
     * @see net.lanmerex.icelib.main.commandmodules.Command#run(net.lanmerex.iceconsole.IceConsole)
     */
    public void run(IceConsole iceConsole) {
        boolean cancel = false;
        pickPoint = new Point3f();
        StringBuffer returnString = new StringBuffer();
        // The point is written into `pickPoint` in place. The return value is true only when the
        // user cancelled.
        cancel = getInputPointOrString(iceConsole, pickPoint, "Pick Point [Box]: ",returnString, validInPutString);
        if (!isCommandDone()) {
            if (!cancel) {
                pickMode = PICK_POINT_MODE;
                int boxStart = returnString.indexOf(BOX);
                // When the returned text contains BOX, the first answer is dropped. Both corners
                // are then asked for, and the first corner overwrites `pickPoint`.
                if (boxStart != -1) {
                    //starting icebox execution in box mode
                    pickMode = PICK_BOX_MODE;
                    cancel = getInputPoint(iceConsole, pickPoint,
                            "Pick first corner Point: ");
                    if (!cancel) {
                        pickAnotherPoint = new Point3f();
                        cancel = getInputPoint(iceConsole, pickAnotherPoint,
                                "Pick second corner Point: ");
                    }
                }
                
                if (!cancel) {
                    // Execution is only scheduled here, so `doAction` runs later with the points
                    // held in the fields.
                    setStartFromConsole(true);
                    scheduleExecute(iceConsole);
                } else {
                    iceConsole.updateOutput("Pick Command Cancelled");
                }
            } else {
                iceConsole.updateOutput("Pick Command Cancelled");
            }
            // This is set on both paths, cancelled or not, so the command does not wait for input
            // again.
            setCommandDone(true);
        }
        iceConsole.finishCommand(!startFromAnotherCommand);
    }

    /* (non-Javadoc)
     * @see net.lanmerex.icelib.main.commandmodules.Command#getInputPointOrString(net.lanmerex.iceconsole.IceConsole, net.lanmerex.icelib.main.PointEntity, java.lang.String, java.lang.StringBuffer, java.util.Vector)
     */
    protected boolean getInputPointOrString(IceConsole iceConsole,
            Point3f point, String label, StringBuffer returnString,
            Vector validIntputString) {
        iceConsole.setInputType(2);
        boolean finishInput = false;
        boolean exitNow = false;
        // Loops until a point is read, an accepted keyword is given, the user cancels, or the
        // command is marked done from elsewhere.
        while (!finishInput && !isCommandDone()) {
            // Prompts and blocks only when the console holds no extra input; otherwise the pending
            // last input is used at once.
            if (!iceConsole.hasExtraInput()) {
                iceConsole.setInputLabel(label);
                iceConsole.resetDoneInput();
                waitingInput(iceConsole);
            }
            String input = iceConsole.getLastInput();
            // The cancel text ends the loop with `exitNow` set, which becomes the return value.
            if (input.equals("- Cancel")) {
                exitNow = true;
                finishInput = true;
            } else if (input != null && !isCommandDone()) {
                Point3f newPoint = ConversionUtilities.pointStringToPoint3f(input);
                // Text that is neither a point nor an accepted keyword gets an error message, and
                // the loop prompts again.
                if (newPoint == null) {
                    if (isValidString(input, validIntputString, returnString)) {
                        finishInput = true;
                    } else {
                        iceConsole.updateOutput("Invalid Point: " +
                                input);
                    }
                } else {
                    // The parsed value is copied into the caller's object, so the caller sees it
                    // through the reference it passed in.
                    point.set(newPoint);
                    finishInput = true;
                }
            }
        }
        return exitNow;
    }

    /* (non-Javadoc)
     * @see net.lanmerex.icelib.main.commandmodules.Command#waitingInput(net.lanmerex.iceconsole.IceConsole)
     */
    protected void waitingInput(IceConsole iceConsole) {
        // Polls every 100 ms until the console reports that input is done or the command is marked
        // done. An interrupt is only logged, and polling continues.
        while (!iceConsole.isDoneInput() && !isCommandDone()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
                logger.warn("InterruptedException at Pick2DCommand: " + e.getMessage(),e);
            }
        }
    }

    /* (non-Javadoc)
     * @see net.lanmerex.icelib.main.commandmodules.Command#clearRedoStack()
     */
    protected void clearRedoStack() {
        //do nothing, this command will not clear the redo stack
    }

    /**
	 * Gets the commandEndExtraInfo.
	 * @return Returns the commandEndExtraInfo.
	 */
	public String getCommandEndExtraInfo() {
		// Appends the same pick text that `doAction` stored, so the end message shows the point or
		// the box corners.
		return super.getCommandEndExtraInfo() +commandExtraInfo;
	}
}
