/*
 * Branch group whose tick advances its piece when that piece is a ProjectionSurface, and otherwise
 * does nothing.
 */
package net.lanmerex.icelib.ext3d;

import net.dalmedex.icecore.basemodule.baseclasses.avcomponents.ProjectionSurface;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Paintable;

public class IceTextureSequenceBG extends IceBranchGroup
{

    private int sequenceDuration=0;
    private ProjectionSurface ps = null;
    
    public IceTextureSequenceBG(Paintable icePiece)
    {
        super(icePiece);
        // The cast is decided once here, so replacing the entity later through setIceEntity does
        // not change what tick advances.
        if(icePiece instanceof ProjectionSurface)
        {
           ps = (ProjectionSurface)icePiece;
        }
    }
    
    
    public void tick()
    {
        if(ps != null)
        {
            ps.tick();
        }
    }
}
