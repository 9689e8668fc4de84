/*
 * Builds and tears down an elevation view of one entity: a model node plus a text label, both
 * added to a 2D container. draw2DElevation creates the pair once, and only when no model node
 * exists yet and the model group has children. destroy2DElevation detaches both nodes and clears
 * the fields, so the next draw builds them again. destroy also drops the entity and model
 * references, after which draw2DElevation does nothing. draw2D, cutFromTree2D and destroy2DAsset
 * have empty bodies.
 */
package net.dalmedex.icecore.basemodule.baseclasses.utilities;

import java.awt.Color;
import java.awt.Font;

import javax.vecmath.Point3f;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DCubeNode;
import net.lanmerex.icebox.canvas2d.Ice2DModelNode;
import net.lanmerex.icebox.canvas2d.Ice2DPaintableNode;
import net.lanmerex.icebox.canvas2d.Ice2DTextNode;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TransformableEntity;

import org.xith3d.scenegraph.Group;

public class BasicModelElevation implements Painter
{
	private net.lanmerex.icebox.canvas2d.Ice2DModelNode node2D;

	private TransformableEntity entity;

	private Group model;
	
	private Ice2DCubeNode boundNode;

	private Ice2DTextNode textNode;
	
	private String layerName;

	public BasicModelElevation(TransformableEntity entity,
							   Group model,
							   String layerName)
	{
		super();
		this.entity = entity;
		this.model = model;
		this.layerName = layerName;
	}
	
	public void cutFromTree2D()
	{
	}
	
	public void destroy2DAsset()
	{
	}

	public void destroy()
	{
		destroy2DElevation();
		destroy2DAsset();
		entity = null;
		model = null;
	}

	public void destroy2DElevation()
	{
		if(node2D != null)
		{
			node2D.removeFromParent();
			node2D = null;
		}
		if(textNode != null)
		{
			textNode.removeFromParent();
			textNode = null;
		}
	}

	public void draw2DElevation(int z,
								Ice2DContainer container,
								SolutionSetting settings,
								int bufferAmount)
	{
		// The node2D null check makes repeated calls no-ops until destroy2DElevation runs. A null
		// or childless model group skips drawing entirely.
		if(node2D == null && model != null && model.getChildren().size() > 0)
		{
			// A null layer name falls back to "Elevation Selection".
			node2D = new Ice2DModelNode(layerName == null ? "Elevation Selection" : layerName, entity, entity.getEntWorldSpaceMatrix(), model, bufferAmount);
			container.add(node2D);
			int margin = 5;
			Point3f transformedPoint = entity.getGeometricCenterPointLocal();
			if(transformedPoint == null)
			{
				// Fallback label point when the entity reports no geometric centre. margin / 2 is
				// integer division (5 / 2 = 2), so a height of 100 gives y = 48.
				transformedPoint = new Point3f(1.5f, entity.getHeight() / 2 - margin / 2, 0);
			}
			// Moves the label left by half the entity width; a centre x of 10 with width 8 gives x
			// = 6.
			transformedPoint = new Point3f(transformedPoint.x - entity.getWidth()/2, transformedPoint.y, transformedPoint.z);
			Ice2DTextNode text = new Ice2DTextNode("Elevation Selection", entity, entity.getEntWorldSpaceMatrix(), entity.getMultiTags(settings), entity.isSelected() ? Color.red : Color.blue, transformedPoint);
			text.setFont(new Font("Arial", Font.PLAIN, entity.getSolution().getTagFontSize()));
			container.add(text);
			// Kept so destroy2DElevation can detach the label as well as the model node.
			textNode = text;
		}
	}

	public void draw2D(int width,
					   Ice2DContainer container,
					   SolutionSetting settings)
	{
	}

	/**
	 * Returns only the model node, which is null before the first successful draw and after
	 * destroy2DElevation.
	 */
	public Ice2DPaintableNode getIce2DNode()
	{
		return node2D;
	}
}
