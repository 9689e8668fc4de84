/*
 * Stair-run sub-line built on the incline sub-line. It swaps in a stair solver that splits the run
 * into step segments, and it builds a 3D step and stringer sized from its own dimensions and its
 * parent stair's dimensions. Each solve also writes a per-step length, taken from the parent
 * stair's run and step count. The clone methods make a fresh instance from the same id, type and
 * option, then let the superclass copy the rest.
 */
package net.lanmerex.icelib.archstair;

import javax.vecmath.Point3f;

import net.lanmerex.icebox.ice3dviewer.TriangularStep;
import net.lanmerex.icelib.archincline.ArchInclineSubILine;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeObject;

import org.xith3d.scenegraph.Group;

public class ArchStairSubILine extends ArchInclineSubILine {

    public ArchStairSubILine(String id, TypeObject type, OptionObject opt) {
        super(id, type, opt);
        // Set after the super constructor returns, so once construction ends the field holds this
        // stair-specific solver.
        solver = new ArchStairSubILineSolver(this);
    }

    public Object clone() {
        ArchStairSubILine arch = new ArchStairSubILine(getId(), currentType, currentOption);
        arch = buildClone(arch);
        return arch;
    }

    public ArchStairSubILine buildClone(ArchStairSubILine arch) {
        super.buildClone(arch);
        return arch;
    }

    public EntityObject frameClone(EntityObject parent) {
        ArchStairSubILine arch = new ArchStairSubILine(getId(), currentType, currentOption);
        arch = buildFrameClone(arch, parent);
        return arch;
    }

    public ArchStairSubILine buildFrameClone(ArchStairSubILine arch, EntityObject parent) {
        super.buildFrameClone(arch, parent);
        return arch;
    }

    /**
     * Builds the 3D model of this stair run: a triangular step and its stringer.
     *
     * @return the group holding the 3D representation
     */
    public Group get3DModel() {

        model3D = new Group();
        ArchStairILine parent = (ArchStairILine)getParentILine();

        // The step sits at the far end of this run along x, at the parent's height minus this
        // run's height; for example, a parent Z of 10 and a run Z of 2 put it at z = 8.
        Point3f basePoint = new Point3f(getXDimension(), 0, parent.getZDimension() - getZDimension());

        TriangularStep step = new TriangularStep(getZDimension(), .05f, getYDimension(), basePoint);
        model3D.addChild(step);

        // The stringer height uses the same difference as the step's base z, so the step and
        // stringer line up vertically.
        ArchStairStringer stringer = new ArchStairStringer(parent.getZDimension() - getZDimension(), getXDimension(), parent.getYDimension(), parent.getOffsetFromStringerDepth());
        model3D.addChild(stringer);

        return model3D;
    }

    public void solve() {
        super.solve();
        // Called after super.solve on every solve, so the segment length attribute always reflects
        // the current run and step count.
        validateStairDepth();
    }

    private void validateStairDepth() {
        ArchStairILine archStairILine = (ArchStairILine)getParentByClassRecursive(ArchStairILine.class);
        // parseInt throws NumberFormatException if the step count attribute is not a plain
        // integer.
        int stepCount = Integer.parseInt(archStairILine.getAttributeValueAsString("Arch_Stair_Step_Count"));
        // This is float division, so a step count of 0 yields Infinity or NaN instead of throwing;
        // a run of 120 over 12 steps gives 10.
        float run = getLength() / stepCount;
        getAttributeObject("Arch_Incline_Segment_Length").setCurrentValueAsString(run + "");
    }

    /**
     * The length is the parent stair's Arch_Incline_Run, not this sub-line's own geometry, so
     * every run under one stair reports the same value.
     */
    public float getLength() {
        ArchStairILine parent = (ArchStairILine)getParentByClassRecursive(ArchStairILine.class);
        return parent.getAttributeValueAsFloat("Arch_Incline_Run");
    }

}
