package net.lanmerex.icebox.canvas2d;
import com.dalmedex.icebox.icecore.aspects.IceCursorOverrideAspect;
import com.dalmedex.icebox.icecore.aspects.IceSelectionProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.utilities.IceEntityFilter;
import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;
import com.dalmedex.icebox.icecore.aspects.utilities.SelectionAspectUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;
import com.dalmedex.icebox.icecore.plandetails.PlanDetailConstructor;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowListener;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.print.Printable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;

import javax.media.j3d.Transform3D;
import javax.swing.JPanel;
import javax.vecmath.Matrix3f;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;
import net.lanmerex.icebox.canvas2d.grips.Ice2DGrip;
import net.lanmerex.icebox.ice2dViewer.Ice2dPanel;
import net.lanmerex.icecad.Render3D;
import net.lanmerex.icelib.constants.CursorConstants;
import net.lanmerex.icelib.events.DataModelListener;
import net.lanmerex.icelib.events.LayerPropertiesListener;
import net.lanmerex.icelib.events.SelectionListener;
import net.lanmerex.icelib.events.StatusGuiInterface;
import net.lanmerex.icelib.main.BoundingCube;
import net.lanmerex.icelib.main.DimensionEntity;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.ILine;
import net.lanmerex.icelib.main.ILinePaintable;
import net.lanmerex.icelib.main.ISquare;
import net.lanmerex.icelib.main.LineEntity;
import net.lanmerex.icelib.main.PolyILinePaintable;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.icelib.main.commandmodules.CommandModuleStateListener;
import net.lanmerex.icelib.main.user.UserActionManager;
import net.lanmerex.icelib.ui.userpreferences.PropertyChangedListener;
import net.lanmerex.icelib.utils.IceGVTObject;
import net.lanmerex.utilities.IEExpertUtilities;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icebox.palette.wrappers.WrapperManager;
import net.dalmedex.icecore.basemodule.interfaces.ElevationPaintable;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;
import net.dalmedex.icecore.basemodule.interfaces.panels.MoveableInterface;
import net.dalmedex.industry.walls.AbstractWallSet;
import net.dalmedex.industry.walls.electrical.GenericWireInterface;

public class Render2D extends JPanel 
        implements DataModelListener, CursorConstants,
                   WindowListener, Printable, Render2DInterface, 
                   ComponentListener, SelectionListener,
                   CommandModuleStateListener, PropertyChangedListener,
                   StatusGuiInterface, LayerPropertiesListener {
    
    PrintPreview preview = null;
    private java.awt.geom.Line2D.Float rotateToolShape = new java.awt.geom.Line2D.Float();
    private Solution solution;
    private Solution stampableSolution;
    private Ice2DRootNode solution2DNode;
    private float panX = 300;			
    private float panY = 300;
    private float rotZ = 0.0f;
    private float rotX = 0.0f;
    private float rotation;
    private Point3f mousePressedPoint;
    private Point3f mousePressedWorld;
    private Point3f mouseDraggedPoint = new Point3f();
    private Point3f mouseDraggedWorld;
    private Point3f mousePreviousDragPoint = new Point3f();
    private Point3f cursorWorld = new Point3f();
    private java.awt.geom.Rectangle2D screenBoxSelectRect = new java.awt.geom.Rectangle2D.Float();
    private java.awt.geom.Rectangle2D worldBoxSelectRect = new java.awt.geom.Rectangle2D.Float();
    private boolean boxSelection = false;
    private boolean canceled = false;
    private boolean viewRotated = false;
    public PlanDetailConstructor detailConstructor = new PlanDetailConstructor();
    public static boolean stampingDetail = false;
    private int elevationSide = -2;
    private boolean iLineSegmentPreview = true;   
    private ILine iLine;
    private ILinePaintable iLineEntity;
    private ISquare iSquare;
    private PolyILinePaintable polyILine;
    private Matrix4f nodePseudoMoveMatrix;
    private Vector3f nodePseudoMoveVector;
    private Matrix4f nodePseudoRotateMatrix;
    private Vector3f nodePseudoRotateVector;
    private Transform3D pseudoTranslateTransform;
    private Transform3D pseudoRotateTransform;
    private Vector3d panVector;
    private Vector3d rotateVector;
    private boolean userCameraMovementLocked = false;
    private Selectable mouseOverEntity = null;
    public static Ice2dPanel ice2dPanel;
    private float rotateToolInitialRotation;
    private BoundingCube iLineStartSelectionCube;
    private BoundingCube iLineEndSelectionCube;
    public static Vector selectAllEntities = new Vector<Selectable>();
    private float planDetailScale = 1.0f;
    private Ice2DGrip activeController = null;
    private Vector<MoveableInterface> previewMoveableList = new Vector<MoveableInterface>();
	private StampAssistant stampAssistant;
    private static IceEntityFilter<IceEntity> abstractWallSetFilter = new IceEntityFilter<IceEntity>() {
    
        @Override
        public boolean passes(IceEntity entity) {
            
            return entity instanceof AbstractWallSet;
        }
        
    };
    private GenericWireInterface previewWireEntity;
    private boolean turnRotateOffOnRelease = true;
    private ArrayList<Preview> previews = new ArrayList<Preview>();
    /**
     * Used to create a rectangular selection box by setting this boolean to True.
     */
    public void handleBoxSelect() {
        // setFrameFromDiagonal orders the corners, so a drag in any direction gives a non-negative
        // width and height. Both the pressed and dragged world points must be set before this is
        // called.
        boxSelection = true;
        worldBoxSelectRect.setFrameFromDiagonal(mousePressedWorld.x, mousePressedWorld.y, mouseDraggedWorld.x, mouseDraggedWorld.y);
        screenBoxSelectRect.setFrameFromDiagonal(mousePressedPoint.x, mousePressedPoint.y, mouseDraggedPoint.x, mouseDraggedPoint.y);
    }
    
    /**
     * Selects all the entities in the Solution. After selection, enables and
     * disables the appropriate actions.
     */
    public void handleSelectAll() {
        getCommandModule().executeSelectCommand(solution, 2);
        IEExpertUtilities.setActionsEnable(
                ice2dPanel.mainPanel, solution, 
                IEExpertUtilities.getPasteSolution() != null);
        repaint();
        if (UserActionManager.shouldRecord()) {
            UserActionManager.record("render2D", "handleSelectAll");
        }
    }
    
    /**
     * Selects every entity in selectAllEntities that has a provisory selection
     * aspect, and updates the actions if at least one entity was selected.
     */
    private void handleSelectionAction() {
        boolean anySelected = false;
        // Every element must be an IceEntity or this cast fails. Entities without a provisory
        // selection aspect are skipped.
        for (IceEntity entity : (Vector<IceEntity>)selectAllEntities) {
            IceSelectionProvisoryAspect aspect = entity.findAspect(IceSelectionProvisoryAspect.class);
            if (aspect != null) {
                anySelected = true;
                aspect.setSelected(true);
                SelectionAspectUtilities.checkAddedEntitySelection(entity);
            }
        }
        // The actions are refreshed only when something was selected.
        if (anySelected) {
            IEExpertUtilities.setActionsEnable(
                    ice2dPanel.mainPanel, solution, 
                    IEExpertUtilities.getPasteSolution() != null);
        }
    }
    
    @Deprecated
    public void handleSelectAllWalls() {
        // The list is static and shared by all instances, and it is refilled from scratch on each
        // call.
        selectAllEntities.clear();
        for (IceEntity entity : NodeAspectUtilities.getFilteredChildren(getSolution(), abstractWallSetFilter, Integer.MAX_VALUE)) {
            selectAllEntities.add(entity);
        }
        handleSelectionAction();
        repaint();
    }
    
    private void handleMouseOverCursorChange() {
        if ((mouseOverEntity != null) && (mouseOverEntity instanceof ILinePaintable)) {
            ILinePaintable mouseOverEntity = (ILinePaintable) this.mouseOverEntity;
            iLineStartSelectionCube = mouseOverEntity.getStartSelectionCube();
            iLineEndSelectionCube = mouseOverEntity.getEndSelectionCube();
            
            if (mouseOverEntity instanceof LineEntity) {
                LineEntity lineEntity = (LineEntity) mouseOverEntity;
                if (lineEntity.startContains(cursorWorld) || lineEntity.endContains(cursorWorld)) {
                    setCursor(cursorPrecise);
                }
            }
            
            if ((iLineStartSelectionCube != null) || (iLineEndSelectionCube != null)) {
                // The cursor is moved into the entity's local space by the inverse of its world
                // matrix. Its z is then zeroed, so the grip cubes are tested on x and y only.
                Point3f cursorLocal = new Point3f(cursorWorld);
                // This cast assumes every ILinePaintable with a grip cube is also a
                // TransformableEntity.
                Matrix4f inverseWorld = new Matrix4f(((TransformableEntity) mouseOverEntity).getEntWorldSpaceMatrix());
                inverseWorld.invert();
                inverseWorld.transform(cursorLocal);
                cursorLocal.z = 0;
                
                if (((iLineStartSelectionCube != null) && iLineStartSelectionCube.intersect(cursorLocal)) || 
                                ((iLineEndSelectionCube != null) && iLineEndSelectionCube.intersect(cursorLocal))) {
                    // Tool 6 keeps its own cursor while over a grip.
                    if (getTool() != 6) {
                        IceCursorOverrideAspect aspect = ((IceEntity) mouseOverEntity).findAspect(IceCursorOverrideAspect.class);
                        if (aspect != null) {
                            setCursor(aspect.getCursor());
                        } else {
                            setCursor(cursorPrecise);
                        }
                    }
                    
                     if (mouseOverEntity.get2DILineNode() != null) {
                        // Both grip flags are cleared first, and then at most one is set. When the
                        // cursor lies in both cubes, the start grip wins.
                        mouseOverEntity.get2DILineNode().setStartGripMouseOver(false);
                        mouseOverEntity.get2DILineNode().setEndGripMouseOver(false);
                        if ((iLineStartSelectionCube != null) && iLineStartSelectionCube.intersect(cursorLocal)) {
                            mouseOverEntity.get2DILineNode().setStartGripMouseOver(true);
                        } else if ((iLineEndSelectionCube != null) && iLineEndSelectionCube.intersect(cursorLocal)) {
                            mouseOverEntity.get2DILineNode().setEndGripMouseOver(true);
                        }
                     }
                    
                }
            }
        } else if ((mouseOverEntity != null) && (mouseOverEntity instanceof DimensionEntity)) {
            DimensionEntity mouseOverEntity = (DimensionEntity) this.mouseOverEntity;
            if (mouseOverEntity.cornerContains(cursorWorld)
                    || mouseOverEntity.startContains(cursorWorld)
                    || mouseOverEntity.endContains(cursorWorld)) {
                setCursor(cursorPrecise);
            }
        }        
    }
    
    /**
     * Calculates the pan deltas based on mouse dragged and mouse previous events
     * and then translates solution according to these values. Then calls
     * calcViewTransform() method to update the transfoms and repaint the view.
     * 
     * Finally, it loads the values of the mouseDragged Point parameters to the
     * values of the mousePrevious Point parameters.
     */
    private void handlePressedPan() {
        if (!userCameraMovementLocked) {
            // panX and panY hold only the change since the last drag event, not an absolute
            // offset. For example, a previous x of 100 and a dragged x of 112 add 12 to
            // panVector.x.
            panX = mouseDraggedPoint.x - mousePreviousDragPoint.x;
            panY = mouseDraggedPoint.y - mousePreviousDragPoint.y;
            setPanVector(panVector.x + panX, panVector.y + panY);
            calcViewTransform();
            repaint();
            // The previous point is moved up only after the pan is applied, so the next event
            // measures from here. While the camera is locked it is not updated.
            mousePreviousDragPoint.x = mouseDraggedPoint.x;
            mousePreviousDragPoint.y = mouseDraggedPoint.y;
        }
    }
    
    private void setPanVector(double x, double y) {
        panVector.set(x, y, 0);
    }
    
    public void lockUserCameraMovement() {
        userCameraMovementLocked = true;
    }
    
    public void unlockUserCameraMovement() {
        userCameraMovementLocked = false;
    }
    
    /**
     * If not canceled, checks to see if the recangle has been created and then 
     * selects the elements this rectangle contains. Else the canceled flag is
     * reset.
     * 
     * @param event 
     */
    private void handleBoxReleasedSelect(MouseEvent event) {
        // A release that follows a cancel is consumed here and clears the flag, so the next box
        // drag works again.
        if (!canceled) {
            
            // Only a release with no movement at all is ignored. A drag along one axis still
            // picks, because either side being non-zero is enough.
            if ((worldBoxSelectRect.getWidth() > 0) || (worldBoxSelectRect.getHeight() > 0)) {
                
                // The z range spans every float, so the pick keeps every height and only x and y
                // decide what is inside the box.
                Point3f minCorner = new Point3f((float) worldBoxSelectRect.getX(), (float) worldBoxSelectRect.getY(), -Float.MAX_VALUE);
                Point3f maxCorner = new Point3f((float) worldBoxSelectRect.getX() + (float) worldBoxSelectRect.getWidth(), (float) worldBoxSelectRect.getY() + (float) worldBoxSelectRect.getHeight(), Float.MAX_VALUE);
                
                if (getTool() == 39) { // this tool passes the box to listeners instead of selecting
                    Rectangle2D frame = new Rectangle2D.Float();
                    frame.setFrameFromDiagonal(minCorner.x, minCorner.y, maxCorner.x, maxCorner.y);
                    fireBoxSelectReleaseEvents(event, frame);
                } else {
                    getCommandModule().executePickCommand(solution, minCorner, maxCorner);
                    getCommandModule().executeSelectCommand(solution, 5, event.isControlDown(), event.isShiftDown(), event.isAltDown());
                }
            }
            boxSelection = false;
            
        } else {
            
            canceled = false;
        }
    }
    
    /**
     * Calculates the rotation deltas using the mouse dragged and mouse previous
     * points and adds them to the view rotation. Finally, calls
     * calcViewTransform() and repaints viewport.
     */
    private void handleViewRotate() {
        viewRotated = false; 
        // Each pixel of horizontal or vertical drag turns the view by 0.0033 * PI radians. A
        // 100-pixel drag gives 0.33 * PI, about 1.04 radians or 59 degrees.
        rotZ = (float) Math.PI * (MathUtilities.calculateLength(mousePreviousDragPoint.x, 0, mouseDraggedPoint.x, 0) * 0.0033f);
        rotX = (float) Math.PI * (MathUtilities.calculateLength(mousePreviousDragPoint.y, 0, mouseDraggedPoint.y, 0) * 0.0033f);
        
        // The length is always positive, so the sign comes from the drag direction: moving right
        // or down gives a negative angle.
        if (mousePreviousDragPoint.x < mouseDraggedPoint.x) {
            rotZ = -rotZ;
        }
        if (mousePreviousDragPoint.y < mouseDraggedPoint.y) {
            rotX = -rotX;
        }
    
        rotateVector.set(rotateVector.x + rotX, 0, rotateVector.z + rotZ);
        // viewRotated follows the total accumulated rotation, not this step. It is false only when
        // the view is back at exactly zero.
        if (!rotateVector.equals(new Vector3d(0, 0, 0))) {
            viewRotated = true;
        }
        calcViewTransform();
        repaint();
    }
    
    /**
     * Cancels the current 2D and 3D operations; unselectAll tells whether
     * the selection is cleared as well.
     */
    public void handleCancel(boolean unselectAll) {
        
        // cancel2D only hands its work to the event queue. cancel2DRunnable sets canceled to true,
        // and it may run after the reset below.
        cancel2D(unselectAll);
        cancel3D();
        canceled = false;
        if (UserActionManager.shouldRecord()) {
            UserActionManager.record("render2D", "handleCancel");
        }
    }
    
    public void handleCancel() {
        handleCancel(true);
    }
    
    /**
     * Switches the sides of the current ILine.
     */
    public void handleFlip() {
        getCommandModule().executeSwitchSidesCommand(
                this.getIce2dPanel().getMainPanel().getCommandIteractor(), iLine);
        if (UserActionManager.shouldRecord()) {
            UserActionManager.record("render2D", "handleFlip");
        }
    }
    
    public void handlePreviewSwitch() {
        iLineSegmentPreview = !iLineSegmentPreview;
    }
    
    private void cancel3D() {
        Render3D render3d = Render3D.getRender3d(solution);
        if (render3d != null) {
            render3d.cancel3D();
        }
    }
    
    public void destroyPreviews() {
        // Each preview is destroyed before the list is cleared, so none are kept after this call.
        for (Preview preview : previews) {
            preview.destroy();
        }
        previews.clear();
    }
    
    public void addPreview(Preview preview) {
        previews.add(preview);
    }
    
    /**
     * This returns a new list and does not add anything to previews.
     */
    public ArrayList<Preview> collectPreviews(Solution solution) {
        ArrayList<Preview> list = new ArrayList<Preview>();
        solution.collectPreviews(list, this, getIce2dPanel().getMainPanel().getRender3D());
        return list;
    }
    
    public void cancel2D(final boolean unselectAll) {
        ICEEventQueue.scheduleEvent(new IceQueueExecutable("cancel2D") {

            @Override
            public void executeTask() {
                cancel2DRunnable(unselectAll);
            }
        });
    }
    
    private void cancel2DRunnable(boolean unselectAll) {
        if (stampAssistant != null) {
            // handleCancelPath runs only when the assistant reports it should not cancel.
            // handleCancel runs in both cases, and then the assistant is dropped.
            if (!stampAssistant.shouldCancel()) {
                stampAssistant.handleCancelPath();
            }
        	stampAssistant.handleCancel();
        }
        stampAssistant = null;
        
        // Tool 39 keeps its state; only the canceled events are fired.
        if (getTool() != 39) {
            destroyPreviews();
            
            if (getTool() == 40 && activeController != null) {
                activeController.cancelAction();
            } 
            
            IEExpertUtilities.setSolutionSnapHide(solution);
            resetStampableSolution();
            resetSnappableSolution();
            
            // The line's start and end points are copied back from its entity before iLine is
            // cleared, which undoes any preview edits made during the drag.
            if (iLine != null) {
                iLine.setStartGrip(false);
                iLine.clearFlipFlag();
                if (iLineEntity != null) {
                    iLine.setStartPoint(iLineEntity.getStartPoint3f());
                    iLine.setEndPoint(iLineEntity.getEndPoint3f());
                }
            }
            iLine = null;
            removeInteractiveIntent();
            if (previewMoveableList != null) {
                for (MoveableInterface mi : previewMoveableList) {
                    mi.cancelMove();
                }
                previewMoveableList.clear();
            }
            iSquare = null;
            canceled = true;
            mouseOverEntity = null;
            polyILine = null;
            resetNodesMatrices();
            clearTransforms(solution2DNode);
            setCursor();
            resetTool();
            WrapperManager.getIcePaletteWrapper().handleCancel(this);
            if (unselectAll) {
                getCommandModule().executeSelectCommand(solution, 3);
            }
            IEExpertUtilities.setActionsEnable(ice2dPanel.mainPanel, solution, IEExpertUtilities.getPasteSolution() != null);
            repaint();
        }
        // This runs for every tool, including 39, and always after any teardown above.
        fireCanceledEvents();
    }
    
    public void clearTransforms(Ice2DRootNode node) {
        // The read lock is held for the whole breadth-first walk. Every Ice2DNode in the tree gets
        // its pseudo matrices reset.
        node.lockReadLock();
        Enumeration enumeration = node.breadthFirstEnumeration();
        while (enumeration.hasMoreElements()) {
            Object o = enumeration.nextElement();
            if (o instanceof Ice2DNode) {
                ((Ice2DNode) o).resetPseudoMatrices();
            }
        }
        node.unlockReadLock();
    }
    
    /**
     * Creates the elevation of the first selected entity that draws a single
     * elevation, on the side given by the clicked point.
     * 
     * @param point Point clicked
     */
    private void handleReleasedElevationTool(Point3f point) {
        for (ElevationPaintable paintable : solution.getSelectedEntitiesByClass(ElevationPaintable.class, true)) {
            // Only the first selected entity that draws a single elevation is used. The side is
            // stored before createElevation is called, and the rest are skipped.
            if (paintable.shouldDrawSingleElevation()) {
                this.elevationSide = paintable.getElevationSide(point);
                createElevation((EntityObject) paintable);
                return;
            }
        }
    }   
    
    /**
     * Adds a plan detail at the clicked point when entities are selected, then
     * resets the plan detail tool.
     * 
     * @param point the point clicked to create plan detail
     */
    private void handleReleasedDetailPlanTool(Point3f point) {
        
        if (solution.getSelectedEntities().size() > 0) {
            getCommandModule().executeAddPlanDetailCommand(this.ice2dPanel.mainPanel, point, planDetailScale, detailConstructor);
            stampableSolution.unSelectAll();
        }
        
        // The stamping flag, the tool and the scale are reset whether or not a detail was added.
        stampingDetail = false;
        resetTool();
        planDetailScale = 1.0f;
    }
    
    public void handlePressedDetailPlanTool(PlanDetailConstructor constructor) {
        EntityObject validEntityForDetailPlan = constructor.getValidEntityForDetailPlan(solution);
        if (validEntityForDetailPlan != null) {
            createDetailPlan(validEntityForDetailPlan, constructor);
        }
    }
    
    public void resetPreviewWireEntity() {
        this.previewWireEntity = null;
    }
    
    public void handlePressedWireTool() {
        CommandModule commandModule;
        commandModule = CommandModule.getInstance(solution);
        if (commandModule != null) {
            commandModule.executeHandleWireToolCommand(solution);
        }
    }
    
    public void setupPseudoRotateMatrix(Point3f pivot, 
            Point3f clickPointRotationVector, 
            Point3f mouseDraggedPoint, Point3f releasingPoint) {
        
        // The angle is measured from the one recorded when the rotate started, so rotation is the
        // turn made since the press.
        rotation = MathUtilities.calculateRotation(pivot, clickPointRotationVector) - rotateToolInitialRotation;
        nodePseudoRotateVector = new Vector3f(0.0f, 0.0f, rotation);
  
        this.rotateToolShape.setLine(
                mouseDraggedPoint.x, mouseDraggedPoint.y, 
                releasingPoint.x, releasingPoint.y); 
        
        float cosine = (float) Math.cos(rotation);
        float sine = (float) Math.sin(rotation);
        // This is a rotation about z by rotation radians. For example, at PI / 2 the cosine is 0
        // and the sine is 1, so the local x axis maps onto y.
        Matrix3f rotationMatrix = new Matrix3f(cosine, -sine, 0.0f, 
                sine, cosine, 0.0f,
                0.0f, 0.0f, 1.0f);
        pseudoRotateTransform = new Transform3D();
        pseudoRotateTransform.setRotation(rotationMatrix);           
        nodePseudoRotateMatrix = new Matrix4f();
        pseudoRotateTransform.get(nodePseudoRotateMatrix);
    }
    
    public void setPseudoRotateMatrix(Point3f pivot) {
        turnRotateOffOnRelease = true;
        Vector unrotatable = new Vector();
        for (Selectable sel : solution.getSelectedEntities()) {
            // Entities that cannot rotate are deselected and collected. They are removed from the
            // selection only after the loop, so the list being iterated is not changed.
            if (!sel.canBeRotated()) {
                sel.setSelected(false, solution);
                unrotatable.add(sel);
                continue;
            }
            if (sel instanceof TransformableEntity) {
                TransformableEntity te = (TransformableEntity) sel;
                Point3f oldPoint = te.getBasePointWorldSpace();
                IceGVTObject part = te.getIceGVTObject();
                // For catalog parts with an insertion point, the insertion point is the one swung
                // around the pivot instead of the base point.
                if (part != null && part.isCatalogGVT()) {
                    Point3f ip = te.getInsertionPoint();
                    if (ip != null) {
                        oldPoint = te.convertPointToWorldSpace(ip);
                    }
                }
                
                // The point keeps its distance from the pivot, and its angle is advanced by
                // rotation. For example, a point 10 from the pivot stays 10 from it on the new
                // angle.
                float oldRadius = MathUtilities.calculate2DLength(oldPoint, pivot);
                float newRadian = MathUtilities.calculateRotation(pivot, oldPoint) + rotation;
                Point3f newPoint = MathUtilities.calculateNextPoint(newRadian, oldRadius, pivot);

                pseudoTranslateTransform = new Transform3D();
                nodePseudoMoveVector = new Vector3f(newPoint.x - oldPoint.x, newPoint.y - oldPoint.y, newPoint.z);
                pseudoTranslateTransform.setTranslation(nodePseudoMoveVector);
                nodePseudoMoveMatrix = new Matrix4f();
                pseudoTranslateTransform.get(nodePseudoMoveMatrix);
                te.applyPseudoRotateMatrices(nodePseudoMoveMatrix, nodePseudoMoveVector, nodePseudoRotateMatrix, nodePseudoRotateVector, rotation, pivot);
                // The release turns the rotate off only if no transformable entity took the pseudo
                // rotation.
                turnRotateOffOnRelease = false;
            }
        }
        if (unrotatable.size() > 0) {
            solution.getSelectedEntities().removeAll(unrotatable);
        }
    }
}
