/*
 * Draws an imported DXF drawing as one 2D canvas node: its loose DXF objects plus every block
 * reference list held in a map. paint works under PAINT_LOCK: it reads the view transform into
 * PAINT_MATRIX, has calculatePaintMatrix compose the full matrix, culls against the clip using
 * getSelectionShape, then paints each non-deleted child. When the node is selected it also draws a
 * green outline. drawCad and destroyCad walk the same children in the same order, skipping deleted
 * ones. paintToExternalContext sets a static flag around an ordinary paint so the children can
 * tell an external render is running.
 */
package net.lanmerex.icebox.canvas2d;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import javax.media.j3d.Transform3D;
import javax.swing.tree.TreeNode;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.IceApp;
import net.lanmerex.icebox.iceoutput.core.IceOutputModel;
import net.lanmerex.icebox.iceoutput.core.QTree;
import net.lanmerex.icebox.iceoutput.core.QTreeUserObject;
import net.lanmerex.icecad.cadtree.ICadLayerTreeNode;
import net.lanmerex.icelib.main.DXFUtilities.DXFBlock;
import net.lanmerex.icelib.main.DXFUtilities.DXFBref;
import net.lanmerex.icelib.main.DXFUtilities.DXFObject;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.utils.IceGVTObject;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Paintable;

public class Ice2DDXFLWNode extends Ice2DLightNode implements Ice2DExternalContextPaintable{
	protected static final Color LOCKED_LAYER_COLOR = new Color(220, 220, 220);
	
	/**
	 * Static, so it is shared by every instance; it is true only while paintToExternalContext is
	 * running.
	 */
	public static boolean paintToExternalContext = false;
	/**
	 * A copy of the most recent external-context bounds; it is not cleared once that paint ends.
	 */
	public static float[] externalContextRect = new float[4];

	private ArrayList<DXFObject> dxfObjects;
	/**
	 * Only the map's values are walked here; the string keys are never read in this class.
	 */
	private HashMap<String, ArrayList<DXFBref>> bRefs;
	private HashMap<String, DXFBlock> blocks;
	
	private Rectangle2D.Float bounds;
	
	/**
	 * Holds the paint matrix without the manipulation matrix. When a selection outline is drawn,
	 * it is rebuilt from the view, parent and GVT matrices.
	 */
	private Matrix4f PAINT_MATRIX_RAW = new Matrix4f();
	
	private IceGVTObject selectionGVT;
	
	public Ice2DDXFLWNode(TransformableEntity ent, String id, ArrayList<DXFObject> objects, HashMap<String, ArrayList<DXFBref>> bRefs, HashMap<String, DXFBlock> blocks){
		super(ent, id);
		this.dxfObjects = objects;
		this.bRefs = bRefs;
		this.blocks = blocks;
	}

	@Override
	protected void paint(Graphics2D g2, Transform3D t3d, Matrix4f parentPaintMatrix, byte hint){
		// A node whose layer cannot be resolved is skipped just like one on a hidden layer.
		Ice2DLayerNode layerNode = getCurrentLayer();
		if(layerNode == null || !layerNode.isVisible()) return;
		try{
			// The lock is taken before the early returns below, so the finally block always
			// releases it.
			PAINT_LOCK.lock();
			t3d.get(PAINT_MATRIX);
			calculatePaintMatrix(parentPaintMatrix);
			// This check must come after calculatePaintMatrix, because getSelectionShape
			// transforms by the PAINT_MATRIX that was just built. Returning here happens before
			// any graphics state is changed, so nothing needs restoring.
			if(!getSelectionShape().intersects(g2.getClipBounds())) return;

			boolean plotGraphics = IceOutputModel.isPlotGraphics(g2);
			Color restoreColor = g2.getColor();
			Object savedAA = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
			// A locked layer wins over selection, so a selected node on a locked layer paints
			// grey. Plot output never gets the red selection colour.
			if(layerNode.isLocked()){
				g2.setColor(LOCKED_LAYER_COLOR);
			}else if(paintable.isSelected() && !plotGraphics){
				g2.setColor(Color.RED);
			}else{
				g2.setColor(Color.black);
			}
			if(IceApp.ANTIALIAS_2D && (!IceOutputModel.isPlotGraphics(g2))){
				g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
			}
			// Children get a fresh Transform3D built from the composed matrix, while block
			// references also read PAINT_MATRIX directly.
			paintDXF(g2, new Transform3D(PAINT_MATRIX), t3d);
			if(paintable.isSelected() && !plotGraphics){
				//draw gvt box
				Shape outlineShape = null;
				if(selectionGVT != null){
					t3d.get(PAINT_MATRIX_RAW);
					// The raw matrix is rebuilt here as view × parent × GVT matrix. The outline
					// therefore follows the GVT object rather than the entity world space.
					PAINT_MATRIX_RAW.mul(parentPaintMatrix);
					TRANSFORM_CONTAINER.setDefaultTransform(paintable.getTransformMatrix(Paintable.PaintingTransform.svg));
					TRANSFORM_CONTAINER.setDefaultWorldSpace(paintable.getTransformMatrix(Paintable.PaintingTransform.gvtPlan));
					TRANSFORM_CONTAINER.setPseudoTranslate(getPseudoTranslate());
					TRANSFORM_CONTAINER.setPseudoRotate(getPseudoRotate());
					PAINT_MATRIX_RAW.mul(Ice2DUtilities.getGVTMatrix(selectionGVT, paintable, WORK_MATRIX, TRANSFORM_CONTAINER));
					//Flip the y axis.
					PAINT_MATRIX_RAW.m11 *= -1.0;
					// TRANSFORM_CONTAINER is shared state, so it is cleared once the GVT matrix
					// has been taken from it.
					TRANSFORM_CONTAINER.clear();
					outlineShape = selectionGVT.getGVTOutline();
				}

				if(outlineShape == null){
					// Without a GVT outline, the entity's world bounding shape is drawn using
					// whatever PAINT_MATRIX_RAW holds at this point.
					outlineShape = paintable.getWorldBoundingShape();
				}

				if(outlineShape != null){
					//Draw the gvt outline
					MathUtilities.setAffineTransform(TRANSFORM, PAINT_MATRIX_RAW);
					outlineShape = MathUtilities.getTransformedShape(TRANSFORM, outlineShape);
					g2.setColor(Color.green);
					g2.draw(outlineShape);
				}
			}
			// The saved hint and colour are put back here on the normal path only; an early return
			// never reaches this point.
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, savedAA);

			g2.setColor(restoreColor);
		}finally{ PAINT_LOCK.unlock(); }
	}
	private void paintDXF(Graphics2D g2, Transform3D t3d, Transform3D parentTransform){
		for(DXFObject childObj : dxfObjects){
			if(!childObj.isDeleted()){
				// Each call gets its own empty list, so no state carries over between children.
				childObj.paint(g2, t3d, new ArrayList<DXFObject>());
			}
		}
		for (Iterator<ArrayList<DXFBref>> i = bRefs.values().iterator(); i.hasNext();) {
			ArrayList<DXFBref> tempRefs = i.next();
			for(DXFBref childRef: tempRefs){
				if(!childRef.isDeleted()){
					childRef.paint(g2, t3d, PAINT_MATRIX, new ArrayList<DXFBref>());
				}
			}
		}
	}
	
	private ArrayList<QTreeUserObject> getAllDXFObjects(){
		// Loose objects come first, then every block reference from every map entry. Unlike
		// painting, deleted entries are not filtered out.
		ArrayList<QTreeUserObject> childObjects = new ArrayList<QTreeUserObject>(dxfObjects);
		for (Iterator<ArrayList<DXFBref>> i = bRefs.values().iterator(); i.hasNext();) {
			ArrayList<DXFBref> tempRefs = i.next();
			for(DXFBref childRef: tempRefs){
				childObjects.add(childRef);
			}
		}
		return childObjects;
	}
	
	@Override
	public Shape getSelectionShape() {
		// The local axis-aligned box is worked out on the first call and cached; nothing in this
		// class resets it. The result array is read as min x, min y, max x, max y. For example,
		// {2, 3, 10, 7} gives a rectangle at (2, 3) that is 8 wide and 4 high.
		if(bounds == null){
			float[] aaBounds = QTree.getAABounds(getAllDXFObjects());
			float width = Math.abs(aaBounds[2] - aaBounds[0]);
			float height = Math.abs(aaBounds[3] - aaBounds[1]);
			bounds = new Rectangle2D.Float(aaBounds[0], aaBounds[1], width, height);
		}
		AffineTransform t = new AffineTransform();
		MathUtilities.setAffineTransform(t, PAINT_MATRIX);
		// The cached local box is mapped by the current PAINT_MATRIX, so the result is only
		// meaningful after calculatePaintMatrix has run.
		return MathUtilities.getTransformedShape(t, bounds, WORK_SHAPE);
	}

	@Override
	public void calculatePaintMatrix(Matrix4f parentPaintMatrix){
		// This expects PAINT_MATRIX to already hold the view transform, as paint loads it from t3d
		// first.
		PAINT_MATRIX.mul(parentPaintMatrix);
		// The raw copy branches off here. From this point it receives every factor except the
		// manipulation matrix.
		PAINT_MATRIX_RAW = (Matrix4f) PAINT_MATRIX.clone();
		Vector3f trans = getPseudoTranslate();
		if(trans != null){
			WORK_MATRIX.setIdentity();
			WORK_MATRIX.setTranslation(trans);
			PAINT_MATRIX.mul(WORK_MATRIX);
			PAINT_MATRIX_RAW.mul(WORK_MATRIX);
		}
		PAINT_MATRIX.mul(paintable.getEntWorldSpaceMatrix());
		PAINT_MATRIX_RAW.mul(paintable.getEntWorldSpaceMatrix());
		if(hasManipulationMatrix()){
			PAINT_MATRIX.mul(getManiuplationMatrix());
		}
		Vector3f rotation = getPseudoRotate();
		if(rotation != null){
			WORK_MATRIX.setIdentity();
			// rotX, rotY and rotZ each overwrite the whole of WORK_MATRIX, so the rotations are
			// applied one after another in X, Y, Z order.
			WORK_MATRIX.rotX(rotation.x);
			PAINT_MATRIX.mul(WORK_MATRIX);
			PAINT_MATRIX_RAW.mul(WORK_MATRIX);
			WORK_MATRIX.rotY(rotation.y);
			PAINT_MATRIX.mul(WORK_MATRIX);
			PAINT_MATRIX_RAW.mul(WORK_MATRIX);
			WORK_MATRIX.rotZ(rotation.z);
			PAINT_MATRIX.mul(WORK_MATRIX);
			PAINT_MATRIX_RAW.mul(WORK_MATRIX);
		}
	}
	
	private Ice2DLayerNode getCurrentLayer(){
		Ice2DLayerNode layerNode = null;
		TreeNode rootNode = getRoot();
		if(rootNode instanceof Ice2DRootNode){
			layerNode = ((Ice2DRootNode)rootNode).getLayerNode(getLayerId());
		}
		return layerNode;
	}

	@Override
	public void paintToExternalContext(Graphics2D g2, Transform3D t3d, float[] csBounds){
		paintToExternalContext = true;
		externalContextRect = Arrays.copyOf(csBounds, csBounds.length);
		try{
			// Paints with an identity parent matrix and hint 1. The finally block clears the
			// shared flag even if painting throws.
			paint(g2, t3d, IDENTITY_MATRIX, (byte)1);
		}finally{
			paintToExternalContext = false;
		}
	}

	public void drawCad(ICadLayerTreeNode cadLayer){
		for(DXFObject childObj : dxfObjects){
			if(!childObj.isDeleted()){
				childObj.drawCad(cadLayer);
			}
		}
		for (Iterator<ArrayList<DXFBref>> i = bRefs.values().iterator(); i.hasNext();) {
			ArrayList<DXFBref> tempRefs = i.next();
			for(DXFBref childRef: tempRefs){
				if(!childRef.isDeleted()){
					childRef.drawCad(cadLayer);
				}
			}
		}
	}
	
	public void destroyCad() {
		for(DXFObject childObj : dxfObjects){
			if(!childObj.isDeleted()){
				childObj.destroyCad();
			}
		}
		for (Iterator<ArrayList<DXFBref>> i = bRefs.values().iterator(); i.hasNext();) {
			ArrayList<DXFBref> tempRefs = i.next();
			for(DXFBref childRef: tempRefs){
				if(!childRef.isDeleted()){
					childRef.destroyCad();
				}
			}
		}
	}
	
	public void setSelectionShape(IceGVTObject selectionGVTObject){
		this.selectionGVT = selectionGVTObject;
	}
	
	public ArrayList<DXFObject> getDXFObjects(){
		return dxfObjects;
	}
	
	public  HashMap<String, ArrayList<DXFBref>> getBrefs(){
		return bRefs;
	}
	
	public Collection<DXFBlock> getBlocks(){
		return blocks.values();
	}
	@Override
	public Point3f getOriginalBoundingCenter(){
		if(paintable != null){
			Matrix4f ourMatrix = new Matrix4f();
			ourMatrix.setIdentity();
			ourMatrix.mul(paintable.getEntWorldSpaceMatrix());
			if(hasManipulationMatrix()){
				ourMatrix.mul(getManiuplationMatrix());
			}
			float[] aaBounds = QTree.getAABounds(getAllDXFObjects());
			float width = Math.abs(aaBounds[2] - aaBounds[0]);
			float height = Math.abs(aaBounds[3] - aaBounds[1]);
			Rectangle2D.Float myRect = new Rectangle2D.Float(aaBounds[0], aaBounds[1], width, height);
			AffineTransform t = new AffineTransform();
			MathUtilities.setAffineTransform(t, ourMatrix);
			Rectangle2D bounds = MathUtilities.getTransformedShape(t, myRect).getBounds2D();
			// This returns the top edge centre of the transformed box, not its middle. For a box
			// at y = 10 with height 4, it gives y = 12 + 2 = 14. The manipulation matrix is
			// included, but pseudo moves and the view transform are not.
			return new Point3f((float)bounds.getCenterX(), (float)(bounds.getCenterY() + (bounds.getHeight() / 2)), 0f);
		}
		return null;
	}
}
