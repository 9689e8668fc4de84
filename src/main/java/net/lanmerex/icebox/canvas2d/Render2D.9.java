package net.lanmerex.icebox.canvas2d;

import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowListener;
import java.awt.geom.Rectangle2D;
import java.awt.print.Printable;
import java.util.Vector;
import javax.swing.JPanel;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.IceBoxMainPanel;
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
import net.lanmerex.icelib.main.FixedHeightArea;
import net.lanmerex.icelib.main.ILine;
import net.lanmerex.icelib.main.ISquare;
import net.lanmerex.icelib.main.PolyILine;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TextEditorPanel;
import net.lanmerex.icelib.main.TextEntity;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.icelib.main.commandmodules.CommandModuleStateListener;
import net.lanmerex.icelib.ui.userpreferences.PropertyChangedListener;
import net.lanmerex.utilities.IEExpertUtilities;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.Ray;
import net.dalmedex.icebox.camera.Moveable3DCamera;
import net.dalmedex.icecore.basemodule.baseclasses.PortableEntity;
import net.dalmedex.icecore.basemodule.baseclasses.exceptions.NonEntityObjectException;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;
import net.dalmedex.icecore.basemodule.interfaces.panels.MoveableInterface;
import net.dalmedex.industry.walls.electrical.GenericWireInterface;

/**
 * The 2D canvas panel. Covers portal previews, the cursor on portal elevations, and the handling
 * of moves, squares, lines and polylines while the user drags them.
 */
public class Render2D extends JPanel implements DataModelListener, CursorConstants, WindowListener, Printable,
                                                Render2DInterface, ComponentListener, SelectionListener,
                                                CommandModuleStateListener, PropertyChangedListener,
                                                StatusGuiInterface, LayerPropertiesListener {

    /**
     * Static, so every canvas shares one grid spacing.
     */
    public static float gridSpace = 48;

    private int listenerId;

    private Solution solution, stampableSolution;
    public static Solution snappableSolution;
    private Ice2DRootNode solution2DNode;

    private Vector3d rotateVector;

    private float current3DLineHeight = 0.0f;
    private float currentILineZ = 0f;

    private Point3f mousePressedWorld;
    private Point3f mouseDraggedWorld;
    private Point3f mousePreviousDragWorld = new Point3f();
    private Point3f mouseReleasedWorld;
    private Point3f cursorOverEntityPoint = new Point3f();
    private Point3f cursorWorld = new Point3f();

    private boolean viewRotated = false;

    public static ElevationEntity elevation;

    private ILine iLine;
    private PolyILine polyLine;
    private DimensionEntity dimensionEntity;
    private ISquare iSquare;
    private TextEntity textEntity;

    private Matrix4f viewMatrix;

    private Selectable mouseOverEntity = null;

    public static Ice2dPanel ice2dPanel;

    /**
     * Picking casts from the cursor along +z.
     */
    static public final Vector3f VIEW_POSITIVE_RAY_DIRECTION = new Vector3f(0, 0, 1);

    public static int failedMoveTimes = 0;

    private Vector<MoveableInterface> previewMoveableList = new Vector<MoveableInterface>();

    private Moveable3DCamera moveableCamera = null;

    private GenericWireInterface previewWireEntity;

    /**
     * Pressed and previous points are portaled as "previous" and the dragged point as "dragged".
     * The z override for Z moveables must come after portaling, because portaling replaces the
     * whole point.
     */
    public void portalMousePointsForPseudoMove() {
        mousePreviousDragWorld = portalElevationPreview(mousePreviousDragWorld, true);
        mouseDraggedWorld = portalElevationPreview(mouseDraggedWorld, false);
        mousePressedWorld = portalElevationPreview(mousePressedWorld, true);
        if (IEExpertUtilities.checkSelectedForZMoveables(solution))
            mouseDraggedWorld = new Point3f(mouseDraggedWorld.x, mouseDraggedWorld.y, current3DLineHeight);
    }

    public Point3f portalElevationPreview(Point3f pointArg, boolean previousOrDraggedArg) {
        // Game plan is:
        // 1. See if mouse cursor is over a portal
        // 2. If yes, run portal code.
        // 3. Use portal's parent entity to create the coordinate system the portal lies on.
        // 4. Swap the coords for the portal system

        Point3f pointFinal = pointArg;
        // If the read lock is busy the point is returned unchanged and the stampable paint
        // solution is left as it was; the lock is always released in the finally block, even when
        // the pick below throws.
        if (solution2DNode.tryReadLock()) {
            try {
                // Without portable entities in the snappable solution no picking is done and the
                // stamp parent is cleared.
                if (snappableSolution != null && snappableSolution.hasPortableEntities()) {
                    // See if mouse cursor is over a portal
                    ElevationEntity portalFoundElevation = null;
                    EntityObject portalParent = null;
                    Ray ray = new Ray(pointArg, VIEW_POSITIVE_RAY_DIRECTION);
                    Selectable sel = solution2DNode.pickForPortal(ray, pointArg);
                    if (sel != null) {
                        // Any pick result must be an EntityObject; otherwise this throws out of
                        // the preview.
                        if (!(sel instanceof EntityObject)) throw new NonEntityObjectException();
                        EntityObject gui = (EntityObject) sel;
                        if (gui.isElevationEntity()) {
                            if (gui instanceof ElevationClusterEntity) {
                                // For doing pick commands for cluster entity, we need the world coordinate:
                                Point3f cursorOverEntityPointWorldSpace = pointArg;
                                // A "previous" point is picked at a copy of pointArg, but a
                                // dragged point is picked at the live cursorWorld, not the point
                                // passed in.
                                if (previousOrDraggedArg) cursorOverEntityPointWorldSpace = new Point3f(pointArg); // previous
                                else cursorOverEntityPointWorldSpace = new Point3f(cursorWorld); // dragged
                                CommandModule.getInstance(solution).executePickCommand(solution, cursorOverEntityPointWorldSpace);
                                // When several overlapping entities match, the last one wins: the
                                // last cluster becomes the portal and the last non-portable
                                // EntityObject becomes its parent.
                                for (Selectable selectable : solution.getOverLappingEntities()) {
                                    if (selectable instanceof ElevationClusterEntity) {
                                        // *must* be an ElevationClusterEntity.
                                        portalFoundElevation = (ElevationEntity) selectable;
                                    } else if (selectable instanceof EntityObject && !(selectable instanceof PortableEntity))
                                        portalParent = (EntityObject) selectable;
                                }
                            } else {
                                portalFoundElevation = (ElevationEntity) gui;
                            }
                        }
                    }
                    // Setup paintSol and snaping sol if portal found.
                    setPaintSolForStampable(pointArg, portalFoundElevation, portalParent);
                    pointFinal = portalCursor(pointArg, portalFoundElevation, portalParent);
                } else {
                    setPaintSolForStampable(null, null, null); // clear parent
                }
            } finally {
                solution2DNode.unlockReadLock();
            }
        }
        return pointFinal;
    }

    /**
     * Returns pointArg unchanged unless a portal elevation was found and a parent is known; only
     * then is the swapped point converted into the parent's space.
     */
    private Point3f portalCursor(Point3f pointArg, ElevationEntity portalFound, EntityObject portalParent) {
        Point3f pointFinal = pointArg;
        if (portalFound != null) {
            ElevationEntity portPortal = portalFound;
            if (portPortal.isPortal()) {
                Point3f basePoint = portPortal.getBasePointWorldSpace();

                // In order to show the cursor, let's swap the world's x/z, middle's y/x, widget's z/y
                Point3f convertedPoint = null;
                if (portPortal instanceof ElevationClusterEntity) {
                    convertedPoint =
                        portalClusterElevationCursor(pointArg, portalParent, portPortal, basePoint);
                } else {
                    convertedPoint = portalElevationCursor(pointArg, portPortal, basePoint);
                    // A plain elevation ignores any picked parent and uses its own parent entity
                    // instead.
                    portalParent = portPortal.getParentEntity();
                }

                // Convert to Snapping space if portalParent != null;
                if (portalParent != null)
                    pointFinal =
                        MathUtilities.convertSpaces(convertedPoint, portalParent, portPortal.getSolution());
            }
        }
        return pointFinal;
    }

    /**
     * Returns a point whose x stays 0. y sits 5 units to one side of cursorOverEntityPoint.y,
     * chosen by the cluster side facing portalParent. z is the height above the base, e.g.
     * pointArg.y 100, basePoint.y 40, altTranslate 12 gives z 48.
     */
    private Point3f portalClusterElevationCursor(Point3f pointArg,
                                                 EntityObject portalParent,
                                                 ElevationEntity portPortal,
                                                 Point3f basePoint) {
        Point3f convertedPoint = new Point3f();
        float altTranslate = 0;
        if (mouseOverEntity instanceof EntityObject)
            altTranslate = ((EntityObject) mouseOverEntity).getBasePointWorldSpace().z;

        // Shift the Y to the side the cluster is on:
        if (((ElevationClusterEntity) portPortal).getClusterElevationSide(portalParent) == 0)
            convertedPoint.y = -5f + cursorOverEntityPoint.y;
        else convertedPoint.y = +5f + cursorOverEntityPoint.y;

        // Map the Y onto Z:
        convertedPoint.z = (pointArg.y - basePoint.y - altTranslate);
        return convertedPoint;
    }

    /**
     * Builds the point as (depth, offset y, height). With side 0, pointArg.x 30 and basePoint.x
     * 10, depth is 20; on the other side it is -20, so depth grows away from the face either way.
     */
    private Point3f portalElevationCursor(Point3f pointArg, ElevationEntity portPortal, Point3f basePoint) {
        // In order to show the cursor, let's swap the world's x/z, middle's y/x, widget's z/y
        Point3f convertedPoint;
        float startOfLine;
        float offsetPoint;
        float altTranslate = 0;
        if (mouseOverEntity instanceof EntityObject)
            altTranslate = ((EntityObject) mouseOverEntity).getBasePointWorldSpace().z;
        startOfLine = cursorOverEntityPoint.y;
        offsetPoint = portPortal.getPortalYOffset();
        startOfLine += offsetPoint;

        // since side matters for orientation and such, get it
        float depth = 0;
        if (portPortal.getSide() == 0)
            depth = pointArg.x - basePoint.x;
        else
            depth = basePoint.x - pointArg.x; // flip the axis
        convertedPoint = new Point3f(depth, startOfLine, pointArg.y - basePoint.y - altTranslate);
        return convertedPoint;
    }

    public void handle2DMoveStart() {
        handle2DMoveStart(solution);
    }

    /**
     * Non-EntityObject selections are skipped; every other selected entity gets handle2DDragStart.
     * Only the last wire and the last camera are kept, and moveables are only ever appended to
     * previewMoveableList.
     */
    public void handle2DMoveStart(Solution solutionArg) {
        if (solutionArg.getSelectedEntityCount() > 0) {
            EntityObject mml = null;
            for (Selectable gui : solutionArg.getSelectedEntities()) {
                if (!(gui instanceof EntityObject)) continue;
                mml = (EntityObject) gui;
                if (mml instanceof GenericWireInterface) {
                    previewWireEntity = (GenericWireInterface) mml;
                } else if (mml instanceof MoveableInterface) {
                    MoveableInterface mi = (MoveableInterface) mml;
                    mi.initMoveableLocation();
                    previewMoveableList.add(mi);
                } else if (mml instanceof Moveable3DCamera) {
                    moveableCamera = (Moveable3DCamera) mml;
                    moveableCamera.initMoveableLocation();
                }
                mml.handle2DDragStart();
            }
        }
    }

    private void handleReleasePseudoMove() {
        moveableCamera = null;
        IEExpertUtilities.setSolutionSnapHide(solution);
        failedMoveTimes = 0;
        portalMousePointsForReleasedPseudoMove();
        mousePressedWorld = portalElevationPreview(mousePressedWorld, true);
        mouseReleasedWorld = portalElevationPreview(mouseReleasedWorld, false);
        // In confirm mode entities move by the raw press-to-release difference, e.g. pressed
        // (10,20,0) and released (34,20,5) move by (24,0,5). Otherwise a move command runs and the
        // previews are destroyed.
        if (IceBoxApp.confirmMode) {
            float dragByDiff = 0, dragVerticalDiff = 0;
            dragByDiff = mouseReleasedWorld.x - mousePressedWorld.x;
            dragVerticalDiff = mouseReleasedWorld.y - mousePressedWorld.y;
            float dragAltitudeDiff = mouseReleasedWorld.z - mousePressedWorld.z;

            this.moveEntities(dragByDiff, dragVerticalDiff, dragAltitudeDiff);
        } else {
            Point3f farLocation = updateMousePoint3DHeightForReleasedPseudoMove();
            getCommandModule().executeMoveCommand(solution, mouseReleasedWorld, farLocation);
            destroyPreviews();
        }
        previewWireEntity = null;
        if (elevation != null) elevation.calculateSnap(solution, IceBoxMainPanel.snapState);
        resetAllTransforms();
    }

    /**
     * Far location is the pressed point; for Z moveables its z is the negated current3DLineHeight,
     * while dragged points use the positive value.
     */
    public Point3f updateMousePoint3DHeightForReleasedPseudoMove() {

        Point3f farLocation = new Point3f(mousePressedWorld);
        if (IEExpertUtilities.checkSelectedForZMoveables(solution))
            farLocation = new Point3f(mousePressedWorld.x, mousePressedWorld.y, -current3DLineHeight);
        return farLocation;
    }

    public void portalMousePointsForReleasedPseudoMove() {
        mousePressedWorld = portalElevationPreview(mousePressedWorld, true);
        mouseReleasedWorld = portalElevationPreview(mouseReleasedWorld, false);
    }

    /**
     * Only the x and z rotation components are reset; y is kept before the view transform is
     * recalculated.
     */
    private void handleReleaseViewRotate() {
        rotateVector.x = 0d;
        rotateVector.z = 0d;
        viewRotated = false;
        calcViewTransform();
    }

    /**
     * The first press creates a zero-size square at the pressed point; later presses reuse it with
     * an empty rectangle.
     */
    private void handlePressedISquare() {
        if (iSquare == null) {
            iSquare = new ISquare(mousePressedWorld, 0, 0);
        } else iSquare.setRectangle(new Rectangle2D.Float());
    }

    /**
     * The frame spans from the pressed point to the dragged point and snaps to gridSpace when the
     * grid is on.
     */
    private void handleDraggedISquare() {
        iSquare.setFrameFromDiagonal(mousePressedWorld.x,
                                     mousePressedWorld.y,
                                     mouseDraggedWorld.x,
                                     mouseDraggedWorld.y,
                                     IceBoxMainPanel.gridState,
                                     gridSpace);
    }

    /**
     * The stamp is a clone of stampableSolution, and its first child must be a FixedHeightArea. It
     * is added at the origin, then the stampable solution is set again for the next stamp.
     */
    private void handleReleasedISquare() {
        Solution stamp = (Solution) stampableSolution.clone();
        ((FixedHeightArea) stamp.getChildEntityAt(0)).setHeight(ice2dPanel.mainPanel.parentFrame);
        getCommandModule().executeAddSolutionCommand(ice2dPanel.mainPanel, stamp, new Point3f(0, 0, 0));
        setStampableSolution(stampableSolution);
    }

    /**
     * The first press makes a zero-length line at the pressed point. Later presses reposition the
     * start with 90-degree snapping off, then the end with it on, snapping after each step.
     */
    private void handleILineStartPoint(MouseEvent evtArg) {
        if (iLine == null) {
            if (getTool() == 41) {
                Point3f st = new Point3f(mousePressedWorld.x, mousePressedWorld.y, current3DLineHeight);
                iLine = new ILine(st, st);
            } else if (getTool() == 42) {
                Point3f st = new Point3f(mousePressedWorld.x, mousePressedWorld.y, currentILineZ);
                iLine = new ILine(st, st);
            } else iLine = new ILine(mousePressedWorld, mousePressedWorld);

            iLine.calculateSnap(solution, IceBoxMainPanel.snapState, true, IceBoxMainPanel.orthoState ||
                                                                           evtArg.isShiftDown(),
                                evtArg.isControlDown(), IceBoxMainPanel.gridState, gridSpace, false, false, false,
                                viewMatrix.getScale());
        } else {
            Point3f st = null;
            if (getTool() == 41) {
                st = new Point3f(mousePressedWorld.x, mousePressedWorld.y, current3DLineHeight);
                iLine.setStartPoint(st);
            } else iLine.setStartPoint(mousePressedWorld);

            iLine.set90Snap(false);
            iLine.calculateSnap(solution, IceBoxMainPanel.snapState, false, false, evtArg.isControlDown(),
                                IceBoxMainPanel.gridState, gridSpace, false, false, true, viewMatrix.getScale());

            Point3f point = null;
            // Tool 42 takes its height from whichever end of the best snapped line is nearer the
            // snapped point; on a tie the end point's z is used. This is read before the end point
            // is moved.
            if (getTool() == 42) {
                ILine line = iLine.getBestILineSnappedTo();
                Point3f point2 = iLine.getBestPointSnappedTo();
                if (line != null && point2 != null) {
                    if (MathUtilities.calculateLength2D(line.getStartPoint(), point2) <
                        MathUtilities.calculateLength2D(line.getEndPoint(), point2))
                        point = new Point3f(0, 0, line.getStartPoint().z);
                    else point = new Point3f(0, 0, line.getEndPoint().z);
                }
            }

            Point3f end = null;
            iLine.set90Snap(true);
            if (getTool() == 41) {
                end = new Point3f(mousePressedWorld.x, mousePressedWorld.y, current3DLineHeight);
                iLine.setEndPoint(end);
            } else if (getTool() == 42) {
                end = new Point3f(mousePressedWorld.x, mousePressedWorld.y, currentILineZ);
                iLine.setEndPoint(end);
            } else iLine.setEndPoint(mousePressedWorld);

            iLine.setMoving(true);
            iLine.calculateSnap(solution, IceBoxMainPanel.snapState, false, false, evtArg.isControlDown(),
                                IceBoxMainPanel.gridState, gridSpace, false, false, false, viewMatrix.getScale());
            // Tool 42 flattens both ends to the snapped height and keeps it for the next line;
            // every other case resets currentILineZ to 0.
            if (getTool() == 42) {
                if (point != null) {
                    Point3f temp = new Point3f(iLine.getStartPoint());
                    Point3f temp2 = new Point3f(iLine.getEndPoint());
                    iLine.setStartPoint(temp.x, temp.y, point.z);
                    iLine.setEndPoint(temp2.x, temp2.y, point.z);
                    currentILineZ = point.z;
                } else currentILineZ = 0;
            } else currentILineZ = 0;
        }
    }

    /**
     * The editor panel is not kept here; only a repaint follows.
     */
    private void handlePressedText() {
        TextEntity text = textEntity;
        new TextEditorPanel(text, solution, getCommandModule(), this.mousePressedWorld,
                            ice2dPanel.mainPanel.parentFrame);
        this.repaint();
    }

    /**
     * A null event acts as if Shift were held, so ortho snapping applies.
     */
    private void handleDraftNewILine(MouseEvent evtArg) {
        int point = 0;
        boolean SHIFT_ON = false;
        boolean CTRL_ON = false;
        if (evtArg != null) {
            SHIFT_ON = evtArg.isShiftDown();
            CTRL_ON = evtArg.isControlDown();
        } else SHIFT_ON = true;

        if (getTool() == 41) cursorWorld.z = current3DLineHeight;
        else if (getTool() == 42) cursorWorld.z = currentILineZ;

        // A flipped line follows the cursor with its start point instead of its end point.
        if (iLine.isFlipped()) iLine.setStartPoint(cursorWorld);
        else iLine.setEndPoint(cursorWorld);

        iLine.setMoving(true);
        iLine.realTimeSolveILinePaintable(false);
        iLine.calculateSnap(solution, IceBoxMainPanel.snapState, true, IceBoxMainPanel.orthoState || SHIFT_ON,
                            CTRL_ON, IceBoxMainPanel.gridState, gridSpace, false, true, false, viewMatrix.getScale());
    }

    /**
     * Moves both ends by the step since the last drag event, e.g. previous (10,10,0) and dragged
     * (13,14,0) shift the line by (3,4,0). mousePreviousDragWorld must be updated between events
     * or the shift repeats.
     */
    private void handleDraggedILine() {
        Point3f movedBy = MathUtilities.getPoint3fSubtract(mouseDraggedWorld, mousePreviousDragWorld);
        iLine.addToEndPoint(movedBy);
        iLine.addToStartPoint(movedBy);
    }

    /**
     * Only x and y follow the mouse; the start point keeps its height. The dimension is
     * recalculated and redrawn after snapping.
     */
    private void handleDraggedPolyILineStart() {
        polyLine.setStartPoint(new Point3f(mouseDraggedWorld.x, mouseDraggedWorld.y, polyLine.getStartPoint().z));
        polyLine.setMovingPoint(polyLine.getStartPoint());
        polyLine.calculateSnap(solution, IceBoxMainPanel.snapState);
        dimensionEntity.calculate();
        dimensionEntity.setDirtyAndDraw(listenerId, solution2DNode, null);
    }

    private void handleDraggedPolyILineEnd() {
        polyLine.setEndPoint(new Point3f(mouseDraggedWorld.x, mouseDraggedWorld.y, polyLine.getEndPoint().z));
        polyLine.setMovingPoint(polyLine.getEndPoint());
        polyLine.calculateSnap(solution, IceBoxMainPanel.snapState);
        dimensionEntity.calculate();
        dimensionEntity.setDirtyAndDraw(listenerId, solution2DNode, null);
    }

    /**
     * The corner takes the full dragged point, z included, and is not snapped here.
     */
    private void handleDraggedPolyILineCorner() {
        polyLine.setDragPoint(new Point3f(mouseDraggedWorld.x, mouseDraggedWorld.y, mouseDraggedWorld.z));
        dimensionEntity.calculate();
        dimensionEntity.setDirtyAndDraw(listenerId, solution2DNode, null);
    }

}
