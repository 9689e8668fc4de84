package net.dalmedex.icecore.basemodule.baseclasses;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.warnings.WarningReason0208;

/**
* A piece of Suspended Storage.
* 
 */ 

public class BasicSuspendedStorage extends BasicFreestandingSupport {
	/**
	 * BasicSuspendedStorage.
	 * 
	 * @param name	the key identifying this SuspendedStorage
	 * @param currentType	the TypeObject representing the type of this SuspendedStorage
	 * @param currentOption the OptionObject representing the chosen options for this SuspendedStorage
	 */
	public BasicSuspendedStorage(String name, TypeObject currentType, OptionObject currentOption) {
		super ( name, currentType, currentOption );
		
	}

	public BasicSuspendedStorage buildClone( BasicSuspendedStorage clone ) {
		super.buildClone( clone );
		return clone;
	}

	public BasicSuspendedStorage buildClone2( BasicSuspendedStorage clone ) {
		super.buildClone2( clone );
		return clone;
	}

	@Override
	public Object clone() {
		BasicSuspendedStorage clone = new BasicSuspendedStorage( this.getId(), this.currentType, this.currentOption );
		return buildClone( clone );
	}

	public EntityObject buildFrameClone ( BasicSuspendedStorage clone, EntityObject frame ) {
		super.buildFrameClone( clone, frame );
		return clone;
	}

	@Override
	/**
	 * Handles the inherited warnings and adds the required warning for this Entity.
	 */
	public void handleWarnings() {
		// The inherited warnings are handled first. The required warning from WarningReason0208 is
		// then added on every call.
		super.handleWarnings();
		WarningReason0208.addRequiredWarning(this);
	}

	@Override
	public String getPropertyEditorCategoryDefault() {
		// Places this entity under the Storage category in the property editor instead of the
		// inherited default.
		return "Storage";
	}	

}
