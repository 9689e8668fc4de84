/*
 * Renders a linear dimension on the 2D canvas: one dimension line, two extension lines, two ticks
 * and a centred text label, all stored in the entity's local coordinates. paint composes the view,
 * parent, pseudo-move, world-space and pseudo-rotation matrices, then refreshes the bounds and
 * world shape before drawing. It saves and restores the caller's graphics state around each paint.
 * Picking only happens when the node is selectable, and shapeContains hit-tests a ray in local
 * space against the dimension and extension lines.
 */
package net.lanmerex.icebox.canvas2d;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Set;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;

import net.lanmerex.icebox.iceoutput.core.IceOutputModel;
import net.lanmerex.icelib.main.BoundingCube;
import net.lanmerex.icelib.main.IceDimension;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.Ray;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;
import net.dalmedex.vecmath.MathLibraryConversions;

public class Ice2DDimensionNode extends Ice2DPaintableNode implements IceDimensionNode{
	private static final long serialVersionUID = 1L;


	private Color color = Color.black;
	private boolean paintSelected = true;
	private Color selectedColor = Color.red;
	private Point3f textPoint;
	private Line2D.Float dimensionLine = null;
	private Line2D.Float extensionLine1 = null;
	private Line2D.Float extensionLine2 = null;
	private Line2D.Float tickLine1 = null;
	private Line2D.Float tickLine2 = null;
	
	private Rectangle2D.Float textBounds = new Rectangle2D.Float();

	private Font font = new Font("Tahoma", Font.PLAIN, 10);
	private AffineTransform textRotationTransform = new AffineTransform();
	private IceDimension dim;
	private String dimText;
	/**
	 * Stays -1 until setDimensionCategory is called.
	 */
	private int dimensionCategory = -1;

	public Ice2DDimensionNode(String uniqueId, IceDimension dimension,  Matrix4f worldSpaceMatrix,
			Line2D.Float extension1, Line2D.Float extension2,
			Line2D.Float dimLine, Line2D.Float tick1, Line2D.Float tick2,
			Point3f textPoint, String text, float fontSize) {
		super(uniqueId, dimension.getEntity(), worldSpaceMatrix);
		dim = dimension;
		this.textPoint = textPoint;
		dimText = text;
		// Replaces the default 10-point font before anything is painted.
		setFontSize(fontSize);
		dimensionLine = dimLine;
		extensionLine1 = extension1;
		extensionLine2 = extension2;
		tickLine1 = tick1;
		tickLine2 = tick2;
		setBounds(entity.getLocalBoundingRect());
	}

	@Override
	public void paint(Graphics2D g2, Transform3D t3d, Matrix4f parentTran, byte hint){
		// Painting stops early when the entity is outside Render2D.viewRect, the node is hidden,
		// it is too small at this scale, or it is excluded from plotting.
		if(entity != null && !entity.isInView(Render2D.viewRect)) return;
		if(!isVisible()) return;
		if(isTooSmall(t3d)) return;
		if(IceOutputModel.forPlotAndExcluded(g2, this)) return;

		getRootNode();
		
		Color restoreColor = g2.getColor();
		Stroke restoreStroke = g2.getStroke();
		Composite restoreComposite = g2.getComposite();
		AffineTransform restoreTransform = g2.getTransform();
		Font restoreFont = g2.getFont();
		

		// The matrix order is view × parent × optional pseudo translation × world space × pseudo
		// rotation. Line geometry and text both use the resulting transform.
		t3d.get(paintMatrix);
		paintMatrix.mul(parentTran);
		if(isPseudoMoveable()){
			paintMatrix.mul(pseudoTranslateMatrix);
		}
		paintMatrix.mul(worldSpaceMatrix);
		paintMatrix.mul(pseudoRotateMatrix);
		MathUtilities.setAffineTransform(transform, paintMatrix);

		calcBounds();
		transformedBoundingShape = MathUtilities.getTransformedShape(transform, bounds);
		calcWorldShape(parentTran);

		// Selected nodes draw in selectedColor unless this is plot output. Otherwise color is
		// used.
		boolean drawNow = visible;
		if(entity.isSelected() && isPaintSelected() && (!IceOutputModel.isPlotGraphics(g2))){
			g2.setColor(selectedColor);
		}else{
			g2.setColor(color);
			// An unselected dimension with unSelectedVisible off draws nothing in this pass.
			if(!unSelectedVisible){
				drawNow = false;
			}
		}

		if(drawNow){
			try{
				g2.setFont(font);
				g2.draw(transform.createTransformedShape(dimensionLine));
				g2.draw(transform.createTransformedShape(extensionLine1));
				g2.draw(transform.createTransformedShape(extensionLine2));
				g2.draw(transform.createTransformedShape(tickLine1));
				g2.draw(transform.createTransformedShape(tickLine2));

				// The string width is measured so the label can be centred on textPoint. For
				// example, a width of 20 with textPoint.x = 100 starts the text at x = 90.
				textBounds = (Rectangle2D.Float)font.getStringBounds(dimText, g2.getFontRenderContext());
				textRotationTransform.setToIdentity();
				textRotationTransform.concatenate(transform);
				// Flipping y makes the glyphs read upright in the y-up drawing space. That is why
				// the y coordinates below are negated.
				textRotationTransform.scale(1.0, -1.0);
				if(dim.isFixTextRotation()){
					// A fixed text rotation turns the label 180 degrees about textPoint, expressed
					// in the flipped coordinates.
					textRotationTransform.rotate(-1.0 * Math.PI, textPoint.x, -textPoint.y);
				}
				g2.transform(textRotationTransform);
				// In local units, the baseline sits 0.5 above textPoint.
				g2.drawString(dimText, textPoint.x - ((float)textBounds.getWidth() / 2f), -1f * (textPoint.y + 0.5f));
			}catch(Exception e){
				System.out.println("Automatically Generated Exception Log(Ice2DDimensionNode.java,151)["
						+ e.getClass() + "]: " + e.getMessage());
				e.printStackTrace();
			}
		}
		g2.setFont(restoreFont);
		g2.setTransform(restoreTransform);
		g2.setStroke(restoreStroke);
		g2.setColor(restoreColor);
		g2.setComposite(restoreComposite);
	}

	public boolean shapeContains(Ray ray){
		// The entity matrix is cloned before inverting so that the entity's own matrix is left
		// unchanged.
		Matrix4f invertedWorldSpaceMatrix = (Matrix4f) entity.getEntWorldSpaceMatrix().clone();
		invertedWorldSpaceMatrix.invert();
		
		Point3f iPoint = new Point3f();
		Ray localRay = ray.transform(invertedWorldSpaceMatrix);
		MathLibraryConversions.rayIntersectionParametric(Render2D.worldXYPlane, localRay.getBasePoint(), localRay.getDirection(), iPoint);
		Point2D.Float ptFloat = new Point2D.Float(iPoint.x, iPoint.y);

		// A hit means the point lies within 5 local units of a line, compared as squared distance.
		// A point 3 away gives 9, which is a hit; a point 6 away gives 36, which is a miss. The
		// tick lines are not tested.
		if(dimensionLine.ptSegDistSq(ptFloat) <= 25.0){
			return true;
		}
		if(extensionLine1.ptSegDistSq(ptFloat) <= 25.0){
			return true;
		}
		if(extensionLine2.ptSegDistSq(ptFloat) <= 25.0){
			return true;
		}
		return false;
	}

	public int getDimensionCategory() {
		return dimensionCategory;
	}

	private boolean textContains(Point2D ray){
		return false;
	}
	
	//TODO Add an option to make dimensions clickable?
	@Override
	public Selectable pick(Ray ray, Point3f iSectPt) {
		if(isSelectable()){
			return super.pick(ray, iSectPt);
		}else{
			return null;
		}
	}
	
	@Override
	public Set<Selectable> pickInCube(BoundingCube boundingCube, Shape worldInViewShape, Set<Selectable> pickList) {

		if(isSelectable()){
			super.pickInCube(boundingCube, worldInViewShape, pickList);
		}
		// The caller's list comes back unchanged when the node is not selectable.
		return pickList;
	}

	public void setDimensionCategory(int dimensionCategory) {
		this.dimensionCategory = dimensionCategory;
	}

	@Override
	public String toString(){
		return "DimensionNode... " + super.toString() + " Shape Bounds: " + bounds;
	}

	public void setColor(Color aColor){
		color = aColor;
	}
	public void setSelectedColor(Color aColor){
		selectedColor = aColor;
	}

	@Override
	public String getDimText(){
		return dimText;
	}
	public void setDimText(String numberText) {
		this.dimText = numberText;
	}

	public void setFontSize(float fontSize){
		// The 8-point base size is replaced by fontSize; only the Tahoma plain face carries
		// through.
		font = new Font("Tahoma", Font.PLAIN,8).deriveFont(fontSize);
	}

	public boolean isPaintSelected() {
		return paintSelected;
	}

	public void setPaintSelected(boolean paintSelected) {
		this.paintSelected = paintSelected;
	}

	@Override
	public Shape getDimShape() {
		// The five segments are appended unconnected and in local coordinates, without any paint
		// transform.
		GeneralPath dimPath = new GeneralPath();
		dimPath.append(dimensionLine, false);
		dimPath.append(extensionLine1, false);
		dimPath.append(extensionLine2, false);
		dimPath.append(tickLine1, false);
		dimPath.append(tickLine2, false);
		return dimPath;
	}

	@Override
	public Point3f getTextPoint() {
		return textPoint;
	}

	public void setTextPoint(Point3f dimTextPoint) {
		this.textPoint = dimTextPoint;
	}

	public void setDimensionLine(Line2D.Float dimension) {
		this.dimensionLine = dimension;
	}

	public void setExtensionLine1(Line2D.Float extension1) {
		this.extensionLine1 = extension1;
	}

	public void setExtensionLine2(Line2D.Float extension2) {
		this.extensionLine2 = extension2;
	}
	public void setTickLine1(Line2D.Float tick1) {
		this.tickLine1 = tick1;
	}
	public void setTickLine2(Line2D.Float tick2) {
		this.tickLine2 = tick2;
	}


}
