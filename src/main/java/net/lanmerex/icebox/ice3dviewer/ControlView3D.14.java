package net.lanmerex.icebox.ice3dviewer;
import com.dalmedex.icebox.icecore.aspects.IceSelectionProvisoryAspect;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.awt.Color;
import java.awt.Point;
import java.util.HashMap;
import java.util.List;
import javax.vecmath.Point3f;
import net.lanmerex.StatusDisplayable;
import net.lanmerex.appviews.CommandInterator;
import net.lanmerex.icebox.ice3dviewer.animation.AnimatingStateManager;
import net.lanmerex.icebox.ice3dviewer.generic3dviewer.Viewer3D;
import net.lanmerex.icebox.ice3dviewer.input.ConnexionNavigatorCanvas;
import net.lanmerex.icebox.ice3dviewer.input.ConnexionNavigatorThread;
import net.lanmerex.icebox.ice3dviewer.tweakers.ControlView3DClientTweakerManager;
import net.lanmerex.icebox.ice3dviewer.tweakers.TweakerToolSet3D;
import net.lanmerex.icebox.ice3dviewer.xbox.ICEXboxController;
import net.lanmerex.icecad.Render3D;
import net.lanmerex.icelib.events.DataModelListener;
import net.lanmerex.icelib.ext3d.IceBranchGroup;
import net.lanmerex.icelib.ext3d.IceEntityGroup;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.ui.userpreferences.PropertyChangedListener;
import net.lanmerex.utilities.Utility3D;
import net.dalmedex.icebox.camera.IceCamera;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Paintable;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;
import net.dalmedex.icescenegraph.geometry.primitives.SphereGeneration;
import net.dalmedex.render.RenderingLoop;
import net.dalmedex.ui.gl.IvHudRefreshListener;
import net.dalmedex.xith.MemorySensitiveGroup;
import net.dalmedex.xith.TransformGroup;
import net.dalmedex.xith.util.debug.FxFinishesAssigner;
import net.dalmedex.xith.util.debug.FxFinishesEditor;
import net.dalmedex.xith.util.debug.FxFinishesViewer;

import org.apache.log4j.Logger;
import org.jagatoo.opengl.enums.DrawMode;
import org.jagatoo.opengl.enums.FaceCullMode;
import org.jagatoo.opengl.enums.LinePattern;
import org.jagatoo.opengl.enums.ShadeModel;
import org.jagatoo.opengl.enums.TestFunction;
import org.openmali.vecmath2.Colorf;
import org.openmali.vecmath2.Tuple3f;
import org.xith3d.loop.RenderLoop;
import org.xith3d.picking.AllPickListener;
import org.xith3d.picking.NearestPickListener;
import org.xith3d.picking.PickResult;
import org.xith3d.scenegraph.Appearance;
import org.xith3d.scenegraph.BranchGroup;
import org.xith3d.scenegraph.GroupNode;
import org.xith3d.scenegraph.Leaf;
import org.xith3d.scenegraph.LineAttributes;
import org.xith3d.scenegraph.Node;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.Switch;
import org.xith3d.utility.screenshots.ScreenshotCaptureCallback;

/**
 * The 3D view's render loop. It handles picking, data model events and input devices. One instance
 * is reachable through getControlView3D, and the static helpers do nothing while it is null.
 */
public class ControlView3D extends RenderLoop implements DataModelListener,
		StatusDisplayable, CommandInterator, NearestPickListener,
		AllPickListener, IvHudRefreshListener, ScreenshotCaptureCallback, PropertyChangedListener, ConnexionNavigatorCanvas, Viewer3D, RenderingLoop, ICEXboxController.XboxControllerListener
{
	public static boolean removeFloors = false;
	private static Logger logger = Logger.getLogger(ControlView3D.class);

	private boolean usingMouse = false;
	private volatile boolean usingKeyboard = false;

	@Override
	public void scheduleRotateEvent()
	{
		// A dead zone of ±0.0001 on each axis counts as no input. The opposite direction is
		// unscheduled before the new one is scheduled, so at most one direction per axis is
		// active.
		synchronized (tempRotationStep)
		{
			if (tempRotationStep.x < -0.0001f)
			{
				unscheduleTiltUp();
				scheduleTiltDown();
			}
			else if (tempRotationStep.x > 0.0001f)
			{
				unscheduleTiltDown();
				scheduleTiltUp();
			}
			else
			{
				unscheduleTiltDown();
				unscheduleTiltUp();
			}

			// Negative y schedules rotation right and positive y rotation left.
			if (tempRotationStep.y < -0.0001f)
			{
				unscheduleRotationLeft();
				scheduleRotationRight();
			}
			else if (tempRotationStep.y > 0.0001f)
			{
				unscheduleRotationRight();
				scheduleRotationLeft();
			}
			else
			{
				unscheduleRotationLeft();
				unscheduleRotationRight();
			}
		}
	}

	@Override
	public void setRotationSteps(float tiltStep, float turnStep)
	{
		// Tilt input is scaled to a quarter before use, so tiltStep 0.8 gives a tilt of 0.2 while
		// turnStep passes through unchanged. The sign is kept in tempRotationStep for direction;
		// the step setters get only the magnitude.
		float tiltToTurn = tiltStep * 0.25f;
		synchronized (tempRotationStep)
		{
			tempRotationStep.set(tiltToTurn, turnStep, 0);
		}
		setXRotateStep(Math.abs(tiltToTurn));
		setYRotateStep(Math.abs(turnStep));
	}

	public void setUsingKeyboard(boolean usingKeyboard)
	{
		if (usingKeyboard)
		{
			this.usingKeyboard = true;
		}
		else
		{
			// The flag is cleared only once no scheduled movement remains, so releasing one key
			// while another movement is still scheduled keeps keyboard mode on.
			if (this.usingKeyboard && !scheduledMovement())
			{
				this.usingKeyboard = false;
			}
		}
	}

	public void setUsingMouse(boolean usingMouse)
	{
		this.usingMouse = usingMouse;
	}

	public boolean isUsingMouse()
	{
		return usingMouse;
	}

	public float getCameraYaw()
	{
		return (float) this.cameraAngleH;
	}

	public float getCameraPitch()
	{
		return (float) this.cameraAngleV;
	}

	public void start3DMouse()
	{
		ConnexionNavigatorThread.getAndStartConnexionNavigatorThread();
		// The navigator thread is shared. This call points it at this view.
		ConnexionNavigatorThread.setActiveCanvas(this);
	}

	public void startXboxController()
	{
		// Does nothing when no controller instance exists.
		if (ICEXboxController.instance() != null)
		{
			ICEXboxController.instance().setActiveListener(this);
		}
	}

	public void stop3DMouse()
	{
		ConnexionNavigatorThread navigatorThread = ConnexionNavigatorThread.getConnexionNavigatorThread();
		if (navigatorThread != null)
		{
			// Waits in 50 ms steps until the thread reports it has stopped. An interrupt does not
			// end the wait, so the caller blocks until the thread finishes.
			navigatorThread.setRunning(false);
			// wait for the navigator thread to finish
			while (navigatorThread.isRunning())
			{
				try
				{
					Thread.sleep(50);
				}
				catch (InterruptedException e)
				{
				}
			}
		}
	}

	public BranchGroup getRoot()
	{
		return root;
	}

	public GroupNode getSolutionGroup()
	{
		return solutionGroup;
	}

	private enum PickMode
	{
		PICKING_TWEAKERS,
		PICKING_BOTH
	}

	private PickMode pickMode = PickMode.PICKING_BOTH;

	private static volatile boolean needToRender;
	private volatile boolean mouseInteraction = false;
	private static boolean ctrlPressed;

	private ControlView3DClientTweakerManager clientTweakerManager;

	private IceCamera iceCamera = null;

	SceneGraphShaderManager sceneGraphShaderManager = null;
	
	private BranchGroup root = new BranchGroup();
	private MemorySensitiveGroup solutionGroup = new MemorySensitiveGroup();
	private Switch floorSwitch = new Switch();

	public float getMovementMultiplierX()
	{
		return movementMultiplierX;
	}

	public float getMovementMultiplierY()
	{
		return movementMultiplierY;
	}

	private float movementMultiplierX = 1.0f;
	private float movementMultiplierY = 1.0f;

	// used for incremental rotating
	private final Point3f tempRotationStep = new Point3f();
	private float yRotateStep = 0;
	private float xRotateStep = 0;

	public void setXRotateStep(float xRotateStep)
	{
		this.xRotateStep = xRotateStep;
	}

	public void setYRotateStep(float yRotateStep)
	{
		this.yRotateStep = yRotateStep;
	}

	/**
	 * The yaw starts at -π/2 (about -1.5708 rad). Both angles are narrowed to float by the
	 * getters.
	 */
	@Deprecated
	private double cameraAngleH = -Math.PI / 2.0d;
	@Deprecated
	private double cameraAngleV = 0.0d;

	private AnimatingStateManager animatingManager = new AnimatingStateManager();

	private Solution solution;
	private int mousePressedX = 0;
	private int mousePressedY = 0;

	private Controller3D activeControler = null;

	private boolean disableRenderClock = false;

	private Scribable3D scribable = null;

	private static ControlView3D instance;
	private static boolean XithStopped;

	private static HashMap<GripShape3D, GripShape3D> gripsUpdateQueue;
	private static HashMap<TweakerToolSet3D, TweakerToolSet3D> tweakersUpdateQueue;
	private static HashMap<TransformableEntity, Boolean> selectionUpdateQueue;

	/**
	 * Marker sphere drawn at the last picked point
	 */
	private Shape3D lastDrawnPickShape = null;
	public static Color pickedShapeColor;

	private static TransformGroup debugPickedGroup;
	private static Shape3D originalPickedShape;

	private Tuple3f lastPickedPoint = null;

	/**
	 * Negative indices become 0. An index past the last child becomes -1, so with no floor
	 * children every index ends up as -1.
	 */
	public void setFloorWhichChild(int index)
	{
		if (index < 0)
		{
			index = 0;
		}
		if (index >= floorSwitch.numChildren())
		{
			index = -1;
		}
		floorSwitch.setWhichChild(index);
	}

	public void remove3DFloors()
	{
		floorSwitch.removeAllChildren();
		// The flag is reset so the floors are not removed again.
		removeFloors = false;
	}

	public SceneGraphShaderManager getSceneGraphShaderManager()
	{
		return sceneGraphShaderManager;
	}

	public void setMouseInteraction()
	{
		mouseInteraction = true;
		setLastMouseInteraction();
	}

	public static void update3dForMouseInteraction()
	{
		ControlView3D controlView3D = getControlView3D();
		if (controlView3D != null)
		{
			controlView3D.setMouseInteraction();
		}
	}

	public static void setIsAnimating(boolean isAnimating)
	{
		ControlView3D controlView3D = getControlView3D();
		if (controlView3D != null)
		{
			controlView3D.animatingManager.setAnimatingState(AnimatingStateManager.AnimatingStates.CAMERA_IS_ANIMATING, isAnimating);
		}
	}

	/**
	 * Static and volatile so any thread can request a frame without holding a reference to the
	 * view.
	 */
	public static void setNeedToRender()
	{
		needToRender = true;
	}

	public void shutdownRenderer()
	{
		setKilledYet(true);
		int millis = 0;
		// Waits until the render loop reports it stopped, for at most 11 sleeps of 100 ms (about
		// 1.1 s). The counter counts sleeps, not milliseconds. An interrupt ends the wait early,
		// and the log line is written either way.
		while(!XithStopped && millis <= 10)
		{
			try
			{
				Thread.sleep(100);
				millis++;
			}
			catch (InterruptedException e)
			{
				break;
			}
		}
		logger.info("shutdownRenderer: 3D renderer closed.");
	}

	public void setActiveWindow(boolean activeWindow)
	{
	}

	public boolean isDisableRenderClock()
	{
		return disableRenderClock;
	}

	public void setDisableRenderClock(boolean disableRenderClock)
	{
		this.disableRenderClock = disableRenderClock;
	}

	public IceCamera getIceCamera()
	{
		return iceCamera;
	}

	public static void setDirty3D(EntityObject entityObject)
	{
		ControlView3D controlView3D = getControlView3D();
		if (controlView3D != null)
		{
			entityObject.setDirty(controlView3D.getListenerId());
		}
	}

	public static void requestRebuildScene()
	{
		ControlView3D controlView3D = getControlView3D();
		if (controlView3D != null)
		{
			controlView3D.rebuildScene();
		}
	}

	/**
	 * The map is keyed by the grip itself and used as a set, so repeated requests for one grip
	 * before the next frame collapse into one entry. Readers must lock the same map object.
	 */
	public static void queueRequestToUpdate3DGripLocation(GripShape3D gripShape3D)
	{
		if (gripShape3D != null)
		{
			synchronized (gripsUpdateQueue)
			{
				gripsUpdateQueue.put(gripShape3D, gripShape3D);
			}
			setNeedToRender();
		}
	}

	public static void queueRequestToUpdateTweaker(TweakerToolSet3D tweakerToolSet3D)
	{
		if (tweakerToolSet3D != null)
		{
			synchronized (tweakersUpdateQueue)
			{
				tweakersUpdateQueue.put(tweakerToolSet3D, tweakerToolSet3D);
			}
			setNeedToRender();
		}
	}

	public static void queueRequestToUpdate3DSelectForEntity(TransformableEntity entity, boolean selected)
	{
		getAnInstance().update3DSelectForEntity(entity, selected, null);
	}

	@Override
	public void update3DSelectForEntity(Selectable aSelectable, boolean isSelected, Solution solution)
	{
		if (aSelectable instanceof TransformableEntity)
		{
			queueRequestToUpdate3DSelectForEntity((TransformableEntity)aSelectable, isSelected, solution, false);
		}
	}

	public static void queueRequestToUpdate3DSelectForEntity(TransformableEntity entity, boolean selected, Solution solution)
	{
		queueRequestToUpdate3DSelectForEntity(entity, selected, solution, false);
	}

	private static void queueRequestToUpdate3DSelectForEntity(TransformableEntity entity, boolean selected, Solution solution, boolean forceSet)
	{
		if (entity != null)
		{
			synchronized (selectionUpdateQueue)
			{
				// A request tied to another solution than the view's is dropped. Requests with no
				// solution, or made when no view exists, are always queued. A later request for
				// the same entity overwrites the earlier selected value.
				if ((solution == null) || (getControlView3D() == null) || (getControlView3D().getSolution() == solution))
				{
					selectionUpdateQueue.put(entity, selected);
				}
			}
			setNeedToRender();
		}
	}

	public void setScribable(Scribable3D scribable)
	{
		this.scribable = scribable;
	}

	public Scribable3D getScribable()
	{
		return scribable;
	}

	public static ControlView3D getControlView3D()
	{
		return instance;
	}

	@Deprecated
	public void onObjectPicked(PickResult ret, Object source, long pickID)
	{
		Leaf pickedNode = null;
		Node node = ret.getNode();
		// A CTRL node hangs directly under its Controller3D, while an ACTRL node sits two levels
		// below it. Every picked node must have a name, or this comparison throws.
		if (node.getName().equalsIgnoreCase("CTRL"))
		{
			activeControler = ((Controller3D) node.getParent());
			activeControler.highlight(true);
		}

		if (node.getName().equalsIgnoreCase("ACTRL"))
		{
			activeControler = ((Controller3D) node.getParent().getParent());
			activeControler.highlight(true);
		}

		// Only a pick with no active controller goes on to select an entity.
		if (activeControler == null)
		{
			pickedNode = (Leaf) node;
		}

		if (pickedNode != null)
		{
			Node pathNode;
			// Walks up to the nearest IceBranchGroup. If there is none, nothing is selected.
			for (pathNode = pickedNode;
				pathNode != null && !(pathNode instanceof IceBranchGroup);
				pathNode = pathNode.getParent())
			{
			}
			if (pathNode != null)
			{
				Paintable entity = ((IceBranchGroup) pathNode).getIceEntity();

				// handleSpecialCasePick gets the first chance. selectEntity runs only when it
				// returns false.
				if (!handleSpecialCasePick(entity))
				{
					selectEntity(entity, true);
				}
			}
		}
	}

	public void onPickingMissed(Object source, long pickID)
	{
		deselectStuff();
	}

	public void onObjectsPicked(List<PickResult> list, Object source, long pickID) {
		Leaf nearestPickedNode = null;
		float nearestPickDistance = Float.MAX_VALUE;
		PickResult nearestPickResult = null;

		// An empty pick deselects, but the method carries on. The tweaker search below still
		// clears the active tweaker.
		if (list.size() == 0)
		{
			deselectStuff();
		}

		if (pickMode == PickMode.PICKING_BOTH)
		{
			// the display picked Point stuff
			if (CanvasMouseListener.SHOW_LAST_PICKED_INFO && list.size() > 0)
			{
				// Only one marker is kept: the previous sphere is removed before a new one is
				// added at the first result's position.
				if (lastDrawnPickShape != null)
				{
					lastDrawnPickShape.removeFromParentGroup();
				}
				PickResult pickResult = list.get(0);
				lastPickedPoint = new Tuple3f(pickResult.getPos());
				lastDrawnPickShape = Utility3D.createSphereOrHemiGeometry(SphereGeneration.SphereType.SPHERE, 0.5, new Point3f(lastPickedPoint.getX(), lastPickedPoint.getY(), lastPickedPoint.getZ()), false);
				lastDrawnPickShape.getAppearance(true).getColoringAttributes(true).setColor(new Colorf(240.0f, 240.0f, 240.0f));
				lastDrawnPickShape.getAppearance(true).setTextureUnit(0, getGradienTexture());
				solutionGroup.addChild(lastDrawnPickShape);
				updatePickInfoLabel(lastPickedPoint);
				setNeedToRender();
			}

			if (Render3D.isShowPickingLocationsAllActive() || Render3D.isShowPickingLocationsNearestActive())
			{
				for (int i = 0; i < list.size(); i++)
				{
					Tuple3f pos = list.get(i).getPos();
					float r = 1.0f, g = 1.0f, b = 1.0f;
					// pick a random colour that is neither too light, too dark nor grey
					while((r > 0.9 && g > 0.9 && b > 0.9) || (r < 0.2 && g < 0.2 && b < 0.2) || (Math.abs(r-g) < 0.1 && Math.abs(r-b) < 0.1 && Math.abs(g-b) < 0.1))
					{
						r = (float)Math.random();
						g = (float)Math.random();
						b = (float)Math.random();
					}
					Shape3D shape = Utility3D.createSphereOrHemiGeometry(SphereGeneration.SphereType.SPHERE, 2.0, new Point3f(pos.getX(), pos.getY(), pos.getZ()), false);
					shape.getAppearance(true).getColoringAttributes(true).setColor(new Colorf(r, g, b));
					shape.getAppearance(true).setTextureUnit(0, getGradienTexture());

					solutionGroup.addChild(shape);

					// In nearest mode only the first list entry gets a sphere.
					if (Render3D.isShowPickingLocationsNearestActive())
					{
						break;
					}
				}
			}
		}

		// The tweaker search runs in both pick modes and before controller and entity selection.
		// Any tweaker hit stops controller and entity selection below.
		findPickedTweakerToolSet(list);

		if (!clientTweakerManager.hasActiveTweaker() && pickMode == PickMode.PICKING_BOTH)
		{
			findPickedActiveController(list);

			if (activeControler == null)
			{
				for (int i = 0; i < list.size(); i++)
				{
					Leaf pickedNode = list.get(i).getNode();
					// A strict comparison, so on equal distances the earlier result is kept.
					if (list.get(i).getMinimumDistance() < nearestPickDistance)
					{
						nearestPickedNode = pickedNode;
						nearestPickResult = list.get(i);
						nearestPickDistance = nearestPickResult.getMinimumDistance();
					}
				}
			}
		}
		if (nearestPickedNode != null)
		{
			executeSelectFromPick(nearestPickedNode, nearestPickResult);
		}

	}

	public void executeSelectFromPick(Node node, PickResult nearestPickResult)
	{
		Node pathNode;
		Paintable entity = null;
		pathNode = node;
		// A SuperShape maps the hit face to an entity. Without a pick result, face 0 is used.
		if (node instanceof SuperShape)
		{
			entity = (Paintable) ((SuperShape) node).getPickedEntity(nearestPickResult != null ? nearestPickResult.getFaceIndex() : 0);
		}

		if (pathNode instanceof IceEntityGroup) {
			IceEntity anIceEntity = ((IceEntityGroup) pathNode).getIceEntity();
			solution.unSelectAll();
			anIceEntity.getAspect(IceSelectionProvisoryAspect.class).setSelected(true);
			solution.fireSelectionEvents();
			setNeedToRender();
		} else {
			// Walks up to the nearest IceEntityGroup. When one is found, its entity is selected
			// below instead of the Paintable.
			for (pathNode = node; pathNode != null && !(pathNode instanceof IceEntityGroup); pathNode = pathNode.getParent()) {
			}

			if (entity == null) {
				if (pathNode != null) {
					entity = ((IceBranchGroup) pathNode).getIceEntity();
				} else {
					entity = Utility3D.getEntityFromNode(node);
				}
			}
		}

		if (pathNode != null && pathNode instanceof IceEntityGroup)
		{
			IceEntity anIceEntity = ((IceEntityGroup) pathNode).getIceEntity();
			// The selection is cleared first, so a group pick replaces the whole selection. Events
			// fire only after the new flag is set.
			solution.unSelectAll();
			anIceEntity.getAspect(IceSelectionProvisoryAspect.class).setSelected(true);
			solution.fireSelectionEvents();
			setNeedToRender();
		}
		else if (entity != null)
		{
			if (!handleSpecialCasePick(entity)) {
				selectEntity(entity, true);
			}
			setNeedToRender();
		}

		// The Ctrl debug actions are mutually exclusive: the first enabled flag in this order
		// wins.
		if (ctrlPressed && Render3D.enableUVVisionEntity)
		{

			Paintable localEntity = Utility3D.getEntityFromNode(node);
			if (localEntity != null)
			{
				Utility3D.traverseAndApplyUVVisionToShapes(localEntity.getIceBranch());
			}
		}
		else if (ctrlPressed && Render3D.enableUVVision)
		{
			Utility3D.traverseAndApplyUVVisionToShapes(node);
		}
		else if (ctrlPressed && Render3D.enableDeleteUV3s)
		{
			node.removeFromParentGroup();
		}
		else if (ctrlPressed && Render3D.enableAddNormalsToUV3s)
		{
			if (node instanceof Shape3D)
			{
				Shape3D shape = (Shape3D) node;
				Utility3D.addVisualNormalsToShape(shape);
			}
		}
		else if (ctrlPressed && Render3D.enableAddChromeToUV3s)
		{
			if (node instanceof Shape3D)
			{
				Shape3D shape = (Shape3D) node;
				Ice3dAppearance.addEnvironmentMapReflection(shape, Render3D.getChromeReflectivity(), 1.0f);
			}
		}

		if (Render3D.showPickedUV3)
		{
			if (node instanceof Shape3D)
			{
				// Builds a wireframe copy from a deep clone of the geometry. Colour data is
				// removed so the colouring attribute applies. The copy is parented at root under
				// the original's world transform so it lines up in world space. Any previous copy
				// is removed first, so only one exists.
				Shape3D originalShape = (Shape3D) node;
				Shape3D newShape = new Shape3D();
				newShape.setName("" + originalShape.getName() + " Copy");
				newShape.setGeometry(originalShape.getGeometry().cloneNodeComponent(true));
				newShape.getGeometry().setColorData(null);
				Appearance app = new Appearance();
				app.setPolygonAttributes(Ice3dAppearance.getNewOrExistingPolygonAttributes(DrawMode.LINE, FaceCullMode.NONE));
				app.setRenderingAttributes(Ice3dAppearance.getNewOrExistingRenderingAttributes(true, false, 0.0f, TestFunction.ALWAYS));
				app.setLineAttributes(new LineAttributes(3.0f, LinePattern.DASHED_DOTTED, true));
				app.setColoringAttributes(Ice3dAppearance.getNewOrExistingColoringAttributes(new Colorf(pickedShapeColor), ShadeModel.NICEST));
				newShape.setAppearance(app);

				if (debugPickedGroup != null && debugPickedGroup.getParent() != null)
				{
					debugPickedGroup.removeFromParentGroup();
				}
				debugPickedGroup = new TransformGroup();
				debugPickedGroup.setName("Picked Group");
				debugPickedGroup.setTransform(originalShape.getWorldTransform());
				debugPickedGroup.addChild(newShape);
				root.addChild(debugPickedGroup);
				originalPickedShape = originalShape;

				FxFinishesViewer.refreshUI();
				FxFinishesEditor.refreshUI();
				FxFinishesAssigner.refreshUI();
			}
		}
	}

	/**
	 * Only nodes named CTRL or ACTRL count, and the nearest one by minimum distance wins.
	 * highlight(true) is called on every closer candidate found on the way, not only the last.
	 * activeControler is left unchanged when none is found.
	 */
	protected void findPickedActiveController(List<PickResult> list)
	{
		float shortestPickDistance = Float.MAX_VALUE;
		for (int i = 0; i < list.size(); i++)
		{
			Node pickedNode = list.get(i).getNode();
			if (pickedNode.getName().equalsIgnoreCase("CTRL"))
			{
				float distance = list.get(i).getMinimumDistance();
				if (shortestPickDistance > distance)
				{
					shortestPickDistance = distance;
					activeControler = ((Controller3D) pickedNode.getParent());
					activeControler.highlight(true);
				}
			}
			if (pickedNode.getName().equalsIgnoreCase("ACTRL"))
			{
				float distance = list.get(i).getMinimumDistance();
				if (shortestPickDistance > distance)
				{
					shortestPickDistance = distance;
					activeControler = ((Controller3D) pickedNode.getParent().getParent());
					activeControler.highlight(true);
				}
			}
		}
	}

	protected void findPickedTweakerToolSet(List<PickResult> list)
	{
		float shortestPickDistance = Float.MAX_VALUE;
		// The active tweaker is cleared first, so a pick that hits no tweaker leaves none active.
		clientTweakerManager.setActiveTweaker(null);
		for (int i = 0; i < list.size(); i++)
		{
			Node pickedNode = list.get(i).getNode();
			Object userData = pickedNode.getUserData(TweakerToolSet3D.class);
			if (userData != null)
			{
				float distance = list.get(i).getMinimumDistance();
				if (shortestPickDistance > distance)
				{
					shortestPickDistance = distance;
					// The drag starts from the mouse-pressed position. A node carrying tweaker
					// user data must be a Shape3D.
					clientTweakerManager.setActiveTweaker((TweakerToolSet3D) userData);
					((TweakerToolSet3D) userData).initializeDrag3D(new Point(mousePressedX, mousePressedY), (Shape3D)pickedNode);
				}
			}
		}
	}

}
