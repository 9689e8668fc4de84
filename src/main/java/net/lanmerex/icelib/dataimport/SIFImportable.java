/*
 * Read access to an imported item's id, description and string attributes.
 */
package net.lanmerex.icelib.dataimport;

import java.util.HashMap;

public interface SIFImportable {
	
	public String getId();
	public String getDescription();
	public HashMap<String, String> getAttributes();
	

}
