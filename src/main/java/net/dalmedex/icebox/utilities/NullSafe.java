package net.dalmedex.icebox.utilities;

/**
 * equals and hashCode that accept null.
 */
public final class NullSafe {

    private NullSafe() {
    }

    /**
     * True when both are null, or both are not null and a.equals(b).
     */
    public static boolean equals(Object a, Object b) {
        if (a == null)
            return b == null;
        return b != null && a.equals(b);
    }

    /**
     * 0 for null, otherwise the object's hash code.
     */
    public static int hashCode(Object o) {
        return o == null ? 0 : o.hashCode();
    }
}
