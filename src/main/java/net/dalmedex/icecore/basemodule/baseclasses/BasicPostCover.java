package net.dalmedex.icecore.basemodule.baseclasses;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeObject;

public class BasicPostCover extends TransformableTriggerUser {

	public BasicPostCover(String id, TypeObject type, OptionObject option) {
		super(id, type, option);
		setupNamedPoints();
	}

	public BasicPostCover buildClone(BasicPostCover clone) {
		super.buildClone(clone);
		return clone;
	}

	public BasicPostCover buildClone2(BasicPostCover clone) {
		super.buildClone2(clone);
		return clone;
	}

	public Object clone() {
		return buildClone(new BasicPostCover(getId(), currentType, currentOption));
	}

	public EntityObject buildFrameClone(BasicPostCover clone, EntityObject parent) {
		super.buildFrameClone(clone, parent);

		return (clone);
	}

	/**
	 * Allow for the user to set the height of the cover
	 */
	public void setCoverLocation(float zvalue) {
		// Only the height is taken from the argument; x and y of the base point are always reset
		// to 0.
		setBasePoint(new Point3f(0f, 0f, zvalue));
	}

	/**
	 * Allow for the user to set the rotation of the cover
	 */
	public void setCoverRotation(float zvalue) {
		setRotation(zvalue);
	}

	/**
	 * Allow for the user to set the size of the cover
	 */
	public void setCoverSize(float zvalue) {
		// The size is rounded to the nearest whole number before it is stored as a string, so 12.6
		// becomes "13" and 12.4 becomes "12".
		applyChangesForAttribute("Post_Cover_Height", Math.round(zvalue) + "");
	}

	/**
	 * Allow for the user to set which sides are covered
	 */
	public void setCoverType(int type) {
		applyChangesForAttribute("Sides_Covered", type + "");
	}

	protected void calculateGeometricCenter() {
		// The center sits half the Z dimension below the local origin, so the cover extends
		// downward from its base point.
		setGeometricCenterPointLocal(new Point3f(0f, 0, -getZDimension() / 2f));
	}

	public void solve() {
		if (isModified()) {
			modifyCurrentOption();
			validateChildTypes();
		}

		super.solve();
	}

	protected void setupNamedPoints() {
		addNamedPoint("Bottom", new Point3f());
	}

	public void destroy() {
		super.destroy();
	}

	protected void calculateNamedPoints() {
		super.calculateNamedPoints();
		Point3f pp = new Point3f();
		// "Bottom" takes only the z of the converted origin; its x and y stay 0.
		pp = convertPointToLocal(pp);
		getNamedPointLocal("Bottom").set(0, 0, pp.z);
	}

	public String getPropertyEditorCategoryDefault() {
		return "Panels";
	}

}
