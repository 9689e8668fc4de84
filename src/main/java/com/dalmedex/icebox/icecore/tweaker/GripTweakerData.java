/*
 * Carries the grip set and the host's bounding box corners, plus the inherited transform, as
 * forged message content. Points are kept as x,y,z float arrays and rebuilt on each read.
 */
package com.dalmedex.icebox.icecore.tweaker;

import java.util.HashSet;
import java.util.Set;

import javax.vecmath.Point3f;

import net.dalmedex.icecore.namedpipe.messaging.command.forged.annotation.ForgedComplexElement;
import net.dalmedex.icecore.namedpipe.messaging.command.forged.annotation.ForgedComplexType;

@ForgedComplexType
public class GripTweakerData extends TransformTweakerData {

    @ForgedComplexElement
    private Set<GripData> data = new HashSet<GripData>();

    @ForgedComplexElement
    private float[] min;

    @ForgedComplexElement
    private float[] max;

    public void add(GripData gripData) {
        data.add(gripData);
    }

    /**
     * Returns a copy, so changes made to it do not reach the stored set.
     */
    public Set<GripData> getGripData() {
        return new HashSet<GripData>(data);
    }

    public Point3f getMin()
    {
        return new Point3f(min);
    }

    public void setMin(Point3f min)
    {
        // Copies the coordinates, so later changes to the passed point are not seen.
        this.min = new float[]{min.x, min.y, min.z};
    }

    public Point3f getMax()
    {
        return new Point3f(max);
    }

    public void setMax(Point3f max)
    {
        this.max = new float[]{max.x, max.y, max.z};
    }
}
