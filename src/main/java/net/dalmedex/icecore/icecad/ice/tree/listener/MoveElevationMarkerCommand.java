/*
 * Applies a stored offset to an elevation entity's marker, flags the entity as modified, re-solves
 * it and then fires the solution's model events.
 */
package net.dalmedex.icecore.icecad.ice.tree.listener;

import com.dalmedex.icebox.icecore.aspects.IceModificationProvisoryAspect;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.ElevationEntity;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.commandmodules.Command;
import net.lanmerex.icelib.main.commandmodules.exception.CommandException;

public class MoveElevationMarkerCommand extends Command{

	private ElevationEntity elevation;
	
	private Point3f delta = new Point3f();
	
	public MoveElevationMarkerCommand(Solution solution, ElevationEntity elevation, Point3f delta) {
		super(solution, true);
		this.elevation = elevation;
		this.delta = delta;
	}
	

	@Override
	protected boolean doAction() throws CommandException {
		// Handing over a copy keeps this command's delta unchanged by whatever the entity does
		// with the point it receives.
		elevation.updateMarkerOffset(new Point3f(delta));//clone it
		elevation.getAspect(IceModificationProvisoryAspect.class).setModified(true);
        // The entity is solved before the model events fire, so listeners see the solved state.
        elevation.solve();
        getSolution().fireModelEvents();
		
		return true;
	}

}
