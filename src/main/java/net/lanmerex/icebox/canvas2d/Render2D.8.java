package net.lanmerex.icebox.canvas2d;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.geom.Rectangle2D;
import java.awt.print.Printable;
import java.util.Vector;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.vecmath.Point3f;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icebox.canvas2d.grips.Ice2DGrip;
import net.lanmerex.icebox.ice2dViewer.Ice2dPanel;
import net.lanmerex.icelib.constants.CursorConstants;
import net.lanmerex.icelib.events.DataModelListener;
import net.lanmerex.icelib.events.LayerPropertiesListener;
import net.lanmerex.icelib.events.SelectionListener;
import net.lanmerex.icelib.events.StatusGuiInterface;
import net.lanmerex.icelib.main.DrawMode;
import net.lanmerex.icelib.main.ElevationEntity;
import net.lanmerex.icelib.main.ILine;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TextEditorPanel;
import net.lanmerex.icelib.main.TextEntity;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.commandmodules.CommandModuleStateListener;
import net.lanmerex.icelib.main.interactive.InteractiveIntent;
import net.lanmerex.icelib.main.user.UserActionManager;
import net.lanmerex.icelib.ui.userpreferences.PropertyChangedListener;
import net.lanmerex.icelib.undo.UndoManager;
import net.lanmerex.icelib.warnings.WarningVisualClueFactory;
import net.lanmerex.utilities.IEExpertUtilities;
import net.lanmerex.utilities.InputDialog;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.MeasurementUtility;
import net.dalmedex.icebox.camera.Moveable3DCamera;
import net.dalmedex.icecore.basemodule.baseclasses.BasicILine;
import net.dalmedex.icecore.basemodule.interfaces.ILineInterface;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;
import net.dalmedex.icecore.basemodule.interfaces.panels.MoveableInterface;
import net.dalmedex.icecore.move.IceCoreMoveSystem;
import net.dalmedex.icecore.move.IceCorePseudoMoveSystem;
import net.dalmedex.icecore.move.moveaids.snap.BasicSnapController;
import net.dalmedex.icecore.move.moveaids.snap.EntitySnapManager;

public class Render2D extends JPanel implements DataModelListener, CursorConstants, WindowListener, Printable, Render2DInterface,
        ComponentListener, SelectionListener, CommandModuleStateListener, PropertyChangedListener, StatusGuiInterface, LayerPropertiesListener
{

    public static final Object[] renderingQualityValues = new Object[]{RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR,
            RenderingHints.VALUE_INTERPOLATION_BICUBIC,
            RenderingHints.VALUE_INTERPOLATION_BILINEAR};
    private float current3DLineHeight = 0;
    private float currentILineZ = 0;
    /**
     * These fields are static, so the view corners are shared by every Render2D.
     */
    public static Point3f viewCubeLeftTopCornerWorld = new Point3f();
    public static Point3f viewCubeRightBottomCornerWorld = new Point3f(0, 0, 0);
    /**
     * Indices 2 to 5 are F1 to F4, and keyPressed and keyReleased look them up by position.
     */
    private int[] hotKeys = new int[]{KeyEvent.VK_SPACE, KeyEvent.VK_SHIFT, KeyEvent.VK_F1, KeyEvent.VK_F2, KeyEvent.VK_F3, KeyEvent.VK_F4};
    private int currentRenderQualityIndex = 0;
    private Solution solution;
    private Solution stampableSolution;
    public static Solution snappableSolution;
    private Ice2DRootNode solution2DNode;
    /**
     * ******** Zoom Fields *********
     */
    private float rotation;
    private float currentPseudoRotation;
    private float oldPseudoRotation;
    /**
     * ******** Mouse Fields ********
     */
    private Point3f mousePressedPoint;
    private Point3f mousePressedWorld;
    private Point3f mouseDraggedPoint = new Point3f();
    private Point3f mouseDraggedWorld;
    private Point3f mousePreviousDragWorld = new Point3f();
    private Point3f mouseClickedPoint;
    private Point3f mouseClickedWorld;
    private Point cursorPoint = new Point();
    private Point3f cursorWorld = new Point3f();
    // selection boxes
    // uses position of rect, then width/height in regards to position of rect
    private Rectangle2D screenBoxSelectRect = new Rectangle2D.Float();
    private Rectangle2D worldBoxSelectRect = new Rectangle2D.Float();
    private boolean boxSelection = false;
    private boolean beingDragged = false;
    private boolean canceled = false;
    private boolean handledEventOnMouseDown = false;
    /**
     * ******** Keyboard Fields ********
     */
    private boolean f1Down = false;
    private boolean f2Down = false;
    private boolean f3Down = false;
    public static ElevationEntity elevation;
    /**
     * ******** Other ********
     */
    private boolean pseudoRotateStarted = false;
    private boolean pseudoRotateTwoStepStarted = false;
    private boolean pseudoRotateTwoStepInProgress = false;
    private boolean pseudoRotateDragMethod = false;
    private Point3f pseudoRotateTwoStepStartPoint = new Point3f(0, 0, 0);
    private boolean iLineContinuousDrawingMode = false;
    private ILine iLine;
    private InteractiveIntent interactiveIntent;
    /**
     * ******** Snapping ********
     */
    private Selectable mouseOverEntity = null;
    private Object currentRenderQuality = RenderingHints.VALUE_INTERPOLATION_BILINEAR;
    /**
     * ******** Variable Fields ********
     */
    public static Ice2dPanel ice2dPanel;
    private float rotateToolInitialRotation;
    private BasicSnapController snapPreviewController;
    private Ice2DGrip activeController = null;
    private Ice2DGrip removeOnRightClick = null;
    private Vector<MoveableInterface> previewMoveableList = new Vector<MoveableInterface>();
    private Moveable3DCamera moveableCamera = null;
    private boolean menuShown;
    private StampAssistant stampAssistant;
    private boolean middleWasClickedWhileHoldingButton1 = false;
    private IceCoreMoveSystem moveSystem = null;
    private IceCorePseudoMoveSystem pseudoMoveSystem = null;



    public void mouseClicked(MouseEvent inEvent, Point3f inWorldPoint)
    {
        recordMouseEvent("mouseClicked", inEvent, inWorldPoint);
        mouseClickedPoint = calculatePoint3fOnScreen(inWorldPoint);
        // This keeps a reference to the caller's point, so the z overrides below also change
        // inWorldPoint itself.
        mouseClickedWorld = inWorldPoint;
        if (getTool() == 41)
        {
            mouseClickedWorld.z = current3DLineHeight;
        }
        else if (getTool() == 42 && iLine != null)
        {
            mouseClickedWorld.z = currentILineZ;
        }

        // a cancel already consumed this click
        if (canceled)
        {
            canceled = false;
            return;
        }

        if (!beingDragged && !middleWasClickedWhileHoldingButton1)
        {
            /*
             * draw iLines
             */
            if ((getTool() == 6 || getTool() == 41 || getTool() == 42) &&
                    (inEvent.getButton() == MouseEvent.BUTTON1))
            {
                if (iLineContinuousDrawingMode)
                {
                    handleILineEndPoint();
                }
                else
                { // mouse was just clicked, couldn't have a successive double again
                    iLineContinuousDrawingMode = true;
                }
                repaint();
                return;
            }

            /*
             * Button 1 select code
             */
            if (inEvent.getButton() == MouseEvent.BUTTON1)
            {
                // PRESSED SELECT wasn't already called on mousePressed
                if (getTool() == 0)
                {
                    // Skip this if the press already ran the selection, so one click never selects
                    // twice.
                    if (!handledEventOnMouseDown)
                    {
                        handlePressedSelect(inEvent);
                    }
                }
                else if (getTool() == 4)
                {
                    // Two-step rotate: the first left click starts the rotation and the second one
                    // commits it through handleReleasePseudoRotate.
                    pseudoRotateDragMethod = false;
                    pseudoRotateStarted = false;
                    if (!pseudoRotateTwoStepInProgress)
                    {
                        pseudoRotateTwoStepStarted = true;
                        handlePseudoRotateStart(inEvent);
                    }
                    else
                    {
                        pseudoRotateTwoStepInProgress = false;
                        handleReleasePseudoRotate(inEvent);
                    }
                }
            }

            if (inEvent.getButton() == MouseEvent.BUTTON3)
            {
                // A right click first ends continuous line drawing, then cancels a pending stamp
                // path. Either one returns before the tool is reset to 0.
                if (iLineContinuousDrawingMode)
                {
                    resetDrawState(DrawMode.DRAW);
                    repaint();
                    return;
                }
                if (stampAssistant != null && !stampAssistant.shouldCancel())
                {
                    stampAssistant.handleCancelPath();
                    repaint();
                    return;
                }
            }
        }

        fireMouseClickedEvents(mouseClickedWorld, inEvent);
        if (inEvent.getButton() == MouseEvent.BUTTON3)
        {
            boolean resetTool = true;
            // With tool 43, the interactive intent can keep the tool active by reporting it is not
            // ready to cancel.
            if (getTool() == 43)
            {
                if (interactiveIntent != null)
                {
                    resetTool = interactiveIntent.readyToCancel();
                }
            }
            if (resetTool)
            {
                WarningVisualClueFactory.getInstance().resetAllWarningVisualClues();
                resetStampableSolution();
                resetStampableSolution();
                setTool(0);
            }
        }

        if (inEvent.getClickCount() == 2)
        {
            // A double click on a text entity opens its editor.
            if (mouseOverEntity instanceof TextEntity)
            {
                new TextEditorPanel((TextEntity) mouseOverEntity, solution, getCommandModule(), ice2dPanel.mainPanel.parentFrame);
            }
        }

        // Tool 39 keeps its own cursor.
        if (getTool() != 39)
        {
            setCursor();
        }

        calculatePreviews();

        // The middle-click flag suppresses the block above for one click and is cleared only by a
        // left click.
        if (inEvent.getButton() == MouseEvent.BUTTON1 && middleWasClickedWhileHoldingButton1)
        {
            middleWasClickedWhileHoldingButton1 = false;
        }


        repaint();
    }

    private void recordMouseEvent(String inEventName, MouseEvent inEvent, Point3f inPoint3f)
    {
        if (UserActionManager.shouldRecord())
        {
            UserActionManager.record(inEventName, inEvent, inPoint3f);
        }
    }

    public Point3f getTopLeftScreenWorld()
    {
        return viewCubeLeftTopCornerWorld;
    }

    public Point3f getBottomRightScreenWorld()
    {
        return viewCubeRightBottomCornerWorld;
    }

    public void windowOpened(WindowEvent arg0)
    {
    }

    public void windowClosing(WindowEvent arg0)
    {
        // Stop receiving data model events once the window closes, and clear the new-model flag.
        solution.removeDataModelListener(this);
        IceBoxApp.NEW_DATA_MODEL = false;
    }

    public void windowClosed(WindowEvent arg0)
    {
    }

    public void windowIconified(WindowEvent arg0)
    {
    }

    public void windowDeiconified(WindowEvent arg0)
    {
    }

    public void windowActivated(WindowEvent arg0)
    {
    }

    public void windowDeactivated(WindowEvent arg0)
    {
    }


    public void keyTyped(KeyEvent arg0)
    {
    }

    public void keyPressed(KeyEvent arg0)
    {
        // F1 to F3 are held-state flags that keyReleased clears. F4 acts only on press.
        int keyPressed = arg0.getKeyCode();
        if (keyPressed == hotKeys[2])
        {
            f1Down = true;
        }
        if (keyPressed == hotKeys[3])
        {
            f2Down = true;
        }
        if (keyPressed == hotKeys[4])
        {
            f3Down = true;
        }
        if (keyPressed == hotKeys[5])
        {
            // The value is taken before the index advances. The first F4 press therefore gives
            // nearest neighbour, even though bilinear is the starting quality. Presses then cycle
            // nearest, bicubic, bilinear, nearest. The modulus 3 must match the length of
            // renderingQualityValues.
            currentRenderQuality = renderingQualityValues[currentRenderQualityIndex];
            currentRenderQualityIndex = (currentRenderQualityIndex + 1) % 3;
        }

        repaint();
    }

    public void keyReleased(KeyEvent arg0)
    {
        int keyPressed = arg0.getKeyCode();
        if (keyPressed == hotKeys[2])
        {
            f1Down = false;
        }
        if (keyPressed == hotKeys[3])
        {
            f2Down = false;
        }
        if (keyPressed == hotKeys[4])
        {
            f3Down = false;
        }

        repaint();

    }


    public void addStampToSolution(Solution inSolution, Point3f inZeroPoint)
    {
        ILine stampableILine = preAddStampToSolution(inSolution);
        getCommandModule().executeAddSolutionCommand(ice2dPanel.mainPanel, inSolution, inZeroPoint);
        postAddStampToSolution(stampableILine);
    }

    private void postAddStampToSolution(ILine inStampableILine)
    {
        if (inStampableILine != null)
        {
            ILineDrawUtility.handleILineMerge(inStampableILine, ice2dPanel.getMainPanel());
        }
    }

    private ILine preAddStampToSolution(Solution inSolution)
    {
        Vector recentlyPastedILines = inSolution.getILineInterfaces();
        BasicILine.updateElevationEntityMarkers(recentlyPastedILines);
        ILine stampableILine = null;
        // A line is returned only when exactly one line interface was pasted. Otherwise the merge
        // step is skipped, although the elevation markers are always updated.
        if (recentlyPastedILines.size() == 1)
        {
            stampableILine = ((ILineInterface) recentlyPastedILines.get(0)).getILine();
        }
        return stampableILine;
    }

    private void handleStampableSnapAdd()
    {
        IEExpertUtilities.setSolutionSnapHide(solution);
        // Work on a clone so stampableSolution stays unchanged as the template for later stamps.
        Solution solutionToAdd = (Solution) stampableSolution.clone();
        solutionToAdd.solve();
        float z = 0;
        // Stamps that can only move in z are placed at the current 3D line height instead of the
        // clicked z.
        if (solutionToAdd.hasOnlyZMoveablesFirstLevel())
        {
            z = current3DLineHeight;
        }
        else
        {
            z = mousePressedWorld.z;
        }
        solutionToAdd.translateBasePoint(mousePressedWorld.x, mousePressedWorld.y, z, false);
        solutionToAdd.refreshSnappableBounds();
        // ok, now we have to run the snap with our new solution...
        // we are in snapping mode, and we want to try to snap the objects in the stampable solution, but not yet add the stampable solution
        if (IceBoxMainPanel.snapState)
        {
            solutionToAdd.solveAllSnapSetsInternalCoincidences();
            solutionToAdd.calculateSnap(solution);
        }
        // The clone was already translated to the press point, so it is added at the origin.
        finishStampableAdd(solutionToAdd, new Point3f());

        // Undo recording is off while the snappable solution snaps, and the previous state is
        // restored afterwards.
        boolean wasUndoOn = UndoManager.isUndoOn();
        UndoManager.setUndoOn(false);
        solution.refreshSnappableBounds();
        if (IceBoxMainPanel.snapState)
        {
            try
            {
                snappableSolution.calculateSnap(solution);
            }
            catch (Exception ex)
            {
                System.out.println("Automatically Generated Exception Log(Render2D.java,3165)[" + ex.getClass() + "]: "
                        + ex.getMessage());
                ex.printStackTrace();
            }
        }
        UndoManager.setUndoOn(wasUndoOn);
    }

    public void handleStampableAdd()
    {
        Solution solutionToAdd = (Solution) stampableSolution.clone();
        solutionToAdd.solve();
        solutionToAdd.refreshSnappableBounds();
        solutionToAdd.solveAllSnapSetsInternalCoincidences();
        // portalElevationPreview may replace the press point, and later code uses the replaced
        // value.
        mousePressedWorld = portalElevationPreview(mousePressedWorld, true);
        // Copy the point so the z override below does not change mousePressedWorld.
        Point3f mousePressedWorldPoint = new Point3f(mousePressedWorld);// need a new mouse point...
        if (stampableSolution != null && stampableSolution.hasOnlyZMoveablesFirstLevel())
        {
            // override the userSelected z coordinate if the restriction only allows us to be placed at a 3D layer height
            mousePressedWorldPoint = new Point3f(mousePressedWorld.x, mousePressedWorld.y, current3DLineHeight);
        }
        finishStampableAdd(solutionToAdd, mousePressedWorldPoint);
        if (IceBoxMainPanel.snapState && snappableSolution != null)
        {
            try
            {
                boolean wasUndoOn = UndoManager.isUndoOn();
                UndoManager.setUndoOn(false);
                snappableSolution.solveAllSnapSetsInternalCoincidences();
                snappableSolution.calculateSnap(solution);
                UndoManager.setUndoOn(wasUndoOn);
            }
            catch (Exception ex)
            {
                System.out.println("Automatically Generated Exception Log(Render2D.java,3202)[" + ex.getClass() + "]: "
                        + ex.getMessage());
                ex.printStackTrace();
            }
        }

        if (snapPreviewController != null)
        {
            snapPreviewController.collectSimpleSnapTargets(solution, new Vector<Object>());
        }

        pseudoMoveSystem.reset();

        solution2DNode.scheduleSVGReRender(getStampRenderTransform());
    }

    public void finishStampableAdd(Solution inSolutionToAdd, Point3f inMousePointWorld)
    {
        // The pasted line is captured before the add and merged only after it, as in
        // addStampToSolution.
        ILine stampableILine = preAddStampToSolution(inSolutionToAdd);
        moveSystem.finishStampableAdd(inSolutionToAdd, inMousePointWorld);
        postAddStampToSolution(stampableILine);
    }

    private void handleButtonEvents(final MouseEvent e)
    {
        if (e.getButton() == MouseEvent.BUTTON3)
        {
            if (getTool() == 43)
            {
                boolean shouldCancel = true;
                if (interactiveIntent != null)
                {
                    shouldCancel = interactiveIntent.readyToCancel();
                }
                if (shouldCancel)
                {
                    handleCancel();
                }
            }
            else if (getTool() != 0)
            {
                handleCancel();
            }
            else if (getTool() == 0 && !e.isAltDown())
            {
                if (activeController != null)
                {
                    handleRightClickEvent(e);
                }
                else
                {
                    // The popup runs after the current event is done. It sets canceled so that the
                    // matching mouseClicked returns early.
                    SwingUtilities.invokeLater(new Runnable()
                    {
                        public void run()
                        {
                            initPopups();
                            if (! menuShown)
                            {
                                doPopUpAction(e);
                            }

                            canceled = true;
                        }
                    });
                }
            }
            else if (getTool() == 0 && e.isAltDown())
            {
                setTool(2);
                setCursor(cursorRotate);
            }
        }
    }

    private void handlePressedSelect(MouseEvent inEvent)
    {

        handleLastSelection();

        // A hovered grip takes priority over selection and switches to tool 40.
        if (activeController != null)
        {
            setTool(40);
            activeController.mousePressed(inEvent, inEvent.isControlDown(), cursorWorld);
        }
        else
        {
            if (mouseOverEntity == null)
            {
                // only clear if we weren't trying to add or intersect the selection
                if (inEvent.isControlDown() || inEvent.isShiftDown() || inEvent.isAltDown())
                {
                    return;
                }
                getCommandModule().executeSelectCommand(solution, 3);
                IceBoxApp.getMainPanel().getRender2D().requestFocus(); //- only requesting focus on main render panel
            }
            else
            {
                getCommandModule().executePickCommand(solution, mousePressedWorld);
                getCommandModule().executeSelectCommand(solution, 4, inEvent.isControlDown(), inEvent.isShiftDown(),
                        inEvent.isAltDown());
            }
        }
    }

    /**
     * Returns true only when a right click was passed to the active grip.
     */
    private boolean handleRightClickEvent(MouseEvent inEvent)
    {
        // let's remove the last popup, if any
        if (removeOnRightClick != null)
        {
            removeOnRightClick.setShowChoices(false);
        }
        removeOnRightClick = activeController;

        if (activeController != null)
        {
            // now let's support right click choices
            if (inEvent.getButton() == MouseEvent.BUTTON3)
            {
                setTool(40);
                activeController.mousePressed(inEvent, inEvent.isControlDown(), cursorWorld);
                return true;
            }
            else
            {
                activeController.setShowChoices(false);
            }
        }
        return false;
    }

    public void handleReleasedSelect(MouseEvent inEvent)
    {
        if (boxSelection)
        {
            handleBoxReleasedSelect(inEvent);
            // The selection rectangles collapse to an empty frame at the origin after each box
            // select.
            screenBoxSelectRect.setFrameFromCenter(0, 0, 0, 0);
            worldBoxSelectRect.setFrameFromCenter(0, 0, 0, 0);
            boxSelection = false;
        }
    }

    private void handlePseudoRotateStart(MouseEvent inEvent)
    {
        handlePseudoRotateStart(inEvent, new EntitySnapManager());
    }

    private void handlePseudoRotateStart(MouseEvent inEvent, BasicSnapController inSnapController)
    {

        Point3f initialPoint,
        currentPoint,
        mouseStartWorld,
        mouseStartScreen;

        if (pseudoRotateStarted)
        {
            initialPoint = mousePressedWorld;
            currentPoint = mouseDraggedWorld;
            mouseStartWorld = mousePressedPoint;
            mouseStartScreen = mouseDraggedPoint;
        }
        else
        {
            initialPoint = mouseClickedWorld;
            currentPoint = cursorWorld;
            mouseStartWorld = mouseClickedPoint;
            mouseStartScreen = new Point3f(cursorPoint.x, cursorPoint.y, 0);
        }

        // Both points here are screen positions, despite the names. The move only starts once they
        // are more than 10 units apart (10² = 100). Until then the started flags stay as they are.
        if (mouseStartWorld.distanceSquared(mouseStartScreen) > 100)
        {
            handle2DMoveStart(solution);
            if (pseudoRotateStarted)
            {
                pseudoRotateDragMethod = true;
            }
            else
            {
                pseudoRotateTwoStepInProgress = true;
                pseudoRotateTwoStepStartPoint = mouseClickedWorld;
            }
            pseudoRotateStarted = false;
            pseudoRotateTwoStepStarted = false;
            setSnappableFromSelected(inSnapController);
            oldPseudoRotation = MathUtilities.calculateRotation(initialPoint, currentPoint);
            rotateToolInitialRotation = oldPseudoRotation;

        }
    }

    private void handlePseudoRotate(MouseEvent inEvent)
    {
        Point3f initialPoint,
        currentPoint,
        mouseStartWorld,
        mouseStartScreen;

        if (pseudoRotateDragMethod)
        {
            initialPoint = mousePressedWorld;
            currentPoint = mouseDraggedWorld;
            mouseStartWorld = mousePressedPoint;
            mouseStartScreen = mouseDraggedPoint;
        }
        else
        {
            initialPoint = mouseClickedWorld;
            currentPoint = cursorWorld;
            mouseStartWorld = mouseClickedPoint;
            mouseStartScreen = new Point3f(cursorPoint.x, cursorPoint.y, 0);
        }

        pseudoMoveSystem.pseudoRotateForMouseDragged(initialPoint, currentPoint, mouseStartWorld, mouseStartScreen);

        // Keep this rotation as the base for the next drag step.
        oldPseudoRotation = currentPseudoRotation;
    }

    private void handleReleasePseudoRotate(MouseEvent inEvent)
    {

        moveableCamera = null;

        if (!validateSelectedItemsCanBeRotated())
        {
            return;
        }

        // Nothing is committed while a drag start or a two-step rotation is still open. The second
        // click of the two-step path clears the in-progress flag before it calls here.
        if (pseudoRotateStarted || pseudoRotateTwoStepInProgress)
        {
            return;
        }
        Point3f center;
        // The drag method rotates about the press point. The two-step method rotates about its
        // first click.
        if (pseudoRotateDragMethod)
        {
            center = mousePressedWorld;
        }
        else
        {
            center = pseudoRotateTwoStepStartPoint;
        }

        if (IceBoxApp.confirmMode)
        {
            if (solution.getSelectedEntities().size() == 0)
            {
                return;
            }
            // The dialog shows degrees with the sign flipped, rounded to the measurement
            // denominator. For example, rotation -0.1 rad is 5.7296°; with a denominator of 8 that
            // is round(45.84)/8 = 5.75. An entry of 5.75 is stored back as -0.10036 rad.
            String rotationDeg = (
                    (double)
                            Math.round(Math.toDegrees(
                                    -1.0f * rotation) * MeasurementUtility.getDenominator()) / MeasurementUtility.getDenominator() + "");

            InputDialog rotateDialog = new InputDialog(ice2dPanel.mainPanel.parentFrame, "Confirm Rotation",
                    "Please enter the number of degrees to rotate by:",
                    rotationDeg,
                    -Float.MAX_VALUE, Float.MAX_VALUE);
            String rotDegrees = rotateDialog.getUserEntry();
            // A null entry means the dialog was dismissed, and nothing is rotated.
            if (rotDegrees != null)
            {
                rotation = -1.0f * (float) Math.toRadians(rotateDialog.getUserInput());
                IEExpertUtilities.setSolutionSnapHide(solution);
                execRotate(solution, center, rotation);
                resetAllTransforms();
            }
        }
        else
        {
            IEExpertUtilities.setSolutionSnapHide(solution);
            execRotate(solution, center, rotation);
            resetAllTransforms();
        }
    }

    private void execRotate(Solution inSolution, Point3f inCenter, float inRotation)
    {
        // After the rotate command, typeable entities that are still selected are marked selected
        // again.
        Vector previouslySelectedEntities = (Vector) inSolution.getSelectedEntities().clone();
        getCommandModule().executeRotateCommand(inSolution, inCenter, inRotation);
        for (Selectable curSelectedEntity : inSolution.getSelectedEntities())
        {
            if (curSelectedEntity instanceof TypeableEntity)
            {
                ((TypeableEntity) curSelectedEntity).setSelected(true);
            }
        }

    }

    private void handlePseudoMove()
    {

        portalMousePointsForPseudoMove();
        setupPseudoMoveMatrix();
        // Any line in progress is dropped once a pseudo move begins.
        iLine = null;

        setPseudoTransformMatrix();
        if (snappableSolution != null)
        {
            // Undo the previous snap before moving, so snap offsets do not pile up across drag
            // steps. The solution then moves by the step from the previous to the current drag
            // point.
            if (snapPreviewController != null) snapPreviewController.undoLastSnap();
            if (stampAssistant != null) stampAssistant.undoLastSnap();

            IEExpertUtilities.moveSolution(snappableSolution, MathUtilities.getPoint3fSubtract(mouseDraggedWorld, mousePreviousDragWorld), true);
            snappableSolution.refreshSnappableBounds();
            if (IceBoxMainPanel.snapState)
            {
                snappableSolution.calculateSnap(solution);
            }
        }
        finishPseudoMove();
    }

    /**
     * Movers with a fixed location always get the whole offset from the press point, while the
     * others and the camera get only the step since the previous drag. For example, with a press
     * at (0,0), a previous drag at (5,0) and a current drag at (8,0), fixed movers get (0,0)→(8,0)
     * and the others get (5,0)→(8,0).
     */
    public void finishPseudoMove()
    {
        if (elevation != null)
        {
            elevation.calculateSnap(solution, IceBoxMainPanel.snapState);
        }
        // if we're going to be moveable
        if (previewMoveableList != null && previewMoveableList.size() > 0)
        {
            for (MoveableInterface curMover : previewMoveableList)
            {
                if (curMover.isFixedLocation())
                {
                    curMover.pseudoMove(mousePressedWorld, mouseDraggedWorld);
                }
                else
                {
                    curMover.pseudoMove(mousePreviousDragWorld, mouseDraggedWorld);
                }
            }
        }
        if (moveableCamera != null)
        {
            moveableCamera.pseudoMove(mousePreviousDragWorld, mouseDraggedWorld);
        }
    }

}
