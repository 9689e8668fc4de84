/*
 * A composite entity for the 2D plan view that redraws its plan graphic only for dirty views,
 * appends material order codes to the inherited SKU, and takes its X and Y sizes from named
 * extents points when P4 or P5 exists. Each constructor builds the extents name list once, and the
 * dimension and geometric-center calculations branch on whether that list is null. Selection
 * spreads down to children and, in handleSelect, passes up to a TypeValidatorEntity parent when
 * there is one.
 */
package net.lanmerex.icelib.main;

import java.awt.geom.Rectangle2D;
import java.util.Iterator;
import java.util.Vector;

import javax.vecmath.Point3f;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DGVTNode;
import net.lanmerex.icebox.canvas2d.Ice2DGVTPlanNode;
import net.lanmerex.icelib.undo.iceobjects.Point3fWithUndo;
import net.lanmerex.icelib.utils.IceGVTObject;

// composite design entity drawn in the 2D plan view.
public class Design2Entity extends DesignEntity {
	/**
	 * Names of the points that bound the entity; stays null unless P4 or P5 exists, and then the
	 * inherited dimensions and geometric center are used.
	 */
	private Vector extentsNamedPointsVector = null;
	
	public Design2Entity(String objID, TypeObject type) {
		this(objID, type, type.getDefaultOption(), new Point3fWithUndo(0, 0, 0));
	}
	
	public Design2Entity(TypeObject type) {
		this("Design2EntityID", type, type.getDefaultOption(), new Point3fWithUndo(0, 0, 0));
	}
	
	public Design2Entity(String objID, TypeObject type, OptionObject option) {
		this(objID, type, option, new Point3fWithUndo(0, 0, 0));
	}
	
	/**
	 * The other constructors delegate here with a center at the origin; the extents list is built
	 * after super so the inherited named points can be looked up.
	 */
	public Design2Entity(String objID, TypeObject type, OptionObject option, Point3fWithUndo center) {
		super(objID, type, option, center);
		addExtentsNamedPointsVector();
	}
	
	/**
	 * The option is refreshed and child types revalidated before super.solve, so the base solve
	 * works on the updated option.
	 */
	public void solve() {
		if (isModified()) {
			modifyCurrentOption();
			validateChildTypes();
		}
		super.solve();
	}
	
	public Design2Entity buildClone(Design2Entity clone) {
		super.buildClone(clone);
		return clone;
	}
	
	/**
	 * Children are drawn on every call; this entity's own nodes are redrawn only for a dirty view,
	 * and the flag is then cleared so later calls skip them.
	 */
	public void draw2D(int viewNumber, Ice2DContainer worldPane, SolutionSetting solutionSettings) {
		drawChildren2D(viewNumber, worldPane, solutionSettings);
		
		if (isDirty(viewNumber)) {
			drawGVTPlan(viewNumber, worldPane);
			drawNamedPointsDebug(worldPane);
			drawBoundingCubeNode(worldPane);
			drawWarning(worldPane);
			setNotDirty(viewNumber);
		}
	}
	
	protected void drawGVTPlan(int viewNumber, Ice2DContainer worldPane) {
		IceGVTObject gvtObject = currentOption.getIcePlanGVTObject();
		// The plan node is created once and reused, and later calls re-add it and refresh it; with
		// no plan object nothing is added.
		if (gvtObject != null) {
			// create the node
			if (gvtPlanNode == null)
					gvtPlanNode = new Ice2DGVTPlanNode(getLayerName(), this, getEntWorldSpaceMatrix(), gvtObject);
			worldPane.add(gvtPlanNode);
		}
		
		drawGVT(viewNumber, worldPane, gvtObject, gvtPlanNode);
	}
	
	/**
	 * Skipped when gvtObject is null, since the node may not have been created.
	 */
	protected void drawGVT(int viewNumber, Ice2DContainer worldPane, IceGVTObject gvtObject, Ice2DGVTNode gvtPlanNode) {
		// apply this entity's state to the gvt node.
		if (gvtObject != null) {
			gvtPlanNode.setEntity(this);
			gvtPlanNode.setWorldSpaceMatrix(getEntWorldSpaceMatrix());
			gvtPlanNode.setGVTObject(gvtObject);
			gvtPlanNode.setSelected(isSelected());
		}
	}
	
	public Object clone() {
		// The copy keeps id, type and option, starts centered at the origin, and super.buildClone
		// then fills in the inherited state.
		return buildClone(new Design2Entity(getId(), currentType, currentOption));
	}
	
	public void setSelected(boolean select, Solution theEntityPool) {
		super.setSelected(select, theEntityPool);
		
		// ensure children get selected also
		Iterator childrenIt;
		// Each child gets the same flag and pool; Design2Entity children pass it on to their own
		// children.
		childrenIt = getChildren();
		while (childrenIt.hasNext())
				((TypeableEntity) childrenIt.next()).setSelected(select, theEntityPool);
	}

	public Iterator getSelectionChildren() {
		return createSelectionIterator();
	}

	public void changeRotation(float angle, Point3f center) {
		super.changeRotation(angle, center);
		validateChildTypes();
	}


	/**
	 * The SKU is the inherited SKU followed by the SurfaceFinish, EdgeTrimFinish and FinishColor
	 * order codes in that order, and a missing material or ID entity skips its code: base "AB"
	 * with only FinishColor code "07" gives "AB07".
	 */
	public void calculateSKU() {
		super.calculateSKU();
		String partialSKU = super.getSKU();
		MaterialEntity mEnt = null;
		
		mEnt = getMaterial("SurfaceFinish");
		if (mEnt != null) {
			mEnt = getMaterialIDEntity(mEnt, true);
			if (mEnt != null)
					partialSKU += mEnt.getOrderCode();
		}
		
		mEnt = getMaterial("EdgeTrimFinish");
		if (mEnt != null) {
			mEnt = getMaterialIDEntity(mEnt, true);
			if (mEnt != null)
					partialSKU += mEnt.getOrderCode();
		}
		
		mEnt = getMaterial("FinishColor");
		if (mEnt != null) {
			mEnt = getMaterialIDEntity(mEnt, true);
			if (mEnt != null)
					partialSKU += mEnt.getOrderCode();
		}
		
		itemSKU = partialSKU;
	}
	
	
	protected void calculateDimensions() {
		super.calculateDimensions();
		if (getExtentsNamedPointsVector() != null) {
			// The rectangle around the named extents points gives width as X and height as Y.
			Rectangle2D.Float rc = getBoundingRectFromExtents(getExtentsNamedPointsVector().iterator());
			setXDimension(rc.width);
			setYDimension(rc.height);
		}
	}
	
	
	protected void calculateGeometricCenter() {
		// the geometric center is only calculated when no extents named points are set
		if (getExtentsNamedPointsVector() == null)
			super.calculateGeometricCenter();
	}
	
	public void addExtentsNamedPointsVector() {
		// when P4 or P5 exist, use P1 to P5 as the extents named points
		if (getNamedPointLocal("P4") != null || getNamedPointLocal("P5") != null) {
			// Only the names are stored; the points are resolved when dimensions are calculated.
			extentsNamedPointsVector = new Vector(5);
			extentsNamedPointsVector.add("P1");
			extentsNamedPointsVector.add("P2");
			extentsNamedPointsVector.add("P3");
			extentsNamedPointsVector.add("P4");
			extentsNamedPointsVector.add("P5");
		}
	}
	
	public Vector getExtentsNamedPointsVector() {
		return extentsNamedPointsVector;
	}
	
	public void handleSelect(boolean bBringToFront, boolean multiSelect, boolean treeSelectUploadEnabled) {
		TypeableEntity targetSelectEnt = (TypeableEntity) getParentEntity();
		// Any parent that is not a TypeValidatorEntity, or no parent, falls back to this entity's
		// own selection handling.
		if ((targetSelectEnt instanceof TypeValidatorEntity) == false)
				targetSelectEnt = null;
		
		// a validating parent handles the selection in place of this entity
		if (targetSelectEnt != null)
				targetSelectEnt.handleSelect(bBringToFront, multiSelect, treeSelectUploadEnabled);
		else
				super.handleSelect(bBringToFront, multiSelect, treeSelectUploadEnabled);
	}
	
	public boolean use2DLOD() {
		return true;
	}
}
