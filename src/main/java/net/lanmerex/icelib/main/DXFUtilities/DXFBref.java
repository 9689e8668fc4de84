/*
 * Represents one DXF block reference: a block name plus a 4x4 local matrix that places that
 * block's geometry. Painting, picking, bounds, explosion and 3D drawing all look the block up
 * through getBlock and put this matrix in front of the caller's world matrix. The matrix is the
 * only transform state kept. After the constructors, translate and rotate change it, base point,
 * rotation and scale are read back out of it for output and for the CAD nodes. getXMLWriterString
 * writes a colon-delimited record, and parseBrefWithAttributes rebuilds a reference from such a
 * record after it is split, reading it from the end. Most interface members below the attribute
 * methods return fixed defaults.
 */
package net.lanmerex.icelib.main.DXFUtilities;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.media.j3d.Transform3D;
import javax.swing.JPopupMenu;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DDXFNode;
import net.lanmerex.icebox.canvas2d.Ice2DLayerNode;
import net.lanmerex.icebox.iceoutput.core.QTreeUserObject;
import net.lanmerex.icecad.cadtree.ICadBlockRefNode;
import net.lanmerex.icecad.cadtree.ICadLayerTreeNode;
import net.lanmerex.icelib.ext3d.IceBranchGroup;
import net.lanmerex.icelib.main.BoundingCube;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.undo.iceobjects.BooleanWithUndo;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.Ray;
import net.lanmerex.xmlFiles.XmlFileUtilities;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.SelectionGroup;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.CADPaintable;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Paintable;
import net.dalmedex.icecore.icecad.ice.tree.IceCadBlockRefNode;
import net.dalmedex.icecore.icecad.ice.tree.IceCadCompositeBlock;
import net.dalmedex.icecore.icecad.ice.tree.IceCadNodeContainer;
import net.dalmedex.xith.TransformGroup;

import org.xith3d.scenegraph.GLSLContext;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.Shape3D;

/**
 * Block reference used both as a tree user object and as a CAD paintable; its transform lives in
 * the matrix field.
 */
public class DXFBref implements QTreeUserObject, CADPaintable{
	/** if true will draw the transformed bounds of the child entities - for debug/development only */
	public static final boolean DRAW_BOUNDS_DEBUG = false;
	/**
	 * fuzziness added to block ref bounds - keeps us from excluding entities in picking that fall on block ref bounds
	 */
	public static final float BREF_BOUNDS_FUZZ = 1.0f;
	/** prefix string for dxf block entity tooltips */
	public static final String DXF_BREF_TOOL_TIP_STRING = "DXF_Block_";

	/** layer id from the layer of the block to which the block ref refers */
	private int layerId = -1;

	/**
	 * Resolved lazily by getBlock, or set directly by setBlock or clone.
	 */
	private DXFBlock block = null;

	/**
	 * Key used to look the block up in DXFEntity.blocks, and the first field of the serialized
	 * record.
	 */
	private String blockName = null;

	private boolean selected = false;

	/**
	 * Cached axis-aligned XY bounds in world space, padded by BREF_BOUNDS_FUZZ; null until first
	 * computed.
	 */
	private float[] bounds = null;

    /**
     * Linked entity; when it reports being active in CAD, the tooltip marks this reference as
     * locked.
     */
    private DXFEntity dxfEntity;
    private Ice2DLayerNode layer2DNode = null;

    /**
     * Deletion state is kept in a BooleanWithUndo instead of a plain boolean; isDeleted reads it
     * back.
     */
    private BooleanWithUndo deleted = new BooleanWithUndo(false);

	/**
	 * Attribute values keyed by code. Serialized as key/value pairs followed by their count.
	 */
	private Map<String, String> attributeMap;//Map<Code, Value>

    /**In Matrix form instead of vector form*/
    private Matrix4f matrix;

    /**
     * Set by paint so callers can ask through didPaint whether this reference was drawn.
     */
    private boolean painted = false;

	/**pcs - project coordinate scaling vector*/
	public DXFBref(Point3f insertionPoint, float rotation, Vector3f scale, String blockName, Vector3f pcs){
		// Only the z component of the project coordinate scaling vector goes into the matrix; the
		// rotation arrives in degrees and is converted to radians first.
		this.blockName = blockName;
		this.attributeMap = new HashMap<String, String>();
		this.matrix = MathUtilities.calcaulteLocalMatrix(new Vector3f(insertionPoint), (float)Math.toRadians(rotation), scale, pcs.z);
		calculateWorldSpaceValues();
	}

    /**
     * Stores the given matrix itself, so later changes made through translate or rotate also
     * change the caller's matrix object.
     */
    public DXFBref(String blockName, Matrix4f matrix){
        this.blockName = blockName;
        this.matrix = matrix;
        this.attributeMap = new HashMap<String, String>();
        calculateWorldSpaceValues();
    }

    @Override
    protected DXFBref clone(){
    	// The matrix is copied so that moving the clone leaves this reference unchanged. The block
    	// object is shared, and attribute entries are copied into the clone's own map. Layer node,
    	// entity link, selection, deletion, pseudo matrices and cached bounds are not carried
    	// over.
    	Matrix4f mtx = new Matrix4f(matrix);
    	DXFBref bref = new DXFBref(blockName, mtx);
    	bref.setLayerId(layerId);
    	bref.block = block;
    	for(String key : attributeMap.keySet()){
    		bref.attributeMap.put(key, attributeMap.get(key));
    	}

    	return bref;
    }

    /**
     * With no layer node attached, the reference counts as visible and unlocked.
     */
    public boolean isLayerVisible() {
        if (layer2DNode != null) {
            return layer2DNode.isVisible();
        }
        return true;
    }

    public boolean isLayerLocked() {
        if (layer2DNode != null) {
            return layer2DNode.isLocked();
        }
        return false;
    }

    /**
     * Returns a copy, so callers can change the point without moving this reference.
     */
    public Point3f getBasePt(){
    	return new Point3f(basePointWorldSpace);
    }

    public Vector3f getBasePtVector(){
        return new Vector3f(basePointWorldSpace);
    }

    /**
     * Puts the translation in front of the current matrix (T * M), so the offset is applied in the
     * parent frame whatever the rotation or scale. With a 90 degree rotation, translate(5, 0)
     * still moves the base point 5 units along world x.
     */
    public void translate(float x, float y){
        Matrix4f temp = new Matrix4f();
        temp.setIdentity();
        temp.setTranslation(new Vector3f(x, y, 0));
        //put func translate in front of transform globally
        temp.mul(matrix);
        // Derived values and bounds are refreshed right after the matrix changes, so getters and
        // picking see the new position.
        matrix.set(temp);

        calculateWorldSpaceValues();
        calcBounds();
    }

    public float getRotation(){
    	return rotationWorldSpace.z;
    }

    //added for brute force method of applying model matrix to DXF drawn entities as final rotation/scaling/translation before
    //and after drawing
	private Matrix4f pseudoTranslateMatrix = null;
	/**
	 * Optional extra transforms used only by paint; null means the step is skipped.
	 */
	private Matrix4f pseudoRotateMatrix = null;

	/**BASE POINT, ROTATION, AND SCALING SHOULD ONLY BE USED FOR OUTPUT!!!
	* TRANSFORMATION CALCULATIONS SHOULD BE DONE WITH MATRICES!!!
	* made private, add accessor/param methods here if you need them for any reason other than output!!
	*/
	private Vector3f basePointWorldSpace;
	/**
	 * In the units produced by MathUtilities; getRotation returns only the z component.
	 */
	private Vector3f rotationWorldSpace;
	private Vector3f scaleWorldSpace;

	/**
	 * Fresh vectors are allocated on each call. The extraction keeps negative (mirrored) scale
	 * components instead of folding them into the rotation.
	 */
	private void calculateWorldSpaceValues(){
        basePointWorldSpace = new Vector3f();
        rotationWorldSpace = new Vector3f();
        scaleWorldSpace = new Vector3f();
        MathUtilities.extractVectorsFromMatrixIncludingNegativeScale(matrix, basePointWorldSpace, rotationWorldSpace, scaleWorldSpace);
    }

    public Vector3f getScale(){
    	return new Vector3f(scaleWorldSpace);
    }

	@Override
	public String toString(){
		String ret = "";
		ret += "BRef: " + getBasePt() +
				" rot:" + getRotation() +
				" scale: " + getScale() +
				"\n" + matrix;
		return ret;
	}

	@Override
	public void paint(Graphics2D g2d, Transform3D transform, Matrix4f worldMatrix, ArrayList<DXFBref> brefsToDraw){
		// The world matrix is cloned so that composing onto it leaves the caller's matrix
		// untouched for the next reference.
		Matrix4f wmtx = (Matrix4f) worldMatrix.clone();
		/* Brute force method of applying model matrix to DXF drawn entities as final rotation/scaling and translation
		 * before drawing
		*/
		if(pseudoTranslateMatrix != null){
			// Resulting order is W * Tpseudo * Rpseudo * M. A block vertex is placed by this
			// reference's matrix first, then by the pseudo rotation, then by the pseudo
			// translation, then by the world matrix.
			wmtx.mul(pseudoTranslateMatrix);
		}
		if(pseudoRotateMatrix != null){
			wmtx.mul(pseudoRotateMatrix);
		}
		Matrix4f matrix = getMatrix();
		wmtx.mul(matrix);
		getBlock().paint(g2d, transform, wmtx, brefsToDraw, this);
        setPainted(true);
	}

	/**
	 * The ray is not used; the block tests the incoming point against this instance's matrix and
	 * returns its float result.
	 */
	public float pick(Ray ray, Point3f incoming){
		Matrix4f matrix = getMatrix();
		return getBlock().pickForInstance(matrix, incoming);
	}

	public void pickInCube(Shape cube, ArrayList<DXFObject> picks){
		Matrix4f matrix = getMatrix();
		Rectangle2D shapeBounds = new Rectangle2D.Float();

		// Local bounds shadow the field. When the pick shape holds the whole padded rectangle,
		// every block entity is taken without a per-entity test. Otherwise each entity is tested
		// against the shape under this matrix.
		float[] bounds = getBounds();
		shapeBounds.setFrameFromDiagonal(bounds[0], bounds[1], bounds[2], bounds[3]);

		if(cube.contains(shapeBounds)){
			getBlock().pickAll(picks);
		} else {
			getBlock().pickInCubeForInstance(matrix, cube, picks);
		}
	}

	/**
	 * Returns the live matrix. Changing it directly leaves base point, rotation, scale and bounds
	 * stale until they are recomputed.
	 */
	public Matrix4f getMatrix(){
		return matrix;
	}



	/**
	 * Transforms every block vertex by the matrix, takes the XY min and max corners, and pads each
	 * side by BREF_BOUNDS_FUZZ. Example: transformed vertices (0,0) and (10,4) give bounds {-1,
	 * -1, 11, 5}.
	 */
	public void calcBounds(){
		Matrix4f matrix = getMatrix();
		//get all BlockEntity extents
		ArrayList<Point3f> vertices = this.getBlock().getAllVertices();
		//transform them
		for(Point3f pt : vertices){
			matrix.transform(pt);
		}
		Point3f[] ptArr = MathUtilities.calcAxisAlignedBoundingRectXY(vertices);
		bounds = new float[]{ptArr[0].x - BREF_BOUNDS_FUZZ, ptArr[0].y - BREF_BOUNDS_FUZZ,
		                     ptArr[1].x + BREF_BOUNDS_FUZZ, ptArr[1].y + BREF_BOUNDS_FUZZ};
	}


    /**Order blX, blY, trX, trY*/
	public float[] getBounds(){
		// Computed lazily once; later only translate and rotate recompute it.
		if(bounds == null){
			calcBounds();
		}
		return bounds;
	}

	public void setDrawBounds(boolean drawBounds){
        this.drawBounds = drawBounds;
	}

	/**
	 * Same transform as calcBounds, but returns the world-space points instead of reducing them to
	 * a rectangle.
	 */
	public ArrayList<Point3f> getAllVertices(){
		Matrix4f matrix = getMatrix();
		//get all BlockEntity extents
		ArrayList<Point3f> vertices = this.getBlock().getAllVertices();
		//transform them
		for(Point3f pt : vertices){
			matrix.transform(pt);
		}
		return vertices;
	}

	private boolean drawBounds = true;

	private boolean visible = true;

	public void setVisible(boolean visible){
		this.visible = visible;
	}

	/**
	 * Both this reference's own flag and its layer must be visible.
	 */
	public boolean isVisible(){
		return visible && isLayerVisible();
	}

	public void setLayerId(int layerId){
		this.layerId = layerId;
	}

	public int getLayerId(){
		return layerId;
	}

	/**
	 * Only flags the reference as deleted; draw3D then skips it.
	 */
	public void destroy(Ice2DDXFNode toDel){
        deleted.setValue(true);
	}

	@Override
	public boolean isDeleted(){
		return deleted.getValue();
	}

	/**
	 * Tooltip is the block prefix plus the block name; " (LOCKED)" is appended when the linked
	 * entity is active in CAD.
	 */
	public String getTooltipText(){
		StringBuffer ret = new StringBuffer();
		ret.append(DXFBref.DXF_BREF_TOOL_TIP_STRING);
		ret.append(blockName);
		if(dxfEntity != null && dxfEntity.isActiveInCad()){
			ret.append(" (LOCKED)");
		}
		return ret.toString();
	}

    public DXFEntity getDxfEntity(){
        return dxfEntity;
    }

    public void setDxfEntity(DXFEntity dxfEntity){
        this.dxfEntity = dxfEntity;
    }

    public void setLayer(Ice2DLayerNode layer){
        this.layer2DNode = layer;
    }

    public Ice2DLayerNode getLayer(){
        return layer2DNode;
    }

    /**
     * Record layout: blockName, then the 16 matrix values, then escaped key:value pairs, then the
     * pair count, then the layer node's id. Each part is separated by ':'. With no layer node the
     * last field is the text "null".
     */
    public String getXMLWriterString(){
    	String layerId = "null";
    	if(layer2DNode != null) layerId = layer2DNode.getLayerId();

        float[] matrixData = MathUtilities.convertMatrix4fToFloatArray(matrix);
        StringBuilder bdr = new StringBuilder(blockName);
        bdr.append(':');
        for(int ii = 0; ii < 16; ii++){
            bdr.append(matrixData[ii] + ":");
        }
    	// The count comes after the pairs because the parser reads from the end of the split
    	// array: first the count, then that many pairs, then the matrix.
    	return bdr.toString() + getAttributeMapString() + this.attributeMap.size() + ":" + layerId;
    }

    private String getAttributeMapString(){
    	StringBuilder bdr = new StringBuilder();

    	for(String key : attributeMap.keySet()){
    		String val = attributeMap.get(key);
    		bdr.append(XmlFileUtilities.escapeColonDelimiter(key) + ":" +
    				XmlFileUtilities.escapeColonDelimiter(val) + ":");
    	}

    	return bdr.toString();
    }

    /**Legacy. Use parseBrefWithAttributes*/
	@Deprecated
	public static DXFBref parseBref(String[] array){
		// Reads 11 numbers backwards from the second-to-last element: pcs, scale, rotation and
		// point. The last element is not read.
		int length = array.length;
		float pcsZ = Float.parseFloat(array[length - 2]);
		float pcsY = Float.parseFloat(array[length - 3]);
		float pcsX = Float.parseFloat(array[length - 4]);
		float scaleZ = Float.parseFloat(array[length - 5]);
		float scaleY = Float.parseFloat(array[length - 6]);
		float scaleX = Float.parseFloat(array[length - 7]);
		float rotation = Float.parseFloat(array[length - 8]);
		float pointZ = Float.parseFloat(array[length - 9]);
		float pointY = Float.parseFloat(array[length - 10]);
		float pointX = Float.parseFloat(array[length - 11]);

		// Every element before the numbers is joined back into the name with no separator.
		String blkName = "";
		for(int ii = 0; ii < length - 11; ii++){
			blkName += array[ii];
		}
		Point3f point = new Point3f(pointX, pointY, pointZ);
		Vector3f scale = new Vector3f(scaleX, scaleY, scaleZ);
		Vector3f pcs = new Vector3f(pcsX, pcsY, pcsZ);
		return new DXFBref(point, rotation, scale, blkName, pcs);
	}

	public static DXFBref parseBrefWithAttributes(String[] array, boolean up8){
		int length = array.length;

		// The last element is the layer id and is not read here; the count sits just before it.
		int numAttr = Integer.parseInt(array[length - 2]);

        Map<String, String> attributes = new HashMap<String, String>();

		for(int ii = 0; ii < numAttr; ii++){
			// Pair ii has its key at length-4-2*ii and its value at length-3-2*ii. Example: a
			// record of 21 elements with one attribute has the key at 17, the value at 18, the
			// count at 19 and the layer id at 20.
			attributes.put(array[length - 3 - ii*2 - 1], array[length - 3 - ii*2]);
		}

		// Index of the first attribute key, and so one past the last transform number; in the
		// 21-element example it is 17.
		int bucket = length - 2*numAttr - 2;

		String blkName = "";

		DXFBref retVal = null;
		if(up8){
			float[] matrix = new float[16];
			for(int ii = 0; ii < 16; ii++){
                // Fills the 16 values in reverse, so matrix[15] comes from bucket-1. In the
                // example the matrix occupies elements 1 to 16.
                matrix[15 - ii] = Float.parseFloat(array[bucket - ii - 1]);
            }

            // The name is whatever precedes the matrix; in the example that is element 0 alone.
            for(int ii = 0; ii < bucket - 16; ii++){
                blkName += array[ii];
            }
            Matrix4f matrix4f = new Matrix4f(matrix);

            retVal = new DXFBref(blkName, matrix4f);
		} else {
	        // Older layout: ten numbers before bucket (point, rotation, scale, pcs), rebuilt
	        // through the degree-based constructor.
	        float pcsZ = Float.parseFloat(array[bucket - 1]);
	        float pcsY = Float.parseFloat(array[bucket - 2]);
	        float pcsX = Float.parseFloat(array[bucket - 3]);
	        float scaleZ = Float.parseFloat(array[bucket - 4]);
	        float scaleY = Float.parseFloat(array[bucket - 5]);
	        float scaleX = Float.parseFloat(array[bucket - 6]);
	        float rotation = Float.parseFloat(array[bucket - 7]);

	        float pointZ = Float.parseFloat(array[bucket - 8]);
	        float pointY = Float.parseFloat(array[bucket - 9]);
	        float pointX = Float.parseFloat(array[bucket - 10]);

	        for(int ii = 0; ii < bucket - 10; ii++){
	            blkName += array[ii];
	        }
	        Point3f point = new Point3f(pointX, pointY, pointZ);
	        Vector3f scale = new Vector3f(scaleX, scaleY, scaleZ);
	        Vector3f pcs = new Vector3f(pcsX, pcsY, pcsZ);
	        retVal = new DXFBref(point, rotation, scale, blkName, pcs);
		}

		// The new map replaces the empty one created by the constructor.
		retVal.setAttributeMap(attributes);

		return retVal;
	}

    public String getBlockName(){
        return blockName;
    }

	public boolean allowEmptyIceBranch(){
		return false;
	}

	/**
	 * Skips drawing only when the layer is hidden or the reference is deleted; the reference's own
	 * visible flag is not checked here.
	 */
	public void draw3D(TransformGroup parent){
		if(!isLayerVisible() || isDeleted()) {
			return;
		}

		// put in a TG for this BRef
		Transform3D trans = new Transform3D();
		// The block's geometry is added under its own TransformGroup, so its local coordinates are
		// placed by this reference's matrix.
		trans.set(getMatrix());

		TransformGroup insert = new TransformGroup();
		insert.setTransform(trans);

		parent.addChild(insert);
		getBlock().draw3D(insert);
	}

    public DXFBlock getBlock(){
        // The lookup happens only while block is null. Once a block, or the empty placeholder
        // below, has been cached, later entries under the same name in DXFEntity.blocks are not
        // looked up again unless setBlock replaces it.
        if(block == null){
        	block = DXFEntity.blocks.get(blockName);
        }

        if(block == null){
            // fallback for a missing block: empty block at the origin
            block = new DXFBlock(blockName);
            block.setIP(new Point3f());
        }

        return block;
    }

	/**
	 * Builds T(center) * Rz * T(-center) * M, which turns the reference about the given point in
	 * the parent XY plane. Each step is premultiplied so it acts after the existing transform.
	 */
	public void rotate(Point3f center, float degrees){
    	float radians = MathUtilities.normalizeRotation(degrees);

		//put func rotateZ in front of transform globally
		//for enhancement could do rot x,y,z
		Matrix4f temp = new Matrix4f();
		temp.setIdentity();
		temp.setTranslation(new Vector3f(-center.x, -center.y, 0));
		temp.mul(matrix);
		matrix.set(temp);

		temp.setIdentity();
		temp.rotZ(radians);
		temp.mul(matrix);
		matrix.set(temp);

		temp.setIdentity();
		temp.setTranslation(new Vector3f(center.x, center.y, 0));
		temp.mul(matrix);
		matrix.set(temp);

		calculateWorldSpaceValues();
		calcBounds();
	}

	public Matrix4f getPseudoRotateMatrix(){
		return pseudoRotateMatrix;
	}

	public void setPseudoRotateMatrix(Matrix4f pseudoRotateMatrix){
		this.pseudoRotateMatrix = pseudoRotateMatrix;
	}

	public Matrix4f getPseudoTranslateMatrix(){
		return pseudoTranslateMatrix;
	}

	public void setPseudoTranslateMatrix(Matrix4f pseudoTranslateMatrix){
		this.pseudoTranslateMatrix = pseudoTranslateMatrix;
	}

	@Override
	public boolean isSelected(){
		return selected;
	}

	@Override
	public void setSelected(boolean b){
		selected = b;
	}

	/**
	 * Places block entities with world * M and no pseudo matrices, unlike paint.
	 */
	public ArrayList<DXFObject> explode(Matrix4f worldMatrix){
		Matrix4f temp = (Matrix4f) worldMatrix.clone();
		Matrix4f matrix = getMatrix();
		temp.mul(matrix);

		return getBlock().explodeInstance(temp);
	}

	private ICadBlockRefNode blockRefNode = null;
	/**
	 * The first call creates the CAD node and adds it to the layer. Later calls update that node's
	 * block name, insertion point, rotation and scales, and give it a different scheduled action
	 * code. destroyCad clears the reference, so the next call builds a new node.
	 */
	public void drawCad(ICadLayerTreeNode layer){
		if(blockRefNode == null){
			blockRefNode = new ICadBlockRefNode(this, getBlock().getCadBlockName(), null, getBasePt(),
			                                    getRotation(), getScale().x, getScale().y, getScale().z);
			blockRefNode.setScheduledAction(0);

			layer.addChild(blockRefNode);
		} else {
			blockRefNode.setBlockName(getBlock().getCadBlockName());
			blockRefNode.setInsertionPoint(getBasePt());
			blockRefNode.setRotation(getRotation());
			blockRefNode.setXScale(getScale().x);
			blockRefNode.setYScale(getScale().y);
			blockRefNode.setZScale(getScale().z);
			blockRefNode.setScheduledAction(2);
		}
	}

	private IceCadBlockRefNode iceCadBlockRef;

	/**
	 * Created once; later calls update position, rotation and scale but keep the block node passed
	 * when it was created.
	 */
	public void drawIceCadDotNet (IceCadNodeContainer toAddTo, IceCadCompositeBlock docToAddTo){
		if(iceCadBlockRef == null){
			iceCadBlockRef = new IceCadBlockRefNode(toAddTo, docToAddTo, getBlock().getIceCadBlockNode(), getBasePt(),
		                                    getRotation(), getScale().x, getScale().y, getScale().z);
		} else {
			iceCadBlockRef.setPosition(getBasePt());
			iceCadBlockRef.setRotation(getRotation());
			iceCadBlockRef.setScaleX(getScale().x);
			iceCadBlockRef.setScaleY(getScale().y);
			iceCadBlockRef.setScaleZ(getScale().z);
		}
	}

	/**
	 * The CAD tree node is scheduled with its own action code and dropped. The other CAD node is
	 * erased but kept, so a later drawIceCadDotNet updates it instead of creating a new one;
	 * finalDestroyCad destroys it and clears the field.
	 */
	public void destroyCad(){
		if(blockRefNode != null){
			blockRefNode.setScheduledAction(1);
			blockRefNode = null;
		}

		if(iceCadBlockRef != null){
			iceCadBlockRef.erase();
		}
	}

	public void finalDestroyCad(){
		if(iceCadBlockRef != null){
			iceCadBlockRef.destroy();
			iceCadBlockRef = null;
		}
	}

    /**
     * Reports the attached layer node's id, which is also the last field of the serialized record.
     */
    @Override
    public String getLayerName(){
        if(layer2DNode != null){
            return layer2DNode.getLayerId();
        }

        return null;
    }

    @Override
    public boolean shouldPaintInDXF(){
    	return true;
    }

    @Override
    public boolean isBref(){
        return true;
    }

    /**
     * This picking-list overload draws nothing; drawing goes through the overload that takes a
     * world matrix.
     */
    @Override
    public void paint(Graphics2D g2d, Transform3D d3d, ArrayList<DXFObject> picked){

    }

	@Override
	public void handleCadSelection(){

	}

    public boolean didPaint(){
        return painted;
    }

    protected void setPainted(boolean painted){
        this.painted = painted;
    }

	@Override
	public boolean canBeRotated(){
		return true;
	}

	public void setBlock(DXFBlock block){
		this.block = block;
	}

	/**
	 * Stores the given map itself, so later addAttribute calls change the caller's map.
	 */
	public void setAttributeMap(Map<String, String> attributeMap){
		this.attributeMap = attributeMap;
	}

	public boolean addAttribute(String key, String value){
		this.attributeMap.put(key, value);
		return true;
	}

	public boolean attributeCodeExists(String code){
		return attributeMap.containsKey(code);
	}

	public String getAttributeValue(String code){
		return attributeMap.get(code);
	}

	/**
	 * From here to the end, the interface members return fixed values (0, null, false, or true for
	 * allowsScrollSnap), and the void ones have empty bodies.
	 */
	@Override
	public float getCadWorldRotation(){
		return 0;
	}

	@Override
	public String getDefaultLayerName(){
		return null;
	}

	@Override
	public String getId(){
		return null;
	}

	@Override
	public IceBranchGroup getIceBranch(){
		return null;
	}

	@Override
	public TransformableEntity getSnapParent(){
		return null;
	}

	@Override
	public boolean isInView(Rectangle2D.Float r){
		return false;
	}

	@Override
	public Matrix4f getEntWorldSpaceMatrix(){
		return null;
	}

	@Override
	public boolean is3DInteractive(){
		return false;
	}

	@Override
	public Point3f getNamedPointLocal(String pathId){
		return null;
	}

	@Override
	public Vector3f getNamedRotationLocal(String pathId){
		return null;
	}

	@Override
	public Vector3f getNamedScaleLocal(String pathId){
		return null;
	}

	@Override
	public OptionObject getCurrentOption(){
		return null;
	}

	@Override
	public Matrix4f getTransformMatrix(Paintable.PaintingTransform paintStyle){
		return null;
	}

	@Override
	public Solution getSolution(){
		return null;
	}

	@Override
	public boolean isSuppressedOrInvalid(){
		return false;
	}

	@Override
	public EntityObject getParentEntity(){
		return null;
	}

	@Override
	public void setSelected(boolean selected, Solution solution){}

	/**
	 * Calls the two-argument setSelected, whose body is empty, so the selected flag is left
	 * unchanged.
	 */
	@Override
	public void handleUnSelect(Solution solution){
		setSelected(false, solution);
	}

    @Override
    public boolean cubeContains3D(Ray ray){
        return false;
    }

	@Override
	public void addToPickedArray(Solution pickedGeneric, Ray ray, Point3f intersect){}

	@Override
	public void handleSelect(boolean toggle, boolean persistSelect, boolean isCtrl){
	}

	@Override
	public GLSLContext createShaderProgramContext(Shape3D shape){
		return null;
	}

	@Override
	public void prepareShapeForLighting(Shape3D shape){}

	/**
	 * Returns null even though a world-space base point is tracked; getBasePt returns that point.
	 */
	@Override
	public Point3f getBasePointWorldSpace(){
		return null;
	}

	@Override
	public Point3f getInsertionPoint(){
		return null;
	}

	@Override
	public Point3f getBlockRotation(){
		return null;
	}

	@Override
	public Point3f getBlockScale(){
		return null;
	}

	@Override
	public String getToolTip(Point3f location){
		return null;
	}

	@Override
	public void destroy3D(){}

	@Override
	public void destroy2D(){}

	@Override
	public void draw2D(int cullHint, Ice2DContainer topContainer, SolutionSetting settings){}

	@Override
	public void draw3D(Group parent, int cullHint){}

	@Override
	public Vector3d getWorldScaleVector(){
		return null;
	}

	@Override
	public Shape getWorldBoundingShape(){
		return null;
	}

	@Override
	public void handleSelectAll(){}

	@Override
	public boolean contains(BoundingCube cubePick){
		return false;
	}

	@Override
	public boolean contains(Ray ray){
		return false;
	}

	@Override
	public boolean isTooSmall(Transform3D trans){
		return false;
	}

	@Override
	public boolean touchCube(BoundingCube cubePick){
		return false;
	}

	@Override
	public boolean touch(Ray ray){
		return false;
	}

	@Override
	public boolean shouldSelect(){
		return false;
	}

	@Override
	public SelectionGroup[] createOwnSelectionGroups(){
		return null;
	}

	@Override
	public JPopupMenu getPopup(JPopupMenu existingPopup, IceBoxMainPanel researchPanelAnchor){
		return null;
	}

	@Override
	public boolean normalizeSVGPositionToMatchCAD(){
		return false;
	}

	@Override
	public boolean allowsScrollSnap(){
		return true;
	}

}
