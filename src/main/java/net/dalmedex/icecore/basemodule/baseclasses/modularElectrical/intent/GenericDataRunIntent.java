/*
 * A wire intent for data runs that builds its own companion BasicExtension, named "Data Run", from
 * the world type "SMI_Data_Run_Type" as soon as it is constructed. Both constructors end in the
 * three-argument one, so each instance gets its companion entity right after the superclass is set
 * up. The clone helpers hand work to the superclass and return the clone they were given, so the
 * static type stays GenericDataRunIntent.
 */
package net.dalmedex.icecore.basemodule.baseclasses.modularElectrical.intent;

import java.util.List;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.intent.BasicWireIntent;
import net.dalmedex.icecore.basemodule.baseclasses.modularElectrical.BasicExtension;
import net.dalmedex.icecore.basemodule.baseclasses.modularElectrical.ModularElectricalTypeNameConstants;

public class GenericDataRunIntent extends BasicWireIntent implements ModularElectricalTypeNameConstants {
	private BasicExtension	realWireEntity;
	private List<Point3f> intendedPoints;
	
	/**
	 * Falls back to the type's default option, so a type-only construction takes the same path as
	 * the three-argument constructor.
	 */
	public GenericDataRunIntent(String iID, TypeObject ito) {
		this(iID, ito, ito.getDefaultOption());		
	}

	public GenericDataRunIntent(String iID, TypeObject iTo, OptionObject iOo) {
		super(iID, iTo, iOo);
		// Runs only after super(...) has finished, so the real wire entity does not exist yet
		// while the superclass constructor is running.
		buildRealWire();
	}

	public TransformableEntity buildClone(GenericDataRunIntent clone) {
		super.buildClone(clone);
		return clone;
	}

	public EntityObject frameClone(EntityObject clone) {
		// The new frame clone gets the same id, type and option, and through the constructor its
		// own real wire entity, before buildFrameClone copies frame state onto it.
		GenericDataRunIntent newE = new GenericDataRunIntent(getId(), getCurrentType(), getCurrentOption());
		return buildFrameClone(newE, clone);
	}

	public TransformableEntity buildClone2(GenericDataRunIntent clone) {
		super.buildClone2(clone);
		return clone;
	}

	public Object clone() {
		// Built from the current type and option, so the copy builds a new real wire entity of its
		// own rather than sharing this one's.
		GenericDataRunIntent clone = new GenericDataRunIntent(getId(), currentType, currentOption);
		return buildClone(clone);
	}

	public EntityObject buildFrameClone(GenericDataRunIntent clone, EntityObject frameClone) {
		super.buildFrameClone(clone, frameClone);
		return clone;
	}

	public void buildRealWire() {
		// Each call replaces the held entity with a new one of the data run type.
		realWireEntity = new BasicExtension("Data Run", getDataRunType());
	}

	public TypeObject getDataRunType() {
		return Solution.getWorldTypes().get("SMI_Data_Run_Type");
	}

	public BasicExtension getRealWireEntity() {
		return this.realWireEntity;
	}

	public void setPointsList(List<Point3f> intendedPoints) {
		this.intendedPoints = intendedPoints;
	}
}
