package net.dalmedex.industry.walls;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import net.lanmerex.icebox.IceBoxConstants;
import net.lanmerex.icebox.canvas2d.Ice2DNode;
import net.lanmerex.icelib.main.AutoDimensionable;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.ILineChildrenInterface;
import net.lanmerex.icelib.main.InfoPaintable;
import net.lanmerex.icelib.main.PlanTagDrawer;
import net.lanmerex.icelib.main.SegmentInterface;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.snapping.Measureable;
import net.lanmerex.icelib.quote.QuoteSummary;
import net.lanmerex.icelib.report.CustomReportableEntity;
import net.lanmerex.icelib.report.modularity.ModularityReportable;
import net.lanmerex.icelib.ui.CollapsibleInfoPanel;
import net.lanmerex.icelib.ui.CoreFrameStructureInterface;
import net.lanmerex.icelib.ui.StyleEditableSegment;
import net.lanmerex.icelib.ui.attribute.explorer.utility.AttributeExplorerChangeListener;
import net.lanmerex.icelib.undo.iceobjects.IntWithUndo;
import net.lanmerex.utilities.GuiUtilities;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.MeasurementUtility;
import net.lanmerex.utilities.TypeIterator;
import net.dalmedex.icebox.palette.CoreFrameFactory;
import net.dalmedex.icecore.basemodule.baseclasses.grips.BasicAttributeGrippable;
import net.dalmedex.icecore.basemodule.interfaces.ElevationPaintable;
import net.dalmedex.icecore.basemodule.interfaces.PlanDetailPaintable;
import net.dalmedex.icecore.basemodule.util.Flippable;
import net.dalmedex.icecore.inventory.ICEcycleSizeable;
import net.dalmedex.industry.walls.doors.DoorInterface;
import net.dalmedex.industry.walls.doors.FrameStyleHandler;
import net.dalmedex.industry.walls.doors.GenericDoorHardware;
import net.dalmedex.industry.walls.doors.GenericDoorLock;
import net.dalmedex.industry.walls.doors.GenericDoorTileInterface;
import net.dalmedex.industry.walls.electrical.HorizontallyWireableParent;
import net.dalmedex.industry.walls.tiles.GenericTile;

public class CoreWallSegment extends AbstractWallSegment
		implements FrameStructureHostInterface,
		Measureable, InfoPaintable, ILineChildrenInterface,
		ElevationPaintable, PlanDetailPaintable, AutoDimensionable,
		SegmentInterface, StyleEditableSegment, ModularityReportable, DoorInterface, AttributeExplorerChangeListener,
		Flippable, BasicAttributeGrippable, CustomReportableEntity, FrameStyleHandler, HorizontallyWireableParent, 
		ICEcycleSizeable, PlanTagDrawer
{
	
	private GenericBaseProfileType baseProfileType = BaseProfileTypes.getBoxProfileType();
	private GenericBaseProfileType originalBaseProfileType = BaseProfileTypes.getBoxProfileType();
	private float wallTopGap = 0f;
	/**
	 * This default is reported until setDestroyReason is called.
	 */
	private String destroyReason = "No Reason";

	private Ice2DNode paintableNode;

	/**
	 * Calculates the dimensional center point for the wall segment.
	 */
	protected void calculateDimensionsCenterPoint()
	{
		// Dimensions must be refreshed first because every coordinate below is derived from them.
		calculateDimensions();
		Point3f center= new Point3f(getXDimension() * 0.5f, 0, getZDimension() * 0.5f);
		// Only this option moves the center off the wall's mid-thickness. With a Y dimension of
		// 0.2, side A gives yPt = -0.1 + 0.05 = -0.05. The other side gives 0.05 + 0.05 = 0.1.
		if(getCurrentOption().getId().equals("DWL_CW_WallSegment"))
		{
			float yPt= (-getYDimension() * 0.5f) + 0.05f;
			if(!isSideA())
				yPt= -yPt + 0.05f;
			center= new Point3f(getXDimension() * 0.5f, yPt, getZDimension() * 0.5f);
		}
		setGeometricCenterPointLocal(center);
	}
	

    /**
     * Determine if a point is contained within this bounding cube.
     * * p -- world space point
     * * return boolean true -- if contained, false otherwise
     */	
	public boolean contains(Point3f p)
	{
	    // The matrix is copied before inversion so the entity's own world matrix is left
	    // untouched. The inverse maps world space into segment-local space.
	    Matrix4f instanceTransform = new Matrix4f(getEntWorldSpaceMatrix());
	    instanceTransform.invert();

	    // The caller's point is copied so the transform does not alter it.
	    Point3f localPoint = new Point3f(p);
	    instanceTransform.transform(localPoint);
	    
	    
	    return getBoundingCube().intersect(localPoint);
	}

    public boolean containsExcludedPoint(Point3f p)
    {
        Matrix4f instanceTransform = new Matrix4f(getEntWorldSpaceMatrix());
        instanceTransform.invert();

        Point3f localPoint = new Point3f(p);
        instanceTransform.transform(localPoint);
        
        boolean contains = getBoundingCube().intersect(localPoint);
        
        // A point inside the cube is still rejected within 0.001 of either end along x. For
        // example, with an X dimension of 1.2, local x values of 0.0005 and 1.2005 both return
        // false.
        return contains && !MathUtilities.isSameFloat(0f,localPoint.x, .001f) && !MathUtilities.isSameFloat(getXDimension(), localPoint.x, .001f);
    }
	/**
	 * Returns a string representation of this abstract wall segment.
	 *
	 * @return String Returns a string representation of this segment
	 */
	public String toString()
	{
		String segmentName = getAttributeValueAsString( getStyleNameAttributeName() );
		return "AbstractWallSegment("+getAttributeValueAsString("DWL_Segment_Control")+"): "+segmentName+", " +
				"AssemblyIndex: "+getAssemblyIndex()+", "+super.toString();
	}

	/**
	 * The bottom gap is not stored here; it always follows the current base profile type.
	 */
	public float getFrameBottomGap() {
		return getBaseProfileType().getGap();
	}
	public GenericBaseProfileType getBaseProfileType() {
		return baseProfileType;
	}
	
	public GenericBaseProfileType getOriginalBaseProfileType()
	{
	    return originalBaseProfileType;
	}
    
	/**
	 * Unlike setBaseProfileType, this neither notifies frames nor marks the segment resized. The
	 * original type simply follows the new value.
	 */
	public void setBaseProfileTypeOnly(GenericBaseProfileType baseProfile)
	{
		if (baseProfileType != baseProfile)
		{
			baseProfileType = baseProfile;
            setOriginalBaseProfileType(baseProfileType);
		}
	}
	
	/**
	 * Frames are flagged only when the profile actually changes, by reference. setResized runs
	 * once per frame, so a segment with no frames is not marked resized. The original type is
	 * written before line 157 overwrites the field. A non-door therefore records the outgoing
	 * type, while a door records the incoming one.
	 */
	public void setBaseProfileType(GenericBaseProfileType baseProfile) {
		if (baseProfileType != baseProfile) {
            for (AbstractFrame frame : getFrames()) {
                setResized(true);
                frame.setBottomProfileChanged();
            }
            if(!isDoor())
                setOriginalBaseProfileType(baseProfileType);
            else
                setOriginalBaseProfileType(baseProfile);
			baseProfileType = baseProfile;
		}
	}

	public float getWallTopGap() {
		return wallTopGap;
	}
	
	public void setWallTopGap(float gap)
	{
		wallTopGap = gap;
	}
	
	public boolean isSeismic()
	{
		boolean seismic = false;
		Attribute seismicAtt = getAttributeObject("DWL_Wall_Seismic");
		if(seismicAtt != null)
			seismic = "yes".equalsIgnoreCase(seismicAtt.getValueAsString());
		// A double barn door counts as seismic even when the attribute is missing or not "yes".
		// The attribute check is case-insensitive.
		return seismic || (isDoubleDoor() && isBarnDoor());
	}
	/**
	 * The seismic flag is set before the superclass adds its own lines.
	 */
	public void addToQuoteSummary(QuoteSummary summary)
	{
		if(isSeismic())
			summary.setSeismic();
		super.addToQuoteSummary(summary);
	}
	

	public Ice2DNode getIce2DNode(){
		return paintableNode;
	}
	
	/**
	 * Only solid barn and pivot doors collect their GenericTile descendants, in breadth-first
	 * order. Every other type yields an empty iterator.
	 */
	protected Iterator createSelectionDoorTileIterator() {
		Vector<EntityObject> childrenVector = new Vector<EntityObject>();
		String childType = ((TypeableEntity)getFirstFrameStructureChild()).getCurrentOption().getId();
		if( childType.equalsIgnoreCase( "DWL_BarnSolidDoor" ) || childType.equalsIgnoreCase( "DWL_PivotSolidDoor" ) ){
			Iterator i = getBreadthFirstEnumerationIterator();
			while( i.hasNext() ){
				EntityObject obj = (EntityObject)i.next();
				if( obj instanceof GenericTile )
					childrenVector.add( obj );
			}
		}
		return childrenVector.iterator();
	}

	
	public int getDoorConfigurationType() {
		return getDoorConfigurationType(getDoorConfiguration());
	}
	public int getDoorFixedSideOption()
	{
		return doorFixedSideConfiguration.getValue();
	}
	
	public int getDoublePivotDoorStyleConfiguration()
	{
		return doublePivotDoorStyleConfiguration.getValue();
	}
	public void setDoublePivotDoorStyleConfiguration( int option )
	{
		doublePivotDoorStyleConfiguration.setValue(option);
	}
	public void setDoorFixedSideOption( int option )
	{
		doorFixedSideConfiguration.setValue(option);
	}
	
	
	
	/**
	 * An unknown configuration maps to index 0, the same as the first entry. The config must not
	 * be null, and doorConfigurationType must be assigned before any call.
	 */
	public static int getDoorConfigurationType(String config) {
		for (int i = 0; i < doorConfigurationType.length; i++) {
			if (config.equals(doorConfigurationType[i])) {
				return i;
			}
		}
		return 0;
	}

	
	public boolean isPivotDoor() {
		CoreFrameStructureInterface first = getFirstFrameStructureChild();
		if (first != null) return first.isPivotDoor();
		return false;
	}


	public boolean isPassThroughDoor() {
		CoreFrameStructureInterface first = getFirstFrameStructureChild();
		if (first != null) return first.isPassThroughDoor();
		return false;
	}
	
	
	public void addDynamicAttributeForDoor() {
		addDynamicAttributeForDoorFromFrame();
	}
	
	private void addDynamicAttributeForDoorFromFrame() {
		CoreFrameStructureInterface first = getFirstFrameStructureChild();
		if (first != null) {
			first.addDynamicAttributeForDoorFromFrame(this);
		}
	}
	
	/**
	 * A double door only toggles the flip. For a single door, hand [0] flips and becomes hand [1],
	 * and any other hand becomes [0] without flipping. A CW from [0] followed by CCW restores both
	 * flip and hand.
	 */
	public void rotateDoorCW() {
		String segmentFlipAttName = "Segment_Flip";
		
		if (isDoubleDoor()) {
			modifyAttributeValue(segmentFlipAttName, !getSegmentFlip() + "");
		} else if (getDoorConfiguration().equals(doorConfigurationType[0])) {
			modifyAttributeValue(segmentFlipAttName, !getSegmentFlip() + "");
			modifyAttributeValue("DWL_DoorHand", doorConfigurationType[1]);
		} else
			modifyAttributeValue("DWL_DoorHand", doorConfigurationType[0]);
		
		setModified(true);
		CoreFrameStructureInterface first = getFirstFrameStructureChild();
		if (first != null && (first.isBarnDoor() || first.isDoor()))
			first.setModified(true);
	}

	/**
	 * The hand attribute is created with entry [0] first, so the comparison below always has a
	 * value to read. The CW rotation does not do this.
	 */
	public void rotateDoorCCW() {
		if(!containsAttributeKey("DWL_DoorHand")){
			createNewAttribute("DWL_DoorHand", doorConfigurationType[0]);
		}
		String segmentFlipAttName = "Segment_Flip";
		
		if (isDoubleDoor()) {
			modifyAttributeValue(segmentFlipAttName, !getSegmentFlip() + "");
		} else if (getDoorConfiguration().equals(doorConfigurationType[0])) {
			modifyAttributeValue("DWL_DoorHand", doorConfigurationType[1]);
		} else {
			modifyAttributeValue(segmentFlipAttName, !getSegmentFlip() + "");
			modifyAttributeValue("DWL_DoorHand", doorConfigurationType[0]);			
		}
		
		setModified(true);
		CoreFrameStructureInterface first = getFirstFrameStructureChild();
		if (first != null && (first.isBarnDoor() || first.isDoor()))
			first.setModified(true);
	}
	
	/**
	 * The method returns true only when the attribute names a known option that differs from the
	 * stored index. Unmatched text leaves the stored index unchanged.
	 */
	private boolean setDoorFixedSideOptionFromAttribute() 
	{
		//see if there is a value in the attribute, 
		boolean changed = false;
		if(containsAttributeKey("DWL_ChooseFixedSide"))
		{
			String attVal = getAttributeValueAsString("DWL_ChooseFixedSide");
			int match = getIndexOfMatchingOption(doorFixedSide, attVal);
			if(match != -1 && match != getDoorFixedSideOption())
			{
				changed = true;
				setDoorFixedSideOption(match);
			}
		}
		return changed;
	}
	private boolean setDoublePivotDoorStyleFromAttribute()
	{
		//see if there is a value in the attribute, 
		boolean changed = false;
		if(containsAttributeKey("DWL_DoublePivotDoorStyle"))
		{
			String attVal = getAttributeValueAsString("DWL_DoublePivotDoorStyle");
			int match = getIndexOfMatchingOption(doublePivotDoorStyle, attVal);
			if(match != -1 && match != getDoublePivotDoorStyleConfiguration())
			{
				changed = true;
				setDoublePivotDoorStyleConfiguration(match);
			}
		}
		return changed;
	}
	/**
	 * This always returns false and never changes state.
	 */
	private boolean setDoubleBarnDoorStyleFromAttribute()
	{
		boolean changed = false;
		return changed;
	}
	
	/**
	 * The first case-insensitive match wins, and -1 means no option matched. The value must not be
	 * null.
	 */
	protected int getIndexOfMatchingOption(String[] options, String value)
	{
		for(int i = 0; i < options.length; i++)
		{
			if(value.equalsIgnoreCase(options[i]))
				return i;
		}
		return -1;
	}
	
	
	public void setSegmentsType(String attValue) {
		if (containsAttributeKey("DWL_Segment_Type"))
			getAttributeObject("DWL_Segment_Type").setCurrentValueAsString(attValue);
	}
	
	/**
	 * A new Vector is built on each call, so callers may modify it. Only direct children that are
	 * frame structures contribute, each adding all of its frames.
	 */
	public Collection<AbstractFrame> getFrames() {
		Vector<AbstractFrame> frames = new Vector<AbstractFrame>();
		EntityObject obj = null;
		for (Iterator i = getChildrenVector().iterator(); i.hasNext();) {
			obj = (EntityObject)i.next();
			if (obj instanceof CoreFrameStructureInterface) {
				Collection<AbstractFrame> childFrames = ((CoreFrameStructureInterface)obj).getFrames();
				for (AbstractFrame frame : childFrames) {
					frames.add( frame );
				}
			}
		}
		return frames;
	}
	
	public boolean isFrameSolver() {
		return false;
	}

    @Override
    public boolean hasSideB()
    {
        // This is false when there is no frame-structure child. Otherwise it is true for a
        // two-sided frame or any child that is not a frame.
        return getFirstFrameStructureChild() != null && (getFirstFrameStructureChild().hasTwoSideFrame() || !getFirstFrameStructureChild().isFrame());
    }
	protected int resetManufactureTag(int structuralIndex) {
	    // The tag appends a 1-based segment number to the parent's tag. A parent tag "A1" with
	    // assembly index 0 gives "A1:S1".
	    setManufactureTag(getParentEntity().getManufactureTag() + ":S" + (getAssemblyIndex() + 1));
		
		resetManufactureTagChildren(1);

		// don't increment for next sibling they use same tag.
		return structuralIndex;
	}
	
	public static String[] doorConfigurationType;
	public static String[] doorFixedSide;
	public static String[] doublePivotDoorStyle;
	/**
	 * These hold indices into doorFixedSide and doublePivotDoorStyle, wrapped so that changes go
	 * through undo.
	 */
	private IntWithUndo doorFixedSideConfiguration = new IntWithUndo(0);
	private IntWithUndo doublePivotDoorStyleConfiguration = new IntWithUndo(0);

	public String getQuoteSubHeading() {
		if (getFirstFrameStructureChild() != null)
			return ((TypeableEntity)getFirstFrameStructureChild()).getQuoteHeading();
		return null;
	}
	


	public float getQuoteSubHeadingIndex() {
		if(getFirstFrameStructureChild() != null)
			return ((TypeableEntity)getFirstFrameStructureChild()).getQuoteHeadingIndex();
		// A segment with no frame-structure child reports -1.
		return -1;
	}
	
	
	public String getQuoteHeading()
	{
		String quoteHeading = new String();
		if(isDoor()){
			quoteHeading= ((TypeableEntity)getFirstFrameStructureChild()).getQuoteHeading();
		}
		else{
			quoteHeading= super.getQuoteHeading();
		}
		return quoteHeading;
	}
	
	public float getQuoteHeadingIndex()
	{
		// Doors always use a fixed index instead of the superclass value.
		float quoteIndex = 0;
		if(isDoor()){
			quoteIndex = 184.0f;
		}
		else{
			quoteIndex = super.getQuoteHeadingIndex();
		}
		return quoteIndex;
	}

	public String getQuoteDetailLine() {
		return "Width: " + MeasurementUtility.parseUnitToString(getXDimension()) + " x Height: " + MeasurementUtility.parseUnitToString(getZDimension());
	}
	

	public ImageIcon getIcon() {
		return CoreFrameFactory.getStyleImage(getFrameStyleNameLastClone());
	}
	
	public String getDestroyReason()
	{
	    return destroyReason;
	}
	
	public void setDestroyReason(String reason)
	{
	    destroyReason = reason;
	}

	/**
	 * Panels are appended in order: the superclass panels, then this segment's panel, then one per
	 * frame.
	 */
	public void populateCollapsibleInfoPanel(Collection<CollapsibleInfoPanel> panelForThisObject)
	{
		super.populateCollapsibleInfoPanel(panelForThisObject);
		CollapsibleInfoPanel returnPanel = new CollapsibleInfoPanel("Wall Segment");
		populateInfoPanel(returnPanel.getInfoPanel());
		panelForThisObject.add(returnPanel);
		for (Iterator iterator = getChildrenFirstAppearance(AbstractFrame.class, true).iterator(); iterator.hasNext();)
		{
			AbstractFrame frame = (AbstractFrame)iterator.next();
			frame.populateCollapsibleInfoPanel(panelForThisObject);
		}
	}
	
	public void populateInfoPanel(final JPanel infoPanel)
	{
	    // set up attribute for panel that are going to be added below
		Font f=infoPanel.getFont();
		GridBagLayout gbL = new GridBagLayout();
		// Column 2 alone has weight, so it absorbs any extra panel width.
		int cw[]= new int[] {20,70,70,20};
		double cwt[] = new double[] {0,0,1,0};
		// Fifteen rows are pre-sized. The door section can add more rows, one per hardware item,
		// deadlock and glass tile, and those rows take their size from their components.
		int rh[] =  new int[] {0,70,15,15,15,15,15,15,15,15,15,15, 15, 15,0};
		double rht[]= new double[] {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
		gbL.rowWeights = rht;
		gbL.rowHeights = rh;
		gbL.columnWeights = cwt;
		gbL.columnWidths = cw;
		infoPanel.setLayout(gbL);
	
		// Standard ice object information for every ice object
		GridBagConstraints c = new GridBagConstraints();
		// Each counter value is one row, with the label in column 1 and the value in column 2. The
		// counter starts at 1 because row 0 is left as a zero-height margin.
		int counter = 1;
		c.gridx = 1;
		c.gridy = counter++;
		c.fill = GridBagConstraints.BOTH;
		String segmentName = getFrameStyleNameLastClone();
		ImageIcon segIcon = CoreFrameFactory.getStyleImage(segmentName);
		JLabel sampleImageLabel = new JLabel(segIcon);
		sampleImageLabel.setBackground(IceBoxConstants.FOREVER_BLUE);
		GuiUtilities.addLabelToPanelUsingGBC(segmentName + " :",infoPanel,f,c);
		c.gridx = 2;
		GuiUtilities.addComponentToPanelUsingGBC(sampleImageLabel,infoPanel,f,c);
	
		c.gridx = 1;
		c.gridy = counter++;
		GuiUtilities.addLabelToPanelUsingGBC("Length: ",infoPanel,f,c);
		c.gridx = 2;
		GuiUtilities.addLabelToPanelUsingGBC(MeasurementUtility.parseUnitToString(getLength()),infoPanel,f,c);
	
		c.gridx = 1;
		c.gridy = counter++;
		GuiUtilities.addLabelToPanelUsingGBC("Height: ",infoPanel,f,c);
		c.gridx = 2;
		GuiUtilities.addLabelToPanelUsingGBC(MeasurementUtility.parseUnitToString(getHeight()),infoPanel,f,c);
	
		c.gridx = 1;
		c.gridy = counter++;
		GuiUtilities.addLabelToPanelUsingGBC("Thickness: ",infoPanel,f,c);
		c.gridx = 2;
		GuiUtilities.addLabelToPanelUsingGBC(MeasurementUtility.parseUnitToString(getThickness()),infoPanel,f,c);
	
		c.gridx = 1;
		c.gridy = counter++;
		GuiUtilities.addLabelToPanelUsingGBC("BasePoint World: ",infoPanel,f,c);
		
		c.gridx = 2;
		GuiUtilities.addLabelToPanelUsingGBC(getBasePointWorldSpace()+"",infoPanel,f,c);

			c.gridx = 1;
			c.gridy = counter++;
			GuiUtilities.addLabelToPanelUsingGBC("Horizontals: ",infoPanel,f,c);
	
			// Show HardWare List for Doors
			if (isDoor())
			{
				CoreFrameStructureInterface first = getFirstFrameStructureChild();
				String tagList = getDoorTags("",getSolution().getSolutionSetting());
				c.gridx = 1;
				c.gridy = counter++;
				GuiUtilities.addLabelToPanelUsingGBC("Door tag: ",infoPanel,f,c);
				c.gridx = 2;
				GuiUtilities.addLabelToPanelUsingGBC(tagList,infoPanel,f,c);
				
				for (Iterator i = new TypeIterator(breadthFirstEnumeration(),GenericDoorHardware.class); i.hasNext();)
				{
					GenericDoorHardware hardware = (GenericDoorHardware) i.next();
					c.gridx = 1;
					c.gridy = counter++;
					GuiUtilities.addLabelToPanelUsingGBC("Hardware: ",infoPanel,f,c);
					c.gridx = 2;
					GuiUtilities.addLabelToPanelUsingGBC(hardware.getDescription(),infoPanel,f,c);
				}
	
				c.gridx = 1;
				c.gridy = counter++;
				GuiUtilities.addLabelToPanelUsingGBC("Handedness: ",infoPanel,f,c);
				c.gridx = 2;
				GuiUtilities.addLabelToPanelUsingGBC(getDoorConfiguration(),infoPanel,f,c);
				// Each lock gets its own row, so a door without locks adds none.
				Vector deadLocks = first.getGenericDoorLocks();
				String deadLock = null;
				String fixedSideInfo = "";
				for(int i=0; i<deadLocks.size();i++){
					deadLock =((GenericDoorLock)deadLocks.get(i)).getAttributeValueAsString("DWL_Deadlock_Type");
					c.gridx = 1;
					c.gridy = counter++;
					GuiUtilities.addLabelToPanelUsingGBC("Deadlock: ",infoPanel,f,c);
					c.gridx = 2;
					GuiUtilities.addLabelToPanelUsingGBC(deadLock,infoPanel,f,c);
				}
				
				for (Iterator i = new TypeIterator(breadthFirstEnumeration(),GenericDoorTileInterface.class); i.hasNext();)
				{
					GenericDoorTileInterface glassTile = (GenericDoorTileInterface) i.next();
					// Only glass tiles are listed, and other door tiles are skipped.
					if (glassTile.isGlassTile())	
					{
						c.gridx = 1;
						c.gridy = counter++;
						GuiUtilities.addLabelToPanelUsingGBC("Glass Tile Drawing Number: ",infoPanel,f,c);
						c.gridx = 2;
						GuiUtilities.addLabelToPanelUsingGBC(glassTile.getDrawingNumber(),infoPanel,f,c);
					}
	
				}
				
			}
	}
}
