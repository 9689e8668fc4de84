/*
 * Checks an entity for attributes whose default values still await confirmation and, if one is
 * found, returns a single notification for warning 50. The check runs only while
 * WarningObject.enableConfirmDefaultAttribute is set; otherwise, or when every attribute passes,
 * checkCriteria returns null.
 */
package net.lanmerex.icelib.warnings;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.util.Iterator;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.WarningObject;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.UserStringAttribute;
import net.lanmerex.icelib.warnings.underwood.WarningDefinition;
import net.lanmerex.icelib.warnings.underwood.WarningNotification;

public class WarningReason0050 extends WarningDefinition{

	private static final int WARNING_ID = 50;
	public WarningLevel getWarningLevel() {
		return UNCONFIRMED_DEFAULT_ATTRIBUTE;
	}

	@Override
	public int getWarningNumber() {
		return WARNING_ID;
	}
	
	protected String getWarningName() {
		return "Unconfirmed attributes";
	}

	@Override
	protected WarningNotification checkCriteria(IceEntity entity) {
		startTimer(WARNING_ID);
		WarningNotification wn = null;
		if(WarningObject.enableConfirmDefaultAttribute){
			// The entity must be an EntityObject, or the cast fails. UserStringAttribute values
			// are skipped, and the loop breaks at the first attribute marked confirm-default but
			// not yet confirmed, because one notification covers all of them.
			Iterator it = ((EntityObject) entity).getAttributeHashMap().values().iterator();
			for(;it.hasNext(); ){
				Attribute a = (Attribute)it.next();
				if(!(a instanceof UserStringAttribute)){
				    if (a.isConfirmDefault() && !a.isAlreadyConfirmed()){
				    	if(!a.isAlreadyConfirmed()){
				    		wn = new WarningNotification(this, "Some attributes are not confirmed. Please go to other tabs (or go to Warning) to confirm them.","Some attributes are not confirmed.");
					    	break;
				    	}
				    }	    
				}
			}
			
		}
		stopTimer(WARNING_ID);
		return wn;
	}
	
}
