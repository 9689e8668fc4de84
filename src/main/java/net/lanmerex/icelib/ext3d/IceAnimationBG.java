/*
 * Scene-graph group bound to one Animateable3D. updateAnimation forwards to update3DAnimation, so
 * a null entity fails there.
 */
package net.lanmerex.icelib.ext3d;

import net.lanmerex.icebox.ice3dviewer.Animateable3D;

import org.xith3d.scenegraph.Group;

public class IceAnimationBG extends Group
{
    private Animateable3D animEnt = null;
    public IceAnimationBG(Animateable3D ent)
    {
        animEnt = ent;
    }

    public void updateAnimation()
    {
        animEnt.update3DAnimation();
    }
}
