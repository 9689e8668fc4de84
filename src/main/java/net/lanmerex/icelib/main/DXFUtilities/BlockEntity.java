/*
 * Groups child geometric entities into one transformable block. On construction it registers four
 * corner named points. calculateNamedPoints refits those corners to the 2D extremes of the
 * children, mapped back through the inverse of the block's world-space matrix. It then sets the X
 * and Y dimensions from the fitted points and a fixed depth. Selection and the ray and cube hit
 * tests pass down to children, and the id and layer name are read and written through the XML
 * field hooks.
 */
package net.lanmerex.icelib.main.DXFUtilities;

import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.Iterator;

import javax.media.j3d.Transform3D;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.BoundingCube;
import net.lanmerex.icelib.main.GeometricEntity;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.undo.iceobjects.Point3fWithUndo;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.PersistentFileManager;
import net.lanmerex.utilities.Ray;
import net.lanmerex.xmlFiles.XMLWriter;
import net.dalmedex.icebox.utilities.Node;

public class BlockEntity extends TransformableEntity {
    /**
     * Only stored and returned here; nothing else in this class reads it.
     */
    private int color;

    /**
     * Copied from nodeId at construction; getId returns this field, so setId changes the reported
     * id without going through super.
     */
    private String id;

    /**
     * New blocks start on "Blocks", but loading from XML replaces it with "None" when no layerName
     * element is present.
     */
    private String layerName = "Blocks";

    /**
     * Uses the type's default option.
     */
    public BlockEntity(String entityId, TypeObject type) {
        this(entityId, type, type.getDefaultOption());
    }

    /**
     * Every block made this way gets the same entity id, "AutoCAD Block".
     */
    public BlockEntity(TypeObject type) {
        this("AutoCAD Block", type);
    }

    /**
     * The node name is fixed to "AutoCAD Block" and the base point is the origin.
     */
    public BlockEntity(String entityId, TypeObject type, OptionObject option) {
        this(entityId, "AutoCAD Block", type, option, new Point3fWithUndo(
                0.0f, 0.0f, 0.0f));
    }

    public BlockEntity(String nodeId, String nodeName, TypeObject type,
            OptionObject option, Point3fWithUndo basePoint) {
        super(nodeId, nodeName, type, option, basePoint);
        id = nodeId;

        // Runs after super so the four corner points exist before calculateNamedPoints looks them
        // up by name.
        setupNamedPoints();

    }

    /**
     * All four corners start at the origin; calculateNamedPoints later overwrites them in place.
     */
    public void setupNamedPoints() {
        addNamedPoint("p1", new Point3f());
        addNamedPoint("p2", new Point3f());
        addNamedPoint("p3", new Point3f());
        addNamedPoint("p4", new Point3f());
        
    }

    /**
     * Adds nothing beyond super's copying; it returns the same clone, typed as BlockEntity.
     */
    public BlockEntity buildClone(BlockEntity clone) {
        super.buildClone(clone);
        return clone;
    }

    public void solve() {
        super.solve();
    }

    public void getExtremePoints(float[] extremePoints) {
        getExtremePointsChildren(extremePoints);
    }

    /**
     * Builds a new block from this id, type and option, then passes it to buildClone.
     */
    public Object clone() {
        return buildClone(new BlockEntity(getId(), currentType, currentOption));
    }

    protected void calculateNamedPoints() {
        super.calculateNamedPoints();

        // With no children there is nothing to measure, so the corners keep their previous values.
        if(getChildCount() > 0){
	        // Slot order is minX, minY, maxX, maxY. The min slots start at Float.MAX_VALUE and the
	        // max slots at -Float.MAX_VALUE, so the first real extreme replaces each one.
	        float[] extremePoints = { Float.MAX_VALUE, Float.MAX_VALUE,
	                -Float.MAX_VALUE, -Float.MAX_VALUE };
	
	        getExtremePointsChildren(extremePoints);
	
	        float minX = extremePoints[0];
	        float minY = extremePoints[1];
	        float maxX = extremePoints[2];
	        float maxY = extremePoints[3];
	
	        // The corners are refitted if any slot moved off its sentinel; if all four are
	        // unchanged, no child reported an extent and nothing is updated.
	        if (!MathUtilities.isSameFloat(minX, Float.MAX_VALUE, 0.00001F)
	                || !MathUtilities.isSameFloat(minY, Float.MAX_VALUE,
	                        0.00001F)
	                || !MathUtilities.isSameFloat(maxX,
	                        -Float.MAX_VALUE, 0.00001F)
	                || !MathUtilities.isSameFloat(maxY,
	                        -Float.MAX_VALUE, 0.00001F)) {
	
	            // Corner layout: p1 is min/min, p2 is min/max, p3 is max/min and p4 is max/max,
	            // all at z 0.
	            Point3f p1 = new Point3f(minX, minY, 0.0f);
	            Point3f p2 = new Point3f(minX, maxY, 0.0f);
	            Point3f p3 = new Point3f(maxX, minY, 0.0f);
	            Point3f p4 = new Point3f(maxX, maxY, 0.0f);
	    
	            // Cloning before invert keeps the matrix returned by getEntWorldSpaceMatrix
	            // unaltered; the inverse maps the corners into block-local space.
	            Matrix4f transformToBlockSpace = (Matrix4f) getEntWorldSpaceMatrix().clone();
	            transformToBlockSpace.invert();
	    
	            transformToBlockSpace.transform(p1);
	            transformToBlockSpace.transform(p2);
	            transformToBlockSpace.transform(p3);
	            transformToBlockSpace.transform(p4);
	    
	            // set copies into the existing named point objects instead of replacing them.
	            getNamedPointLocal("p1").set(p1);
	            getNamedPointLocal("p2").set(p2);
	            getNamedPointLocal("p3").set(p3);
	            getNamedPointLocal("p4").set(p4);

                
                
                // Example: local corners (0,0), (0,4), (6,0) and (6,4) give a width of 6 and a
                // height of 4.
                Rectangle2D.Float bounds = getBoundingRect(getNamedPointsIterator());

                setXDimension(bounds.width);
                setYDimension(bounds.height);
                // blocks get a fixed nominal depth
                setZDimension(10.0F);
                
                // The center is half of each dimension measured from the local origin; for 6 by 4
                // with depth 10 it is (3, 2, 5). It is added again on each recalculation.
                addNamedPoint("geometricCenterPoint", 
                        new Point3f(getXDimension() * 0.5F, getYDimension() * 0.5F, getZDimension() * 0.5F));               
	            
	        }
        }
    }

    public void calculateDimensions() {
        super.calculateDimensions();
    }

    /**
     * Marks the child modified and solves it before inserting it, so it enters the tree with
     * freshly computed geometry.
     */
    public void addCADEntity(GeometricEntity geometricEntity) {
        geometricEntity.setModified(true);
        geometricEntity.solve();
        addToTree(geometricEntity);
    }

    /**
     * Applies the state to this block, then to each direct child that is a TypeableEntity; other
     * children are skipped.
     */
    public void setSelected(boolean newState, Solution solution) {
        super.setSelected(newState, solution);
        Object object = null;

        Iterator iterator = getChildren();
        while (iterator.hasNext()) {
            object = iterator.next();

            if (object instanceof TypeableEntity)
                ((TypeableEntity) object).setSelected(newState, solution);
        }
    }

    /**
     * The whole input block becomes a single child; its own children are not moved individually.
     */
    public void mergeWithBlock(BlockEntity inputBlock) {
        add(inputBlock);
    }

    public boolean use2DLOD() {
        return false;
    }

    public String toString() {
        return ("Id: " + getId() + "dimensions: " + getXDimension() + ", "
                + getYDimension() + ", " + getZDimension() + " location: "
                + getBasePointWorldSpace() + "Rotation: " + getRotation() + " child count: " + getChildCount());
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /**
     * Tests the block's own bounding cube first; children are visited only after that test hits.
     */
    public boolean contains(Ray ray) {
        boolean geomContains = cubeContains(ray);

        if (geomContains) {
            Iterator iterator = getChildren();
            Object object = null;
            while (iterator.hasNext()) {
                object = iterator.next();

                if (object instanceof TransformableEntity
                        && ((TransformableEntity) object).contains(ray)) {
                    return true;
                }
            }
        }

        return geomContains;
    }
    
    
    /**
     * For blocks, touching a cube is handled as containment.
     */
    public boolean touchCube(BoundingCube bCube){
        return contains(bCube);
    }
    
    /**
     * Follows the same order as the ray overload: the block's own cube first, then the children.
     */
    public boolean contains(BoundingCube bCube) {
        boolean geomContains = cubeContains(bCube);

        if (geomContains) {
            Iterator iterator = getChildren();
            Object object = null;
            while (iterator.hasNext()) {
                object = iterator.next();

                if (object instanceof TransformableEntity
                        && ((TransformableEntity) object).contains(bCube)) {
                    return true;
                }
            }
        }

        return geomContains;
    }

    public boolean isTooSmall(Transform3D transform){
        return false;
    }
    
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDescription() {
        return getId();
    }

    /**
     * Super's fields are read first. A missing id falls back to "Block" and a missing layer falls
     * back to "None".
     */
    protected void setFieldInfoFromXML(Node blockNode,
            DefaultMutableTreeNode globalTreeNode, PersistentFileManager.FileReader fileReader) {
        super.setFieldInfoFromXML(blockNode, globalTreeNode, fileReader);
        setId(getStringValueFromXML("id", blockNode, "Block"));
        setLayerName(getStringValueFromXML("layerName", blockNode, "None"));
    }

    /**
     * Element names match the ones setFieldInfoFromXML reads, so a written block reloads its id
     * and layer.
     */
    protected void writeXMLFields(XMLWriter wr, PersistentFileManager.FileWriter fw)
            throws IOException {
        super.writeXMLFields(wr, fw);
        wr.writeTextElement("id", getId());
        wr.writeTextElement("layerName", getLayerName());
    }

    public void setLayerName(String layer) {
        layerName = layer;
    }

    /**
     * Returns the stored field, so both setLayerName and XML loading change the value reported
     * here.
     */
    public String getDefaultLayerName() {
        return layerName;
    }

    public boolean contributeToAutofloorBounds() {
        return false;
    }

	public boolean isInView(Rectangle2D.Float worldScreenRect) {
		return true;
	}
}
