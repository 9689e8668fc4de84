/*
 * 2D line node drawn for a light between two points in the asset's world space, hidden while
 * unselected. Selection recolors it red when selected and gray otherwise, so the first setSelected
 * call replaces the constructor's color. draw2D adds it to a container at most once, and destroy2D
 * detaches it.
 */
package net.dalmedex.icebox.icerender;

import java.awt.Color;

import javax.vecmath.Point3f;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DLineNode;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TransformableEntity;

public class IceRender2DLineLight extends Ice2DLineNode {
	public IceRender2DLineLight(final String id, final TransformableEntity assetToTransform, final Point3f start, final Point3f end, final Color color) {
		super(id, assetToTransform, assetToTransform.getEntWorldSpaceMatrix(), start, end);
		setColor(color);
		setUnSelectedVisible(false);
		setLineThickness(2);
		setVisible(true);
	}
	
	@Override
	public void setSelected(boolean b) {
		super.setSelected(b);
		if (b) {
			this.setColor(Color.red);
		} else {
			this.setColor(Color.gray);
		}
	}

	public void draw2D(int lod, Ice2DContainer node, SolutionSetting settings) {
		if (!node.containsNode(this)) {
			node.add(this);
		}
	}
	
	public void destroy2D() {
		removeFromParent();
	}
}
