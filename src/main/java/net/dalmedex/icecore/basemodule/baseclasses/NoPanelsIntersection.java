/*
 * Intersection variant that carries no panels. Its four constructors forward unchanged to the
 * matching BasicIntersection constructors. It ignores the requested intersection type in favour of
 * one fixed type object. It reports no worksurface pull-back on any side, so work surfaces meeting
 * here are not shortened.
 */
package net.dalmedex.icecore.basemodule.baseclasses;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.dalmedex.icecore.basemodule.interfaces.ILineInterface;
import net.dalmedex.icecore.basemodule.interfaces.ILineSide;

public class NoPanelsIntersection extends BasicIntersection  {

	public NoPanelsIntersection(String idToUse, TypeObject type, OptionObject option) {
		super(idToUse, type, option);
	}

	public NoPanelsIntersection(
			String idToUse,
			TypeObject type,
			OptionObject option,
			Point3f initialPosition) {
		super(idToUse, type, option, initialPosition);
	}
	
	public NoPanelsIntersection(Point3f initialPosition, TypeObject type, OptionObject option,
			int indersectionType) {
			super(initialPosition,type,option,indersectionType);
			}

	public NoPanelsIntersection(Point3f initialPosition, TypeObject type,
			int indersectionType){
			super(initialPosition,type,indersectionType);
			}
	
	/**
	 * Returns the same object it was given, after the superclass copies its state into it.
	 */
	public NoPanelsIntersection buildClone(NoPanelsIntersection clone) {
		super.buildClone(clone);
		return clone;
	}

	@Override
	public Object clone() {
		return buildClone(new NoPanelsIntersection(getId(), currentType, currentOption));
	}
	
	@Override
	protected TypeObject generateTypeObjectByIntersectionType(int type) {
		TypeObject basicNoPannelIntersectionTypeObject = Solution.typeObjectByName("BasicNoPanelIntersectionType");
		return basicNoPannelIntersectionTypeObject;
	}
	
	@Override
	public float getWorksurfacePullBack(ILineSide side, ILineInterface ili) {
		return 0;
	}

}
