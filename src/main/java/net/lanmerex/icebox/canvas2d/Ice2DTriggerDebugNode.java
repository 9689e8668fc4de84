/*
 * A paintable node that draws trigger debug graphics from a collection of trigger formatters. At
 * construction, each formatter's debug painter fills one shared map keyed by point, which every
 * painter later receives when drawing. paint builds paintMatrix from the canvas transform, the
 * passed matrix and the node's world matrix, then has each visible formatter's painter draw with
 * that formatter's color.
 */
package net.lanmerex.icebox.canvas2d;

import java.awt.Graphics2D;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;

import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.Point3fCompare;
import net.dalmedex.icecore.basemodule.triggersystem.utils.TriggerDebugPainter;
import net.dalmedex.icecore.basemodule.triggersystem.utils.TriggerFormatter;

public class Ice2DTriggerDebugNode extends Ice2DPaintableNode
{
    private Collection<? extends TriggerFormatter> triggerFormatters;

    private Map<Point3fCompare, Vector<TriggerDebugPainter>> textOffsetMap;

    public static final int LINE_THICKNESS = 3;

    public Ice2DTriggerDebugNode(String name, TransformableEntity entity, Matrix4f mat,
            Collection<? extends TriggerFormatter> triggerFormatters)
    {
        super(name, entity, mat);
        this.triggerFormatters = triggerFormatters;
        // The offset map is built once here and reused by every paint call; nodes start visible.
        this.textOffsetMap = createTextOffsetMap(triggerFormatters);
        this.visible = true;

    }

    private Map<Point3fCompare, Vector<TriggerDebugPainter>> createTextOffsetMap(
            Collection<? extends TriggerFormatter> triggerFormatters)
    {
        Map<Point3fCompare, Vector<TriggerDebugPainter>> textOffsetMapping = new HashMap<Point3fCompare, Vector<TriggerDebugPainter>>();
        for (TriggerFormatter formatter : triggerFormatters)
        {
            formatter.getTriggerDebugPainter().populateTextOffsetMap(textOffsetMapping);
        }
        return textOffsetMapping;
    }

    public void paint(Graphics2D graphics, Transform3D t3d, Matrix4f matrix, byte flags)
    {
        if (visible && triggerFormatters != null)
        {
            // Overwrites paintMatrix on every paint, giving the order t3d × matrix ×
            // worldSpaceMatrix.
            t3d.get(paintMatrix);
            paintMatrix.mul(matrix);
            paintMatrix.mul(worldSpaceMatrix);

            // Only the node's transform is updated; the Graphics2D transform is not changed, and
            // painters get paintMatrix directly.
            MathUtilities.setAffineTransform(transform, paintMatrix);

            for (TriggerFormatter formatter : triggerFormatters)
            {
                if (formatter.isVisible())
                {
                    formatter.getTriggerDebugPainter().paint(textOffsetMap, formatter.getColor(), graphics, paintMatrix);
                }
            }
        }
    }

    @Override
    public String toString()
    {
        return "Trigger Debug Node... " + super.toString();
    }
}
