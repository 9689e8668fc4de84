/*
 * Implements the command that pins the unpinned entity nearest to a given point. The closest
 * entity within a fixed distance of that point gets a pin, and then the solution is re-solved and
 * model events are fired.
 */
package net.dalmedex.icebox.actions;

import java.util.Iterator;

import javax.vecmath.Point3f;

import net.lanmerex.appviews.CommandInterator;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.commandmodules.Command;
import net.lanmerex.utilities.EnumerationIterator;
import net.dalmedex.icecore.basemodule.util.Pinnable;

public class AddPinCommand extends Command {

	private Point3f pointToPin;
	private TypeObject pin;
	private OptionObject pinOption;
	/**
	 * Maximum distance, in the units of the entities' base points, at which an entity can still be
	 * chosen.
	 */
	private final double PIN_TOLERANCE = 30;
	
	public AddPinCommand(CommandInterator commandInterator, Point3f pointToPin) {
		super(commandInterator, true);
		this.pointToPin = pointToPin;
	}
	

	/* (non-Javadoc)
	 * @see net.lanmerex.icelib.main.commandmodules.Command#doAction()
	 */
	protected boolean doAction() {
		
		// A null point makes the command return false. Otherwise it returns true even when no
		// entity lies within tolerance, and in that case solve and fireModelEvents are skipped.
		if(pointToPin != null){
			Pinnable pinnable = getClosestPinnable();
			if(pinnable != null) {
				pinnable.addPin();
				solution.solve();
				solution.fireModelEvents();				
			} 
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Walks the whole solution breadth-first and skips non-pinnable and already pinned entities.
	 * It keeps the one nearest to the point, provided it lies within 30. For distances 12, 25 and
	 * 35 it keeps the entity at 12, and if only 35 exists it returns null. With equal distances
	 * the entity found first is kept, because the comparison is strict.
	 */
	protected Pinnable getClosestPinnable() {
		Pinnable closestPinnable = null;
		Iterator iterator = new EnumerationIterator(solution.breadthFirstEnumeration());
		while(iterator.hasNext()) {
			Object object = iterator.next();
			if(object instanceof Pinnable && !((Pinnable)object).isPinned()){				
				float distance = pointToPin.distance(((Pinnable)object).getBasePoint3f());
				if((closestPinnable == null || distance < pointToPin.distance(closestPinnable.getBasePoint3f())) && distance <= PIN_TOLERANCE){
					closestPinnable = (Pinnable) object;
				}
			}

		}		
		return closestPinnable;
		
		
	}

}
