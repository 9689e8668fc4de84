/*
 * Holds an elevation and a marker offset, and builds a new MoveElevationMarkerCommand for the
 * given solution on every getCommand call. Equality and the hash code depend on the delta alone,
 * and the command is placed in stage ONE.
 */
package net.dalmedex.icecore.icecad.ice.tree.listener;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.ElevationEntity;
import net.lanmerex.icelib.main.Solution;
import net.dalmedex.icebox.utilities.NullSafe;
import net.dalmedex.icecore.icecad.ice.commandwrapper.IceCadCommandWrapper;
import net.dalmedex.icecore.icecad.ice.util.IceCadCommandStage;

public class MoveElevationMarkerCommandWrapper implements IceCadCommandWrapper<MoveElevationMarkerCommand>{

	private ElevationEntity elevation;
	private Point3f delta = new Point3f();
	


	public MoveElevationMarkerCommandWrapper(ElevationEntity elevation, Point3f delta) {
		this.delta = delta;
		this.elevation = elevation;
	}


	@Override
	public MoveElevationMarkerCommand getCommand(Solution solution) {
		return new MoveElevationMarkerCommand(solution, elevation, delta);
	}
	
	Point3f getDelta(){
		return delta;
	}
	
	
	@Override
	public boolean equals(Object o) { // only the delta is compared
		if (o==null)
			return false;
		if(!(o instanceof MoveElevationMarkerCommandWrapper))
			return false;
		MoveElevationMarkerCommandWrapper that = (MoveElevationMarkerCommandWrapper) o; 
		return NullSafe.equals(this.delta, that.getDelta());
	}
	
	@Override
	public int hashCode() {
		int hashCode = 7;
		  // The hash is built from the delta alone, which matches equals.
		  hashCode = 32 * hashCode + NullSafe.hashCode(delta);
        return hashCode;
	}

	@Override
	public IceCadCommandStage getCommandStage() {
		return IceCadCommandStage.ONE;
	}
	
	@Override
	public String toString() {
		return "MoveElevationMarkerCommandWrapper[delta="+delta+"]";
	}


}
