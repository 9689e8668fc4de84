/*
 * Represents an inner extrusion that lives under a BasicInnerExtrusionSet parent and hands most
 * geometry, location and movement questions to that parent. It adds a side value, where 1 means
 * flipped and placed at the parent's far end, and a fake-part flag that keeps it out of quoting.
 * Move and delete requests set the parent's working side to this side and are then forwarded to
 * the parent. Solving refreshes the width and belt-line attributes before the current option is
 * modified, and the side is saved and loaded through the "myside" XML element.
 */
package net.dalmedex.icecore.basemodule.baseclasses.panels;

import java.io.IOException;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.vecmath.Point3f;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.utilities.PersistentFileManager;
import net.lanmerex.xmlFiles.XMLWriter;
import net.dalmedex.icebox.utilities.Node;
import net.dalmedex.icecore.basemodule.interfaces.panels.InnerExtrusionSetInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.InternalExtrusionInterface;

public class BasicInternalExtrusion extends BasicInnerExtrusionSet implements InternalExtrusionInterface {
    /**
     * When true, isQuoteable returns false whatever the superclass would answer.
     */
    private boolean fakePart;
    /**
     * Side 1 selects the flipped placement in calculateLocalSpace and hides the extrusion in 2D
     * unless the container is in frame mode; a missing XML value loads as 0.
     */
    private int side;

    public BasicInternalExtrusion(String id, TypeObject partType, OptionObject part) {
        super(id, partType, part);
        this.fakePart = false;
        this.side = 0;
    }

    public Object clone() {
        // A new instance with the same id, type and option is filled through the buildClone chain,
        // so each class level copies its own fields.
        return buildClone(new BasicInternalExtrusion(getId(), this.currentType, this.currentOption));
    }

    public BasicInternalExtrusion buildClone(BasicInternalExtrusion clone) {
        super.buildClone(clone);
        clone.side = this.side;
        return clone;
    }

    public EntityObject frameClone(EntityObject frame) {
        return buildFrameClone(new BasicInternalExtrusion(getId(), this.currentType, this.currentOption), frame);
    }

    public BasicInternalExtrusion buildFrameClone(BasicInternalExtrusion clone, EntityObject frame) {
        super.buildFrameClone(clone, frame);
        clone.side = this.side;
        return clone;
    }

    public boolean isFakePart() {
        return this.fakePart;
    }

    public void setFakePart(boolean fakePart) {
        this.fakePart = fakePart;
    }

    public int getSide() {
        return this.side;
    }

    public void setSide(int side) {
        this.side = side;
    }

    public void draw2DElevation(int clickType, Ice2DContainer c, boolean canZoom, SolutionSetting ss) {
        // Drawn only if it is visible or hidden extrusions are shown, the container is in frame
        // mode or side is not 1, and the real side matches the container's side, the container
        // side is -1, or it is drawn for both sides; so a side-1 extrusion outside frame mode is
        // never drawn.
        if ((ss.isShownHiddenExtrusion() || isVisible()) && ((c.isShowFrameMode() || getSide() != 1) && (getRealSide() == c.getSide() || c.getSide() == -1 || drawnForBothSides()))) {
            super.draw2DElevation(clickType, c, canZoom, ss);
            draw2DImageNode(c, ss);
            draw2DElevationPreviewLine(clickType, c, canZoom, ss);
        }
    }

    public void calculateLocalSpace() {
        BasicInnerExtrusionSet parent = getParentInnerExtrusionSet();
        if (parent != null) {
            Point3f dPos;
            // Any side other than 1 sits at the parent's origin with no rotation.
            if (getSide() != 1) {
                dPos = new Point3f();
                setRotationVector(0.0f, 0.0f, 0.0f);
            } else {
                // side 1 faces the other way: flip around Y and shift to the far end of the parent
                dPos = new Point3f(0.0f, 0.0f, parent.getLength());
                setRotationVector(0.0f, (float) Math.PI, 0.0f);
            }
            setBasePoint(dPos);
            // The base point and rotation must be set before this call, because the parent-space
            // matrix is built from them.
            calculateEntityParentSpaceMatrix();
        }
    }

    protected BasicInnerExtrusionSet getParentInnerExtrusionSet() {
        if (getParentEntity() instanceof BasicInnerExtrusionSet) {
            return (BasicInnerExtrusionSet) getParentEntity();
        }
        return null;
    }

    protected void calculateDimensionsCenterPoint() {
        super.calculateDimensionsCenterPoint();
        BasicInnerExtrusionSet parent = getParentInnerExtrusionSet();
        if (parent != null) {
            // The Z dimension follows the parent's length, so the width indicator written in
            // validateIndicator reflects the parent's length.
            setZDimension(parent.getLength());
        }
        calculateGeometricCenter();
    }

    protected boolean isInnerExtrusionSet() {
        return false;
    }

    public void deletedByUser() {
        BasicInnerExtrusionSet parent = getParentInnerExtrusionSet();
        if (parent != null) {
            // The parent is told which side the user worked on before it deletes; without a parent
            // nothing happens.
            parent.setUserWorkingSide(getSide());
            parent.deletedByUser();
        }
    }

    public void moveableMove() {
        BasicInnerExtrusionSet parent = getParentInnerExtrusionSet();
        if (parent != null) {
            parent.setUserWorkingSide(getSide());
            // A fixed-location parent takes a discrete location index, while a free one takes the
            // continuous location.
            if (isFixedLocation()) {
                parent.setCurrentLocationIndex(getCurrentLocationIndex());
            } else {
                parent.setCurrentLocation(getCurrentLocation());
            }
            parent.moveableMove();
        }
        // Cleared after the move so the next initMoveableLocation builds a fresh list from the
        // parent.
        this.moveableLocations = null;
        killPreviewLineNodes();
    }

    public Vector<Float> initMoveableLocation() {
        BasicInnerExtrusionSet parent = getParentInnerExtrusionSet();
        if (parent == null) {
            // With no parent there is nowhere to move, so an empty list is stored and returned.
            this.moveableLocations = new Vector<>();
            return this.moveableLocations;
        }
        parent.setUserWorkingSide(getSide());
        this.moveableLocations = parent.initMoveableLocation();
        // Only a free-location extrusion copies the parent's locations and current position into
        // itself.
        if (!isFixedLocation()) {
            setMoveableLocation(this.moveableLocations);
            setCurrentLocation(parent.getCurrentLocation());
        }
        return this.moveableLocations;
    }

    public Point3f pseudoMove(Point3f position, Point3f deltaMove) {
        return super.pseudoMove(position, deltaMove);
    }

    public void solve() {
        // The option is only rebuilt when something changed, which also refreshes the indicator
        // attributes first.
        if (isModified()) {
            modifyCurrentOption();
        }
        super.solve();
    }

    public void modifyCurrentOption() {
        validateIndicator();
        super.modifyCurrentOption();
    }

    protected void validateIndicator() {
        calculateDimensionsCenterPoint();
        // Adding 0.5 before the int cast rounds a positive length to the nearest whole number:
        // 23.6 gives 24.1 and then "24", while 23.4 gives 23.9 and then "23".
        createNewAttribute("Panel_Width_Indicator", ((int) (getZDimension() + 0.5f)) + "");
        InnerExtrusionSetInterface parent = getParentInnerExtrusionSet();
        // Subclasses can return false from autoValidateBeltLineIndicator to leave
        // InnerExtrusionType alone; otherwise it is "BeltLine" when the parent is in the belt-line
        // area and "Regular" when it is not.
        if (parent != null && autoValidateBeltLineIndicator()) {
            String indicator = "Regular";
            if (parent.isInBeltLineArea()) {
                indicator = "BeltLine";
            }
            createNewAttribute("InnerExtrusionType", indicator);
        }
    }

    protected boolean autoValidateBeltLineIndicator() {
        return true;
    }

    public boolean isQuoteable(String xmlName) {
        if (isFakePart()) {
            return false;
        }
        return super.isQuoteable(xmlName);
    }

    public String toString() {
        return "Fake: " + isFakePart() + " " + super.toString();
    }

    public boolean isInBeltLineArea() {
        BasicInnerExtrusionSet parent = getParentInnerExtrusionSet();
        if (parent != null) {
            return parent.isInBeltLineArea();
        }
        return false;
    }

    public void transferAttributesAfterConvertProduct(EntityObject nbie) {
        super.transferAttributesAfterConvertProduct(nbie);
        // Only a source of this class can carry InnerExtrusionType, so other entity types are
        // skipped.
        if (nbie instanceof BasicInternalExtrusion) {
            String indicator = ((BasicInternalExtrusion) nbie).getAttributeValueAsString("InnerExtrusionType");
            // The value is copied only when the source has one and this entity already holds the
            // key; getMappingInnerExtrusionType returns its input unchanged here, and subclasses
            // can override it to translate values.
            if (indicator != null && containsAttributeKey("InnerExtrusionType")) {
                modifyAttributeValue("InnerExtrusionType", getMappingInnerExtrusionType(indicator));
            }
        }
    }

    protected String getMappingInnerExtrusionType(String src) {
        return src;
    }

    protected void writeXMLFields(XMLWriter writer, PersistentFileManager.FileWriter modelWriter) throws IOException {
        super.writeXMLFields(writer, modelWriter);
        writer.writeTextElement("myside", getSide() + "");
    }

    protected void setFieldInfoFromXML(Node e, DefaultMutableTreeNode element, PersistentFileManager.FileReader modelReader) {
        super.setFieldInfoFromXML(e, element, modelReader);
        // The default of 0 makes files that lack "myside" load as the unflipped side.
        setSide(getIntValueFromXML("myside", e, 0));
    }

    public ExtrusionPoint getStartPoint() {
        // Start and end points come from the parent, so both are null when there is no parent.
        BasicInnerExtrusionSet parent = getParentInnerExtrusionSet();
        if (parent != null) {
            return parent.getStartPoint();
        }
        return null;
    }

    public ExtrusionPoint getEndPoint() {
        BasicInnerExtrusionSet parent = getParentInnerExtrusionSet();
        if (parent != null) {
            return parent.getEndPoint();
        }
        return null;
    }

    public boolean isFixedLocation() {
        // Like the other delegated queries below, this answers false when there is no parent.
        BasicInnerExtrusionSet parent = getParentInnerExtrusionSet();
        if (parent != null) {
            return parent.isFixedLocation();
        }
        return false;
    }

    public boolean isVertical() {
        BasicInnerExtrusionSet parent = getParentInnerExtrusionSet();
        if (parent != null) {
            return parent.isVertical();
        }
        return false;
    }

    public String getPropertyEditorCategoryDefault() {
        return "Panels";
    }

    protected boolean isOnlyAllowInchIncreament() {
        BasicInnerExtrusionSet parent = getParentInnerExtrusionSet();
        if (parent != null) {
            return parent.isOnlyAllowInchIncreament();
        }
        return false;
    }

    protected boolean isMoveVerticalParametrically() {
        BasicInnerExtrusionSet parent = getParentInnerExtrusionSet();
        if (parent != null) {
            return parent.isMoveVerticalParametrically();
        }
        return false;
    }
}
