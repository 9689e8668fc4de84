/*
 * Provides a text node that paints only while the layer it references is visible. shouldDraw looks
 * through the root node's children for the first Ice2DLayerNode whose id equals the reference
 * layer and uses that node's visibility. With no reference layer, or no matching child, the text
 * is drawn.
 */
package net.lanmerex.icebox.canvas2d;

import java.awt.Color;
import java.awt.Graphics2D;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;

import net.lanmerex.icelib.main.TransformableEntity;

public class LayerTextNode extends Ice2DTextNode
{

	private static final long serialVersionUID = 7001907558787542709L;

	private String referenceLayer;

	public LayerTextNode(final String text, final String referenceLayer, final TransformableEntity source, final Matrix4f color, final String position, final Color renderColor)
	{
		super(text, source, color, position, renderColor);
		this.referenceLayer = referenceLayer;
	}

	@Override
	public void paint(final Graphics2D graphics2D, final Transform3D displayTransform, final Matrix4f viewTransform, final byte renderPass)
	{
		if (shouldDraw())
		{
			super.paint(graphics2D, displayTransform, viewTransform, renderPass);
		}
	}

	public boolean shouldDraw()
	{
		boolean shouldDraw = true;
		if (referenceLayer != null)
		{
			Ice2DLayerNode layerNode;
			// Only the root's direct children are checked, not nodes nested below them.
			for (Object object : getRootNode().getChildVector())
			{
				if (object instanceof Ice2DLayerNode)
				{
					layerNode = (Ice2DLayerNode) object;
					if (layerNode.getLayerId().equals(referenceLayer))
					{
						shouldDraw = layerNode.isVisible();
						break;
					}
				}
			}
		}
		return shouldDraw;
	}
}
