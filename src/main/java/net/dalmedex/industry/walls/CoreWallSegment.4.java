package net.dalmedex.industry.walls;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.vecmath.Point3f;
import net.lanmerex.icebox.canvas2d.Ice2DMultipleTextNode;
import net.lanmerex.icebox.canvas2d.Ice2DNode;
import net.lanmerex.icebox.canvas2d.Ice2DTextNode;
import net.lanmerex.icelib.main.AutoDimensionable;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.ILineChildrenInterface;
import net.lanmerex.icelib.main.InfoPaintable;
import net.lanmerex.icelib.main.PlanTagDrawer;
import net.lanmerex.icelib.main.SegmentInterface;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.FloatAttribute;
import net.lanmerex.icelib.main.snapping.Measureable;
import net.lanmerex.icelib.report.CustomReportableEntity;
import net.lanmerex.icelib.report.modularity.ModularityReportable;
import net.lanmerex.icelib.ui.CoreFrameStructureInterface;
import net.lanmerex.icelib.ui.StyleEditableSegment;
import net.lanmerex.icelib.ui.StyleInterface;
import net.lanmerex.icelib.ui.StyleUtilities;
import net.lanmerex.icelib.ui.attribute.explorer.utility.AttributeExplorerChangeListener;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.PersistentFileManager;
import net.lanmerex.utilities.SubWallUtilities;
import net.lanmerex.xmlFiles.XmlFileUtilities;
import net.dalmedex.icebox.palette.CoreFrameFactory;
import net.dalmedex.icebox.utilities.Node;
import net.dalmedex.icecore.basemodule.baseclasses.grips.BasicAttributeGrip;
import net.dalmedex.icecore.basemodule.baseclasses.grips.BasicAttributeGrippable;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.SelectionGroup;
import net.dalmedex.icecore.basemodule.interfaces.ElevationPaintable;
import net.dalmedex.icecore.basemodule.interfaces.PlanDetailPaintable;
import net.dalmedex.icecore.basemodule.util.Flippable;
import net.dalmedex.icecore.inventory.ICEcycleSizeable;
import net.dalmedex.industry.walls.doors.DoorInterface;
import net.dalmedex.industry.walls.doors.FrameStyleHandler;
import net.dalmedex.industry.walls.electrical.HorizontallyWireableParent;
import net.dalmedex.industry.walls.frames.FrameStyleNameValidator;
import net.dalmedex.industry.walls.tiles.GenericTile;

import org.apache.log4j.Logger;

/**
 * A wall segment that hosts frame structures. Door, tile and multistyle queries all go to the
 * first frame structure child, so the order of the children decides the answers.
 */
public class CoreWallSegment extends AbstractWallSegment
        implements FrameStructureHostInterface, Measureable, InfoPaintable,
        ILineChildrenInterface, ElevationPaintable, PlanDetailPaintable,
        AutoDimensionable, SegmentInterface, StyleEditableSegment, ModularityReportable,
        DoorInterface, AttributeExplorerChangeListener, Flippable,
        BasicAttributeGrippable, CustomReportableEntity, FrameStyleHandler,
        HorizontallyWireableParent, ICEcycleSizeable, PlanTagDrawer {
    /**
     * Messages are logged under the AbstractWallSegment category, not under this class.
     */
    public static Logger logger = Logger.getLogger( AbstractWallSegment.class );
    private GenericBaseProfileType baseProfileType = BaseProfileTypes.getBoxProfileType();
    private GenericBaseProfileType originalBaseProfileType = BaseProfileTypes.getBoxProfileType();
    private float imageIconScale;
    private String frameStyleNameLastClone = "";

    private boolean isResized = false;
    private boolean styleModified = false;
    private boolean differentHeightWithFactory = false;

    private String sideLabel = "A";
    private Ice2DNode paintableNode;
    private Ice2DTextNode debugNode;
    protected Ice2DMultipleTextNode tagNode;
    private Ice2DTextNode hashCodeNode = null;
    private Ice2DTextNode frameHashCodeNode = null;

    /**
     * Shared by all segments. isLeftHandDoor and isRightHandDoor rely on the order of its entries.
     */
    public static String[] doorConfigurationType;
    private boolean isCreatedFromWallRemainderIntersection = false;

    private BasicAttributeGrip leftWidthGrip = null;
    private BasicAttributeGrip rightWidthGrip = null;
    protected Point3f dimOffset = new Point3f();
    private Point3f tagOffset = new Point3f();

    protected void setFieldInfoFromXML(Node xmlNode, DefaultMutableTreeNode treeNode, PersistentFileManager.FileReader reader){
        super.setFieldInfoFromXML(xmlNode, treeNode, reader);
        // The stored name is normalised through the default validator. A missing value is read as
        // an empty string.
        frameStyleNameLastClone = FrameStyleNameValidator.convertToValidStyleName(getStringValueFromXML("frameStyleName",xmlNode,""),FrameStyleNameValidator.DEFAULT_FRAME_STYLE_NAME_VALIDATOR);
        imageIconScale = XmlFileUtilities.getFloatValueFromXML("imageIconScale", xmlNode, 0f);
        sideLabel = getStringValueFromXML("sideLabel", xmlNode, "A");

        setGettingBigger(false);
        setDoorFixedSideOption( getIntValueFromXML( "doorFixedSideOption", xmlNode, 0 ) );
        setDoublePivotDoorStyleConfiguration( getIntValueFromXML( "doublePivotDoorStyle", xmlNode, 0 ) );
        setCreatedFromWallRemainderIntersection( getBooleanValueFromXML(
                "isCreatedFromWallRemainderIntersection", xmlNode, false));

        // For dim and tag offsets
        dimOffset = getPoint3fValueFromXML( "dimOffset", xmlNode, dimOffset );
        tagOffset = getPoint3fValueFromXML( "tagOffset", xmlNode, tagOffset );

        // A missing value falls back to the box profile, matching the field defaults.
        baseProfileType = BaseProfileTypes.getBaseProfileTypeByAttribute(XmlFileUtilities.getStringValueFromXML(
                "baseProfileType", xmlNode, BaseProfileTypes.getBoxProfileType().getAttributeValue()));

        originalBaseProfileType = BaseProfileTypes.getBaseProfileTypeByAttribute(XmlFileUtilities.getStringValueFromXML(
                "originalBaseProfileType", xmlNode, BaseProfileTypes.getBoxProfileType().getAttributeValue()));

        setStartAngledOffsetDegree(XmlFileUtilities.getFloatValueFromXML("startAngleOffsetDegree", xmlNode, 0f));
        setEndAngledOffsetDegree(XmlFileUtilities.getFloatValueFromXML("endAngleOffsetDegree", xmlNode, 0f));
    }

    /**
     * Sets the modified flag on this segment only, without passing it on to the
     * parent entity as setModified does.
     * @param newModified
     */
    public void setOnlyThisModified( boolean newModified ){
        super.setModified( newModified );
    }

    /**
     * Only true is passed on to the parent. Clearing the flag never clears the parent's flag.
     */
    public void setModified(boolean a) {
        super.setModified(a);
        if (a && this.getParentEntity()!=null)
            this.getParentEntity().setModified(a);
    }

    public boolean isRealRemainder(){
        // True when the segment's X dimension and its desired length differ by more than the 0.1
        // tolerance. For example, 47.95 against 48 counts as the same length and gives false.
        return !MathUtilities.isSameFloat(this.getXDimension(), this.getDesiredSegmentLength(), 0.1f );
    }

    public void destroy() {
        // Collected before super.destroy() so the hangers of the segments that were next to this
        // one can still be updated once it is gone.
        List adj = getAdjacentSegments();
        super.destroy();
        modifyHangers(adj);
    }

    public void destroy2DAsset() {
        super.destroy2DAsset();
        this.paintableNode = null;
        this.debugNode = null;
        this.tagNode = null;
        hashCodeNode = null;
        frameHashCodeNode = null;
        // Grips
        if (isWidthGripEnabled()) {
            leftWidthGrip.destroy2DAsset();
            rightWidthGrip.destroy2DAsset();
        }
    }

    public void cutFromTree2D() {
        super.cutFromTree2D();
        // Each node may be null if it was never created or if destroy2DAsset already ran, hence
        // the separate checks.
        if(null != frameHashCodeNode)
            this.frameHashCodeNode.removeFromParent();
        if(null != hashCodeNode)
            this.hashCodeNode.removeFromParent();
        if(null != paintableNode)
            this.paintableNode.removeFromParent();
        if(null != debugNode)
            this.debugNode.removeFromParent();
        if( null != tagNode )
            this.tagNode.removeFromParent();
        if (isWidthGripEnabled()) {
            leftWidthGrip.cutFromTree2D();
            rightWidthGrip.cutFromTree2D();
        }
    }

    public boolean isResized() {
        return isResized;
    }

    public void setResized(boolean resized) {
        isResized = resized;
    }

    /**
     * Only true is acted on. False leaves the children's resized and modified flags as they were.
     */
    protected void setChildrenResized(boolean resized) {
        if (resized) {
            EntityObject c = null;
            Iterator i = getChildren();
            while (i.hasNext()) {
                c = (EntityObject) i.next();
                if (c instanceof CoreFrameStructureInterface) {
                    ((CoreFrameStructureInterface)c).setResized(true);
                    ((CoreFrameStructureInterface)c).setModified(true);
                }
            }
        }
    }

    protected boolean isStyleAttributeChanged(){
        return SubWallUtilities.isStyleAttributeChanged(this);
    }
    public boolean isStyleModified() {
        return styleModified;
    }
    public void setStyleModified(boolean styleModified) {
        this.styleModified = styleModified;
    }

    public String getFrameStyleNameLastClone(){
        return this.frameStyleNameLastClone;
    }
    public String getCurrentFrameStyleName(){
        return FrameStyleNameValidator.convertToValidStyleName( getAttributeValueAsString(getStyleNameAttributeName()),FrameStyleNameValidator.DEFAULT_FRAME_STYLE_NAME_VALIDATOR);
    }
    public void setFrameStyleNameLastClone(String newStyle){ this.frameStyleNameLastClone = newStyle;}

    public void createNewAttribute(String attributeName, String newValue){
        super.createNewAttribute(attributeName, newValue);
        // Only the frame style attribute affects door sizing. Its value is read after creation, so
        // setDoorSizeHACK sees the new style name.
        if(attributeName.equals("DWL_Frame_Style_Name")){
            Attribute a = ( Attribute )getAttributeHashMap().get( attributeName );
            String newStyleName = "";
            if( null != a )
                newStyleName = a.getUserValueAsString();
            setDoorSizeHACK(newStyleName);
        }
    }

    public float getStatisticLength() {
        return getLength();
    }

    public int getQuoteItemType() {
            return 0;
    }

    public void modifyAttributeValue(String attributeName, String newValue){
        String newStyleName = "";
        // Read before super.modifyAttributeValue, so setDoorSizeHACK gets the style name this
        // attribute held before the change. createNewAttribute reads it after the change instead.
        Attribute a = ( Attribute )getAttributeHashMap().get( attributeName );
        if( null != a && attributeName.equals("DWL_Frame_Style_Name"))
            newStyleName = a.getUserValueAsString();

        super.modifyAttributeValue(attributeName, newValue);

        if(isStyleAttributeChanged() && attributeName.equals("DWL_Frame_Style_Name")){
            setDoorSizeHACK(newStyleName);
        }
    }

    private void setDoorSizeHACK(String newStyleName){
        // If the style passed in is stampable, nothing changes. Otherwise, if the style now held
        // in DWL_Frame_Style_Name is stampable, the segment length is fixed to that style's
        // standard door size. Segments with no frame are left alone.
        if(!isNoFrame()){
            // Nothing to do if the given style is stampable
            CoreFrameStructureInterface fs = StyleUtilities.getFrameStructureByName(newStyleName);
            if (fs!=null && fs.isStampable()) return;
            // If the current style is stampable then we set the wall length to match
            fs = (CoreFrameStructureInterface) CoreFrameFactory.getFrameStructureByName(getAttributeValueAsString("DWL_Frame_Style_Name"));
            if (fs!=null && fs.isStampable()) {
                // Set attribute values
                applyChangesForAttribute("DWL_FixedSegmentLength", getDoorSizeForAttHACK(fs)+"");
                applyChangesForAttribute("DWL_UseWallsetLength", "false");
            }
        }
    }

    public boolean isBarnDoor(){
        CoreFrameStructureInterface fs = getFirstFrameStructureChild();
        if( null != fs ) return fs.isBarnDoor();
        return false;
    }

    public boolean isCenterPivotDoor(){
        CoreFrameStructureInterface fs = getFirstFrameStructureChild();
        if( null != fs ) return fs.isCenterPivotDoor();
        return false;
    }

    /**
     * Returns the door size for the given frame structure: the stampable default width
     * for single doors when that attribute exists, otherwise the standard door size.
     * Without a frame structure the size is 40.
     */
    public float calculateDoorSize(CoreFrameStructureInterface fs)
    {
        if( null != fs){
            // Double doors skip the stampable width and always use the standard door size.
            if( !isDoubleDoor() ){
                // Get the width Attribute for the Stampable segment and if it is
                // an attribute it will have the door size.
                Attribute a = fs.getAttributeObject("StampableSegmentDefaultWidth");
                // Only a FloatAttribute is read. An attribute of any other type falls back to the
                // standard door size.
                if(null != a && a instanceof FloatAttribute )
                    return ((FloatAttribute)a).getCurrentValue();
            }
            return getDoorSizeForAttHACK( fs );
        }
        return 40.0F;
    }

    /**
     * Returns The door size for doors from the named frame style.
     */
    public float getDoorSizeForAttHACK(String styleName){
        CoreFrameStructureInterface  fs = StyleUtilities.getFrameStructureByName(styleName);
        return calculateDoorSize(fs);
    }

    /**
     * Returns The door size for doors from the first frame structure child.
     */
    public float getDoorSizeForAttHACK(){
        CoreFrameStructureInterface  fs = getFirstFrameStructureChild();
        return calculateDoorSize(fs);
    }

    /**
     * Returns the standard door size of the given frame structure.
     */
    public float getDoorSizeForAttHACK( CoreFrameStructureInterface fs){
        // fs must not be null. Callers reach this through calculateDoorSize, which checks it
        // first.
        return fs.getStandardDoorSize();

    }

    public boolean isDoor() {
        CoreFrameStructureInterface fs = getFirstFrameStructureChild();
        if( null != fs ) return fs.isDoor();
        return false;
    }

    public boolean isDoubleDoor() {
        CoreFrameStructureInterface fs = getFirstFrameStructureChild();
        if( null != fs ) return fs.isDoubleDoor();
        return false;
    }

    public boolean isLeftHandDoor() {
        // Index 0 of doorConfigurationType is the left hand configuration and index 1 the right
        // hand one. The static array must be filled before these calls. A double door is never
        // left or right handed.
        return this.getDoorConfiguration().equals( doorConfigurationType[0] ) && !isDoubleDoor();
    }

    public boolean isRightHandDoor() {
        return this.getDoorConfiguration().equals( doorConfigurationType[1] ) && !isDoubleDoor();
    }

    private CoreFrameStructureInterface createFrameStructure(){
        String frameStyleName = getCurrentFrameStyleName();

        // A null style name returns before the last clone name is recorded, so
        // frameStyleNameLastClone keeps its old value.
        if( frameStyleName == null )
            return null;
        else
            setFrameStyleNameLastClone(frameStyleName);


        // For wall remainders the frame structure is created by the wall remainder
        // intersection at either end of the segment
        if (isCreatedFromWallRemainderIntersection) {
            // The start end of the segment is tried first and the other end only if the start is
            // not a remainder intersection for the parent sub wall. If the start intersection
            // qualifies but creates no structure, null is returned without trying the other end.
            AbstractIntersection is = getIntersectionForSegment(true);            
            if (is != null && is.isWallRemainderIntersection(this.getParentSubWall())) {
                CoreFrameStructureInterface fs = is.createFrameStructure();
                if (fs!=null) {
                    fs.setIntegrated(true);
                    fs.setLwTypeCreatedFrom(Solution.lwTypeObjectByName(fs.getCurrentType().getId()));
                }
                return fs;
            } else {
                is = getIntersectionForSegment(false);
                if (is!=null && is.isWallRemainderIntersection(this.getParentSubWall())){
                    CoreFrameStructureInterface fs = is.createFrameStructure();
                    if (fs!=null){
                        fs.setIntegrated(true);
                        fs.setLwTypeCreatedFrom(Solution.lwTypeObjectByName(fs.getCurrentType().getId()));
                    }
                    return fs;
                }
            }
            return null;
        } else {
            // This is the default case, that you don't have a wallRemainder.
            CoreFrameStructureInterface fs = StyleUtilities.getFrameStructureByName(frameStyleName);
            if(null != fs){
                fs.setIntegrated(true);
                CoreFrameStructureInterface childFs = this.getFirstFrameStructureChild();
                // This only ever sets the flag to true, and only when an existing child's height
                // differs from the style's height by more than the 0.1 tolerance. Nothing here
                // clears it.
                if(null != childFs && !MathUtilities.isSameFloat(childFs.getYDimension(),fs.getYDimension(),0.1f ))
                    setDifferentHeightWithFactory( true );
               
            	// Set the original base profile type to match that of the style
            	StyleInterface ss = StyleUtilities.getFrameStyleByName(frameStyleName);
            	if (ss!=null) {
            		setOriginalBaseProfileType(ss.getBaseProfileType());
            	}            
            }
            return fs;
        }
    }

    public void setDifferentHeightWithFactory( boolean changed ){
        this.differentHeightWithFactory = changed;
    }
    /**
     * True if this wall segment's first frame structure had a different height
     * than the frame structure of its style.
     */
    public boolean isDifferentHeightWithFactory(){
        return differentHeightWithFactory;
    }
    /**
     * Returns the first frame structure in child order, or null if there is none.
     */
    public CoreFrameStructureInterface getFirstFrameStructureChild(){
        CoreFrameStructureInterface fs = null;
        EntityObject child = null;
        Iterator i = getChildren();
        while(i.hasNext()){
            child = (EntityObject) i.next();
            if( child instanceof CoreFrameStructureInterface ){
                fs = (CoreFrameStructureInterface) child;
                return fs;
            }
        }
        return null;
    }

    /**
     * A child could be a frame or it could be a frame structure that contains frames.
     * This function returns the frames from the structures and the frames from the
     * children list.
     */
    public List<AbstractFrame> getFrameChildren(){
        // Frames come out in child order. A structure contributes its frames in the order given by
        // getSortedFrames(false), placed where the structure sits among the children.
        List children = new LinkedList();
        CoreFrameStructureInterface fs = null;
        AbstractFrame frame = null;
        EntityObject child = null;
        Vector childrenVector = getChildrenVector();
        Iterator i = childrenVector.iterator();
        while( i.hasNext() ){
            child = (EntityObject)i.next();
            if( child instanceof AbstractFrame ){
                frame = ( AbstractFrame )child;
                children.add(frame);
            } else if( child instanceof CoreFrameStructureInterface ){
                // Return a list of the frames instead of the FrameStructure
                fs = (CoreFrameStructureInterface) child;
                List fsFrames = fs.getSortedFrames(false);
                Iterator fsI = fsFrames.iterator();
                while(fsI.hasNext()){
                    frame = (AbstractFrame)fsI.next();
                    children.add(frame);
                }
            }
        }
        return children;
    }

    /**
     * A wall segment is multistyle when its segment type is mixed and its first
     * frame structure holds exactly one frame.
     * @return    Is this a multistyle wall segment
     */
    public boolean isMultiStyleWall(){
    	CoreFrameStructureInterface fs = this.getFirstFrameStructureChild();
        if (fs != null) {
            // there is a structure should test for mixed type
            String segmentType = getAttributeValueAsString("DWL_Segment_Type");
            if (segmentType != null && segmentType.equals("Mixed")) {
                // Exactly one frame is required. A mixed segment with several frames is not
                // multistyle.
                if (fs.getFrames().size() == 1) {
                    return true;
                }
            }
        }
        return false;
    }

    public Vector<GenericTile> getAllGenericTiles() {
        Vector<GenericTile> children = new Vector<GenericTile>();

        CoreFrameStructureInterface fs = getFirstFrameStructureChild();
        // Returns the structure's own vector, not a copy made here. getAllGenericTilesForSide
        // instead copies into a new vector.
        if(null != fs)
            children = fs.getAllGenericTiles();
        return children;
    }

    public Vector<GenericTile> getAllGenericTilesForSide(int side){
        Vector<GenericTile> children = new Vector<GenericTile>();
        CoreFrameStructureInterface fs = getFirstFrameStructureChild();
          if(null != fs)
                children.addAll( fs.getAllGenericTilesForSide( side ) );
        return children;
    }

    private void deleteChildFrame() {
        // Only the first frame structure child is destroyed.
        EntityObject fs = ( EntityObject ) getFirstFrameStructureChild();
        if( null != fs )
            fs.destroy();
    }

    public void handleSelect(boolean handleAdditiveSelections,
            boolean justSelectWholeOutline, boolean handleModifierSelections) {
        // Repeated clicks step the selection from wall set to sub wall to segment. Only additive
        // or whole-outline selections are handled here. All others use the default handling.
        if(handleAdditiveSelections || justSelectWholeOutline ){
            AbstractSubWall subWallToSelect = getParentSubWall();
            // The segment must have a parent sub wall, and that sub wall must have a parent wall
            // set.
            AbstractWallSet wallSetToSelect = subWallToSelect.getParentWallSet();

            if (justSelectWholeOutline) {
                // Select the entire wall
                wallSetToSelect.selectAllSegments();
                // All segments of the wall set are selected, and then this segment's own selection
                // is cleared.
                this.setSelected(false);
            } else {
                if( wallSetToSelect.isSelected() ){
                    // If the wall set is selected, unselect it and select the sub wall
                    // or this segment instead
                    wallSetToSelect.setSelected(false);
                    // With more than one sub wall, the sub wall is always the next level down from
                    // the wall set.
                    if (wallSetToSelect.getSubWallCount()>1){
                        subWallToSelect.setSelected(true);
                    } else {
                        // With only one sub wall, the sub wall is selected only for
                        // additive selections
                        if (handleAdditiveSelections) {
                            subWallToSelect.setSelected(true);
                        } else {                        
                            this.setSelected(true);
                        }
                    }
                } else if (subWallToSelect.isSelected()){
                    subWallToSelect.setSelected(false);
                    this.setSelected(true);
                } else if (this.isSelected()) {
                    // A plain click on a selected segment goes back up to the whole wall set.
                    if (!handleAdditiveSelections){
                        wallSetToSelect.setSelected(true);
                    } else {
                        // Additive selection on a selected segment, so unselect it
                        this.setSelected(false);
                    }
                } else if (!handleAdditiveSelections) {
                    // There is nothing of interest selected, select the wall set
                    wallSetToSelect.setSelected(true);
                } else if (wallSetToSelect.areAnySubWallsSelected()) {
                    // A sub wall of the wall set is selected: select the sub wall, or this
                    // segment if the sub wall already has selected children
                    if (!subWallToSelect.areAnyChildrenSelected()){
                        subWallToSelect.setSelected(true);
                    } else {
                        this.setSelected(true);
                    }
                } else if (subWallToSelect.isSelected() || subWallToSelect.areAnyChildrenSelected()) {
                    // Sub wall to Select is selected...                
                    this.setSelected(true);
                } else if (!wallSetToSelect.areAnyChildrenSelected()){
                    wallSetToSelect.setSelected(true);
                } else {
                    subWallToSelect.setSelected(true);
                }
            }
        }else {
            super.handleSelect( handleAdditiveSelections, justSelectWholeOutline, handleModifierSelections );
        }
    }

    public SelectionGroup[] createOwnSelectionGroups() {
        AbstractSubWall subWallToSelect = getParentSubWall();
        AbstractWallSet wallSetToSelect = subWallToSelect.getParentWallSet();
        SelectionGroup wallSetGroup = SelectionGroup.createGroup("AbstractWallSet", wallSetToSelect);
        SelectionGroup segmentGroup = SelectionGroup.createGroup("Segment", this);

        SelectionGroup[] sg = null;

        // Groups run from widest to narrowest. The sub wall level only exists with more than one
        // sub wall, the same rule handleSelect uses.
        if (wallSetToSelect.getSubWallCount()>1){
            SelectionGroup subWallGroup = SelectionGroup.createGroup("SubWallSet", subWallToSelect);
            sg = new SelectionGroup[]{wallSetGroup, subWallGroup, segmentGroup};
        }else {
            sg = new SelectionGroup[]{wallSetGroup, segmentGroup};
        }
        return sg;
    }

    public void calculateBoundingRect(){
        // The rectangle is centred on the segment line across Y. For example, a Y dimension of 4
        // spans from -2 to 2.
        getLocalBoundingRect().setFrame(0.0,getYDimension() * -0.5,getXDimension(),getYDimension());
    }


    /**
     * Get the thickness of the segment: 4 by default, 1.58 for the DWL_CW_WallSegment
     * option, replaced by the thickness attributes when they are present.
     */
    public float getThickness() {
        // Each later source overrides the earlier one: 4 by default, 1.58 for the
        // DWL_CW_WallSegment option, then ArchSegmentThickness, then DWL_Segment_Thickness. So
        // when both attributes are present, DWL_Segment_Thickness wins.
        float pieWallSegmentThickness = 4.0f;
        if(getCurrentOption().getId().equals("DWL_CW_WallSegment")) pieWallSegmentThickness = 1.58f;

        if(containsAttributeKey("ArchSegmentThickness")) {
            try
            {
                // If parsing fails, the value from the step before is kept and the error is
                // logged.
                pieWallSegmentThickness = Float.parseFloat( getAttributeValueAsString("ArchSegmentThickness"));
            }catch(NumberFormatException nfe){
                logger.error("AbstractWallSegment.getHalfThickness(), Not a float number inside ARCH_SEGMENT_THICKNESS attributes");
                nfe.printStackTrace();
            }catch(NullPointerException npe){
                logger.error("AbstractWallSegment.getThickness(), Not a float number inside ARCH_SEGMENT_THICKNESS attributes");
                npe.printStackTrace();
            }
        }
        if(containsAttributeKey("DWL_Segment_Thickness")) {
            try
            {
                pieWallSegmentThickness = Float.parseFloat( getAttributeValueAsString("DWL_Segment_Thickness"));
            }catch(NumberFormatException nfe){
                logger.error("AbstractWallSegment.getHalfThickness(), Not a float number inside DWL_SegmentThickness attributes");
                nfe.printStackTrace();
            }
        }
        return pieWallSegmentThickness;
    }
}
