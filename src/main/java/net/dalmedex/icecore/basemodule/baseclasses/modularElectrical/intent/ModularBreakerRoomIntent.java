/*
 * A power-providing intent that always reports itself as on the ceiling and accepts a connection
 * to any Powerable. It reports that it connects to both ceiling and floor. The constructors and
 * clone helpers pass through to ModularPowerIntent, returning the clone they receive so the static
 * type stays ModularBreakerRoomIntent.
 */
package net.dalmedex.icecore.basemodule.baseclasses.modularElectrical.intent;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.undo.iceobjects.Point3fWithUndo;

public class ModularBreakerRoomIntent extends ModularPowerIntent implements PowerProvider {
	public ModularBreakerRoomIntent(String iID, String iName, TypeObject iTo, OptionObject iOo, Point3fWithUndo point) {
		super(iID, iName, iTo, iOo, point);
	}

	public ModularBreakerRoomIntent(String iID, String iName, TypeObject iTo, OptionObject iOo) {
		super(iID, iName, iTo, iOo);
	}

	public ModularBreakerRoomIntent(String iID, TypeObject iTo, OptionObject iOo) {
		super(iID, iTo, iOo);
	}

	public ModularBreakerRoomIntent(String iID, TypeObject iTo) {
		super(iID, iTo);
	}

	public ModularBreakerRoomIntent buildClone(ModularBreakerRoomIntent clone) {
		super.buildClone(clone);
		return clone;
	}

	public ModularBreakerRoomIntent buildClone2(ModularBreakerRoomIntent clone) {
		super.buildClone2(clone);
		return clone;
	}


	public Object clone() {
		// Built as a ModularBreakerRoomIntent so the copy keeps this type's overridden connection
		// rules.
		ModularBreakerRoomIntent clone = new ModularBreakerRoomIntent(getId(), currentType, currentOption);
		return buildClone(clone);
	}

	public EntityObject buildFrameClone(ModularBreakerRoomIntent clone, EntityObject frameClone) {
		super.buildFrameClone(clone, frameClone);
		return clone;
	}

	private boolean isBreakerRoom() {
		return true;
	}

	public boolean isOnCeiling() {
		// Fixed, whatever the real entity reports.
		return true;
	}

	public boolean isConnectionToPowerableValid(Powerable powerable) {
		// Accepts floor and ceiling powerables alike, unlike the base rule, which requires
		// matching isOnCeiling values.
		return true;
	}

	public boolean connectsToCeiling() {
		return true;
	}
	
	public boolean connectsToFloor() {
		return true;
	}
}
