/*
 * Serializable placeholder for a null value: every instance equals every other, hashes to 0 and
 * prints as NULL.
 */
package net.dalmedex.icecore.basemodule.util;

import java.io.Serializable;

public class Null implements Serializable {
	public static final String NULL_AS_STRING_REPRESENTATION = "NULL";
	private static final long serialVersionUID = -4124720733465966162L;
	
	public Null() {}
	
	/**
	 * The argument is ignored.
	 */
	public Null(String nullAsString) {}
	
	@Override
	public String toString() {
		return NULL_AS_STRING_REPRESENTATION;
	}
	
	@Override
	public boolean equals(Object obj) {
		return((obj != null) && (obj instanceof Null));
	}
	
	@Override
	public int hashCode() {
		return 0;
	}
}
