/*
 * Tree node whose information text lists the attributes of its user object, read by reflection.
 */
package net.lanmerex.icelib.ui.dataEditor.utility.database.model;

import java.lang.reflect.InvocationTargetException;
import java.util.LinkedList;
import java.util.List;

import net.dalmedex.icebox.dataimport.sif.Attribute;

public class SIFAttributeNode extends SIFTreeNode {
	
	public SIFAttributeNode(Object o) {
		super(o);
	}
	
	
	/**
	 * With attributes a=1 and b=2 on a node labelled X, this returns "Name: X\na: 1\nb: 2"; with
	 * none, the text ends in a single newline after the name.
	 */
	public String getInformation() {
		List<Attribute> attributes = getAttributes();
		String info = "";
		for (Attribute a : attributes)
			info += a.getName() + ": " + a.getValue() + "\n";
		
		// drop the trailing newline, if any
		String temp = super.getInformation() + "\n" + 
			(info.isEmpty() ? "" : info.substring(0, info.length() - 1));
		return temp;
	}
	
	
	public String infoHeading() {
		return "Part Information";
	}


	private List<Attribute> getAttributes() {
		try {
			// The user object's class must have a public no-argument getAttributes method that
			// returns a List of Attribute; any reflection failure caught below prints its stack
			// trace, and the empty list returned leaves only the name in the information.
			List<Attribute> temp = (List<Attribute>)getUserObject().getClass().getMethod("getAttributes").invoke(getUserObject());
			List<Attribute> attributes = new LinkedList<Attribute>();
			for (Attribute a : temp) {
				attributes.add(a);
			}
			return attributes;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		return new LinkedList<Attribute>();
	}
}
