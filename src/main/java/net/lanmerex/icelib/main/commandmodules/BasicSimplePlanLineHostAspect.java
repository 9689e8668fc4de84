package net.lanmerex.icelib.main.commandmodules;

import com.dalmedex.icebox.icecore.iceblender.importing.generic.ImportedModelContainer;
import com.dalmedex.icebox.icecore.iceblender.importing.generic.LineData;
import com.dalmedex.icebox.icecore.kingmaker.entity.ImportedModelContainerEntity;

import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;

import net.lanmerex.icebox.canvas2d.Ice2DGroupedLinesNode;
import net.lanmerex.icebox.canvas2d.Ice2DNode;
import net.lanmerex.icelib.main.TransformableEntity;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Paintable;

public class BasicSimplePlanLineHostAspect implements

        SimplePlanLineHostAspect {

    private TransformableEntity ent;

    /**
     * Leaves the entity unset; isEnabled then returns false.
     */
    public BasicSimplePlanLineHostAspect() {
    }

    public BasicSimplePlanLineHostAspect(TransformableEntity ent) {
        //reference entity that is linked to this aspect

        this.ent = ent;
    }

    @Override
    public List<? extends SimplePlanLine> getSelectedLines() {

        ArrayList<SimplePlanLine> lines = new ArrayList<SimplePlanLine>();

        Ice2DNode node = ent.getIce2DNode();

        // A missing node or any other 2D node type gives an empty list rather than null.
        if (node != null && node instanceof Ice2DGroupedLinesNode) {

            Ice2DGroupedLinesNode glNode = (Ice2DGroupedLinesNode) node;

            List<LineData> selected = glNode.getSelectedLines();

            for (LineData ld : selected) {

                // The endpoints are copied before transforming, so the points of the selected
                // LineData stay unchanged.
                Point3f p1 = new Point3f(ld.getP1());

                Point3f p2 = new Point3f(ld.getP2());

                // The world-space matrix is fetched again for each line; for example, a
                // translation by (10,0,0) maps p1 (1,2,0) to (11,2,0).
                Matrix4f transform = ent.getTransformMatrix(Paintable.PaintingTransform.worldSpace);

                transform.transform(p1);

                transform.transform(p2);

                // Fresh copies are captured by the anonymous line, so later changes to p1 or p2 do
                // not reach it; the getters return these captured objects directly.
                final Point3f finalP1 = new Point3f(p1);
                final Point3f finalP2 = new Point3f(p2);

                SimplePlanLine spl = new SimplePlanLine() {

                    @Override
                    public Point3f getStartPoint3f() {

                        return finalP1;
                    }

                    @Override
                    public Point3f getEndPoint3f() {

                        return finalP2;
                    }

                    // The line holds nothing that needs releasing, so destroy does no work.
                    @Override
                    public void destroy() {

                        // do nothing
                    }
                };
                lines.add(spl);
            }
        }

        return lines;
    }

    @Override
    public boolean isEnabled() {

        //this is enabled if we are linked to an entity that happens to be an ImportedModelContainer

        if (ent != null && ent instanceof ImportedModelContainerEntity) {

            // Enabled only when the container exists and has raw 2D line data; whether any line is
            // selected is not checked.
            ImportedModelContainer imc = ((ImportedModelContainerEntity) ent).getModelContainer();

            return imc != null && imc.getRawLineDataFor2D() != null;
        }

        return false;
    }

}
