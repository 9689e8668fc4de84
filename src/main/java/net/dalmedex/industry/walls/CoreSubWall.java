/*
 * Models one stretch of a wall set between a start point and an end point in the wall set's local
 * space, and keeps its child wall segments laid out along that length. When the entity is
 * modified, solve() takes one of two paths. The default path derives the remainder bias, splits
 * the free length into desired segment lengths and rebuilds the segments from the parent wall
 * set's fixed, modified, unmodified and remainder buckets. With DEBUG_NEW_SOLVE set, it instead
 * balances user, automatic and system remainder segments by their control attribute and packs them
 * end to end. Start and end intersections decide the remainder bias and which segments act as
 * remainders. The same object draws its plan selection shape, ceiling trim and height grip, builds
 * dimensions, and routes clicks between itself and its segments.
 */
package net.dalmedex.industry.walls;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Shape;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.BitSet;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;

import net.lanmerex.IceApp;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DLightSelectionNode;
import net.lanmerex.icebox.canvas2d.Ice2DNode;
import net.lanmerex.icebox.canvas2d.Ice2DShapeNode;
import net.lanmerex.icebox.canvas2d.Ice2DTextNode;
import net.lanmerex.icelib.main.AutoDimensionable;
import net.lanmerex.icelib.main.ElevationClusterEntity;
import net.lanmerex.icelib.main.ElevationEntity;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.IceDimension;
import net.lanmerex.icelib.main.IceDimensionUpdater;
import net.lanmerex.icelib.main.InfoPaintable;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.PlanDetailDimensionMover;
import net.lanmerex.icelib.main.PlanDetailEntity;
import net.lanmerex.icelib.main.PlanDetailUtility;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.BooleanAttribute;
import net.lanmerex.icelib.main.attributes.FloatAttribute;
import net.lanmerex.icelib.main.attributes.OptionAttribute;
import net.lanmerex.icelib.main.attributes.StringAttribute;
import net.lanmerex.icelib.main.attributes.proxy.AttributeProxy;
import net.lanmerex.icelib.main.snapping.Measureable;
import net.lanmerex.icelib.ui.CollapsibleInfoPanel;
import net.lanmerex.icelib.ui.ConfirmILineDialog;
import net.lanmerex.icelib.ui.CoreFrameStructureInterface;
import net.lanmerex.icelib.ui.StyleInterface;
import net.lanmerex.icelib.ui.StyleUtilities;
import net.lanmerex.icelib.ui.attribute.explorer.ui.entity.PossibleValue;
import net.lanmerex.icelib.undo.iceobjects.Point3fWithUndo;
import net.lanmerex.utilities.GuiUtilities;
import net.lanmerex.utilities.IceOptionPane;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.MeasurementUtility;
import net.lanmerex.utilities.PersistentFileManager;
import net.lanmerex.utilities.Ray;
import net.lanmerex.utilities.SubWallUtilities;
import net.lanmerex.utilities.TypeIterator;
import net.lanmerex.utilities.ValidationUtilities;
import net.lanmerex.xmlFiles.XMLWriter;
import net.dalmedex.icebox.palette.CoreFrameFactory;
import net.dalmedex.icebox.utilities.Node;
import net.dalmedex.icecore.basemodule.baseclasses.grips.AbsoluteGripPoint;
import net.dalmedex.icecore.basemodule.baseclasses.grips.AttributeGripPoint;
import net.dalmedex.icecore.basemodule.baseclasses.grips.BasicAttributeGrip;
import net.dalmedex.icecore.basemodule.baseclasses.grips.BasicAttributeGrippable;
import net.dalmedex.icecore.basemodule.baseclasses.grips.GripListener;
import net.dalmedex.icecore.basemodule.baseclasses.grips.RelativeAttributeGrip;
import net.dalmedex.icecore.basemodule.interfaces.ElevationPaintable;
import net.dalmedex.icecore.basemodule.interfaces.PlanDetailPaintable;
import net.dalmedex.icecore.basemodule.util.ElevationUtility;
import net.dalmedex.icecore.basemodule.util.Flippable;
import net.dalmedex.icecore.plugin.PluginManager;
import net.dalmedex.icecore.plugin.systemInterfaces.IceCoreExtensionAdapter;
import net.dalmedex.industry.walls.electrical.ElectricalWallBoxInterface;
import net.dalmedex.industry.walls.extrusions.GenericFrameSideExtrusion;
import net.dalmedex.industry.walls.warnings.WarningReason0083;

import org.apache.log4j.Logger;

/** Rules for Attribute: DWL_Remainder_Bias
 *  If an end intersection is a wall remainder intersection then the bias is always set from it.
 */
public class CoreSubWall extends AbstractSubWall implements Measureable, InfoPaintable, ElevationPaintable,
		PlanDetailPaintable, AutoDimensionable, Flippable, BasicAttributeGrippable {
	private final static long serialVersionUID = 1L;
	private static Logger logger = Logger.getLogger(AbstractSubWall.class);
	protected static String version = "$Revision: 90003 $";
	/**
	 * Start and end of the subwall, in the parent wall set's local space; getFirstIntersection and
	 * getLastIntersection compare intersection positions converted into that space against them.
	 * The getters hand out copies, so changes must go through the setters.
	 */
	protected Point3fWithUndo startPoint = new Point3fWithUndo(0, 0, 0);
	protected Point3fWithUndo endPoint = new Point3fWithUndo(0, 0, 0);
	/**
	 * World-space points saved and loaded through XML and copied by buildClone;
	 * getOriginalSubWallLength measures the distance between them.
	 */
	protected Point3f oldStartPointWorld = new Point3f(0, 0, 0);
	protected Point3f oldEndPointWorld = new Point3f(0, 0, 0);
	protected int SUBWALL_NONE = -1;
	protected int SUBWALL_START = 0;
	protected int SUBWALL_END = 1;
	protected int SUBWALL_BOTH = 2;
	protected int endsChanged = SUBWALL_NONE;
	private Font debugFont = new Font("Tahoma", Font.PLAIN, 4);
	/**
	 * Lazily created 2D nodes that are reused on each redraw; destroy2DAsset drops them so the
	 * next draw recreates them, and cutFromTree2D only detaches them.
	 */
	protected Ice2DTextNode textNode;
	private Ice2DTextNode debugNode;
	private Ice2DNode paintableNode;
	/**
	 * Ceiling trim nodes for elevation side 0 (A) and side 1 (B); other sides get no trim.
	 */
	private Ice2DShapeNode ceilingShapeNodeA;
	private Ice2DShapeNode ceilingShapeNodeB;
	private Rectangle2D ceilingShapeA = new Rectangle2D.Float();
	private Rectangle2D ceilingShapeB = new Rectangle2D.Float();
	/**
	 * Shared transform rebuilt on each drawCeilingTrimElevation call from the world matrix plus a
	 * 90 degree turn about X.
	 */
	private Matrix4f ceilingShapeMatrix = new Matrix4f();
	/**
	 * Cleared by checkCleanUpOldEndPointSegment as soon as the subwall has any segment.
	 */
	private boolean isNew = true;
	/**
	 * Holds one of the START to BOTH constants once setRemainderBiasVariable has read the
	 * attribute. At -1 no bias branch in getDesiredSegments matches, so the remainder is appended
	 * at the end.
	 */
	private int remainderBias = -1;
	/**
	 * Remainder bias codes, matched one for one with the option strings in
	 * setRemainderBiasVariable.
	 */
	public final static int START = 0;
	public final static int END = 1;
	public final static int MIDDLE = 2;
	public final static int EQUAL = 3;
	public final static int USER = 4;
	public final static int BOTH = 5;
	/**
	 * Changed only through setStartIntersection and setEndIntersection, which strip this subwall's
	 * arms from the intersection being replaced.
	 */
	private AbstractIntersection endIntersection, startIntersection;

	/**
	 * A remainder shorter than this is merged into a whole segment by getDesiredSegments; the same
	 * limit is passed to the bucket length filter.
	 */
	protected final static float MIN_REMAINDER_LENGTH = 6f;
	/**
	 * Cap for stick-built styles when no max segment length attribute exists; getDesiredSegments
	 * also uses 144 directly for stick-built styles without a desired length attribute.
	 */
	protected final static float MAX_STICK_BUILT_SEGMENT_SIZE = 144f;
	/**
	 * Normalized style name; setFrameStyle also pushes it into the DWL_Frame_Style_Name attribute
	 * when it differs.
	 */
	private String frameStyle = null;
	/**
	 * Created only when isHeightGripEnabled returns true, so every other use checks it for null.
	 */
	private BasicAttributeGrip heightGrip = null;
	/**
	 * Set by validateSegments when it actually solves; newSolve reads it and then resets it to
	 * false.
	 */
	private boolean solved = false;

	/**
	 * Selects the solve path. It also disables addToBuckets, enables upgradeSegments and adds the
	 * isUpgraded tag when saving.
	 */
	public static boolean DEBUG_NEW_SOLVE = IceBoxApp.DEBUG_NEW_WALL_SOLVE;
	/**
	 * Read from XML and false by default; while false, upgradeSegments converts segments to the
	 * control-based scheme.
	 */
	private boolean isUpgraded = false;
	/**
	 * Offset added to the plan detail dimension line and persisted with the entity.
	 */
	private Point3f dimOffset = new Point3f();
	/**
	 * Segment count after the last control-based solve; validateSegments compares it with the
	 * current count to detect newly inserted segments.
	 */
	private int segmentCount = 0;

	/**
	 * Recomputed by calculateShape and used for the elevation trim when the first or last segment
	 * is an angled face-mount segment.
	 */
	private Shape angledCeilingTrimShape = null;

	/**
	 * Uses the type's default option.
	 */
	public CoreSubWall(String id, TypeObject typeObject) {
		this(id, typeObject, typeObject.getDefaultOption());
	}

	public CoreSubWall(String id, TypeObject typeObject, OptionObject optionObject) {
		this(id, "CoreSubWall", typeObject, optionObject);
	}

	/**
	 * Remainder bias, dimensions and named points are set up, and the height grip is created,
	 * before the entity is used.
	 */
	public CoreSubWall(String id, String category, TypeObject typeObject, OptionObject optionObject) {
		super(id, category, typeObject, optionObject);
		setLocalVariables();
		setupGripPainters();
	}

	/**
	 * The frame style name gets its choices from SubWallUtilities, filtered by whether the wall
	 * editor is asking; every other key is answered by the superclass.
	 */
	@Override
	public Collection<PossibleValue> getAttributePossibleValues(String attributeProxyKey, boolean isWallEditor,
			TypeObject typeObject) {
		if (attributeProxyKey.equals("DWL_Frame_Style_Name"))
			return SubWallUtilities.getPossibleFrameStyles(this, isWallEditor);

		return super.getAttributePossibleValues(attributeProxyKey, isWallEditor, typeObject);
	}

	/**
	 * Control-based solve, used when DEBUG_NEW_SOLVE is set.
	 */
	@SuppressWarnings("unused")
	private void newSolve() {
		// The validation steps change attributes and segments, which can mark the entity modified.
		// If validateSegments did not actually solve, the flag is restored after super.solve so
		// that a skipped solve does not leave the entity dirty.
		boolean oldModified = isModified();

		if (isModified()) {
			validateReminderBiasBaseOnIntersections();
			validateSegments();
			validateChildTypes();
		}

		super.solve();

		if (!solved)
			setModified(oldModified);
		solved = false;
	}

	/**
	 * Runs the control-based path when DEBUG_NEW_SOLVE is set; otherwise runs the legacy bucket
	 * path.
	 */
	public void solve() {
		if (DEBUG_NEW_SOLVE) {
			newSolve();
			return;
		}
		int arbitraryConstant = 0;

		// Segment work happens only when something changed. The bias is read first because
		// getDesiredSegments uses it to place the remainder.
		if (isModified()) {
			setRemainderBiasVariable();

			checkCleanUpOldEndPointSegment();
			validateWallSegments();
			validateChildTypes();
		}
		// The superclass solve runs on both paths, after the segments have been rebuilt.
		super.solve();
	}

	/**
	 * Grips are repositioned only after the solve has settled the geometry; passing null refreshes
	 * every grip.
	 */
	public void afterSolve(Collection<EntityObject> solNew) {
		super.afterSolve(solNew);
		updateGrips(null);
	}

	/**
	 * Checks if the segments are properly built at the end of the solve. This
	 * function will throw up a dialog and set the wall selected if it finds
	 * that the segments aren't built properly.
	 */
	public boolean verifySegments() {
		// Adds up the lengths of the segment children and allows 0.01 of slack. For example, a 120
		// subwall with segments of 60 and 60.02 sums to 120.02, which is more than 120.01, so the
		// dialog is shown, the wall is selected and false is returned.
		float totalSegmentLength = 0;

		Iterator iterator = getChildren();
		while (iterator.hasNext()) {
			Object o = iterator.next();
			if (o instanceof AbstractWallSegment) {
				totalSegmentLength += ((AbstractWallSegment) o).getLength();
			}
		}

		if (totalSegmentLength > getLength() + 0.01f) {
			String message = "AbstractSubWall " + hashCode() + "has overlapping segments!" + "\nTotal segment length: "
					+ totalSegmentLength + "\nSubWall length      : " + getLength()
					+ "\n\nProblem wall will be set selected";
			IceOptionPane.showMessageDialog(IceApp.getAMainWindow(), message, "AbstractSubWall Error", IceOptionPane.ERROR_MESSAGE);

			this.setSelected(true);
			return false;
		} else {
			return true;
		}

	}

	/**
	 * Returns true if the segments together are longer than the subwall.
	 */
	private boolean segmentsOverLapping() {
		// Uses the same sum and 0.01 slack as verifySegments, but shows no dialog.
		float totalSegmentLength = 0;

		Iterator iterator = getChildren();
		while (iterator.hasNext()) {
			Object o = iterator.next();
			if (o instanceof AbstractWallSegment) {
				totalSegmentLength += ((AbstractWallSegment) o).getLength();
			}
		}

		if (totalSegmentLength > getLength() + 0.01f) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * Returns the number of segments destroyed, which validateWallSegments subtracts from its
	 * count.
	 */
	private int cleanUpZeroSizeSegments() {
		int numSegmentsDestroyed = 0;
		// Runs only when the subwall is longer than 0.01 and has more than one segment, so a lone
		// segment is never removed.
		if (getLength() > 0.01) {
			Vector vSegments = getSegments();
			// getSegments returns a new vector, so destroying a segment does not disturb this
			// loop.
			if (vSegments.size() > 1) {
				for (AbstractWallSegment segment : (Vector<AbstractWallSegment>) vSegments) {
					if (segment.getLength() <= 0.001) {
						// Remove zero length segment
						segment.destroy();
						numSegmentsDestroyed++;
					}
				}
			}
		}
		return numSegmentsDestroyed;
	}

	/**
	 * Destroys any overlapping segments.
	 */
	public void cleanUpOverlappingSegments() {
		// Runs only when the summed segment length exceeds the subwall length. Each segment in a
		// snapshot of the children is compared against the current segment list, and every other
		// segment that overlaps it is destroyed and logged.
		if (segmentsOverLapping()) {
			Iterator iClonedChildren = this.getClonedChildren();

			while (iClonedChildren.hasNext()) {
				Object obj = iClonedChildren.next();
				if (obj instanceof AbstractWallSegment) {
					Vector segmentV = getSegments();
					AbstractWallSegment fromKid = (AbstractWallSegment) obj;

					// The segment list is read again for each outer segment, so the comparison
					// uses the children as they stand at that point.
					for (int ii = 0; ii < segmentV.size(); ii++) {
						AbstractWallSegment fromSegmentV = (AbstractWallSegment) segmentV.get(ii);
						if (fromKid != fromSegmentV && overlaps(fromKid, fromSegmentV)) {
							IceApp.showLogError(
									"Segment is overlapping and will be destroyed: " + fromSegmentV.hashCode());
							fromSegmentV.destroy();
						}
					}
				}
			}
		}
	}

	/**
	 * Orders the pair by base x and tests whether the left segment reaches past the start of the
	 * right one.
	 */
	private static boolean overlaps(AbstractWallSegment segment1, AbstractWallSegment segment2) {
		if (segment1 != segment2) {
			AbstractWallSegment leftChild = null, rightChild = null;
			if (segment1.getBasePoint3f().x < segment2.getBasePoint3f().x) {
				leftChild = segment1;
				rightChild = segment2;
			} else {
				leftChild = segment2;
				rightChild = segment1;
			}
			// Allows 0.01 of touching. For example, left at 0 with length 48 against right at
			// 47.995 gives 48 > 48.005, which is false; right at 47 gives 48 > 47.01, which is
			// true.
			if (leftChild.getBasePoint3f().x + leftChild.getLength() > rightChild.getBasePoint3f().x + 0.01f) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Marks the subwall as no longer new once it has segments. While it is new,
	 * the old end point is taken from the end of the first segment.
	 */
	private void checkCleanUpOldEndPointSegment() {

		// Any existing segment marks the subwall as no longer new.
		if (this.getSegments().size() != 0) {
			isNew = false;
		}

		if (isNew && getSegments().size() > 0) {
			AbstractWallSegment newWallSegment = getSegments().firstElement();
			setOldEndPointWorld(convertPointToWorldSpace(new Point3f(newWallSegment.getXDimension(), 0, 0)));
		}
	}

	public boolean isDebugEntity() {
		return hashCode() == 28589522;
	}

	/**
	 * Legacy rebuild of the segments. The parent is cast to AbstractWallSet, so the subwall must
	 * sit directly under a wall set, whose buckets were filled beforehand through addToBuckets.
	 */
	private int validateWallSegments() {
		int segmentCount = 0;
		float freeLength = 0.0f;
		AbstractWallSet parentWallSet = (AbstractWallSet) getParentEntity();

		// 0.collect existing segments sorted into the buckets by their start x
		// 1.filter collected segments for our length
		// 2.collect new segments length depending on our & parent wallSet
		// values
		// 3.set segments at their new places
		// 4.generate new missing segments
		// 5.clean up

		// 0.
		WallSegmentBucket segmentBucket = new WallSegmentBucket();
		// Takes from the parent's fixed bucket the hardcoded-length segments that belong to this
		// subwall, keyed by their start x.
		segmentBucket.collectSegments(this, parentWallSet.getFixedSegments());

		// 1.
		if (segmentBucket.size() > 0) {
			// Filtering is skipped when no fixed segment applies.
			segmentBucket.filterForLength(getLength(), parentWallSet.getModifiedSegments(), MIN_REMAINDER_LENGTH);
		}
		// The free length is then the subwall length minus the total fixed length. For example,
		// 200 with one fixed 48 segment leaves 152 for getDesiredSegments to split.
		segmentBucket.shiftChangedFixedSegments();

		// 2.
		freeLength = getLength() - segmentBucket.getTotalLengthOfFixed();

		// The desired lengths run in order from the start of the subwall to its end.
		Vector desiredLenghtVector = new Vector();
		desiredLenghtVector = getDesiredSegments(freeLength);
		// The expected final count is the fixed segments plus the desired lengths.
		segmentCount = segmentBucket.size() + desiredLenghtVector.size();

		// 3 + 4
		setUpFinalSegments(segmentBucket, desiredLenghtVector, parentWallSet.getModifiedSegments(),
				parentWallSet.getUnModifiedSegments(), parentWallSet.getSpecialRemainderSegments());

		// 5
		if (segmentBucket.size() > 0) {
			// setUpFinalSegments loops until both the bucket and the desired list are empty, so
			// anything left here is logged as an error.
			logger.error("[ERROR : AbstractSubWall.validateWallSegments]  The bucket is not empty");
		}
		// Zero-length segments left over after placement are destroyed and taken off the count.
		return segmentCount - cleanUpZeroSizeSegments();
	}

	/**
	 * Walks along the subwall from position 0. Each pass picks the next segment, attaches it,
	 * clears its rotation, places it at the running position, numbers it and then advances by its
	 * length. For example, desired lengths 48, 48 and 24 with no fixed segments give base points
	 * 0, 48 and 96 and assembly indices 0, 1 and 2.
	 */
	private void setUpFinalSegments(WallSegmentBucket segmentBucket, Vector desiredLenghtVector,
			TreeMap modifiedSegments, TreeMap uModifiedSegments, TreeMap specialSegments) {
		int segmentCount = 0;
		float currentPositionOnSubWall = 0;
		AbstractWallSegment resultOfnextSegmentSelection = null;
		AbstractWallSegment clonedReminderSegment = null;
		// A clone of the first special remainder segment serves as the template for remainder
		// segments once that bucket has been emptied.
		if (specialSegments.size() > 0) {
			clonedReminderSegment = (AbstractWallSegment) ((AbstractWallSegment) specialSegments
					.get(specialSegments.firstKey())).clone();
		}

		// Each findNextSegment call consumes one entry from the bucket or the desired list, which
		// is what ends the loop.
		while (segmentBucket.size() > 0 || desiredLenghtVector.size() > 0) {

			resultOfnextSegmentSelection = findNextSegment(segmentBucket, desiredLenghtVector, modifiedSegments,
					uModifiedSegments, specialSegments, clonedReminderSegment, currentPositionOnSubWall,
					resultOfnextSegmentSelection);
			// The segment is attached before it is positioned, so setBasePoint works in this
			// subwall's space.
			addToTree(resultOfnextSegmentSelection);

			resultOfnextSegmentSelection.setRotationVector(0, 0, 0);

			// Base points are in subwall-local x, starting at 0 for the first segment.
			resultOfnextSegmentSelection.setBasePoint(currentPositionOnSubWall, 0, 0);
			resultOfnextSegmentSelection.setAssemblyIndex(segmentCount++);

			currentPositionOnSubWall += resultOfnextSegmentSelection.getLength();
		}
	}

	/**
	 * Picks the next segment in priority order: a start remainder at position 0 when the start
	 * intersection is a remainder intersection, then an end remainder when the last desired length
	 * reaches the end, and otherwise a fixed segment or a desired one.
	 */
	private AbstractWallSegment findNextSegment(WallSegmentBucket segmentBucket, Vector desiredLenghtVector,
			TreeMap modifiedSegments, TreeMap uModifiedSegments, TreeMap specialSegments,
			AbstractWallSegment clonedReminderSegment, float currentPositionOnSubWall,
			AbstractWallSegment resultOfnextSegmentSelection) {
		boolean useAFixedLengthSegment = false;

		AbstractIntersection intersection = null;

		// When both kinds are pending, useFixedSegment decides by position; with no desired
		// lengths left, the fixed segment is taken.
		if (segmentBucket.size() > 0) {
			if (desiredLenghtVector.size() == 0)
				useAFixedLengthSegment = true;
			else
				useAFixedLengthSegment = useFixedSegment((Float) segmentBucket.firstKey(),
						(Float) desiredLenghtVector.firstElement(), currentPositionOnSubWall);
			// With a remainder intersection at the end, when the only desired length left would
			// not end at the subwall end, the fixed segment goes first so that the last desired
			// entry can become the end remainder.
			if (!useAFixedLengthSegment && isWallRemainderIntersection(false)
					&& !isEndRemainderSegment(currentPositionOnSubWall, (Float) desiredLenghtVector.firstElement())) {
				if (desiredLenghtVector.size() == 1) {
					// The last desired segment is not the end remainder, use
					// the fixed segment instead
					useAFixedLengthSegment = true;
				}
			}
		}
		// Position 0 is matched within 0.1.
		if (MathUtilities.isSameFloat(currentPositionOnSubWall, 0, 0.1f) && isWallRemainderIntersection(true)) {
			// Earlier remainder segments are reused from the special bucket before a new one is
			// cloned or created.
			if (specialSegments.size() != 0) {
				resultOfnextSegmentSelection = (AbstractWallSegment) specialSegments
						.remove(specialSegments.firstKey());
			} else {
				resultOfnextSegmentSelection = getNewReminderSegment(clonedReminderSegment);
			}
			// The remainder takes the subwall's dimensions and the first desired length, and the
			// frame style named by the intersection.
			resultOfnextSegmentSelection.resetDimensionsFromSubWall(this);
			resultOfnextSegmentSelection.setXDimension((Float) desiredLenghtVector.remove(0));

			resultOfnextSegmentSelection.createNewAttribute("DWL_Frame_Style_Name",
					getStartIntersection().getWallRemainderFrameStyleName());
			// The flag makes addToBuckets put this segment into the special remainder bucket on
			// the next solve.
			resultOfnextSegmentSelection.setCreatedFromWallRemainderIntersection(true);
		} else {
			// This branch applies only to the very last desired length, and only when it ends
			// exactly at the subwall end.
			if (desiredLenghtVector.size() == 1 && isWallRemainderIntersection(false)
					&& isEndRemainderSegment(currentPositionOnSubWall, (Float) desiredLenghtVector.firstElement())) {

				if (specialSegments.size() != 0) {
					resultOfnextSegmentSelection = (AbstractWallSegment) specialSegments
							.remove(specialSegments.firstKey());
				} else {
					resultOfnextSegmentSelection = getNewReminderSegment(clonedReminderSegment);
				}
				resultOfnextSegmentSelection.resetDimensionsFromSubWall(this);
				resultOfnextSegmentSelection.setXDimension((Float) desiredLenghtVector.remove(0));

				resultOfnextSegmentSelection.createNewAttribute("DWL_Frame_Style_Name",
						getEndIntersection().getWallRemainderFrameStyleName());
				resultOfnextSegmentSelection.setCreatedFromWallRemainderIntersection(true);
			} else {
				// A fixed segment keeps its hardcoded length; only its position and index are set
				// by the caller.
				if (useAFixedLengthSegment)
					resultOfnextSegmentSelection = (AbstractWallSegment) segmentBucket
							.remove(segmentBucket.firstKey());
				else {
					// The previously placed segment is passed as the clone source for the new
					// desired segment.
					resultOfnextSegmentSelection = useDesiredSegment(modifiedSegments, uModifiedSegments,
							(Float) desiredLenghtVector.firstElement(), currentPositionOnSubWall,
							resultOfnextSegmentSelection);
					desiredLenghtVector.remove(0);
				}
			}
		}

		return resultOfnextSegmentSelection;
	}

	/**
	 * Checks, within 0.1, whether a segment of the given length placed at the given position would
	 * end at the X dimension. For example, position 96 plus 24 against an X dimension of 120 gives
	 * true.
	 */
	private boolean isEndRemainderSegment(float currentPositionOnSubWall, float desiredSegmentLength) {
		return MathUtilities.isSameFloat(desiredSegmentLength + currentPositionOnSubWall, getXDimension(), 0.1f);
	}

	/**
	 * Clones the template when there is one; otherwise builds a fresh segment styled from the
	 * subwall.
	 */
	private AbstractWallSegment getNewReminderSegment(AbstractWallSegment clonedReminderSegment) {

		AbstractWallSegment resultOfnextSegmentSelection;
		if (clonedReminderSegment != null) {
			resultOfnextSegmentSelection = (AbstractWallSegment) clonedReminderSegment.clone();
		} else {
			resultOfnextSegmentSelection = getNewSegment();
		}

		return resultOfnextSegmentSelection;
	}

	/**
	 * A missing intersection at the given end counts as no remainder intersection.
	 */
	private boolean isWallRemainderIntersection(boolean atStartPoint) {
		AbstractIntersection intersection = null;
		if (atStartPoint) {
			intersection = getStartIntersection();
		} else {
			intersection = getEndIntersection();
		}
		return (intersection != null && intersection.isWallRemainderIntersection(this));
	}

	private boolean useFixedSegment(float nextFixedSegmentXPos, float segmentLength, float currentPositionOnSubWall) {
		// The subwall position is shifted by the start x so that it compares with the bucket key.
		// For example, start 10, position 0 and length 48 give a midpoint of 34: a fixed key of 60
		// keeps the desired segment first, while a key of 30 takes the fixed one.
		if (currentPositionOnSubWall + getStartPoint().x + segmentLength * 0.5f < nextFixedSegmentXPos)
			return false;
		return true;
	}

	/**
	 * Uses a modified segment first, then an unmodified one. Otherwise a nearby
	 * non door segment is cloned, or a new segment is created.
	 */
	private AbstractWallSegment useDesiredSegment(TreeMap modifiedSegments, TreeMap uModifiedSegments,
			float desiredLenght, float currentPositionOnSubWall, AbstractWallSegment clonedReminderSegment) {
		// A reused modified segment keeps its attributes and only has its length changed;
		// unmodified, cloned and new segments also get the subwall's dimensions and frame style.
		// Whichever segment is chosen, its X dimension is set to the desired length whenever the
		// two differ.
		AbstractWallSegment theUsedSegment = null;
		// Segments the user styled or edited are preferred so their edits survive the rebuild.
		if (modifiedSegments.size() > 0) {
			theUsedSegment = useModifiedSegment(modifiedSegments, desiredLenght, currentPositionOnSubWall);
		}
		if (theUsedSegment == null) {
			theUsedSegment = useModifiedSegment(uModifiedSegments, desiredLenght, currentPositionOnSubWall);

			if (theUsedSegment == null) {
				// The previous segment is not used as a template when it is missing or is a door.
				// The nearest non-door segment by base x is searched instead, stopping early once
				// one lies within 1 unit.
				if (clonedReminderSegment == null || clonedReminderSegment.isDoor()) {
					float minDistance = getLength();
					for (AbstractWallSegment segment : getSegments()) {
						float distanceFromCurrentPos = Math.abs(segment.getBasePoint3f().x
								- currentPositionOnSubWall);
						if (distanceFromCurrentPos < minDistance && !segment.isDoor()) {
							clonedReminderSegment = segment;
							minDistance = distanceFromCurrentPos;
							if (minDistance < 1)
								break;
						}
					}
				}
				// Clones drop attribute state through resetAttributeAfterClone; when no non-door
				// source exists, a fresh segment is built.
				if (clonedReminderSegment != null && !clonedReminderSegment.isDoor()) {
					theUsedSegment = (AbstractWallSegment) clonedReminderSegment.clone();
					theUsedSegment.resetAttributeAfterClone();
				} else {
					theUsedSegment = getNewSegment();
				}
			}

			if (theUsedSegment != null) {
				theUsedSegment.resetDimensionsFromSubWall(this);
				theUsedSegment.resetFrameStyleFromSubWall(this);
			}
		}

		// Update the length of the segment if it's length has changed.
		if (theUsedSegment.getXDimension() != desiredLenght)
			theUsedSegment.setXDimension(desiredLenght);
		return theUsedSegment;
	}

	/**
	 * Removes and returns the first segment of the map whose center lies in the
	 * range of the expected segment, or null if there is none.
	 */
	private AbstractWallSegment useModifiedSegment(TreeMap mapToLookInto, float expectedSegmentLength,
			float currentPositionOnSubWall) {

		// Builds an x window in the parent's space covering the expected segment.
		// segmentMaxXContiguousRange holds the low end of the window and
		// segmentMinXContiguousRange the high end.
		float segmentMaxXContiguousRange = convertPointToParentSpace(
				new Point3f(currentPositionOnSubWall, 0, 0)).x;
		float segmentMinXContiguousRange = segmentMaxXContiguousRange + expectedSegmentLength;

		// The first and last slots widen the window by 2.2 outward, so segments sitting slightly
		// past the subwall ends still match. For example, a window of 10 to 58 at position 0
		// becomes 7.8 to 58.
		if (currentPositionOnSubWall == 0) {
			segmentMaxXContiguousRange -= 2.2f;
		} else if (MathUtilities.isSameFloat(currentPositionOnSubWall + getStartPoint().x + expectedSegmentLength,
				this.getEndPoint().x, 0.001f)) {
			segmentMinXContiguousRange += 2.2f;
		}

		AbstractWallSegment segment;
		AbstractWallSegment theDesiredSegment = null;
		Float key = 0.0f;
		// Keys are copied to an array so that the matched entry can be removed from the map
		// without breaking the loop.
		Object keyList[] = mapToLookInto.keySet().toArray();
		Vector wallSegments = new Vector();

		for (int i = 0; i < keyList.length; i++) {

			key = (Float) keyList[i];
			segment = (AbstractWallSegment) mapToLookInto.get(keyList[i]);
			// A segment matches when its centre, its key plus half its length, lies inside the
			// window. For example, key 8 and length 40 give a centre of 28.
			float pointToCheck = key + 0.5f * segment.getLength();

			// The first match in ascending key order is removed, so each stored segment is reused
			// at most once.
			if (segmentMaxXContiguousRange <= pointToCheck && segmentMinXContiguousRange >= pointToCheck) {
				mapToLookInto.remove(keyList[i]);
				return segment;
			}
		}

		return theDesiredSegment;
	}

	/**
	 * Returns the valid frame style name of this subwall, or null if no frame
	 * style is set.
	 */
	public String getCurrentFrameStyleName() {
		// The frame style could be blank.
		if (getAttributeValueAsString("DWL_Frame_Style_Name") != null) {
			// The stored name is normalized by StyleUtilities before it is returned.
			String frameStyleName = StyleUtilities.convertToValidStyleName(getAttributeValueAsString("DWL_Frame_Style_Name"));

			return frameStyleName;
		} else {
			return null;
		}
	}

	/**
	 * Builds a CoreWallSegment of the DWL_WallSegmentType type and gives it the base profile of
	 * the current frame style.
	 */
	protected AbstractWallSegment getNewSegment() {
		AbstractWallSegment wallSegment;
		TypeObject wallSegmentType = null;
		wallSegmentType = Solution.typeObjectByName("DWL_WallSegmentType");
		wallSegment = new CoreWallSegment("Wall Segment", wallSegmentType);
		// Hookup the appropriate style information to the wallSegment from the
		// subwall.

		setNewSegmentBaseProfile(wallSegment);

		return wallSegment;
	}

	/**
	 * Sets the base profile type of a new segment from the current frame style.
	 */
	private void setNewSegmentBaseProfile(AbstractWallSegment segment) {
		// With no frame style, or one the factory cannot find, the segment keeps its default
		// profile.
		String frameStyleName = getCurrentFrameStyleName();

		if (frameStyleName != null) {
			StyleInterface theStyle = CoreFrameFactory.getFrameStyleByName(frameStyleName);

			// Both the original and the current base profile are copied, and the profile is also
			// written as an attribute so that it shows on the segment.
			if (theStyle != null) {
				GenericBaseProfileType theNewBaseProfile = theStyle.getBaseProfileType();

				segment.setOriginalBaseProfileType(theStyle.getOriginalBaseProfileType());
				segment.setBaseProfileTypeOnly(theNewBaseProfile);
				segment.createNewAttribute("DWL_BaseProfileType", theNewBaseProfile.getAttributeValue());

			}
		}
	}

	/**
	 * returns whether or not the style currently on this subwall is stick built
	 * or not
	 */
	public boolean isFrameStyleAttStickBuilt() {

		// True only when the style's frame structure has the stick-built type together with the
		// DWL_SB_Frame option.
		String frameStyleName = getCurrentFrameStyleName();

		if (frameStyleName != null) {
			StyleInterface theStyle = StyleUtilities.getFrameStyleByName(frameStyleName);
			if (theStyle != null && theStyle.getStyleFrameStructure() != null) {
				TypeObject theStyleFrameType = theStyle.getStyleFrameStructure().getCurrentType();
				OptionObject theStyleFrameOption = theStyle.getStyleFrameStructure().getCurrentOption();

				// Types and options are compared by identity with the solution's registered
				// objects.
				if (theStyleFrameType == Solution.typeObjectByName("DWL_Stick_Built_FrameType") &&
						theStyleFrameOption == Solution.optionObjectByName("DWL_SB_Frame")) {
					return true;
				}
			}
		}

		return false;
	}

	protected float getMaxSegmentSize() {
		CoreFrameStructureInterface frameStructure;
		AbstractWallSegment firstSegment = getFirstWallSegment();

		// A first segment whose frame structure allows angled glass caps segments at 200, ahead of
		// any attribute.
		if (firstSegment != null && (frameStructure = firstSegment.getFirstFrameStructureChild()) != null &&
				frameStructure.isAllowedAngledGlassWall()) {
			return 200;
		}

		// Otherwise the max length attribute wins; without it, the cap is 144 for stick-built
		// styles and 60 for any other style.
		FloatAttribute fa = (FloatAttribute) getAttributeObject(getMaxSegmentLengthAttributeName());

		if (fa != null)
			return fa.getCurrentValue();
		else
			return (isFrameStyleAttStickBuilt()) ? MAX_STICK_BUILT_SEGMENT_SIZE : 60f;

	}

	/**
	 * Splits the free length into desired segment lengths, in order from start to end. For
	 * example, 200 with a segment length of 48, a max of 60 and END bias gives four 48s and a
	 * remainder of 8, so the result is 48, 48, 48, 48, 8. A length of zero or less returns an
	 * empty vector.
	 */
	protected Vector getDesiredSegments(float theLength) {
		// 48 is the segment length used when no attribute applies and the style is not
		// stick-built.
		float theSegmnentLength = 48, maxLength = getMaxSegmentSize(), remainderLength = 0;
		int theNumSegments = 0, i;
		Attribute at;
		Vector theSegmentVector = new Vector();

		if (theLength > 0) {
			//SegmentLengthAttribute
			at = getAttributeObject(getSegmentLengthAttributeName());
			// The attribute value is parsed as a float, so a non-numeric value throws
			// NumberFormatException.
			if (at != null) {
				theSegmnentLength = Float.parseFloat(at.getValueAsString());
			} else {
				// Stick-built styles without an attribute use 96 segments with a 144 cap.
				if (isFrameStyleAttStickBuilt()) {
					theSegmnentLength = 96f;
					maxLength = 144f;
				}
			}

			// Validates theSegmentLength
			if (theSegmnentLength > maxLength) {
				// A requested length above the cap is cut down to the cap.
				theSegmnentLength = maxLength;
			}

			// A segment length of zero produces no entries at all.
			if (theSegmnentLength != 0) {

				// Gets the # of whole segments
				theNumSegments = (int) (theLength / theSegmnentLength);

				// Sets up the initial distribution of segments.
				if (theNumSegments > 0) {
					// EQUAL spreads the whole length evenly, with no remainder. For example, 200
					// gives 4 segments of 50 when the max is 60.
					if (remainderBias == EQUAL) {
						theNumSegments = validateNumEqualSpacedSegments(theLength, theNumSegments, maxLength);

						theSegmnentLength = theLength / theNumSegments;

						// remainderLength will be zero at this point
					} else {

						// The whole-segment count comes from truncating division, so the remainder
						// is always below one segment length.
						remainderLength = theLength - theNumSegments * theSegmnentLength;

					}
				} else {
					// When the length is shorter than one segment, the whole length becomes the
					// remainder.
					remainderLength = theLength;
				}

				// Folding one whole segment into a short remainder avoids a sliver. For example,
				// 196 gives 4 segments and a remainder of 4, which becomes 3 segments and a
				// remainder of 52.
				if (remainderLength > 0f && remainderLength < MIN_REMAINDER_LENGTH && theNumSegments > 0) {
					// If the remainder will make a segment too small, expand
					// the last segment to carry the load.
					theNumSegments--;
					remainderLength += theSegmnentLength;
				}

				// BOTH splits the remainder in half, so each half must still reach the minimum.
				// For example, 200 with a remainder of 8 gives halves of 4, so it becomes 3
				// segments and a remainder of 56, and the result is 28, 48, 48, 48, 28.
				if (remainderBias == BOTH && remainderLength / 2f < MIN_REMAINDER_LENGTH && theNumSegments > 0) {
					// If both remainders will make a segment too small, expand
					// the last interior segment to carry the load.
					theNumSegments--;
					remainderLength += theSegmnentLength;
				}

				// Adds the properly equalized segments to the vector.
				for (i = 0; i < theNumSegments; i++)
					theSegmentVector.add(new Float(theSegmnentLength));

				// Manages the remainder segment
				if (remainderLength != 0) {
					// needDouble is true when the remainder is not too large for maxLength; the
					// remainder then goes in as one entry, and otherwise as two equal halves.
					boolean needDouble = !ValidationUtilities.isTooLarge(remainderLength, maxLength);
					// START puts the remainder entries in front of the whole segments, END after
					// them.
					if (remainderBias == START) {
						if (needDouble) {
							theSegmentVector.insertElementAt(new Float(remainderLength), 0);
						} else {
							theSegmentVector.insertElementAt(new Float(remainderLength / 2), 0);
							theSegmentVector.insertElementAt(new Float(remainderLength / 2), 0);
						}
					} else if (remainderBias == END) {
						if (needDouble) {
							theSegmentVector.add(new Float(remainderLength));
						} else {
							theSegmentVector.add(new Float(remainderLength / 2));
							theSegmentVector.add(new Float(remainderLength / 2));
						}
					} else if (remainderBias == BOTH) {
						// always make them double start & end
						theSegmentVector.insertElementAt(new Float(remainderLength / 2), 0);
						theSegmentVector.add(new Float(remainderLength / 2));
					} else {
						// MIDDLE, USER and an unset bias all append the remainder as a single
						// entry at the end.
						theSegmentVector.add(new Float(remainderLength));
					}
				}
			}
		}
		return theSegmentVector;
	}

	/**
	 * Raises the count until the equal share fits under maxLength. For example, 200 with 2
	 * segments and a max of 60 goes 100, then 66.7, then 50, and returns 4. The count must be
	 * positive and maxLength must be positive for the loop to end.
	 */
	private int validateNumEqualSpacedSegments(float theLength, int theTempNumSegments, float maxLength) {
		float theTempSegnmentLength;
		int theNumSegments;

		theNumSegments = theTempNumSegments;
		theTempSegnmentLength = theLength / theNumSegments;
		while (theTempSegnmentLength > maxLength) {
			theNumSegments++;
			theTempSegnmentLength = theLength / theNumSegments;
		}
		return theNumSegments;
	}

	/**
	 * Collects the segment children by index, in child order.
	 */
	private Vector<AbstractWallSegment> getWallSegments() {
		Vector<AbstractWallSegment> v = new Vector<AbstractWallSegment>();
		AbstractWallSegment ws;
		for (int ii = 0; ii < getChildCount(); ii++) {
			Object obj = getChildEntityAt(ii);

			if (obj instanceof AbstractWallSegment) {
				ws = (AbstractWallSegment) obj;
				v.add(ws);
			}
		}
		return v;
	}

	/**
	 * The intersections are consulted first, so remainder intersections override whatever bias the
	 * user chose. A missing attribute leaves the field unchanged.
	 */
	private void setRemainderBiasVariable() {
		validateReminderBiasBaseOnIntersections();

		OptionAttribute pra;
		pra = (OptionAttribute) getAttributeObject(getRemainderBiasAttributeName());
		if (pra != null) {
			String tempString = pra.getCurrentValue();

			// The option strings map one to one onto the bias constants.
			if (tempString.equals("START")) {
				setRemainderBias(START);
			} else if (tempString.equals("END")) {
				setRemainderBias(END);
			} else if (tempString.equals("MIDDLE")) {
				setRemainderBias(MIDDLE);
			} else if (tempString.equals("EQUAL")) {
				setRemainderBias(EQUAL);
			} else if (tempString.equals("USER")) {
				setRemainderBias(USER);
			} else if (tempString.equals("BOTH")) {
				setRemainderBias(BOTH);
			} else
				setRemainderBias(EQUAL);
		}
	}

	/**
	 * Writes the bias attribute from the two intersections: BOTH, START or END when either end is
	 * a remainder intersection for this subwall.
	 */
	private void validateReminderBiasBaseOnIntersections() {
		AbstractIntersection tmpStartIntersection = getStartIntersection();
		AbstractIntersection tmpEndIntersection = getEndIntersection();

		// Nothing changes unless both intersections are present.
		if (tmpStartIntersection != null && tmpEndIntersection != null) {
			boolean isStartRemainder = tmpStartIntersection.isWallRemainderIntersection(this);
			boolean isEndRemainder = tmpEndIntersection.isWallRemainderIntersection(this);

			// With neither end being a remainder, the user's bias attribute is left alone.
			if (isStartRemainder || isEndRemainder) {
				String newRemainderBious = null;

				if (isStartRemainder && isEndRemainder) {
					newRemainderBious = "BOTH";
				} else if (isStartRemainder) {
					newRemainderBious = "START";
				} else {
					newRemainderBious = "END";
				}
				createNewAttribute(getRemainderBiasAttributeName(), newRemainderBious);
			}
		}
	}

	/**
	 * The bias and dimensions are set before the superclass runs, and the named points are added
	 * afterwards.
	 */
	public void setLocalVariables() {
		setRemainderBiasVariable();
		setDimensionFromAttributes();
		super.setLocalVariables();

		setupNamedPoint();

	}

	/**
	 * Sets the thickness (Y) and height (Z) of the subwall from attributes, with fixed fallbacks.
	 */
	protected void setDimensionFromAttributes() {
		Attribute at;

		at = null;
		// A thickness attribute wins over any option; otherwise the CW subwall option is 1.58
		// thick and any other option is 4 thick.
		if (containsAttributeKey("DWL_Segment_Thickness")) {
			setYDimension(Float.parseFloat(getAttributeValueAsString("DWL_Segment_Thickness")));
		} else {
			if (getCurrentOption().getId().equalsIgnoreCase("DWL_CW_SubWall")) {
				setYDimension(1.58f);
			} else {
				setYDimension(4f);
			}
		}

		// The height attribute is parsed as a float; without it, the height is 108.
		at = (FloatAttribute) getAttributeObject(getSegmentHeightAttributeName());
		if (at != null) {
			setZDimension(Float.parseFloat(getAttributeValueAsString(getSegmentHeightAttributeName())));
		} else {
			setZDimension(108f);
		}
	}

	private Vector sortedVectorByIndex(Vector iVector) {
		Vector v = iVector;
		return v;
	}

	/**
	 * Rotation changes are ignored, because calculateLocalSpace always sets the rotation to 0.
	 */
	public void changeRotation(float degreeAngle, Point3f absolutePivotPoint) {
	}

	private void adjustSegmentToLength(AbstractWallSegment iSegment,
			float iLength) {
		if (iSegment != null) {
			iSegment.setXDimension(iLength);

		}
	}

	private float calculateTotalLengthOfSegments(Vector wallSegments) {
		float lengthAmount = 0;
		for (int ii = 0; ii < wallSegments.size(); ii++) {
			lengthAmount += ((AbstractWallSegment) wallSegments.elementAt(ii)).getXDimension();
		}
		return lengthAmount;
	}

	/**
	 * Appends the subwall length, formatted in the current units, to the quote output.
	 */
	public void getQuoteXML(StringBuffer sb, int iIndent, int level) {
		super.getQuoteXML(sb, iIndent, level);
		addXMLTag(sb, "Extra_Description_Display_Data", "(" + MeasurementUtility.parseUnitToString(getLength()) + ")");
	}

	/**
	 * Writes the current object out as XML.
	 *
	 * @param xmlWriter
	 *            The xml writer to write to.
	 * @param fileWriter
	 *            The currently open file you should be saving to.
	 * @throws IOException
	 *             This is thrown if there is an error writing out.
	 */
	protected void writeXMLFields(XMLWriter xmlWriter, PersistentFileManager.FileWriter fileWriter)
			throws IOException {
		// Points are written with their toString form, which setFieldInfoFromXML reads back
		// through getPoint3fValueFromXML.
		super.writeXMLFields(xmlWriter, fileWriter);

		// Set the newer start and end points.
		xmlWriter.writeTextElement("startPoint", getStartPoint() + "");
		// The end point is written in the same form as the start point.
		xmlWriter.writeTextElement("endPoint", getEndPoint() + "");

		// The old points are the world-space values.
		xmlWriter.writeTextElement("oldStartPoint", getOldStartPointWorld() + "");
		xmlWriter.writeTextElement("oldEndPoint", getOldEndPointWorld() + "");

		// The frameStyle field may be null here.
		xmlWriter.writeTextElement("frameStyle", frameStyle);
		// The tag is written only under the control-based solve, so files saved that way load with
		// isUpgraded set.
		if (DEBUG_NEW_SOLVE)
			xmlWriter.writeTextElement("isUpgraded", "true");

		// Persists the plan detail dimension offset.
		xmlWriter.writeTextElement("dimOffset", dimOffset + "");
	}

	/**
	 * Given some root node for the xml file, sets the fields of the current
	 * entity to the appropriate values in the xml.
	 *
	 * @param rootNode
	 *            This is the root node of the tree that has the class type:
	 *            Node.
	 */
	protected void setFieldInfoFromXML(Node rootNode, DefaultMutableTreeNode rootTreeNode,
			PersistentFileManager.FileReader fileReader) {
		// Missing tags fall back to the zero point, a null frame style, false for isUpgraded, and
		// the current dimOffset.
		super.setFieldInfoFromXML(rootNode, rootTreeNode, fileReader);

		// Pulling in the startPoint and endPoint.
		setStartPoint(getPoint3fValueFromXML("startPoint", rootNode, new Point3f(0, 0, 0)));
		// The setters recalculate the entity and mark it modified whenever a loaded point differs
		// from the current one, and setStartPoint also shifts the segments.
		setEndPoint(getPoint3fValueFromXML("endPoint", rootNode, new Point3f(0, 0, 0)));

		// Pulling in the old startPoint and endPoint.
		setOldStartPointWorld(getPoint3fValueFromXML("oldStartPoint", rootNode, new Point3f(0, 0, 0)));
		// The old points are stored as copies.
		setOldEndPointWorld(getPoint3fValueFromXML("oldEndPoint", rootNode, new Point3f(0, 0, 0)));

		// The loaded style name is normalized and pushed into the frame style attribute when it
		// differs.
		setFrameStyle(getStringValueFromXML("frameStyle", rootNode, null));

		// A file without this tag leaves isUpgraded false, so upgradeSegments will convert its
		// segments.
		isUpgraded = getBooleanValueFromXML("isUpgraded", rootNode, false);
		// The current offset is kept when the tag is missing.
		dimOffset = getPoint3fValueFromXML("dimOffset", rootNode, dimOffset);

	}

	/**
	 * Returns a clone of the first segment with no hardcoded attribute; if none qualifies, the
	 * last segment iterated is cloned.
	 */
	private AbstractWallSegment getNonHardcodedWallSegment(Vector iWallSegmentVector) {
		AbstractWallSegment tempWallSegment = null;
		int i = 0;
		int xIndex = 0;

		// The loop variable stays set after it ends, so tempWallSegment holds the last element
		// when no segment breaks out.
		for (AbstractWallSegment segment : (Vector<AbstractWallSegment>) iWallSegmentVector) {
			tempWallSegment = segment;
			if (!tempWallSegment.isAnyAttributeHardcoded()) {
				break;
			}
		}

		if (tempWallSegment == null) {
			tempWallSegment = (AbstractWallSegment) iWallSegmentVector.elementAt(0);
		}
		return (AbstractWallSegment) tempWallSegment.clone();
	}

	/**
	 * Every subwall appears in quotes with the same fixed description and an empty detail line.
	 */
	public String getQuoteDescription() {
		return "Wall Installation Kit";
	}

	public String getQuoteDetailLine() {
		return "";
	}

	/**
	 * Collects, in order, the segments whose length is not hardcoded.
	 */
	private Vector getHardcodedWallSegments(Vector wallSegments) {
		Vector tempVector = new Vector();
		AbstractWallSegment tempWallSegment = null;

		boolean allSegmentsHaveFixedLengths = false;
		int xIndex = 0;

		// The flag is never set inside the loop, so every segment is scanned.
		while (allSegmentsHaveFixedLengths == false && xIndex < wallSegments.size()) {
			tempWallSegment = ((AbstractWallSegment) wallSegments.elementAt(xIndex));
			if (!tempWallSegment.isLengthHardcoded()) {
				tempVector.addElement(tempWallSegment);
			}

			xIndex++;
		}
		return tempVector;
	}

	/**
	 * Distance between the saved world-space start and end points.
	 */
	private float getOriginalSubWallLength() {

		return MathUtilities.calculateLength(getOldStartPointWorld(), getOldEndPointWorld());
	}

	/**
	 * Returns 0 when the length is unchanged within 0.1, 1 when it grew and -1 when it shrank. For
	 * example, old 120 and current 130 give 1.
	 */
	private int getLengthStatus() {
		float oldLength = getOriginalSubWallLength();
		float currentLength = getCurrentSubWallLength();

		if (MathUtilities.isSameFloat(oldLength, currentLength, 0.1f)) {
			return 0;
		}
		if (oldLength < currentLength) {
			return 1;
		}
		return -1;
	}

	/**
	 * False when there are no segments.
	 */
	public boolean isAnySegmentNotLowWall() {
		boolean isAnySegmentNotLowWall = false;

		Vector segments = getSegments();

		for (int ii = 0; ii < segments.size(); ii++) {
			if (!((AbstractWallSegment) segments.elementAt(ii)).isLowWall()) {
				isAnySegmentNotLowWall = true;
				break;
			}
		}

		return isAnySegmentNotLowWall;
	}

	/**
	 * The height grip is released together with the subwall's own 3D assets.
	 */
	public void destroy3D() {
		super.destroy3D();

		if (heightGrip != null)
			heightGrip.destroy3D();
	}

	@Override
	public String getDefaultLayerName() {
		return "LANMEREX Walls";
	}

	/**
	 * Reuses the cached node and only refreshes its shape and matrix. A new node is hidden when
	 * unselected and shown with a green 3-point stroke when selected.
	 */
	private void createSelectionNode(Ice2DContainer iContainer, Shape shape) {
		// The cached node is cast to the plain shape node type, so it must have been built by this
		// method; that holds while USE_LIGHT_GVT picks the same creator on every draw.
		Ice2DShapeNode tmpShapeNode = (Ice2DShapeNode) paintableNode;
		if (tmpShapeNode == null) {
			tmpShapeNode = new Ice2DShapeNode(getLayerName(), this, getEntWorldSpaceMatrix(), shape);
			tmpShapeNode.setUnSelectedVisible(false);
			tmpShapeNode.setSelectedStroke(3f);
			tmpShapeNode.setSelectedColor(Color.GREEN);
			tmpShapeNode.setStroke(0f);
			tmpShapeNode.setColor(Color.GRAY);

			paintableNode = tmpShapeNode;
		} else {
			tmpShapeNode.setShape(shape);

			tmpShapeNode.setMatrix(getEntWorldSpaceMatrix());
		}

		// The node is added only when detached, so repeated draws do not add it twice.
		if (paintableNode.getParent() == null) {
			iContainer.add(paintableNode);
		}
	}

	/**
	 * Light-weight counterpart of createSelectionNode, used when USE_LIGHT_GVT is set.
	 */
	private void createLWSelectionNode(Ice2DContainer container, Shape shape) {
		Ice2DLightSelectionNode tmpShapeNode = (Ice2DLightSelectionNode) paintableNode;
		if (tmpShapeNode == null) {
			tmpShapeNode = new Ice2DLightSelectionNode(getLayerName(), this, shape);
			tmpShapeNode.setColor(Color.GREEN);
			paintableNode = tmpShapeNode;
		} else {
			tmpShapeNode.setShape(shape);
		}

		// Pseudo matrices are reset on every call, including for a reused node.
		tmpShapeNode.resetPseudoMatrices();
		if (paintableNode.getParent() == null) {
			container.add(paintableNode);
		}
	}

	/**
	 * Children are drawn on every call, but this subwall's own nodes are rebuilt only when dirty
	 * at the given detail level, and they are marked clean at the end.
	 */
	@Override
	public void draw2D(int iDetailLevel, Ice2DContainer iContainer, SolutionSetting iSolution) {
		drawChildren2D(iDetailLevel, iContainer, iSolution);

		if (isDirty(iDetailLevel)) {
			Point3f namePoint = getNamedPointLocal("geometricCenterPoint");

			// The selection rectangle spans the X dimension and the thickness, centred on the
			// geometric centre y. For example, a CW subwall with thickness 1.58 and centre y -0.79
			// covers y from -1.58 to 0.
			Rectangle2D.Float selectRect = new Rectangle2D.Float(0, -0.5f * getYDimension() + namePoint.y,
					this.getXDimension(), this.getYDimension());

			// The flag picks which node type is built, and it must stay the same for as long as
			// the node is cached.
			if (IceBoxApp.USE_LIGHT_GVT)
				createLWSelectionNode(iContainer, selectRect);
			else
				createSelectionNode(iContainer, selectRect);

			// The dimension is drawn in world space, using the same matrix as the selection node.
			if (getIceDimension() != null)
				getIceDimension().draw2D(iDetailLevel, iContainer, iSolution, getEntWorldSpaceMatrix());

			drawBoundingCubeNode(iContainer);

			drawNamedPointsDebug(iContainer);
			drawDebug(iContainer);

			if (IceApp.ZIPPER_DEBUG) {
				String textToShow = getCurrentOption().getId() + ", Zippers: ";
				Matrix4f tmpMatrix = (Matrix4f) this.getEntWorldSpaceMatrix().clone();

				if (textNode == null) {
					textNode = new Ice2DTextNode("Wall Intersections", this, tmpMatrix, textToShow, Color.DARK_GRAY,
							new Point3f(4, -8, 0));
					textNode.setFont(debugFont);
				} else {
					textNode.setText(textToShow);
					textNode.setMatrix(tmpMatrix);
					textNode.setInsertPoint(new Point3f(4, -8, 0));
				}

				if (textNode.getParent() == null) {
					iContainer.add(textNode);
				}
			}
			// Marking clean last means a failure part-way leaves the entity dirty, so it is
			// redrawn on the next call.
			setNotDirty(iDetailLevel);
		}
	}

	/**
	 * The trim is drawn after the superclass elevation and the grip last, so both sit over the
	 * wall.
	 */
	public void draw2DElevation(int iLevel, Ice2DContainer iContainer, boolean contained, SolutionSetting iSolution) {
		super.draw2DElevation(iLevel, iContainer, contained, iSolution);

		drawCeilingTrimElevation(iContainer);

		if (heightGrip != null)
			heightGrip.draw2DElevation(iLevel, iContainer, iSolution);
	}

	@Override
	public void destroy2DElevation() {
		super.destroy2DElevation();

		if (heightGrip != null)
			heightGrip.destroy2DElevation();
	}

	/**
	 * Draws a 1-unit trim band along the top of the wall in the elevation for side 0 or side 1.
	 */
	protected void drawCeilingTrimElevation(Ice2DContainer iContainer) {
		// The matrix is rebuilt from identity on each call, so rotations do not build up between
		// draws.
		ceilingShapeMatrix.setIdentity();

		ceilingShapeMatrix.mul(getEntWorldSpaceMatrix());

		Matrix4f matRot = new Matrix4f();
		matRot.setIdentity();
		// Turning 90 degrees about X maps the shape's y onto the wall's height, which lets a flat
		// rectangle stand in the wall plane.
		matRot.rotX((float) (Math.PI / 2f));
		ceilingShapeMatrix.mul(matRot);

		boolean hasAngledSegment = hasAngledSegmentAtStartOrEnd();
		Shape shape = null;

		// With an angled end segment, the cached angled shape is used; if it is null and no node
		// exists yet, nothing is drawn.
		if (hasAngledSegment) {
			shape = angledCeilingTrimShape;
		}
		// Side 0 uses node A and side 1 uses node B; any other side draws no trim.
		if (iContainer.getSide() == 0) {
			{
				if (!hasAngledSegment) {
					// A straight band from height - 1 to height. For example, height 108 and
					// length 120 give the rectangle (0, 107, 120, 1).
					ceilingShapeA.setRect(0, getHeight() - 1, getLength(), 1);
				}

				// The node is created on first use and afterwards only has its shape updated.
				if (ceilingShapeNodeA == null) {
					if (!hasAngledSegment) {
						ceilingShapeNodeA = new Ice2DShapeNode("PVC Trim", this, ceilingShapeMatrix, ceilingShapeA);
					} else {
						if (shape != null) {
							ceilingShapeNodeA = new Ice2DShapeNode("PVC Trim", this, ceilingShapeMatrix, shape);
						}
					}
					if (ceilingShapeNodeA != null) {
						iContainer.add(ceilingShapeNodeA);
					}
				} else {
					if (!hasAngledSegment) {
						ceilingShapeNodeA.setShape(ceilingShapeA);
					} else {
						if (shape != null) {
							ceilingShapeNodeA.setShape(shape);
						}
					}
					// An existing node gets the current matrix and is handed to the container
					// again on every draw.
					if (ceilingShapeNodeA != null) {
						ceilingShapeNodeA.setWorldSpaceMatrix(ceilingShapeMatrix);
						iContainer.add(ceilingShapeNodeA);
					}
				}
				if (ceilingShapeNodeA != null) {
					ceilingShapeNodeA.setPseudoMoveable(false);
					ceilingShapeNodeA.setOutlined(false);
					ceilingShapeNodeA.setColor(getTrimColor(iContainer.getSide()));
				}
			}
		} else if (iContainer.getSide() == 1) {
			{
				// Side B repeats the side A logic with its own rectangle and node.
				if (!hasAngledSegment) {
					ceilingShapeB.setRect(0, getHeight() - 1, getLength(), 1);
				}

				if (ceilingShapeNodeB == null) {
					if (!hasAngledSegment) {
						ceilingShapeNodeB = new Ice2DShapeNode("PVC Trim", this, ceilingShapeMatrix, ceilingShapeB);
					} else {
						if (shape != null) {
							ceilingShapeNodeB = new Ice2DShapeNode("PVC Trim", this, ceilingShapeMatrix, shape);
						}
					}
					if (ceilingShapeNodeB != null) {
						iContainer.add(ceilingShapeNodeB);
					}
				} else {
					if (!hasAngledSegment) {
						ceilingShapeNodeB.setShape(ceilingShapeB);
					} else {
						if (shape != null) {
							ceilingShapeNodeB.setShape(shape);
						}
					}
					if (ceilingShapeNodeB != null) {
						ceilingShapeNodeB.setWorldSpaceMatrix(ceilingShapeMatrix);
						iContainer.add(ceilingShapeNodeB);
					}
				}
				if (ceilingShapeNodeB != null) {
					ceilingShapeNodeB.setPseudoMoveable(false);
					ceilingShapeNodeB.setOutlined(false);
					ceilingShapeNodeB.setColor(getTrimColor(iContainer.getSide()));
				}
			}
		}
	}

	/**
	 * Side 1 reads the B trim colour attribute and every other side reads the A attribute.
	 */
	@Override
	public Color getTrimColor(int iSide) {
		String trimColorB = "";
		String trimColor = "";

		// Only side 1 is treated as side B.
		if (iSide == 1) {
			trimColor = getAttributeValueAsString("DWL_Trim_B_Color");
		} else {
			trimColor = getAttributeValueAsString("DWL_Trim_A_Color");
		}

		// Black and Charcoal have their own colours; any other value gives a light grey, and a
		// missing attribute gives black.
		if (trimColor != null) {
			if (trimColor.equals("Black"))
				return Color.BLACK;
			else {
				if (trimColor.equals("Charcoal"))
					return new Color(120, 120, 120);
				else
					return new Color(169, 168, 164);
			}
		}
		return Color.BLACK;
	}

	/**
	 * Labels the subwall with its hash code and its parent's hash code at mid-width when
	 * SUBWALL_DEBUG is set.
	 */
	private void drawDebug(Ice2DContainer iContainer) {
		if (IceBoxApp.SUBWALL_DEBUG) {
			if (debugNode == null) {
				debugNode = new Ice2DTextNode("Debug", this, getEntWorldSpaceMatrix(), hashCode() + "   (wall: "
						+ getParentEntity().hashCode() + ")", Color.black, new Point3f(getWidth() * 0.5f, getYDimension(), 0f));
				debugNode.setFont(debugFont);

				iContainer.add(debugNode);
			} else {
				debugNode.setMatrix(getEntWorldSpaceMatrix());
				debugNode.setInsertPoint(new Point3f(getWidth() * 0.5f, getYDimension(), 0f));

				if (debugNode.getParent() == null) {
					iContainer.add(debugNode);
				}
			}
		}
	}

	/**
	 * Draws the children in the elevation, doors last so they end up on top.
	 */
	public void drawChildren2DElevation(int iLevel, Ice2DContainer iContainer, boolean inWallSet, SolutionSetting iSolution) {
		// Children are visited from last to first. Door segments are collected and drawn after
		// everything else, so they end up on top.
		Vector kids = getChildrenVector();
		Vector deferredKidsVector = new Vector();

		EntityObject kid;
		// The reverse walk also sets the order among the deferred doors.
		for (int i = kids.size() - 1; i >= 0; i--) {
			kid = (EntityObject) kids.get(i);
			if (kid instanceof AbstractWallSegment && ((AbstractWallSegment) kid).isDoor()) {

				// Defer the door to draw on top
				deferredKidsVector.add(kid);
			} else {
				kid.draw2DElevation(iLevel, iContainer, inWallSet, iSolution);
			}
		}

		// Deferred doors are drawn in the order they were collected.
		for (Iterator iKids = deferredKidsVector.iterator(); iKids.hasNext();) {
			kid = (EntityObject) iKids.next();
			kid.draw2DElevation(iLevel, iContainer, inWallSet, iSolution);
		}
	}

	/**
	 * Builds a fresh selection node on every call. The node is not cached in paintableNode, so
	 * destroy2DAsset and cutFromTree2D do not track it.
	 */
	@Override
	public void drawPlanDetail(int iDetailLevel, Ice2DContainer iContainer, SolutionSetting iSolution) {
		drawPlanDetailChildren(iDetailLevel, iContainer, iSolution);

		Point3f namePoint = getNamedPointLocal("geometricCenterPoint");

		Rectangle2D.Float selectRect = new Rectangle2D.Float(0, -0.5f * getYDimension() + namePoint.y,
				this.getXDimension(), this.getYDimension());
		// Same rectangle and styling as the plan selection node in draw2D.
		Ice2DShapeNode tmpShapeNode = new Ice2DShapeNode(getLayerName(), this,
				getEntWorldSpaceMatrix(), selectRect);
		tmpShapeNode.setUnSelectedVisible(false);
		tmpShapeNode.setSelectedStroke(3f);
		tmpShapeNode.setSelectedColor(Color.GREEN);
		tmpShapeNode.setStroke(0f);
		tmpShapeNode.setColor(Color.GRAY);

		iContainer.add(tmpShapeNode);
	}

	/**
	 * Dropping the references makes the next draw build new nodes.
	 */
	public void destroy2DAsset() {
		super.destroy2DAsset();
		paintableNode = null;
		textNode = null;
		debugNode = null;
		ceilingShapeNodeA = null;
		ceilingShapeNodeB = null;

		if (heightGrip != null)
			heightGrip.destroy2DAsset();
	}

	/**
	 * Detaches the nodes but keeps them, so the next draw can add them back.
	 */
	public void cutFromTree2D() {
		super.cutFromTree2D();
		if (paintableNode != null)
			paintableNode.removeFromParent();
		if (textNode != null)
			textNode.removeFromParent();
		if (debugNode != null)
			debugNode.removeFromParent();
		if (ceilingShapeNodeA != null)
			ceilingShapeNodeA.removeFromParent();
		if (ceilingShapeNodeB != null)
			ceilingShapeNodeB.removeFromParent();

		if (heightGrip != null)
			heightGrip.cutFromTree2D();
	}

	/**
	 * Sums the X dimensions of the segment children.
	 */
	private float getTotalSegmentLength() {
		float totalLength = 0;
		for (AbstractWallSegment segment : getWallSegments()) {
			totalLength += segment.getXDimension();
		}
		return totalLength;
	}

	/**
	 * The length follows the two end points, not the segments, so getLength can differ from the
	 * segment total until a solve runs.
	 */
	private float getCurrentSubWallLength() {
		return MathUtilities.calculateLength(getStartPoint(), getEndPoint());
	}

	/**
	 * Returns a copy; changing it does not move the subwall.
	 */
	public Point3f getStartPoint() {
		return startPoint.getCopyPoint();
	}

	public Point3f getEndPoint() {
		return endPoint.getCopyPoint();
	}

	/**
	 * Derives the length from the end points and the thickness and height from attributes, then
	 * places the geometric centre at half length and half height.
	 */
	protected void calculateDimensionsCenterPoint() {
		// NEED TO CALCULATE GEOMETRIC CENTER AS WELL AS DIMENSIONS
		setXDimension(MathUtilities.calculateLength(getStartPoint(), getEndPoint()));

		// Y and Z are refreshed here, so attribute edits take effect on recalculation.
		setDimensionFromAttributes();

		// For example, length 120 and height 108 give a centre of (60, 0, 54).
		Point3f geoPoint = new Point3f(getXDimension() * 0.5f, 0, getZDimension() * 0.5f);
		if (this.getCurrentOption().getId().equals("DWL_CW_SubWall")) {
			// A CW subwall moves its centre half a thickness off the line, to -0.79 for 1.58.
			float yOff = -getYDimension() * 0.5f;
			try {
				// A first segment on side B flips the offset to +0.79. With no segments the
				// NullPointerException is swallowed, and the -0.79 offset is kept.
				if (!getFirstWallSegment().isSideA())
					yOff = -yOff;
			} catch (NullPointerException npe) {

			}
			geoPoint = new Point3f(getXDimension() * 0.5f, yOff, getZDimension() * 0.5f);
		}
		setGeometricCenterPointLocal(geoPoint);
	}

	/**
	 * The local origin is the start point with rotation 0, so the subwall runs along the wall
	 * set's x axis.
	 */
	public void calculateLocalSpace() {
		setBasePoint(getStartPoint());

		setRotation(0);

		calculateAutoDimension();
	}

	public void setStartPoint(Point3f iInput) {
		setStartPoint(iInput.x, iInput.y, iInput.z);
	}

	/**
	 * Sets the point without shifting segments, recalculating or marking the entity modified;
	 * buildClone relies on this.
	 */
	public void setStartPointNoCalculation(Point3f iInput) {
		startPoint.set(iInput.x, iInput.y, iInput.z);
	}

	public void setEndPointNoCalculation(Point3f iInput) {
		endPoint.set(iInput.x, iInput.y, iInput.z);
	}

	/**
	 * Changes within 0.001 are ignored.
	 */
	public void setStartPoint(float iX, float iY, float iZ) {
		Point3f tmpPoint = new Point3f(iX, iY, iZ);

		// Segments are positioned in subwall space, so a moved start would drag them along unless
		// they are shifted back.
		if (!MathUtilities.isSamePoint(tmpPoint, getStartPoint(), 0.001f)) {
			// Also move subwall's segments as well, they are in subwall's space
			float deltaX = getStartPoint().x - iX;
			// For example, moving the start from 10 to 4 gives a deltaX of 6, and each segment's
			// base x grows by 6, so the segments stay where they were in the wall set.
			shiftSegments(deltaX);

			startPoint.set(iX, iY, iZ);

			// The entity is recalculated before being marked modified, and setModified also marks
			// the parent.
			calculate();
			setModified(true);

		}
	}

	/**
	 * Adds xShift to each segment's base x, keeping y and z.
	 */
	protected void shiftSegments(float xShift) {
		Point3f p = null;

		for (AbstractWallSegment ws : getWallSegments()) {
			p = ws.getBasePoint3f();
			ws.setBasePoint(p.x + xShift, p.y, p.z);
		}
	}

	public void setEndPoint(Point3f iInput) {
		setEndPoint(iInput.x, iInput.y, iInput.z);
	}

	/**
	 * The end point needs no segment shift, because segments are measured from the start.
	 */
	public void setEndPoint(float iX, float iY, float iZ) {
		Point3f tmpPoint = new Point3f(iX, iY, iZ);
		if (!MathUtilities.isSamePoint(tmpPoint, getEndPoint(), 0.001f)) {
			// Same 0.001 tolerance as the start point.
			endPoint.set(iX, iY, iZ);
			calculate();
			setModified(true);
		}
	}

	/**
	 * The clone gets copies of the points without recalculation, plus the old points, frame style,
	 * segment count and plan auto-dimension flag.
	 */
	public AbstractSubWall buildClone(AbstractSubWall iClonedType) {
		super.buildClone(iClonedType);
		iClonedType.setStartPointNoCalculation(startPoint.getCopyPoint());
		iClonedType.setEndPointNoCalculation(endPoint.getCopyPoint());
		iClonedType.setOldStartPointWorld(oldStartPointWorld);
		iClonedType.setOldEndPointWorld(oldEndPointWorld);
		iClonedType.setFrameStyle(frameStyle);
		iClonedType.setSegmentCount(segmentCount);

		// The plan auto-dimension value is copied only when this subwall has the attribute.
		BooleanAttribute ba = (BooleanAttribute) getAttributeObject("PlanAutoDimension");
		if (ba != null) {
			iClonedType.modifyAttributeValue("PlanAutoDimension", ba.getCurrentValue() + "");
		}
		return iClonedType;
	}

	/**
	 * Runs the full constructor, including grip setup, before copying state across.
	 */
	public Object clone() {
		CoreSubWall tmpSubWall = new CoreSubWall(getId(), currentType, currentOption);

		return buildClone(tmpSubWall);
	}

	/**
	 * Returns the stored instance itself, unlike getStartPoint.
	 */
	public Point3f getOldStartPointWorld() {
		return oldStartPointWorld;
	}

	/**
	 * The point is replaced by a copy only when it differs by more than 0.01, so the caller's
	 * object is never shared.
	 */
	public void setOldStartPointWorld(Point3f iOldStartPointWorld) {
		if (!MathUtilities.isSamePoint(oldStartPointWorld, iOldStartPointWorld, 0.01f)) {
			oldStartPointWorld = new Point3f(iOldStartPointWorld);
		}
	}

	public Point3f getOldEndPointWorld() {
		return oldEndPointWorld;
	}

	public void setOldEndPointWorld(Point3f iOldEndPointWorld) {
		if (!MathUtilities.isSamePoint(oldEndPointWorld, iOldEndPointWorld, 0.01f)) {
			oldEndPointWorld = new Point3f(iOldEndPointWorld);
		}
	}

	public int getRemainderBias() {
		return remainderBias;
	}

	public void setRemainderBias(int iRemainderBias) {
		remainderBias = iRemainderBias;
	}

	/**
	 * Same value as getCurrentSubWallLength, the distance between the end points.
	 */
	public float getLength() {
		return getCurrentSubWallLength();
	}

	/**
	 * A hit on the subwall is handled in one of three modes: selectDown, shift, or a plain click.
	 */
	@Override
	public void selectionMousePressed(Ray ray, boolean selectDown, boolean shiftDown) {
		// contains tests the segments and the areas around the end points.
		if (contains(ray)) {
			if (selectDown) {
				handleControlDown(ray, selectDown, shiftDown);
			} else if (shiftDown) {
				handleShiftDown(ray, selectDown, shiftDown);
			} else {
				handleSelectionContainsRay(ray, selectDown, shiftDown);
			}
		} else {
			// On a miss, the subwall deselects itself unless selectDown is set, and each segment
			// still gets the click.
			if (!selectDown)
				setSelected(false);

			for (EntityObject obj : getSegments()) {
				AbstractWallSegment segment = (AbstractWallSegment) obj;
				segment.selectionMousePressed(ray, selectDown, shiftDown);
			}
		}
	}

	/**
	 * A subwall that is already selected, or the only subwall in its set, passes the click down so
	 * a segment can be picked; otherwise the click goes to the selected segments.
	 */
	private void handleSelectionContainsRay(Ray ray, boolean selectDown, boolean shiftDown) {
		AbstractWallSet parentWallSet = (AbstractWallSet) getParentEntity();
		// The parent is cast to AbstractWallSet.
		if (isSelected() || parentWallSet.getSubWallCount() == 1) {
			setSelected(false);
			checkSelectionForAllSegments(ray, selectDown, shiftDown);
		} else {
			checkSegmentSelected(ray, selectDown, shiftDown);
		}
	}

	/**
	 * Selects every segment and then passes the click to the clicked one.
	 */
	private void handleShiftDown(Ray ray, boolean selectDown, boolean shiftDown) {
		setSelected(false);
		selectAllButClickedSegment(ray, selectDown, shiftDown);
	}

	/**
	 * Modifier click that adds to or trims a multi-segment selection.
	 */
	private void handleControlDown(Ray ray, boolean selectDown, boolean shiftDown) {
		if (isSelected()) {
			setSelected(false);
			checkSelectionForAllSegments(ray, selectDown, shiftDown);

			// When the modifier click leaves every segment of a subwall with more than one segment
			// selected, the selection collapses back to the subwall.
			if (areAllSegmentsSelected() && getSegments().size() > 1) {
				handleSelectionDeselectChildren();
			}
		} else {
			// With some segments already selected, an unselected clicked segment is added; an
			// already selected one receives the click instead.
			if (areAnyChildrenSelected()) {
				AbstractWallSegment segment = findClickedSegment(ray);
				if (segment != null) {
					if (!segment.isSelected()) {
						segment.setSelected(true);

						if (areAllSegmentsSelected() && getSegments().size() > 1) {
							handleSelectionDeselectChildren();
						}
					} else {
						segment.selectionMousePressed(ray, selectDown, shiftDown);
					}
				}
			} else {
				checkSegmentSelected(ray, selectDown, shiftDown);
			}
		}
	}

	/**
	 * Adds the subwall's required warning and lets each plugin adapter add its own.
	 */
	public void handleWarnings() {
		super.handleWarnings();
		WarningReason0083.addRequiredWarning(this);

		for (IceCoreExtensionAdapter plugin : PluginManager.getIceCoreExtensionCustomizer().getIceCoreExtensionAdapters()) {
			plugin.handleWarnings(this);
		}
	}

	/**
	 * Returns the first segment of this subwall that contains the ray, or null.
	 */
	private AbstractWallSegment findClickedSegment(Ray ray) {
		// Returns the first match in child order.
		AbstractWallSegment theChild = null;

		Iterator iChildren = getSegments().iterator();

		while (iChildren.hasNext()) {
			AbstractWallSegment child = (AbstractWallSegment) iChildren.next();
			if (child.contains(ray)) {
				theChild = child;
				break;
			}
		}

		return theChild;
	}

	/**
	 * False when there are no segments.
	 */
	public boolean areAnyChildrenSelected() {
		for (AbstractWallSegment wallSegment : getSegments()) {
			if (wallSegment.isSelected()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True when there are no segments.
	 */
	public boolean areAllSegmentsSelected() {
		boolean allAreSelected = true;
		Iterator iter = getSegments().iterator();
		while (iter.hasNext()) {
			AbstractWallSegment wallSegment = (AbstractWallSegment) iter.next();
			if (!wallSegment.isSelected()) {
				allAreSelected = false;
				break;
			}
		}
		return allAreSelected;
	}

	/**
	 * Forwards the click to each selected segment; when none is selected, the subwall selects
	 * itself and clears its segments.
	 */
	private void checkSegmentSelected(Ray ray, boolean selectDown, boolean shiftDown) {
		AbstractWallSegment selectedSegment = null;
		for (AbstractWallSegment wallSegment : getSegments()) {

			if (wallSegment.isSelected()) {
				selectedSegment = wallSegment;
				wallSegment.selectionMousePressed(ray, selectDown, shiftDown);
			}
		}

		if (selectedSegment == null) {
			handleSelectionDeselectChildren();
		}
	}

	/**
	 * Every segment gets the click.
	 */
	private void checkSelectionForAllSegments(Ray ray, boolean selectDown, boolean shiftDown) {
		for (EntityObject obj : getSegments()) {
			AbstractWallSegment segment = (AbstractWallSegment) obj;
			segment.selectionMousePressed(ray, selectDown, shiftDown);
		}
	}

	/**
	 * The clicked segment receives the click after all segments have been selected.
	 */
	private void selectAllButClickedSegment(Ray ray, boolean selectDown, boolean shiftDown) {
		selectAllSegments();

		AbstractWallSegment segment = findClickedSegment(ray);
		if (segment != null) {
			segment.selectionMousePressed(ray, selectDown, shiftDown);
		}
	}

	/**
	 * True only when the ray hits a segment that is already selected.
	 */
	public boolean isSegmentSelected(Ray ray, boolean selectDown) {
		if (getSelectedSegment(ray, selectDown) != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns the first segment that both contains the ray and is selected.
	 */
	private AbstractWallSegment getSelectedSegment(Ray ray, boolean selectDown) {
		for (AbstractWallSegment wallSegment : getSegments()) {

			if (wallSegment.contains(ray) && wallSegment.isSelected()) {
				return wallSegment;
			}
		}

		return null;
	}

	/**
	 * Selects every segment child.
	 */
	public void selectAllSegments() {
		for (EntityObject obj : getSegments()) {
			AbstractWallSegment segment = (AbstractWallSegment) obj;
			segment.setSelected(true);
		}
	}

	/**
	 * Selecting the subwall clears any segment selection, and the height grip mirrors the
	 * subwall's selection state.
	 */
	public void setSelected(boolean isSelected, Solution iSolution) {
		super.setSelected(isSelected, iSolution);

		if (isSelected)
			deselectChildren();

		// The grip follows both selecting and deselecting.
		if (heightGrip != null)
			heightGrip.setSelected(isSelected);
	}

	/**
	 * Applies the selection state to every intersection the factory lists for this subwall.
	 */
	public void setIntersectionsSelected(boolean isSelected) {
		Vector ip = getWallSnapSet().getIntersectionFactory().getIntersectionsForEntity(this);
		for (AbstractIntersection i : (Vector<AbstractIntersection>) ip) {
			i.setSelected(isSelected);
		}
	}

	/**
	 * A ray counts as inside when a segment contains it or its base point is within 5 units, in x
	 * and y, of either end point. The end point test runs inside the loop, so a subwall without
	 * segments never contains a ray.
	 */
	public boolean contains(Ray iRay) {
		Point3f rayPoint = iRay.getBasePoint();

		for (TransformableEntity obj : getSegments()) {
			if (obj.contains(iRay)) {
				return true;
			} else {
				// A squared distance below 25 means closer than 5. For example, (3, 3.9) from the
				// start at the origin passes, and (3, 4) does not.
				if (Point2D.distanceSq(startPoint.getX(), startPoint.getY(), rayPoint.x, rayPoint.y) < 25) {
					return true;
				} else if (Point2D.distanceSq(endPoint.getX(), endPoint.getY(), rayPoint.x, rayPoint.y) < 25) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Only the segments are tested; false when there are none.
	 */
	public boolean contains(Point3f iPoint) {
		for (AbstractWallSegment obj : getSegments()) {
			if (obj.contains(iPoint)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the child segments of this subwall.
	 */
	public Vector<AbstractWallSegment> getSegments() {
		// Builds a new vector on every call, so callers may destroy segments while iterating it.
		Vector<AbstractWallSegment> segmentVector = new Vector<AbstractWallSegment>();
		Iterator iChildren = getChildren();
		while (iChildren.hasNext()) {
			Object child = iChildren.next();
			if (child instanceof AbstractWallSegment) {
				segmentVector.add((AbstractWallSegment) child);
			}
		}
		return segmentVector;
	}

	/**
	 * Clears the selection of each segment and of its own children.
	 */
	public void deselectChildren() {
		for (EntityObject obj : getSegments()) {
			if (obj instanceof TransformableEntity) {
				TransformableEntity child = (TransformableEntity) obj;
				child.setSelected(false);

				child.deselectChildren();
			}
		}

	}

	/**
	 * A zero-height bounding rectangle along the X dimension.
	 */
	public void calculateBoundingRect() {
		getLocalBoundingRect().setFrame(0, 0, getXDimension(), 0);

	}

	/**
	 * First segment in child order, which can differ from the lowest x; getFirstSegment sorts by
	 * position instead.
	 */
	public AbstractWallSegment getFirstWallSegment() {
		Iterator iChildren = getChildren();
		AbstractWallSegment segment = null;

		while (iChildren.hasNext()) {
			EntityObject child = (EntityObject) iChildren.next();
			if (child instanceof AbstractWallSegment) {
				segment = (AbstractWallSegment) child;
				break;
			}
		}

		return segment;
	}

	/**
	 * Returns the intersection at the end of the wall, or null if there is no
	 * intersection.
	 */
	public AbstractIntersection getLastIntersection() {
		// Walks the wall set's sorted intersections forward and returns the first whose local x is
		// at or past the end point.
		AbstractWallSet wallSet = getMyParentWallSet();

		Vector intersections = getWallSnapSet().getIntersectionFactory().getSortedIntersectionsForWall(wallSet);
		AbstractIntersection intersection = null;
		Point3f intersectionPos = null;

		for (int i = 0; i < intersections.size(); i++) {
			intersection = (AbstractIntersection) intersections.get(i);

			intersectionPos = wallSet.convertPointToLocal(intersection.getBasePoint3f());

			// Ties count, so an intersection exactly at the end x is returned.
			if (intersectionPos.x >= getEndPoint().x) {
				return intersection;
			}
		}

		return null;
	}

	/**
	 * Returns the intersection at the start of the wall, or null if there is
	 * no intersection.
	 */
	public AbstractIntersection getFirstIntersection() {
		// Walks the same list backwards and returns the last one at or before the start point.
		AbstractWallSet wallSet = getMyParentWallSet();

		Vector intersections = getWallSnapSet().getIntersectionFactory().getSortedIntersectionsForWall(wallSet);
		AbstractIntersection intersection = null;
		Point3f intersectionPos = null;

		// Starts from the end of the list so that the nearest intersection at or before the start
		// is found first.
		for (int i = intersections.size() - 1; i >= 0; i--) {
			intersection = (AbstractIntersection) intersections.get(i);

			intersectionPos = wallSet.convertPointToLocal(intersection.getBasePoint3f());

			if (intersectionPos.x <= getStartPoint().x) {
				return intersection;
			}
		}

		return null;
	}

	/**
	 * Returns the segment that contains iPoint, or the closest segment if none
	 * contains it. If controls are given, only segments with one of these
	 * control values are considered.
	 * 
	 * @param iPoint
	 *            This is the point we want the segment of.
	 * @return The segment at iPoint, or null if there are no matching segments.
	 */
	public AbstractWallSegment getSegmentAt(Point3f iPoint, boolean centerBias, String... controls) {
		// Returns null when no segment passes the control filter.
		AbstractWallSegment theSegment = null, closestSegment = null;
		Point3f tempPoint = null;

		Vector segments = getSegments();
		float closestDistance = Float.MAX_VALUE;
		// Finds the segment at the Proposed point.

		AbstractWallSegment segment;
		for (int i = 0; i < segments.size(); i++) {

			segment = ((AbstractWallSegment) segments.get(i));

			// With controls given, a segment is skipped unless its DWL_Segment_Control matches one
			// of them. For example, passing USER and AUTO ignores remainder segments.
			int skip = (controls.length != 0 ? 1 : 0);
			for (String control : controls) {
				if (control != null && control.equals(segment.getAttributeValueAsString("DWL_Segment_Control"))) {
					skip = 0;
					break;
				}
			}

			if (skip == 0) {

				// Distance is measured from the segment centre when centerBias is set, and from
				// its base point otherwise.
				tempPoint = centerBias ? segment.getGeometricCenterPointWorld() : segment.getBasePointWorldSpace();
				if (tempPoint.distance(iPoint) < closestDistance) {
					closestDistance = tempPoint.distance(iPoint);
					closestSegment = segment;
				}

				// A segment containing the point ends the search at once.
				if (segment.contains(iPoint)) {
					theSegment = segment;
					break;
				}
			}
		}

		// Falls back to the closest segment, by the chosen reference point, that passed the
		// filter.
		if (theSegment == null)
			theSegment = closestSegment;

		return theSegment;
	}

	/**
	 * No control filter, and distance measured from base points.
	 */
	public AbstractWallSegment getSegmentAt(Point3f iPoint) {
		return getSegmentAt(iPoint, false);
	}

	/**
	 * Returns every segment containing the point, which may be two at a joint.
	 */
	public Vector getSegmentsAtIntersection(Point3f iPoint) {
		Vector segments = getSegments();
		Vector theSegments = new Vector();

		for (AbstractWallSegment ws : (Vector<AbstractWallSegment>) segments) {
			if (ws.contains(iPoint)) {
				theSegments.add(ws);
			}
		}

		return theSegments;
	}

	/**
	 * Filters the children down to elevation entities.
	 */
	@Override
	public Iterator getElevations() {
		return new TypeIterator(getChildren(), ElevationEntity.class);
	}

	/**
	 * Sets the segment type of all the segments.
	 */
	public void setAllSegmentsType(String iType) {
		for (AbstractWallSegment ws : getSegments()) {
			ws.setSegmentsType(iType);
		}
	}

	/**
	 * Collapses a full segment selection into the subwall and moves further up when needed.
	 */
	@Override
	public void handleSelectionDeselectChildren() {
		// Selecting the subwall already clears the segments; the explicit call covers subclasses
		// that override setSelected.
		setSelected(true);
		this.deselectChildren();

		// If all my siblings are selected, then I select them.
		AbstractWallSet wallSet = (AbstractWallSet) getParentEntity();
		// When every subwall of a set with more than one subwall is selected, the selection moves
		// up to the wall set.
		if (wallSet.areAllSubWallsSelected() && wallSet.getSubWalls().size() > 1) {
			wallSet.handleSelectionDeselectChildren();
		}

	}

	/** Checks to see if the subwall has a side B */
	public boolean hasSideB() {
		// True when the first segment's frame structure is two-sided or is not a frame; false with
		// no segments or no frame structure.
		AbstractWallSegment firstSegment = getFirstWallSegment();
		return firstSegment != null && firstSegment.getFirstFrameStructureChild() != null &&
				(firstSegment.getFirstFrameStructureChild().hasTwoSideFrame() ||
				firstSegment.getFirstFrameStructureChild().isFrame() == false);
	}

	/**
	 * Tags the subwall with the parent's tag plus its 1-based assembly index. For example, parent
	 * tag W3 and index 1 give W3.2.
	 */
	protected int resetManufactureTag(int currentIndex) {
		String manufactureTag;

		manufactureTag = getParentEntity().getManufactureTag() + "." + (this.getAssemblyIndex() + 1);

		setManufactureTag(manufactureTag);

		// Child numbering restarts at 1 under each subwall.
		resetManufactureTagChildren(1);

		return currentIndex;
	}

	/**
	 * Only true is passed up to the parent, so clearing a subwall never clears its wall set.
	 * Plugin adapters are told of both values.
	 */
	public void setModified(boolean modified) {
		super.setModified(modified);
		// The parent may be null while the entity is being built.
		if (modified && getParentEntity() != null)
			getParentEntity().setModified(modified);

		Collection<IceCoreExtensionAdapter> extensions = PluginManager.getIceCoreExtensionCustomizer()
				.getIceCoreExtensionAdapters();
		for (Iterator iter = extensions.iterator(); iter.hasNext();) {
			IceCoreExtensionAdapter ic = (IceCoreExtensionAdapter) iter.next();
			ic.setModified(modified, this);
		}

	}

	/**
	 * Registers placeholder points that calculateNamedPoints later fills in.
	 */
	protected void setupNamedPoint() {
		addNamedPoint("TopCondition_P1", new Point3f(0, 0, 0));
		addNamedPoint("TopCondition_P2", new Point3f(0, 0, 0));
		addNamedPoint("TopCondition_P3", new Point3f(0, 0, 0));
		addNamedPoint("TopCondition_P4", new Point3f(0, 0, 0));
		addNamedPoint("P1", new Point3f(0, 0, 0));
	}

	/**
	 * Places four top-condition points forming a 1-unit band around the wall top, plus P1 at the
	 * top of the Z dimension.
	 */
	protected void calculateNamedPoints() {
		super.calculateNamedPoints();

		try {
			// For example, height 108 and length 120 give P1 at z 108.705, P2 at (120, 0,
			// 108.705), P3 at (120, 0, 107.705) and P4 at z 107.705.
			getNamedPointLocal("TopCondition_P1").set(0, 0, getHeight() + 0.705f);
			getNamedPointLocal("TopCondition_P2").set(getLength(), 0, getHeight() + 0.705f);
			getNamedPointLocal("TopCondition_P3").set(getLength(), 0, getHeight() - 0.295f);
			getNamedPointLocal("TopCondition_P4").set(0, 0, getHeight() - 0.295f);

			getNamedPointLocal("P1").set(0, 0, getZDimension());
		}

		catch (NullPointerException e) {
			// Points that have not been registered yet are added here, and their positions are set
			// on the next calculation.
			setupNamedPoint();
		}
	}

	/**
	 * Implementing the specific needs for the subwall object.
	 */
	protected Vector<String> getCadElevationScript(ElevationEntity ele) {
		// Inside a wall set an empty script list replaces null, so callers get a vector to append
		// to.
		Vector cadElevationScriptVector = super.getCadElevationScript(ele);
		if (getParent(AbstractWallSet.class) != null && cadElevationScriptVector == null) {
			cadElevationScriptVector = new Vector<String>();
		}

		return cadElevationScriptVector;
	}

	/**
	 * Populates a collapsible info panel with the sub walls information
	 *
	 * @param iCollPanelVector
	 *            the collection that is passed in to add items to.
	 */
	public void populateCollapsibleInfoPanel(Collection<CollapsibleInfoPanel> iCollPanelVector) {
		super.populateCollapsibleInfoPanel(iCollPanelVector);

		CollapsibleInfoPanel infoPanel = new CollapsibleInfoPanel("Sub Wall");
		JPanel tmpPanel = infoPanel.getInfoPanel();
		populateInfoPanel(tmpPanel);

		iCollPanelVector.add(infoPanel);
	}

	/**
	 * @param tmpPanel
	 *            aJPanel that is getting filled with the associated fields
	 */

	public void populateInfoPanel(JPanel tmpPanel) {
		// Lays out four rows (length, height, start and end point) in columns 1 and 2 of a
		// 4-column grid with 20-unit margins.
		Font theFont = tmpPanel.getFont();
		GridBagLayout gridBagLayout = new GridBagLayout();
		// Columns 0 and 3 act as 20-pixel margins around the label and value columns.
		int[] colWidths = { 20, 70, 70, 20 };
		double[] colWeights = { 0.0, 0, 0, 0.0 };
		int[] rowHeights = { 0, 15, 15, 15, 15, 0 };
		double[] rowWeights = { 0.0, 0.0, 0.0, 0.0, 0.0, 0.0 };
		gridBagLayout.rowWeights = rowWeights;
		gridBagLayout.rowHeights = rowHeights;
		gridBagLayout.columnWeights = colWeights;
		gridBagLayout.columnWidths = colWidths;

		tmpPanel.setLayout(gridBagLayout);

		// **** Creating the label for the length
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		GuiUtilities.addLabelToPanelUsingGBC("Length :", tmpPanel, theFont, gridBagConstraints);
		gridBagConstraints.gridx = 2;
		String lengthString = MeasurementUtility.parseUnitToString(getLength());
		GuiUtilities.addLabelToPanelUsingGBC(lengthString, tmpPanel, theFont, gridBagConstraints);

		// **** Height
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 2;
		GuiUtilities.addLabelToPanelUsingGBC("Height: ", tmpPanel, theFont, gridBagConstraints);
		gridBagConstraints.gridx = 2;
		String heightString = MeasurementUtility.parseUnitToString(getHeight());
		GuiUtilities.addLabelToPanelUsingGBC(heightString, tmpPanel, theFont, gridBagConstraints);

		// **** StartPoint Information
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 3;
		GuiUtilities.addLabelToPanelUsingGBC("Start Point: ", tmpPanel, theFont, gridBagConstraints);
		gridBagConstraints.gridx = 2;
		Point3f tmpp3f = new Point3f(getStartPoint());
		// Both points are passed through this entity's world matrix before being formatted.
		getEntWorldSpaceMatrix().transform(tmpp3f);

		String startPointString = MeasurementUtility.parseUnitToString(tmpp3f.x) + ", "
				+ MeasurementUtility.parseUnitToString(tmpp3f.y) + ", "
				+ MeasurementUtility.parseUnitToString(tmpp3f.z);
		GuiUtilities.addLabelToPanelUsingGBC(startPointString, tmpPanel, theFont, gridBagConstraints);

		// **** Endpoint Information
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 4;
		GuiUtilities.addLabelToPanelUsingGBC("End Point: ", tmpPanel, theFont, gridBagConstraints);
		gridBagConstraints.gridx = 2;
		tmpp3f = new Point3f(getEndPoint());
		getEntWorldSpaceMatrix().transform(tmpp3f);

		String endPointString = MeasurementUtility.parseUnitToString(tmpp3f.x) + ", "
				+ MeasurementUtility.parseUnitToString(tmpp3f.y) + ", "
				+ MeasurementUtility.parseUnitToString(tmpp3f.z);
		GuiUtilities.addLabelToPanelUsingGBC(endPointString, tmpPanel, theFont, gridBagConstraints);

		tmpPanel.setSize(250, 150);
	}

	/**
	 * Both points are copies made by the getters.
	 */
	public Vector getDimensionPoints() {
		Vector dimVector = new Vector();

		dimVector.add(getStartPoint());
		dimVector.add(getEndPoint());
		return dimVector;
	}

	@Override
	public Ice2DNode getIce2DNode() {
		return paintableNode;
	}

	@Override
	public AbstractWallSet getParentWallSet() {
		return (AbstractWallSet) getParentEntity();
	}

	/**
	 * Searches the whole wall set and keeps the boxes whose base x lies strictly between the
	 * subwall's base x and end x. For example, with base 0 and end 120, a box at 60 is included
	 * and a box at 120 is not.
	 */
	@Override
	public Vector<ElectricalWallBoxInterface> getAllElectricalBoxes() {
		AbstractWallSet wallSet = getParent(AbstractWallSet.class);
		Vector<ElectricalWallBoxInterface> ewbVector = new Vector<ElectricalWallBoxInterface>();
		if (wallSet != null) {
			Point3f startPoint = getBasePoint3f();
			Point3f endPoint = getEndPoint();

			Iterator iter = wallSet.getAllDescendantsOfType(ElectricalWallBoxInterface.class);
			while (iter.hasNext()) {
				ElectricalWallBoxInterface wallBox = (ElectricalWallBoxInterface) iter.next();
				Point3f boxBasePoint = wallBox.getBasePoint3f();
				// Boxes exactly on an end are excluded.
				if (startPoint.x < boxBasePoint.x && boxBasePoint.x < endPoint.x) {
					ewbVector.add(wallBox);
				}
			}
		}
		return ewbVector;
	}

	/**
	 * Adds the segments of this subwall to the appropriate buckets of the
	 * parent wall set.
	 */
	public void addToBuckets(float parentPositionOnWall) {
		// Uses the parent, which must be an AbstractWallSet.
		addToBuckets(parentPositionOnWall, (AbstractWallSet) getParentEntity());
	}

	/**
	 * Sorts each segment into one of the wall set's buckets ahead of the legacy rebuild.
	 */
	@Override
	public void addToBuckets(float parentPositionOnWall, AbstractWallSet wallSet) {
		// The control-based solve does not use buckets.
		if (DEBUG_NEW_SOLVE)
			return;

		for (AbstractWallSegment segment : getSegments()) {
			// The destroy reason is set on every segment in advance.
			segment.setDestroyReason("Segment is outside AbstractSubWall range");
			// The checks run in priority order: remainder segments, then hardcoded lengths
			// (fixed), then user edits or hardcoded styles (modified), and everything else is
			// unmodified.
			if (segment.isCreatedFromWallRemainderIntersection()) {
				wallSet.addToSpecialRemainderSegmentsBucket(segment, parentPositionOnWall);
			} else if (segment.isLengthHardcoded()) {
				wallSet.addToFixedSegmentsBucket(segment, parentPositionOnWall);
			} else if (segment.isStyleHardcoded() || segment.isEditedByUser()) {
				wallSet.addToModifiedSegmentsBucket(segment, parentPositionOnWall);
			} else {
				wallSet.addToUnModifiedSegmentsBucket(segment, parentPositionOnWall);
			}
		}

	}

	/** For Debugging. Prints out the final segments vector. */
	private void printFinalSegmentsVector(Vector iFinalSegmentsVector) {
		// Logs the placed segments at trace level.
		AbstractWallSegment wallSegment = null;

		if (iFinalSegmentsVector.size() > 0) {
			logger.trace("AbstractSubWall HASHCODE " + hashCode());
			logger.trace("***Final segments***");
		}
		for (int ii = 0; ii < iFinalSegmentsVector.size(); ii++) {
			wallSegment = (AbstractWallSegment) iFinalSegmentsVector.get(ii);
			logger.trace("  Segment : " + wallSegment);
		}
	}

	/** Small function for debugging that just prints out the desired segments. */
	protected void printDesiredSegmentsVector(Vector iDesiredSegmentVector) {
		if (iDesiredSegmentVector.size() > 0) {
			logger.trace("AbstractSubWall HASHCODE " + hashCode());
			logger.trace("desired segment sizes...");

		} else {
			logger.trace("no desired segments!!");
		}

		for (int jj = 0; jj < iDesiredSegmentVector.size(); jj++) {
			logger.trace("  " + iDesiredSegmentVector.get(jj));
		}
	}

	/** For Debugging. Prints out the fixed segments treemap. */
	private void printFixedSegments(TreeMap iFixedSegmentTreeMap) {
		Object[] keyList = iFixedSegmentTreeMap.keySet().toArray();
		Float key = 0f;

		if (keyList.length > 0) {
			logger.trace("AbstractSubWall HASHCODE " + hashCode());
			logger.trace("***Filtered fixed segments***");
		}

		for (int ii = 0; ii < keyList.length; ii++) {
			key = (Float) keyList[ii];
			logger.trace("   Key : " + key.floatValue());
			logger.trace("      Value : " + iFixedSegmentTreeMap.get(keyList[ii]));

		}
	}

	/**
	 * Copies a wall set attribute only when the subwall does not have it yet, and then runs the
	 * inherited change handling.
	 */
	public void setAttributeFromWallSet(AbstractWallSet wallSet, String iAttributeName) {
		if (getAttributeObject(iAttributeName) == null) {
			Attribute attribute = wallSet.getAttributeObject(iAttributeName);
			if (attribute != null) {
				createNewAttribute(iAttributeName, attribute.getValueAsString());
				inheritedAttributeChange(iAttributeName);
			}
		}
	}

	/**
	 * Two-step lookup: the key attribute's value names the attribute that holds the length; null
	 * when either is missing.
	 */
	protected Attribute getDesiredSegmentLengthAttribute() {
		Attribute tmpAttribute = getAttributeObject(getSegmentLengthKeyAttributeName());
		Attribute attribute = null;
		if (tmpAttribute != null) {
			attribute = getAttributeObject(tmpAttribute.getValueAsString());
		}
		return attribute;
	}

	/**
	 * Returns 0 without the attribute; a non-numeric value throws NumberFormatException.
	 */
	public float getDesiredSegmentLength() {
		if (getDesiredSegmentLengthAttribute() != null) {
			return Float.parseFloat(getDesiredSegmentLengthAttribute().getValueAsString());
		} else {
			return 0;
		}

	}

	/**
	 * Appends the InitialMAIDTag value and the 1-based assembly index to the prefix when that
	 * attribute exists. For example, prefix A, tag S and index 0 give AS1.
	 */
	protected void generateManufactureAssemblyIDTag(String prefix) {
		StringAttribute tmpAttribute = (StringAttribute) getAttributeObject("InitialMAIDTag");
		if (tmpAttribute != null) {
			prefix += (tmpAttribute.getCurrentValue() + (this.getAssemblyIndex() + 1));
		}

		setManufactureassemblyIDTag(prefix);
	}

	/**
	 * The end points are converted to world space before the side is chosen.
	 */
	public int getElevationSide(Point3f basePoint) {
		return ElevationUtility.getElevationSide(this, convertPointToWorldSpace(getStartPoint()),
				convertPointToWorldSpace(getEndPoint()), basePoint);
	}

	/**
	 * The new elevation is added as a child, so getElevations finds it.
	 */
	@Override
	public ElevationEntity addElevation(int direction, Point3f basePoint, int side) {
		ElevationEntity elev = ElevationUtility.getElevation(direction, side, basePoint, this);
		this.addToTree(elev);

		return elev;

	}

	/**
	 * The plan detail is attached as a child.
	 */
	public PlanDetailEntity addPlanDetail(Point3f basePoint, float elevationHeight) {
		PlanDetailEntity planEntity = PlanDetailUtility.getPlanDetail(basePoint, this, elevationHeight);
		this.addToTree(planEntity);
		return planEntity;

	}

	private Attribute getSideAttribute() {
		return getAttributeObject("DWL_Wall_Side");
	}

	/**
	 * After loading, the flip state is resolved first (upgrading the old side attributes if
	 * needed), and then the old segment length attribute is moved.
	 */
	@Override
	public void setAttributeHashMapFromXML(Node rootNode) {
		super.setAttributeHashMapFromXML(rootNode);

		// Cache the flip state..
		getSegmentFlip();

		upgradeSubwallSolveAttrributes();
	}

	/**
	 * Moves the legacy segment length value into DWL_DesiredSegmentLength and removes the old
	 * attribute, so a later call finds nothing to move.
	 */
	protected void upgradeSubwallSolveAttrributes() {
		String key = getAttributeValueAsString("DWL_Segment_Length_Key");
		// Stick-built styles always take their value from DWL_Stick_Built_Segment_Length.
		if (isFrameStyleAttStickBuilt())
			key = "DWL_Stick_Built_Segment_Length";

		if (key != null) {
			Attribute att = getAttributeObject(key);
			if (att != null) {
				String value = att.getValueAsString();
				applyChangesForAttribute("DWL_DesiredSegmentLength", value);
				// The source attribute is removed after its value has been copied.
				removeAttribute(att.getKey());
			}
		}
	}

	/**
	 * The Segment_Flip attribute wins when present; otherwise the flip is derived from the side
	 * attributes.
	 */
	public boolean getSegmentFlip() {
		if (getAttributeHashMap().containsKey("Segment_Flip")) {
			return ((BooleanAttribute) getAttributeObject("Segment_Flip")).getCurrentValue();
		}

		// If it isn't defined already, then we probably
		// haven't been upgraded yet. Take the old side attribute
		// into consideration when flipping.
		return upgradeOldSideAttributes();
	}

	/**
	 * Derives the flip for entities without Segment_Flip: flipped when the subwall's side differs
	 * from its wall set's side. For example, wall set A and subwall B give true.
	 */
	private boolean upgradeOldSideAttributes() {
		boolean result = false;
		if (getParent() != null && getParent() instanceof AbstractWallSet) {
			// First we need to determine if we are also the side A of our
			// wallset.
			// If we aren't, then we want an opposite flip state.

			AbstractWallSet wallSet = (AbstractWallSet) getParent();
			boolean isParentASideA = wallSet.isWallSideA();
			boolean isSideA = isWallSideA();

			// Without a wall set parent, the result stays false.
			result = (isSideA != isParentASideA);
		}

		if (containsAttributeKey("Segment_Flip")) {
			createNewAttribute("Segment_Flip", result + "");
		}

		return result;
	}

	/**
	 * Combines the two flips with exclusive or. For example, a flipped wall set and a flipped
	 * subwall give false.
	 */
	@Override
	public boolean isFlipped() {
		if (getParent() != null && getParent() instanceof AbstractWallSet) {

			// Combine the wall set flip state with our own.
			return ((AbstractWallSet) getParent()).isFlipped() ^ getSegmentFlip();

		}

		return getSegmentFlip();
	}

	/**
	 * A missing side attribute counts as side A; the value is compared with A ignoring case.
	 */
	@Override
	public boolean isWallSideA() {

		Attribute att = getSideAttribute();
		boolean isSideA = true;
		if (att != null) {
			isSideA = att.getValueAsString().equalsIgnoreCase("A");
		}

		return isSideA;
	}

	/**
	 * Adds a width dimension from 0 to the width, then lets each auto-dimensionable child add its
	 * own.
	 */
	@Override
	public void populateDimensionForPlanDetail(PlanDetailEntity detailEntity, IceDimensionUpdater dimensionUpdater) {
		Point3f startPoint = new Point3f();
		Point3f endPoint = new Point3f(getWidth(), 0, 0);

		// The line sits at mid-width, offset by the detail's first line offset plus the stored
		// dimOffset.
		Point3f linePoint = new Point3f(getWidth() / 2f, detailEntity.getFirstDimensionLineOffset(), 0);
		MathUtilities.point3fAdd(linePoint, dimOffset);
		IceDimension dimension = dimensionUpdater.addDimension(this, this, startPoint, endPoint, linePoint, getWidth());
		// The mover listener is added only while the dimension has none, so repeated calls do not
		// stack listeners.
		if (dimension.getIceNodesListeners() == null)
			dimension.addIceNodeListener(new PlanDetailDimensionMover(detailEntity, this, dimOffset));

		dimension.calculateDimensionShapes();

		// Only auto-dimensionable children are recursed into.
		Iterator iter = getChildren();
		while (iter.hasNext()) {
			EntityObject obj = (EntityObject) iter.next();
			if (obj instanceof AutoDimensionable) {
				AutoDimensionable dimensionable = (AutoDimensionable) obj;
				dimensionable.populateDimensionForPlanDetail(detailEntity, dimensionUpdater);
			}
		}
	}

	/**
	 * Adds a single dimension whose length is the wall height, then the superclass adds the rest.
	 */
	@Override
	public void populateDimensionForElevation(TransformableEntity entity, IceDimensionUpdater iceDimensionUpdater,
			int elevation, BitSet contained, float extendLeft, float extendRight) {
		// We get the only dimension, which is a single vector
		// that represents the size of the wall.
		IceDimension dimension = iceDimensionUpdater.addDimension(this, this, new Point3f(), new Point3f(getHeight(), 0,
				0), new Point3f(0, 0, 0), getHeight());
		dimension.calculateDimensionShapes();

		super.populateDimensionForElevation(entity, iceDimensionUpdater, elevation, contained, extendLeft, extendRight);
	}

	@Override
	public float getDimLabelDistance() {
		return super.getDimLabelDistance();
	}

	/**
	 * Recalculates each segment in child order.
	 */
	public void calculateSegmentsSpace() {
		AbstractWallSegment segment = null;
		Vector segments = getSegments();
		for (int i = 0; i < segments.size(); i++) {
			segment = (AbstractWallSegment) segments.get(i);
			segment.calculate();
		}

	}

	/**
	 * Only elevation children are marked dirty.
	 */
	public void setElevationsDirty() {
		Iterator iter = getElevations();
		while (iter.hasNext()) {
			ElevationEntity elevation = (ElevationEntity) iter.next();
			elevation.setDirty();
		}
	}

	/**
	 * Marks elevation children modified, not just dirty.
	 */
	public void setElevationsModified() {
		Iterator iter = getChildren();
		while (iter.hasNext()) {
			Object obj = iter.next();
			if (obj instanceof ElevationEntity) {
				ElevationEntity elev = (ElevationEntity) obj;
				elev.setModified(true);
			}
		}
	}

	/**
	 * Locations other than start and end are ignored.
	 */
	public void setIntersection(AbstractIntersectionArm.SubwallLocation location, AbstractIntersection intersection) {
		if (location == AbstractIntersectionArm.SubwallLocation.SUBWALL_START) {
			setStartIntersection(intersection);
		} else if (location == AbstractIntersectionArm.SubwallLocation.SUBWALL_END) {
			setEndIntersection(intersection);
		}

	}

	@Override
	public AbstractIntersection getEndIntersection() {
		return endIntersection;
	}

	/**
	 * A change strips this subwall's arms from the old intersection before the reference is
	 * replaced; setting the same intersection again does nothing.
	 */
	@Override
	public void setEndIntersection(AbstractIntersection endIntersection) {
		if (endIntersection != this.endIntersection) {
			validateArmReferences(this.endIntersection);
			this.endIntersection = endIntersection;
		}
	}

	@Override
	public AbstractIntersection getStartIntersection() {
		return startIntersection;
	}

	/**
	 * Same rule as setEndIntersection, applied to the start.
	 */
	@Override
	public void setStartIntersection(AbstractIntersection startIntersection) {
		if (startIntersection != this.startIntersection) {
			validateArmReferences(this.startIntersection);
			this.startIntersection = startIntersection;
		}
	}

	/**
	 * Collects, without duplicates, the arms of the intersection that point at this subwall, and
	 * then removes them.
	 */
	private void validateArmReferences(AbstractIntersection intersection) {
		Vector armsToRemove = new Vector();
		if (intersection != null) {
			AbstractIntersectionArm arm = null;
			Vector armVector = intersection.getAbstractArmVector();
			for (AbstractIntersectionArm tmpArm : (Vector<AbstractIntersectionArm>) armVector) {
				if (tmpArm.getSubWall() == this && !armsToRemove.contains(tmpArm)) {
					armsToRemove.add(tmpArm);
				}
			}
		}

		// Removal happens after the scan so that the vector is not changed while it is being
		// iterated.
		removeInvalidArms(armsToRemove, intersection);
	}

	/**
	 * Removes the given arms from the vector the intersection returns; a null intersection is
	 * ignored.
	 */
	private void removeInvalidArms(Vector arms, AbstractIntersection intersection) {
		if (intersection != null) {
			Vector armVector = intersection.getAbstractArmVector();
			AbstractIntersectionArm arm = null;
			for (AbstractIntersectionArm armToRemove : (Vector<AbstractIntersectionArm>) arms) {
				armVector.remove(armToRemove);
				arm = armToRemove;
			}
		}
	}

	/**
	 * Intersections referencing this subwall are handled before the superclass destroy, and both
	 * end intersections are cleaned up after it.
	 */
	@Override
	public void destroy() {
		// Any of the intersections that reference us need to be modified
		// since they are now not connected to us.
		if (getWallSnapSet() != null) {
			// Looked up through the snap set, which may be absent.
			Vector intersectionVector = getWallSnapSet().getIntersectionFactory()
					.getIntersectionsReferencingSubWall(this);
			setChangedIntersectionsModified(intersectionVector);
		}

		super.destroy();

		// Strips any arms still pointing at this subwall from both end intersections.
		validateArmReferences(startIntersection);
		validateArmReferences(endIntersection);
	}

	/**
	 * An intersection is marked modified when it still has an arm for another subwall; its arms
	 * for this subwall are then removed.
	 */
	private void setChangedIntersectionsModified(Vector intersectionVector) {
		AbstractIntersection intersection = null;
		Vector armVector = null;
		AbstractIntersectionArm arm = null;
		for (int i = 0; i < intersectionVector.size(); i++) {
			intersection = (AbstractIntersection) intersectionVector.get(i);

			armVector = intersection.getAbstractArmVector();

			for (int j = 0; j < armVector.size(); j++) {
				arm = (AbstractIntersectionArm) armVector.get(j);

				// Only arms belonging to other subwalls trigger the modified flag.
				if (arm.getSubWall() != null && !arm.getSubWall().equals(this))
					intersection.setModified(true);
			}

			validateArmReferences(intersection);
		}
	}

	/**
	 * X of the subwall's origin in wall set space; 0 without a wall set.
	 */
	@Override
	public float getOffsetX() {
		AbstractWallSet parentWallSet = getMyParentWallSet();
		float retVal = 0;
		if (parentWallSet != null) {
			retVal = MathUtilities.convertSpaces(new Point3f(), this, parentWallSet).x;
		}
		return retVal;
	}

	/**
	 * The vertical offset comes from z, not y.
	 */
	@Override
	public float getOffsetY() {
		AbstractWallSet parentWallSet = getMyParentWallSet();
		float retVal = 0;
		if (parentWallSet != null) {
			retVal = MathUtilities.convertSpaces(new Point3f(), this, parentWallSet).z;
		}
		return retVal;
	}

	/**
	 * A side of -2 matches every elevation; otherwise only elevations on that side are used.
	 */
	@Override
	public String solveElevationLabelForTag(String tag, int side, TreeMap<String, String> tagMapToAddTo) {
		String retVal = "";
		ElevationEntity elevation = null;

		Iterator iter = getElevations();
		while (iter.hasNext()) {
			Object obj = iter.next();
			elevation = (ElevationEntity) obj;

			// Is it looking for everything?
			if (side == -2 || elevation.getSide() == side) {
				// The last matching label becomes the result.
				retVal = elevation.calcMarkerText();
				if (tag.length() > 0 && !retVal.equals("")) {
					Solution.addElevationTagForSearching(tag, retVal, tagMapToAddTo);
				}
			}
		}

		super.solveElevationLabelForTag(tag, side, tagMapToAddTo);
		// The superclass runs after the elevations, but its result is not returned.
		return retVal;
	}

	/**
	 * Selects this subwall when it owns the attribute; otherwise the wall set resolves the owner.
	 */
	public void setSyleOwnerSelected(Attribute attribute) {
		if (equals(attribute.getOwner())) {
			this.setSelected(true);
		} else {
			AbstractWallSet wallSet = this.getParentWallSet();
			wallSet.setStyleOwnerSelected(attribute);
		}
	}

	public void addToCutSolution(Vector toSolution, Vector notTo,
			Solution theSolution, boolean mirror) {
	}

	/**
	 * True when the start intersection has an arm for the segment; false without a start
	 * intersection.
	 */
	@Override
	public boolean isStartSegment(AbstractWallSegment iSeg) {
		if(startIntersection != null) {
			return (startIntersection.getArmForSegment(iSeg) != null);
		}
		return false;
	}

	@Override
	public boolean isEndSegment(AbstractWallSegment iSeg) {
		if(endIntersection != null) {
			return (endIntersection.getArmForSegment(iSeg) != null);
		}
		return false;
	}

	/**
	 * Attribute names are returned by protected hooks, so subclasses can rename them.
	 */
	protected String getMaxSegmentLengthAttributeName() {
		return "DWL_Max_Segment_Length";
	}

	protected String getSegmentLengthKeyAttributeName() {
		return "Segment_Length_Key";
	}

	protected String getSegmentLengthAttributeName() {
		return "DWL_DesiredSegmentLength";
	}

	public String getSegmentHeightAttributeName() {
		return "DWL_Segment_Height";
	}

	protected String getRemainderBiasAttributeName() {
		return "DWL_Remainder_Bias";
	}

	public boolean is3DInteractive() {
		return false;
	}

	public boolean drawElevationCeilingLine() {
		return true;
	}

	public boolean drawElevationStartLine() {
		return true;
	}

	public boolean drawElevationEndLine() {
		return true;
	}

	public boolean stripTheChildren() {
		return true;
	}

	/**
	 * Orders the segments by the local x of their origins. Two segments at the same x share one
	 * key, so only the later one is returned.
	 */
	public Object[] getSortedSegments() {
		TreeMap segmentMap = new TreeMap();
		AbstractWallSet wallSet = null;
		Point3f position = new Point3f();
		Iterator iter = getSegments().iterator();
		while (iter.hasNext()) {
			AbstractWallSegment segment = (AbstractWallSegment) iter.next();
			position = MathUtilities.convertSpaces(new Point3f(), segment, this);
			// Float keys sort in ascending x order in the TreeMap.
			segmentMap.put(new Float(position.x), segment);
		}
		return segmentMap.values().toArray();
	}

	private boolean hasSeismicSegment() {
		boolean seismic = false;

		Iterator wsIter = getWallSegments().iterator();
		while (wsIter.hasNext()) {
			AbstractWallSegment segment = (AbstractWallSegment) wsIter.next();

			if (segment.isSeismic()) {
				seismic = true;
				break;
			}
		}
		return seismic;
	}

	/**
	 * Returns the first non-null extrusion found in segment order, or null.
	 */
	public GenericFrameSideExtrusion getFirstFatAngusExtrusion() {
		AbstractWallSegment wallSegment = null;
		GenericFrameSideExtrusion frameSide = null;
		Vector segmentVector = getWallSegments();
		Iterator kids = null;
		for (int i = 0; i < segmentVector.size(); i++) {
			wallSegment = (AbstractWallSegment) segmentVector.get(i);
			frameSide = wallSegment.getFirstFatAngusExtrusion();
			if (frameSide != null) {
				// Setting i to the size ends the loop after the first match.
				i = segmentVector.size();
			}
		}
		return frameSide;
	}

	/**
	 * Toggles the stored Segment_Flip attribute; the wall set's flip is not touched.
	 */
	public void flip() {
		applyChangesForAttribute("Segment_Flip", "" + (!getSegmentFlip()));
	}

	/**
	 * Writes the attribute only when the normalized name differs from the current one, which
	 * avoids a redundant attribute change.
	 */
	public void setFrameStyle(String frameStyle) {
		this.frameStyle  = StyleUtilities.convertToValidStyleName(frameStyle);
		String _frameStyle = getFrameStyle();
		if(!this.frameStyle.equals(_frameStyle)) {
			modifyAttributeValue("DWL_Frame_Style_Name", this.frameStyle);
		}
	}

	public String getFrameStyle() {
		return getAttributeValueAsString("DWL_Frame_Style_Name");
	}

	public String getAttributeExplorerCategory() {
		if(IceBoxApp.MERGE_WALL_AND_MODULE_CATEGORIES) {
			return "Wall Modules";
		}
		return "Walls";
	}

	@Override
	public boolean drawElevationFloorLine() {
		return true;
	}

	@Override
	public SortedSet<AttributeGripPoint> getAttributeMap(BasicAttributeGrip grip) {
		return new TreeSet<AttributeGripPoint>();
	}

	@Override
	public List<BasicAttributeGrip> getGrips() {
		List<BasicAttributeGrip> l = new LinkedList<BasicAttributeGrip>();
		l.add(heightGrip);
		return l;
	}

	/**
	 * Builds the height grip with its anchor at the floor and its handle at the wall top, and
	 * listens for drags.
	 */
	@Override
	public void setupGripPainters() {

		// Subclasses can turn the grip off through isHeightGripEnabled.
		if (isHeightGripEnabled()) {
			heightGrip = new RelativeAttributeGrip(this, 1);

			heightGrip.setLinkID((byte) 99);
			// The extend rules limit the drag to z.
			heightGrip.setExtendRules(new Point3f(0, 0, 0.1f));

			AbsoluteGripPoint newPoint = new AbsoluteGripPoint(getGripHeight3f(false));
			heightGrip.setChosenAttribute(newPoint);

			// The listener returns false after applying a change and true when nothing was
			// applied.
			heightGrip.addListener(new GripListener() {
				@Override
				public boolean gripChanged(BasicAttributeGrip grip, String extendToAttributeType, String dynamicName) {
					boolean retVal = true;
					// Only absolute point drags change the height.
					if (extendToAttributeType.equals("AbsolutePoint")) {
						float heightDelta = 0;
						// The delta is the grip's z minus the current height. For example,
						// dragging from 108 to 120 gives 12.
						heightDelta = heightGrip.getAbsolutePoint().z - getHeight();
						// Confirm mode shows the dragged height in a dialog bounded by the proxy's
						// min and max.
						if (IceBoxApp.confirmMode) {
							float currentHeight = getHeight() + heightDelta;
							float heightMin = getMinWallHeight();
							float heightMax = getMaxWallHeight();
							ConfirmILineDialog dialog = new ConfirmILineDialog(new JFrame(), "0", currentHeight + "",
									heightMin, heightMax, 0, false);
							String value = dialog.getValidatedLength();
							// A null value means the dialog was cancelled, so the height is left
							// unchanged.
							if (value == null) {
								return retVal;
							}
							// The typed value is converted back to internal units before the delta
							// is taken.
							heightDelta = MeasurementUtility.invertUnit(MeasurementUtility.parseUnitToFloat(value))
									- getHeight();
						}
						extendHeight(heightDelta);

						setModified(true);
						getParent(EntityObject.class).setModified(true);
						setDirty();
						// Returning false marks the change as handled.
						retVal = false;
					}

					return retVal;
				}

			});
		}
	}

	/**
	 * Adds delta to DWL_Segment_Height. A result below 0 is rejected, and without the attribute
	 * nothing happens.
	 */
	public void extendHeight(float delta) {
		Attribute att = getAttributeObject("DWL_Segment_Height");
		if (att != null) {
			float len = getHeight();
			try {
				// An unparsable value is logged and the current height is used instead.
				len = Float.parseFloat(att.getValueAsString());
			} catch (NumberFormatException nfe) {
				logger.error("Invalid height in sub wall height attribute");
			}

			// For example, a height of 108 with a delta of -120 is rejected.
			if (len + delta >= 0) {
				applyChangesForAttribute(att.getKey(), (len + delta) + "");

				setModified(true);
				setDirty();

				for (Iterator iter = getChildrenByClass(AbstractWallSegment.class, false, true).iterator(); iter
						.hasNext();) {
					AbstractWallSegment segment = (AbstractWallSegment) iter.next();
					segment.setModified(true);
				}

				// The parent is marked modified so the wall set re-solves.
				getParent(EntityObject.class).setModified(true);
			}
		}
	}

	/**
	 * Refreshes the height grip when asked for all grips (null) or for this grip specifically.
	 */
	public void updateGrips(BasicAttributeGrip supportGrip) {
		if (supportGrip == null || supportGrip.equals(heightGrip)) {
			if (heightGrip != null) {
				// The handle goes to the wall top and shows the height as text.
				AbsoluteGripPoint newPoint = new AbsoluteGripPoint(convertPointToLocal(getGripHeight3f(false)));
				newPoint.setDisplayValue(MeasurementUtility.parseUnitToString(getHeight()));
				heightGrip.setChosenAttribute(newPoint);

				// The anchor is at floor level and the handle at the top, both converted to local
				// space.
				heightGrip.setAnchorLocation(convertPointToLocal(getGripHeight3f(true)));
				heightGrip.setLocation(convertPointToLocal(getGripHeight3f(false)));
				heightGrip.setNotifyEntityOnchange(true);
				// The fixed floor point is the grip's only attribute point.
				AbsoluteGripPoint fixed = new AbsoluteGripPoint(convertPointToLocal(getGripHeight3f(true)));

				SortedSet<AttributeGripPoint> attributes = new TreeSet<AttributeGripPoint>();
				attributes.add(fixed);

				heightGrip.setAttributes(attributes);
			}
		}
	}

	/**
	 * Uses the world-space geometric centre, with z set to 0 for the anchor and to the height for
	 * the handle.
	 */
	public Point3f getGripHeight3f(boolean isAnchor) {
		Point3f pt3f = new Point3f(getGeometricCenterPointWorld());
		if (isAnchor)
			pt3f.z = 0;
		else
			pt3f.z = getHeight();

		return pt3f;
	}

	public boolean isHeightGripEnabled() {
		return true;
	}

	private boolean segmentsOutdated() {
		return !isUpgraded;
	}

	/**
	 * Converts legacy segments to control values once, and only under the control-based solve.
	 */
	@Override
	public void upgradeSegments() {
		if (!DEBUG_NEW_SOLVE) {
			return;
		}
		// Skipped once isUpgraded was read as true from the file.
		if (segmentsOutdated()) {
			List segments = getSegments();
			for (AbstractWallSegment segment : (List<AbstractWallSegment>) segments) {
				// DWL_UseWallsetLength equal to "false" marks a user-set length.
				boolean useWallsetLen = "false".equals(segment.getAttributeValueAsString("DWL_UseWallsetLength"));
				float segLength = segment.getAttributeValueAsFloat("DWL_FixedSegmentLength");
				segment.setLength(segment.getLength());
				float styleWidth = SubWallUtilities.getDefaultStyleWidth(SubWallUtilities.getStyle(this,
						getFrameStyle()));
				// User-set lengths become USER, and lengths up to the style width become AUTO.
				if (useWallsetLen) {
					segment.setControl(WallConstants.SEGMENT_CONTROL_USER);
				} else if (segment.getLength() <= styleWidth) {
					segment.setControl(WallConstants.SEGMENT_CONTROL_AUTO);
				} else {
					// Longer segments are compared with the even split the wall would get. For
					// example, wall 200 and style width 48 give 5 slots of 40: a 60 segment is
					// USER because 8 is less than 12, and a 50 segment is AUTO.
					float pseudoAutolen = getLength() / (float) Math.ceil(getLength() / styleWidth);
					if (Math.abs(styleWidth - pseudoAutolen) < Math.abs(styleWidth - segment.getLength())) {
						segment.setControl(WallConstants.SEGMENT_CONTROL_USER);
					} else
						segment.setControl(WallConstants.SEGMENT_CONTROL_AUTO);
				}
			}

			// With END bias, a variable last segment becomes the system remainder and every
			// earlier segment becomes USER.
			if (getAttributeValueAsString("DWL_Remainder_Bias").equals("END")) {
				AbstractWallSegment tmpSeg = (AbstractWallSegment) segments.get(segments.size() - 1);
				if (tmpSeg.isVariable())
					tmpSeg.setControl(WallConstants.SEGMENT_CONTROL_SYSTEM_REMAINDER);
				for (int ii = segments.size() - 2; ii >= 0; ii--) {
					tmpSeg = (AbstractWallSegment) segments.get(ii);
					tmpSeg.setControl(WallConstants.SEGMENT_CONTROL_USER);
				}
			} else if (getAttributeValueAsString("DWL_Remainder_Bias").equals("START")) {
				// With START bias, a variable first segment becomes AUTO and every later segment
				// becomes USER.
				AbstractWallSegment tmpSeg = (AbstractWallSegment) segments.get(0);
				if (tmpSeg.isVariable())
					tmpSeg.setControl(WallConstants.SEGMENT_CONTROL_AUTO);
				for (int ii = 1; ii < segments.size(); ii++) {
					tmpSeg = (AbstractWallSegment) segments.get(ii);
					tmpSeg.setControl(WallConstants.SEGMENT_CONTROL_USER);
				}
			}
		}
	}

	/**
	 * Runs the control-based steps in a fixed order: stamps, control cleanup, user segments,
	 * variable segments, then repacking.
	 */
	private void validateSegments() {
		if (shouldSolve()) {
			// An increase in segment count since the last solve tells handleStamps to weigh
			// replacing segments rather than inserting.
			handleStamps(segmentCount < getSegments().size());
			validateSegmentControl();
			StyleInterface _f = SubWallUtilities.getStyle(this, getFrameStyle());
			// The returned width is the space left for the automatic and remainder segments.
			float _w = validateUserControlledSegments();
			validateVariableSegments(_w);
			// Packing runs last, after every length has been set.
			adjustSegments();
			solved = true;
			// The count is saved for the next stamp comparison.
			segmentCount = getSegments().size();
		}
	}

	/**
	 * Nothing is solved for a subwall without segments or while the solution is cutting.
	 */
	private boolean shouldSolve() {
		boolean shouldSolve = true;

		// Nothing to solve without segments.
		if (getWallSegments().size() == 0)
			shouldSolve = false;

		Solution s = getSolution();
		if (s != null && s.isCutting())
			shouldSolve = false;
		return shouldSolve;
	}

	/**
	 * User segments cache their current lengths. When automatic segments exist, remainders become
	 * automatic, so the free space is shared evenly.
	 */
	private void validateSegmentControl() {
		// Cache the lengths of the user controlled segments
		for (AbstractWallSegment segment : getUserControlledSegments()) {
			segment.cacheOriginalLength();
		}

		// The conversion happens only when at least one AUTO segment exists.
		if (getAutomaticSegments().size() > 0) {
			for (AbstractWallSegment segment : getSegmentsByControl(WallConstants.SEGMENT_CONTROL_SYSTEM_REMAINDER)) {
				segment.setControl(WallConstants.SEGMENT_CONTROL_AUTO);
			}
		}
	}

	/**
	 * Places segments flagged as inserting: each one is detached, made USER, and then either
	 * inserted next to the segment under its centre or used to restyle that segment.
	 */
	private void handleStamps(boolean dontuseTmpLen) {
		List<AbstractWallSegment> tmpSegments = new LinkedList<AbstractWallSegment>();
		for (AbstractWallSegment segment : getSegments()) {
			// The inserting flag is cleared so that the stamp is handled only once.
			if (segment.isInserting()) {
				segment.setInserting(false);
				segment.removeFromParent();
				segment.setControl(WallConstants.SEGMENT_CONTROL_USER);
				tmpSegments.add(segment);
			}
		}

		// Each stamp is matched to the segment nearest its centre.
		for (AbstractWallSegment tmpSegment : tmpSegments) {
			AbstractWallSegment segment = getSegmentAt(tmpSegment.getGeometricCenterPointWorld(), true);
			if (segment != null) {
				// When the count grew, the stamp is compared with the automatic and remainder
				// space. For example, 30 of auto space against a 48 stamp means the stamp is used
				// to replace rather than insert.
				if (dontuseTmpLen) {
					float oldLen, tempLen;
					oldLen = SubWallUtilities.getLength(getSegmentsByControl(new String[] {
							WallConstants.SEGMENT_CONTROL_AUTO, WallConstants.SEGMENT_CONTROL_SYSTEM_REMAINDER }));
					tempLen = tmpSegment.getLength();
					dontuseTmpLen = (oldLen < tempLen);
				}
				// Replacing prefers a USER or AUTO segment near the stamp and gives it the stamp's
				// style and that style's default width.
				if (dontuseTmpLen) { // replace/convert segment
					AbstractWallSegment tmpSegment2 = getSegmentAt(tmpSegment.getGeometricCenterPointWorld(), true,
							WallConstants.SEGMENT_CONTROL_USER, WallConstants.SEGMENT_CONTROL_AUTO);
					if (tmpSegment2 != null)
						segment = tmpSegment2;
					// The segment's original control is restored after its length changes.
					String initCtrl = segment.getAttributeValueAsString("DWL_Segment_Control");
					String key = "DWL_Frame_Style_Name";
					segment.applyChangesForAttribute(key, tmpSegment.getAttributeValueAsString(key));
					segment.setLength(SubWallUtilities.getDefaultStyleWidth(SubWallUtilities.getStyle(tmpSegment,
							tmpSegment.getAttributeValueAsString(key))));
					segment.setControl(initCtrl);
					continue;
				}
				// The stamp goes after the matched segment when its centre lies further along x,
				// and before it otherwise.
				Point3f tempPoint = convertPointToLocal(tmpSegment.getGeometricCenterPointWorld());
				Point3f compPoint = convertPointToLocal(segment.getGeometricCenterPointWorld());
				int insertIndex = getChildPosition(segment);
				if (tempPoint.x > compPoint.x) {
					insertIndex++;
				}
				// The stamp takes its style's default width.
				tmpSegment.setLength(SubWallUtilities.getDefaultStyleWidth(tmpSegment
						.getAttributeValueAsString("DWL_Frame_Style_Name")));
				addToTree(tmpSegment, insertIndex);
			}
		}
	}

	/**
	 * Destroys up to numToRemove automatic segments, starting from the end being resized.
	 */
	private void removeAutomaticSegments(int numToRemove) {
		int beginIndex = getSegments().size() - 1;
		int endIndex = 0;
		int step = -1;
		// Resizing from the left walks forward from the first segment; otherwise the walk goes
		// backward from the last.
		if (AbstractSubWall.resizeLeft()) {
			beginIndex = 0;
			endIndex = getSegments().size();
			step = 1;
		}
		int i = beginIndex;
		AbstractWallSegment segment;
		// A snapshot list keeps the indices stable while segments are destroyed.
		List segments = getSegments();
		while (((step == -1 && i >= endIndex) || (step == 1 && i < endIndex)) && numToRemove != 0) {
			segment = (AbstractWallSegment) segments.get(i);
			if (segment.isAutomatic()) {
				segment.destroy();
				numToRemove--;
			}

			if (step == -1)
				i--;
			else
				i++;
		}
	}

	/**
	 * Frees overflow by dropping user segments from the resizing side and returns segmentLength
	 * reduced by what was freed. With destroy false it only computes;
	 * validateUserControlledSegments uses it that way.
	 */
	private float removeUserControlledSegments(float totalLength, float segmentLength, float defSegmentLength,
			boolean isAutoAdded, boolean destroy) {
		int beginIndex = getSegments().size() - 1;
		int endIndex = 0;
		int step = -1;
		// The walk direction follows resizeLeft, as in removeAutomaticSegments.
		if (AbstractSubWall.resizeLeft()) {
			beginIndex = 0;
			endIndex = getSegments().size();
			step = 1;
		}
		int i = beginIndex;

		// 1. Remove user controlled segments
		List segments = getSegments();
		// The walk stops when resizing right and the overflow drops below one default segment, or
		// when resizing left and the overflow reaches 0.
		while (((step == -1 && i >= endIndex) || (step == 1 && i < endIndex))
				&& (!AbstractSubWall.resizeRight() || (totalLength >= defSegmentLength))
				&& (!AbstractSubWall.resizeLeft() || (totalLength > 0))) {
			AbstractWallSegment segment = (AbstractWallSegment) segments.get(i);
			// Only USER segments count towards the freed space.
			if (segment.isUserControlled()) {
				if (destroy)
					segment.destroy();
				segmentLength -= segment.getLength();
				totalLength -= segment.getLength();
			}
			if (step == -1)
				i--;
			else
				i++;
		}

		// 2. If that didn't give enough room, we need to make one segment
		// automatic
		if (totalLength > 0 && destroy) {
			// Continues from where the walk stopped to find the next USER segment to convert.
			AbstractWallSegment aSegment = null;
			while ((step == -1 && i >= endIndex) || (step == 1 && i < endIndex)) {
				if (getSegments().get(i).isUserControlled()) {
					aSegment = (AbstractWallSegment) segments.get(i);
					break;
				}
				if (step == -1)
					i--;
				else
					i++;
			}

			// With automatic segments present, that segment becomes AUTO and the first AUTO is
			// destroyed; otherwise it replaces any existing system remainder.
			if (aSegment != null) {
				if (isAutoAdded) {
					aSegment.setControl(WallConstants.SEGMENT_CONTROL_AUTO);
					getAutomaticSegments().get(0).destroy();
				} else {
					if (getSystemRemainderSegment() != null)
						getSystemRemainderSegment().destroy();
					aSegment.setControl(WallConstants.SEGMENT_CONTROL_SYSTEM_REMAINDER);
				}
				segmentLength -= aSegment.getLength();
			}
		}
		// The result is used as an outlier spacing in the dry run and as the remaining user width
		// otherwise.
		return segmentLength;
	}

	/**
	 * Adds toAdd clones, each copied from the first same-style segment when resizing left or the
	 * last one otherwise, and from forcedSegment when none match.
	 */
	private void addAutomaticSegments(int toAdd, AbstractWallSegment forcedSegment) {
		AbstractWallSegment addSegment;
		for (int i = 0; i < toAdd; i++) {
			List segments = SubWallUtilities.getWallSegmentsByStyle(getSegments(), getFrameStyle());
			// forcedSegment is the fallback when no segment has the subwall's style.
			addSegment = (AbstractWallSegment) forcedSegment.clone();
			// Left resizing inserts at the front; otherwise the clone is appended.
			if (AbstractSubWall.resizeLeft()) {
				if (segments.size() > 0) {
					addSegment = (AbstractWallSegment) ((AbstractWallSegment) segments.get(0)).clone();
				}
				addToTree(addSegment, 0);
			} else {
				if (segments.size() > 0) {
					addSegment = (AbstractWallSegment) ((AbstractWallSegment) segments.get(segments.size() - 1))
							.clone();
				}
				addToTree(addSegment);
			}
		}
	}

	/**
	 * A negative count removes that many automatic segments instead.
	 */
	private void addAutomaticSegments(int toAdd, float segmentLength, StyleInterface style) {
		if (toAdd < 0)
			removeAutomaticSegments(Math.abs(toAdd));
		else {
			addAutomaticSegments(toAdd, SubWallUtilities.createSegment(segmentLength, 0, style,
					WallConstants.SEGMENT_CONTROL_USER, this));
		}
	}

	/**
	 * Adjusts the USER segments to the wall length and returns the width left for automatic and
	 * remainder segments. For example, length 200, style width 48, USER total 96 and no AUTO
	 * segments give a gap of 104, so two 48 segments are added and 8 is returned before the
	 * added-length correction.
	 */
	private float validateUserControlledSegments() {
		List newSegments = new LinkedList<AbstractWallSegment>();
		float segLength = SubWallUtilities.getDefaultStyleWidth(getFrameStyle());
		float totalLength = getLength();

		// Cached automatic lengths are restored first, so user-set sizes come back when there is
		// room.
		validateCachedVariableSegments(totalLength - getUserControlledWidth());

		int autoSegments = getAutomaticSegments().size();
		int userSegments = getUserControlledSegments().size();
		float userWidth = getUserControlledWidth();
		float oldLength = totalLength - userWidth;
		StyleInterface style = SubWallUtilities.getStyle(this, getFrameStyle());

		// With no automatic segments this float division gives infinity or NaN instead of
		// throwing; canSkipLast then bypasses its use.
		float autoSegmentLength = oldLength / autoSegments;
		// When AUTO segments outnumber USER ones, their count is rebalanced to keep their average
		// length.
		if (autoSegments > userSegments) {
			// For example, 150 free with 3 automatic segments averaging 40 rounds to 4, so one 40
			// segment is added.
			float averageDefault = SubWallUtilities.getLength(getAutomaticSegments()) / autoSegments;
			int newCount = ((averageDefault > oldLength) ? 1 : Math.round(oldLength / averageDefault))
					- autoSegments;
			addAutomaticSegments(newCount, averageDefault, style);
		} else {
			// Gap between the wall length and the USER total; it is negative when the user
			// segments overflow.
			float gapLength = getLength() - getUserControlledWidth();
			// canSkipLast decides between adding or removing whole default-width segments and
			// leaving the space to the automatic ones.
			boolean canSkipLast = autoSegments == 0;
			if (!canSkipLast) {
				float outlierSpacing = SubWallUtilities.NO_SEGMENT_SIZE;
				// outlierSpacing is what is left after fitting whole default segments into the
				// gap.
				if (gapLength > 0) {
					outlierSpacing = getLength() - (((int) (gapLength / segLength)) * segLength + getUserControlledWidth());
				} else {
					// An overflowing gap is estimated with a dry-run removal.
					outlierSpacing = removeUserControlledSegments(Math.abs(gapLength), totalLength, segLength,
							autoSegments > 0, false);
				}

				// Whole default segments are used when the resulting leftover is no further from
				// the style width than the current automatic length.
				float outlier = Math.abs(segLength - autoSegmentLength);
				float remainder = Math.abs(segLength - outlierSpacing / autoSegments);
				canSkipLast = (outlier >= remainder);
			}
			if (canSkipLast) {
				// A gap under 0.1 is absorbed by the last USER segment.
				if(Math.abs(gapLength) < 0.1f && userSegments > 0) {
					AbstractWallSegment lastUserSegment = getUserControlledSegments().get(userSegments - 1);
					lastUserSegment.setLength(lastUserSegment.getLength() + gapLength);
				} else if (gapLength < SubWallUtilities.NO_SEGMENT_SIZE) {
					// A gap below NO_SEGMENT_SIZE removes USER segments from the resizing side.
					userWidth = removeUserControlledSegments(Math.abs(gapLength), userWidth, segLength,
							autoSegments > 0, true);
				} else {
					// The number of whole default-width segments that fit the gap.
					int toAdd = (int) (gapLength / segLength);
					// With a system remainder and no automatic segments, it is checked whether
					// filling leaves a leftover closer to the style width than the whole gap.
					if(getSystemRemainderSegment() != null && autoSegments == 0) {
						float remainderLength = totalLength - (userWidth + toAdd * segLength);

						float startValue = Math.abs(segLength - remainderLength);
						float endValue = Math.abs(segLength - (totalLength - userWidth));

						// For example, 200 long with 96 of users and 2 to add leaves 8: |48 - 8| =
						// 40 is not more than |48 - 104| = 56, so both are added.
						if (startValue > endValue)
							toAdd = 0;
						if (toAdd > 0) {
							AbstractWallSegment addSegment = (AbstractWallSegment) getSystemRemainderSegment().clone();
							addSegment.setLength(segLength);
							addSegment.setControl(WallConstants.SEGMENT_CONTROL_USER);
							addSegment.applyChangesForAttribute("DWL_Frame_Style_Name", (style == null) ? "No_Frame"
									: style.getStyleName());
							toAdd--;
							newSegments.add(addSegment);
							userWidth += segLength;
						}
					}
					// The remaining new segments are clones of one default-width USER template.
					AbstractWallSegment forcedSegment = SubWallUtilities.createSegment(segLength, 0, style,
							WallConstants.SEGMENT_CONTROL_USER, this);
					for (; toAdd > 0; toAdd--) {
						AbstractWallSegment addSegment = (AbstractWallSegment) forcedSegment.clone();
						addSegment.setLength(segLength);
						addSegment.setControl(WallConstants.SEGMENT_CONTROL_USER);
						addSegment.cacheOriginalLength(); // Save segment
															// length on add
						newSegments.add(0, addSegment);
						userWidth += segLength;
					}
				}
			}
		}

		// The returned free width is corrected by any length changes made while inserting the new
		// segments.
		return totalLength - userWidth + addAdditionalSegments(newSegments);
	}

	/**
	 * Restores cached lengths of AUTO and remainder segments, in order, while each fits strictly
	 * within the space left. For example, 100 of space with cached lengths 60 and 50 restores 60,
	 * leaving 40, and then stops at 50.
	 */
	public void validateCachedVariableSegments(float _w) {
		// 1. determine cached remainder segments
		// 2. compare user cached length with new length
		// 3. use cached length if enough space is available
		List<AbstractWallSegment> cachedSegments = new LinkedList<AbstractWallSegment>();
		for (AbstractWallSegment seg : getSegmentsByControl(WallConstants.SEGMENT_CONTROL_AUTO,
				WallConstants.SEGMENT_CONTROL_SYSTEM_REMAINDER)) {
			if (seg.getOriginalLength() != -1.0f) {
				cachedSegments.add(seg);
			}
		}
		// Stops at the first cached length that does not fit, so later ones keep their current
		// length.
		for (AbstractWallSegment seg : cachedSegments) {
			if (seg.getOriginalLength() < _w) {
				seg.setLengthFromCache();
				_w -= seg.getOriginalLength();
			} else {
				break;
			}
		}
	}

	/**
	 * Shares the free width _w among the automatic and system remainder segments, adding or
	 * removing remainders as needed. A width at or below NO_SEGMENT_SIZE destroys all of them.
	 */
	private void validateVariableSegments(float _w) {
		List autoSegments = getAutomaticSegments();
		AbstractWallSegment sysRemSegment = getSystemRemainderSegment();
		// With no space left, the else branch removes every variable segment.
		if (_w > SubWallUtilities.NO_SEGMENT_SIZE) {
			// A small width with no automatic segments is folded into the last USER segment, which
			// then becomes the remainder and takes its length into _w.
			if (_w < SubWallUtilities.GAP_TOLERANCE && getAutomaticSegments().size() == 0) {
				if (sysRemSegment != null && _w < sysRemSegment.getMaxWidth()) {
					sysRemSegment.destroy();
				}
				// The old remainder is destroyed first when _w fits under its max width.
				List controlledSegments = getUserControlledSegments();
				if (controlledSegments.size() > 0) {
					sysRemSegment = (AbstractWallSegment) controlledSegments.get(controlledSegments.size() - 1);
					_w += sysRemSegment.getLength();
					sysRemSegment.setControl(WallConstants.SEGMENT_CONTROL_SYSTEM_REMAINDER);
					sysRemSegment.uncacheOriginalLength();
				}
			}
			// This list collects remainders to be added to the tree.
			List sysRemSegments = getSegmentsByControl(WallConstants.SEGMENT_CONTROL_SYSTEM_REMAINDER);
			int expectedSegments = 0;
			// With no automatic segments, one remainder is expected, or two when _w is too large
			// for the style's max width; with automatic segments, none is expected.
			if (getAutomaticSegments().size() == 0) {
				expectedSegments = 1;
				if (ValidationUtilities.isTooLarge(_w, SubWallUtilities.getMaxStyleWidth(getFrameStyle())))
					expectedSegments = 2;
			}
			// A positive difference adds remainders and a negative one destroys them, starting
			// from the last.
			int segDiff = expectedSegments - sysRemSegments.size();
			if (segDiff > 0) { // Add rems
				for (int i = 0; i < segDiff; i++) {
					AbstractWallSegment lastSeg = getLastWallSegment();
					AbstractWallSegment theAddSeg = null;

					// New remainders clone the nearest same-style segment around the last one, or
					// are created from the style when none exists.
					if (lastSeg != null) {
						theAddSeg = validateSegmentOnInsertion(getIndex(lastSeg));
					}
					if (theAddSeg == null) {
						theAddSeg = SubWallUtilities.createSegment(_w, SubWallUtilities.NO_SEGMENT_SIZE,
								SubWallUtilities.getStyle(this, getFrameStyle()),
								WallConstants.SEGMENT_CONTROL_SYSTEM_REMAINDER, this);
					}
					// Each added remainder is a fresh clone, with no cached length.
					AbstractWallSegment tempSeg = (AbstractWallSegment) theAddSeg.clone();
					tempSeg.setControl(WallConstants.SEGMENT_CONTROL_SYSTEM_REMAINDER);
					tempSeg.uncacheOriginalLength();
					sysRemSegments.add(tempSeg);
				}
			} else { // Remove rems
				// Extra remainders are destroyed from the end of the list.
				segDiff = Math.abs(segDiff);
				for (int i = 0; i < segDiff; i++) {
					AbstractWallSegment tempSeg = (AbstractWallSegment) sysRemSegments.get(sysRemSegments.size() - 1);
					sysRemSegments.remove(tempSeg);
					tempSeg.destroy();
				}
			}
			// Every remainder in the list is passed to addToTree.
			for (Iterator iter = sysRemSegments.iterator(); iter.hasNext();) {
				AbstractWallSegment seg = (AbstractWallSegment) iter.next();
				addToTree(seg);
			}
			// Remainders and automatic segments then share _w evenly. For example, _w 100 with two
			// remainders gives 50 each; with three automatic segments it gives 33.33 each.
			sysRemSegments = getSegmentsByControl(new String[] { WallConstants.SEGMENT_CONTROL_SYSTEM_REMAINDER,
					WallConstants.SEGMENT_CONTROL_AUTO });
			// The equal share is taken over remainder and AUTO segments together.
			float autoSegmentLength = _w / sysRemSegments.size();
			for (Iterator iter = sysRemSegments.iterator(); iter.hasNext();) {
				AbstractWallSegment seg = (AbstractWallSegment) iter.next();
				seg.setLength(autoSegmentLength);
			}
		} else {
			// Removes every AUTO and system remainder segment.
			for (AbstractWallSegment theseg : getSegmentsByControl(WallConstants.SEGMENT_CONTROL_AUTO,
					WallConstants.SEGMENT_CONTROL_SYSTEM_REMAINDER)) {
				theseg.destroy();
			}
		}
	}

	@Override
	public float getUserControlledWidth() {
		return SubWallUtilities.getLength(getUserControlledSegments());
	}

	/**
	 * Keeps child order; a segment is included when its DWL_Segment_Control equals one of the
	 * given values.
	 */
	@Override
	public List<AbstractWallSegment> getSegmentsByControl(String... controlValues) {
		List result = new LinkedList<AbstractWallSegment>();
		for (AbstractWallSegment ws : getSegments()) {
			for (String c : controlValues) {
				if (c.equals(ws.getAttributeValueAsString("DWL_Segment_Control")))
					result.add(ws);
			}
		}
		return result;
	}

	public List<AbstractWallSegment> getAutomaticSegments() {
		return getSegmentsByControl(WallConstants.SEGMENT_CONTROL_AUTO);
	}

	/**
	 * Returns only the first system remainder, or null when there is none.
	 */
	public AbstractWallSegment getSystemRemainderSegment() {
		List segs = getSegmentsByControl(WallConstants.SEGMENT_CONTROL_SYSTEM_REMAINDER);
		return segs.size() > 0 ? (AbstractWallSegment) segs.get(0) : null;
	}

	public List<AbstractWallSegment> getUserControlledSegments() {
		return getSegmentsByControl(WallConstants.SEGMENT_CONTROL_USER);
	}

	/**
	 * Returns the segments that follow a gap, ordered by gap size from largest to smallest and
	 * skipping segments no longer than NO_SEGMENT_SIZE.
	 */
	private Collection<AbstractWallSegment> calculateGaps() {
		SortedSet<Integer> startIndex = new TreeSet<Integer>(new Comparator<Integer>() {
			@Override
			public int compare(Integer o1, Integer o2) {
				float _g1 = getGap(o1);
				float _g2 = getGap(o2);
				if (_g1 < SubWallUtilities.GAP_TOLERANCE && _g1 > -SubWallUtilities.GAP_TOLERANCE)
					_g1 = SubWallUtilities.GAP_IGNORE;
				if (_g2 < SubWallUtilities.GAP_TOLERANCE && _g2 > -SubWallUtilities.GAP_TOLERANCE)
					_g2 = SubWallUtilities.GAP_IGNORE;
				// Gaps within GAP_TOLERANCE count as GAP_IGNORE. The difference is cast to int, so
				// gaps less than 1 apart compare equal and the sorted set keeps only one of those
				// indices. For example, 3.2 and 3.7 collapse into one.
				return (int) (_g2 - _g1);
			}

			// Index 0 has no predecessor, so it reports GAP_IGNORE.
			public float getGap(Integer i) {
				float result = SubWallUtilities.GAP_IGNORE;
				if (i > 0) {
					AbstractWallSegment seg = getWallSegments().get(i);
					result = CoreSubWall.this.getGap(seg);
				}
				return result;
			}
		});
		List allSegments = getWallSegments();
		// Index 0 is left out because the first segment has no gap before it.
		for (int index = 1; index < getWallSegments().size(); index++) {
			startIndex.add(index);
		}
		List<AbstractWallSegment> gapSegments = new LinkedList<AbstractWallSegment>();
		for (Integer sIndex : startIndex) {
			AbstractWallSegment seg = (AbstractWallSegment) allSegments.get(sIndex);
			// Segments no longer than NO_SEGMENT_SIZE are not treated as gap positions.
			if (seg != null && seg.getLength() > SubWallUtilities.NO_SEGMENT_SIZE)
				gapSegments.add(seg);
		}
		return gapSegments;
	}

	/**
	 * Distance from the previous segment's end to this segment's base. The first segment, or one
	 * not found, returns GAP_FILLED.
	 */
	public float getGap(AbstractWallSegment seg) {
		List segments = getWallSegments();
		if (segments.indexOf(seg) > 0) {
			AbstractWallSegment startSeg = (AbstractWallSegment) segments.get(segments.indexOf(seg) - 1);
			return seg.getBasePoint3f().x - startSeg.getEndPoint().x;
		} else
			return SubWallUtilities.GAP_FILLED;
	}

	/**
	 * Inserts each new segment into the first gap of at least one eighth of its length, or else at
	 * the resizing end, and returns how much length changed during insertion.
	 */
	private float addAdditionalSegments(Collection<AbstractWallSegment> additionalSegments) {
		AbstractWallSegment theSegment = null;
		float startGap = -1, addedLength = 0;
		Collection<AbstractWallSegment> gapSegments = calculateGaps();
		if (getWallSegments().size() > 0) {
			// When the segment at the resizing end is not variable, the open space beyond it is
			// measured.
			if (AbstractSubWall.resizeLeft() && !getFirstWallSegment().isVariable()) {
				startGap = getFirstWallSegment().getBasePoint3f().x - getBasePoint3f().x;
			} else if (AbstractSubWall.resizeRight() && !getLastWallSegment().isVariable()) {
				startGap = getEndPoint().x - getLastWallSegment().getEndPoint().x;
			}
			for (AbstractWallSegment theAddSegment : additionalSegments) {
				theSegment = null;
				// For example, a 48 segment needs a gap of at least 6.
				float tol = theAddSegment.getLength();
				tol = tol / 8.0f;
				AbstractWallSegment gapSeg = getNextGap(gapSegments, tol);
				float gapSize = getGap(gapSeg);
				// A larger end space wins over the interior gap, and the segment goes at the end
				// instead.
				if (startGap > gapSize) {
					gapSize = SubWallUtilities.GAP_FILLED;
					startGap = SubWallUtilities.GAP_IGNORE;
				}
				int theAddIndex = -1;
				// A positive gap places the new segment at the index of the segment after the gap.
				if (gapSize > 0) {
					theAddIndex = getIndex(gapSeg);
					gapSegments.remove(0);
				} else {
					if (AbstractSubWall.resizeLeft()) {
						theAddIndex = getIndex(getFirstWallSegment());
					} else {
						// Appending at the right end goes in front of a trailing system remainder,
						// which stays last.
						if (getLastWallSegment().isSystemRemainder()) {
							theAddIndex = getIndex(getLastWallSegment());
						} else {
							theAddIndex = getIndex(getLastWallSegment()) + 1;
						}
					}
				}
				float len = theAddSegment.getLength();
				// A new segment copies the nearest same-style neighbour; next to a variable
				// neighbour, it takes the nearest USER neighbour's length or keeps its own.
				AbstractWallSegment neighbor = validateSegmentOnInsertion(theAddIndex);
				AbstractWallSegment controlledNeighbor = validateSegmentOnInsertion(theAddIndex,
						WallConstants.SEGMENT_CONTROL_USER);
				if (neighbor != null)
					theSegment = (AbstractWallSegment) neighbor.clone();
				else
					theSegment = theAddSegment;
				// Variable neighbours are not used as a length source.
				if (neighbor != null && neighbor.isVariable())
					theSegment.setLength(controlledNeighbor == null ? len : controlledNeighbor.getLength());
				theSegment.setControl(WallConstants.SEGMENT_CONTROL_USER);
				theSegment.cacheOriginalLength();
				// addedLength collects how much each inserted segment differs from the length
				// requested.
				addedLength += len - theSegment.getLength();
				addToTree(theSegment, theAddIndex);
			}
		}
		return addedLength;
	}

	/**
	 * Returns the same-style segment nearest by child index to the given index, optionally limited
	 * to the given control values. On a tie, the one before the index wins: for index 3,
	 * candidates at 2 and 4 give 2 whichever is seen first.
	 */
	private AbstractWallSegment validateSegmentOnInsertion(int index, String... controlValues) {
		AbstractWallSegment neighbor = null;
		List gaps = new LinkedList<AbstractWallSegment>();
		int tmpIter, currIndex = Integer.MAX_VALUE;
		for (AbstractWallSegment seg : SubWallUtilities.getWallSegmentsByStyle(getWallSegments(), getFrameStyle())) {
			int spIndex;
			// With no control values every segment is checked; otherwise only matching ones are.
			boolean dontCheck = controlValues.length != 0;
			for (String c : controlValues) {
				if (c != null && c.equals(seg.getAttributeValueAsString("DWL_Segment_Control")))
					dontCheck = false;
			}
			if (!dontCheck) {
				spIndex = getIndex(seg);
				tmpIter = spIndex - index;
				// A strictly nearer candidate always replaces the current one.
				if (Math.abs(tmpIter) < Math.abs(currIndex)) {
					currIndex = tmpIter;
					neighbor = seg;
				} else if (Math.abs(tmpIter) == Math.abs(currIndex) && tmpIter < 0 && currIndex > 0) {
					// On an equal distance, a candidate before the index replaces one after it.
					currIndex = tmpIter;
					neighbor = seg;
				}
			}
		}
		return neighbor;
	}

	/**
	 * Returns the first segment in the given order whose preceding gap reaches minGap, or null.
	 */
	private AbstractWallSegment getNextGap(Collection<AbstractWallSegment> gaps, float minGap) {
		for (AbstractWallSegment i : gaps) {
			if (getGap(i) >= minGap)
				return i;
		}
		return null;
	}

	/**
	 * Null when there are no segments.
	 */
	private AbstractWallSegment getLastWallSegment() {
		List segments = getWallSegments();
		return segments.size() > 0 ? (AbstractWallSegment) segments.get(segments.size() - 1) : null;
	}

	/**
	 * Lays the segments end to end from DEFAULT_COORDINATE in child order.
	 */
	private void adjustSegments() {
		float startPt = SubWallUtilities.DEFAULT_COORDINATE;
		for (AbstractWallSegment seg : getWallSegments()) {
			seg.setBasePoint(startPt, SubWallUtilities.DEFAULT_COORDINATE, SubWallUtilities.DEFAULT_COORDINATE);
			// A segment shorter than NO_SEGMENT_TOLERANCE is set to NO_SEGMENT_SIZE and does not
			// advance the position. For example, lengths 48, 0.0001 and 48 starting at s are
			// placed at s, s + 48 and s + 48.
			if (seg.getLength() < SubWallUtilities.NO_SEGMENT_TOLERANCE) {
				seg.setLength(SubWallUtilities.NO_SEGMENT_SIZE);
			} else {
				startPt += seg.getLength();
			}
		}
	}

	/**
	 * Sets the style and adds one USER segment at the style's default width; nothing is added when
	 * the style cannot be resolved.
	 */
	@Override
	public void createSegments(String style) {
		setFrameStyle(style);
		StyleInterface _s = SubWallUtilities.getStyle(this, style);
		if (_s != null) {
			float dFF = SubWallUtilities.getDefaultStyleWidth(_s);
			AbstractWallSegment tempSeg = SubWallUtilities.createSegment(dFF, 0f, _s,
					WallConstants.SEGMENT_CONTROL_USER, this);
			addToTree(tempSeg);
		}
	}

	/**
	 * Passes whether the attribute is local to this subwall on to SubWallUtilities for the
	 * decision.
	 */
	@Override
	public boolean shouldShowAttribute(String key) {
		boolean get = super.isLocalAttribute(key);
		return SubWallUtilities.shouldShowAttribute(key, get, this);
	}

	/**
	 * Converts both the point and the base point into this entity's space before comparing their y
	 * values.
	 */
	@Override
	public int getSideForPoint(Point3f pin3, boolean worldSpace) {
		pin3 = MathUtilities.convertSpaces(pin3, getSolution().getEntWorldSpaceMatrix(), getEntWorldSpaceMatrix());
		Point3f base = MathUtilities.convertSpaces(getBasePoint3f(), getSolution().getEntWorldSpaceMatrix(),
				getEntWorldSpaceMatrix());
		// Returns 2 when the point lies at a higher y than the base and worldSpace is false, and 1
		// otherwise, so worldSpace true always gives 1.
		return (base.y < pin3.y && !worldSpace) ? 2 : 1;
	}

	@Override
	public float getElevationMarkerPullback(int side) {
		return 5.0f;
	}

	/**
	 * Editor minimum from the height attribute proxy; 0 when the proxy is missing, and 0 with a
	 * logged error when its value does not parse.
	 */
	private float getMinWallHeight() {
		float minHeight = 0;
		AttributeProxy ap;
		ap = Solution.attributeProxyByName(getSegmentHeightAttributeName());
		if (ap != null) {
			try {
				String min = ap.getMinValueForEditor();
				minHeight = Float.parseFloat(min);
			} catch (NumberFormatException nfe) {
				logger.error("Invalid height in min height attribute", nfe);
			}
		}
		return minHeight;
	}

	private float getMaxWallHeight() {
		float maxHeight = 0;
		AttributeProxy ap;
		ap = Solution.attributeProxyByName(getSegmentHeightAttributeName());
		if (ap != null) {
			try {
				String max = ap.getMaxValueForEditor();
				maxHeight = Float.parseFloat(max);
			} catch (NumberFormatException nfe) {
				logger.error("Invalid height in max height attribute", nfe);
			}
		}
		return maxHeight;
	}

	/**
	 * The base point, converted to world space.
	 */
	@Override
	public Point3f getStartPoint3fForClusterElevation(ElevationClusterEntity clusterEntity) {
		return convertPointToWorldSpace(getBasePoint3f());
	}

	/**
	 * The end is found by stepping the length along the rotation from the base, then converting to
	 * world space.
	 */
	@Override
	public Point3f getEndPoint3fForClusterElevation(ElevationClusterEntity clusterEntity) {
		return convertPointToWorldSpace(MathUtilities.calculateNextPoint(getRotation(), getLength(), getBasePoint3f()));
	}

	/**
	 * Lowest-x segment, taken from getSortedSegments.
	 */
	private AbstractWallSegment getFirstSegment() {
		Object[] sortedSegments = getSortedSegments();
		AbstractWallSegment segment = null;
		if (sortedSegments.length > 0) {
			segment = (AbstractWallSegment) sortedSegments[0];
		}
		return segment;
	}

	private AbstractWallSegment getLastSegment() {
		AbstractWallSegment segment = null;
		Object[] sortedSegments = getSortedSegments();
		if (sortedSegments.length > 0) {
			segment = (AbstractWallSegment) sortedSegments[sortedSegments.length - 1];
		}
		return segment;
	}

	/**
	 * True when either the lowest-x or the highest-x segment is an angled face-mount segment.
	 */
	private boolean hasAngledSegmentAtStartOrEnd() {
		boolean angledFaceMount = false;
		AbstractWallSegment segment = getFirstSegment();
		if (segment != null) {
			if (segment.isAngledFaceMountSegment()) {
				angledFaceMount = true;
			}
		}
		if (!angledFaceMount) {
			segment = getLastSegment();
			if (segment != null) {
				if (segment.isAngledFaceMountSegment()) {
					angledFaceMount = true;
				}
			}
		}
		return angledFaceMount;
	}

	/**
	 * Horizontal offset of the top of the wall caused by the first segment's angle, equal to
	 * height times tan(angle). For example, height 108 and 0.1 rad give about 10.83.
	 */
	private float getStartAngleOffset() {
		float value = 0;
		AbstractWallSegment segment = getFirstSegment();
		float height = getHeight();
		float length = getLength();
		if (segment != null) {
			float angle = 0f;
			// A flipped segment swaps which of its angles faces the subwall start.
			if (segment.isFlipped()) {
				angle = segment.getEndAngleOffsetInRadian();
			} else {
				angle = segment.getStartAngleOffsetInRadian();
			}
			Point3f p = calculateAngledPoint(height, angle, 0, length, false);
			value = p.x;
		}
		return value;
	}

	/**
	 * Mirror of getStartAngleOffset for the last segment, with the start and end angles swapped in
	 * the same way.
	 */
	private float getEndAngleOffset() {
		float value = 0;
		AbstractWallSegment segment = getLastSegment();
		float height = getHeight();
		float length = getLength();
		if (segment != null) {
			float angle = 0f;
			if (segment.isFlipped()) {
				angle = segment.getStartAngleOffsetInRadian();
			} else {
				angle = segment.getEndAngleOffsetInRadian();
			}
			Point3f p = calculateAngledPoint(height, angle, 0, length, false);
			value = p.x;
		}
		return value;
	}

	/**
	 * Builds a quadrilateral for the top 1-unit band, with both ends slanted by the end segments'
	 * angles; null when there are no segments.
	 */
	private Shape calculateAngledCeilingTrimShape() {
		Point3f[] points = new Point3f[4];
		AbstractWallSegment segmentStart = getFirstSegment();
		AbstractWallSegment segmentEnd = getLastSegment();
		float height = getHeight();
		float length = getLength();

		if (segmentStart != null && segmentEnd != null) {
			float startAngle = 0f;
			if (segmentStart.isFlipped()) {
				startAngle = segmentStart.getEndAngleOffsetInRadian();
			} else {
				startAngle = segmentStart.getStartAngleOffsetInRadian();
			}

			float endAngle = 0f;
			if (segmentEnd.isFlipped()) {
				endAngle = segmentEnd.getStartAngleOffsetInRadian();
			} else {
				endAngle = segmentEnd.getEndAngleOffsetInRadian();
			}

			// For example, length 120, height 108, a start angle of 0 and an end angle with
			// tangent 0.1 give start x 0 and end x values of 109.3 at 107 and 109.2 at 108.
			Point3f p0 = calculateAngledPoint(height - 1f, startAngle, 0, length, false);
			Point3f p1 = calculateAngledPoint(height, startAngle, 0, length, false);
			Point3f p2 = calculateAngledPoint(height - 1f, endAngle, 0, length, true);
			Point3f p3 = calculateAngledPoint(height, endAngle, 0, length, true);
			// The corners go in order: bottom start, bottom end, top end, top start, which closes
			// the outline.
			points[0] = p0;
			points[1] = p2;
			points[2] = p3;
			points[3] = p1;
			return MathUtilities.getGeneralPath(points);
		}
		return null;
	}

	/**
	 * Slants a point of height y by angle: x = y·tan(angle) from the start, or length −
	 * y·tan(angle) when fromEnd.
	 */
	private Point3f calculateAngledPoint(float y, float angle, float z, float length, boolean fromEnd) {
		Point3f p = new Point3f();
		p.y = y;
		// fromEnd mirrors the offset to the far end.
		if (fromEnd) {
			p.x = length - (float) (p.y * Math.tan(angle));
		} else {
			p.x = (float) (p.y * Math.tan(angle));
		}
		p.z = z;
		return p;
	}

	/**
	 * The angled trim shape is recomputed after the superclass shape.
	 */
	@Override
	public void calculateShape() {
		super.calculateShape();

		// The cached shape is later read by drawCeilingTrimElevation.
		angledCeilingTrimShape = calculateAngledCeilingTrimShape();
	}

	/**
	 * Used by buildClone so a clone keeps the last solved count.
	 */
	public void setSegmentCount(int count) {
		this.segmentCount = count;
	}

	/**
	 * New segments of this subwall are always CoreWallSegment instances.
	 */
	@Override
	public AbstractWallSegment createWallSegment(String oldId, TypeObject typeObject, OptionObject optionObject) {
		return new CoreWallSegment(oldId, typeObject, optionObject);

	}
}
