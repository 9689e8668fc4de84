package net.lanmerex.icebox.canvas2d;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;

import net.lanmerex.icebox.iceoutput.core.IceOutputModel;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.utilities.MathUtilities;

/** Text node that paints each line of its text on its own row. */
public class Ice2DMultipleTextNode extends Ice2DTextNode {
	private static float gap = 2;
	/**
	 * Filled only by calculateBounds and read by drawString, so bounds must be calculated before
	 * the first paint.
	 */
	private String[] splitStrings = null;


	public Ice2DMultipleTextNode(String layerId, TransformableEntity entity, Matrix4f worldSpaceMatrix, String text) {
		super(layerId, entity, worldSpaceMatrix, text);
	}
	public Ice2DMultipleTextNode(String layerId, TransformableEntity entity, Matrix4f worldSpaceMatrix, String text, Color color) {
		super(layerId, entity, worldSpaceMatrix, text, color);
	}
	public Ice2DMultipleTextNode(String layerId, TransformableEntity entity, Matrix4f worldSpaceMatrix, String text, Color color, Point3f offset) {
		super(layerId, entity, worldSpaceMatrix, text, color, offset);
	}


	/** we're ignoring lod here because it is cheap to just paint the string... */
	protected void drawString(Graphics2D g, String theText, float offsetX, float offsetY) {
		float textHeight = font.getSize();
		if(showWithWhiteBackground) {
			g.setColor(new Color(255, 0, 0, 0));

			if(!IceOutputModel.isPlotGraphics(g)) {
				// The background is padded by gap on the left, top and right, while its bottom
				// edge stays at offsetY + bounds.height.
				g.fill(new Rectangle2D.Float(offsetX - gap, offsetY - gap, bounds.width + gap * 2, bounds.height + gap));
			}
		}

		if(entity.isSelected() && !IceOutputModel.isPlotGraphics(g)) {
			g.setColor(selectionColor);
		} else {
			g.setColor(color);
		}

		// Nothing is drawn on printer graphics whose transform can't be inverted.
		if(!Render2DPrint.isPrinterGraphics(g) || MathUtilities.isMatrixInvertible(g.getTransform())) {
			for(int counter = 0; counter < splitStrings.length; counter++) {
				// Each row sits one font size below the previous one with no extra spacing, so
				// with a 12 point font the third row is at offsetY + 24.
				g.drawString(splitStrings[counter], offsetX, offsetY + textHeight * counter);
			}
		}
	}



	protected void calculateBounds(Graphics2D g) {
		super.calculateBounds(g);
		// split drops trailing empty strings, so blank lines at the end add no rows or height, and
		// empty text still gives one empty row.
		splitStrings = text.split("\n");	// apparently newline is \n no matter what

		Rectangle2D.Float b = null;	// unfortunately rectangle2d doesn't allow you to determine if it is empty like a shape does

		// Replaces the width from super with the width of the widest row.
		bounds.width = 0;					// this is local to the 2d node right?
		for(int counter = 0; counter < splitStrings.length; counter++) {
			String thisString = splitStrings[counter];
			b  = (Rectangle2D.Float)font.getStringBounds(thisString, g.getFontRenderContext());
			if(b.width > bounds.width) {
				bounds.width = b.width;
			}
		}
		float textHeight = font.getSize();	// is int, but I'm going to cast as float to be consistent
		// Height is font size times row count, so three rows of a 10 point font give 30.
		bounds.height = textHeight * splitStrings.length;
	}
}
