/*
 * Base for import actions that register themselves in a shared static list as they are
 * constructed. Each action splits its semicolon-separated attribute string into cleaned tokens.
 * Callers fetch registered actions by type with getActions and drop the list with cleanup.
 */
package net.lanmerex.icelib.ui.dataEditor.sifimport;

import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

public abstract class Action {
	/**
	 * Shared by all actions. It is null until the first construction and again after cleanup.
	 */
	private static List<Action> actions;

	private String[] attributes;

	public Action(String attributesString) {
		// The list is created lazily, so actions built after cleanup start a fresh list.
		if (actions == null) actions = new LinkedList<Action>();
		actions.add(this);

		List<String> attributesList = new LinkedList<String>(); 
		// StringTokenizer skips empty tokens and "~" characters are removed, so " x~ ;; y " yields
		// the two attributes "x" and "y".
		StringTokenizer tokens = new StringTokenizer(attributesString, ";");

		while (tokens.hasMoreTokens()) {
			String token = tokens.nextToken();
			token = token.replaceAll("~", "");
			token = token.trim();
			attributesList.add(token);
		}
		attributes = attributesList.toArray(new String[0]);
	}
	
	public String getAttribute(int index) { return attributes[index]; }
	public int getTotalAttributes() { return attributes.length; }
	
	public static <T> List<T> getActions(Class<T> clazz) {
		List<T> actionsList = new LinkedList<T>();
		if (actions != null)
			for (Action action : actions) 
				if (clazz.isAssignableFrom(action.getClass())) actionsList.add((T)action);
		return actionsList;
	}
	
	public static void cleanup() { actions = null; }
}
