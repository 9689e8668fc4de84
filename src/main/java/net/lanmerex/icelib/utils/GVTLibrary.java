package net.lanmerex.icelib.utils;

import java.io.PrintStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.JList;

import org.apache.log4j.Logger;

/**
 * This is a container class for all the GVT Objects.  When the application requires a GVT object, it will 
 * first ask this class if one has already been loaded... if so, it will be passed back and reused before
 * reloading the same GVT object from disk.
 * 
 */
public class GVTLibrary {
	// make a logger
	private static Logger 				logger = Logger.getLogger(GVTLibrary.class);
	// Map of objects
	private static Map<String, IceGVTObject> objects = new HashMap<String, IceGVTObject>();
	
	/**
	 * Get and GVT object out of the collection...
	 * @param name
	 * @return
	 */
	public static IceGVTObject getGVTObject(String name){
		// try to get the GVT object that has this name...
		IceGVTObject returnValue = objects.get(name);
		
		// On a miss a new object is built and stored, so later calls with the same name get this
		// same instance.
		if (returnValue == null){
			// create the new GVT Object
			returnValue = new IceGVTObject(name);
			// add it to the collection
			objects.put(name, returnValue);
		}
		// return the object
		return returnValue;
	}
	
	// clear the GVT Library
	public final static void clearLibrary(){
		// get all the ICE GVT Objects out of the library and clean them up.. (dispose of their delicious innards)
		Iterator iterator = objects.keySet().iterator();
		
		// loop through the keyset and get all the bads
		while (iterator.hasNext()) {
			// get the key
			String key = (String) iterator.next();
			// get the object that relates to this key
			IceGVTObject object = objects.get(key);
			// Each cached object is cleaned up before the map is emptied.
			object.cleanup();
		}
		// After this, getGVTObject builds fresh objects for every name.
		objects.clear();
	}
	
	public final static void clearGVTObject(String name){
	}

	public final static void populateJList(JList list){
		new Vector();
	}

	public final static void printDebug(PrintStream printer){
		Iterator iterator = objects.keySet().iterator();
		// flow through the keyset and get all the bads
		while (iterator.hasNext()) {
			// get the key
			String key = (String) iterator.next();
			// get the object that relates to this key
			IceGVTObject object = objects.get(key);
		}
	}
}
