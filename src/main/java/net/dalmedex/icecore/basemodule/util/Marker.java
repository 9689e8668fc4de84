/*
 * A transformable entity that adds no state of its own: cloning, solving and 2D painting all defer
 * to TransformableEntity. Cutting and setImage do nothing. The two-argument constructor fills in
 * the type's default option, and both clone paths build a new Marker from the current id, type and
 * option before the superclass copies the rest.
 */
package net.dalmedex.icecore.basemodule.util;

import java.util.Vector;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;

public class Marker extends TransformableEntity {

    // -----------------------------------------------------------
    // Constructors
    // -----------------------------------------------------------

    public Marker(String id, TypeObject type) {

        // Uses the type's default option, so type must not be null.
        this(id, type, type.getDefaultOption());

    }

    public Marker(String id, TypeObject type, OptionObject opt) {

        super(id, type, opt);

    }

    // -----------------------------------------------------------
    // Clones
    // -----------------------------------------------------------

    public TransformableEntity buildClone(Marker clone) {

        // All copied state comes from the superclass, because Marker has no fields of its own.
        super.buildClone(clone);

        // no additional info needed for clone.

        return clone;

    }

    @Override
    public EntityObject frameClone(EntityObject clone) {

        // no additional info needed for clone.

        return buildFrameClone(new Marker(getId(), getCurrentType(), getCurrentOption()), clone);

    }

    public TransformableEntity buildClone2(Marker clone) {

        super.buildClone2(clone);

        return clone;

    }

    @Override
    public Object clone() {

        // The fresh Marker carries the current type and option, not the ones it was constructed
        // with.
        return buildClone(new Marker(getId(), this.currentType, this.currentOption));

    }

    /**
     * Called by frameClone with a new Marker, which is returned after the superclass fills it.
     */
    public EntityObject buildFrameClone(Marker clone, EntityObject frameClone) {

        super.buildFrameClone(clone, frameClone);

        // no new info needed for frame clone

        return clone;

    }

    // -----------------------------------------------------------
    // CutPoints
    // -----------------------------------------------------------

    @Override
    public void addToCutSolution(Vector pts, Vector appending, Solution cutSolution,
            boolean outerLayer) {

    }

    // -----------------------------------------------------------
    // Generate solution
    // -----------------------------------------------------------

    @Override
    public void solve() {

        super.solve();

    }

    /**
     * Does nothing; images passed here are not stored.
     */
    public void setImage(String imageId, String imagePath) {

    }

    // -----------------------------------------------------------
    // Paint
    // -----------------------------------------------------------

    @Override
    public void draw2D(int paintPass, Ice2DContainer canvas, SolutionSetting settings) {

        super.draw2D(paintPass, canvas, settings);

    }

}
