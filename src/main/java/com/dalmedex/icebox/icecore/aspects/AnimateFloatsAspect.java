package com.dalmedex.icebox.icecore.aspects;

import com.dalmedex.icebox.icecore.entity.IceEntity;
import com.dalmedex.icebox.icecore.entity.MutableTreeNodeEntity;

/**
 * An animate aspect that also keeps a row of articulation values (for example the joint angles of
 * an articulating arm), each starting at zero and changed by steps.
 */
public class AnimateFloatsAspect extends AnimateAspect {

	private final float[] values;

	public AnimateFloatsAspect(int maxStates, int valueCount) {
		super(maxStates);
		this.values = new float[valueCount];
	}

	/**
	 * Adds delta to the value at index.
	 */
	public void addToFloat(int index, float delta) {
		values[index] += delta;
	}

	/**
	 * The values joined by commas, e.g. "0.0,12.5,-3.0".
	 */
	public String getValuesAsString() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < values.length; i++) {
			if (i > 0) {
				sb.append(',');
			}
			sb.append(values[i]);
		}
		return sb.toString();
	}

	/**
	 * Besides the state copied by AnimateAspect, the target gets a copy of the values.
	 */
	@Override
	public void cloneTo(IceEntity newHostEntity) {
		IceAnimateAspect existing = newHostEntity.findAspect(IceAnimateAspect.class);
		AnimateFloatsAspect target;
		if (existing instanceof AnimateFloatsAspect && ((AnimateFloatsAspect) existing).values.length == values.length) {
			target = (AnimateFloatsAspect) existing;
		} else {
			target = new AnimateFloatsAspect(2, values.length);
			((MutableTreeNodeEntity) newHostEntity).putAspect(IceAnimateAspect.class, target);
		}
		super.cloneTo(newHostEntity);
		System.arraycopy(values, 0, target.values, 0, values.length);
	}
}
