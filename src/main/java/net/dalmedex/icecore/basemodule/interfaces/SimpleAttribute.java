/*
 * Declares a minimal read-only pair of an identifier string and a value string.
 */
package net.dalmedex.icecore.basemodule.interfaces;

public interface SimpleAttribute {

	public String getID();


	public String getValue();
}
