/*
 * Forwards each transform widget move vector unchanged to the TransformWidgetTweakerCommand picked
 * through getTweakerCommandClass.
 */
package com.dalmedex.icebox.icecore.tweaker;

import javax.vecmath.Vector3d;

public class TransformTweakerActionImpl extends AbstractTweakerAction<TransformWidgetTweakerCommand> implements TransformTweakerAction
{
    @Override
    public void moved(Vector3d vector3d)
    {
        getTweakerCommand().moved(vector3d);
    }

    @Override
    protected Class<TransformWidgetTweakerCommand> getTweakerCommandClass()
    {
        return TransformWidgetTweakerCommand.class;
    }


}
