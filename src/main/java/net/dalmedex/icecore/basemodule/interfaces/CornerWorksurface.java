package net.dalmedex.icecore.basemodule.interfaces;

/**
 * Marker interface for now.  Will need to extend when you need to draw green verts and timestamp psdocs. Also when you
 * write anything involving CW specific logic like Corner Worksurface Breaks (See CornerWorksurfaceBreak*)
 *
 */

public interface CornerWorksurface extends TransformableInterface 
{

}
