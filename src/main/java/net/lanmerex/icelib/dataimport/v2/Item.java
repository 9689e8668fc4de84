/*
 * Holds one imported entry's description, option group, attribute map, comment and child names,
 * each starting empty.
 */
package net.lanmerex.icelib.dataimport.v2;

import java.util.HashMap;
import java.util.Vector;

public class Item {
	protected String productDescription = "";
	protected String optionGroup = "";
	protected HashMap<String, String> attributes = new HashMap<>();
	protected String comment = "";
	protected Vector<String> refChildNames = new Vector<String>();
}
