package net.lanmerex.icebox.canvas2d;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.ImagingOpException;
import java.util.Vector;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix3f;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.iceoutput.core.IceOutPutUtilities;
import net.lanmerex.icebox.iceoutput.core.IceOutputModel;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.snapping.SnappableEntityInterface;
import net.lanmerex.icelib.utils.IceGVTObject;
import net.lanmerex.icelib.utils.IceGVTStamp;
import net.lanmerex.icelib.utils.IceGVTTextObject;
import net.lanmerex.utilities.MathUtilities;

/**
 * A 2DNode representing an SVGStamp created by an SVGObject.
 */
public abstract class Ice2DGVTNode extends Ice2DPaintableNode implements Ice2DExternalContextPaintable {

	//the gvt object
	protected IceGVTObject gvtObject;

	//Transform for rendering a stamp
	protected static Transform3D IDENTITY_TRANSFORM = new Transform3D();
	static {IDENTITY_TRANSFORM.setIdentity();}

	//the outlineTrans matrix for outline
	public Matrix4f outlineTrans = new Matrix4f();//usually used for scaling

	//text paint matrix used for placing text
	protected Matrix4f textPaintMatrix = new Matrix4f();

	//minimum on-screen stamp dimension below which a stamp is considered too small to render
	private static float minimumStampDimension = 7f;

	/**
	 * Defaults in the constructor to true except for catalog SVGs, which select on their
	 * rectangular bounds instead.
	 */
	private boolean isOutlineSelection;//true if is outline is to be used for selection

	/**
	 * @param name the name of the node
	 * @param entity the entity corresponding to the node
	 * @param worldSpaceMatrix the world space matrix of the node
	 * @param gvtObject the gvt object corresponding to this node
	 */
	public Ice2DGVTNode(String name, TransformableEntity entity, Matrix4f worldSpaceMatrix, IceGVTObject gvtObject) {
		super(name, entity, worldSpaceMatrix);

		setVisible(true);
		outlineTrans.setIdentity();
		// With m11 negated this maps (x, y) to (x, -y), e.g. (3, 4) to (3, -4); the outline, text
		// and world-shape stacks all end with it.
		outlineNegative.setIdentity();//override the Ice2DPaintableNode outlineNegative for ICEOutline
		outlineNegative.m11 *= -1f;

		this.gvtObject = gvtObject;
		// Must follow the gvtObject assignment, since isCatalogSVG reads it and returns false
		// while it is null.
		isOutlineSelection = !isCatalogSVG();
	}

	/**
	 * Paint the node, but if for plot or is excluded, don't
	 * @param g2d the graphics object to use
	 * @param viewTransform the viewTransform, probably the same as the one in the Render renderer
	 * @param parentMatrix this matrix is used to handle selection. stores the result of the parent matrix, if any
	 * @param lod
	 */
	@Override
	public void paint(Graphics2D g2d, Transform3D viewTransform,  Matrix4f parentMatrix, byte lod) {
		if(IceOutputModel.forPlotAndExcluded(g2d, this)) {return;}

		super.paint(g2d, viewTransform, parentMatrix, lod);//call the standard paintable node paint
		Ice2DRootNode rootNode = getRootNode();

		// Resets paintMatrix to the view each frame; the stack builders multiply onto it in place,
		// so without this the matrices would pile up across frames.
		viewTransform.get(paintMatrix);


		//get the stamp to use when rendering
		IceGVTStamp stamp = this.rootNode.getStamp(gvtObject);

		//make sure there's an SVGStamp to render
		if(stamp != null) {
			//must be visible to continue
			//check if we meet criteria for not visible
			if(useLOD() && useOffScreenLOD(lod, entity)) {
				// The off-screen check runs first; the min-size check below can overwrite its
				// result.
				if (!entity.isInView(Render2D.viewRect)) {
					visible = false;
				} else {
					visible = true;
				}
			}
			if(useLOD() && useMinSizeLOD(lod, entity)) {
				// A too-small stamp builds its matrices inside drawBoundingBox and then sets
				// visible false, so the stacks are not built a second time this frame.
				if (isTooSmall(viewTransform, stamp)) {
					if (visible) {
						if(paintBounds(lod, entity)) {
							drawBoundingBox(g2d, viewTransform, stamp, parentMatrix);
						}
					}
					visible = false;
				} else {
					visible = true;
				}
			}
			// A non-snapping entity whose solution is the renderer's current snappable solution is
			// hidden.
			if(this.entity instanceof SnappableEntityInterface == true && !this.entity.isSnapping()){
				Solution solution = this.entity.getSolution();
				
				if (solution != null){
					if(rootNode != null && rootNode.getCurrentRenderer().getSnappableSolution() != null){
						Solution snappableSolution = rootNode.getCurrentRenderer().getSnappableSolution();
						if(solution == snappableSolution){
							this.visible = false;
						}
					}
				}
			}

			//remake the matrices used for painting
			if(visible) {
				if(this.entity.isSnapping()) {
					buildSnappingMatrixStack(stamp, parentMatrix);
				}
				else {
					buildNonSnappingMatrixStack(stamp, parentMatrix);
				}
				//now put the paint matrix in an AffineTransform using some util method 
				MathUtilities.setAffineTransform(transform, paintMatrix);
				MathUtilities.setAffineTransform(outlineTransform, outlinePaintMatrix);
				
				transformedBoundingShape = MathUtilities.getTransformedShape(outlineTransform, getGVTOutline());
				calcWorldShape(parentMatrix);//use the original parent matrix passed into this function
				paintStamp(g2d, stamp);
				paintText(g2d, stamp, parentMatrix);
				paintSelection(g2d);
			}
		} else {
			//no stamp yet, so request one
			this.rootNode.addGVTObjectForListening(gvtObject);
			if(this.rootNode.currentRenderer != null && gvtObject != null) {
				gvtObject.reRender(IDENTITY_TRANSFORM, this.rootNode.currentRenderer.getStampRenderTransform());
			}
		}
	}

	/**
	 * Utility method that removes paint code.
	 * @param g2d the graphics object to paint
	 */
	private void paintSelection(Graphics2D g2d) {
		if(entity.isSelected() && this.isSelectable()) {
			if (!IceOutputModel.isPlotGraphics(g2d)) {
				//Paint the boundary using the ICEOutline
				paintMovingDashShape(g2d, transformedBoundingShape, Color.black, selectedColor);
			}
		}

	}
	/**
	 * Get the text objects associated with this GVT object
	 * @return
	 */
	public Vector<IceGVTTextObject> getTextObjects() {
		if(gvtObject.getTextObjects() == null) {
			return new Vector<IceGVTTextObject>();
		} else {
			return gvtObject.getTextObjects();
		}
	}
	
	/**
	 * Paint the GVT text onto the canvas.
	 * The implicit assumption is that g2d is set in object space. 
	 * @param g2d the graphics object to use
	 * @param stamp the SVGStamp corresponding to this node
	 * @param adjustMatrix the stack of matrices to apply
	 */
	private void paintText(Graphics2D g2d, IceGVTStamp stamp, Matrix4f adjustMatrix) {
		if(gvtObject.getTextObjects() != null) {
			for(IceGVTTextObject text : gvtObject.getTextObjects()) {
				Ice2DLayerNode layer = rootNode.getLayerNode(text.getLayer());
				// Text whose layer is unknown or hidden is skipped; addToParent registers these
				// layers.
				if(layer != null && layer.isVisible()) {
					Color c = g2d.getColor();
					Font f = g2d.getFont();
					AffineTransform oldMat = (AffineTransform) g2d.getTransform().clone();
					AffineTransform newMat = new AffineTransform();
					
					MathUtilities.setAffineTransform(newMat, textPaintMatrix);
					
					newMat.translate(text.getInsertionPoint().x, -(text.getInsertionPoint().y));
					newMat.scale(text.getScale()*1.5, text.getScale()*1.5);
					newMat.rotate(-1 * text.getRotation());
					g2d.transform(newMat);
					g2d.setFont(text.getFont());
					g2d.drawString(text.getText(), 0, 0);
					g2d.setTransform(oldMat);
					g2d.setColor(c);
					g2d.setFont(f);
				}
			}
		}
	}

	/**
	 * Paint the GVT stamp on the canvas.
	 * The implicit assumption is that g2d is set in object space. 
	 * @param g2d
	 * @param stamp
	 */
	private void paintStamp(Graphics2D g2d, IceGVTStamp stamp) {

		if(rootNode.currentRenderer != null) {
			g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, rootNode.currentRenderer.getCurrentRenderQuality());
		}
		try {
			// A determinant within 0.0002 of zero means the stamp collapses to a line or point, so
			// nothing is drawn.
			if(!MathUtilities.isSameFloat((float) transform.getDeterminant(), 0f, 0.0002f)){
				if(IceOutputModel.isPlotGraphics(g2d)) {
					// Plot output draws the outline with the matrix taken before the stamp render
					// matrix, so it stays in object units, not stamp pixels.
					IceOutPutUtilities.createAndPaintGVTObjectOutLine(g2d, paintMatrixWithoutStampScale, gvtObject, true);
				} else {
					
					//semiTransparent for 2d canvas
					if(isSemiTransparent()) {
						oldAlpha = g2d.getComposite();
						g2d.setComposite(frameSetAlpha);
		
						g2d.drawRenderedImage(stamp.getRenderedImage(), transform);
						
						g2d.setComposite(oldAlpha);
					} else {//not semiTransparent
						g2d.drawRenderedImage(stamp.getRenderedImage(), transform);
					}
				}
			}	
		} catch(ImagingOpException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @return the Shape of the outline that should be used for reference purposes.
	 * The Shape is identical to the gvtObject's
	 */
	protected Shape getGVTOutline() {
		return gvtObject.getGVTOutline();
	}


	/**
	 * Draw the bounding box corresponding to this GVTObject. Bounding boxes are drawn as colored rectangles with red outlines.
	 * @param g2d the graphics2D to use
	 * @param viewTransform the viewTransform to use (usually same as the one passed in to the paint method, i.e. from the Render2D view)
	 * @param stamp the stamp corresponding to the bounding box
	 * @param adjustMatrix the matrix stack for placing the stamp
	 */
	protected void drawBoundingBox(Graphics2D g2d, Transform3D viewTransform, IceGVTStamp stamp, Matrix4f adjustMatrix) {
		// Rebuilds the same stacks as paint, but fills a plain width-by-height rectangle instead
		// of drawing the image.
		if(entity.isSnapping()){
			buildSnappingMatrixStack(stamp, adjustMatrix);
		} else {
			buildNonSnappingMatrixStack(stamp, adjustMatrix);
		}
		MathUtilities.setAffineTransform(outlineTransform, outlinePaintMatrix);
		
		Shape s = new Rectangle2D.Float(0, 0, stamp.getWidth(), stamp.getHeight());
	
		transformedBoundingShape = MathUtilities.getTransformedShape(outlineTransform, s);

		// World shape omits the view transform, so picking against it uses world coordinates.
		worldShapeMatrix.setIdentity();
		worldShapeMatrix.mul(adjustMatrix);//use the original parent matrix passed into this function
		LegacyTransformContainer lcontainer = new LegacyTransformContainer();
		lcontainer.setDefaultWorldSpace(getWorldSpaceMatrix());
		lcontainer.setDefaultTransform(getEntitySVGTransformMatrix());
		
		worldShapeMatrix.mul(Ice2DUtilities.getGVTMatrix(gvtObject, entity, new Matrix4f(), lcontainer));
		worldShapeMatrix.mul(outlineNegative);
		worldShapeMatrix.mul(outlineTrans);
		MathUtilities.setAffineTransform(worldShapeTransform, worldShapeMatrix);
		worldBoundingShape = MathUtilities.getTransformedShape(worldShapeTransform, s);
		
		g2d.setColor(stamp.getRectColor());  
		g2d.fill(transformedBoundingShape);

		if(entity.isSelected() && isSelectable()) {
			if(!IceOutputModel.isPlotGraphics(g2d)) {
				g2d.setColor(Color.red);
			}
			g2d.draw(transformedBoundingShape);
		}
	}

	/**
	 * If the scaled width and height are less than minimumStampDimension, consider the stamped entity too small to 
	 * attempt to render. Perhaps should be higher/lower or an option in the prefs.
	 * @param viewTransform the view transform
	 * @param stamp the stamp to check
	 * @return if tooSmall = true, that stamp is too small to paint
	 */
	protected boolean isTooSmall(Transform3D viewTransform, IceGVTStamp stamp) {
		boolean tooSmall = false;
		try {
			//take into account that the width and height are with respect to View, not the stamp buffer
			//and it doesn't take into account anything but scaling for transforms
			tooSmall = stamp.getWidth() * viewTransform.getScale() +
					   stamp.getHeight() * viewTransform.getScale() < minimumStampDimension*2;
		} catch(Exception exx) {
			System.out.println("Automatically Generated Exception Log(Ice2DGVTNode.java,325)[" + exx.getClass() + "]: "
					+ exx.getMessage());
			exx.printStackTrace();
		}
		return tooSmall;
	}
	
	/**
	 * Build stack of matrices, when not snapping
	 * @param stamp this is the in the root node
	 * @param adjustMatrix matrix passed in from the parent
	 */
	protected void buildNonSnappingMatrixStack(IceGVTStamp stamp, Matrix4f adjustMatrix) {

		paintMatrix.mul(adjustMatrix);//add the parent matrix, if any
		// Order matters: parent, pseudo-translate, world translation only, pseudo-rotate, then
		// world rotation only, so pseudo-rotation turns about the world-space position. The two
		// split matrices are only set by setMatrix, which must run first.
		if(!gvtObject.isCatalogGVT() && (!hasAxisZup())) {
		paintMatrix.mul(pseudoTranslateMatrix); //from selection
		paintMatrix.mul(worldSpaceMatrixZeroRotation); 
		paintMatrix.mul(pseudoRotateMatrix);
		paintMatrix.mul(worldSpaceMatrixZeroTranslation);
		paintMatrix.mul(getEntitySVGTransformMatrix());
		paintMatrix.mul(gvtObject.getInsertionTransform());
		} 
		else {
			LegacyTransformContainer container = new LegacyTransformContainer();

			//here, use the entities stored Plan Matrix
			container.setDefaultTransform(getEntitySVGTransformMatrix());
			
			//if entity is not associated with a part, then use the default
			container.setDefaultWorldSpace(this.worldSpaceMatrix);

			container.setTranslationMatrix(pseudoTranslateMatrix);
			container.setRotationMatrix(pseudoRotateMatrix);

			paintMatrix.mul(Ice2DUtilities.getGVTMatrix(gvtObject, entity, new Matrix4f(), container));
		}

		// Text and outline matrices are copied before the stamp render matrix is applied, so they
		// stay in object units; only paintMatrix maps image pixels.
		textPaintMatrix = (Matrix4f)paintMatrix.clone();
		textPaintMatrix.mul(outlineNegative);
		textPaintMatrix.mul(outlineTrans);

		outlinePaintMatrix = (Matrix4f)paintMatrix.clone();
		outlinePaintMatrix.mul(outlineNegative);
		outlinePaintMatrix.mul(outlineTrans);

		//set aside the original paint matrix for the outline
		paintMatrixWithoutStampScale.set(paintMatrix);

		paintMatrix.mul(stamp.getRenderMatrix());
	}
	
	/**
	 * Build stack of matrices, when snapping
	 * 
	 * @param stamp the stamp corresponding to the entity's gvtobject
	 * @param adjustMatrix the adjusting matrix
	 */
	private void buildSnappingMatrixStack(IceGVTStamp stamp, Matrix4f adjustMatrix) {
		// Snapping always goes through getGVTMatrix, without the pseudo translate or rotate
		// matrices.
		paintMatrix.mul(adjustMatrix); 
		LegacyTransformContainer container = new LegacyTransformContainer();
		container.setDefaultWorldSpace(this.worldSpaceMatrix);
		container.setDefaultTransform(getEntitySVGTransformMatrix());
		paintMatrix.mul(Ice2DUtilities.getGVTMatrix(gvtObject, entity, new Matrix4f(), container));

		//build the text matrix
		textPaintMatrix = (Matrix4f)paintMatrix.clone();
		textPaintMatrix.mul(outlineNegative);
		textPaintMatrix.mul(outlineTrans);
		
		outlinePaintMatrix = (Matrix4f)paintMatrix.clone();
		outlinePaintMatrix.mul(outlineNegative);
		outlinePaintMatrix.mul(outlineTrans);

		//set aside the original paint matrix for the outline
		paintMatrixWithoutStampScale.set(paintMatrix);

		paintMatrix.mul(stamp.getRenderMatrix());
	}
	/**
	 * Build a worldBoundingShape
	 *
	 * @param adjustMatrix the parent matrix, but if you are snapping you may want to ignore it
	 */
	@Override
	protected void calcWorldShape(Matrix4f adjustMatrix) {
       worldShapeMatrix.setIdentity();
       worldShapeMatrix.mul(adjustMatrix);

       LegacyTransformContainer container = new LegacyTransformContainer();
       container.setDefaultWorldSpace(this.worldSpaceMatrix);
       container.setDefaultTransform(getEntitySVGTransformMatrix());
       worldShapeMatrix.mul(Ice2DUtilities.getGVTMatrix(gvtObject, entity, new Matrix4f(), container));

       worldShapeMatrix.mul(outlineNegative);
       worldShapeMatrix.mul(outlineTrans);

		// bounds must be current before the bounds-based selection shape below uses it.
		calcBounds();

		MathUtilities.setAffineTransform(worldShapeTransform, worldShapeMatrix);
		worldBoundingShape = MathUtilities.getTransformedShape(worldShapeTransform, isOutlineSelection ? getGVTOutline() : bounds);
	}


	/**
	 * will use the Shape outline unless set to select on bounds
	 */
	@Override
	protected void calcBounds() {
		// A null gvtObject also falls back to the superclass bounds.
		if(isOutlineSelection || gvtObject == null) {
			super.calcBounds();
		} else {
			// Set bounds to just be 0,0,width,height
			Rectangle2D.Float svgDimensions = gvtObject.getSVGDimensions();
			bounds.setFrame(0,0, svgDimensions.width, svgDimensions.height);
		}
	}
	protected abstract Matrix4f getEntitySVGTransformMatrix();
	
	
	public static float toggleMinimumStampDimension() {		
		// Cycles 7, 10, 15, 20, then back to 7; this is the only setter, so the value is always
		// one of these four.
		if (MathUtilities.isSameFloat(minimumStampDimension, 7f, 0.01f)) {
			minimumStampDimension = 10;
		} else if (MathUtilities.isSameFloat(minimumStampDimension, 10f, 0.01f)) {
			minimumStampDimension = 15;
		} else if (MathUtilities.isSameFloat(minimumStampDimension, 15f, 0.01f)) {
			minimumStampDimension = 20;
		} else if (MathUtilities.isSameFloat(minimumStampDimension, 20f, 0.01f)) {
			minimumStampDimension = 7;
		}
		return minimumStampDimension;
	}


	/**
	 * Get the gvtObject being used by this node
	 * @return the gvtObject being used by this node
	 */
	public IceGVTObject getGVTObject() {
		return gvtObject;
	}

	/**
	 * Set the gvt object being used by this node
	 * @param object
	 */
	public void setGVTObject(IceGVTObject object) {
		this.gvtObject = object;
	}


	/**
	 * Override for debugging purposes
	 */
	@Override
	public String toString() {
		return getClass().getSimpleName() + "... || " + rootNode.getStamp(gvtObject) + " || " + super.toString();
	}

	/**
	 * Override to register the text layers and request a stamp if needed
	 */
	@Override
	public void addToParent(Ice2DNode parent) {
		super.addToParent(parent);
		if (gvtObject != null) {
			for(IceGVTTextObject text : getTextObjects()) {
				rootNode.addFakeLayer(text.getLayer());
			}
		}
		if(rootNode.getStamp(gvtObject) == null) {
			rootNode.addGVTObjectForListening(gvtObject);

			if(rootNode.currentRenderer != null && gvtObject != null) {
				gvtObject.reRender(IDENTITY_TRANSFORM, rootNode.currentRenderer.getStampRenderTransform());
			}
		}
	}

	public boolean isOutlineSelection() {
		return isOutlineSelection;
	}

	public void setOutlineSelection(boolean isOutlineSelection) {
		this.isOutlineSelection = isOutlineSelection;
	}

	//this calls gvtObject's isCatalogSVG(), if non-null
	protected boolean isCatalogSVG() {
		if(gvtObject != null) {
			return gvtObject.isCatalogSVG();
		} else {
			return false;
			}
	}
	
	/**
	 * The parent matrix is identity and lod is 0.
	 */
	public void paintToExternalContext(Graphics2D g2d, Transform3D viewTransform, float[] boundDimensions) {
		//use the parentMatrix as Identity
		paint(g2d, viewTransform, IDENTITY_MATRIX, (byte)0);
	}

	/**
	 * Returns true if the WorldSpaceMatrix is ZUp
	 * @return
	 */
	private boolean hasAxisZup() {
		// Cached until setMatrix clears it. Example: a pure translation moves origin and the unit
		// z point by the same x and y, and z grows, so it counts as z-up.
		if(hasZUp == null) {
			Point3f origin = new Point3f(0f, 0f, 0f);
			Point3f norm = new Point3f(0f, 0f, 1f);
			worldSpaceMatrix.transform(origin);
			worldSpaceMatrix.transform(norm);

			//if x and y are the same, and z different, it has ZUp
			if(MathUtilities.isSameFloat(origin.x, norm.x, 0.1f) &&
			   MathUtilities.isSameFloat(origin.y, norm.y, 0.1f) &&
			   norm.z > origin.z) {
				hasZUp = true;
			} else {
				hasZUp = false;
			}
		}

		return hasZUp;
	}
	
	private Boolean hasZUp;

	//world space matrix with the rotation, respectively the translation, removed
	Matrix4f worldSpaceMatrixZeroRotation;
	Matrix4f worldSpaceMatrixZeroTranslation;
	
	Matrix4f paintMatrixWithoutStampScale = new Matrix4f();

	/**
	 * Overrided to set hasAxisZUp to null
	 */
	@Override
	public void setMatrix(Matrix4f mat) {
		super.setMatrix(mat);
		// The zero-rotation and zero-translation copies are rebuilt here from the current
		// worldSpaceMatrix, since the non-snapping stack reads them.
		hasZUp = null;
		
		//remove rotation
		worldSpaceMatrixZeroRotation = new Matrix4f(worldSpaceMatrix);
		Matrix3f baseRotation = new Matrix3f();
		baseRotation.setIdentity();
		worldSpaceMatrixZeroRotation.setRotation(baseRotation);
		//remove translation
		worldSpaceMatrixZeroTranslation = new Matrix4f(worldSpaceMatrix);
		worldSpaceMatrixZeroTranslation.setTranslation(new Vector3f());
	}
}
