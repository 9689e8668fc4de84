/*
 * An area material whose item quantity is the width usage times the height usage supplied by its
 * MaterialApplicable parent. That product is replaced by the tile's material area on angled tiles
 * and then passed through the parent's minimum-size adjustment. Quote units use power 2. The glass
 * supply attribute (null here, supplied by subclasses) marks customer-supplied glass. That glass
 * gets a zero cost per unit, passes pricing status checks, ignores zero pricing and carries
 * prefixes in its descriptions. Tile, extrusion and wall-segment ancestors change descriptions,
 * the list multiplier, the alternate option id and compare-node values. compareExtraValues and
 * populateCompareNodeWithExtraValues use the same keys.
 */
package net.lanmerex.icelib.main;

import java.util.Collection;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.ice3dviewer.IceMaterial;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.OptionAttribute;
import net.lanmerex.icelib.report.compare.CompareNode;
import net.lanmerex.icelib.report.compare.CompareNodeUtilities;
import net.lanmerex.icelib.report.util.ReportUtility;
import net.lanmerex.icelib.warnings.underwood.IceReviewAspect;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.MeasurementUtility;
import net.dalmedex.industry.walls.AbstractWallSegment;
import net.dalmedex.industry.walls.extrusions.GenericExtrusion;
import net.dalmedex.industry.walls.extrusions.GenericExtrusionFilter;
import net.dalmedex.industry.walls.tiles.GenericTile;
import net.dalmedex.industry.walls.tiles.GenericTileFilter;
import net.dalmedex.industry.walls.utilities.WallSegmentFilter;
import net.dalmedex.industry.walls.warnings.WarningReason0076;
import net.dalmedex.industry.walls.warnings.WarningReason0096;
import net.dalmedex.industry.walls.warnings.WarningReason0097;
import net.dalmedex.industry.walls.warnings.WarningReason0218;
import net.dalmedex.industry.walls.warnings.WarningReason0308;

public class MaterialAreaEntity extends MaterialEntity {

	/**
	 * These three supply choices are compared case-insensitively against the glass supply
	 * attribute value.
	 */
	public static final String LANMEREX_SUPPLY = "LANMEREX to supply";
	public static final String CUST_TO_LANMEREX = "Customer supplied to LANMEREX";
	public static final String CUST_TO_SITE = "Customer supplied to site";

    public MaterialAreaEntity(String name, TypeObject parent, OptionObject selected) {
		super(name, parent, selected);
		// This hook runs here and again at the start of each solve.
		addExtraAttributes();
	}
	
	public Object clone() {
		return (buildClone(new MaterialAreaEntity(getId(), currentType, currentOption)));
	}

	public MaterialAreaEntity buildClone(MaterialAreaEntity clone) {
		super.buildClone(clone);
		// Type and option are set explicitly after super.buildClone has copied the rest.
		clone.currentType = currentType;
		clone.currentOption = currentOption;
		return clone;
	}
	
	public EntityObject frameClone(EntityObject entity) {
		return (buildFrameClone(new MaterialAreaEntity(getId(), currentType, currentOption),entity));
	}


	public EntityObject buildFrameClone(MaterialAreaEntity clone, EntityObject frame) {
		super.buildFrameClone(clone, frame);
		return clone;
	}
	
	public boolean is10MMGlass() {
		// thickness is in inches
		return MathUtilities.isSameFloat(10f, getThickness() * 25.4f, 0.01f) && isGlass();
	}
	
	public String getXMLImage(boolean isCallingFromJSP) {
		// Returned when there is no material.
		String smallImageFileStringWithPrefix = "na.gif";
		
		IceMaterial tempMaterial = getMaterial();
		if( tempMaterial != null ){
			tempMaterial.getTextureMapName();
			String smallImageFileString = tempMaterial.getSmallImageFile();
			// The small image path gets a "../../" prefix and is passed through
			// convertPathSeparator.
			smallImageFileStringWithPrefix = convertPathSeparator("../../" + smallImageFileString);
		} 
		return smallImageFileStringWithPrefix;
	}	
	
	public void solve() {
		addExtraAttributes();
		super.solve();
	}
	
    public float getItemQuantity() {
		// Width usage times height usage, for example 24 × 36 = 864. Each factor is 0 without a
		// MaterialApplicable parent.
		float result = getItemWidth() * getItemHeight();
   		GenericTile tileParent = getParent(GenericTile.class);
   		if (tileParent != null) {
   			if (tileParent.isInsideAngledGlassWall() || 
   			    tileParent.isInAngledFaceMountSegment()) {
   				// On a tile inside an angled glass wall or in an angled face-mount segment, the
   				// tile's material area replaces the width × height product.
   				result = tileParent.getMaterialArea();
   			}
   		}
    	MaterialApplicable materialApplicableParent = getMaterialApplicableParent();
    	if (materialApplicableParent != null) {
    		// The minimum-size adjustment runs last, after any tile override.
    		result = materialApplicableParent.adjustForMinimumSize(result);
    	}
        return result;
    }
    
    public float getMaterialUsageQuantity() {
    	// Material on a roll is measured linearly: the width if horizontal, otherwise the height.
    	if (isOnRoll()) {
    		return isHorizontal()?getWidth():getHeight();
    	} 
    	return getItemQuantity();
    }
    
    public float getItemWidth() {
    	MaterialApplicable parent = getMaterialApplicableParent();
    	float result = 0.0f;
    	if (parent != null) {
    		result = parent.getMaterialWidthUsage(this);
    	}
    	return result;
    }
    public float getItemHeight() {
    	MaterialApplicable parent = getMaterialApplicableParent();
    	float result = 0.0f;
    	if (parent != null) {
    		result = parent.getMaterialHeightUsage(this);
    	}
    	return result;
    }
    
    public float getWidth() {
    	// Returns the parent's overall width, not the width usage that getItemWidth returns.
    	return getMaterialApplicableParent().getWidth();
    }
    public float getHeight() {
    	return getMaterialApplicableParent().getHeight();
    }
	public String getDescriptionDetails(int estimateType, int defaultDecimalPlaces) {
   		// The item quantity is divided by 144, so 864 becomes 6.
   		String result = MeasurementUtility.createAreaDescription(getWidth(), getHeight(), getItemQuantity()/144f, getOwnAmount(estimateType, true));
   		
   		GenericTile tileParent = getParent(GenericTile.class);
   		if (tileParent != null) {
   			if (tileParent.isInsideAngledGlassWall()) {
   				// Inside an angled glass wall, the whole description is replaced by "Decon : "
   				// followed by the area.
   				result = "Decon : " + (MeasurementUtility.parseAreaUnitToString(getItemQuantity()));
   			}
   		}
   		
   		if (isNonPricedGlass()) {
    		// The supply prefix for customer-supplied glass is added after any tile replacement,
    		// so it also precedes the "Decon" text.
    		result = getGlassSupplyString() + result;
    	} 
    	
    	
    	return(result);
    }

    protected String getDescriptionDetails(int decimalPlaces){
        return(MeasurementUtility.parseAreaUnitToString(getItemQuantity()) + " " + MeasurementUtility.getMeasurementUnitName(1));
    }
    
    protected int getQuoteUnitsPower(){
        // Power 2 marks the quote units as area.
        return 2;
    }

   protected void registerWarnings(IceReviewAspect underwoodAspect) {
       super.registerWarnings(underwoodAspect);
       underwoodAspect.register(WarningReason0096.class);
   }
   
   public void handleWarnings() {
   	super.handleWarnings();
   	WarningReason0097.addRequiredWarning(this);
   	WarningReason0076.addRequiredWarning(this);
   	WarningReason0218.addRequiredWarning(this);
   	WarningReason0308.addRequiredWarning(this);
   }
    
	public long getMyQuoteSignature(){
		
		long signature = -1;
		try{
				// Hashes the option id without its first five characters and its last character.
				// Ids shorter than six characters throw; the error is printed and the signature
				// stays -1.
				signature = stringHash(getCurrentOption().getId().substring(5,getCurrentOption().getId().length()-1),12);
		}catch(java.lang.StringIndexOutOfBoundsException siobe){
			siobe.printStackTrace();
			System.err.println("ID:" + getCurrentOption().getId());
		}
		return(signature);
		
	}
	
	public boolean isHorizontalVeneer() {
		return isVeneer() && isHorizontal();
	}
	public boolean isVerticalVeneer() {
		return isVeneer() && !isHorizontal();
	}
	public boolean isRailroadedFabric() {
		return isFabric() && isHorizontal();
	}
	public String getComparableNodeMaterialID() {
		return getCurrentOption().getId();
	}
	
	public void getManufacturingDescription(Collection<String> descriptionStrings) {
		super.getManufacturingDescription(descriptionStrings);
		if (isGlass()) {
			// Glass gets a blank entry when there is no Manufacturing_Description attribute, when
			// "Haze" or "Dew" is already an entry, or when the glass direction is empty. Otherwise
			// it gets the direction after a space.
			if (getAttributeObject("Manufacturing_Description") == null ||
				descriptionStrings.contains("Haze") ||
				descriptionStrings.contains("Dew") ||
				getGlassDirection().length() <= 0) {
				descriptionStrings.add(" ");
			} else {
				descriptionStrings.add(" " + getGlassDirection());
			}
		}
	}
	
	public String getFinishDescription() {
		String result = super.getFinishDescription();
		if (result != null && result.length() > 0) {
			// "H" takes precedence over "M". Neither is added when the superclass result is null
			// or empty.
			if (isHorizontal()) {
				result = "H" + result;
			} else if (isMagneticBackPaintedGlass()) {
				result = "M" + result;
			}
		}
		return result;
	}
	
	private boolean isMagneticBackPaintedGlass() {
		GenericTile parent = getParent(new GenericTileFilter());
		if (parent != null) {
			return parent.isMagnetic();
		}
		return false;
	}

	private boolean isBackpaintedGlass() {
		GenericTile parent = getParent(new GenericTileFilter());
		if (parent != null) {
			return parent.isBackpaintedGlass();
		}
		return false;
	}	
	
	public String getGlassSupplyString() {
        Attribute tempAttribute = getGlassSupplyAttribute();
        if (tempAttribute != null) {
        	return tempAttribute.getValueAsString();
        } 
        return "";
	}

	// subclasses provide this as necessary
	public Attribute getGlassSupplyAttribute() {
		return null;
	}

	protected void addExtraAttributes() {
		// hook for subclasses
	}

	public float getCostPerUnit() {
		// Overrides of getGlassSupplyAttribute must return an OptionAttribute or null for this
		// cast to succeed.
		OptionAttribute glassSupplyAttr = (OptionAttribute) getGlassSupplyAttribute();
		float costPerUnit = super.getCostPerUnit();
		
		if (glassSupplyAttr != null) {
			String glassSupplySelection = glassSupplyAttr.getCurrentValue();
			// The LANMEREX supply choice and any unrecognized value keep the superclass cost; both
			// customer choices set it to 0.
			if (glassSupplySelection != null && !glassSupplySelection.equalsIgnoreCase(MaterialAreaEntity.LANMEREX_SUPPLY)) {
				if (glassSupplySelection.equalsIgnoreCase(MaterialAreaEntity.CUST_TO_LANMEREX)) {
					costPerUnit = 0;
				} else if (glassSupplySelection.equalsIgnoreCase(MaterialAreaEntity.CUST_TO_SITE)) {
					costPerUnit = 0;
				}
			}
		}
		return costPerUnit;
	}
	
	public boolean isNonPricedGlass() {
		boolean nonPricedGlass = false;
		String glassSupplyString = getGlassSupplyString();
		if (glassSupplyString != null && (glassSupplyString.equalsIgnoreCase(MaterialAreaEntity.CUST_TO_LANMEREX) || 
			                              glassSupplyString.equalsIgnoreCase(MaterialAreaEntity.CUST_TO_SITE))) {
			nonPricedGlass = true;
		}
		return nonPricedGlass;
	}
	
	protected boolean isMyPricingStatusOK(float value, int amountType) {
		// Customer-supplied glass passes the status check whatever its value, zero included.
		if (isNonPricedGlass()) {
			return true;
		}
		return super.isMyPricingStatusOK(value, amountType);
	}

	public boolean isZeroPricingIgnored() {
		if (isNonPricedGlass()) {
			return true;
		}
		return super.isZeroPricingIgnored();
	}
	
	protected boolean compareExtraValues(Class clazz, CompareNode compareNode) {
		boolean valueEqual = super.compareExtraValues(clazz, compareNode);
		if (IceBoxApp.DEBUG_COMPARENODES) {
			System.out.println("----1: " + valueEqual);
		}
		Attribute glassSupplyAtt = getGlassSupplyAttribute();
		if (glassSupplyAtt != null) {
			// Because of the && short-circuit, once a comparison fails the later
			// compareRequiredValue calls are skipped.
			valueEqual = valueEqual && compareNode.compareRequiredValue("GlassSupply", glassSupplyAtt);
			if (IceBoxApp.DEBUG_COMPARENODES) {
				System.out.println("----2: " + valueEqual + ", Attribute: " + glassSupplyAtt);
			}
		}
		
		if (isBackpaintedGlass()) {
			valueEqual = valueEqual && compareNode.compareRequiredValue("IsMagnetic", isMagneticBackPaintedGlass());
			if (IceBoxApp.DEBUG_COMPARENODES) {
				System.out.println("----3: " + valueEqual);
			}
		}
		
		GenericTile parent = getParent(GenericTile.class);
		// Glass under a tile also compares the tile's thickness and, when one is present, its edge
		// polish description.
		if (parent != null && isGlass()) {
			valueEqual = valueEqual && CompareNodeUtilities.isValueEqualInNode(
					"glassThickness", Float.valueOf(parent.getThickness()), 
					compareNode, clazz, this);
			String polishDescription = parent.getEdgePolishDescription();
			if (polishDescription != null) {
				valueEqual = valueEqual && compareNode.compareRequiredValue("polished", polishDescription);
			}
		}
		return valueEqual;
	}
	
	protected void populateCompareNodeWithExtraValues(Class clazz, CompareNode compareNode) {
		super.populateCompareNodeWithExtraValues(clazz, compareNode);
		Attribute glassSupplyAtt = getGlassSupplyAttribute();
		if (glassSupplyAtt != null) {
			compareNode.addCompareValue("GlassSupply", glassSupplyAtt);
		}
		if (isBackpaintedGlass()) {
			compareNode.addCompareValue("IsMagnetic", isMagneticBackPaintedGlass());
		}
		GenericTile parent = getParent(GenericTile.class);
		if (parent != null && isGlass()) {
			// These keys must match those checked in compareExtraValues, or nodes built here will
			// not compare equal.
			compareNode.addCompareValue("glassThickness", parent.getThickness());
			String polishDescription = parent.getEdgePolishDescription();
			if (polishDescription != null) {
				compareNode.addCompareValue("polished", polishDescription);
			}
		}
	}

	public String getGlassTypeString() {
		String supply = getGlassSupplyString();
		// Empty for LANMEREX-supplied glass, unknown values, or no supply attribute.
		String glassTypeStrings = "";
		if (supply != null && !supply.equalsIgnoreCase(MaterialAreaEntity.LANMEREX_SUPPLY)) {
			if (supply.equalsIgnoreCase(MaterialAreaEntity.CUST_TO_LANMEREX)) {
				glassTypeStrings = "COM GLASS TO LANMEREX - ";
			} else if (supply.equalsIgnoreCase(MaterialAreaEntity.CUST_TO_SITE)) {
				glassTypeStrings = "COM GLASS DIRECT TO SITE - ";
			}
		}
		return glassTypeStrings;
	}
	
	/**
	 * Adds the tile's glass thickness to the description of glass under a tile.
	 */
	public String getMaterialDescription() {
		String result;
		GenericTile parent = getParent(GenericTile.class);
		if (parent != null && isGlass()) {
			// The tile thickness, formatted to one metric decimal, is appended after ";" and
			// followed by "mm".
			String decimal = MeasurementUtility.parseUnitToOneDecimalMetric(parent.getThickness(), 0);
			result = getGlassTypeString() + super.getMaterialDescription() + 
			         ";" + decimal + "mm"; 
		} else {
			result = getGlassTypeString() + super.getMaterialDescription();
		}
		return result;
	}
	public String getDescriptionText() {
		String result = super.getDescriptionText();
		if (isMagneticBackPaintedGlass()) {
			result = "Magnetic " + result;
		}
		return result;
	}
	public String getAlternateOptionID() {
		String result = null;

		String possibleAlternateOptionID = getAttributeValueAsString("AlternateOptionID");
		if (possibleAlternateOptionID != null) {
			result = possibleAlternateOptionID;
		}
		AbstractWallSegment abstractWallSegment = getParent(new WallSegmentFilter());
		if (abstractWallSegment != null && abstractWallSegment.isAngledFaceMountSegment()) {
			// On an angled face-mount segment, the angled indicator is applied to the raw
			// attribute value even when that value is null.
			result = ReportUtility.applyAngledIndicator(possibleAlternateOptionID);
		}		
		return result;
	}
	
	public float getListPriceMultiplier() {
		float listMultiplier = super.getListPriceMultiplier();
		GenericTileFilter tileFilter = new GenericTileFilter();
		GenericTile parent = getParent(tileFilter);
		if (parent != null) {
			if (parent.isInsideAngledGlassWall()) {
				// The angled-wall doubling is lost if the SouthBeach condition then sets a fixed
				// 1.25. An extrusion inside an angled glass wall then multiplies by 6, so a base
				// of 1.0 can reach 1.25 × 6 = 7.5.
				listMultiplier = listMultiplier * 2;
			}
			if (parent.isInSouthBeachCondition()) {
				listMultiplier = 1.25f;
			}
		}
		
		GenericExtrusionFilter extrusionFilter = new GenericExtrusionFilter();
		GenericExtrusion extrusionParent = getParent(extrusionFilter);
		if (extrusionParent != null) {
			if (extrusionParent.isInsideAlgledGlassWall()) {
				listMultiplier = listMultiplier * 6;
			}
		}
		return listMultiplier;
	}
	
	public boolean shouldRoundSize() {
		return getAttributeValueAsBoolean("isRoundable", true);
	}
	
	public boolean isReportAsATileSetAndHorizontal() {
		return isReportAsATileSet() && isHorizontal();
	}
	public boolean isReportAsATileSetAndVertical() {
		return isReportAsATileSet() && !isHorizontal();
	}	
	public boolean allowIndividualOffsets() {
		return getAttributeValueAsBoolean("AllowIndividualOffset_Attr", false);
	}

	public boolean enableScalePanel() {
		return getAttributeValueAsBoolean("EnableScalePanel_Attr", true);
	}	
	
}
