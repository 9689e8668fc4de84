/*
 * Keeps an entity's custom library links keyed by library. Raw link rows can be stored first and
 * are resolved against the current solution's library groups on the next read or write.
 */
package com.dalmedex.icebox.icecore.aspects;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icelib.main.custom.CustomLibrary;
import net.lanmerex.icelib.main.custom.CustomLibraryDirectLink;
import net.lanmerex.icelib.main.custom.CustomLibraryGroup;
import net.lanmerex.icelib.main.custom.CustomLibraryLinkObject;

public class CustomLibraryLinkContainer {
	
	private HashMap<CustomLibrary, CustomLibraryLinkObject> currentLibraryLinks = new HashMap<CustomLibrary, CustomLibraryLinkObject>();
	/**
	 * Each row holds a type id, a library id, an entity key and a link id, at indexes 0 to 3. The
	 * rows stay pending until a public read or write resolves them.
	 */
	private List<String[]> tempLinkData = null;
	
	private List<CustomLibraryGroup> getCustomLibraryGroups() {
		return IceBoxApp.getCurrentSolution().getCustomLibraryGroups();
	}
	
	/**
	 * Rows whose library cannot be found are dropped. A later row for the same library overwrites
	 * an earlier one. Clearing the list makes resolution happen once per setTempLinkData call.
	 */
	private void restoreTempLinks() {
		if (tempLinkData != null) {
			List<CustomLibraryGroup> libraryList = getCustomLibraryGroups();
			for (String[] dataArray : tempLinkData) {
				CustomLibrary currentLibrary = findCustomLibrary(libraryList, dataArray[0], dataArray[1]);
				if (currentLibrary != null) {
					String entityKey = dataArray[2];
					String linkID = dataArray[3];
					CustomLibraryDirectLink libraryLink = new CustomLibraryDirectLink(currentLibrary, entityKey, linkID);
					currentLibraryLinks.put(currentLibrary, libraryLink);
				}
			}
		}
		
		tempLinkData = null;
	}
	
	/**
	 * Checks groups whose current type id matches, and keeps going to later groups of that type
	 * until one contains the library id. It returns null if none does, or if the list is null.
	 */
	private CustomLibrary findCustomLibrary(List<CustomLibraryGroup> libraryList, String typeID, String libraryID) {
		CustomLibrary result = null;
		if ( libraryList != null ) {
			for (CustomLibraryGroup libraryGroup : libraryList) {
				if (libraryGroup.getCurrentType().getId().equals(typeID)) {
					result = libraryGroup.getCustomLibrary(libraryID);
					if (result != null) {
						break;
					}
				}
			}
		}
		
		return result;
	}

	public Collection<CustomLibraryLinkObject> getCurrentLinks() {
		restoreTempLinks();
		
		// This is the map's live values view, so later adds and removes show through it.
		return currentLibraryLinks.values();
	}

	public void addLibraryLink(CustomLibrary library, CustomLibraryLinkObject object) {
		restoreTempLinks();
		
		currentLibraryLinks.put(library, object);
	}

	public CustomLibraryLinkObject removeLibraryLink(CustomLibraryLinkObject object) {
		restoreTempLinks();
		
		// Removing through the values view drops one mapping whose value equals the object. It
		// returns that object, or null when nothing matched.
		CustomLibraryLinkObject removedObject = currentLibraryLinks.values().remove(object) ? object : null;
		return removedObject;
	}
	
	public void setTempLinkData(ArrayList<String[]> linkComps) {
		tempLinkData = linkComps;
	}
	
}
