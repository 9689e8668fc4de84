/*
 * Paints an entity's plan graphic from a pre-rendered stamp image and hides it by level-of-detail
 * rules. paint first makes sure the root node holds stamps for both the main and the sub graphic,
 * registering and re-rendering whichever is missing and returning until both exist. It then starts
 * paintMatrix from the view, local and pseudo-translate matrices, and paintSuperGVT completes it
 * in buildMatrixStack and draws the image or, for plot output, only its outline.
 * paintIndividualGVT and paintSubGVTObject build the same stack per tile from a copied world
 * matrix.
 */
package net.lanmerex.icebox.canvas2d;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;

import net.lanmerex.icebox.iceoutput.core.IceOutputModel;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.utils.IceGVTObject;
import net.lanmerex.icelib.utils.IceGVTStamp;
import net.lanmerex.utilities.MathUtilities;

/**
 * This node represents a 3D Icelab object as a tileable svg graphic in 2D Designer
 */
public class Ice2DSuperGVTPlanNode extends Ice2DGVTPlanNode{	
	/**
	 * Copy whose translation paintIndividualGVT rewrites for each tile, leaving worldSpaceMatrix
	 * as it is.
	 */
	private Matrix4f clonedWorldMatrix = null;
	/**
	 * Tiles per axis, read from the entity; paintIndividualGVT sets it back to 1 before tiling.
	 */
	private int superNumber = 1;
	private IceGVTObject subGVTObject;
	
	public Ice2DSuperGVTPlanNode(String name, TransformableEntity entityInNode, Matrix4f worldSpaceMatrix, IceGVTObject planGVTObject, IceGVTObject subPlanGVTObject){
		super(name, entityInNode, worldSpaceMatrix, planGVTObject);
		subGVTObject = subPlanGVTObject;
		clonedWorldMatrix = (Matrix4f)worldSpaceMatrix.clone();
		superNumber = entityInNode.getSuperNumber();
	}
	
	/**
	 * @see net.lanmerex.icebox.canvas2d.Ice2DPaintableNode#paint(Graphics2D, Transform3D, Matrix4f, byte)
	 */
	@Override
	public void paint(Graphics2D graphics2D, Transform3D localToVworld, Matrix4f localWTransformMatrix, byte plotOptions){
		
		// Children are painted before the stamp checks, so they still appear while this node waits
		// for its stamps.
		paintChildren(graphics2D, localToVworld, localWTransformMatrix, plotOptions);
		visible = true;
		getRootNode();
		IceGVTStamp gvtStamp = rootNode.getStamp(gvtObject);
		IceGVTStamp subStamp = rootNode.getStamp(subGVTObject);
		if(subStamp == null || gvtStamp == null){
			if(gvtStamp == null){
				rootNode.addGVTObjectForListening(gvtObject);
				if(rootNode.currentRenderer != null)
					gvtObject.reRender(IDENTITY_TRANSFORM, rootNode.currentRenderer.getStampRenderTransform());
			}
			if(subStamp == null){
				rootNode.addGVTObjectForListening(subGVTObject);
				if(rootNode.currentRenderer != null)
					subGVTObject.reRender(IDENTITY_TRANSFORM, rootNode.currentRenderer.getStampRenderTransform());
			}
			
			// Both stamps are required: the main one is drawn and the sub one drives the too-small
			// test.
			return; //draw this later when its done rendering.
		}
		//determine if offscreen
		if(useLOD() && useOffScreenLOD(plotOptions, entity) && !entity.isInView(Render2D.viewRect))
			visible = false;
		//check zoom 
		if(useLOD() && useMinSizeLOD(plotOptions, entity) && isTooSmall(localToVworld, subStamp)){
			// The bounding box is drawn only if the offscreen test left the node visible.
			if(visible){//hasn't been changed yet...
				if(paintBounds(plotOptions, entity))
					drawBoundingBox(graphics2D, localToVworld, subStamp, localWTransformMatrix);
			}
			visible = false;
		}
		//otherwise paint fine.
		if(visible){
			//paint normal gvt.
			if(rootNode.currentRenderer != null) graphics2D.setRenderingHint(RenderingHints.KEY_INTERPOLATION, rootNode.currentRenderer.getCurrentRenderQuality()); //else use default
			localToVworld.get(paintMatrix);
			paintMatrix.mul(localWTransformMatrix);
			paintMatrix.mul(pseudoTranslateMatrix);
			paintSuperGVT(graphics2D, localWTransformMatrix, gvtStamp);
		}
	}
	
	private void paintSuperGVT(Graphics2D graphics2D, Matrix4f localWTransformMatrix, IceGVTStamp gvtStamp){
		// paintMatrix must already hold the view, local and pseudo-translate part set in paint;
		// this appends the rest.
		buildMatrixStack(gvtStamp, localWTransformMatrix, worldSpaceMatrix);
		MathUtilities.setAffineTransform(transform, paintMatrix);
		MathUtilities.setAffineTransform(outlineTransform, outlinePaintMatrix);			
		graphics2D.setColor(Color.black);
		transformedBoundingShape = MathUtilities.getTransformedShape(outlineTransform, gvtObject.getGVTOutline());
		calcWorldShape(localWTransformMatrix);
		boolean paintingToOutput = IceOutputModel.isPlotGraphics(graphics2D);
		// Plot output gets the transformed outline in place of the bitmap stamp.
		if(paintingToOutput)
			graphics2D.draw(transformedBoundingShape);
		else if(isSemiTransparent()){
			oldAlpha = graphics2D.getComposite();
			graphics2D.setComposite(frameSetAlpha);
			graphics2D.drawRenderedImage(gvtStamp.getRenderedImage(), transform);
			graphics2D.setComposite(oldAlpha);
		}
		else graphics2D.drawRenderedImage(gvtStamp.getRenderedImage(), transform);
		
		// The selection outline is left out of plot output, and the colour stays red after drawing
		// it.
		if(entity.isSelected() && isSelectable() && !paintingToOutput){
			graphics2D.setColor(Color.red);
			graphics2D.draw(transformedBoundingShape);
		}
		else graphics2D.setColor(Color.black);
	}
	
	private void paintIndividualGVT(Graphics2D graphics2D, Matrix4f localWTransformMatrix, IceGVTStamp gvtStamp, Transform3D localToVworld){
		graphics2D.setColor(Color.black);
		clonedWorldMatrix = (Matrix4f)worldSpaceMatrix.clone();
		float amountToTranslateX = clonedWorldMatrix.m03;
		float amountToTranslateY = clonedWorldMatrix.m13;
		localToVworld.get(paintMatrix);
		Matrix4f paintTransform = (Matrix4f)paintMatrix.clone();
		paintTransform.mul(localWTransformMatrix);
		paintTransform.mul(pseudoTranslateMatrix);
		superNumber = 1;
		// Offsets are i*50 and j*50 added to the world translation; with superNumber reset to 1
		// the only pass is i = j = 0, at the original position.
		for(int i = 0; i < superNumber; i++){
			for(int j = 0; j < superNumber; j++){
				// paintSubGVTObject multiplies paintMatrix in place, so it is reset to the shared
				// prefix before each tile.
				paintMatrix.set(paintTransform);
				clonedWorldMatrix.m03 = amountToTranslateX + (i * 50);
				clonedWorldMatrix.m13 = amountToTranslateY + (j * 50);
				paintSubGVTObject(graphics2D, localWTransformMatrix, clonedWorldMatrix, gvtStamp);
			}
		}
	}
	
	private void paintSubGVTObject(Graphics2D graphics2D, Matrix4f localWTransformMatrix, Matrix4f worldSpaceMatrix, IceGVTStamp gvtStamp){
		paintMatrix.mul(clonedWorldMatrix);
		paintMatrix.mul(pseudoRotateMatrix);
		paintMatrix.mul(getEntitySVGTransformMatrix());
		outlinePaintMatrix.set(paintMatrix);
		outlinePaintMatrix.mul(outlineNegative);
		paintMatrix.mul(gvtStamp.getRenderMatrix());

		// AffineTransform takes the x and y rows of the 4x4 matrix with m03 and m13 as the
		// translation, so all z terms are dropped.
		transform.setTransform(paintMatrix.m00, paintMatrix.m10, paintMatrix.m01, paintMatrix.m11, paintMatrix.m03, paintMatrix.m13);
		outlineTransform.setTransform(outlinePaintMatrix.m00, outlinePaintMatrix.m10, outlinePaintMatrix.m01, outlinePaintMatrix.m11, outlinePaintMatrix.m03, outlinePaintMatrix.m13);
		transformedBoundingShape = MathUtilities.getTransformedShape(outlineTransform, gvtObject.getGVTOutline());
		graphics2D.drawRenderedImage(gvtStamp.getRenderedImage(), transform);
		if(entity.isSelected() && isSelectable()){
			graphics2D.setColor(Color.red);
			graphics2D.draw(transformedBoundingShape);
		}
		else graphics2D.setColor(Color.black);
	}

	private void buildMatrixStack(IceGVTStamp gvtStamp, Matrix4f localWTransformMatrix, Matrix4f worldSpaceMatrix){
		paintMatrix.mul(worldSpaceMatrix);
		paintMatrix.mul(pseudoRotateMatrix);
		paintMatrix.mul(getEntitySVGTransformMatrix());
		// The outline matrix is copied before the stamp's render matrix is applied, so only the
		// image gets that matrix while the outline stays in the graphic's own units.
		outlinePaintMatrix = (Matrix4f)paintMatrix.clone();
		outlinePaintMatrix.mul(outlineNegative);
		paintMatrix.mul(gvtStamp.getRenderMatrix());
	}
}
