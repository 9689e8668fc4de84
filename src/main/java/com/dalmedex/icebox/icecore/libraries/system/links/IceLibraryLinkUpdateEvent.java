/*
 * Carries keyed data to validateLinks; addData with an existing key replaces the earlier value.
 */
package com.dalmedex.icebox.icecore.libraries.system.links;

import java.util.HashMap;

public class IceLibraryLinkUpdateEvent {
	
	private HashMap<String, Object> map;
	
	public IceLibraryLinkUpdateEvent(){
		map = new HashMap<>();
	}

	public Object getData(String key){
		return(map.get(key));
	}
	
	public void addData(String key, Object data){
		map.put(key,data);
	}
}
