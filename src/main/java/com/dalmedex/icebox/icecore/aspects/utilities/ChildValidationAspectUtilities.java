/*
 * Reports whether adding potentialChild under potentialParent would create a loop, by asking the
 * parent's child-validation aspect. A parent without that aspect is reported as having no loop.
 */
package com.dalmedex.icebox.icecore.aspects.utilities;

import com.dalmedex.icebox.icecore.aspects.IceChildValidationProvisoryAspect;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import org.apache.log4j.Logger;

public class ChildValidationAspectUtilities
{
	private static Logger logger = Logger.getLogger(ChildValidationAspectUtilities.class);
	
	public static boolean hasLoop(IceEntity potentialParent, IceEntity potentialChild)
	{
		IceChildValidationProvisoryAspect childAspect = potentialParent.findAspect(IceChildValidationProvisoryAspect.class);
		if(childAspect != null) {
			return childAspect.hasLoop(potentialChild);
		}
		return false;
	}
}
