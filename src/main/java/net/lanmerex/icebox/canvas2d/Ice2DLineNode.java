/*
 * Draws one straight segment on a 2D canvas. The endpoints are kept as given and also copied into
 * world space through the node's world-space matrix. On each paint, copies of those world-space
 * points are mapped to screen coordinates through the settings, parent and pseudo-translate
 * matrices. Paint stops early when the segment is out of view, hidden or excluded for plotting;
 * otherwise it picks a colour by selection state, can label the endpoints and length, and restores
 * the caller's stroke and colour at the end. Selectable nodes rebuild a padded bounding box as
 * their world shape on every paint.
 */
package net.lanmerex.icebox.canvas2d;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;

import net.lanmerex.icebox.iceoutput.core.IceOutputModel;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.utilities.ConversionUtilities;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.MeasurementUtility;
import net.dalmedex.industry.walls.AbstractFrameFilter;

/**
 * LineNode to be used by render2D model Line node will only draw straight lines
 *
 */
public class Ice2DLineNode extends Ice2DPaintableNode{
	// original points
	private Point3f originalP1;
	/**
	 * Endpoints as given; used for the point labels and the bounding box.
	 */
	private Point3f originalP2;

	// transformed points
	private Point3f p1;
	/**
	 * World-space copies of the endpoints; used for the view test, the length label and as the
	 * source of the painting points.
	 */
	private Point3f p2;
	
	// work space points
	private Point3f paintingP1;
	/**
	 * Screen-space points, rebuilt from p1 and p2 on every visible paint.
	 */
	private Point3f paintingP2;

	/**
	 * Padding added on every side of the bounding box, in the units of the original points.
	 */
	private static final float BOUNDING_BOX_SIZE = 1f;
	/**
	 * Scratch matrix that paint overwrites from the settings transform each time.
	 */
	private Matrix4f viewMatrix = new Matrix4f();

	private Color color = Color.black;
	/**
	 * While null, a selected entity is still painted in the normal colour.
	 */
	private Color selectedColor = null;
	/**
	 * Graphics colour and stroke saved by paint and put back after drawing.
	 */
	private Color oldColor;
	private Stroke oldStroke;
	
	private int lineThickness = 2;
	private boolean  drawDashedLine = false;

	private boolean showPointValue = false;
	/**
	 * Pixels added to the first label's y and taken from the second label's y, which pushes the
	 * two labels apart.
	 */
	private int pointValueOffset = 0;

	/**
	 * Only when this is true does paint rebuild the world bounding shape.
	 */
	private boolean canBeSelected;
	
	public Ice2DLineNode(String name, TransformableEntity nodeEntity,
			Matrix4f worldSpaceMatrix, Point3f p1, Point3f p2) {
		super(name, nodeEntity, worldSpaceMatrix);
		// These hold the caller's Point3f objects themselves, so later changes to them affect the
		// labels and bounding box but not p1 or p2.
		this.originalP1 = p1;
		this.originalP2 = p2;

		// create a new point for the transformed ones.
		this.p1 = new Point3f(p1);
		this.p2 = new Point3f(p2);

		// Paint draws nothing until the visible flag is set to true.
		this.visible = false;

		// transform this node's
		this.worldSpaceMatrix.transform(this.p1);
		this.worldSpaceMatrix.transform(this.p2);
	}
	
	public Ice2DLineNode(String name, TransformableEntity nodeEntity,
			Matrix4f worldSpaceMatrix, Point3f p1, Point3f p2, boolean canBeSelected) {
		this(name, nodeEntity, worldSpaceMatrix, p1, p2);
		this.setCanBeSelected(canBeSelected);
	}

	@Override
	public void paint(Graphics2D g, Transform3D settingsTransform,
			Matrix4f parentMatrix, byte control) {

		// check if outside of view stop.
		if (!Render2D.lineInView(p1.x, p1.y, p2.x, p2.y)) return;
		
		BasicStroke stroke = createBasicStroke();
		
		if (visible){
			if (IceOutputModel.forPlotAndExcluded(g, this)){
				
			} else{
				if(canBeSelected == true) this.calcWorldShape(parentMatrix);
				
				oldColor = g.getColor();
				oldStroke = g.getStroke();
				
				g.setStroke(stroke);
				
		
				// Plot graphics never get the selection colour.
				if(selectedColor != null && entity != null && entity.isSelected() && !IceOutputModel.isPlotGraphics(g)){
					g.setColor(selectedColor);
				}
				else{
					g.setColor(color);
				}
	
				// copy the original because we'll be changing it's values
				settingsTransform.get(viewMatrix);
				viewMatrix.mul(parentMatrix);
				viewMatrix.mul(pseudoTranslateMatrix);
	
				// Fresh copies keep p1 and p2 in world space from one paint to the next.
				paintingP1 = new Point3f(p1);
				paintingP2 = new Point3f(p2);
				
				viewMatrix.transform(paintingP1);
				viewMatrix.transform(paintingP2);
	
				viewMatrix.mul(entity.getEntWorldSpaceMatrix());
	
				MathUtilities.setAffineTransform(new AffineTransform(), viewMatrix);
	
				if (showPointValue) {
				Point3f drawOriginalP1 = originalP1;
				Point3f drawOriginalP2 = originalP2;
				
				// When the entity is a special painter with a frame parent, the labels show the
				// endpoints converted into that parent's space.
				if ( this.entity instanceof Ice2DLineNodeSpecialPainter && entity.getParent(new AbstractFrameFilter())!= null){
					drawOriginalP1 = MathUtilities.convertSpaces(originalP1, entity, (EntityObject)entity.getParent(new AbstractFrameFilter()));
					drawOriginalP2 = MathUtilities.convertSpaces(originalP2, entity, (EntityObject)entity.getParent(new AbstractFrameFilter()));
				}
				String point2String = ConversionUtilities.parsePointToStringWithUnit(drawOriginalP2);
				g.drawString(ConversionUtilities.parsePointToStringWithUnit(drawOriginalP1), (int) paintingP1.x, (int) paintingP1.y + pointValueOffset);
				g.drawString(point2String, (int) paintingP2.x, (int) paintingP2.y - pointValueOffset);
	
				float length = MathUtilities.calculate3DLength(p1, p2);
				// The length comes from the world-space points. The x offset estimates the text
				// width at 5 px per character plus 10 px, so a 12-character label puts this text
				// 70 px to the right of the second endpoint.
				g.drawString("L: " + MeasurementUtility.parseUnitToString(length), (int) paintingP2.x + point2String.length() * 5 + 10, (int) paintingP2.y - pointValueOffset);
				}
	
				g.drawLine((int) paintingP1.x, (int) paintingP1.y, (int) paintingP2.x, (int) paintingP2.y);
				
				g.setStroke(oldStroke);
				g.setColor(oldColor);
			}
		}
	}

	private BasicStroke createBasicStroke() {
		BasicStroke stroke = null;
		
		if(shouldDrawDashedLine()){
			// 10 units on, then 10 units off.
			float dash1[] = {10.0f,10f};
			stroke = new BasicStroke(lineThickness, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 10.0f, dash1, 0.0f);
		}
		else {
			stroke = new BasicStroke(lineThickness);
		}
		
		return stroke;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	public void setLineThickness(int lineThickness) {
		this.lineThickness = lineThickness;
	}
	
	public boolean shouldDrawDashedLine(){
		return drawDashedLine;
	}
	
	public void setDrawDashedLine(boolean drawDashedLine) {
		this.drawDashedLine = drawDashedLine;
	}
	
	@Override
	public String toString() {
		return "LineNode... P1:" + p1 + " P2: " + p2 + " visible: " + visible
				+ " Ent: " + entity.hashCode() + " " + super.toString();

	}

	public void setPointValueOffset(int pointValueOffset) {
		this.pointValueOffset = pointValueOffset;
	}

	public void setShowPointValue(boolean showPointValue) {
		this.showPointValue = showPointValue;
	}

	public Point3f getOriginalP1() {
		return originalP1;
	}

	/**
	 * Rebuilds p1 with the current world-space matrix so that the view test and length stay in
	 * sync.
	 */
	public void setOriginalP1(Point3f point1) {
		this.originalP1 = point1;
		this.p1 = new Point3f(point1);

		worldSpaceMatrix.transform(this.p1);
	}

	public Point3f getOriginalP2() {
		return originalP2;
	}

	public void setOriginalP2(Point3f point2) {
		this.originalP2 = point2;
		this.p2 = new Point3f(point2);

		worldSpaceMatrix.transform(this.p2);
	}

	@Override
	/**
	 * bounding shape is drawn upon this
	 */
	protected void calcWorldShape(Matrix4f worldSpaceMatrix) {
		// box around the original points, padded by BOUNDING_BOX_SIZE on each side
		GeneralPath path = new GeneralPath();
		// The corners run min-x/max-y, min-x/min-y, max-x/min-y, max-x/max-y. For example, P1(0,0)
		// and P2(4,2) give (-1,3), (-1,-1), (5,-1), (5,3).
		path.moveTo((originalP1.x < originalP2.x ? originalP1.x : originalP2.x) - BOUNDING_BOX_SIZE, (originalP1.y < originalP2.y ? originalP2.y : originalP1.y) + BOUNDING_BOX_SIZE);
		path.lineTo((originalP1.x < originalP2.x ? originalP1.x : originalP2.x) - BOUNDING_BOX_SIZE, (originalP1.y > originalP2.y ? originalP2.y : originalP1.y) - BOUNDING_BOX_SIZE);
		path.lineTo((originalP1.x > originalP2.x ? originalP1.x : originalP2.x) + BOUNDING_BOX_SIZE, (originalP1.y > originalP2.y ? originalP2.y : originalP1.y) - BOUNDING_BOX_SIZE);
		path.lineTo((originalP1.x > originalP2.x ? originalP1.x : originalP2.x) + BOUNDING_BOX_SIZE, (originalP1.y < originalP2.y ? originalP2.y : originalP1.y) + BOUNDING_BOX_SIZE);
		path.closePath();
		
		// The box is mapped by the passed-in matrix times this node's world-space matrix, because
		// it is built from the original points, not the transformed ones.
		worldShapeMatrix.setIdentity();
		worldShapeMatrix.mul(worldSpaceMatrix);
		worldShapeMatrix.mul(this.worldSpaceMatrix);

		MathUtilities.setAffineTransform(worldShapeTransform, worldShapeMatrix);
		worldBoundingShape = MathUtilities.getTransformedShape(worldShapeTransform, path);
	}

	public void setCanBeSelected(boolean canBeSelected) {
		this.canBeSelected = canBeSelected;
	}
	
	public void setSelectedColor(Color selectedColor) {
		this.selectedColor = selectedColor;
	}
}
