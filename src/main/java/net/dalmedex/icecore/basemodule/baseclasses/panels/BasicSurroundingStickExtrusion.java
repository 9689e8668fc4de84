/*
 * Represents an extrusion defined by a stick line between two ExtrusionPoint endpoints held in
 * panel space, and acts as its own reference line and adjustment control. Length, verticality,
 * projection tests and world or local endpoints are all derived from startPoint and endPoint.
 * calculateLocalSpace first runs the superclass chain, then replaces the base point with the
 * world-space start moved along the line by the start pull back, converted into the parent
 * entity's space. Cloning, frame cloning and XML reading and writing carry both endpoints, passing
 * isFrameExtrusion() on to the point clones and writes.
 */
package net.dalmedex.icecore.basemodule.baseclasses.panels;

import java.io.IOException;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.PersistentFileManager;
import net.lanmerex.xmlFiles.XMLWriter;
import net.dalmedex.icebox.utilities.Node;
import net.dalmedex.icecore.basemodule.interfaces.panels.FrameInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.PanelChildrentInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.PanelInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.ReferenceLineInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.StickLineInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.TileInterface;

import org.apache.log4j.Logger;

/**
 * BasicSurroundingStickExtrusion Class.
 */
public class BasicSurroundingStickExtrusion extends BasicSurroundingExtrusion implements 
StickLineInterface {
	private static Logger logger = Logger.getLogger(BasicSurroundingStickExtrusion.class);
    /**
     * Both endpoints start as fresh ExtrusionPoint objects, so the geometry methods have points to
     * read before XML loading or the setters replace them.
     */
    private ExtrusionPoint startPoint = new ExtrusionPoint();
    private ExtrusionPoint endPoint = new ExtrusionPoint();
    
    /**
     * Constructor.
     * @param id the id
     * @param type the type
     * @param option the option
     */
    public BasicSurroundingStickExtrusion(String id, TypeObject type, OptionObject option)
    {
        super(id, type, option);
    }

    /**
     * Build Clone.
     * @param clone the clone
     * @return the object
     */
    public BasicSurroundingStickExtrusion buildClone(BasicSurroundingStickExtrusion clone) {
        super.buildClone(clone);
        // The endpoints are replaced after super.buildClone, so the clone's points come from this
        // object's ExtrusionPoint.clone calls with isFrameExtrusion() passed on.
        clone.startPoint = (ExtrusionPoint)startPoint.clone(isFrameExtrusion());
        clone.endPoint = (ExtrusionPoint)endPoint.clone(isFrameExtrusion());
        return clone;
    }
    
    public Object clone() {
        return buildClone(new BasicSurroundingStickExtrusion(getId(), currentType, currentOption));
    }
    
    public EntityObject frameClone(EntityObject parent) {
    	return buildFrameClone(new BasicSurroundingStickExtrusion(getId(), currentType, currentOption),parent);
    }

    /**
     * Build Frame Clone.
     * @param clone clone
     * @param parent parent
     * @return the object
     */
    public BasicSurroundingStickExtrusion buildFrameClone(BasicSurroundingStickExtrusion clone, 
    		EntityObject parent) {
    	super.buildFrameClone(clone, parent);
        // Unlike buildClone, the endpoints come from extrusionClone, which also receives the new
        // parent.
        clone.startPoint = startPoint.extrusionClone(parent, isFrameExtrusion());
        clone.endPoint = endPoint.extrusionClone(parent, isFrameExtrusion());
        return clone;
    }
    
    public String toString() {
    	StringBuffer buffer = new StringBuffer(super.toString());
    	// Each reference part is appended only when that endpoint has a reference extrusion; the
    	// hashCode tells apart instances that share an id.
    	if(startPoint.getRefExt() != null) {
    		buffer.append("; Ref Start Ext: ");
    		buffer.append(startPoint.getRefExt().getId());
    		buffer.append(", ");
    		buffer.append(startPoint.getPoint());
    		buffer.append("@");
    		buffer.append(startPoint.getRefExt().hashCode());
    	}
    	if(endPoint.getRefExt() != null) {
    		buffer.append("; Ref End Ext: ");
    		buffer.append(endPoint.getRefExt().getId());
    		buffer.append(", ");
    		buffer.append(endPoint.getPoint());
    		buffer.append("@");
    		buffer.append(endPoint.getRefExt().hashCode());
    	}
    	return buffer.toString();
    }

	/**
	 * Check if the stick line has been set up properly.
	 * @return true if invalid, otherwise false.
	 */
	public boolean isInvalid() {
		// No validation is done here; every instance reports itself as valid.
		return false;
	}

	/**
	 * True if the stick line is vertical, false otherwise.
	 * @return boolean
	 */
	public boolean isVertical() {
		// Only the x coordinates are compared, with a tolerance of 0.01; for example, start x 10.0
		// and end x 10.005 count as vertical whatever the y and z values.
		if(MathUtilities.isSameFloat(startPoint.getPoint().x, endPoint.getPoint().x, 0.01f)) {
			return true;
		}
		return false;
	}

	/**
	 * Return true if the  2D projection of the point in panel space onto the line is inside the ranging 
	 * of the stick line.
	 * @param point panel space point
	 * @return boolean
	 */
	public boolean projectionInsideExtrusion(Point3f point) {
		return MathUtilities.insideLineSegmentRange(startPoint.getPoint(), endPoint.getPoint(), point);
	}

	/**
	 * Clones this stick line, or finds the one at the same index in the physical frame
	 * of the given entity's parent panel.
	 */
	public StickLineInterface cloneReference(EntityObject clone) {
		// A null argument gives a plain clone of this line. Otherwise this line's index under its
		// own parent selects the child at that index in the physical frame of the argument's
		// parent panel. The result is null when the parent, panel or frame is missing, and a
		// ClassCastException follows if the argument is not a PanelChildrentInterface.
		StickLineInterface sli = null;
		if(clone == null) {
			sli = (StickLineInterface)this.clone();
		} else {
			EntityObject parent = getParentEntity();
			if(parent != null) {
				int localIndex = parent.getIndex(this);
				PanelChildrentInterface panelChild = (PanelChildrentInterface)clone;
				PanelInterface panel = panelChild.getParentPanel();
				if(panel != null) {
					FrameInterface frame = panel.getPhysicalFrame();
					if(frame != null) {
						EntityObject correlateEO = frame.getChildEntityAt(localIndex);
						sli = (StickLineInterface)correlateEO;
					}
				}
			}
		}
		return sli;
	}

	public Point3f getStickLineStartPointPanelSpace() {
		return getStartPoint().getPoint();
	}

	public Point3f getStickLineEndPointPanelSpace() {
		return getEndPoint().getPoint();
	}

	public Point3f getStickLineStartPointLocalSpace() {
		// The panel-space endpoint is converted from the parent panel's space into this entity's
		// own space; the end point is handled the same way.
		return MathUtilities.convertSpaces(getStickLineStartPointPanelSpace(), (TransformableEntity)getParentPanel(), this);
	}

	public Point3f getStickLineEndPointLocalSpace() {
		return MathUtilities.convertSpaces(getStickLineEndPointPanelSpace(), (TransformableEntity)getParentPanel(), this);
	}

	public ExtrusionPoint getStickStartExtrusionPoint() {
		return getStartPoint();
	}
	
	public ExtrusionPoint getStickEndExtrusionPoint() {
		return getEndPoint();
	}

	public StickLineInterface getRefStartExtrusion() {
		return getStartPoint().getRefExt();
	}

	public StickLineInterface getRefEndExtrusion() {
		return getEndPoint().getRefExt();
	}

	public StickLineInterface getStickLine() {
		return this;
	}

	public float getStickLength() {
		return MathUtilities.calculateLength(getStickLineStartPointPanelSpace(), 
				getStickLineEndPointPanelSpace());
	}

	/**
	 * This overrides the parent-based length in BasicSurroundingExtrusion, so the length always
	 * comes from this line's own endpoints.
	 */
	public float getRefLineLength() {
		return getStickLength();
	}

    /**
     * @return Returns the endPoint.
     */
    public ExtrusionPoint getEndPoint() {
        return endPoint;
    }

	public Point3f getRefLineStartPointWorld() {
		// These world-space endpoints feed calculateLocalSpace, which depends on getParentPanel()
		// being set.
		return getParentPanel().convertPointToWorldSpace(getStickLineStartPointPanelSpace());
	}

	public Point3f getRefLineEndPointWorld() {
		return getParentPanel().convertPointToWorldSpace(getStickLineEndPointPanelSpace());
	}
    
    /**
     * @return Returns the startPoint.
     */
    public ExtrusionPoint getStartPoint() {
        return startPoint;
    }

	/**
	 * @param endPoint The endPoint to set.
	 */
	public void setEndPoint(ExtrusionPoint endPoint) {
		this.endPoint = endPoint;
	}

	/**
	 * @param startPoint The startPoint to set.
	 */
	public void setStartPoint(ExtrusionPoint startPoint) {
		this.startPoint = startPoint;
	}

	/**
	 * The line is always treated as solved, since its endpoints are stored directly.
	 */
	public boolean isSolved() {
		return true;
	}

    protected void setFieldInfoFromXML(Node localRoot, DefaultMutableTreeNode structureRoot, 
            PersistentFileManager.FileReader fileReader) {
        super.setFieldInfoFromXML(localRoot, structureRoot, fileReader);
        // The element names "startPoint" and "endPoint" must match those used in writeXMLFields
        // for a saved file to load back.
        setStartPoint(new ExtrusionPoint().createExtrusionPointFromXML(localRoot, structureRoot, 
                "startPoint"));
        setEndPoint(new ExtrusionPoint().createExtrusionPointFromXML(localRoot, structureRoot, 
                "endPoint"));
    }
    
    protected void writeXMLFields(XMLWriter xmlWriter, PersistentFileManager.FileWriter fileWriter) throws IOException {
        super.writeXMLFields(xmlWriter, fileWriter);
        xmlWriter.writeElement("startPoint");
        startPoint.writeToXMLFile(xmlWriter, isFrameExtrusion());
        xmlWriter.closeElement("startPoint");
        xmlWriter.writeElement("endPoint");
        endPoint.writeToXMLFile(xmlWriter, isFrameExtrusion());
        xmlWriter.closeElement("endPoint");
    }

	/**
	 * Places the base point along the reference line, pulled back by the start pull back.
	 */
	public void calculateLocalSpace() {
		super.calculateLocalSpace();
		// The pull back is looked up for the current option's id.
		double pullBack = getStartPullBack(getCurrentOption().getId()).getAdjustmentInInchesD();
		try {
			// The negated pull back is passed as the distance along the start-to-end vector,
			// measured from the world-space start point.
			Point3f basePoint = MathUtilities.getPointAlongVector((float)-pullBack, 
			this.getRefLineStartPointWorld(), this.getRefLineEndPointWorld());
			// The world point is converted into the parent entity's local space before it replaces
			// the base point set by the superclass chain.
			setBasePoint(MathUtilities.convertPointToOtherLocalSpace(getParentEntity(),basePoint));
		} catch (NullPointerException e) {
			logger.debug("NullPointerException caught in BasicSurroundingStickExtrusion.calculateLocalSpace()",e);
			e.printStackTrace();
		}
	}

	/**
	 * This line is its own reference whatever stickFlag is passed.
	 */
	public ReferenceLineInterface getRealReferenceExtrusion(int stickFlag) {
		return this;
	}

	public StickLineInterface getAdjustmentControlExtrusion() {
		return this;
	}

	/**
	 * Deleted-by-frame state is not tracked: the getter always returns false and the setter
	 * ignores its argument.
	 */
	public boolean isDeletedByFrame() {
		return false;
	}

	public void setDeletedByFrame(boolean deletedByFrame) {
		return;
	}

	/**
	 * No tile lookup is done here; the tile search methods return null or a new empty Vector.
	 */
	public TileInterface findTile(boolean leftTile, int position) {
		return null;
	}
	public Vector<TileInterface> findAllTopOrBottomTile(boolean verticalEdge, int position) {
		return new Vector<TileInterface>();
	}
	public Vector<TileInterface> findAllStartOrEndTile(boolean startTile, int position) {
		return new Vector<TileInterface>();
	}


}
