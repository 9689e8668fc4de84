/*
 * Tweaker data carrying a 4x4 transform matrix. The matrix is stored as the float array produced
 * by SceneGraphTransmitter and converted back to a Matrix4f on each read.
 */
package com.dalmedex.icebox.icecore.tweaker;

import com.dalmedex.icebox.engine3d.SceneGraphTransmitter;

import javax.vecmath.Matrix4f;

import net.dalmedex.icecore.namedpipe.messaging.command.forged.annotation.ForgedComplexElement;

public class TransformTweakerData extends TweakerData
{

    @ForgedComplexElement
    private float[] transform;

    public Matrix4f getTransform() {
        return SceneGraphTransmitter.getlMatrixFromArray(transform);
    }

    public void setTransform(Matrix4f transform) {
        this.transform = SceneGraphTransmitter.getMatrixArray(transform);
    }




}
