package net.dalmedex.icecore.basemodule.baseclasses;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.undo.iceobjects.Point3fWithUndo;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.ILineIntersection;
import net.dalmedex.icecore.basemodule.interfaces.GeneralIntersectionInterface;

/**
 * Factory that creates DeskIntegrationIntersection objects, all typed as
 * BasicWorksurfacePanelMixIntersectionType.
 */
public class DeskIntegrationIntersectionFactory extends BasicIntersectionFactory {

	/** {@inheritDoc} */
	public DeskIntegrationIntersectionFactory(String idIn, TypeObject typeIn) {
		// typeIn must be non-null because its default option is read here.
		this(idIn, typeIn, typeIn.getDefaultOption());
	}

	/** {@inheritDoc} */
	public DeskIntegrationIntersectionFactory(
			String idIn,
			TypeObject typeIn,
			OptionObject optionIn) {
		this(idIn, "Desk Integration Intersection Factory", typeIn, optionIn, new Point3fWithUndo());
	}

	/** {@inheritDoc} */
	public DeskIntegrationIntersectionFactory(String idIn,
			String name,
			TypeObject typeIn,
			OptionObject optionIn,
			Point3fWithUndo iceUndoPoint3f) {
		super(idIn, name, typeIn, optionIn, iceUndoPoint3f);
	}

	/** {@inheritDoc} */
	public DeskIntegrationIntersectionFactory buildClone(DeskIntegrationIntersectionFactory that) {
		super.buildClone(that);
		return that;
	}

	/** {@inheritDoc} */
	public Object clone() {
		DeskIntegrationIntersectionFactory cm = new DeskIntegrationIntersectionFactory(getId(), currentType, currentOption);
		return buildClone(cm);
	}

	/**
	 * Creates the type and option object from the BasicWorksurfacePanelMixIntersectionType,
	 * then creates an intersection, sets the base point, and adds it to the solution
	 * tree.
	 * 
	 * @param ref
	 * @return IntersectionObject
	 */
	public GeneralIntersectionInterface createNewIntersection(ILineIntersection ref) {
		int nArms = ref.getPanelArms().size();
		TypeObject typeObj = generateTypeObjectByIntersectionType(nArms);
		OptionObject optionObject = typeObj.getDefaultOption();
		DeskIntegrationIntersection zi =
				new DeskIntegrationIntersection("DeskIntegrationIntersection",
						typeObj,
						optionObject);
		// The base point is set before addToTree, so the intersection enters the tree already
		// positioned at the reference point.
		zi.setBasePoint(ref.getIntersectionPoint());
		addToTree(zi);
		return zi;
	}

	/**
	 * Returns the classification type for the intersection. The
	 * BasicWorksurfacePanelMixIntersectionType is returned regardless of the
	 * number of arms.
	 * 
	 * @param nArmsIn
	 * @return TypeObject
	 */
	public TypeObject generateTypeObjectByIntersectionType(int nArmsIn) {
		return Solution.typeObjectByName("BasicWorksurfacePanelMixIntersectionType");
	}

	/** Create an IntersectionObject of the correct TypeObject */
	protected GeneralIntersectionInterface createNewIntersection(Point3f pointIn) {
		// This point-based variant passes an interval of 1 and does not add the intersection to
		// the tree.
		return new DeskIntegrationIntersection(pointIn,
				Solution.typeObjectByName("BasicWorksurfacePanelMixIntersectionType"), 1);
	}
}
