/*
 * Draws a text label in a 2D scene through Java2D. The label is placed by combining camera, world,
 * optional pseudo-move and node matrices into one affine transform. Each paint rebuilds the
 * label's bounds from the font and the insert point, then maps those bounds to a screen-space
 * shape and a world-space shape. Text can span several lines split on newline characters: bounds
 * use the widest line and one full-text height per line, while drawing moves down by each drawn
 * line's own height. drawString picks the background, selection or plain color, then places each
 * line by an optional integer alignment code.
 */
package net.lanmerex.icebox.canvas2d;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;

import net.lanmerex.icebox.iceoutput.core.IceOutputModel;
import net.lanmerex.icelib.main.TextEntity;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.Ray;

public class Ice2DTextNode extends Ice2DPaintableNode implements Ice2DExternalContextPaintable {
	private static final long serialVersionUID = 1L;

	/**
	 * When false, paint skips the label while the node is pseudo-transforming;
	 * setMoveOnPseudoTranslate sets it.
	 */
	private boolean pseudoMove = true;

	protected String text;

	/**
	 * calculateBounds rewrites this rectangle in place on every paint, so it has to hold a
	 * rectangle before the first paint; setBounds replaces the object that gets rewritten.
	 */
	protected Rectangle2D.Float bounds;

	protected Color color = Color.black;

	protected Font font = new Font("Tahoma", Font.PLAIN, 10);

	protected Point3f insertPoint;

	protected boolean isCentered = false;

	protected boolean needPseudoMoveMatrices = true;

	protected boolean showWithWhiteBackground = false;

	protected Color backgroundColor = Color.WHITE;

	protected Color selectionColor = Color.red;

	/**
	 * flipYBounds and yBoundsOffset only affect bounds.y when the label is not centered.
	 */
	protected boolean flipYBounds = false;

	protected float yBoundsOffset = 0.0f;

	/**
	 * Null means no alignment shift; otherwise it is one of the codes tested in drawAlignedString,
	 * and codes not listed there also draw at the plain point.
	 */
	private Integer alignment;

	public Ice2DTextNode(String name, TransformableEntity entity, Matrix4f localSpaceMatrix, String text) {
		super(name, entity, localSpaceMatrix);

		this.text = text;

		// Only constructors that chain through this one copy color and font from a TextEntity; the
		// Color constructors keep the given color and the default font.
		if (entity instanceof TextEntity) {
			color = ((TextEntity) entity).getFontColor();
			font = ((TextEntity) entity).getFont();
		}
		this.setInsertPoint(new Point3f());
	}

	public Ice2DTextNode(String name, TransformableEntity entity, Matrix4f localSpaceMatrix, String text, int fontSize) {
		this(name, entity, localSpaceMatrix, text);
		// Replaces any font read from the entity with a plain font of the given size, keeping the
		// entity color.
		this.font = new Font("Tahoma", Font.PLAIN, fontSize);
	}

	public Ice2DTextNode(String name, TransformableEntity entity, Matrix4f localSpaceMatrix, String text, Color color) {
		super(name, entity, localSpaceMatrix);

		this.text = text;

		this.color = color;
		this.setInsertPoint(new Point3f());
	}

	public Ice2DTextNode(String name, TransformableEntity entity, Matrix4f localSpaceMatrix, String text, Color color,
			Point3f insertPoint, int alignment2) {
		this(name, entity, localSpaceMatrix, text, color);
		this.setInsertPoint(insertPoint);
		// Stored boxed; drawAlignedString compares it with int codes, which unboxes it.
		this.alignment = alignment2;
	}

	public Ice2DTextNode(String name, TransformableEntity entity, Matrix4f localSpaceMatrix, String text, Color color,
			Point3f insertPoint, int alignment2, int fontSize) {
		this(name, entity, localSpaceMatrix, text, color);
		this.setInsertPoint(insertPoint);
		this.alignment = alignment2;
		this.font = new Font("Tahoma", Font.PLAIN, fontSize);
	}

	public Ice2DTextNode(String name, TransformableEntity entity, Matrix4f localSpaceMatrix, String text, Color color,
			Point3f insertPoint) {
		this(name, entity, localSpaceMatrix, text, color);
		this.setInsertPoint(insertPoint);
	}

	public void setMoveOnPseudoTranslate(boolean b) {
		pseudoMove = b;
	}

	public void paint(Graphics2D g, Transform3D cameraTransform, Matrix4f worldSpaceMatrix, byte paintPass) {
		// With setMoveOnPseudoTranslate(false), the label stays hidden for as long as a
		// pseudo-transform is in progress.
		if (isVisible() && (pseudoMove || !isPseudoTransforming())) {
			if (net.lanmerex.icebox.iceoutput.core.IceOutputModel.forPlotAndExcluded(g, this)) {
				return;
			}
			
			// Get a paint matrix
			cameraTransform.get(paintMatrix);

			// Apply the world space to camera space transform
			paintMatrix.mul(worldSpaceMatrix);

			// Apply our local transform matrices
			if (needPseudoMoveMatrices) {
				// With this order, points are pseudo-rotated first, then mapped by the node
				// matrix, then pseudo-translated; calcWorldShape repeats the same order so both
				// shapes agree.
				paintMatrix.mul(pseudoTranslateMatrix);
				paintMatrix.mul(this.worldSpaceMatrix);
				paintMatrix.mul(pseudoRotateMatrix);
			} else {
				paintMatrix.mul(this.worldSpaceMatrix);
			}

			MathUtilities.setAffineTransform(transform, paintMatrix);

			Color oldColor = g.getColor();

			// Null or empty text, or a font at or under 0.1 points, draws nothing and leaves the
			// previous bounds and shapes unchanged.
			if (text != null && text.length() > 0 && font.getSize2D() > 0.1f) {
				AffineTransform oldTransform = (AffineTransform) g.getTransform().clone();

				// Flips the Y axis before drawing; because of this flip, insertion y values are
				// negated wherever the string is placed.
				transform.concatenate(AffineTransform.getScaleInstance(1.0, -1.0));
				g.transform(transform);

				// Bounds are refreshed before the shapes below are derived from them, so both
				// shapes follow the current text and font.
				calculateBounds(g);
				
				if (entity instanceof TextEntity) {
					entity.calculate();
				}

				// Update our transformed shape
				transformedBoundingShape = MathUtilities.getTransformedShape(transform, bounds);

				// Uses the world matrix passed in, without the camera, so the world shape does not
				// depend on the view.
				calcWorldShape(worldSpaceMatrix);

				Font oldFont = g.getFont();
				g.setFont(font);
				Composite oldAlpha = g.getComposite();

				if (entity.isSelected() && isSelectable()) {
					g.setComposite(selectedAlpha);
				} else {
					g.setComposite(unselectedAlpha);
				}

				if (this.isCentered) {
					// Example: insert point (10, 5) with 40 by 12 bounds draws at (-10, -11),
					// truncated to integers, shifting the text by half its size.
					drawString(g, text, (int) (insertPoint.x - bounds.getWidth() * 0.5), (int) (-insertPoint.y - bounds
							.getHeight() * 0.5));
				} else {
					drawString(g, text, insertPoint.x, -insertPoint.y);
				}

				g.setFont(oldFont);
				// Transform and composite are restored here, and color after the block, so color
				// is reset even when no text is drawn.
				g.setTransform(oldTransform);
				g.setComposite(oldAlpha);
			}

			g.setColor(oldColor);
		}
	}

	public Rectangle2D.Float getBounds() {
		return bounds;
	}

	public void setBounds(Rectangle2D.Float bounds) {
		this.bounds = bounds;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	public Shape getTransformedShape() {
		return transformedBoundingShape;
	}

	public void setTransformedShape(Shape transformedShape) {
		this.transformedBoundingShape = transformedShape;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	public Color getColor() {
		return color;
	}

	@Override
	public String toString() {
		return "TextNode... Text: " + text + "  " + super.toString();
	}

	public Font getFont() {
		return font;
	}

	public void setFont(Font font) {
		this.font = font;
	}

	public void setCentered(boolean isCentered) {
		this.isCentered = isCentered;
	}

	public Point3f getInsertPoint() {
		return insertPoint;
	}

	public void setInsertPoint(Point3f insertPoint) {
		this.insertPoint = insertPoint;
	}

	public void setNeedPseudoMoveMatrices(boolean needPseudoMoveMatrices) {
		this.needPseudoMoveMatrices = needPseudoMoveMatrices;
	}

	public void showWithWhiteBackground(boolean showBackground) {
		this.showWithWhiteBackground = showBackground;
	}

	public Color getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(Color backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	/**
	 * Same matrix order as paint but without the camera, so the result is in world space;
	 * worldShapeTransform and worldBoundingShape are rebuilt on each call.
	 */
	protected void calcWorldShape(Matrix4f worldSpaceMatrix) {
		worldShapeMatrix.setIdentity();
		worldShapeMatrix.mul(worldSpaceMatrix);

		if (needPseudoMoveMatrices) {
			// Apply our local transform matrices
			worldShapeMatrix.mul(pseudoTranslateMatrix);
			worldShapeMatrix.mul(this.worldSpaceMatrix);
			worldShapeMatrix.mul(pseudoRotateMatrix);
		} else {
			worldShapeMatrix.mul(this.worldSpaceMatrix);
		}

		MathUtilities.setAffineTransform(worldShapeTransform, worldShapeMatrix);
		worldBoundingShape = MathUtilities.getTransformedShape(worldShapeTransform, bounds);
	}

	protected void drawString(Graphics2D g, String text, float x, float y) {
		// The background rectangle pads 2 units on the left, right and top, and its top sits half
		// the bounds height above y.
		if (showWithWhiteBackground) {
			g.setColor(backgroundColor);
			// On plot graphics the background color is set but nothing is filled, and the
			// selection color is skipped, so plots use the plain color.
			if (!IceOutputModel.isPlotGraphics(g)) {
				g.fill(new Rectangle2D.Float(x - 2, (float) (y - bounds.getHeight() * 0.5 - 2), bounds.width + 4,
						bounds.height + 2));
			}
		}
		if (
				entity.isSelected() 
				&& isSelectable() 
				&& !IceOutputModel.isPlotGraphics(g)) {
			g.setColor(selectionColor);
		} else {
			g.setColor(color);
		}

		drawAlignedStringWithLineBreaks(g, text, x, y);
	}

	/**
	 * Each line is drawn one line height below the last. substring(index) keeps the newline and
	 * trim() strips it: "A\nB" draws "A", then "B". Trim also drops leading spaces of the next
	 * line and collapses blank lines.
	 */
	private void drawAlignedStringWithLineBreaks(Graphics2D g, String text, float x, float y) {
		int newLine = (int) '\n';
		int index = text.indexOf(newLine);
		while (index != -1) {
			String line = text.substring(0, index);
			drawAlignedString(g, line, x, y);
			// y grows by the measured height of the line just drawn, so each following line sits
			// below it.
			y += font.getStringBounds(line, g.getFontRenderContext()).getHeight();
			text = text.substring(index);
			text = text.trim();
			index = text.indexOf(newLine);
		}
		drawAlignedString(g, text, x, y);
	}

	private void drawAlignedString(Graphics2D g, String text, float x, float y) {
		// Middle adds half the string height to y and lower adds the full height; leftX subtracts
		// half the width, rightX the full width, and ctrX leaves x as is.
		Rectangle2D.Float stringBounds = (Rectangle2D.Float) font.getStringBounds(text, g.getFontRenderContext());
		float width = (float) stringBounds.getWidth();
		float height = (float) stringBounds.getHeight();
		float lowerY = y+height;
		float middleY = y+height/2;
		float upperY = y;
		float ctrX = x;
		float leftX = x - (width / 2);
		float rightX = x - (width);

		// Codes 2 and 14 give the same position; null and any unlisted code draw at the unshifted
		// point.
		if (alignment == null)
			g.drawString(text, x, y);
		else if (alignment == 2)
			g.drawString(text, rightX, upperY);
		else if (alignment == 11)
			g.drawString(text, rightX, middleY);
		else if (alignment == 8)
			g.drawString(text, rightX, lowerY);
		else if (alignment == 7)
			g.drawString(text, leftX, lowerY);
		else if (alignment == 6)
			g.drawString(text, ctrX, lowerY);
		else if (alignment == 9)
			g.drawString(text, ctrX, middleY);
		else if (alignment == 12)
			g.drawString(text, ctrX, upperY);
		else if (alignment == 13)
			g.drawString(text, leftX, upperY);
		else if (alignment == 14)
			g.drawString(text, rightX, upperY);
		else
			g.drawString(text, x, y);
	}

	protected void calculateBounds(Graphics2D g) {
		// Update the bound cords to reflect the string size
		Rectangle2D.Float stringBounds = (Rectangle2D.Float) font.getStringBounds(text, g.getFontRenderContext());
		bounds.width = 0;
		bounds.height = 0;
		String rest = text;
		int index;
		// Example: "AB\n  C" measures "AB", then trims to "C"; the width is the wider of the two
		// and the height is twice the full-text height.
		while ((index = rest.indexOf('\n')) != -1) {
			bounds.width = Math.max(bounds.width,
					(float) font.getStringBounds(rest.substring(0, index), g.getFontRenderContext()).getWidth());
			bounds.height += stringBounds.height;
			rest = rest.substring(index).trim();
		}
		bounds.width = Math.max(bounds.width, (float) font.getStringBounds(rest, g.getFontRenderContext()).getWidth());
		bounds.height += stringBounds.height;

		// Centered bounds are offset by half their size, with x and y truncated to whole units.
		if (isCentered) {
			bounds.x = (int) (insertPoint.x - bounds.getWidth() * 0.5);
			bounds.y = (int) (insertPoint.y + bounds.getHeight() * 0.5);
		} else {
			bounds.x = insertPoint.x;
			// With flipYBounds, bounds.y uses the same negated insertion y that drawing uses.
			if (flipYBounds) {
				bounds.y = -insertPoint.y - yBoundsOffset;
			} else {
				bounds.y = insertPoint.y - yBoundsOffset;
			}
		}
	}

	public net.lanmerex.icelib.main.TransformableEntity contains(final Ray ray3D) {
		return null;
	}

	public void setSelectionColor(Color selectionColor) {
		this.selectionColor = selectionColor;
	}

	public Color getSelectionColor() {
		return selectionColor;
	}

	public void setBoundsYOffset(float offset) {
		yBoundsOffset = offset;
	}

	public void setFlippedYBounds(boolean b) {
		flipYBounds = b;
	}

	public void paintToExternalContext(Graphics2D g, Transform3D cameraTransform, float[] imageGlobalOffset) {
		// Passes the identity as world matrix, so only the camera, pseudo and node matrices place
		// the label; the paint pass is always 0.
		Matrix4f identity = new Matrix4f();
		identity.setIdentity();

		paint(g, cameraTransform, identity, (byte) 0);
	}

	public void setAlignment(int alignment) {
		this.alignment = alignment;
	}
}
