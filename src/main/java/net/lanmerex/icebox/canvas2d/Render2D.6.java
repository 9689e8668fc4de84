package net.lanmerex.icebox.canvas2d;
import java.awt.Point;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowListener;
import java.awt.print.Printable;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import net.lanmerex.icebox.canvas2d.tweakers.Render2DClientTweakerManager;
import net.lanmerex.icelib.constants.CursorConstants;
import net.lanmerex.icelib.events.DataModelListener;
import net.lanmerex.icelib.events.LayerPropertiesListener;
import net.lanmerex.icelib.events.SelectionListener;
import net.lanmerex.icelib.events.StatusGuiInterface;
import net.lanmerex.icelib.main.DrawMode;
import net.lanmerex.icelib.main.ElevationClusterEntity;
import net.lanmerex.icelib.main.ElevationEntity;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.ILine;
import net.lanmerex.icelib.main.ILinePaintable;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.icelib.main.commandmodules.CommandModuleStateListener;
import net.lanmerex.icelib.main.interactive.InteractiveIntent;
import net.lanmerex.icelib.main.user.UserActionManager;
import net.lanmerex.icelib.ui.userpreferences.PropertyChangedListener;
import net.dalmedex.icecore.basemodule.baseclasses.PortableEntity;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;
import net.dalmedex.icecore.move.IceCorePseudoMoveSystem;
import net.dalmedex.icecore.move.moveaids.snap.BasicSnapController;

import org.apache.log4j.Logger;

public class Render2D extends JPanel implements DataModelListener, CursorConstants, WindowListener, Printable, Render2DInterface, ComponentListener, SelectionListener,
        CommandModuleStateListener, PropertyChangedListener, StatusGuiInterface, LayerPropertiesListener {

    private static Logger logger = Logger.getLogger(Render2D.class);
    private float current3DLineHeight = 0f;
    private float psudeoMoveZ = 0f;
    private float currentILineZ = 0f;
    /**
     * Static, so the value is shared by every Render2D; it is passed to the ILine drag handlers.
     */
    public static float gridSpace = 48.0F;
    private boolean mouseCurrentlyPressed = false;
    private Render2DClientTweakerManager clientTweakerManager;

    private int tool = 0;

    private Solution solution;
    private Solution stampableSolution;
    private Ice2DRootNode solution2DNode;

    // Mouse Events
    private Point3f mousePressedPoint;
    private Point3f mousePressedWorld;
    private Point3f mouseDraggedPoint = new Point3f();
    private Point3f mouseDraggedWorld;
    private Point3f mousePreviousDragPoint = new Point3f();
    private Point cursorPoint = new Point();
    private Point3f cursorOverEntityPoint = new Point3f();
    private Point3f cursorWorld = new Point3f();

    // Box Selection
    private boolean boxSelection = false;

    private boolean beingDragged = false;
    private boolean canceled = false;
    private boolean handledEventOnMouseDown = false;
    private boolean pseudoMoveStarted = false;
    private boolean pseudoRotateStarted = false;
    private boolean pseudoRotateDragMethod = false;
    private boolean iLineContinuousDrawingMode = false;
    private boolean iLineDragDrawingMode = false;

    private ILine iLine;
    private ILinePaintable iLineEntity;

    private InteractiveIntent interactiveIntent;

    private Matrix4f viewMatrix;
    private Selectable mouseOverEntity = null;
    private boolean panning;

    private BasicSnapController snapPreviewController;

    private int oldTool = 0;

    TransformableEntity lastSelected = null; // For pseudorotate

    private Solution stampAssistantSolution;
    private StampAssistant stampAssistant ;

    private boolean middleWasClickedWhileHoldingButton1 = false;

    private IceCorePseudoMoveSystem pseudoMoveSystem = null;

    public void mousePressed(MouseEvent e, Point3f mousePressedWorld) {
        recordMouseEvent("mousePressed", e, mousePressedWorld);

        // beingDragged is only set by non-right-button drags, so this flag marks a middle press
        // during such a drag.
        if (e.getButton() == MouseEvent.BUTTON2 && beingDragged) {
            // If the middle button is clicked
            // then set the flag to true
            middleWasClickedWhileHoldingButton1 = true;
        }

        if (e.getButton() == MouseEvent.BUTTON1) {
            mouseCurrentlyPressed = true;
        }

        // reset the pseudo-move height,
        // then store the mouse position
        psudeoMoveZ = 0f;
        this.mousePressedWorld = mousePressedWorld;
        mousePressedPoint = calculatePoint3fOnScreen(this.mousePressedWorld);
        // The drag point starts as a copy so later drag updates never change mousePressedPoint.
        mouseDraggedPoint = new Point3f(mousePressedPoint);
        // mouseDraggedWorld briefly shares the press point object, then is replaced by the portal
        // preview result.
        mouseDraggedWorld = mousePressedWorld;

        mouseDraggedWorld = portalElevationPreview(mouseDraggedWorld, false);

        calcCursorOverEntityPoint();

        // Tool 43 gets the press before the early exit below, so its intent sees right presses
        // that otherwise return early.
        if (getTool() == 43) {
            if (interactiveIntent != null) {
                interactiveIntent.mousePressed(this.mousePressedWorld, solution, e);
            } else {
                logger.trace("Render2D.mousePressed() ERROR interactive intent is null");
            }
        }

        canceled = false;
        handledEventOnMouseDown = false;

        // Based on mouse button, set the function
        if (e.getButton() == MouseEvent.BUTTON2) {
            // Middle press switches to tool 1, which mouseDragged treats as panning; the previous
            // tool is kept in oldTool.
            oldTool = getTool();
            setTool(1);
            panning = true;
        }

        // Early exit in continuous ILine drawing, or on a right press while a stamp assistant
        // should not cancel. This skips handleButtonEvents and all tool actions. Press listeners
        // are fired only when an assistant exists and can prevent cancel.
        if (iLineContinuousDrawingMode || (e.getButton() == MouseEvent.BUTTON3 && stampAssistant != null && !stampAssistant.shouldCancel())) {
            if (stampAssistant != null && stampAssistant.canPreventCancel()) {
                fireMousePressedEvents(this.mousePressedWorld, e);
            }

            repaint();
            return;
        }

        handleButtonEvents(e);
        fireMousePressedEvents(this.mousePressedWorld, e);

        if (e.getButton() == MouseEvent.BUTTON1) {

            // Tool actions
            if (getTool() == 0) {
                if (!clientTweakerManager.hasActiveTweaker()) {
                    // Select on press only if nothing is under the cursor, or the hovered entity
                    // is unselected, selectable and no overlapping entity is selected. Pressing an
                    // already selected entity leaves the selection alone, so a following drag can
                    // move it.
                    if ((mouseOverEntity != null && !mouseOverEntity.isSelected() && !isOverlappingEntitySelected() && mouseOverEntity.shouldSelect())
                            || mouseOverEntity == null) {
                        handledEventOnMouseDown = true;
                        handlePressedSelect(e);
                    }
                }
            }
            else if (getTool() == 4) {
                // Marks the next drag as the rotate start, which calls handlePseudoRotateStart
                // instead of handlePseudoRotate.
                pseudoRotateStarted = true;
                pseudoRotateDragMethod = false;
                handlePressedRotate(e);
            }
            else if (getTool() == 6 || getTool() == 41 || getTool() == 42) {
                handleILineStartPoint(e);
            }
            else if (getTool() == 10) {
                handlePressedText();
            }
            else if (getTool() == 12) {
                handlePressedISquare();
            }
            else if (getTool() == 17) {
                handlePressedZoomSelect();
            }
            else if (getTool() == 15) {
                handlePressedZoomIn();
            }
            else if (getTool() == 16) {
                handlePressedZoomOut();
            }
            else if (getTool() == 18) {
                handlePressedElevation();
            }
            else if (getTool() == 19) {
                handlePressedPLine();
            }
            else if (getTool() == 29) {
                handlePressedEndPLine();
            }
            else if (getTool() == 22) {
                handlePressedMeasureTool();
            }
            else if (getTool() == 34 || getTool() == 36) {
                handlePressedAngle();
            }
        }

        // repaint now
        repaint();
    }

    /**
     * Sets cursorOverEntityPoint to the press point in the hovered entity's local coordinates. It
     * falls back to the origin when nothing is hovered, the entity is not an EntityObject, or a
     * portal click lands on a non-elevation entity. It must run after mousePressedWorld is stored.
     */
    private void calcCursorOverEntityPoint() {
        // Default case: Calculate the cursorOverEntityPoint
        boolean overElevation = true;
        if (mouseOverEntity != null && mouseOverEntity instanceof EntityObject) {
            overElevation = false;
            if (!isClickedThroughPortal(mouseOverEntity)) {
                cursorOverEntityPoint = ((EntityObject) mouseOverEntity).convertPointToLocal(mousePressedWorld);
            } else {
                overElevation = handleClusterElevationCursorCalc();
            }
        }
        if (overElevation) {
            cursorOverEntityPoint = new Point3f();
        }
    }

    /**
     * Picks at cursorWorld and returns true if any overlapping entity is neither an
     * ElevationClusterEntity nor a PortableEntity. The caller then resets the point to the origin.
     * The cast below relies on the caller's EntityObject check.
     */
    private boolean handleClusterElevationCursorCalc() {
        boolean overElevation = false;
        CommandModule.getInstance(solution).executePickCommand(solution, cursorWorld);
        for (Selectable mouseOverEntityChild : solution.getOverLappingEntities()) {
            // any overlapping entity that is neither an ElevationClusterEntity nor a PortableEntity counts
            if (!(mouseOverEntityChild instanceof ElevationClusterEntity) && !(mouseOverEntityChild instanceof PortableEntity)) {
                overElevation = true;
            }
        }
        if (!overElevation) {
            cursorOverEntityPoint = ((EntityObject) mouseOverEntity).convertPointToLocal(mousePressedWorld);
        }
        return overElevation;
    }

    private boolean isClickedThroughPortal(Selectable mouseOverEntity) {
        // tryReadLock does not wait: if the lock is busy, the press is treated as not clicked
        // through a portal.
        if (solution2DNode.tryReadLock()) {
            try {
                return solution.get2DNode().pickAllPortals(mousePressedWorld);
            } finally {
                solution2DNode.unlockReadLock();
            }
        } else {
            return false;
        }
    }

    /**
     * False for null and for anything other than a portal ElevationEntity.
     */
    private boolean isSelectedAPortal(Selectable mouseOverEntity) {
        boolean existingPortal = false;
        if (mouseOverEntity != null) {
            if (mouseOverEntity instanceof ElevationEntity) {
                if (((ElevationEntity) mouseOverEntity).isPortal()) {
                    existingPortal = true;
                }
            }
        }
        return existingPortal;
    }

    private void handlePressedRotate(MouseEvent e) {
        handleLastSelection();
    }

    private void handleLastSelection() {
        boxSelection = false;

        // Get the last selection of only one object
        for (Selectable ID : solution.getSelectedEntities()) {
            if (ID instanceof TransformableEntity) {
                lastSelected = (TransformableEntity) ID;
            }
            break;
        }
    }

    public void mouseDragged(MouseEvent e) {
        mouseDragged(e, calculateMousePositionWorld(e.getPoint()));
    }

    public void mouseDragged(MouseEvent e, Point3f mouseEventPt) {
        recordMouseEvent("mouseDragged", e, mouseEventPt);

        // Store the drag position
        mouseDraggedPoint = portalElevationPreview(mouseDraggedPoint, false);
        mousePreviousDragPoint = mouseDraggedPoint;
        mouseDraggedPoint = calculatePoint3fOnScreen(mouseEventPt);
        mouseDraggedWorld = mouseEventPt;
        // The cast truncates the float screen position, so an x of 12.7 becomes 12.
        cursorPoint = new Point((int) mouseDraggedPoint.x, (int) mouseDraggedPoint.y);
        cursorWorld = mouseEventPt;

        
        // Tools 41 and 3 pin z to the current 3D line height; tool 42 pins z to the ILine height
        // only once an ILine exists.
        if (getTool() == 41 || getTool() == 3) {
            // cursorWorld and mouseDraggedWorld both refer to mouseEventPt at this point, so the z
            // override also changes the point the caller passed in.
            cursorWorld.z = current3DLineHeight;
            mouseDraggedWorld.z = current3DLineHeight;
        } else if (getTool() == 42 && iLine != null) {
            cursorWorld.z = currentILineZ;
            mouseDraggedWorld.z = currentILineZ;
        }

        // Panning returns early, so it never sets beingDragged, fires drag listeners, snaps or
        // updates previews.
        if (getTool() == 1) {
            // Pan the view
            handlePressedPan();
            setCursor();
            repaint();
            return;
        }

        if (iLineContinuousDrawingMode) {
            // In continuous drawing mode only the cursor is updated
            setCursor();
            repaint();
            return;
        }

        // Set the flag of being dragged to true
        // but only if a right click event isn't happening
        if (!SwingUtilities.isRightMouseButton(e)) {
            beingDragged = true;
        }

        // Based on the currently set drawing mode, execute.
        if (getTool() == 2) { // View Rotation
            handleViewRotate();
        }
        else if (getTool() == 20) {
            handleDraggedPLine();
        }
        else if (getTool() == 35 || getTool() == 37) {
            handleDraggedPointAngle();
        }
        else if (getTool() == 0) {
            // if there is an active tweaker handle the drag, otherwise do the select-drag.
            if (clientTweakerManager.hasActiveTweaker()) {
                clientTweakerManager.mouseDragged2D(cursorWorld);
            } else {
                handleDragSelect();
                // the select-drag may have switched the tool to move;
                // in this case, continue with the move functionality
                if (getTool() == 3) {
                    if (pseudoMoveStarted) {
                        pseudoMoveSystem.beginPseudoMoveForMouseDrag();
                    }

                    pseudoMoveSystem.pseudoMoveForMouseDrag();
                }
            }
        }
        else if (getTool() == 3) {
            if (pseudoMoveStarted) {
                pseudoMoveSystem.beginPseudoMoveForMouseDrag();
            }
            pseudoMoveSystem.pseudoMoveForMouseDrag();
        }
        else if (getTool() == 4) {
            if (pseudoRotateStarted) {
                handlePseudoRotateStart(e);
            } else {
                handlePseudoRotate(e);
            }
        }
        else if (getTool() == 6
                || getTool() == 41
                || getTool() == 42) {
            iLineDragDrawingMode = true;
            handleDraftNewILine(e);
        }
        else if (getTool() == 7) { // Dragged ILine
            handleDraggedILine();
        }
        else if (getTool() == 8) {
            iLine.handleDraggedILineStart(solution, mouseDraggedWorld, e.isShiftDown(), e.isControlDown(), iLineEntity, gridSpace,
                    viewMatrix.getScale());
        }
        else if (getTool() == 9) {
            iLine.handleDraggedILineEnd(solution, mouseDraggedWorld, e.isShiftDown(), e.isControlDown(), iLineEntity, gridSpace,
                    viewMatrix.getScale());
        }
        else if (getTool() == 26) { // Dragged ILine
            handleDraggedPolyILineStart();
        }
        else if (getTool() == 27) {
            handleDraggedPolyILineEnd();
        }
        else if (getTool() == 28) {
            handleDraggedPolyILineCorner();
        }
        else if (getTool() == 12) {
            handleDraggedISquare();
        }
        else if (getTool() != 22 && mouseOverEntity != null
                && stampableSolution == null
                && getTool() != 44
                && getTool() != 39) {
            setTool(3);
        }
        else if (getTool() == 17) {
            handleDraggedZoomSelect();
        }
        else if (getTool() == 22) {
            handleDraggedMeasureTool();
        }
        else if (getTool() == 40) {
            handleDraggedController(e, e.isControlDown());
        } else if (getTool() == 43) {
            if (interactiveIntent != null) {
                interactiveIntent.mouseDragged(this.mouseDraggedWorld, solution, e);
            }
        } else if (getTool() == 44) {
            interactiveIntent.mouseDragged(this.mouseDraggedWorld, solution, e);
        }

        fireMouseDraggedEvents(e);

        // Tool 39 keeps whatever cursor it has set.
        if (getTool() != 39) {
            // set cursor for drawmode
            setCursor();
        }

        // Snapping and previews run only without a stamp assistant, and snapping also needs a snap
        // preview controller.
        if (stampAssistant == null) {
            if (snapPreviewController != null) {
                pseudoMoveSystem.pseudoSnapForMouseDrag(snapPreviewController);
                handleSnapDraw();
            }

            calculatePreviews();
        }

        // repaint now
        repaint();
    }

    /**
     * Defers the switch to the ICE event queue instead of running it in the caller's event.
     */
    public void queueSwitchDrawMode(final DrawMode mode) {
        ICEEventQueue.scheduleEvent(new IceQueueExecutable("Switch Draw Mode") {
            public void executeTask() {
                switchDrawMode(mode);
            }

            @Override
            public boolean allowStaticTimer() {
                return false;
            }
        });
    }

    /**
     * Records and persists the mode, then reconfigures stamping only while a stampable solution
     * exists. An existing assistant takes precedence over a newly created one. If the new mode
     * yields no assistant, the current one is cleared.
     */
    public void switchDrawMode(DrawMode mode) {
        // Record the switch of the DrawMode
        if (UserActionManager.shouldRecord()) {
            UserActionManager.record("switchDrawMode", mode.getXMLName());
        }

        // write this out as the default draw mode
        getIce2dPanel().setDefaultDrawMode(mode);

        setDrawMode(mode);

        if (stampableSolution != null) {
            StampAssistant newAssistant = StampAssistant.getStampAssistant(stampAssistantSolution, mode, this);
            StampAssistant usedAssistant = stampAssistant != null ? stampAssistant : newAssistant;

            if (usedAssistant != null) {

                Solution newSolution = stampAssistantSolution;

                // The new mode has no assistant, so stampAssistantSolution is applied directly
                // without an assistant.
                if (newAssistant == null) {
                    iLineContinuousDrawingMode = false;
                    iLineDragDrawingMode = false;
                    cancel2DRunnable(false);
                    cancel3D();
                    setStampAssistant(newAssistant);
                    setStampableSolutionNoCloneWithStampAssistants(newSolution);
                } else {
                    iLineContinuousDrawingMode = false;
                    iLineDragDrawingMode = false;
                    cancel2DRunnable(false);
                    cancel3D();
                    setStampAssistant(usedAssistant);
                    usedAssistant.setStampableSolution(stampAssistantSolution);
                }
            } else if ( (tool == 6 || tool == 41) && mode == DrawMode.STAMP) {
                // Taken before the cancel calls so the same solution is reapplied afterwards.
                Solution keepSolution = stampableSolution;

                iLineContinuousDrawingMode = false;
                iLineDragDrawingMode = false;
                cancel2DRunnable(false);
                cancel3D();
                setStampableSolutionNoCloneWithStampAssistants(keepSolution);

            } else if (tool == 5 && mode == DrawMode.DRAW) {
                Solution keepSolution = stampableSolution;

                cancel2DRunnable(false);
                cancel3D();
                // Reapplied through setStampableSolution, not the NoClone variant used in the
                // other branches.
                setStampableSolution(keepSolution);
            }
        }
    }

    public void mouseReleased(MouseEvent e) {
        mouseReleased(e, calculateMousePositionWorld(e.getPoint()));
    }

}
