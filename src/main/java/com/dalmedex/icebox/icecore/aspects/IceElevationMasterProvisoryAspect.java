/*
 * Declares one query that returns a Class object bounded to ElevationEntity subtypes.
 */
package com.dalmedex.icebox.icecore.aspects;

import net.lanmerex.icelib.main.ElevationEntity;

public interface IceElevationMasterProvisoryAspect extends IceAspect {

  Class< ? extends ElevationEntity > getElevationClass();

}
