/*
 * A power-receiving intent for floor boxes that takes wire connection points from its real entity
 * when that entity is a BasicDeviceBox. The constructors and clone helpers pass through to
 * ModularPowerIntent and return the clone they receive, keeping the static type
 * ModularFloorBoxIntent. A static factory builds a sample Solution holding a single floor box
 * intent with search attributes and an icon.
 */
package net.dalmedex.icecore.basemodule.baseclasses.modularElectrical.intent;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.SampleSolutionFactory;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.undo.iceobjects.Point3fWithUndo;
import net.dalmedex.icebox.utilities.Path;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.intent.BasicWireIntent;
import net.dalmedex.icecore.basemodule.baseclasses.modularElectrical.BasicDeviceBox;

public class ModularFloorBoxIntent extends ModularPowerIntent implements PowerReceiver {
	public ModularFloorBoxIntent(String iID, String iName, TypeObject iTo, OptionObject iOo, Point3fWithUndo point) {
		super(iID, iName, iTo, iOo, point);
	}

	public ModularFloorBoxIntent(String iID, String iName, TypeObject iTo, OptionObject iOo) {
		super(iID, iName, iTo, iOo);
	}

	public ModularFloorBoxIntent(String iID, TypeObject iTo, OptionObject iOo) {
		super(iID, iTo, iOo);
	}

	public ModularFloorBoxIntent(String iID, TypeObject iTo) {
		super(iID, iTo);
	}

	public ModularFloorBoxIntent buildClone(ModularFloorBoxIntent clone) {
		super.buildClone(clone);
		return clone;
	}

	public ModularFloorBoxIntent buildClone2(ModularFloorBoxIntent clone) {
		super.buildClone2(clone);
		return clone;
	}


	public Object clone() {
		// Built as a ModularFloorBoxIntent so the copy keeps this type's connection point
		// behaviour.
		ModularFloorBoxIntent clone = new ModularFloorBoxIntent(getId(), currentType, currentOption);
		return buildClone(clone);
	}

	public EntityObject buildFrameClone(ModularFloorBoxIntent clone, EntityObject frameClone) {
		super.buildFrameClone(clone, frameClone);
		return clone;
	}

	public Point3f getConnectionPoint(Point3f p, BasicWireIntent wireIntent) {
		// The wire intent argument is not used; a null real entity or one that is not a
		// BasicDeviceBox gives null, as in the base class.
		if (realEntity instanceof BasicDeviceBox) {
			BasicDeviceBox dbox = (BasicDeviceBox) realEntity;
			// The device box picks the point for the requested position p.
			return dbox.getConnectionPoint(p);
		}

		return null;
	}
	
	public static Solution createFloorBoxSampleSolution(TypeObject parentType) {
		// The new solution is placed under the given parent type, with "Floor Box" used for its id
		// and short name.
		Solution ret = new Solution("Floor Box", "Electrical Solution - Floor Box", "Floor Box", parentType);
		// Type and option are looked up by name from the global tables.
		ModularFloorBoxIntent mfbi = new ModularFloorBoxIntent("Floor Box", Solution.typeObjectByName("Generic_Floor_Box_Intent_Type"), Solution.optionObjectByName("Generic_Floor_Box_Intent"));		
		SampleSolutionFactory.setSearchAttributes(ret, "Floor Box");
		// The search attributes are set on the solution before its single intent entity is added.
		ret.addEntity(mfbi);
		// The icon name is the modular electrical images path with "floorBox.png" appended.
		ret.setIconFileName(Path.MODULAR_ELECTRICAL_IMAGES + "floorBox.png");
		return ret;
	}
}
