/*
 * Factory that builds NoPanelsIntersection entities at iline intersection points. Every path uses
 * the type object named "BasicNoPanelIntersectionType", whatever the panel-arm count. The overload
 * that takes an ILineIntersection also sets the base point and adds the result to the tree. The
 * Point3f overload only constructs the intersection.
 */
package net.dalmedex.icecore.basemodule.baseclasses;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.undo.iceobjects.Point3fWithUndo;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.ILineIntersection;
import net.dalmedex.icecore.basemodule.interfaces.GeneralIntersectionInterface;

public class NoPanelsIntersectionFactory extends BasicIntersectionFactory{

	public NoPanelsIntersectionFactory(String id, TypeObject ot) {
		// Uses the type's default option.
		this(id, ot, ot.getDefaultOption());
	}

	public NoPanelsIntersectionFactory(String id,
			TypeObject ot,
			OptionObject oo) {
		// Supplies a fixed factory name and a fresh Point3fWithUndo as the starting position.
		this(id, "No Panels Intersection Factory", ot, oo, new Point3fWithUndo());
	}

	public NoPanelsIntersectionFactory(String idToUse,
			String name,
			TypeObject currentType,
			OptionObject currentOption,
			Point3fWithUndo position) {
		super(idToUse, name, currentType, currentOption, position);
	}
	
	public NoPanelsIntersectionFactory buildClone(NoPanelsIntersectionFactory clone) {
		super.buildClone(clone);
		return clone;
	}

	@Override
	public Object clone() {
		return buildClone(new NoPanelsIntersectionFactory(getId(), currentType, currentOption));
	}

	@Override
	public GeneralIntersectionInterface createNewIntersection(ILineIntersection ili) {
		// The arm count is passed on, but the override below ignores it. With 0 or 4 arms the type
		// is the same.
		int numPanelArms = ili.getPanelArms().size();
		TypeObject indersectionType = generateTypeObjectByIntersectionType(numPanelArms);
		// Every intersection from this path gets the id string "NoPanelsIntersection".
		NoPanelsIntersection newIntersection = new NoPanelsIntersection("NoPanelsIntersection", indersectionType, indersectionType.getDefaultOption());
		newIntersection.setBasePoint(ili.getIntersectionPoint());
		// Attaches the new intersection to the factory's tree before returning it. The Point3f
		// overload skips this step.
		addToTree(newIntersection);
		return newIntersection;
	}

	@Override
	public TypeObject generateTypeObjectByIntersectionType(int numPanelArms) {
		TypeObject basicNoPannelIntersectionTypeObject = Solution.typeObjectByName("BasicNoPanelIntersectionType");
		return basicNoPannelIntersectionTypeObject;
	}

	@Override
	protected GeneralIntersectionInterface createNewIntersection(Point3f point3f) {
		TypeObject type = Solution.typeObjectByName("BasicNoPanelIntersectionType");
		// Passes intersection type 1 to the position-based constructor. It does not add the
		// intersection to the tree, so that is left to the caller.
		return new NoPanelsIntersection(point3f, type,1);
	}
}
