/*
 * Models one segment of a line and its length and height sizing rules. It records whether length
 * and height are hard coded, and by whom (user, system or temporary system), through attributes
 * the segment owns. solve() copies length and height into copy attributes and releases temporary
 * hard codes after a counted number of solves. Resizing and splitting go through the parent
 * sub-line's fill methods, using lengths from the sub-line's segment lengths generator. Neighbour
 * lookups cross into adjacent sub-lines only through off-module intersections. Hard-code modes and
 * the on-module flag are saved to XML, and 2D drawing is handed to a painter created in the
 * constructor.
 */
package net.dalmedex.icecore.basemodule.baseclasses;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DNode;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.LightWeightTypeObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.undo.iceobjects.BooleanWithUndo;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.PersistentFileManager;
import net.lanmerex.xmlFiles.XMLWriter;
import net.dalmedex.icebox.utilities.Node;
import net.dalmedex.icecore.basemodule.baseclasses.exceptions.MissingDesiredLengthException;
import net.dalmedex.icecore.basemodule.baseclasses.grips.GripChoice;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.BasicRemainderManager;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.BasicSegmentLengthsGenerator;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.BasicSegmentPainter;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.Painter;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.RemainderRecordComparatorForSplit;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralIntersectionContainer;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSnapSet;
import net.dalmedex.icecore.basemodule.interfaces.GeneralIntersectionInterface;
import net.dalmedex.icecore.basemodule.interfaces.ILineInterface;
import net.dalmedex.icecore.basemodule.interfaces.ILineTypicalInterface;
import net.dalmedex.icecore.basemodule.interfaces.SegmentBase;
import net.dalmedex.icecore.basemodule.interfaces.SubILineBaseInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.TopCapInterface;
import net.dalmedex.icecore.basemodule.util.ConvertProductUtility;
import net.dalmedex.icecore.basemodule.util.HardCodeMode;
import net.dalmedex.icecore.basemodule.util.OffModuleAutoFixer;
import net.dalmedex.industry.walls.AbstractWallSegment;

/**
 * This base segment class is responsible for activities pertinent to a segment of a line.
 */
public abstract class BasicSegmentBase extends TransformableTriggerUser implements SegmentBase,
							ILineTypicalInterface {
	/**
	 * Created by setup2DPainter from the constructor. Every use checks for null, so a subclass
	 * override of setup2DPainter may leave it unset.
	 */
	protected Painter segmentPainter;
	/**
	 * Null means no mode is recorded. The user, system and temporary system hard-code methods set
	 * it. solve() and unHardCodeLength clear it, and it is saved to XML only when non-null.
	 */
	HardCodeMode lengthHardCodeMode = null;
	/**
	 * Number of further solves a temporary length hard code survives. systemTemporyHardCodeLength
	 * raises it to at most 2, and the user and system length hard codes reset it to 0.
	 */
	int count_systemTemporyHardCodeLength = 0;
	/**
	 * Null means no height mode is recorded. userHardCodeHeight and systemHardCodeHeight set it,
	 * and it is saved to XML only when non-null.
	 */
	HardCodeMode heightHardCodeMode = null;
	/**
	 * Undoable flag that starts true. buildClone copies its value, convert-product transfer copies
	 * it from the source segment, and XML loading reads it with false as the default when the
	 * element is absent.
	 */
	private BooleanWithUndo wantsToBeOnModule = new BooleanWithUndo(true);
	private String destroyReason;
	/**
	 * The sign records the direction of the last real move. setBasePoint sets +0.01 when the new x
	 * is smaller than the old one and -0.01 otherwise.
	 */
	private float moveIntentionOffset = 0.01f;

	/**
	 * getGripChoicesMap offers these two choices under the keys "R" and "M" when a neighbour
	 * exists on the dragged side.
	 */
	public static final GripChoice RESIZE_ITEMS_CHOICE = new GripChoice("Resizing", "Resize Adjacent Items");
	public static final GripChoice MOVE_ITEMS_CHOICE = new GripChoice("Moving", "Move Adjacent Items");

	/**
	 * setup2DPainter, and through it the abstract isUnSelectedVisible, run inside this
	 * constructor. A subclass override therefore runs before that subclass's own field
	 * initializers.
	 */
	public BasicSegmentBase(String name, TypeObject typeObject, OptionObject optionObject) {
		super(name, typeObject, optionObject);
		setup2DPainter();
	}

	/**
	 * Copies only the value into the clone's own BooleanWithUndo, so the clone keeps a separate
	 * flag object and undo history.
	 */
	public BasicSegmentBase buildClone(BasicSegmentBase clone) {
		super.buildClone(clone);
		clone.wantsToBeOnModule.setValue(wantsToBeOnModule.getValue());
		return clone;
	}

	public BasicSegmentBase buildClone2(BasicSegmentBase clone) {
		super.buildClone2(clone);
		return clone;
	}

	public EntityObject buildFrameClone(BasicSegmentBase clone, EntityObject copiedEntity) {
		super.buildFrameClone(clone, copiedEntity);
		return clone;
	}


	protected void setup2DPainter() {
		segmentPainter = new BasicSegmentPainter(this, isUnSelectedVisible());
	}

	protected abstract boolean isUnSelectedVisible();

	/**
	 * Walks up the parent chain and returns the first ancestor that is an ILineInterface, skipping
	 * intermediate parents such as the sub-line. Returns null when none is found.
	 */
	public ILineInterface getMyParentILine() {
		EntityObject parent = getParentEntity();
		while (parent != null) {
			if (parent instanceof ILineInterface) {
				return (ILineInterface) parent;
			}
			parent = parent.getParentEntity();
		}
		return null;
	}


	public void setDestroyReason(String reason) {
		destroyReason = reason;
	}


	public String getDestroyReason() {
		return destroyReason;
	}


	/**
	 * Tests a world-space point against the local bounding cube. The world matrix is copied so
	 * that invert() does not alter the matrix the entity returns. The point is copied so the
	 * caller's point is left untouched.
	 */
	public boolean contains(Point3f point3f) {
		Matrix4f worldSpaceMatrix = new Matrix4f(getEntWorldSpaceMatrix());
		worldSpaceMatrix.invert();
		Point3f point = new Point3f(point3f);
		worldSpaceMatrix.transform(point);

		return getBoundingCube().intersect(point);
	}

	/**
	 * Stores the sub-line's attribute object under its own key and marks this segment modified
	 * only when a local attribute existed and differs. If the sub-line lacks the attribute,
	 * nothing changes. The hardcoded checks compare the attribute's owner with this segment, so
	 * this replaces a locally owned attribute with the sub-line's instance.
	 */
	public void resetAttributeFromSubILine(SubILineBaseInterface subILine, String attributeKey) {
		Attribute newAttribute = subILine.getAttributeObject(attributeKey);
		if (newAttribute != null) {
			Attribute oldAttribute = getAttributeObject(attributeKey);
			if (oldAttribute != null && !newAttribute.equals(oldAttribute)) {
				setModified(true);
			}
			getAttributeHashMap().put(newAttribute.getKey(), newAttribute);
		}
	}

	public void resetDimensionsFromSubILine(SubILineBaseInterface subILine) {
		// The sub-line's desired attribute is reset first, and then the key attribute that names
		// it, so both the pointer and the value it points to come from the sub-line.
		Attribute desiredSegAttribute = subILine.getDesiredSegmentLengthAttribute();
		if (desiredSegAttribute != null) {
			resetAttributeFromSubILine(subILine, desiredSegAttribute.getKey());
		}
		resetAttributeFromSubILine(subILine, getSegmentLengthKeyAttributeName());
		if (subILine.containsAttributeKey(getSegmentHeighKeytAttributeName())) {
			resetAttributeFromSubILine(subILine, getSegmentHeighKeytAttributeName());
		}
	}

	public void resetLengthFromSubILine(SubILineBaseInterface subILine) {
		Attribute desiredSegAttribute = subILine.getDesiredSegmentLengthAttribute();
		if (desiredSegAttribute != null) {
			resetAttributeFromSubILine(subILine, desiredSegAttribute.getKey());
		}
		resetAttributeFromSubILine(subILine, getSegmentLengthKeyAttributeName());
	}

	/**
	 * Null means this segment has no height attribute.
	 * copySegmentHeightIntoSegmentHeightCopyAttribute skips a null key, while the other height
	 * methods pass it straight to the attribute lookups.
	 */
	public String getSegmentHeighKeytAttributeName() {
		return null;
	}

	/**
	 * A length counts as hard coded only when the desired length attribute exists and is owned by
	 * this segment rather than taken over from the sub-line.
	 */
	public boolean isLengthHardcoded() {
		Attribute desiredSegmentLength = getDesiredSegmentLengthAttribute();
		if (desiredSegmentLength == null || desiredSegmentLength.getOwner() != this) {
			return false;
		}
		return true;
	}

	public boolean isHeightHardcoded() {
		if (containsAttributeKey(getSegmentHeighKeytAttributeName())) {
			Attribute heightAttribute = getAttributeObject(getSegmentHeighKeytAttributeName());
			if (heightAttribute == null || heightAttribute.getOwner() != this) {
				return false;
			}
			return true;
		}
		return false;
	}
	/**
	 * The style is hard coded only when a style attribute is present and owned by this segment.
	 */
	public boolean isStyleHardcoded() {
		Attribute styleAttribute =  null;
		if (containsAttributeKey(getStyleNameAttributeName())) {
			styleAttribute = getAttributeObject(getStyleNameAttributeName());
		}
		return styleAttribute != null && styleAttribute.getOwner() == this;
	}

	/**
	 * Parses the desired length attribute's text as a float. A missing attribute raises
	 * MissingDesiredLengthException carrying ids for debugging, and non-numeric text makes
	 * Float.parseFloat throw NumberFormatException.
	 */
	public float getDesiredSegmentLength() {
		if (getDesiredSegmentLengthAttribute() != null) {
			return Float.parseFloat(getDesiredSegmentLengthAttribute().getValueAsString());
		}
		throw new MissingDesiredLengthException(this, "DEBUG::::::::::::::::::"
								+ "Entity: " + getId() + " Type: " + getCurrentType().getId() + " Option: "
								+ getCurrentOption().getId() + " Attribute: "
								+ getAttributeValueAsString("Segment_Length_Key"));
	}

	public String getIcon() {
		return null;
	}

	public String getSegmentLengthKeyAttributeName() {
		return "Segment_Length_Key";
	}

	/**
	 * Uses a two-step lookup: the value of Segment_Length_Key is itself the key of the real length
	 * attribute. For example, if Segment_Length_Key holds "Worksurface_Segment_Length", that
	 * attribute is returned. Null is returned if either step finds nothing.
	 */
	public Attribute getDesiredSegmentLengthAttribute() {
		Attribute lengthOfKeyLengthAtr = getAttributeObject(getSegmentLengthKeyAttributeName());
		Attribute desiredLengthAtr = null;
		if (lengthOfKeyLengthAtr != null) {
			desiredLengthAtr = getAttributeObject(lengthOfKeyLengthAtr.getValueAsString());
		}
		return desiredLengthAtr;
	}

	public String getStyleNameAttributeName() {
		return "Style_Name";
	}

	public Ice2DNode getIce2DNode() {
		if (segmentPainter != null) {
			return segmentPainter.getIce2DNode();
		}
		return null;
	}

	/**
	 * The painter draws first, and then the superclass draws. shouldDraw2D lets subclasses
	 * suppress only the segment painter's part.
	 */
	public void draw2D(int panelNum, Ice2DContainer container, SolutionSetting panelSolutionSetting) {
		if (shouldDraw2D() && segmentPainter != null) {
			segmentPainter.draw2D(panelNum, container, panelSolutionSetting);
		}
		super.draw2D(panelNum, container, panelSolutionSetting);
	}

	protected boolean shouldDraw2D() {
		return true;
	}

	public void destroy2DAsset() {
		super.destroy2DAsset();
		if (segmentPainter != null) {
			segmentPainter.destroy2DAsset();
		}
	}

	public void cutFromTree2D() {
		super.cutFromTree2D();
		if (segmentPainter != null) {
			segmentPainter.cutFromTree2D();
		}
	}

	/**
	 * The copies are refreshed before any temporary hard code is released. Trace: one
	 * systemTemporyHardCodeLength call sets the count to 1. The first solve lowers it to 0, and
	 * the second solve clears the mode and resets the length from the sub-line. Without a parent
	 * sub-line the count stays as it is.
	 */
	public void solve() {
		copySegmentLengthIntoSegmentLengthCopyAttribute();
		copySegmentHeightIntoSegmentHeightCopyAttribute();
		SubILineBaseInterface subILine = getMyParentSubILine();
		if (subILine != null) {
			if (lengthHardCodeMode == HardCodeMode.systemTemporayHardCode) {
				if (count_systemTemporyHardCodeLength > 0) {
					count_systemTemporyHardCodeLength--;
				} else {
					lengthHardCodeMode = null;
					resetLengthFromSubILine(subILine);
				}
			}
		}
		super.solve();
	}

	/**
	 * Copies desired segment length into the Segment_Legth_Copy attribute.
	 */
	protected void copySegmentLengthIntoSegmentLengthCopyAttribute() {
		// When no desired length attribute exists, Segment_Length_Copy keeps its previous value.
		Attribute desiredLength = getDesiredSegmentLengthAttribute();
		if (desiredLength != null) {
			applyChangesForAttribute("Segment_Length_Copy", desiredLength.getValueAsString());
		}
	}

	/**
	 * Copies desired segment Height into the Segment_Height_Copy attribute.
	 */
	protected void copySegmentHeightIntoSegmentHeightCopyAttribute() {
		String heightKey = getSegmentHeighKeytAttributeName();
		if (heightKey != null) {
			String attValue = getAttributeValueAsString(heightKey);
			if (attValue != null) {
				applyChangesForAttribute("Segment_Height_Copy", attValue);
			}
		}
	}

	public TransformableEntity getParentILinePaintable() {
		return (TransformableEntity) getMyParentILine();
	}

	public float getThickness() {
		return getYDimension();
	}

	/**
	 * Only true spreads upward to the parent sub-line and down to the children. false clears this
	 * segment alone.
	 */
	public void setModified(boolean modified) {
		super.setModified(modified);
		if (modified) {
			SubILineBaseInterface subILine = getMyParentSubILine();
			if (subILine != null) {
				subILine.setModified(modified);
			}
			setChildrenModified(modified);
		}
	}

	/**
	 * Moves within 0.01 of the old point leave the offset unchanged. Example: moving x from 10 to
	 * 5 gives +0.01, and from 10 to 20 gives -0.01. A move only in y or z also gives -0.01,
	 * because the old x is not greater than the new one.
	 */
	public void setBasePoint(float x, float y, float z) {
		Point3f oldPoint = getBasePoint3f();
		if (!MathUtilities.isSamePoint(new Point3f(x, y, z), oldPoint, 0.01f)) {
			if (oldPoint.x > x) {
				moveIntentionOffset = 0.01f;
			} else {
				moveIntentionOffset = -0.01f;
			}
		}
		super.setBasePoint(x, y, z);
	}

	public float getMoveIntentionOffset() {
		return moveIntentionOffset;
	}

	/**
	 * Override this to return false if you definitely want to keep the children for some reason. <br>
	 * returning true results in the default behavior.
	 */
	public boolean stripTheChildren() {
		return true;
	}

	public void setLengthFromSubILineSolve(float newLength) {
		setXDimension(newLength);
	}

	/**
	 * Goes through setBasePoint, so a shift also updates moveIntentionOffset. A positive deltaX
	 * sets it to -0.01.
	 */
	public void shift(float deltaX) {
		Point3f oldPoint = getBasePoint3f();
		Point3f newPoint = new Point3f(oldPoint);
		MathUtilities.point3fAdd(newPoint, new Point3f(deltaX, 0, 0));
		setBasePoint(newPoint);
	}

	public void setLwTypeCreatedFrom(LightWeightTypeObject lightType) {
	}

	public boolean isBlank() {
		return false;
	}

	public void printDebugInfo() {
		super.printDebugInfo();
		System.out.println("\tis Fixed Size Segment: " + (isLengthHardcoded() || isHeightHardcoded()));
	}

	/**
	 * True when the base x is within 0.001 of the sub-line's start. Without a parent sub-line it
	 * is false.
	 */
	public boolean isStartSegment() {
		if (getMyParentSubILine() != null) {
			return MathUtilities.isSameFloat(getBasePoint3f().x, 0, 0.001f);
		}
		return false;
	}

	/**
	 * True when base x plus length reaches the sub-line's length within 0.001. For example, base
	 * 48 and length 24 on a 72-long sub-line gives true.
	 */
	public boolean isEndSegment() {
		SubILineBaseInterface parentILine = getMyParentSubILine();
		if (parentILine != null) {
			return MathUtilities.isSameFloat(getBasePoint3f().x + getLength(), parentILine.getLength(),
						0.001f);
		}
		return false;
	}


	public String getDefaultLayerName() {
		return "Segments";
	}


	/**
	 * Looks first inside the parent sub-line. At its end it crosses to the next sub-line's first
	 * segment only through an off-module end intersection. Otherwise the result is null.
	 */
	public SegmentBase getSegmentAfter() {
		SegmentBase seg = null;
		SubILineBaseInterface subILine = getMyParentSubILine();
		if (subILine != null) {
			seg = subILine.getSegmentAfter(this);
			if (seg == null) {
				GeneralIntersectionInterface intersection = subILine.getEndIntersection();
				if (intersection != null && intersection.isOffModuleIntersection()) {
					subILine = subILine.getSubILineAfter();
					if (subILine != null) {
						seg = subILine.getSegmentAtStart();
					}
				}
			}
		}
		return seg;
	}

	/**
	 * Mirrors getSegmentAfter: it crosses to the previous sub-line's last segment only through an
	 * off-module start intersection.
	 */
	public SegmentBase getSegmentBefore() {
		SegmentBase seg = null;
		SubILineBaseInterface subILine = getMyParentSubILine();
		if (subILine != null) {
			seg = subILine.getSegmentBefore(this);
			if (seg == null) {
				GeneralIntersectionInterface intersection = subILine.getStartIntersection();
				if (intersection != null && intersection.isOffModuleIntersection()) {
					subILine = subILine.getSubILineBefore();
					if (subILine != null) {
						seg = subILine.getSegmentAtEnd();
					}
				}
			}
		}
		return seg;
	}


	public HardCodeMode getHeightHardCodeMode() {
		return heightHardCodeMode;
	}


	public void userHardCodeHeight(float heightSize) {
		hardCodeHeight(heightSize);
		setHeightHardCodeMode(HardCodeMode.userHardCode);
	}


	/**
	 * If the sub-line already has this height within 0.001, no hard code is made. Only the local
	 * attribute text is synced, and the mode stays unchanged. With rounding on, (int) truncates,
	 * so 42.9 is written as "42". With rounding off, the value is rewritten only when it differs
	 * by more than 0.01. Any other height is hard coded with system mode.
	 */
	public void systemHardCodeHeight(float heightSize) {
		SubILineBaseInterface subILine = getMyParentSubILine();
		if (subILine != null) {
			String heightKey = getSegmentHeighKeytAttributeName();
			if (subILine.getAttributeObject(heightKey) != null
						&& MathUtilities.isSameFloat(((EntityObject) subILine).getAttributeValueAsFloat(heightKey),
									heightSize, 0.001f)) {
				Attribute heightAttribute = getAttributeObject(heightKey);
				if (heightAttribute != null && roundSizeAttributeForHardCodeSegment()
							&& !heightAttribute.getValueAsString().equals((int) heightSize + "")) {
					heightAttribute.setCurrentValueAsString((int) heightSize + "");
				} else if (heightAttribute != null && !roundSizeAttributeForHardCodeSegment()
							&& !MathUtilities.isSameFloat(getAttributeValueAsFloat(heightKey),
										heightSize, 0.010000001f)) {
					heightAttribute.setCurrentValueAsString(heightSize + "");
				}
				return;
			}
		}
		hardCodeHeight(heightSize);
		setHeightHardCodeMode(HardCodeMode.systemHardCode);
	}

	/**
	 * The fraction is kept only when rounding is off and the value is not whole within 0.001.
	 * Otherwise the attribute gets the truncated integer. The Z dimension always gets the exact
	 * value, so 30.5 with rounding on writes "30" but sets Z to 30.5.
	 */
	public void hardCodeHeight(float heightSize) {
		String heightKey = getSegmentHeighKeytAttributeName();
		if (!roundSizeAttributeForHardCodeSegment()
					&& !MathUtilities.isSameFloat(heightSize, (int) heightSize, 0.001f)) {
			modifyAttributeValue(heightKey, heightSize + "");
		} else {
			modifyAttributeValue(heightKey, (int) heightSize + "");
		}
		setZDimension(heightSize);
	}

	protected void setHeightHardCodeMode(HardCodeMode heightHardCodeMode) {
		this.heightHardCodeMode = heightHardCodeMode;
	}

	/**
	 * Rounds to the closest standard length, marks the user mode, and cancels any pending
	 * temporary release count.
	 */
	public void userHardCodeLength(float length) {
		hardCodeLength(length, true);
		setLengthHardCodeMode(HardCodeMode.userHardCode);
		count_systemTemporyHardCodeLength = 0;
	}

	public float systemHardCodeLength(float originalLength) {
		return systemHardCodeLength(originalLength, true);
	}

	/**
	 * Returns the length actually written, rounded to a standard size when roundHardcode is set,
	 * or 0 when no desired attribute exists. The system mode is set in both cases.
	 */
	public float systemHardCodeLength(float originalLength, boolean roundHardcode) {
		originalLength = hardCodeLength(originalLength, roundHardcode);
		setLengthHardCodeMode(HardCodeMode.systemHardCode);
		count_systemTemporyHardCodeLength = 0;
		return originalLength;
	}

	/**
	 * Hard codes the length temporarily; solve() releases it again after the counted number of solves.
	 * 
	 * @param originalLength
	 */
	public void systemTemporyHardCodeLength(float originalLength) {
		// Calling this again before a solve extends the hold by one more solve, up to a count of
		// 2.
		hardCodeLength(originalLength, true);
		setLengthHardCodeMode(HardCodeMode.systemTemporayHardCode);
		if (count_systemTemporyHardCodeLength < 2) {
			count_systemTemporyHardCodeLength++;
		}
	}

	protected void setLengthHardCodeMode(HardCodeMode lengthHardCodeMode) {
		this.lengthHardCodeMode = lengthHardCodeMode;
	}

	/**
	 * Rounding uses the sub-line's closest standard length, and without a sub-line the value is
	 * kept. Worksurface_Segment_Length gets the value written raw. Every other key goes through
	 * setLengthAttributeForHardCodeLength, which may round to whole numbers. The attribute is then
	 * fetched again by key, marked as edited and confirmed, and the edited flag is spread through
	 * traverseSetEditedByUser. It returns 0 and writes nothing when there is no desired attribute.
	 */
	public float hardCodeLength(float originalLength, boolean roundHardcode) {
		Attribute desiredLengthAtr = getDesiredSegmentLengthAttribute();
		if (desiredLengthAtr != null) {
			float hardcodeLength = originalLength;
			if (roundHardcode) {
				hardcodeLength = getClosestStandardSegmentLength(originalLength);
			}
			if ("Worksurface_Segment_Length".equals(desiredLengthAtr.getKey())) {// worksurface
				// segments
				modifyAttributeValue(desiredLengthAtr.getKey(), hardcodeLength + "");
			} else {
				setLengthAttributeForHardCodeLength(desiredLengthAtr, hardcodeLength);
			}
			getAttributeObject(desiredLengthAtr.getKey()).setEditedByUser(true);
			getAttributeObject(desiredLengthAtr.getKey()).setAlreadyConfirmed(true);
			traverseSetEditedByUser(true);
			return hardcodeLength;
		}
		return 0;
	}

	protected void setLengthAttributeForHardCodeLength(Attribute desiredLengthAtr, float newLength) {
		// With rounding on, Math.round applies, so 36.6 becomes "37". With rounding off, 36.4
		// stays "36.4", but 36.0004 still becomes "36" because it is whole within 0.001.
		if (!roundSizeAttributeForHardCodeSegment()
					&& !MathUtilities.isSameFloat(newLength, Math.round(newLength), 0.001f)) {
			modifyAttributeValue(desiredLengthAtr.getKey(), newLength + "");
		} else {
			modifyAttributeValue(desiredLengthAtr.getKey(), Math.round(newLength) + "");
		}
	}

	/**
	 * Without a parent sub-line nothing happens, and the hard-code mode is kept.
	 */
	public void unHardCodeLength() {
		SubILineBaseInterface subILine = getMyParentSubILine();
		if (subILine != null) {
			resetLengthFromSubILine(subILine);
			lengthHardCodeMode = null;
		}
	}

	public HardCodeMode getLengthHardCodeMode() {
		return lengthHardCodeMode;
	}

	/**
	 * The length change is the difference between the new and old length, so 36 to 42 gives 6.
	 * With a neighbour on the changed side, length is traded with it. If that neighbour sits in
	 * another sub-line and the segment grows, the off-module intersection between them is first
	 * moved by the same amount (negated on the left). Without a neighbour, or with
	 * ignoreNeighbours, the sub-line itself is pushed and extended instead.
	 */
	public void checkLengthChange(float newLength, boolean changeLeftSide, boolean ignoreNeighbours) {
		float oldLength = getLength();
		if (!MathUtilities.isSameFloat(oldLength, newLength, 0.001f)) {
			float moveValue = newLength - oldLength;
			if (changeLeftSide) {
				SegmentBase segmentBefore = getSegmentBefore();
				if (segmentBefore != null && !ignoreNeighbours) {
					if (!belongToSameSubIlne(segmentBefore) && moveValue > 0) {
						SubILineBaseInterface subline = getMyParentSubILine();
						OffModuleAutoFixer fixer = new OffModuleAutoFixer(subline.getMyParentILine());
						fixer.moveOffModuleIntersection(-moveValue, subline.getStartIntersection());
					}
					extendLeft(moveValue, segmentBefore);
				} else {
					extendLeft(moveValue, false, true);
				}
			} else {
				SegmentBase segmentAfter = getSegmentAfter();
				if (segmentAfter != null && !ignoreNeighbours) {
					if (!belongToSameSubIlne(segmentAfter) && moveValue > 0) {
						SubILineBaseInterface subline = getMyParentSubILine();
						OffModuleAutoFixer fixer = new OffModuleAutoFixer(subline.getMyParentILine());
						fixer.moveOffModuleIntersection(moveValue, subline.getEndIntersection());
					}
					extendRight(moveValue, segmentAfter);

				} else {
					extendRight(moveValue, false, true);
				}
			}
		}
	}

	/**
	 * Compares by identity, so segments on either side of an off-module intersection count as
	 * different.
	 */
	private boolean belongToSameSubIlne(SegmentBase seg) {
		return getMyParentSubILine() == seg.getMyParentSubILine();
	}

	/**
	 * No choices are offered when the dragged end lies on an intersection with exactly one
	 * extended arm, or when the width is unchanged within 0.001. The right end is the local point
	 * (xDimension, 0, 0) converted to world space. The returned map can be empty when there is no
	 * neighbour on that side.
	 */
	public Map<String, GripChoice> getWidthGripChoices(boolean isLeft, float newWidth) {
		if (isLeft) {
			Point3f wsBasePoint = getBasePointWorldSpace();
			if (wsBasePoint != null) {
				GeneralIntersectionInterface intersection = getPanelIntersection(wsBasePoint);
				if (intersection != null && intersection.getExtendedArmVector().size() == 1) {
					return null;
				}
			}
		} else {
			Point3f wsEndPoint = convertPointToWorldSpace(new Point3f(getXDimension(), 0, 0));
			if (wsEndPoint != null) {
				GeneralIntersectionInterface intersection = getPanelIntersection(wsEndPoint);
				if (intersection != null && intersection.getExtendedArmVector().size() == 1) {
					return null;
				}
			}
		}
		if (!MathUtilities.isSameFloat(newWidth, getXDimension(), 0.001f)) {
			return getGripChoicesMap(isLeft);
		}
		return null;
	}

	protected Map<String, GripChoice> getGripChoicesMap(boolean isLeft) {
		Map<String, GripChoice> gripChoicesMap = new HashMap<String, GripChoice>();
		if (isLeft) {
			if (getSegmentBefore() != null) {
				gripChoicesMap.put("R", RESIZE_ITEMS_CHOICE);
				gripChoicesMap.put("M", MOVE_ITEMS_CHOICE);
			}
		} else {
			if (getSegmentAfter() != null) {
				gripChoicesMap.put("R", RESIZE_ITEMS_CHOICE);
				gripChoicesMap.put("M", MOVE_ITEMS_CHOICE);
			}
		}
		return gripChoicesMap;
	}

	/**
	 * Returns null when the snap set or its intersection container is missing.
	 */
	protected GeneralIntersectionInterface getPanelIntersection(Point3f wsEndPoint) {
		GeneralSnapSet snapSet = getGeneralSnapSet();
		if (snapSet != null) {
			GeneralIntersectionContainer c = snapSet.getGeneralIntersectionContainer();
			if (c != null) {
				return c.getIntersectionAt(wsEndPoint);
			}
		}
		return null;
	}

	/**
	 * In both branches the shrinking call runs before the growing one. With a negative value this
	 * segment shrinks first. With a positive value the segment before shrinks by the same amount
	 * first.
	 */
	protected void extendLeft(float moveValue, SegmentBase segmentBefore) {
		if (moveValue < 0) {
			increaseSizeToTheLeft(moveValue, false);
			segmentBefore.increaseSizeToTheRight(-moveValue, false);
		} else {
			segmentBefore.increaseSizeToTheRight(-moveValue, false);
			increaseSizeToTheLeft(moveValue, false);
		}
	}

	protected void extendRight(float moveValue, SegmentBase segmentAfter) {
		if (moveValue < 0) {
			increaseSizeToTheRight(moveValue, false);
			segmentAfter.increaseSizeToTheLeft(-moveValue, false);
		} else {
			segmentAfter.increaseSizeToTheLeft(-moveValue, false);
			increaseSizeToTheRight(moveValue, false);
		}
	}

	/**
	 * A length or height hard code counts only while its mode is user and the attribute is still
	 * owned here. Any owned style or user edit also counts.
	 */
	public boolean isModifiedByUser() {
		return ((getLengthHardCodeMode() == HardCodeMode.userHardCode && isLengthHardcoded())
					|| (getHeightHardCodeMode() == HardCodeMode.userHardCode && isHeightHardcoded())
					|| isStyleHardcoded() || isEditedByUser());
	}

	/**
	 * Modes are written by toString and read back with HardCodeMode.valueOf, so the written text
	 * must match a constant name. Null modes are simply omitted.
	 */
	protected void writeXMLFields(XMLWriter xmlWriter, PersistentFileManager.FileWriter fileWriter)
								throws IOException {
		super.writeXMLFields(xmlWriter, fileWriter);
		if (lengthHardCodeMode != null) {
			xmlWriter.writeTextElement("lengthHardCodeMode", lengthHardCodeMode.toString());
		}
		if (heightHardCodeMode != null) {
			xmlWriter.writeTextElement("heightHardCodeMode", heightHardCodeMode.toString());
		}
		xmlWriter.writeTextElement("wantsToBeOnModule", wantsToBeOnModule.getValue() + "");
	}

	/**
	 * Missing mode elements leave the current modes as they are. A missing wantsToBeOnModule
	 * element sets false, unlike the true the field starts with.
	 */
	protected void setFieldInfoFromXML(Node node, DefaultMutableTreeNode defaultNodeRef,
								PersistentFileManager.FileReader fileRef) {
		super.setFieldInfoFromXML(node, defaultNodeRef, fileRef);
		String lengthHardCode = getStringValueFromXML("lengthHardCodeMode", node, null);
		String heightHardCode = getStringValueFromXML("heightHardCodeMode", node, null);
		if (lengthHardCode != null) {
			lengthHardCodeMode = HardCodeMode.valueOf(lengthHardCode);
		}
		if (heightHardCode != null) {
			heightHardCodeMode = HardCodeMode.valueOf(heightHardCode);
		}
		wantsToBeOnModule.setValue(getBooleanValueFromXML("wantsToBeOnModule", node, false));
	}


	/**
	 * Shifts the own sub-line's children lying before x minus 1. When recursive, it then walks
	 * every earlier sub-line and shifts all of its children, using each line's full length as the
	 * threshold.
	 */
	public void pushLeftSegmentsLeft(float force, boolean recursive) {
		SubILineBaseInterface subILine = getMyParentSubILine();
		// push all the left Segments
		if (subILine != null) {
			subILine.shiftChildrenLeft(getBasePoint3f().x - 1, force);
		}
		if (recursive) {
			SubILineBaseInterface beforeLine = subILine.getSubILineBefore();
			while (beforeLine != null) {
				beforeLine.shiftChildrenLeft(beforeLine.getLength(), force);
				beforeLine = beforeLine.getSubILineBefore();
			}
		}
	}



	/**
	 * Shifts the own sub-line's children after x plus 1. When recursive, every later sub-line
	 * shifts all of its children, using -1 as the threshold.
	 */
	public void pushRightSegmentsRight(float force, boolean recursive) {
		SubILineBaseInterface subILine = getMyParentSubILine();
		// push all the right Segments
		if (subILine != null) {
			subILine.shiftChildrenRight(getBasePoint3f().x + 1, force);
		}
		if (recursive) {
			SubILineBaseInterface afterLine = subILine.getSubILineAfter();
			while (afterLine != null) {
				afterLine.shiftChildrenRight(-1, force);
				afterLine = afterLine.getSubILineAfter();
			}
		}
	}

	/**
	 * Left segments are pushed only when the start is not an off-module intersection. With
	 * reapplyAlgorithm, that intersection is moved by -moveValue, or else the sub-line start is
	 * extended. With addSegments, the area from x minus moveValue to x is filled with generated
	 * lengths. While the generator reports a nonzero difference, the segment just right of the
	 * area is absorbed and the area is widened. For example, 10 plus an absorbed 36 gives 46. It
	 * stops when no segment is found. Otherwise the base point moves left with y and z set to 0.
	 */
	public void extendLeft(float moveValue, boolean addSegments, boolean reapplyAlgorithm) {
		SubILineBaseInterface subILine = getMyParentSubILine();
		if (subILine != null) {
			GeneralIntersectionInterface startIntersection = subILine.getStartIntersection();
			if (startIntersection == null || !startIntersection.isOffModuleIntersection()) {
				pushLeftSegmentsLeft(moveValue, reapplyAlgorithm);
			}
			if (reapplyAlgorithm) {
				if (startIntersection != null && startIntersection.isOffModuleIntersection()) {
					OffModuleAutoFixer fixer = new OffModuleAutoFixer(subILine.getMyParentILine());
					fixer.moveOffModuleIntersection(-moveValue, startIntersection);
				} else {
					subILine.extendStart(moveValue);
				}
			}
			if (addSegments) {
				BasicSegmentLengthsGenerator lengthsGenerator =
							((BasicSubIlineBase) subILine).getSegmentLengthsGenerator(true);
				Vector addedSegments = new Vector();
				boolean foundSolution = false;
				boolean badSituation = false;
				float areaStart = getBasePoint3f().x - moveValue;
				float areaEnd = getBasePoint3f().x;
				Vector segmentLengths = null;
				while (!foundSolution && !badSituation) {
					float totalLength = areaEnd - areaStart;
					segmentLengths = lengthsGenerator.getSegmentLengths(totalLength);
					foundSolution =
								MathUtilities.isSameFloat(0, lengthsGenerator.getDiffence(),
											0.001f);
					if (!foundSolution) {
						SegmentBase oldSeg = subILine.findSegmentAtPoint(areaEnd + 1);
						if (oldSeg != null) {
							addedSegments.add(oldSeg);
							areaEnd += oldSeg.getLength();
						} else {
							badSituation = true;
						}
					}
				}
				subILine.fillAreaWithSegments(areaStart, areaEnd, addedSegments, segmentLengths, true);
			} else {
				setBasePoint(getBasePoint3f().x - moveValue, 0, 0);
			}
		}
	}


	/**
	 * Unlike extendLeft, right segments are always pushed. The filled area starts at this
	 * segment's end and runs moveValue further. Widening absorbs the segment one unit left of the
	 * area start, which lies inside this segment's span on the first pass, and inserts it at the
	 * front.
	 */
	public void extendRight(float moveValue, boolean addSegments, boolean reapplyAlgorithm) {
		SubILineBaseInterface subILine = getMyParentSubILine();
		if (subILine != null) {
			pushRightSegmentsRight(moveValue, reapplyAlgorithm);
			if (reapplyAlgorithm) {
				GeneralIntersectionInterface endIntersection = subILine.getEndIntersection();
				if (endIntersection != null && endIntersection.isOffModuleIntersection()) {
					OffModuleAutoFixer fixer = new OffModuleAutoFixer(subILine.getMyParentILine());
					fixer.moveOffModuleIntersection(moveValue, endIntersection);
				} else {
					subILine.extendEnd(moveValue);
				}
			}
			if (addSegments) {
				BasicSegmentLengthsGenerator lengthsGenerator =
							((BasicSubIlineBase) subILine).getSegmentLengthsGenerator(true);
				Vector addedSegments = new Vector();
				boolean foundSolution = false;
				boolean badSituation = false;
				float areaStart = getBasePoint3f().x + getLength();
				float areaEnd = areaStart + moveValue;
				Vector segmentLengths = null;
				while (!foundSolution && !badSituation) {
					float totalLength = areaEnd - areaStart;
					segmentLengths = lengthsGenerator.getSegmentLengths(totalLength);
					foundSolution =
								MathUtilities.isSameFloat(0, lengthsGenerator.getDiffence(),
											0.001f);
					if (!foundSolution) {
						SegmentBase oldSeg = subILine.findSegmentAtPoint(areaStart - 1);
						if (oldSeg != null) {
							addedSegments.add(0, oldSeg);
							areaStart -= oldSeg.getLength();
						} else {
							badSituation = true;
						}
					}
				}
				subILine.fillAreaWithSegments(areaStart, areaEnd, addedSegments, segmentLengths, false);
			}
		}
	}

	/**
	 * Growth keeps the right end fixed at x plus the old length and fills right to left for the
	 * new total. For zero or negative values, the area runs from x minus increaseValue to the old
	 * right end. Example: x 0, length 36, value -12 gives 12 to 36, length 24. A non-positive area
	 * computes nothing and keeps absorbing right neighbours. Blank segments accept any generated
	 * lengths.
	 */
	public void increaseSizeToTheLeft(float increaseValue, boolean groupStandards) {
		SubILineBaseInterface subILine = getMyParentSubILine();
		float oldLength = getLength();
		if (subILine != null) {
			if (increaseValue > 0) {
				BasicSegmentLengthsGenerator segmentLengthGenerator =
							((BasicSubIlineBase) subILine).getSegmentLengthsGenerator(true);
				Vector segmentLengths = getSegmentLenghts(segmentLengthGenerator, oldLength + increaseValue);
				Vector selection = new Vector();
				selection.add(this);
				subILine.fillAreaWithSegmentsFromRightToLeft(getBasePoint3f().x + oldLength, selection,
							segmentLengths, groupStandards);

			} else {
				BasicSegmentLengthsGenerator segmentLengthGenerator =
							((BasicSubIlineBase) subILine).getSegmentLengthsGenerator(true);
				Vector addedSegments = new Vector();
				boolean foundSolution = false;
				boolean badSituation = false;
				float areaStart = getBasePoint3f().x - increaseValue;
				float areaEnd = getBasePoint3f().x + oldLength;
				addedSegments.add(this);
				Vector segmentLengths = null;
				while (!foundSolution && !badSituation) {
					float totalLength = areaEnd - areaStart;
					if (totalLength > 0) {
						segmentLengths = getSegmentLenghts(segmentLengthGenerator, areaEnd - areaStart);
						foundSolution =
									isBlank()
												|| MathUtilities.isSameFloat(0,
															segmentLengthGenerator.getDiffence(),
															0.001f);
					}
					if (!foundSolution) {
						SegmentBase oldSeg = subILine.findSegmentAtPoint(areaEnd + 1);
						if (oldSeg != null) {
							addedSegments.add(0, oldSeg);
							areaEnd += oldSeg.getLength();
						} else {
							badSituation = true;
						}
					}
				}
				subILine.fillAreaWithSegmentsFromRightToLeft(areaEnd, addedSegments, segmentLengths,
							groupStandards);
			}
		}
	}

	/**
	 * Growth keeps x fixed and fills left to right. For zero or negative values, the area runs
	 * from x to x plus the old length plus the value, so x 0, length 36, value -12 gives 0 to 24.
	 * Left neighbours found one unit before the area start are inserted at the front, keeping the
	 * list in left-to-right order.
	 */
	public void increaseSizeToTheRight(float increaseValue, boolean groupStandards) {
		SubILineBaseInterface subILine = getMyParentSubILine();
		float oldLength = getLength();
		if (subILine != null) {
			if (increaseValue > 0) {
				BasicSegmentLengthsGenerator segmentLengthGenerator =
							((BasicSubIlineBase) subILine).getSegmentLengthsGenerator(true);
				Vector segmentLengths = getSegmentLenghts(segmentLengthGenerator, oldLength + increaseValue);
				Vector selection = new Vector();
				selection.add(this);
				subILine.fillAreaWithSegmentsFromLeftToRight(getBasePoint3f().x, selection, segmentLengths,
							groupStandards);
			} else {
				BasicSegmentLengthsGenerator segmentLengthGenerator =
							((BasicSubIlineBase) subILine).getSegmentLengthsGenerator(true);
				Vector addedSegments = new Vector();
				boolean foundSolution = false;
				boolean badSituation = false;
				float areaStart = getBasePoint3f().x;
				float areaEnd = getBasePoint3f().x + oldLength + increaseValue;
				addedSegments.add(this);
				Vector segmentLengths = null;
				while (!foundSolution && !badSituation) {
					float totalLength = areaEnd - areaStart;
					if (totalLength > 0) {
						segmentLengths = getSegmentLenghts(segmentLengthGenerator, areaEnd - areaStart);
						foundSolution =
									isBlank()
												|| MathUtilities.isSameFloat(0,
															segmentLengthGenerator.getDiffence(),
															0.001f);
					}
					if (!foundSolution) {
						SegmentBase oldSeg = subILine.findSegmentAtPoint(areaStart - 1);
						if (oldSeg != null) {
							addedSegments.add(0, oldSeg);
							areaStart -= oldSeg.getLength();
						} else {
							badSituation = true;
						}
					}
				}
				subILine.fillAreaWithSegmentsFromLeftToRight(areaStart, addedSegments, segmentLengths,
							groupStandards);
			}
		}
	}


	/**
	 * Passes the total as both length arguments, together with the sorted standard sizes of the
	 * parent sub-line or the fallback array.
	 */
	protected Vector<Float> getSegmentLenghts(BasicSegmentLengthsGenerator segmentLengthGenerator,
								float totalLength) {
		return segmentLengthGenerator.getSegmentLengthsForEndRemainderConfiguration(totalLength, totalLength,
					getSortedStandardSegmentSizeArray());
	}

	/**
	 * Empties the caller's vector as it consumes it. The first length is hard coded onto this
	 * segment, and each remaining length goes to a clone added to the sub-line and placed end to
	 * end. Example: [24, 36, 12] from base 10 keeps this at 24, with clones at 34 (36) and 70
	 * (12). Positions use the requested lengths, not the rounded results. Only the clones are
	 * returned.
	 */
	public Vector<SegmentBase> split(Vector<Float> splittedSegmentLengths) {
		Vector<SegmentBase> newSegments = new Vector<SegmentBase>();
		SubILineBaseInterface subLine = getMyParentSubILine();
		if (subLine != null && splittedSegmentLengths.size() > 0) {
			float frontSegmentLength = splittedSegmentLengths.remove(0);
			systemHardCodeLength(frontSegmentLength);
			setModified(true);
			Point3f basePoint = getBasePoint3f();
			float newPosition = basePoint.x + frontSegmentLength;
			while (splittedSegmentLengths.size() > 0) {
				SegmentBase clone = (SegmentBase) clone();
				subLine.addToTree((EntityObject) clone);
				clone.setBasePoint(newPosition, basePoint.y, basePoint.z);
				float newSegmentLength = splittedSegmentLengths.remove(0);
				clone.systemHardCodeLength(newSegmentLength);
				newSegments.add(clone);
				newPosition += newSegmentLength;
			}
		}
		return newSegments;
	}


	/**
	 * Works on the length minus getSplitAdjustment and asks the remainder manager for pieces
	 * around half of it. For example, 72 gives a target of 36. Without a parent sub-line the
	 * result is empty.
	 */
	public Vector<Float> getSplitParameters() {
		Vector<Float> remainderSlot = new Vector<Float>();
		SubILineBaseInterface subLine = getMyParentSubILine();
		if (subLine != null) {
			float length = getLength() - getSplitAdjustment();
			float[] standardSegmentSizeArray = subLine.getSortedStandardSegmentSizeArray();
			RemainderRecordComparatorForSplit comparator = new RemainderRecordComparatorForSplit(length / 2, length);
			BasicRemainderManager basicRemainderManager =
						new BasicRemainderManager(length, length / 2, standardSegmentSizeArray, 2, comparator);
			remainderSlot = basicRemainderManager.calculateRemainderSegment();
		}
		return remainderSlot;
	}

	/**
	 * Amount subtracted from the length before splitting; 0 by default.
	 */
	protected float getSplitAdjustment() {
		return 0;
	}


	/**
	 * Blank segments always report true, whatever the stored flag says.
	 */
	public boolean wantsToBeOnModule() {
		return wantsToBeOnModule.getValue() || isBlank();
	}


	public void setWantsToBeOnModule(boolean wantsToBeOnModule) {
		this.wantsToBeOnModule.setValue(wantsToBeOnModule);
	}

	public boolean isValidSegmentLength(float newLength) {
		SubILineBaseInterface subLine = getMyParentSubILine();
		if (subLine != null) {
			return subLine.isValidSegmentSize(newLength);
		}
		return false;
	}


	/**
	 * Blank segments and segments without a parent sub-line are left unchanged.
	 */
	public void handleHardcodingAndModularity() {
		if (!isBlank()) {
			SubILineBaseInterface subLine = getMyParentSubILine();
			if (subLine != null) {
				float segmentLength = getLength();
				if (!isValidSegmentLength(segmentLength)) {
					handleHardcodingAndModularityForInValidSegmentLength(segmentLength, subLine);
				} else {
					handleHardcodingAndModularityForValidSegmentLength(segmentLength);
				}
			}
		}
	}


	/**
	 * First tries two equal halves, so 72 becomes 36 and 36. If either half is invalid, it tries
	 * the generator's end-remainder lengths for the sub-line's desired length. If those fail too,
	 * the segment is marked as wanting to be on module and its length hard code is released.
	 */
	protected void handleHardcodingAndModularityForInValidSegmentLength(float segmentLength,
								SubILineBaseInterface subLine) {
		Vector<Float> newToBeSegments = new Vector<Float>();
		float halfLength = getLength() / 2;
		newToBeSegments.add(halfLength);
		newToBeSegments.add(halfLength);
		if (areValidLengths(newToBeSegments)) {
			cloneIntoLengths(newToBeSegments, subLine);
		} else {
			BasicSegmentLengthsGenerator generator =
						((BasicSubIlineBase) subLine).getSegmentLengthsGenerator(true);
			newToBeSegments =
						generator.getSegmentLengthsForEndRemainderConfiguration(getLength(),
									subLine.getDesiredSegmentLength(), getSortedStandardSegmentSizeArray());
			if (areValidLengths(newToBeSegments)) {
				cloneIntoLengths(newToBeSegments, subLine);
			} else {
				setWantsToBeOnModule(true);
				unHardCodeLength();
			}
		}
	}


	/**
	 * The length is first hard coded, rounded to a standard size. The on-module flag is updated
	 * only in the main solution, and with the default isOnModule it becomes false.
	 */
	protected void handleHardcodingAndModularityForValidSegmentLength(float segmentLength) {
		systemHardCodeLength(segmentLength);
		Solution solution = getSolution();
		if (solution != null && solution.isMainSolution()) {
			setWantsToBeOnModule(isOnModule());
		}
	}

	public boolean iLineHasWorksurfaces() {
		ILineInterface iline = getMyParentILine();
		if (iline != null) {
			return iline.hasWorksurfaces();
		}
		return false;
	}

	/**
	 * An empty list counts as invalid, so cloneIntoLengths is never called with no lengths.
	 */
	private boolean areValidLengths(Vector<Float> newToBeSegments) {
		if (newToBeSegments.isEmpty()) {
			return false;
		}
		for (Float temp : newToBeSegments) {
			if (!isValidSegmentLength(temp)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * This segment takes the first length, because it is already in the tree. Each later length
	 * goes to a clone added to the sub-line. Pieces are placed one after another from the base x,
	 * with y and z set to 0. setLengthFromSubILineSolve sets the X dimension to the exact length
	 * even when the hard code rounded the attribute. This segment's solution decides the on-module
	 * update for every piece.
	 */
	private void cloneIntoLengths(Vector<Float> newToBeSegments, SubILineBaseInterface subLine) {
		boolean useSelf = true;
		float currentPoint = getBasePoint3f().x;
		for (Float newSegLength : newToBeSegments) {
			SegmentBase seg = null;
			if (useSelf) {
				seg = this;
			} else {
				seg = (SegmentBase) clone();
				subLine.addToTree((EntityObject) seg);
			}
			seg.setBasePoint(currentPoint, 0, 0);
			// system hard code this one...
			if (seg.likeToSystemHardCodeLength()) {
				seg.systemHardCodeLength(newSegLength);
			}
			seg.setLengthFromSubILineSolve(newSegLength);

			Solution solution = getSolution();
			if (solution != null && solution.isMainSolution()) {
				seg.setWantsToBeOnModule(seg.isOnModule());
			}

			currentPoint += newSegLength;
			useSelf = false; // use this the first time only, since it is already on it's
									// parent
		}
	}


	public boolean isOnModule() {
		return false;
	}


	public boolean contributeGeomCenter() {
		return false;
	}

	/**
	 * Transfer all attributes except length from similar product going to convert. Specifically reset product specific length attribute.
	 */
	@Override
	public void transferAttributesAfterConvertProduct(EntityObject newProduct) {
		// This segment's length key names the old attribute, and the new product's length key
		// names the new one. The old attribute is rebuilt with the closest allowed value only when
		// both exist and their values differ. Its inherit, edited and confirmed flags are then
		// copied from the new attribute.
		super.transferAttributesAfterConvertProduct(newProduct);
		if (!(newProduct instanceof BasicSegmentBase)) {
			return;
		}
		BasicSegmentBase base = (BasicSegmentBase) newProduct;
		String oldAttribute = getAttributeValueAsString(getSegmentLengthKeyAttributeName());
		if (oldAttribute == null) {
			return;
		}
		String newAttributeKey =
					newProduct.getAttributeValueAsString(base.getSegmentLengthKeyAttributeName());
		if (newAttributeKey == null) {
			return;
		}
		String oldLength = getAttributeValueAsString(oldAttribute);
		Attribute newAttribute = base.getAttributeObject(newAttributeKey);
		if (newAttribute == null) {
			return;
		}
		String newLength = newAttribute.getValueAsString();
		if (newLength == null || newLength.equals(oldLength)) {
			return;
		}
		createNewAttribute(oldAttribute, ConvertProductUtility.findClosestValue(oldAttribute, newLength));
		Attribute attribute = getAttributeObject(oldAttribute);
		attribute.setLikeToInherit(newAttribute.isLikeToInherit());
		attribute.setEditedByUser(newAttribute.isEditedByUser());
		attribute.setAlreadyConfirmed(newAttribute.isAlreadyConfirmed());
	}

	@Override
	protected boolean shouldIgnoreAttribute(Attribute attribute) {
		// Segment_Length_Key is kept out of the generic handling, so each product keeps its own
		// pointer to its length attribute.
		if (attribute.getKey().equals(getSegmentLengthKeyAttributeName())) {
			return true;
		}
		return super.shouldIgnoreAttribute(attribute);
	}

	/**
	 * Recalculates the product after a convert.
	 */
	@Override
	public void calculateAfterConvertProduct() {
		super.calculateAfterConvertProduct();
		calculate();
	}


	/**
	 * @return a sorted array of StandardSegmentSize Ex: [24],[36], ...
	 */
	public float[] getSortedStandardSegmentSizeArray() {
		// Without a parent sub-line, a one-entry array is returned and a message is printed when
		// sub-wall debugging is on.
		SubILineBaseInterface subILine = getMyParentSubILine();
		if (subILine != null) {
			return subILine.getSortedStandardSegmentSizeArray();
		}
		if (IceBoxApp.SUBWALL_DEBUG) {
			System.err.println("Cannot find StandardSegmentSizeArray for: " + this);
		}
		return new float[] { 15 };
	}


	/**
	 * Compares newSize to the list of getStandardSegmentSizeArray() and returns the closet one. A closest means it is the first before newSize if the difference between newSize and that Entry is the
	 * least.
	 * 
	 * @param newSize
	 * @return a value that exists in getStandardSegmentSizeArray()
	 */
	public float getClosestStandardSegmentLength(float newSize) {
		// Without a parent sub-line the input is returned unchanged, so no rounding happens.
		SubILineBaseInterface subILine = getMyParentSubILine();
		if (subILine != null) {
			newSize = subILine.getClosestStandardSegmentLength(newSize);
		}
		return newSize;
	}

	/**
	 * cloneIntoLengths hard codes a piece's length only when this returns true.
	 */
	public boolean likeToSystemHardCodeLength() {
		return true;
	}

	/**
	 * Copies the on-module preference from the segment the convert is based on.
	 */
	@Override
	public void transferFieldsAfterConvertProduct(EntityObject basedOnEO, EntityObject newEO) {
		super.transferFieldsAfterConvertProduct(basedOnEO, newEO);
		if (!(basedOnEO instanceof BasicSegmentBase)) {
			return;
		}
		BasicSegmentBase basedOnSegment = (BasicSegmentBase) basedOnEO;
		// Reads the raw stored flag, not wantsToBeOnModule(), so a blank source does not force
		// true.
		setWantsToBeOnModule(basedOnSegment.wantsToBeOnModule.getValue());
	}

	public TopCapInterface getMyTopCap() {
		return null;
	}

	/**
	 * Override this method to prevent rouding on hardcodeLengthAttribute
	 */
	protected boolean roundSizeAttributeForHardCodeSegment() {
		// true makes the hard-code methods write whole numbers. Length uses Math.round, and height
		// truncates with an (int) cast.
		return true;
	}

	public boolean checkDoorwayCoincidence(BasicSegmentBase basicSegment, Vector<AbstractWallSegment> newlyAddedSegments) {
		return false;
	}

}
