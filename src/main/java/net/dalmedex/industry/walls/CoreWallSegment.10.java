package net.dalmedex.industry.walls;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;
import javax.swing.JFrame;
import javax.vecmath.Point3f;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icelib.main.AutoDimensionable;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.ILineChildrenInterface;
import net.lanmerex.icelib.main.InfoPaintable;
import net.lanmerex.icelib.main.PlanTagDrawer;
import net.lanmerex.icelib.main.SegmentInterface;
import net.lanmerex.icelib.main.WarningObject;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.snapping.Measureable;
import net.lanmerex.icelib.report.CustomReportableEntity;
import net.lanmerex.icelib.report.modularity.ModularityReportable;
import net.lanmerex.icelib.ui.ConfirmILineDialog;
import net.lanmerex.icelib.ui.CoreFrameStructureInterface;
import net.lanmerex.icelib.ui.StyleEditableSegment;
import net.lanmerex.icelib.ui.StyleInterface;
import net.lanmerex.icelib.ui.StyleUtilities;
import net.lanmerex.icelib.ui.attribute.explorer.ui.entity.PossibleValue;
import net.lanmerex.icelib.ui.attribute.explorer.utility.AttributeExplorerChangeEvent;
import net.lanmerex.icelib.ui.attribute.explorer.utility.AttributeExplorerChangeListener;
import net.lanmerex.utilities.MeasurementUtility;
import net.lanmerex.utilities.PersistentFileManager;
import net.lanmerex.utilities.SubWallUtilities;
import net.dalmedex.icebox.utilities.Node;
import net.dalmedex.icecore.basemodule.baseclasses.grips.AbsoluteGripPoint;
import net.dalmedex.icecore.basemodule.baseclasses.grips.AttributeGripPoint;
import net.dalmedex.icecore.basemodule.baseclasses.grips.BasicAttributeGrip;
import net.dalmedex.icecore.basemodule.baseclasses.grips.BasicAttributeGrippable;
import net.dalmedex.icecore.basemodule.baseclasses.grips.GripListener;
import net.dalmedex.icecore.basemodule.baseclasses.grips.RelativeAttributeGrip;
import net.dalmedex.icecore.basemodule.interfaces.ElevationPaintable;
import net.dalmedex.icecore.basemodule.interfaces.PlanDetailPaintable;
import net.dalmedex.icecore.basemodule.util.Flippable;
import net.dalmedex.icecore.inventory.ICEcycleSizeable;
import net.dalmedex.industry.walls.doors.DoorInterface;
import net.dalmedex.industry.walls.doors.FrameStyleHandler;
import net.dalmedex.industry.walls.electrical.HorizontallyWireableParent;
import net.dalmedex.industry.walls.extrusions.GenericFrameSideExtrusion;
import net.dalmedex.industry.walls.extrusions.GenericInnerExtrusion;
import net.dalmedex.industry.walls.tiles.GenericTile;

public class CoreWallSegment extends AbstractWallSegment implements FrameStructureHostInterface, Measureable,
		InfoPaintable, ILineChildrenInterface, ElevationPaintable, PlanDetailPaintable, AutoDimensionable,
		SegmentInterface, StyleEditableSegment, ModularityReportable, DoorInterface, AttributeExplorerChangeListener,
		Flippable, BasicAttributeGrippable, CustomReportableEntity, FrameStyleHandler, HorizontallyWireableParent,
		ICEcycleSizeable, PlanTagDrawer {
	private BasicAttributeGrip leftWidthGrip = null;
	private BasicAttributeGrip rightWidthGrip = null;
	/**
	 * cached segment length, restored by setLengthFromCache();
	 * -1 when nothing is cached.
	 */
	private float originalLength;
	
	/**
	 * @param forward - if you want to get the next wall segment,
	 * 		     pass in <tt>true</tt>, otherwise pass in <tt>false</tt>
	 * @return the neighboring wall segment (or null if none)
	 */
	public AbstractWallSegment getNeighboringSegment( boolean forward ) {
		// Returns null when there is no parent sub wall, this segment is not found, or it sits at
		// the requested end of the sorted list.
		AbstractWallSegment neighbor = null;
		
		AbstractSubWall parent = getParentSubWall();
		if ( parent != null ) {
			Object[] segments = parent.getSortedSegments();
			Object lastObj = null;
			
			for ( int i = 0; i < segments.length; i++ ) {
				if ( ((AbstractWallSegment)segments[i]).equals( this ) ) {
					if ( forward ) {
						if ( i < segments.length - 1 )
							neighbor = (AbstractWallSegment)segments[ i + 1 ];
					} else {
						if ( i != 0 )
							neighbor = (AbstractWallSegment)segments[ i - 1 ];
					}
					
					break;
				}
			}
		}
		
		return neighbor;
	}
	
	@Override
	public void getOnTheFlyAttributes( Collection<Attribute> attrs ) {
				attrs.add( getAttributeObject( "DWL_FatAngus_Type" ) );
				boolean showSegLength = true;
				
				AbstractFrame frame = ( AbstractFrame )getChildByType( new AbstractFrameFilter() );
				// A monogamy frame hides the fixed segment length.
				if ( frame != null ) {
					showSegLength = !frame.isMonogamy();
				}
				
				if ( showSegLength ) {
					attrs.add( getAttributeObject( "DWL_FixedSegmentLength" ) );
				}
				if ( isDemountableStackFaceMountOrSimpleFaceMount() ) {
					attrs.add( getAttributeObject( "DWL_Segment_StartAngleOffsetDegree" ) );
					attrs.add( getAttributeObject( "DWL_Segment_EndAngleOffsetDegree" ) );
				}
				boolean containsChooseFixedSide = containsAttributeKey( "DWL_ChooseFixedSide" );
				// DWL_ChooseFixedSide is offered only when the segment has it and the double pivot
				// configuration is 0.
				if ( containsChooseFixedSide&&0==getDoublePivotDoorStyleConfiguration()) {
					attrs.add( getAttributeObject( "DWL_ChooseFixedSide" ) );
				}
				boolean containsDoublePivotDoorStyle = containsAttributeKey( "DWL_DoublePivotDoorStyle" );
				if ( containsDoublePivotDoorStyle) {
					attrs.add( getAttributeObject( "DWL_DoublePivotDoorStyle" ) );
				}
				boolean containsDoubleBarnDoorStyle = containsAttributeKey( "DWL_DoubleBarnDoorStyle" );
				if ( containsDoubleBarnDoorStyle) {
					attrs.add( getAttributeObject( "DWL_DoubleBarnDoorStyle" ) );
				}
	}
	
	public void addOnTheFlyAttribute() {
		super.addOnTheFlyAttribute();
		if ( isDemountableStackFaceMountOrSimpleFaceMount() ) {
			createNewAttribute( "DWL_Segment_StartAngleOffsetDegree", getStartAngledOffsetDegree()+"", false, false );
			createNewAttribute( "DWL_Segment_EndAngleOffsetDegree", getEndAngledOffsetDegree()+"", false, false );
		}
		// Under the new solve, the current length is always written into DWL_FixedSegmentLength.
		// Otherwise the attribute is created only if it is absent and the length is hardcoded.
		if( AbstractSubWall.DEBUG_NEW_SOLVE)
			applyChangesForAttribute( "DWL_FixedSegmentLength", String.valueOf(getLength()));
		else
		if ( getAttributeObject( "DWL_FixedSegmentLength" ) == null && isLengthHardcoded() ) {
			createNewAttribute( "DWL_FixedSegmentLength", getDesiredSegmentLength()+"", false, false );
		}
	}
	
	public void removeOnTheFlyAttribute() {
		super.removeOnTheFlyAttribute();
		removeAttribute( "DWL_Segment_StartAngleOffsetDegree" );
		removeAttribute( "DWL_Segment_EndAngleOffsetDegree" );
		// Under the new solve, DWL_FixedSegmentLength is kept. Otherwise it is removed only for
		// segments whose length is not hardcoded.
		if ( AbstractSubWall.DEBUG_NEW_SOLVE ) {
			return;
		}
		if ( !isLengthHardcoded() )
			removeAttribute( "DWL_FixedSegmentLength" );
	}
	
	public void setLocalVariables( String attKey ) {
		super.setLocalVariables( attKey );
		if ( isDemountableStackFaceMountOrSimpleFaceMount() ) {
			// Missing angle offsets read as 0.
			setStartAngledOffsetDegree(getAttributeValueAsFloat( "DWL_Segment_StartAngleOffsetDegree",0));
			setEndAngledOffsetDegree(getAttributeValueAsFloat( "DWL_Segment_EndAngleOffsetDegree",0));
		}
		// Under the new solve, editing the fixed length attribute drives setLength.
		if ( AbstractSubWall.DEBUG_NEW_SOLVE ) {
			if ( attKey.equals( "DWL_FixedSegmentLength" ))
				setLength( getAttributeValueAsFloat( attKey ) );
		}
	}
	
	public GenericFrameSideExtrusion getFirstFatAngusExtrusion() {
		GenericFrameSideExtrusion angus = null;
		CoreFrameStructureInterface cf = getFirstFrameStructureChild();
		if ( cf != null ) {
			angus = cf.getFatAngusExtrusion();
		}
		return angus;
	}
	
	public void attributeExplorerValueChanged( AttributeExplorerChangeEvent ev ) {
		AbstractSubWall sub = ( AbstractSubWall )getParent( AbstractSubWall.class );
		if ( sub != null ) {
			boolean changedHeight = ev.wasAttributeChanged( "DWL_Segment_Height" );
			boolean changedOurSub = ev.wasEntityChanged( sub );
			// Only a height change on this segment's own parent sub wall marks it modified.
			if ( changedHeight && changedOurSub ) {
				setModified( true );
			}
		}
	}
	
	public void flip() {
		applyChangesForAttribute( "Segment_Flip", String.valueOf( !getSegmentFlip() ) );
	}
	
	public void readChildrenFromXML( Node node, PersistentFileManager.FileReader reader ) {
		Node child = findChildNodeByName( "children", node );
		// super reads children only when the children node has at least one child. A missing
		// children node reads nothing.
		if ( child != null ) {
			if ( child.getChildNodes().getLength() == 0 ) {
				String framestyleName = (getAttributeValueAsString("DWL_Frame_Style_Name"));					
				if ( framestyleName != null ) {
					StyleInterface style = StyleUtilities.getFrameStyleByName( framestyleName );
					if ( style != null && style.getDomTree() != null ) {}
				}
			} else {
				super.readChildrenFromXML( node, reader );
			}
		}
	}
	
	public boolean drawElevationFloorLine() {
		return true;
	}
	
	public SortedSet<AttributeGripPoint> getAttributeMap( BasicAttributeGrip grip ) {
		return new TreeSet<AttributeGripPoint>();
	}
	
	public List<BasicAttributeGrip> getGrips() {
		// The list can hold nulls when setupGripPainters has not run or the width grip is
		// disabled.
		List<BasicAttributeGrip> grips = new LinkedList<BasicAttributeGrip>();
		grips.add( leftWidthGrip );
		grips.add( rightWidthGrip );
		return grips;
	}

	public void setupGripPainters() {
		if ( isWidthGripEnabled() ) {
			// Both grips share link ID -23 and the same ±0.1 x extend rules. They differ only in
			// their starting point and listener.
			leftWidthGrip = new RelativeAttributeGrip( this, 0 );
			leftWidthGrip.setLinkID( (byte) -23 );
			leftWidthGrip.setExtendRules( new Point3f( 0.1f, 0,  0 ), new Point3f( -0.1f, 0,  0 ) );
			AbsoluteGripPoint left = new AbsoluteGripPoint( getGripStart3f() );
			leftWidthGrip.setChosenAttribute( left );
			GripListener changeListener = new GripListener() {
				public boolean gripChanged( BasicAttributeGrip source,
						  String key,
						  String newValueName) {
					boolean success = true;
					if ( key.equals( "AbsolutePoint" ) ) {
						// The left grip starts at x = 0, so dragging it to x = -10 widens the
						// segment by 10, and dragging it right shrinks it.
						float newLength = -leftWidthGrip.getAbsolutePoint().x;
						if ( IceBoxApp.confirmMode ) {
							// prompt the user for the new value of the Width.
							float startWidth = getWidth() + newLength;
							float min = getMinWidth();
							float max = getMaxWidth();
							ConfirmILineDialog box = new ConfirmILineDialog( new JFrame(), "0", startWidth+"", min, max, 0.0f, false );
							String newWidth = box.getValidatedLength();
							// A null result means the dialog was cancelled. The listener returns
							// true with nothing changed.
							if ( newWidth == null ) {
								return success;
							}
							// The dialog value is an absolute width in display units. It is
							// converted back and turned into a delta from the current width.
							newLength = MeasurementUtility.invertUnit( MeasurementUtility.parseUnitToFloat( newWidth ) ) - getWidth();
						}
						extendLeft( newLength );
						setModified( true );
						getParent( EntityObject.class ).setModified( true );
						setDirty();
						// Returns false only after an extension has been applied. Any other key
						// returns true.
						success = false;
					}
					return success;
				}
			};
			leftWidthGrip.addListener( changeListener );
			
			rightWidthGrip = new RelativeAttributeGrip( this, 0 );
			rightWidthGrip.setLinkID( (byte) -23 );
			rightWidthGrip.setExtendRules( new Point3f( 0.1f, 0,  0 ), new Point3f( -0.1f, 0,  0 ) );
			AbsoluteGripPoint right = new AbsoluteGripPoint( getGripEnd3f() );
			rightWidthGrip.setChosenAttribute( right );
			changeListener = new GripListener() {
				public boolean gripChanged( BasicAttributeGrip source,
										  String key,
										  String newValueName) {
					boolean success = true;
					if ( key.equals( "AbsolutePoint" ) ) {
						// The right grip starts at x = getWidth(). With width 48, dragging to x =
						// 52 gives +4.
						float newLength = rightWidthGrip.getAbsolutePoint().x - getWidth();
						if ( IceBoxApp.confirmMode ) {
							// prompt the user for the new value of the Width.
							float startWidth = getWidth() + newLength;
							float min = getMinWidth();
							float max = getMaxWidth();
							ConfirmILineDialog box = new ConfirmILineDialog( new JFrame(), "0", startWidth+"", min, max, 0.0f, false );
							String newWidth = box.getValidatedLength();
							if ( newWidth == null ) {
								return success;
							}
							newLength = MeasurementUtility.invertUnit( MeasurementUtility.parseUnitToFloat( newWidth ) ) - getWidth();
						}
						extendRight( newLength );
						setModified( true );
						getParent( EntityObject.class ).setModified( true );
						setDirty();
						success = false;
					}
					
					return success;
				}
			};
			
			rightWidthGrip.addListener( changeListener );
		}
	}
	
	public void updateGrips( BasicAttributeGrip grip ) {
		// A null grip refreshes both grips. A grip that was never created is skipped.
		if ( ( grip == null || grip.equals( leftWidthGrip ) ) && leftWidthGrip != null ) {
			AbsoluteGripPoint left = new AbsoluteGripPoint( getGripStart3f() );
			left.setDisplayValue( MeasurementUtility.parseUnitToString( getLength() ) );
			leftWidthGrip.setChosenAttribute( left );
			// Each grip is anchored at the opposite end, so it measures the full length from
			// there.
			leftWidthGrip.setAnchorLocation( getGripEnd3f() );
			leftWidthGrip.setLocation( getGripStart3f() );
			leftWidthGrip.setNotifyEntityOnchange( true );
			
			AbsoluteGripPoint height = new AbsoluteGripPoint( new Point3f( 0, 0, getWidthGripLocationZ() ) );
			SortedSet<AttributeGripPoint> chosenAttributes = new TreeSet<AttributeGripPoint>();
			chosenAttributes.add( height );
			leftWidthGrip.setAttributes( chosenAttributes );
		}
		if ( ( grip == null || grip.equals( rightWidthGrip ) ) && rightWidthGrip != null ) {
			AbsoluteGripPoint right = new AbsoluteGripPoint( getGripEnd3f() );
			right.setDisplayValue( MeasurementUtility.parseUnitToString( getLength() ) );
			rightWidthGrip.setChosenAttribute( right );
			rightWidthGrip.setAnchorLocation( getGripStart3f() );
			rightWidthGrip.setLocation( getGripEnd3f() );
			rightWidthGrip.setNotifyEntityOnchange( true );
			
			AbsoluteGripPoint height = new AbsoluteGripPoint( new Point3f( 0, 0, getWidthGripLocationZ() ) );
			SortedSet<AttributeGripPoint> chosenAttributes = new TreeSet<AttributeGripPoint>();
			chosenAttributes.add( height );
			rightWidthGrip.setAttributes( chosenAttributes );
		}
	}
	
	/**
	 * Grips sit at the height of the segment's world centre.
	 */
	protected float getWidthGripLocationZ() {
		Point3f center = getGeometricCenterPointWorld();
		return center.z;
	}
	
	public void extendLeft( float incamt ) {
		if ( incamt != 0 ) {
			// Wall-set length is switched off before the new width is written. A zero increment
			// changes neither attribute.
			overRideSegmentLength();
			setWidth( getWidth() + incamt );
		}
	}
	
	public void extendRight( float incamt ) {
		// Same as extendLeft. The width grows by incamt whichever side moved.
		if ( incamt != 0 ) {
			overRideSegmentLength();
			setWidth( getWidth() + incamt );
		}
	}
	
	public void setWidth( float newwidth ) {
		applyChangesForAttribute( "DWL_FixedSegmentLength", newwidth + "" );
	}
	
	public void overRideSegmentLength() {
		applyChangesForAttribute( "DWL_UseWallsetLength", "false" );
	}
	
	public Point3f getGripStart3f() {
		Point3f loc = new Point3f( 0, 0, getWidthGripLocationZ() );
		return loc;
	}
	
	public Point3f getGripEnd3f() {
		Point3f loc = new Point3f( getWidth(), 0, getWidthGripLocationZ() );
		return loc;
	}
	
	public boolean isWidthGripEnabled() {
		return true;
	}
	
	/**
	 * For all walls, we print the assembly description.
	 */
	public void getQuoteXML( StringBuffer buffer, int indent, int uid ) {
		super.getQuoteXML( buffer, indent, uid );
		addXMLTag( buffer, "AssemblyDesc", getAssemblyDescription() );
		addXMLTagFromFrame(buffer);
	}
	
	private void addXMLTagFromFrame(StringBuffer buffer){
		CoreFrameStructureInterface cf = getFirstFrameStructureChild();
		if(cf != null){
			// Side 0 goes to Electrical_A and side 1 to Electrical_B. Nothing is added when there
			// is no frame structure child.
			addXMLTag(buffer, "Electrical_A", cf.addXMLTagForWallSegment(this, buffer, 0));
			addXMLTag(buffer, "Electrical_B", cf.addXMLTagForWallSegment(this, buffer, 1));
		}
	}
	
	public boolean isAutomatic() {
		return WallConstants.SEGMENT_CONTROL_AUTO.equals( getAttributeValueAsString( "DWL_Segment_Control" ) );
	}

	public boolean isSystemRemainder() {
		return WallConstants.SEGMENT_CONTROL_SYSTEM_REMAINDER.equals( getAttributeValueAsString( "DWL_Segment_Control" ) );
	}
	
	public boolean isVariable() {
		return isSystemRemainder() || isAutomatic();
	}

	public boolean isUserControlled() {
		return WallConstants.SEGMENT_CONTROL_USER.equals(getAttributeValueAsString("DWL_Segment_Control"));
	}
	
	public void setLength(float newXDimension) {
		// Writes both the length attribute and the X dimension so the two stay equal.
		applyChangesForAttribute( getSegmentLengthKeyAttributeName(), String.valueOf(newXDimension) );
		setXDimension( newXDimension );
	}
	
	public boolean containsCOM() {
		boolean contains = false;
		Collection<AbstractFrame> frames = getFrames();
		for( AbstractFrame child : frames ) {
			if( child.hasCOMGlass()) {
				contains = true;
				break;
			}
		}
		
		return contains;
	}
	
	public void setControl( String control ) {
		// A null control is ignored and leaves the current control unchanged.
		if ( control == null )
			return;
		applyChangesForAttribute( "DWL_Segment_Control", control );
	}

	public void applyChangesFromEditor( String key,
			PossibleValue previous, Collection<PossibleValue> requestedIdentifier, Collection<String> keysToIgnore, String description ) {
	    // if the segment length changes, and we've got a post attached to us that's an
	    // expandagator, that has an increment amount...well we need to make sure our
	    // segment length gets snapped according to that increment amount.
	    if ( key.equals( "ArchSegmentWidth" ) || key.equals( "DWL_FixedSegmentLength" ) ||
	    		key.equals( "DWL_DoorHand" )) {
	        // Snapping happens before super applies the change, so the stored length is already on
	        // the post increment.
	        previous = getNewValueForExpandablePost(previous);
	        List<SegmentInterface> node = new LinkedList<SegmentInterface>(); 
	        node.add( this );
	        modifyTrack( node);
	        modifyHangers(getAdjacentSegments());
	        modifyHangers(node);
		}
		
		super.applyChangesFromEditor( key, previous, requestedIdentifier, keysToIgnore, description ); 
		// This runs after super, so cacheOriginalLength reads the newly applied length.
		if ( AbstractSubWall.DEBUG_NEW_SOLVE ) {
			if ( key.equals( "DWL_FixedSegmentLength" ) && isUserControlled() ) {
				cacheOriginalLength();
			} else if ( key.equals( "DWL_Segment_Control" ) && !isUserControlled() ){
				uncacheOriginalLength();
			}
		}
		
		// The style is looked up by the value carried in previous. recreateFrameStructure runs
		// even when no style by that name exists.
		if(key.equals("DWL_Frame_Style_Name")){
			StyleInterface style = StyleUtilities.getFrameStyleByName(previous.getValue());
			if(style != null){
				applyChangesForAttribute("DWL_BaseProfileType", style.getBaseProfileType().getAttributeValue());
				validateBaseProfileType();
			}
			recreateFrameStructure();
		}
		
		if(key.equals("DWL_Segment_StartAngleOffsetDegree")||key.equals("DWL_Segment_EndAngleOffsetDegree"))
		{
			this.setResized( true );
		}
	}
	

	/**
	 * Post objects can only be in length increments specified by the cabinet.
	 */
	private PossibleValue getNewValueForExpandablePost(PossibleValue previous) {
		// pv is the caller's own object, so setValue below changes the value that the caller then
		// passes on to super.applyChangesFromEditor.
		PossibleValue pv = previous;
		AbstractFrame f = (AbstractFrame)getFirstChildByClass(AbstractFrame.class, true);
		if (f != null && f.isExpandable()) {
			float keepOnSide		= ((EntityObject)f).getAttributeValueAsFloat( "StampableSegmentDefaultWidth" );
			float postIncrement	= ((EntityObject)f).getAttributeValueAsFloat( "postIncrement" );
			// With a postIncrement of 0, float % gives NaN, and the result becomes the string
			// "NaN".
			float startingOffset	= keepOnSide % postIncrement;
            
            String value = calculateNewValueForExpandablePost(previous, postIncrement, startingOffset);
            pv.setValue(value);
		}
		return pv;
	}

    /**
     * Snaps a length onto the grid startingOffset + k * postIncrement. Example: keepOnSide 6 and
     * postIncrement 4 give startingOffset 2, so 13 becomes (13 - 2) / 4 = 2.75, which rounds to 3,
     * giving 3 * 4 + 2 = 14. A non-numeric previous value throws NumberFormatException.
     */
    private String calculateNewValueForExpandablePost(PossibleValue previous, float postIncrement, float startingOffset) {
        float prevValue = Float.parseFloat( previous.getValue() );
        // we need to subtract out the starting offset from the previous value,
        // then divide by the increment, then add the amount we subtracted out.
        float newVal = ( prevValue - startingOffset );
        float ratio = newVal / postIncrement;
        // Math.round on a float rounds halves upward, so a ratio of 2.5 becomes 3 and -2.5 becomes
        // -2.
        float roundRatio = (float) Math.round( ratio );
        newVal = ( roundRatio * postIncrement ) + startingOffset;
        
        return String.valueOf( newVal );
    }
	
	public float getOriginalLength(){
		return originalLength;
	}
	
	public void cacheOriginalLength(){
		originalLength = getLength();
	}
	
	public void uncacheOriginalLength(){
		originalLength = -1;
	}
	
	/**
	 * sets the length from the cached value and makes the segment user controlled.
	 */
	public void setLengthFromCache(){
		// -1 is the "nothing cached" marker. Otherwise the cached length is restored and control
		// switches to user.
		if(originalLength == -1)
			return;
		setLength(originalLength);
		setControl(WallConstants.SEGMENT_CONTROL_USER);
	}
	
	public String getAttributeExplorerCategory() {
		String attributeExplorerCategory = "Wall Modules";
		// The checks run in order: posts win over double doors, and double doors win over doors.
		if(isFrameMonogamy()){
			attributeExplorerCategory = "Posts";
		} else if(isDoubleDoor()){
			attributeExplorerCategory = "Double Door Modules";
		} else if(isDoor()){
			attributeExplorerCategory = "Door Modules";
		}
		return attributeExplorerCategory;
	}

	public boolean shouldShowAttribute( String inputAttributeKey) {
		boolean showAttribute = true;
		// DWL_BaseProfileType is always hidden for doors. Every other case defers to
		// SubWallUtilities.
		if("DWL_BaseProfileType".equals(inputAttributeKey)&&isDoor())
			showAttribute = false;
		else
			showAttribute = SubWallUtilities.shouldShowAttribute( inputAttributeKey, true, this );
		return showAttribute;
		
	}

	public Vector<WarningObject> getExtraWarnings() {
		Vector<WarningObject> warningObjects = new Vector<WarningObject>();
		for (GenericTile tile : getAllGenericTiles()){
			warningObjects.addAll(tile.getExtraWarnings());
		}
		return warningObjects;
	}

	@Override
	public float getElevationMarkerPullback(int modifier) {
		return 5;
	}
	public boolean isNonSymmetrical() {
		// The first condition met returns true. Frames are checked before their inner extrusions.
		if (checkFrameForNonSymmetrical()) {
			return true;
		}
		if (isStickbuiltCornerSegment())
			return true;
		// Check children to see if any of them are non symmetrical
		for(AbstractFrame f : this.getFrames()){
			if(f.isFaceMount())
				return true;
			if(f.isAllowedAngledGlassWall())
				return true;
				for(GenericInnerExtrusion e : f.getGenericInnerExtrusions()){
					if(e.isVertical())
						return true;
					if(e.isNonSymmetricalInnerExtrusion())
						return true;
				}
		}
		return false;
	}
}
