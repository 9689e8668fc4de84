package com.dalmedex.icebox.icecore.dimensions;

import com.dalmedex.icebox.icecore.aspects.IceAspect;
import com.dalmedex.icebox.icecore.aspects.IceAspectInitialization;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.util.Collection;

import net.lanmerex.icebox.canvas2d.Ice2DRootNode;
import net.lanmerex.icelib.main.SolutionSetting;

/** All IceAspects that are logically aligned in solution must implement this interface for generic access. **/
public abstract interface IceAlignmentAspect extends IceAspect, IceAspectInitialization {
    /***
     * Return whether the IceAlignmentAspect's host should be 'aligned'.
     * @return True if the object should lock, false if it isn't.
     */
    public boolean canBeAligned();

    /***
     * Return whether the IceAlignmentAspect's host can be referenced.
     * @return True if the object should be a reference, false if it isn't.
     */
    public boolean canBeReferenced();

    /***
     * Gets the alignment points of an entity in world coordinates.
     */
    public Collection<AlignmentPoint> getAlignmentPoints();

    /***
     * Gets the reference points of an entity in world coordinates.
     */
    public Collection<AlignmentPoint> getReferencePoints();

    /***
     * Returns the object we want to lock, if different from the host.
     */
    public IceEntity getAlignmentObject();

    /***
     * This gets called and must redraw the host right before alignment.
     * Some objects don't actually align themselves but
     * have children that they're aligning, and the children have to be redrawn.
     * 
     * This will default to destroying 2d right now, but some objects will have to actually re-draw
     * the children.
     */
    public void cleanup2DForPreAlignment();

    /**
     * This gets called and must redraw the host right AFTER alignment.
     */
    public void cleanup2DForPostAlignment(Ice2DRootNode rootNode, int phase, SolutionSetting solnSetting);

    /**
     * The default implementation destroys the 2D drawing of ElevationEntity children below the
     * alignment object. The point getters may return null; the default does so for hosts that are
     * not both Measureable and TransformableEntity.
     */
    public void init();

}
