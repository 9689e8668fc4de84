/*
 * Action interface that reports a transform widget move as a vector.
 */
package com.dalmedex.icebox.icecore.tweaker;

import javax.vecmath.Vector3d;

public interface TransformTweakerAction extends TweakerAction
{
    void moved(Vector3d vector3d);
}
