/*
 * Builds a jointed skeleton of SkeletonNode objects, one per PerceptionNeuron.PerceptionNeuronId
 * value, and feeds it live position data on each real-time update. From that data it produces
 * scene-graph shapes, gesture states, a camera view and a published message. updateRealTimeData
 * reads six floats per node and chains node matrices down from the hips through the calibration
 * pivot, offset and inverse view matrix. It can then turn and shift the rig so its head follows
 * the headset, run gesture analysis and recompute both camera matrices. updateRealTimeSceneGraph
 * later moves the spheres, axes and bones built by get3DModel, and handleCameraMovement pushes the
 * stored camera matrices out. Flagged nodes keep a three-entry ring of past positions and
 * rotations and write the entity's g_movement and g_direction fields.
 */
package com.dalmedex.icebox.engine3d.neuron;

import com.dalmedex.icebox.engine3d.SceneGraphTransmitter;
import com.dalmedex.icebox.engine3d.neuron.gestures.ArmGesture;
import com.dalmedex.icebox.engine3d.neuron.gestures.ClickGesture;
import com.dalmedex.icebox.engine3d.neuron.gestures.GestureBase;
import com.dalmedex.icebox.engine3d.neuron.gestures.IndexFingerMove;
import com.dalmedex.icebox.engine3d.neuron.gestures.InitiateWallGesture;
import com.dalmedex.icebox.engine3d.neuron.gestures.MiddleFingerMove;
import com.dalmedex.icebox.engine3d.neuron.gestures.PinkyFingerMove;
import com.dalmedex.icebox.engine3d.neuron.interaction.NeuronEventBroadcaster;
import com.dalmedex.icebox.engine3d.neuron.interaction.messages.NeuronSkeletonDataMessage;
import com.dalmedex.icebox.engine3d.neuron.poses.Gestures;
import com.dalmedex.icebox.engine3d.vr.OpenVRLibrary;
import com.dalmedex.icebox.engine3d.vr.OpenVRLibraryDialog;
import com.dalmedex.polyhedron.math.Plane3d;
import com.dalmedex.polyhedron.utils.PolyhedronPlaneUtilities;

import java.util.ArrayList;
import java.util.Vector;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;

import net.lanmerex.icebox.ice3dviewer.CameraOverride;
import net.lanmerex.icebox.ice3dviewer.ControlView3D;
import net.lanmerex.icebox.ice3dviewer.Ice3dAppearance;
import net.lanmerex.icebox.ice3dviewer.Xith3DViewTransform;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.Utility3D;
import net.dalmedex.icebox.utilities.ImagePool;
import net.dalmedex.icescenegraph.geometry.primitives.SphereGeneration;
import net.dalmedex.pubsub.BroadcastException;
import net.dalmedex.vecmath.MathLibraryConversions;

import org.jagatoo.opengl.enums.DrawMode;
import org.jagatoo.opengl.enums.FaceCullMode;
import org.jagatoo.opengl.enums.LinePattern;
import org.jagatoo.opengl.enums.TestFunction;
import org.openmali.vecmath2.Colorf;
import org.xith3d.scenegraph.Appearance;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.LineArray;
import org.xith3d.scenegraph.LineAttributes;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.Transform3D;
import org.xith3d.scenegraph.TransformGroup;

/**
 * Display a skeleton and transmit it's data
 * 
 */
public class PerceptionNeuronEntity extends TransformableEntity implements CameraOverride, ControlView3D.RealTimeEntity
{
	/**
	 * Converts incoming centimetres to inches, so 254 cm of displacement becomes 100.
	 */
	private final static double CM_TO_INCH = (1.0 / 2.54);

	/**
	 * Set by preCopyCommand and cleared by the next call to either addToCutSolution overload, so
	 * exactly one such call is skipped after a copy starts.
	 */
	private boolean copying = false;

	/**
	 * Indexed by node ordinal, like nodes; each group holds one joint sphere and, when axes are
	 * shown, that joint's rotation group.
	 */
	private TransformGroup[] neuronTGs;
	/**
	 * Built only when PerceptionNeuronDialog.showNeuronAxes is true at the time get3DModel runs;
	 * otherwise it stays null together with crossShapes.
	 */
	private TransformGroup[] neuronRotTGs;
	private Shape3D[] neuronShapes;
	/**
	 * Three axis lines per joint, stored at 3 * node + axis, so node 2's green (second) axis sits
	 * at index 7.
	 */
	private Shape3D[] crossShapes;
	private SkeletonNode skeleton;
	/**
	 * Flat lookup of every skeleton node by enum ordinal; skeleton is the same object as the hips
	 * entry and is the root of the tree.
	 */
	private SkeletonNode[] nodes;
	/**
	 * Written by calculateCameraOrientation after each update with data and applied to the view by
	 * handleCameraMovement; it is identity until the first such update.
	 */
	private Transform3D currentViewTransformXith;
	/**
	 * Stays null until calculateCameraOrientation runs for the first time.
	 */
	private Matrix4d currentViewTransformUnigine;
	/**
	 * Passed to PerceptionNeuron.getPositionData to select whose data is read; -1 until
	 * setAvatarIndex is called.
	 */
	private int avatarIndex = -1;
	private Group group;

	/**
	 * Calibration inputs read each update: the skeleton is turned by pivotRotation.z about
	 * pivotLocation and then shifted by offsetDistance; resetCalibration zeroes all three.
	 */
	private Point3d pivotLocation = new Point3d();
	private Point3d offsetDistance = new Point3d();
	private Vector3d pivotRotation = new Vector3d();
	private GestureBase[] gestures;
	private Gestures advancedGestures; 
	/**
	 * Entity-wide gesture fields written by SkeletonNode.calculateGestures; with several flagged
	 * nodes, the last flagged node visited in the tree walk sets the final values.
	 */
	GestureBase.GestureProximity g_proximity = GestureBase.GestureProximity.None;
	GestureBase.GestureMovement g_movement = GestureBase.GestureMovement.Stationary;
	GestureBase.GestureMovementDirection g_direction = GestureBase.GestureMovementDirection.MoveHorizontal;

	/**
	 * True only while the latest updateRealTimeData found position data; updateRealTimeSceneGraph
	 * does nothing while it is false.
	 */
	private boolean hasAvatarData = false;

	/**
	 * Rebuilt every update when the headset controls the rig, and otherwise left as it was.
	 */
	private Matrix4d correctionMatrix = new Matrix4d();
	private boolean floorIntersectionValid = false;
	private Point3d floorIntersection = new Point3d();
	/**
	 * The z = 0 plane, shared by all instances, that the right index finger's ray is tested
	 * against.
	 */
	private static Plane3d floorPlane = new Plane3d(0.0, 0.0, 1.0, 0.0);
	
	/**
	 * One-shot request: set by rememberHeadNow and consumed by the next update with data, which
	 * copies the head's world position into calibratedHeadPosition.
	 */
	private boolean requestRememberHead = false;
	private Point3d calibratedHeadPosition = new Point3d();
	
	/**
	 * Returns the live array, so callers see each later update's values.
	 */
	public SkeletonNode[] getNodes ()
	{
		return nodes;
	}

	public PerceptionNeuronEntity(String id, TypeObject parentType,
			OptionObject parentOption)
	{
		// createSkeleton runs before registration, so the node tree exists before any real-time
		// update can reach this entity.
		super(id, parentType, parentOption);
		createSkeleton();
		ControlView3D.registerRealTimeEntity(this);
		correctionMatrix.setIdentity();
	}

	/**
	 * The new entity builds and registers its own skeleton in its constructor; buildClone then
	 * copies the pose values into it.
	 */
	@Override
	public Object clone()
	{
		return buildClone(new PerceptionNeuronEntity(getId(), currentType, currentOption));
	}
	
	public PerceptionNeuronEntity buildClone(PerceptionNeuronEntity neuron)
	{
		super.buildClone(neuron);
		// Both trees come from createSkeleton, so children line up one to one and copyFrom fills
		// the existing nodes in place.
		neuron.skeleton.copyFrom(this.skeleton);
		return neuron;
	}
	
	@Override
	public boolean contributeToAutofloorBounds()
	{
		return false;
	}

	/**
	 * Arms the copying flag before the superclass copy runs, so the addToCutSolution call that
	 * follows skips the superclass work.
	 */
	@Override
	public void preCopyCommand()
	{
		copying = true;
		super.preCopyCommand();
	}

	@Override
	public boolean draw3D()
	{
		return true;
	}

	@Override
	public void addToCutSolution(Solution cutSolution, Vector cuttingFaces)
	{
		// Whether skipped or not, the flag is cleared afterwards, so only the first cut after
		// preCopyCommand is suppressed.
		if (!copying)
		{
			super.addToCutSolution(cutSolution, cuttingFaces);
		}
		copying = false;
	}

	@Override
	public void addToCutSolution(Vector wallList, Vector wallLocationList, Solution currentAisleCutSolution, boolean mergeSettings)
	{
		if (!copying)
		{
			super.addToCutSolution(wallList, wallLocationList, currentAisleCutSolution, mergeSettings);
		}
		copying = false;
	}

	/**
	 * Detaches every shape under the scene-graph write lock, then clears group so a later
	 * get3DModel rebuilds everything from scratch.
	 */
	@Override
	public void destroy3D()
	{
		try
		{
			ControlView3D.getWriteLock();

			// A null group means get3DModel never built shapes, so the arrays are null as well and
			// are not touched.
			if (group != null)
			{
				// crossShapes and neuronRotTGs are created together, so this one check guards both
				// arrays.
				if (crossShapes != null)
				{
					for (int i = 0; i < crossShapes.length; i++)
					{
						if (crossShapes[i] != null)
							crossShapes[i].removeFromParentGroup();
						crossShapes[i] = null;
					}
					for (int i = 0; i < neuronRotTGs.length; i++)
					{
						if (neuronRotTGs[i] != null)
							neuronRotTGs[i].removeFromParentGroup();
						neuronRotTGs[i] = null;
					}
					crossShapes = null;
					neuronRotTGs = null;
				}
				for (int i = 0; i < neuronTGs.length; i++)
				{
					if (neuronShapes[i] != null)
						neuronShapes[i].removeFromParentGroup();
					if (neuronTGs[i] != null)
						neuronTGs[i].removeFromParentGroup();
					
					neuronShapes[i] = null;
					neuronTGs[i] = null;
				}
				// Bones hang directly under group rather than under the joint groups, so they are
				// removed by walking the node tree.
				skeleton.destroyShapes();

				neuronShapes = null;
				neuronTGs = null;
			}
			group = null;
		} finally
		{
			// Released in finally so an exception during removal cannot leave the write lock held.
			ControlView3D.releaseWriteLock();
		}
		// Runs after the lock has been released.
		super.destroy3D();
	}

	@Override
	public void handlePreDelete()
	{
		// Undoes the viewpoint entry that setAvatarIndex added, keyed by the same avatar index
		// string.
		PerceptionNeuronDialog.removeViewpointChoice("" + this.avatarIndex);
		SceneGraphTransmitter.removePerceptionNeuronEntity(this);
		ControlView3D.unregisterRealTimeEntity(this);
		super.handlePreDelete();
	}

	/**
	 * Creates one node per enum value and links them into a tree rooted at the hips: both legs and
	 * the spine hang off the hips, and the neck and both shoulders hang off SPINE_3. Each hand has
	 * five three-joint fingers.
	 */
	public void createSkeleton()
	{
		currentViewTransformXith = new Transform3D();
		currentViewTransformXith.setIdentity();

		// Every node must get its entity before any addChild call, because addChild reads
		// neuronEntity.nodes to decide which children are gesture-tracked.
		nodes = new SkeletonNode[PerceptionNeuron.PerceptionNeuronId.values().length];
		for (int i = 0; i < nodes.length; i++)
		{
			nodes[i] = new SkeletonNode();
			nodes[i].setEntity(this);
		}

		// right leg
		skeleton = nodes[PerceptionNeuron.PerceptionNeuronId.NEURON_HIPS.ordinal()];
		// Child order sets the depth-first visiting order used by calculatePositions,
		// calculateGestures and the bone methods.
		skeleton.addChild(nodes[PerceptionNeuron.PerceptionNeuronId.NEURON_RIGHT_UP_LEG.ordinal()]);
		nodes[PerceptionNeuron.PerceptionNeuronId.NEURON_RIGHT_UP_LEG.ordinal()].addChild(nodes[PerceptionNeuron.PerceptionNeuronId.NEURON_RIGHT_LEG.ordinal()]);
		nodes[PerceptionNeuron.PerceptionNeuronId.NEURON_RIGHT_LEG.ordinal()].addChild(nodes[PerceptionNeuron.PerceptionNeuronId.NEURON_RIGHT_FOOT.ordinal()]);
		// left leg
		skeleton.addChild(nodes[PerceptionNeuron.PerceptionNeuronId.NEURON_LEFT_UP_LEG.ordinal()]);
		nodes[PerceptionNeuron.PerceptionNeuronId.NEURON_LEFT_UP_LEG.ordinal()].addChild(nodes[PerceptionNeuron.PerceptionNeuronId.NEURON_LEFT_LEG.ordinal()]);
		nodes[PerceptionNeuron.PerceptionNeuronId.NEURON_LEFT_LEG.ordinal()].addChild(nodes[PerceptionNeuron.PerceptionNeuronId.NEURON_LEFT_FOOT.ordinal()]);

		// spine
		skeleton.addChild(nodes[PerceptionNeuron.PerceptionNeuronId.NEURON_SPINE.ordinal()]);
		nodes[PerceptionNeuron.PerceptionNeuronId.NEURON_SPINE.ordinal()].addChild(nodes[PerceptionNeuron.PerceptionNeuronId.NEURON_SPINE_1.ordinal()]);
		nodes[PerceptionNeuron.PerceptionNeuronId.NEURON_SPINE_1.ordinal()].addChild(nodes[PerceptionNeuron.PerceptionNeuronId.NEURON_SPINE_2.ordinal()]);
		nodes[PerceptionNeuron.PerceptionNeuronId.NEURON_SPINE_2.ordinal()].addChild(nodes[PerceptionNeuron.PerceptionNeuronId.NEURON_SPINE_3.ordinal()]);
		nodes[PerceptionNeuron.PerceptionNeuronId.NEURON_SPINE_3.ordinal()].addChild(nodes[PerceptionNeuron.PerceptionNeuronId.NEURON_NECK.ordinal()]);
		nodes[PerceptionNeuron.PerceptionNeuronId.NEURON_NECK.ordinal()].addChild(nodes[PerceptionNeuron.PerceptionNeuronId.NEURON_HEAD.ordinal()]);

		// right arm
		nodes[PerceptionNeuron.PerceptionNeuronId.NEURON_SPINE_3.ordinal()].addChild(nodes[PerceptionNeuron.PerceptionNeuronId.NEURON_RIGHT_SHOULDER.ordinal()]);
		// The right arm chain is linked before the left, so in the tree walk every left-arm node
		// is visited after every right-arm node.
		nodes[PerceptionNeuron.PerceptionNeuronId.NEURON_RIGHT_SHOULDER.ordinal()].addChild(nodes[PerceptionNeuron.PerceptionNeuronId.NEURON_RIGHT_ARM.ordinal()]);
		nodes[PerceptionNeuron.PerceptionNeuronId.NEURON_RIGHT_ARM.ordinal()].addChild(nodes[PerceptionNeuron.PerceptionNeuronId.NEURON_RIGHT_FORE_ARM.ordinal()]);
		nodes[PerceptionNeuron.PerceptionNeuronId.NEURON_RIGHT_FORE_ARM.ordinal()].addChild(nodes[PerceptionNeuron.PerceptionNeuronId.NEURON_RIGHT_HAND.ordinal()]);
		nodes[PerceptionNeuron.PerceptionNeuronId.NEURON_RIGHT_HAND.ordinal()].addChild(nodes[PerceptionNeuron.PerceptionNeuronId.NEURON_RIGHT_HAND_THUMB_1.ordinal()]);
		nodes[PerceptionNeuron.PerceptionNeuronId.NEURON_RIGHT_HAND_THUMB_1.ordinal()].addChild(nodes[PerceptionNeuron.PerceptionNeuronId.NEURON_RIGHT_HAND_THUMB_2.ordinal()]);
		nodes[PerceptionNeuron.PerceptionNeuronId.NEURON_RIGHT_HAND_THUMB_2.ordinal()].addChild(nodes[PerceptionNeuron.PerceptionNeuronId.NEURON_RIGHT_HAND_THUMB_3.ordinal()]);
		nodes[PerceptionNeuron.PerceptionNeuronId.NEURON_RIGHT_HAND.ordinal()].addChild(nodes[PerceptionNeuron.PerceptionNeuronId.NEURON_RIGHT_HAND_INDEX_1.ordinal()]);
		nodes[PerceptionNeuron.PerceptionNeuronId.NEURON_RIGHT_HAND_INDEX_1.ordinal()].addChild(nodes[PerceptionNeuron.PerceptionNeuronId.NEURON_RIGHT_HAND_INDEX_2.ordinal()]);
		nodes[PerceptionNeuron.PerceptionNeuronId.NEURON_RIGHT_HAND_INDEX_2.ordinal()].addChild(nodes[PerceptionNeuron.PerceptionNeuronId.NEURON_RIGHT_HAND_INDEX_3.ordinal()]);
		nodes[PerceptionNeuron.PerceptionNeuronId.NEURON_RIGHT_HAND.ordinal()].addChild(nodes[PerceptionNeuron.PerceptionNeuronId.NEURON_RIGHT_HAND_MIDDLE_1.ordinal()]);
		nodes[PerceptionNeuron.PerceptionNeuronId.NEURON_RIGHT_HAND_MIDDLE_1.ordinal()].addChild(nodes[PerceptionNeuron.PerceptionNeuronId.NEURON_RIGHT_HAND_MIDDLE_2.ordinal()]);
		nodes[PerceptionNeuron.PerceptionNeuronId.NEURON_RIGHT_HAND_MIDDLE_2.ordinal()].addChild(nodes[PerceptionNeuron.PerceptionNeuronId.NEURON_RIGHT_HAND_MIDDLE_3.ordinal()]);
		nodes[PerceptionNeuron.PerceptionNeuronId.NEURON_RIGHT_HAND.ordinal()].addChild(nodes[PerceptionNeuron.PerceptionNeuronId.NEURON_RIGHT_HAND_RING_1.ordinal()]);
		nodes[PerceptionNeuron.PerceptionNeuronId.NEURON_RIGHT_HAND_RING_1.ordinal()].addChild(nodes[PerceptionNeuron.PerceptionNeuronId.NEURON_RIGHT_HAND_RING_2.ordinal()]);
		nodes[PerceptionNeuron.PerceptionNeuronId.NEURON_RIGHT_HAND_RING_2.ordinal()].addChild(nodes[PerceptionNeuron.PerceptionNeuronId.NEURON_RIGHT_HAND_RING_3.ordinal()]);
		nodes[PerceptionNeuron.PerceptionNeuronId.NEURON_RIGHT_HAND.ordinal()].addChild(nodes[PerceptionNeuron.PerceptionNeuronId.NEURON_RIGHT_HAND_PINKY_1.ordinal()]);
		nodes[PerceptionNeuron.PerceptionNeuronId.NEURON_RIGHT_HAND_PINKY_1.ordinal()].addChild(nodes[PerceptionNeuron.PerceptionNeuronId.NEURON_RIGHT_HAND_PINKY_2.ordinal()]);
		nodes[PerceptionNeuron.PerceptionNeuronId.NEURON_RIGHT_HAND_PINKY_2.ordinal()].addChild(nodes[PerceptionNeuron.PerceptionNeuronId.NEURON_RIGHT_HAND_PINKY_3.ordinal()]);

		// left arm
		nodes[PerceptionNeuron.PerceptionNeuronId.NEURON_SPINE_3.ordinal()].addChild(nodes[PerceptionNeuron.PerceptionNeuronId.NEURON_LEFT_SHOULDER.ordinal()]);
		nodes[PerceptionNeuron.PerceptionNeuronId.NEURON_LEFT_SHOULDER.ordinal()].addChild(nodes[PerceptionNeuron.PerceptionNeuronId.NEURON_LEFT_ARM.ordinal()]);
		nodes[PerceptionNeuron.PerceptionNeuronId.NEURON_LEFT_ARM.ordinal()].addChild(nodes[PerceptionNeuron.PerceptionNeuronId.NEURON_LEFT_FORE_ARM.ordinal()]);
		nodes[PerceptionNeuron.PerceptionNeuronId.NEURON_LEFT_FORE_ARM.ordinal()].addChild(nodes[PerceptionNeuron.PerceptionNeuronId.NEURON_LEFT_HAND.ordinal()]);
		nodes[PerceptionNeuron.PerceptionNeuronId.NEURON_LEFT_HAND.ordinal()].addChild(nodes[PerceptionNeuron.PerceptionNeuronId.NEURON_LEFT_HAND_THUMB_1.ordinal()]);
		nodes[PerceptionNeuron.PerceptionNeuronId.NEURON_LEFT_HAND_THUMB_1.ordinal()].addChild(nodes[PerceptionNeuron.PerceptionNeuronId.NEURON_LEFT_HAND_THUMB_2.ordinal()]);
		nodes[PerceptionNeuron.PerceptionNeuronId.NEURON_LEFT_HAND_THUMB_2.ordinal()].addChild(nodes[PerceptionNeuron.PerceptionNeuronId.NEURON_LEFT_HAND_THUMB_3.ordinal()]);
		nodes[PerceptionNeuron.PerceptionNeuronId.NEURON_LEFT_HAND.ordinal()].addChild(nodes[PerceptionNeuron.PerceptionNeuronId.NEURON_LEFT_HAND_INDEX_1.ordinal()]);
		nodes[PerceptionNeuron.PerceptionNeuronId.NEURON_LEFT_HAND_INDEX_1.ordinal()].addChild(nodes[PerceptionNeuron.PerceptionNeuronId.NEURON_LEFT_HAND_INDEX_2.ordinal()]);
		nodes[PerceptionNeuron.PerceptionNeuronId.NEURON_LEFT_HAND_INDEX_2.ordinal()].addChild(nodes[PerceptionNeuron.PerceptionNeuronId.NEURON_LEFT_HAND_INDEX_3.ordinal()]);
		nodes[PerceptionNeuron.PerceptionNeuronId.NEURON_LEFT_HAND.ordinal()].addChild(nodes[PerceptionNeuron.PerceptionNeuronId.NEURON_LEFT_HAND_MIDDLE_1.ordinal()]);
		nodes[PerceptionNeuron.PerceptionNeuronId.NEURON_LEFT_HAND_MIDDLE_1.ordinal()].addChild(nodes[PerceptionNeuron.PerceptionNeuronId.NEURON_LEFT_HAND_MIDDLE_2.ordinal()]);
		nodes[PerceptionNeuron.PerceptionNeuronId.NEURON_LEFT_HAND_MIDDLE_2.ordinal()].addChild(nodes[PerceptionNeuron.PerceptionNeuronId.NEURON_LEFT_HAND_MIDDLE_3.ordinal()]);
		nodes[PerceptionNeuron.PerceptionNeuronId.NEURON_LEFT_HAND.ordinal()].addChild(nodes[PerceptionNeuron.PerceptionNeuronId.NEURON_LEFT_HAND_RING_1.ordinal()]);
		nodes[PerceptionNeuron.PerceptionNeuronId.NEURON_LEFT_HAND_RING_1.ordinal()].addChild(nodes[PerceptionNeuron.PerceptionNeuronId.NEURON_LEFT_HAND_RING_2.ordinal()]);
		nodes[PerceptionNeuron.PerceptionNeuronId.NEURON_LEFT_HAND_RING_2.ordinal()].addChild(nodes[PerceptionNeuron.PerceptionNeuronId.NEURON_LEFT_HAND_RING_3.ordinal()]);
		nodes[PerceptionNeuron.PerceptionNeuronId.NEURON_LEFT_HAND.ordinal()].addChild(nodes[PerceptionNeuron.PerceptionNeuronId.NEURON_LEFT_HAND_PINKY_1.ordinal()]);
		nodes[PerceptionNeuron.PerceptionNeuronId.NEURON_LEFT_HAND_PINKY_1.ordinal()].addChild(nodes[PerceptionNeuron.PerceptionNeuronId.NEURON_LEFT_HAND_PINKY_2.ordinal()]);
		nodes[PerceptionNeuron.PerceptionNeuronId.NEURON_LEFT_HAND_PINKY_2.ordinal()].addChild(nodes[PerceptionNeuron.PerceptionNeuronId.NEURON_LEFT_HAND_PINKY_3.ordinal()]);
	}

	/**
	 * Builds the shapes once and caches them in group; later calls return the same group until
	 * destroy3D clears it.
	 */
	@Override
	public Group get3DModel()
	{
		if (group == null)
		{
			// Layout: group holds one transform group per joint containing that joint's sphere and
			// optional rotation group with three axis lines, and the bones are added directly to
			// group.
			group = new Group();
			// create all the shapes
			neuronShapes = new Shape3D[PerceptionNeuron.PerceptionNeuronId.values().length];
			// Sized like nodes so that index i always refers to the same joint in both arrays.
			neuronTGs = new TransformGroup[neuronShapes.length];

			// The axes setting is read only here, so changing it later has no effect until the
			// model is rebuilt.
			if (PerceptionNeuronDialog.showNeuronAxes)
			{
				neuronRotTGs = new TransformGroup[neuronShapes.length];
				crossShapes = new Shape3D[neuronShapes.length * 3];
			}
			for (int i = 0; i < neuronShapes.length; i++)
			{
				// geometry

				neuronShapes[i] = Utility3D.createSphereOrHemiGeometry(SphereGeneration.SphereType.SPHERE, 0.2f, new Point3f(0.0f, 0.0f, 0.0f), false);

				// appearance
				if (i == PerceptionNeuron.PerceptionNeuronId.NEURON_LEFT_HAND.ordinal())
				{
					// The left-hand sphere is coloured differently from every other joint.
					neuronShapes[i].getAppearance(true).getColoringAttributes(true).setColor(new Colorf(0.0f, 1.0f, 0.0f));

				}
				else
				{
					neuronShapes[i].getAppearance(true).getColoringAttributes(true).setColor(new Colorf(0.8f, 0.78f, 0.5f));
				}
				// All spheres share the gradient texture from ControlView3D as texture unit 0.
				neuronShapes[i].getAppearance(true).setTextureUnit(0, ControlView3D.getGradienTexture());

				// The rotation group starts as identity; updateRealTimeSceneGraph later gives it
				// the joint's rotation without any translation.
				if (crossShapes != null)
				{
					neuronRotTGs[i] = new TransformGroup();
					Transform3D rotTransform = new Transform3D();
					rotTransform.setIdentity();
					neuronRotTGs[i].setTransform(rotTransform);
				}

				// transform
				neuronTGs[i] = new TransformGroup();
				// Starts as identity; updateRealTimeSceneGraph sets only its translation, to the
				// joint position.
				Transform3D transform = new Transform3D();
				transform.setIdentity();
				neuronTGs[i].setTransform(transform);

				if (crossShapes != null)
				{
					// create axis
					for (int j = 0; j < 3; j++)
					{
						// Each axis is a single two-point line segment.
						LineArray la = new LineArray(2);
						la.setCoordinate(0, 0.0f, 0.0f, 0.0f);

						if (j == 0)
							la.setCoordinate(0, 2.0f, 0.0f, 0.0f);
						else if (j == 1)
							la.setCoordinate(0, 0.0f, 2.0f, 0.0f);
						else if (j == 2)
							la.setCoordinate(0, 0.0f, 0.0f, 2.0f);

						Shape3D axis = new Shape3D(la);
						Appearance appearance = new Appearance();
						// The three axes are coloured red, green and blue in the order j = 0, 1,
						// 2.
						appearance.setLineAttributes(new LineAttributes(2.0f, LinePattern.SOLID, true));

						if (j == 0)
							appearance.setColoringAttributes(Ice3dAppearance.getNewOrExistingColoringAttributes(Colorf.RED));
						else if (j == 1)
							appearance.setColoringAttributes(Ice3dAppearance.getNewOrExistingColoringAttributes(Colorf.GREEN));
						else if (j == 2)
							appearance.setColoringAttributes(Ice3dAppearance.getNewOrExistingColoringAttributes(Colorf.BLUE));

						axis.setAppearance(appearance);
						// Kept in crossShapes so that destroy3D can detach each axis.
						crossShapes[3 * i + j] = axis;
						neuronRotTGs[i].addChild(axis);
					}
					// Nesting the axes under the joint group makes them share the joint's
					// translation and add the joint's rotation.
					neuronTGs[i].addChild(neuronRotTGs[i]);
				}

				// add shape to transform
				neuronTGs[i].addChild(neuronShapes[i]);

				// add transform to parent transform
				group.addChild(neuronTGs[i]);
			}

			// create the shapes for the skeleton
			skeleton.createBoneShapes(group);
		}

		// Returns null only if building failed; otherwise the cached group.
		return group;
	}

	@Override
	public void draw3D(Group parentTG, int visitID)
	{
		super.draw3D(parentTG, visitID);
	}

	/**
	 * Per-frame pipeline: read data, chain the node matrices, optionally snap the rig to the
	 * headset, compute the floor hit and gestures, update the dialog, recompute the camera and
	 * publish. hasAvatarData is cleared first, so a disconnect or missing data also stops
	 * scene-graph updates.
	 */
	@Override
	public void updateRealTimeData()
	{
		hasAvatarData = false;

		if (PerceptionNeuron.isConnected() == false)
			return;

		// Expects six floats per node in enum order: x, y, z displacement in centimetres, then x,
		// y, z rotation in degrees.
		float[] positionData = PerceptionNeuron.getPositionData(avatarIndex);

		if (positionData == null)
		{
			return;
		}

		// Set before any node is touched; each path below this point runs to the end of the
		// method.
		hasAvatarData = true;

		// set all the node positions
		for (int i = 0; i < nodes.length; i++)
		{
			// The matrix is reset here, but calculatePositions replaces it with a new object
			// derived from the parent anyway.
			nodes[i].matrix.setIdentity();
			// displacement is x,y,z
			nodes[i].displacement = new Point3d(positionData[i * 6 + 0] * CM_TO_INCH, positionData[i * 6 + 1] * CM_TO_INCH, positionData[i * 6 + 2] * CM_TO_INCH);
			// rotation is x,y,z in degrees
			nodes[i].rotation = new Vector3d(Math.toRadians(positionData[i * 6 + 3]), Math.toRadians(positionData[i * 6 + 4]), Math.toRadians(positionData[i * 6 + 5]));
		}
		// calculate the matrix, position for each node

		Matrix4d parentMatrix = new Matrix4d();
		// Matrices are multiplied on the right, so a point is transformed from the last factor
		// back to the first: inverse view, move pivot to origin, turn about z, move back, then add
		// offset.
		parentMatrix.setIdentity();
	
		// offset of the pivot from the origin
		Matrix4d translationPivotOriginOffsetMatrix = new Matrix4d();
		translationPivotOriginOffsetMatrix.setIdentity();
		translationPivotOriginOffsetMatrix.setTranslation(new Vector3d(offsetDistance));

		// a pivot location is our live location of the center of the neuron suit
		Matrix4d translationPivotMatrix = new Matrix4d();
		translationPivotMatrix.setIdentity();
		translationPivotMatrix.setTranslation(new Vector3d(pivotLocation));
		
		// inverse to move back from
		Matrix4d translationPivotInverseMatrix = new Matrix4d(translationPivotMatrix);
		translationPivotInverseMatrix.invert();

		// rotation at pivot spot to adjust for feet being off a bit
		Matrix4d pivotRotationMatrix = new Matrix4d();
		pivotRotationMatrix.setIdentity();
		pivotRotationMatrix.rotZ(pivotRotation.z);

		// apply in correct order
		parentMatrix.mul(translationPivotOriginOffsetMatrix);
		// Example: pivot (10,0,0) with a quarter-turn maps the point (11,0,0) to (1,0,0), then
		// (0,1,0), then back to (10,1,0), and the offset is added last.
		parentMatrix.mul(translationPivotMatrix);
		parentMatrix.mul(pivotRotationMatrix);
		parentMatrix.mul(translationPivotInverseMatrix);
	 
		// apply current view to it as well
		parentMatrix.mul(Xith3DViewTransform.getInverseViewMatrix4d());

		// do the rest now
		skeleton.calculatePositions(parentMatrix);

		// Captured after calculatePositions but before the headset correction, so the stored head
		// position is the uncorrected one.
		if (requestRememberHead)
		{
			requestRememberHead = false;
			calibratedHeadPosition.set(getNodePositionInWorldSpace(PerceptionNeuron.PerceptionNeuronId.NEURON_HEAD));
		}

		// Both values stay at zero unless the headset branch runs; they are only reported to the
		// dialog.
		Vector3d headDirection = new Vector3d();
		double angleOfCorrection = 0.0;
		
		// Turns the whole rig about the vertical axis so the skeleton's head faces the headset's
		// direction, then slides it horizontally so the head sits under the headset.
		if (OpenVRLibraryDialog.headsetControlsNeuronPosition())
		{
			Matrix4d vrCameraIceSpace = OpenVRLibrary.getHeadsetIceWorldMatrix();
			Matrix4d neuronHeadIceSpace = new Matrix4d();
			neuronHeadIceSpace.setIdentity();
			neuronHeadIceSpace.mul(new Matrix4d(this.getEntWorldSpaceMatrix()));
			neuronHeadIceSpace.mul(nodes[PerceptionNeuron.PerceptionNeuronId.NEURON_HEAD.ordinal()].matrix);

			// get vector for forward direction of camera
			Vector3d vrCameraDirection = OpenVRLibrary.getIceSpaceCameraForwardDirection(vrCameraIceSpace);
			// The same helper is applied to the head matrix so that both forward vectors are taken
			// in the same way.
			Vector3d neuronHeadDirection = OpenVRLibrary.getIceSpaceCameraForwardDirection(neuronHeadIceSpace);
			// compute angle difference based on forward vectors
			vrCameraDirection.z = 0.0;
			// Flattening both vectors to the floor plane makes the angle depend only on heading,
			// not on pitch.
			neuronHeadDirection.z = 0.0;

			vrCameraDirection.normalize();
			neuronHeadDirection.normalize();
			
			// acos gives radians in the range 0 to pi with no sign; rotZ below takes this value
			// directly, and only angleOfCorrection is converted to degrees.
			double angleDegrees = Math.acos(vrCameraDirection.dot(neuronHeadDirection));
			Vector3d zUp = new Vector3d(0.0, 0.0, 1.0);

			// flip sign based on handedness
			Vector3d cross = new Vector3d();
			// zUp × camera is the camera heading turned a quarter-turn counter-clockwise. Example:
			// camera (1,0,0) and head (0,1,0) give pi/2, the cross is (0,1,0), the dot is 1, so
			// the angle becomes -pi/2, which turns (0,1,0) onto (1,0,0).
			cross.cross(zUp, vrCameraDirection);
			if (cross.dot(neuronHeadDirection) > 0) // wrong answer, it's the other direction 
				angleDegrees = -angleDegrees;
			
			angleOfCorrection = Math.toDegrees(angleDegrees);
			
			// build matrix that rotates the neuron rig by that angle around z
			Matrix4d rotateRigHeadMatrix = new Matrix4d();
			rotateRigHeadMatrix.setIdentity();
			rotateRigHeadMatrix.rotZ(angleDegrees);
			
			// get the head position in world space (it's at the pivot of the head)
			Matrix4d moveToHeadPositionMatrix = new Matrix4d();
			moveToHeadPositionMatrix.setIdentity();
			// With a Vector3d argument, set builds a pure translation to the head position.
			moveToHeadPositionMatrix.set(new Vector3d(neuronHeadIceSpace.m03, neuronHeadIceSpace.m13, neuronHeadIceSpace.m23));

			Matrix4d moveToHeadPositionInverseMatrix = new Matrix4d(moveToHeadPositionMatrix);
			moveToHeadPositionInverseMatrix.invert();
			
			// horizontal offset from the neuron head to the headset
			Point3d basePosition = new Point3d(vrCameraIceSpace.m03, vrCameraIceSpace.m13, vrCameraIceSpace.m23);
			// Only the horizontal gap is used, so the rig is never lifted or lowered to meet the
			// headset.
			headDirection = new Vector3d(basePosition);
			headDirection.sub(new Vector3d(neuronHeadIceSpace.m03, neuronHeadIceSpace.m13, neuronHeadIceSpace.m23));
			headDirection.z = 0.0;

			// The combined matrix turns points about the head position and then adds the
			// horizontal gap; the order of the multiplications fixes the head in place during the
			// turn.
			correctionMatrix.setIdentity();
			correctionMatrix.setTranslation(headDirection);
			correctionMatrix.mul(moveToHeadPositionMatrix);
			correctionMatrix.mul(rotateRigHeadMatrix);
			correctionMatrix.mul(moveToHeadPositionInverseMatrix);

			// Both the cached position and the matrix are corrected, so bones, spheres and
			// children read the same corrected pose.
			for (int i = 1; i < nodes.length; i++) // skip 0
			{
				correctionMatrix.transform(nodes[i].position);
				Matrix4d workingMatrix = new Matrix4d();
				workingMatrix.setIdentity();
				workingMatrix.mul(correctionMatrix);
				workingMatrix.mul(nodes[i].matrix);
				nodes[i].matrix.set(workingMatrix);
			}

		}
		
		// Must follow the correction so that the finger ray uses this frame's final positions.
		calculateRightHandPointingIntersectionWithFloor();

		// calculate gestures
		if (advancedGestures == null)
		{
			// Created lazily on the first update with data and reused afterwards.
			advancedGestures = new Gestures();
		}
		// At this point each node's gestureMovement and gestureRotation still hold the previous
		// frame's values, because calculateGestures runs only on the next line.
		advancedGestures.update(this);
		// Needs calculatePositions to have run first, because that call creates and fills the
		// history rings that calculateGestures reads.
		skeleton.calculateGestures();

		/***************************************************************************/
		/* GESTURES */

		if (gestures == null)
		{
			// Indexed by GestureId ordinal, so reordering that enum changes which slot each
			// gesture occupies.
			gestures = new GestureBase[GestureId.values().length];
			gestures[GestureId.ARM_STATIONARY.ordinal()] = new ArmGesture(this);
			gestures[GestureId.INDEX_FINGER_MOVED.ordinal()] = new IndexFingerMove(this);
			gestures[GestureId.MIDDLE_FINGER_MOVED.ordinal()] = new MiddleFingerMove(this);
			gestures[GestureId.PINKY_FINGER_MOVED.ordinal()] = new PinkyFingerMove(this);
			gestures[GestureId.INITIATED_WALL.ordinal()] = new InitiateWallGesture(this);
			gestures[GestureId.CLICKED.ordinal()] = new ClickGesture(this);
		}

		// All six states are sampled before any is exhausted, so the dialog shows this frame's raw
		// states.
		boolean armDelay = gestures[GestureId.ARM_STATIONARY.ordinal()].isHappening();
		boolean indexFingerMove = gestures[GestureId.INDEX_FINGER_MOVED.ordinal()].isHappening();
		boolean middleFingerMove = gestures[GestureId.MIDDLE_FINGER_MOVED.ordinal()].isHappening();
		boolean pinkyFingerMove = gestures[GestureId.PINKY_FINGER_MOVED.ordinal()].isHappening();
		boolean initiateWallMove = gestures[GestureId.INITIATED_WALL.ordinal()].isHappening();
		boolean clickMove = gestures[GestureId.CLICKED.ordinal()].isHappening();
		
		PerceptionNeuronDialog.setArmGestureStatus(armDelay);
		PerceptionNeuronDialog.setIndexFingerGestureStatus(indexFingerMove);
		PerceptionNeuronDialog.setMiddleFingerGestureStatus(middleFingerMove);
		PerceptionNeuronDialog.setPinkyFingerGestureStatus(pinkyFingerMove);
		PerceptionNeuronDialog.setWallGestureStatus(initiateWallMove);
		PerceptionNeuronDialog.setClickGestureStatus(clickMove);
		
		// Only the first matching branch runs: an arm hold with an index move wins over middle,
		// then pinky, then wall, then click. Only the triggered gesture is exhausted; the arm
		// gesture is left alone.
		if (armDelay && indexFingerMove)
		{
			// index move and menu click
			gestures[GestureId.INDEX_FINGER_MOVED.ordinal()].setExhausted();
			// The index finger selects choice 0 in the dialog's second step.
			PerceptionNeuronDialog.executeStep2Static(0);
		}
		else if (armDelay && middleFingerMove)
		{
			// middle move and menu click
			gestures[GestureId.MIDDLE_FINGER_MOVED.ordinal()].setExhausted();
			// The middle finger selects choice 1.
			PerceptionNeuronDialog.executeStep2Static(1);
		
		}
		else if (armDelay && pinkyFingerMove)
		{
			// pinky move and menu click
			gestures[GestureId.PINKY_FINGER_MOVED.ordinal()].setExhausted();
			// The pinky branch also passes 1.
			PerceptionNeuronDialog.executeStep2Static(1);
				
		}
		else if (initiateWallMove)
		{
			// Wall and click are only exhausted here; no dialog action is run for them.
			gestures[GestureId.INITIATED_WALL.ordinal()].setExhausted();
		}
		else if (clickMove)
		{
			gestures[GestureId.CLICKED.ordinal()].setExhausted();
		}
		
		// World positions come from the entity's world matrix applied to the corrected node
		// positions.
		Point3d hipsLocation = getNodePositionInWorldSpace(PerceptionNeuron.PerceptionNeuronId.NEURON_HIPS);
		Point3d headLocation = getNodePositionInWorldSpace(PerceptionNeuron.PerceptionNeuronId.NEURON_HEAD);

		Vector3d hipsRotation = nodes[PerceptionNeuron.PerceptionNeuronId.NEURON_HIPS.ordinal()].rotation;
		
		// When the headset branch did not run, headDirection and angleOfCorrection are zero.
		PerceptionNeuronDialog.updateNodePositionsLabels ( getAvatarIndex(), hipsLocation, headLocation, headDirection, angleOfCorrection, pivotLocation, offsetDistance, pivotRotation, hipsRotation);

		// update camera
		calculateCameraOrientation();
		
		// transmit skeleton data
		try
		{
			// Published on every update with data; failures are collected in the exception and
			// printed, so the frame still completes.
			NeuronEventBroadcaster.get().publish("Neuron Skeleton Updated", new NeuronSkeletonDataMessage(this));
		}
		catch ( BroadcastException e )
		{
			for ( Throwable t : e.getThrowables() )
			{
				t.printStackTrace();
			}
		}
	}

	/**
	 * returns the current head view direction just as it would be rendered in the scene
	 */
	private Vector3d getCurrentHeadViewDirection()
	{
		Matrix4d neuronHeadMatrix = new Matrix4d();
		neuronHeadMatrix.setIdentity();
		neuronHeadMatrix.mul(new Matrix4d(this.getEntWorldSpaceMatrix()));
		neuronHeadMatrix.mul(nodes[PerceptionNeuron.PerceptionNeuronId.NEURON_HEAD.ordinal()].matrix);

		neuronHeadMatrix.m00 *= -1;
		neuronHeadMatrix.m10 *= -1;
		neuronHeadMatrix.m20 *= -1;

		neuronHeadMatrix.m02 *= -1;
		neuronHeadMatrix.m12 *= -1;
		neuronHeadMatrix.m22 *= -1;
		Vector3d forwardVector = new Vector3d(neuronHeadMatrix.m02,neuronHeadMatrix.m12,neuronHeadMatrix.m22);
		return forwardVector;
	}

	/**
	 * Casts a ray from the second right-index joint through the third and stores where it meets
	 * the z = 0 plane. Positions are the entity-local node positions, not world positions.
	 */
	private void calculateRightHandPointingIntersectionWithFloor()
	{
		Vector3d finger = new Vector3d(nodes[PerceptionNeuron.PerceptionNeuronId.NEURON_RIGHT_HAND_INDEX_3.ordinal()].position);
		finger.sub(nodes[PerceptionNeuron.PerceptionNeuronId.NEURON_RIGHT_HAND_INDEX_2.ordinal()].position);
		// Example: joint 2 at (0,0,10) and joint 3 at (0,0,9) give the direction (0,0,-1), and the
		// ray meets the plane at the origin in front of the finger.
		finger.normalize();
		
		Point3d intersection = new Point3d();
		double t = PolyhedronPlaneUtilities.rayPlaneIntersectionParametric (floorPlane, nodes[PerceptionNeuron.PerceptionNeuronId.NEURON_RIGHT_HAND_INDEX_2.ordinal()].position, finger, intersection);
		// Only hits in front of the finger count; otherwise the last stored point is kept but
		// marked invalid.
		if (t > 0.0 )
		{
			floorIntersectionValid = true;
			floorIntersection.set(intersection);
		}
		else
			floorIntersectionValid = false;
	}
	/**
	 * Returns the live point, which changes on the next update.
	 */
	public Point3d getFloorIntersection()
	{
		return floorIntersection;
	}
	public boolean isFloorIntersectionValid()
	{
		return floorIntersectionValid;
	}
	/**
	 * Works on a copy, so the node's own position is never changed.
	 */
	public Point3d getNodePositionInWorldSpace(PerceptionNeuron.PerceptionNeuronId node)
	{
		Point3d temp = new Point3d(nodes[node.ordinal()].position);
		Matrix4d world = new Matrix4d(this.getEntWorldSpaceMatrix());
		world.transform(temp);
		return temp;
	}

	/**
	 * Returns the joint's local -x axis carried into world space. Matrix4d.transform on a Vector3d
	 * ignores translation, and the result is not normalized.
	 */
	public Vector3d getNodeDirectionInWorldSpace(PerceptionNeuron.PerceptionNeuronId node)
	{
		Vector3d vec = new Vector3d(-1.0,0.0,0.0);
		// getMatrix hands back the live matrix; it is only read here.
		Matrix4d nodeMat = nodes[node.ordinal()].getMatrix();

		nodeMat.transform (vec);
		Matrix4d world = new Matrix4d(this.getEntWorldSpaceMatrix());
		world.transform(vec);
		return vec;
	}


	/**
	 * Moves the shapes from get3DModel to the positions of the last updateRealTimeData; it runs
	 * only when that update found data and the model exists.
	 */
	@Override
	public void updateRealTimeSceneGraph()
	{
		if (this.hasAvatarData && group != null)
		{
			// bounds are dynamic, must update the  spatial bounds
			ControlView3D.updateBounds(iceBranch);
			
			// update the lines
			skeleton.updateBoneShapes();

			// Only the translation is replaced; each joint group's rotation stays identity, so the
			// spheres never rotate.
			for (int i = 0; i < neuronTGs.length; i++)
			{
				Transform3D position = new Transform3D(neuronTGs[i].getTransform());
				// The scene graph takes float points, so each coordinate is narrowed from double.
				position.setTranslation(new org.openmali.vecmath2.Point3f((float) ( nodes[i].position.x), (float) (nodes[i].position.y), (float) (nodes[i].position.z)));
				neuronTGs[i].setTransform(position);
			}
			// Axes exist only when get3DModel built them with axes enabled.
			if (crossShapes != null)
			{
				// set all the rotations TGs
				for (int i = 0; i < neuronRotTGs.length; i++)
				{
					// Copies the node matrix and clears its translation, so the axes take only the
					// joint's orientation and get their position from the parent joint group.
					Matrix4d rotMatrix = new Matrix4d(nodes[i].matrix);
					rotMatrix.setTranslation(new Vector3d(0.0, 0.0, 0.0));
					// need to transform from xMath to xith
					Transform3D rotTransform = new Transform3D(neuronRotTGs[i].getTransform());
					// Converts the javax.vecmath matrix into the Xith matrix type the transform
					// expects.
					rotTransform.set(MathLibraryConversions.toXithMatrix4f(rotMatrix));
					neuronRotTGs[i].setTransform(rotTransform);
				}
			}
		}
	}

	/**
	 * Returns null before get3DModel has built the group or after destroy3D has cleared it.
	 */
	@Override
	public ArrayList<Shape3D> provideShapes ()
	{
		ArrayList<Shape3D> shapeList;
		
		if (group != null)
		{
			shapeList = Utility3D.collectActiveShapes(group);		
			return shapeList;
		}
		return null;
	}

	/**
	 * Produces two camera matrices from the head joint: one combined with the current view matrix
	 * for the 3D view, and one without it with its translation scaled to meters.
	 */
	private void calculateCameraOrientation()
	{
		Matrix4d viewTransformMatrix = new Matrix4d();
		Matrix4d viewTransformMatrixUnigine = new Matrix4d();
		// apply matrixes to get the final
		viewTransformMatrix.setIdentity();
		viewTransformMatrixUnigine.setIdentity();

		// get centered head position
		Matrix4d neuronHeadMatrix = new Matrix4d();
		neuronHeadMatrix.setIdentity();

		// Order: current view matrix, then entity world matrix, then head matrix; each is
		// right-multiplied in turn.
		viewTransformMatrix.mul(Xith3DViewTransform.getViewMatrix4d());

		neuronHeadMatrix.mul(new Matrix4d(this.getEntWorldSpaceMatrix()));

		neuronHeadMatrix.mul(nodes[PerceptionNeuron.PerceptionNeuronId.NEURON_HEAD.ordinal()].matrix);

		// fix handedness
		neuronHeadMatrix.m00 *= -1;
		// Negating the first and third columns equals a 180-degree turn about the head's local y
		// axis, so the local x and z axes reverse while y and the translation stay as they were.
		neuronHeadMatrix.m10 *= -1;
		neuronHeadMatrix.m20 *= -1;

		neuronHeadMatrix.m02 *= -1;
		neuronHeadMatrix.m12 *= -1;
		neuronHeadMatrix.m22 *= -1;

		viewTransformMatrix.mul(neuronHeadMatrix);

		// This is what handleCameraMovement later puts on the 3D view.
		currentViewTransformXith.set(MathLibraryConversions.toXithMatrix4f(viewTransformMatrix));
		
		// Starts from the flipped head matrix alone, without the view matrix.
		viewTransformMatrixUnigine.set(neuronHeadMatrix);
		// Only the translation column is scaled, so a head 100 inches along x ends up at 2.54; the
		// rotation part is unchanged.
		final double INCH_TO_METER = 0.0254f;
		
		viewTransformMatrixUnigine.m03 *= INCH_TO_METER;
		viewTransformMatrixUnigine.m13 *= INCH_TO_METER;
		viewTransformMatrixUnigine.m23 *= INCH_TO_METER;
		// The field refers to this new matrix object, which is rebuilt on every call.
		currentViewTransformUnigine = viewTransformMatrixUnigine;
	}
	
	/**
	 * Returns true whenever a connection exists, whether or not this entity's avatar has data.
	 */
	@Override
	public boolean hasCameraControl()
	{
		if (true == PerceptionNeuron.isConnected())
		{
			return true;
		}
		return false;
	}

	@Override
	public void handleCameraMovement()
	{
		// update 3dview
		ControlView3D.getControlView3D().getView().setTransform(currentViewTransformXith);

		// Sends the matrix stored by the last calculateCameraOrientation; before the first update
		// with data this is still null.
		SceneGraphTransmitter.requestUpdateNeuronViewMatrix(currentViewTransformUnigine);
	}

	/**
	 * Each call adds a viewpoint choice for the new index; handlePreDelete removes the choice for
	 * whatever index is current at deletion.
	 */
	public void setAvatarIndex (int avatarIndex)
	{
		this.avatarIndex = avatarIndex;
		PerceptionNeuronDialog.addViewpointChoice("" + this.avatarIndex);
	}
	public int getAvatarIndex() { return this.avatarIndex; }

	/**
	 * Copies the values, so the caller's point can be reused afterwards.
	 */
	public void setPivotLocation (Point3d pivotLocation)
	{
		this.pivotLocation.set(pivotLocation);
	}

	/**
	 * Stores only the horizontal difference; z is forced to zero so the offset never raises or
	 * lowers the rig.
	 */
	public void setOffsetDistance (Point3d currentNodePoint, Point3d origin)
	{
		offsetDistance.x = currentNodePoint.x - origin.x;
		offsetDistance.y = currentNodePoint.y - origin.y;
		offsetDistance.z = 0.0;
	}

	public void resetCalibration ()
	{
		pivotLocation.set ( 0,0,0 );
		offsetDistance.set ( 0,0,0 );
		pivotRotation.set ( 0,0,0 );
	}

	/**
	 * Stores the value in z only, which updateRealTimeData passes to rotZ.
	 */
	public void setPivotRotation (double degrees)
	{
		pivotRotation.set ( 0,0,degrees );
	}
	
	/**
	 * Returns a copy of the raw input rotation in radians, not the chained matrix.
	 */
	public Vector3d getNodeRotation(PerceptionNeuron.PerceptionNeuronId node)
	{
		return new Vector3d ( nodes[node.ordinal()].rotation ); 
	}

	/**
	 * Takes effect on the next update that has data, not immediately.
	 */
	public void rememberHeadNow() { this.requestRememberHead = true; }
	public Point3d getCalibratedHeadPosition() { return this.calibratedHeadPosition; }
	
	/*****************************************************************************/
	/*****************************************************************************/
	/*****************************************************************************/

	public static class SkeletonNode
	{
		/**
		 * Size of each history ring; calculateGestures compares against the newest entry and the
		 * oldest entry.
		 */
		private final static int NUM_LAST_POSITIONS = 3;
		PerceptionNeuronEntity neuronEntity;
		Matrix4d matrix;
		Point3d displacement;
		Vector3d rotation;
		ArrayList<SkeletonNode> children;
		public Point3d position;
		/**
		 * Set by the parent's addChild for nine left-arm and hand nodes plus the right hand; only
		 * flagged nodes keep history and run gesture analysis.
		 */
		boolean calculateGestures = false;
		/**
		 * Allocated lazily by the first calculatePositions call on a flagged node.
		 */
		Point3d[] lastPositions = null;
		Vector3d[] lastRotations = null;
		/**
		 * Starts at -1 so the first increment writes slot 0.
		 */
		int currentPosition = -1;
		
		// gestures
		private GestureBase.GestureMovement gestureMovement = GestureBase.GestureMovement.Unknown;
		private GestureBase.GestureOrientation gestureRotation = GestureBase.GestureOrientation.Unknown;

		// display of the bone
		Shape3D selectingPointer;
		TransformGroup selectingTG;
		Shape3D boneShape;
		TransformGroup boneTG;
		Solution solution;

		/**
		 * Bone and pointer shapes start null and are created by createBoneShape.
		 */
		public SkeletonNode()
		{
			this.matrix = new Matrix4d();
			matrix.setIdentity();
			this.displacement = new Point3d();
			this.rotation = new Vector3d();
			children = new ArrayList<>(1);
			position = new Point3d();
			boneShape = null;
			boneTG = null;
			selectingPointer = null;
			selectingTG = null;
		}
		
		public GestureBase.GestureOrientation getGestureRotation() { return this.gestureRotation; }
		public GestureBase.GestureMovement getGestureMovement() { return this.gestureMovement; }

		public void setEntity(PerceptionNeuronEntity entity)
		{
			this.neuronEntity = entity;
		}
		
		public Matrix4d getMatrix ()
		{
			return matrix;
		}

		public void addChild(SkeletonNode child)
		{
			// The flag depends on the child's identity in neuronEntity.nodes, so setEntity must
			// have been called on this node first; the root is never added as a child and is never
			// flagged.
			children.add(child);
			
			// don't need to calculate everything for gestures
			if (child == neuronEntity.nodes[PerceptionNeuron.PerceptionNeuronId.NEURON_LEFT_HAND.ordinal()])
				child.calculateGestures = true;
			else if (child == neuronEntity.nodes[PerceptionNeuron.PerceptionNeuronId.NEURON_RIGHT_HAND.ordinal()])
				child.calculateGestures = true;
			// hand and fingertips
			else if (child == neuronEntity.nodes[PerceptionNeuron.PerceptionNeuronId.NEURON_LEFT_HAND_INDEX_2.ordinal()])
				child.calculateGestures = true;
			else if (child == neuronEntity.nodes[PerceptionNeuron.PerceptionNeuronId.NEURON_LEFT_HAND_INDEX_3.ordinal()])
				child.calculateGestures = true;
			else if (child == neuronEntity.nodes[PerceptionNeuron.PerceptionNeuronId.NEURON_LEFT_HAND_INDEX_1.ordinal()])
				child.calculateGestures = true;
			// shoulder, elbow,
			else if (child == neuronEntity.nodes[PerceptionNeuron.PerceptionNeuronId.NEURON_LEFT_ARM.ordinal()])
				child.calculateGestures = true;
			else if (child == neuronEntity.nodes[PerceptionNeuron.PerceptionNeuronId.NEURON_LEFT_FORE_ARM.ordinal()])
				child.calculateGestures = true;
			// middle and pinky finger
			else if (child == neuronEntity.nodes[PerceptionNeuron.PerceptionNeuronId.NEURON_LEFT_HAND_MIDDLE_1.ordinal()])
				child.calculateGestures = true;
			else if (child == neuronEntity.nodes[PerceptionNeuron.PerceptionNeuronId.NEURON_LEFT_HAND_PINKY_1.ordinal()])
				child.calculateGestures = true;			
		}

		public void copyFrom(SkeletonNode origin)
		{
			// Only matrix, displacement and rotation are copied. Existing children receive the
			// copy in place; any extra children are appended as new nodes built by this copy
			// rather than through addChild, so they carry no gesture flag.
			this.matrix = new Matrix4d(origin.matrix);
			this.displacement = new Point3d(origin.displacement);
			this.rotation = new Vector3d(origin.rotation);
			for (int i = 0; i < origin.children.size();i++)
			{
				if (i < children.size())
				{
					children.get(i).copyFrom(origin.children.get(i));
					continue;
				}
				SkeletonNode newNode = new SkeletonNode();
				newNode.setEntity(neuronEntity);
				newNode.copyFrom(origin.children.get(i));
				children.add(newNode);
			}
		}
		
		/**
		 * Sets this node's matrix to the parent matrix times its own rotation and displacement,
		 * records history, caches the position, and then recurses so each child builds on this
		 * node's new matrix.
		 */
		public void calculatePositions(Matrix4d parentMatrix)
		{
			if (solution == null)
			{
				solution = neuronEntity.getSolution();
			}

			// A new object each time, so any matrix reference taken earlier through getMatrix goes
			// stale after this call.
			matrix = new Matrix4d(parentMatrix);

			Matrix4d displacementRotationMatrix = MathUtilities.rotationVectorToRotationMatrix(rotation);

			// Writing the displacement into the translation column puts the joint offset in the
			// parent's frame. Example: with an identity parent and no rotation, displacement
			// (0,0,5) places the joint at (0,0,5).
			displacementRotationMatrix.m03 = displacement.x;
			displacementRotationMatrix.m13 = displacement.y;
			displacementRotationMatrix.m23 = displacement.z;

			matrix.mul(displacementRotationMatrix);

			// this is the resulting position for this matrix
			Vector3d tempPosition = new Vector3d();
			
			// The second and third outputs are passed as null, so only the first vector is filled.
			MathUtilities.extractVectorsFromMatrixIncludingNegativeScale(matrix, tempPosition, null, null);

			// get positions for gestures
			if (calculateGestures)
			{
				// The rings start filled with zeros, so the first comparisons measure distance
				// from the origin.
				if (lastPositions == null)
				{
					lastPositions = new Point3d[NUM_LAST_POSITIONS];
					for (int i = 0; i < lastPositions.length; i++)
					{
						lastPositions[i] = new Point3d();
					}
					currentPosition = -1;
				}
				if (lastRotations == null)
				{
					lastRotations = new Vector3d[NUM_LAST_POSITIONS];
					for (int i = 0; i < lastRotations.length; i++)
					{
						lastRotations[i] = new Vector3d();
					}				
				}
	
				// Example: with three slots the write index cycles 0, 1, 2, 0.
				currentPosition = (currentPosition + 1) % NUM_LAST_POSITIONS;
	
				// Stored before position is overwritten below, so the ring holds positions from
				// previous updates. Rotation was already replaced by updateRealTimeData, so the
				// rotation ring includes the current frame.
				lastPositions[currentPosition].set(position);
				lastRotations[currentPosition].set(rotation);
			}
			
			position.set(tempPosition);

			// Children run after the history step and use this node's new matrix as their parent
			// matrix.
			for (int i = 0; i < this.children.size(); i++)
			{
				children.get(i).calculatePositions(matrix);
			}
		}

		/**
		 * Each child gets one bone, so the root joint has no bone of its own.
		 */
		public void createBoneShapes (Group parentTG)
		{

			if (children.size() > 0)
			{
				for (int i = 0; i < children.size(); i++)
				{
					SkeletonNode child = children.get(i);
					child.createBoneShape(parentTG);
					child.createBoneShapes(parentTG);

				}
			}
		}

		/**
		 * Must run after calculatePositions, because it reads the cached positions of each parent
		 * and child.
		 */
		public void updateBoneShapes ()
		{
			if (children.size() > 0)
			{
				for (int i = 0; i < children.size(); i++)
				{
					SkeletonNode child = children.get(i);
					// bone runs from this node to the child
					child.updateBoneShape(this.position, child.position);
					// Recursing after the update keeps the walk in the same order as
					// createBoneShapes.
					child.updateBoneShapes();
				}
			}
		}

		/**
		 * Clears this node's shapes and then recurses, so calling it on the root clears the whole
		 * tree.
		 */
		public void destroyShapes ()
		{
			if (selectingPointer != null)
				selectingPointer.removeFromParentGroup();
			if (selectingTG != null)
				selectingTG.removeFromParentGroup();
			if (boneShape != null)
				boneShape.removeFromParentGroup();
			if (boneTG != null)
				boneTG.removeFromParentGroup();
			
			selectingPointer = null;
			selectingTG = null;
			boneShape = null;
			boneTG = null;
			
			if (children.size() > 0)
			{
				for (int i = 0; i < children.size(); i++)
				{
					SkeletonNode child = children.get(i);

					// recurse
					child.destroyShapes();
				}
			}
		}

		/**
		 * Does nothing if the bone already exists, so repeated calls never add duplicate shapes.
		 */
		private void createBoneShape (Group parentTG)
		{

			if (boneShape == null)
			{
				// create bone here.
				// we will use a new Cylinder with a length of 1, and scale it as needed

				boneShape = Utility3D.createCylinderGeometry(0.25f, 1.0f);
				// A unit-length cylinder that updateBoneShape stretches to the joint distance each
				// frame.
				Utility3D.calcSharedVertexNormals(boneShape, true);
				Appearance app = new Appearance();
				app.setRenderingAttributes(Ice3dAppearance.getNewOrExistingRenderingAttributes(true, true, 0.0f, TestFunction.ALWAYS));
				app.setPolygonAttributes(Ice3dAppearance.getNewOrExistingPolygonAttributes(DrawMode.FILL, FaceCullMode.BACK));
				app.setTexture(ImagePool.getImagePool().getColorTexture("80,5,5", true));
				boneShape.setAppearance(app);

				// transform
				boneTG = new TransformGroup();
				
				// The bone transform group goes directly under the given group, not under the
				// joint's transform group.
				boneTG.addChild(boneShape);
				parentTG.addChild(boneTG);

				// pointer is only for R index finger
				if (PerceptionNeuronDialog.showHandPointer)
				{
					// Only the third right-index node gets a pointer, and only if the dialog
					// setting is on when the bones are built.
					if (this == neuronEntity.nodes[PerceptionNeuron.PerceptionNeuronId.NEURON_RIGHT_HAND_INDEX_3.ordinal()])
					{
						selectingPointer = Utility3D.createCylinderGeometry(0.25f, 1.0f);
						Utility3D.calcSharedVertexNormals(selectingPointer, true);
						Appearance app2 = new Appearance();
						app2.setTransparencyAttributes(Ice3dAppearance.getNewOrExistingTransparencyAttributes(0.27f));
						app2.setRenderingAttributes(Ice3dAppearance.getNewOrExistingRenderingAttributes(true, false, 0.0f, TestFunction.ALWAYS));
						app2.setPolygonAttributes(Ice3dAppearance.getNewOrExistingPolygonAttributes(DrawMode.FILL, FaceCullMode.BACK));
						app2.setTexture(ImagePool.getImagePool().getColorTexture("180,180,40", true));
						selectingPointer.setAppearance(app2);
						selectingTG = new TransformGroup();
						selectingTG.addChild(selectingPointer);
						parentTG.addChild(selectingTG);
					}
				}
			}
		}

		/**
		 * Places the unit cylinder at the child joint with its local z axis aimed at the parent,
		 * stretches it by their distance, and when a pointer exists sets a long beam aimed the
		 * other way.
		 */
		private void updateBoneShape (Point3d parentPosition, Point3d position)
		{

			Matrix4d shapeMatrix = null;

			// create vector from parent to child
			Vector3d vector = new Vector3d(parentPosition);
			// Points from the child to the parent.
			vector.sub(position);

			// remember how long to scale the cylinder before normalizing
			double length = vector.length();

			// length is taken first because normalizing changes the vector to unit length.
			vector.normalize();

			// build another vector to be used for creating the orientation cross product
			Vector3d vector2 = new Vector3d(1, 0, 0);
			// If the bone is within 0.001 of parallel to the x axis, the cross product with it
			// would be near zero, so the y axis is used instead.
			if (Math.abs(Math.abs(vector.dot(vector2)) - 1) < 0.001f)
			{
				// switch vector
				vector2.set(0, 1, 0);
			}
			Vector3d crossVec = new Vector3d();
			crossVec.cross(vector, vector2);
			crossVec.normalize();

			// build the axis for the matrix
			Vector3d zAxis = vector;
			// The z axis, the cross vector and this y axis form a perpendicular set.
			Vector3d yAxis = new Vector3d();
			yAxis.cross(crossVec, zAxis);
			yAxis.normalize();
			Vector3d xAxis = crossVec;

			// create matrix from new coordinate space
			shapeMatrix = MathUtilities.getMatrixToNewSpace(position, yAxis, xAxis, zAxis);
			Matrix4d shapeMatrix2 = null;
			Matrix4d orientationMatrix = null;

			// pointer extends from the finger, flipped and stretched
			if (selectingPointer != null)
			{
				// Copied before the bone's own scaling below, so the pointer's length does not
				// depend on the bone length.
				shapeMatrix2 = new Matrix4d(shapeMatrix);
				Matrix4d mat = new Matrix4d();
				mat.setIdentity();
				// A half-turn about x reverses local z, so the beam leaves the fingertip away from
				// the parent joint.
				mat.rotX(Math.toRadians(180.0));
				shapeMatrix2.mul(mat);
				// scale for distance
				Matrix4d mat2 = new Matrix4d();
				mat2.setIdentity();
				// Stretches z by a fixed 100, whatever the bone length.
				mat2.m22 = 100;
				shapeMatrix2.mul(mat2);

				Transform3D tempTransform = selectingTG.getTransform();
				tempTransform.set(MathLibraryConversions.toXithMatrix4f(shapeMatrix2));
				selectingTG.setTransform(tempTransform);
			}
			

			// now scale it
			Matrix4d mat = new Matrix4d();
			mat.setIdentity();
			// Example: joints 3 units apart stretch the unit cylinder to 3 along the bone.
			mat.m22 = length;
			shapeMatrix.mul(mat);

			// The transform is fetched, overwritten and set back so the group receives the change.
			Transform3D tempTransform = boneTG.getTransform();
			tempTransform.set(MathLibraryConversions.toXithMatrix4f(shapeMatrix));
			boneTG.setTransform(tempTransform);

		}
		
		/**
		 * calculate gestures based on the recent positions and rotations
		 */
		public void calculateGestures()
		{
			// Classifies a flagged node as moving or stationary and as rotating or still; it also
			// writes the entity-wide g_movement and g_direction fields, which the last flagged
			// node in the tree walk sets last.
			if (calculateGestures)
			{

				//*****************************/
				/* gesture analysis			 */
				//*****************************/
			
				// MOVE VS STATIONARY
				// look at movement, if very recent movement > threshold
				// yes, or older movement > threshold
				Vector3d gesturePosition = new Vector3d(position);
				// lastPositions[currentPosition] holds the previous update's position, so this
				// delta covers one update.
				gesturePosition.sub(lastPositions[currentPosition]);
				double deltaPositionRecent = gesturePosition.length();
				// Example: a delta of (0.1, 0.1, 0.3) has length about 0.33, which exceeds 0.25,
				// so the node counts as moving, and the direction is vertical because |z| exceeds
				// both |x| and |y|.
				if (deltaPositionRecent > 0.25 )
				{
					neuronEntity.g_movement = GestureBase.GestureMovement.Move;
					this.gestureMovement = GestureBase.GestureMovement.Move;

					// next figure out if we moved in the Z up direction or
					// in the horizontal plane - we don't care about direction (up v down) just horizontal or vertical
					if (Math.abs(gesturePosition.z) > Math.abs(gesturePosition.x) && Math.abs(gesturePosition.z) > Math.abs(gesturePosition.y))
					{
						neuronEntity.g_direction = GestureBase.GestureMovementDirection.MoveVertical;
					}
					else
					{
						neuronEntity.g_direction = GestureBase.GestureMovementDirection.MoveHorizontal;						
					}
					
				}
				else
				{
					// Points to the oldest slot, three updates back. Example: with currentPosition
					// 1, 1 - 3 + 1 = -1 wraps to 2.
					int olderPosition = currentPosition - NUM_LAST_POSITIONS + 1;
					if (olderPosition < 0)
						olderPosition += lastPositions.length;
					
					// Catches slow drift: each single step may stay under 0.25 while the total
					// over three updates exceeds it.
					Vector3d gesturePositionOlder = new Vector3d(position);
					gesturePositionOlder.sub(lastPositions[olderPosition]);
					double deltaPositionOlder = gesturePositionOlder.length();

					// Stationary only when both the one-update and the three-update distances are
					// at most 0.25; g_direction is written only in the moving cases and otherwise
					// keeps its last value.
					if (deltaPositionOlder > 0.25 )
					{
						// gesture is sort of steady, but moved a tiny bit over the older positions
						neuronEntity.g_movement = GestureBase.GestureMovement.Move;
						this.gestureMovement = GestureBase.GestureMovement.Move;

						// direction is still taken from the most recent movement
						if (Math.abs(gesturePosition.z) > Math.abs(gesturePosition.x) && Math.abs(gesturePosition.z) > Math.abs(gesturePosition.y))
						{
							neuronEntity.g_direction = GestureBase.GestureMovementDirection.MoveVertical;
						}
						else
						{
							neuronEntity.g_direction = GestureBase.GestureMovementDirection.MoveHorizontal;						
						}
					}
					else
					{
						neuronEntity.g_movement = GestureBase.GestureMovement.Stationary;
						this.gestureMovement = GestureBase.GestureMovement.Stationary;
					}
				}
				
				//**************************/
				//* ROTATIONAL vs STATIONARY
				// look at amount of rotation around the X axis compared to the recent average
				Vector3d averageRotation = new Vector3d(0,0,0);
				// Averages the three stored rotations, which include the current one.
				for (int index = 0; index < lastRotations.length;index++)
				{
					averageRotation.add(lastRotations[index]);
				}
				averageRotation.x /= lastRotations.length;
				averageRotation.y /= lastRotations.length;
				averageRotation.z /= lastRotations.length;
				
				// Only the x component is tested. Example: x rotations 0, 0 and 0.09 average 0.03,
				// giving a change of 0.06, which exceeds 0.02, so the node is rotating.
				Vector3d rotationChangeFromAverage = new Vector3d(rotation);
				rotationChangeFromAverage.sub(averageRotation);
				if (Math.abs(rotationChangeFromAverage.x) > 0.02)
				{
					this.gestureRotation = GestureBase.GestureOrientation.Rotation;
				}
				else
				{
					this.gestureRotation = GestureBase.GestureOrientation.Stationary;
				}
			}
			// recurse
			for (int i = 0; i < children.size(); i++)
			{
				// Recursion reaches flagged nodes under unflagged ones as well, such as the hand
				// nodes below the shoulders.
				SkeletonNode child = children.get(i);
				child.calculateGestures();
			}
		}
	}
	
	/**
	 * The ordinals index the gestures array in updateRealTimeData.
	 */
	private enum GestureId
	{
		ARM_STATIONARY,
		INDEX_FINGER_MOVED,
		MIDDLE_FINGER_MOVED,
		PINKY_FINGER_MOVED,
		INITIATED_WALL,
		CLICKED
	}
}
