package net.lanmerex.icebox.canvas2d;
import java.awt.event.ComponentListener;
import java.awt.event.WindowListener;
import java.awt.geom.Point2D;
import java.awt.print.Printable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Vector;

import javax.media.j3d.Transform3D;
import javax.swing.JPanel;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icecomponents.ICEProgressState;
import net.lanmerex.icelib.constants.CursorConstants;
import net.lanmerex.icelib.events.DataModelListener;
import net.lanmerex.icelib.events.LayerPropertiesListener;
import net.lanmerex.icelib.events.SelectionListener;
import net.lanmerex.icelib.events.StatusGuiInterface;
import net.lanmerex.icelib.main.ElevationEntity;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.commandmodules.CommandModuleStateListener;
import net.lanmerex.icelib.main.interactive.InteractiveIntent;
import net.lanmerex.icelib.main.interactive.InteractiveIntentClient;
import net.lanmerex.icelib.ui.userpreferences.PropertyChangedListener;
import net.lanmerex.utilities.GuiUtilities;
import net.lanmerex.utilities.IEExpertUtilities;
import net.lanmerex.utilities.IceOptionPane;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.MeasurementUtility;
import net.lanmerex.utilities.Ray;
import net.dalmedex.icecore.basemodule.baseclasses.CanBeFlippedOnY;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;
import net.dalmedex.icecore.move.moveaids.snap.BasicSnapController;
import net.dalmedex.icecore.move.moveaids.snap.EntitySnapManager;
import net.dalmedex.industry.walls.AbstractIntersection;
import net.dalmedex.industry.walls.AbstractIntersectionArm;
import net.dalmedex.industry.walls.AbstractWallSet;

public class Render2D extends JPanel implements DataModelListener, CursorConstants, WindowListener,
		Printable, Render2DInterface, ComponentListener, SelectionListener, CommandModuleStateListener,
		PropertyChangedListener, StatusGuiInterface, LayerPropertiesListener
{
	/**
	 * Only acts when exactly two entries are given. A non-wall-set entry counts as length 0.
	 * Lengths 120 and 119.5 with tolerance 1 give a difference of 0.5, so the dialog is shown and
	 * true is returned.
	 */
	public boolean noNeedToEqualize(JPanel parent, Vector selectedWallSets, double equalSegmentTolerance)
	{
		boolean ret = false;
		float len1 = 0f;
		float len2 = 0f;
		double diff = 0d;
		if (selectedWallSets.size() == 2)
		{
			Object obj = selectedWallSets.get(0);
			if (obj instanceof AbstractWallSet)
			{
				AbstractWallSet wallSet1 = (AbstractWallSet) obj;
				len1 = wallSet1.getLengthReal();
			}
			obj = selectedWallSets.get(1);
			if (obj instanceof AbstractWallSet)
			{
				AbstractWallSet wallSet2 = (AbstractWallSet) obj;
				len2 = wallSet2.getLengthReal();
			}
			diff = Math.abs(len2 - len1);
			if (diff <= equalSegmentTolerance)
			{
				String message = "Segments difference = " + MeasurementUtility.parseUnitToString(diff) +
								"\nit is aleady less than given tolerance = " +
								MeasurementUtility.parseUnitToString(equalSegmentTolerance);
				IceOptionPane.showMessageDialog(parent, message);
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * Returns null unless exactly two entries are given and an endpoint of the first meets an
	 * endpoint of the second within tolerance. A non-wall-set entry leaves its endpoints at (0,
	 * 0).
	 */
	public AbstractIntersection getIntersection(Vector selectedWallSets, float tolerance)
	{
		if (selectedWallSets != null && selectedWallSets.size() == 2)
		{
			AbstractWallSet wallSet1 = null;

			Point2D.Float[] points2D = new Point2D.Float[4];
			int i;
			for (i = 0; i < points2D.length; i++)
			{
				points2D[i] = new Point2D.Float(0f, 0f);
			}
			Point2D.Float commonPoint2D = new Point2D.Float(0f, 0f);
			for (i = 0; i < selectedWallSets.size(); i++)
			{
				Object obj = selectedWallSets.get(i);
				if (obj instanceof AbstractWallSet)
				{
					wallSet1 = (AbstractWallSet) obj;
					if (i == 0)
					{
						// save first wall set endpoints for later comparison
						Point3f point3f1 = wallSet1.getStartPoint3f();
						points2D[0].setLocation(point3f1.x, point3f1.y);
						Point3f point3f2 = wallSet1.getEndPoint3f();
						points2D[1].setLocation(point3f2.x, point3f2.y);
					}
					else if (i == 1)
					{
						// save second wall set endpoints for later comparison
						Point3f point3f1 = wallSet1.getStartPoint3f();
						points2D[2].setLocation(point3f1.x, point3f1.y);
						Point3f point3f2 = wallSet1.getEndPoint3f();
						points2D[3].setLocation(point3f2.x, point3f2.y);
					}
				}
			}

			// 1st endpoint of first segment can connect 1st or 2nd endpoint of
			// second segment
			commonPoint2D.setLocation(points2D[0]);
			boolean done = false;
			if (MathUtilities.isSamePoint(commonPoint2D, points2D[2], tolerance) ||
								MathUtilities.isSamePoint(commonPoint2D, points2D[3], tolerance))
			{
				// 1st endpoint of first segment finally connected to intersection
			}
			else
			{
				// check 2nd endpoint of first segment
				commonPoint2D.setLocation(points2D[1]);
				if (MathUtilities.isSamePoint(commonPoint2D, points2D[2], tolerance) ||
									MathUtilities.isSamePoint(commonPoint2D, points2D[3], tolerance))
				{
					// 2nd endpoint of first segment finally connected to
					// intersection
				}
				else
				{
					// neither endpoint of first segment connected to any
					// endpoint of second segment
					done = true;
				}
			}
			if (!done)
			{
				// found intersection point
				Point3f commonPoint3f = new Point3f(commonPoint2D.x, commonPoint2D.y, 0f);
				// wallSet1 holds the last wall set read, so the intersection comes from the second
				// segment. The end intersection is used whenever the start one doesn't match,
				// without a check of its own.
				AbstractWallSet ws = wallSet1;
				AbstractIntersection inc = ws.getStartIntersection();
				if (!MathUtilities.isSamePoint(inc.getBasePoint3f(), commonPoint3f, tolerance))
				{
					inc = ws.getEndIntersection();
				}
				return inc;
			}
		}
		return null;
	}

	/**
	 * Compares only the first two entries, with no size or null guard. armNumber 0 returns the
	 * shared intersection.
	 */
	public AbstractIntersection getIntersectionByNumber(Vector armWallSets, int armNumber, float tolerance)
	{
		AbstractWallSet wallSet1 = null;
		AbstractIntersection intersection = null;
		Point2D.Float[] points2D = new Point2D.Float[4];
		int i;
		for (i = 0; i < points2D.length; i++)
		{
			points2D[i] = new Point2D.Float(0f, 0f);
		}
		Point2D.Float commonPoint2D = new Point2D.Float(0f, 0f);
		for (i = 0; i < armWallSets.size(); i++)
		{
			Object obj = armWallSets.get(i);
			if (obj instanceof AbstractWallSet)
			{
				wallSet1 = (AbstractWallSet) obj;
				if (i == 0)
				{
					// save first wall set endpoints for later comparison
					Point3f point3f1 = wallSet1.getStartPoint3f();
					points2D[0].setLocation(point3f1.x, point3f1.y);
					Point3f point3f2 = wallSet1.getEndPoint3f();
					points2D[1].setLocation(point3f2.x, point3f2.y);
				}
				else if (i == 1)
				{
					// save second wall set endpoints for later comparison
					Point3f point3f1 = wallSet1.getStartPoint3f();
					points2D[2].setLocation(point3f1.x, point3f1.y);
					Point3f point3f2 = wallSet1.getEndPoint3f();
					points2D[3].setLocation(point3f2.x, point3f2.y);
				}
			}
		}

		// 1st endpoint of first segment can connect 1st or 2nd endpoint of
		// second segment
		commonPoint2D.setLocation(points2D[0]);
		boolean done = false;
		if (MathUtilities.isSamePoint(commonPoint2D, points2D[2], tolerance) ||
							MathUtilities.isSamePoint(commonPoint2D, points2D[3], tolerance))
		{
			// 1st endpoint of first segment finally connected to intersection
		}
		else
		{
			// check 2nd endpoint of first segment
			commonPoint2D.setLocation(points2D[1]);
			if (MathUtilities.isSamePoint(commonPoint2D, points2D[2], tolerance) ||
								MathUtilities.isSamePoint(commonPoint2D, points2D[3], tolerance))
			{
				// 2nd endpoint of first segment finally connected to
				// intersection
			}
			else
			{
				// neither endpoint of first segment connected to any endpoint
				// of second segment
				done = true;
			}
		}
		if (!done)
		{
			// found intersection point
			Point3f commonPoint3f = new Point3f(commonPoint2D.x, commonPoint2D.y, 0f);
			AbstractWallSet ws = wallSet1;
			AbstractIntersection tempInt = ws.getStartIntersection();
			if (!MathUtilities.isSamePoint(tempInt.getBasePoint3f(), commonPoint3f, tolerance))
			{
				tempInt = ws.getEndIntersection();
			}
			if (armNumber != 0)
			{
				AbstractIntersection inc = tempInt;
				Vector tempArms = inc.getAbstractArmsOrderedByIndexWithoutCloning();

				// Only a three-arm intersection is followed. armNumber 1 to 3 selects arm
				// armNumber-1 in index order and returns the far end of that arm's wall set.
				// Otherwise the shared intersection is returned.
				if (tempArms.size() == 3)
				{
					AbstractIntersectionArm armToFuse = (AbstractIntersectionArm) tempArms.get(armNumber - 1);
					AbstractWallSet armWallSet = armToFuse.getWallSet();
					if (armWallSet != null)
					{
						tempInt = armWallSet.getStartIntersection();
						if (tempInt == inc)
						{
							tempInt = armWallSet.getEndIntersection();
						}
					}
				}
			}
			intersection = tempInt;
		}
		return intersection;
	}

	/**
	 * Action 0 balances the selected segment against the other segment at selectedIntersection;
	 * any other action fits it to targetLength. Preconditions: selectedWallSet must own an arm of
	 * sharedIntersection, and for action 0 selectedIntersection must be non-null with an arm on a
	 * wall set that reaches sharedIntersection. Otherwise the arm index stays -1 and the arm
	 * lookups fail.
	 */
	private boolean fixSegments(AbstractWallSet selectedWallSet, AbstractIntersection sharedIntersection,
			AbstractIntersection selectedIntersection, int action, double lengthTolerance, double otherTolerance,
			float targetLength)
	{
		// Action 0 balances the selected segment against the segment shared with selectedIntersection,
		// any other action fits the selected segment to targetLength. The shared intersection is moved
		// step by step until the length error is within lengthTolerance.
		int arm2Index = -1;
		float lockedRotation = 0.0f;
		boolean solutionFound = false;
		Point3f fixedPosition3f = new Point3f();
		float fixedRotation = sharedIntersection.getZeroRotation();
		// the intersection's own base point, moved in place while searching
		Point3f variablePosition3f = sharedIntersection.getBasePoint3f();

		Vector variableArms = sharedIntersection.getAbstractArmsOrderedByIndexWithoutCloning();
		int numberOfArms = variableArms.size();
		if (numberOfArms > 0)
		{
			int tries = 200;
			float delta = .2f;
			float fixed2PullBack = 0f;
			float variable2PullBack = 0f;
			float lockedFixedPullBack = 0f;
			float lockedVariablePullBack = 0f;
			float adjacentPullBack = 0f;
			float adjacentVariablePullBack = 0f;
			int i = -1;
			int k = -1;
			int nextToLockedArmIndex = -1;
			float rotationLocked[] = new float[numberOfArms];
			for (int n = 0; n < numberOfArms; n++)
			{
				AbstractIntersectionArm arm = (AbstractIntersectionArm) variableArms.get(n);

				float rotation = arm.getWorldRotation();
				rotationLocked[n] = rotation;
				AbstractWallSet wallSet = arm.getWallSet();
				if (wallSet == selectedWallSet)
				{
					lockedRotation = rotation;
					i = n;
					lockedVariablePullBack = arm.getVariablePullBack();
					lockedFixedPullBack = arm.getPullBack() - lockedVariablePullBack;
				}
				else if (action == 0 && (wallSet.getStartIntersection() == selectedIntersection ||
									wallSet.getEndIntersection() == selectedIntersection))
				{
					k = n;
					adjacentVariablePullBack = arm.getVariablePullBack();
					adjacentPullBack = arm.getPullBack() - adjacentVariablePullBack;
				}

				// Matching within 0.001 radians picks the arm aligned with the intersection's zero
				// rotation.
				if (MathUtilities.isSameFloat(rotation, fixedRotation, 0.001f))
				{
					nextToLockedArmIndex = n;
				}
			}
			int nextToLocked2ArmIndex = -1;
			if (selectedIntersection != null)
			{
				float fixedRotation2 = selectedIntersection.getZeroRotation();
				Vector arms2 = selectedIntersection.getAbstractArmsOrderedByIndexWithoutCloning();
				int numberOfArms2 = arms2.size();
				for (int n = 0; n < numberOfArms2; n++)
				{
					AbstractIntersectionArm arm = (AbstractIntersectionArm) arms2.get(n);
					float rotation = arm.getWorldRotation();
					AbstractWallSet wallSet = arm.getWallSet();
					if (wallSet != null)
					{
						if (wallSet.getStartIntersection() == sharedIntersection ||
											wallSet.getEndIntersection() == sharedIntersection)
						{
							arm2Index = n;
							variable2PullBack = arm.getVariablePullBack();
							fixed2PullBack = arm.getPullBack() - variable2PullBack;
						}
					}
					if (MathUtilities.isSameFloat(rotation, fixedRotation2, 0.001f))
					{
						nextToLocked2ArmIndex = n;
					}
				}
			}
			boolean variableAngleIntersection2 = false;
			Point3f[] otherBasePoints3f = sharedIntersection.getBasePointsOfOtherIntersectionsInArmsOrder();
			Point3f initVariablePosition3f = new Point3f(variablePosition3f);
			AbstractIntersection farIntersection = selectedWallSet.getStartIntersection();
			if (farIntersection == sharedIntersection)
			{
				farIntersection = selectedWallSet.getEndIntersection();
			}
			if (selectedIntersection != null)
			{
				variableAngleIntersection2 = selectedIntersection.isVariableAngleIntersection();
			}
			boolean variableAngleIntersection = sharedIntersection.isVariableAngleIntersection();
			Point3f intersection2Position3f = null;
			Point3f farPosition3f = new Point3f(farIntersection.getBasePoint3f());
			// locked end of the selected segment, pulled back from the far intersection
			Point3f lockedEndPosition3f = new Point3f(farPosition3f);
			// 3.1415927 is pi, so the locked end is pulled back from the far intersection toward
			// the shared one.
			MathUtilities.changePointPosition(lockedRotation + 3.1415927f,
					sharedIntersection.getPullbackForArmDirectedOnMe(farIntersection), lockedEndPosition3f);
			// The selected segment's net length is the base-point-to-locked-end distance less the
			// locked arm's fixed and variable pullbacks.
			float currentLength = variablePosition3f.distance(lockedEndPosition3f)
					- (lockedFixedPullBack + lockedVariablePullBack);
			float lengthBase;
			if (action == 0)
			{
				intersection2Position3f = selectedIntersection.getBasePoint3f();
				// The sign of this starting difference is the first reference sign for the
				// bisection below.
				lengthBase = variablePosition3f.distance(intersection2Position3f)
						- (adjacentPullBack + adjacentVariablePullBack + fixed2PullBack + variable2PullBack)
						- currentLength;
			}
			else
			{
				lengthBase = targetLength - currentLength;
				// Adding pi reverses the move direction.
				if (lengthBase > 0.0f)
				{
					// segment has to grow, so move away from the locked end
					lockedRotation += 3.1415927f;
				}
			}
			float moveRotation = MathUtilities.normalizeRotation(lockedRotation);
			Vector variableArmsLast = sharedIntersection.getAbstractArmsOrderedByIndexWithoutCloning();

			float dynamicRotation = 0.0f;
			// Without variable angles, the arm rotation is read once and reused for every pass.
			if (!variableAngleIntersection)
			{
				dynamicRotation = ((AbstractIntersectionArm) variableArmsLast.get(i)).getWorldRotation();
			}
			float prevLength = lengthBase;
			float deltaSign = delta;
			float distance = deltaSign;
			int loop = 0;

			// Each pass restarts from the initial base point and moves it "distance" along
			// moveRotation, so steps never pile up. The search stops at 200 tries, and a miss
			// returns false.
			do
			{ // Algorithms to find the best fit length.
				variablePosition3f.set(initVariablePosition3f);
				MathUtilities.changePointPosition(moveRotation, distance, variablePosition3f);

				float length;
				float armRotation;
				// Arm angles and variable pullbacks change as the point moves, so on a
				// variable-angle intersection every arm is re-aimed at its neighbour and the
				// pullbacks are recomputed before the length is measured.
				if (variableAngleIntersection)
				{
					variableArmsLast = sharedIntersection.getAbstractArmsOrderedByIndexWithoutCloning();
					for (int n = 0; n < numberOfArms; n++)
					{
						AbstractIntersectionArm arm = (AbstractIntersectionArm) variableArmsLast.get(n);
						float rotation = MathUtilities.normalizeRotation(
								MathUtilities.calculateRotation(variablePosition3f, otherBasePoints3f[n]));

						arm.setWorldRotation(rotation);
						// The arm that started aligned with the zero rotation keeps defining the
						// reference rotation.
						if (n == nextToLockedArmIndex)
						{
							sharedIntersection.setReferenceRotation(rotation);
						}
					}
					sharedIntersection.calculateVariablePullBacks();

					AbstractIntersectionArm workArm = (AbstractIntersectionArm) variableArmsLast.get(i);
					length = lockedFixedPullBack + workArm.getVariablePullBack();
					armRotation = workArm.getWorldRotation();
				}
				else
				{
					length = lockedFixedPullBack + lockedVariablePullBack;
					armRotation = dynamicRotation;
				}

				float lengthToLockedEnd = MathUtilities.calculateNextPoint(armRotation, length, variablePosition3f)
									.distance(lockedEndPosition3f);
				float lengthError;
				if (action == 0)
				{
					float lengthToIntersection2 = variablePosition3f.distance(intersection2Position3f);
					float adjacentArmPullBack;
					if (variableAngleIntersection)
					{
						adjacentArmPullBack = adjacentPullBack
								+ ((AbstractIntersectionArm) variableArmsLast.get(k)).getVariablePullBack();
					}
					else
					{
						adjacentArmPullBack = adjacentPullBack + adjacentVariablePullBack;
					}
					float arm2PullBack;
					// The far intersection's arm is also re-aimed each pass, so its pullback
					// tracks the moving point.
					if (variableAngleIntersection2)
					{
						float rotation = MathUtilities.normalizeRotation(
								MathUtilities.calculateRotation(intersection2Position3f, variablePosition3f));
						AbstractIntersectionArm arm2 = (AbstractIntersectionArm) selectedIntersection
								.getAbstractArmsOrderedByIndexWithoutCloning().get(arm2Index);
						arm2.setWorldRotation(rotation);
						if (arm2Index == nextToLocked2ArmIndex)
						{
							selectedIntersection.setReferenceRotation(rotation);
						}
						selectedIntersection.calculateVariablePullBacks();
						arm2PullBack = fixed2PullBack + arm2.getVariablePullBack();
					}
					else
					{
						arm2PullBack = fixed2PullBack + variable2PullBack;
					}
					// The error is the other segment's net length minus the selected segment's
					// length, and it reaches zero when the two are equal.
					lengthError = lengthToIntersection2 - adjacentArmPullBack - arm2PullBack - lengthToLockedEnd;
				}
				else
				{
					lengthError = targetLength - lengthToLockedEnd;
				}

				// On success, variablePosition3f (the intersection's own base point) is left at
				// the matching position.
				if (Math.abs(lengthError) <= lengthTolerance)
				{
					solutionFound = true;
					fixedPosition3f.set(variablePosition3f);
				}
				loop++;
				if (!solutionFound && loop < tries)
				{
					// Based on the error, recalculate a new distance to test
					if (((prevLength < 0) && (lengthError < 0)) || ((prevLength > 0) && (lengthError > 0)))
					{ // Same sign as the reference length: continue in the same direction
						prevLength = lengthError;
						distance += deltaSign;
					}
					else
					{ // Changing signs, which is a cue that the optimum has
						// been passed. Step back to the previous position and
						// halve the step, closing in on the solution.
						distance = distance - deltaSign;
						deltaSign = deltaSign / 2;
						distance = distance + deltaSign;
					}
				}
			}
			while ((solutionFound == false) && (loop < tries));
		}
		return solutionFound;
	}

	/**
	 * Returns a copy, unlike getMouseDraggedWorld, which hands out the live field.
	 */
	public Point3f getMouseDraggedWorldPoint()
	{
		return new Point3f(this.mouseDraggedWorld);
	}

	public Point3f getMousePressedWorldPoint()
	{
		return new Point3f(this.mousePressedWorld);
	}

	/**
	 * Intent and client are always cleared together.
	 */
	public void removeInteractiveIntent()
	{
		this.interactiveIntent = null;
		this.interactiveIntentClient = null;
	}

	/**
	 * Only acts for tool 5 with a stampable solution. The repaint at the end runs in every case.
	 */
	public void flipOnY(float angle)
	{
		if (this.tool == 5 && this.stampableSolution != null)
		{
			CanBeFlippedOnY flippableEntity = IEExpertUtilities.getOneFlippableEntitySelected(this.stampableSolution);
			if (flippableEntity != null)
			{
				flippableEntity.flip(angle);
			}
			this.stampableSolution.setDirtyForSolutionRedraw();
			this.stampableSolution.draw2D(this.listenerId, this.stampable2DNode);
			// The redraw happens before the node is moved back to the cursor position.
			this.stampable2DNode.pseudoTranslate(new Vector3f(this.cursorWorld));
			if (IceBoxMainPanel.snapState)
			{
				BasicSnapController controller = new EntitySnapManager();
				// A first initialize just tests for snappables. The controller is then
				// re-initialized against a solved clone, so the preview snaps the flipped
				// geometry.
				controller.initialize(this.solution, this.stampableSolution, false, false);
				if (controller.hasSnappables())
				{
					// snap against a solved copy of the flipped stampable
					snappableSolution = (Solution) this.stampableSolution.clone();
					snappableSolution.solve();
					snappableSolution.setDirtyForSolutionRedraw();
					redrawSnappableSolution();
					controller.clearSnappables();
					controller.clearTargets();
					controller.initialize(this.solution, snappableSolution, true, true);
					// With no snappables, the previous preview controller stays in place.
					this.snapPreviewController = controller;
				}
			}
		}
		this.repaint();
	}

	private float current3DLineHeight = 0.0f;

	private int tool = 0;

	private int listenerId;

	private Solution solution;

	private Ice2DRootNode solution2DNode;

	private Ice2DRootNode stampable2DNode;

	private Point3f mousePressedWorld;
	private Point3f mouseDraggedWorld;
	private Point3f mousePreviousDragWorld = new Point3f();
	private Point3f mouseReleasedWorld;
	private Point3f cursorWorld = new Point3f();
	private boolean pseudoMoveStarted = false;

	private InteractiveIntentClient interactiveIntentClient;
	private InteractiveIntent interactiveIntent;

	private Matrix4f nodePseudoMoveMatrix;
	private Vector3f nodePseudoMoveVector;

	private Transform3D viewScaleTransform;

	private Transform3D pseudoTranslateTransform;

	public static final Vector3f VIEW_POSITIVE_RAY_DIRECTION = new Vector3f(0f, 0f, 1f);

	private Solution stampableSolution;

	private boolean routing3D = false;

	public static Solution snappableSolution;

	private BasicSnapController snapPreviewController;

	private ArrayList<Preview> previews = new ArrayList<Preview>();

	private final Runnable repaintRunnable = new Runnable()
	{
		public void run()
		{
			Render2D.this.repaint();
		}
	};

	private boolean enableMouseEvents = true;

	public float getCurrent3DLineHeight()
	{
		return current3DLineHeight;
	}

	/**
	 * Repaints so the new height shows at once. setRouting3D does not repaint.
	 */
	public void setCurrent3DLineHeight(float current3dLineHeight)
	{
		this.current3DLineHeight = current3dLineHeight;
		this.repaint();
	}

	public boolean isRouting3D()
	{
		return routing3D;
	}

	public void setRouting3D(boolean route3d)
	{
		this.routing3D = route3d;
	}

	@SuppressWarnings("unchecked")
	public void displayMessage(Collection<ICEProgressState> states)
	{
		GuiUtilities.runInEventDispatchThread(this.repaintRunnable);
	}

	public void endStatusDisplay(Collection<ICEProgressState> states)
	{
		GuiUtilities.runInEventDispatchThread(this.repaintRunnable);
	}

	@SuppressWarnings("unchecked")
	public void startProgress(Collection<ICEProgressState> states)
	{
		GuiUtilities.runInEventDispatchThread(this.repaintRunnable);
	}

	@SuppressWarnings("unchecked")
	public void updateProgress(Collection<ICEProgressState> states)
	{
		GuiUtilities.runInEventDispatchThread(this.repaintRunnable);
	}

	public ElevationEntity getElevationUnderCursorPoint()
	{
		// The picker gets a copy, so cursorWorld itself is never passed to it.
		Point3f cursorWorldCopy = new Point3f(this.cursorWorld.x, this.cursorWorld.y, this.cursorWorld.z);
		// The ray runs along +Z from the cursor.
		Ray viewPlaneRay = new Ray(cursorWorldCopy, Render2D.VIEW_POSITIVE_RAY_DIRECTION);
		Selectable selectable = this.solution2DNode.pickForPortal(viewPlaneRay, cursorWorldCopy);
		// A pick that isn't an ElevationEntity yields null, the same as no pick at all.
		if ((selectable != null) && ElevationEntity.class.isAssignableFrom(selectable.getClass()))
		{
			return (ElevationEntity) selectable;
		}
		return null;
	}

	public Ice2DContainer getElevationNodeUnderCursorPoint()
	{
		ElevationEntity elevationEntity = this.getElevationUnderCursorPoint();
		if (elevationEntity != null)
		{
			return elevationEntity.getElevationNode();
		}
		return null;
	}

	public Transform3D getScreenScale()
	{
		return this.viewScaleTransform;
	}

	public void setEnableMouseEvents(boolean enableMouseEvents)
	{
		this.enableMouseEvents = enableMouseEvents;
	}

	public boolean isEnableMouseEvents()
	{
		return enableMouseEvents;
	}

	/**
	 * Returns the live field, so a caller that changes the point changes this panel's state.
	 */
	public Point3f getMousePressedWorld()
	{
		return mousePressedWorld;
	}

	/**
	 * Copies into the existing point, so the caller's instance is not kept.
	 */
	public void setMousePreviousDragWorld(Point3f point3f)
	{
		this.mousePreviousDragWorld.set(point3f);
	}

	public Point3f getMousePreviousDragWorld()
	{
		return mousePreviousDragWorld;
	}

	public void setPseudoMoveStarted(boolean pseudoMoveStarted)
	{
		this.pseudoMoveStarted = pseudoMoveStarted;
	}

	/**
	 * Stores the given list itself rather than a copy.
	 */
	public void setPreviews(ArrayList<Preview> previews)
	{
		this.previews = previews;
	}

	public Point3f getMouseDraggedWorld()
	{
		return mouseDraggedWorld;
	}

	public void setPseudoTranslateTransform(Transform3D pseudoTranslateTransform)
	{
		this.pseudoTranslateTransform = pseudoTranslateTransform;
	}

	public Vector3f getNodePseudoMoveVector()
	{
		return nodePseudoMoveVector;
	}

	public void setNodePseudoMoveMatrix(Matrix4f nodePseudoMoveMatrix)
	{
		this.nodePseudoMoveMatrix = nodePseudoMoveMatrix;
	}

	public Matrix4f getNodePseudoMoveMatrix()
	{
		return nodePseudoMoveMatrix;
	}

	public void setNodePseudoMoveVector(Vector3f nodePseudoMoveVector)
	{
		this.nodePseudoMoveVector = nodePseudoMoveVector;
	}

	public Point3f getMouseReleasedWorld()
	{
		return mouseReleasedWorld;
	}

	public BasicSnapController getSnapController()
	{
		return this.snapPreviewController;
	}
}
