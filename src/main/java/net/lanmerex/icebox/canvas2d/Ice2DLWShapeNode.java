/*
 * Draws one AWT shape, stored in world coordinates, onto a Graphics2D, and answers picking queries
 * for the paintable it wraps. paint multiplies the projection, the model transform and optional
 * temporary translate and rotate matrices into one matrix. It turns that matrix into an affine
 * transform, swaps in the selected or normal color and stroke, draws the mapped shape, then puts
 * the graphics state back. The pseudo matrices show the shape moved or turned without touching
 * worldShape. Picking asks the paintable for hits and returns its parent block entity instead when
 * the paintable sits inside a block.
 */
package net.lanmerex.icebox.canvas2d;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.util.Set;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.iceoutput.core.IceOutputModel;
import net.lanmerex.icelib.main.BoundingCube;
import net.lanmerex.icelib.main.DXFUtilities.BlockEntity;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.Ray;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Paintable;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;

public class Ice2DLWShapeNode extends Ice2DNode {
	
	protected Shape worldShape;

	private Stroke stroke = null;
	private Color color = Color.black;
	private Color selectedColor = Color.red;
	private Stroke selectedStroke = new BasicStroke();
	/**
	 * Static scratch objects shared by every instance and overwritten on each paint, so paint
	 * calls on different nodes must not run at the same time.
	 */
	private static AffineTransform transform = new AffineTransform();
	private Matrix4f pseudoTranslateMatrix;
	private Matrix4f pseudoRotateMatrix;
	private static Matrix4f paintMatrix = new Matrix4f();
	private Shape transformedShape;
	private boolean isPseudoTransforming = false;
	
	
	public Ice2DLWShapeNode(String name, Paintable paintable, Shape worldShape) {
		super(name);
		this.paintable = paintable;
		this.worldShape = worldShape;
		resetPseudoMatrices();
	}

	/**
	 * Skips shapes outside Render2D.viewRect, and shapes too small under the projection unless
	 * they are selected. The final matrix is projection * modelTrans * translate * rotate, so a
	 * point is rotated first and projected last. Any exception is printed and not passed on.
	 */
	public void paint(Graphics2D g2d, Transform3D projection, Matrix4f modelTrans, byte level) {
		try {
			if(paintable.isInView(Render2D.viewRect) &&
					(!paintable.isTooSmall(projection) || paintable.isSelected())) {
				Composite cache = g2d.getComposite();
				// Overwriting the shared matrix here keeps any value left over from an earlier
				// node's paint out of this one.
				projection.get(paintMatrix);
				paintMatrix.mul(modelTrans);

				// Pseudo transform...
				if(pseudoTranslateMatrix != null) paintMatrix.mul(pseudoTranslateMatrix);
				if(pseudoRotateMatrix != null) paintMatrix.mul(pseudoRotateMatrix);
				MathUtilities.setAffineTransform(transform,paintMatrix);


				Color tmpCol;
				Stroke tmpStr;

				// Plot output, as IceOutputModel.isPlotGraphics reports it, never gets the
				// selection highlight, so printed selected shapes use the normal color and stroke.
				if(paintable.isSelected() && !IceOutputModel.isPlotGraphics(g2d)) {
					tmpCol = g2d.getColor();
					tmpStr = g2d.getStroke();

					g2d.setColor(selectedColor);
					g2d.setStroke(selectedStroke);

				}else {
					tmpCol = g2d.getColor();
					tmpStr = g2d.getStroke();
					// With no stroke set, the caller's current stroke is used.
					if(stroke != null) {
						g2d.setStroke(stroke);
					}
					g2d.setColor(color);
				}


				transformedShape = MathUtilities.getTransformedShape(transform, worldShape);
				if(transformedShape != null) {
					g2d.draw(transformedShape);
				}

				// Restoring the saved stroke and color lets the next node drawn on the same
				// Graphics2D start from the caller's state.
				if(tmpStr != null) g2d.setStroke(tmpStr);
				if(tmpCol != null) g2d.setColor(tmpCol);
				g2d.setComposite(cache);
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Resets in place rather than dropping the matrices, so a matrix handed in through a setter,
	 * which is stored without copying, is reset as well; a null matrix stays null.
	 */
	public void resetPseudoMatrices() {
		if(pseudoRotateMatrix != null) {
			pseudoRotateMatrix.setIdentity();
		}
		if(pseudoTranslateMatrix != null) {
			pseudoTranslateMatrix.setIdentity();
		}
		setPseudoTransforming(false);
	}


	public void setPseudoRotateMatrix(Matrix4f pseudoRotateMatrix) {
		this.pseudoRotateMatrix = pseudoRotateMatrix;
	}


	public void setPseudoTranslateMatrix(Matrix4f pseudoTranslateMatrix) {
		this.pseudoTranslateMatrix = pseudoTranslateMatrix;
		// Unlike justSetPseudoTranslateMatrix, this also raises the pseudo-transforming flag.
		setPseudoTransforming(true);
	}


	/**
	 * Rebuilds from identity each time, so offsets replace each other rather than adding up:
	 * (5,0,0) then (2,0,0) leaves an offset of 2, not 7. The flag is not changed.
	 */
	public void pseudoTranslate(Vector3f vector) {
		if(pseudoTranslateMatrix == null) {
			pseudoTranslateMatrix = new Matrix4f();
		}
		pseudoTranslateMatrix.setIdentity();
		pseudoTranslateMatrix.setTranslation(new Vector3f(vector.x,vector.y,vector.z));
	}

	public void justSetPseudoTranslateMatrix(Matrix4f pseudoTranslateMatrix) {
		this.pseudoTranslateMatrix = pseudoTranslateMatrix;
	}


	public void setWorldShape(Shape worldShape) {
		this.worldShape = worldShape;
	}

	public Shape getWorldShape() {
		return worldShape;
	}

	public String toString() {
		return "ShapeNode... " + super.toString();
	}

	public void setColor(Color c) {color = c;}
	public void setSelectedColor(Color c) {selectedColor = c;}
	/**
	 * x is the width, y the dash pattern and z the dash phase, as BasicStroke takes them, with
	 * round caps and joins and a miter limit of 10.
	 */
	public void setSelectedStroke(float x, float[] y, float z) {selectedStroke = new BasicStroke(x,BasicStroke.CAP_ROUND,BasicStroke.JOIN_ROUND,10f,y,z);}
	public void setSelectedStroke(float x) {selectedStroke = new BasicStroke(x);}



	/**
	 * The block test comes first, so a shape inside a block adds the block entity rather than
	 * itself. The set passed in is filled and returned, so one set can gather hits across many
	 * nodes.
	 */
	public Set<Selectable> pickInCube(BoundingCube cube, Shape pickShape, Set<Selectable> selectables) {
		// Shapes inside a block select the whole block
		if(paintable.getParentEntity() instanceof BlockEntity && paintable.contains(cube)) {
			selectables.add(paintable.getParentEntity());
		}else if(shapesIntersect(worldShape,pickShape)) {
			selectables.add(paintable);
		}

		return selectables;
	}


	/**
	 * Hits inside a block return the parent entity, other hits return the paintable and misses
	 * return null; paintPoint is not read.
	 */
	public Selectable pick(Ray r, Point3f paintPoint) {
		if(paintable.getParentEntity() instanceof BlockEntity && paintable.contains(r)) {
			return (TransformableEntity) paintable.getParentEntity();
		}else
			if(paintable.contains(r)) {
				return paintable;
			}
		return null;
	}

	public void selectAll() {
		if(paintable != null && isVisible()) {
			paintable.handleSelectAll();
		}
	}


	public boolean isPseudoTransforming() {
		return isPseudoTransforming;
	}

	public void setPseudoTransforming(boolean isPseudoTransforming) {
		this.isPseudoTransforming = isPseudoTransforming;
	}
	
	public void setStroke(float x, float[] y, float z) {
		// Same construction as the dashed selected stroke, but used when the shape is drawn
		// unselected.
		stroke = new BasicStroke(x,BasicStroke.CAP_ROUND,BasicStroke.JOIN_ROUND,10f,y,z);
	}

	public void setStroke(float x) {stroke = new BasicStroke(x);}
	public void setStroke(Stroke stroke) {this.stroke = stroke;}
}
