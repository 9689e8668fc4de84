package net.lanmerex.icebox.ice3dviewer;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Vector;
import javax.swing.JFrame;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;
import net.lanmerex.StatusDisplayable;
import net.lanmerex.appviews.CommandInterator;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icebox.IceExceptionHandler;
import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.IceQueueExecutable;
import net.lanmerex.icebox.ice3dviewer.animation.AnimatingStateManager;
import net.lanmerex.icebox.ice3dviewer.generic3dviewer.Viewer3D;
import net.lanmerex.icebox.ice3dviewer.input.ConnexionNavigatorCanvas;
import net.lanmerex.icebox.ice3dviewer.xbox.ICEXboxController;
import net.lanmerex.icecad.Render3D;
import net.lanmerex.icelib.events.DataModelListener;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.commandmodules.Command;
import net.lanmerex.icelib.ui.userpreferences.PropertyChangedListener;
import net.lanmerex.utilities.Ray;
import net.lanmerex.utilities.Utility3D;
import net.dalmedex.icebox.camera.IceCamera;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Paintable;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;
import net.dalmedex.icescenegraph.cameras.Camera;
import net.dalmedex.icescenegraph.cameras.bookmarks.Animation;
import net.dalmedex.icescenegraph.cameras.bookmarks.BookmarkScene;
import net.dalmedex.industry.walls.AbstractSubWall;
import net.dalmedex.industry.walls.AbstractWallSegment;
import net.dalmedex.industry.walls.AbstractWallSet;
import net.dalmedex.industry.walls.tiles.GenericCutout;
import net.dalmedex.industry.walls.tiles.GenericTile;
import net.dalmedex.render.RenderingLoop;
import net.dalmedex.ui.gl.IvHudRefreshListener;

import org.apache.log4j.Logger;
import org.xith3d.base.Xith3DEnvironment;
import org.xith3d.loop.RenderLoop;
import org.xith3d.picking.AllPickListener;
import org.xith3d.picking.NearestPickListener;
import org.xith3d.render.Canvas3D;
import org.xith3d.render.RenderPass;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.View;
import org.xith3d.utility.screenshots.ScreenshotCaptureCallback;

public class ControlView3D extends RenderLoop implements
		DataModelListener, StatusDisplayable, CommandInterator, NearestPickListener,
		AllPickListener, IvHudRefreshListener, ScreenshotCaptureCallback,
		PropertyChangedListener, ConnexionNavigatorCanvas, Viewer3D, RenderingLoop, ICEXboxController.XboxControllerListener 
{
	private static Logger logger = Logger.getLogger(ControlView3D.class);
	
	DecimalFormat df2 = new DecimalFormat("0.00");
	DecimalFormat df4 = new DecimalFormat(".0000");
	
	Camera camera;
	private IceCamera iceCamera = null;
	
	private static boolean m_draw2dOn3dFloor = false;
	private static boolean m_draw3dOrthogonal = false;
	
	RenderPass m_prspctvRenderPass;
	RenderPass m_orthoRenderPass;
	
	private Group stampableBranch2 = new Group();
	private Group snappableBranch2 = new Group();
	
	private Canvas3D canvas;
	private int listenerId;
	
	private boolean isKilledYet = false;
	private boolean focusLost = false;
	
	private float stepIncrement = 5f;
	private float movementMultiplierX = 1.0f;
	private float movementMultiplierY = 1.0f;
	private final Point3f tempTranslationStep = new Point3f();
	private float xTranslateStep=0.0f;
	private float zTranslateStep=0.0f;
	private float yTranslateStep=0.0f;
	private float yRotateStep=0.0f;	
	private float xRotateStep=0.0f;
	private float rotationMultiplier = 0.005f;
	private float rotationIncrement = 8.0f;
	private AnimatingStateManager animatingManager = new AnimatingStateManager();

	private Solution solution;
	private Solution stampableSolution;
	private Solution snappableSolution;
	
	private javax.swing.JFrame parentFrame;
	private int mouseX = 0;
	private int mouseY = 0;
	private int mousePressedX = 0;
	private int mousePressedY = 0;
	private int oldMouseX = 0;
	private int oldMouseY = 0;
	private boolean controlDown = false;
	private boolean pan = false;
	private javax.vecmath.Point3f xzPressPoint = new Point3f();
	private javax.vecmath.Point3f xzReleasePoint = new Point3f();
	private javax.vecmath.Point3f xzPoint = new Point3f();
	private javax.vecmath.Point3f xzOldPoint = new Point3f();
	private int viewState = 0;
	private int interactionMode = 5;
	private int prevInteractionMode = 5;
	private boolean openDoors = false;
	private Collection<Utility3D.DoorState> doors;
	private int animationFailSafeCount;
	private Xith3DEnvironment env;
	private Ray transformedRay = null;
	private long lastMouseInteraction = 0;
	
	public static boolean showingILines=false;
	public static boolean showing3DWires=false;
	
	public static boolean isDoorAnimation;
	
	private Group previewBranch = new Group();
	
	/**
	 * This command adds the camera to the solution.
	 */
	class AddCameraCommand extends Command
	{
		public AddCameraCommand(Solution srcSolution)
		{
			super(srcSolution, true);
		}

		protected boolean doAction()
		{
			boolean executed = true;

			// This reads the view's current solution when the command runs, not the srcSolution
			// given to the constructor. With no solution, the command reports itself as not
			// executed.
			if (solution != null)
			{
				solution.addEntity(iceCamera);
                iceCamera.setModified(true);
				solution.fireModelEvents();
			}
			else
			{
				executed = false;
			}

			return executed;
		}
	}

	public void toggleTopView()
	{
		if (this.viewState != 1)
		{
			gotoOverhead();
		}
		else
			levelView(true);
	}
		
	/**
 	 * Goes to the top view.  This interrupts any current camera spin.
 	 */
	public void gotoOverhead()
	{
		Render3D r3d = Render3D.getInstance();
		if (r3d != null)
			r3d.setSpinButtonEnabled(false);
		
		// The spin is stopped before starting the bookmark animation so the two do not both drive
		// the camera.
		this.stopCameraSpin(false);
		
		// Make a bookmark and use it to animate to the top view
		
		float [] cameraOrigin = camera.getPosition();
		float [] cameraTarget = camera.getTarget();

		// The camera is placed at height 400 and the target at height 50 directly below, so the
		// view looks straight down. A Y-up vector would then be parallel to the view direction, so
		// the top-view up vector is passed instead.
		cameraOrigin[1] = 400.0f;
		cameraTarget[0] = cameraOrigin[0];
		cameraTarget[1] = 50.0f;
		cameraTarget[2] = cameraOrigin[2];

		float [] lookAtVect = { getTopViewUpVector().x, getTopViewUpVector().y, getTopViewUpVector().z };
		BookmarkScene bm = new BookmarkScene("__to_overhead", cameraOrigin, cameraTarget, lookAtVect,
			camera.getFieldOfViewHorz(), null);
		camera.goTo(0.5f, bm, camera.getCameraUpVector(), false, false, true, Animation.PathType.LINEAR_PLUS);
		
		// View state 1 is what toggleTopView checks to switch back to the level view.
		setViewState(1);
	}
	

	public void pan(boolean state)
	{	
		pan = state;
	}
	
	public boolean isPan()
	{
		return pan;
	}
	
	
	/*
	 * Returns the center, in XY, of the bounds of the geometric centers
	 * of the transformable items.
	 */
	public Point3f getCommonGCenterXY(Vector<Selectable> items)
	{
		float centerX;
		float centerY;
		float maxX = -Float.MAX_VALUE;
		float maxY = -Float.MAX_VALUE;
		float minX = Float.MAX_VALUE;
		float minY = Float.MAX_VALUE;
		ArrayList<Point3f> gCenters = new ArrayList<Point3f>();
		
		for (Selectable ptable : items)
		{
			if (ptable instanceof TransformableEntity)
			{
				TransformableEntity entity = (TransformableEntity)ptable;
				if (entity.getGeometricCenterPointWorld() != null)
					gCenters.add(entity.getGeometricCenterPointWorld());
			}
		}
		
		for (int x=0; x < gCenters.size(); x++)
		{
			Point3f gcenter = gCenters.get(x);
			if (gcenter.x < minX)
				minX = gcenter.x;
			if (gcenter.x > maxX)
				maxX = gcenter.x;
			if (gcenter.y < minY)
				minY = gcenter.y;
			if (gcenter.y > maxY)
				maxY = gcenter.y;
		}
		
		// This is the midpoint of the bounding box, not the mean. For example, centers at x = 2, 3
		// and 10 give 6. At least one item must be a TransformableEntity with a center. Otherwise
		// min and max keep their initial extremes and the result is not finite.
		centerX = minX + ((maxX - minX) / 2.0f);
		centerY = minY + ((maxY - minY) / 2.0f);
		
		return new Point3f(centerX, centerY, 0.0f);
	}
	
	private void setKilledYet(boolean state)
	{
		logger.info("Telling 3D renderer to close.");
		this.isKilledYet = state;
	}

	public boolean getFocusLost()
	{
		return this.focusLost;
	}

	public void setFocusLost(boolean newValue)
	{
		this.focusLost = newValue;
		
		// if focus is lost, ensure all animations have ceased
		
		if (newValue)
		{
			unscheduleLiftDown();
			unscheduleLiftUp();
			unscheduleMoveForward();
			unscheduleMoveLeft();
			unscheduleMoveRight();
			unscheduleMoveReverse();
			unscheduleRotationLeft();
			unscheduleRotationRight();
			unscheduleTiltDown();
			unscheduleTiltUp();
		}
		else
		{
			setNeedToRender();
		}
	}
	
	public Point3f getCameraPosition()
	{		
		return camera.getCameraOrigin();
	}
	
	public Point3f getCameraTarget()
	{		
		return camera.getCameraTarget();	
	}
	
	public Vector3f getCameraOrientation()
	{		
		return camera.getCameraUpVector();	
	}
	
	public Canvas3D getCanvas()
	{
		return this.canvas;
	}

	// Adds the camera to the solution through the event queue
	public synchronized void addCamera(final Solution solution)
	{
		// The command is only queued here. The camera joins the solution later, on the ICE event
		// queue.
		ICEEventQueue.scheduleEvent(new IceQueueExecutable("Add Camera to Solution Thread")
		{
			public void executeTask()
			{
				AddCameraCommand command = new AddCameraCommand(solution);
				command.scheduleExecute(null);
			}
		});
	}
	
	public synchronized void setSolution(Solution solution)
	{
		
		if (solution != this.solution)
		{
			// The camera is added only when it exists and is not already in the new solution. The
			// new solution must not be null, because a listener is registered on it next.
			if (solution != this.solution && iceCamera != null)
			{	
				if (iceCamera.getSolution() != solution)
					addCamera(solution);
			}
			
			this.solution = solution;		
			this.solution.addDataModelListener(this);
		}
	}
	
	public float getStepIncrementX()
	{
		return this.stepIncrement * this.movementMultiplierX;
	}
	
	public float getStepIncrementY()
	{
		return this.stepIncrement * this.movementMultiplierY;
	}
	
	public float getStepIncrementXY()
	{
		return Math.max(getStepIncrementX(), getStepIncrementY());
	}
	
	public float getRotationIncrement()
	{
		return (8.0f * this.rotationMultiplier);
	}
	
	public void setSpeedLabel()
	{
		if (parentFrame instanceof Render3D)
		{		
			Render3D r3d = (Render3D)parentFrame;
			// With the default multiplier of 0.005, rotation shows as ".0400", because the ".0000"
			// pattern prints no leading zero.
			r3d.getLblSpeed().setText("Speed: " + df2.format(getStepIncrementXY()) + " Rotation: " + df4.format(getRotationIncrement()));
		}		
	}
	
	public void setRotationMultiplier(float multiplier)
	{
		this.rotationMultiplier = multiplier;		
		setSpeedLabel();
	}
	
	public void setStepMultiplierX(float mulitplier)
	{
		this.movementMultiplierX = mulitplier;
		setSpeedLabel();
	}
	
	public void setStepMultiplierY(float mulitplier)
	{
		this.movementMultiplierY = mulitplier;
		setSpeedLabel();
	}
	
	public void setStepIncrement(float increment)
	{
		final float MIN = 0.1f;
		final float MAX = 55f;
		
		// The bounds are exclusive. Values of 0.1 or less, or 55 or more, are ignored without any
		// change or message. An accepted value also overwrites the per-axis translate steps.
		if (increment > MIN && increment < MAX)
		{
			this.stepIncrement = increment;		
			this.xTranslateStep=increment;
			this.yTranslateStep=increment;
			this.zTranslateStep=increment;
			setSpeedLabel();
		}
	}
	
	public void setRotationIncrement(float increment)
	{		
		this.rotationIncrement = increment;	
		this.xRotateStep=increment;
		this.yRotateStep=increment;
		setSpeedLabel();
	}
	
	public static float getFieldOfView()
	{
		// 0.61 is returned when no view instance exists.
		float result = 0.61f;
		ControlView3D c3d = ControlView3D.getControlView3D();
		if (c3d != null)
		{									
			result = c3d.env.getView().getFieldOfViewIgnoreRenderPasses();
		}
		
		return result;
	}
		
	// Converts the view's vertical field of view into a horizontal
	// field of view. The returned value is in degrees. 
	public static float getFieldOfViewHorzAngle(int viewWidth, int viewHeight)
	{
		// prevent div by zero
		int safeWidth = Math.max(30, viewWidth);
		int safeHeight = Math.max(30, viewHeight);
		
		// The stored field of view is treated as the vertical half-angle in radians, so this is 2
		// * atan(w * tan(fov) / h) converted to degrees. For example, fov 0.61 on an 800x600 view
		// gives tan 0.699, times 4/3 is 0.932, atan is about 0.750 rad, doubled is about 86
		// degrees.
		return (float)(2 * (float)Math.atan((safeWidth * Math.tan(getFieldOfView())) / safeHeight) * 180 / Math.PI);
	}
	
	public float getFieldOfViewHorzAngle()
	{
		return getFieldOfViewHorzAngle(getWidth(), getHeight());
	}
	
	public static float getCameraFieldOfViewHorzAngle()
	{
		float result = 70.0f;
		ControlView3D c3d = ControlView3D.getControlView3D();
		if (c3d != null)
		{									
			result = c3d.camera.getFieldOfViewHorz();
		}
		
		return result;
	}
		
	public void setFieldOfView(float fov)
	{
		env.getView().setFieldOfView(fov);
		setNeedToRender();
	}
	
	public void setFieldOfViewByHorzAngle(float horzAngleDegrees, int viewWidth, int viewHeight)
	{
		int safeWidth = Math.max(30, viewWidth);
		int safeHeight = Math.max(30, viewHeight);
		// Dividing by 360 instead of 180 yields the horizontal half-angle in radians. The result
		// is stored as a vertical half-angle, the inverse of getFieldOfViewHorzAngle. For example,
		// 90 degrees on 800x600 gives tan(pi/4) = 1, times 600/800 is 0.75, and atan of that is
		// 0.6435 rad.
		float angleRadians = (float)(horzAngleDegrees * Math.PI / 360);
		
		float verticleAngleRadians = (float)Math.atan((Math.tan(angleRadians) * safeHeight) / safeWidth);
		setFieldOfView(verticleAngleRadians);
	}
	
	public void setFieldOfViewByHorzAngle(float horzAngleDegrees)
	{
		setFieldOfViewByHorzAngle(horzAngleDegrees, getWidth(), getHeight());
	}
	
	public void setLastMouseInteraction()
	{
		this.lastMouseInteraction = System.nanoTime();
	}
	
	public static void setLastMouseInteractionStatic()
	{
		ControlView3D c3d = ControlView3D.getControlView3D();
		if (c3d != null)
		{			
			c3d.setLastMouseInteraction();
		}
	}
	
	public static long getLastMouseInteractionStatic()
	{
		long result = 0;
		ControlView3D c3d = ControlView3D.getControlView3D();
		if (c3d != null)
		{			
			result = c3d.lastMouseInteraction;
		}
		
		return result;
	}
	
	public void setMouse(int x, int y)
	{
		this.mouseX= x;
		this.mouseY =y;
	}
	
	public void setMousePressed(int x, int y)
	{
		this.mousePressedX= x;
		this.mousePressedY =y;
		// The point is copied so later updates to xzPoint do not move the recorded press point.
		this.xzPressPoint = new Point3f(this.xzPoint);
	}
	
	public void setInteractionMode(int mode)
	{
		// The outgoing mode is kept as prevInteractionMode before being replaced.
		this.prevInteractionMode = this.interactionMode;
		this.interactionMode = mode;
	}
	
	public int getInteractionMode()
	{
		return this.interactionMode;
	}
	
	public void setViewState(int state)
	{
		this.viewState= state;
	}
	
	public int getViewState()
	{
		return this.viewState;
	}
	
	public void markOldMouseXY()
	{
		this.oldMouseX= this.mouseX;
		this.oldMouseY =this.mouseY;
	}
	
	public void markOldXZPoint()
	{
		this.xzOldPoint= new Point3f(this.xzPoint);
	}
	
	public void markXZReleased()
	{
		this.xzReleasePoint= new Point3f(this.xzPoint);
	}
	
	public void setControlDown(boolean state)
	{		
		this.controlDown = state;
	}
	
	public void completeStamp()
	{
		// The stamp is cloned so that the original stays available. Re-setting it afterwards lets
		// the user place the same stamp again.
		Solution solutionClone = (Solution)stampableSolution.clone();
		// The floor point is passed as (x, -z, y): the 3D y and z are swapped, and z is negated,
		// for the solution's coordinates.
		solutionClone.translateBasePoint(xzReleasePoint.x, -xzReleasePoint.z, xzReleasePoint.y, false);
		solutionClone.refreshSnappableBounds();
		solutionClone.calculateSnap(solution);
		
		getCommandModule().executeAddSolutionCommand(this, solutionClone, new Point3f(), false);		
		setStampableSolution(stampableSolution);
	}	
	
	/*
	 * Cancels both the 3D stamp and any 2D operation
	 */
	public void handleCancel()
	{		
		cancelStamp();
		cancel2D();
	}
	/*
	 * For 2D space
	 */
	private void cancel2D()
	{
		IceBoxMainPanel mainPanel = IceBoxApp.getMainPanel();
		if (mainPanel != null)
			mainPanel.cancel2D();
	}
	
	/*
	 * For 3D space
	 */
	public void cancelStamp()
	{
		// The stamp and snap solutions are cleared along with their scene branches and previews,
		// and the mode returns to 5.
		stampableSolution = null;
		setInteractionMode(5);
		
		snappableSolution = null;
		stampableBranch2.removeAllChildren();
		snappableBranch2.removeAllChildren();
		destroyPreviews();
	}

	public void destroyPreviews()
	{
		previewBranch.removeAllChildren();
	}
	
	public Solution getStampableSolution()
	{
		return stampableSolution;
	}
	
	/**
	 * Handles the case where we just directly picked a material object (tile, cutout, etc).
	 * This method will do the work to select/deselect everything below those tiles/cutouts
	 * as needed.
	 *
	 * @param object The object that was picked to wholly or partially select.
	 *
	 * @return true if the special casing was handled appropriately - that is, at this point
	 *   no other method should process this object/selection to decide what to select.
	 *   false if nothing special was done with the object, and other logic may be needed to determine
	 *   what to do next.
	 */
	public boolean handleSpecialCasePick(Paintable object)
	{
		try
		{
			// If the object is a tile, let's see if it should be a partial selection
			if (object instanceof GenericTile)
			{
				AbstractWallSegment wallSegment = null;
				AbstractSubWall subWall = null;
				AbstractWallSet wallSet = null;
				GenericTile tile = (GenericTile) object;
	
				EntityObject parent = ((EntityObject) tile).getParentEntity();
	
				// This walks up to the nearest ancestor that is a wall segment. It ends at null if
				// the tile has none, and then only the tile itself can be selected.
				while (parent != null && ((parent instanceof AbstractWallSegment) == false))
				{
					parent = parent.getParentEntity();
				}
				
				if (parent != null)
				{
					wallSegment = (AbstractWallSegment) parent;
					subWall = wallSegment.getParentSubWall();
				}
				
				if (subWall != null)
				{
					wallSet = subWall.getParentWallSet();
				}
				
				// now parent is either the wall segment or null
				
				// Each repeated pick selects the next level up, starting from the tile
				EntityObject newObjectToSelect = (EntityObject) tile;
				// Each repeated pick on the same tile climbs one level: tile, then segment, then
				// sub-wall, then wall set. When the wall set is already selected, none of these
				// branches match and the selection falls back to the tile.
				if (wallSegment != null && ((EntityObject) tile).isSelected())
					newObjectToSelect = wallSegment;
				else if (wallSegment != null && subWall != null && wallSegment.isSelected())
					newObjectToSelect = subWall;
				else if (subWall != null && wallSet != null && subWall.isSelected())
					newObjectToSelect = wallSet;
				
				// Wipe out tile selections
				if (tile != null)
					((EntityObject) tile).setSelected(false);
				// All levels are cleared before the new object is selected, so only one level of
				// the chain stays selected.
				if (wallSegment != null)
					wallSegment.setSelected(false);
				if (subWall != null)
					subWall.setSelected(false);
				if (wallSet != null)
					wallSet.setSelected(false);
				
				if (newObjectToSelect != null)
				{
					selectEntity(newObjectToSelect, false);
				}
				
				return true;
			}
			else if (object instanceof GenericCutout)
			{
				((TypeableEntity)object).setSelected(false);
				return true;
			}			
		}
		catch (Exception ex)
		{
			// Any exception here is passed to the crash handler, and the method then returns
			// false.
			IceExceptionHandler.handleCrash("Fatal Error - problem in 3D picking", ex);
		}
		
		return false;
	}
	
	public Point3f getXZPoint()
	{
		return this.xzPoint;
	}
	
	public Ray getTransformedRay()
	{
		return this.transformedRay;
	}
	
	public void toggleILines()
	{
		showingILines = !showingILines;
		// The solution is marked dirty for this view's listener before the rebuild, so the toggled
		// display is regenerated.
		solution.setDirty(listenerId);
		rebuildScene();
	}
	
	public void toggle3DWires()
	{
		showing3DWires = !showing3DWires;
		solution.setDirty(listenerId);
		rebuildScene();
	}
	
	public void toggleDoorAnimation()
	{
		isDoorAnimation = !isDoorAnimation;
	}
	
	public void scheduleOpenDoors()
	{
		openDoors = true;		
		// The door animation fail-safe count is reset to 200 each time doors are scheduled.
		animationFailSafeCount = 200;
		doors = Utility3D.getDoorTileFromSelectedEntities(solution);
	}
	
	public void unscheduleOpenDoors()
	{
		openDoors = false;
	}

	@Override
	public View getView()
	{
		return env.getView();
	}

	public Xith3DEnvironment getXithEnvironment()
	{
		return env;
	}

	public void openAllAvailableDoors()
	{		
		openDoors = true;		
		animationFailSafeCount = 200;
		doors = Utility3D.getAllDoors(solution);
	}

	public void resetAllSchedulingFlags()
	{		
		animatingManager.setAnimatingState(AnimatingStateManager.AnimatingStates.ROTATE_LEFT_ON, false);
		animatingManager.setAnimatingState(AnimatingStateManager.AnimatingStates.ROTATE_RIGHT_ON, false);
		animatingManager.setAnimatingState(AnimatingStateManager.AnimatingStates.MOVE_LEFT_ON, false);
		animatingManager.setAnimatingState(AnimatingStateManager.AnimatingStates.MOVE_RIGHT_ON, false);
		animatingManager.setAnimatingState(AnimatingStateManager.AnimatingStates.MOVE_FORWARD_ON, false);
		animatingManager.setAnimatingState(AnimatingStateManager.AnimatingStates.MOVE_REVERSE_ON, false);
		animatingManager.setAnimatingState(AnimatingStateManager.AnimatingStates.MOVE_UP_ON, false);
		animatingManager.setAnimatingState(AnimatingStateManager.AnimatingStates.MOVE_DOWN_ON, false);
		animatingManager.setAnimatingState(AnimatingStateManager.AnimatingStates.TILT_UP_ON, false);
		animatingManager.setAnimatingState(AnimatingStateManager.AnimatingStates.TILT_DOWN_ON, false);		
	}
	
	public void toggleDraw2dOn3dFloor()
	{		
		m_draw2dOn3dFloor = !m_draw2dOn3dFloor;
		solution.setDirty(listenerId);
		rebuildScene();
		logger.debug("3D Developer Menu::Draw 2D On 3D Floor["+ (m_draw2dOn3dFloor ? "On" : "Off") + "]");
	}
	
	public void toggleDraw3dOrthogonal()
	{		
		m_draw3dOrthogonal = !m_draw3dOrthogonal;
		// Exactly one of the perspective and orthographic render passes is enabled at a time,
		// matching the projection policy.
		if( m_draw3dOrthogonal )
		{
			final View view = canvas.getView();
			view.setProjectionPolicy( View.ProjectionPolicy.PARALLEL_PROJECTION );
			m_prspctvRenderPass.setEnabled(false);
			m_orthoRenderPass.setEnabled(true);

			view.getTransform().setScale(75.0f);
		}
		else
		{
			canvas.getView().setProjectionPolicy(View.ProjectionPolicy.PERSPECTIVE_PROJECTION);			
			m_prspctvRenderPass.setEnabled(true);
			m_orthoRenderPass.setEnabled(false);
		}
		solution.setDirty(listenerId);
		rebuildScene();
		logger.debug("3D Developer Menu::Draw 3D Orthogonal["+ (m_draw3dOrthogonal ? "On" : "Off") + "]");
	}

	
	public void setZTranslateStep(float zStep)
	{
		this.zTranslateStep= zStep;
	}
	public void setXTranslateStep(float xStep)
	{
		this.xTranslateStep= xStep;
	}
	public void setYTranslateStep(float yStep)
	{
		this.yTranslateStep= yStep;
	}
	
	@Override
	public void setTranslationSteps(float x, float y, float z)
	{
		// This is the same lock scheduleMoveEvent takes, so it never sees x, y and z from two
		// different updates.
		synchronized(this.tempTranslationStep)
		 {
			this.tempTranslationStep.set(x, y, z);
			
			if (!inTopViewState())
			{				
				float speed = getStepIncrementXY();
			
				setXTranslateStep(Math.abs(x) * speed);
				setYTranslateStep(Math.abs(y) * speed);
				setZTranslateStep(Math.abs(z) * speed);
			}
			else
			{
				// In top view, the step scales with camera height so panning covers more floor
				// from higher up. At the overhead height of 400 the multiplier is 4, and below a
				// height of 100 it stays at 1.
				float tempMultiplier = (getCameraPosition().y / 100.0f);
				
				if (tempMultiplier < 1)
					tempMultiplier = 1;
				
				setXTranslateStep(Math.abs(x) * tempMultiplier);
				setYTranslateStep(Math.abs(y) * tempMultiplier);
				setZTranslateStep(Math.abs(z) * tempMultiplier);	
			}
		 }
	}
	
	@Override
	public void scheduleMoveEvent()
	{
		synchronized(this.tempTranslationStep)
		 {
			// Axis values within +/-0.01 count as no input. The opposite direction is always
			// unscheduled before one is scheduled, so the two directions of an axis are never
			// active together.
			if(this.tempTranslationStep.x < -0.01f)
			{
				 unscheduleMoveRight();
				 scheduleMoveLeft();
			}
			else if (this.tempTranslationStep.x > 0.01f)
			{
				unscheduleMoveLeft();
				scheduleMoveRight();
			}
			else
			{
				 unscheduleMoveLeft();
				 unscheduleMoveRight();
			}
			
			if(this.tempTranslationStep.y < -0.01f)
			{
				 unscheduleLiftUp();
				 scheduleLiftDown();
			}
			else if (this.tempTranslationStep.y > 0.01f)
			{
				unscheduleLiftDown();
				scheduleLiftUp();
			}
			else
			{
				 unscheduleLiftDown();
				 unscheduleLiftUp();
			}
			
			// Negative z means forward and positive z means reverse.
			if(this.tempTranslationStep.z < -0.01f)
			{
				 unscheduleMoveReverse();
				 scheduleMoveForward();
			}
			else if (this.tempTranslationStep.z > 0.01f)
			{
				unscheduleMoveForward();
				scheduleMoveReverse();
			}
			else
			{
				 unscheduleMoveForward();
				 unscheduleMoveReverse();
			}
		 }
	}

}
