/*
 * Declares what an object carrying a power intent must expose to the electrical code: its required
 * cable solver, placement flags, the real entity and segment behind it, and its graph edge. It
 * also gives base and centre points in local and world space, plus hooks for user deletion,
 * accepting or setting a power intent, and checking wire load from a BasicWireIntent.
 */
package net.dalmedex.icecore.basemodule.baseclasses.electrical.intent;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.TypeableEntity;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.path.ElectricalGraphEdge;
import net.dalmedex.icecore.basemodule.interfaces.Segment;
import net.dalmedex.icecore.basemodule.interfaces.TypeableInterface;

public interface PowerIntentinator extends TypeableInterface {
	public String getRequiredCableSolver();
	public boolean isOnCeiling();
	public boolean isPinned();
	public TypeableEntity getRealEntity();
	public Segment getSegment();
	public void deletedByUser();
	public ElectricalGraphEdge getGraphEdge();
	public Point3f getBasePoint3f();
	public Point3f getBasePointWorldSpace();
	
	public boolean canAcceptPowerIntent(BasicPowerIntent pi);
	public void setPowerIntent(BasicPowerIntent pi);
	
	public Point3f getGeometricCenterPointLocal();
	public void destroyIntent();
	
	public void validateWireLoadFromBasicWireIntent(BasicWireIntent wire);
}
