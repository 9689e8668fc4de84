package net.lanmerex.utilities;

public class FloatCompare {

	private float tolerance = .001f;
	
	private float value;
	
	public FloatCompare(float value) {
		this.value = value;
	}
	
	/**
	 * Values within .001 of each other are equal.
	 */
	public boolean equals(Object obj) {
		if (obj != null && obj instanceof FloatCompare) {
			return MathUtilities.isSameFloat(this.value, ((FloatCompare) obj).value, this.tolerance);
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Equality is tolerance based, so every instance shares one hash code to stay consistent with equals.
		return 0;
	}
	
	public float getValue() {
		return this.value;
	}

	@Override
	public String toString() {
		return this.value + "";
	}
	
}
