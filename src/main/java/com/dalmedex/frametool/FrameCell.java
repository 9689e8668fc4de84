package com.dalmedex.frametool;

import com.dalmedex.icebox.icecore.aspects.utilities.EntityClassFilter;
import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DLightShapeNode;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.undo.iceobjects.HashMapWithUndo;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.PersistentFileManager;
import net.lanmerex.xmlFiles.XMLWriter;
import net.lanmerex.xmlFiles.XmlFileUtilities;
import net.dalmedex.icebox.utilities.Node;

/**
 * A cell whose quad outline comes from four edge ray ids, resolved against the nearest FrameTool
 * ancestor, rather than from its own geometry.
 */
public class FrameCell extends TransformableEntity{

	public static final String LEFT_EDGE_KEY = "LeftEdge";
	public static final String TOP_EDGE_KEY = "TopEdge";
	public static final String RIGHT_EDGE_KEY = "RightEdge";
	public static final String BOTTOM_EDGE_KEY = "BottomEdge";
	
	// 2D PROPERTIES
	private Ice2DLightShapeNode shapeNode;
	
	// INSTANCE VARIABLES
	private HashMapWithUndo<String,String> definition =
		new HashMapWithUndo<String,String>();

	
	// Constructors -----------------------------------------------------------
	
	public FrameCell(
		String id,
		TypeObject type,
		OptionObject option){
		
		super(id,type,option);
	}
	
	// Overrides and Implements Methods ---------------------------------------
	
	public FrameCell buildClone(FrameCell clone){
		// Only the four edge ids are copied; a key that is absent is copied as null. The shape
		// node is not copied, so the clone creates its own on its first draw2D.
		super.buildClone(clone);
		
		// copy the edge definition
		clone.definition.put(
			LEFT_EDGE_KEY,
			definition.get(LEFT_EDGE_KEY));
		clone.definition.put(
			TOP_EDGE_KEY,
			definition.get(TOP_EDGE_KEY));
		clone.definition.put(
			RIGHT_EDGE_KEY,
			definition.get(RIGHT_EDGE_KEY));
		clone.definition.put(
			BOTTOM_EDGE_KEY,
			definition.get(BOTTOM_EDGE_KEY));

		
		return clone;
	}
	
	public Object clone(){
		return buildClone(
			new FrameCell(
				this.getId(),
				this.currentType,
				this.currentOption));
	}
	
	/**
	 * Rather than using the geometry of the class, the Frame Cell will draw
	 * a quad shape
	 */
	public void draw2D(
		int updateFlag, 
		Ice2DContainer container, 
		SolutionSetting settings){
		
		super.draw2D(updateFlag,container,settings);
		
		// draw out the shape
		LinkedList<Point3f> points = getShapePointsLocalSpace();
		// Points are ordered top-left, top-right, bottom-right, bottom-left. With no FrameTool
		// ancestor the list is empty and get(0) throws.
		Point3f p1 = points.get(0);
		Point3f p3 = points.get(2);
		Point3f p4 = points.get(3);
		
		// Anchored at the bottom-left corner, with width taken from the bottom edge and height
		// from the left edge; this assumes the quad is axis-aligned in local space. Example:
		// p4=(0,0), p3=(3,0), p1=(0,2) gives a rectangle at (0,0) sized 3 by 2.
		Rectangle2D.Float shape = new Rectangle2D.Float(
			p4.x,
			p4.y,
			p4.distance(p3),
			p4.distance(p1));
		
		// create new shape node if necessary
		if(shapeNode == null){
			shapeNode = new Ice2DLightShapeNode(
				"Frame Cells",
				this,
				shape,
				get2DColor());
		}
		
		shapeNode.setShape(shape);
		shapeNode.setFill(true);
		shapeNode.setFillOpacity(.5f);
		shapeNode.setFillColor(get2DColor());
		shapeNode.setColor(Color.BLACK);
		shapeNode.setStroke(new BasicStroke(2.0f));
		shapeNode.setPseudoMoveable(false);
		shapeNode.setSelectable(true); 
		
		// Guards against adding the same node twice when draw2D repeats.
		if(!container.containsNode(shapeNode)){
			container.add(shapeNode);
		}
	}

	private Color get2DColor() {
		return Color.CYAN;
	}

	// Accessors and Mutators -------------------------------------------------
	
	public HashMap<String,String> getCellDefinition(){
		// Returns the live map itself, so puts by a caller change this cell's edges.
		return definition;
	}
	
	/**
	 * Each corner is the intersection of two adjacent edge rays, converted from the FrameTool's
	 * space into this cell's space. Returns an empty list when there is no FrameTool ancestor.
	 */
	public LinkedList<Point3f> getShapePointsLocalSpace(){
		LinkedList<Point3f> list = new LinkedList<Point3f>();
		
		FrameTool parent = (FrameTool)
			NodeAspectUtilities.getParent(
				this, 
				new EntityClassFilter(FrameTool.class));
		
		if(parent != null){
			HashMap<String,String> frameCellDefinition = getCellDefinition();
			
			
			FrameToolRay leftRay = parent.getRayByID(frameCellDefinition.get(LEFT_EDGE_KEY));
			FrameToolRay topRay = parent.getRayByID(frameCellDefinition.get(TOP_EDGE_KEY));
			FrameToolRay rightRay = parent.getRayByID(frameCellDefinition.get(RIGHT_EDGE_KEY));
			FrameToolRay bottomRay = parent.getRayByID(frameCellDefinition.get(BOTTOM_EDGE_KEY));
			
			Point3f topLeftPt = new Point3f(FrameToolUtilities.getRayIntersection(leftRay,topRay));
			Point3f topRightPt = new Point3f(FrameToolUtilities.getRayIntersection(topRay, rightRay));
			Point3f bottomRightPt = new Point3f(FrameToolUtilities.getRayIntersection(rightRay,bottomRay));
			Point3f bottomLeftPt = new Point3f(FrameToolUtilities.getRayIntersection(bottomRay,leftRay ));
			
			list.add(MathUtilities.convertSpaces(topLeftPt, parent, this));
			list.add(MathUtilities.convertSpaces(topRightPt, parent, this));
			list.add(MathUtilities.convertSpaces(bottomRightPt, parent, this));
			list.add(MathUtilities.convertSpaces(bottomLeftPt,parent,this));
		}
		
		return list;

	}

	

	/**
	 * Same corners and order as the local-space version, but left in the FrameTool's space with no
	 * conversion.
	 */
	public LinkedList<Point3d> getShapePointsParentSpace(){

		LinkedList<Point3d> list = new LinkedList<Point3d>();
		
		FrameTool parent = (FrameTool)
			NodeAspectUtilities.getParent(
				this, 
				new EntityClassFilter(FrameTool.class));
		
		if(parent != null){
			HashMap<String,String> frameCellDefinition = getCellDefinition();
			
			
			FrameToolRay leftRay = parent.getRayByID(frameCellDefinition.get(LEFT_EDGE_KEY));
			FrameToolRay topRay = parent.getRayByID(frameCellDefinition.get(TOP_EDGE_KEY));
			FrameToolRay rightRay = parent.getRayByID(frameCellDefinition.get(RIGHT_EDGE_KEY));
			FrameToolRay bottomRay = parent.getRayByID(frameCellDefinition.get(BOTTOM_EDGE_KEY));
			
			Point3d topLeftPt = new Point3d(FrameToolUtilities.getRayIntersection(leftRay,topRay));
			Point3d topRightPt = new Point3d(FrameToolUtilities.getRayIntersection(topRay, rightRay));
			Point3d bottomRightPt = new Point3d(FrameToolUtilities.getRayIntersection(rightRay,bottomRay));
			Point3d bottomLeftPt = new Point3d(FrameToolUtilities.getRayIntersection(bottomRay,leftRay ));
			
			list.add(topLeftPt);
			list.add(topRightPt);
			list.add(bottomRightPt);
			list.add(bottomLeftPt);
		}
		
		return list;
	}

	// Helper Methods ---------------------------------------------------------
	public void setDefinition(
		String leftEdgeKey,
		String topEdgeKey,
		String rightEdgeKey,
		String bottomEdgeKey){
		// Arguments run left, top, right, bottom. Callers must keep that order even when they read
		// the edges in another order.
		definition.put(LEFT_EDGE_KEY,leftEdgeKey);
		definition.put(TOP_EDGE_KEY,topEdgeKey);
		definition.put(RIGHT_EDGE_KEY,rightEdgeKey);
		definition.put(BOTTOM_EDGE_KEY,bottomEdgeKey);

	}
	
	/**
	 * Removes the entity from the 2D tree, including its shape node.
	 */
	public void cutFromTree2D(){
		// The node is detached but still referenced, so the next draw2D re-adds it instead of
		// building a new one.
		super.cutFromTree2D();
		
		if(shapeNode != null){
			shapeNode.removeFromParent();
		}
	}
	
	/**
	 * DESTROY 2D NODES
	 * This method removes the 2D nodes used by the entity.
	 */
	public void destroy2D(){
		super.destroy2D();
		
		if(shapeNode != null){
			shapeNode.removeFromParent();
		}
		// Dropping the reference makes the next draw2D create a fresh node.
		shapeNode = null;
	}
	
	/**
	 * SET PSEUDO ROTATE MATRIX ON 2D NODES
	 * This method sets the pseudo rotate matrix on the 2D visual nodes
	 * associated with this entity to the indicated matrix. This rotate is a
	 * mathematical rotate only - and is generally used for previews of
	 * geometrical transformations to be performed on the entity.
	 */
	public void setPseudoRotateMatrixOn2DNodes(Matrix4f mat){
		super.setPseudoRotateMatrixOn2DNodes(mat);
		
		if(shapeNode != null){
			shapeNode.setPseudoRotateMatrix(mat);
		}
	}
	
	/**
	 * SET PSEUDO ROTATE VECTOR ON 2D NODES
	 * This method sets the pseudo rotate vector on the 2D visual nodes
	 * associated with this entity.
	 */
	public void setPseudoRotateVectorOn2DNodes(Vector3f vec){
		super.setPseudoRotateVectorOn2DNodes(vec);
		
		if(shapeNode != null){
			shapeNode.pseudoRotate(vec);
		}
	}
	
	/**
	 * SET PSEUDO TRANSLATE MATRIX ON 2D NODES
	 * 
	 * This method sets the pseudo translation matrix on the 2D visual
	 * nodes associated with this entity.
	 */
	public void setPseudoTranslateMatrixOn2DNodes(Matrix4f mat){
		super.setPseudoTranslateMatrixOn2DNodes(mat);
		
		if(shapeNode != null){
			shapeNode.setPseudoTranslateMatrix(mat);
		}
	}
	
	/**
	 * SET PSEUDO TRANSLATE VECTOR ON 2D NODES
	 * This method sets the pseudo translation vector on the 2D visual
	 * nodes of the entity.
	 */
	public void setPseudoTranslateVectorOn2DNodes(Vector3f vec){
		super.setPseudoTranslateVectorOn2DNodes(vec);
		
		if(shapeNode != null){
			shapeNode.pseudoTranslate(vec);
		}
	}
	
	/**
	 * CANCEL ALL PSEUDO ACTIONS
	 * This method cancels all ongoing pseudo actions (rotations and
	 * translations) on this entity and resets the shape node.
	 */
	public void cancelAllPseudoActions(){
		super.cancelAllPseudoActions();
		
		if(shapeNode != null){
			shapeNode.resetPseudoMatrices();
		}
	}
	
	/**
	 * Cells cannot be dragged in 2D; their position follows the rays.
	 */
	public boolean isMove2DAllowed() {
		return false;
	}
	
	// HANDLE 2D DRAG STOP
	/**
	 * Deselects the cell when a 2D move stops.
	 */
	public void stopMove2D(Solution solution){
		setSelected(false);
	}
	
	public void handle2DDragStart(){
		setSelected(false);
	}

	public float getShapeHeight() {
		 // The left edge, from top-left to bottom-left. Throws if the cell has no FrameTool
		 // ancestor.
		 LinkedList list = this.getShapePointsLocalSpace();
		 Point3f topLeftPt = (Point3f)list.get(0);
		 Point3f bottomLeftPt = (Point3f)list.get(3);
		 return bottomLeftPt.distance(topLeftPt);
	}
	
	public float getShapeWidth() {
		 // The top edge, from top-left to top-right. Throws if the cell has no FrameTool ancestor.
		 LinkedList list = this.getShapePointsLocalSpace();
		 Point3f rightPt = (Point3f)list.get(1);
		 Point3f leftPt = (Point3f)list.get(0);
		 return leftPt.distance(rightPt);
	}
	
	public float getShapeThickness() {
		return (float)1;
	}
	
    // XMLSerializable Methods ----------------------------------------------

    /** 
     * Write the extended set of xml fields for a frame cell.
     */
    protected void writeXMLFields(
        XMLWriter writer,
        PersistentFileManager.FileWriter fWriter) throws IOException {
        super.writeXMLFields(writer, fWriter);

        // Elements are written left, right, top, bottom. The reader fetches each one by key, so
        // the order is free.
        writer.writeTextElement(
            LEFT_EDGE_KEY,
            definition.get(LEFT_EDGE_KEY));
        writer.writeTextElement(
            RIGHT_EDGE_KEY,
            definition.get(RIGHT_EDGE_KEY));
        writer.writeTextElement(
            TOP_EDGE_KEY,
            definition.get(TOP_EDGE_KEY));
        writer.writeTextElement(
            BOTTOM_EDGE_KEY,
            definition.get(BOTTOM_EDGE_KEY));

    }
    
    /**
     * Load the extended set of fields for a frame cell from the xml node
     * passed in
     */
    protected void setFieldInfoFromXML(
        Node objNode,
        DefaultMutableTreeNode resolutionLinkNode,
        PersistentFileManager.FileReader fReader) {
        super.setFieldInfoFromXML(objNode, resolutionLinkNode, fReader);
        
        String leftAnchorRef = XmlFileUtilities.getStringValueFromXML(LEFT_EDGE_KEY, objNode, null);
        String rightAnchorRef = XmlFileUtilities.getStringValueFromXML(RIGHT_EDGE_KEY, objNode, null);
        String topAnchorRef = XmlFileUtilities.getStringValueFromXML(TOP_EDGE_KEY, objNode, null);
        String bottomAnchorRef = XmlFileUtilities.getStringValueFromXML(BOTTOM_EDGE_KEY, objNode, null);
        // All or nothing: if any edge is absent, the existing definition is left unchanged.
        if (
            leftAnchorRef != null
            && rightAnchorRef != null 
            && topAnchorRef != null
            && bottomAnchorRef != null) {
        	// The reader's local variables run left, right, top; setDefinition takes left, top,
        	// right, so top and right swap position here.
        	setDefinition(
            	leftAnchorRef,
                topAnchorRef,
            	rightAnchorRef,
            	bottomAnchorRef);
        }
    }

	public void preCutCommand(){
		super.preCutCommand();
		// Deselects after the parent's pre-cut step, so the cut entity does not stay selected.
		setSelected(false);
	}

	/**
	 * Determines whether this cell depends on the given ray.
	 * 
	 * @param rayId	id to check
	 * @return		whether this cell depends on the given ray
	 */
	public boolean referencesRay(String rayId) {
		String left = definition.get(LEFT_EDGE_KEY);
		String top = definition.get(TOP_EDGE_KEY);
		String right = definition.get(RIGHT_EDGE_KEY);
		String bottom = definition.get(BOTTOM_EDGE_KEY);
		
		// Calling equals on rayId tolerates missing edges stored as null, but a null rayId throws.
		return rayId.equals(left) || rayId.equals(top) ||
			rayId.equals(right) || rayId.equals(bottom);
	}
	
	@Override
	public boolean contributeGeomCenter() {
		return false;
	}
}
