package net.lanmerex.utilities;

/**
 * Two values kept together. Both fields are public and may be changed in place. Two pairs are
 * equal when both of their values are equal, so a pair can serve as a map key.
 */
public class Pair<A, B> {

	public A first;
	public B second;

	public Pair() {
	}

	public Pair(A first, B second) {
		this.first = first;
		this.second = second;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof Pair)) {
			return false;
		}
		Pair<?, ?> other = (Pair<?, ?>) obj;
		return (first == null ? other.first == null : first.equals(other.first))
				&& (second == null ? other.second == null : second.equals(other.second));
	}

	@Override
	public int hashCode() {
		int hash = (first == null) ? 0 : first.hashCode();
		return 31 * hash + ((second == null) ? 0 : second.hashCode());
	}

	@Override
	public String toString() {
		return "(" + first + ", " + second + ")";
	}
}
