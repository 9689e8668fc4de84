package net.lanmerex.icelib.main;
import com.dalmedex.icebox.icecore.aspects.IceModificationProvisoryAspect;
import com.dalmedex.icebox.icecore.vfs.IceResourceManager;
import java.io.File;
import java.util.HashMap;
import java.util.Set;
import java.util.Vector;
import javax.vecmath.Point3f;

import net.lanmerex.IceApp;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.quote.JDICBrowserPanel;
import net.lanmerex.icelib.quote.Quote;
import net.lanmerex.icelib.quote.QuoteMaterialContainer;
import net.lanmerex.icelib.report.IgnoreSkuQuoteReportable;
import net.lanmerex.icelib.report.IndicatorQuoteReportable;
import net.lanmerex.icelib.report.ManufactureAssemblyTypeTag;
import net.lanmerex.icelib.report.QuoteReportable;
import net.lanmerex.icelib.report.ReportLevelOptimizeQuoteReportable;
import net.lanmerex.icelib.report.quote.Quotable;
import net.lanmerex.icelib.warnings.Warning26OptionExpired;
import net.lanmerex.icelib.warnings.WarningReason0025;
import net.lanmerex.icelib.warnings.WarningReason0193;
import net.lanmerex.icelib.warnings.WarningReason0252InvalidPost;
import net.lanmerex.icelib.warnings.WarningReason0339;
import net.lanmerex.icelib.warnings.WarningReason4002;
import net.lanmerex.icelib.warnings.underwood.IceReviewAspect;
import net.lanmerex.utilities.IceFileUtilities;
import net.lanmerex.utilities.MeasurementUtility;
import net.dalmedex.icebox.utilities.Path;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.OptionIndicatorable;
import net.dalmedex.icecore.basemodule.interfaces.TypeableInterface;

/**
 * TypeableEntity
 * 
 * This is an entity object that is connected to a TypeObject.
 */

public class TypeableEntity extends EntityObject implements TypeableInterface, Quotable, QuoteReportable, 
ReportLevelOptimizeQuoteReportable, IndicatorQuoteReportable, IgnoreSkuQuoteReportable, DrawingNumberCalculatable, OptionIndicatorable
{

	protected TypeObject currentType;
	protected LightWeightTypeObject lwTypeCreatedFrom = null;
	
	protected OptionObject currentOption;
	

	protected Vector materialsList = new Vector();
	protected String itemSKU = "";
	
	protected String descriptionDetails = "";
	
	private HashMap namedPointHashMap = null;
		
	
	@Override
	public EntityObject frameClone(EntityObject newParent)
	{
		return new TypeableEntity( getId(), getCurrentType(), getCurrentOption());
	}
	
	public EntityObject buildFrameClone(TypeableEntity newTE, EntityObject newParent)
	{
		super.buildFrameClone(newTE, newParent);
		
		newTE.currentType = currentType;
		newTE.lwTypeCreatedFrom = lwTypeCreatedFrom;
		newTE.currentOption = currentOption;
		
		// Named points are copied one by one, so moving a point on the clone leaves the original
		// unchanged. Type and option are shared by reference.
		if( namedPointHashMap != null )
		{
			newTE.namedPointHashMap = new HashMap();
			for (String name : (Set<String>)namedPointHashMap.keySet())
			{
				newTE.namedPointHashMap.put(name, new Point3f((Point3f)namedPointHashMap.get(name)));
			}
		}
		
		return newTE;
	}


	public String getPanelCutlistXML() {
		return "";
	}


	/**
	 * Materials must match element by element in the same order. Two empty lists compare equal.
	 */
	public boolean compareMaterials(TypeableEntity to) {
		boolean result = false;
		
		Vector list_to = to.getMaterialsList();
		if(list_to.size() == materialsList.size()) {
			result = true;
			for(int i=0; i<materialsList.size(); i++) {
				if(!((QuoteMaterialContainer)materialsList.elementAt(i)).equals(((QuoteMaterialContainer)list_to.elementAt(i)))) {
					result = false;				
					break;
				}
			}
		}
		
		return result;
	}

	public boolean quoteCompare(Object o, int compareType) 
	{
		boolean result = false;
		boolean debug = false;
		int debugLevel = 0;
		if(o instanceof TypeableEntity)
		{
			TypeableEntity newGuy = (TypeableEntity) o;

			// Type 7 is a coarse match on class, option, manufacture assembly tag and user tag
			// only; attributes, materials, dimensions and children are not looked at.
			if( compareType == 7 )
			{
				return hasSameClass( newGuy ) && hasSameOption( newGuy ) && hasSameManufactureAssemblyTypeTag( newGuy) && hasSameUserTag( newGuy );
			}
			
			// The checks run cheapest-first in a fixed order (option, attributes, materials,
			// manufacture label, dimensions, children), and the first failure returns false.
			boolean optionPassed = qc_compareByOption( newGuy, debug);
			if( optionPassed == false && debugLevel != 0)
			{
				System.out.println( "Failed option name compare. " + getOptionId() + " vs. " + newGuy.getOptionId() );
			}

			if( optionPassed == false )
			{
				return false;
			}
			
			
			
			boolean attributesPassed = optionPassed && qc_compareByAttributes( newGuy , false);
			if( attributesPassed == false && debugLevel != 0)
			{
				System.out.println( "Failed attribute compare. " + getOptionId() + " vs. " + newGuy.getOptionId() );
			}
			if( attributesPassed == false )
			{
				return false;
			}		
			
			
			boolean materialPassed = attributesPassed && qc_compareByMaterials( newGuy , debug);
			if( materialPassed == false && debugLevel != 0)
			{
				System.out.println( "Failed material compare. " + getOptionId() + " vs. " + newGuy.getOptionId() );
			}
			if( materialPassed == false )
			{
				return false;
			}		
			
			//	If we are not looking at parts only - most parts don't have user tags, only sub assemblies or products
			if( materialPassed && compareType != 5 )
			{
				materialPassed = qc_compareByManufacturingLabel( newGuy , debug);
				if( materialPassed == false && debugLevel != 0)
				{
					System.out.println( "Failed user tag compare. " + getOptionId() + " vs. " + newGuy.getOptionId() );
				}
				if( materialPassed == false )
				{
					return false;
				}		
			}
			
			boolean dimensionsPassed = materialPassed && qc_compareByDimensions( newGuy , debug );
			result = dimensionsPassed;
			if( dimensionsPassed == false && debugLevel != 0)
			{
				System.out.println( "Failed dimension compare. " + getOptionId() + " vs. " + newGuy.getOptionId() );
			}
			if( dimensionsPassed == false )
			{
				return false;
			}
			
			if( result == false && debugLevel != 0)
			{
				System.out.println( "Failed warning flag compare. " + getOptionId() + " vs. " + newGuy.getOptionId() );
			}
			if( result == false )
			{
				return false;
			}
		
			// Children are compared only when the other entity allows it, and each child pair is
			// compared with the same compare type.
			if( ((TypeableEntity) o).canQuoteCompareChildren())
			{
				result &= qc_compareChildren( newGuy, compareType, false );
				if( result == false && debugLevel != 0)
				{
					System.out.println( "Failed ChildCompare " + getOptionId() + " vs " + newGuy.getOptionId() );
				}
			}
			

		}
		else
		{
			if(debugLevel != 0)
				System.out.println( "[TypeableEntity:quoteCompare] Attempted to compare to a non TypeableEntity" );
		}

		return result;
	}

	/**
	 * Compare all the children that are comparable for the quote.
	 *
	 * If the two TypeableEntitys' children are different sizes, they automatically fail compare.
	 *
	 * @param newGuy
	 * @param compareType
	 * @param debug
	 * @return true if all the compared children match
	 */
	protected boolean qc_compareChildren(TypeableEntity newGuy, int compareType, boolean debug)
	{
		boolean result = false;
		
		Vector myChildren = getChildrenToCompareForQuote();
		Vector newGuysChildren = newGuy.getChildrenToCompareForQuote();

		
		// Children are paired by position, so the same children in a different order fail. Two
		// entities with no comparable children pass.
		if( myChildren.size() == newGuysChildren.size() )
		{
			result = true;
			
			TypeableEntity myChild = null, newGuysChild = null;
				
			for (int childIdx = 0; childIdx < myChildren.size(); childIdx++) 
			{
				myChild = (TypeableEntity) myChildren.get(childIdx);
				newGuysChild = (TypeableEntity) newGuysChildren.get(childIdx);

				result = myChild.quoteCompare(newGuysChild, compareType);
				
				if( debug && result == false )
				{
					System.out.println("Failed comparing my child " + myChild.getOptionId() + " to the other guy's " + newGuysChild.getOptionId() );
				}
				
				if(result == false)
				{
					return result;
				}
				
			}
			
		}
		
		return result;
		
	}

	/**
	 * Get the children that should be compared for the quote.
	 * 
	 * @return all the children that we are comparing for the quote
	 */
	private Vector<TypeableEntity> getChildrenToCompareForQuote()
	{
		Vector children = new Vector();
		// Quote stoppers are left out, so they never affect whether two entities match.
		for ( TypeableEntity child : getChildrenByClass(TypeableEntity.class, false, true) ) 
		{
			if( child.isQuoteComparable() )
			{
				children.add( child );
			}
		}
	
		return children;
	}

	/**
	 * @return true if this entity is compared for the quote
	 */
	protected boolean isQuoteComparable()
	{
		boolean isComparable = true;
		
		if( isItemQuoteStopper() )
		{
			isComparable = false;
		}
		
		return isComparable;
	}

	/**
	 * Compares the option id and the option description.
	 * @param newGuy
	 * @param debug
	 * @return
	 */
	protected boolean qc_compareByOption(TypeableEntity newGuy, boolean debug)
	{
		// Both entities must have a current option. Id and description are compared ignoring case.
		boolean result = newGuy.getCurrentOption().getId().equalsIgnoreCase( getCurrentOption().getId() ) 
			&& newGuy.getCurrentOption().getDescription().equalsIgnoreCase( getCurrentOption().getDescription() );

		if (debug)
		{
			if(result)
			{
				System.out.println("[TypeableEntity:quoteCompare] " + getOptionId() + " - Option id and descriptions are the same as " + newGuy.getOptionId());
			}
			else
			{
				System.out.println("[TypeableEntity:quoteCompare] " + getOptionId() + " - Option id and descriptions are NOT the same as " + newGuy.getOptionId());
			}
		}


		return result;
	}

	
	protected boolean qc_compareByAttributes(TypeableEntity newGuy, boolean debug)
	{
		boolean passed = compareAttributes(newGuy);

		if (debug)
		{
			if(passed)
			{
				System.out.println("[TypeableEntity:quoteCompare] " + getOptionId() + " - Attributes are the same as " + newGuy.getOptionId());
			}
			else
			{
				System.out.println("[TypeableEntity:quoteCompare] " + getOptionId() + " - Attributes are NOT the same as " + newGuy.getOptionId());
			}
			
		}
		
		return passed;
	}

	
	protected boolean qc_compareByMaterials(TypeableEntity newGuy, boolean debug)
	{
		// Only this entity's material list is rebuilt here; the other entity's material names are
		// read as they stand.
		compileMaterialList();
		
		boolean result = getMaterialNames().equals(newGuy.getMaterialNames());
				
		if (Quote.isQuoteDebugMode || debug)
		{
			if(result)
			{
				System.out.println("[TypeableEntity:quoteCompare] " + getOptionId() + " - Materials are the same as " + newGuy.getOptionId());
			}
			else
			{
				System.out.println("[TypeableEntity:quoteCompare] " + getOptionId() + " - Materials are NOT the same as " + newGuy.getOptionId());
			}
		}


		return result;
	}	

	
	protected boolean qc_compareBySKU(TypeableEntity newGuy, boolean debug)
	{
		boolean result = false;
		
		if(this.getSKU().equalsIgnoreCase(newGuy.getSKU()))
		{
			result = true;
		}		

		if (Quote.isQuoteDebugMode || debug)
		{
			if(result)
			{
				System.out.println("[TypeableEntity:quoteCompare] " + getOptionId() + " - SKU compare passed with " + newGuy.getOptionId());
			}
			else
			{
				System.out.println("[TypeableEntity:quoteCompare] " + getOptionId() + " - SKU compare FAILED with " + newGuy.getOptionId());
			}
			
		}			
		
		return result;
	}

	protected boolean qc_compareByManufacturingLabel(TypeableEntity newGuy, boolean debug)
	{
		boolean result = true;

		// Labels are compared, ignoring case, only if either side allows user tag comparison;
		// otherwise this check passes.
		if(newGuy.canQuoteCompareUserTags() || canQuoteCompareUserTags())
		{

			result = this.getTagNameAttribute().equalsIgnoreCase(newGuy.getTagNameAttribute());

			if (Quote.isQuoteDebugMode || debug)
			{
				if (result)
				{
					System.out.println("[TypeableEntity:quoteCompare] " + this.getOptionId() + " - Manufacture label is the same as " + newGuy.getOptionId());
				}
				else
				{
					System.out.println("[TypeableEntity:quoteCompare] " + this.getOptionId() + " - Manufacture label is NOT the same as " + newGuy.getOptionId());
				}
			}
		}

		return result;
	}

	
	protected boolean qc_compareByDimensions(TypeableEntity newGuy, boolean debug)
	{
		boolean result = true;

		result = this.dimensionCompare( newGuy );

		if (Quote.isQuoteDebugMode || debug)
		{
			if (result)
			{
				System.out.println("[TypeableEntity:quoteCompare] " + getOptionId() + " - Dimensions are the same as " + newGuy.getOptionId());
			}
			else
			{
				System.out.println("[TypeableEntity:quoteCompare] " + getOptionId() + " - Dimensions are NOT the same as " + newGuy.getOptionId());
			}
		}

		return result;
	}

	
	protected boolean qc_compareByAngryFlag( TypeableEntity newGuy, boolean debug )
	{
		boolean result = true;
		
		if( newGuy.hasWarning() != this.hasWarning() )
			result = false;

		if (Quote.isQuoteDebugMode || debug)
		{
			if (result)
			{
				System.out.println("[TypeableEntity:quoteCompare] " + getOptionId() + " - Angry flags are the same as " + newGuy.getOptionId());
			}
			else
			{
				System.out.println("[TypeableEntity:quoteCompare] " + getOptionId() + " - Angry flags are NOT the same as " + newGuy.getOptionId());
			}
		}

		return result;
	}

	
	
	/**
	 * Compares the manufacture assembly type tags. Without tags on either side,
	 * entities whose children are not quote compared match.
	 * 
	 * @param topID
	 * @return
	 */
	protected boolean hasSameManufactureAssemblyTypeTag(TypeableEntity topID) {
		ManufactureAssemblyTypeTag thisTypeTag = getManufactureAssemblyTypeTag();
		
		if( thisTypeTag != null )
		{
			return thisTypeTag.equals( topID.getManufactureAssemblyTypeTag() );
		}
		
		boolean result = false;
		
		// With no tag on either side, an entity whose children are not quote compared matches.
		// When only the other entity has a tag, or children are compared, the decision falls to
		// isSameMATypeEntity.
		if (thisTypeTag == null && topID.getManufactureAssemblyTypeTag() == null && !canQuoteCompareChildren()) 
		{
			result = true;
		}
		else
		{
			result = isSameMATypeEntity(topID);
		}
		
		return result;
	}	
	
	private boolean hasSameUserTag( TypeableEntity topID )
	{
		// Unlike the manufacture label check, this comparison is case sensitive.
		return this.getTagNameAttribute().equals( topID.getTagNameAttribute() );
	}	

	
	/**
	 * The default accepts any dimensions; subtypes that care about size override this.
	 */
	protected boolean dimensionCompare(TypeableEntity newGuy) {
		return true;
	}

	public String getExtrusionCutlistXML() {
		return("");
	}


	public void refreshQuoteImage() {}


	@Override
	public void solve()
	{
		// If this node is not modified, then do not attempt to validate the entity at this node level.
		final boolean isModified = this.getAspect(IceModificationProvisoryAspect.class).isModified();

		super.solve();	
		
		if (isModified ) 
		{
			validateChild();
		}
		
		calculateSKU();
		
		descriptionDetails = "";
	}

	@Override
	protected void registerWarnings(IceReviewAspect aspect)
	{
		// The base warnings are registered first, then those specific to typeable entities.
		super.registerWarnings(aspect);
		aspect.register( WarningReason0025.class );
		aspect.register( Warning26OptionExpired.class );
		aspect.register( WarningReason0193.class );
		aspect.register( WarningReason0252InvalidPost.class );
		aspect.register( WarningReason0339.class );
		aspect.register(WarningReason4002.class);
	}

	/**
	 * Returns whether this part is "avaliable".
	 * 
	 * @return
	 */
	public boolean isPartAvaliable()
	{
		boolean result = true;
		
		// A part is treated as available unless it has a SKU other than "TBD" (ignoring case) and
		// its option is not available. In that case it is available only when the option's part is
		// available and this is not a fake part.
		if( this.getSKU() != null && !this.getSKU().equalsIgnoreCase("TBD") )
		{
			if( getCurrentOption() != null && !getCurrentOption().isAvailable() )
			{
				result = getCurrentOption().isPartAvailable() && !isFakePart();
			}
		}
		
		return result;
		
	}
	
	/**
	 * @return how many priorities need to be checked to show warning 252
	 */
	public int getNumOfProritiesNeedToCheckToShowWarning252()
	{
		return 0;
	}

	public boolean available()
	{
		return getCurrentOption().isAvailable();
	}
	
	
	@Override
	public String toString()
	{
		// Both the current option and the current type must be set, or building this text fails.
		StringBuilder sb = new StringBuilder();
		
		sb.append( "id: " );
		sb.append( getId() );
		
		sb.append( " option: " );
		sb.append( getCurrentOption().getId() );
		
		sb.append( "  - type: " );
		sb.append( getCurrentType().getId() );
		
		sb.append( "  - class: " );
		sb.append( getClass().getName() );
		
		sb.append( "  hashcode:" );
		sb.append( hashCode() );
		
		sb.append( "   @ " );
		sb.append( getBasePoint3f() );
		
		return sb.toString();
	}

	public String getSKU()
	{
		return itemSKU;
	}	
	
	/**
	 * @param worldCoord
	 * @return the tool tip, with the SKU appended when it is not already in it
	 */
	@Override
	public String getToolTip(Point3f worldCoord) 
	{
		String result = super.getToolTip(worldCoord);
		
		String sku = getSKU();
		
		// The SKU is appended only when it is non-empty and not already part of the tool tip, so
		// it never shows twice.
		if(sku != null && !sku.equals("") )
		{
			if( !result.contains(sku) )
			{
				result += " " + sku;
			}
		}
		
		return result;
	}

	public void calculateSKU()
	{
		// A missing Base_SKU becomes an empty string, so this never stores null.
		String sku = getCurrentOption().getAttributeValueAsString( "Base_SKU" );
		
		if(  sku == null )
		{
			sku = "";
		}
		
		itemSKU = sku;
	}
	
	/**
	 * @return heading for report from the option
	 */
	public String getReportMainHeading()
	{
		return getCurrentOption().getReportMainHeading();
	}

	/**
	 * @return sub-heading for report from the option
	 */
	public String getReportSubHeading()
	{
		return getCurrentOption().getReportSubHeading();
	}
	
	/**
	 * Gets the main headings indexed from the quote report table.
	 * 
	 * @return the main report heading from the option
	 */
	public String getReportMainHeadingFromQuoteTables()
	{
		return getCurrentOption().getReportMainHeadingFromQuoteTables();
	}
	
	/**
	 * Gets the sub headings indexed from the quote report table.
	 * 
	 * @return the sub report heading from the option
	 */
	public String getReportSubHeadingFromQuoteTables()
	{
		return getCurrentOption().getReportSubHeadingFromQuoteTables();
	}
	
	/**
	 * Search for the Order_Code attribute in this entity, if null, search all child
	 * at this level(e.g. children of panel) and try to grab the Order_Code attribute
	 * 
	 * @param check
	 * @return String order code value
	 */
	public String getOrderCodeForAttribute(String check)
	{
		// An entity holding the checked attribute returns its own Order_Code, which may itself be
		// null. Otherwise the first typeable child, depth-first, that holds it decides. Null means
		// no entity in the subtree has it.
		if ( getAttributeObject(check) != null )
		{
			return getAttributeValueAsString("Order_Code");
		}

		for (int childIdx =0; childIdx<getChildCount();childIdx++)
		{
			EntityObject e = getChildEntityAt(childIdx);
			if (e instanceof TypeableEntity)
			{
				String result = ((TypeableEntity)e).getOrderCodeForAttribute(check);
				if (result != null) return result;
			}
		}

		return null;
	}	

	public MaterialEntity getMaterial(String materialName)
	{
		MaterialEntity result = null;
		MaterialEntity episodes = null;
		
		
		if(IceApp.TEXTURE_DEBUG)
		{
			System.out.println( "TypeableEntity.getMaterial(\"" + materialName + "\")" );
		}
		
		// Children are searched in order and depth-first. The first child that is a matching
		// material, or holds one below it, wins. A direct match on a child ends the loop before
		// that child is searched.
		for (int childIdx = 0; childIdx<getChildCount();childIdx++)
		{
			EntityObject e = getChildEntityAt(childIdx);
			
			if(e instanceof MaterialEntity)
			{
				MaterialEntity me = (MaterialEntity)e;
				
				Attribute temp = me.getAttributeObject( "Material" );
				
				if( temp != null )
				{
					Attribute materialName2 = (Attribute)temp;

					if(IceApp.TEXTURE_DEBUG)
					{
						System.out.println( "Material: " + materialName2 );
					}
					
					if( materialName2.getValueAsString().equalsIgnoreCase( materialName ) )
					{
						result = me;
						break;
					}					
				}
				
			}
			
			
			
			//	Fall thru to try the children
			if(e instanceof TypeableEntity)
			{
				MaterialEntity search = ((TypeableEntity)e).getMaterial(materialName);
				if (search != null)
				{
					episodes = search;
				}
			}
			
			if( result != null )
			{
				break;
			}
			else
			{
				if(episodes != null)
				{
					result = episodes;
					break;
				}
			}
		}	
		

		if(result == null && episodes != null)
		{
			result = episodes;
		}
		
		return(result);
	}
	
	/**
	 * Finds the first material entity, the given one or one of its material descendants,
	 * that has a Material_ID attribute.
	 */
	public MaterialEntity getMaterialIDEntity(MaterialEntity me, boolean first)
	{
		MaterialEntity result = null;
		if(first==false && me.getAttributeObject("Material")!=null) {}
		// The search is depth-first, and the given entity is checked before its material children.
		if(me.getAttributeObject("Material_ID")!=null) return me;

		for (int childIdx = 0; childIdx<me.getChildCount();childIdx++)
		{
			EntityObject e = me.getChildEntityAt(childIdx);
			if(e instanceof MaterialEntity)
			{
				result = getMaterialIDEntity((MaterialEntity)e, false);
			}
			if(result!=null)
			{
				return(result);
			}
		}
		return(null);
	}	
	
	public String getXMLImage(boolean fullURL)
	{
		String result = null;
		
		result = getAttributeValueAsString( "quote-image" );
		
		if( result == null )
		{
			result = getAttributeValueAsString( "CursorFilename" );
		}
		
		if(result == null)
		{
			// When both icon attributes are missing, the concatenation gives the text "nullnull",
			// which the checks below treat as no image.
			result = getAttributeValueAsString( "Option_Icon_Path" ) + getAttributeValueAsString( fullURL ? "Option_Small_Icon_File" : "Option_Large_Icon_File" );
			
			if( result != null && !result.equalsIgnoreCase( "nullnull" ) )
			{
				File f = IceResourceManager.convertVirtualFileToLegacy(IceResourceManager.getFile(result));
				// An icon found on disk is returned at once as an absolute path with forward
				// slashes, skipping the URL and relative-path handling below.
				if( f != null && f.exists() && f.isFile() )
				{
					return f.getAbsolutePath().toString().replaceAll( "\\\\", "/" );
				}
			}
			
		}
		
		
		if(fullURL)
		{
			// A path without a ':' is treated as relative and is prefixed with the URI of the
			// working directory before conversion.
			if( result.indexOf( ":" ) < 0 )
			{
				result = new File("").toURI() + result;
			}
			
			result = JDICBrowserPanel.getPathFromURL(result);
		}
		
		if( result != null && !result.equalsIgnoreCase( "nullnull" ) )
		{
			
			File f = IceResourceManager.convertVirtualFileToLegacy(IceResourceManager.getFile(result));
			
			// A path that points at no file is replaced by the n/a image.
			if( f != null && !f.exists() )
			{
				result = "na.gif";
			}
		}
		else
		{
			System.out.println( "WARNING " + "[TypeableEntity:getXMLImage] Quote image for " + this.getCurrentOption().getId() + " replaced with n/a because there is not attribute or values are null" );
			result = "na.gif";
		}
		
		if( result != null && !result.equalsIgnoreCase( "nullnull" ) )
		{
			File f = IceResourceManager.convertVirtualFileToLegacy(IceResourceManager.getFile(result));
			// A path naming a directory is replaced by the full path of the quote n/a image.
			if( f != null && f.isDirectory() )
			{
				result = IceFileUtilities.getCurrentPath() + Path.PATH_QUOTE_NA_GIF;
			}
		}
		
		if( fullURL )
		{
			result = convertPathSeparator(result);
		}
		else
		{
			// The n/a image is returned as is; any other relative path gets "../../" in front.
			if(fullURL == false && result.indexOf( "na.gif" ) != -1 )
			{
				return result;
			}
			
			result = "../../" + result;
		}
		return( result );
		
	}
	
	// The quote size is not used.
	public String getXMLImage(boolean fullURL, int quoteSize)
	{
		return getXMLImage(fullURL);
	}
	
	protected String convertPathSeparator( String result )
	{
		// String.replace swaps every occurrence, so the loop body runs at most once.
		while( result.indexOf( "/" ) > -1 )
		{
			result = result.replace( '/', '\\' );
		}
		
		return result.toString();
	}
	
	protected String convertPathSeparatorToURL( String result )
	{
		while( result.indexOf( "\\" ) > -1 )
		{
			result = result.replace( '\\', '/' );
		}
		
		return result.toString();
	}
	
	/**
	 * @return power of the unit divisor used for the quote display quantity
	 */
	protected int getQuoteUnitsPower()
	{
		// This is the exponent used on the unit divisor in getQuoteDisplayQuantity; 1 means a
		// plain length.
		return 1;
	}
	
	/**
	 * returns the quantity converted to the display unit
	 * 
	 * @param in_value
	 *            the quantity
	 * @return the converted quantity
	 * @deprecated use the double version
	 */
	@Deprecated
	protected String getQuoteDisplayQuantity(float in_value)
	{
		// The float is widened to double, so both versions give the same text.
		return getQuoteDisplayQuantity( (double)in_value );
	}
	
	/**
	 * returns the quantity converted to the display unit
	 * 
	 * @param in_value
	 *            the quantity
	 * @return the converted quantity, or an empty string for an unknown unit
	 */
	protected String getQuoteDisplayQuantity(double in_value)
	{
		String result = "";
		double value = in_value;
		
		// Unit indexes 0, 1, 2 and 4 divide by 12 raised to the units power; index 3 divides by
		// 1000. For example, 144 with power 1 gives "12.0", 288 with power 2 gives "2.0", and 2500
		// at index 3 gives "2.5". Any other index gives "".
		switch (MeasurementUtility.getUnitIndex()) 
		{
		case 0:
		case 1:
		case 2:
		case 4:
			result = value/Math.pow(12, getQuoteUnitsPower()) + "";
			break;
		case 3:
			result =  value/Math.pow(1000, getQuoteUnitsPower()) + "";
		}
		
		return result;

	}
	

}
