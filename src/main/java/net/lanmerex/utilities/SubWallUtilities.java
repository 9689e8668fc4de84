package net.lanmerex.utilities;

import java.io.File;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.attributes.proxy.AccessiblePossibleValues;
import net.lanmerex.icelib.main.attributes.proxy.AttributeProxy;
import net.lanmerex.icelib.ui.CoreFrameStructureInterface;
import net.lanmerex.icelib.ui.OptionProxyValue;
import net.lanmerex.icelib.ui.StyleInterface;
import net.lanmerex.icelib.ui.StyleUtilities;
import net.lanmerex.icelib.ui.attribute.explorer.ui.entity.PossibleValue;
import net.dalmedex.icebox.palette.CoreFrameFactory;
import net.dalmedex.industry.walls.AbstractSubWall;
import net.dalmedex.industry.walls.AbstractWallSegment;
import net.dalmedex.industry.walls.AbstractWallSet;
import net.dalmedex.industry.walls.doors.FrameStyleHandler;

/**
 * Helper class for SubWall related functions
 */
public class SubWallUtilities
{
	/**
	 * Zero marks an unset width in the width lookups, which then fall back to DEFAULT_LENGTH; it
	 * is also the starting sum in getLength.
	 */
	public static float NO_SEGMENT_SIZE = 0.0f;
	public static float NO_SEGMENT_TOLERANCE = 0.01f;
	public static String NO_FRAME = "No_Frame";
	public static String DEFAULT_STYLE = "Style_1";
	public static float DEFAULT_LENGTH = 48.0f;
	public static float DEFAULT_COORDINATE = 0f;

	public static Point3f DEFAULT_START_POINT = new Point3f( DEFAULT_COORDINATE, DEFAULT_COORDINATE, DEFAULT_COORDINATE );

	public static float GAP_FILLED = 0.0f;
	public static float GAP_IGNORE = -1.0f;
	
	public static float GAP_TOLERANCE = 5f;

	public static final String GLASS = "Glass";
	public static final String SOLID = "Solid";

	/**
	 * This method is used to create a wall segment from the passed data
	 * 
	 * @param length
	 * @param baseLength
	 * @param style
	 * @param control
	 * @param subWall
	 * @return
	 */
	public static AbstractWallSegment createSegment( float length, float baseLength, StyleInterface style, String control,
			AbstractSubWall subWall )
	{
		// The segment type comes from the subwall's current option, so the new segment follows
		// whichever option is active at call time.
		TypeObject segmentType = getSegmentType( subWall );

		AbstractWallSegment newSegment = subWall.createWallSegment( segmentType.getId(), segmentType,
				segmentType.getDefaultOption() );

		// Update the segment attributes based on the passed values
		newSegment.setLength( length );
		newSegment.setControl( control );
		// A null style is stored as NO_FRAME rather than left unset, so the segment overload of
		// getStyle and getWallSegmentsByStyle can compare against it.
		newSegment.applyChangesForAttribute( "DWL_Frame_Style_Name", style == null ? NO_FRAME : StyleUtilities
				.convertToValidStyleName( style.getStyleName() ) );

		// baseLength becomes the x coordinate of the base point; y and z are always 0, e.g.
		// baseLength 96 gives (96, 0, 0).
		newSegment.setBasePoint( new Point3f( baseLength, 0, 0 ) );
	
		// This runs after setLength, so the cached original is the length passed in, not the
		// segment's default.
		if ( newSegment.isUserControlled() ) {
			newSegment.cacheOriginalLength();
		}

		return newSegment;
	}

	/**
	 * This method is used to return the correct style
	 * 
	 * @param subWall
	 * @param styleName
	 * @return
	 */
	public static StyleInterface getStyle( AbstractSubWall subWall, String styleName )
	{
		// Retrieve the style
		StyleInterface result = StyleUtilities.getFrameStyleByName( styleName );

		// If no style was found and the subwall indicates that the style should
		// not be NO_FRAME, use a
		// default of DEFAULT_STYLE
		if (( result == null ) && ( !( subWall.getFrameStyle().equals( NO_FRAME ))))
		{
			result = StyleUtilities.getFrameStyleByName( DEFAULT_STYLE );
		}

		// May return null when the owner's frame style is NO_FRAME, or when DEFAULT_STYLE itself
		// is not found.
		return result;
	}

	/**
	 * Same fallback as the subwall overload, but it checks the wall set's own frame style.
	 */
	public static StyleInterface getStyle( AbstractWallSet wallSet, String styleName )
	{
		// Retrieve the style
		StyleInterface result = StyleUtilities.getFrameStyleByName( styleName );

		// If no style was found and the wallset indicates that the style should
		// not be NO_FRAME, use a
		// default of DEFAULT_STYLE
		if (( result == null ) && ( !( wallSet.getFrameStyle().equals( NO_FRAME ))))
		{
			result = StyleUtilities.getFrameStyleByName( DEFAULT_STYLE );
		}

		return result;
	}

	/**
	 * Checks the segment's DWL_Frame_Style_Name attribute; createSegment stores NO_FRAME there
	 * when no style was given.
	 */
	public static StyleInterface getStyle( AbstractWallSegment segment, String styleName )
	{
		// Retrieve the style
		StyleInterface result = StyleUtilities.getFrameStyleByName( styleName );

		// If no style was found and the segment indicates that the style should
		// not be NO_FRAME, use a
		// default of DEFAULT_STYLE
		if (( result == null ) && ( !( segment.getAttributeValueAsString( "DWL_Frame_Style_Name" ).equals( NO_FRAME ))))
		{
			result = StyleUtilities.getFrameStyleByName( DEFAULT_STYLE );
		}

		return result;
	}

	/**
	 * This method is used to return the appropriate TypeObject for segments of
	 * the subwall
	 * 
	 * @param subWall
	 * @return
	 */
	public static TypeObject getSegmentType( AbstractSubWall subWall )
	{
		// Return the type for the segment based on the lw type in the option
		return subWall.getCurrentOption().getLWType( AbstractWallSegment.class ).getType();
	}

	/**
	 * This method is used to return the overall length of a passed list of wall
	 * segments
	 * 
	 * @param segments
	 * @return the linear length of segments passed in
	 */
	public static float getLength( List<AbstractWallSegment> segments )
	{
		// An empty list gives 0.
		float result = NO_SEGMENT_SIZE;

		// Iterate through the segments and add their lengths
		for ( AbstractWallSegment segment : segments )
		{
			result += segment.getLength();
		}

		return result;
	}
	
	/**
	 * This method is used to get a list of wallsegments from a list that have
	 * the given style name
	 * 
	 * @param segments
	 * @param styleName
	 * @return all wallsegments with a certain stylename from given wallsegments
	 */
	public static List<AbstractWallSegment> getWallSegmentsByStyle( List<AbstractWallSegment> segments, String styleName )
	{
		// Returns a new list in input order; the input list is left unchanged.
		List<AbstractWallSegment> result = new LinkedList<AbstractWallSegment>();

		// Iterate through the segments and add them to result based on their
		// style attribute
		for ( AbstractWallSegment currentSegment : segments )
		{
			// Case-sensitive exact match; a null styleName matches no segment.
			if ( currentSegment.getAttributeValueAsString( "DWL_Frame_Style_Name" ).equals( styleName ))
			{
				result.add( currentSegment );
			}
		}

		return result;
	}
	
	public static boolean isStampable( StyleInterface style )
	{
		// Precondition: style must be non-null; the String overload passes the name lookup
		// straight in.
		return style.getStyleFrameStructure().isStampable();
	}

	public static boolean isStampable( String styleName )
	{
		return isStampable( StyleUtilities.getFrameStyleByName( styleName ));
	}
		
	/**
	 * returns the max styled width of a style name, if there is no frame
	 * structure for this, will return 48 for our "default" width
	 *
	 * @param styleName
	 * @return
	 */
	public static float getMaxStyleWidth( String styleName )
	{
		CoreFrameStructureInterface frameStructure = StyleUtilities.getFrameStructureByName( styleName );

		return getMaxStyleWidth( frameStructure );
	}

	/**
	 * returns the max styled width of a frame structure, if there is no frame
	 * structure for this, will return 48 for our "default" width
	 *
	 * @param frameStructure
	 * @return
	 */
	public static float getMaxStyleWidth( CoreFrameStructureInterface frameStructure )
	{
		// A null structure and a max length of exactly 0 both fall back to DEFAULT_LENGTH (48); a
		// small nonzero value is kept as is.
		float result = (frameStructure == null) ? DEFAULT_LENGTH : frameStructure.getMaxSegLength() ;

		if ( result == NO_SEGMENT_SIZE )
		{
			result = DEFAULT_LENGTH ;
		}

		return result;
	}

	/**
	 * returns the desired segment width of a style name, if there is no style
	 * for this, will return 48 for our "default" width
	 *
	 * @param styleName
	 * @return
	 */
	public static float getDefaultStyleWidth( String styleName )
	{
		StyleInterface style = StyleUtilities.getFrameStyleByName( styleName );

		return getDefaultStyleWidth( style );
	}

	public static float getDefaultStyleWidth( StyleInterface style )
	{
		// Same rule for the desired length: a null style or exactly 0 gives 48.
		float result = (style == null) ? DEFAULT_LENGTH : style.getDesiredSegmentLength() ;

		if ( result == NO_SEGMENT_SIZE )
		{
			result = DEFAULT_LENGTH ;
		}

		return result;
	}

	/**
	 * Builds one PossibleValue per non-null option of the world DWL_Frame_Style_Name proxy, and
	 * returns an empty collection if that proxy does not expose possible values.
	 */
	public static Collection<PossibleValue> getPossibleFrameStyles( EntityObject entity, boolean forgetCache )
	{
		// Initialize instance variables/constants
		String proxyName = "DWL_Frame_Style_Name";
		Collection<PossibleValue> result = new Vector<PossibleValue>();

		if ( proxyName != null ) {
			// Retrieve the proxy linked to the frame attribute
			AttributeProxy attributeProxy = Solution.getWorldAttributeProxy().get(proxyName);

			// Check if the proxy is accessiblepossiblevalues and return its
			// possible values if it is
			if ( attributeProxy instanceof AccessiblePossibleValues )
			{
				// Retrieve a copy of these possible values for later
				// filtering
				Vector<OptionProxyValue> possibleValues = (Vector<OptionProxyValue>) ((AccessiblePossibleValues) attributeProxy)
						.getPossibleValues().clone();

				if (possibleValues!=null) 
				{
					for( OptionProxyValue opv : possibleValues ) {
						if (opv==null) continue;
						// Prefer the attribute description and fall back to the option's display
						// text.
						String desc = EntityObject.getAttributeDescription(proxyName, opv.getValue());
						if (desc==null) {
							desc = opv.getDisplay();
						}
						
						ImageIcon image = null;
						// Images load only when forgetCache is true; otherwise each value carries
						// a null icon.
						if (forgetCache) {
							image = CoreFrameFactory.getStyleImage(opv.getValue());
						}
						// The option value also serves as the File name.
						PossibleValue value = new PossibleValue( opv.getValue(), desc, new File(opv.getValue()), image);
						result.add( value );
					}
				}
			}
		}
		return result;
	}

	/**
	 * Returns five fixed module styles in a fixed order, then appends currentStyleName if it is
	 * non-null. There is no duplicate check, so a current name equal to a fixed one appears twice.
	 */
	public static Collection<PossibleValue> getFramesetFrameStyles( EntityObject entity, String currentStyleName )
	{
		// Initialize instance variables/constants
		String frameSolverStyleName = "DWL_FrameSolver_Style_Name";
		Collection<PossibleValue> result = new Vector<PossibleValue>();

		if( frameSolverStyleName != null ) {
			{
				String styleName = null;
				String desc = null;
				ImageIcon iconPath = null;
				PossibleValue style = null;

				// Generic Glass module
				styleName = "Style_1";
				iconPath = CoreFrameFactory.getStyleImage( styleName );
				desc = "Glass Module";
				style = new PossibleValue( styleName, desc, new File( styleName ), iconPath);
				result.add( style );
	
				// Generic Solid module
				styleName = "Style_4";
				iconPath = CoreFrameFactory.getStyleImage( styleName );
				desc = "Solid Module";
				style = new PossibleValue( styleName, desc, new File( styleName ), iconPath);
				result.add( style );
	
				// Generic Stick Built module
				styleName = "Style_11";
				iconPath = CoreFrameFactory.getStyleImage( styleName );
				desc = "Stick Built Module";
				style = new PossibleValue( styleName, desc, new File( styleName ), iconPath);
				result.add( style );
	
				// Generic Center Mount module with NO_FRAME
				styleName = "No_Frame-Glass";
				iconPath = CoreFrameFactory.getStyleImage( styleName );
				desc = "Center Mount No Frame";
				style = new PossibleValue( styleName, desc, new File( styleName ), iconPath);
				result.add( style );
	
				// Generic Face Mount module with NO_FRAME
				styleName = "No_Frame-Solid";
				iconPath = CoreFrameFactory.getStyleImage( styleName );
				desc = "Face Mount No Frame";
				style = new PossibleValue( styleName, desc, new File( styleName ), iconPath);
				result.add( style );
	
				// Current extruded style
				if ( currentStyleName != null ) {
					styleName = currentStyleName;
					// The current style's description comes from the DWL_FrameSolver_Style_Name
					// attribute; the fixed entries use literal text.
					desc = EntityObject.getAttributeDescription(frameSolverStyleName, styleName);
					iconPath = CoreFrameFactory.getStyleImage( styleName );
					
					style = new PossibleValue(styleName, desc, new File(styleName), iconPath);
					result.add(style);
				}
			}
		}

		// Return the result
		return result;
	}
	
	/**
	 * Any other attribute name returns the passed show unchanged. attributeName must be non-null.
	 */
	public static boolean shouldShowAttribute( String attributeName, boolean show, EntityObject eo )
	{
		if ( attributeName.equals( "DWL_Segment_Control" ))
		{
			// Segment control shows only in DEBUG_NEW_SOLVE mode; the other listed attributes show
			// only outside it.
			show = AbstractSubWall.DEBUG_NEW_SOLVE ;
		}
		else if ( attributeName.equals( "DWL_Remainder_Bias" ))
		{
			show = !AbstractSubWall.DEBUG_NEW_SOLVE ;
		}
		// If this attribute name is for an overridden segment length, it
		// should only be shown if we are not debugging and the segment is not
		// monogamous
		else if ( attributeName.equals( "DWL_OverrideSegmentLength" ) ||
					attributeName.equals( "DWL_UseWallsetLength" ))
		{
			boolean monogamous = false ;
			if ( eo instanceof AbstractWallSegment )
			{
				monogamous = (( AbstractWallSegment )eo ).isFrameMonogamy() ;
			}
			
			show = !AbstractSubWall.DEBUG_NEW_SOLVE && !monogamous ;
		}
		// If this attributes name is for the desired segment length it
		// should only be shown if we are not debugging
		else if ( attributeName.equals( "DWL_DesiredSegmentLength" ))
		{
			show = !AbstractSubWall.DEBUG_NEW_SOLVE ;
		}
		else if ( attributeName.equals( "DWL_Max_Segment_Length" ))
		{
			show = !AbstractSubWall.DEBUG_NEW_SOLVE ;
		}

		return show ;
	}

	/**
	 * This method returns true if the current frame style attribute is different  
	 * from the one used to create the children of the framehandler
	 */
	public static boolean isStyleAttributeChanged( FrameStyleHandler frameHandler )
	{
		boolean styleAttributeChanged = false ;
		
		String styleName = frameHandler.getCurrentFrameStyleName() ;
		
		if ( styleName != null )
		{
			// Compare the current style name with the one from the last clone
			styleAttributeChanged = !styleName.equalsIgnoreCase( frameHandler.getFrameStyleNameLastClone() ) ;
			
			// The handler flag is only ever set here, never cleared, so a false result leaves the
			// existing flag as it was.
			if ( styleAttributeChanged )
			{
				frameHandler.setStyleNameChanged( styleAttributeChanged ) ;
			}
		}
		
		return styleAttributeChanged ;
	}
	
	/**
	 * Returns true if the frame needs to recreate its children
	 * 
	 * @param frameHandler
	 * @return
	 */
	public static boolean needsRecreate( FrameStyleHandler frameHandler )
	{
		// isStyleAttributeChanged must stay first: it always runs and sets the handler flag, and
		// when it returns true the later checks are skipped.
		return isStyleAttributeChanged( frameHandler ) || ( frameHandler.getChildCount() < 1 )
				|| isGettingBiggerAndChildrenNotIntegrated( frameHandler ) ;
	}

	/**
	 * Returns true if the length of the frame handler is increasing and it's children are not integrated
	 * @param frameHandler
	 */
	private static boolean isGettingBiggerAndChildrenNotIntegrated( FrameStyleHandler frameHandler )
	{
		// Growth forces a recreate unless the first frame-structure child reports being
		// integrated; with no such child the answer stays true.
		boolean recreateForLengthChange = frameHandler.isGettingBigger() ;
		
		if ( recreateForLengthChange )
		{
			CoreFrameStructureInterface childFS = frameHandler.getFirstFrameStructureChild() ;
			
			if ( childFS != null )
			{
				recreateForLengthChange = !childFS.isIntegrated() ;
			}
		}
		
		return recreateForLengthChange ;
	}
}
