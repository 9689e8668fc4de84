/*
 * Auto-fix for an expired part: it clears the entity's End_Date_Indicator attribute through its
 * attributes aspect and reports the same text for both descriptions.
 */
package net.lanmerex.icelib.warnings;

import com.dalmedex.icebox.icecore.aspects.IceAttributesProvisoryAspect;
import com.dalmedex.icebox.icecore.entity.IceEntity;

public class UpdateToCurrentFix implements AutoFixableWarning {

	private IceEntity entity;
	private static String AUTO_FIX = "Replace the discontinued or unavailable part\n" + "with an available equivalent if one exists.";
	
	public UpdateToCurrentFix(IceEntity entity) {
		this.entity = entity;
	}
	
	@Override
	public int autoFix() {
		IceAttributesProvisoryAspect attrAspect = entity.findAspect(IceAttributesProvisoryAspect.class);
		if (attrAspect != null) {
			attrAspect.applyChangesForAttribute("End_Date_Indicator", "", true, true, false);
		}
		// Success is reported even when the entity has no attributes aspect and nothing changed.
		return WarningReason.AUTO_FIX_SUCCESS;
	}

	@Override
	public String getLongFixDescription() {
		return AUTO_FIX;
	}

	@Override
	public String getShortFixDescription() {
		return AUTO_FIX;
	}

}
