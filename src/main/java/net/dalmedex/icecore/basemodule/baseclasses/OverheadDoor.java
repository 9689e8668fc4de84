/*
 * Door accessory sized from its parent overhead. It shifts its base point back by the overhead's Y
 * dimension and puts the ASE_IP point the same distance forward. It centres its geometry in the
 * negative y and z directions. On option changes it records the overhead's rounded X dimension as
 * the door width.
 */
package net.dalmedex.icecore.basemodule.baseclasses;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeObject;

public class OverheadDoor extends BasicAccessory {

	public OverheadDoor(String idToUse, TypeObject type, OptionObject option) {
		super(idToUse, type, option);
		// Registers the three insertion points right after superclass construction. They start at
		// the origin.
		setupNamedPoints();
	}

	@Override
	public Object clone() {
		return buildClone(new OverheadDoor(getId(), currentType, currentOption));
	}

	protected void setupNamedPoints() {
		addNamedPoint("SVG_IP", new Point3f());
		addNamedPoint("CAD_IP", new Point3f());
		addNamedPoint("ASE_IP", new Point3f());
	}

	@Override
	protected void calculateNamedPoints() {
		super.calculateNamedPoints();
		BasicOverhead bo = this.getParent(BasicOverhead.class);
		if (bo != null) {
			// +Y here mirrors the -Y base-point shift in calculateDimensions.
			getNamedPointLocal("ASE_IP").set(0f, bo.getYDimension(), 0f);//align the end points
		}
	}

	@Override
	protected void calculateDimensions() {
		super.calculateDimensions();
		BasicOverhead bo = this.getParent(BasicOverhead.class);
		if (bo != null) {
			// A Y dimension of 14 puts the base point at (0, -14, 0). Without an overhead the base
			// point is left as the superclass set it.
			setBasePoint(new Point3f(0f, -bo.getYDimension(), 0f));
		}
	}

	@Override
	public void modifyCurrentOption() {
		validateIndicators();
		super.modifyCurrentOption();
	}

	protected void validateIndicators() {
		// Written before super.modifyCurrentOption so the option sees the current width.
		applyChangesForAttribute("Overhead_Door_Width", getOverheadDoorWidthForIndicator());
	}

	protected String getOverheadDoorWidthForIndicator() {
		BasicOverhead bo = this.getParent(BasicOverhead.class);
		if (bo != null) {
			// Rounded: an overhead X dimension of 47.6 gives "48". Without an overhead the value
			// is "0".
			return String.valueOf(Math.round(bo.getXDimension()));
		}
		return "0";
	}

	@Override
	protected void calculateGeometricCenter() {
		// Half of each dimension, negated in y and z. For 36 x 14 x 12 the centre is (18, -7, -6).
		setGeometricCenterPointLocal(new Point3f(getXDimension() * 0.5f, -getYDimension() * 0.5f, -getZDimension() * 0.5f));
	}

	public String getPropertyEditorCategoryDefault() {
		// Category name under which the property editor groups this door by default.
		return "Overhead Storage";
	}

}
