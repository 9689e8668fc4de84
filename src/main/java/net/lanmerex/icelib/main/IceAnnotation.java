/*
 * Holds a label text with a label location and an arrow location, and renders them as text, a
 * leader line between the two points and a filled triangular arrow head in three separate targets:
 * the ICad tree (drawCad), an IceCad node container (drawIceCadDotNet) and a 2D container
 * (draw2D). Each target has its own three node fields; the first draw creates the nodes and later
 * draws update them in place, so repeated draws don't add duplicates. Teardown is split:
 * destroyCad schedules ICad nodes for destruction and erases IceCad nodes, finalDestroyCad
 * destroys and releases the IceCad nodes, and destroy2D detaches the 2D nodes.
 */
package net.lanmerex.icelib.main;

import java.awt.Color;
import java.awt.geom.GeneralPath;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DLineNode;
import net.lanmerex.icebox.canvas2d.Ice2DShapeNode;
import net.lanmerex.icebox.canvas2d.Ice2DTextNode;
import net.lanmerex.icecad.cadtree.ICadLineNode;
import net.lanmerex.icecad.cadtree.ICadSolidNode;
import net.lanmerex.icecad.cadtree.ICadTextNode;
import net.lanmerex.icecad.cadtree.ICadTreeNode;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.icecad.ice.tree.CadTextAlignment;
import net.dalmedex.icecore.icecad.ice.tree.IceCadLineNode;
import net.dalmedex.icecore.icecad.ice.tree.IceCadMTextNode;
import net.dalmedex.icecore.icecad.ice.tree.IceCadNodeContainer;
import net.dalmedex.icecore.icecad.ice.tree.IceCadSolidNode;
import net.dalmedex.icecore.icecad.ice.tree.IceCadSymbolTableRecord;

/**
 * This class is used to hold information about text annotation data.  The
 * data can be drawn to CAD and 2D: a label, a leader line and an arrow head.
 */
public class IceAnnotation {

	/**
	 * Optional; while null, drawCad and draw2D leave the text node's alignment as it is.
	 */
	private Integer alignment;
	private String labelText;
    /**
     * Optional; while null the nodes keep their own height, and draw2D truncates it to an int, so
     * 2.9 becomes a 2D text size of 2.
     */
    private Float textSize;

	/**
	 * Both locations are in the entity's local space: drawCad and drawIceCadDotNet convert them to
	 * world space, while draw2D passes them as they are together with worldMatrix.
	 */
	private Point3f labelLocation;
    private Point3f arrowLocation;

    /**
     * IceCad nodes for drawIceCadDotNet; destroyCad only erases them, and only finalDestroyCad
     * releases the references.
     */
    private IceCadLineNode iceLineNode;
    private IceCadMTextNode iceTextNode;
    private IceCadSolidNode iceArrowHeadNode;

    /**
     * Used only by the IceCad text node; the Integer alignment serves the ICad and 2D text nodes.
     */
    private CadTextAlignment cadTextAlignment;
	
    /**
     * ICad tree nodes for drawCad; destroyCad schedules each for destruction and nulls it, so the
     * next drawCad creates fresh ones.
     */
    private ICadLineNode lineNode;
    private ICadTextNode textNode;
    private ICadSolidNode arrowHeadNode;

	
    /**
     * 2D nodes for draw2D, detached and nulled by destroy2D.
     */
    private Ice2DLineNode lineNode2D;
	private Ice2DTextNode textNode2D;
	private Ice2DShapeNode arrowHeadNode2D;
    
    /**
     * Stays null until the first addIceNodeListener call.
     */
    private Collection<IceNodeListener> listeners;


    /**
     * Alignment, text size and listeners start null, so every drawing method falls back to node
     * defaults until they are set.
     */
    public IceAnnotation(String labelText, Point3f labelLocation, Point3f arrowLocation) {
		this.labelText = labelText;
		this.labelLocation = labelLocation;
        this.arrowLocation = arrowLocation;
	}
	
	public void setAlignment(Integer alignment) {
		this.alignment = alignment;
    }

    public void setTextSize(Float textSize) {
        this.textSize = textSize;
    }

    public void setLabelText(String labelText) {
        this.labelText = labelText;
    }

    public void setLabelLocation(Point3f labelLocation) {
        this.labelLocation = labelLocation;
    }

    public void setArrowLocation(Point3f arrowLocation) {
        this.arrowLocation = arrowLocation;
    }
	
	public String getLabelText() {
		return labelText;
	}
	
	public Point3f getLabelLocation() {
		return labelLocation;
	}
    
    public Point3f getArrowLocation() {
        return arrowLocation;
    }

	
	/**
	 * Draws the annotation text, leader line and arrow head to CAD.
     * 
     * @param rootNode The root node to draw the text to
     * @param mode the mode
     * @param drawableSpace The entity whose space the annotation is drawn in
	 */
    public void drawCad(
            ICadTreeNode rootNode,
            int mode,
            TransformableEntity drawableSpace) {
        // Every ICad node receives these world-space points, not the stored local ones.
        Point3f labelLocation2 = drawableSpace.convertPointToWorldSpace(labelLocation);
        Point3f arrowLocation2 = drawableSpace.convertPointToWorldSpace(arrowLocation);
        // scheduled actions: 0 = create, 1 = destroy, 2 = update
        if (textNode == null) {
            textNode = new ICadTextNode(drawableSpace, labelText, labelLocation2, 0f, 0f, 0);
            rootNode.addChild(textNode);
            textNode.setScheduledAction(0);
            // Listeners are attached only when the text node is first created, so listeners added
            // later don't reach an existing node unless destroyCad forces a new one.
            if (listeners != null) {
                Iterator<IceNodeListener> listenerIter = listeners.iterator();
                while (listenerIter.hasNext()) {
                    IceNodeListener listener = listenerIter.next();
                    textNode.addNodeListener(listener);
                }
            }
        } else {
            textNode.setInsertionPoint(labelLocation2);
            textNode.setText(labelText);
            // A node that is no longer a child of rootNode is re-added and scheduled as a create
            // (0) instead of an update (2).
            if (rootNode.containsChildNode(textNode)) {
                textNode.setScheduledAction(2);
            } else {
                rootNode.addChild(textNode);
                textNode.setScheduledAction(0);
            }
        }
        // Applied on every draw, so a null value afterwards keeps whatever was last set on the
        // node.
        if (alignment != null) {
            textNode.setAlignment(alignment);
        }
        if (textSize != null) {
            textNode.setHeight(textSize);
        }
        
        if (lineNode == null) {
            // start = label location, end = arrow location
            lineNode = new ICadLineNode(drawableSpace, labelLocation2, arrowLocation2, 1);
            rootNode.addChild(lineNode);
            lineNode.setScheduledAction(0);
        } else {
            lineNode.setStartPoint(labelLocation2);
            lineNode.setEndPoint(arrowLocation2);
            if (rootNode.containsChildNode(lineNode)) {
                lineNode.setScheduledAction(2);
            } else {
                rootNode.addChild(lineNode);
                lineNode.setScheduledAction(0);
            }
        }
        
        // Arrow head template in the arrow's own frame: tip at the origin and two base corners 2
        // units behind it and 0.5 to either side, a triangle 2 long and 1 wide.
        Point3f localPoint2 = new Point3f(-2, -.5f, 0);
        Point3f localPoint3 = new Point3f(-2, .5f, 0);
        // translate and rotate the points to world space
        convertArrowHeadPoints(labelLocation2, arrowLocation2, localPoint2,
                localPoint3);
        if (arrowHeadNode == null) {
            // The third corner is passed twice so the four-corner solid closes as a triangle.
            arrowHeadNode = new ICadSolidNode(drawableSpace, arrowLocation2, localPoint2, localPoint3, localPoint3);
            arrowHeadNode.setScheduledAction(0);
            rootNode.addChild(arrowHeadNode);
        } else {
            arrowHeadNode.setPoints(arrowLocation2, localPoint2, localPoint3, localPoint3);
            if (rootNode.containsChildNode(arrowHeadNode)) {
                arrowHeadNode.setScheduledAction(2);
            } else {
                arrowHeadNode.setScheduledAction(0);
                rootNode.addChild(arrowHeadNode);
            }
        }
        // Set on every draw, so created and reused nodes both get colour 1.
        arrowHeadNode.setColor(1);
    }
    
    /**
     * Converts both locations to world space, then creates or updates the text, line and arrow in
     * that order; rootNode and textStyle reach the nodes only through their constructors, so later
     * calls move existing nodes without re-adding them.
     */
    public void drawIceCadDotNet(IceCadNodeContainer rootNode, IceCadSymbolTableRecord textStyle, float textHeight, TransformableEntity drawableSpace) {
        Point3f labelLocation2 = drawableSpace.convertPointToWorldSpace(labelLocation);
        Point3f arrowLocation2 = drawableSpace.convertPointToWorldSpace(arrowLocation);
        setupText(rootNode, textStyle, textHeight, labelLocation2);
        setupLine(rootNode, textStyle, labelLocation2, arrowLocation2);
        setupArrow(rootNode, textStyle, labelLocation2, arrowLocation2);
    }
    
    private void setupText(IceCadNodeContainer rootNode, IceCadSymbolTableRecord textStyle, float textHeight, Point3f labelLocation2) {
        if (iceTextNode == null) {
            // textHeight is used only here at creation; a non-null textSize overrides it on every
            // call.
            iceTextNode = new IceCadMTextNode(rootNode, textStyle, labelText, textHeight, 0, labelLocation2, 0);
        } else {
            iceTextNode.setPosition(labelLocation2);
            iceTextNode.setText(labelText);
        }
        if (textSize != null) {
            iceTextNode.setTextHeight(textSize);
        }
        if (cadTextAlignment != null) {
            iceTextNode.setAlignment(cadTextAlignment);
        }
    }
    
    private void setupLine(IceCadNodeContainer rootNode, IceCadSymbolTableRecord textStyle, Point3f labelLocation2, Point3f arrowLocation2) {
        if (iceLineNode == null) {
            iceLineNode = new IceCadLineNode(rootNode, textStyle, labelLocation2, arrowLocation2);
        } else {
            iceLineNode.setStartPoint(labelLocation2);
            iceLineNode.setEndPoint(arrowLocation2);
        }
    }
    
    private void setupArrow(IceCadNodeContainer rootNode, IceCadSymbolTableRecord textStyle, Point3f labelLocation2, Point3f arrowLocation2) {
        // Same arrow template and conversion as drawCad, so both CAD paths draw identical arrow
        // heads.
        Point3f localPoint2 = new Point3f(-2, -.5f, 0);
        Point3f localPoint3 = new Point3f(-2, .5f, 0);
        convertArrowHeadPoints(labelLocation2, arrowLocation2, localPoint2,
                localPoint3);
        if (iceArrowHeadNode == null) {
            iceArrowHeadNode = new IceCadSolidNode(rootNode, textStyle, arrowLocation2, localPoint2, localPoint3, localPoint3);
        } else {
            iceArrowHeadNode.setPoint1(arrowLocation2);
            iceArrowHeadNode.setPoint2(localPoint2);
            iceArrowHeadNode.setPoint3(localPoint3);
            iceArrowHeadNode.setPoint4(localPoint3);
        }
    }

    /**
     * This method will translate and rotate the arrow head points
     * @param labelLocation2
     * @param arrowLocation2
     * @param localPoint2
     * @param localPoint3
     */
    private void convertArrowHeadPoints(Point3f labelLocation2,
            Point3f arrowLocation2, Point3f localPoint2, Point3f localPoint3) {
        // Rotates both template corners by the angle MathUtilities gives for the label-to-arrow
        // direction, then adds the arrow location, changing localPoint2 and localPoint3 in place;
        // with a zero angle and an arrow at (10, 5), the corners (-2, -0.5) and (-2, 0.5) end at
        // (8, 4.5) and (8, 5.5).
        float angle = MathUtilities.calculateRotation(labelLocation2, arrowLocation2);
        localPoint2.set(MathUtilities.rotatePoint(new Point3f(), localPoint2, angle));
        localPoint3.set(MathUtilities.rotatePoint(new Point3f(), localPoint3, angle));
        MathUtilities.point3fAdd(localPoint2, arrowLocation2);
        MathUtilities.point3fAdd(localPoint3, arrowLocation2);
    }
    
    /**
     * Schedules the CAD nodes for destruction and erases the .NET CAD nodes
     */
    public void destroyCad() {
        // ICad nodes are only scheduled (action 1) here; the tree acts on the schedule later, and
        // nulling the fields makes the next drawCad build new nodes.
        if (textNode != null) {
            textNode.setScheduledAction(1);
            textNode = null;
        }
        if (lineNode != null) {
            lineNode.setScheduledAction(1);
            lineNode = null;
        }
        if (arrowHeadNode != null) {
            arrowHeadNode.setScheduledAction(1);
            arrowHeadNode = null;
        }
        // The IceCad references are kept after erasing, so a drawIceCadDotNet before
        // finalDestroyCad updates these same nodes rather than creating new ones.
        if (iceTextNode != null) {
            iceTextNode.erase();
        }
        if (iceLineNode != null) {
            iceLineNode.erase();
        }
        if (iceArrowHeadNode != null) {
            iceArrowHeadNode.erase();
        }
    }
    
    public void finalDestroyCad() {
        // After this, drawIceCadDotNet builds new IceCad nodes on its next call.
        if (iceTextNode != null) {
            iceTextNode.destroy();
            iceTextNode = null;
        }
        if (iceLineNode != null) {
            iceLineNode.destroy();
            iceLineNode = null;
        }
        if (iceArrowHeadNode != null) {
            iceArrowHeadNode.destroy();
            iceArrowHeadNode = null;
        }
    }

    /**
     * This method will destroy the components of this annotation that are
     * drawn to the 2d drawing
     */
    public void destroy2D() {
        if (lineNode2D != null) {
            lineNode2D.removeFromParent();
            lineNode2D = null;
        }
        if (textNode2D != null) {
            textNode2D.removeFromParent();
            textNode2D = null;
        }
        if (arrowHeadNode2D != null) {
            arrowHeadNode2D.removeFromParent();
            arrowHeadNode2D = null;
        }
    }
    
    /**
     * This method will draw the 2d annotation
     * @param mode The mode for the annotation
     * @param layerName The layername for the annotation
     * @param node2D the node to add the annotation to
     * @param setting The solution settings to use to draw the annotation by
     * @param worldMatrix The matrix used as a parent of the annotation point locations
     * @param transformableEntity The entity this annotation belongs under
     */
    public void draw2D(
            int mode,
            String layerName,
            Ice2DContainer node2D,
            SolutionSetting setting,
            Matrix4f worldMatrix,
            TransformableEntity transformableEntity) {
        // The 2D line runs from the arrow to the label, the reverse of the CAD line's start and
        // end.
        if (lineNode2D == null) {
            lineNode2D = new Ice2DLineNode(
                    layerName,
                    transformableEntity,
                    worldMatrix,
                    arrowLocation,
                    labelLocation);
            node2D.add(lineNode2D);
        }
        else {
            lineNode2D.setMatrix(worldMatrix);
            lineNode2D.setOriginalP1(arrowLocation);
            lineNode2D.setOriginalP2(labelLocation);
            // A node removed from node2D elsewhere is added back instead of being left detached.
            if (!node2D.containsNode(lineNode2D)) {
                node2D.add(lineNode2D);
            }
        }
        // Only the line node is forced visible on each draw; the text and arrow nodes keep their
        // current visibility.
        lineNode2D.setVisible(true);
        
        // Default 2D text size of 2 when no textSize is set.
        int size = 2;
        if (textSize == null) {
            // don't change the size
        }
        else {
            size = (int)textSize.floatValue();
        }
        if (textNode2D == null) {
            textNode2D = new Ice2DTextNode(
                    layerName,
                    transformableEntity,
                    worldMatrix,
                    labelText,
                    size);
            node2D.add(textNode2D);
        }
        else {
            textNode2D.setText(labelText);
            textNode2D.setMatrix(worldMatrix);
            if (!node2D.containsNode(textNode2D)) {
                node2D.add(textNode2D);
            }
        }
        // Set after both the create and update branches, so the insert point always follows
        // labelLocation.
        textNode2D.setInsertPoint(labelLocation);
        if (alignment != null) {
            textNode2D.setAlignment(alignment);
        }
        
        // Corners are computed from the local locations here, so the arrow shape stays in the same
        // space that worldMatrix maps.
        Point3f localPoint2 = new Point3f(-2, -.5f, 0);
        Point3f localPoint3 = new Point3f(-2, .5f, 0);
        convertArrowHeadPoints(labelLocation, arrowLocation, localPoint2,
                localPoint3);
        
        // Closed triangle outline: tip, first corner, second corner, back to the tip; only x and y
        // are used.
        GeneralPath arrowHead = new GeneralPath();
        arrowHead.moveTo(arrowLocation.x, arrowLocation.y);
        arrowHead.lineTo(localPoint2.x, localPoint2.y);
        arrowHead.lineTo(localPoint3.x, localPoint3.y);
        arrowHead.lineTo(arrowLocation.x, arrowLocation.y);
        // paint the arrow head black
        if (arrowHeadNode2D == null) {
            arrowHeadNode2D = new Ice2DShapeNode(
                    layerName,
                    transformableEntity,
                    worldMatrix,
                    arrowHead);
            node2D.add(arrowHeadNode2D);
        }
        else {
            arrowHeadNode2D.setMatrix(worldMatrix);
            arrowHeadNode2D.setShape(arrowHead);
            if (!node2D.containsNode(arrowHeadNode2D)) {
                node2D.add(arrowHeadNode2D);
            }
        }
        arrowHeadNode2D.setFillColor(Color.BLACK);
    }

    /**
     * Destroys the 2d and CAD parts of this annotation.
     */
    public void destroy() {
        // Removes the 2D nodes first, then schedules or erases the CAD nodes; the IceCad
        // references still need finalDestroyCad.
        destroy2D();
        destroyCad();
    }

    public Collection<IceNodeListener> getIceNodesListeners() {
        return listeners;
    }
    /**
     * Duplicates are kept; the same listener added twice is attached twice to a newly created ICad
     * text node.
     */
    public void addIceNodeListener(IceNodeListener list) {
        if (listeners == null) {
            listeners = new ArrayList<IceNodeListener>();
        }
        listeners.add(list);
    }

    public CadTextAlignment getCadTextAlignment() {
        return cadTextAlignment;
    }
    public void setCadTextAlignment(CadTextAlignment alignment) {
        cadTextAlignment = alignment;
    }
}
