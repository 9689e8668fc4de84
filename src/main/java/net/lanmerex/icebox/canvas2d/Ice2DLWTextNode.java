/*
 * Draws a TextEntity's string through a transform built from the projection, the model transform,
 * optional pseudo translate and rotate matrices and the node's world-space matrix, which are
 * inherited from Ice2DPaintableNode. While drawing it measures the text with the entity's font. It
 * then passes that size to the entity and to the node's bounds and recomputes the world shape.
 */
package net.lanmerex.icebox.canvas2d;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;

import net.lanmerex.icebox.iceoutput.core.IceOutputModel;
import net.lanmerex.icelib.main.TextEntity;
import net.lanmerex.utilities.MathUtilities;

public class Ice2DLWTextNode extends Ice2DPaintableNode {

	private TextEntity entity;
	
    /**
     * Zero until a paint measures non-empty text, and kept from the last such paint after that.
     */
    private float width;
    private float height;
    
	public Ice2DLWTextNode(String name, TextEntity textEntity, Matrix4f m) {
		super(name,textEntity,m);
		entity = textEntity;
		width = 0;
		height = 0;
	}

	public void paint(Graphics2D g2d, Transform3D projection, Matrix4f modelTrans, byte level) {
		if(entity == null) return;
		
		if(isVisible() &&
					(entity.isInView(Render2D.viewRect) &&
					 !entity.isTooSmall(projection)) || entity.isSelected()) {

			// Saved transform, font and color are set back at the end so the Graphics2D is left as
			// the caller passed it.
			AffineTransform cache = g2d.getTransform();
			Font f = g2d.getFont();
			Color c = g2d.getColor();



			AffineTransform graphicsTransform = new AffineTransform();

			projection.get(paintMatrix);

			if(modelTrans != null) paintMatrix.mul(modelTrans);

			if(isPseudoMoveable()) {
				paintMatrix.mul(pseudoTranslateMatrix);
			}

			// A point is pseudo-rotated first, then placed by worldSpaceMatrix, then
			// pseudo-translated, so rotation turns the text about its own origin.
			paintMatrix.mul(worldSpaceMatrix);

			if(isPseudoRotatable()) {
				paintMatrix.mul(pseudoRotateMatrix);
			}

			MathUtilities.setAffineTransform(graphicsTransform, paintMatrix);
			
				if(entity != null && entity.getText().length() > 0) {
					// Measures the whole string, line breaks included, with the entity's font
					// rather than the Graphics2D's current one.
					Rectangle2D r =  entity.getFont().getStringBounds(entity.getText(), g2d.getFontRenderContext());
					width = (float) r.getWidth();
					height = (float) r.getHeight();
					g2d.transform(graphicsTransform);
					// Flip y so the text is not drawn upside down
					g2d.scale(1,-1);
					
					if(entity.isSelected() && !IceOutputModel.isPlotGraphics(g2d)) {
						g2d.setColor(entity.getSelectedColor());
					}else {
						g2d.setColor(entity.getFontColor());
					}
						
					g2d.setFont(entity.getFont());
	
					if(entity.getText().contains("\n")) {
						// Each further line moves down by the font's point size: a 12-point font
						// puts lines at y = 0, 12, 24.
						int y = 0;
						String[] lines = entity.getText().split("\n");
						for(int x = 0; x < lines.length; x++) {
							g2d.drawString(lines[x], 0, y);
							y += g2d.getFont().getSize();
						}
					}else {
						g2d.drawString(entity.getText(), 0, 0);
					}
					
					
				}
				
					// Runs even for empty text, passing on the last measured size, or zero if none
					// was ever measured.
					entity.updateBounds(width, height);
					
					
					setBounds(new Rectangle2D.Float(0,0,width,height));
					
					calcWorldShape(modelTrans);

			g2d.setFont(f);
			g2d.setColor(c);
			g2d.setTransform(cache);
		}
	}


	public String toString() {
		return "TextNode... " + super.toString() + " Text: " + entity.getText();
	}


	public float getWidth() {
		return width;
	}


	public float getHeight() {
		return height;
	}

}
