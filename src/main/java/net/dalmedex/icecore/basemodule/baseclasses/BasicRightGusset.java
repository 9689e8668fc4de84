/*
 * A gusset variant whose geometric centre sits half its width toward -x and half its height down,
 * e.g. x 10 and z 4 give (-5, 0, -2). It carries no named points of its own because
 * setupNamedPoints is empty. Solving, named point calculation and the on-the-fly attribute methods
 * all defer unchanged to BasicGusset.
 */
package net.dalmedex.icecore.basemodule.baseclasses;

import java.util.Collection;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.attributes.Attribute;

public class BasicRightGusset extends BasicGusset {

	public BasicRightGusset(String id, TypeObject type, OptionObject option) {
		super(id, type, option);
		// Calls the empty override, so no named points are added here.
		setupNamedPoints();
	}

	public BasicRightGusset buildClone(BasicRightGusset clone) {
		super.buildClone(clone);
		return clone;
	}

	public BasicRightGusset buildClone2(BasicRightGusset clone) {
		super.buildClone2(clone);
		return clone;
	}

	public Object clone() {
		// The copy is a new instance with the same id, type and option, which buildClone then
		// fills in.
		return buildClone(new BasicRightGusset(getId(), currentType, currentOption));
	}

	public EntityObject buildFrameClone(BasicRightGusset clone, EntityObject parent) {
		super.buildFrameClone(clone, parent);

		return (clone);
	}

	@Override
	protected void calculateGeometricCenter() {
		// Negative offsets place the centre left of and below the base point, so the body extends
		// from it toward -x and -z.
		setGeometricCenterPointLocal(new Point3f(-getXDimension() / 2f, 0, -getZDimension() / 2f));

	}

	public void solve() {
		// Adds nothing to the inherited solve.
		super.solve();

	}
	
	//Do not include named points for gusset
	@Override
	protected void setupNamedPoints() {
	}

	@Override
	protected void calculateNamedPoints() {
		super.calculateNamedPoints();
	}


	@Override
	public void addOnTheFlyAttribute() {
		super.addOnTheFlyAttribute();
	}
	
	@Override
	public void getOnTheFlyAttributes(Collection<Attribute> attributes) {
		super.getOnTheFlyAttributes(attributes);
	}
	
	@Override
	public void setLocalVariables(String variablesToSet) {
		super.setLocalVariables(variablesToSet);
	}
	
	
}
