package net.lanmerex.icebox.ice3dviewer;
import com.dalmedex.icebox.icecore.aspects.utilities.BreadthFirstIceEntityNodeIteration;
import com.dalmedex.icebox.icecore.entity.IceEntity;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Vector;
import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;
import net.lanmerex.StatusDisplayable;
import net.lanmerex.appviews.CommandInterator;
import net.lanmerex.icebox.IceExceptionHandler;
import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.IceQueueExecutable;
import net.lanmerex.icebox.ice3dviewer.animation.AnimatingStateManager;
import net.lanmerex.icebox.ice3dviewer.generic3dviewer.Viewer3D;
import net.lanmerex.icebox.ice3dviewer.input.ConnexionNavigatorCanvas;
import net.lanmerex.icebox.ice3dviewer.tweakers.ControlView3DClientTweakerManager;
import net.lanmerex.icebox.ice3dviewer.xbox.ICEXboxController;
import net.lanmerex.icelib.constants.CursorConstants;
import net.lanmerex.icelib.constants.IceBoxConfiguration;
import net.lanmerex.icelib.events.DataModelListener;
import net.lanmerex.icelib.ext3d.IceBranchGroup;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.snapping.SnapSetEntity;
import net.lanmerex.icelib.ui.userpreferences.PropertyChangedListener;
import net.lanmerex.utilities.IEExpertUtilities;
import net.lanmerex.utilities.NoDuplicateVector;
import net.lanmerex.utilities.Ray;
import net.lanmerex.utilities.Utility3D;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Paintable;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;
import net.dalmedex.icescenegraph.cameras.Camera;
import net.dalmedex.render.RenderingLoop;
import net.dalmedex.ui.gl.IvHudRefreshListener;
import net.dalmedex.vecmath.MathLibraryConversions;
import net.dalmedex.xith.MemorySensitiveGroup;
import net.dalmedex.xith.TransformGroup;
import org.jagatoo.input.devices.components.MouseButtons;
import org.openmali.spatial.bodies.Plane;
import org.xith3d.loop.RenderLoop;
import org.xith3d.picking.AllPickListener;
import org.xith3d.picking.NearestPickListener;
import org.xith3d.picking.PickingLibrary;
import org.xith3d.render.Canvas3D;
import org.xith3d.scenegraph.BranchGroup;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.Switch;
import org.xith3d.utility.screenshots.ScreenshotCaptureCallback;

public class ControlView3D extends RenderLoop implements DataModelListener, StatusDisplayable, CommandInterator, NearestPickListener, AllPickListener, IvHudRefreshListener, ScreenshotCaptureCallback, PropertyChangedListener, ConnexionNavigatorCanvas, Viewer3D
        , RenderingLoop, ICEXboxController.XboxControllerListener {
    
    private enum PickMode {
        
        PICKING_TWEAKERS,
        PICKING_BOTH
    }
    // reference pick mode variable
    private PickMode pickMode = PickMode.PICKING_BOTH;
    private ControlView3DClientTweakerManager clientTweakerManager;
    Camera camera;
    SuperShapeFactory superShapeFactory = null;
    private BranchGroup root = new BranchGroup();
    private MemorySensitiveGroup solutionGroup = new MemorySensitiveGroup();
    private BranchGroup foregroundGroup = new BranchGroup();
    private Group snappableBranch2 = new Group();
    private Switch snappableSwitch = new Switch();
    
    // x-z mouse cursor
    private TransformGroup mouseCursorTG = new TransformGroup();
    private Transform3D mouseCursorT = new Transform3D();
    private TransformGroup stampableTG = new TransformGroup();
    private Canvas3D canvas;
    private int listenerId;
    private AnimatingStateManager animatingManager = new AnimatingStateManager();
    private Solution solution;
    private Solution stampableSolution;
    private Solution snappableSolution;
    private Integer pickParamsMutex = new Integer(0);
    
    private int mouseX = 0;
    private int mouseY = 0;
    private int mousePressedX = 0;
    private int mousePressedY = 0;
    
    private int oldMouseX = 0;
    private int oldMouseY = 0;
    
    private boolean controlDown = false;
    
    /**
     * an xz plane for calculating picking
     */
    private Plane xzPlane = Utility3D.createPlane(new Point3f(), new Point3f(1, 0, 1), new Point3f(-1, 0, 1));
    // radians
    private float angleDelta = 0;
    private Point3f commonGCenter = new Point3f();
    private float zDelta = 0;
    private Paintable mouseOverSelEnt = null;
    
    private Point3f xzPressPoint = new Point3f();
    private Point3f xzReleasePoint = new Point3f();
    private Point3f xzPoint = new Point3f();
    private Point3f xzOldPoint = new Point3f();
    
    private int viewState = 0;
    private int interactionMode = 5;
    private int prevInteractionMode = 5;
    
    private boolean openDoors = false;
    private Collection<Utility3D.DoorState> doors;
    
    private boolean cameraIsOnScript = false;
    private boolean cameraIsOnSpline = false;
    
    private Controller3D activeControler = null;
    
    private Ray transformedRay = null;
    private Ray mouseMovedRay = null;
    
    private int standardCursor = -1;
    public static boolean isDoorAnimation;
    
    /**
     * Each enabled state applies one step per call, so opposite states held together both run.
     * Nothing moves while a script, spline or camera animation drives the camera.
     */
    public void handleCameraMovements() {
        
        if (cameraIsOnScript || cameraIsOnSpline || animatingManager.isAnimatingStateEnabled(AnimatingStateManager.AnimatingStates.CAMERA_IS_ANIMATING)) {
            
            // camera is animating, manual movement is skipped
            
        } else {
            
            if (animatingManager.isAnimatingStateEnabled(AnimatingStateManager.AnimatingStates.MOVE_FORWARD_ON)) {
                moveForward();
            }
            
            if (animatingManager.isAnimatingStateEnabled(AnimatingStateManager.AnimatingStates.MOVE_REVERSE_ON)) {
                moveReverse();
            }
            
            if (animatingManager.isAnimatingStateEnabled(AnimatingStateManager.AnimatingStates.MOVE_LEFT_ON)) {
                moveLeft();
            }
            
            if (animatingManager.isAnimatingStateEnabled(AnimatingStateManager.AnimatingStates.MOVE_RIGHT_ON)) {
                moveRight();
            }
            
            if (animatingManager.isAnimatingStateEnabled(AnimatingStateManager.AnimatingStates.ROTATE_LEFT_ON)) {
                rotateLeft();
            }
            
            if (animatingManager.isAnimatingStateEnabled(AnimatingStateManager.AnimatingStates.ROTATE_RIGHT_ON)) {
                rotateRight();
            }
            
            if (animatingManager.isAnimatingStateEnabled(AnimatingStateManager.AnimatingStates.MOVE_UP_ON)) {
                cameraLiftUp();
            }
            
            if (animatingManager.isAnimatingStateEnabled(AnimatingStateManager.AnimatingStates.MOVE_DOWN_ON)) {
                cameraLiftDown();
            }
            
            if (animatingManager.isAnimatingStateEnabled(AnimatingStateManager.AnimatingStates.TILT_UP_ON)) {
                cameraTiltUp();
            }
            
            if (animatingManager.isAnimatingStateEnabled(AnimatingStateManager.AnimatingStates.TILT_DOWN_ON)) {
                cameraTiltDown();
            }
            
            if (openDoors) {
                openDoorAction();
            }
            
        }
    }
    
    // counts down on each door step; below zero the door animation is turned off
    private int animationFailSafeCount;
    
    private void openDoorAction() {
        
        // A door step runs only while door animation is on and the fail-safe count is not
        // negative. Each step spends one count, so doors that never finish stop the animation once
        // the count runs out.
        if (isDoorAnimation && animationFailSafeCount >= 0) {
            
            animationFailSafeCount = animationFailSafeCount - 1;
            
            for (Utility3D.DoorState ds : doors) {
                
                try {
                    int dState1 = ds.getState();                    // state chart index
                    ds.getDoor();
                    
                    // skip a door whose state moved from 2 to 3
                    if (dState1 == 2) {
                        int dState2 = ds.getState();
                        ds.getDoor();
                        if (dState2 == 3) {
                            continue;
                        }
                    }
                    
                    // A door is marked done once its open action reports completion, and done
                    // doors are not asked again.
                    if (!ds.isDONE()) {
                        
                        if (ds.isActionCompleted(ds.getDoor().door3DOpen())) {
                            ds.setDONE(true);
                        }
                        
                    }
                    
                } catch (Exception e) {
                    // An exception on one door is reported and the loop goes on to the next door.
                    IceExceptionHandler.handleCrash("Problem setting door states", e);
                }
                
            }
            
            boolean allDoorsFinished = isAllDoorsFinished(doors);
            
            // check to see if all doors are done
            if (allDoorsFinished) {
                
                // Once all doors are done the list is replaced by an empty one, so a later step
                // iterates nothing.
                doors = new Vector();
                unscheduleOpenDoors();
                
            }
            
        } else if (animationFailSafeCount < 0) {
            
            System.err.println("Animation Fail Safe is triggered!!! Turning animation off");
            // Unlike the plain stop below, this path also flips the door animation setting off.
            unscheduleOpenDoors();
            this.toggleDoorAnimation();

            
        } else {
            // turn off animation only
            this.unscheduleOpenDoors();
        }
        
    }
    
    private boolean isAllDoorsFinished(Collection<Utility3D.DoorState> doors) {
        
        // An empty collection counts as finished.
        boolean allDoorsFinished = true;

        for (Utility3D.DoorState ds : doors) {
            
            if (!ds.isDONE()) {
                
                allDoorsFinished = false;
                break;
                
            }
            
        }
        
        return allDoorsFinished;
    }
    
    public Controller3D getActiveController() {
        return activeControler;
    }
    
    public ControlView3DClientTweakerManager getClientTweakerManager() {
        return clientTweakerManager;
    }
    
    public void setActiveController(Controller3D activeControler) {
        this.activeControler = activeControler;
    }
    
    public void selectEntity(final Paintable ent, boolean wasControlDown) {
        
        // The selection is replaced, not extended. The overlapping list holds ent only when
        // control was down, and the select command runs later on the event queue.
        this.solution.clearPickedEntities();
        
        if (ent != null) {
            this.solution.addPickEntity(ent);
        }
        
        NoDuplicateVector nd = new NoDuplicateVector();
        
        if (wasControlDown && ent != null) {
            nd.add((Paintable) ent);
        }
        
        this.solution.setOverLappingEntities(nd);
        
        ICEEventQueue.scheduleEvent(new IceQueueExecutable("3D Select") {
            
            public void executeTask() {
                
                getCommandModule().executeSelectCommand(solution, 4, controlDown, false, false);
            }
        });
        
    }
    
    public void handlePick() {
        
        // Only modes 2, 5 and 6 pick. Mode 2 (zoom) first makes everything unpickable, then
        // re-enables only entities whose bounding cube the press ray hits, and picks foreground
        // plus solution at the press position. The other modes pick only the foreground at the
        // current mouse position.
        if (interactionMode == 2 || interactionMode == 5 || interactionMode == 6) {
            
            try {
                
                // ICE ENTITY PICKING
                if (interactionMode == 2) {
                    
                    // special picking mode for zoom
                    pickMode = PickMode.PICKING_BOTH;
                    this.setNeedToRender();
                    
                    // set not pickable then set the parent tg pickable
                    Utility3D.traverseSetUnPickable(root);
                    Utility3D.traverseSetControllersParentsPickable(root);
                    
                    // pickable super shapes
                    this.superShapeFactory.setSuperShapesPickable();
                    
                    // root / solution group become pickable
                    this.root.setPickable(true);
                    this.solutionGroup.setPickable(true);
                    
                } else {
                    
                    // normal picking mode
                    pickMode = PickMode.PICKING_TWEAKERS;
                    
                }
                
                // --- A Different Picking Method for Visible Solution Filtering by Bounds
                if (interactionMode == 2) {
                    
                    Point3f origin = new Point3f();
                    Vector3f direction = new Vector3f();
                    
                    org.xith3d.picking.PickRay pr = new org.xith3d.picking.PickRay();
                    pr.recalculate(canvas, mousePressedX, mousePressedY);
                    origin = MathLibraryConversions.toJavaPoint3f(pr.getOrigin());
                    direction = MathLibraryConversions.toJavaVector3f(pr.getDirection());
                    
                    Ray pickRay = new Ray(origin, direction);
                    
                    Transform3D t3d = new Transform3D();
                    t3d.setIdentity();
                    
                    // This is the same rotation as in handleMouseMove: (x, y, z) becomes (x, -z,
                    // y), so the ray is in the space the cubeContains3D bounds test below uses.
                    t3d.rotX((float) (Math.PI / 2));
                    
                    Matrix4f matrix4f = new Matrix4f();
                    t3d.get(matrix4f);
                    
                    transformedRay = pickRay.transform(matrix4f);
                    
                    javax.vecmath.Vector3f dir = transformedRay.getDirection();
                    dir.normalize();
                    
                    transformedRay = new Ray(transformedRay.getBasePoint(), transformedRay.getDirection());
                    
                    // walk the entities and make those whose bounds the ray hits pickable
                    // Breadth First Iteration
                    for (IceEntity ie : BreadthFirstIceEntityNodeIteration.iterable(this.solution)) {
                        
                        // An entity must be Paintable, pass the ray bounds test and be 3D-pickable
                        // before its branch becomes pickable.
                        if ((ie instanceof Paintable) && ((Paintable) ie).cubeContains3D(transformedRay) && ((EntityObject) ie).is3dPickable()) {
                            
                            IceBranchGroup iceBranchGroup = ((Paintable) ie).getIceBranch();
                            Utility3D.traverseSetPickable(iceBranchGroup);
                            Utility3D.setBranchPickable(iceBranchGroup);
                            
                        }
                        
                    }
                    
                } else {
                    
                    // regular picking of the foreground
                    Utility3D.traverseSetPickable(foregroundGroup);
                    Utility3D.setBranchPickable(foregroundGroup);
                }
                
                // Picks are serialized on pickParamsMutex, and world-space intersection testing is
                // switched on before each pick.
                synchronized (pickParamsMutex) {
                    
                    try {
                        PickingLibrary.testIntersectionsInWorldSpace(true);
                        
                        ArrayList brgL = new ArrayList();
                        brgL.add(foregroundGroup);
                        
                        if (interactionMode == 2) {
                            
                            brgL.add(solutionGroup);
                            
                            PickingLibrary.pickAll(brgL, canvas, MouseButtons.LEFT_BUTTON, mousePressedX, mousePressedY, this);
                            
                        } else {
                            PickingLibrary.pickAll(brgL, canvas, MouseButtons.LEFT_BUTTON, mouseX, mouseY, this);
                        }
                        
                    } catch (Exception e) {
                        IceExceptionHandler.handleCrash("Problem picking in 3D", e);
                    }
                    
                    // zoom mode resets state after picking is done
                    if (interactionMode == 2) {
                        
                        // Mode 2 lasts for a single pick. The previous mode is restored inside the
                        // lock even when the pick threw, since that exception is caught above.
                        interactionMode = prevInteractionMode;
                        
                    }
                    
                }
                
            } catch (Exception e) {
                IceExceptionHandler.handleCrash("Problem picking in 3D", e);
            }
            
        }
        
    }
    
    public Ray getMouseMovedRay() {
        return this.mouseMovedRay;
    }
    private static Point3f pickRayOrigin;
    private static Vector3f pickRayDirection;
    
    private static Transform3D rayTransform;
    private static Matrix4f rayMatrix;
    
    public void handleMouseMove() {
        
        if (cameraIsOnScript || cameraIsOnSpline || animatingManager.isAnimatingStateEnabled(AnimatingStateManager.AnimatingStates.CAMERA_IS_ANIMATING)) {
            
            // camera is animating, mouse movement is ignored
        } else {
            
            // xzOldPoint keeps the previous plane point so the modes below can work from the
            // difference. The pan branch overwrites it.
            xzOldPoint.x = xzPoint.x;
            xzOldPoint.y = xzPoint.y;
            xzOldPoint.z = xzPoint.z;
            
            pickRayOrigin.x = 0;
            pickRayOrigin.y = 0;
            pickRayOrigin.z = 0;
            pickRayDirection.x =0;
            pickRayDirection.y = 0;
            pickRayDirection.z =0; 

            // panning in tilt view, set pan cursor
            if (interactionMode == 6 && viewState == 1) {
                
                // standardCursor records the last cursor set (-1 none yet, 1 pan, 0 standard), so
                // setCursor runs only when the cursor changes.
                if (standardCursor != 1) {
                    ((Component) canvas.getPeer().getComponent()).setCursor(CursorConstants.cursorPan);
                    standardCursor = 1;
                }
                
                org.xith3d.picking.PickRay pr = new org.xith3d.picking.PickRay();
                // The old ray is built from the previous mouse position, so xzOldPoint is the
                // plane point under that position rather than the last xzPoint. oldMouseX and
                // oldMouseY then advance.
                pr.recalculate(canvas, oldMouseX, oldMouseY);
                pickRayOrigin = MathLibraryConversions.toJavaPoint3f(pr.getOrigin());
                pickRayDirection = MathLibraryConversions.toJavaVector3f(pr.getDirection());
                
                mouseMovedRay = new Ray(pickRayOrigin, pickRayDirection);
                
                xzOldPoint.x = 0;
                xzOldPoint.y = 0;
                xzOldPoint.z = 0;
                
                MathLibraryConversions.rayIntersectionParametric(this.xzPlane, pickRayOrigin, pickRayDirection, xzOldPoint);
                
                oldMouseX = mouseX;
                oldMouseY = mouseY;
                
                
            } else {
                
                if (standardCursor != 0 ) {
                    // set back to normal cursor
                    ((Component) canvas.getPeer().getComponent()).setCursor(Utility3D.stdCursor);
                    standardCursor = 0;
                }

            }

            
            pickRayOrigin.x = 0;
            pickRayOrigin.y = 0;
            pickRayOrigin.z = 0;
            pickRayDirection.x =0;
            pickRayDirection.y = 0;
            pickRayDirection.z =0; 
            
            org.xith3d.picking.PickRay pr = new org.xith3d.picking.PickRay();
            pr.recalculate(canvas, mouseX, mouseY);
            pickRayOrigin = MathLibraryConversions.toJavaPoint3f(pr.getOrigin());
            pickRayDirection = MathLibraryConversions.toJavaVector3f(pr.getDirection());
            
            mouseMovedRay = new Ray(pickRayOrigin, pickRayDirection);
            
            xzPoint.x = 0;
            xzPoint.y = 0;
            xzPoint.z = 0;
            MathLibraryConversions.rayIntersectionParametric(this.xzPlane, pickRayOrigin, pickRayDirection, xzPoint);
            
            rayTransform.setIdentity();
            
            // Rotating 90 degrees about X maps a view point (x, y, z) to (x, -z, y), the
            // solution-space convention where Y is depth. For example (1, 0, -2) becomes (1, 2,
            // 0). transformedRay is tested against entity bounds in that space.
            rayTransform.rotX((float) (Math.PI / 2));
            
            rayTransform.get(rayMatrix);
            
            transformedRay = mouseMovedRay.transform(rayMatrix);
            
            mouseCursorT.setTranslation(new Vector3f(xzPoint.x, xzPoint.y, xzPoint.z));
            mouseCursorTG.setTransform(mouseCursorT);
            
            Transform3D mT = new Transform3D();
            
            // When stamping, the stamp preview is placed at the absolute plane point under the
            // mouse.
            if (stampableSolution != null) {
                
                mT.setIdentity();
                mT.setTranslation(new Vector3f(xzPoint));
                stampableTG.setTransform(mT);
            }
            
            if (snappableSolution != null) {
                
                mT.setIdentity();
                mT.setTranslation(new Vector3f(xzPoint));
                
                if (stampableSolution != null) {
                    
                    // Y and Z are swapped in Solution Objects Space so Y will be depth
                    
                    snappableSolution.setBasePoint(xzPoint.x, -xzPoint.z, xzPoint.y, true);
                    
                } else {
                    
                    // With d = xzPoint - xzOldPoint this passes (d.x, -d.z, d.y), the same axis
                    // swap as the absolute case above. A move from (0, 0, 0) to (1, 0, -2)
                    // translates the base point by (1, 2, 0).
                    snappableSolution.translateBasePoint(-(xzOldPoint.x - xzPoint.x), xzOldPoint.z - xzPoint.z, -(xzOldPoint.y - xzPoint.y), true);
                    
                }
                
                // Bounds are refreshed after the base point moves and before the snap test, so
                // calculateSnap sees the new position.
                snappableSolution.refreshSnappableBounds();
                snappableSolution.calculateSnap(this.solution);
                
                // required to activate processing of the snap test event
                snappableSolution.setDirty(listenerId);
                
                if (stampableSolution != null) {
                    
                }
                
                // The switch shows child 1 while the first child's snap set is snapping and child
                // 0 otherwise. It is left unchanged when there is no child or the first child is
                // not a SnapSetEntity.
                if (snappableSolution.getChildCount() > 0) {
                    
                    if (snappableSolution.getChildEntityAt(0) instanceof SnapSetEntity) {
                        
                        if (((SnapSetEntity) snappableSolution.getChildEntityAt(0)).isSnapping()) {
                            
                            snappableSwitch.setWhichChild(1);
                            
                        } else {
                            
                            snappableSwitch.setWhichChild(0);
                        }
                        
                    }
                    
                }
                
            }
            
            if (interactionMode == 6 && viewState == 1) {
                
                Point3f diffPt = new Point3f(xzPoint);
                diffPt.sub(xzOldPoint);
                
                float compX = camera.getCameraOrigin().x;
                float compZ = camera.getCameraOrigin().z;
                
                // The camera moves twice the plane displacement, in the opposite direction. A 0.5
                // step in x shifts the origin's x by -1.0.
                compX = compX - (diffPt.x * 2);
                compZ = compZ - (diffPt.z * 2);
                
                float origin[] = {compX, camera.getCameraOrigin().y, compZ};
                // Origin and target share x and z, so the view direction stays vertical while
                // panning. Only their y values are kept from the current camera.
                float target[] = {compX, camera.getCameraTarget().y, compZ};
                
                float up[] = camera.getUpVector();
                
                float fov = camera.getFieldOfViewHorz();
                
                camera.reset(origin, target, up, fov);
                
            } else if (interactionMode == 1 || interactionMode == 7) {
                
                Point3f diffPt = new Point3f(xzPoint);
                diffPt.sub(xzOldPoint);
                
                // Ten pixels of vertical mouse travel give 2 units. oldMouseY is advanced so only
                // the change since the last call counts.
                float diffY = (((float) mouseY - (float) oldMouseY) / 5);
                oldMouseY = mouseY;
                mouseOverSelEnt = null;
                
                for (Selectable s : solution.getSelectedEntities()) {
                    
                    if (s instanceof TransformableEntity && ((TransformableEntity) s).is3DInteractive()) {
                        
                        Transform3D cTransform3D = ((TransformableEntity) s).getEntity3DMainTransform();
                        
                        if (cTransform3D != null && ((TransformableEntity) s).getEntity3DMainTG() != null) {
                            
                            Transform3D seedTransform3D = new Transform3D();
                            seedTransform3D.setIdentity();
                            
                            if (interactionMode == 7) {
                                // vertical move follows the mouse y
                                zDelta += diffY;
                                // The translation is negated because screen y grows downward,
                                // while zDelta keeps the un-negated running total for
                                // completeMove.
                                seedTransform3D.setTranslation(new Vector3f(0, -diffY, 0));
                            } else {
                                seedTransform3D.setTranslation(new Vector3f(diffPt.x, diffPt.y, diffPt.z));
                            }
                            
                            // The per-move delta is folded into the entity's own 3D transform, so
                            // the drag accumulates in the scene graph. completeMove resets this
                            // transform to identity and applies the move through a command
                            // instead.
                            cTransform3D.mul(seedTransform3D);
                            
                            ((TransformableEntity) s).getEntity3DMainTG().setTransform(cTransform3D);
                            
                        }
                        
                    }
                    
                }
            } else if (interactionMode == 0) {
                
                new Point3f(xzPoint).sub(xzOldPoint);
                mouseOverSelEnt = null;
                
                // 33 pixels of horizontal travel give one radian. oldMouseX is advanced so each
                // call applies only the movement since the previous call.
                float angle = (((float) mouseX - (float) oldMouseX) / 33);
                oldMouseX = mouseX;
                angleDelta += angle;
                
                this.commonGCenter = getCommonGCenterXY(solution.getSelectedEntities());
                
                for (Selectable s : solution.getSelectedEntities()) {
                    
                    if (s instanceof TransformableEntity && ((TransformableEntity) s).is3DInteractive()) {
                        
                        Transform3D cTransform3D = ((TransformableEntity) s).getEntity3DMainTransform();
                        
                        if (cTransform3D != null && ((TransformableEntity) s).getEntity3DMainTG() != null) {
                            
                            // rotate about the common center of the selection
                            Transform3D rotTransform3D = new Transform3D();
                            rotTransform3D.setIdentity();
                            
                            Point3f center = this.commonGCenter;
                            
                            Transform3D toOrigin = new Transform3D();
                            toOrigin.setIdentity();
                            // The center is in solution XY, where Y is minus view Z, so the
                            // center's view z is -center.y and shifting it to the origin adds
                            // +center.y. fromOrigin reverses this shift.
                            toOrigin.setTranslation(new Vector3f(-center.x, 0, center.y));
                            
                            Transform3D rotY = new Transform3D();
                            rotY.setIdentity();
                            rotY.rotY(angle);
                            
                            Transform3D fromOrigin = new Transform3D();
                            fromOrigin.setIdentity();
                            fromOrigin.setTranslation(new Vector3f(center.x, 0, -center.y));
                            
                            // The product is fromOrigin * rotY * toOrigin. Points are shifted so
                            // the center sits at the origin, rotated about Y, then shifted back,
                            // so the selection turns about its shared center rather than the world
                            // origin.
                            rotTransform3D.mul(fromOrigin);
                            rotTransform3D.mul(rotY);
                            rotTransform3D.mul(toOrigin);
                            
                            cTransform3D.mul(rotTransform3D);
                            
                            ((TransformableEntity) s).getEntity3DMainTG().setTransform(cTransform3D);
                            
                        }
                        
                    }
                    
                }
            } else if (IceBoxConfiguration.isIceLabsEnabled()) {
                
                mouseOverSelEnt = null;
                
                // track the selected scribable entity under the mouse
                for (Selectable s : solution.getSelectedEntities()) {
                    
                    // This keeps the last selected Scribable3D Paintable whose bounds contain
                    // transformedRay, or null if there is none.
                    if (s instanceof Scribable3D && s instanceof Paintable && ((Paintable) s).cubeContains3D(transformedRay)) {
                        mouseOverSelEnt = (Paintable) s;
                    }
                    
                }
            }
            
        }
        
    }
    
    public void completeMove() {
        
        IEExpertUtilities.setSnapHideSelected(solution, false);
        
        EntityObject target;
        
        for (Selectable selectable : solution.getSelectedEntities()) {
            
            target = (EntityObject) selectable;
            
            // Selected transformable entities that are not 3D-interactive are deselected instead
            // of moved.
            if (target instanceof TransformableEntity && ((TransformableEntity) target).is3DInteractive()) {
                
                Transform3D cTransform3D = ((TransformableEntity) target).getEntity3DMainTransform();
                
                if (cTransform3D != null && ((TransformableEntity) target).getEntity3DMainTG() != null) {
                    
                    // The preview transform is reset before the move command runs, so the
                    // displacement is not applied twice.
                    cTransform3D.setIdentity();
                    ((TransformableEntity) target).getEntity3DMainTG().setTransform(cTransform3D);
                    
                }
                
            } else if (target instanceof TransformableEntity) {
                
                ((TransformableEntity) target).setSelected(false, solution);
                
            }
            
            
        }
        
        if (interactionMode == 1) {
            // Press and release points are converted to solution space with the same (x, -z, y)
            // swap. The release point goes first and the press point second.
            getCommandModule().executeMoveCommand(solution, new Point3f(xzReleasePoint.x, -xzReleasePoint.z, xzReleasePoint.y), new Point3f(xzPressPoint.x, -xzPressPoint.z, xzPressPoint.y), true, false);
        } else if (interactionMode == 7) {
            // zDelta holds the sum of all diffY steps of the drag, so one command covers the whole
            // drag. It is zeroed so the next drag starts from 0.
            getCommandModule().executeMoveCommand(solution, new Point3f(), new Point3f(0f, 0f, zDelta), true, false);
            zDelta = 0;
        }
        
        // The snap preview ends together with the move.
        snappableSolution = null;
        snappableBranch2.removeAllChildren();
        
    }
    
}
