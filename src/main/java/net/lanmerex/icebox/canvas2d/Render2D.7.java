package net.lanmerex.icebox.canvas2d;

import java.awt.Point;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.WindowListener;
import java.awt.geom.Line2D;
import java.awt.print.Printable;
import java.util.ArrayList;
import javax.swing.JPanel;
import javax.vecmath.Point3f;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icebox.canvas2d.grips.Ice2DGrip;
import net.lanmerex.icebox.canvas2d.tweakers.Render2DClientTweakerManager;
import net.lanmerex.icebox.ice2dViewer.Ice2dPanel;
import net.lanmerex.icelib.constants.CursorConstants;
import net.lanmerex.icelib.events.DataModelListener;
import net.lanmerex.icelib.events.LayerPropertiesListener;
import net.lanmerex.icelib.events.SelectionListener;
import net.lanmerex.icelib.events.StatusGuiInterface;
import net.lanmerex.icelib.main.DimensionEntity;
import net.lanmerex.icelib.main.ElevationClusterEntity;
import net.lanmerex.icelib.main.ElevationEntity;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.GeometricEntity;
import net.lanmerex.icelib.main.ILine;
import net.lanmerex.icelib.main.PolyILinePaintable;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.icelib.main.commandmodules.CommandModuleStateListener;
import net.lanmerex.icelib.main.commandmodules.FireModelEventsCommand;
import net.lanmerex.icelib.main.commandmodules.OffsetCommand;
import net.lanmerex.icelib.main.interactive.InteractiveIntent;
import net.lanmerex.icelib.main.snapping.Snappable;
import net.lanmerex.icelib.main.user.UserActionManager;
import net.lanmerex.icelib.ui.userpreferences.PropertyChangedListener;
import net.lanmerex.utilities.IEExpertUtilities;
import net.dalmedex.icecore.basemodule.baseclasses.Basic3DILine;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;
import net.dalmedex.icecore.move.IceCoreMoveSystem;
import net.dalmedex.icecore.move.IceCorePseudoMoveSystem;
import net.dalmedex.icecore.move.moveaids.snap.BasicSnapController;
import net.dalmedex.icecore.plugin.PluginManager;
import net.dalmedex.icecore.plugin.systemInterfaces.IceCoreExtensionAdapter;
import net.dalmedex.icecore.plugin.systemInterfaces.IceCoreFeatureAdapter;
import org.openmali.spatial.bodies.Plane;

public class Render2D extends JPanel implements DataModelListener, CursorConstants, WindowListener, Printable, Render2DInterface, ComponentListener, SelectionListener, CommandModuleStateListener,
        PropertyChangedListener, StatusGuiInterface, LayerPropertiesListener
{
    private float current3DLineHeight = 0.0F;
    /**
     * Z offset used by the pseudo move. It is kept apart from current3DLineHeight and copied into
     * it after each height step.
     */
    private float psudeoMoveZ = 0.0F;
    PrintPreview preview = null;
    private boolean mouseCurrentlyPressed = false;
    private Render2DClientTweakerManager clientTweakerManager;
    // averaged rate of cursor movement between two mouse moves
    private float rate = 0.0F;
    private long startTime = 0L;
    private long endTime = 0L;
    private Line2D.Float rotateToolShape = new Line2D.Float();
    private int tool = 0;
    private int oldTool = 0;

    private Ice2DGrip activeController = null;

    private int listenerId;
    private Solution solution;
    private Solution stampableSolution;
    /**
     * Static, so every Render2D sees the same snappable solution.
     */
    public static Solution snappableSolution;
    private Ice2DRootNode snappable2DNode;
    private float scale;
    private boolean lockMouseMoves = false;
    private float heightWheelIncrement = 1;
    private Point3f actionStartedWorld;
    private Point3f mouseDraggedWorld;
    private Point3f mousePreviousDragWorld = new Point3f();
    private Point3f mouseReleasedPoint;
    private Point3f mouseReleasedWorld;
    private Point cursorPoint = new Point();
    private Point3f cursorWorld = new Point3f();
    private BasicSnapController snapPreviewController;
    private boolean beingDragged = false;
    private boolean canceled = false;
    private boolean mouseInside = false;
    public static boolean stampingDetail = false;
    private boolean pseudoRotateTwoStepStarted = false;
    private boolean pseudoRotateTwoStepInProgress = false;
    private boolean iLineContinuousDrawingMode = false;
    private boolean iLineDragDrawingMode = false;
    private ILine iLine;
    private DimensionEntity dimensionEntity;
    private InteractiveIntent interactiveIntent;

    private PolyILinePaintable polyILine;
    private boolean userCameraMovementLocked = false;
    private Selectable mouseOverEntity = null;
    public static Ice2dPanel ice2dPanel;
    public static Plane worldXYPlane = new Plane(0, 0, 1, 0);
    private boolean panning;

    private boolean routing3D = false;
    public boolean paintSol = true;

    private StampAssistant stampAssistant;
    private IceCoreMoveSystem moveSystem = null;
    private IceCorePseudoMoveSystem pseudoMoveSystem = null;
    private boolean firstHeightChange = true;
    private boolean turnRotateOffOnRelease = true;
    private ArrayList<Preview> previews = new ArrayList<Preview>();

    public void mouseReleased(MouseEvent e, Point3f worldPoint)
    {
        recordMouseEvent("mouseReleased", e, worldPoint);
        mouseReleasedPoint = calculatePoint3fOnScreen(worldPoint);
        mouseReleasedWorld = worldPoint;
        boolean leftButton = (e.getButton() == MouseEvent.BUTTON1);
        // Because the tool is switched to 0 here, the tool 4 branch further down, with
        // finishRotateMove, only runs when turnRotateOffOnRelease is false.
        if (getTool() == 4 && turnRotateOffOnRelease)
        {
            setTool(0);
        }
        // if the height is changed and then the move, need to reset the first height flag
        if (!firstHeightChange)
        {
            firstHeightChange = true;
        }
        if (mouseCurrentlyPressed)
        {
            mouseCurrentlyPressed = false;
        }

        if (e.getButton() == MouseEvent.BUTTON1)
        {
            beingDragged = false;
        }
        // A cancelled gesture consumes this release: the flag is cleared and no release events or
        // tool handlers run.
        if (canceled)
        {
            canceled = false;
            setCursor();
            return;
        }
        // Tool 1 returns early when stamping or not panning. At the end of a pan it restores
        // oldTool (unless that was 2) and falls through to the release handling of the restored
        // tool.
        if (getTool() == 1)
        {
            if (stampingDetail)
            {
                setTool(oldTool);
                setCursor();
                return;
            }
            else if (stampableSolution != null)
            {
                setTool(oldTool);
                setCursor();
                return;
            }
            else if (!panning)
            {
                return;
            }
            else
            {
                panning = false;
                if (oldTool != 2)
                {
                    setTool(oldTool);
                }
            }
        }

        // continuous line drawing, or a right click the stamp assistant does not cancel on, only repaints
        if (iLineContinuousDrawingMode
                || (e.getButton() == MouseEvent.BUTTON3 && stampAssistant != null && !stampAssistant.shouldCancel()))
        {
            repaint();
            return;
        }

        // Release listeners are notified before the tool handler runs, so they see the tool and
        // selection as they were during the gesture.
        fireMouseReleasedEvents(mouseReleasedWorld, e);

        if (getTool() != 5)
        {
            if (getTool() == 0)
            {
                if (clientTweakerManager.hasActiveTweaker())
                {
                    clientTweakerManager.dragFinished2D(mouseReleasedWorld);
                }
                else
                {
                    handleReleasedSelect(e);
                }
            }
            else if (getTool() == 2)
            {
                handleReleaseViewRotate();
            }
            else if (getTool() == 3)
            {
                // The snap state is saved and restored in a finally block, so holding control
                // turns snapping off only for this one finishDragMove call, even if that call
                // throws.
                boolean gestureSnap = IceBoxMainPanel.snapState;
                try
                {
                    if (e.isControlDown())
                    {
                        // snapping is off while the move is finished with control held down
                        IceBoxMainPanel.snapState = false;
                    }
                    moveSystem.finishDragMove();
                }
                finally
                {
                    IceBoxMainPanel.snapState = gestureSnap;
                }
            }
            else if (getTool() == 4)
            {
                moveSystem.finishRotateMove();
                pseudoMoveSystem.reset();
            }
            else if (getTool() == 6 || getTool() == 41 || getTool() == 42)
            {
                if (iLineDragDrawingMode && leftButton)
                {
                    handleILineEndPoint();
                    iLineDragDrawingMode = false;
                }
            }
            else if (getTool() == 8 && leftButton)
            {
                handleReleasedModifyILineStartPoint();
            }
            else if (getTool() == 9 && leftButton)
            {
                handleReleasedModifyILineEndPoint();
            }
            else if ((getTool() == 26) || (getTool() == 27) ||
                    (getTool() == 28))
            {
                if (dimensionEntity != null)
                {
                    // One model-events command is scheduled per gesture. Clearing dimensionEntity
                    // keeps a later release from scheduling it again.
                    FireModelEventsCommand fireCommand = new FireModelEventsCommand(solution, true);
                    fireCommand.scheduleExecute(CommandModule.getIceConsole());

                    dimensionEntity = null;
                }
            }
            else if (getTool() == 12)
            {
                // Branches that return here skip resetNodesMatrices, resetTool, the action-enable
                // refresh, setCursor and repaint.
                handleReleasedISquare();
                return;
            }
            else if (getTool() == 10)
            {
                setStampableSolution(stampableSolution);
                return;
            }
            else if (getTool() == 17)
            {
                handleReleasedZoomSelect();
                return;
            }
            else if (getTool() == 15 || getTool() == 16)
            {
                return;
            }
            else if (getTool() == 20 || getTool() == 29)
            {
                handleReleasedPLine(e);
                return;
            }
            else if (getTool() == 35 || getTool() == 37)
            {
                handleReleasedAngle(e);
                return;
            }
            else if (getTool() == 38)
            {
                handleReleasedAngle(e);

                // A clone of the stampable solution is added, and the same stampableSolution is
                // set again so the tool stays ready for the next placement. stampableSolution must
                // be non-null here.
                getCommandModule().executeAddSolutionCommand(ice2dPanel.mainPanel, (Solution) stampableSolution.clone(), new Point3f(0, 0, 0));

                polyILine = null;
                setStampableSolution(stampableSolution);
            }
            else if (getTool() == 21)
            {
                if (polyILine instanceof GeometricEntity)
                    ((GeometricEntity) polyILine).setDragPoint(mouseReleasedWorld);

                getCommandModule().executeAddSolutionCommand(ice2dPanel.mainPanel, (Solution) stampableSolution.clone(), new Point3f(0, 0, 0));

                polyILine = null;
                setStampableSolution(stampableSolution);
            }
            else if (getTool() == 22)
            {
                handleReleasedMeasureTool();
                return;
            }
            else if (getTool() == 30)
            {
                OffsetCommand.handleReleasedOffsetTool(solution, mouseReleasedWorld, ice2dPanel.getMainFrame());
            }
            else if (getTool() == 31)
            {
                actionStartedWorld = mouseReleasedWorld;
                handleReleasedElevationTool(mouseReleasedWorld);
                return;
            }
            else if (getTool() == 32)
            {
                handleReleasedDetailPlanTool(mouseReleasedWorld);
            }
            else if (getTool() == 40)
            {
                if (activeController != null)
                {
                    activeController.mouseReleased(e, e.isControlDown(), cursorWorld);
                }
            }
            else if (getTool() == 43 || getTool() == 44)
            {
            	if (interactiveIntent != null)
            	{
            		interactiveIntent.mouseReleased(mouseReleasedWorld, solution, e);
            		if (interactiveIntent.reset2DTool())
            		{
            			setTool(0);
            		}
            		else if (interactiveIntent.isStartingAnotherIntent() && stampableSolution != null)
            		{
            			setStampableSolution(stampableSolution);
            		}
            	}
            }
            else
            {
                // let extensions handle clicks
                for (IceCoreExtensionAdapter adapter : PluginManager.getIceCoreExtensionCustomizer().getIceCoreExtensionAdapters())
                {
                    adapter.render2DMouseReleased(mouseReleasedWorld, e, getTool(), this);
                }
            }

            // Tool 4 keeps the tool and only collapses the rotate guide line to a point. Tools 39
            // and 43 also keep their tool. Every other tool is reset after its release.
            resetNodesMatrices();

            if (getTool() == 4)
            {
                rotateToolShape.setLine(0, 0, 0, 0);
            }
            else if (getTool() != 39 && getTool() != 43)
            {
                resetTool();
            }
        }
        else if (getTool() == 5 && getTool() != 1 && leftButton)
        {
            // A stamp goes through the snap-add path when its first snappable child is snapping or
            // it has a snapping snap-set entity. Otherwise the stamp assistant, if there is one,
            // does the add.
            if (snappableSolution != null)
            {
                Snappable firstSnappableChild = snappableSolution.getFirstSnappableChild();
                if ((firstSnappableChild != null && firstSnappableChild.isSnapping()) ||
                        snappableSolution.getFirstSnappingSnapSetEntity() != null)
                {
                    handleStampableSnapAdd();
                }
                else
                {
                    if (stampAssistant != null)
                    {
                        stampAssistant.handleStampableAdd();
                    }
                    else
                    {
                        handleStampableAdd();
                    }
                }
                redrawSnappableSolution();
            }
            else
            {
                if (stampAssistant != null)
                {
                    stampAssistant.handleStampableAdd();
                }
                else
                {
                    handleStampableAdd();
                }
            }
        }
        else if (getTool() == 18)
        {
            handlePressedElevation();
        }

        // Paste is enabled only while there is a paste solution.
        IEExpertUtilities.setActionsEnable(ice2dPanel.mainPanel, solution, IEExpertUtilities.getPasteSolution() != null);

        // With tool 39 the cursor is left as it is.
        if (getTool() != 39)
        {
            setCursor();
        }

        repaint();
    }

    public void mouseWheelMoved(MouseWheelEvent e)
    {
        mouseWheelMoved(e, calculateMousePositionWorld(e.getPoint()));
    }

    /**
     * With shift held down the wheel changes the height, otherwise it zooms.
     *
     * @param e
     */
    public void mouseWheelMoved(MouseWheelEvent e, Point3f worldPoint)
    {
        UserActionManager.record("mouseWheelMoved", e, worldPoint);
        if (e.isShiftDown())
        {
            // Send it up or down depending on scroll direction
            if (e.getWheelRotation() < 0) handleKeyPressedHeightChange(true);
            else handleKeyPressedHeightChange(false);
        }
        else
        {
            handleZoomInOut(e);
            repaint();
        }
    }

    public void handleKeyPressedHeightChange(boolean up)
    {
        boolean calculatePreview = false;
        if (getTool() == 39)
        {
            setCurrent3DHeightFromKeyPress(up);
            calculatePreview = true;
        }
        else
        {
            // A height step while the mouse is pressed over a Z-moveable selection turns into a
            // pseudo move on tool 3. The pseudo Z is mirrored into current3DLineHeight.
            // mouseDraggedWorld must already be set by a drag.
            if (mouseCurrentlyPressed && IEExpertUtilities.checkSelectedForZMoveables(solution))
            {
                // same as click and drag, using the pseudo Z height
                setTool(3);
                setCurrentPseudo3DHeightFromKeyPress(up);
                setCursorText("Z Offset = " + psudeoMoveZ);
                current3DLineHeight = psudeoMoveZ;

                // On the first step the previous drag point is set to the current one, so the
                // first pseudo move adds no XY offset and only the Z change applies.
                if (firstHeightChange)
                {
                    mousePreviousDragWorld = new Point3f(mouseDraggedWorld);
                    setSnappableFromSelected();
                    firstHeightChange = false;
                }
                handlePseudoMove();
                mousePreviousDragWorld = new Point3f(mouseDraggedWorld);
                calculatePreview = true;
            }
            else if (getTool() == 5)
            {
                // The wheel changes the stamp height only when the stamp has only Z-moveables at
                // its first level. Otherwise, without a stamp assistant, it steps through snap
                // candidates.
                if (stampableSolution != null && stampableSolution.hasOnlyZMoveablesFirstLevel())
                {
                    setCurrent3DHeightFromKeyPress(up);
                    pseudoMoveStampableSolution();
                    setCursorText(Basic3DILine.modifyHeightDescription(stampableSolution, current3DLineHeight, "Z Offset = " + current3DLineHeight));
                    calculatePreview = true;
                }
                else if (stampAssistant == null)
                {
                    handleScrollSnap(up);
                }
            }
            else if (!iLineContinuousDrawingMode && !mouseCurrentlyPressed)
            {
                setCurrent3DHeightFromKeyPress(up);
            }
            else if (iLineContinuousDrawingMode && getTool() == 41)
            {
                setCurrent3DHeightFromKeyPress(up);
                Point3f pt = iLine.getStartPoint();
                iLine.setStartPoint(pt.x, pt.y, current3DLineHeight);
                handleDraftNewILine(null);
            }
            else if ((getTool() == 41 && !iLineContinuousDrawingMode && !mouseCurrentlyPressed) || routing3D)
            {
                if (up)
                {
                    current3DLineHeight += heightWheelIncrement;
                }
                else
                {
                    current3DLineHeight -= heightWheelIncrement;
                }
                setCursorText("Current Height = " + current3DLineHeight);
            }

            // While routing in 3D the height text is shown whatever branch ran above.
            if (routing3D)
            {
                setCursorText("Current Height = " + current3DLineHeight);
            }
        }

        // Height-change listeners are notified on every step, before the snap preview is
        // recalculated.
        fireKeyPressedHeightChangeEvents(up);

        if (calculatePreview)
        {
            calculateSnapPreview();
        }
        repaint();
    }

    /**
     * Steps by heightWheelIncrement, 1 by default. There is no bound, so the height can go below
     * zero.
     */
    private void setCurrent3DHeightFromKeyPress(boolean up)
    {
        if (up)
        {
            current3DLineHeight += heightWheelIncrement;
        }
        else
        {
            current3DLineHeight -= heightWheelIncrement;
        }
    }

    private void setCurrentPseudo3DHeightFromKeyPress(boolean up)
    {
        if (up)
        {
            psudeoMoveZ += heightWheelIncrement;
        }
        else
        {
            psudeoMoveZ -= heightWheelIncrement;
        }
    }

    protected void handleZoomInOut(MouseWheelEvent e)
    {
        // each wheel step changes the scale by 3.33% per scroll amount
        if (!userCameraMovementLocked)
        {
            // Example: rotation -1 with scroll amount 3 multiplies the scale by 1.0999, and
            // rotation +1 by 0.9001.
            setScale(scale * (1 + (e.getWheelRotation() * -1 * 0.0333f * e.getScrollAmount())));
            calcViewTransform();
        }
    }

    protected void handleScrollSnap(boolean up)
    {
        mouseOverEntity = CommandModule.getInstance(solution).executeTouchPreCommand(solution, cursorWorld);

        // Wheel up moves one snap candidate further and wheel down one back, never below 0. For
        // example, 2 goes to 1 on wheel down. An entity that refuses scroll snap resets the count
        // to 0.
        if (mouseOverEntity == null || (mouseOverEntity != null && mouseOverEntity.allowsScrollSnap()))
        {
            int newThrough = getSnapScrollThrough() - (up ? -1 : 1);
            if (newThrough < 0)
            {
                newThrough = 0;
            }
            setSnapScrollThrough(newThrough);

            handleMouseOverControllers();
            pseudoMoveStampableSolution();
            calculateSnapPreview();

        }
        else
        {
            setSnapScrollThrough(0);
        }

    }

    /**
     * Static, so every Render2D shares one scroll-through position.
     */
    private static int SNAP_SCROLL_THROUGH = 0;

    static public void setSnapScrollThrough(int through)
    {
        SNAP_SCROLL_THROUGH = through;

    }

    static public int getSnapScrollThrough()
    {
        return SNAP_SCROLL_THROUGH;
    }


    /**
     * The rate is the mean of the old rate and the new sample. The sample is distance/ms ×
     * 50·MOVE_THRESHOLD + MOVE_THRESHOLD. Example: 10 units in 20 ms with rate 0 gives (26·T)/2 =
     * 13·T, where T is MOVE_THRESHOLD.
     */
    private void setCursorWorld(Point3f pw)
    {
        endTime = System.currentTimeMillis();
        // The first call only records the time. A zero interval is skipped, so the float division
        // never turns the rate into infinity.
        if (startTime != 0 && (endTime - startTime) != 0)
        {
            this.rate += (cursorWorld.distance(pw) / (endTime - startTime) * (50 * IceBoxApp.MOVE_THRESHOLD)) + IceBoxApp.MOVE_THRESHOLD;
            this.rate /= 2;
        }
        startTime = endTime;
        cursorWorld = pw;
    }

    public void mouseMoved(MouseEvent e)
    {
        mouseMoved(e, getRayIntersectionToPlane(e.getX(), e.getY(), 0, worldXYPlane, true));
    }

    public void mouseMoved(MouseEvent e, Point3f worldPoint)
    {
        recordMouseEvent("mouseMoved", e, worldPoint);
        // setting the scroll through to 0 in case the mouse is moved while scrolling to the "last"
        Point point = getCursorPoint();

        // This must compare against the previous cursor point, before cursorPoint is updated
        // below. A jitter under 2 pixels on both axes keeps the current snap candidate.
        if (Math.abs(e.getX() - point.x) >= 2 || Math.abs(e.getY() - point.y) >= 2)
        {
            setSnapScrollThrough(0);
        }

        cursorPoint = calculatePointOnScreen(worldPoint);

        setCursorWorld(worldPoint);

        // Continuous line drafting takes over the move completely: no move events, cursor changes
        // or snap preview.
        if (iLineContinuousDrawingMode && iLine != null)
        {
            handleDraftNewILine(e);
            repaint();
            return;
        }
        else if (getTool() == 0 || getTool() == 4)
        {
            // an active tweaker handles the mouse move itself
            if (getTool() == 4 || !clientTweakerManager.findActiveTweaker(worldPoint))
            {
                mouseOverEntity = CommandModule.getInstance(solution).executeTouchPreCommand(solution, cursorWorld);
                // An entity that any feature adapter keeps from moving in 2D is not reported as
                // hovered.
                if (preventMovingIn2D(mouseOverEntity))
                    mouseOverEntity = null;
            }
        }
        else if (getTool() == 43)
        {
        	if (interactiveIntent != null)
        	{
        		interactiveIntent.mouseMoved(getCursorWorld(), solution, e);
        		repaint();
        	}
        }
        
        fireMouseMovedEvents(cursorWorld, e);
        handleMouseOverControllers();

        // A controller that wants the cursor handles it itself. setCursor and the hover cursor
        // change are then skipped.
        if (activeController != null && activeController.wantsCursor())
        {
            activeController.mouseOver(cursorWorld, this);
        }
        else
        {
            if (getTool() != 39)
            {            
            	setCursor();
            }
            handleMouseOverCursorChange();
        }
        int toolfound = getTool();
        // While lockMouseMoves is set, the stamp preview stays where it is and does not follow the
        // cursor.
        if (stampableSolution != null && toolfound == 5 && !lockMouseMoves)
        {
            pseudoMoveStampableSolution();
        }
        else if (toolfound == 18)
        {
            pseudoMoveElevation();
        }
        else if (toolfound == 32)
        {
            pseudoMovePlanDetail();
        }

        if (toolfound == 21)
        {
            handleReleasedPLine(e);
        }
        else if (toolfound == 29)
        {
            handleMovedEndPLine();
        }
        else if (toolfound == 35 ||
                toolfound == 37 || toolfound == 38)
        {
            handleMovedAnglePoints();
        }
        else
        {
            if (toolfound == 4)
            {
                if (pseudoRotateTwoStepInProgress)
                {
                    handlePseudoRotate(e);
                }
                else if (pseudoRotateTwoStepStarted)
                {
                    handlePseudoRotateStart(e);
                }
            }
        }
        calculateSnapPreview();
        repaint();
    }

    /**
     * Every adapter is asked and the answers are OR-ed, so one veto is enough. With no adapters
     * the result is false.
     */
    private boolean preventMovingIn2D(Object object)
    {
        boolean result = false;
        for (IceCoreFeatureAdapter adapter : PluginManager.getIceCoreFeatureCustomizer().getIceCoreFeatureAdapters())
        {
            result |= adapter.preventMovingIn2D(object);
        }
        return result;
    }

    private void setPaintSolForStampable(Point3f intersectionWorld, ElevationEntity objOfInterestIsElevation, EntityObject objOfInterest)
    {
        // The solution is not painted when over an elevation entity, except for an elevation
        // cluster with no object of interest.
        if (objOfInterestIsElevation != null)
        {
            if (objOfInterestIsElevation instanceof ElevationClusterEntity && objOfInterest == null)
            {
                paintSol = true;
            }
            else
            {
                paintSol = false;
            }
        }
        else
        {
            paintSol = true;
        }

    }

    /**
     * The returned value is true whenever a snap preview controller exists, not only when
     * something actually snapped. The stamp assistant hooks wrap the snap, and the previews are
     * recalculated last.
     */
    public boolean calculateSnapPreview()
    {
        boolean snapped = false;

        if (stampAssistant != null)
        {
            stampAssistant.preSnap(cursorWorld);
        }

        if (snapPreviewController != null)
        {
            pseudoMoveSystem.pseudoSnapForAction(snapPreviewController);
            handleSnapDraw();
            snapped = true;
        }

        if (stampAssistant != null)
        {
            stampAssistant.postSnap(cursorWorld);
        }

        calculatePreviews();

        return snapped;
    }

    public void handleSnapDraw()
    {
        snapPreviewController.handleSnapDraw(snappableSolution, listenerId, snappable2DNode);
    }

    public void calculatePreviews()
    {
        for (Preview preview : previews)
        {
            preview.calculatePreview();
        }
    }

    /**
     * polyILine must be non-null here, because it is not checked. Point 1 follows the cursor.
     */
    private void handleMovedEndPLine()
    {
        polyILine.setPoint(1, cursorWorld);
        polyILine.getPLine().calculateSnap(solution, IceBoxMainPanel.snapState);
    }

    private void handleMovedAnglePoints()
    {
        if (polyILine != null)
        {
            int toolfound = getTool();
            // Tool 35 moves point 1, tool 37 moves point 3 and tool 38 moves the last point.
            if (toolfound == 35)
                polyILine.setPoint(1, cursorWorld);
            else if (toolfound == 37)
                polyILine.setPoint(3, cursorWorld);
            else if (toolfound == 38)
                polyILine.setPoint(polyILine.getPointCount() - 1, cursorWorld);

            polyILine.getPLine().calculateSnap(solution, IceBoxMainPanel.snapState);
        }
    }

    public void mouseEntered(MouseEvent e)
    {
        mouseInside = true;
        repaint();
    }//mouseEntered

    public void mouseExited(MouseEvent e)
    {
        mouseInside = false;
        repaint();
    }//mouseExited

    public void mouseClicked(MouseEvent e)
    {
        mouseClicked(e, calculateMousePositionWorld(e.getPoint()));
    }
}
