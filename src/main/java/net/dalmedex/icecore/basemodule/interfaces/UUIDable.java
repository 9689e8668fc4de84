/*
 * Declares setters for a typical name, a description and UUID-with-author information, plus an
 * initialization call for typical data.
 */
package net.dalmedex.icecore.basemodule.interfaces;

import java.util.Date;
import java.util.UUID;

import net.dalmedex.common.utilities.IceVersion;

public interface UUIDable {
    
	void setTypicalName(String string);


	void setDescription(String string);


	void setUUIDAndAuthorInformation(UUID uuid,String version, Date date);


	/**
	 * Extends the three-argument form with a local version number and an IceVersion.
	 */
	void setUUIDAndAuthorInformation(UUID uuid,String version, Date date, int lastLocalVersionNumber,IceVersion lastVersion);


	/**
	 * Initialize typical data
	 */
	void initializeTypicalData();
}
