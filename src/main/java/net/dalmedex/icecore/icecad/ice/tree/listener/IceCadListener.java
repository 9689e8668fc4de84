package net.dalmedex.icecore.icecad.ice.tree.listener;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.EntityObject;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;
import net.dalmedex.icecore.icecad.ice.commandwrapper.IceCadCommandWrapper;
import net.dalmedex.icecore.icecad.ice.tree.IceCadEntity;
import net.dalmedex.icecore.namedpipe.messaging.message.Operation;

/**
 * Listener that links a CAD tree node to a selectable model object of type T.
 */
public interface IceCadListener<T extends Selectable> {
	
	/**
	 * Receives CAD operations for the node; the DELETE operation is among those passed in.
	 */
	public void notifyCadEvent(Operation op);

	/**
	 * Builds the command that brings a pasted object in line with the copied node in the cad tree.
	 * 
	 * @param abstractToPaste - the new object created
	 * @param abstractToCopy - the node copied in the cad tree.
	 * @return the command, or null if none is needed
	 */
	public IceCadCommandWrapper<?> getCopyCommand(EntityObject abstractToPaste, IceCadEntity abstractToCopy);
	
	
	/**
	 * Return the delta between the desired location of the copied entity and the entity in the end model.
	 * usually a subtraction of the start points or the position
	 * @param abstractToPaste - the new object created
	 * @param abstractToCopy - the node copied in the cad tree.
	 * @return the delta, or null if it cannot be determined
	 */
	public Point3f getPasteDelta(EntityObject abstractToPaste, IceCadEntity abstractToCopy);

}
