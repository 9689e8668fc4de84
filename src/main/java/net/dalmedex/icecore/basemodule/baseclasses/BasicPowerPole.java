/*
 * A vertical power pole whose height is its z dimension, set from outside (BasicPowerPoleSegment
 * assigns it) and preserved when dimensions are recalculated, while its width is fixed at 2. When
 * modified, solve writes the height into PowerPole_Height, updates a trim child's intersection
 * type and validates child types before the inherited solve. It draws a gray elevation rectangle
 * only when taller than 5, keeping that node so destroy2DElevation can remove it. Selection and
 * deletion are tied to the enclosing BasicIntersection and the ceiling power source intent under
 * it.
 */
package net.dalmedex.icecore.basemodule.baseclasses;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.util.Iterator;
import java.util.Vector;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DShapeNode;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.TypeableEntity;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.intent.BasicCeilingPowerSourceIntent;

public class BasicPowerPole extends TransformableTriggerUser {

	/**
	 * Last elevation node added by draw2DElevation; null before drawing and after
	 * destroy2DElevation.
	 */
	private Ice2DShapeNode elevationNode = null;

	public BasicPowerPole(String id, TypeObject type, OptionObject option) {
		super(id, type, option);
		setMove2DAllowed(false);
		setupNamedScales();
		setupNamedPoints();
	}

	public Object clone() {
		return buildClone(new BasicPowerPole(getId(), getCurrentType(), getCurrentOption()));
	}

	public BasicPowerPole buildClone(BasicPowerPole clone) {
		super.buildClone(clone);
		return clone;
	}

	// NamedScales
	protected void setupNamedScales() {
		addNamedScale("ASE_length_scale", new Vector3f());
	}

	protected void calculateNamedScales() {
		super.calculateNamedScales();
		// Scale is 1 in x and y and the pole height in z, e.g. a height of 40 gives (1, 1, 40).
		getNamedScaleLocal("ASE_length_scale").set(1, 1, getZDimension());
	}

	// NamedPoints
	protected void setupNamedPoints() {
		addNamedPoint("ASE_IP", new Point3f());
	}

	protected void calculateNamedPoints() {
		super.calculateNamedPoints();
		// Sits at the base, half the width toward -x and half the depth toward +y; with width
		// fixed at 2 the x is -1.
		getNamedPointLocal("ASE_IP").set(-getXDimension() / 2f, getYDimension() / 2f, 0f);

	}

	@Override
	public void draw2DElevation(int layer, Ice2DContainer parent, boolean force, SolutionSetting setting) {
		// Poles of height 5 or less draw nothing, including the inherited elevation drawing.
		if (isValidPowerPole()) {
			// Spans the pole width centred on 0 and runs from 0 up to the height, e.g. width 2 and
			// height 40 give x from -1 to 1 and y from 0 to 40.
			Rectangle2D.Float rec = new Rectangle2D.Float(-getXDimension() / 2f, 0, getXDimension(), getZDimension());
			
			Matrix4f trMatrix = new Matrix4f();
			trMatrix.setIdentity();
			// World placement, then the elevation view transform, then a quarter turn about Y;
			// because the rotation is multiplied last it acts on the rectangle first.
			trMatrix.mul(getEntWorldSpaceMatrix());
			trMatrix.mul(getEntitySVGElevationTransformMatrix());
			trMatrix = new Matrix4f(trMatrix);
			Matrix4f rot = new Matrix4f();
			rot.setIdentity();
			rot.rotY((float) Math.PI / 2f);
			trMatrix.mul(rot);
			
			elevationNode = new Ice2DShapeNode("Center Mount Elevation Tiles", this, trMatrix, rec);
			elevationNode.setUnSelectedVisible(true); 
			elevationNode.setStroke(1.5f);
			elevationNode.setSelectable(false);
			elevationNode.setColor(Color.GRAY);
			elevationNode.setFillColor(Color.GRAY);
			elevationNode.setPseudoMoveable(true);
			parent.add(elevationNode);

			// Inherited elevation content is drawn after the pole rectangle has been added.
			super.draw2DElevation(layer, parent, force,setting);
		}

	}

	public void destroy2DElevation() {
		super.destroy2DElevation();
		if (elevationNode != null) {
			elevationNode.removeFromParent();
			elevationNode = null;
		}
	}

	protected void calculateDimensions() {
		// Height is saved before the inherited calculation and restored after it, so the value set
		// by the segment survives; the width is then forced to 2.
		float zDim = getZDimension();
		super.calculateDimensions();
		setZDimension(zDim);
		setXDimension(2);
	}

	protected void calculateGeometricCenter() {
		// Centre halfway up means the pole extends from its base point along +z.
		setGeometricCenterPointLocal(new Point3f(0, 0, getZDimension() * .5f));
	}
	
	@Override
	public boolean use3DLOD() {
		return false;
	}
	
	public void solve() {
		if (isModified()) {
			modifyCurrentOption();
			// modifyCurrentOption has already written PowerPole_Height, so the following steps run
			// against the current height.
			validatePossibleTrimChild();
			validateChildTypes();
			validatePowerPoleHeight();
		}
		super.solve();
	}

	private void validatePossibleTrimChild() {
		// Only the first child whose Trim_Type is PowerPoleTrim is handled: it receives the
		// enclosing intersection's type as Intersection_Type when there is an intersection, and is
		// marked modified either way.
		Iterator iterator = getChildren();
		while (iterator.hasNext()) {
			Object obj = iterator.next();
			if (obj instanceof TypeableEntity) {
				TypeableEntity typeableChild = (TypeableEntity) obj;
				Object value = typeableChild.getAttributeValueAsString("Trim_Type");
				if ("PowerPoleTrim".equals(value)) {
					
					BasicIntersection intersection = getParent(BasicIntersection.class);
					if (intersection != null) {
						typeableChild.modifyAttributeValue("Intersection_Type", intersection.getIntersectionType() + "");
					}
					typeableChild.setModified(true);
					break;
				}
			}
		}
	}

	public void modifyCurrentOption() {
		validateIndicators();
		// Indicators are written before the inherited call so the option change uses the current
		// height.
		super.modifyCurrentOption();
	}

	protected void validateIndicators() {
		// Height is truncated to an int, e.g. 40.7 becomes "40".
		modifyAttributeValue("PowerPole_Height", ((int) getZDimension()) + "");
	}

	// CutSolution
	public void addToCutSolution(Vector cutBodies, Vector justBelowBodies, Solution csol, boolean isStairwayUnderside) {
		// Instead of contributing cut bodies, the pole is deselected and its Has_Power_Pole
		// attribute is set to No.
		setSelected(false);
		applyChangesForAttribute("Has_Power_Pole", "No");
	}

	/**
	 * Perform isValid Power Pole check.  If not looks like a post, it isn't a powerpole
	 * 
	 */
	protected boolean isValidPowerPole() {
		boolean isValid = true;

		// Any height of 5 or less, zero included, is not treated as a pole.
		if (getZDimension() <= 5) {
			isValid = false;
		}

		return isValid;
	}

	public boolean isUserDeletable() {
		return true;
	}

	// Remove power pole from the parent intersection
	public void deletedByUser() {

		BasicIntersection bi = getParent(BasicIntersection.class);
		if (bi != null) {
			// Switches the intersection's power pole off.
			bi.switchPowerPole(false);
		}
	}

	public void handleAttributeChange(String key, String value) {
		// Marks both this pole and an enclosing BasicPowerPoleSegment modified, so the segment's
		// next solve reruns setup and validatePole and resets this pole's height.
		setModified(true);
		BasicPowerPoleSegment kpps = getParent(BasicPowerPoleSegment.class);
		if (kpps != null) {
			kpps.setModified(true);
		}
	}

	public String getDefaultLayerName() {
		String name = null;
		// A LayerName attribute wins when present; when it is absent or null the layer is
		// PowerPole.
		if (containsAttributeKey("LayerName")) {
			name = this.getAttributeValueAsString("LayerName");
		}
		if (name == null) {
			name = "PowerPole";
		}
		return name;
	}

	public String getPropertyEditorCategoryDefault() {
		return "Electrical";
	}

	/**
	 * Set the power pole cap Intent to selected as well
	 */
	public void setSelected( boolean selected) {
		super.setSelected(selected);
		
		// Selection is mirrored onto the BasicCeilingPowerSourceIntent child of the enclosing
		// intersection, looked up recursively through the parents.
		BasicIntersection parent = (BasicIntersection) this.getParentByClassRecursive(BasicIntersection.class);
		
		if (parent != null) {
			BasicCeilingPowerSourceIntent source = (BasicCeilingPowerSourceIntent) parent.getChildByClass(BasicCeilingPowerSourceIntent.class);
			if (source != null) {
				source.setSelected(selected);
			}
		}
	}
	
	/**
	 * Empty here, so the height step in solve has no effect unless a subclass overrides it.
	 */
	protected void validatePowerPoleHeight() {
	}
	
	
}
