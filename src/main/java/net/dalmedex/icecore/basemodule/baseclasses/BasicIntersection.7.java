package net.dalmedex.icecore.basemodule.baseclasses;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Vector;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import net.lanmerex.icecad.cadtree.ICadLayerTreeNode;
import net.lanmerex.icecad.cadtree.ICadPolyLineNode;
import net.lanmerex.icecad.cadtree.ICadRootNode;
import net.lanmerex.icecad.cadtree.ICadTreeNode;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.PlanDetailEntity;
import net.lanmerex.icelib.main.PlanDetailUtility;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.IntersectionArmAttribute;
import net.lanmerex.icelib.main.snapping.SnappableEntityInterface;
import net.lanmerex.icelib.undo.iceobjects.VectorWithUndo;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.basemodule.baseclasses.grips.BasicAttributeGrip;
import net.dalmedex.icecore.basemodule.baseclasses.grips.BasicAttributeGrippable;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.Rotation;
import net.dalmedex.icecore.basemodule.interfaces.GeneralIntersectionInterface;
import net.dalmedex.icecore.basemodule.interfaces.ILineInterface;
import net.dalmedex.icecore.basemodule.interfaces.IntersectionArmInterface;
import net.dalmedex.icecore.basemodule.interfaces.PlanDetailPaintable;
import net.dalmedex.icecore.basemodule.interfaces.Segment;
import net.dalmedex.icecore.basemodule.interfaces.SubILineInterface;
import net.dalmedex.icecore.basemodule.interfaces.WorksurfaceIntersection;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.icecad.ice.tree.CadLayer;
import net.dalmedex.icecore.icecad.ice.tree.IceCadNodeContainer;
import net.dalmedex.icecore.icecad.ice.tree.IceCadPolylineNode;

public class BasicIntersection extends TransformableTriggerUser implements PlanDetailPaintable, GeneralIntersectionInterface, BasicAttributeGrippable, SnappableEntityInterface {

	private BasicAttributeGrip resizeGrip;

	protected int intersectionType = 1;

	protected OptionObject oldOption;

	public VectorWithUndo armVector = new VectorWithUndo();
	private VectorWithUndo NoPanelArmVector = new VectorWithUndo();
	/**
	 * Keys are matched to arms by sorted position, so at most four arms are checked per option.
	 */
	protected static final String[] armProxyKeys = { "Intersection_Arm_1", "Intersection_Arm_2", "Intersection_Arm_3", "Intersection_Arm_4" };

	private static final String breakableSegments[] = { "BD", "CM", "PD", "SB", "ST", "FX", "AR" };
	private float zeroRotation = 0;
	private float bisectingAngle = 0;

	private boolean validArmForSubWall(IntersectionArmInterface iai) {
		SubILineInterface subWall = iai.getSubWall();
		if (subWall != null) {
			float iaiRot = iai.getWorldRotation();
			float rotation = subWall.getRotationWorldSpace();
			// An arm matches its sub wall when it points along the wall or the opposite way,
			// within 0.01 rad. For example, a wall at 0.5 accepts an arm at about 3.64 (0.5 + PI).
			// Arms with no sub wall always pass.
			float rotation2 = MathUtilities.normalizeRotation(rotation + (float) Math.PI);

			if (!MathUtilities.isSameFloat(rotation, iaiRot, 0.01F) && !MathUtilities.isSameFloat(rotation2, iaiRot, 0.01F)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * True when the base point lies within 0.01 of either end of the wall.
	 */
	protected boolean isWallEndIntersection(ILineInterface ili) {
		if (MathUtilities.isSamePoint(ili.getStartPoint3f(), getBasePointWorldSpace(), 0.01F) ||
		MathUtilities.isSamePoint(ili.getEndPoint3f(), getBasePointWorldSpace(), 0.01F)) return true;
		return false;
	}

	/**
	 * Each listed arm is dropped from both arm vectors. Vector.remove drops only the first equal
	 * element, which is why removeArm collects each arm once.
	 */
	private void removeInvalidArms(Vector<IntersectionArmInterface> armList) {
		IntersectionArmInterface iai = null;

		IntersectionArmInterface iai1;

		Iterator it = armList.iterator();
		while (it.hasNext()) {
			iai = (IntersectionArmInterface) it.next();
			iai1 = iai;
			armVector.remove(iai1);
			NoPanelArmVector.remove(iai1);
		}
	}
	
	@Override
	public void removeArm(SubILineInterface subWall) {
		Vector<IntersectionArmInterface> armList = new Vector();
		IntersectionArmInterface iai = null;

		Iterator it = this.getExtendedArmVector().iterator();
		while (it.hasNext()) {
			iai = (IntersectionArmInterface) it.next();
			// An arm is collected only once even if the extended arm vector repeats it.
			if (iai.getSubWall() == subWall && !armList.contains(iai)) {
				armList.add(iai);
			}
		}

		removeInvalidArms(armList);
	}

	@Override
	public void setSelected(boolean selected, Solution solution) {
		super.setSelected(selected, solution);
		setResizeGripSelected(selected);
	}

	protected void setResizeGripSelected(boolean selected) {
		if (resizeGrip != null) {
			resizeGrip.setSelected(selected);
		}
	}

	public float getZeroRotation() {
		return zeroRotation;
	}

	public void setReferenceRotation(float rot) {
		zeroRotation = rot;
	}

	/**
	 * Each check compares the current option with oldOption, so setOldOption must be called first.
	 */
	protected void hasIntersectionChanged() {
		checkArmPullBack();
		checkSegmentModification();
		checkBreakingWall();
	}

	private void checkBreakingWall() {
		if (hasBreakingChanged()) {
			ILineInterface ili = null;
			Iterator it = getWallSetsFromArms().iterator();
			while (it.hasNext()) {
				ili = (ILineInterface) it.next();
				ili.setModified(true);
			}
		}
	}

	private boolean hasBreakingChanged() {
		boolean change = false;
		Attribute a1 = getCurrentOption().getAttributeObject("WallToBreak");
		Attribute a2 = oldOption.getAttributeObject("WallToBreak");

		// The comparison ignores case. If only one option has the attribute, that counts as a
		// change.
		if ((a1 == null) && (a2 == null)) {
			// both missing: nothing changed
		} else if ((a1 != null) && (a2 != null)) {
			if (!a1.getValueAsString().equalsIgnoreCase(a2.getValueAsString())) {
				change = true;
			}
		} else {
			change = true;
		}
		return change;
	}

	private void checkArmPullBack() {
		try {
			OptionObject currentOO = getCurrentOption();

			float oldVal = 0;
			float currentVal = 0;

			// true where the arm's pull back is unchanged
			boolean[] changeArray = new boolean[intersectionType];

			for (int i = 0; i < intersectionType - 1; i++) {
				IntersectionArmAttribute oldArm = (IntersectionArmAttribute) oldOption.getAttributeObject(armProxyKeys[i]);
				IntersectionArmAttribute currentArm = (IntersectionArmAttribute) currentOO.getAttributeObject(armProxyKeys[i]);
				if (oldArm != null) {
					oldVal = oldArm.getPullBack();
				}
				if (currentArm != null) {
					currentVal = currentArm.getPullBack();
				}
				changeArray[i] = MathUtilities.isSameFloat(oldVal, currentVal, 0.0001F);
				oldVal = 0;
				currentVal = 0;
			}

			// reorderArmsVector rewrites each arm's rotation, so it runs on clones to leave the
			// rotations in armVector untouched. After sorting, position i is paired with
			// armProxyKeys[i].
			java.util.Vector<IntersectionArmInterface> vector = cloneArmVector(armVector);
			reorderArmsVector(vector, zeroRotation);

			for (int i = 0; i < vector.size(); i++) {
				if (!changeArray[i]) {
					IntersectionArmInterface iai = vector.get(i);
					SubILineInterface subWall = iai.getSubWall();
					if (subWall != null) {
						subWall.setModified(true);
					}
				}
			}
		} catch (Exception e) {
			System.out.println("Automatically Generated Exception Log(BasicIntersection.java,8632)[" + e.getClass() + "]: " + e.getMessage());
			e.printStackTrace();
		}
	}

	private Vector<IntersectionArmInterface> cloneArmVector(Vector<IntersectionArmInterface> vector) {
		IntersectionArmInterface iai = null;
		Vector<IntersectionArmInterface> returnVector = new Vector();
		Iterator it = vector.iterator();
		while (it.hasNext()) {
			iai = (IntersectionArmInterface) it.next();
			returnVector.add(((IntersectionArmInterface) iai.clone()));
		}
		return returnVector;
	}

	public void setWallSetModified(IntersectionArmInterface iai) {
		ILineInterface ili = iai.getWallSet();
		if (ili != null) {
			ili.setModified(true);
		}
	}

	private void setSubWallsModified() {
		Iterator it = null;
		it = getExtendedArmVector().iterator();
		IntersectionArmInterface iai = null;
		while (it.hasNext()) {
			iai = (IntersectionArmInterface) it.next();
			SubILineInterface subWall = iai.getSubWall();
			if (subWall != null) {
				subWall.setModified(true);
			}
		}
	}

	private void checkSegmentModification() {
		OptionObject currentOO = getCurrentOption();

		boolean newVal = false;
		boolean oldVal = false;

		IntersectionArmAttribute newArm = null;
		IntersectionArmAttribute oldArm = null;

		boolean changeArray[] = new boolean[armProxyKeys.length];

		for (int i = 0; i < changeArray.length; i++) {
			newArm = (IntersectionArmAttribute) currentOO.getAttributeObject(armProxyKeys[i]);
			oldArm = (IntersectionArmAttribute) oldOption.getAttributeObject(armProxyKeys[i]);

			if (newArm != null) {
				newVal = newArm.isSegmentModification();
			}
			if (oldArm != null) {
				oldVal = oldArm.isSegmentModification();
			}
			// The arm is marked when either the old or the new option has segment modification, so
			// turning it off also marks the segment.
			changeArray[i] = (newVal || oldVal);
			newVal = false;
			oldVal = false;
		}

		Vector<IntersectionArmInterface> vector = null;
		vector = cloneArmVector(armVector);
		reorderArmsVector(vector, zeroRotation);
		int length = vector.size();
		// Only the four arm keys are compared, so arms past the fourth sorted position are never
		// marked here.
		if (length > changeArray.length) {
			length = changeArray.length;
		}
		Segment seg = null;
		IntersectionArmInterface iai = null;

		for (int i = 0; i < length; i++) {
			if (changeArray[i]) {
				iai = vector.get(i);
				seg = iai.getSegment();
				if (seg != null) {
					seg.setIsModfiedByIntersection(true);
					seg.setModified(true);
				}
			}
		}
	}

	// Makes the arm rotations relative to baseRotation, then sorts the arms.
	private void reorderArmsVector(Vector<IntersectionArmInterface> vector, float baseRotation) {
		IntersectionArmInterface iai = null;

		float oldRot = 0;
		float newRot = 0;
		Iterator it = vector.iterator();
		while (it.hasNext()) {
			iai = (IntersectionArmInterface) it.next();
			oldRot = iai.getWorldRotation();
			newRot = oldRot - baseRotation;
			newRot = MathUtilities.normalizeRotation(newRot);
			iai.setWorldRotation(newRot);
		}
		Collections.sort(vector);
	}

	/**
	 * Every code is checked against the list, and duplicates are counted each time. An empty
	 * vector returns true.
	 */
	private boolean hasOnlyBreakableSegment(Vector removedSegs) {
		int count = 0;
		String removedSeg = "";
		for (Iterator it = removedSegs.iterator(); it.hasNext();) {
			removedSeg = (String) it.next();
			for (int i = 0; i < breakableSegments.length; i++) {
				if (breakableSegments[i].equalsIgnoreCase(removedSeg)) {
					count++;
				}
			}
		}
		if (count == removedSegs.size()) { return true; }
		return false;
	}

	private Vector getSegmentsFromIntersection() {
		IntersectionArmInterface iai = null;
		Vector segVector = new Vector();
		Iterator it = armVector.iterator();
		while (it.hasNext()) {
			iai = (IntersectionArmInterface) it.next();
			segVector.add(iai.getSegmentType());
		}
		return segVector;
	}

	public IntersectionArmInterface getArm(float rotation) {
		IntersectionArmInterface iai = null;

		for (int i = 0; i < armVector.size(); i++) {
			iai = (IntersectionArmInterface) armVector.get(i);
			if (Rotation.isSameRotation(iai.getWorldRotation(), rotation)) { return iai; }
		}
		return null;
	}

	/**
	 * Matches by equals on each arm's wall set. Arms without a wall set are skipped.
	 */
	public java.util.Vector getArmsForWall(ILineInterface line) {
		Vector consolidatedArms = new Vector();
		IntersectionArmInterface iai = null;
		ILineInterface countedLine = null;
		for (int i = 0; i < armVector.size(); i++) {
			iai = (IntersectionArmInterface) armVector.get(i);
			countedLine = iai.getWallSet();
			if (countedLine != null && countedLine.equals(line)) {
				consolidatedArms.add(iai);
			}
		}

		return consolidatedArms;
	}

	public float getBisectingAngle() { return bisectingAngle; }

	/**
	 * Only a true value spreads to the children, to the worksurface intersections at the base
	 * point, and to the snap set. Clearing the flag does not clear them.
	 */
	@Override
	public void setModified(boolean modified) {
		super.setModified(modified);
		if (modified) {
			this.setChildrenModified(true);
			Iterator<WorksurfaceIntersection> intersections = getWorksurfaceIntersectionsAt(this.getBasePoint3f()).iterator();
			while(intersections.hasNext()){
				intersections.next().setModified(modified);
			}
			if (getSnapSet() != null) {
				getSnapSet().setModified(modified);
				// A modified snap set is also queued for an auto fix solve.
				getSnapSet().setNeedsAutoFixSolve();
			}
		}
	}

	/**
	 * Rotates the live list so the arm at zeroRotation comes first and the cyclic order is kept.
	 * For example, [A,B,C,D] with C at zeroRotation gives [C,D,A,B]. With no match, the order is
	 * unchanged. The arms themselves are returned, not copies.
	 */
	public Vector getArmsOrderedByIndex_WithoutCloning() {

		IntersectionArmInterface iai = null;

		Vector vector = new Vector();

		int index = getIndexOfArm(zeroRotation);
		if (index > -1) {
			for (int i = index; i < armVector.size(); i++) {
				iai = (IntersectionArmInterface) armVector.get(i);
				vector.add(iai);
			}

			if (index != 0) {
				for (int i = 0; i < index; i++) {
					iai = (IntersectionArmInterface) armVector.get(i);
					vector.add(iai);
				}
			}
		} else {
			Iterator it = armVector.iterator();
			while (it.hasNext()) {
				iai = (IntersectionArmInterface) it.next();
				vector.add(iai);
			}
		}

		return vector;
	}

	/**
	 * Unlike the overload without arguments, this returns an empty vector when no arm lies within
	 * 0.01 of baseAngle.
	 */
	public Vector getArmsOrderedByIndex_WithoutCloning(float baseAngle) {

		IntersectionArmInterface iai = null;

		Vector vector = new Vector();

		int index = getIndexOfArm(baseAngle);

		if (index > -1) {
			for (int i = index; i < armVector.size(); i++) {
				iai = (IntersectionArmInterface) armVector.get(i);
				vector.add(iai);
			}

			if (index != 0) {
				for (int i = 0; i < index; i++) {
					iai = (IntersectionArmInterface) armVector.get(i);
					vector.add(iai);
				}
			}
		}

		return vector;
	}

	/**
	 * Same order as getArmsOrderedByIndex_WithoutCloning, but it holds clones, so changes to them
	 * never reach armVector.
	 */
	public Vector getArmsOrderedByIndex() {

		IntersectionArmInterface iai = null;

		Vector vector = new Vector();

		int index = getIndexOfArm(zeroRotation);
		if (index > -1) {
			for (int i = index; i < armVector.size(); i++) {
				iai = (IntersectionArmInterface) armVector.get(i);
				vector.add(iai.clone());
			}

			if (index != 0) {
				for (int i = 0; i < index; i++) {
					iai = (IntersectionArmInterface) armVector.get(i);
					vector.add(iai.clone());
				}
			}
		} else {
			Iterator it = armVector.iterator();
			while (it.hasNext()) {
				iai = (IntersectionArmInterface) it.next();
				vector.add(iai.clone());
			}
		}

		return vector;
	}

	/**
	 * Returns the first arm within 0.01 rad of baseRotation, or -1.
	 */
	private int getIndexOfArm(float baseRotation) {
		for (int i = 0; i < armVector.size(); i++) {
			if (MathUtilities.isSameFloat(((IntersectionArmInterface) armVector.get(i)).getWorldRotation(), baseRotation, 0.01F)) { return i; }
		}
		return -1;
	}

	/**
	 * The index is 1-based: 1 is the arm at zeroRotation. Zero, negative, or past-the-end values
	 * give null.
	 */
	protected IntersectionArmInterface getArmAtIndex(int internal) {
		Vector indexedArms = getArmsOrderedByIndex();
		if (internal <= indexedArms.size() && internal > 0) {
			return (IntersectionArmInterface) indexedArms.get(internal - 1);
		}
		return null;
	}

	public void setOldOption(OptionObject oldOption1) {
		oldOption = oldOption1;
	}

	public OptionObject getOldOption() { return oldOption; }

	/**
	 * Arms without a segment are skipped, and a null armVector gives an empty vector.
	 */
	@Override
	public Vector<Segment> getSegmentsFromArms() {
		Vector segs = new Vector();
		Iterator it = null;
		if (armVector != null) {
			IntersectionArmInterface iai = null;
			it = armVector.iterator();
			while (it.hasNext()) {
				iai = (IntersectionArmInterface) it.next();
				if (iai.getSegment() != null) {
					segs.add(iai.getSegment());
				}
			}
		}
		return segs;
	}

	
	/**
	 * Always false here, so the custom outline is drawn only where this is overridden.
	 */
	public boolean isCustomPostIntersection() {
		return false;
	}
	
	private ICadPolyLineNode pLineNode = null;		
	@Override
	public void drawCad(ICadTreeNode rootNode, int action) {
		if (isDirty(action)){
			setNotDirty(action);
		}
		// Custom post outlines go on layer index 1 of the root.
		ICadLayerTreeNode layerNode = (ICadLayerTreeNode) ((ICadRootNode)rootNode).getLayers().get(1);
		
		Matrix4f transformMatrix = getEntWorldSpaceMatrix();
		
		ArrayList<Point3f> vertices = new ArrayList();
		
		boolean drawPline = false;
		
		if(isCustomPostIntersection()){			
			drawPline = true;
			Point3f newPoint1 = new Point3f(this.getNamedPointLocal("Custom_Shape_Point_1"));
			Point3f newPoint2 = new Point3f(this.getNamedPointLocal("Custom_Shape_Point_2"));
			Point3f newPoint3 = new Point3f(this.getNamedPointLocal("Custom_Shape_Point_3"));
			Point3f newPoint4 = new Point3f(this.getNamedPointLocal("Custom_Shape_Point_4"));
			Point3f newPoint5 = new Point3f(this.getNamedPointLocal("Custom_Shape_Point_5"));
			Point3f newPoint6 = new Point3f(this.getNamedPointLocal("Custom_Shape_Point_6"));
			Point3f newPoint7 = new Point3f(this.getNamedPointLocal("Custom_Shape_Point_7"));
			Point3f newPoint8 = new Point3f(this.getNamedPointLocal("Custom_Shape_Point_8"));
			Point3f newPoint9 = new Point3f(this.getNamedPointLocal("Custom_Shape_Point_9"));
			Point3f newPoint10 = new Point3f(this.getNamedPointLocal("Custom_Shape_Point_10"));
			Point3f newPoint11 = new Point3f(this.getNamedPointLocal("Custom_Shape_Point_11"));
			
			
			transformMatrix.transform(newPoint1);
			transformMatrix.transform(newPoint2);
			transformMatrix.transform(newPoint3);
			transformMatrix.transform(newPoint4);
			transformMatrix.transform(newPoint5);
			transformMatrix.transform(newPoint6);
			transformMatrix.transform(newPoint7);
			transformMatrix.transform(newPoint8);
			transformMatrix.transform(newPoint9);
			transformMatrix.transform(newPoint10);
			transformMatrix.transform(newPoint11);

			vertices.add(newPoint1);
			vertices.add(newPoint2);
			vertices.add(newPoint3);
			vertices.add(newPoint4);
			vertices.add(newPoint5);
			vertices.add(newPoint6);
			vertices.add(newPoint7);
			vertices.add(newPoint8);
			vertices.add(newPoint9);
			vertices.add(newPoint10);
			vertices.add(newPoint11);
			// The first point is repeated so the outline closes: 11 named points give 12 vertices.
			vertices.add(newPoint1);			
		}else{
			// Dropping the reference after scheduling action 1 means a later custom-post draw
			// builds a fresh node with action 0.
			if(pLineNode != null){
				drawPline = false;
				pLineNode.setScheduledAction(1);
				pLineNode = null;
			}
		}
		
		if(drawPline){
			if(pLineNode == null){				
				pLineNode = new ICadPolyLineNode(this, vertices);
				layerNode.addChild(pLineNode);
				pLineNode.setScheduledAction(0);
			}else{			
				pLineNode.setPoints(vertices);
				pLineNode.setScheduledAction(2);
			}
		}	
		
		// draw warning
		drawCadWarning(rootNode);
		drawChildrenCad(rootNode, action);
	}
	
	private IceCadPolylineNode iceCadPLineNode;
	@Override
	public void drawIceCadDotNet(int action, IceCadNodeContainer rootNode, IceCadIceApp app) {
		if (isDirty(action)){
			setNotDirty(action);
		}		
		
		Matrix4f transformMatrix = getEntWorldSpaceMatrix();
		
		ArrayList<Point3f> vertices = new ArrayList();
		
		boolean drawPline = false;
		
		if(isCustomPostIntersection()){			
			drawPline = calculatePointsForCustomPost(transformMatrix, vertices);			
		}else{
			// Once the intersection is no longer a custom post, the old outline is erased and a
			// new one will be created if it becomes one again.
			if(iceCadPLineNode != null){
				drawPline = false;
				this.iceCadPLineNode.erase();
				iceCadPLineNode = null;
			}
		}
		
		if(drawPline){
			if(iceCadPLineNode == null){				
				iceCadPLineNode = new IceCadPolylineNode(rootNode, CadLayer.LAYER_1.getLayer(), vertices);
			}else{			
				iceCadPLineNode.setPoints(vertices);
			}
		}	
		
		// draw warning
		drawIceCadWarningDotNet(rootNode);
		drawChildrenIceCadDotNet(action, rootNode, app);
	}

	private boolean calculatePointsForCustomPost(Matrix4f transformMatrix, ArrayList<Point3f> vertices) {
		boolean drawPline;
		drawPline = true;
		Point3f newPoint1 = new Point3f(this.getNamedPointLocal("Custom_Shape_Point_1"));
		Point3f newPoint2 = new Point3f(this.getNamedPointLocal("Custom_Shape_Point_2"));
		Point3f newPoint3 = new Point3f(this.getNamedPointLocal("Custom_Shape_Point_3"));
		Point3f newPoint4 = new Point3f(this.getNamedPointLocal("Custom_Shape_Point_4"));
		Point3f newPoint5 = new Point3f(this.getNamedPointLocal("Custom_Shape_Point_5"));
		Point3f newPoint6 = new Point3f(this.getNamedPointLocal("Custom_Shape_Point_6"));
		Point3f newPoint7 = new Point3f(this.getNamedPointLocal("Custom_Shape_Point_7"));
		Point3f newPoint8 = new Point3f(this.getNamedPointLocal("Custom_Shape_Point_8"));
		Point3f newPoint9 = new Point3f(this.getNamedPointLocal("Custom_Shape_Point_9"));
		Point3f newPoint10 = new Point3f(this.getNamedPointLocal("Custom_Shape_Point_10"));
		Point3f newPoint11 = new Point3f(this.getNamedPointLocal("Custom_Shape_Point_11"));
		
		
		transformMatrix.transform(newPoint1);
		transformMatrix.transform(newPoint2);
		transformMatrix.transform(newPoint3);
		transformMatrix.transform(newPoint4);
		transformMatrix.transform(newPoint5);
		transformMatrix.transform(newPoint6);
		transformMatrix.transform(newPoint7);
		transformMatrix.transform(newPoint8);
		transformMatrix.transform(newPoint9);
		transformMatrix.transform(newPoint10);
		transformMatrix.transform(newPoint11);

		vertices.add(newPoint1);
		vertices.add(newPoint2);
		vertices.add(newPoint3);
		vertices.add(newPoint4);
		vertices.add(newPoint5);
		vertices.add(newPoint6);
		vertices.add(newPoint7);
		vertices.add(newPoint8);
		vertices.add(newPoint9);
		vertices.add(newPoint10);
		vertices.add(newPoint11);
		vertices.add(newPoint1);
		return drawPline;
	}
	
	@Override
	public void destroyCad() {
		super.destroyCad();
		// destroyCad erases the polyline node but keeps the reference. finalDestroyCad destroys it
		// and clears the reference.
		if(pLineNode != null){
			pLineNode.setScheduledAction(1);
			pLineNode = null;
		}
		if(iceCadPLineNode != null){
			iceCadPLineNode.erase();
		}
	}
	
	@Override
	public void finalDestroyCad() {
		// The node is released before the parent's final cleanup runs.
		if(iceCadPLineNode != null) {
			iceCadPLineNode.destroy();
			iceCadPLineNode = null;
		}
		
		super.finalDestroyCad();
	}
	
	@Override
	public PlanDetailEntity addPlanDetail(Point3f lineCenterPoint, float scaleCorrection) {
		PlanDetailEntity x = PlanDetailUtility.getPlanDetail(lineCenterPoint, this, scaleCorrection);
		addToTree(x);
		return x;
	}

}
