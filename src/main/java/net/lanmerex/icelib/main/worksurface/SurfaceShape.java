/*
 * Connects a surface shape to the worksurface held among its children. Selection set on the shape
 * is passed on to that worksurface. Solve refreshes the option and child types only when modified.
 * The special trigger adjustment angle is read here in degrees and converted to radians by
 * SupportTrigger.
 */
package net.lanmerex.icelib.main.worksurface;

import java.util.Iterator;
import java.util.Vector;

import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.attributes.Attribute;

public abstract class SurfaceShape extends TypeableEntity {

	public abstract Object clone();

	public SurfaceShape(String id, TypeObject type, OptionObject option) {
		super(id, type, option);
	}

	public void setSelected(boolean isSelected, Solution solution) {
		super.setSelected(isSelected,solution);

		Worksurface worksurface = getWorksurface();
		if (worksurface != null)
			worksurface.setSelected(isSelected, solution);
	}

	/**
	 * Copies this shape's state into the given clone.
	 * @param clone
	 * @return the given clone
	 */
	public SurfaceShape buildClone(SurfaceShape clone) {
		super.buildClone(clone);
		return clone;
	}

	public void solve() {

		if (isModified()) {
			modifyCurrentOption();
			validateChildTypes();
		}

		super.solve();
	}

	public Worksurface getWorksurface() {
		Worksurface worksurface = null;
		// The first child that is a Worksurface wins; null if there is none.
		for (Iterator iter = getChildren(); iter.hasNext();) {
			Object obj = iter.next();
			if (obj instanceof Worksurface) {
				worksurface = (Worksurface)obj;
				break;
			}
		}

		return worksurface;
	}

	/**
	*Removes the worksurface from the operate list without destroying it.
	*/
   public void addToCutSolution(Vector operateList, Vector solutions, Solution solution, boolean removeIntersected) {
	   Worksurface worksurface = getWorksurface();
	   // Only the worksurface is taken out of operateList; nothing is added to solutions.
	   if (operateList.contains(worksurface))
		   operateList.remove(worksurface);
   }
   
   public float getSpecialTriggerAdjustmentAngle(){
	   float angle = 0;
	   Attribute angleAtt = getAttributeObject("SpecialTriggerAdjustmentAngle");
	   if (angleAtt != null){
		   // A missing attribute leaves 0; a value that is not a number throws
		   // NumberFormatException.
		   angle = Float.parseFloat(angleAtt.getValueAsString());
	   }
	   return angle;
   }
}
