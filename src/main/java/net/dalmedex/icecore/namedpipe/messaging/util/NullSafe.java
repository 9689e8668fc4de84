package net.dalmedex.icecore.namedpipe.messaging.util;

/**
 * Equality and hash helpers that accept null references.
 */
public final class NullSafe {

	private NullSafe() {
	}

	/**
	 * @return true when both are null, or when both are non-null and equal
	 */
	public static boolean equals(Object a, Object b) {
		if (a == b) {
			return true;
		}
		if (a == null || b == null) {
			return false;
		}
		return a.equals(b);
	}

	/**
	 * @return 0 for null, otherwise the object's hash code
	 */
	public static int hashCode(Object o) {
		return o == null ? 0 : o.hashCode();
	}
}
