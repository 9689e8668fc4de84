/*
 * Tweaker aspect for grip data that also applies a drag distance to a named grip.
 */
package com.dalmedex.icebox.icecore.tweaker;

public interface IceGripTweakerAspect extends IceTweakerAspect<GripTweakerData> {
    public boolean handleGripResize(String name, float dist);
}
